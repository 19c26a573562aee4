/*
 * Plain holder filled through setters with the row's values as text, count and time included.
 * Nothing is parsed or checked, so a caller that needs a number or a time must convert the string
 * itself, and any field never set stays null.
 */
package com.elvorix.yiyuanpay.entiites;

/**
 * One participation row of an issue: who bought how many shares, from where and when.
 */
public class CanYuJiLunEnities {

	private String head_pic;
	private String ip;
	private String name;
	private String time;
	private String count;
	private String id;
	private String uid;

	public String getHead_pic() {
		return head_pic;
	}

	public void setHead_pic(String head_pic) {
		this.head_pic = head_pic;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
