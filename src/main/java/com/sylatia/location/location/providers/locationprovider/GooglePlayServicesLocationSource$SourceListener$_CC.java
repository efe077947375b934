/*
 * Forwards a generic success value to a SourceListener by casting it to LocationSettingsResponse;
 * any other type throws ClassCastException.
 */
package com.sylatia.location.location.providers.locationprovider;

import com.google.android.gms.location.LocationSettingsResponse;

public final class GooglePlayServicesLocationSource$SourceListener$_CC {
    public static void $default$onSuccess(GooglePlayServicesLocationSource.SourceListener sourceListener, Object obj) {
        sourceListener.onSuccess((LocationSettingsResponse) obj);
    }
}
