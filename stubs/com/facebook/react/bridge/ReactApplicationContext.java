/*
 * getJSModule returns a proxy that logs each call under ReactNative and returns null, unlike React
 * Native, which forwards the calls to JS.
 */
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Stand-in for React Native's ReactApplicationContext: JS modules log what JS would receive. */
public class ReactApplicationContext extends ContextWrapper {

    private final List<NativeModule> mNativeModules = new ArrayList<>();

    public ReactApplicationContext(Context base) {
        super(base);
    }

    public void addNativeModules(List<NativeModule> nativeModules) {
        mNativeModules.addAll(nativeModules);
    }

    public <T> T getJSModule(Class<T> jsModule) {
        return jsModule.cast(Proxy.newProxyInstance(jsModule.getClassLoader(), new Class<?>[] {jsModule},
                (proxy, method, args) -> {
                    Log.i("ReactNative", "JS receives " + method.getName() + Arrays.toString(args));
                    return null;
                }));
    }

    public <T extends NativeModule> T getNativeModule(Class<T> nativeModule) {
        for (NativeModule fModule : mNativeModules) {
            if (nativeModule.isInstance(fModule)) {
                return nativeModule.cast(fModule);
            }
        }
        return null;
    }
}
