/*
 * Serializable holder for one row of the event table: a record id, the app id, an event id, the
 * event text and the time it happened, all kept as strings.
 */
package com.game.count.platform.bean;

import java.io.Serializable;

public class GameInfoBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String Id;
	private String AppId; // 应用的唯一id
	private String EventId; // 事件的id
	private String EventContext; // 事件的字符串
	private String EventTime; // 发生的时间

	/**
	 * This constructor fills every column including Id, while the empty constructor leaves all
	 * five fields null until their setters run.
	 */
	public GameInfoBean(String id, String appId, String eventId,
			String eventContext, String eventTime) {
		super();
		Id = id;
		AppId = appId;
		EventId = eventId;
		EventContext = eventContext;
		EventTime = eventTime;
	}

	public GameInfoBean() {
		super();
	}

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getAppId() {
		return AppId;
	}

	public void setAppId(String appId) {
		AppId = appId;
	}

	public String getEventId() {
		return EventId;
	}

	public void setEventId(String eventId) {
		EventId = eventId;
	}

	public String getEventContext() {
		return EventContext;
	}

	public void setEventContext(String eventContext) {
		EventContext = eventContext;
	}

	public String getEventTime() {
		return EventTime;
	}

	public void setEventTime(String eventTime) {
		EventTime = eventTime;
	}

}
