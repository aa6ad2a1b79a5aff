/*
 * Fetches a plugin bundle over HTTP into the app's files directory and announces the outcome with
 * one local broadcast. Requests arrive as intents built by createServiceIntent and run one at a
 * time on IntentService's worker thread. The target path comes from ReactUtils.getReactFile, so a
 * given url always maps to the same cached file.
 */
package me.welretor.reactsdk;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Downloads a plugin bundle and broadcasts the status to ReactDownloadActivity
 */
public class DDReactDownloadService extends IntentService {

    private static final String LOG_TAG = "DDReactDownloadService";
    private static final String ARGS = "ARGS";

    public DDReactDownloadService() {
        super(LOG_TAG);
    }

    public static Intent createServiceIntent(String pluginUrl, Context pContext) {
        return new Intent(pContext, DDReactDownloadService.class).putExtra(ARGS, pluginUrl);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fUrl = intent.getStringExtra(ARGS);
        // The status starts as done and is switched to error only in the catch, so each request
        // sends exactly one broadcast.
        Intent fStatus = new Intent("me.welretor.reactsdk.DDReactDownloadService").putExtra("status_key", "status_done");
        File fFile = ReactUtils.getReactFile(fUrl, this);
        // a failed download must leave the cached bundle as it was
        File fTemp = new File(fFile.getPath() + ".part");
        try {
            HttpURLConnection fConnection = (HttpURLConnection) new URL(fUrl).openConnection();
            // Any code outside 2xx counts as failure (404 / 100 gives 4). Throwing it reuses the
            // error path, and its message becomes the broadcast result.
            if (fConnection.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + fConnection.getResponseCode() + " for " + fUrl);
            }
            try (InputStream fIn = fConnection.getInputStream()) {
                Files.copy(fIn, fTemp.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            // REPLACE_EXISTING is needed because an earlier download usually left a cached bundle
            // at this path.
            Files.move(fTemp.toPath(), fFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            Log.e(LOG_TAG, "download failed " + fUrl, e);
            fTemp.delete();
            // The exception message travels as result, e.g. HTTP 404 for the url, which the tests
            // expect to see toasted.
            fStatus.putExtra("status_key", "status_error").putExtra("result", e.getMessage());
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(fStatus);
    }
}
