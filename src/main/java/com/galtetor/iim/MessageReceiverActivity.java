/*
 * Receives the intent from a tapped message notification, pulls out a single IMMessage and hands
 * it to the plugin's static instance, then closes itself at once. onCreate, onResume and
 * onNewIntent all lead into onIntent, which reads the current intent through getIntent. Only an
 * extra that holds a list of exactly one IMMessage is forwarded.
 */
package com.galtetor.iim;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.galtetor.imessage_toolkit.ImToolkitPlugin;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MessageReceiverActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onIntent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        onIntent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent must run before onIntent, because onIntent reads getIntent(); without it the
        // earlier intent would be parsed again.
        setIntent(intent);
        onIntent();
    }

    private void onIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            IMMessage message = parseNotifyIntent(intent);
            // Before the plugin exists (a tap that starts the app), the message is dropped.
            if (message != null && ImToolkitPlugin.instance != null) {
                ImToolkitPlugin.instance.onReceiveMessage(message);
            }
        }
        // finish runs whether or not a message was found, so the activity never stays open.
        finish();
    }

    public static IMMessage parseNotifyIntent(Intent intent) {
        if (!intent.hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT")) {
            return null;
        }
        
        Serializable extra;
        try {
            // If reading the extra throws a RuntimeException, null is returned and the activity
            // does not crash.
            extra = intent.getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");
        } catch (RuntimeException e) {
            return null;
        }
        if (!(extra instanceof List)) {
            return null;
        }

        List<?> messages = (List<?>) extra;
        // An empty list or a list of two messages both return null; a lone element that is not an
        // IMMessage also returns null.
        if (messages.size() != 1 || !(messages.get(0) instanceof IMMessage)) {
            return null;
        }

        return (IMMessage) messages.get(0);
    }

}
