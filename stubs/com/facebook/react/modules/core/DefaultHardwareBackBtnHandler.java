package com.facebook.react.modules.core;

/** Stand-in for React Native's DefaultHardwareBackBtnHandler: back, when JS does not handle it. */
public interface DefaultHardwareBackBtnHandler {
    void invokeDefaultOnBackPressed();
}
