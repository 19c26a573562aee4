/*
 * Contract for one request: getSubmitData supplies the form data, and result receives the reply
 * text.
 */
package com.elvorix.yiyuanpay.net;

import java.util.Map;

public interface INetwork {

	public String result(String json);
	public Map<String, Object> getSubmitData();
}
