/*
 * Holds the fields of a WeChat auth answer and copies them into a map under their own names.
 */
package com.ralbeFen.WeChat;

import com.ralbeFen.SocialLoginResult;

import java.util.HashMap;

/**
 * 微信授权应答
 */
public class WeChatLoginAuthResult extends SocialLoginResult {
    public String code;
    public String state;
    public String url;
    public String lang;
    public String country;

    /**
     * super is not called, so retCode and reason stay out of the map, and unset fields go in as
     * null.
     */
    public void getHashMap(HashMap<String, String> hashMap) {
        hashMap.put("code", code);
        hashMap.put("state", state);
        hashMap.put("url", url);
        hashMap.put("lang", lang);
        hashMap.put("country", country);
    }
}
