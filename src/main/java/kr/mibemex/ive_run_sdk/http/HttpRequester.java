/*
 * Sends HTTP requests with HttpURLConnection, either blocking through execute, which returns a
 * Response, or through sendAsync, which runs a ResponseTask on a new thread. That task calls
 * execute, then uses postSuccess or postFailure to move the callback onto the main looper through
 * the shared handler. Local exceptions become negative response codes instead of thrown errors.
 */
package kr.mibemex.ive_run_sdk.http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import kr.mibemex.ive_run_sdk.util.Logger;

import org.json.JSONObject;

public final class HttpRequester {
    /**
     * Main-thread handler, created on the first sendAsync call; postSuccess and postFailure
     * dereference it, so sendAsync must run before them.
     */
    private static Handler handler;

    public interface Callback {
        void onSuccess(Request request, int responseCode, JSONObject result);
        void onFailure(Request request, int responseCode, String result);
    }

    /**
     * Joins lines without their terminators, so a body of "a\nb" comes back as "ab".
     */
    private static String readStream(InputStream is) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        String read;
        while ((read = br.readLine()) != null) {
            sb.append(read);
        }
        br.close();
        return sb.toString();
    }

    public static Response execute(Request request) {
        URL url = null;
        HttpURLConnection conn = null;
        try {
            String requestParams = request.getParams();
            url = new URL(request.getUrl());
            if (!TextUtils.isEmpty(requestParams) && "GET".equals(request.getMethod())) {
                url = new URL(request.getUrl() + "?" + requestParams);
            }
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod(request.getMethod());
            Logger.log("HttpRequester", url + "   " + request.getMethod());

            // Every other method sends non-empty params as the request body, encoded by getBytes
            // with the platform default charset.
            if (!TextUtils.isEmpty(requestParams) && !"GET".equals(request.getMethod())) {
                conn.setDoOutput(true);
                // write body
                writeBody(new BufferedOutputStream(conn.getOutputStream()), requestParams.getBytes());
                Logger.log("HttpRequester", "Params : " + requestParams);
            }

            int responseCode = conn.getResponseCode();
            Response response;
            if (responseCode < 400) { // any code below 400 is read as a success
                String body = readStream(new BufferedInputStream(conn.getInputStream()));
                response = new Response(responseCode, body);
            } else {
                // Error statuses keep only the code; their body is not read.
                response = new Response(responseCode, "");
            }
            return response;
        } catch (MalformedURLException e) {
            // Local failures get negative codes, which describeErrorCode turns back into names.
            return new Response(-100, e.toString());
        } catch (IOException e) {
            return new Response(-200, e.toString());
        } finally {
            // Runs on every return path, after any body has already been read into a String.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static void writeBody(OutputStream os, byte[] bytes) throws IOException {
        os.write(bytes);
        os.flush();
        os.close();
    }

    public static void sendAsync(Request request, Callback callback) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        // Each call starts its own thread; results arrive later on the main looper.
        new Thread(new ResponseTask(request, callback)).start();
    }

    static String describeErrorCode(int errorCode) {
        if (errorCode == -100) {
            return "Malformed Url Exception";
        }
        if (errorCode == -300) {
            return "Json Exception";
        }
        if (errorCode == -200) {
            return "Io Exception";
        }
        // HTTP status codes and any other unlisted value print as their number.
        return String.valueOf(errorCode);
    }

    static void postFailure(final Callback callback, final Request request, final int responseCode, final String result) {
        handler.post(new FailureCallbackTask(responseCode, result, callback, request));
    }

    static void postSuccess(final Callback callback, final Request request, final int responseCode, final JSONObject json) {
        handler.post(new SuccessCallbackTask(responseCode, json, callback, request));
    }

}
