/*
 * Reuses PayActivity's whole flow and overrides only its three hooks. showOrder swaps in this
 * layout and fills it from extras. putOrder names the order by order_id instead of aid, issue and
 * count. paidMessage gives the text of the balance-success dialog. onCreate, the channel list, the
 * signed request and the answer handling all come from the parent.
 */
package com.elvorix.yiyuanpay.commodity;

import android.widget.TextView;

import com.elvorix.yiyuanpay.R;

import java.util.Map;

import org.json.JSONObject;

/**
 * Pays the goods order QuerenDindanActivity made with order/order_create (extra order_id): from
 * the 欢乐豆 balance, or through WeChat, whose answer reaches WXPayEntryActivity, as PayActivity
 * pays a share order.
 */
public class FinalPayActivity extends PayActivity {

	@Override
	void showOrder() {
		setContentView(R.layout.activity_finalpay);
		((TextView) findViewById(R.id.order_id)).setText(intent.getStringExtra("order_id"));
		((TextView) findViewById(R.id.title)).setText(intent.getStringExtra("title"));
		((TextView) findViewById(R.id.name)).setText(intent.getStringExtra("names"));
		((TextView) findViewById(R.id.number)).setText(intent.getStringExtra("numbers"));
		((TextView) findViewById(R.id.detail)).setText(intent.getStringExtra("detail"));
		// The confirm page's total may or may not start with ￥
		((TextView) findViewById(R.id.price)).setText("￥" + intent.getStringExtra("price").replace("￥", ""));
		// The click reaches PayActivity.onClick, where R.id.pay shares the finnaly_pay branch.
		findViewById(R.id.pay).setOnClickListener(this);
	}

	@Override
	void putOrder(Map<String, Object> params) {
		params.put("order_id", intent.getStringExtra("order_id"));
	}

	@Override
	String paidMessage(JSONObject data) {
		return "订单" + intent.getStringExtra("order_id") + "已支付，等待发货";
	}
}
