/*
 * Runs one HTTP GET or POST on GenericTask's background path and turns the outcome into a
 * TaskResult. The callers' positional params choose the method, URL, parameter manager, Context
 * and request id. A new client is built per request with method-specific timeouts, and every
 * request carries a Basic auth header. The client is routed through a fixed proxy host when a
 * non-WiFi network reports a matching extra info string. The request id goes back in what, the URL
 * in arg1 and the parameter manager in arg2, so a listener can match the result to its request.
 */
package com.game.count.platform.task;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.game.count.platform.auth.TSAuthException;
import com.game.count.platform.http.HttpPostParamsUtil;
import com.game.count.platform.http.HttpRequestParamManager;
import com.game.count.platform.utils.UrlUtil;
import com.game.count.platform.utils.WaderDebug;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * HttpRequest Task
 * 
 */
public class HttpRequestTask extends GenericTask {
	
    private static final String TAG = "GameCount";
    private final String MULTIPART_FORM_DATA = "multipart/form-data";
    /**
     * All timeouts are milliseconds: GET allows 10 s to connect and 30 s to read, POST 60 s for
     * each.
     */
    private final int DEFAULT_CONNECTION_TIMEOUT_GET = 10 * 1000;
	private final int DEFAULT_SOCKET_TIMEOUT_GET = 30 * 1000;
	private final int DEFAULT_CONNECTION_TIMEOUT_POST = 60 * 1000;
	private final int DEFAULT_SOCKET_TIMEOUT_POST = 60 * 1000;

	/**
	 * Sent as a Basic Authorization header on every GET and POST.
	 */
	private final String AUTH_USER_NAME = "testapi";
	private final String AUTH_PASS_WORD = "YOUR_AUTH_PASSWORD";

	/**
	 * params: method ("GET"/"POST"), url, request params, context, request id.
	 */
	@Override
	protected TaskResult _doInBackground(Object... params) {
		TaskResult taskResult = new TaskResult();
		HttpResponse httpResponse = null;

		// Params are positional and cast without checks: a wrong order throws ClassCastException,
		// and a null params[4] throws NullPointerException when unboxed.
		String method = (String) params[0];
		String url = (String) params[1];
		taskResult.arg1 = url;
		HttpRequestParamManager httpRequestParam = (HttpRequestParamManager) params[2];
		Context context = (Context) params[3];
		taskResult.what = (Integer) params[4];
				
		try {
			// Case-sensitive match: any method other than exactly "GET" or "POST" leaves
			// httpResponse null, and the result is "response is null".
			if (method.equals("GET")) {
				httpResponse = httpGet(context, url, httpRequestParam);
			} else if (method.equals("POST")) {
				httpResponse = httpPost(context, url, httpRequestParam);
			}

			if (httpResponse != null) {
				StatusLine status = httpResponse.getStatusLine();

				// Only 200 counts as success; a 404 reply, for example, gives code FAILED with msg
				// "StatusCode: 404".
				if (status.getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity entity = httpResponse.getEntity();// 获得返回消息实例
					InputStream is = entity.getContent();// 获取输入流对象
					if (is != null) {
						BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));
						taskResult.code = TaskResult.TASK_RESULT_OK;
						taskResult.msg = "success";
						// Only the first line of the body is read, decoded with the platform
						// default charset; an empty body gives a null obj even though code is OK.
						taskResult.obj = bufferedReader.readLine();
						bufferedReader.close();
					} else {
						taskResult.code = TaskResult.TASK_RESULT_FAILED;
						taskResult.msg = "response entity is null";
					}
				} else {
					taskResult.code = TaskResult.TASK_RESULT_FAILED;
					taskResult.msg = "StatusCode: " + status.getStatusCode();
				}
			} else {
				// response is null
				taskResult.code = TaskResult.TASK_RESULT_FAILED;
				taskResult.msg = "response is null";
			}
		} catch (TSAuthException e) {
			// A connect timeout raised as TSAuthException is reported as TIMEOUT like the plain
			// timeouts below; every other auth failure is FAILED.
			if (e.getCode() == TSAuthException.TS_AUTH_EXCEPTION_CONNECT_TIMEOUT) {
				taskResult.code = TaskResult.TASK_RESULT_TIMEOUT;
				taskResult.msg = "TSAuth ConnectTimeoutException";
			} else {
				taskResult.code = TaskResult.TASK_RESULT_FAILED;
				taskResult.msg = "TSAuthException";
			}
		} catch (IOException e) {
		    // ConnectTimeoutException and SocketTimeoutException both map to TIMEOUT; every other
		    // IOException, ClientProtocolException included, becomes FAILED.
		    if (e instanceof ConnectTimeoutException) {
                taskResult.code = TaskResult.TASK_RESULT_TIMEOUT;
                taskResult.msg = "ConnectTimeoutException";
            } else if (e instanceof SocketTimeoutException) {
                taskResult.code = TaskResult.TASK_RESULT_TIMEOUT;
                taskResult.msg = "SocketTimeoutException";
            } else {
                taskResult.code = TaskResult.TASK_RESULT_FAILED;
                taskResult.msg = "IOException";
            }
		}

		// Set after the try so the parameter manager travels back on success and failure alike.
		taskResult.arg2 = httpRequestParam;
		return taskResult;
	}

	/**
	 * Http Get Method
	 */
	private HttpResponse httpGet(Context context, String url,
			HttpRequestParamManager params) throws ClientProtocolException,
			IOException, TSAuthException {
		// Parameters are encoded into a query string and joined to the base URL by constructUrl.
		String query = UrlUtil.parameters2String(params);

		String realUrl = UrlUtil.constructUrl(url, query);

		WaderDebug.d("HttpRequestTask url with param: ", realUrl);
		WaderDebug.sys(TAG, realUrl);
		HttpClient httpClient = getHttpClient(DEFAULT_CONNECTION_TIMEOUT_GET,
				DEFAULT_SOCKET_TIMEOUT_GET);

		String proxyIp = getNetProxy(context);
		if (!TextUtils.isEmpty(proxyIp)) {
			HttpHost proxy = new HttpHost(proxyIp);
			httpClient.getParams().setParameter(
					ConnRoutePNames.DEFAULT_PROXY, proxy);
		}

		HttpGet httpGet = new HttpGet(realUrl);

		// The false flag builds an origin Authorization header rather than a proxy one; the
		// credentials are encoded as UTF-8.
		httpGet.addHeader(BasicScheme.authenticate(
				new UsernamePasswordCredentials(AUTH_USER_NAME, AUTH_PASS_WORD),
				"UTF-8", false));

		return httpClient.execute(httpGet);
	}

	/**
	 * Http Post Method
	 */
	private HttpResponse httpPost(Context context, String url, HttpRequestParamManager params) 
			throws ClientProtocolException, IOException, TSAuthException{
		WaderDebug.d(TAG, "url: " + url);
		/**Create Http connect*/
		HttpPost httpRequest = new HttpPost(url);

		httpRequest.addHeader(BasicScheme.authenticate(
				new UsernamePasswordCredentials(AUTH_USER_NAME, AUTH_PASS_WORD),
				"UTF-8", false));
		
		/**Set Http header*/
		byte[] readyData = null;
		// Starts with a 1 MiB capacity and grows if the body is larger.
		ByteArrayOutputStream out = new ByteArrayOutputStream(1024 * 1024);
		// Requests that carry a file are sent as multipart; all others are sent as a URL-encoded
		// form.
		boolean hasFile = params.hasFile();
		if (hasFile) {
        	//Contain file need to upload,use encode type : multipart/form-data
        	WaderDebug.d(TAG, "Content-Type: " + MULTIPART_FORM_DATA);
            // The boundary is the one HttpPostParamsUtil writes between parts.
            httpRequest.setHeader("Content-Type", MULTIPART_FORM_DATA + "; boundary=" + HttpPostParamsUtil.BOUNDARY);
            HttpPostParamsUtil.paramsToUpload(out, params);	
        } else {
        	//don't nedd to upload file,just use urlencoded is enough
        	WaderDebug.d(TAG, "Content-Type: application/x-www-form-urlencoded");
            httpRequest.setHeader("Content-Type","application/x-www-form-urlencoded");
            // The same encoding GET uses for its query string, sent here as the body.
            String strParams = UrlUtil.parameters2String(params);
            WaderDebug.d(TAG, "postParam: " + strParams);
            try {
				readyData = strParams.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				WaderDebug.d(TAG, "UnsupportedEncodingException: " + e.getLocalizedMessage());
			}
            try {
				out.write(readyData);
			} catch (IOException e) {
				WaderDebug.d(TAG, "IOException: " + e.getLocalizedMessage());
				// Returning null leads _doInBackground to report "response is null" rather than an
				// IOException.
				return null;
			}	
        }
		// Both branches end here, so the entity is always built from whatever was written into
		// out.
		readyData = out.toByteArray();

		out.close();
		ByteArrayEntity formEntity = new ByteArrayEntity(readyData);
		httpRequest.setEntity(formEntity);
		
		HttpClient httpClient = getHttpClient(DEFAULT_CONNECTION_TIMEOUT_POST,
				DEFAULT_SOCKET_TIMEOUT_POST);	

		// The same carrier WAP proxy as GET.
		String proxyIp = getNetProxy(context);
		if (!TextUtils.isEmpty(proxyIp)) {
			httpClient.getParams().setParameter(
					ConnRoutePNames.DEFAULT_PROXY, new HttpHost(proxyIp));
		}

        /**Send Http request and get response*/
        return httpClient.execute(httpRequest);
	}

	/**
	 * Builds a new, unshared client on each call; the two arguments are connect and read timeouts
	 * in milliseconds.
	 */
	private HttpClient getHttpClient(int conTimeout, int readTimeout) {
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, conTimeout);//设置连接超时时间
		HttpConnectionParams.setSoTimeout(httpParams, readTimeout);//设置读取超时时间
		return new DefaultHttpClient(httpParams);
	}

	/**
	 * Returns null on WiFi, with no active network, with a null or unmatched extra info string, or
	 * when any exception is caught; a null result means a direct connection.
	 */
	private String getNetProxy(Context context) {
		String netProxy = null;
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkinfo = cm.getActiveNetworkInfo();

			// non-WiFi network on a WAP APN goes through the carrier proxy
			if (networkinfo != null && networkinfo.getType() != ConnectivityManager.TYPE_WIFI) {
				String extraInfo = networkinfo.getExtraInfo();
				if (extraInfo != null) {
					// The comparison is exact and case-sensitive, so other spellings get no proxy.
					if (extraInfo.equals("3gwap") || extraInfo.equals("uniwap")) {
						netProxy = "10.0.0.172";
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return netProxy;
	}
}
