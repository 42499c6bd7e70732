// Stand-in for the QooApp SDK's result callback (Java: its callers take the response as String or String?).
package com.qooapp.opensdk.common;

public interface QooAppCallback {
    void onSuccess(String response);

    void onError(String response);
}
