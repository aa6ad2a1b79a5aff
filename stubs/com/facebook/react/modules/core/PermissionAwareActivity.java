package com.facebook.react.modules.core;

/** Stand-in for React Native's PermissionAwareActivity: asks for permissions for JS. */
public interface PermissionAwareActivity {
    void requestPermissions(String[] permissions, int requestCode, PermissionListener listener);
}
