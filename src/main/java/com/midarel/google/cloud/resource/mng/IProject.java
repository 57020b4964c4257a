/*
 * Contract for listing projects, with the result delivered asynchronously to an OkHttp Callback.
 */
package com.midarel.google.cloud.resource.mng;

import okhttp3.Callback;

public interface IProject {

    void list(Callback callback);

}
