package com.calrolio.zhitaixin.user.http;

import pb.t;

public final class MediaTypes {

    /**
     * Shared JSON and markdown media types, both with utf-8 charset.
     */
    public static final t JSON_TYPE = t.a_2.b("application/json; charset=utf-8");

    public static final t MARKDOWN_TYPE = t.a_2.b("text/x-markdown; charset=utf-8");

    static {
        t.a_2.b("image/png");
        t.a_2.b("application/x-www-form-urlencoded;charset=utf-8");
    }

}
