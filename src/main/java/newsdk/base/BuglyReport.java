package newsdk.base;

import android.os.Environment;

import com.game.count.platform.GameCountPlatform;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Sends logs and bug reports to the crash server that DefaultExceptionHandler reports to.
 */
public class BuglyReport {

	private static final String CRASH_URL = "http://crash.example:17801/index.php";

	/**
	 * The app's log and crash folder on external storage, made when missing, with a trailing "/".
	 */
	public static String getBuglyDir() {
		// The folder sits under external storage, named after the package.
		File dir = new File(Environment.getExternalStorageDirectory(),
				BaseSdk.packageName + "/bugly");
		dir.mkdirs();
		// The trailing "/" lets callers append a file name directly.
		return dir.getAbsolutePath() + "/";
	}

	/**
	 * Posts each .log file of the folder, off the UI thread, and deletes it once the server has
	 * answered.
	 */
	public void checkLogFile() {
		// listFiles gives null when the folder can't be read; this is checked before a thread is
		// started.
		final File[] files = new File(getBuglyDir()).listFiles();
		if (files == null || files.length == 0) {
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				for (File file : files) {
					// Only .log files are sent; anything else in the folder is left alone.
					if (!file.isFile() || !file.getName().endsWith(".log")) {
						continue;
					}
					List<NameValuePair> datas = new ArrayList<NameValuePair>();
					datas.add(new BasicNameValuePair("filename", file.getName()));
					datas.add(new BasicNameValuePair("log",
							GameCountPlatform.getInstance().readFile2String(file)));
					datas.add(new BasicNameValuePair("packagename", BaseSdk.packageName));
					String result = BaseSdk.instances.sendDataByPost(CRASH_URL, datas);
					// An empty reply counts as failure, so the file is kept and sent again on the
					// next call.
					if (!"".equals(result)) {
						file.delete();
					}
				}
			}
		}).start();
	}

	/**
	 * Posts the JSON's fields, off the UI thread.
	 */
	public void submitBug(JSONObject json) {
		// The pairs are built on the caller's thread, so the JSON is never read from the sending
		// thread.
		final List<NameValuePair> datas = new ArrayList<NameValuePair>();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// Nested objects and arrays are sent as their JSON text.
			datas.add(new BasicNameValuePair(key, json.optString(key)));
		}
		new Thread(new Runnable() {
			public void run() {
				BaseSdk.instances.sendDataByPost(CRASH_URL, datas);
			}
		}).start();
	}
}
