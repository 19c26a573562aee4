/*
 * Plain holder with string fields and accessors only. progress, price and the two number fields
 * stay text, so any arithmetic, such as a fill ratio, must parse them first. Flags such as is_sale
 * are strings too, so checks compare text.
 */
package com.elvorix.yiyuanpay.entiites;

/**
 * One goods issue card of the home, ten-yuan and red-packet goods lists.
 */
public class HottestEnties {

	private String name;
	private String pic;
	private String progress;
	private String price;
	/**
	 * gross_number and join_number are independent strings, and the class keeps no rule linking
	 * them to progress.
	 */
	private String gross_number;
	private String join_number;
	/**
	 * aid and issue have the same names as two of the Intent keys PayActivity.putOrder sends to
	 * order/pay.
	 */
	private String issue;
	private String aid;
	private String defaults;
	private String is_sale;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getProgress() {
		return progress;
	}

	public void setProgress(String progress) {
		this.progress = progress;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getGross_number() {
		return gross_number;
	}

	public void setGross_number(String gross_number) {
		this.gross_number = gross_number;
	}

	public String getJoin_number() {
		return join_number;
	}

	public void setJoin_number(String join_number) {
		this.join_number = join_number;
	}

	public String getIssue() {
		return issue;
	}

	public void setIssue(String issue) {
		this.issue = issue;
	}

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public String getDefaults() {
		return defaults;
	}

	public void setDefaults(String defaults) {
		this.defaults = defaults;
	}

	public String getIs_sale() {
		return is_sale;
	}

	public void setIs_sale(String is_sale) {
		this.is_sale = is_sale;
	}
}
