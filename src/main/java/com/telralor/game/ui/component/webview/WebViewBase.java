/*
 * Shows a web page in a fragment, loading the URL and title passed in the activity's intent.
 * createView reads the intent, then builds the WebView, its clients and the title bar. Every
 * allowed link opens inside the same WebView, and each page start records the page's host. Pages
 * can call three methods through the "android_app" JavaScript name, and each one acts only while
 * the current page's host matches the host of the starting URL. While the fragment is shown, back
 * presses step back through the web history until the start page is reached or the page sets the
 * exit flag.
 */
package com.telralor.game.ui.component.webview;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.util.ShareHelper;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.zhaodd.R;

public class WebViewBase  extends FragmentRoot implements CommonFragmentActivity.BackPressListener {

    /**
     * Intent extra keys read in createView; a missing or empty URL sends a back press and skips
     * all view setup, so webView stays unset.
     */
    public static String URL_KEY = "UrlKey";
    public static String TITLE_KEY = "TitleKey";

    View rootView;
    WebView webView;
    ViewGroup webContainer;
    String url;
    String title;
    WebViewListener listener = null;

    /**
     * Once true, interceptBackPress stops walking the web history and lets the activity handle
     * back. It is set on reaching the start URL or by the page through set_can_exit.
     */
    boolean canExit = false;
    // The host of the page now shown; the bridge answers only pages on the host of url.
    volatile String pageHost;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_webview, null);
        url = getActivity().getIntent().getStringExtra(URL_KEY);
        if (url == null || url.length() == 0) {
            getActivity().onBackPressed();
        } else {
            title = getActivity().getIntent().getStringExtra(TITLE_KEY);
            // A null title becomes empty so setupTitleBar can test its length; an empty title
            // gives a bare bar with no back button.
            if (title == null) {
                title = "";
            }
            initView();
            setupTitleBar();
        }
        return rootView;
    }

    private void setupTitleBar() {
        TitleBar title_bar = new TitleBar(getActivity(), rootView);
        if(title.length() == 0){
            //title为空时，隐藏左右按钮及背景
            title_bar.setTitle("");
            title_bar.setLeftIconVisible(false);
            title_bar.setRightVisible(false);
            title_bar.hideAllBackgrounds();
        }else {
            title_bar.setTitle(title);
            title_bar.showBackButton();
            title_bar.setRightVisible(false);
        }
    }

    @Override
    public void onDestroy() {
        // Stops the activity from routing back presses to this fragment once it is destroyed.
        setBackPressInterceptor(false, this);
        super.onDestroy();
    }

    private void initView() {
        initWebView();
        setBackPressInterceptor(true, this);
    }

    /**
     * Subclass hook: returning false makes shouldOverrideUrlLoading swallow the link, so the tap
     * does nothing.
     */
    protected boolean shouldLoadUrl(String url) {
        return true;
    }

    private void initWebView() {
        webContainer = (ViewGroup) rootView.findViewById(R.id.webView);
        webView = new WebView(getActivity(), null);
        webContainer.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!shouldLoadUrl(url)) {
                    return true;
                }

                // Returning true after loading the link here keeps every allowed navigation inside
                // this WebView rather than handing it to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Set before the new page's scripts run, so isAppPage checks the page now loading;
                // volatile because bridge calls arrive on a WebView thread, not the one running
                // these callbacks.
                pageHost = Uri.parse(url).getHost();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @TargetApi(23)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error){
                // The API 23 form forwards to the older overload so both error paths share one
                // handler.
                onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
            }
        });
        WebSettings settings = webView.getSettings();
        settings.setAllowFileAccess(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setSupportZoom(true);
        settings.setUseWideViewPort(true);
        settings.setSupportMultipleWindows(false);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setGeolocationEnabled(true);
        // Long.MAX_VALUE puts no size cap on the app cache.
        settings.setAppCacheMaxSize(Long.MAX_VALUE);
        // Each storage path is a private directory from getDir (mode 0 is MODE_PRIVATE), created
        // if it does not exist.
        settings.setAppCachePath(getActivity().getDir("appcache", 0).getPath());
        settings.setDatabasePath(getActivity().getDir("databases", 0).getPath());
        settings.setGeolocationDatabasePath(getActivity().getDir("geolocation", 0).getPath());
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);

        // Below API 17 any page could reach every public method of the bridge by reflection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.addJavascriptInterface(this, "android_app");
        }

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Non-empty alert text becomes a toast; cancel() ends the JavaScript alert call so
                // the page does not wait, and returning true skips the default dialog.
                if (null != message && message.length() > 0) {
                    ToastUtil.show(getActivity(), message);
                    result.cancel();
                    return true;
                }

                return super.onJsAlert(null, url, message, result);
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
            }

            @Override
            public void onHideCustomView() {
            }
        });

        // Loading starts only after the clients and bridge are in place, so the first page's start
        // sets pageHost.
        webView.loadUrl(url);

        CookieSyncManager.createInstance(getActivity());
        // Asks the cookie manager to copy cookies from memory to storage.
        CookieSyncManager.getInstance().sync();
    }

    @Override
    public void onVisibilityChanged(int visibility) {
        // Rebuilds the title bar on every visibility change and registers the back interceptor
        // again whenever the fragment is shown.
        setupTitleBar();
        if (visibility == View.VISIBLE) {
            setBackPressInterceptor(true, this);
        }
    }

    @Override
    public boolean interceptBackPress() {
        if (webView.getUrl().equals(url)) {
            canExit = true;
        }
        if (!canExit && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    private boolean isAppPage() {
        String host = Uri.parse(url).getHost();
        return host != null && host.equals(pageHost);
    }

    @JavascriptInterface
    public void set_can_exit(boolean canExit) {
        // Passing false starts the history walk again until the start URL is reached once more.
        if (isAppPage()) {
            this.canExit = canExit;
        }
    }

    @JavascriptInterface
    public void exit_webview() {
        if (isAppPage()) {
            // Finishes the whole host activity, not just this fragment.
            getActivity().finish();
        }
    }

    @JavascriptInterface
    public void share(final String title, final String desc, final String url) {
        if (isAppPage()) {
            // Passes the page's title, description and link to ShareHelper, with the last two
            // arguments null.
            ShareHelper.share(getActivity(), title, desc, url, null, null);
        }
    }
}
