/*
 * Shows one web page inside the app. onCreate checks the "url" extra and sets up a WebView: its
 * client keeps followed links in the view, and its chrome client drives the progress bar and the
 * toolbar title. It then loads the trimmed address. Back walks the page history before leaving,
 * the toolbar up arrow closes the screen at once, and onDestroy releases the WebView.
 */
package com.ixlalia.mixtapes;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Opens the page given in the "url" extra (Follow Us pages, an album's AffiliateLink) inside the
 * app; links stay in this view and back goes through the page history first.
 */
public class WebViewActivity extends AppCompatActivity {

    WebView webView;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        String url = getIntent().getStringExtra("url");
        // An extra that is missing, blank or the literal text "null" closes the screen with a
        // toast, so webView stays null; onBackPressed and onDestroy check for that.
        if (url == null || url.trim().equals("") || url.equals("null")) {
            Toast.makeText(this, "No page to show", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        progressBar = (ProgressBar) findViewById(R.id.webProgress);
        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient makes followed links load in this view instead of handing them to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar stays visible below 100 and is hidden at 100; e.g. 40 shows it at 40%.
                progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                getSupportActionBar().setTitle(title);
            }
        });
        webView.loadUrl(url.trim());
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
