/*
 * Holds one scheduled push entry. PushDB writes and reads only content, time, key and pushId;
 * circleType, runnable and timeOut exist only in memory and are lost across a database round trip.
 */
package com.platform.push.db;

/**
 * 类说明   ：具体一条排期的数据类
 */

public class PushData {
	/**
	 * These are the accepted values of circleType; a new object defaults to 0, which is
	 * CIRCLE_ONCE.
	 */
	public static final int CIRCLE_ONCE = 0;
	public static final int CIRCLE_EVERY_DAY = 1;

	/** 排期内容 **/
	private String content;
	/** 排期类型 0:单次执行 1:每天执行 **/
	private int circleType;
	/** 排期执行时间 **/
	private long time;
	/** 排期编号 **/
	private String key;
	/** 排期ID  本地数据库ID **/
	private int pushId;
	/** 排期操作 **/
	private Runnable runnable;
	/** 排期事件是否超时 **/
	private boolean timeOut;

	public PushData() {

	}

	/**
	 * Leaves circleType at CIRCLE_ONCE, runnable null and timeOut false, the same state
	 * PushDB.query produces.
	 */
	public PushData(String content, long time, String key, int pushId) {
		this.content = content;
		this.time = time;
		this.key = key;
		this.pushId = pushId;
	}

	public int getCircleType() {
		return circleType;
	}

	public String getContent() {
		return content;
	}

	public String getKey() {
		return key;
	}

	public int getPushId() {
		return pushId;
	}

	public Runnable getRunnable() {
		return runnable;
	}

	public long getTime() {
		return time;
	}

	public boolean isTimeOut() {
		return timeOut;
	}

	public void setCircleType(int circleType) {
		this.circleType = circleType;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setPushId(int pushId) {
		this.pushId = pushId;
	}

	public void setRunnable(Runnable runnable) {
		this.runnable = runnable;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setTimeOut(boolean timeOut) {
		this.timeOut = timeOut;
	}

	@Override
	public String toString() {
		return "pushId=" + pushId + " content =" + content + " time =" + time
				+ " key=" + key;
	}
}
