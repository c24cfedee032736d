/*
 * Plain holder of a score task's fields with one getter and setter each; numbers default to 0, no
 * method reads another field, and no value is validated.
 */
package com.fenneLin.bean;

/** A score task of the task list. com.fenneLin.model.TaskInfo is another name of it. */
public class TaskInfo {
	private int skipType;
	private long id;
	private int adClickDeep;
	private int adDuration;
	private int coinRewardCount;
	private int taskCount;

	public int getSkipType() {
		return skipType;
	}

	public void setSkipType(int skipType) {
		this.skipType = skipType;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getAdClickDeep() {
		return adClickDeep;
	}

	public void setAdClickDeep(int adClickDeep) {
		this.adClickDeep = adClickDeep;
	}

	public int getAdDuration() {
		return adDuration;
	}

	public void setAdDuration(int adDuration) {
		this.adDuration = adDuration;
	}

	public int getCoinRewardCount() {
		return coinRewardCount;
	}

	public void setCoinRewardCount(int coinRewardCount) {
		this.coinRewardCount = coinRewardCount;
	}

	public int getTaskCount() {
		return taskCount;
	}

	public void setTaskCount(int taskCount) {
		this.taskCount = taskCount;
	}
}
