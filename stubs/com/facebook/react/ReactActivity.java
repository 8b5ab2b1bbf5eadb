// Stand-in for React Native's ReactActivity.
package com.facebook.react;

import android.app.Activity;

import com.facebook.react.modules.core.PermissionListener;

public class ReactActivity extends Activity {
    private PermissionListener permissionListener;

    public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
        permissionListener = listener;
        requestPermissions(permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Keeps the listener and ignores its return value; React Native drops a listener that
        // returns true.
        if (permissionListener != null) {
            permissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
