/*
 * Exercises the SDK end to end in Robolectric with ExampleApp as the application. A local HTTP
 * server serves bundles, Launcher starts screens and runs download services, and results are read
 * from action bars, toasts, started intents and the ReactNative log lines the React stubs write.
 * The server is shared across tests in a static field started on first use. Tests rely on each one
 * starting with no cached bundle and empty Robolectric queues.
 */
package me.welretor.reactsdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.view.KeyEvent;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import me.welretor.example.ExampleApp;
import me.welretor.example.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReactSDKTest {

    /**
     * Created lazily by url and never stopped, so one server serves every test in the run.
     */
    private static HttpServer sServer;
    private final Application mApp = RuntimeEnvironment.getApplication();

    /** On a server that has only Demo.bundle */
    private static String url(String pName) throws IOException {
        if (sServer == null) {
            // Port 0 lets the system choose a free port; url reads the chosen one back.
            sServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            // Any other path, e.g. Missing.bundle, gets the server's 404 response.
            sServer.createContext("/Demo.bundle", pExchange -> {
                // The length must match the body: "demo" is 4 bytes, which the log check later
                // reads back as the bundle size.
                pExchange.sendResponseHeaders(200, 4);
                pExchange.getResponseBody().write("demo".getBytes());
                pExchange.close();
            });
            sServer.start();
        }
        return "http://127.0.0.1:" + sServer.getAddress().getPort() + "/" + pName;
    }

    private Activity open(String pUrl) throws Exception {
        // Starts at the download screen, as a host app does.
        return Launcher.start(ReactDownloadActivity.createIntent(pUrl, mApp));
    }

    private ReactPluginActivity plugin(String pUrl) throws Exception {
        // Skips the download screen and opens the plugin screen directly on the url.
        return (ReactPluginActivity) Launcher.start(new Intent(mApp, ReactPluginActivity.class).putExtra(ReactPluginActivity.ARGS, pUrl));
    }

    private static long logged(String pText) {
        // Counts matching lines, so asserting 1 also catches a message logged twice.
        return ShadowLog.getLogsForTag("ReactNative").stream().filter(pLog -> pLog.msg.contains(pText)).count();
    }

    private static ReactInstanceManager react(Activity pActivity) {
        // The root view's manager, which becomes null once React is unmounted.
        return ((ReactRootView) pActivity.findViewById(R.id.react_view)).getReactInstanceManager();
    }

    private static int barColor(Activity pActivity) {
        return ((ColorDrawable) pActivity.findViewById(R.id.toolbar).getBackground()).getColor();
    }

    @Test
    public void remoteUrlDownloadsThenOpensAndCachedBundleOpensAtOnce() throws Exception {
        // The fragment is dropped on the way: the plugin intent checked below carries the url
        // without #top.
        Activity fLoader = open(url("Demo.bundle#top"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Downloads the 4-byte demo bundle and delivers the done broadcast, after which the loader
        // has finished and started the plugin screen.
        Launcher.runServices();
        assertTrue(fLoader.isFinishing());
        Intent fNext = shadowOf(mApp).getNextStartedActivity();
        assertEquals(url("Demo.bundle"), fNext.getStringExtra(ReactPluginActivity.ARGS));
        Launcher.start(fNext);
        File fBundle = ReactUtils.getReactFile(url("Demo.bundle"), mApp);
        // A remote plugin runs from the url's cached file, with developer support off.
        assertEquals(1, logged("runs Demo from " + fBundle + ", 4 bytes, developer support off"));

        // With the bundle cached, the loader finishes in onCreate and opens the plugin at once,
        // yet it still queues a download to refresh the cache.
        assertTrue(open(url("Demo.bundle")).isFinishing());
        assertNotNull(shadowOf(mApp).getNextStartedActivity());
        assertNotNull(shadowOf(mApp).getNextStartedService());
    }

    @Test
    public void failedDownloadToastsThenFinishesOrOpensTheCachedBundleAndKeepsIt() throws Exception {
        Activity fLoader = open(url("Missing.bundle"));
        Launcher.runServices();
        // A failed download shows two toasts: the fixed message and the service's error text.
        assertTrue(ShadowToast.showedToast("Failed to download latest version"));
        assertTrue(ShadowToast.showedToast("HTTP 404 for " + url("Missing.bundle")));
        assertTrue(fLoader.isFinishing());
        // With nothing cached, there is no plugin to open.
        assertNull(shadowOf(mApp).getNextStartedActivity());

        open(url("Missing.bundle"));
        File fCache = ReactUtils.getReactFile(url("Missing.bundle"), mApp);
        // The cache is written after the loader queued its download but before the download runs,
        // so the failure must fall back to this file and leave its bytes untouched.
        Files.write(fCache.toPath(), "cached".getBytes());
        Launcher.runServices();
        assertNotNull(shadowOf(mApp).getNextStartedActivity());
        assertEquals("cached", new String(Files.readAllBytes(fCache.toPath())));
    }

    @Test
    public void blankUrlToastsAndFinishes() throws Exception {
        // A blank url is rejected before any download is queued.
        assertTrue(open(" ").isFinishing());
        assertEquals(mApp.getString(R.string.invalid_plugin_url), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void localPluginRunsTheAssetAndAsksForOverlayUntilGiven() throws Exception {
        // A local url needs no download: no service is queued, and the plugin runs the asset
        // bundle with developer support on.
        assertTrue(open("local://Demo").isFinishing());
        assertNull(shadowOf(mApp).getNextStartedService());
        ReactPluginActivity fPlugin = (ReactPluginActivity) Launcher.start(shadowOf(mApp).getNextStartedActivity());
        assertEquals(1, logged("runs Demo from assets/index.android.bundle, 70 bytes, developer support on"));
        // The result code is ignored; only whether overlays may be drawn matters. While they may
        // not, each result asks again, and once ShadowSettings allows them, no further intent is
        // started.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(mApp).getNextStartedActivity().getAction());
        fPlugin.onActivityResult(ReactPluginActivity.OVERLAY_PERMISSION_REQ_CODE, 0, null);
        assertNotNull(shadowOf(mApp).getNextStartedActivity());
        ShadowSettings.setCanDrawOverlays(true);
        fPlugin.onActivityResult(ReactPluginActivity.OVERLAY_PERMISSION_REQ_CODE, 0, null);
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }

    @Test
    public void remotePluginWithoutBundleToastsAndFinishes() throws Exception {
        // Opening a remote url directly with nothing cached finishes the screen with a toast.
        assertTrue(plugin(url("Demo.bundle")).isFinishing());
        assertEquals("File not found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void actionBarTakesThePrimaryColourElseTheDefaultAndHomeFinishes() throws Exception {
        ReactPluginActivity fPlugin = plugin("local://Demo");
        // #FF5722 is ExampleApp's default ReactSDK colour.
        assertEquals(Color.parseColor("#FF5722"), barColor(fPlugin));
        shadowOf(fPlugin).clickMenuItem(android.R.id.home);
        assertTrue(fPlugin.isFinishing());

        // Covers both a blank string and one that parseColor rejects; each must give the resource
        // colour.
        for (String fColor : new String[] {" ", "not a colour"}) {
            ((ExampleApp) mApp).setReactSDK(new ReactSDK(fColor));
            assertEquals(mApp.getColor(R.color.action_bar_background), barColor(plugin("local://Demo")));
        }
    }

    @Test
    public void jsDrivesTheActionBarAndReadsThePrimaryColour() throws Exception {
        ReactPluginActivity fPlugin = plugin("local://Demo");
        // The module is found by class in the context the stub built from the packages.
        DDReactBindingPackage.BindingModule fBinding = react(fPlugin).getCurrentReactContext()
                .getNativeModule(DDReactBindingPackage.BindingModule.class);
        fBinding.setTitle("Demo title");
        assertEquals("Demo title", fPlugin.getSupportActionBar().getTitle());
        fBinding.setNavigationBarHidden(true);
        assertFalse(fPlugin.getSupportActionBar().isShowing());
        fBinding.setNavigationBarHidden(false);
        assertTrue(fPlugin.getSupportActionBar().isShowing());
        // JS receives the colour as the original string, not the parsed int.
        assertEquals("#FF5722", fBinding.getConstants().get("primaryColor"));
    }

    @Test
    public void jsSeesAppearAndDisappearAndDestroyUnmountsReact() throws Exception {
        ReactPluginActivity fPlugin = plugin("local://Demo");
        ReactInstanceManager fReact = react(fPlugin);
        // After resume and one pause, exactly one viewDidAppear and one viewDidDisappear must have
        // been emitted; the stub's proxy logs each emit call with its arguments.
        fPlugin.onPause();
        assertEquals(1, logged("emit[viewDidAppear, null]"));
        assertEquals(1, logged("emit[viewDidDisappear, null]"));
        // Destroy must unmount the root view and destroy the manager, which clears its React
        // context.
        fPlugin.onDestroy();
        assertNull(react(fPlugin));
        assertNull(fReact.getCurrentReactContext());
    }

    @Test
    public void backGoesToReactFirstAndMenuKeyOpensDeveloperMenu() throws Exception {
        ReactPluginActivity fPlugin = plugin("local://Demo");
        // Back goes to the manager first, which in the stub only logs, so the screen stays open;
        // invokeDefaultOnBackPressed is the path taken when JS lets the press through.
        fPlugin.onBackPressed();
        assertFalse(fPlugin.isFinishing());
        fPlugin.invokeDefaultOnBackPressed();
        assertTrue(fPlugin.isFinishing());
        assertEquals(1, logged("back press sent to JS"));
        // Logged only because developer support is on for a local plugin.
        fPlugin.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        assertEquals(1, logged("developer menu shown"));
    }

    @Test
    public void permissionResultGoesToTheListenerElseToTheOverlayCheck() throws Exception {
        ReactPluginActivity fPlugin = plugin("local://Demo");
        int[][] fGiven = new int[1][];
        // The listener records the results it receives and reports them as handled.
        fPlugin.requestPermissions(new String[1], ReactPluginActivity.PERMISSION_REQ_CODE,
                (pCode, pPerms, pResults) -> (fGiven[0] = pResults) != null);
        // Clears the overlay-permission intent queued on opening, so the checks below see only
        // what each result starts.
        shadowOf(mApp).clearNextStartedActivities();
        int[] fResults = {0};
        fPlugin.onRequestPermissionsResult(ReactPluginActivity.PERMISSION_REQ_CODE, new String[1], fResults);
        assertSame(fResults, fGiven[0]);
        assertNull(shadowOf(mApp).getNextStartedActivity());

        // A second result, with the listener already used, goes to the overlay check, which starts
        // the settings screen again because overlays are still not allowed.
        fPlugin.onRequestPermissionsResult(ReactPluginActivity.PERMISSION_REQ_CODE, new String[1], fResults);
        assertNotNull(shadowOf(mApp).getNextStartedActivity());
    }

    @Test
    public void reactErrorsAreLoggedAndOnlyTheFirstToasts() throws Exception {
        // A directory at the bundle's path makes opening it fail with an IOException, which
        // reaches React's exception handler.
        assertTrue(ReactUtils.getReactFile(url("Demo.bundle"), mApp).mkdirs());
        ReactRootView fRoot = (ReactRootView) plugin(url("Demo.bundle")).findViewById(R.id.react_view);
        // Starting a second time gives a second failure: both failures are logged, but only the
        // first shows a toast.
        fRoot.startReactApplication(fRoot.getReactInstanceManager(), "Demo", null);
        assertEquals(2, ShadowLog.getLogsForTag("ReactPluginActivity").size());
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(application = Application.class)
    public void pluginScreenOutsideAGraphInjectorAppThrows() {
        assertThrows(RuntimeException.class, () -> plugin("local://Demo"));
    }
}
