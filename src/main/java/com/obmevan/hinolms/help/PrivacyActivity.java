/*
 * Shows a PDF from the app's server inside a WebView, wrapped in an embedded online document
 * viewer. The PDF address is fixed when the activity is constructed, and onCreate loads it once. A
 * swipe-to-refresh gesture reloads the same address through onRefresh.
 */
package com.obmevan.hinolms.help;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obmevan.hinolms.R;
import com.obmevan.hinolms.utilities.ServerHelper;

public class PrivacyActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout refreshLayout;
    private WebView webView;
    /**
     * Built from the server base URL when the instance is created, so the address is fixed for the
     * life of this activity.
     */
    private final String url = ServerHelper.getBaseUrl() + "/static/assets/aviso.pdf";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);

        refreshLayout = findViewById(R.id.privacy_swipe);
        refreshLayout.setOnRefreshListener(this);

        TextView tvTitle = findViewById(R.id.privacy_header_title);
        tvTitle.setText(getString(R.string.privacy_title));

        webView = findViewById(R.id.privacy_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());

        // The PDF address is appended as the viewer's url query value, and the viewer page is what
        // the WebView loads.
        String gDocsViewerUrl = "https://drive.google.com/viewerng/viewer?embedded=true&url=";
        webView.loadUrl(gDocsViewerUrl + url);
    }

    @Override
    public void onRefresh() {
        String gDocsViewerUrl = "https://drive.google.com/viewerng/viewer?embedded=true&url=";
        webView.loadUrl(gDocsViewerUrl + url);
        // loadUrl only starts the load and returns, so the refresh spinner is cleared at once
        // rather than when the page finishes loading.
        refreshLayout.setRefreshing(false);
    }
}
