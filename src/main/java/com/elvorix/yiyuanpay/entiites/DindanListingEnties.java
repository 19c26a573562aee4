/*
 * Plain holder in which every value, amounts and statuses included, is kept as a String exactly as
 * set. A caller that needs to calculate with price or ture_money, or to branch on ship_status or
 * pay_status, must parse or compare the text itself.
 */
package com.elvorix.yiyuanpay.entiites;

/**
 * One order row of the order lists.
 */
public class DindanListingEnties {

	private String type;
	private String time;
	private String pic;
	private String price;
	private String number;
	private String name;
	private String ture_money;
	/**
	 * Both status fields hold the server's strings, and nothing in this class maps them to states.
	 */
	private String ship_status;
	private String pay_status;
	/**
	 * goods_id and order_id have the same names as the extras DFKDinDanDetailActivity reads:
	 * order_id is shown and cancelled there, and goods_id opens the confirm page.
	 */
	private String goods_id;
	private String order_id;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTure_money() {
		return ture_money;
	}

	public void setTure_money(String ture_money) {
		this.ture_money = ture_money;
	}

	public String getShip_status() {
		return ship_status;
	}

	public void setShip_status(String ship_status) {
		this.ship_status = ship_status;
	}

	public String getPay_status() {
		return pay_status;
	}

	public void setPay_status(String pay_status) {
		this.pay_status = pay_status;
	}

	public String getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}
}
