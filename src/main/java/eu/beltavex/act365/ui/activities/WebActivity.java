/*
 * Shows a WebView that loads the URL passed in the "link" intent extra, with JavaScript enabled,
 * and closes the screen on Back.
 */
package eu.beltavex.act365.ui.activities;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;

import eu.beltavex.act365.R;

public class WebActivity extends BaseActivity {

    @BindView(R.id.main_web_view)
    WebView webView;

    String mainUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place while BaseActivity's onCreate
        // runs.
        dontShowLoginScreen = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        ButterKnife.bind(this);
        // Without a "link" extra, mainUrl keeps its initial value and that is what gets loaded.
        if (getIntent().hasExtra("link")) {
            mainUrl = getIntent().getStringExtra("link");
        }
        // Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.loadUrl(mainUrl);
    }

    @Override
    public void onBackPressed() {
        // Back always finishes the activity rather than stepping back through the WebView's page
        // history.
        finish();
    }
}
