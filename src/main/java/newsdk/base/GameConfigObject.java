package newsdk.base;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The game's settings, read from the properties file platform/config.properties in the app's
 * assets. A missing file leaves them empty and BaseSdk uses its defaults.
 */
public class GameConfigObject {

	public static final String CONFIG_FILE = "platform/config.properties";

	/**
	 * Created lazily under the class lock, so there is one instance per process.
	 */
	private static GameConfigObject instance = null;
	private Properties properties = new Properties();

	public static synchronized GameConfigObject getInstance() {
		if (instance == null) {
			instance = new GameConfigObject();
		}
		return instance;
	}

	public void getProperties(Context context) {
		// Each call replaces the previous settings; when the file can't be opened, they end up
		// empty.
		Properties loaded = new Properties();
		try {
			InputStream in = context.getAssets().open(CONFIG_FILE);
			try {
				// Read as UTF-8, since Properties.load on a bare stream would assume ISO-8859-1.
				loaded.load(new InputStreamReader(in, StandardCharsets.UTF_8));
			} finally {
				in.close();
			}
		} catch (IOException e) {
			System.out.println("no " + CONFIG_FILE + " in assets");
		}
		properties = loaded;
	}

	public boolean isMapKey(String key) {
		return properties.containsKey(key);
	}

	/**
	 * Returns null for a missing key.
	 */
	public String get(String key) {
		return properties.getProperty(key);
	}
}
