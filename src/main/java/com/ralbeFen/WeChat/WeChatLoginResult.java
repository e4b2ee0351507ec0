package com.ralbeFen.WeChat;

import com.ralbeFen.SocialLoginResult;

import java.util.HashMap;

/**
 * Combines a social login result with WeChat authorization and access-token results, and flattens
 * all three into one string map.
 */
public class WeChatLoginResult extends SocialLoginResult{
    
    private WeChatLoginAuthResult weChatLoginAuthResult = new WeChatLoginAuthResult();
    private WeChatLoginAccessTokenResult weChatLoginAccessTokenResult = new WeChatLoginAccessTokenResult();
    
    public WeChatLoginAuthResult getWeChatLoginAuthResult() {
        return weChatLoginAuthResult;
    }
    
    public WeChatLoginAccessTokenResult getWeChatLoginAccessTokenResult() {
        return weChatLoginAccessTokenResult;
    }
    
    public void getHashMap(HashMap<String, String> hashMap){
        // Entries are added auth first, then token, then the base class, so on a duplicate key the
        // later put wins.
        weChatLoginAuthResult.getHashMap(hashMap);
        weChatLoginAccessTokenResult.getHashMap(hashMap);
        super.getHashMap(hashMap);
    }
}
