package com.lwansbrough.RCTCamera;

import com.facebook.react.shell.MainReactPackage;

/** Stand-in for the react-native-camera package: its modules serve only JS, which does not run here. */
public class RCTCameraPackage extends MainReactPackage {
}
