/*
 * Base class for a game SDK that connects a native game layer to Android. Native code calls its
 * methods with JSONObject arguments, and results go back through
 * AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", ...) with a string "ActionType"
 * code. onCreate must run first. It publishes the static instances and gameactivity that every
 * static helper dereferences, loads GameConfigObject, chains a crash reporter, binds the push
 * service, starts a one-second foreground timer and a wake lock, posts a startup tracking event,
 * and captures any deep-link parameters. Lifecycle callbacks then toggle the timer's isTop flag,
 * the wake lock and the top floating web window. Floating web windows, video playback and push
 * notifications each keep their own fields, shared across the methods that open and close them.
 */
package newsdk.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.game.count.platform.utils.DeviceUuidFactory;
import com.platform.main.sdk.base.PlatformUtil;
import com.platform.main.sdk.db.DBOrderDao;
import com.platform.main.sdk.save.BTUserDefault;
import com.platform.main.sdk.scene.BTShowLogo;
import com.platform.push.IPush;
import com.platform.unitils.LogUnitils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import newsdk.easyndk.AndroidNDKHelper;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.go3k.utilities.ZYWebView;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract: a concrete subclass is created by the host and handed the Activity through onCreate.
 * exit and getPlatform are called here but not defined in this class, so the subclass or its
 * interfaces must supply them.
 */
public abstract class BaseSdk implements InterfaceSDK ,InterfaceActivity {
    public static String tag = "BTSDK_JAVA";
    private static final String TAG=tag;
    private InterfaceSDK platform = null;
    /**
     * Set to the last object whose onCreate ran. Static helpers such as getAssetManager, getPN and
     * getUuid read instances.gameactivity with no null check, so calling them before onCreate
     * throws NullPointerException.
     */
    public static BaseSdk instances = null;
    protected Activity gameactivity = null;
    /**
     * True between onStart and onStop. The timer task only advances timeI and runs checkMemory
     * while this is true, so background time is never counted.
     */
    public boolean isTop = false;
    /**
     * Filled by getParamFromBS(Uri) from the launching or new intent. handleUrlCallBack reads it
     * and then resets it to null, so each set of parameters is delivered at most once.
     */
    protected Map<String, String> paramsFromBrowser;
    /**
     * Every key/value here is copied into the crash report when an uncaught exception happens.
     * setCrashInfo replaces the whole object instead of merging into it.
     */
    private JSONObject crashInfo = new JSONObject();
    private DBOrderDao dbOrderDao;
    private BTShowLogo btShowLogo;
    private BTUserDefault btUserDefault;
    /**
     * Foreground seconds counted by the timer. It is static, so it keeps counting across BaseSdk
     * instances in one process, and crash reports send it as "timecount", e.g. "125s".
     */
    public static long timeI = 0;
    private static boolean isExit = false;
    /**
     * Filled in onCreate from the application context. The crash report and the launch tracking
     * string both read it, so it is null if either runs before onCreate.
     */
    public static String packageName;


    /**
     * Holds only the most recently created floating web window. onPause and onResume hide and show
     * just this one, and closing the top window sets it to null even if older windows remain in
     * vLayoutWindow.
     */
    LinearLayout mFloatLayout;
    WindowManager.LayoutParams wmParams;
    WindowManager mWindowManager;
    WebView syswv;
    /**
     * Created and acquired in onCreate, released and nulled in onPause, and re-created in onResume
     * only when null. This way a resume right after onCreate does not acquire a second lock.
     */
    PowerManager.WakeLock mWakeLock;
    ImageView webview_close_imageview;
    ImageView webborderImageView;
    /**
     * rootView, videoPlayer and playLayout hold the state of one video playback at a time. endPlay
     * clears all three.
     */
    private FrameLayout rootView = null;
    private MediaPlayer videoPlayer;
    private RelativeLayout playLayout;
    /**
     * Results passed to endPlay. When no logo sequence is showing, they reach native code as the
     * "errornu" string, "-1" or "0".
     */
    public static final int PLAY_ERROR = -1;
    public static final int PLAY_FINISH = 0;


    //定时器
    public Timer timer;
    /**
     * 函数初始化
     */
    public BaseSdk() {
        super();
    }

    /**
     * Order matters: config is loaded before anything reads GameConfigObject, including the push
     * connection callback that initPush can trigger. The crash handler is installed early so that
     * failures in the later steps are reported.
     */
    public void onCreate(Activity gameactivity) {

        this.gameactivity = gameactivity;
        instances = this;
        //读取配置文件
        GameConfigObject.getInstance().getProperties(this.gameactivity);
        //重新设置自己的异常栈捕获器，需要再保存系统自己的异常截获器，在完成异常的信息的捕捉后需要调用系统的异常截获器
        Thread.UncaughtExceptionHandler systemExpHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Keeps the previous default handler so that DefaultExceptionHandler can pass the crash on
        // to it after posting its own report.
        Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(this, systemExpHandler));
        BaseSdk.packageName  = this.gameactivity.getApplicationContext().getPackageName();
        if(GameConfigObject.getInstance().isMapKey("btaudio")){
            String btaudio = GameConfigObject.getInstance().get("btaudio");
            if(btaudio != null && !"".equals(btaudio)){
                if("true".equals(btaudio)) {
                }
            }
        }
        // Starts and binds the push service. pushService stays null until the asynchronous
        // onServiceConnected runs, so notification calls made before then return without effect.
        initPush();
        //-------------------平台基础接口
        try {
            //ndk信息注册
            ZYWebView.setActivity(this.gameactivity);
            // If any step in this try block throws, the rest of the block (timer, wake lock,
            // startup tracking) is skipped, but the database, logo, user-default and deep-link
            // setup below still run.
            AndroidNDKHelper.SetNDKReciever(this, this.gameactivity);
            // Runs on the Timer's own daemon thread every 1000 ms after a 1000 ms delay. Example:
            // after 120 counted foreground seconds checkMemory has run twice (at 60 and 120). Time
            // spent in the background does not count toward the 60.
            TimerTask task = new TimerTask(){
                @Override
                public void run() {
                    if(isTop)
                    {
                        timeI++;
                        if(timeI%60 == 0)
                        {
                            checkMemory();
                        }
                    }
                }
            };
            //参数：延迟的时间，重复间隔
            timer =new Timer(true);
            //成功设置时间,定时器才会启动
            timer.schedule(task,1000,1000);
            // SCREEN_DIM_WAKE_LOCK keeps the screen on, at least dimmed, while the lock is held.
            // The lock is paired with release in onPause and onDestroy.
            mWakeLock = ((PowerManager) gameactivity.getSystemService(Context.POWER_SERVICE))
                    .newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "XYTEST");
            mWakeLock.acquire();
            //检查是否有快捷方式
            String isShortCut = readSharedPreferences("shortCut");
            if (!isShortCut.equals("true")) {
            }
            //确保在创建之后立即发送
            JSONObject jsonobj = new JSONObject();
            // Startup event with empty pl, pid and extend. sendLaunchTracking fills in the device
            // fields and posts on its own thread, so onCreate does not wait for the network.
            jsonobj.put("pl", "");
            jsonobj.put("pid", "");
            jsonobj.put("type", "StartUp");
            jsonobj.put("extend", "");
            sendLaunchTracking(jsonobj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //数据库
        dbOrderDao = new DBOrderDao(this.gameactivity);

        //查找是否有log文件，若有则上报
        new BuglyReport().checkLogFile();

        btShowLogo = new BTShowLogo(this.gameactivity);

        btUserDefault = new BTUserDefault(this.gameactivity);

        // Reads the intent that launched the activity, so a deep link that started the app is kept
        // in paramsFromBrowser until native code calls handleUrlCallBack.
        getParamFromBS();
    }

    /**
     * Only ACTION_VIEW intents are parsed. Other launches leave paramsFromBrowser as it was.
     */
    protected void getParamFromBS() {
        Intent intent = gameactivity.getIntent();
        String action = intent.getAction();
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = intent.getData();
            getParamFromBS(uri);
        }
    }

    protected void getParamFromBS(Uri uri) {
        if (uri != null) {
            String urlStr = uri.toString();
            if (urlStr.contains("?") && urlStr.length() > urlStr.indexOf("?")) {
                String paramStr = urlStr.substring(urlStr.indexOf("?") + 1);    //"p1=v1&p2=v2&p3=v3"
                if (paramStr != null && paramStr.length() > 0) {
                    //得到参数
                    String[] params = paramStr.split("&");  //["p1=v1","p2=v2"]
                    paramsFromBrowser = new HashMap<String, String>();
                    for (String param : params) {
                        // Parts without "=" (e.g. "flag") are dropped. For a repeated key the
                        // later value wins, because HashMap.put overwrites.
                        if (param != null && param.contains("=") && param.length() > param.indexOf("=")) {
                            int index = param.indexOf("=");
                            String key = param.substring(0, index);
                            String value = param.substring(index + 1);
                            paramsFromBrowser.put(key, value);
                        }
                    }
                }
            }
        }
    }

    public void onStart() {
        isTop = true;
    }

    public void onStop() {
        isTop = false;
    }

    /**
     * Parses the new URI twice: paserUrlParam gives decoded values for an immediate ActionType 14
     * callback, and getParamFromBS stores raw values for a later handleUrlCallBack. Intents
     * without data are ignored.
     */
    public void onNewIntent(Intent intent) {
        Uri uri = intent.getData();
        if (null != uri) {
            JSONObject prms = paserUrlParam(uri);
            getParamFromBS(uri);
            try {
                prms.put("ActionType", "14");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", prms);
        }
    }

    @Override
    public void onRestart() {

    }

    /**
     * Releases the wake lock if it is still held, unbinds the push service, then on a background
     * thread waits 200 ms, brings the home screen forward and kills this process.
     */
    @SuppressLint("Wakelock")
    public void onDestroy() {
        if (mWakeLock != null) {
            mWakeLock.release();
        }
        try {
            // Unbinding a connection that was never bound throws IllegalArgumentException, which
            // is caught here so the shutdown steps after it still run.
            gameactivity.unbindService(mSecondaryConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println(tag + "sdklib onDestroy");
        new Thread() {
            public void run() {
                System.out.println(TAG + "Thread run");
                super.run();
                try {
                    sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Log.i(tag, "onDestroy2");
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                android.os.Process.killProcess(android.os.Process.myPid());

            }
        }.start();
    }

    /**
     * Nulling the lock after releasing it is what lets onResume tell that a new lock is needed.
     */
    public void onPause() {
        try {
            if (mWakeLock != null) {
                mWakeLock.release();
                mWakeLock = null;
            }
            if (mFloatLayout != null) {
                mFloatLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(tag, e.getMessage());
        }
    }

    public void onResume() {
        try {
            // After onCreate the lock is still non-null, so the first onResume does not create a
            // second lock.
            if (mWakeLock == null) {
                mWakeLock = ((PowerManager) gameactivity.getSystemService(Context.POWER_SERVICE))
                        .newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "XYTEST");
                mWakeLock.acquire();
            }
            if (mFloatLayout != null) {
                mFloatLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(tag, e.getMessage());
        }
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Returns true for every key code, so the activity consumes all key-down events, not just
     * back. Back goes to exit(null).
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(tag, "onKeyDown" + keyCode);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.d(tag, "on back envent");
            this.exit(null);
        }
        // Because this is true even for volume and other keys, they are not passed on to default
        // handling.
        return true;

    }

    /**
     * Tells native code that sharing has finished, using ActionType 11.
     */
    public static void shareBack() {
        try {
            JSONObject prms = new JSONObject();
            prms.put("ActionType", "11");
            AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", prms);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static so native code can fetch assets without holding the SDK object. It requires onCreate
     * to have set instances.
     */
    public static AssetManager getAssetManager() {
        System.out.println("java getAssetManager");
        return instances.gameactivity.getAssets();
    }

    //设备信息
    public static String getDeviceInfo(JSONObject prms) {
        return PlatformUtil.getDeviceInfo(instances.gameactivity).toString();
    }

    public static String getIMEI(JSONObject prms) {
        return DeviceUuidFactory.getIMEI(instances.gameactivity);
    }

    //设备信息 Build.MODEL
    public static String getModel() {
        return Build.MODEL;
    }

    //设备信息 Build.VERSION.RELEASE
    public static String getSysVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Expects JSON text such as {"string":"abc"} and returns 3. A missing key gives "" and so 0,
     * and the count is in UTF-16 chars, so a character outside the Basic Multilingual Plane counts
     * as 2.
     */
    public static int getLength(String paras) {
        JSONObject prms = null;
        try {
            prms = new JSONObject(paras);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String string = prms.optString("string");
        LogUnitils.printLog(TAG + "string is:" + string);
        return string.length();
    }

    // 打开文件
    public static String getFileData(JSONObject prms) {
        // The "filename" value is passed to PlatformUtil.readFileWithEncode together with the
        // activity. A missing key gives "".
        String fileName = prms.optString("filename");
        Log.d("BT_SDK_JAVA", "getFileData:" + fileName);
        return PlatformUtil.readFileWithEncode(fileName,
                instances.gameactivity);
    }

    //获取写的路径
    public static String getWritablePath(JSONObject prms) {
        // The app's internal files directory. The argument is ignored.
        return instances.gameactivity.getFilesDir().getAbsolutePath();
    }

    //获取包名
    public static String getPN() {
        return instances.gameactivity.getPackageName();
    }

    //获取language语言
    public static String getLocalLang() {
        return Locale.getDefault().toString();
    }

    //获取sd卡存储路径
    public static String getSDCardPath(JSONObject prms) {
        // Returns the directory given by BuglyReport.getBuglyDir. The argument is ignored.
        return BuglyReport.getBuglyDir();
    }

    /**
     * Returns "" if DeviceUuidFactory throws. The crash report and tracking call it with null,
     * since the argument is not read.
     */
    public static String getUuid(JSONObject prms) {
        String uuid = "";
        try {
            uuid = DeviceUuidFactory.getUUID(instances.gameactivity).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uuid;
    }

    /**
     * Returns "" when the package cannot be found. getVersionName gives the same field with flags
     * 0 and also prints the stack trace.
     */
    public static String getVersion(){
        String version = "";
        try {
            PackageInfo pi=instances.gameactivity.getPackageManager().
                    getPackageInfo(instances.gameactivity.getPackageName(),
                            PackageManager.GET_CONFIGURATIONS);
            version = pi.versionName;
            Log.v(tag, version);
        } catch (PackageManager.NameNotFoundException e) {
        }

        return version;
    }

    public static String getIMEI() {
        return DeviceUuidFactory.getIMEI(instances.gameactivity);
    }

    //删除目录下的dmp文件
    public static boolean deleteFoder(File folder) {
        // Deletes only direct child files whose path ends in "dmp", with no dot check, so "a.dmp"
        // and "xdmp" both go. Subdirectories are not entered.
        if (folder.exists() && folder.isDirectory()) {
            File[] children = folder.listFiles();
            if (children != null) {
                for (File child : children) {
                    if (child.isFile() && child.getPath().endsWith("dmp")) {
                        child.delete();
                    }
                }
            }
        }
        // Always returns true, even when the folder is missing or a delete fails.
        return true;
    }

    //加载so库，有更新文件时先替换，有删除标记时先删除
    private void loadLibs(String resPath, String libName) {
        // resPath is appended directly to the files directory path, so it must begin with "/".
        // Example: "/lib/libgame.so" makes it check ".../files/lib/libgame.so.remove" and then
        // ".../files/lib/libgame.so.update".
        if (resPath != null && !"".equals(resPath)) {
            if (libName != null && !"".equals(libName)) {
                // A ".remove" marker deletes both itself and the current library. This runs before
                // the update check, so if both markers exist the update is still installed.
                File removeFile = new File(gameactivity.getFilesDir().getAbsolutePath() + resPath + ".remove");
                if (removeFile.exists()) {
                    removeFile.delete();
                    File oldLib = new File(gameactivity.getFilesDir().getAbsolutePath() + resPath);
                    if (oldLib.exists()) {
                        oldLib.delete();
                    }
                }
                // An ".update" file replaces the library by deleting the old file and renaming the
                // update onto that name.
                File updateFile = new File(gameactivity.getFilesDir().getAbsolutePath() + resPath + ".update");
                if (updateFile.exists()) {
                    File oldLib = new File(gameactivity.getFilesDir().getAbsolutePath() + resPath);
                    if (oldLib.exists()) {
                        oldLib.delete();
                    }
                    // The rename result is not checked. If the rename fails after the old file is
                    // gone, the exists check below is false and the bundled library is loaded by
                    // name instead.
                    updateFile.renameTo(oldLib);
                }
                // A file in the files directory takes priority. System.loadLibrary(libName) is the
                // fallback and expects the bare name, e.g. "game" for libgame.so.
                File libFile = new File(gameactivity.getFilesDir().getAbsolutePath() + resPath);
                if (libFile.exists()) {
                    System.load(libFile.getAbsolutePath());
                } else {
                    System.loadLibrary(libName);
                }
            } else {
                Log.i(tag, "libname error");
            }
        } else {
            Log.e(tag, "resPath error");
        }
    }

    /**
     * Same as startActivity, kept as a separate entry point.
     */
    public void myStartActivity(Intent intent) {
        this.startActivity(intent);
    }

    public void startActivity(Intent intent) {
        gameactivity.startActivity(intent);
    }

    /**
     * Builds a launcher shortcut to this app's launch intent and broadcasts the legacy
     * INSTALL_SHORTCUT action, with the app label and icon bitmap. The "duplicate" extra asks the
     * launcher not to add a second copy.
     */
    public void addShortCut() {
        PackageManager pm = gameactivity.getPackageManager();
        Intent shortcutIntent = pm.getLaunchIntentForPackage(gameactivity.getPackageName());

        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        Intent addShortcutIntent = new Intent();
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        ApplicationInfo info = null;
        try {
            info = pm.getApplicationInfo(gameactivity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }

        BitmapDrawable drawbmp = (BitmapDrawable) pm.getApplicationIcon(info);
        Bitmap iconbmp = drawbmp.getBitmap();

        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, (String) pm.getApplicationLabel(info));
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, iconbmp);

        addShortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        // 不允许重复创建
        addShortcutIntent.putExtra("duplicate", false);
        gameactivity.sendBroadcast(addShortcutIntent);
    }

    //拨打电话
    public void call(JSONObject json) {
        // ACTION_CALL places the call directly instead of opening the dialer, which Android only
        // allows with the CALL_PHONE permission. Any failure is logged and swallowed.
        try {
            String teleNum = json.getString("url");
            Intent phoneIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + teleNum));
            startActivity(phoneIntent);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(tag, e.getMessage());
        }
    }

    //打开网页
    public void openUrl(JSONObject json) {
        // Takes the address from "url". A missing key makes getString throw, which is caught and
        // logged.
        try {
            String url = json.getString("url");
            openUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(tag, e.getMessage());
        }
    }

    /**
     * Any ActivityNotFoundException is thrown to the caller here, while the JSON overload catches
     * it.
     */
    public void openUrl(String url) {
        Uri uri = Uri.parse(url);
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    //创建窗口
    private void addCustomWebLayout(LinearLayout view, WindowManager.LayoutParams params) {
        // The layout is pushed on vLayoutWindow before being added to the window manager, so
        // removeLastCustomWebLayout closes windows in last-opened-first-closed order.
        if (mWindowManager != null) {
            vLayoutWindow.add(view);
            mWindowManager.addView(view, params);
        }
    }

    //创建窗口,
    private void createFloatView(String url, int webW, int webH, int webPx, int webPy, String showCloseBtn, String showBg) {
        // Each call adds a new window on top. Width or height of 0 means 80% of the display, e.g.
        // 0 x 600 on a 1920 x 1080 display gives 1536 x 600. webPx and webPy are pixel offsets
        // from the top-left, because gravity is LEFT|TOP.
        wmParams = new WindowManager.LayoutParams();
        mWindowManager = instances.gameactivity.getWindowManager();
        Log.i(TAG, "mWindowManager1--->" + instances.gameactivity.getWindowManager());
        Log.i(TAG, "mWindowManager2--->" + instances.gameactivity.getWindow().getWindowManager());
        Log.i(TAG, "mWindowManager3--->" + mWindowManager);
        wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        wmParams.format = PixelFormat.RGBA_8888;
        // FLAG_NOT_TOUCH_MODAL passes touches outside the window to the game underneath, and
        // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen edges.
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                WindowManager.LayoutParams.FLAG_FULLSCREEN;
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;
        Display dis = mWindowManager.getDefaultDisplay();
        if (webW <= 0) {
            webW = (int) (dis.getWidth() * 0.8);
        }
        if (webH <= 0) {
            webH = (int) (dis.getHeight() * 0.8);
        }
        wmParams.x = webPx;
        wmParams.y = webPy;
        wmParams.width = webW;
        wmParams.height = webH;

        System.out.println(dis.getWidth());
        System.out.println(dis.getHeight());
        System.out.println(webPx);
        System.out.println(webPy);
        mFloatLayout = (LinearLayout) instances.gameactivity.getLayoutInflater().inflate(
                PlatformUtil.getRes(gameactivity, "systemweb", "layout"), null);
        addCustomWebLayout(mFloatLayout, wmParams);
        syswv = (WebView) mFloatLayout.findViewById(
                PlatformUtil.getRes(gameactivity, "system_webview", "id"));
        webview_close_imageview = (ImageView) mFloatLayout.findViewById(
                PlatformUtil.getRes(gameactivity, "webview_close_imageview", "id"));
        webborderImageView = (ImageView) mFloatLayout.findViewById(
                PlatformUtil.getRes(gameactivity, "webborderImageView", "id"));

        // Only the exact string "0" hides the close button or the border. Any other value leaves
        // them shown.
        if ("0".equals(showCloseBtn)) {
            webview_close_imageview.setVisibility(View.GONE);
        }
        if ("0".equals(showBg)) {
            webborderImageView.setVisibility(View.GONE);
        }
        WebSettings settings = syswv.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        syswv.setBackgroundColor(Color.TRANSPARENT);
        syswv.loadUrl(url);
        // Every navigation returns true, so the WebView never handles a URL itself. Order of
        // checks: "close=1" anywhere closes the top window (not necessarily this one), "reload=1"
        // loads in place, "mqqwpa:" opens an external activity, and anything else loads in this
        // view.
        syswv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.contains("close=1")) {
                    closeCustomWebView(null);
                    return true;
                } else if (url.contains("reload=1")) {
                    view.loadUrl(url);
                    return true;
                } else if (url.startsWith("mqqwpa:")) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                .parse(url)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                view.loadUrl(url);
                return true;
            }
        });
        webview_close_imageview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closeCustomWebView(null);

            }
        });
    }

    //打开一个浮动框
    public void openCustomWebView(JSONObject prms) {
        // Silently ignores the request unless url, showBg and showCloseBtn are non-empty and all
        // four numbers are non-negative. Missing numbers become 0 through optInt, which
        // createFloatView turns into the 80% default size at position 0,0.
        System.out.println(prms);
        String url = prms.optString("url");
        int webW = prms.optInt("webW");
        int webH = prms.optInt("webH");
        int webPx = prms.optInt("webPx");
        int webPy = prms.optInt("webPy");
        String showCloseBtn = prms.optString("showCloseBtn");
        String showBg = prms.optString("showBg");

        if (!"".equals(url) && webW >= 0 && webH >= 0 && webPx >= 0 && webPy >= 0
                && !"".equals(showBg) && !"".equals(showCloseBtn)) {
            createFloatView(url, webW, webH, webPx, webPy, showCloseBtn, showBg);
        }
    }



    //关闭最上面浮动框
    public void closeCustomWebView(JSONObject prms){
        // The argument is ignored. It always closes the topmost window, which is also what the
        // close button and "close=1" pages use.
        System.out.println("调用关闭功能");
        removeLastCustomWebLayout();
    }

    /**
     * 断开最后一个悬浮窗口
     */
    private void removeLastCustomWebLayout() {
        // No-op when nothing is open. mFloatLayout is set to null even if earlier windows remain,
        // so they are no longer hidden or shown on pause and resume.
        if (mWindowManager != null && vLayoutWindow.size() > 0) {
            LinearLayout layout = vLayoutWindow.get(vLayoutWindow.size() - 1);
            vLayoutWindow.remove(layout);
            mWindowManager.removeView(layout);
            mFloatLayout = null;
            System.out.println("关闭窗口");
        }
    }

    /**
     * Stack of open floating windows. The last element is the topmost one.
     */
    private Vector<LinearLayout> vLayoutWindow = new Vector<LinearLayout>();
    /**
     * 把字符串复制到粘贴板
     */
    @SuppressLint("NewApi")
    public void copyStringToPasteboard(JSONObject prms){
        // A missing "string" copies "", and leading and trailing whitespace is trimmed before
        // copying.
        String str = prms.optString("string");
        ClipboardManager clipboard = (ClipboardManager) gameactivity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(str.trim());

    }

    //退出请求
    public void doExit() {
        // Shows a confirmation dialog. Confirming sets isExit, calls the preExit hook and then
        // exitGame. Cancelling just closes the dialog.
        Log.d(tag, "doExit");
        AlertDialog.Builder builder = new AlertDialog.Builder(gameactivity);
        builder.setTitle("提示")
                .setMessage("确认退出游戏")
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                isExit = true;
                                preExit();
                                exitGame();
                            }
                        })
                .setNegativeButton("取消",
                        null).show();
    }

    //退出，
    protected void exitGame() {
        // ActionType 7 is sent to native code before finish() and System.exit(0), since nothing
        // runs after the exit.
        System.out.println(TAG + "exitGame");
        JSONObject prms = new JSONObject();
        try {
            prms.put("ActionType", "7");
        } catch (Exception e) {
            e.printStackTrace();
        }
        AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", prms);
        gameactivity.finish();
        System.exit(0);
    }

    //预退出，合作方需要再对窗口清楚等资源的 释放，
    public void preExit() {

    }

    /**
     * Replaces the whole object. Values are read only when a crash happens, so the latest set at
     * that moment is what gets reported.
     */
    public void setCrashInfo(JSONObject crashInfo) {
        LogUnitils.printLog(TAG + "setCrashInfo");
        this.crashInfo = crashInfo;
    }

    /**
     * Installed as the process-wide default handler in onCreate. It posts a crash report, then
     * passes the crash to the previous handler and ends the process.
     */
    public class DefaultExceptionHandler implements
            Thread.UncaughtExceptionHandler {

        private BaseSdk act = null;
        Thread.UncaughtExceptionHandler oldHandler = null;

        public DefaultExceptionHandler(BaseSdk act, Thread.UncaughtExceptionHandler oldHandler) {
            this.act = act;
            this.oldHandler = oldHandler;
        }

        /**
         * The exception text holds, for each throwable in the cause chain, its message and then
         * its stack frames. Example: an exception with one cause gives two such sections.
         */
        private void sendCrashReport(final Thread thread, final Throwable ex) {
            StringBuffer sb = new StringBuffer();
            Throwable cause = ex;
            // Stops after 10 levels of getCause(), so a very long or circular cause chain cannot
            // make this loop run forever.
            for (int i = 0; i < 10; i++) {
                sb.append(cause.getMessage() + "\n");
                StackTraceElement[] stack = cause.getStackTrace();
                for (int j = 0; j < stack.length; j++) {
                    sb.append(stack[j].toString() + "\n");
                }
                cause = cause.getCause();
                if (cause == null)
                    break;
            }
            List<NameValuePair> datas = new ArrayList<NameValuePair>();

            // crashInfo pairs go first, then the fixed fields. The list keeps duplicates, so a
            // crashInfo key such as "os" would be sent twice.
            Iterator<String> iterator = crashInfo.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                datas.add(new BasicNameValuePair(key, crashInfo.optString(key)));
                LogUnitils.printLog(TAG + key + ":" + crashInfo.optString(key));
            }
            datas.add(new BasicNameValuePair("env", "java"));
            datas.add(new BasicNameValuePair("pl", getPlatform()));
            datas.add(new BasicNameValuePair("os", "android"));
            datas.add(new BasicNameValuePair("MODEL", Build.MODEL));
            datas.add(new BasicNameValuePair("RELEASE", Build.VERSION.RELEASE));
            datas.add(new BasicNameValuePair("timecount", String.valueOf(timeI) + "s"));
            datas.add(new BasicNameValuePair("packagename", packageName));
            datas.add(new BasicNameValuePair("uuid", getUuid(null)));
            datas.add(new BasicNameValuePair("model", Build.MODEL));
            datas.add(new BasicNameValuePair("exception", sb.toString()));
            // The POST runs on a new thread. Only after it returns is the previous handler called,
            // and then the home screen is brought up and the process killed.
            new Thread(new Runnable() {
                public void run() {
                    Log.i(tag, "sendDataByPost");
                    act.sendDataByPost("http://crash.example:17801/index.php", datas);
                    if (oldHandler != null) {
                        LogUnitils.printLog(TAG + "oldHandler not null");
                        oldHandler.uncaughtException(thread, ex);
                    }
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);

                    android.os.Process.killProcess(android.os.Process.myPid());

                }
            }).start();

        }

        /**
         * After starting the report thread, the crashing thread sleeps 500 ms before returning,
         * which gives the report thread time to run.
         */
        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            ex.printStackTrace();
            sendCrashReport(thread, ex);
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {

            }

        }

    }

    class MyX509TrustManager implements X509TrustManager {

        public void checkClientTrusted(X509Certificate[] cert, String str)
                throws CertificateException {

        }

        public void checkServerTrusted(X509Certificate[] cert, String str)
                throws CertificateException {

        }

        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }

    }

    /**
     * Posts a form body and returns the response as UTF-8 text, or "" on any failure. The connect
     * timeout is 5000 ms and no read timeout is set.
     */
    public String sendDataByPost(String url, List<NameValuePair> prms) {
        HttpURLConnection conn = null;
        String result = "";

        Log.d(tag, "url+" + url);
        try {
            URL track_url = new URL(url);
            conn = (HttpURLConnection) track_url.openConnection();
            conn.setConnectTimeout(5000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            if (track_url.getProtocol().toLowerCase().equals("https")) {
                SSLContext sslContext = SSLContext.getInstance("SSL", "AndroidOpenSSL");
                // 使用系统默认的证书校验
                sslContext.init(null, null, new SecureRandom());
                SSLSocketFactory ssf = sslContext.getSocketFactory();
                ((HttpsURLConnection) conn).setSSLSocketFactory(ssf);
            }
            OutputStream os = conn.getOutputStream();
            String data = "";
            // Each pair is prefixed with "&", so the body starts with "&". Example: [(a,"1"),(b,"x
            // y")] becomes "&a=1&b=x+y". Names are not URL-encoded, values are encoded as UTF-8,
            // and the body is written with the platform default charset.
            for (int i = 0; i < prms.size(); i++) {
                data += "&" + prms.get(i).getName() + "=" + URLEncoder.encode(String.valueOf(prms.get(i).getValue()), "UTF-8");
            }
            os.write(data.getBytes());
            os.flush();
            os.close();

            InputStream is = conn.getInputStream();
            byte[] buf = new byte[8192];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // read returns -1 at end of stream, which ends the loop. The 8192-byte buffer is only
            // a chunk size, not a limit on the response.
            while (true) {
                int read = is.read(buf);
                if (read <= 0) {
                    break;
                } else {
                    baos.write(buf, 0, read);
                }
            }
            is.close();
            result = new String(baos.toByteArray(), "UTF-8");
            Log.d(tag, "track result:" + result);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }


    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Shows "msg" as a long toast. A missing key shows an empty toast.
     */
    public void showMessage(JSONObject prms) {
        String msg = prms.optString("msg");
        Toast.makeText(gameactivity, msg, Toast.LENGTH_LONG).show();
    }

    //-------------------------------检查内存
    public void checkMemory() {
        // Runs on the timer thread every 60 foreground seconds. Each running process whose name
        // contains the package name (which also matches names like "pkg:push") is checked on its
        // own, not summed.
        try {
            ActivityManager activityManager = (ActivityManager) gameactivity.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();

            for (ActivityManager.RunningAppProcessInfo proc : procList) {
                if (proc.processName.indexOf(gameactivity.getPackageName()) != -1) {
                    int[] myMempid = new int[]{proc.pid};
                    android.os.Debug.MemoryInfo[] memoryInfo = activityManager.getProcessMemoryInfo(myMempid);
                    //取某个进程占用的总内存单位是KB(注 1M = 1024Kb),通过(memoryInfo[0]可以获得更多信息
                    int totalPss = memoryInfo[0].getTotalPss();
                    System.out.println(proc.processName + String.format(",pid = %d,total = %d", proc.pid, totalPss));
                    // getTotalPss is in KB, and 409600 KB = 400 x 1024 KB. Example: totalPss
                    // 420000 sends ActionType 13 with isSystemWarning "0". The message repeats on
                    // each check for as long as usage stays above the limit.
                    if (totalPss > 409600)//400M
                    {
                        Log.i(tag, "memory use 400M");
                        JSONObject prms = new JSONObject();
                        prms.put("ActionType", "13");
                        prms.put("isSystemWarning", "0");
                        AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", prms);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same ActionType 13 as checkMemory, but isSystemWarning "1" and errornu "0" mark it
     * as the system's low-memory signal rather than the SDK's own check.
     */
    public void onLowMemory() {
        try {
            JSONObject prms = new JSONObject();
            prms.put("ActionType", "13");
            prms.put("errornu", "0");
            prms.put("isSystemWarning", "1");
            AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", prms);
            Log.i(tag, "low memory");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    public static JSONObject paserUrlParam(Uri uri) {
        JSONObject obj = new JSONObject();
        try {
            Set<String> nameSet = uri.getQueryParameterNames();
            Iterator<String> it = nameSet.iterator();
            while (it.hasNext()) {
                String key = it.next();
                obj.put(key, uri.getQueryParameter(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Always "0" in this class.
     */
    @Override
    public String isLogined(JSONObject prms) {
        return "0";
    }

    //记录基准元素
    protected void setSharedPreferences(String key, String value) {
        // getPreferences uses a preference file private to this activity class. commit() writes
        // synchronously, so the value is on disk when this returns.
        SharedPreferences msharedPreferences = gameactivity.getPreferences(Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = msharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    //读基准元字段
    protected String readSharedPreferences(String key) {
        // Returns "" for a key that was never set.
        SharedPreferences msharedPreferences = gameactivity.getPreferences(Activity.MODE_PRIVATE);
        return msharedPreferences.getString(key, "");
    }

    /**
     * Builds from an empty map, so the result is always "". The argument is ignored.
     */
    public String getOrderExt(JSONObject paras) {
        Map<String, String> mapstring = new HashMap<String, String>();
        return map2String(mapstring);
    }

    /**
     * Produces "&k=v" for each entry with no escaping and in map iteration order. Example: {a:"1"}
     * gives "&a=1". null or empty gives "".
     */
    public String map2String(Map<String, String> map) {
        StringBuilder strbd = new StringBuilder();
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                strbd.append("&");
                strbd.append(entry.getKey());
                strbd.append("=");
                strbd.append(entry.getValue());
            }
        }
        return strbd.toString();
    }

    /**
     * Calls a ShareHelper class by reflection, so this class compiles without it. If the class or
     * either method is missing, the exception is caught and the share is skipped.
     */
    public void shareWeixin(JSONObject object) {
        try {
            Class<?> cls = Class.forName("com.platform.weixin.ShareHelper");

            // initWX is called as a static method with the activity before every share.
            Method mInitWX = cls.getMethod("initWX", new Class[]{Context.class});
            System.out.println(mInitWX);
            mInitWX.invoke(null, new Object[]{this.gameactivity});

            // The parameter type is looked up from object.getClass(), so it only matches a method
            // declared for that exact runtime class, here JSONObject. A subclass would not match.
            Method mShareWeixin = cls.getMethod("shareWeixin", new Class[]{object.getClass()});
            System.out.println(mShareWeixin);
            mShareWeixin.invoke(null, new Object[]{object});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isNullOrEmpty(String str) {
        return str == null || "".equals(str);
    }

    //------------------------------------------------------------------------
    //-----------------------增加通知界面----------------------------
    private static IPush pushService = null;
    /**
     * Stores the binder proxy in the static pushService on connect and clears it on disconnect.
     * All notification methods check it before use.
     */
    private ServiceConnection mSecondaryConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            pushService = IPush.Stub.asInterface(service);
            LogUnitils.printLog(TAG + "onServiceConnected");
            String ip = "";
            if (GameConfigObject.getInstance().isMapKey("ip")) {
                ip = GameConfigObject.getInstance().get("ip");
            }
            int port = 8888;
            if (GameConfigObject.getInstance().isMapKey("port")) {
                port = Integer.parseInt(GameConfigObject.getInstance().get("port"));
            }
            String pid = "";
            if (GameConfigObject.getInstance().isMapKey("appid")) {
                pid = GameConfigObject.getInstance().get("appid");
            }
            int ticktime = 8000;
            if (GameConfigObject.getInstance().isMapKey("ticktime")) {
                ticktime = Integer.parseInt(GameConfigObject.getInstance().get("ticktime"));
            }
            if (GameConfigObject.getInstance().isMapKey("push")) {
                if ("true".equals(GameConfigObject.getInstance().get("push").toString().trim())) {
                    System.out.println(tag + "properties push is true");
                }
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            System.out.println(tag + "onServiceDisconnected");
            pushService = null;
        }
    };

    /**
     * The intent is limited to this app's own package. Starting the service before binding keeps
     * it running after unbindService in onDestroy. If startService throws, the bind is skipped as
     * well.
     */
    protected void initPush() {
        LogUnitils.printLog(TAG + "initPush");
        Intent intent = new Intent();
        intent.setPackage(gameactivity.getPackageName());
        intent.setAction("com.platform.pushservice");
        try {
            // 启动服务
            gameactivity.startService(intent);
            // 绑定服务
            gameactivity.bindService(intent, mSecondaryConnection,
                    Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If the service is not bound, the NullPointerException is caught and only printed.
     */
    public void clearNotification() {
        try {
            pushService.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The three order methods below pass the JSON straight to the DBOrderDao created in onCreate.
     */
    public void issueDJOrders(JSONObject jsonobj) {
        dbOrderDao.issueDJOrders(jsonobj);
    }

    public void saveDJOrder(JSONObject jsonobj) {
        dbOrderDao.saveDJOrder(jsonobj);
    }

    public void setRequestDJOrderInfo(JSONObject jsonobj) {
        dbOrderDao.setRequestDJOrderInfo(jsonobj);
    }

    public void submitBug(JSONObject jsonobj) {
        new BuglyReport().submitBug(jsonobj);
    }

    /**
     * Schedules the same activity class to launch 100 ms of wall-clock time later, then ends the
     * process at once. FLAG_CANCEL_CURRENT replaces any pending intent already made with this
     * request code.
     */
    public void restartApplication(JSONObject jsonobj) {
        Log.i(tag, "restartApplication");
        Intent intent = new Intent(gameactivity, gameactivity.getClass());
        PendingIntent restartIntent = PendingIntent.getActivity(gameactivity, 123456, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager) gameactivity.getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, restartIntent); // 100毫秒后重启应用
        System.exit(0);
    }

    public void quit(JSONObject json) {
        gameactivity.getApplication().onTerminate();
        gameactivity.finish();
        // System.exit(0) runs right after this, so onDestroy's 200 ms delayed home-and-kill thread
        // is cut off by the exit.
        onDestroy();
        System.exit(0);
    }

    /**
     * Merges the stored browser parameters into the given JSON, or a new one if null, and sends
     * them as ActionType 26. Nothing is sent if there are none.
     */
    public void handleUrlCallBack(JSONObject json) {
        if (paramsFromBrowser != null && paramsFromBrowser.size() > 0) {
            try {
                if (json == null) {
                    json = new JSONObject();
                }
                // The browser keys are put after these three, so a parameter named "ActionType" or
                // "errornu" would overwrite them.
                json.put("ActionType", "26");
                json.put("errornu", "0");
                json.put("errordesc", "获取从网页打开本地应用的参数");


                Set<Map.Entry<String, String>> result = paramsFromBrowser.entrySet();
                for (Map.Entry<String, String> entry : result) {
                    json.put(entry.getKey(), entry.getValue());
                }
                AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Cleared even when nothing was sent, so only a later deep link can supply new parameters.
        paramsFromBrowser = null;
    }

    /**
     * Passes six string fields to the push service, each "" when missing. Returns early while the
     * service is not bound.
     */
    public void addRemoteNotification(JSONObject json) {
        System.out.println(TAG + "addRemoteNotification prms=" + json);
        String serverId = json.optString("serverid");
        String platform = json.optString("platform");
        String appid = json.optString("appid");
        String pid = json.optString("pid");
        String notifiType = json.optString("type");
        String url = json.optString("url");
        if (pushService == null) {
            return;
        }
        try {
            pushService.init(serverId, platform, appid, pid, notifiType, url);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    /**
     * Needs a bound service and non-null JSON. body, key and time default to "", "" and 0.
     */
    public void addLocalNotification(JSONObject json) {
        System.out.println(TAG + "addLocalNotification prms=" + json);
        if (pushService == null) {
            return;
        }
        if (json == null) {
            return;
        }
        try {
            String message = "";
            String pid = "";
            int sendTime = 0;
            if (json.has("body")) {
                message = json.getString("body");
            }
            if (json.has("key")) {
                pid = json.getString("key");
            }
            if (json.has("time")) {
                // "time" is in seconds and may be fractional. The cast drops the fraction, e.g.
                // 90.7 becomes 90 and then 90000 ms below.
                sendTime = (int) json.getDouble("time");
            }
            pushService.addPush(message, sendTime * 1000L, pid);
        } catch (Exception e) {
            e.printStackTrace();
            LogUnitils.printLog(TAG + "addLocalNotification e=" + e.toString());
        }
    }

    /**
     * A missing "key" cancels with pid "". A null json throws inside the try and is caught.
     */
    public void cancelLocalNotification(JSONObject json) {
        LogUnitils.printLog(TAG + "cancelLocalNotification prms=" + json);
        if (pushService == null) {
            return;
        }
        try {
            String pid = "";
            if (json.has("key")) {
                pid = json.getString("key");
            }
            pushService.cancelPush(pid);
        } catch (Exception e) {
            e.printStackTrace();
            LogUnitils.printLog(TAG + "cancelLocalNotification e=" + e.toString());
        }
    }

    /**
     * Cancels every local notification. It only checks that the service is bound.
     */
    public void cancelAllLocalNotification(JSONObject json) {
        LogUnitils.printLog(TAG + "cancelAllLocalNotification prms=" + json);
        if (pushService == null) {
            return;
        }
        try {
            pushService.cancelAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs on its own thread. Host, app id (gn) and signing key come from config when present,
     * otherwise from the built-in defaults. The caller's JSON is read later on that thread.
     */
    public void sendLaunchTracking(JSONObject json) {
        LogUnitils.printLog(TAG + "sendLaunchTracking_" + getPlatform());
        new Thread(new Runnable() {
            public void run() {
                try {
                    String host = "http://collect.example";
                    String gn = "";
                    String defaultKey = "YOUR_TRACK_KEY";
                    if (GameConfigObject.getInstance().isMapKey("track_host")) {
                        host = GameConfigObject.getInstance().get("track_host").toString();
                    }
                    if (GameConfigObject.getInstance().isMapKey("gn")) {
                        gn = GameConfigObject.getInstance().get("gn").toString();
                    }
                    String upKey = defaultKey;
                    if (GameConfigObject.getInstance().isMapKey("track_key")) {
                        upKey = GameConfigObject.getInstance().get("track_key").toString();
                    }
                    String suid = getUuid(null);
                    String pid = json.optString("pid");
                    String pl = json.optString("pl");
                    String type = json.optString("type");
                    String extend = json.optString("extend");
                    String track_url = host + "/c.gif?";
                    LogUnitils.printLog(TAG + track_url);
                    // One quoted, pipe-separated record inside a JSON-style array, in this order:
                    // TakeSample, pid, uuid, model, OS release, network, extend, pl, type,
                    // package, android, IMEI. Values are not escaped, so a "|" or '"' inside one
                    // changes the layout.
                    String data = "[\"TakeSample|" + pid + "|" + suid + "|" + Build.MODEL + "|"
                            + Build.VERSION.RELEASE + "|" + PlatformUtil.getNetwork(instances.gameactivity) + "|" + extend +
                            "|" + pl + "|" + type + "|" + packageName + "|android|" + getIMEI() + "\"]";

                    List<NameValuePair> param = new ArrayList<NameValuePair>();
                    param.add(new BasicNameValuePair("appId", gn));
                    param.add(new BasicNameValuePair("data", data));
                    param.add(new BasicNameValuePair("r", "1"));

                    // The signature is computed before "c" is appended, so it covers appId, data
                    // and r in that order.
                    String upSign = PlatformUtil.getUpSign(param, upKey);
                    param.add(new BasicNameValuePair("c", upSign));
                    LogUnitils.printLog(tag + "url=" + track_url + "data=" + data + "&appId=" + gn + "&r=1&c=" + upSign);
                    sendDataByPost(track_url, param);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    public void setIsExit(boolean isExit) {
        BaseSdk.isExit = isExit;
    }
    /**
     * Returns "" when the service is not bound or the call fails.
     */
    public static String getPushToken() {
        LogUnitils.printLog(TAG + "getPushToken");
        String token = "";
        if (pushService != null) {
            try {
                token = pushService.getPushToken();
                LogUnitils.printLog(TAG + "token=" + token);
            } catch (Exception e) {
                e.printStackTrace();
                LogUnitils.printLog(TAG + "e=" + e.toString());
            }
        }
        return token;
    }

    /**
     * Only logs the JSON.
     */
    public void setPushPid(JSONObject json) {

        LogUnitils.printLog(TAG + "setPushPid json=" + json);
    }

    //----------------------------
    public static void bt_log(JSONObject js){
        // "debug" goes to LogUnitils, "release" to Log.i, and any other or missing level is
        // dropped.
        String str = js.optString("log");
        String logLevel = js.optString("logLevel");
        if("debug".equals(logLevel)){
            LogUnitils.printLog(TAG + str);
        }else if("release".equals(logLevel)){
            Log.i(tag, str);
        }
    }

    //------------------------服务器------------------------------
    /**
     * 提交登录信息
     *
     * @param paras
     */
    public void setLoginInfo(JSONObject paras) {
    }

    /**
     * roleLevel, createNewRole and enterTheGameHall do nothing here and are reached through
     * sendInformationToPlatform. A subclass overrides them to report to its platform.
     */
    public void roleLevel(JSONObject paras) {

    }

    public void createNewRole(JSONObject paras) {

    }

    public void enterTheGameHall(JSONObject paras) {

    }

    /**
     * sendInformationToPlatform maps "Type" to these by ordinal: 0 is create role, 1 is enter
     * hall, 2 is role level. Reordering the constants changes that mapping.
     */
    public enum fanctionType {
        K_CREATE_NEWROLE,
        K_ENTER_THEGAMEHALL,
        K_ROLE_LEVEL,
    }
    /**
     * 发送信息到平台
     *
     * @param prms
     */
    @Override
    public void sendInformationToPlatform(JSONObject prms){
        // optInt gives 0 for a missing or non-numeric "Type", so such calls go to createNewRole.
        int type=0;
        try{
            type =prms.optInt("Type");
        }catch(Exception e){

        }
        switch (fanctionType.values()[type]) {
            case K_CREATE_NEWROLE:
                createNewRole(prms);
                break;
            case K_ENTER_THEGAMEHALL:
                enterTheGameHall(prms);
                break;
            case K_ROLE_LEVEL:
                roleLevel(prms);
                break;

        }
    }

    /**
     * Passes the JSON to BTShowLogo. endPlay later continues or ends that logo sequence through
     * the same object.
     */
    public void showLogoView(JSONObject json) {
        btShowLogo.showLogoView(json);
    }

    /**
     * Before onCreate creates btUserDefault, flush and setStringForKey do nothing and
     * getStringForKey returns "".
     */
    public void flush(JSONObject json){
        if(btUserDefault != null){
            btUserDefault.flush();
        }
    }

    public void setStringForKey(JSONObject json){
        if(btUserDefault != null) {
            String key = json.optString("key");
            String value = json.optString("value");
            btUserDefault.setStringForKey(key, value);
        }
    }

    /**
     * A missing "key" looks up "".
     */
    public String getStringForKey(JSONObject json){
        if(btUserDefault == null){
            return "";
        }else {
            String key = json.optString("key");
            return btUserDefault.getStringForKey(key);
        }
    }

    //------------------------------------------------------------------------
    //---------------------视频--------------------------------
    public native void btAudioSetAndroidObjects();

    /**
     * Returns "" and prints the stack trace if the package is not found.
     */
    public String getVersionName() {
        PackageManager pm = gameactivity.getPackageManager();
        String versionName = "";
        try {
            PackageInfo pi=pm.getPackageInfo(gameactivity.getPackageName(),0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Scales a 1136 x 640 design to the screen, using the smaller axis ratio so the result fits
     * both ways. Example: 1920 x 1080 gives 1.690 and 1.6875, so the result is 1.6875.
     */
    public float getAdaptationScale(){
        WindowManager windowManager = gameactivity.getWindowManager();
        float screenWidth = windowManager.getDefaultDisplay().getWidth();
        float screenHeight = windowManager.getDefaultDisplay().getHeight();
        float scale = 0F;
        float width = screenWidth / 1136;
        float height = screenHeight / 640;
        // On a tie either branch gives the same value.
        if( width<height){
            scale = width;
        }else{
            scale = height;
        }
        return scale;
    }

    //播放视频
    public void playVideo(JSONObject json){
        // Plays an asset video over the game, optionally with a skip icon. Each early exit and
        // each player error or completion ends in endPlay, which either advances the logo sequence
        // or sends ActionType 12.
        LogUnitils.printLog(TAG + "playVideo json=" + json);
        // Root search: use the decor view if it is a FrameLayout, otherwise scan its children from
        // last to first, looking one level into child groups. The scan stops at the first
        // FrameLayout found.
        View decorView = gameactivity.getWindow().getDecorView();
        if(decorView instanceof FrameLayout){
            rootView = (FrameLayout)decorView;
        }else if(decorView instanceof ViewGroup){
            ViewGroup vg = (ViewGroup) decorView;
            for(int i=vg.getChildCount()-1; i>=0 && rootView == null; i--){
                View childAt = vg.getChildAt(i);
                if(childAt instanceof FrameLayout){
                    rootView = (FrameLayout)childAt;
                }else if(childAt instanceof ViewGroup){
                    ViewGroup vg1 = (ViewGroup) childAt;
                    for(int j=vg1.getChildCount()-1; j>=0 ; j--){
                        View childAt1 = vg1.getChildAt(j);
                        if(childAt1 instanceof FrameLayout){
                            rootView = (FrameLayout)childAt1;
                            break;
                        }
                    }
                }
            }
        }
        // Both a missing container and a null argument end with PLAY_ERROR so the caller still
        // gets a result.
        if(rootView == null || json == null){
            LogUnitils.printLog(TAG + "playVideo rootView or json is null");
            endPlay(PLAY_ERROR);
            return;
        }
        String videopath = "";
        try {
            if(json.has("path")){
                videopath = json.getString("path");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(isNullOrEmpty(videopath)){
            LogUnitils.printLog(TAG + "playVideo path is null");
            endPlay(PLAY_ERROR);
            return;
        }
        // replace removes every "assets/" in the path, not just the prefix, e.g.
        // "assets/a/assets/b.mp4" becomes "a/b.mp4". The same holds for the icon path.
        if(videopath.startsWith("assets/")){
            videopath = videopath.replace("assets/", "");
        }
        videoPlayer = new MediaPlayer();
        videoPlayer.reset();

            try {
                // openFd only works for assets stored uncompressed in the APK. A compressed asset
                // throws here and ends with PLAY_ERROR.
                AssetFileDescriptor fd = gameactivity.getAssets().openFd(videopath);
                videoPlayer.setDataSource(fd.getFileDescriptor(),fd.getStartOffset(),fd.getLength());
                fd.close();
            }catch (Exception e){
                e.printStackTrace();
                LogUnitils.printLog(TAG + "playVideo setDataSource e=" + e.toString());
                endPlay(PLAY_ERROR);
                return;
            }

        // Full-size overlay added to the root. The touch listener below returns true, so taps on
        // the video do not reach the game beneath.
        playLayout = new RelativeLayout(gameactivity);
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        rootView.addView(playLayout, flp);
        SurfaceView playView = new SurfaceView(gameactivity);
        playView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        playLayout.addView(playView,rlp);
        // Places the video surface above the window's other surfaces, such as a game render
        // surface, but below the window's own views like the skip icon.
        playView.setZOrderMediaOverlay(true);
        // Preparation starts only once the surface exists, and onPrepared starts playback.
        // surfaceDestroyed removes this callback, so a re-created surface does not prepare again.
        playView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                videoPlayer.setDisplay(holder);
                videoPlayer.prepareAsync();  //异步准备，是独立于当前线程的一个单独线程
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                LogUnitils.printLog("surfaceChanged width=" + width + " height=" + height);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                holder.removeCallback(this);
            }
        });

        videoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });

        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion and endPlay runs only once for a failed video.
        videoPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int whatError, int extra) {
                LogUnitils.printLog(TAG + "onError whatError=" + whatError + " extra=" + extra);
                endPlay(PLAY_ERROR);
                return true;
            }
        });

        videoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                LogUnitils.printLog(TAG + "onCompletion");
                endPlay(PLAY_FINISH);
            }
        });

        //判断是否加载跳过按钮
        if(json.has("icon")){
            // The icon is drawn at its bitmap size times getAdaptationScale, while iconX and iconY
            // are used as raw pixel margins. Tapping it ends with PLAY_FINISH, so a skip counts
            // the same as a full playback.
            String icon = null;
            int leftMargin = 0;
            int topMargin = 0;
            try {
                icon = json.getString("icon");
                if(icon.startsWith("assets/")){
                    icon = icon.replace("assets/", "");
                }
                leftMargin = json.optInt("iconX");
                topMargin = json.optInt("iconY");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            InputStream in = null;
            try {
                in = gameactivity.getAssets().open(icon);
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                ImageView iconView = new ImageView(gameactivity);
                iconView.setImageBitmap(bitmap);
                RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(
                        (int)(bitmap.getWidth() * this.getAdaptationScale()), (int)(bitmap.getHeight() * this.getAdaptationScale()));
                // Margins are not multiplied by the scale. Example: iconX 100 stays 100 px on any
                // screen.
                rlp1.leftMargin = leftMargin;
                rlp1.topMargin = topMargin;
                playLayout.addView(iconView, rlp1);
                iconView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        endPlay(PLAY_FINISH);
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Removes the overlay and releases the player before reporting, so a second call finds both
     * null and only reports again.
     */
    private void endPlay(int play){
        LogUnitils.printLog(TAG + "endPlay");
        if(rootView != null){
            rootView.removeView(playLayout);
            rootView = null;
        }
        if(videoPlayer != null){
            videoPlayer.release();
            videoPlayer = null;
        }
        // During the logo sequence, an error ends the sequence through logoFinishCallBack, and a
        // finish calls showLogoView(null) to go on. Otherwise native code gets ActionType 12 with
        // errornu "-1" or "0".
        if(btShowLogo.isShowing){
            switch (play){
                case PLAY_ERROR:
                    btShowLogo.logoFinishCallBack();
                    break;
                case PLAY_FINISH:
                    btShowLogo.showLogoView(null);
                    break;
            }
        }else{
            JSONObject json = new JSONObject();
            try {
                json.put("ActionType", "12");
                json.put("errornu",String.valueOf(play));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", json);
        }
    }

    //获取手机屏幕亮度，系统值0-255换算为0-1.0
    public String getMainScreenBrightness() {
        // Divides the system value by 255, e.g. 128 gives "0.5019608". Returns "0.0" if the
        // setting cannot be read.
        String brightness = "0.0";
        try {
            brightness = String.valueOf((float) Settings.System.getInt(gameactivity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) / 255);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return brightness;
    }

    //设置手机屏幕亮度 0-1.0
    public void setMainScreenBrightness(JSONObject json) {
        // Clamps to 0 through 1 and truncates to 0 through 255, e.g. 0.5 becomes 127 and 1.4
        // becomes 255. Writing system settings needs the WRITE_SETTINGS permission, and that
        // failure, like a non-numeric value, is caught and printed.
        try {
            if(json.has("brightness")){
                float brightness = Float.valueOf(json.optString("brightness"));
                if(brightness > 1){
                    brightness = 1;
                }
                if(brightness < 0){
                    brightness = 0;
                }
                Settings.System.putInt(gameactivity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, (int) (brightness * 255));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
