/*
 * Holds a WeChat payment's price, description, caller data and prepay id, on top of the base code
 * and reason.
 */
package com.ralbeFen.WeChat;

import com.ralbeFen.SocialLoginResult;

import java.util.HashMap;

public class WeChatPayResult extends SocialLoginResult {
    private int price;
    private String desc;
    private String userdata;
    /**
     * Has only a setter and is read back only through getHashMap.
     */
    private String prepayId;

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getUserdata() {
        return userdata;
    }

    public void setUserdata(String userdata) {
        this.userdata = userdata;
    }

    public void setPrepayId(String prepayId) {
        this.prepayId = prepayId;
    }

    public void getHashMap(HashMap<String, String> hashMap) {
        // super is called here, so retCode and reason come before the pay fields in the map.
        super.getHashMap(hashMap);
        // The price is written as a decimal string; for example, 600 becomes "600".
        hashMap.put("price", String.valueOf(price));
        hashMap.put("desc", desc);
        hashMap.put("userdata", userdata);
        hashMap.put("prepayId", prepayId);
    }
}
