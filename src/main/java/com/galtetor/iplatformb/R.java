package com.galtetor.iplatformb;

public final class R {

  private R() {
  }

  public static final class drawable {

    private drawable() {
    }

    public static int background = 2131165264;

    public static int launch_background = 2131165330;
  }

  public static final class mipmap {

    private mipmap() {
    }
    public static int ic_launcher = 2131492864;
  }

  public static final class style {

    private style() {
    }

    public static int LaunchTheme = 2131689640;

    public static int NormalTheme = 2131689641;
  }

  public static final class raw {

    private raw() {
    }

    public static int default_notification = 2131558400;
    public static int system_notification = 2131558402;
  }
}
