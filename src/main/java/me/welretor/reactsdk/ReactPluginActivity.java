/*
 * Hosts a React Native view for one plugin url. onCreate injects reactSDK through the
 * application's GraphInjector, sets up the toolbar, and builds the action bar callbacks;
 * initReactView then hands them to DDReactBindingPackage and starts a ReactInstanceManager on
 * either the packaged asset bundle (local url, developer support on) or a bundle file on disk.
 * Later lifecycle, back and menu events go to that manager when it exists, and the binding
 * package's context receives viewDidAppear/viewDidDisappear events. React permission requests are
 * routed through a stored listener, and the overlay permission is checked again after the system
 * settings screen returns.
 */
package me.welretor.reactsdk;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.Toast;

import com.RNFetchBlob.RNFetchBlobPackage;
import com.brentvatne.react.ReactVideoPackage;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.NativeModuleCallExceptionHandler;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;
import com.facebook.react.shell.MainReactPackage;
import com.inprogress.reactnativeyoutube.ReactNativeYouTube;
import com.lwansbrough.RCTCamera.RCTCameraPackage;

import java.io.File;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;

public class ReactPluginActivity extends AppCompatActivity implements DefaultHardwareBackBtnHandler, PermissionAwareActivity {

	private static final String LOG_TAG = "ReactPluginActivity";

	/**
	 * OVERLAY_PERMISSION_REQ_CODE tags the overlay settings screen started by checkPerms so
	 * onActivityResult can recognise its return; PERMISSION_REQ_CODE is the only request code with
	 * a fallback in onRequestPermissionsResult.
	 */
	public static final int OVERLAY_PERMISSION_REQ_CODE = 1235;
    public static final int PERMISSION_REQ_CODE	= 1234;
    /**
     * Intent extra key holding the plugin url that onCreate passes on to initReactView.
     */
    public static final String ARGS = "ARGS";

	/**
	 * Filled by GraphInjector.inject in onCreate, which must run before the toolbar colour and
	 * initReactView read it.
	 */
	@Inject
	ReactSDK reactSDK;

    private ReactInstanceManager mReactInstanceManager;
    private ReactRootView mReactRootView;
    private DDReactBindingPackage mDDreactBindingPackage;
    private ActionBarCallBacks mActionbarCallbacks;
    /**
     * Set by requestPermissions and cleared once it reports that it consumed a result.
     */
    private PermissionListener mPermissionListener;
    /**
     * Limits the error toast to the first native module exception; later exceptions are only
     * logged.
     */
    private boolean mHasShownError = false;

    /**
     * Implemented in onCreate and passed to DDReactBindingPackage so the bridge can change the
     * action bar title and visibility.
     */
    public interface ActionBarCallBacks {
        public void onSetTitle(String pTitle);
        public void onSetNavigationBarHidden(boolean pHidden);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An application context that is not a GraphInjector stops creation with a
        // RuntimeException, since reactSDK would stay null.
        if(getApplicationContext() instanceof GraphInjector) {
			((GraphInjector) getApplicationContext()).inject(this);
		} else {
			throw new RuntimeException("DDReact SDK can be used only with DD App");
		}

        setContentView(R.layout.dd_react);
        mReactRootView = (ReactRootView) findViewById(R.id.react_view);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ReactUtils.getCustomColor(reactSDK.getPrimaryColor(), R.color.action_bar_background, this)));

        // Each callback does nothing once the activity is finishing; otherwise it posts the action
        // bar change through runOnUiThread, so it can be called from any thread.
        mActionbarCallbacks = new ActionBarCallBacks() {
            @Override
            public void onSetTitle(final String pTitle) {
				if(!ReactPluginActivity.this.isFinishing()) {
					ReactPluginActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							getSupportActionBar().setTitle(pTitle);
						}
					});
				}
            }

            @Override
            public void onSetNavigationBarHidden(final boolean pHidden) {
				if(!ReactPluginActivity.this.isFinishing()) {
					ReactPluginActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (pHidden) {
								getSupportActionBar().hide();
							} else {
								getSupportActionBar().show();
							}
						}
					});
				}
            }
        };

        String reactPluginUrl = this.getIntent().getStringExtra(ARGS);
        initReactView(reactPluginUrl);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The root view is unmounted before the manager gets onHostDestroy and destroy; either may
        // be null if initReactView finished early.
        if (mReactRootView != null) {
            mReactRootView.unmountReactApplication();
        }

        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostDestroy();
            mReactInstanceManager.destroy();
        }

        mActionbarCallbacks = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Returning from the overlay settings screen runs checkPerms again, which reopens that
        // screen while the permission is still missing.
        if (requestCode == OVERLAY_PERMISSION_REQ_CODE) {
            checkPerms();
        }
    }

    @Override
    public void onBackPressed() {
        // With a manager, back presses go to JS first; the manager falls back to
        // invokeDefaultOnBackPressed when JS does not handle it.
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onBackPressed();

        } else {
            super.onBackPressed();
        }
    }

    //REACT Implementation
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean fHandled;
        // The menu key opens the React developer options dialog; other keys, or no manager, use
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU && mReactInstanceManager != null) {
            mReactInstanceManager.showDevOptionsDialog();
            fHandled = true;

        } else {
            fHandled= super.onKeyUp(keyCode, event);
        }
        return fHandled;
    }

    @Override
    public void onPause() {
        super.onPause();

        // viewDidDisappear is emitted before onHostPause, mirroring onResume where viewDidAppear
        // follows onHostResume; no event is sent until the binding package has a React context.
        if (mReactInstanceManager != null) {
            // Bridge method for capturing viewAppearing/viewDisappearing details
            if (mDDreactBindingPackage != null && mDDreactBindingPackage.getReactContext() != null) {
                mDDreactBindingPackage.getReactContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("viewDidDisappear", null);
            }

            mReactInstanceManager.onHostPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostResume(this, this);
            if (mDDreactBindingPackage != null && mDDreactBindingPackage.getReactContext() != null) {
                mDDreactBindingPackage.getReactContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("viewDidAppear", null);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A listener that returns true consumes the result and is dropped; otherwise
        // PERMISSION_REQ_CODE triggers the overlay check and other codes are ignored.
        if (mPermissionListener != null && mPermissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            mPermissionListener = null;

        } else {
            switch (requestCode) {
                case PERMISSION_REQ_CODE:
                    checkPerms();
                break;
                default:
                break;
            }
        }
    }

    /**
     * Activity.requestPermissions(String[], int) exists only from API 23, hence the TargetApi
     * annotation.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
        mPermissionListener = listener;
        requestPermissions(permissions, requestCode);
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem pItem) {
        // The home (up) button finishes the activity, and the item is still passed to super for
        // its return value.
        if (pItem.getItemId()==android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(pItem);
    }

    public void checkPerms(){
        // The overlay permission is checked only above LOLLIPOP_MR1: on API 22 the condition is
        // false and nothing happens, while on API 23 without the permission the settings screen
        // for this package opens.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && !Settings.canDrawOverlays(ReactPluginActivity.this)) {
            Intent permIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,Uri.parse("package:" + getPackageName()));
            startActivityForResult(permIntent, OVERLAY_PERMISSION_REQ_CODE);
        }
    }

    private void initReactView(String pluginUrl) {
        // The module name both names the React app to start and, for a bundle file, builds the
        // main module name.
        String module = ReactUtils.getModuleName(pluginUrl);
        // The local flag picks the bundle source and turns on developer support.
        boolean fIsLocal = ReactUtils.isLocal(pluginUrl);
        mDDreactBindingPackage = new DDReactBindingPackage(reactSDK, mActionbarCallbacks);

        ReactInstanceManagerBuilder reactBuilder = ReactInstanceManager.builder()
        .setApplication(getApplication())
        .addPackage(new MainReactPackage())
                .addPackage(new RNFetchBlobPackage())
                .addPackage(new RCTCameraPackage())
                .addPackage(new ReactNativeYouTube())
                .addPackage(new ReactVideoPackage())
                .addPackage(mDDreactBindingPackage)
        .setUseDeveloperSupport(fIsLocal)
        .setNativeModuleCallExceptionHandler(new NativeModuleCallExceptionHandler() {
            @Override
            public void handleException(Exception pE) {
                // Every exception is logged; only the first shows the short error toast.
                Log.e(LOG_TAG, pE.getMessage(), pE);
				if(!mHasShownError && !ReactPluginActivity.this.isFinishing()) {
					mHasShownError = true;
					ReactPluginActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(ReactPluginActivity.this, "Error", Toast.LENGTH_SHORT).show();
						}
					});
				}
            }
        })
        .setInitialLifecycleState(LifecycleState.RESUMED);

        // For a local url the overlay permission is requested first, and the manager loads the
        // asset "index.android.bundle" with main module "index.android".
        if (fIsLocal) {
            checkPerms();
            mReactInstanceManager = reactBuilder.setBundleAssetName("index.android.bundle")
            .setJSMainModuleName("index.android")
            .build();
            mReactRootView.startReactApplication(mReactInstanceManager, module, null);

        } else {
            File file = ReactUtils.getReactFile(pluginUrl, this);
            if (file != null && file.exists()) {
                // A downloaded bundle uses the lowercased module name plus ".android" as main
                // module, e.g. module "Shop" gives "shop.android", and loads JS from the file
                // path.
                reactBuilder.setJSMainModuleName(StringUtils.lowerCase(module + ".android"))
                        .setJSBundleFile(file.getPath());

                mReactInstanceManager = reactBuilder.build();
                mReactRootView.startReactApplication(mReactInstanceManager, module, null);

            } else {
                // With no bundle file the activity finishes and mReactInstanceManager stays null,
                // so the lifecycle methods skip it.
                Toast.makeText(this, "File not found", Toast.LENGTH_SHORT).show();
                finish();
            }
        }

    }
}
