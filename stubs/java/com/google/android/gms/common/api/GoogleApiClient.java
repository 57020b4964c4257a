// Stand-in for Google Play services: com.google.android.gms.common.api.GoogleApiClient.
// Keeps only the connected state; it talks to no service.
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {
    private boolean connected;

    public void connect() {
        // This connects at once; Play services connects asynchronously and reports back through
        // callbacks.
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public static final class Builder {
        public Builder(Context context) {
        }

        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
