package me.welretor.reactsdk;

/**
 * The settings that the host app injects into the SDK
 */
public class ReactSDK {

    private final String mPrimaryColor;

    /**
     * A blank or unparsable colour makes the action bar use its default.
     */
    public ReactSDK(String primaryColor) {
        mPrimaryColor = primaryColor;
    }

    public String getPrimaryColor() {
        return mPrimaryColor;
    }
}
