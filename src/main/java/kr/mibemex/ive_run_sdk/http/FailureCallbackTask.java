/*
 * Runs on the main looper after a failed request: logs the code, with the negative codes named by
 * describeErrorCode, and the result text, then passes both and the original request to the
 * callback's onFailure.
 */
package kr.mibemex.ive_run_sdk.http;

import kr.mibemex.ive_run_sdk.util.Logger;

class FailureCallbackTask implements Runnable {
    final int responseCode;
    final String result;
    final HttpRequester.Callback callback;
    final Request request;

    FailureCallbackTask(int responseCode, String result, HttpRequester.Callback callback, Request request) {
        this.responseCode = responseCode;
        this.result = result;
        this.callback = callback;
        this.request = request;
    }

    @Override
    public void run() {
        Logger.log("HttpRequester", "fail : responseCode = " + HttpRequester.describeErrorCode(responseCode) + ", result = " + result);
        callback.onFailure(request, responseCode, result);
    }
}
