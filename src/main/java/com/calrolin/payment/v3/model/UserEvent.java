package com.calrolin.payment.v3.model;

/**
 * A named event with an optional value and timestamp. A timestamp of 0 means unset.
 */
public class UserEvent {
	private String event;
	private String val = null;
	private long timestamp = 0;
	
	/**
	 * 用户事件
	 * @param event 事件名
	 */
	public UserEvent(String event) {
		this.event = event;
	}
	
	/**
	 * 用户事件
	 * @param event 事件名
	 * @param timestamp 时间戳
	 */
	public UserEvent(String event,long timestamp) {
		this.event = event;
		this.timestamp = timestamp;
	}
	
	/**
	 * 用户事件
	 * @param event 事件名
	 * @param val 事件值
	 */
	public UserEvent(String event,String val) {
		this.event = event;
		this.val = val;
	}
	
	/**
	 * 用户事件
	 * 
	 * 例：UserEvent("plan_win",playerId, timestamp)
	 * @param event 事件名
	 * @param val 事件值
	 * @param timestamp 时间戳
	 */
	public UserEvent(String event,String val,long timestamp) {
		this.event = event;
		this.val = val;
		this.timestamp = timestamp;
	}
	
	/**
	 * toLog
	 * @return log String
	 */
	public String toLog(){
		StringBuffer buff = new StringBuffer(20);
		buff.append(this.event);
		if(val != null){
			buff.append(',').append(this.val);
		}
		if(this.timestamp != 0){
			if(val == null){
				buff.append(',');
			}
			buff.append(',').append(this.timestamp);
		}
		return buff.toString();
	}
}
