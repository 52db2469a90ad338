/*
 * Shows a web page in a WebView under the library header bar. The launching intent gives an
 * optional URL and a title mode. init sets the header text from the mode and loads the URL when it
 * is not empty. When a page finishes loading, the header changes to that page's own title. The
 * activity registers the key-event receiver on create, releases it on destroy, and switches the
 * receiver state on start and stop.
 */
package com.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinevel.paiduiplus.R;

public class OpenSourceActivity extends BaseActivity {
    RelativeLayout layout_back;
    TextView txt_title;
    WebView web_view;

    /**
     * WEB_TITLE selects TITLE_LICENCE or TITLE_STORE_WEB. WEB_URL is package-private, so only code
     * in this package can name the URL key.
     */
    static final String WEB_URL = "WEB_URL";
    public static final String WEB_TITLE = "WEB_TITLE";
    String mURL = "";
    public final static int TITLE_LICENCE = 0;
    public final static int TITLE_STORE_WEB = 1;
    private int mCurrentTitle = TITLE_LICENCE;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init() runs inside setContentView and reads the title mode and URL, so the extras come
        // first.
        getIntentExtra();
        setContentView(R.layout.activity_open_source);
        initCheckEdition();
        settingKeyEventReceiver();
    }

    @Override
    protected void onDestroy() {
        releaseKeyEventReceiver();
        super.onDestroy();
    }

    private void getIntentExtra() {
        // getExtras() returns null when the intent carries no extras, so launchers must attach at
        // least one. Missing keys fall back to the licence title and an empty URL.
        mCurrentTitle = getIntent().getExtras().getInt(WEB_TITLE, TITLE_LICENCE);
        mURL = getIntent().getExtras().getString(WEB_URL, "");
    }

    /**
     * The client is attached right after loadUrl. Its onPageFinished replaces the fixed header
     * text with the page title, skipping a null view. The back row becomes visible only on this
     * path.
     */
    private void loadWebView(String url) {
        web_view.loadUrl(url);
        web_view.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (view != null) {
                    txt_title.setText(view.getTitle());
                }
            }
        });
        layout_back.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStart() {
        setReceiverState(PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
        super.onStart();
    }

    @Override
    protected void onStop() {
        setReceiverState(PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
        WiFiReceiver.setNetworkCheckFlag(false);
        super.onStop();
    }

    @Override
    protected void onRestart() {
        if (getHomekeyFlag()){
            checkEdition();
        }
        setHomekeyFlag(false);
        super.onRestart();
    }

    @Override
    public void init() {
        initCheckEdition();
        layout_back = findViewById(com.mob.library.R.id.layout_back);
        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        txt_title = findViewById(com.mob.library.R.id.txt_title);
        // Any other mode value leaves the layout's default header text.
        if (mCurrentTitle == TITLE_STORE_WEB){
            txt_title.setText(R.string.url);
        }else if (mCurrentTitle == TITLE_LICENCE){
            txt_title.setText(R.string.open_source_licenses);
        }
        web_view = findViewById(R.id.web_view);
        // An empty URL loads nothing and leaves the back row at its layout visibility.
        if (!mURL.equals("")){
            loadWebView(mURL);
        }
    }

    @Override
    public void settingKeyEventReceiver(){
        // Registration and release share the API 30 condition so they always stay paired.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R)
            registerReceiver(keyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    @Override
    public void releaseKeyEventReceiver(){
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R)
            unregisterReceiver(keyEventReceiver);
    }
}
