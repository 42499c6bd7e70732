/*
 * Delivers a parsed JSON result on the main looper: logs the status code and the JSON text, then
 * hands them with the original request to the callback's onSuccess.
 */
package kr.mibemex.ive_run_sdk.http;

import kr.mibemex.ive_run_sdk.util.Logger;

import org.json.JSONObject;

class SuccessCallbackTask implements Runnable {
    final int responseCode;
    final JSONObject json;
    final HttpRequester.Callback callback;
    final Request request;

    SuccessCallbackTask(int responseCode, JSONObject json, HttpRequester.Callback callback, Request request) {
        this.responseCode = responseCode;
        this.json = json;
        this.callback = callback;
        this.request = request;
    }

    @Override
    public void run() {
        Logger.log("HttpRequester", "success : responseCode = " + responseCode + ", json = " + json.toString());
        callback.onSuccess(request, responseCode, json);
    }
}
