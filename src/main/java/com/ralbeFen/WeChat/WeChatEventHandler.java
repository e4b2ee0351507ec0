/*
 * Routes WeChat SDK responses by their type to the WeChatApi singleton. Auth answers go to
 * onResp_SendAuth and message answers go to onResp_SendMessage; requests and other types are
 * ignored.
 */
package com.ralbeFen.WeChat;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WeChatEventHandler implements IWXAPIEventHandler {
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            WeChatApi.getInstance().onResp_SendAuth(resp);
        } else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            WeChatApi.getInstance().onResp_SendMessage(resp);
        }
    }
}
