package newsdk.base;

import android.content.Intent;

/**
 * Activity callbacks the game's activity forwards to the SDK.
 */
public interface InterfaceActivity {

	void onRestart();

	/**
	 * Same arguments as Activity.onActivityResult, in the same order.
	 */
	void onActivityResult(int requestCode, int resultCode, Intent data);
}
