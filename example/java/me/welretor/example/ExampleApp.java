/*
 * Holds the ReactSDK handed to each plugin screen: inject writes it into the activity's private
 * reactSDK field by reflection, so a screen gets whatever setReactSDK last set, or the default
 * built from #FF5722.
 */
package me.welretor.example;

import android.app.Application;

import java.lang.reflect.Field;

import me.welretor.reactsdk.GraphInjector;
import me.welretor.reactsdk.ReactPluginActivity;
import me.welretor.reactsdk.ReactSDK;

/**
 * The host app's Application: it gives the SDK's screens the ReactSDK
 */
public class ExampleApp extends Application implements GraphInjector {

    private ReactSDK mReactSDK = new ReactSDK("#FF5722");

    public void setReactSDK(ReactSDK pReactSDK) {
        mReactSDK = pReactSDK;
    }

    @Override
    public void inject(ReactPluginActivity activity) {
        try {
            Field fField = ReactPluginActivity.class.getDeclaredField("reactSDK");
            fField.setAccessible(true);
            fField.set(activity, mReactSDK);
        } catch (ReflectiveOperationException e) {
            // A missing field or refused access is rethrown unchecked, so inject fails loudly
            // rather than leaving the field unset.
            throw new IllegalStateException(e);
        }
    }
}
