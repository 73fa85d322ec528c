/*
 * Collects game analytics events on Android, keeps each in a local table through T_GameInfoDao and
 * posts it to a log server, deleting the stored row once the server answers with error_code 0.
 * Init has to run first: it sets the app, channel and version, opens the DAO, picks the online
 * URL, starts a Timer and sets the appInit flag that every event method checks. Each event method
 * builds a pipe-delimited text, wraps it in a GameInfoBean and passes it to SendAllData, which
 * signs the request with an MD5 over the sorted parameters plus the secret and posts it
 * asynchronously. MyTimerTask resends all stored rows ten seconds after Init and again whenever a
 * reply carries a positive delay. Account, level and start times are shared fields that some event
 * methods write and others read.
 */
package com.game.count.platform;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.game.count.platform.bean.GameInfoBean;
import com.game.count.platform.cons.Urls;
import com.game.count.platform.db.dao.T_GameInfoDao;
import com.game.count.platform.http.HttpRequestParamManager;
import com.game.count.platform.https.HttpRequest;
import com.game.count.platform.https.HttpRequestListener;
import com.game.count.platform.https.HttpResult;
import com.game.count.platform.task.TaskManager;
import com.game.count.platform.utils.DeviceUuidFactory;
import com.game.count.platform.utils.NetInfoParams;
import com.game.count.platform.utils.PhoneInfo;
import com.game.count.platform.utils.UrlUtil;
import com.game.count.platform.utils.WaderDebug;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;

import org.json.JSONObject;

public class GameCountPlatform {

	/**
	 * Lazily created by getInstance with the no-argument constructor, so the context stays null
	 * until Init or setContext supplies one.
	 */
	private static GameCountPlatform m_instance = null;
	private Context m_Context = null;
	private String m_appId = "";
	private String m_channelId = "";
	private String m_appVersion = "";
	private String m_accountId = "";
	/**
	 * Last level passed to OnAccountSet, OnLevelSet, OnMissionBegin or OnTaskBegin;
	 * OnChargeRequest and OnMissionBegin send it.
	 */
	private int m_level = 0;
	/**
	 * Becomes true only when Init receives a non-null, non-empty appId; until then every event
	 * method only logs the not-initialised message and sends nothing.
	 */
	private boolean appInit = false;

	public TaskManager taskManager = null;
	/**
	 * Start times in epoch seconds, set by OnMissionBegin, OnTaskBegin and OnStart, and read back
	 * by the matching completion or OnEnd event; each stays 0 if its begin call never ran.
	 */
	private long missionStartTime = 0;
	private long taskStartTime = 0;
	private long onStartTime = 0;

	/**
	 * Empty until SdkDebug runs; Init calls SdkDebug(false), so a later SdkDebug(true) is needed
	 * to switch to the debug URL.
	 */
	public String BASE_LOG_URL = "";

	private boolean debug = false; // true：sdk的调试模式，即 连接测试服务器
									// false：sdk的非调试模式，即 连接正式服务器

	private String API_SECRET = "YOUR_API_SECRET";

	/**
	 * Created in Init; SendAllData and MyTimerTask dereference it, so neither may run before Init.
	 */
	T_GameInfoDao t_GameDao;

	/**
	 * One Timer serves both the first flush scheduled by Init and every delayed flush a server
	 * reply schedules, so those flushes run one after another on its single thread.
	 */
	Timer sendTimer;

	/** True from the scheduling of a flush that a reply's delay asks for until it runs. */
	private volatile boolean delayedFlushPending;

	private GameCountPlatform() {
	}

	private GameCountPlatform(Context context) {
		this.m_Context = context;
	}

	public static GameCountPlatform getInstance() {
		if (m_instance == null)
			m_instance = new GameCountPlatform();
		return m_instance;
	}

	public void setContext(Context ct) {
		this.m_Context = ct;
	}

	public Context getContext() {
		return this.m_Context;
	}

	public void setAppId(String appid) {
		this.m_appId = appid;
	}

	public String getAppId() {
		return this.m_appId;
	}

	public void setChannelId(String channelid) {
		this.m_channelId = channelid;
	}

	public String getChannelId() {
		return this.m_channelId;
	}

	public void setAppVersion(String appver) {
		this.m_appVersion = appver;
	}

	public String getAppVersion() {
		return this.m_appVersion;
	}

	/**
	 * loginSDK的调试模式函数
	 *
	 * @param isdebug
	 *            true：sdk的调试模式，即 连接测试服务器 , false：sdk的非调试模式，即 连接正式服务器
	 */
	public void SdkDebug(boolean isdebug) {
		// debug模块切换，在此改变全局变量debug的值即可
		debug = isdebug;

		// Only the URL depends on the flag; signing and storage behave the same in both modes.
		if (debug) {
			// 使用debug环境
			BASE_LOG_URL = Urls.DEBUG_LOG_URL;
		} else {
			// 使用现网环境
			BASE_LOG_URL = Urls.ONLINE_LOG_URL;
		}
	}

	public void Init(Activity activity, String appID, String channelId,
			String appVersion) {

		// Forces the online URL on each Init, overriding any SdkDebug(true) made earlier.
		SdkDebug(false);

		this.m_Context = activity;
		this.m_appId = appID;
		this.m_channelId = channelId;
		this.m_appVersion = appVersion;

		// The DAO is built before the timer is scheduled and before the Init event is sent, since
		// both use it.
		this.t_GameDao = new T_GameInfoDao(this.m_Context);

		sendTimer = new Timer();
		try {
			// One-shot first flush ten seconds after Init; later flushes happen only when a reply
			// asks for one.
			sendTimer.schedule(new MyTimerTask(), 10 * 1000);
		} catch (Exception e) {
		}

		if (m_appId == null || m_appId.equals("")) {
			Toast.makeText(activity, "AppId为空", Toast.LENGTH_SHORT).show();
		} else {
			appInit = true;
		}

		String dataStr = "";

		if (appInit) {

			// Init text layout:
			// Init|channel|version|type|height*width|release|network|provider|time|uuid, the part
			// after the version coming from getPhoneInfo.
			dataStr = "Init|" + m_channelId + "|" + appVersion + "|"
					+ getPhoneInfo();

			GameInfoBean bean = new GameInfoBean();
			bean.setAppId(m_appId);
			bean.setEventId("Init");
			bean.setEventContext(dataStr);
			bean.setEventTime(String.valueOf(getTime()));
			// r is 1 for every live event; only MyTimerTask sends 0, for stored rows older than
			// five minutes.
			SendAllData(bean, 1);

		} else {
			NoInitToast();
		}

		WaderDebug.sys("GameCount", dataStr);
	}

	private String getPhoneType() {
		String phone_type = "";
		try {
			phone_type = PhoneInfo.getInstance(getContext()).getPhoneType();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return phone_type;
	}

	private String getHeight() {
		String height = "";
		try {
			// The context is cast to Activity; a context set through setContext that is not an
			// Activity throws, the catch logs it and the value stays empty.
			height = PhoneInfo.getInstance(getContext()).getHeight(
					(Activity) getContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return height;
	}

	private String getWidth() {
		String width = "";
		try {
			width = PhoneInfo.getInstance(getContext()).getWidth(
					(Activity) getContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return width;
	}

	private String getRelease() {
		String release = "";
		try {
			release = PhoneInfo.getInstance(getContext()).getRelease();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return release;
	}

	private String getTypeName() {
		String typeName = "";
		try {
			typeName = NetInfoParams.getInstance(getContext()).getTypeName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return typeName;
	}

	private String getProvidersName() {
		String providersName = "";
		try {
			providersName = PhoneInfo.getInstance(getContext())
					.getProvidersName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return providersName;
	}

	private String getPhoneInfo() {

		// Each piece falls back to an empty string on failure, so the field count stays fixed,
		// e.g. "|*|||||1700000000|uuid" when every lookup fails.
		return getPhoneType() + "|" + getHeight() + "*" + getWidth()
				+ "|" + getRelease() + "|" + getTypeName() + "|"
				+ getProvidersName() + "|" + getTime() + "|" + getUuid();
	}

	public void OnStart() {
		String dataStr = "";
		if (appInit) {

			onStartTime = getTime();

			dataStr = "OnStart|" + m_channelId + "|" + getTime() + "|"
					+ getUuid();

			GameInfoBean bean = new GameInfoBean();
			bean.setAppId(m_appId);
			bean.setEventId("OnStart");
			bean.setEventContext(dataStr);
			bean.setEventTime(String.valueOf(getTime()));
			SendAllData(bean, 1);

		} else {
			NoInitToast();
		}

		WaderDebug.sys("GameCount", dataStr);
	}

	public void OnEnd() {
		String dataStr = "";
		if (appInit) {

			// onStartTime is whatever the last OnStart stored, or 0 if it never ran.
			dataStr = "OnEnd|" + m_channelId + "|" + m_accountId + "|"
					+ onStartTime + "|" + getTime() + "|" + getUuid();

			GameInfoBean bean = new GameInfoBean();
			bean.setAppId(m_appId);
			bean.setEventId("OnEnd");
			bean.setEventContext(dataStr);
			bean.setEventTime(String.valueOf(getTime()));
			SendAllData(bean, 1);

		} else {
			NoInitToast();
		}

		WaderDebug.sys("GameCount", dataStr);
	}

	public void CreateAccount(String accountId, String accountName) {
		// Set before the appInit check, so the account id is kept even when the event itself is
		// not sent.
		m_accountId = accountId;
		String dataStr = "";
		if (appInit) {

			dataStr = "CreateAccount|" + m_channelId + "|" + accountId + "|"
					+ getTime() + "|" + getUuid() + "|" + accountName;

			GameInfoBean bean = new GameInfoBean();
			bean.setAppId(m_appId);
			bean.setEventId("CreateAccount");
			bean.setEventContext(dataStr);
			bean.setEventTime(String.valueOf(getTime()));
			SendAllData(bean, 1);

		} else {
			NoInitToast();
		}

		WaderDebug.sys("GameCount", dataStr);
	}

	public void OnAccountSet(String accountId, int level, String missionID,
			double[] virtualCurrencyAmount, int[] virtualCurrencyType) {
		m_accountId = accountId;
		String dataStr = "";
		String str = "";
		if (appInit) {

			m_level = level;

			// The loop runs over virtualCurrencyType, so virtualCurrencyAmount must be at least as
			// long; types {1,2} with amounts {10.0,5.5} give "1|10.0|2|5.5".
			for (int i = 0; i < virtualCurrencyType.length; i++) {
				str += virtualCurrencyType[i] + "|"
						+ virtualCurrencyAmount[i] + "|";
			}

			// Removes the single trailing separator the loop leaves; with empty arrays str stays
			// "".
			if (str.endsWith("|")) {
				str = str.substring(0, str.length() - 1);
			}

			dataStr = "OnAccountSet|" + m_channelId + "|" + accountId + "|"
					+ getTime() + "|" + level + "|" + missionID + "|"
					+ getUuid() + "|" + str;

			GameInfoBean bean = new GameInfoBean();
			bean.setAppId(m_appId);
			bean.setEventId("OnAccountSet");
			bean.setEventContext(dataStr);
			bean.setEventTime(String.valueOf(getTime()));
			SendAllData(bean, 1);

		} else {
			NoInitToast();
		}

		WaderDebug.sys("GameCount", dataStr);
	}

	public void OnLevelSet(int level) {
		String dataStr = "";
		if (appInit) {

			m_level = level;

			dataStr = "OnLevelSet|" + m_channelId + "|" + m_accountId + "|"
					+ getTime() + "|" + level;

			GameInfoBean bean = new GameInfoBean();
			bean.setAppId(m_appId);
			bean.setEventId("OnLevelSet");
			bean.setEventContext(dataStr);
			bean.setEventTime(String.valueOf(getTime()));
			SendAllData(bean, 1);

		} else {
			NoInitToast();
		}

		WaderDebug.sys("GameCount", dataStr);
	}

	public void OnChargeRequest(String orderId, String iapId,
			double currencyAmount, int currencyType, int paymentType) {
		String dataStr = "";
		if (appInit) {

			// Uses the stored m_level and m_accountId rather than parameters, so they reflect the
			// latest account and level calls.
			dataStr = "OnChargeRequest|" + m_channelId + "|" + m_accountId
					+ "|" + orderId + "|" + iapId + "|" + currencyAmount + "|"
					+ currencyType + "|" + paymentType + "|" + getTime() + "|"
					+ m_level + "|" + getUuid();

			GameInfoBean bean = new GameInfoBean();
			bean.setAppId(m_appId);
			bean.setEventId("OnChargeRequest");
			bean.setEventContext(dataStr);
			bean.setEventTime(String.valueOf(getTime()));
			SendAllData(bean, 1);

		} else {
			NoInitToast();
		}

		WaderDebug.sys("GameCount", dataStr);
	}

	public void OnChargeFinished(String orderId, int status) {
		String dataStr = "";
		if (appInit) {

			dataStr = "OnChargeFinished|" + orderId + "|" + status + "|"
					+ getTime();

			GameInfoBean bean = new GameInfoBean();
			bean.setAppId(m_appId);
			bean.setEventId("OnChargeFinished");
			bean.setEventContext(dataStr);
			bean.setEventTime(String.valueOf(getTime()));
			SendAllData(bean, 1);

		} else {
			NoInitToast();
		}

		WaderDebug.sys("GameCount", dataStr);
	}

	public void OnReward(int type, double number, String reason) {
		String dataStr = "";
		if (appInit) {

			dataStr = "OnReward|" + m_channelId + "|" + m_accountId + "|"
					+ getTime() + "|" + number + "|" + type + "|" + reason;

			GameInfoBean bean = new GameInfoBean();
			bean.setAppId(m_appId);
			bean.setEventId("OnReward");
			bean.setEventContext(dataStr);
			bean.setEventTime(String.valueOf(getTime()));
			SendAllData(bean, 1);

		} else {
			NoInitToast();
		}

		WaderDebug.sys("GameCount", dataStr);
	}

	public void OnPurchase(String item, int itemNumber,
			double priceInVirtualCurrency, int virtualCurrencyType, int level,
			String missionid) {
		String dataStr = "";
		if (appInit) {

			dataStr = "OnPurchase|" + m_channelId + "|" + m_accountId + "|"
					+ getTime() + "|" + priceInVirtualCurrency + "|"
					+ virtualCurrencyType + "|" + item + "|" + itemNumber + "|"
					+ level + "|" + missionid;

			GameInfoBean bean = new GameInfoBean();
			bean.setAppId(m_appId);
			bean.setEventId("OnPurchase");
			bean.setEventContext(dataStr);
			bean.setEventTime(String.valueOf(getTime()));
			SendAllData(bean, 1);

		} else {
			NoInitToast();
		}

		WaderDebug.sys("GameCount", dataStr);
	}

	public void OnUseItem(String item, int itemNumber, String usetime,
			String missionid, int level) {
		String dataStr = "";
		if (appInit) {

			dataStr = "OnUse|" + m_channelId + "|" + m_accountId + "|"
					+ getTime() + "|" + item + "|" + itemNumber + "|" + usetime
					+ "|" + missionid + "|" + level;

			GameInfoBean bean = new GameInfoBean();
			bean.setAppId(m_appId);
			bean.setEventId("OnUse");
			bean.setEventContext(dataStr);
			bean.setEventTime(String.valueOf(getTime()));
			SendAllData(bean, 1);

		} else {
			NoInitToast();
		}

		WaderDebug.sys("GameCount", dataStr);
	}

	public void OnMissionIDSet(String missionID) {
		String dataStr = "";
		if (appInit) {

			dataStr = "OnMissionIDSet|" + m_channelId + "|" + m_accountId + "|"
					+ getTime() + "|" + missionID;

			GameInfoBean bean = new GameInfoBean();
			bean.setAppId(m_appId);
			bean.setEventId("OnMissionIDSet");
			bean.setEventContext(dataStr);
			bean.setEventTime(String.valueOf(getTime()));
			SendAllData(bean, 1);

		} else {
			NoInitToast();
		}

		WaderDebug.sys("GameCount", dataStr);
	}

	public void OnMissionBegin(String missionID, String type, int level) {
		String dataStr = "";
		if (appInit) {

			m_level = level;

			missionStartTime = getTime();

			dataStr = "OnMissionBegin|" + m_channelId + "|" + m_accountId + "|"
					+ m_level + "|" + getTime() + "|" + missionID + "|" + type;

			GameInfoBean bean = new GameInfoBean();
			bean.setAppId(m_appId);
			bean.setEventId("OnMissionBegin");
			bean.setEventContext(dataStr);
			bean.setEventTime(String.valueOf(getTime()));
			SendAllData(bean, 1);

		} else {
			NoInitToast();
		}

		WaderDebug.sys("GameCount", dataStr);
	}

	public void OnMissionCompleted(String missionID, int status, String reason) {
		String dataStr = "";
		if (appInit) {

			// missionStartTime comes from the last OnMissionBegin, whichever mission it was for.
			dataStr = "OnMissionCompleted|" + m_channelId + "|" + m_accountId
					+ "|" + missionStartTime + "|" + getTime() + "|"
					+ missionID + "|" + status + "|" + reason;

			if (status == 2) {
				dataStr = dataStr + "|" + reason;
			}

			GameInfoBean bean = new GameInfoBean();
			bean.setAppId(m_appId);
			bean.setEventId("OnMissionCompleted");
			bean.setEventContext(dataStr);
			bean.setEventTime(String.valueOf(getTime()));
			SendAllData(bean, 1);

		} else {
			NoInitToast();
		}

		WaderDebug.sys("GameCount", dataStr);
	}

	public void OnTaskBegin(String taskID, String type, int level) {
		String dataStr = "";
		if (appInit) {

			m_level = level;

			taskStartTime = getTime();

			dataStr = "OnTaskBegin|" + m_channelId + "|" + m_accountId + "|"
					+ level + "|" + getTime() + "|" + taskID + "|" + type;

			GameInfoBean bean = new GameInfoBean();
			bean.setAppId(m_appId);
			bean.setEventId("OnTaskBegin");
			bean.setEventContext(dataStr);
			bean.setEventTime(String.valueOf(getTime()));
			SendAllData(bean, 1);

		} else {
			NoInitToast();
		}

		WaderDebug.sys("GameCount", dataStr);
	}

	public void OnTaskCompleted(String taskID, int status, String reason) {
		String dataStr = "";
		if (appInit) {

			// taskStartTime comes from the last OnTaskBegin, whichever task it was for.
			dataStr = "OnTaskCompleted|" + m_channelId + "|" + m_accountId
					+ "|" + taskStartTime + "|" + getTime() + "|" + taskID
					+ "|" + status + "|" + reason;

			if (status == 2) {
				dataStr = dataStr + "|" + reason;
			}

			GameInfoBean bean = new GameInfoBean();
			bean.setAppId(m_appId);
			bean.setEventId("OnTaskCompleted");
			bean.setEventContext(dataStr);
			bean.setEventTime(String.valueOf(getTime()));
			SendAllData(bean, 1);

		} else {
			NoInitToast();
		}

		WaderDebug.sys("GameCount", dataStr);
	}

	public void OnEvent(String eventID, String[] keys, String[] values,
			int count) {
		Map<String, String> map = new HashMap<String, String>();

		// Reads exactly count pairs, so both arrays need at least count elements; a repeated key
		// keeps its last value.
		for (int i = 0; i < count; i++) {
			map.put(keys[i], values[i]);
		}

		OnEvent(eventID, map);
	}

	public void OnEvent(String eventID, Map<String, String> parameters) {

		String dataStr = "";
		String mapStr = "";
		if (appInit) {

			// A null or empty map sends nothing, and the debug log then prints an empty string.
			if (parameters != null && parameters.size() > 0) {

				// HashMap iteration order is not fixed, so the key|value pairs may reach the
				// server in any order.
				for (Map.Entry<String, String> entry : parameters.entrySet()) {
					mapStr = mapStr + entry.getKey() + "|" + entry.getValue()
							+ "|";
				}

				if (mapStr.endsWith("|")) {
					mapStr = mapStr.substring(0, mapStr.length() - 1);
				}

				// The size field counts map entries after duplicate keys have merged.
				dataStr = "OnEvent|" + m_channelId + "|" + m_accountId + "|"
						+ eventID + "|" + parameters.size() + "|" + getTime()
						+ "|" + mapStr;

				GameInfoBean bean = new GameInfoBean();
				bean.setAppId(m_appId);
				bean.setEventId("OnEvent");
				bean.setEventContext(dataStr);
				bean.setEventTime(String.valueOf(getTime()));
				SendAllData(bean, 1);

			}

		} else {
			NoInitToast();
		}

		WaderDebug.sys("GameCount", dataStr);
	}

	private String DataFormat(String data) {

		// Wraps one event as a one-element JSON array of a string, with backslashes and quotes
		// in the event text escaped.
		data = "[\"" + UrlUtil.escape(data) + "\"]";

		return data;
	}

	/**
	 * Joins event texts with the separator "," so that wrapping the result in [" and "] gives a
	 * JSON string array; for texts a and b it returns a","b, and "" for an empty list.
	 */
	private String DataFormatEx(ArrayList<GameInfoBean> list) {

		String str = "";

		for (GameInfoBean gameInfoBean : list) {
			str = str + gameInfoBean.getEventContext() + "\",\"";
		}

		if (str.endsWith("\",\"")) {
			str = str.substring(0, str.length() - 3);
		}
		return str;
	}

	/**
	 * Age in whole minutes by integer division: an event 359 seconds old gives 5, one 360 seconds
	 * old gives 6.
	 */
	private Long CheckTime(String timestamp) {
		return (getTime() - Long.parseLong(timestamp)) / 60;
	}

	private void SendAllData(final GameInfoBean dataInfo, int r) {

		// A new event has no row Id yet and is always stored, even when another event of the same
		// id was stored in the same second; insertEvent gives it the Id that the delete below uses.
		GameInfoBean selectBean = t_GameDao.queryEvent(
				dataInfo.getEventId(), dataInfo.getEventTime());

		if (null == selectBean || null == dataInfo.getId()) {
			t_GameDao.insertEvent(dataInfo);
		}

		// The same four entries go into both the request and signMap, so the signature "c" covers
		// exactly what is posted.
		HttpRequestParamManager requestParamManager = new HttpRequestParamManager();
		Map<String, String> signMap = new HashMap<String, String>();

		requestParamManager.add("appId", m_appId);
		requestParamManager.add("ts", dataInfo.getEventTime());
		requestParamManager.add("r", r + "");
		requestParamManager.add("data",DataFormat(dataInfo.getEventContext()));

		signMap.put("appId", m_appId);
		signMap.put("ts", dataInfo.getEventTime());
		signMap.put("r", r + "");
		signMap.put("data", DataFormat(dataInfo.getEventContext()));

		// The signature is computed only after all four values are set; any parameter added later
		// would not be covered by it.
		requestParamManager.add("c", getSign(signMap));

		HttpRequest request = new HttpRequest(new HttpRequestListener() {

			@Override
			public void onResult(HttpResult result) {
				// Failed transfers leave the row stored, so the next flush retries it.
				if (result.code == HttpResult.TASK_RESULT_OK) {
					try {
						JSONObject json = new JSONObject((String) result.obj);

						// optInt returns 0 for a missing key, so a reply without error_code counts
						// as accepted and the row is deleted, and a reply without delay schedules
						// nothing.
						int error_code = json.optInt("error_code");
						int delay = json.optInt("delay");

						if (error_code == 0) {

							System.out.println("android logcat delete eventId "
									+ dataInfo.getEventId() + " eventTime "
									+ dataInfo.getEventTime());

							t_GameDao.deleteEvent(dataInfo.getEventId(),
									dataInfo.getEventTime(), dataInfo.getId());
						}

						// A positive delay from the server schedules one more flush after that
						// many seconds, on the same Timer, unless one is already pending, so the
						// replies to one flush bring one flush, not one each.
						if (delay > 0 && !delayedFlushPending) {
							delayedFlushPending = true;
							sendTimer.schedule(new MyTimerTask(), delay * 1000);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		// Runs asynchronously; SendAllData returns before the reply, and the listener does the
		// delete and the rescheduling later.
		request.execute(BASE_LOG_URL, requestParamManager, "POST");
	}

	/**
	 * 设置debug log
	 */
	public void debugLog(boolean isDebugMode) {
		WaderDebug.setIsDebugMode(isDebugMode);
	}

	private void NoInitToast() {
		WaderDebug.e("GameCount", "SDK未初始化，请调用Init接口");
	}

	/**
	 * Epoch seconds cast to int; every eventTime and timestamp in the event texts uses this unit.
	 */
	private int getTime() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	private String getUuid() {
		return DeviceUuidFactory.getUUID(getContext()).toString();
	}

	/**
	 * Sorted keys are joined as key=value with no separator and the secret appended before
	 * hashing, e.g. appId=Xdata=Dr=1ts=T plus the secret.
	 */
	private String getSign(Map<String, String> map) {

		String sign = "";
		String signStr = "";

		Set<String> keySet = map.keySet();
		TreeSet<String> treeSet = new TreeSet<String>(keySet);

		for (String key : treeSet) {
			signStr = signStr + key + "=" + map.get(key);
		}

		signStr = signStr + API_SECRET;

		sign = MD5(signStr);

		System.out.println("sign=" + sign);

		return sign;
	}

	/**
	 * Hex-encodes the 16-byte MD5 digest of the default-charset bytes as 32 lowercase characters;
	 * any exception yields null.
	 */
	public final String MD5(String s) {
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'a', 'b', 'c', 'd', 'e', 'f' };
		try {
			byte[] btInput = s.getBytes();
			// 获得MD5摘要算法的 MessageDigest 对象
			MessageDigest mdInst = MessageDigest.getInstance("MD5");
			// 使用指定的字节更新摘要
			mdInst.update(btInput);
			// 获得摘要
			byte[] md = mdInst.digest();
			// 把摘要转换成十六进制的字符串形式
			int j = md.length;
			char str[] = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				byte byte0 = md[i];
				// The byte widens to a sign-extended int, and masking after >>> 4 keeps only the
				// high nibble: byte -1 gives 15, written as 'f'.
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			return new String(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * A missing file is created empty first, so a new path reads back as "".
	 */
	public String readFile2String(String filePath) {
		File file = new File(filePath);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return readFile2String(file);
	}

	public String readFile2String(File file) {
		String str = null;
		try (BufferedInputStream bis = new BufferedInputStream(
					new FileInputStream(file))) {
			// Sizes the buffer by available() and reads once; any exception makes the method
			// return null.
			byte[] buff = new byte[bis.available()];
			bis.read(buff);
			str = new String(buff);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return str;
	}

	/**
	 * Creates the file if it is missing, then delegates to the File overload, which replaces any
	 * existing content.
	 */
	public void writeString2File(String content, String filePath) {
		File file = new File(filePath);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		writeString2File(content, file);
	}

	/**
	 * Overwrites the whole file using the platform default charset. The stream is closed even
	 * when the write throws.
	 */
	public void writeString2File(String content, File file) {
		try (BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(file))) {

			byte[] bytes = content.getBytes();
			bos.write(bytes);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A one-shot flush of all stored events; each scheduling needs a new instance, as Init and the
	 * reply listener create.
	 */
	private class MyTimerTask extends TimerTask {

		@Override
		public void run() {
			System.out.println("android logcat MyTimerTask");
			// Cleared before sending, so replies to this flush may schedule the next one.
			delayedFlushPending = false;

			try {
				// Offline runs send nothing and schedule nothing, so stored rows then wait until a
				// reply delay or a new Init schedules another flush.
				if (NetInfoParams.getInstance(m_Context)
						.isConnected()) {

					// Each stored row is sent as its own request; SendAllData inserts a row again
					// only when its Id is null or the query does not find it.
					ArrayList<GameInfoBean> infoList = t_GameDao
							.selectALL();

					WaderDebug.sys("GameCount", infoList.size() + "条");

					if (infoList.size() > 0) {
						for (GameInfoBean info : infoList) {
							// Each row's resend flag is decided by its own age. CheckTime returns
							// minutes, so a row older than 5 minutes goes out with r=0; otherwise
							// with r=1.
							if (CheckTime(info.getEventTime()) > 5) {
								SendAllData(info, 0);
							} else {
								SendAllData(info, 1);
							}
						}

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

}
