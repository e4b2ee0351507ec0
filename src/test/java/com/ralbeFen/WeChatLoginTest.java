/*
 * Tests WeChatApi's initialisation, its login flow, and the parsing of access-token and user-info
 * answers. Helpers from WeChatTestBase capture the request Bundle sent to WeChat, feed a response
 * back, install WeChat, and wait for answers and online parameters. The login tests read the state
 * sent in each auth request and reply with a matching or a stale state. They then check the
 * retCode and reason that reach the callback.
 */
package com.ralbeFen;

import static org.junit.Assert.*;

import android.os.Bundle;

import com.ralbeFen.WeChat.WeChatApi;
import com.ralbeFen.WeChat.WeChatLoginAccessTokenResult;
import com.ralbeFen.WeChat.WeChatLoginAccessTokenResult.LocalRetCode;
import com.ralbeFen.WeChat.WeChatLoginResult;
import com.ralbeFen.WeChat.WeChatUserInfo;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WeChatLoginTest extends WeChatTestBase {

	/**
	 * Holds the last callback as retCode, a space, then reason. login() clears it first, so an
	 * answer from an earlier step cannot satisfy a later assertion.
	 */
	private final String[] answer = new String[1];

	private void login() {
		answer[0] = null;
		WeChatApi.getInstance().login(result -> answer[0] = result.getRetCode() + " " + result.getReason());
	}

	private String sentState() throws InterruptedException {
		Bundle request = awaitRequest(5000);
		// Returns null when no request arrived within the wait, which the cached-login test relies
		// on.
		return request == null ? null : new SendAuth.Req(request).state;
	}

	private void authAnswer(int errCode, String state) {
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.errCode = errCode;
		// The code is fixed, so only errCode and state vary between answers.
		resp.code = "auth-code";
		resp.state = state;
		answer(resp, false);
	}

	@Test
	public void initTakesTheWxidsFileThenTheOnlineParametersSavedForTheNextStart() throws Exception {
		final boolean[] inited = { false };
		// The init callback has already run with true by the time of the next line.
		WeChatApi.getInstance().init(game, ok -> inited[0] = ok);
		assertTrue(inited[0] && WeChatApi.getInstance().isInited());
		assertEquals("wx0000000000000001", WeChatApi.APP_ID);
		assertEquals("0123456789abcdef0123456789abcdef", WeChatApi.APP_SECRET);
		// The online answer's merchant id arrives later, from a request whose package query
		// parameter is the game's package name.
		assertTrue(awaitOnlineParameters().contains("<mchid>1900000001</mchid>"));
		assertEquals("com.dataeye.game", StandInServer.lastQuery("/getWxApp/v1").get("package"));
		String online = "wx0000000000000001 0123456789abcdef0123456789abcdef 1900000001 standinapikey0123456789abcdef012 "
				+ "http://pay.dataeye.example/wx/notify";
		assertEquals(online, parameters());

		// A fresh instance with the server stopped still ends with the same five values, so they
		// come from what the first init saved.
		freshWeChat();
		StandInServer.stop();
		try {
			WeChatApi.getInstance().init(game, null);
		} finally {
			StandInServer.start();
		}
		assertEquals(online, parameters());
	}

	@Test
	public void anIncompleteSavedAnswerAndAFailedRequestLeaveTheParametersToTheNextRequest() throws Exception {
		// The saved answer has a resultCode and an appid but no merchant fields, so it is not
		// enough on its own.
		game.getSharedPreferences("ralbeFenPrefsFile", 0).edit()
				.putString("WeChatApi", "<xml><resultCode>0</resultCode><appid>wx-old</appid></xml>").commit();
		StandInServer.stop();
		try {
			WeChatApi.getInstance().init(game, null);
			java.lang.reflect.Field state = WeChatApi.class.getDeclaredField("mGetWXInfo");
			state.setAccessible(true);
			// mGetWXInfo is read by reflection and polled up to 250 times at 20 ms, about five
			// seconds. Once it reads 0, the failed request has ended and the server can be
			// restarted.
			for (int i = 0; i < 250 && state.getInt(WeChatApi.getInstance()) != 0; i++) {
				Thread.sleep(20);
			}
		} finally {
			StandInServer.start();
		}
		answer[0] = null;
		// With the server back, initGetWXInfo fetches again and fills MCH_ID from the full answer.
		WeChatApi.getInstance().initGetWXInfo(ok -> answer[0] = "fetched " + ok);
		awaitAnswer(answer);
		assertEquals("fetched true", answer[0]);
		assertEquals("1900000001", WeChatApi.MCH_ID);
	}

	private static String parameters() {
		return WeChatApi.APP_ID + " " + WeChatApi.APP_SECRET + " " + WeChatApi.MCH_ID + " " + WeChatApi.API_KEY + " "
				+ WeChatApi.NOTIFYURL;
	}

	@Test
	public void loginChecksThenAuthorisesThroughWeChat() throws Exception {
		login();
		// Before init, login answers retCode 0 with one reason. After init without WeChat
		// installed, the reason changes.
		assertTrue(answer[0], answer[0].startsWith("0 ") && answer[0].contains("尚未初始化完成"));
		WeChatApi.getInstance().init(game, null);
		login();
		assertTrue(answer[0], answer[0].contains("尚未安装微信"));

		installWeChat();
		login();
		String state = sentState();
		// Every auth request carries a 32-character state.
		assertEquals(32, state.length());
		// With a matching state and ERR_OK, the test still expects retCode 0, because the later
		// exchange for an access token fails.
		authAnswer(BaseResp.ErrCode.ERR_OK, state);
		awaitAnswer(answer);
		assertEquals("0 登录微信失败，获取授权信息错误", answer[0]);

		login();
		String second = sentState();
		// Each login sends a new state.
		assertNotEquals(state, second);
		// Replying with the previous state is rejected straight away, with no wait, as an
		// authorisation failure.
		authAnswer(BaseResp.ErrCode.ERR_OK, state);
		assertEquals("0 授权登录失败", answer[0]);

		login();
		authAnswer(BaseResp.ErrCode.ERR_USER_CANCEL, sentState());
		// A user cancel maps to retCode 2.
		assertEquals("2 授权登录取消", answer[0]);
	}

	@Test
	public void accessTokenAndUserInfoParsing() {
		WeChatLoginAccessTokenResult token = new WeChatLoginAccessTokenResult();
		// One token object is reused: a full answer sets ERR_OK and the fields, an errcode answer
		// gives ERR_WECHAT, and text that is not JSON gives ERR_JSON.
		token.parseFrom("{\"access_token\":\"AT\",\"expires_in\":7200,\"refresh_token\":\"RT\",\"openid\":\"OID\",\"scope\":\"snsapi_userinfo\"}");
		assertEquals(LocalRetCode.ERR_OK, token.localRetCode);
		assertEquals("AT RT OID 7200", token.accessToken + " " + token.refreshToken + " " + token.openid + " " + token.expiresIn);
		token.parseFrom("{\"errcode\":40029,\"errmsg\":\"invalid code\"}");
		assertEquals(LocalRetCode.ERR_WECHAT, token.localRetCode);
		token.parseFrom("not json");
		assertEquals(LocalRetCode.ERR_JSON, token.localRetCode);

		WeChatUserInfo user = new WeChatUserInfo();
		assertTrue(user.parse("{\"openid\":\"OID\",\"nickname\":\"Ann\",\"sex\":2,\"province\":\"GD\",\"city\":\"SZ\","
				+ "\"country\":\"CN\",\"headimgurl\":\"http://img/x\",\"privilege\":[],\"unionid\":\"UID\"}"));
		// A successful parse sets retCode 1, and getHashMap stores every value as a string, so sex
		// 2 becomes "2".
		assertEquals(1, user.getRetCode());
		java.util.HashMap<String, String> map = new java.util.HashMap<String, String>();
		user.getHashMap(map);
		assertEquals("Ann 2 UID", map.get("nickname") + " " + map.get("sex") + " " + map.get("unionid"));
		// An answer without unionid still parses.
		assertTrue(user.parse("{\"openid\":\"OID2\",\"nickname\":\"Bo\",\"sex\":1,\"province\":\"GD\",\"city\":\"SZ\","
				+ "\"country\":\"CN\",\"headimgurl\":\"http://img/y\",\"privilege\":[]}"));
		// An errcode answer makes parse return false.
		assertFalse(new WeChatUserInfo().parse("{\"errcode\":40003,\"errmsg\":\"invalid openid\"}"));
	}

	@Test
	public void tokenExpiryDecidesBetweenCachedLoginAndNewAuthorisation() throws Exception {
		installWeChat();
		WeChatApi.getInstance().init(game, null);
		WeChatLoginResult saved = new WeChatLoginResult();
		saved.setRetCode(1);
		WeChatLoginAccessTokenResult token = saved.getWeChatLoginAccessTokenResult();
		token.setRetCode(1);
		token.expiresIn = 7200;
		token.loginTimeMillis = System.currentTimeMillis();
		set(WeChatApi.class, WeChatApi.getInstance(), "mWeChatLoginResult", saved);
		// expiresIn is in seconds: 7200 is two hours after loginTimeMillis, so a login made now is
		// still valid. Login answers retCode 1 and sends no request within 300 ms.
		assertTrue(WeChatApi.getInstance().isLogined());
		login();
		assertTrue(answer[0], answer[0].startsWith("1 "));
		assertNull(awaitRequest(300));

		// Three hours back is beyond the 7200-second lifetime, so isLogined turns false and login
		// sends a new auth request.
		token.loginTimeMillis = System.currentTimeMillis() - 3 * 3600 * 1000L;
		assertFalse(WeChatApi.getInstance().isLogined());
		login();
		assertEquals(32, sentState().length());
	}

	private static void set(Class<?> type, Object target, String name, Object value) throws Exception {
		// Sets a private field by reflection on the given instance.
		java.lang.reflect.Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}
}
