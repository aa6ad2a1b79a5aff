package com.inprogress.reactnativeyoutube;

import com.facebook.react.shell.MainReactPackage;

/** Stand-in for the react-native-youtube package: its modules serve only JS, which does not run here. */
public class ReactNativeYouTube extends MainReactPackage {
}
