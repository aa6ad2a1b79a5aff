/*
 * Supplies the single native module a plugin's JS calls. Title and visibility calls pass straight
 * to the action-bar callbacks given at construction, and the ReactSDK's primary colour string is
 * exposed as a constant. The React context is only known once React asks for the modules, so
 * getReactContext returns null before then.
 */
package me.welretor.reactsdk;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Gives the plugin's JS its binding to the SDK: the action bar and the SDK's settings
 */
public class DDReactBindingPackage implements ReactPackage {

    private final ReactSDK mReactSDK;
    private final ReactPluginActivity.ActionBarCallBacks mActionBarCallBacks;
    private ReactApplicationContext mReactContext;

    public DDReactBindingPackage(ReactSDK pReactSDK, ReactPluginActivity.ActionBarCallBacks pActionBarCallBacks) {
        mReactSDK = pReactSDK;
        mActionBarCallBacks = pActionBarCallBacks;
    }

    public ReactApplicationContext getReactContext() {
        return mReactContext;
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Each call replaces the kept context and makes a new module, so the package always holds
        // the latest context React built.
        mReactContext = reactContext;
        return Collections.singletonList(new BindingModule());
    }

    public class BindingModule implements NativeModule {

        @Override
        public String getName() {
            // JS looks the module up by this name, so renaming it breaks the plugins' calls.
            return "DDReactBinding";
        }

        public Map<String, Object> getConstants() {
            // The colour reaches JS as the raw string, unparsed: a blank or invalid value is
            // passed on unchanged, even though the action bar falls back to its default colour.
            return Collections.singletonMap("primaryColor", mReactSDK.getPrimaryColor());
        }

        @ReactMethod
        public void setTitle(String pTitle) {
            mActionBarCallBacks.onSetTitle(pTitle);
        }

        @ReactMethod
        public void setNavigationBarHidden(boolean pHidden) {
            mActionBarCallBacks.onSetNavigationBarHidden(pHidden);
        }
    }
}
