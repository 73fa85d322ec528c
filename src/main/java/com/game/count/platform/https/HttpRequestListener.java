/*
 * Single-method callback through which an HttpResult is delivered.
 */
package com.game.count.platform.https;

public interface HttpRequestListener {

	public void onResult(HttpResult httpResult);
	
}
