/*
 * Holds shared OkHttp media types for JSON and markdown request bodies, each declared with the
 * UTF-8 charset.
 */
package com.calrolio.zhitaixin.user.http;

import okhttp3.MediaType;

public final class MediaTypes {

    public static final MediaType JSON_TYPE = MediaType.get("application/json; charset=utf-8");

    public static final MediaType MARKDOWN_TYPE = MediaType.get("text/x-markdown; charset=utf-8");

    static {
        MediaType.get("image/png");
        MediaType.get("application/x-www-form-urlencoded;charset=utf-8");
    }

}
