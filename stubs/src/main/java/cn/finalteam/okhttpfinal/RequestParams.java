// Stand-in for okhttpfinal's RequestParams (cn.finalteam:okhttpfinal, which no registry serves).
// HttpRequest sends these params with okhttp3.
package cn.finalteam.okhttpfinal;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * The parameters of one request: form fields, or a body of its own.
 */
public class RequestParams {
    final List<String[]> fields = new ArrayList<>();
    RequestBody body;

    /**
     * Adds a form field. A GET sends the fields as query parameters; a POST sends them as a
     * form, unless a body was set with setRequestBody: then that body is sent and the fields are
     * not, as okhttpfinal did. A null value is sent as "".
     */
    public void addFormDataPart(String key, String value) {
        fields.add(new String[]{key, value == null ? "" : value});
    }

    /**
     * Sets the request body, e.g. a JSON text.
     */
    public void setRequestBody(MediaType mediaType, String content) {
        body = RequestBody.create(mediaType, content);
    }
}
