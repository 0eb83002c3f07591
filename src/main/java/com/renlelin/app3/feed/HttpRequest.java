/*
 * Collects a site API request through setters and turns it into a Volley request on the
 * Communicator's queue when send() runs. The setters only record values. The url, listeners and
 * body are read and fixed during send(). On both the success and the error path, the Communicator
 * handles the reply's messages before the caller's listener runs.
 */
package com.renlelin.app3.feed;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A call to the site API through the Communicator's queue; the reply is a JSON object. A GET sends its
 * params in the query, a POST in the body: as a JSON object (with the items under "items") or, after
 * setJson(false), form-encoded. The "messages" of a reply, or of an error body, go to the Communicator's
 * MessageListener.
 */
public class HttpRequest {
    private final Communicator communicator;
    private String url;
    private Map<String, String> params;
    private ArrayList<HashMap<String, String>> items;
    private String body;
    private boolean post;
    private boolean json;
    private boolean shouldCache;
    private Response.Listener<JSONObject> listener;
    private Response.ErrorListener errorListener;

    public HttpRequest(Communicator communicator) {
        this.communicator = communicator;
        init();
    }

    /**
     * Back to a plain GET without params, body or listeners.
     */
    public void init() {
        url = null;
        params = null;
        items = null;
        body = null;
        post = false;
        // JSON is the default body format for a POST; setJson(false) switches it to form encoding.
        json = true;
        // Caching stays on unless turned off, so Volley may answer a repeated request from its
        // cache.
        shouldCache = true;
        listener = null;
        errorListener = null;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    /**
     * Only a JSON POST body uses these, under "items"; a GET or a form-encoded POST ignores them.
     */
    public void setItems(ArrayList<HashMap<String, String>> items) {
        this.items = items;
    }

    /**
     * A raw body sent instead of the params; null for none.
     */
    public void setBody(String body) {
        this.body = body;
    }

    public void usePost() {
        // No setter turns this back to GET; only init() does.
        post = true;
    }

    public void setJson(boolean json) {
        this.json = json;
    }

    public void setShouldCache(boolean shouldCache) {
        this.shouldCache = shouldCache;
    }

    public void setListener(Response.Listener<JSONObject> listener) {
        this.listener = listener;
    }

    public void setErrorListener(Response.ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void send() {
        String target = url;
        // Only a GET carries params in the url. The separator depends on whether the url already
        // has a query, e.g. .../list/Home/0?json with {q: "a b"} becomes
        // .../list/Home/0?json&q=a+b.
        if (!post && params != null && !params.isEmpty()) {
            target += (target.contains("?") ? "&" : "?") + formEncode(params);
        }
        // The listeners are copied into finals, so the queued request keeps the ones set now even
        // if the setters or init() run again before the reply arrives.
        final Response.Listener<JSONObject> onResponse = listener;
        final Response.ErrorListener onError = errorListener;
        Request<JSONObject> request = new Request<JSONObject>(post ? Request.Method.POST : Request.Method.GET, target,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Messages in the error body go to the Communicator before the caller's
                        // error listener sees the error.
                        communicator.parseMessageBody(error);
                        if (onError != null) {
                            onError.onErrorResponse(error);
                        }
                    }
                }) {
            // Built once, while send() runs, from the params, items and body set at that moment; a
            // GET sends no body.
            private final byte[] content = post ? buildBody() : null;

            @Override
            public String getBodyContentType() {
                return json ? "application/json; charset=utf-8" : "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            public byte[] getBody() {
                return content;
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                try {
                    // The charset in the reply's headers decides the decoding, falling back to
                    // UTF-8. A reply that is not a JSON object becomes a ParseError and takes the
                    // error path.
                    String text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                    return Response.success(new JSONObject(text), HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException | JSONException e) {
                    return Response.error(new ParseError(e));
                }
            }

            @Override
            protected void deliverResponse(JSONObject response) {
                // The reply's messages are dispatched before the caller's listener gets the reply.
                communicator.dispatchMessages(response);
                if (onResponse != null) {
                    onResponse.onResponse(response);
                }
            }
        };
        request.setShouldCache(shouldCache);
        communicator.enqueueAsync(request);
    }

    private byte[] buildBody() {
        // A raw body takes precedence over params and items in both formats.
        String text = body;
        if (text == null && json) {
            // With no params the object is {}, so a JSON POST always sends at least an empty
            // object.
            JSONObject object = params == null ? new JSONObject() : new JSONObject(params);
            try {
                if (items != null) {
                    object.put("items", new JSONArray(items));
                }
            } catch (JSONException e) {
                // JSONException is checked, so it is wrapped unchecked to fit the byte[] return.
                throw new IllegalStateException(e);
            }
            text = object.toString();
        } else if (text == null) {
            // A form POST without params sends an empty body. Otherwise, e.g. {a: "1", b: "x y"}
            // gives a=1&b=x+y in the map's iteration order.
            text = params == null ? "" : formEncode(params);
        }
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static String formEncode(Map<String, String> values) {
        StringBuilder query = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : values.entrySet()) {
                if (query.length() > 0) {
                    query.append('&');
                }
                // Each key and value is encoded as UTF-8 separately, so "=" or "&" inside them
                // cannot split a pair; a null value becomes the text null.
                query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this only satisfies the checked exception.
            throw new IllegalStateException(e);
        }
        return query.toString();
    }
}
