/*
 * Draws nothing, unlike React Native's root view; starting a module only records the manager and
 * runs it.
 */
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Stand-in for React Native's ReactRootView: it draws nothing. */
public class ReactRootView extends FrameLayout {

    private ReactInstanceManager mReactInstanceManager;

    public ReactRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startReactApplication(ReactInstanceManager manager, String moduleName, Bundle initialProperties) {
        mReactInstanceManager = manager;
        manager.runApplication(moduleName);
    }

    public void unmountReactApplication() {
        mReactInstanceManager = null;
    }

    public ReactInstanceManager getReactInstanceManager() {
        return mReactInstanceManager;
    }
}
