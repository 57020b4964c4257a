/*
 * Lists Cloud Resource Manager projects on behalf of one account. Each request runs an AsyncTask
 * that fetches an OAuth2 token on a background thread, builds a request with a bearer header and
 * enqueues it on the instance's OkHttpClient. The Callback receives either the HTTP response or a
 * failure. Auth and token errors reach onFailure as IOException. The base server can be overridden
 * by the google.api.server system property.
 */
package com.midarel.google.cloud.resource.mng;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class ProjectImpl implements IProject {

    private static final String TAG = ProjectImpl.class.getSimpleName();

    /**
     * OAuth2 scope used when requesting the access token.
     */
    public static final String SCOPE =
            "oauth2:https://www.googleapis.com/auth/cloud-platform";

    /**
     * One client per instance, shared by every AuthTask this instance starts.
     */
    private final OkHttpClient httpClient;

    /**
     * Passed as the urlPart that list appends after ENDPOINT.
     */
    private static final String URL_PROJECT_LIST = "";

    private final Context context;
    private final String account;

    private static final String SERVER = "https://cloudresourcemanager.googleapis.com";
    private static final String ENDPOINT = "/v1beta1/projects";

    public static final MediaType MEDIA_TYPE_JSON =
            MediaType.parse("application/json; charset=utf-8");

    /**
     * Method codes read by AuthTask's switch; a value outside these four matches no case, so no
     * body is set and the request keeps OkHttp's default GET.
     */
    private static final int GET = 0;
    private static final int PUT = 1;
    private static final int POST = 2;
    private static final int DELETE = 3;

    /**
     * Inner, non-static class: it reads context, account and httpClient from the enclosing
     * ProjectImpl.
     */
    private class AuthTask extends AsyncTask<Void, Void, Void> {

        private final String urlPart;
        private final Callback callback;
        private final int method;
        private final String json;

        /**
         * Shortcut for GET; the empty json string is never used because GET attaches no body.
         */
        AuthTask(String urlPart, Callback callback) {
            this(urlPart, GET, "", callback);
        }

        AuthTask(String urlPart, int method, String json, Callback callback) {
            this.urlPart = urlPart;
            this.method = method;
            this.json = json;
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // getToken blocks on network I/O, which is why it runs in doInBackground rather
                // than on the main thread.
                String token = GoogleAuthUtil.getToken(context, account, SCOPE);
                Request.Builder builder = new Request.Builder()
                        .header(AUTHORIZATION, BEARER + token)
                        .url(System.getProperty("google.api.server", SERVER) + ENDPOINT + urlPart);

                switch (method) {
                    case GET:
                        break;
                    case PUT:
                        builder.put(RequestBody.create(MEDIA_TYPE_JSON, json));
                        break;
                    case POST:
                        builder.post(RequestBody.create(MEDIA_TYPE_JSON, json));
                        break;
                    case DELETE:
                        builder.delete(RequestBody.create(MEDIA_TYPE_JSON, json));
                        break;
                }

                Request request = builder.build();
                // enqueue returns at once, so this task finishes before the response arrives; the
                // callback then runs on an OkHttp thread, not the UI thread.
                httpClient.newCall(request).enqueue(callback);
            } catch (UserRecoverableAuthException e) {
                // The callback gets a null Call here and below, so onFailure must not dereference it.
                Log.e(TAG, "UserRecoverableAuthException", e);
                callback.onFailure(null, new IOException(e.getMessage()));
            } catch (GoogleAuthException e) {
                // Handles every GoogleAuthException except the recoverable subclass caught above;
                // that subclass catch must stay first or the code will not compile.
                Log.e(TAG, "GoogleAuthException", e);
                callback.onFailure(null, new IOException(e.getMessage()));
            } catch (IOException e) {
                Log.e(TAG, "IOException", e);
                // Network or token-fetch I/O errors are passed on unchanged rather than wrapped.
                callback.onFailure(null, e);
            }
            return null;
        }

        public static final String AUTHORIZATION = "Authorization";
        /**
         * The trailing space matters: concatenation gives "Bearer " followed directly by the
         * token.
         */
        public static final String BEARER = "Bearer ";

    }

    public ProjectImpl(Context context, String emailAccount) {
        this.context = context;
        this.account = emailAccount;
        this.httpClient = new OkHttpClient();
    }

    /**
     * millis sets all three timeouts alike; for example, 10000 gives 10 s each for connect, write
     * and read.
     */
    public ProjectImpl(Context context, String email, long millis) {
        this.context = context;
        this.account = email;
        this.httpClient = new OkHttpClient.Builder()
                .connectTimeout(millis, TimeUnit.MILLISECONDS)
                .writeTimeout(millis, TimeUnit.MILLISECONDS)
                .readTimeout(millis, TimeUnit.MILLISECONDS)
                .build();
    }

    @Override
    public void list(Callback callback) {
        // A new task is created on every call because an AsyncTask instance can be executed only
        // once.
        new AuthTask(URL_PROJECT_LIST, callback).execute();
    }

}
