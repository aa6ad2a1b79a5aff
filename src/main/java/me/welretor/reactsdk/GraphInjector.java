package me.welretor.reactsdk;

/**
 * Implemented by the host app's Application, which sets the activity's @Inject fields
 */
public interface GraphInjector {
    /**
     * Without one as the Application, a plugin screen throws on start.
     */
    void inject(ReactPluginActivity activity);
}
