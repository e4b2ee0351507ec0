/*
 * Holds the token answer that WeChat returns for an auth code. parseFrom fills the token fields
 * and sets localRetCode to say whether the answer had a token, had none, or was not valid JSON.
 */
package com.ralbeFen.WeChat;

import com.ralbeFen.SocialLoginResult;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用授权码换取的 access_token
 */
public class WeChatLoginAccessTokenResult extends SocialLoginResult {
    public enum LocalRetCode {
        ERR_OK, ERR_HTTP, ERR_JSON, ERR_WECHAT
    }

    /**
     * Starts as ERR_HTTP, so a result that parseFrom never filled reports an HTTP failure.
     */
    public LocalRetCode localRetCode = LocalRetCode.ERR_HTTP;
    public String accessToken;
    public String refreshToken;
    public String openid;
    public int expiresIn;
    public long loginTimeMillis;

    /** reads the WeChat API's answer: the token fields, else a WeChat error */
    public void parseFrom(String content) {
        try {
            JSONObject json = new JSONObject(content);
            // Only the presence of access_token decides between success and ERR_WECHAT;
            // refresh_token and openid may be missing and then read as empty strings.
            if (json.has("access_token")) {
                accessToken = json.getString("access_token");
                refreshToken = json.optString("refresh_token");
                openid = json.optString("openid");
                // A missing or non-integer expires_in throws, which gives ERR_JSON even though
                // accessToken is already set.
                expiresIn = json.getInt("expires_in");
                // The time is taken from the device clock at parse time, not from the answer.
                loginTimeMillis = System.currentTimeMillis();
                localRetCode = LocalRetCode.ERR_OK;
            } else {
                localRetCode = LocalRetCode.ERR_WECHAT;
            }
        } catch (JSONException e) {
            // Invalid JSON also ends here, and the token fields keep their earlier values.
            localRetCode = LocalRetCode.ERR_JSON;
        }
    }

    /**
     * super is not called, so retCode and reason stay out of the map; fields that were never set
     * are stored as null.
     */
    public void getHashMap(HashMap<String, String> hashMap) {
        hashMap.put("accesstoken", accessToken);
        hashMap.put("refreshtoken", refreshToken);
        hashMap.put("openid", openid);
        hashMap.put("expiresIn", String.valueOf(expiresIn));
    }
}
