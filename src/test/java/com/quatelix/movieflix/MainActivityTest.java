/*
 * Robolectric tests that launch the app's launcher activity and drive its WebView through the
 * clients and the "AndroidAd" JavaScript interface the activity registers, covering the splash,
 * the pre-play ad overlay, URL blocking, fullscreen video, permissions, back handling, rotation
 * and lifecycle. start() builds a fresh activity and caches its WebView and shadow before each
 * test, and the helpers below stand in for the page and the system. play() calls the bridge the
 * way the page's injected script would, request() fakes the URLs fed to the WebViewClient, and
 * idleSeconds() moves the main looper's clock.
 */
package com.quatelix.movieflix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.core.view.WindowInsetsCompat;

import com.startapp.sdk.ads.banner.Banner;
import com.startapp.sdk.ads.banner.Mrec;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Page the activity is expected to load; also the origin of the fake permission requests and
     * the URL passed to onPageFinished.
     */
    private static final String PAGE = "file:///android_asset/index.html";

    /**
     * Set again by start() before every test, so no state carries over between tests.
     */
    private ActivityController<? extends Activity> controller;
    private Activity activity;
    private WebView webView;
    private ShadowWebView shadowWebView;

    /** Starts the activity that the launcher intent, resolved from the manifest, names. */
    @Before
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        // The launcher class is resolved from the manifest rather than named, and the first test
        // then checks it is MainActivity; if the package had no launcher intent, launch would be
        // null and every test would fail here.
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
            (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup() drives the activity through create, start and resume, so the views, clients and
        // bridge exist before any test body runs.
        controller = Robolectric.buildActivity(launcher, launch).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.webView);
        shadowWebView = shadowOf(webView);
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    /**
     * Advances one second per step so that a task posted with a one-second delay during one step
     * runs in the next; idleSeconds(3) takes the ad timer from "4s" to "1s".
     */
    private void idleSeconds(int seconds) {
        for (int i = 0; i < seconds; i++) ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /**
     * Looks up showAdBeforePlay reflectively on the registered bridge object; setAccessible lets
     * the call through even when the bridge's class is not public.
     */
    private void play(String id) throws Exception {
        Object bridge = shadowWebView.getJavascriptInterface("AndroidAd");
        Method show = bridge.getClass().getMethod("showAdBeforePlay", String.class);
        show.setAccessible(true);
        show.invoke(bridge, id);
    }

    /**
     * Goes through the OnBackPressedDispatcher so that callbacks the activity registered there
     * receive the press.
     */
    private void back() {
        ((ComponentActivity) activity).getOnBackPressedDispatcher().onBackPressed();
    }

    /**
     * Bars count as hidden only when none of the systemBars() type bits remain in the requested
     * visible types.
     */
    private boolean systemBarsHidden() {
        return (activity.getWindow().getInsetsController().getRequestedVisibleTypes() & WindowInsetsCompat.Type.systemBars()) == 0;
    }

    /**
     * Every method of the proxy returns the parsed Uri, which only suits getUrl(); a client
     * calling a method with another return type, such as isForMainFrame(), would get a
     * ClassCastException.
     */
    private static WebResourceRequest request(String url) {
        return (WebResourceRequest) Proxy.newProxyInstance(MainActivityTest.class.getClassLoader(),
            new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
    }

    @Test
    public void start_inflatesTheViewsAddsTheBannerAndLoadsThePage() throws Exception {
        assertTrue(activity instanceof MainActivity);
        assertTrue(systemBarsHidden());
        int[] ids = {R.id.webView, R.id.fullscreenContainer, R.id.splashScreen, R.id.adOverlay,
            R.id.adBannerContainer, R.id.adTimer, R.id.adSkipBtn, R.id.bannerContainer};
        for (int id : ids) assertNotNull(view(id));
        FrameLayout banner = (FrameLayout) view(R.id.bannerContainer);
        assertEquals(1, banner.getChildCount());
        assertTrue(banner.getChildAt(0) instanceof Banner);

        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getDomStorageEnabled());
        assertFalse(webView.getSettings().getMediaPlaybackRequiresUserGesture());
        // The activity's user agent must not carry the "; wv" WebView marker.
        assertFalse(webView.getSettings().getUserAgentString().contains("; wv"));
        assertNotNull(shadowWebView.getJavascriptInterface("AndroidAd"));
        assertEquals(PAGE, shadowWebView.getLastLoadedUrl());
        // Opening the asset throws IOException if index.html is not packaged, failing the test.
        activity.getAssets().open("index.html").close();
    }

    @Test
    public void pageReady_hidesTheSplashAndHooksPlayDetail() {
        assertEquals(View.VISIBLE, view(R.id.splashScreen).getVisibility());
        // The shadow loads no real page, so the finished callback is fired by hand.
        shadowWebView.getWebViewClient().onPageFinished(webView, PAGE);
        // The splash is still visible straight after the callback; it is gone only after the
        // one-second idle, so hiding it is delayed.
        idleSeconds(1);
        assertEquals(View.GONE, view(R.id.splashScreen).getVisibility());
        // The script evaluated after load is what routes the page's play action to the bridge.
        assertTrue(shadowWebView.getLastEvaluatedJavascript().contains("window.AndroidAd.showAdBeforePlay(String(id))"));
    }

    @Test
    public void prePlayAd_countsDownThenSkips_andSameMovieRightAfterShowsNone() throws Exception {
        View overlay = view(R.id.adOverlay), skip = view(R.id.adSkipBtn), bannerContainer = view(R.id.bannerContainer);
        TextView timer = (TextView) view(R.id.adTimer);
        play("7");
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(View.GONE, bannerContainer.getVisibility());
        assertTrue(((FrameLayout) view(R.id.adBannerContainer)).getChildAt(0) instanceof Mrec);
        // The countdown starts at 5, then drops by one per second: 4 after one second, 1 after
        // four, and at five seconds the timer hides and the skip button shows.
        assertEquals("You can skip in 5s", timer.getText().toString());
        assertEquals(View.GONE, skip.getVisibility());
        idleSeconds(1);
        assertEquals("You can skip in 4s", timer.getText().toString());
        idleSeconds(3);
        assertEquals("You can skip in 1s", timer.getText().toString());
        idleSeconds(1);
        assertEquals(View.GONE, timer.getVisibility());
        assertEquals(View.VISIBLE, skip.getVisibility());
        skip.performClick();
        assertEquals(View.GONE, overlay.getVisibility());

        // Forcing the banner visible lets the last check show that a repeat play of the same movie
        // still hides the banner even though no overlay appears.
        bannerContainer.setVisibility(View.VISIBLE);
        play("7");
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals(View.GONE, bannerContainer.getVisibility());
    }

    /** Instrumenting the app's classes lets Robolectric's clock answer MainActivity's System.currentTimeMillis(). */
    @Test
    @Config(instrumentedPackages = "com.quatelix.movieflix")
    public void prePlayAd_showsForAnotherMovieAndForTheSameOneAfterThirtyMinutes() throws Exception {
        View overlay = view(R.id.adOverlay), skip = view(R.id.adSkipBtn);
        play("7");
        skip.performClick();
        play("8");
        assertEquals(View.VISIBLE, overlay.getVisibility());
        skip.performClick();
        // idleFor moves the instrumented clock; 29 minutes after movie 8's ad, replaying it shows
        // none, and one more minute, 30 in all, brings the ad back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(29));
        play("8");
        assertEquals(View.GONE, overlay.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        play("8");
        assertEquals(View.VISIBLE, overlay.getVisibility());
    }

    @Test
    public void blocking_emptiesAdRequestsAndRefusesAdAndAppStoreNavigation() throws Exception {
        WebViewClient client = shadowWebView.getWebViewClient();
        WebResourceResponse blocked = client.shouldInterceptRequest(webView, request("https://securepubads.g.doubleclick.net/tag/js/gpt.js"));
        assertNotNull(blocked);
        // A blocked request gets a response whose stream is already at its end (read() gives -1)
        // rather than null, so nothing is fetched.
        assertEquals(-1, blocked.getData().read());
        // Null means the WebView loads the resource itself.
        assertNull(client.shouldInterceptRequest(webView, request("https://cdn.example.org/app.js")));

        for (String url : Arrays.asList("https://www.popads.net/x", "intent://scan#Intent;end", "market://details?id=x")) {
            // Returning true cancels the navigation; ad domains, intent: links and market: links
            // are all refused.
            assertTrue(url, client.shouldOverrideUrlLoading(webView, request(url)));
        }
        assertFalse(client.shouldOverrideUrlLoading(webView, request("https://example.org/watch")));
        // Returning false creates no popup window.
        assertFalse(shadowWebView.getWebChromeClient().onCreateWindow(webView, false, true, null));
    }

    @Test
    public void blocking_pathPatternsSpareOwnAssetsAndThemoviedb_andStartAppIsExemptFromDomains() {
        WebViewClient client = shadowWebView.getWebViewClient();
        // A path pattern blocks this URL on an arbitrary host, yet the same kind of path is
        // allowed on themoviedb images and on local assets.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("https://example.org/ads/banner.js")));
        assertFalse(client.shouldOverrideUrlLoading(webView, request("https://image.themoviedb.org/t/p/banner.jpg")));
        assertFalse(client.shouldOverrideUrlLoading(webView, request("file:///android_asset/banner.png")));
        // Domain matching covers the whole URL, query included, so an ad domain in a parameter
        // blocks the page, except on the startappservice host.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("https://example.org/?via=adnxs.com")));
        assertFalse(client.shouldOverrideUrlLoading(webView, request("https://req.startappservice.com/?via=adnxs.com")));
    }

    @Test
    public void fullscreenVideo_fillsTheContainerInLandscapeRefusesASecondAndRestores() {
        WebChromeClient chrome = shadowWebView.getWebChromeClient();
        FrameLayout container = (FrameLayout) view(R.id.fullscreenContainer);
        // Counts how many times each CustomViewCallback was told to hide, index 0 for the first
        // video and 1 for the refused one.
        int[] hidden = new int[2];
        View video = new View(activity);
        chrome.onShowCustomView(video, () -> hidden[0]++);
        assertSame(video, container.getChildAt(0));
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(View.GONE, webView.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(View.GONE, view(R.id.bannerContainer).getVisibility());

        // While a video is already fullscreen, a second one is refused by calling its callback at
        // once, and the container keeps only the first.
        chrome.onShowCustomView(new View(activity), () -> hidden[1]++);
        assertEquals(1, hidden[1]);
        assertEquals(1, container.getChildCount());

        // Hiding calls the first video's callback exactly once, empties the container and puts the
        // WebView and free rotation back.
        chrome.onHideCustomView();
        assertEquals(1, hidden[0]);
        assertEquals(0, container.getChildCount());
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, activity.getRequestedOrientation());
    }

    /**
     * Records what the chrome client grants or denies so the tests can check it; the real request
     * class is not used.
     */
    private static class Permission extends PermissionRequest {
        final String[] resources;
        String[] granted;
        boolean denied;

        Permission(String... resources) {
            this.resources = resources;
        }

        @Override public Uri getOrigin() { return Uri.parse(PAGE); }
        @Override public String[] getResources() { return resources; }
        @Override public void grant(String[] resources) { granted = resources; }
        @Override public void deny() { denied = true; }
    }

    @Test
    public void permissions_refuseCameraAndMicrophoneAndGrantTheRest() {
        WebChromeClient chrome = shadowWebView.getWebChromeClient();
        Permission mixed = new Permission(PermissionRequest.RESOURCE_VIDEO_CAPTURE,
            PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID, PermissionRequest.RESOURCE_AUDIO_CAPTURE);
        chrome.onPermissionRequest(mixed);
        // Only protected media is granted from the mixed request, and deny() is not called.
        assertEquals(Arrays.asList(PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID), Arrays.asList(mixed.granted));
        assertFalse(mixed.denied);

        Permission capture = new Permission(PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE);
        chrome.onPermissionRequest(capture);
        // When every requested resource is refused, deny() is called and grant() is not.
        assertTrue(capture.denied);
        assertNull(capture.granted);
    }

    @Test
    public void back_leavesFullscreenThenClosesThePlayerThenFinishesOnHome() throws Exception {
        shadowWebView.getWebChromeClient().onShowCustomView(new View(activity), () -> { });
        // The same string instance after back() shows that leaving fullscreen evaluated no script.
        String before = shadowWebView.getLastEvaluatedJavascript();
        back();
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertSame(before, shadowWebView.getLastEvaluatedJavascript());

        play("7");
        back();
        // Outside fullscreen, back asks the page which screen it is on; the answer arrives
        // JSON-encoded, hence the inner quotes in the callback values.
        assertTrue(shadowWebView.getLastEvaluatedJavascript().contains("return 'exit';"));
        shadowWebView.getLastEvaluatedJavascriptCallback().onReceiveValue("\"player\"");
        // A "player" answer closes the player and brings the banner back without finishing.
        assertEquals(View.VISIBLE, view(R.id.bannerContainer).getVisibility());
        assertFalse(activity.isFinishing());

        back();
        shadowWebView.getLastEvaluatedJavascriptCallback().onReceiveValue("\"detail\"");
        assertFalse(activity.isFinishing());
        back();
        // Only an "exit" answer finishes the activity; "detail" does not.
        shadowWebView.getLastEvaluatedJavascriptCallback().onReceiveValue("\"exit\"");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rotation_isHandledByTheActivityAndResizesThePlayer() {
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Showing the bars first makes the later check prove that the configuration change hides
        // them again.
        activity.getWindow().getInsetsController().show(WindowInsetsCompat.Type.systemBars());
        controller.configurationChange(landscape);
        // The same instance after the change shows the activity handled the rotation instead of
        // being recreated.
        assertSame(activity, controller.get());
        assertTrue(systemBarsHidden());
        // Landscape injects script that fixes the player's position; portrait injects script that
        // restores the header's display.
        assertTrue(shadowWebView.getLastEvaluatedJavascript().contains("pf.style.position='fixed'"));

        Configuration portrait = new Configuration(landscape);
        portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
        controller.configurationChange(portrait);
        assertTrue(shadowWebView.getLastEvaluatedJavascript().contains("if(h) h.style.display='';"));
    }

    @Test
    public void pauseAndResume_reachTheWebView() {
        controller.pause();
        // Lifecycle pause and resume must each be forwarded to the WebView.
        assertTrue(shadowWebView.wasOnPauseCalled());
        controller.resume();
        assertTrue(shadowWebView.wasOnResumeCalled());
    }
}
