package me.welretor.reactsdk;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

/**
 * This activity manage a loading progress bar
 */
public class ReactDownloadActivity extends AppCompatActivity {

    private static final String LOG_TAG = "ReactDownLoadActivity";
    public static final String ARGS = "ARGS";

    private ProgressDialog mDialog;
    private String mReactPluginUrl;

    /**
     * Broadcast receiver for the download status broadcasts sent by
     * DDReactDownloadService
     */
    private final BroadcastReceiver mDownloadBroadCastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Status is matched by substring, ignoring case, so any status containing
            // "status_done" or "status_error" triggers the branch; a null status matches neither.
            String status = intent.getStringExtra("status_key");

            // a new download bundle is downloaded
            if (StringUtils.containsIgnoreCase(status, "status_done")) {
                dismissProgressDialog();
                startReactViewActivity(mReactPluginUrl);

            } else if (StringUtils.containsIgnoreCase(status,
                    "status_error")) {
                dismissProgressDialog();
                Toast.makeText(ReactDownloadActivity.this, "Failed to download latest version",
                        Toast.LENGTH_SHORT).show();

                // On a failed download the activity falls back to the cached bundle when one
                // exists, and finishes only when there is nothing to show.
                if(ReactUtils.getReactFile(mReactPluginUrl, ReactDownloadActivity.this).exists()) {
                    startReactViewActivity(mReactPluginUrl);
                } else {
                    finish();
                }
            }

            // If a result message exists show it to the user
            String result = intent.getStringExtra("result");
            if (result != null && !result.isEmpty()) {
                Toast.makeText(ReactDownloadActivity.this, result, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /***
     * Create intent to start this activity
     * @param pluginUrl plugin url, anything after the last "#" is dropped
     * @param pContext context used to build the intent
     * @return the intent
     */
    public static Intent createIntent(String pluginUrl, Context pContext) {
        Intent reactIntent = new Intent(pContext, ReactDownloadActivity.class);
        // Dropping everything after the last "#" keeps fragments out of the url; with no "#" the
        // url is passed unchanged, e.g. "a/b#x" becomes "a/b".
        reactIntent.putExtra(ARGS, StringUtils.substringBeforeLast(pluginUrl, "#"));
        return reactIntent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mReactPluginUrl = getPluginUrl();

        // getPluginUrl returns null after toasting on a blank extra, so this check also covers
        // that path; return stops further work on an already finishing activity.
        if (StringUtils.isEmpty(mReactPluginUrl)) {
            Log.e(LOG_TAG, "bad url to download " + mReactPluginUrl);
            finish();
            return;
        }

        File file = ReactUtils.getReactFile(mReactPluginUrl, this);
        boolean fIsLocal = ReactUtils.isLocal(mReactPluginUrl);

        // Show the progress only if the url is not local and there is no
        // local / offline build
        if (fIsLocal || file.exists()) {
            startReactViewActivity(mReactPluginUrl);

        } else {
            mDialog = ProgressDialog.show(this, "", "Loading. Please wait...", true);
        }

        // download plugin if url is not local
        if (!fIsLocal) {
            downloadPluginFile(mReactPluginUrl);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The receiver is only registered between onResume and onPause, so broadcasts sent while
        // paused are missed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mDownloadBroadCastReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The action string must match the one the download service broadcasts, or no status ever
        // arrives.
        IntentFilter filter = new IntentFilter("me.welretor.reactsdk.DDReactDownloadService");
        LocalBroadcastManager.getInstance(this).registerReceiver(mDownloadBroadCastReceiver, filter);

    }

    private void dismissProgressDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * Start the react activity to show the new plugin;
     * 
     * @param pluginUrl plugin url
     */
    private void startReactViewActivity(String pluginUrl) {
        Intent fReactIntent = new Intent(ReactDownloadActivity.this, ReactPluginActivity.class);
        fReactIntent.putExtra(ReactPluginActivity.ARGS, pluginUrl);
        startActivity(fReactIntent);
        // This activity is only a loader, so it finishes after handing off and does not stay on
        // the back stack.
        finish();
    }

    /**
     * download plugin file using service DDReactDownloadService
     * 
     * @param pluginUrl plugin url
     */
    private void downloadPluginFile(String pluginUrl) {
        startService(DDReactDownloadService.createServiceIntent(pluginUrl, ReactDownloadActivity.this));
    }

    private String getPluginUrl() throws IllegalArgumentException {
        final String fUrl = getIntent().getStringExtra(ARGS);
        String reactPluginUrl = null;

        if (StringUtils.isNotBlank(fUrl)) {
            reactPluginUrl = ReactUtils.configurePluginUrl(getResources(), fUrl);

        } else {
            Toast.makeText(this, R.string.invalid_plugin_url, Toast.LENGTH_LONG).show();
            finish();
        }
        return reactPluginUrl;
    }
}
