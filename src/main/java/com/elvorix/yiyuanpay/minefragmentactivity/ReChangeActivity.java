/*
 * Lets the user pick one of five fixed amounts or type a custom one, then runs two signed requests
 * in a chain: TestNetwork_create's result stores order_id and only then submits TestNetwork_pay,
 * whose result hands the returned appid and prepayid to the WeChat API. Both requests read uid and
 * sign from the uid_user preferences. Both add a signature that SignatureTools.md5Hash computes
 * over the same fields, put into a plain map. The chosen tile index and the order id are the state
 * the two steps share. A step whose reply has an error shows the server's message, and the chain
 * stops there.
 */
package com.elvorix.yiyuanpay.minefragmentactivity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.elvorix.yiyuanpay.R;
import com.elvorix.yiyuanpay.application.BaseActivity;
import com.elvorix.yiyuanpay.entiites.NetEntiites;
import com.elvorix.yiyuanpay.net.INetwork;
import com.elvorix.yiyuanpay.net.IsNet;
import com.elvorix.yiyuanpay.utils.SignatureTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值: tops up the 欢乐豆 balance through WeChat. order/recharge_create makes the recharge order,
 * order/pay (channel wechat) prepays it, and the WeChat answer reaches WXPayEntryActivity.
 * Callers may pass is_from and url (the home or H5 page it was opened from); the payment is the
 * same either way.
 */
public class ReChangeActivity extends BaseActivity implements View.OnClickListener {
	/** The amounts (元, 1 元 = 1 欢乐豆) of the five tiles. */
	private int[] amounts = {10, 20, 50, 100, 200};
	/**
	 * Tile containers, indexed like amounts: tile i shows amounts[i].
	 */
	private LinearLayout[] tiles;
	private ImageView back;
	private EditText six;
	private Button finnaly_pay;
	/**
	 * Index into amounts and tiles of the selected tile; it starts at 0, so the 10 元 tile is
	 * selected until another is tapped.
	 */
	private int chosen = 0;
	/**
	 * Set from the create step's reply and read by TestNetwork_pay; it stays null until an order
	 * has been created.
	 */
	private String order_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rechange);
		init();
	}

	private void init() {
		back = (ImageView) findViewById(R.id.back);
		six = (EditText) findViewById(R.id.six);
		finnaly_pay = (Button) findViewById(R.id.finnaly_pay);
		tiles = new LinearLayout[] {(LinearLayout) findViewById(R.id.one_ll), (LinearLayout) findViewById(R.id.two_ll),
				(LinearLayout) findViewById(R.id.three_ll), (LinearLayout) findViewById(R.id.four_ll),
				(LinearLayout) findViewById(R.id.fives_ll)};
		TextView[] texts = {(TextView) findViewById(R.id.one), (TextView) findViewById(R.id.two),
				(TextView) findViewById(R.id.three), (TextView) findViewById(R.id.four), (TextView) findViewById(R.id.fives)};
		for (int i = 0; i < tiles.length; i++) {
			texts[i].setText(amounts[i] + "元");
			tiles[i].setOnClickListener(this);
		}
		// Marks the starting tile so it shows as chosen before any tap.
		tiles[chosen].setSelected(true);
		back.setOnClickListener(this);
		finnaly_pay.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.finnaly_pay:
			// Only the create step starts here; the pay step is submitted from its result.
			IsNet.submit(this, new TestNetwork_create());
			break;
		default:
			// Any other clicked view is one of the tiles: the loop selects the tapped one,
			// deselects the rest and records its index in chosen.
			for (int i = 0; i < tiles.length; i++) {
				if (tiles[i] == v) {
					chosen = i;
				}
				tiles[i].setSelected(tiles[i] == v);
			}
			// Clearing the custom field makes money() fall back to the tapped tile's amount.
			six.setText("");
			break;
		}
	}

	/** The custom amount when one is typed, else the chosen tile's. */
	private String money() {
		// Typed text is sent exactly as entered; for example, empty text with chosen 2 gives "50",
		// and typing 35 gives "35".
		return six.getText().toString().equals("") ? amounts[chosen] + "" : six.getText().toString();
	}

	/** order/recharge_create: a recharge order of money() 元. */
	class TestNetwork_create implements INetwork {
		@Override
		public Map<String, Object> getSubmitData() {
			Map<String, Object> datas = new HashMap<String, Object>();
			String url = "https://api.shop.example/order/recharge_create";
			ArrayList<NetEntiites> entries = new ArrayList<NetEntiites>();
			// uid and sign come from the uid_user preferences; a missing one is sent as an empty
			// string.
			SharedPreferences sp = getSharedPreferences("uid_user", MODE_APPEND);
			entries.add(new NetEntiites("uid", sp.getString("uid", "")));
			entries.add(new NetEntiites("sign", sp.getString("sign", "")));
			entries.add(new NetEntiites("money", money()));
			// The signature covers the same three fields as the entries, so a field added to one
			// list has to be added to the other.
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("uid", sp.getString("uid", ""));
			params.put("sign", sp.getString("sign", ""));
			params.put("money", money());
			entries.add(new NetEntiites("signature", SignatureTools.md5Hash(params)));
			// The request is described by two keys: the endpoint under "url" and the field list
			// under "entries".
			datas.put("url", url);
			datas.put("entries", entries);
			return datas;
		}

		@Override
		public String result(String result) {
			try {
				JSONObject js = new JSONObject(result);
				// An error of "0" means success; any other value shows the server's message and
				// ends the flow.
				if (js.getString("error").equals("0")) {
					order_id = js.getJSONObject("data").getString("order_id");
					// order_id has to be set before this submit, because TestNetwork_pay's
					// getSubmitData reads it.
					IsNet.submit(ReChangeActivity.this, new TestNetwork_pay());
				} else {
					Toast.makeText(ReChangeActivity.this, js.getString("message"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				// A reply that is not valid JSON is only logged, and the user sees no message.
				e.printStackTrace();
			}
			return null;
		}
	}

	/** order/pay of the recharge order through WeChat, then the WeChat pay request. */
	class TestNetwork_pay implements INetwork {
		@Override
		public Map<String, Object> getSubmitData() {
			Map<String, Object> datas = new HashMap<String, Object>();
			String url = "https://api.shop.example/order/pay";
			ArrayList<NetEntiites> entries = new ArrayList<NetEntiites>();
			SharedPreferences sp = getSharedPreferences("uid_user", MODE_APPEND);
			entries.add(new NetEntiites("uid", sp.getString("uid", "")));
			entries.add(new NetEntiites("sign", sp.getString("sign", "")));
			entries.add(new NetEntiites("order_id", order_id));
			entries.add(new NetEntiites("channel", "wechat"));
			// Signed over the same four fields as the entries, channel included.
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("uid", sp.getString("uid", ""));
			params.put("sign", sp.getString("sign", ""));
			params.put("order_id", order_id);
			params.put("channel", "wechat");
			entries.add(new NetEntiites("signature", SignatureTools.md5Hash(params)));
			datas.put("url", url);
			datas.put("entries", entries);
			return datas;
		}

		@Override
		public String result(String result) {
			try {
				JSONObject js = new JSONObject(result);
				if (js.getString("error").equals("0")) {
					JSONObject js_data = js.getJSONObject("data");
					// Only appId and prepayId are copied from the reply's data into the pay
					// request.
					PayReq req = new PayReq();
					req.appId = js_data.getString("appid");
					req.prepayId = js_data.getString("prepayid");
					WXAPIFactory.createWXAPI(ReChangeActivity.this, "WECHAT_APP_ID").sendReq(req);
				} else {
					Toast.makeText(ReChangeActivity.this, js.getString("message"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
	}
}
