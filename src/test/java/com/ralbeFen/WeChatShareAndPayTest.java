/*
 * Tests WeChatApi sharing and WeChatPayApi payment. Each share is checked from the request Bundle
 * sent to WeChat, and a response fed back then decides the callback's retCode and reason. The pay
 * test first walks the refusals: not initialised, a package without a pay entry activity, and
 * WeChat missing. It then rebuilds the order through the private genProductArgs and posts it to a
 * local HttpServer to see the bytes as sent. Finally it checks the order's fields and MD5
 * signature, and maps PayResp codes to retCodes.
 */
package com.ralbeFen;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.libVigame.base.HttpUtil;
import com.ralbeFen.WeChat.WeChatApi;
import com.ralbeFen.WeChat.WeChatPayApi;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeChatShareAndPayTest extends WeChatTestBase {

	private final String[] answer = new String[1];

	/**
	 * Shared by every share call: the callback writes retCode, a space, then reason into answer.
	 */
	private final WeChatApi.ShareCallback shareCallback = result -> answer[0] = result.getRetCode() + " " + result.getReason();

	private WXMediaMessage sentMessage() throws InterruptedException {
		Bundle request = awaitRequest(5000);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The captured Bundle is turned back into a SendMessageToWX.Req so the message can be
		// read.
		req.fromBundle(request);
		return req.message;
	}

	private void shareAnswer(int errCode) {
		SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
		resp.errCode = errCode;
		answer(resp, false);
	}

	static Bitmap picture(int size) {
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		// A fixed seed of 1 gives the same noisy pixels on every run. The noise keeps PNG from
		// compressing well, which BitmapUtilTest's 32 KB check relies on.
		Random random = new Random(1);
		for (int x = 0; x < size; x++) {
			for (int y = 0; y < size; y++) {
				bitmap.setPixel(x, y, Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256)));
			}
		}
		return bitmap;
	}

	@Test
	public void sharesSendOneRequestEachAndWeChatsAnswerReachesTheCallback() throws Exception {
		WeChatApi wechat = WeChatApi.getInstance();
		wechat.shareText("t", "m", 0, shareCallback);
		assertTrue(answer[0], answer[0].contains("尚未初始化完成"));
		wechat.init(game, null);
		// After init but without WeChat installed, sharing answers retCode 0.
		wechat.shareText("t", "m", 0, shareCallback);
		assertEquals("0 微信尚未安装，无法分享！", answer[0]);
		installWeChat();

		wechat.shareText("Title", "Hello", 0, shareCallback);
		WXMediaMessage text = sentMessage();
		assertEquals(WXMediaMessage.IMediaObject.TYPE_TEXT, text.mediaObject.type());
		assertEquals("Title Hello", text.title + " " + text.description);
		shareAnswer(BaseResp.ErrCode.ERR_OK);
		// ERR_OK maps to 1, a user cancel to 2 and an auth denial to 0.
		assertEquals("1 分享成功", answer[0]);

		wechat.shareWebpage("http://game.example/", "Web", "Page", 1, picture(64), shareCallback);
		WXMediaMessage web = sentMessage();
		assertEquals(WXMediaMessage.IMediaObject.TYPE_URL, web.mediaObject.type());
		// The webpage share carries thumbnail bytes taken from the bitmap.
		assertTrue(web.thumbData.length > 0);
		shareAnswer(BaseResp.ErrCode.ERR_USER_CANCEL);
		assertEquals("2 分享取消", answer[0]);

		wechat.shareImage("Img", "Pic", 0, picture(64), shareCallback);
		assertEquals(WXMediaMessage.IMediaObject.TYPE_IMAGE, sentMessage().mediaObject.type());
		shareAnswer(BaseResp.ErrCode.ERR_AUTH_DENIED);
		assertEquals("0 分享被拒绝", answer[0]);

		wechat.shareMiniProgram("http://game.example/", "gh_123", "/index", "Mini", "Prog", 0, picture(64), shareCallback);
		Bundle mini = awaitRequest(5000);
		// A mini-program request is read from raw Bundle keys. Its transaction starts with the
		// app-brand type and an underscore, followed by the username, path, type 0, title and
		// description.
		assertTrue(mini.getString("_wxapi_basereq_transaction").startsWith(WXMediaMessage.IMediaObject.TYPE_OPENSDK_APPBRAND + "_"));
		assertEquals("gh_123 /index 0", mini.getString("_wxminiprogram_username") + " " + mini.getString("_wxminiprogram_path") + " "
				+ mini.getInt("_wxminiprogram_type"));
		assertEquals("Mini Prog", mini.getString("_wxobject_title") + " " + mini.getString("_wxobject_description"));
	}

	@Test
	public void payChecksBuildsSignedOrderAndMapsWeChatsAnswer() throws Exception {
		WeChatPayApi pay = WeChatPayApi.getInstance();
		pay.pay(600, "Gems", "user-42", "trade-1", result -> answer[0] = result.getRetCode() + " " + result.getReason());
		assertTrue(answer[0], answer[0].contains("尚未初始化完成"));
		pay.init(game, null);
		// OtherPackageActivity reports a package with no pay entry activity, so pay is refused.
		// Re-initialising with game restores the normal package.
		Activity otherGame = Robolectric.buildActivity(OtherPackageActivity.class).setup().get();
		WeChatApi.getInstance().init(otherGame, null);
		pay.pay(600, "Gems", "user-42", "trade-1", result -> answer[0] = result.getRetCode() + " " + result.getReason());
		assertTrue(answer[0], answer[0].contains("暂不可用"));
		WeChatApi.getInstance().init(game, null);
		pay.pay(600, "Gems", "user-42", "trade-1", result -> answer[0] = result.getRetCode() + " " + result.getReason());
		assertTrue(answer[0], answer[0].contains("尚未安装"));

		installWeChat();
		// The online parameters must be in place before pay, because the merchant id, API key and
		// notify URL go into the order.
		awaitOnlineParameters();
		answer[0] = null;
		pay.pay(600, "钻石", "user-42", "trade-1", result -> answer[0] = result.getRetCode() + " " + result.getReason());
		Method build = WeChatPayApi.class.getDeclaredMethod("genProductArgs");
		build.setAccessible(true);
		// Calling genProductArgs through reflection rebuilds the order. Posting it through
		// HttpUtil.post shows the bytes as a server receives them, including the non-ASCII body.
		Map<String, String> order = Util.decodeXml(postedOrder((String) build.invoke(pay)));
		assertTrue(order.get("attach"), order.get("attach").contains("\"userdata\":\"user-42\""));
		assertEquals("600 trade-1 wx0000000000000001 1900000001 钻石", order.get("total_fee") + " " + order.get("out_trade_no") + " "
				+ order.get("appid") + " " + order.get("mch_id") + " " + order.get("body"));
		// The signature string joins the order's fields in name order as key=value pairs separated
		// by &, with key appended last. Its upper-case MD5 must equal sign.
		String signed = "appid=" + order.get("appid") + "&attach=" + order.get("attach") + "&body=钻石&mch_id=1900000001"
				+ "&nonce_str=" + order.get("nonce_str") + "&notify_url=http://pay.dataeye.example/wx/notify&out_trade_no=trade-1"
				+ "&spbill_create_ip=127.0.0.1&total_fee=600&trade_type=APP&key=" + WeChatApi.API_KEY;
		assertEquals(MD5.getMessageDigest(signed.getBytes("UTF-8")).toUpperCase(), order.get("sign"));
		// The order request itself gets no usable answer, so the callback reports the order
		// failure with retCode 0.
		awaitAnswer(answer);
		assertEquals("0 支付失败，获取订单信息失败，请稍后再试", answer[0]);

		// PayResp errCode 0 maps to retCode 1, -1 to 0 and -2 to 2.
		int[][] codes = { { 0, 1 }, { -1, 0 }, { -2, 2 } };
		for (int[] code : codes) {
			PayResp resp = new PayResp();
			resp.errCode = code[0];
			answer(resp, true);
			assertTrue(answer[0], answer[0].startsWith(code[1] + " "));
		}
	}

	/** the order as an order server receives it from HttpUtil.post, read as UTF-8 */
	private static String postedOrder(String entity) throws Exception {
		// A one-slot array lets the server's handler thread hand the body back.
		final byte[][] body = new byte[1][];
		// Port 0 picks a free port. The handler reads the whole body and replies 200 with no
		// response body, since a length of -1 means none.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			body[0] = exchange.getRequestBody().readAllBytes();
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		try {
			HttpUtil.post("http://127.0.0.1:" + server.getAddress().getPort() + "/pay/unifiedorder", entity);
		} finally {
			// The server is stopped without delay, even when the post throws.
			server.stop(0);
		}
		return new String(body[0], "UTF-8");
	}

	/** a game activity under another package, which has no wxapi.WXPayEntryActivity */
	public static class OtherPackageActivity extends Activity {
		@Override
		public String getPackageName() {
			return "com.other.game";
		}
	}
}
