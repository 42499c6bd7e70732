package kr.mibemex.ive_run_sdk.http;

/**
 * One call for HttpRequester: params are the already encoded query or body text.
 */
public class Request {
    private final String url;
    private final String method;
    private final String params;

    public Request(String url, String method, String params) {
        this.url = url;
        this.method = method;
        this.params = params;
    }

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public String getParams() {
        return params;
    }
}
