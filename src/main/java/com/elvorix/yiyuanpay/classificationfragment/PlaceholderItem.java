/*
 * Fills a HottestEnties in place with fixed values: aid and issue 1, not on sale, price 1, and a
 * join count and progress of 0. It returns the same object, so a caller can create, fill and add
 * it in one expression.
 */
package com.elvorix.yiyuanpay.classificationfragment;

import com.elvorix.yiyuanpay.entiites.HottestEnties;

/**
 * The fields a category row shows and its picture tap and 参与 send, for the placeholder items of
 * the category lists: aid 1, issue 1.
 */
class PlaceholderItem {

	static HottestEnties fill(HottestEnties he) {
		he.setAid("1");
		he.setIssue("1");
		he.setIs_sale("0");
		he.setPrice("1");
		he.setGross_number("6888");
		he.setJoin_number("0");
		he.setProgress("0");
		return he;
	}
}
