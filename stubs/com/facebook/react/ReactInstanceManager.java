/*
 * Runs no JavaScript, unlike React Native: runApplication only builds the context from the
 * packages and logs the bundle's size. The host lifecycle methods do nothing, and onBackPressed
 * only logs, where the real manager reaches JS or the default back handler.
 */
package com.facebook.react;

import android.app.Activity;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for React Native's ReactInstanceManager, whose JS engine and renderer are native code
 * for Android devices: it runs no JS, and logs under the tag ReactNative what React is given.
 */
public class ReactInstanceManager {

    private final ReactInstanceManagerBuilder mBuilder;
    private ReactApplicationContext mReactContext;

    ReactInstanceManager(ReactInstanceManagerBuilder builder) {
        mBuilder = builder;
    }

    public static ReactInstanceManagerBuilder builder() {
        return new ReactInstanceManagerBuilder();
    }

    void runApplication(String moduleName) {
        mReactContext = new ReactApplicationContext(mBuilder.mApplication);
        for (ReactPackage fPackage : mBuilder.mPackages) {
            mReactContext.addNativeModules(fPackage.createNativeModules(mReactContext));
        }
        String fFile = mBuilder.mJSBundleFile;
        try (InputStream fIn = fFile != null ? new FileInputStream(fFile) : mBuilder.mApplication.getAssets().open(mBuilder.mBundleAssetName)) {
            Log.i("ReactNative", "runs " + moduleName + " from " + (fFile != null ? fFile : "assets/" + mBuilder.mBundleAssetName)
                    + ", " + fIn.readAllBytes().length + " bytes, developer support " + (mBuilder.mUseDeveloperSupport ? "on" : "off"));
        } catch (IOException e) {
            mBuilder.mExceptionHandler.handleException(e);
        }
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler backHandler) {
    }

    public void onHostPause() {
    }

    public void onHostDestroy() {
    }

    public void destroy() {
        mReactContext = null;
    }

    public void onBackPressed() {
        Log.i("ReactNative", "back press sent to JS");
    }

    public void showDevOptionsDialog() {
        if (mBuilder.mUseDeveloperSupport) {
            Log.i("ReactNative", "developer menu shown");
        }
    }

    public ReactApplicationContext getCurrentReactContext() {
        return mReactContext;
    }
}
