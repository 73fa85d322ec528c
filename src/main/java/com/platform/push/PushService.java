/*
 * Runs a background service that shows status-bar notifications from two sources: local pushes
 * scheduled by time and kept in a database, and JSON messages received over UDP from a configured
 * server. Bound clients use the IPush binder to add, cancel or clear pushes and to set the server
 * identity and address, which are saved to preferences and reloaded in onCreate. Scheduled pushes
 * live in both pushData and the database, and each gets a delayed runnable on mainHandler that
 * shows the notification and then deletes the push from both. The UDP client sends an identity
 * heartbeat from its own send thread, reads replies on a read thread and hands them to
 * mainHandler. Ids from replies wait in receivedids until a later send returns them to the server.
 */
package com.platform.push;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.game.count.platform.utils.DeviceUuidFactory;
import com.platform.net.udp.IUDPClient;
import com.platform.push.db.PushDB;
import com.platform.push.db.PushData;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class PushService extends Service {

	private static final String TAG = "android logcat BTPushService ";

	private static final int NOTIFYMESSAGE = 0;

	private static final int UDP_RECEIVE_DATA = 1;

	/**
	 * Heartbeat interval in milliseconds: 1000 * 60 * 2 = 120000, so one identity message every
	 * two minutes after the first, which goes out at once.
	 */
	private int tickTime = 1000 * 60 * 2;

	String serverid = "";

	String platform = "";

	String appid = "";

	String pid = "";

	String type = "";

	String ip = "";

	/**
	 * Used both as the local port the UDP socket binds to and as the server port that packets are
	 * sent to; 0 means no server is configured, and startUDPClient then does nothing.
	 */
	int port = 0;

	String devId = "";

	private PushDB db = null;

	private IUDPClient udpClient = null;

	private NotificationManager pushNotificationManager = null;

	// Binder threads and the main thread both reach this map.
	private Map<String, PushData> pushData = new ConcurrentHashMap<String, PushData>();

	/**
	 * Server message ids not yet acknowledged, filled on the main thread and drained on the send
	 * thread.
	 */
	final Queue<String> receivedids = new ConcurrentLinkedQueue<String>();
	/**
	 * Set first in onCreate, since queryUserData and initUdpPush read and write through it.
	 */
	SharedPreferences preferences = null;

	/**
	 * Created without a looper argument while the service is constructed, so it runs on the main
	 * thread; NOTIFYMESSAGE carries a due PushData and every other code carries a raw UDP reply
	 * string.
	 */
	private Handler mainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == NOTIFYMESSAGE) {
				PushData data = (PushData) msg.obj;
				notifyMessage(data);
			} else {
				try {
					JSONObject obj = new JSONObject((String) msg.obj);
					JSONObject aps = obj.optJSONObject("aps");
					JSONObject ext = obj.optJSONObject("ext");
					if (aps != null) {
						String alert = aps.optString("alert", null);
						if (alert != null) {
							// nextInt(1000) gives 0..999, so ids fall in 1000..1999; two replies
							// that draw the same id share one notification slot and the later
							// replaces the earlier.
							int id = new Random().nextInt(1000) + 1000;
							notifyMessage(alert, id, System.currentTimeMillis());
							LogUnitils.printLog("handleMessage msg=" + alert);
						}
					}

					// 推送成功从服务器删除
					// 消息格式:{"aps":{"alert": "..."}，"ext": { "id": ... }}
					if (ext != null) {
						// The id waits in the queue until a sendMsg on the send thread takes it
						// as "receivedid", one id a send, so each acknowledgement goes out once.
						receivedids.add(ext.optString("id"));
						// Posts a one-off send to the send thread, unless the client has been
						// closed; the id then goes with the next client's first send.
						if (udpClient != null) {
							udpClient.sendID();
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
	};

	public class UDPReadThread extends Thread {
		private UDPClient client = null;

		public UDPReadThread(UDPClient client) {
			super();
			this.client = client;
		}

		public void run() {
			super.run();

			// close() sets isClose and then closes the socket, which makes a blocked receive
			// throw; the catch below swallows that and the loop test ends the thread.
			while (!client.isClose) {
				try {
					client.receive();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public class UDPClient implements IUDPClient {
		private DatagramSocket clientUDPSocket = null;
		/**
		 * One 2048-byte buffer is reused for every read, so a longer datagram is cut to 2048
		 * bytes.
		 */
		private byte[] buff = new byte[2048];
		public boolean isClose = false;
		private HandlerThread mSendThread = null;
		private Handler mSendThreadHandler = null;
		private Runnable mHeartbeatRunnable = new Runnable() {
			@Override
			public void run() {
				sendMsg();
				// The handler field is read once here, so after close() nulls it a pending tick
				// cannot post again.
				Handler handler = mSendThreadHandler;
				if (handler != null) {
					handler.postDelayed(mHeartbeatRunnable, tickTime);
				}
			}

		};

		private Runnable mSendIdRunnable = new Runnable() {
			@Override
			public void run() {
				sendMsg();
			}

		};

		public UDPClient() throws SocketException {
			super();
			// The heartbeat that init posts may run before this constructor returns, and sendMsg
			// sends nothing while udpClient is null, so the field is set first; a failed init
			// clears it again.
			udpClient = this;
			try {
				init();
			} catch (SocketException e) {
				udpClient = null;
				throw e;
			}
		}

		@Override
		public void close() {
			// Set before the socket closes so the read thread sees it when its receive fails.
			isClose = true;
			if (!clientUDPSocket.isClosed()) {
				clientUDPSocket.close();
			}
			mSendThread.getLooper().quit();
			mSendThreadHandler = null;
			// Clearing the field makes sendMsg a no-op and lets startUDPClient create a fresh
			// client later.
			udpClient = null;
		}

		@Override
		public void init() throws SocketException {

			if (clientUDPSocket == null) {
				clientUDPSocket = new DatagramSocket(port);
			}

			if (mSendThread == null) {
				mSendThread = new HandlerThread("send-udp_thread");
			}
			mSendThread.start();

			if (mSendThreadHandler == null) {
				mSendThreadHandler = new Handler(mSendThread.getLooper());
			}

			// The first heartbeat is queued at once, and each run posts the next, so one chain
			// repeats every tickTime until close().
			mSendThreadHandler.post(mHeartbeatRunnable);
			new UDPReadThread(this).start();
		}

		@Override
		public void receive() throws IOException {
			LogUnitils.printLog("receive");
			DatagramPacket dp = new DatagramPacket(buff, buff.length);
			// With no socket, the packet never receives data and its address stays null, so
			// isFromServer rejects it below.
			if (clientUDPSocket != null) {
				clientUDPSocket.receive(dp);
			}
			int len = dp.getLength();
			if (len > 0 && isFromServer(dp.getAddress())) {
				LogUnitils.printLog("onReceiveData data ");
				// Decoded with the platform default charset; the result goes to mainHandler, which
				// parses it as JSON on the main thread.
				String data = new String(buff, 0, len);
				Message msg = Message.obtain();
				msg.what = UDP_RECEIVE_DATA;
				msg.obj = data;
				mainHandler.sendMessage(msg);
			}

		}

		@Override
		public void send(String msg) throws IOException {
			LogUnitils.printLog("UDPClient send msg=" + msg);
			// ip and port are read on every send, so a later initUdpPush changes the destination
			// without creating a new client.
			InetAddress serverAddress = InetAddress.getByName(ip);

			byte[] sendBuf = msg.getBytes();
			LogUnitils.printLog("UDPClient send sendBuf.len=" + sendBuf.length);
			DatagramPacket sendPacket = new DatagramPacket(sendBuf,
					sendBuf.length, serverAddress, port);

			clientUDPSocket.send(sendPacket);

			LogUnitils.printLog("clientUDPSocket isClosed="
					+ clientUDPSocket.isClosed());
		}

		@Override
		public void sendID() {
			// Posts a single sendMsg, which takes at most one id from receivedids, so each id
			// queued in mainHandler is matched by one extra send.
			mSendThreadHandler.post(mSendIdRunnable);
		}

		private boolean isFromServer(InetAddress sender) {
			if (sender == null || ip == null || ip.length() == 0) {
				return false;
			}
			try {
				// Resolves the configured host on every check, and a datagram counts only if its
				// source equals one of the resolved addresses.
				for (InetAddress addr : InetAddress.getAllByName(ip)) {
					if (addr.equals(sender)) {
						return true;
					}
				}
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
			return false;
		}

	}

	public static boolean isApplicationInForeground(
			final Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top task is requested; the app counts as foreground when that task's top
		// activity is in this package, and an empty list means background.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);

		LogUnitils.printLog(TAG + "tasks size=" + tasks.size());
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			LogUnitils.printLog(TAG + "topActivity=" + topActivity.getClassName());
			if (!topActivity.getPackageName().equals(context.getPackageName())) {
				return false;
			} else {
				return true;
			}
		}

		return false;
	}

	private void addPush2List(final PushData data) {
		LogUnitils.printLog("addPush2List key=" + data.getKey());
		// A push whose time has passed is dropped from the map and the database instead of being
		// shown late.
		if (data.getTime() < System.currentTimeMillis()) {
			removeFromList(data.getKey());
		} else {
			// A key already scheduled is left as it is, so addPush can re-run queryPushData over
			// every stored row and only the new rows get timers.
			if (!pushData.containsKey(data.getKey())) {
				pushData.put(data.getKey(), data);

				Runnable r = new Runnable() {
					@Override
					public void run() {
						Message msg = Message.obtain();
						msg.what = NOTIFYMESSAGE;
						msg.obj = data;
						mainHandler.sendMessage(msg);
					}
				};
				data.setRunnable(r);
				// Example: a time 5000 ms from now gives a 5000 ms delay; when it elapses, the
				// runnable queues a NOTIFYMESSAGE on the same handler.
				long delay = data.getTime() - System.currentTimeMillis();
				mainHandler.postDelayed(data.getRunnable(), delay);
			}
		}
	}

	public void removeRunable(PushData data) {
		if (data != null) {
			Runnable r = data.getRunnable();
			if (r != null) {
				mainHandler.removeCallbacks(r);
			}
		}
	}

	private void removeFromList(String key) {
		LogUnitils.printLog("removeFromList key=" + key);
		// The entry is read before it is removed so that its pending runnable can still be
		// cancelled.
		removeRunable(pushData.get(key));
		pushData.remove(key);
		db.deteleforKey(key);
	}

	/**
	 * 显示消息
	 */
	private void notifyMessage(PushData data) {
		LogUnitils.printLog(TAG + "notifyMessage");
		notifyMessage(data.getContent(), data.getPushId(), data.getTime());
		// Removing the push after it is shown keeps it from firing again when onCreate reloads the
		// database.
		removeFromList(data.getKey());
	}

	/**
	 * 显示消息
	 */
	private void notifyMessage(String msg, int id, long time) {
		LogUnitils.printLog(TAG + "notifyMessage");
		try {
			PackageManager packageManager = getPackageManager();
			ApplicationInfo applicationInfo = packageManager
					.getApplicationInfo(this.getPackageName(), 0x10000);

			Notification notification = new Notification();
			// Auto-cancel clears the notification when tapped, and the tap opens the app's launch
			// activity through the pending intent.
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.defaults = Notification.DEFAULT_ALL;
			int iconId = applicationInfo.icon;
			notification.icon = iconId;

			notification.when = time;
			Intent notificationIntent = getPackageManager()
					.getLaunchIntentForPackage(this.getPackageName());

			PendingIntent pendingIntent = PendingIntent.getActivity(
					getApplicationContext(), 0, notificationIntent, 0);

			notification.setLatestEventInfo(
					this,
					(String) packageManager
							.getApplicationLabel(getApplicationInfo()), msg,
					pendingIntent);

			// While this app's activity is on top, the notification is skipped.
			if (isApplicationInForeground(this)) {// 前台
				LogUnitils.printLog("android logcat BTPushService 前台，不接收消息");
			} else {
				if (pushNotificationManager != null) {
					// Notifying with an id already on screen replaces that notification instead of
					// adding a second one.
					pushNotificationManager.notify(id, notification);
				}
			}
		} catch (Exception e) {
			// Any failure, such as a missing package or launch intent, is only logged, so nothing
			// is shown.
			e.printStackTrace();
		}
	}

	public void onDestroy() {
		super.onDestroy();
		LogUnitils.printLog(TAG + "onDestroy");
		if (udpClient != null) {
			udpClient.close();
		}
	}

	public void onStart(Intent intent, int flags) {
		super.onStart(intent, flags);
	}

	public void onCreate() {
		super.onCreate();
		LogUnitils.printLog(TAG + "onCreate");

		preferences = getSharedPreferences("push",
				Context.MODE_PRIVATE);

		db = new PushDB(this);
		Intent i = new Intent();
		i.setPackage(this.getPackageName());
		i.setAction("com.platform.pushservice");
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// FLAG_CANCEL_CURRENT replaces any earlier pending intent, so re-creating the service
		// leaves a single alarm that restarts it about every 30 s.
		PendingIntent pi = PendingIntent.getService(this, 0, i,
				PendingIntent.FLAG_CANCEL_CURRENT);
		am.setInexactRepeating(AlarmManager.RTC,
				System.currentTimeMillis(), 30 * 1000, pi);

		if (pushNotificationManager == null) {
			pushNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		}

		devId = DeviceUuidFactory.getUUID(this).toString();

		// The saved config must be loaded before the client starts, since startUDPClient reads
		// port and the sends read ip and the identity fields.
		queryUserData();
		queryPushData();
		if (ip != null && port > 0) {
			startUDPClient();
		}
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUnitils.printLog(TAG + "BTPushService onStartCommand");
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	public IBinder onBind(Intent intent) {
		LogUnitils.printLog("android logcat BTPushService onBind");
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		LogUnitils.printLog("android logcat BTPushService onUnbind");
		return super.onUnbind(intent);
	}

	public void onRebind(Intent intent) {
		super.onRebind(intent);
		LogUnitils.printLog("android logcat BTPushService onRebind");
	}

	private void queryPushData() {
		List<PushData> queryData = db.query();

		LogUnitils.printLog("queryData queryData=" + queryData);

		if (queryData != null) {
			for (PushData data : queryData) {
				addPush2List(data);
			}
		}
	}
	
	private void queryUserData(){
		serverid =  preferences.getString("serverid", "");
		platform = preferences.getString("platform", "");
		appid = preferences.getString("appid", "");
		pid = preferences.getString("pid", "");
		type = preferences.getString("type", "");
		ip = preferences.getString("ip", "");
		port = preferences.getInt("port", 0);
	}

	public IPush.Stub mBinder = new IPush.Stub() {
		public void cancelAll() throws RemoteException {
			LogUnitils.printLog(TAG + "mBinder cancelAll");
			// Clears only pending timers and stored rows; notifications already on screen stay
			// until clear() is called.
			for (String key : pushData.keySet()) {
				PushData data = pushData.get(key);
				removeRunable(data);
				db.deteleforKey(key);
			}
			pushData.clear();
		}

		public void cancelPush(String key) throws RemoteException {
			LogUnitils.printLog(TAG + "mBinder cancelPush key=" + key);
			removeFromList(key);
		}

		public void addPush(String msg, long time, String key)
				throws RemoteException {
			LogUnitils.printLog(TAG + "mBinder addPush content=" + msg
					+ " time=" + time + " key=" + key);
			LogUnitils.printLog(TAG + "欲显示时间" + new Date(time).toLocaleString());
			LogUnitils.printLog(TAG + "系统时间" + new Date().toLocaleString());
			PushData data = new PushData();
			data.setContent(msg);
			data.setKey(key);
			data.setTime(time);

			// The push is stored first, then the whole table is re-read, which schedules it
			// through addPush2List.
			db.addPushData(data);
			queryPushData();
		}

		public void clear() throws RemoteException {
			LogUnitils.printLog(TAG + "mBinder clear");
			if (pushNotificationManager != null) {
				pushNotificationManager.cancelAll();
			}
		}

		public String getPushToken() throws RemoteException {
			return devId;
		}

		@Override
		public void init(String serverid, String platform, String appid,
				String pid, String type, String address) throws RemoteException {
			initUdpPush(serverid, platform, appid, pid, type, address);
		}

	};

	private void initUdpPush(String serverid, String platform, String appid,
			String pid, String type, String address) {
		this.serverid = serverid;
		this.platform = platform;
		this.appid = appid;
		this.pid = pid;
		this.type = type;
		// An address such as "host:9000" gives ip "host" and port 9000; any other number of
		// colon-separated parts keeps the old ip and port, and a non-numeric port throws before
		// anything is started or saved.
		String[] addr = address.split(":");
		if (addr.length == 2) {
			ip = addr[0];
			port = Integer.parseInt(addr[1]);
		}

		// Does nothing if a client already exists, though later sends still pick up the new ip,
		// port and identity fields.
		startUDPClient();
		
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString("serverid", serverid);
		edit.putString("platform", platform);
		edit.putString("appid", appid);
		edit.putString("pid", pid);
		edit.putString("type", type);
		edit.putString("ip", ip);
		edit.putInt("port", port);
		// Saved after the client start, so onCreate can restore the config and reconnect after a
		// restart.
		edit.commit();
	}

	private void sendMsg() {
		LogUnitils.printLog("android logcat sendMsg");
		JSONObject requestJson = new JSONObject();
		if (udpClient != null) {
			try {
				requestJson.put("appid", appid);
				requestJson.put("serverid", serverid);
				requestJson.put("platform", platform);
				requestJson.put("os", "android");
				requestJson.put("pid", pid);
				requestJson.put("uuid", devId);
				requestJson.put("type", type);
				// The id is taken only after udpClient has been checked, so no id is used up while
				// no client exists.
				String receivedid = receivedids.poll();
				if (receivedid != null) {
					requestJson.put("receivedid", receivedid);
				}
				udpClient.send(requestJson.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	private void startUDPClient() {
		// Guards against a second client, which would try to bind another socket to the same local
		// port.
		if (port > 0 && udpClient == null) {
			try {
				udpClient = new UDPClient();
			} catch (SocketException e) {
				e.printStackTrace();
			}
		}
	}

}
