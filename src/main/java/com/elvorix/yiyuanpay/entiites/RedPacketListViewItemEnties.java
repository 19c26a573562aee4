/*
 * Plain holder whose fields are all Strings set through accessors without checks. values, range
 * and the picture fields are kept as given, and a field never set stays null.
 */
package com.elvorix.yiyuanpay.entiites;

/**
 * One red packet (voucher) of the usable and expired lists.
 */
public class RedPacketListViewItemEnties {

	/**
	 * expire_time, can_user_time and time stay text. Nothing here parses them or compares them
	 * with the clock, so the class itself cannot tell whether a packet is usable or expired.
	 */
	private String expire_time;
	private String can_user_time;
	private String pic_top;
	private String pic_button;
	private String values;
	private String time;
	private String name;
	private String range;
	private String voucher_id;

	public String getExpire_time() {
		return expire_time;
	}

	public void setExpire_time(String expire_time) {
		this.expire_time = expire_time;
	}

	public String getCan_user_time() {
		return can_user_time;
	}

	public void setCan_user_time(String can_user_time) {
		this.can_user_time = can_user_time;
	}

	public String getPic_top() {
		return pic_top;
	}

	public void setPic_top(String pic_top) {
		this.pic_top = pic_top;
	}

	public String getPic_button() {
		return pic_button;
	}

	public void setPic_button(String pic_button) {
		this.pic_button = pic_button;
	}

	public String getValues() {
		return values;
	}

	public void setValues(String values) {
		this.values = values;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRange() {
		return range;
	}

	public void setRange(String range) {
		this.range = range;
	}

	public String getVoucher_id() {
		return voucher_id;
	}

	public void setVoucher_id(String voucher_id) {
		this.voucher_id = voucher_id;
	}
}
