package newsdk.base;

import org.json.JSONObject;

/**
 * The calls a channel SDK answers; BaseSdk gives the first two, the channel's subclass the rest.
 */
public interface InterfaceSDK {

	/**
	 * Answers as a String, not a boolean; the form of that string is the channel's.
	 */
	String isLogined(JSONObject prms);

	void sendInformationToPlatform(JSONObject prms);

	String getPlatform();

	void exit(JSONObject prms);
}
