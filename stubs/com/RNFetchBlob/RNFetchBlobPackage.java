package com.RNFetchBlob;

import com.facebook.react.shell.MainReactPackage;

/** Stand-in for the react-native-fetch-blob package: its modules serve only JS, which does not run here. */
public class RNFetchBlobPackage extends MainReactPackage {
}
