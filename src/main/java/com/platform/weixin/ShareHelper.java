package com.platform.weixin;

import android.content.Context;
import android.util.Log;

import com.dorvetro.share.WeChatShare;

import newsdk.base.BaseSdk;
import newsdk.base.GameConfigObject;

import org.json.JSONObject;

/**
 * What BaseSdk.shareWeixin loads by name: registers WeChatShare with the game's WeChat app id
 * (config key wechat_appid) and hands each share to it.
 */
public class ShareHelper {

	private static final String TAG = "ShareHelper";

	/** Reports a successful share to the game; a failure is only logged. */
	private static final WeChatShare.WeChatShareCallBack CALLBACK = new WeChatShare.WeChatShareCallBack() {
		// One callback serves every share; the share type is not looked at.
		@Override
		public void shareSuccess(int type, String result) {
			BaseSdk.shareBack();
		}

		@Override
		public void shareFailed(int type, String result) {
			Log.w(TAG, "share failed: " + result);
		}
	};

	public static void initWX(Context context) {
		String appId = GameConfigObject.getInstance().get("wechat_appid");
		// A missing wechat_appid key registers with "".
		WeChatShare.Instance().register(context, appId == null ? "" : appId);
	}

	/**
	 * type: "text" (text), "image" (path of a local file), "netimage" (url of an image to download)
	 * or "webpage" (url, title, description and icon, an asset); scene: "timeline" for Moments,
	 * otherwise the chat session.
	 */
	public static void shareWeixin(JSONObject json) {
		WeChatShare share = WeChatShare.Instance();
		// Any scene other than "timeline", a missing one included, goes to the chat session.
		boolean timeline = "timeline".equals(json.optString("scene"));
		// optString gives "" for a missing key, so a missing or unknown type is shared as text.
		String type = json.optString("type");
		if ("image".equals(type)) {
			if (timeline) {
				share.shareLocalImageToTimeline(json.optString("path"), CALLBACK);
			} else {
				share.shareLocalImageToSession(json.optString("path"), CALLBACK);
			}
		} else if ("netimage".equals(type)) {
			if (timeline) {
				share.shareImageToTimeline(json.optString("url"), CALLBACK);
			} else {
				share.shareImageToSession(json.optString("url"), CALLBACK);
			}
		} else if ("webpage".equals(type)) {
			String url = json.optString("url");
			String title = json.optString("title");
			String description = json.optString("description");
			// icon names an asset, not a url.
			String icon = json.optString("icon");
			if (timeline) {
				share.shareWebPageToTimeline(url, title, description, icon, CALLBACK);
			} else {
				share.shareWebPageToSession(url, title, description, icon, CALLBACK);
			}
		} else if (timeline) {
			share.shareTextToTimeline(json.optString("text"), CALLBACK);
		} else {
			share.shareTextToSession(json.optString("text"), CALLBACK);
		}
	}
}
