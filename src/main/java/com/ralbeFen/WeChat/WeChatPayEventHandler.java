/*
 * Receives WeChat SDK responses for the pay activity, ignores requests, and forwards only pay-type
 * responses to the WeChatPayApi singleton.
 */
package com.ralbeFen.WeChat;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WeChatPayEventHandler implements IWXAPIEventHandler{

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Responses of other types are dropped here.
        if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX){
            WeChatPayApi.getInstance().onResp_Pay(resp);
        }
    }
}
