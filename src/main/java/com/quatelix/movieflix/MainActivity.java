/*
 * Hosts a single WebView that loads a bundled HTML page and connects that page to a native ad
 * layer and to fullscreen video handling. After each page load, a script wraps the page's
 * playDetail function so every play first calls AdBridge.showAdBeforePlay. That method uses
 * lastPlayedId, lastAdTime and isFirstPlay to decide whether to show an overlay with a StartApp
 * MREC and a five-second skip countdown. The WebViewClient runs every request and navigation
 * through isAdUrl, answering matches with empty bodies or cancelling them. The WebChromeClient
 * moves fullscreen video into its own container, and back presses and rotations run scripts that
 * look up the page's element ids.
 */
package com.quatelix.movieflix;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.startapp.sdk.ads.banner.Banner;
import com.startapp.sdk.ads.banner.Mrec;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;

import java.util.HashSet;
import java.util.Set;

public class MainActivity extends AppCompatActivity {

    private WebView webView;
    private FrameLayout fullscreenContainer;
    /**
     * Non-null exactly while a fullscreen video view is attached to fullscreenContainer.
     * onShowCustomView uses it to refuse a second view, and the back callback uses it to route
     * Back to onHideCustomView first.
     */
    private View customView;
    /**
     * Callback supplied with the fullscreen view. It is invoked when the view is hidden so the
     * WebView can take its video back inline, then cleared together with customView.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;
    private View splashScreen;

    // Ad Overlay
    private FrameLayout adOverlay;
    /**
     * Holds the MREC for the pre-play overlay. It is emptied before each new MREC is added and
     * again on skip, so at most one MREC lives here at a time.
     */
    private FrameLayout adBannerContainer;
    private TextView adTimer;
    private Button adSkipBtn;

    // Passive banner at bottom
    private FrameLayout bannerContainer;

    // StartApp
    private StartAppAd startAppAd;

    /**
     * Bound to the main looper so the countdown ticks can change views directly. skipAd removes
     * every callback posted to it.
     */
    private Handler adHandler = new Handler(Looper.getMainLooper());
    private Runnable pendingPlay = null;

    // Ad frequency tracking
    private long lastAdTime = 0;
    /**
     * 30 * 60 * 1000 = 1,800,000 ms, compared against now minus lastAdTime in showAdBeforePlay.
     */
    private static final long AD_INTERVAL = 30 * 60 * 1000; // 30 minutes in ms
    /**
     * Only skipAd clears this flag, so every play shows the overlay until one overlay has been
     * skipped.
     */
    private boolean isFirstPlay = true;
    /**
     * Starts empty, so the first id passed in from the page counts as a different movie.
     */
    private String lastPlayedId = "";

    // Raw ad domains list
    private static final Set<String> AD_DOMAINS = new HashSet<>();
    static {
        // Google Ads / DoubleClick
        AD_DOMAINS.add("doubleclick.net");
        // Entries are matched by substring containment against the whole lowercased URL, not by
        // exact host. An entry therefore also matches its subdomains and any URL whose path or
        // query contains that text.
        AD_DOMAINS.add("googlesyndication.com");
        AD_DOMAINS.add("googleadservices.com");
        AD_DOMAINS.add("adservice.google.com");
        AD_DOMAINS.add("pagead2.googlesyndication.com");
        AD_DOMAINS.add("google-analytics.com");
        AD_DOMAINS.add("googletagmanager.com");
        AD_DOMAINS.add("googletagservices.com");
        // Pop ads / popunder networks
        AD_DOMAINS.add("popads.net");
        AD_DOMAINS.add("popcash.net");
        AD_DOMAINS.add("popunder.net");
        AD_DOMAINS.add("poperblocker.com");
        AD_DOMAINS.add("popmyads.com");
        AD_DOMAINS.add("popunderjs.com");
        AD_DOMAINS.add("popundertotal.com");
        // Ad networks
        AD_DOMAINS.add("adnxs.com");
        AD_DOMAINS.add("adsrvr.org");
        AD_DOMAINS.add("adcolony.com");
        AD_DOMAINS.add("admob.com");
        AD_DOMAINS.add("outbrain.com");
        AD_DOMAINS.add("taboola.com");
        AD_DOMAINS.add("mgid.com");
        AD_DOMAINS.add("infolinks.com");
        AD_DOMAINS.add("propellerads.com");
        AD_DOMAINS.add("pushame.com");
        AD_DOMAINS.add("pushwoosh.com");
        AD_DOMAINS.add("trafficjunky.com");
        AD_DOMAINS.add("juicyads.com");
        AD_DOMAINS.add("exoclick.com");
        AD_DOMAINS.add("hilltopads.net");
        AD_DOMAINS.add("clickadu.com");
        AD_DOMAINS.add("galaksion.com");
        AD_DOMAINS.add("richpush.co");
        AD_DOMAINS.add("ad-maven.com");
        AD_DOMAINS.add("adsterra.com");
        AD_DOMAINS.add("betterads.org");
        AD_DOMAINS.add("onclickads.net");
        AD_DOMAINS.add("clickaine.com");
        AD_DOMAINS.add("revcontent.com");
        AD_DOMAINS.add("content.ad");
        AD_DOMAINS.add("zergnet.com");
        // Tracking / Analytics
        AD_DOMAINS.add("mixpanel.com");
        AD_DOMAINS.add("segment.io");
        AD_DOMAINS.add("hotjar.com");
        AD_DOMAINS.add("whos.amung.us");
        AD_DOMAINS.add("acscdn.com");
        AD_DOMAINS.add("acsbapp.com");
        AD_DOMAINS.add("disqus.com");
        AD_DOMAINS.add("sharethis.com");
        AD_DOMAINS.add("addthis.com");
        AD_DOMAINS.add("scorecardresearch.com");
        AD_DOMAINS.add("quantserve.com");
        AD_DOMAINS.add("amplitude.com");
        AD_DOMAINS.add("branch.io");
        AD_DOMAINS.add("adjust.com");
        AD_DOMAINS.add("appsflyer.com");
        // More ad networks
        AD_DOMAINS.add("cdn.onclckmn.com");
        AD_DOMAINS.add("onclckmn.com");
        AD_DOMAINS.add("cdn.stickyadstv.com");
        AD_DOMAINS.add("syndication.exdynsrv.com");
        AD_DOMAINS.add("exdynsrv.com");
        AD_DOMAINS.add("castfrm.com");
        AD_DOMAINS.add("clksite.com");
        AD_DOMAINS.add("topcreativeformat.com");
        AD_DOMAINS.add("gldrdr.com");
        AD_DOMAINS.add("bfrmnttlm.com");
        AD_DOMAINS.add("freeplayvideos.com");
        AD_DOMAINS.add("bfrmnttlm2.com");
        AD_DOMAINS.add("affpa.top");
        AD_DOMAINS.add("affpa1.com");
        AD_DOMAINS.add("aff-partners.com");
        AD_DOMAINS.add("streamingadvertising.com");
        AD_DOMAINS.add("vidoomy.com");
        AD_DOMAINS.add("aniview.com");
        AD_DOMAINS.add("primis.tech");
        AD_DOMAINS.add("spotx.tv");
        AD_DOMAINS.add("spotxchange.com");
        AD_DOMAINS.add("springserve.com");
        AD_DOMAINS.add("connatix.com");
        AD_DOMAINS.add("teads.tv");
        AD_DOMAINS.add("selectmedia.asia");
        // Link shorteners with ads
        AD_DOMAINS.add("adf.ly");
        AD_DOMAINS.add("bc.vc");
        AD_DOMAINS.add("sh.st");
        AD_DOMAINS.add("linkshrink.net");
        // Entries containing a slash match only URLs whose text contains that exact host-and-path
        // sequence.
        AD_DOMAINS.add("bit.ly/ad");
        AD_DOMAINS.add("tinyurl.com/ad");
        AD_DOMAINS.add("shorte.st");
        AD_DOMAINS.add("ouo.io");
        AD_DOMAINS.add("ouo.press");
        AD_DOMAINS.add("exe.io");
        AD_DOMAINS.add("linkvertise.com");
        AD_DOMAINS.add("link-to.net");
        // Push notification services
        AD_DOMAINS.add("pushpush.net");
        AD_DOMAINS.add("push-notification.com");
        AD_DOMAINS.add("pushnotification.com");
        AD_DOMAINS.add("subscriber.pro");
        AD_DOMAINS.add("pushwelcome.com");
        AD_DOMAINS.add("allow-push.com");
        AD_DOMAINS.add("push2check.com");
        AD_DOMAINS.add("notificationpush.com");
        // Misc ad distribution
        AD_DOMAINS.add("revive-ad.com");
        AD_DOMAINS.add("serving-sys.com");
        AD_DOMAINS.add("mediavine.com");
        AD_DOMAINS.add("media.net");
        AD_DOMAINS.add("bidgear.com");
        AD_DOMAINS.add("bidswitch.net");
        AD_DOMAINS.add("openx.net");
        AD_DOMAINS.add("pubmatic.com");
        AD_DOMAINS.add("rubiconproject.com");
        AD_DOMAINS.add("lijit.com");
        AD_DOMAINS.add("sovrn.com");
        AD_DOMAINS.add("amazon-adsystem.com");
        AD_DOMAINS.add("criteo.com");
        AD_DOMAINS.add("criteo.net");
        AD_DOMAINS.add("casalemedia.com");
        AD_DOMAINS.add("indexww.com");
        AD_DOMAINS.add("33across.com");
        AD_DOMAINS.add("sharethrough.com");
        // More popup/redirect ad networks
        AD_DOMAINS.add("install.app-ede.xyz");
        AD_DOMAINS.add("trk.xyz");
        AD_DOMAINS.add("clicktrack.xyz");
        AD_DOMAINS.add("redirector.gvt1.com");
        AD_DOMAINS.add("cpm.xyz");
        AD_DOMAINS.add("adexchangecloud.com");
        AD_DOMAINS.add("s.ad-score.com");
        AD_DOMAINS.add("ad-score.com");
        AD_DOMAINS.add("nuvid.com");
        // Ad SDK and ad-serving hosts
        AD_DOMAINS.add("imasdk.googleapis.com");
        AD_DOMAINS.add("tpc.googlesyndication.com");
        AD_DOMAINS.add("www.gstatic.com/cv");
        AD_DOMAINS.add("wd.adcolony.com");
        AD_DOMAINS.add("static.doubleclick.net");
        AD_DOMAINS.add("ad.doubleclick.net");
        AD_DOMAINS.add("securepubads.g.doubleclick.net");
        // Redirect ad networks
        AD_DOMAINS.add("newcrev.com");
        AD_DOMAINS.add("subnimator.com");
        AD_DOMAINS.add("reauthenticator.com");
        AD_DOMAINS.add("displayvertising.com");
        AD_DOMAINS.add("notificationmanager.com");
        AD_DOMAINS.add("pushisback.com");
        AD_DOMAINS.add("srvpcn.com");
        AD_DOMAINS.add("dolohen.com");
        AD_DOMAINS.add("vofrfrede.com");
        AD_DOMAINS.add("laudelioede.com");
        AD_DOMAINS.add("marphezis.com");
        // Yandex ad networks
        AD_DOMAINS.add("yandex.ru/ads");
        AD_DOMAINS.add("mc.yandex.ru");
        AD_DOMAINS.add("an.yandex.ru");
        // Survey / popup widgets
        AD_DOMAINS.add("wootric.com");
        AD_DOMAINS.add("wisepops.com");
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize StartApp SDK
        StartAppSDK.init(this, "201693317", false);
        // Keeps the SDK serving live ads rather than test creatives.
        StartAppSDK.setTestAdsEnabled(false);
        startAppAd = new StartAppAd(this);
        startAppAd.loadAd();

        // The layout must be inflated before the findViewById calls below, or they would return
        // null.
        setContentView(R.layout.activity_main);

        // Fullscreen immersive mode - hide status & nav bars
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        // Because the decor no longer fits system windows, content draws edge to edge. The bars
        // are hidden and reappear only transiently on a swipe.
        WindowInsetsControllerCompat windowInsetsController =
            WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars());
        windowInsetsController.setSystemBarsBehavior(
            WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        );

        splashScreen = findViewById(R.id.splashScreen);
        webView = findViewById(R.id.webView);
        fullscreenContainer = findViewById(R.id.fullscreenContainer);
        adOverlay = findViewById(R.id.adOverlay);
        adBannerContainer = findViewById(R.id.adBannerContainer);
        adTimer = findViewById(R.id.adTimer);
        adSkipBtn = findViewById(R.id.adSkipBtn);
        // The button stays hidden until the countdown in showAdOverlay finishes, so this listener
        // can fire only after about five seconds.
        adSkipBtn.setOnClickListener(v -> skipAd());

        // Load passive banner at bottom
        bannerContainer = findViewById(R.id.bannerContainer);
        // The passive banner's visibility is toggled elsewhere. It is hidden when playback starts
        // and in fullscreen, and shown again when Back closes the player.
        Banner banner = new Banner(this);
        bannerContainer.addView(banner);

        // WebView settings
        WebSettings s = webView.getSettings();
        s.setJavaScriptEnabled(true);
        s.setDomStorageEnabled(true);
        s.setAllowFileAccess(true);
        s.setAllowContentAccess(true);
        // Lets the page start media playback without a tap.
        s.setMediaPlaybackRequiresUserGesture(false);
        s.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        s.setCacheMode(WebSettings.LOAD_DEFAULT);
        s.setDatabaseEnabled(true);
        s.setLoadWithOverviewMode(true);
        s.setUseWideViewPort(true);
        s.setSupportZoom(false);
        // Page scripts cannot open windows on their own. Because multiple windows are supported,
        // window.open attempts reach onCreateWindow, which declines them.
        s.setJavaScriptCanOpenWindowsAutomatically(false);
        s.setSupportMultipleWindows(true);
        // Strips the "; wv" token that marks the user-agent string as coming from a WebView.
        s.setUserAgentString(s.getUserAgentString().replace("; wv", ""));

        // JS bridge for pre-play ads
        webView.addJavascriptInterface(new AdBridge(), "AndroidAd");

        // Every subresource and every top-level navigation of the page passes through isAdUrl
        // here.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Hide splash
                splashScreen.animate().alpha(0f).setDuration(300).withEndAction(() -> splashScreen.setVisibility(View.GONE));

                // Hook playDetail so an ad is requested before playback
                String js =
                    "(function(){" +
                    "  if(window._adHooked) return;" +
                    "  window._adHooked = true;" +
                    "  var origPlay = window.playDetail;" +
                    "  if(typeof origPlay === 'function'){" +
                    "    window.playDetail = function(id, title){" +
                    "      if(window.AndroidAd){" +
                    "        window.AndroidAd.showAdBeforePlay(String(id));" +
                    "      }" +
                    "      origPlay.call(window, id, title);" +
                    "    };" +
                    "  }" +
                    "})();";
                // The script sets window._adHooked before the typeof check, so a repeated
                // onPageFinished does not wrap playDetail twice. This means playDetail must
                // already be defined when the page finishes loading. The bridge is called before
                // the original playDetail, and the bridge only posts its UI work, so playback
                // starts at the same time the overlay appears.
                view.evaluateJavascript(js, null);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest req) {
                String url = req.getUrl().toString();
                // Returning true cancels the navigation, so the WebView stays on its current page.
                if (isAdUrl(url)) return true;
                if (url.startsWith("intent://") || url.startsWith("market://")) return true;
                return false;
            }

            @Override
            public android.webkit.WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest req) {
                String url = req.getUrl().toString();
                // An empty text/plain body replaces the blocked resource, so the page sees a
                // completed load with no content instead of a network error.
                if (isAdUrl(url)) {
                    // Return empty response - block ad
                    return new android.webkit.WebResourceResponse(
                        "text/plain", "utf-8",
                        new java.io.ByteArrayInputStream("".getBytes())
                    );
                }
                // Non-matching requests fall back to normal network loading.
                return super.shouldInterceptRequest(view, req);
            }
        });

        // WebChromeClient with fullscreen/landscape support
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onShowCustomView(View view, CustomViewCallback cb) {
                // A second fullscreen request while one is showing is refused at once by reporting
                // it hidden.
                if (customView != null) {
                    cb.onCustomViewHidden();
                    return;
                }
                // Hide banner during fullscreen
                bannerContainer.setVisibility(View.GONE);
                customView = view;
                customViewCallback = cb;
                // The WebView is hidden so only the fullscreen container is visible.
                webView.setVisibility(View.GONE);
                fullscreenContainer.setVisibility(View.VISIBLE);
                fullscreenContainer.addView(view, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                ));
                // Force landscape for video
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                // Hides the bars again in case a swipe revealed them before fullscreen.
                WindowInsetsControllerCompat c = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
                c.hide(WindowInsetsCompat.Type.systemBars());
            }

            @Override
            public void onHideCustomView() {
                // Guards against a hide call with nothing shown, such as a duplicate event.
                if (customView == null) return;
                fullscreenContainer.removeView(customView);
                fullscreenContainer.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                // Tells the WebView the custom view is gone so its page can restore the inline
                // player.
                if (customViewCallback != null) customViewCallback.onCustomViewHidden();
                customView = null;
                customViewCallback = null;
                // Back to full sensor orientation
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                // Going back to full-sensor orientation can bring the bars back, so they are
                // hidden again.
                WindowInsetsControllerCompat c = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
                c.hide(WindowInsetsCompat.Type.systemBars());
            }

            @Override
            public void onPermissionRequest(android.webkit.PermissionRequest request) {
                // Grants every requested resource except camera and microphone, and denies if
                // nothing remains. For example, a request for video capture plus protected media
                // id is granted protected media id only.
                java.util.List<String> granted = new java.util.ArrayList<>();
                for (String res : request.getResources()) {
                    if (!android.webkit.PermissionRequest.RESOURCE_VIDEO_CAPTURE.equals(res)
                            && !android.webkit.PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(res)) {
                        granted.add(res);
                    }
                }
                if (granted.isEmpty()) {
                    request.deny();
                } else {
                    request.grant(granted.toArray(new String[0]));
                }
            }

            // Returning false means no new window is created and the popup request is discarded.
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, android.os.Message resultMsg) {
                // Block all popup windows (pop ads)
                return false;
            }
        });

        // Loads the bundled page. Its onPageFinished then hides the splash and installs the
        // playDetail hook.
        webView.loadUrl("file:///android_asset/index.html");

        // This callback is always enabled, so the system Back never ends the activity directly.
        // The activity finishes only when the page script reports "exit".
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // An open fullscreen video is closed first, before the page is asked to handle
                // Back.
                if (customView != null) {
                    webView.getWebChromeClient().onHideCustomView();
                    return;
                }
                // The script closes the first active view in this order: player, detail, search
                // results, filter results, watchlist. It returns a label for the view it closed,
                // or "exit" when none is open.
                webView.evaluateJavascript(
                    "(function(){" +
                    "  var pv = document.getElementById('playerView');" +
                    "  if(pv && pv.classList.contains('active')){" +
                    "    pv.classList.remove('active');" +
                    "    document.body.style.overflow='';" +
                    "    var frame = document.getElementById('playerFrame');" +
                    "    if(frame) frame.src='';" +
                    "    return 'player';" +
                    "  }" +
                    "  var dp = document.getElementById('detailPage');" +
                    "  if(dp && dp.classList.contains('active')){" +
                    "    navigateTo('home');" +
                    "    return 'detail';" +
                    "  }" +
                    "  var sr = document.getElementById('searchResults');" +
                    "  if(sr && sr.classList.contains('active')){" +
                    "    navigateTo('home');" +
                    "    return 'search';" +
                    "  }" +
                    "  var fr = document.getElementById('filterResults');" +
                    "  if(fr && fr.classList.contains('active')){" +
                    "    navigateTo('home');" +
                    "    return 'filter';" +
                    "  }" +
                    "  var wp = document.getElementById('watchlistPage');" +
                    "  if(wp && wp.style.display !== 'none'){" +
                    "    navigateTo('home');" +
                    "    return 'watchlist';" +
                    "  }" +
                    "  return 'exit';" +
                    "})()",
                    result -> {
                        // The result arrives JSON-encoded, for example "\"exit\"" including the
                        // quotes, which is why contains is used instead of equals.
                        if (result != null && result.contains("exit")) finish();
                        // If player was open, show banner again
                        if (result != null && result.contains("player")) {
                            // The banner was hidden when playback started, so it is restored only
                            // when the player itself was the view just closed.
                            bannerContainer.setVisibility(View.VISIBLE);
                        }
                    }
                );
            }
        });
    }

    // ── Show Ad Overlay with StartApp MREC ──
    private void showAdOverlay() {
        // The skip button is hidden and the timer shown, so the user must wait out the countdown.
        adOverlay.setVisibility(View.VISIBLE);
        adSkipBtn.setVisibility(View.GONE);
        adTimer.setVisibility(View.VISIBLE);
        adTimer.setText("You can skip in 5s");

        // Load StartApp MREC
        adBannerContainer.removeAllViews();
        // A fresh MREC is created for every overlay and discarded on skip.
        Mrec mrec = new Mrec(this);
        adBannerContainer.addView(mrec);

        // 5-second countdown before skip button appears
        int[] countdown = {5};
        // The count is kept in a one-element array so the anonymous Runnable can decrement it.
        // Trace: 5 becomes 4 after one second and shows "4s", and so on, until it reaches 0 after
        // five seconds; then the timer hides and the skip button appears.
        adHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                countdown[0]--;
                if (countdown[0] > 0) {
                    adTimer.setText("You can skip in " + countdown[0] + "s");
                    adHandler.postDelayed(this, 1000);
                } else {
                    adTimer.setVisibility(View.GONE);
                    adSkipBtn.setVisibility(View.VISIBLE);
                }
            }
        }, 1000);
    }

    // ── Skip Ad ──
    private void skipAd() {
        // Closes the overlay only. Playback was already started by the wrapped playDetail.
        adOverlay.setVisibility(View.GONE);
        adBannerContainer.removeAllViews();
        // Drops any countdown ticks still queued so they cannot re-show the timer after the
        // overlay closes.
        adHandler.removeCallbacksAndMessages(null);
        // The 30-minute interval is measured from the skip, not from when the overlay appeared.
        lastAdTime = System.currentTimeMillis();
        isFirstPlay = false;
    }

    // ── Orientation change handler ──
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The system calls this only for configuration changes the activity declares it handles
        // itself; for other changes the activity is recreated instead.
        super.onConfigurationChanged(newConfig);
        // In landscape, the script hides both headers and pins playerFrame over the whole viewport
        // with a high z-index. Each element is touched only if it exists on the page.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape with player open, make player full screen
            webView.evaluateJavascript(
                "(function(){" +
                "  var ph = document.querySelector('.player-header');" +
                "  var h = document.querySelector('.header');" +
                "  var pf = document.getElementById('playerFrame');" +
                "  if(ph) ph.style.display='none';" +
                "  if(h) h.style.display='none';" +
                "  if(pf){ pf.style.position='fixed'; pf.style.top='0'; pf.style.left='0';" +
                "    pf.style.width='100vw'; pf.style.height='100vh'; pf.style.zIndex='99999'; }" +
                "})();",
                null
            );
            // Rotating can reveal the system bars, so they are hidden again in landscape.
            WindowInsetsControllerCompat c = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
            c.hide(WindowInsetsCompat.Type.systemBars());
        } else {
            // Clearing the inline styles to empty strings returns each element to whatever its
            // stylesheet specifies.
            webView.evaluateJavascript(
                "(function(){" +
                "  var ph = document.querySelector('.player-header');" +
                "  var h = document.querySelector('.header');" +
                "  var pf = document.getElementById('playerFrame');" +
                "  if(ph) ph.style.display='';" +
                "  if(h) h.style.display='';" +
                "  if(pf){ pf.style.position=''; pf.style.top=''; pf.style.left='';" +
                "    pf.style.width=''; pf.style.height=''; pf.style.zIndex=''; }" +
                "})();",
                null
            );
        }
    }

    // ── Check if URL is ad-related ──
    private boolean isAdUrl(String url) {
        String lower = url.toLowerCase();
        // Check against known ad patterns
        if (lower.contains("/ad/") || lower.contains("/ads/") || lower.contains("/adserv") ||
            lower.contains("banner") || lower.contains("tracker") || lower.contains("/pop") ||
            lower.contains("clickunder") || lower.contains("popunder")) {
            // But allow our own resources
            if (!lower.contains("themoviedb") && !lower.contains("android_asset")) return true;
        }
        // Never block StartApp traffic
        if (!lower.contains("startappservice.com") && !lower.contains("startapp.com")) {
            // This stage is skipped entirely for URLs containing startapp.com or
            // startappservice.com. Otherwise every set entry is scanned with contains for each
            // request.
            for (String domain : AD_DOMAINS) {
                if (lower.contains(domain)) return true;
            }
        }
        return false;
    }

    // ── JS Bridge ──
    private class AdBridge {
        @JavascriptInterface
        public void showAdBeforePlay(String playId) {
            long now = System.currentTimeMillis();
            // Methods marked @JavascriptInterface run on a WebView background thread, not the UI
            // thread, which is why the view changes below are posted with runOnUiThread. playId is
            // never null here because the hook passes String(id).
            boolean isSameMovie = playId.equals(lastPlayedId);
            // Example: the ad for "42" was skipped 10 minutes ago and isFirstPlay is false.
            // Playing "42" again shows no ad, while playing "43" shows one because the id differs.
            boolean intervalPassed = (now - lastAdTime) >= AD_INTERVAL;

            // Show ad on first play, for a different movie, or once the interval has passed.
            // Skip ad only for the same movie within the interval.
            if (isFirstPlay || !isSameMovie || intervalPassed) {
                runOnUiThread(() -> {
                    bannerContainer.setVisibility(View.GONE);
                    // The new id is stored even when the overlay is shown, so a repeat of the same
                    // movie within the interval skips the ad.
                    lastPlayedId = playId;
                    showAdOverlay();
                });
            } else {
                // Skip ad, hide banner during playback
                runOnUiThread(() -> {
                    // Even without an ad, the passive banner is hidden for the duration of
                    // playback.
                    bannerContainer.setVisibility(View.GONE);
                    lastPlayedId = playId;
                });
            }
        }
    }

    // Lifecycle
    @Override protected void onPause()  { super.onPause();  webView.onPause();  }
    /**
     * Forwards the activity lifecycle to the WebView so the page is paused and resumed along with
     * the screen.
     */
    @Override protected void onResume() { super.onResume(); webView.onResume(); }
}
