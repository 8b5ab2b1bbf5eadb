// Replaces Play services' ResolvableApiException.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

public class ResolvableApiException extends Exception {
    public void startResolutionForResult(Activity activity, int requestCode) {
        // Opens location settings, not a resolution dialog.
        activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode);
    }
}
