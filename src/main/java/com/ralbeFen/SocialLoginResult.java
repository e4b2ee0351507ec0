/*
 * Holds a result code and a reason, and writes both as strings into a map that the caller
 * supplies.
 */
package com.ralbeFen;

import java.util.HashMap;

/**
 * 社交平台操作的结果：retCode 1 成功, 0 失败, 2 取消
 */
public class SocialLoginResult {
    /**
     * With these defaults, a result that is never filled in reads as a failure with an empty
     * reason.
     */
    private int retCode = 0;
    private String reason = "";

    public int getRetCode() {
        return retCode;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    /**
     * Fills the given map in place; keys already present are overwritten.
     */
    public void getHashMap(HashMap<String, String> hashMap) {
        hashMap.put("retCode", String.valueOf(retCode));
        hashMap.put("reason", reason);
    }
}
