package com.facebook.react.modules.core;

/** Stand-in for React Native's PermissionListener: true when it handled the result. */
public interface PermissionListener {
    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
