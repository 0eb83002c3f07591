// Stand-in for Twitter Kit's OAuthSigning (com.twitter.sdk.android.core): OAuth 1.0a (RFC 5849) HMAC-SHA1 echo headers.
package com.twitter.sdk.android.core;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OAuthSigning {
    static final String VERIFY_CREDENTIALS_URL = "https://api.twitter.com/1.1/account/verify_credentials.json";

    private final TwitterAuthConfig authConfig;
    private final TwitterAuthToken authToken;

    /**
     * Null config or token is accepted here, unlike Twitter Kit's OAuthSigning, which throws
     * IllegalArgumentException; in this stub a null only fails later, as a NullPointerException
     * when the echo headers are built.
     */
    public OAuthSigning(TwitterAuthConfig authConfig, TwitterAuthToken authToken) {
        this.authConfig = authConfig;
        this.authToken = authToken;
    }

    /** The headers a server passes on to the provider to check the user's credentials (OAuth Echo). */
    public Map<String, String> getOAuthEchoHeadersForVerifyCredentials() {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Auth-Service-Provider", VERIFY_CREDENTIALS_URL);
        headers.put("X-Verify-Credentials-Authorization", authorizationHeader("GET", VERIFY_CREDENTIALS_URL));
        return headers;
    }

    private String authorizationHeader(String method, String url) {
        byte[] nonce = new byte[16];
        new SecureRandom().nextBytes(nonce);
        Map<String, String> params = new TreeMap<>();
        params.put("oauth_consumer_key", authConfig.getConsumerKey());
        params.put("oauth_nonce", Base64.encodeToString(nonce, Base64.NO_WRAP | Base64.URL_SAFE | Base64.NO_PADDING));
        params.put("oauth_signature_method", "HMAC-SHA1");
        params.put("oauth_timestamp", Long.toString(System.currentTimeMillis() / 1000));
        params.put("oauth_token", authToken.token);
        params.put("oauth_version", "1.0");

        StringBuilder normalized = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (normalized.length() > 0) {
                normalized.append('&');
            }
            normalized.append(encode(param.getKey())).append('=').append(encode(param.getValue()));
        }
        String baseString = method + "&" + encode(url) + "&" + encode(normalized.toString());
        String key = encode(authConfig.getConsumerSecret()) + "&" + encode(authToken.secret);
        params.put("oauth_signature", sign(key, baseString));

        StringBuilder header = new StringBuilder("OAuth ");
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (header.length() > 6) {
                header.append(", ");
            }
            header.append(encode(param.getKey())).append("=\"").append(encode(param.getValue())).append('"');
        }
        return header.toString();
    }

    private static String sign(String key, String baseString) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
            return Base64.encodeToString(mac.doFinal(baseString.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (GeneralSecurityException | UnsupportedEncodingException e) {
            throw new TwitterException("Cannot sign the request: " + e);
        }
    }

    /** RFC 3986 percent-encoding: only unreserved characters stay. */
    private static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            throw new TwitterException(e.toString());
        }
    }
}
