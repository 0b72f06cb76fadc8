package request;

import java.util.List;

import com.calrolio.zhitaixin.user.http.RequestParam;

/** One request as HttpSender sends it: the url, form params (POST form when not null) and a body. */
public final class RequestHolder {

    public final String url;
    public List<RequestParam> params;
    public final String body;

    public RequestHolder(String url, String body) {
        this.url = url;
        this.body = body;
    }
}
