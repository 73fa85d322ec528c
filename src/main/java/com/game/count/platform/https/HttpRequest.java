package com.game.count.platform.https;

import com.game.count.platform.GameCountPlatform;
import com.game.count.platform.http.HttpRequestParamManager;
import com.game.count.platform.task.TaskListener;
import com.game.count.platform.task.TaskResult;

/**
 * Sends one request through http.HttpRequest with the platform's context and hands the outcome to
 * the listener as an HttpResult with the same code, msg and obj.
 */
public class HttpRequest {

	private HttpRequestListener listener;

	public HttpRequest(HttpRequestListener listener) {
		this.listener = listener;
	}

	public void execute(String url, HttpRequestParamManager params,
			String method) {
		// The task's code, msg and obj are copied one for one, so the listener sees the same
		// outcome.
		TaskListener taskListener = new TaskListener() {
			@Override
			public void onPostExecute(TaskResult result) {
				super.onPostExecute(result);
				HttpResult httpResult = new HttpResult();
				httpResult.code = result.code;
				httpResult.msg = result.msg;
				httpResult.obj = result.obj;
				// Without a listener the request is still sent, and its result is dropped.
				if (listener != null) {
					listener.onResult(httpResult);
				}
			}
		};

		com.game.count.platform.http.HttpRequest request = new com.game.count.platform.http.HttpRequest(
				url, params, taskListener);
		// Any method other than HTTP_GET, null included, is sent as a POST.
		if (com.game.count.platform.http.HttpRequest.HTTP_GET.equals(method)) {
			request.sendGetRequest(GameCountPlatform.getInstance().getContext());
		} else {
			request.sendPostRequest(GameCountPlatform.getInstance().getContext());
		}
	}
}
