/*
 * Stand-in for Tencent's push SDK (not served here): a registration result.
 */
package com.tencent.android.tpush;

import org.json.JSONException;
import org.json.JSONObject;

public class XGPushRegisterResult {
    private final String token;

    public XGPushRegisterResult(String token) {
        this.token = token;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
