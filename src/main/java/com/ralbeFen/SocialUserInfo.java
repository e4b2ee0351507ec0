package com.ralbeFen;

/**
 * 社交平台的用户信息，带获取结果
 */
public class SocialUserInfo extends SocialLoginResult {
}
