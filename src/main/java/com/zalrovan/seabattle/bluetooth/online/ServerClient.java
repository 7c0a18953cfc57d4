/*
 * Client built from a Builder whose six settings (url, token, params, headers, retry count and
 * retry policy) are passed unchanged, in that order, to the superclass constructor. Instances come
 * from the static factory, a SafeLazy keyed by Builder whose creation function is
 * ServerClientCtor, and getInstance is a shortcut for factory.resolve.
 */
package com.zalrovan.seabattle.bluetooth.online;

import com.zalrovan.seabattle.util.SafeLazy;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.LinkedHashMap;

public final class ServerClient extends e.a.a {
    public static final Factory factory = new Factory(null);

    public final void setActive(boolean active) {
        g(active);
    }

    /**
     * Same as calling factory.resolve(builder) directly, as OnlineGuestPlayer does.
     */
    public static ServerClient getInstance(Builder builder) {
        return factory.resolve(builder);
    }

    private ServerClient(Builder builder) {
        super(builder.getUrl(), builder.getToken(), builder.getParams(), builder.getHeaders(), builder.getRetries(), builder.getRetryPolicy());
    }

    // Accessor for the private constructor, used by the factory.
    public ServerClient(Builder builder, DefaultConstructorMarker marker) {
        this(builder);
    }

    public static final class Factory extends SafeLazy<ServerClient, Builder> {
        private Factory() {
            // SafeLazy receives ServerClientCtor as the function that turns a Builder into a
            // ServerClient.
            super(ServerClientCtor.INSTANCE);
        }

        public Factory(DefaultConstructorMarker marker) {
            this();
        }
    }

    public static final class Builder {
        private String url;
        private String token;
        private LinkedHashMap<String, Object> params;
        private LinkedHashMap<String, String> headers;
        private int retries;
        private e.a.a.i_2 retryPolicy;

        public final int getRetries() {
            return retries;
        }

        public final LinkedHashMap<String, String> getHeaders() {
            return headers;
        }

        public final String getToken() {
            return token;
        }

        public final e.a.a.i_2 getRetryPolicy() {
            return retryPolicy;
        }

        public final LinkedHashMap<String, Object> getParams() {
            return params;
        }

        public final String getUrl() {
            return url;
        }

        public Builder(String url) {
            // Only url is required; token, params, headers and retryPolicy become null and retries
            // becomes 0.
            this(url, null, null, null, 0, null);
        }

        public Builder(String url, String token, LinkedHashMap<String, Object> params, LinkedHashMap<String, String> headers, int retries, e.a.a.i_2 retryPolicy) {
            this.url = url;
            this.token = token;
            this.params = params;
            this.headers = headers;
            this.retries = retries;
            this.retryPolicy = retryPolicy;
        }

        // Default-argument constructor: each set bit in mask replaces that argument with its default.
        public Builder(String url, String token, LinkedHashMap params, LinkedHashMap headers, int retries, e.a.a.i_2 retryPolicy, int mask, DefaultConstructorMarker marker) {
            // Bit 1 would belong to url and is never checked, so url is always kept; bits 2, 4, 8,
            // 0x10 and 0x20 reset token, params, headers, retries and retryPolicy, so mask 62
            // (2+4+8+16+32) resets all five.
            this(url, (mask & 2) != 0 ? null : token, (mask & 4) != 0 ? null : params, (mask & 8) != 0 ? null : headers,
                    (mask & 0x10) != 0 ? 0 : retries, (mask & 0x20) != 0 ? null : retryPolicy);
        }
    }
}
