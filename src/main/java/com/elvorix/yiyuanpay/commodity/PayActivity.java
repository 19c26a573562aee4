/*
 * onCreate keeps the Intent, calls the overridable showOrder to build the order view, then calls
 * initPayTypes to fill the channel list. addType fills the list rows and the channels list in
 * step, so a row position is also an index into channels. chosen holds the tapped row. Pressing
 * pay sends TestNetwork_pay, which signs uid, sign, the putOrder fields and the channel. Its
 * result either toasts the server message, hands WeChat's prepay data to the WeChat SDK, or shows
 * a dialog with paidMessage that leads home through goHome.
 */
package com.elvorix.yiyuanpay.commodity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.elvorix.yiyuanpay.R;
import com.elvorix.yiyuanpay.activity.MainActivity;
import com.elvorix.yiyuanpay.adapter.PayTypeAdapter;
import com.elvorix.yiyuanpay.application.BaseActivity;
import com.elvorix.yiyuanpay.entiites.NetEntiites;
import com.elvorix.yiyuanpay.entiites.PayTypeEntities;
import com.elvorix.yiyuanpay.net.INetwork;
import com.elvorix.yiyuanpay.net.IsNet;
import com.elvorix.yiyuanpay.utils.Constant;
import com.elvorix.yiyuanpay.utils.SignatureTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pays the share order that SignPopupWindow / SignPopupSevenWindow created with
 * order/activity_create: from the 欢乐豆 balance, or through WeChat (whose answer reaches
 * WXPayEntryActivity). The popups pass no order id, so order/pay gets aid, issue and count and
 * settles the user's latest pending share order with them. FinalPayActivity pays a goods order the same way.
 */
public class PayActivity extends BaseActivity implements View.OnClickListener {
	private TextView info, order_money, use_money, redpage, redpage_number, yuan;
	private LinearLayout money_ll, is_voucher_ll;
	private Button finnaly_pay;
	/**
	 * Package-visible so that FinalPayActivity's hooks can read extras; it is set in onCreate
	 * before showOrder runs.
	 */
	Intent intent;
	private PayTypeAdapter adapter;
	/** Channel sent to order/pay for each row of listview_type. */
	private ArrayList<String> channels = new ArrayList<String>();
	/**
	 * Index into channels and into the adapter rows. 0 is always the balance row, because addType
	 * adds that row first, so a pay press with no tap pays from the balance.
	 */
	private int chosen = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		intent = getIntent();
		// Order matters: intent must be set before showOrder reads extras, and showOrder must set
		// the content view before initPayTypes looks up listview_type and back.
		showOrder();
		initPayTypes();
	}

	/** Shows the order to pay; its pay button calls onClick. */
	void showOrder() {
		setContentView(R.layout.activity_pay);
		info = (TextView) findViewById(R.id.info);
		order_money = (TextView) findViewById(R.id.order_money);
		money_ll = (LinearLayout) findViewById(R.id.money_ll);
		use_money = (TextView) findViewById(R.id.use_money);
		is_voucher_ll = (LinearLayout) findViewById(R.id.is_voucher_ll);
		redpage = (TextView) findViewById(R.id.redpage);
		redpage_number = (TextView) findViewById(R.id.redpage_number);
		yuan = (TextView) findViewById(R.id.yuan);
		finnaly_pay = (Button) findViewById(R.id.finnaly_pay);

		// Every extra may be missing (DinDanListingDfkAdapter starts this screen with none).
		String money = intent.getStringExtra("order_money");
		info.setText(intent.getStringExtra("goods_title") + "  " + intent.getStringExtra("count") + "人次");
		order_money.setText("￥" + money);
		String is_money = intent.getStringExtra("is_money");
		// The check uses contains, not equals, so any value with a 1 in it shows the balance line.
		if (is_money != null && is_money.contains("1")) {
			money_ll.setVisibility(View.VISIBLE);
			use_money.setText("余额" + intent.getStringExtra("money") + "欢乐豆，可抵扣"
					+ intent.getStringExtra("use_money") + "欢乐豆");
		}
		String is_voucher = intent.getStringExtra("is_voucher");
		if (is_voucher != null && is_voucher.contains("1")) {
			is_voucher_ll.setVisibility(View.VISIBLE);
			redpage.setText(intent.getStringExtra("name"));
			redpage_number.setText("-￥" + intent.getStringExtra("amount"));
			// 实付 = order money less the voucher, never below 0
			money = Math.max(0, Float.parseFloat(money) - Float.parseFloat(intent.getStringExtra("amount"))) + "";
		}
		yuan.setText("￥" + money);
		finnaly_pay.setOnClickListener(this);
	}

	private void initPayTypes() {
		ListView listview_type = (ListView) findViewById(R.id.listview_type);
		ArrayList<PayTypeEntities> types = new ArrayList<PayTypeEntities>();
		addType(types, "balance", "欢乐豆支付", R.drawable.beans);
		// Pay channels switched on by config/base (HomePageFragment stores them in prefs "is_wechat")
		SharedPreferences sp = getSharedPreferences("is_wechat", MODE_APPEND);
		// A flag counts only when it is exactly "1", and a missing key reads as "0", so with
		// nothing stored only the balance row appears.
		if ("1".equals(sp.getString("is_wechat", "0"))) {
			addType(types, "wechat", "微信支付", R.drawable.wechat_icon_small);
		}
		if ("1".equals(sp.getString("is_alipay", "0"))) {
			addType(types, "alipay", "支付宝支付", R.drawable.alipay_icon_small);
		}
		if ("1".equals(sp.getString("is_iapppay", "0"))) {
			addType(types, "iapppay", "爱贝支付", R.drawable.ipay_pay_logo);
		}
		if ("1".equals(sp.getString("is_line", "0"))) {
			addType(types, "line", "在线支付", R.drawable.zaixianzhifu);
		}
		// types and channels now have the same length and order, which onClick relies on when it
		// turns chosen into a channel.
		adapter = new PayTypeAdapter(this, types);
		listview_type.setAdapter(adapter);
		listview_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				chosen = position;
				// chosen is what the request reads. The adapter is given the same position and
				// redrawn, so the highlighted row matches what will be sent.
				adapter.gettype(position);
				adapter.notifyDataSetChanged();
			}
		});

		findViewById(R.id.back).setOnClickListener(this);
	}

	private void addType(ArrayList<PayTypeEntities> types, String channel, String name, int img) {
		PayTypeEntities pte = new PayTypeEntities();
		pte.setType_name(name);
		pte.setImg(img);
		types.add(pte);
		// A row and its channel are always appended together; adding one without the other would
		// shift every later index.
		channels.add(channel);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.finnaly_pay:
		// R.id.pay is the button in FinalPayActivity's layout; both ids start the same request.
		case R.id.pay:
			String channel = channels.get(chosen);
			// Only balance and wechat are sent. The other enabled channels stop here with a toast
			// and make no request.
			if (channel.equals("balance") || channel.equals("wechat")) {
				IsNet.submit(this, new TestNetwork_pay());
			} else {
				Toast.makeText(this, "暂不支持该支付方式", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/** The fields that name the order for order/pay: the share order's aid, issue and count. */
	void putOrder(Map<String, Object> params) {
		// A null value would make the form builder throw, so a missing extra is sent as ""
		for (String key : new String[] {"aid", "issue", "count"}) {
			params.put(key, intent.getStringExtra(key) == null ? "" : intent.getStringExtra(key));
		}
	}

	/** What the success box says once order/pay answered a balance payment. */
	String paidMessage(JSONObject data) throws JSONException {
		// Paid from the balance: the shares are joins now; show their lucky codes
		JSONArray number = data.getJSONArray("number");
		// For example, number ["7","9"] gives "云购码：7 9 " with a trailing space, and an empty array
		// gives only the label.
		String codes = "";
		for (int i = 0; i < number.length(); i++) {
			codes += number.getString(i) + " ";
		}
		return "云购码：" + codes;
	}

	/** order/pay for the order putOrder names; channel says how. */
	class TestNetwork_pay implements INetwork {
		@Override
		public Map<String, Object> getSubmitData() {
			Map<String, Object> datas = new HashMap<String, Object>();
			String url = "https://api.shop.example/order/pay";
			SharedPreferences sp = getSharedPreferences("uid_user", MODE_APPEND);
			// params is both the form and the signature input, so every posted field is also
			// signed, unlike the close request in DFKDinDanDetailActivity, which builds the two
			// separately.
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("uid", sp.getString("uid", ""));
			params.put("sign", sp.getString("sign", ""));
			putOrder(params);
			params.put("channel", channels.get(chosen));
			ArrayList<NetEntiites> entries = new ArrayList<NetEntiites>();
			for (Map.Entry<String, Object> e : params.entrySet()) {
				// The cast requires every value to be a String, so putOrder implementations must
				// put only Strings.
				entries.add(new NetEntiites(e.getKey(), (String) e.getValue()));
			}
			entries.add(new NetEntiites("signature", SignatureTools.md5Hash(params)));
			datas.put("url", url);
			datas.put("entries", entries);
			return datas;
		}

		@Override
		public String result(String result) {
			try {
				JSONObject js = new JSONObject(result);
				// Any error other than "0" only toasts the message, and the screen stays open for
				// another try.
				if (!js.getString("error").equals("0")) {
					Toast.makeText(PayActivity.this, js.getString("message"), Toast.LENGTH_SHORT).show();
				} else if (channels.get(chosen).equals("wechat")) {
					JSONObject js_data = js.getJSONObject("data");
					PayReq req = new PayReq();
					req.appId = js_data.getString("appid");
					req.prepayId = js_data.getString("prepayid");
					// The request goes to the WeChat app, and this screen shows nothing more and
					// stays open.
					WXAPIFactory.createWXAPI(PayActivity.this, "WECHAT_APP_ID").sendReq(req);
				} else {
					// setCancelable(false) makes the button the only way out of the dialog, so
					// goHome always follows a successful balance payment.
					new AlertDialog.Builder(PayActivity.this).setTitle("支付成功")
							.setMessage(paidMessage(js.getJSONObject("data")))
							.setPositiveButton("返回首页", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									goHome();
								}
							}).setCancelable(false).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/** Back to the home tab, as WXPayEntryActivity does after a payment. */
	private void goHome() {
		// apply writes to disk in the background but updates the in-memory prefs at once, so
		// is_wel_show already reads false when MainActivity starts.
		SharedPreferences.Editor ed_wel = getSharedPreferences(Constant.SP, MODE_PRIVATE).edit();
		ed_wel.putBoolean("is_wel_show", false);
		ed_wel.apply();
		Intent intent_home = new Intent(this, MainActivity.class);
		// FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing MainActivity in the
		// task, dropping the order screens, and finish then closes this one as well.
		intent_home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent_home);
		finish();
	}
}
