package com.facebook.react.bridge;

/** Stand-in for React Native's NativeModuleCallExceptionHandler: told of errors from React. */
public interface NativeModuleCallExceptionHandler {
    void handleException(Exception e);
}
