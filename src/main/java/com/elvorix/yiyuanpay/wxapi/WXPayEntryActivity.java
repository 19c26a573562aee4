/*
 * Receives WeChat payment results and acts on them. onCreate and onNewIntent hand the incoming
 * intent to the WeChat API, which calls back onResp. On success the inner callback reports the
 * payment to the server with the stored uid and sign. It then reads the JSON reply and either
 * shows a non-cancelable dialog whose buttons navigate onward or returns straight to MainActivity.
 * Each return to the main screen also messages the first non-null of three static handlers held by
 * other activities.
 */
package com.elvorix.yiyuanpay.wxapi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.elvorix.yiyuanpay.activity.MainActivity;
import com.elvorix.yiyuanpay.activity.WebViewActivity;
import com.elvorix.yiyuanpay.commodity.JoinDetailActivity;
import com.elvorix.yiyuanpay.commodity.NoBuyDetailActivity;
import com.elvorix.yiyuanpay.entiites.NetEntiites;
import com.elvorix.yiyuanpay.minefragmentactivity.RedPacketActivity;
import com.elvorix.yiyuanpay.net.INetwork;
import com.elvorix.yiyuanpay.net.IsNetNoS;
import com.elvorix.yiyuanpay.utils.Constant;
import com.elvorix.yiyuanpay.utils.SignatureTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

	private IWXAPI api;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the newest delivery when this activity is reused.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

    
	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// WeChat SDK codes: 0 is success, -1 is a general error and -2 is a user cancel. On -1 and
		// on any other code the activity is not finished.
		int code = resp.errCode;
		switch (code) {

		case -2:
			Toast.makeText(WXPayEntryActivity.this, "取消支付", Toast.LENGTH_SHORT).show();
			finish();
			break;
		case -1:
			Toast.makeText(WXPayEntryActivity.this, "失败", Toast.LENGTH_SHORT).show();
			break;
		case 0:
			Toast.makeText(WXPayEntryActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
			// On success the is_wel_show flag is cleared before the server is told of the payment.
			SharedPreferences sps = this.getSharedPreferences(Constant.SP, MODE_PRIVATE);
			SharedPreferences.Editor ed_wel = sps.edit();
			ed_wel.putBoolean("is_wel_show", false);
			ed_wel.apply();
			// The report goes through IsNetNoS, with the callback below supplying the request and
			// handling the reply.
			TestNetwork_call_back tt = new TestNetwork_call_back();
			IsNetNoS.submit(WXPayEntryActivity.this, tt);
			break;
			default:
				break;
		}
	}
	class   TestNetwork_call_back implements  INetwork {
		@Override
		public Map<String, Object> getSubmitData() {
			Map<String,Object> datas = new HashMap<>();
			String url = "https://api.shop.example/order/pay_callback";
			ArrayList<NetEntiites> entries = new ArrayList<>();
			SharedPreferences sp = WXPayEntryActivity.this.getSharedPreferences("uid_user",MODE_APPEND);
			NetEntiites entry = new NetEntiites("uid",sp.getString("uid",""));//固定参数uid
			NetEntiites entrys = new NetEntiites("sign",sp.getString("sign",""));//固定参数sign
			HashMap<String,Object> params = new HashMap<>();
			params.put("uid",sp.getString("uid",""));
			params.put("sign",sp.getString("sign",""));
			NetEntiites entry7 = new NetEntiites("signature", SignatureTools.md5Hash(params));//固定参数signature
			entries.add(entry);
			entries.add(entrys);
			entries.add(entry7);
			datas.put("url",url);
			datas.put("entries",entries);
			return datas;

		}

		@Override
		public String result(String result) {
			System.out.println("result---->"+result);
			JSONObject js_data;
			try {
				js_data = new JSONObject(result).getJSONObject("data");
				final String is_register_voucher = js_data.getString("is_register_voucher");
				JSONObject js_pay_box = js_data.getJSONObject("pay_box");
				final String content = js_pay_box.getString("content");
				String left_but = js_pay_box.getString("left_but");
				String right_but = js_pay_box.getString("right_but");
				// right_status: 1 登录, 2 返回主页, 3 红包页面, 4 打开 right_url
				final String right_status = js_pay_box.getString("right_status");
				final String right_url = js_pay_box.getString("right_url");
				// Only "0" shows the dialog; any other value goes straight back to MainActivity.
				if (is_register_voucher.equals("0")) {
					// Non-cancelable, so the user must pick a button; the negative button returns
					// to MainActivity in the same way as the else branch below.
					new AlertDialog.Builder(WXPayEntryActivity.this).setTitle(content).setNegativeButton(left_but, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Intent intent = new Intent(WXPayEntryActivity.this, MainActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							WXPayEntryActivity.this.startActivity(intent);
							WXPayEntryActivity.this.finish();
							// Only the first non-null handler receives message 0.
							if (JoinDetailActivity.finish != null){
								JoinDetailActivity.finish.sendEmptyMessage(0);
							} else if (MainActivity.handler != null){
								MainActivity.handler.sendEmptyMessage(0);
							} else if (NoBuyDetailActivity.finishs != null){
								NoBuyDetailActivity.finishs.sendEmptyMessage(0);
							}
						}
					}).setPositiveButton(right_but, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Status "1" opens MainActivity with the three_login extra and
							// messages handler_mine without finishing this activity. A status
							// outside 1 to 4 only dismisses the dialog.
							if (right_status.equals("1")){

								Intent intent_login = new Intent(WXPayEntryActivity.this, MainActivity.class);
								intent_login.putExtra("three_login", true);
								intent_login.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								WXPayEntryActivity.this.startActivity(intent_login);
								MainActivity.handler_mine.sendEmptyMessage(0);
							}else if (right_status.equals("2")){
								Intent intent2 = new Intent(WXPayEntryActivity.this, MainActivity.class);
								intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								WXPayEntryActivity.this.startActivity(intent2);
								WXPayEntryActivity.this.finish();
								if (JoinDetailActivity.finish != null){
								JoinDetailActivity.finish.sendEmptyMessage(0);
							} else if (MainActivity.handler != null){
								MainActivity.handler.sendEmptyMessage(0);
							} else if (NoBuyDetailActivity.finishs != null){
								NoBuyDetailActivity.finishs.sendEmptyMessage(0);
							}
							}else if (right_status.equals("3")){
								Intent intent2 = new Intent(WXPayEntryActivity.this, RedPacketActivity.class);
								WXPayEntryActivity.this.startActivity(intent2);
								WXPayEntryActivity.this.finish();
							}else if (right_status.equals("4")){
								// Passes right_url to WebViewActivity as the url extra.
								Intent intent2 = new Intent(WXPayEntryActivity.this, WebViewActivity.class);
								intent2.putExtra("url", right_url);
								WXPayEntryActivity.this.finish();
								WXPayEntryActivity.this.startActivity(intent2);
							}
						}
					}).setCancelable(false).show();
				}else {
					Intent intent = new Intent(WXPayEntryActivity.this, MainActivity.class);
					// With CLEAR_TOP, activities above an existing MainActivity in the task are
					// closed, so the user returns to that instance.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					WXPayEntryActivity.this.startActivity(intent);
					WXPayEntryActivity.this.finish();
					if (JoinDetailActivity.finish != null){
						JoinDetailActivity.finish.sendEmptyMessage(0);
					} else if (MainActivity.handler != null){
						MainActivity.handler.sendEmptyMessage(0);
					} else if (NoBuyDetailActivity.finishs != null){
						NoBuyDetailActivity.finishs.sendEmptyMessage(0);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return  null;
		}
	}
}
