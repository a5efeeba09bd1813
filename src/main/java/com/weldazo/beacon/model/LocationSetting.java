/*
 * Plain data holder for one location setting: four fields with a getter and setter each and no
 * validation, so any int or string, including null, is stored as given, and the ints start at 0.
 */
package com.weldazo.beacon.model;

public class LocationSetting {

	private int priority;
	private String broadcast;
	private int timeInterval;
	private int alarmTimeType;

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public String getBroadcast() {
		return broadcast;
	}

	public void setBroadcast(String broadcast) {
		this.broadcast = broadcast;
	}

	public int getTimeInterval() {
		return timeInterval;
	}

	public void setTimeInterval(int timeInterval) {
		this.timeInterval = timeInterval;
	}

	public int getAlarmTimeType() {
		return alarmTimeType;
	}

	public void setAlarmTimeType(int alarmTimeType) {
		this.alarmTimeType = alarmTimeType;
	}

}
