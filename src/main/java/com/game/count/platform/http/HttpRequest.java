/*
 * Holds one URL, its parameters and a TaskListener, and starts an HttpRequestTask as a GET or
 * POST. The shorter send overloads fill in defaults (cancelable true, what 0) and end in the
 * three-argument forms. Those first call checkNetInfo, which sends a network failure result to the
 * listener instead of starting a task. On success the task is linked to the listener under what,
 * executed, and added as an observer to the platform's TaskManager, which is created on first use.
 * Null params are replaced with an empty manager stored in the field, so later sends reuse it.
 */
package com.game.count.platform.http;

import android.content.Context;

import com.game.count.platform.GameCountPlatform;
import com.game.count.platform.task.HttpRequestTask;
import com.game.count.platform.task.TaskListener;
import com.game.count.platform.task.TaskManager;
import com.game.count.platform.task.TaskResult;
import com.game.count.platform.utils.NetInfoParams;

public class HttpRequest {

    /**
     * Passed to the task as the first execute argument to choose the method.
     */
    public static final String HTTP_GET = "GET";
    public static final String HTTP_POST = "POST";

    private HttpRequestParamManager params;

    private String url;


    /**
     * Receives network-failure results from checkNetInfo and is attached to every task started
     * here.
     */
    private TaskListener taskListener;

    public HttpRequest(String url, HttpRequestParamManager params,
                       TaskListener taskListener) {
        this.url = url;
        this.params = params;
        this.taskListener = taskListener;
    }

    /**
     * For example, sendGetRequest(ctx) calls sendGetRequest(ctx, true), which calls
     * sendGetRequest(ctx, true, 0).
     */
    public void sendGetRequest(Context context) {
        sendGetRequest(context, true);
    }

    public void sendPostRequest(Context context) {
        sendPostRequest(context, true);
    }

    public void sendGetRequest(Context context, int what) {
        sendGetRequest(context, true, what);
    }

    public void sendPostRequest(Context context, int what) {
        sendPostRequest(context, true, what);
    }

    public void sendGetRequest(Context context, boolean cancelable) {
        sendGetRequest(context, cancelable, 0);
    }

    public void sendPostRequest(Context context, boolean cancelable) {
        sendPostRequest(context, cancelable, 0);
    }

    public void sendGetRequest(Context context, boolean cancelable, int what) {
        if (checkNetInfo(context, what)) {
            HttpRequestTask requestTask = new HttpRequestTask();

            // The listener is linked to the task under what before execute runs.
            taskListener.setTask(what, requestTask);

            requestTask.setCancelable(cancelable);
            requestTask.setListener(taskListener);



            if (params == null) {
                params = new HttpRequestParamManager();
            }

            // Arguments go in the order method, url, params, context, what.
            requestTask.execute(HTTP_GET, url, params, context, what);
            // The TaskManager is kept on the platform singleton and created only when missing, so
            // every request shares one instance.
            if (GameCountPlatform.getInstance().taskManager == null) {
                GameCountPlatform.getInstance().taskManager = new TaskManager();
            }
            GameCountPlatform.getInstance().taskManager.addObserver(requestTask);
        }
    }

    /**
     * Same steps as sendGetRequest; only the method string differs.
     */
    public void sendPostRequest(Context context, boolean cancelable, int what) {
        if (checkNetInfo(context, what)) {
            HttpRequestTask requestTask = new HttpRequestTask();

            taskListener.setTask(what, requestTask);

            requestTask.setCancelable(cancelable);
            requestTask.setListener(taskListener);



            if (params == null) {
                params = new HttpRequestParamManager();
            }

            requestTask.execute(HTTP_POST, url, params, context, what);
            if (GameCountPlatform.getInstance().taskManager == null) {
                GameCountPlatform.getInstance().taskManager = new TaskManager();
            }
            GameCountPlatform.getInstance().taskManager.addObserver(requestTask);
        }
    }

    /**
     * Returns true only when the network is both connected and available. Otherwise the listener
     * gets TASK_RESULT_NET_UNCONNECT for not connected or TASK_RESULT_NET_UNAVILABLE for
     * unavailable; with no listener, false is returned silently.
     */
    private boolean checkNetInfo(Context context, int what) {
        boolean isAlive = false;
        NetInfoParams netInfo = NetInfoParams.getInstance(context);
        // With a null listener neither branch matches, so the method returns true whatever the
        // network state is.
        if (!netInfo.isConnected() && taskListener != null) {
            TaskResult result = new TaskResult();
            result.code = TaskResult.TASK_RESULT_NET_UNCONNECT;
            result.msg = "net unconnect";
            result.what = what;
            taskListener.onPostExecute(result);
        } else if (!netInfo.isAvailable() && taskListener != null) {
            TaskResult result = new TaskResult();
            result.code = TaskResult.TASK_RESULT_NET_UNAVILABLE;
            result.msg = "net unavilable";
            result.what = what;
            taskListener.onPostExecute(result);
        } else {
            isAlive = true;
        }
        return isAlive;
    }
}
