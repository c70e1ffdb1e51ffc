/*
 * Replaces NewsDetail's text layout with a WebView that loads the notice's idLink and keeps the
 * inherited share menu. A WebChromeClient drives a progress bar while the page loads.
 */
package mobi.brinerix.celebritymobile.activities;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import mobi.brinerix.celebritymobile.R;

/**
 * Shows one news item's page in a WebView, with a progress bar.
 */
public class NewsDetailWeb extends NewsDetail {

    @Override
    protected void showNotice() {
        // This reuses the activity_videos_detail layout, which must contain both pB1 and
        // newWebView.
        setContentView(R.layout.activity_videos_detail);
        final ProgressBar pbar = (ProgressBar) findViewById(R.id.pB1);
        WebView webView = (WebView) findViewById(R.id.newWebView);
        // A plain WebViewClient keeps link navigation inside this WebView instead of passing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                pbar.setProgress(progress);
                // The bar stays visible below 100 and becomes GONE at 100, so a finished page
                // takes up no space for it.
                pbar.setVisibility(progress < 100 ? ProgressBar.VISIBLE : ProgressBar.GONE);
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(notice.getIdLink());
    }
}
