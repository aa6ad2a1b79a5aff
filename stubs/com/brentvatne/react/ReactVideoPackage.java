package com.brentvatne.react;

import com.facebook.react.shell.MainReactPackage;

/** Stand-in for the react-native-video package: its modules serve only JS, which does not run here. */
public class ReactVideoPackage extends MainReactPackage {
}
