/*
 * Shows the terms PDF from the app's server in a WebView, loaded through an embedded online
 * document viewer. The viewer prefix and the PDF address are fields fixed at construction.
 * onCreate and onRefresh both load their concatenation, so a swipe reload fetches exactly the same
 * page as the first load.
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

public class TermsActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Viewer prefix; the PDF address is appended to it as the value of its url query parameter.
     */
    private final String BASE_URL = "https://drive.google.com/viewerng/viewer?embedded=true&url=";
    /**
     * Resolved from ServerHelper's base URL once per activity instance, when field initializers
     * run.
     */
    private final String url = ServerHelper.getBaseUrl() + "/static/assets/terminos.pdf";
    private WebView webView;
    private SwipeRefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);

        refreshLayout = findViewById(R.id.terms_swipe);
        refreshLayout.setOnRefreshListener(this);

        TextView tvTitle = findViewById(R.id.terms_header_title);
        tvTitle.setText(getString(R.string.terms_title));

        webView = findViewById(R.id.terms_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // Keeps navigation inside this WebView rather than opening an external browser.
        webView.setWebViewClient(new WebViewClient());

        webView.loadUrl(BASE_URL + url);
    }

    @Override
    public void onRefresh() {
        webView.loadUrl(BASE_URL + url);
        // Stops the spinner right after the load starts, not when it finishes, because loadUrl
        // returns without waiting.
        refreshLayout.setRefreshing(false);
    }
}
