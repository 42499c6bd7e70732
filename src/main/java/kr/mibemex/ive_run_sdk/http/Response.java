package kr.mibemex.ive_run_sdk.http;

/**
 * What HttpRequester.execute got: the HTTP code (negative for a local failure) and the body.
 */
public class Response {
    public final int responseCode;
    public final String body;

    public Response(int responseCode, String body) {
        this.responseCode = responseCode;
        this.body = body;
    }

    /** Any HTTP code below 400 is a success; the negative local codes are not. */
    public boolean isSuccess() {
        return responseCode >= 0 && responseCode < 400;
    }
}
