package newsdk.base;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the messages sent to the engine through receiveCallBack.
 */
public class SDKHelper {

	public static JSONObject callBack(String actionType, String errornu,
			String errordesc, Map<String, Object> map) {
		// Starts from an empty object, so the result holds only the three fixed keys and the map's
		// entries.
		return callBack(actionType, errornu, errordesc, new JSONObject(), map);
	}

	/**
	 * Puts ActionType, errornu and errordesc into data, then the map's entries; a null map adds
	 * nothing.
	 */
	public static JSONObject callBack(String actionType, String errornu,
			String errordesc, JSONObject data, Map<String, Object> map) {
		try {
			data.put("ActionType", actionType);
			data.put("errornu", errornu);
			data.put("errordesc", errordesc);
			if (map != null) {
				// Map entries go in after the fixed keys, so a map key named ActionType, errornu
				// or errordesc overwrites that key.
				for (Map.Entry<String, Object> entry : map.entrySet()) {
					data.put(entry.getKey(), entry.getValue());
				}
			}
		} catch (JSONException e) {
			// A failed put leaves the keys put before it; data is still returned.
			e.printStackTrace();
		}
		return data;
	}
}
