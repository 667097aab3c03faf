package com.payu.india.Payu;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/** Stand-in for PayU's v2 API helper: request paths and the JSON bodies kept for each API. */
public class V2ApiHelper {
    private static final V2ApiHelper INSTANCE = new V2ApiHelper();

    /** The JSON body to send for each API key. */
    public final HashMap<String, String> postData = new HashMap<>();

    public static V2ApiHelper getInstance() {
        return INSTANCE;
    }

    public String getRequestPath(String path) {
        return "v2/" + path;
    }

    public String getPostData(String key) {
        String body = postData.get(key);
        return body != null ? body : "{}";
    }

    /** The API's kept body with the given parameters added. */
    public String getPostDataWithParams(String path, HashMap<?, ?> params) {
        try {
            JSONObject body = new JSONObject(getPostData(path));
            if (params != null) {
                for (Map.Entry<?, ?> entry : params.entrySet()) body.put(String.valueOf(entry.getKey()), entry.getValue());
            }
            return body.toString();
        } catch (org.json.JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
