package com.obmevan.hinolms;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.obmevan.hinolms.models.Cookie;
import com.obmevan.hinolms.models.CourseSignature;
import com.obmevan.hinolms.utilities.PreferencesHelper;
import com.obmevan.hinolms.utilities.ServerHelper;
import com.obmevan.hinolms.utilities.ServerInterface;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CourseActivity extends AppCompatActivity {

    private WebView webView;
    private ServerHelper serverHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set the Content View
        setContentView(R.layout.activity_course);

        // Get the Web view
        this.webView = findViewById(R.id.course_web_view);

        // Get the selected course details
        Intent intent = getIntent();
        // If the extra is absent, getCourse does nothing and the web view stays empty.
        String courseID = intent.getStringExtra("course_id");
        getCourse(courseID);
    }

    private void getCourse(String courseID) {
        // check that the courseID is not null
        if(courseID != null) {
            // Get the server interface
            serverHelper = new ServerHelper(this);
            ServerInterface serverInterface = serverHelper.getServerInterface();

            // Create the body
            HashMap<String, String> body = new HashMap<>();
            body.put("course_id", courseID);

            // Send the request
            Call<CourseSignature> call = serverInterface.getCourseSignature(serverHelper.getAuthorization(), body);
            // Retrofit on Android delivers these callbacks on the main thread, which the toasts
            // and WebView calls inside rely on.
            call.enqueue(new Callback<CourseSignature>() {
                @Override
                public void onResponse(Call<CourseSignature> call, Response<CourseSignature> response) {
                    // Check the response is successful
                    if(response.isSuccessful()) {
                        // get the body from the response
                        CourseSignature courseSignature = response.body();
                        // Check the body is not null
                        if(courseSignature != null) {
                            // Show the courses
                            showCourse(courseSignature);
                        } else {
                            // Create an error message
                            makeToast(serverHelper.getResponseError());
                        }
                    } else if(response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        // A 401 means the stored authorization is no longer accepted, so the user
                        // is signed out.
                        removeCredentials();
                    } else {
                        // create an error message
                        makeToast(response.code() + ": " + response.message());
                    }
                }

                @Override
                public void onFailure(Call<CourseSignature> call, Throwable t) {
                    makeToast(serverHelper.getConnectionError());
                    t.printStackTrace();
                }
            });
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void showCourse(CourseSignature courseSignature) {
        // Get the Settings
        WebSettings webSettings = this.webView.getSettings();

        // Get the App link
        String launchObject = courseSignature.getLaunchObject();

        // Create the launch parameters
        String endpoint = ServerHelper.getBaseUrl() + "/xapi";
        // The launched course receives the same Authorization value the app sends to the server.
        String auth = serverHelper.getAuthorization();
        String activityId = courseSignature.getCourseID();

        // Create an Object
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("endpoint", endpoint);
        parameters.put("auth", auth);
        // The actor is a fixed JSON string and does not come from the stored user.
        parameters.put("actor", "{\"name\": \"dummy\", \"mbox\": \"mailto:dummy@learning.example\", \"objectType\": \"Agent\"}");
        parameters.put("activity_id", activityId);

        // Append the parameters to the link
        try {
            // A malformed launch link stops the method here, before any cookie or setting is
            // changed.
            launchObject = appendToUrl(launchObject, parameters);

        } catch (Exception e) {
            e.printStackTrace();
            makeToast(getString(R.string.course_load_failed));
            return;
        }

        // Prepare the cookie manager
        CookieSyncManager.createInstance(this.webView.getContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Old session cookies are cleared first, so only this course's cookies are sent.
        cookieManager.removeSessionCookie();

        // Add the cookies
        List<Cookie> cookies = courseSignature.getCookies();
        String url = courseSignature.getDomain() + courseSignature.getPath();
        for(Cookie cookie: cookies) {
            String value = cookie.getKey() + "=" + cookie.getValue();
            cookieManager.setCookie(url, value);
        }
        // Cookies are flushed before loadUrl, so the first request already carries them.
        CookieSyncManager.getInstance().sync();

        // adjust the settings
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        // Pages loaded from file URLs cannot read other files or reach other origins.
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);

        // Set the clients and load the course
        this.webView.setWebViewClient(new WebViewClient());
        this.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);
                CourseActivity.this.finish();
            }
        });
        this.webView.loadUrl(launchObject);
    }

    /**
     * Adds each parameter to the end of any existing query and keeps the scheme, authority, path
     * and fragment. HashMap gives no fixed order, so the order of the added parameters can vary.
     */
    private String appendToUrl(String url, HashMap<String, String> parameters) throws URISyntaxException {
        // parse the URL
        URI uri = new URI(url);

        // get the current query
        String queryString = uri.getQuery();

        // create a new StringBuilder
        StringBuilder queryBuilder = new StringBuilder();

        // Add the current query string to the query string builder if not null
        if(queryString != null) {
            queryBuilder.append(queryString);
        }

        // append the new query string
        for(Map.Entry<String, String> entry: parameters.entrySet()) {
            String newQuery = entry.getKey() + "=" + entry.getValue();
            // Adds "&" only when the query already has text. For example, an existing "a=1" plus
            // endpoint=x gives "a=1&endpoint=x", and an empty query gives "endpoint=x".
            if(!queryBuilder.toString().isEmpty()) queryBuilder.append("&");
            queryBuilder.append(newQuery);
        }

        // create a new URI with the new query
        uri = new URI(uri.getScheme(), uri.getAuthority(), uri.getPath(), queryBuilder.toString(), uri.getFragment());

        // return a full string representing the URI
        return uri.toString();
    }

    /**
     * Delay before the status and navigation bar are hidden.
     */
    private static final int UI_ANIMATION_DELAY = 300;

    /**
     * Created during construction on the main thread, so posted runnables run on the UI thread.
     */
    private final Handler mHideHandler = new Handler();

    private final Runnable mHidePart2Runnable = new Runnable() {
        @SuppressLint("InlinedApi")
        @Override
        public void run() {
            // Delayed removal of status and navigation bar
            webView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    };
    private final Runnable mShowPart2Runnable = new Runnable() {
        @Override
        public void run() {
            // Delayed display of UI elements
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.show();
            }
        }
    };
    private final Runnable mHideRunnable = this::hide;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Trigger the initial hide() shortly after the activity has been
        // created.
        delayedHide();
    }

    /**
     * The action bar hides at once. The status and navigation bars go UI_ANIMATION_DELAY (300 ms)
     * later.
     */
    private void hide() {
        // Hide UI first
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // Schedule a runnable to remove the status and navigation bar after a delay
        mHideHandler.removeCallbacks(mShowPart2Runnable);
        mHideHandler.postDelayed(mHidePart2Runnable, UI_ANIMATION_DELAY);
    }

    /**
     * Removing first means repeated calls leave only one pending hide, which runs 100 ms after the
     * last call.
     */
    private void delayedHide() {
        mHideHandler.removeCallbacks(mHideRunnable);
        mHideHandler.postDelayed(mHideRunnable, 100);
    }

    private void makeToast(String message){
        Toast.makeText(this, message,Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs on a 401. It clears stored login, closes every activity of this task and reopens the
     * login screen in a fresh task.
     */
    private void removeCredentials() {
        // Delete the login details
        new PreferencesHelper(this).clearPreferences();
        // Finish all Activities
        finishAffinity();
        // Show Toast
        makeToast(getApplicationContext().getString(R.string.remove_credentials));
        // Redirect back to the login page
        Intent newIntent = new Intent(CourseActivity.this, LoginActivity.class);
        newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(newIntent);
    }
}
