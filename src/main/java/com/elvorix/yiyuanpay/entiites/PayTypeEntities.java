/*
 * One row of PayActivity's channel list, built by its addType, where img is a drawable resource id
 * such as R.drawable.beans.
 */
package com.elvorix.yiyuanpay.entiites;

/**
 * One payment-method row: its name and icon resource.
 */
public class PayTypeEntities {

	private String type_name;
	private int img;

	public String getType_name() {
		return type_name;
	}

	public void setType_name(String type_name) {
		this.type_name = type_name;
	}

	public int getImg() {
		return img;
	}

	public void setImg(int img) {
		this.img = img;
	}
}
