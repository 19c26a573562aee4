/*
 * Shows the details of one order from string extras on the launching Intent and lets the user buy
 * the same goods again. init binds the views, formats the create_time extra (seconds since the
 * epoch) as a date, loads the thumbnail and picks a status label and whether the courier block
 * shows from the status, pay_status and ship_status extras. Tapping buy_once hands a TestNetwork
 * to IsNet.submit. Its getSubmitData builds a signed request from the uid and sign stored in the
 * "uid_user" preferences plus the goods_id extra. Its result reads the reply's is_sale flag to
 * open one of two goods activities with the returned aid and issue.
 */
package com.elvorix.yiyuanpay.commodity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.elvorix.yiyuanpay.R;
import com.elvorix.yiyuanpay.application.BaseActivity;
import com.elvorix.yiyuanpay.entiites.NetEntiites;
import com.elvorix.yiyuanpay.net.INetwork;
import com.elvorix.yiyuanpay.net.IsNet;
import com.elvorix.yiyuanpay.utils.SignatureTools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DSHDinDanDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView back;
	/**
	 * Kept as a field because TestNetwork reads the goods_id extra from it when a request is
	 * built, after init has returned.
	 */
	private Intent intent;
	private LinearLayout kuaidi_ll;
	private TextView order_id, create_time, ship_realname, ship_mobile,
			ship_address, goods_title, goods_price, count, ture_money, type;
	private ImageView goods_thumb;
	private Button buy_once;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before setContentView adds the content, so this
		// call stays first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dshdindandetail);
		init();
	}

	private void init() {
		intent = getIntent();
		back = (ImageView) findViewById(R.id.back);
		order_id = (TextView) findViewById(R.id.order_id);
		kuaidi_ll = (LinearLayout) findViewById(R.id.kuaidi_ll);
		type = (TextView) findViewById(R.id.type);
		buy_once = (Button) findViewById(R.id.buy_once);
		create_time = (TextView) findViewById(R.id.create_time);
		ship_realname = (TextView) findViewById(R.id.name);
		ship_mobile = (TextView) findViewById(R.id.number);
		ship_address = (TextView) findViewById(R.id.detail);
		goods_title = (TextView) findViewById(R.id.goods_title);
		goods_thumb = (ImageView) findViewById(R.id.goods_thumb);
		goods_price = (TextView) findViewById(R.id.goods_price);
		count = (TextView) findViewById(R.id.count);
		ture_money = (TextView) findViewById(R.id.ture_money);
		type = (TextView) findViewById(R.id.type);

		order_id.setText(intent.getStringExtra("order_id"));
		SimpleDateFormat time = new SimpleDateFormat("yyy-MM-dd HH:mm");
		// The create_time extra must be a decimal count of seconds; a missing or non-numeric extra
		// makes parseLong throw, and the screen fails to open.
		long s = Long.parseLong(intent.getStringExtra("create_time"));
		// s is a long, so the product is computed in long and does not overflow; for example,
		// 1500000000 seconds becomes 1500000000000 milliseconds.
		Date date = new Date(1000 * s);
		create_time.setText(time.format(date));
		ship_realname.setText(intent.getStringExtra("ship_realname"));
		ship_mobile.setText(intent.getStringExtra("ship_mobile"));
		ship_address.setText(intent.getStringExtra("ship_address"));
		goods_title.setText(intent.getStringExtra("goods_title"));
		goods_price.setText(intent.getStringExtra("goods_price"));
		count.setText(intent.getStringExtra("count"));
		ture_money.setText(intent.getStringExtra("ture_money"));

		// The shared ImageLoader is given a default configuration here, before the first
		// displayImage call on it.
		ImageLoaderConfiguration ig = ImageLoaderConfiguration
				.createDefault(this);
		ImageLoader img = ImageLoader.getInstance();
		img.init(ig);
		img.displayImage(intent.getStringExtra("goods_thumb"), goods_thumb);

		// 0待发货 1已发货 2已收货
		String status = intent.getStringExtra("status");
		String pay_status = intent.getStringExtra("pay_status");
		String ship_status = intent.getStringExtra("ship_status");
		// The status extra is always read, so it must be present. pay_status is read only when
		// status is "1", and ship_status only when pay_status does not contain "0" and equals "1".
		// Any status outside "1", "2", "3" and "-1" leaves the type text and the courier block as
		// the layout set them.
		if (status.equals("1")) {
			// Any pay_status containing a 0 counts as unpaid. For example, "0" and "10" both show
			// the pending-payment label and hide the courier block.
			if (pay_status.contains("0")) {
				// 未付款
				kuaidi_ll.setVisibility(View.GONE);
				type.setText("待付款");
			} else if (pay_status.equals("1")) {
				// 已付款
				if (ship_status.equals("0")) {
					// 未发货
					kuaidi_ll.setVisibility(View.GONE);
					type.setText("未发货");
				} else if (ship_status.equals("1")) {
					// 已发货
					kuaidi_ll.setVisibility(View.VISIBLE);
					type.setText("已发货");
				} else if (ship_status.equals("2")) {
					// 已收货
					kuaidi_ll.setVisibility(View.VISIBLE);
					type.setText("已收货");
				}
			}
		} else if (status.equals("2")) {
			// 完成
			type.setText("已完成");
			kuaidi_ll.setVisibility(View.VISIBLE);
		} else if (status.equals("3")) {
			// 过期
			type.setText("已过期");
			kuaidi_ll.setVisibility(View.GONE);
		} else if (status.equals("-1")) {
			// 取消
			type.setText("已关闭");
			kuaidi_ll.setVisibility(View.GONE);
		}

		buy_once.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// 返回按钮
			finish();
			break;
		case R.id.buy_once:
			// 再来一次
			TestNetwork tt = new TestNetwork();
			// IsNet.submit receives this TestNetwork, which supplies the request through
			// getSubmitData and handles the reply text through result.
			IsNet.submit(this, tt);
			break;
		default:
			break;
		}
	}

	class TestNetwork implements INetwork {
		@Override
		public Map<String, Object> getSubmitData() {

			Map<String, Object> datas = new HashMap<String, Object>();
			String url = "https://api.shop.example/activity/goods_continue_shop";

			// The order of the entries is uid, sign, goods_id and then signature, which is the
			// order they are added in below.
			ArrayList<NetEntiites> entries = new ArrayList<NetEntiites>();
			SharedPreferences sp = getSharedPreferences("uid_user",
					Context.MODE_APPEND);
			NetEntiites entry = new NetEntiites("uid", sp.getString("uid", ""));
			NetEntiites entry1 = new NetEntiites("sign", sp.getString("sign",
					""));
			NetEntiites entry2 = new NetEntiites("goods_id",
					intent.getStringExtra("goods_id"));

			// This map repeats the three request values so that SignatureTools.md5Hash can sign
			// them. If a request parameter is added or changed, it must change here too, or the
			// signature stops matching the entries.
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("uid", sp.getString("uid", ""));
			params.put("sign", sp.getString("sign", ""));
			params.put("goods_id", intent.getStringExtra("goods_id"));

			NetEntiites entry6 = new NetEntiites("signature",
					SignatureTools.md5Hash(params));

			entries.add(entry);
			entries.add(entry1);
			entries.add(entry2);
			entries.add(entry6);
			datas.put("url", url);
			datas.put("entries", entries);
			return datas;
		}

		@Override
		public String result(String result) {
			// These stay null if parsing fails before they are set. If is_sale was read but info
			// is missing, the activity still opens, with a null aid or issue.
			String is_sale = null;
			String issue = null;
			String aid = null;
			try {
				JSONObject js = new JSONObject(result);
				JSONObject js_data = js.getJSONObject("data");
				is_sale = js_data.getString("is_sale");
				JSONObject js_info = js_data.getJSONObject("info");
				issue = js_info.getString("issue");
				aid = js_info.getString("aid");

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// response could not be parsed
			if (is_sale == null) {
				return null;
			}

			// Only the last character of is_sale is checked. A value ending in 0 opens
			// NoBuyDetailActivity, one ending in 1 opens JoinDetailActivity, and any other value
			// opens nothing.
			if (is_sale.endsWith("0")) {
				// 商品下架
				Intent intent_no = new Intent(DSHDinDanDetailActivity.this,NoBuyDetailActivity.class);
				intent_no.putExtra("aid", aid);
				intent_no.putExtra("issue", issue);
				startActivity(intent_no);
			} else if (is_sale.endsWith("1")) {
				// 商品上架
				Intent intent = new Intent(DSHDinDanDetailActivity.this,
						JoinDetailActivity.class);
				intent.putExtra("aid", aid);
				intent.putExtra("issue", issue);
				startActivity(intent);
			}
			// Every path returns null, so the caller gets no text back from this handler.
			return null;
		}
	}
}
