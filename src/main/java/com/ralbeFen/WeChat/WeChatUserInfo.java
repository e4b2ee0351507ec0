/*
 * Holds a WeChat user's profile, parsed from a JSON response, together with an access token, and
 * flattens both into a string map on top of the base social user info.
 */
package com.ralbeFen.WeChat;

import com.ralbeFen.SocialUserInfo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatUserInfo extends SocialUserInfo {
    private String accesstoken;
    private String openid;
    private String nickname;
    private int sex;
    private String province;
    private String city;
    private String country;
    private String headimgUrl;
    private String unionid;

    public void setToken(String token) {
        accesstoken = token;
    }
    public void getHashMap(HashMap<String, String> hashMap){
        // Base entries go in first, so these keys overwrite any base entries with the same names;
        // sex is written as "0" if no parse has succeeded.
        super.getHashMap(hashMap);
        hashMap.put("openid", openid);
        hashMap.put("nickname", nickname);
        hashMap.put("province", province);
        hashMap.put("city", city);
        hashMap.put("country", country);
        hashMap.put("headimgUrl", headimgUrl);
        hashMap.put("unionid", unionid);
        hashMap.put("sex", String.valueOf(sex));
        hashMap.put("accesstoken", accesstoken);
    }
    
    public boolean parse(String content) {
        if (content == null || content.length() <= 0) {
            return false;
        }

        try {
            JSONObject json = new JSONObject(content);

            // A response without openid returns false and changes no field.
            if (json.has("openid")) {
                openid = json.getString("openid");
                // These keys are required: a missing one throws JSONException, which is caught and
                // gives false, though fields already read stay set.
                nickname = json.getString("nickname");
                sex = json.getInt("sex");
                city = json.getString("city");
                province = json.getString("province");
                country = json.getString("country");
                // The JSON key is all lowercase, while getHashMap writes it under headimgUrl.
                headimgUrl = json.getString("headimgurl");
                // unionid is optional and becomes an empty string when absent.
                unionid = json.optString("unionid");
                setRetCode(1);
                setReason("\u83b7\u53d6\u7528\u6237\u4fe1\u606f\u6210\u529f");
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
}
