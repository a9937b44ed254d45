package com.obmevan.hinolms.utilities;

import android.content.Context;

import com.obmevan.hinolms.R;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

//Handles HTTP connections with API. Requires Context
public class ServerHelper {
    //Server's base URL
    private static final String BASE_URL;

    static {
        // Every path in ServerInterface is absolute, so Retrofit resolves it against the host
        // only. The system property server.url points the app at another server.
        BASE_URL = System.getProperty("server.url", "https://api.learning.example");
    }

    //Use Retrofit library to execute server methods
    private final ServerInterface serverInterface;

    //Authorization token
    private final String authorization;

    //Localized messages
    private final String connectionError;
    private final String responseError;
    private final String enterCredentials;
    private final String wrongCredentials;
    private final String revokeCredentials;

    public String getCameraDenied() {
        return cameraDenied;
    }

    private final String cameraDenied;

    private final String welcomeMessage;
    private final String uploadSuccess;
    private final String uploadFailure;
    private final String modulesFailure;

    /**
     * The token is read once at construction, so a helper created before login keeps a stale
     * header; create a new one after saving a token.
     */
    public ServerHelper(Context context) {
        //Retrieve auth token from local storage
        PreferencesHelper preferencesHelper = new PreferencesHelper(context);

        //Create and build specific Retrofit instance
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // The OkHttp client has default settings, with no interceptors or custom timeouts.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(builder.build())
                .build();

        //Retrofit generates server interface implementation
        serverInterface = retrofit.create(ServerInterface.class);

        //Create auth header for authenticated requests
        authorization = "token " + preferencesHelper.getToken();

        //Retrieve localized messages
        connectionError = context.getString(R.string.request_failure);
        responseError = context.getString(R.string.response_failure);
        enterCredentials = context.getString(R.string.enter_user_email);
        wrongCredentials = context.getString(R.string.wrong_user_password);
        // These strings are only carried for callers; this class never shows them.
        revokeCredentials = context.getString(R.string.remove_credentials);
        welcomeMessage = context.getString(R.string.welcome_message);
        uploadSuccess = context.getString(R.string.profile_upload);
        uploadFailure = context.getString(R.string.profile_upload_fail);
        cameraDenied = context.getString(R.string.camera_permission_denied);
        modulesFailure = context.getString(R.string.modules_failure);
    }

    public ServerInterface getServerInterface() {
        return serverInterface;
    }

    public String getAuthorization() {
        return authorization;
    }

    public String getConnectionError() {
        return connectionError;
    }

    public String getResponseError() {
        return responseError;
    }

    public String getEnterCredentials() {
        return enterCredentials;
    }

    public String getWrongCredentials() {
        return wrongCredentials;
    }

    public String getRevokeCredentials() {
        return revokeCredentials;
    }

    public String getWelcomeMessage() {
        return welcomeMessage;
    }

    public String getUploadSuccess() {
        return uploadSuccess;
    }

    public String getUploadFailure() {
        return uploadFailure;
    }

    public String getModulesFailure() {
        return modulesFailure;
    }

    public static String getBaseUrl() {
        return BASE_URL;
    }
}
