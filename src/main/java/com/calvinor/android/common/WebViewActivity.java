/*
 * Activity that shows one web page, taken from the "title" and "url" intent extras, in a WebView
 * placed inside a container layout. createWebView builds each WebView with JavaScript, zoom, form
 * saving and storage enabled, and hands downloads to other apps. It also installs a chrome client
 * that drives a progress bar, turns JavaScript alert, confirm and prompt calls into native
 * dialogs, and opens new windows as extra WebViews stacked in the same container. The back key
 * walks the main view's history before leaving the activity.
 */
package com.calvinor.android.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.ActionBar;
import com.calvinor.android.common.utils.ActivityGuard;

import java.lang.reflect.Method;

/**
 * <p>
 * WebView & Supports JsCallback
 * </p>
 */
public class WebViewActivity extends Activity {

    private String title;
    /**
     * Filled only from intent extras in onCreate; it may stay null, which leaves the view blank.
     */
    private String url;
    /**
     * Set at the end of onCreate to the first WebView; child windows from onCreateWindow are not
     * stored here, so back navigation acts only on this view.
     */
    protected WebView webView;

    /**
     * Found in onCreate before any WebView exists, because onProgressChanged writes to it without
     * a null check.
     */
    private ProgressBar progressBar;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Shows the up affordance only when an action bar exists.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only while the main view has history; otherwise the superclass handles
        // the key.
        boolean shouldConsumeKey = webView != null && webView.canGoBack();
        if (KeyEvent.KEYCODE_BACK == keyCode && shouldConsumeKey) {
            webView.stopLoading();
            webView.goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Called from onCreate and again from onCreateWindow for each new window, so every child view
     * gets the same settings and clients.
     */
    final WebView createWebView() {
        WebView webView = new WebView(this);

        // 设置WebView属性
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        WebSettings settings = webView.getSettings();

        // 开启Js
        settings.setJavaScriptEnabled(true);

        // 允许当前WebView进行多窗口支持
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        // With automatic opening off, window.open needs a user gesture; multiple-window support
        // routes new windows to onCreateWindow instead of loading them in the same view.
        settings.setSupportMultipleWindows(true);

        // 设置是否储存表单数据
        settings.setSaveFormData(true);

        // 设置是否记住用户输入密码
        settings.setSavePassword(true);

        // 支持放大缩小
        settings.setSupportZoom(true);

        // The WebView never fetches downloads itself; the URL goes to whatever activity handles
        // ACTION_VIEW, and an exception such as a missing handler is ignored.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public final void onDownloadStart(String url, String userAgent,
                    String contentDisposition, String mimetype, long contentLength) {
                try { // Open the download URL in another app.
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(i);
                } catch (Exception e) {
                    // ignore
                }
            }
        });

        // A private directory from getDir, created if absent, used as the path for HTML5
        // databases.
        String dbPath = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        // The setters are called by reflection so the code still runs where they are absent; the
        // first missing one throws and skips the rest, so if setDatabaseEnabled is missing,
        // setDatabasePath is never called.
        try {
            Class<WebSettings> wsClass = WebSettings.class;
            Method setDomStorageEnabled = wsClass.getMethod("setDomStorageEnabled", boolean.class);
            setDomStorageEnabled.invoke(settings, true);
            Method setDatabaseEnabled = wsClass.getMethod("setDatabaseEnabled", boolean.class);
            setDatabaseEnabled.invoke(settings, true);
            Method setDatabasePath = wsClass.getMethod("setDatabasePath", String.class);
            setDatabasePath.invoke(settings, dbPath);
        } catch (Exception e) {
        }

        WebViewClient client = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false keeps every link loading inside this WebView instead of handing
                // it to another app.
                return false;
            }
        };
        webView.setWebViewClient(client);

        WebChromeClient chromeClient = new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // newProgress runs from 0 to 100 as the page loads.
                progressBar.setProgress(newProgress);
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture,
                    Message resultMsg) {
                // The transport gets a new child view, and sending resultMsg back lets the page's
                // new window load into it; the child sits on top of the existing views, and
                // returning true reports that a window was created.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                WebView child = createWebView();
                transport.setWebView(child);
                FrameLayout container = (FrameLayout) findViewById(R.id.webViewContainer);
                container.addView(child);
                resultMsg.sendToTarget();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message,
                    final JsResult result) {
                // The page's confirm() blocks until result is confirmed or cancelled, so every
                // branch resolves it; when no dialog can be shown, it is cancelled at once and
                // confirm() returns false.
                if (ActivityGuard.canShowDialog(WebViewActivity.this)) {
                    final AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
                    b.setMessage(message);
                    b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    });
                    b.setNeutralButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog, int which) {
                                    result.cancel();
                                }
                            });
                    // Not cancelable, so only the two buttons can resolve result.
                    b.setCancelable(false);
                    b.create().show();
                } else {
                    result.cancel();
                }
                return true;
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message,
                    String defaultValue, final JsPromptResult result) {
                if (ActivityGuard.canShowDialog(WebViewActivity.this)) {
                    final AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
                    b.setMessage(message);

                    final EditText input = new EditText(view.getContext());
                    input.setSingleLine();
                    input.setText(defaultValue);
                    b.setView(input);

                    // The prompt is cancelable, so back or an outside tap cancels it and makes
                    // prompt() return null.
                    b.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public final void onCancel(DialogInterface dialog) {
                            result.cancel();
                        }
                    });

                    b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            // The typed text, or the unchanged default, becomes prompt()'s return
                            // value.
                            result.confirm(input.getText().toString());
                        }
                    });

                    b.setNeutralButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog, int which) {
                                    result.cancel();
                                }
                            });

                    b.setCancelable(true);
                    b.create().show();
                } else {
                    result.cancel();
                }
                return true;
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                    final JsResult result) {
                if (ActivityGuard.canShowDialog(WebViewActivity.this)) {
                    // Unlike the other two dialogs, this one is built on the activity context
                    // rather than the view's.
                    final AlertDialog.Builder b = new AlertDialog.Builder(WebViewActivity.this);
                    b.setMessage(message);
                    b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    });
                    // Dismissing with back still resolves result so the page's alert() returns.
                    b.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public final void onCancel(DialogInterface dialog) {
                            result.cancel();
                        }
                    });
                    b.setCancelable(true);
                    b.create().show();
                } else {
                    result.cancel();
                }
                return true;
            }
        };
        webView.setWebChromeClient(chromeClient);
        return webView;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A static toggle that affects every WebView in the process; onPause turns it off again.
        WebView.enablePlatformNotifications();
    }

    @Override
    protected void onPause() {
        super.onPause();
        WebView.disablePlatformNotifications();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set and the progress bar found before createWebView, since the chrome
        // client uses progressBar and onCreateWindow looks up the same container.
        setContentView(R.layout.common_webview);
        progressBar = (ProgressBar) findViewById(R.id.loading);

        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            // Each extra is read only when present; a missing url leaves the view empty because
            // loadUrl is skipped.
            if (extra.containsKey("title")) {
                title = extra.getString("title");
                setTitle(title);
            }
            if (extra.containsKey("url")) {
                url = extra.getString("url");
            }
        }

        FrameLayout container = (FrameLayout) findViewById(R.id.webViewContainer);
        WebView webView = createWebView();
        // 将创建的WebView加载到容器中
        container.addView(webView);
        // 载入页面
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
        this.webView = webView;
    }
}
