/*
 * Background work for sendAsync: runs the blocking request on its worker thread, parses a
 * successful body as a JSON object, and posts success or failure to the main looper.
 */
package kr.mibemex.ive_run_sdk.http;

import org.json.JSONException;
import org.json.JSONObject;

class ResponseTask implements Runnable {
    final Request request;
    final HttpRequester.Callback callback;

    ResponseTask(Request request, HttpRequester.Callback callback) {
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void run() {
        Response response = HttpRequester.execute(request);
        if (response.isSuccess()) {
            try {
                JSONObject json = new JSONObject(response.body);
                HttpRequester.postSuccess(callback, request, response.responseCode, json);
            } catch (JSONException e) {
                // A body that isn't a JSON object fails with code -300, keeping the raw body plus
                // the parser message.
                HttpRequester.postFailure(callback, request, -300, response.body + " : " + e.getMessage());
            }
        } else {
            HttpRequester.postFailure(callback, request, response.responseCode, response.body);
        }
    }
}
