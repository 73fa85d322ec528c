package com.game.count.platform.https;

/**
 * Plain result holder. The code values mirror TaskResult one for one, so the two classes must be
 * kept in step.
 */
public class HttpResult {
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
	
	/**
	 * Human-readable detail that goes with code.
	 */
	public String msg;
	
	/**
	 * Payload on success; its type depends on the producer.
	 */
	public Object obj;
}
