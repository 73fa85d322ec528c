/*
 * HTTP helpers that fetch a server time string and an auth reply over HttpURLConnection, going
 * through a proxy when one is given. tsAuthRequest reads one line of JSON and hands it to
 * parseJsonToObject, which builds a TSAuthBean holding code and msg. On code 200 that bean also
 * gets a TSSignatureBean built from the data object. getNetProxy picks an HTTP proxy from the
 * active network, and a null proxy makes both requests connect directly. IO failures are rethrown
 * as TSAuthException with a timeout or IO category code.
 */
package com.game.count.platform.auth;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class TSAuthGetter {
    /**
     * Both values are milliseconds: 10 s to connect and 30 s to wait on each read.
     */
    private final int CONNECT_TIMEOUT = 10000;
    private final int READ_TIMEOUT = 30000;
     
    /**
     * 获取服务器时间
     * @param proxy
     * @return 服务器时间
     * @throws TSAuthException
     */
    private String getServerTime(Proxy proxy) throws TSAuthException{
         
        try {
            URL url = new URL("http://timeapi.example/time.php");
            HttpURLConnection conn ;
            if(proxy!=null){
                conn = (HttpURLConnection) url.openConnection(proxy);
            }else{
                conn = (HttpURLConnection) url.openConnection();
            }
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            // Only the first line of the body is returned; an empty body makes readLine give null,
            // which is returned unchanged.
            InputStream in = conn.getInputStream();
            try (BufferedReader br = new BufferedReader(new InputStreamReader(in))) {
                return br.readLine();
            } finally {
                // The reader is closed by try-with-resources first, then this finally drops the
                // connection, whether readLine succeeded or threw.
                conn.disconnect();
            }
        } catch (IOException e) {
        	// Both timeout types map to the timeout code; any other IOException, such as an
        	// unknown host, maps to the IO code.
        	if(e instanceof ConnectTimeoutException){
        		throw new TSAuthException(e,TSAuthException.TS_AUTH_EXCEPTION_CONNECT_TIMEOUT);
        	}else if(e instanceof SocketTimeoutException ){
        		throw new TSAuthException(e, TSAuthException.TS_AUTH_EXCEPTION_CONNECT_TIMEOUT);
        	}else{
        		throw new TSAuthException(e,TSAuthException.TS_AUTH_EXCEPTION_IO_ERROR);
        	}
        }
    }
     
    /**
     * 请求服务器获取APP签名信息
     * @param url
     * @param proxy
     * @return TSAuthBean 
     * @throws TSAuthException 
     */
    private TSAuthBean tsAuthRequest(String url,Proxy proxy) throws TSAuthException{
         
        try {
            URL authUrl = new URL(url);
            HttpURLConnection urlConn;
            if(proxy != null){
                urlConn = (HttpURLConnection) authUrl.openConnection(proxy);
            }else{
                urlConn = (HttpURLConnection) authUrl.openConnection();
            }
            urlConn.setConnectTimeout(CONNECT_TIMEOUT);
            urlConn.setReadTimeout(READ_TIMEOUT);
            InputStream is = urlConn.getInputStream();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
                String jsonStr = reader.readLine();
                // A parse failure from inside is a TSAuthException rather than an IOException, so
                // it passes the catch below unchanged and keeps the unknown-error code.
                return (TSAuthBean)parseJsonToObject(jsonStr);
            } finally {
                urlConn.disconnect();
            }
        } catch (IOException e) {
        	// Unlike getServerTime, a SocketTimeoutException lands in the else branch here, so a
        	// read timeout on this request carries the IO code.
        	if(e instanceof ConnectTimeoutException){
        		throw new TSAuthException(e,TSAuthException.TS_AUTH_EXCEPTION_CONNECT_TIMEOUT);
        	}else{
        		throw new TSAuthException(e,TSAuthException.TS_AUTH_EXCEPTION_IO_ERROR);
        	}
        }
    }
     
    /**
     * 将原始的json字符串进行解析处理成java模型对象
     * @param jsonContent
     * @return
     * @throws TSAuthException
     */
    private Object parseJsonToObject(String jsonContent) throws TSAuthException{
        TSAuthBean authBean = new TSAuthBean();
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsonContent);
        } catch (JSONException e) {
            throw new TSAuthException(e);
        }
        // A missing key does not throw here: a reply without "code" reads as 0, which gives a bean
        // with code 0 and no data.
        int code = jsonObject.optInt("code");
        String msg = jsonObject.optString("msg");
        authBean.setCode(code);
        authBean.setMsg(msg);
        // For example, {"code":200,"msg":"ok"} without a "data" object returns a bean whose data
        // is never set.
        if(code == 200){
            JSONObject signObject = jsonObject.optJSONObject("data");
            if(signObject != null){
                TSSignatureBean sign = new TSSignatureBean();
                sign.setToken(signObject.optString("token"));
                sign.setSecret(signObject.optString("secret"));
                sign.setOnce(signObject.optString("once"));
                sign.setTimestamp(signObject.optString("timestamp"));
                authBean.setData(sign);
            }
        }
        return authBean;
    }
     
    private Proxy getNetProxy(Context context){
        try{
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if(networkInfo == null){
            return null;
        }else{
            int netType = networkInfo.getType();//网络类型
            if(netType == ConnectivityManager.TYPE_WIFI){
                return null;    //OK wifi
            }else{
                 
                String netMode = networkInfo.getExtraInfo();    //接入方式
                if(netMode == null ){
                    return null;
                }
                String ip = null;
                // Only these two access-mode names, compared case-sensitively, get the fixed HTTP
                // proxy on port 80. Any other mobile mode leaves ip null and ends in return null.
                if(netMode.equals("3gwap") || netMode.equals("uniwap") ){
                    ip = "10.0.0.172";
                }
                if(ip != null){
                    SocketAddress sa = new InetSocketAddress(ip, 80);
                    Proxy proxy = new Proxy(Proxy.Type.HTTP, sa);
                    return proxy;
                }
            }
        }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
