/*
 * Sends text, images and web-page links to WeChat chats or the timeline through the WeChat SDK,
 * and reports failures to a caller-supplied callback. register sets the context and the IWXAPI, so
 * it must run before any share method. Each public share method stores its callback, checks that
 * WeChat is installed (and, for the timeline, the supported API level), builds a
 * SendMessageToWX.Req through shareText, shareImage or shareWebPage, sets the scene and sends it.
 * Network images take a detour: Task downloads the file off the main thread, then mHandler routes
 * the saved path to the session or timeline sender. Failures go through callBackMethod and the
 * static handler to the shared static callback.
 */
package com.dorvetro.share;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX.Req;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

public class WeChatShare{
	
	protected static final String tag = "WeChatShare";
	
	/**
	 * These codes serve twice: as mHandler message codes, and as decimal strings handed to Task,
	 * which parses them back into the message code.
	 */
	private static final int SHARE_NETIMAGE_SESSION = 200;
	private static final int SHARE_NETIMAGE_TIMELINE = 201;
	private static final int DOWNLOAD_NETIMAGE_ERROR_CODE = -200;
	
	/**
	 * Bundle key under which Task's saved file path reaches mHandler.
	 */
	private static final String NETIMAGEPATH = "NETIMAGEPATH";
	private static final String IMAGE_TOO_LARGE = "图片太大了,不能分享.";
	private static final String UNINSTALLED_WECHAT = "您未安装微信,不能分享,请下载最新版本微信.";
	private static final String DOWNLOAD_NETIMAGE_ERROR = "下载网络图片失败";
	private static final String LOCAL_IMAGE_ERROR = "图片不存在";
	private static final String WECHAT_UNSUPPORT_SHARETO_TIMELINE = "您安装的微信版本不支持分享到朋友圈,请下载最新版本微信.";
	
	/**
	 * Thumbnails are scaled to this width and height in pixels, ignoring the source aspect ratio.
	 */
	private static final int THUMB_SIZE = 150;
	/**
	 * Compared against getWXAppSupportAPI(); an installed app reporting a lower value is refused
	 * timeline shares.
	 */
	private static final int TIMELINE_SUPPORTED_VERSION = 553779201;
	/**
	 * Put in the bundle's "type" entry; the static handler calls shareSuccess only for
	 * WECHATSHARECALLBACKSUCCESS and shareFailed for any other value.
	 */
	public static final int WECHATSHARECALLBACKSUCCESS = 0;
	public static final int WECHATSHARECALLBACKERROE = -1;
	/**
	 * Message code the static handler acts on; other codes are ignored.
	 */
	public static final int WECHATSHARECALLBACK = 1000;
	
	private static WeChatShare instance = null;
	private Context context;
	/**
	 * Static and overwritten at the start of every public share call, so a later call replaces the
	 * callback that a pending download will report to.
	 */
	private static WeChatShareCallBack callback;
	private IWXAPI iwxapi;
	
	/**
	 * Created without a Looper argument, so it is bound to the looper of the thread that
	 * initialises this class; it relays callBackMethod's bundle to the current callback.
	 */
	public static Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what == WECHATSHARECALLBACK){
				Bundle bundle = msg.getData();
				int type = bundle.getInt("type", -1);
				String result = bundle.getString("result");
				if(type == WECHATSHARECALLBACKSUCCESS){
					callback.shareSuccess(type, result);
				}else{
					callback.shareFailed(type, result);
				}
			}
		};
	};
	
	/**
	 * Receives Task's result on the thread that created the instance and either reports a download
	 * failure or hands the saved file path to the matching sender.
	 */
	@SuppressLint("HandlerLeak") 
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			Bundle bundle = msg.getData();
		    switch (msg.what) {
		    case DOWNLOAD_NETIMAGE_ERROR_CODE:
		    	callBackMethod(WECHATSHARECALLBACKERROE, DOWNLOAD_NETIMAGE_ERROR);
		    	Toast.makeText(context, DOWNLOAD_NETIMAGE_ERROR, Toast.LENGTH_LONG).show();		
		    	break;
		    case SHARE_NETIMAGE_SESSION:
		    	shareDownloadedImageToSession(bundle.getString(NETIMAGEPATH));
				break;
		    case SHARE_NETIMAGE_TIMELINE:
		    	shareDownloadedImageToTimeline(bundle.getString(NETIMAGEPATH));
		    	break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Private so that Instance() is the only way to obtain an object.
	 */
	private WeChatShare(){
	}
	
	/**
	 * The lock makes concurrent first calls create only one instance; later calls return the same
	 * object with its context and IWXAPI from register.
	 */
	public static WeChatShare Instance(){
		synchronized (WeChatShare.class) {
			if(instance == null){
				instance = new WeChatShare();
			}
		}
		
		return instance;
	}
	
	//Bitmap转byte[]
	private byte[] bmpToByteArray(final Bitmap.CompressFormat format, final Bitmap bmp, int quality) {
		// The stream is in memory, so close() is only tidy-up; the bytes are already copied by
		// toByteArray.
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(format, quality, output);
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	//生成唯一id号
	private String buildTransaction(final String type){
		// Appends the current millisecond count to the type, for example "img" followed by that
		// count, so requests made in different milliseconds get different ids.
		return (type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis());
	}
	
	/**
	 * Posts instead of calling the callback directly, so the callback runs later on the handler's
	 * thread, after the current method has returned.
	 */
	private void callBackMethod(int type,String result){
		Message message = new Message();
		message.what = WECHATSHARECALLBACK;
		
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		bundle.putString("result", result);
		message.setData(bundle);

		handler.sendMessage(message);
	}
	
	private boolean isSupportShareToTimeline(){
		int wxSdkVersion = iwxapi.getWXAppSupportAPI();
		if(wxSdkVersion >= TIMELINE_SUPPORTED_VERSION){
			return true;
		}else{
			return false;
		}
	}
	
	private boolean isWeChatInstalled(){
		return iwxapi.isWXAppInstalled();
	}
	
	/**
	 * Returns null when the file cannot be decoded or the thumbnail cannot be made small enough;
	 * callers then send nothing. The full image goes by path, and only the thumbnail is embedded
	 * as bytes.
	 */
	private Req shareImage(String imagePath) {
		WXImageObject imageObj = new WXImageObject();
		imageObj.imagePath = imagePath;
		Bitmap bmp = BitmapFactory.decodeFile(imagePath);
		// A missing or unreadable file is reported as LOCAL_IMAGE_ERROR and nothing is sent.
		if (bmp == null) {
			callBackMethod(WECHATSHARECALLBACKERROE, LOCAL_IMAGE_ERROR);
			Toast.makeText(context, LOCAL_IMAGE_ERROR, Toast.LENGTH_LONG).show();
			return null;
		}
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imageObj;
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
		// The full bitmap is freed right after scaling, since only the thumbnail is needed from
		// here on.
		bmp.recycle();
		
		// PNG at quality 100 is tried first; while the bytes exceed 14000, JPEG is retried with
		// quality halved by integer division: 50, 25, 12, 6, 3, 1. When the next halving reaches 0
		// after those six tries, the share is abandoned with a toast.
		byte[] result = bmpToByteArray(Bitmap.CompressFormat.PNG,thumbBmp, 100);
		int quality = 100;
		while (result.length > 14000) {
			quality = quality/2;
			if (quality > 0) {
				result = bmpToByteArray(Bitmap.CompressFormat.JPEG,thumbBmp,quality);	
			}else {
				Toast.makeText(context, IMAGE_TOO_LARGE, Toast.LENGTH_LONG).show();
				return null;
			}
		}
		msg.thumbData = result;
		thumbBmp.recycle();
		Req req = new Req();
		req.transaction = buildTransaction("img");
		req.message = msg;
		return req;
	}
	
	/**
	 * Called from mHandler after a download; an empty path is reported as a download failure
	 * rather than a missing local file.
	 */
	private void shareDownloadedImageToSession(String imagePath) {
		if(!TextUtils.isEmpty(imagePath)){
			SendMessageToWX.Req shareImage = shareImage(imagePath);
			if(shareImage != null){
				shareImage.scene = SendMessageToWX.Req.WXSceneSession;
				iwxapi.sendReq(shareImage);
			}
		}else{
			callBackMethod(WECHATSHARECALLBACKERROE, DOWNLOAD_NETIMAGE_ERROR);
			Toast.makeText(context, DOWNLOAD_NETIMAGE_ERROR, Toast.LENGTH_LONG).show();
		}
	}
	
	private void shareDownloadedImageToTimeline(String imagePath) {
		if(!TextUtils.isEmpty(imagePath)){
			SendMessageToWX.Req shareImage = shareImage(imagePath);
			if(shareImage != null){
				shareImage.scene = SendMessageToWX.Req.WXSceneTimeline;
				iwxapi.sendReq(shareImage);
			}
		}else{
			callBackMethod(WECHATSHARECALLBACKERROE, DOWNLOAD_NETIMAGE_ERROR);
			Toast.makeText(context, DOWNLOAD_NETIMAGE_ERROR, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The same text goes into both the text object and the message description.
	 */
	private Req shareText(String shareText) {
		WXTextObject textObj = new WXTextObject();
		textObj.text = shareText;
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = shareText;
		Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("text");
		req.message = msg;
		return req;
	}
	
	/**
	 * Title and description are set only when non-empty. The icon is read as an app asset path; if
	 * it cannot be opened, the page is sent with no thumbnail.
	 */
	private Req shareWebPage(String url,String title,String description,String icon) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		if (!TextUtils.isEmpty(title)) {
			msg.title = title;
		}
		if (!TextUtils.isEmpty(description)) {
			msg.description = description;
		}
		
		InputStream sendImageFile = null; 
		try {
			sendImageFile = context.getAssets().open(icon);
		} catch (IOException e) {
			e.printStackTrace();
		}	
		
		if (sendImageFile != null) {
			Bitmap bitmap = BitmapFactory.decodeStream(sendImageFile);
			try {
				sendImageFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Same shrinking rule as in shareImage, but applied to the full asset bitmap without
			// scaling it first.
			byte[] result = bmpToByteArray(CompressFormat.PNG, bitmap, 100);
			int quality = 100;
			while (result.length > 14000) {
				quality = quality/2;
				if (quality > 0) {
					result = bmpToByteArray(CompressFormat.JPEG, bitmap, quality); 	
				}else {
					Toast.makeText(context, IMAGE_TOO_LARGE, Toast.LENGTH_LONG).show();
					return null;
				}
			}
			msg.thumbData = result;
		}
		Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		return req;
	}
	
	/**
	 * The URL is percent-decoded as UTF-8 before downloading, so an encoded URL is passed to URL
	 * in its decoded form; shareTo must be one of the SHARE_NETIMAGE codes as a string.
	 */
	public void downloadImageToLocal(String url,String shareTo) {
		try {
			new Task().execute(shareTo,URLDecoder.decode(url, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	public IWXAPI getIWXAPI(){
		return iwxapi;
	}
	
	/**
	 * Must run before any share method, since context and iwxapi are otherwise null.
	 */
	public void register(Context context,String appId){
		this.context = context;
		iwxapi = WXAPIFactory.createWXAPI(context, appId, false);
		iwxapi.registerApp(appId);
	}
	
	//分享网络图片到会话
	public void shareImageToSession(final String imageUrl,WeChatShareCallBack shareCallBack) {
		// The callback is stored before the checks so that the install failure below reaches this
		// caller.
		callback = shareCallBack;
		if(!isWeChatInstalled()){
			Toast.makeText(context, UNINSTALLED_WECHAT, Toast.LENGTH_LONG).show();
			callBackMethod(WECHATSHARECALLBACKERROE, UNINSTALLED_WECHAT);
			return;
		}
		
		// Only starts the download; the share itself happens later in mHandler once Task finishes.
		downloadImageToLocal(imageUrl, String.valueOf(SHARE_NETIMAGE_SESSION));
	}
	
	//分享网络图片到朋友圈
	public void shareImageToTimeline(final String imageUrl,WeChatShareCallBack shareCallBack) {
		callback = shareCallBack;
		if(!isWeChatInstalled()){
			Toast.makeText(context, UNINSTALLED_WECHAT, Toast.LENGTH_LONG).show();
			callBackMethod(WECHATSHARECALLBACKERROE, UNINSTALLED_WECHAT);
			return;
		}
		if(!isSupportShareToTimeline()){
			Toast.makeText(context, WECHAT_UNSUPPORT_SHARETO_TIMELINE, Toast.LENGTH_LONG).show();
			callBackMethod(WECHATSHARECALLBACKERROE, WECHAT_UNSUPPORT_SHARETO_TIMELINE);
			return;
		}
		
		downloadImageToLocal(imageUrl, String.valueOf(SHARE_NETIMAGE_TIMELINE));
	}
	
	//分享本地图片到会话
	public void shareLocalImageToSession(final String localImagePath,WeChatShareCallBack shareCallBack) {
		callback = shareCallBack;
		if(!isWeChatInstalled()){
			Toast.makeText(context, UNINSTALLED_WECHAT, Toast.LENGTH_LONG).show();
			callBackMethod(WECHATSHARECALLBACKERROE, UNINSTALLED_WECHAT);
			return;
		}
		// An empty path is reported as LOCAL_IMAGE_ERROR here, a missing file in shareImage.
		if(!TextUtils.isEmpty(localImagePath)){
			// An empty path is reported here; a path whose file cannot be decoded is reported
			// inside shareImage.
			SendMessageToWX.Req shareImage = shareImage(localImagePath);
			if(shareImage != null){
				shareImage.scene = SendMessageToWX.Req.WXSceneSession;
				iwxapi.sendReq(shareImage);
			}
		}else{
			callBackMethod(WECHATSHARECALLBACKERROE, LOCAL_IMAGE_ERROR);
			Toast.makeText(context, LOCAL_IMAGE_ERROR, Toast.LENGTH_LONG).show();
		}
	}
	
	
	//分享本地图片到朋友圈
	public void shareLocalImageToTimeline(final String localImagePath,WeChatShareCallBack shareCallBack) {
		callback = shareCallBack;
		if(!isWeChatInstalled()){
			Toast.makeText(context, UNINSTALLED_WECHAT, Toast.LENGTH_LONG).show();
			callBackMethod(WECHATSHARECALLBACKERROE, UNINSTALLED_WECHAT);
			return;
		}
		if(!isSupportShareToTimeline()){
			Toast.makeText(context, WECHAT_UNSUPPORT_SHARETO_TIMELINE, Toast.LENGTH_LONG).show();
			callBackMethod(WECHATSHARECALLBACKERROE, WECHAT_UNSUPPORT_SHARETO_TIMELINE);
			return;
		}
		if(!TextUtils.isEmpty(localImagePath)){
			SendMessageToWX.Req shareImage = shareImage(localImagePath);
			if(shareImage != null){
				shareImage.scene = SendMessageToWX.Req.WXSceneTimeline;
				iwxapi.sendReq(shareImage);
			}
		}else{
			callBackMethod(WECHATSHARECALLBACKERROE, LOCAL_IMAGE_ERROR);
			Toast.makeText(context, LOCAL_IMAGE_ERROR, Toast.LENGTH_LONG).show();
		}
	}
	
	//分享文本到会话
	public void shareTextToSession(final String shareText,WeChatShareCallBack shareCallBack) {
		callback = shareCallBack;
		if(!isWeChatInstalled()){
			Toast.makeText(context, UNINSTALLED_WECHAT, Toast.LENGTH_LONG).show();
			callBackMethod(WECHATSHARECALLBACKERROE, UNINSTALLED_WECHAT);
			return;
		}
		// shareText never returns null, so no null check is needed, unlike the image and web-page
		// paths.
		Req req = shareText(shareText);
		req.scene = SendMessageToWX.Req.WXSceneSession;
		iwxapi.sendReq(req);
	}
	
	//分享文本到朋友圈
	public void shareTextToTimeline(final String shareText,WeChatShareCallBack shareCallBack) {
		callback = shareCallBack;
		if(!isWeChatInstalled()){
			Toast.makeText(context, UNINSTALLED_WECHAT, Toast.LENGTH_LONG).show();
			callBackMethod(WECHATSHARECALLBACKERROE, UNINSTALLED_WECHAT);
			return;
		}
		if(!isSupportShareToTimeline()){
			Toast.makeText(context, WECHAT_UNSUPPORT_SHARETO_TIMELINE, Toast.LENGTH_LONG).show();
			callBackMethod(WECHATSHARECALLBACKERROE, WECHAT_UNSUPPORT_SHARETO_TIMELINE);
			return;
		}
		Req req = shareText(shareText);
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		iwxapi.sendReq(req);
	}
	
	//分享WEBPAGE到会话
	public void shareWebPageToSession(String url,String title,String content,String icon,WeChatShareCallBack shareCallBack) {
		callback = shareCallBack;
		if(!isWeChatInstalled()){
			Toast.makeText(context, UNINSTALLED_WECHAT, Toast.LENGTH_LONG).show();
			callBackMethod(WECHATSHARECALLBACKERROE, UNINSTALLED_WECHAT);
			return;
		}
		// A null result means the icon could not be shrunk enough; a toast has already been shown.
		Req result = shareWebPage(url, title, content, icon);
		if(result != null){
			result.scene = SendMessageToWX.Req.WXSceneSession;
			iwxapi.sendReq(result);
		}
	}
	
	//分享WEBPAGE到朋友圈
	public void shareWebPageToTimeline(String url,String title,String content,String icon,WeChatShareCallBack shareCallBack) {
		callback = shareCallBack;
		if(!isWeChatInstalled()){
			Toast.makeText(context, UNINSTALLED_WECHAT, Toast.LENGTH_LONG).show();
			callBackMethod(WECHATSHARECALLBACKERROE, UNINSTALLED_WECHAT);
			return;
		}
		if(!isSupportShareToTimeline()){
			Toast.makeText(context, WECHAT_UNSUPPORT_SHARETO_TIMELINE, Toast.LENGTH_LONG).show();
			callBackMethod(WECHATSHARECALLBACKERROE, WECHAT_UNSUPPORT_SHARETO_TIMELINE);
			return;
		}
		Req result = shareWebPage(url, title, content, icon);
		if(result != null){
			result.scene = SendMessageToWX.Req.WXSceneTimeline;
			iwxapi.sendReq(result);
		}
	}
	
	/**
	 * Downloads the image in the background and returns {shareTo, path} on success or null on any
	 * failure; onPostExecute then posts the outcome to mHandler.
	 */
	class Task extends AsyncTask<String, Void, String[]> {
		@Override
		protected String[] doInBackground(String... params) {
			String[] result = null;
			try {
				String shareTo = params[0];
				URL url = new URL(params[1]);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("GET");
				// Only the read is limited to ten seconds; no connect timeout is set.
				conn.setReadTimeout(10 * 1000);
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					File sdcardDir = Environment.getExternalStorageDirectory();
					// Every download reuses this one file name on external storage, deleting any
					// earlier copy before writing.
					String path = sdcardDir.getAbsolutePath() + "/weinxin_share.jpg";
					result = new String[2];
					File file = new File(path);
					if (file.exists()) {
						file.delete();
					}
					try (InputStream inputStream = conn.getInputStream();
							FileOutputStream fileOutputStream = new FileOutputStream(path)) {
						byte[] buffer = new byte[1024];
						// Copies in 1024-byte chunks until read returns -1 at end of stream;
						// try-with-resources closes both streams and the finally disconnects.
						while (true) {
							int len = inputStream.read(buffer);
							if (len == -1) {
								break;
							}
							fileOutputStream.write(buffer, 0, len);
						}
					} finally {
						conn.disconnect();
					}
					// Filled only after the copy completes; an exception during the copy skips
					// these lines and the catch below returns null.
					result[0] = shareTo;
					result[1] = path;
				} else {
					Log.d(tag, "response code = "+conn.getResponseCode()+" server error");
					result = null;
				}
			} catch (Exception e) {
				Log.d(tag, "error = "+e.toString());
				e.printStackTrace();
				result = null;
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(String[] result) {
			// Runs on the main thread; anything other than a two-element result, including null,
			// becomes DOWNLOAD_NETIMAGE_ERROR_CODE.
			if ((result != null) && (result.length == 2)) {
				Message msg = new Message();
				// Turns "200" or "201" back into the message code that selects the session or
				// timeline sender in mHandler.
				msg.what = Integer.parseInt(result[0]);
				Bundle bundle = new Bundle();
				bundle.putString(NETIMAGEPATH, result[1]);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			} else {
				Message msg = new Message();
				msg.what = DOWNLOAD_NETIMAGE_ERROR_CODE;
				mHandler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * The type argument carries the result code from the bundle and result carries the message
	 * text.
	 */
	public static abstract class WeChatShareCallBack{
		public abstract void shareSuccess(int type,String result);
		public abstract void shareFailed(int type,String result);
	}
}
