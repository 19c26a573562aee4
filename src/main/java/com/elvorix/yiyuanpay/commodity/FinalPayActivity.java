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
import android.widget.ImageView;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pays the goods order QuerenDindanActivity made with order/order_create (extra order_id): from
 * the 欢乐豆 balance, or through WeChat, whose answer reaches WXPayEntryActivity.
 */
public class FinalPayActivity extends BaseActivity implements View.OnClickListener {
	private ImageView back;
	private TextView order_id, title, name, number, detail, price;
	private ListView listview_type;
	private Button pay;
	private Intent intent;
	private PayTypeAdapter adapter;
	/** Channel sent to order/pay for each row of listview_type. */
	private ArrayList<String> channels = new ArrayList<String>();
	private int chosen = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_finalpay);
		init();
	}

	private void init() {
		intent = getIntent();
		back = (ImageView) findViewById(R.id.back);
		order_id = (TextView) findViewById(R.id.order_id);
		title = (TextView) findViewById(R.id.title);
		name = (TextView) findViewById(R.id.name);
		number = (TextView) findViewById(R.id.number);
		detail = (TextView) findViewById(R.id.detail);
		price = (TextView) findViewById(R.id.price);
		listview_type = (ListView) findViewById(R.id.listview_type);
		pay = (Button) findViewById(R.id.pay);

		order_id.setText(intent.getStringExtra("order_id"));
		title.setText(intent.getStringExtra("title"));
		name.setText(intent.getStringExtra("names"));
		number.setText(intent.getStringExtra("numbers"));
		detail.setText(intent.getStringExtra("detail"));
		// The confirm page's total may or may not start with ￥
		price.setText("￥" + intent.getStringExtra("price").replace("￥", ""));

		ArrayList<PayTypeEntities> types = new ArrayList<PayTypeEntities>();
		addType(types, "balance", "欢乐豆支付", R.drawable.beans);
		// Pay channels switched on by config/base (HomePageFragment stores them in prefs "is_wechat")
		SharedPreferences sp = getSharedPreferences("is_wechat", MODE_APPEND);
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
		adapter = new PayTypeAdapter(this, types);
		listview_type.setAdapter(adapter);
		listview_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				chosen = position;
				adapter.gettype(position);
				adapter.notifyDataSetChanged();
			}
		});

		back.setOnClickListener(this);
		pay.setOnClickListener(this);
	}

	private void addType(ArrayList<PayTypeEntities> types, String channel, String name, int img) {
		PayTypeEntities pte = new PayTypeEntities();
		pte.setType_name(name);
		pte.setImg(img);
		types.add(pte);
		channels.add(channel);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.pay:
			String channel = channels.get(chosen);
			if (channel.equals("balance") || channel.equals("wechat")) {
				IsNet.submit(this, new TestNetwork_pay());
			} else {
				Toast.makeText(this, "暂不支持该支付方式", 0).show();
			}
			break;
		default:
			break;
		}
	}

	/** order/pay for order_id through the chosen channel. */
	class TestNetwork_pay implements INetwork {
		@Override
		public Map<String, Object> getSubmitData() {
			Map<String, Object> datas = new HashMap<String, Object>();
			String url = "https://api.shop.example/order/pay";
			ArrayList<NetEntiites> entries = new ArrayList<NetEntiites>();
			SharedPreferences sp = getSharedPreferences("uid_user", MODE_APPEND);
			entries.add(new NetEntiites("uid", sp.getString("uid", "")));
			entries.add(new NetEntiites("sign", sp.getString("sign", "")));
			entries.add(new NetEntiites("order_id", intent.getStringExtra("order_id")));
			entries.add(new NetEntiites("channel", channels.get(chosen)));
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("uid", sp.getString("uid", ""));
			params.put("sign", sp.getString("sign", ""));
			params.put("order_id", intent.getStringExtra("order_id"));
			params.put("channel", channels.get(chosen));
			entries.add(new NetEntiites("signature", SignatureTools.md5Hash(params)));
			datas.put("url", url);
			datas.put("entries", entries);
			return datas;
		}

		@Override
		public String result(String result) {
			try {
				JSONObject js = new JSONObject(result);
				if (!js.getString("error").equals("0")) {
					Toast.makeText(FinalPayActivity.this, js.getString("message"), 0).show();
				} else if (channels.get(chosen).equals("wechat")) {
					JSONObject js_data = js.getJSONObject("data");
					PayReq req = new PayReq();
					req.appId = js_data.getString("appid");
					req.prepayId = js_data.getString("prepayid");
					WXAPIFactory.createWXAPI(FinalPayActivity.this, "WECHAT_APP_ID").sendReq(req);
				} else {
					new AlertDialog.Builder(FinalPayActivity.this).setTitle("支付成功")
							.setMessage("订单" + intent.getStringExtra("order_id") + "已支付，等待发货")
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
		SharedPreferences.Editor ed_wel = getSharedPreferences(Constant.SP, 0).edit();
		ed_wel.putBoolean("is_wel_show", false);
		ed_wel.apply();
		Intent intent_home = new Intent(this, MainActivity.class);
		intent_home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent_home);
		finish();
	}
}
