/*
 * Plain holder of text fields plus two longs and an int, all set through accessors. The class
 * keeps no link between countdown and endTime, so a caller that ticks the countdown down has to
 * set the new value itself, while endTime keeps whatever was last set.
 */
package com.elvorix.yiyuanpay.entiites;

/**
 * One row of the being-announced list; countdown is ms left, endTime the wall-clock end.
 */
public class JieXiaoListViewItemEnties {

	private String img;
	private String name;
	private String count;
	private String issue;
	private String lucky_member;
	private String number;
	private String know_time;
	private String status;
	private String aid;
	private String kj;
	/**
	 * A long, so durations beyond Integer.MAX_VALUE milliseconds (about 24.8 days) still fit. For
	 * example, 90000 is 1 min 30 s.
	 */
	private long countdown;
	/**
	 * Changed only by its setter and never derived from countdown.
	 */
	private long endTime;
	private int id;
	private String time;

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getIssue() {
		return issue;
	}

	public void setIssue(String issue) {
		this.issue = issue;
	}

	public String getLucky_member() {
		return lucky_member;
	}

	public void setLucky_member(String lucky_member) {
		this.lucky_member = lucky_member;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getKnow_time() {
		return know_time;
	}

	public void setKnow_time(String know_time) {
		this.know_time = know_time;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public String getKj() {
		return kj;
	}

	public void setKj(String kj) {
		this.kj = kj;
	}

	public long getCountdown() {
		return countdown;
	}

	public void setCountdown(long countdown) {
		this.countdown = countdown;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTime() {
		return time;
	}
}
