/*
 * Shows one unpaid order entirely from the starting Intent's string extras: init looks up the
 * views, copies the extras into them once and makes this activity the click listener for back,
 * close and pay. The intent field is kept because onClick and the inner TestNetwork_close still
 * read order_id and goods_id from it after init has finished. Closing sends TestNetwork_close. Its
 * getSubmitData builds the signed cancel form. Its result parses the JSON answer, asks the two
 * order-list fragments to reload, and closes the screen only when the server reports success.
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
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.elvorix.yiyuanpay.R;
import com.elvorix.yiyuanpay.application.BaseActivity;
import com.elvorix.yiyuanpay.commodityfragment.AllFragment;
import com.elvorix.yiyuanpay.commodityfragment.DaiFuKuanFragment;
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

/**
 * 待付款 order detail, shown from Intent extras (order/get_order_info). close cancels the order,
 * pay opens the confirm page of the same goods as the list's pay button does.
 */
public class DFKDinDanDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView back;
	/**
	 * Set at the start of init, before any listener is registered, so every click and request
	 * handler finds it non-null.
	 */
	private Intent intent;
	private TextView order_id, create_time, ship_realname, ship_mobile,
			ship_address, goods_title, goods_price, count, true_money;
	private ImageView goods_pic;
	private Button close, pay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Has to run before setContentView, because a window feature cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dfkdindandetail);
		init();
	}

	private void init() {
		intent = getIntent();
		back = (ImageView) findViewById(R.id.back);
		order_id = (TextView) findViewById(R.id.order_id);
		create_time = (TextView) findViewById(R.id.create_time);
		ship_realname = (TextView) findViewById(R.id.name);
		ship_mobile = (TextView) findViewById(R.id.number);
		ship_address = (TextView) findViewById(R.id.detail);
		goods_title = (TextView) findViewById(R.id.goods_title);
		goods_pic = (ImageView) findViewById(R.id.goods_pic);
		goods_price = (TextView) findViewById(R.id.price);
		count = (TextView) findViewById(R.id.count);
		true_money = (TextView) findViewById(R.id.true_money);
		close = (Button) findViewById(R.id.close);
		pay = (Button) findViewById(R.id.pay);

		// A missing extra gives null. setText shows null as empty, but the string concatenations
		// below turn it into the text "null", so count would read "xnull".
		order_id.setText(intent.getStringExtra("order_id"));
		// create_time is in seconds; DinDanListingDfkAdapter starts this screen without extras
		if (intent.getStringExtra("create_time") != null) {
			SimpleDateFormat time = new SimpleDateFormat("yyy-MM-dd HH:mm");
			// Date takes milliseconds, so the seconds value is multiplied by 1000; for example, 60
			// becomes 60000 ms. A non-numeric extra makes Long.parseLong throw
			// NumberFormatException, and this method does not catch it.
			create_time.setText(time.format(new Date(1000 * Long.parseLong(intent.getStringExtra("create_time")))));
		}
		ship_realname.setText(intent.getStringExtra("ship_realname"));
		ship_mobile.setText(intent.getStringExtra("ship_mobile"));
		ship_address.setText(intent.getStringExtra("ship_address"));
		goods_title.setText(intent.getStringExtra("goods_title"));
		goods_price.setText(intent.getStringExtra("goods_price"));
		count.setText("x" + intent.getStringExtra("count"));
		true_money.setText("应付：￥" + intent.getStringExtra("ture_money"));

		// ImageLoader is a process-wide singleton and needs a configuration before displayImage
		// can load anything, so init comes first.
		ImageLoader img = ImageLoader.getInstance();
		img.init(ImageLoaderConfiguration.createDefault(this));
		img.displayImage(intent.getStringExtra("goods_thumb"), goods_pic);

		back.setOnClickListener(this);
		close.setOnClickListener(this);
		pay.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.close:
			// 取消订单
			IsNet.submit(this, new TestNetwork_close());
			break;
		case R.id.pay:
			// 去付款: like the list's pay button, the confirm page of the same goods
			Intent intent_pay = new Intent(this, QuerenDindanActivity.class);
			// Only goods_id is passed on; the order id itself stays on this screen.
			intent_pay.putExtra("goods_id", intent.getStringExtra("goods_id"));
			startActivity(intent_pay);
			break;
		default:
			break;
		}
	}

	/** order/cancel of this order; the 全部 and 待付款 lists then reload. */
	class TestNetwork_close implements INetwork {
		@Override
		public Map<String, Object> getSubmitData() {
			Map<String, Object> datas = new HashMap<String, Object>();
			String url = "https://api.shop.example/order/cancel";
			ArrayList<NetEntiites> entries = new ArrayList<NetEntiites>();
			// uid and sign come from the login prefs, and an empty string is sent when either is
			// absent.
			SharedPreferences sp = getSharedPreferences("uid_user", Context.MODE_APPEND);
			entries.add(new NetEntiites("uid", sp.getString("uid", "")));
			entries.add(new NetEntiites("sign", sp.getString("sign", "")));
			entries.add(new NetEntiites("order_id", intent.getStringExtra("order_id")));
			// entries is the posted form, and params repeats the same three values only as input
			// for SignatureTools.md5Hash. A field added to one must also be added to the other, or
			// the signature will not cover what is posted.
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("uid", sp.getString("uid", ""));
			params.put("sign", sp.getString("sign", ""));
			params.put("order_id", intent.getStringExtra("order_id"));
			entries.add(new NetEntiites("signature", SignatureTools.md5Hash(params)));
			datas.put("url", url);
			datas.put("entries", entries);
			return datas;
		}

		@Override
		public String result(String result) {
			try {
				// A body that is not JSON throws here, before anything else runs, so neither list
				// reloads and no toast appears.
				JSONObject js = new JSONObject(result);
				// The handlers are static fields of the fragments. Each is checked for null so
				// that nothing is sent when a fragment has not set one. Message 0 goes out
				// whatever the error code turns out to be.
				if (AllFragment.handler != null) {
					AllFragment.handler.sendEmptyMessage(0);
				}
				if (DaiFuKuanFragment.handler != null) {
					DaiFuKuanFragment.handler.sendEmptyMessage(0);
				}
				Toast.makeText(DFKDinDanDetailActivity.this, js.getString("message"), Toast.LENGTH_SHORT).show();
				// error is compared as text: "0" closes the screen, and any other value leaves it
				// open after the toast.
				if (js.getString("error").equals("0")) {
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
	}
}
