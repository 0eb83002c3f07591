/*
 * Carries out each Volley request with OkHttp. It derives a client with the request's timeout,
 * merges the headers, maps Volley's method constant to an HTTP verb and runs the call
 * synchronously on the calling thread. It then wraps OkHttp's status, headers and body stream in
 * Volley's HttpResponse.
 */
package com.renlelin.app3.feed;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HttpResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Volley's transport over an OkHttp client.
 */
public class OkHttpStack extends BaseHttpStack {
    /**
     * Indexed by Volley's Request.Method values, which run from GET = 0 to PATCH = 7 in this
     * order; DEPRECATED_GET_OR_POST (-1) is mapped to GET or POST before indexing.
     */
    private static final String[] METHODS = {"GET", "POST", "PUT", "DELETE", "HEAD", "OPTIONS", "TRACE", "PATCH"};

    private final OkHttpClient client;

    public OkHttpStack(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        int timeout = request.getTimeoutMs();
        // newBuilder shares the base client's connection pool and dispatcher, so this per-request
        // copy changes only the three timeouts.
        OkHttpClient call = client.newBuilder()
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS)
                .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                .build();

        Map<String, String> headers = new HashMap<>(request.getHeaders());
        // Volley's additional headers, such as cache validators, are put last so they override
        // request headers of the same name.
        headers.putAll(additionalHeaders);

        byte[] body = request.getBody();
        int method = request.getMethod();
        if (method == Request.Method.DEPRECATED_GET_OR_POST) {
            method = body == null ? Request.Method.GET : Request.Method.POST;
        }
        RequestBody requestBody = null;
        // OkHttp forbids a body on GET and HEAD and requires one for POST, PUT and PATCH, so a
        // missing Volley body becomes an empty array.
        if (method != Request.Method.GET && method != Request.Method.HEAD) {
            requestBody = RequestBody.create(MediaType.parse(request.getBodyContentType()),
                    body == null ? new byte[0] : body);
        }

        okhttp3.Request okRequest = new okhttp3.Request.Builder()
                .url(request.getUrl())
                .headers(Headers.of(headers))
                .method(METHODS[method], requestBody)
                .build();
        Response response = call.newCall(okRequest).execute();

        List<Header> responseHeaders = new ArrayList<>();
        Headers okHeaders = response.headers();
        for (int i = 0; i < okHeaders.size(); i++) {
            responseHeaders.add(new Header(okHeaders.name(i), okHeaders.value(i)));
        }
        ResponseBody responseBody = response.body();
        if (responseBody == null) {
            return new HttpResponse(response.code(), responseHeaders);
        }
        // contentLength is -1 when the length is unknown; Volley reads the body from the returned
        // stream.
        return new HttpResponse(response.code(), responseHeaders, (int) responseBody.contentLength(),
                responseBody.byteStream());
    }
}
