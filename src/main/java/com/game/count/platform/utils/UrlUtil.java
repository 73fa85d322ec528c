package com.game.count.platform.utils;

import com.game.count.platform.http.HttpRequestParam;
import com.game.count.platform.http.HttpRequestParamManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 处理URL相关的工具类
 */
public class UrlUtil {
	// URL的编码
	public static final String CHARSET_UTF8 = "UTF-8";
	// URL的编码
	public static final String CHARSET_GBK ="GBK";

	/**
	 * 将请求参数组装成用 UTF-8 URL encode的String
	 *
	 * @param requestParams 请求参数
	 * @return url encode 的串，无参数时返回空串
	 */
	public static String parameters2String(
			HttpRequestParamManager requestParams) {
		return parameters2String(requestParams,CHARSET_UTF8);
	}

	/**
	 * 将请求参数组装成用 URL encode的String
	 *
	 * @param requestParams 请求参数
	 * @param encode 编码
	 * @return url encode 的串，无参数或编码不支持时返回空串
	 */
	public static String parameters2String(
			HttpRequestParamManager requestParams, String encode) {
		// Stays null unless at least one parameter is present, so a null or empty manager falls
		// through to the empty-string return.
		StringBuilder sb = null;
		try {
			if (requestParams != null) {
				int size = requestParams.size();
				if (size > 0) {
					sb = new StringBuilder();
					for(int i=0;i<size;i++){
						HttpRequestParam temp = requestParams.getParam(i);
						String key = temp.getKey();
						String value = temp.getValue();
						// Logs the raw value before the null check, so a null value is logged as
						// "null" but encoded as an empty string.
						WaderDebug.d("RequestParam key: ", key + ",value: " + value);
						value = value == null ? "" : value;
						sb.append(URLEncoder.encode(key,encode)).append("=").append(URLEncoder.encode(value,encode)).append("&");
					}
				}
			}
			if (sb != null) {
				// Drops the trailing "&" added after every pair, e.g. "a=1&b=2&" becomes
				// "a=1&b=2".
				int position = sb.toString().lastIndexOf("&");
				return sb.toString().substring(0, position);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "";
	}


	/**
	 * 请求参数转换成JSON数据
	 *
	 * @param requestParams 请求参数
	 * @return JSON串，无参数或出错时返回空串
	 */
	public static String parametersTojson(HttpRequestParamManager requestParams) {
		StringBuilder sb = null;
		try {
			if (requestParams != null) {
				int size = requestParams.size();
				if (size > 0) {
					sb = new StringBuilder();
					sb.append("{");
					for(int i=0;i<size;i++){
						HttpRequestParam temp = requestParams.getParam(i);
						String key = temp.getKey();
						String value = temp.getValue();
						value = value == null ? "" : value;
						// Keys and values are wrapped in quotes; a quote or backslash in a value is
						// escaped.
						sb.append("\"" + key +"\"").append(":").append("\"" + escape(value) + "\"").append(",");
					}
				}
			}
			if (sb == null) {
				return "";
			} else {
				// Drops the trailing comma before closing the object, e.g. {"a":"1","b":"2",
				// becomes {"a":"1","b":"2"}.
				int position = sb.toString().lastIndexOf(",");
				return sb.toString().substring(0, position) +"}";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 *
	 * 功能描述：构建访问服务器的URL地址，适当的拼接
	 *
	 * @param url 基础地址
	 * @param params 参数串
	 * @return 拼接后的地址
	 */
	public static String constructUrl(String url, String params) {
		if(params != null && !params.equals("")){
			// 判断是否已经存在参数项了
			if (url.indexOf("?") != -1) {
				url += "&";
			} else {
				url += "?";
			}
			url += params;
		}
		return url;
	}

	/**
	 * 规范化URL。
	 *
	 * @param orgUrl
	 *            原始URL
	 * @return formatedUrl 规范化之后的URL
	 */
	public static String formatRequestURL(String orgUrl) {
		int paramIndex = orgUrl.indexOf("?");
		if (-1 != paramIndex) {
			orgUrl = orgUrl.substring(0, paramIndex);
		}
		int index = orgUrl.indexOf("/", 8);
		// A URL with no path after the host is all base.
		if (-1 == index) {
			index = orgUrl.length();
		}
		String baseURL = orgUrl.substring(0, index).toLowerCase();
		// Only the scheme and host are lowercased; the path keeps its case.
		int portIndex = baseURL.indexOf(":", 8);
		if (-1 != portIndex) {
			if (baseURL.startsWith("http://") && baseURL.endsWith(":80")) {
				baseURL = baseURL.substring(0, portIndex);
			} else if (baseURL.startsWith("https://") && baseURL.endsWith(":443")) {
				baseURL = baseURL.substring(0, portIndex);
			}
		}
		return baseURL + orgUrl.substring(index);
	}

	/**
	 * 功能描述：从url中获取指定参数名的参数值，这里用于 c=**&s=**&t=** 这种传参形式
	 * @param url 参数串
	 * @param key 参数名
	 * @return 参数值，不存在时返回null
	 */
	public static String getParameter(String url,String key){
		String[] params = url.split("&");
		String result = null;
		for(String param : params){
			if(param.startsWith(key + '=')){
				// Everything after the first "=" is the value, so a value may itself contain "=".
				String[] pair = param.split("=", 2);
				result = pair.length > 1 ? pair[1].trim() : "";
				break;
			}
		}
		return result;
	}

	/** Escapes backslashes and quotes for a JSON string. */
	public static String escape(String text) {
		return text.replace("\\", "\\\\").replace("\"", "\\\"");
	}

}
