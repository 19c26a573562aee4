/*
 * Plain text holder whose three strings are set and read through accessors without any checks, so
 * an unset field stays null.
 */
package com.elvorix.yiyuanpay.entiites;

/**
 * One delivery address: consignee, mobile and address text.
 */
public class DiZhIDeTail {

	private String name;
	private String number;
	private String dizhidetail;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getDizhidetail() {
		return dizhidetail;
	}

	public void setDizhidetail(String dizhidetail) {
		this.dizhidetail = dizhidetail;
	}
}
