package com.game.count.platform.task;

/**
 * Outcome of a task. arg1 holds the url, arg2 the request params, what the request id, and obj the
 * first response line on success.
 */
public class TaskResult {
	public Object arg1;
	public Object arg2;
	public int code;
	/**
	 * Execute Success
	 */
	public static final int TASK_RESULT_OK = 0;
	/**
	 * Execute failed
	 */
	public static final int TASK_RESULT_FAILED = 1;
	/**
	 * Execute cancelled
	 */
	public static final int TASK_RESULT_CANCELLED = 2;
	/**
	 * Authentication Error.
	 */
	public static final int TASK_RESULT_AUTH_ERROR = 3;
	/**
	 * Send http request exist IO problem.
	 */
	public static final int TASK_RESULT_IO_ERROR = 4;
    /**
     * Network unconnect.The network status returned from the getActiveNetworkInfo method is not connect.
     */
    public static final int TASK_RESULT_NET_UNCONNECT = 5;
    /**
     * Network unavailable.The getActiveNetworkInfo method returns null, 
     * There is no network and WiFi both not availabel.
     */
    public static final int TASK_RESULT_NET_UNAVILABLE = 6;
    /**
     * Timeout.
     */
    public static final int TASK_RESULT_TIMEOUT = 7;
	
	public String msg;
	
	/**
	 * Request id copied from the task params; TaskListener uses it to find and unregister the
	 * task.
	 */
	public int what;
	
	/**
	 * On success, the first line of the response body as a String; otherwise unset.
	 */
	public Object obj;
}
