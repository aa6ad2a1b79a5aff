/*
 * Drives a plugin url through the SDK's screens as Android would, inside Robolectric. open follows
 * a chain of explicit intents: it starts each activity, runs any download services that activity
 * queued, and prints whether the activity stayed open along with its action bar. start and
 * runServices are also used by the SDK's tests. runServices must come after start, because the
 * loader screen only queues the download and hears the result by a broadcast that is delivered on
 * the main looper.
 */
package me.welretor.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.widget.Toast;

import java.lang.reflect.Field;

import me.welretor.reactsdk.DDReactDownloadService;
import me.welretor.reactsdk.R;
import me.welretor.reactsdk.ReactDownloadActivity;
import me.welretor.reactsdk.ReactPluginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Opens the url given as -Durl=... as a host app would, plays Android's part (started services,
 * their broadcasts, started activities) and prints what the user would see and React's log.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void open() throws Exception {
        // Robolectric's log goes to standard output, so React's log lines appear between the
        // printed screens.
        ShadowLog.stream = System.out;
        Intent fNext = ReactDownloadActivity.createIntent(System.getProperty("url"), RuntimeEnvironment.getApplication());
        // The loop stops at the first intent with no component, such as the implicit
        // overlay-settings intent, which is printed by its action below instead of being started.
        while (fNext != null && fNext.getComponent() != null) {
            Activity fActivity = start(fNext);
            runServices();
            System.out.println(fActivity.getLocalClassName() + (fActivity.isFinishing() ? " finished" : " open"));
            if (fActivity instanceof ReactPluginActivity && !fActivity.isFinishing()) {
                ActionBar fBar = ((ReactPluginActivity) fActivity).getSupportActionBar();
                ColorDrawable fColor = (ColorDrawable) fActivity.findViewById(R.id.toolbar).getBackground();
                // Masking drops the alpha byte, so an opaque 0xFFFF5722 prints as #FF5722.
                System.out.printf("action bar: %s, #%06X%n", fBar.getTitle(), fColor.getColor() & 0xFFFFFF);
            }
            // Taking the next started activity removes it from Robolectric's queue, so each screen
            // is started once.
            fNext = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (fNext != null) {
            System.out.println("opens " + fNext.getAction());
        }
        Field fText = ShadowToast.class.getDeclaredField("text");
        fText.setAccessible(true);
        for (Toast fToast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            System.out.println("toast: " + fText.get(Shadow.extract(fToast)));
        }
    }

    /** Starts the activity as Android does: one that finishes in onCreate is not resumed */
    public static Activity start(Intent pIntent) throws ClassNotFoundException {
        ActivityController<? extends Activity> fController = Robolectric.buildActivity(
                Class.forName(pIntent.getComponent().getClassName()).asSubclass(Activity.class), pIntent).create();
        // An activity that called finish in onCreate skips start and resume, as Android does; the
        // activity is returned either way so callers can check isFinishing.
        if (!fController.get().isFinishing()) {
            fController.start().postCreate(null).resume().visible();
        }
        return fController.get();
    }

    /** Runs the download services that were started, and delivers their broadcasts */
    public static void runServices() {
        // Started services are handled one at a time in queue order, and handleIntent runs
        // onHandleIntent on this thread, so each download completes before the next is taken.
        for (Intent fIntent; (fIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            Robolectric.buildIntentService(DDReactDownloadService.class, fIntent).create().handleIntent();
        }
        // Idling the main looper delivers the status broadcasts the services sent; only then does
        // the loader screen react to them.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
