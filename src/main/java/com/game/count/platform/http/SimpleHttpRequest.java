/*
 * Sends a blocking GET or POST through a new DefaultHttpClient on each call, with a 50 s connect
 * and 200 s read timeout, and returns the response body stream only for a 200 OK reply. Every
 * failure becomes an HttpException whose code tells a missing body apart from a missing or non-OK
 * response and from an I/O error. The connection manager is shut down only on the non-OK branch.
 * On success the caller gets a stream backed by a live connection and must read and close it.
 */
package com.game.count.platform.http;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class SimpleHttpRequest {

    /**
     * Milliseconds, so 50 000 is a 50 second limit for opening the connection.
     */
    private static final int SET_CONNECTION_TIMEOUT = 50000;

    /**
     * Read timeout in milliseconds (200 s): the longest wait for data on an open socket before an
     * IOException.
     */
    private static final int SET_SOCKET_TIMEOUT = 200000;

    public static InputStream get(String url) throws HttpException {
        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, SET_CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParams, SET_SOCKET_TIMEOUT);
        HttpClient httpClient = new DefaultHttpClient(httpParams);
        HttpGet httpGet = new HttpGet(url);
        InputStream result = null;
        try {
            HttpResponse res = httpClient.execute(httpGet);
            if (res != null && res.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity entity = res.getEntity();
                if (entity != null) {
                    // The stream is handed back unread; the client is not shut down here because
                    // the stream still reads from its connection.
                    result = entity.getContent();
                } else {
                    throw new HttpException(HttpException.HTTP_REQUEST_EXCEPTION_RESPONSE_CONTENT_NULL); // Content is null.
                }
            } else {
                // A non-OK status such as 404 lands here as well, reported with the same code as a
                // null response.
                httpClient.getConnectionManager().shutdown();
                throw new HttpException(HttpException.HTTP_REQUEST_EXCEPTION_RESPONSE_NULL); // Http response is null or not OK.
            }
        } catch (ClientProtocolException e) {
            // Protocol errors are reported with the same code as a null response, so callers
            // cannot tell them apart.
            throw new HttpException(HttpException.HTTP_REQUEST_EXCEPTION_RESPONSE_NULL);  // Http response is null.
        } catch (IOException e) {
            throw new HttpException(HttpException.HTTP_REQUEST_EXCEPTION_IO_ERROR);  // Http request or response exist io error.
        }
        return result;
    }

    /**
     * Sends no body: only the form Content-Type header is set, so any data has to travel in the
     * URL.
     */
    public static InputStream post(String url) throws HttpException {
        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, SET_CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParams, SET_SOCKET_TIMEOUT);
        HttpClient httpClient = new DefaultHttpClient(httpParams);
        HttpPost httpPost = new HttpPost(url);
        httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
        try {
            HttpResponse res = httpClient.execute(httpPost);
            if (res != null && res.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity entity = res.getEntity();
                if (entity != null) {
                    // As in get, the caller owns the returned stream.
                    return entity.getContent();
                } else {
                    throw new HttpException(HttpException.HTTP_REQUEST_EXCEPTION_RESPONSE_CONTENT_NULL); // Content is null.
                }
            } else {
                httpClient.getConnectionManager().shutdown();
                throw new HttpException(HttpException.HTTP_REQUEST_EXCEPTION_RESPONSE_NULL); // Http response is null or not OK.
            }
        } catch (ClientProtocolException e) {
            throw new HttpException(HttpException.HTTP_REQUEST_EXCEPTION_RESPONSE_NULL); // Http response is null.
        } catch (IOException e) {
            throw new HttpException(HttpException.HTTP_REQUEST_EXCEPTION_IO_ERROR); // Http request or response exist io error.
        }
    }

}
