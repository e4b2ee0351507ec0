/*
 * A share outcome that carries only the base retCode and reason.
 */
package com.ralbeFen.WeChat;

import com.ralbeFen.SocialLoginResult;

public class WeChatShareResult extends SocialLoginResult {
}
