/*
 * Runs the claim step of the red-packet flow. The user enters an eleven-character number, asks for
 * an SMS code, and then registers if no uid is stored or binds the number to the stored account
 * otherwise. Each request is an INetwork object: getSubmitData builds the URL and signed entries
 * from the popup's fields and SharedPreferences, and result parses the JSON reply. A worker thread
 * counts the code button down through the handlers Handler. A successful register or bind replaces
 * this popup with RedPageBigSeePopupWindow, anchored at lingqu.
 */
package com.elvorix.yiyuanpay.dislog;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.elvorix.yiyuanpay.R;
import com.elvorix.yiyuanpay.entiites.NetEntiites;
import com.elvorix.yiyuanpay.net.INetwork;
import com.elvorix.yiyuanpay.net.IsNet;
import com.elvorix.yiyuanpay.net.IsNetNoS;
import com.elvorix.yiyuanpay.utils.SignatureTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RedPageBigGetPopupWindow extends PopupWindow {

	private Context context;
	private View mMenuView;
	private String goods_title, issue, is_money, money, use_money, aid,order_money,is_voucher;
	private RadioButton fifty, five, one_hundred, twenty;
	private TextView add, reduce,acquire;
	private Button btn_cancle, btn_define, ok;
	private String min,miao;
	private int number_mark;
	private EditText et,number,password,resgist_code;
	private Handler handler;
	/**
	 * Remaining countdown in hundredths of a second. The countdown thread decrements it, and each
	 * new value is also posted to handlers.
	 */
	private long t;
	private ImageView miss;
	/**
	 * Kept as a field because both result handlers use it as the anchor view for the follow-up
	 * popup after this one is dismissed.
	 */
	final ImageView lingqu;
	public RedPageBigGetPopupWindow(Context context) {
		super();
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.pupuwindow_redpagebig, null);

		ImageView kill = (ImageView) mMenuView.findViewById(R.id.kill);
		lingqu= (ImageView) mMenuView.findViewById(R.id.lingqu);
		acquire=(TextView) mMenuView.findViewById(R.id.acquire);
		
		number = (EditText) mMenuView.findViewById(R.id.number);
		password = (EditText) mMenuView.findViewById(R.id.password);
		resgist_code = (EditText) mMenuView.findViewById(R.id.resgist_code);
		SharedPreferences sp_login = context.getSharedPreferences("uid_user",
				Context.MODE_APPEND);
		String uid = sp_login.getString("uid", "");
		// An empty uid means no stored account, so the password field is shown for registration.
		if (uid.equals("")) {
			password.setVisibility(View.VISIBLE);
		}
		kill.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		lingqu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The typed number is saved under numbers before validation, so an empty or
				// wrong-length entry also overwrites it. RedPageBigSeePopupWindow later passes
				// this value as the number extra to MainActivity.
				SharedPreferences sps = context.getSharedPreferences("number",Context.MODE_APPEND);
				Editor editor=sps.edit();
				
				editor.putString("numbers",number.getText().toString());
				editor.commit();
				if (number.getText().toString().equals("")) {
					Toast.makeText(context, "您还没有输入帐号", Toast.LENGTH_SHORT)
							.show();
				} else if (number.getText().length() != 11) {
					Toast.makeText(context, "帐号必须为11位", Toast.LENGTH_SHORT).show();
				} else {
					SharedPreferences sp_login = context
							.getSharedPreferences("uid_user",
									Context.MODE_APPEND);
					String uid = sp_login.getString("uid", "");
					// The uid is read again at click time rather than taken from construction. No
					// uid means register through IsNet; otherwise bind through IsNetNoS.
					if (uid.equals("")) {
						TestNetwork_resgist tt = new TestNetwork_resgist();
						IsNet.submit(context, tt);
					} else {
						TestNetwork_get tt = new TestNetwork_get();
						IsNetNoS.submit(context, tt);
					}
				}
			}
		});
		acquire.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same checks as the claim button, but nothing is saved before the code request.
				if (number.getText().toString().equals("")) {
					Toast.makeText(context, "您还没有输入帐号", Toast.LENGTH_SHORT)
							.show();
				} else if (number.getText().length() != 11) {
					Toast.makeText(context, "帐号必须为11位", Toast.LENGTH_SHORT).show();
				} else {
					TestNetwork tt = new TestNetwork();
					IsNetNoS.submit(context, tt);
				}
			}
		});

		
		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);

		ColorDrawable dw = new ColorDrawable(0xA0000000);
		this.setBackgroundDrawable(dw);

	}

	class TestNetwork implements INetwork {

		@Override
		public Map<String, Object> getSubmitData() {

			Map<String, Object> datas = new HashMap<String, Object>();
			String url = null;
			SharedPreferences sp_login = context.getSharedPreferences(
					"uid_user", Context.MODE_APPEND);
			String uid = sp_login.getString("uid", "");
			// No uid asks for a registration code and a stored uid asks for a binding code. Both
			// send the same mobile field.
			if (uid.equals("")) {
				url = "https://api.shop.example/user/register_code";
			} else {
				url = "https://api.shop.example/user/bind_code";
			}
			ArrayList<NetEntiites> entries = new ArrayList<NetEntiites>();
			// The parsed value is discarded. The call only makes getSubmitData throw
			// NumberFormatException when the characters are not all digits.
			Long.parseLong(number.getText().toString());
			NetEntiites entry = new NetEntiites("mobile", number.getText()
					.toString());
			// The signature is an MD5 over a map with the same key/value pairs as the entries
			// (here only mobile), so the two must change together.
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("mobile", number.getText()
					.toString());

			NetEntiites entry2 = new NetEntiites("signature",
					SignatureTools.md5Hash(params));
			entries.add(entry);
			entries.add(entry2);

			datas.put("url", url);
			datas.put("entries", entries);

			return datas;
		}

		@Override
		public String result(String result) {
			try {
				JSONObject js = new JSONObject(result);
				// The value is unused, but a reply without an error key throws JSONException here
				// and jumps to the catch, so no toast appears.
				js.getString("error");
				String message = js.getString("message");
				if (message.equals("发送短信验证码成功")) {
					// The label holds its idle text only when no countdown is running, since
					// handlers restores it at zero. So a second success during a countdown does
					// not start another thread.
					if(acquire.getText().toString().equals("获取验证码")){
					// countdown in hundredths of a second
					t = 60 * 100;
					// Each loop sleeps 10 ms and decrements t before posting, so 6000 steps take
					// about 60 s; the first message carries 5999 and the last carries 0. An
					// interrupt is caught and the loop goes on without decrementing.
					new Thread(new Runnable() {
						@Override
						public void run() {
							while (t > 0) {
								try {
									Thread.sleep(10);
									t--;
									Message msg = new Message();
									msg.obj = t;
									handlers.sendMessage(msg);

								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
					}).start();
					}
					Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * These units are hundredths of a second, to match t: a minute is 6000 and a second is 100.
	 */
	private final long HOUR = 100 * 60 * 60;
	private final long MINUTE = 100 * 60;
	private final long SECOND = 100;
	/**
	 * Built with the no-argument constructor, so messages run on the Looper of the thread that
	 * constructs the popup, where acquire may be updated.
	 */
	private Handler handlers = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// This local shadows the field t. It is the value captured when the message was sent,
			// not the live counter.
			long t = (Long) msg.obj;
			int m = (int) ((t % (HOUR)) / MINUTE);
			// Example: t = 4550 gives m = (4550 % 360000) / 6000 = 0 and s = (4550 % 6000) / 100 =
			// 45. The label then starts with 45, and seconds below 10 get a leading zero.
			int s = (int) (t % (MINUTE) / SECOND);
			if (m < 10) {
				min = "0" + m;
			} else {
				min = m +"";
			}
			if (s < 10) {
				miao = "0" + s;
			} else {
				miao =s+ "";
			}
			// Only the padded seconds are shown. At exactly 0 the idle label returns, which lets
			// TestNetwork.result start a fresh countdown.
			if(t>0){
				acquire.setText(miao +"秒后获取");
			}else{
				if(t==0){
					acquire.setText("获取验证码");
				}
			}
		}
	};
	class TestNetwork_resgist implements INetwork {

		@Override
		public Map<String, Object> getSubmitData() {

			Map<String, Object> datas = new HashMap<String, Object>();

			String url = "https://api.shop.example/user/register";
			ArrayList<NetEntiites> entries = new ArrayList<NetEntiites>();
			// Same digits-only guard as in TestNetwork: a non-numeric entry throws
			// NumberFormatException here.
			Long.parseLong(number.getText().toString());
			SharedPreferences channel_sp = context.getSharedPreferences(
					"channel_ls", Context.MODE_APPEND);
			// The channel defaults to an empty string when none was saved, and it is sent and
			// signed either way.
			String channel = channel_sp.getString("channel", "");
			NetEntiites entry = new NetEntiites("account", number.getText()
					.toString());
			NetEntiites entry2 = new NetEntiites("confirm_password",
					password.getText().toString());

			NetEntiites entry3 = new NetEntiites("code", resgist_code.getText()
					.toString());
			NetEntiites entry1 = null;
			NetEntiites entry6 = null;

			NetEntiites entry5 = new NetEntiites("channel", channel);

			SharedPreferences sp = context.getSharedPreferences("uid_user",
					Context.MODE_APPEND);
			String uid = sp.getString("uid", "");
			// Password and is_new_reward are sent only when no uid exists. That holds on the
			// claim-button path, which picks this request only when the uid is empty.
			if (uid.equals("")) {
				entry6 = new NetEntiites("is_new_reward", "1");

				entry1 = new NetEntiites("password", password.getText()
						.toString());
			}
			// In the no-uid case the signature map holds the same pairs as the entries. Password
			// is put twice with the same value, which leaves a single key.
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("account", number.getText().toString());
			params.put("confirm_password", password.getText().toString());
			params.put("code", resgist_code.getText().toString());
			params.put("password", password.getText().toString());
			params.put("channel", channel);
			if (uid.equals("")) {
				params.put("is_new_reward", "1");
				params.put("password", password.getText().toString());
			}
			NetEntiites entry4 = new NetEntiites("signature",
					SignatureTools.md5Hash(params));
			// Entry order: account, confirm_password, code, the two no-uid fields, signature, then
			// channel.
			entries.add(entry);
			entries.add(entry2);
			entries.add(entry3);
			if (uid.equals("")) {

				entries.add(entry1);
				entries.add(entry6);
			}
			entries.add(entry4);
			entries.add(entry5);
			datas.put("url", url);
			datas.put("entries", entries);
			return datas;
		}

		@Override
		public String result(String result) {
			try {
				JSONObject js = new JSONObject(result);
				String mess = js.getString("message");
				// Success is detected by the exact message text, not by an error code.
				if (mess.equals("注册成功")) {
					dismiss();
					RedPageBigSeePopupWindow popupWindow = new RedPageBigSeePopupWindow(
							context);
					popupWindow.showAtLocation(lingqu, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
							0, 0);
					Toast.makeText(context, mess, Toast.LENGTH_SHORT).show();
					SharedPreferences sp_login = context
							.getSharedPreferences("uid_user",
									Context.MODE_APPEND);
					Editor editors = sp_login.edit();
					// This runs after the next popup and toast are shown. A reply missing
					// data.is_voucher therefore throws into the catch only after success is
					// already on screen, and the flag is not saved.
					editors.putString("is_voucher", js.getJSONObject("data").getString("is_voucher"));
					editors.commit();
				} else {
					Toast.makeText(context, mess, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

	}

	class TestNetwork_get implements INetwork {

		@Override
		public Map<String, Object> getSubmitData() {

			Map<String, Object> datas = new HashMap<String, Object>();

			String url = "https://api.shop.example/user/bind_mobile";
			ArrayList<NetEntiites> entries = new ArrayList<NetEntiites>();
			SharedPreferences sp = context.getSharedPreferences("uid_user",
					Context.MODE_APPEND);
			// Binding sends the stored uid and sign, with empty strings when absent, plus the code
			// and mobile. All four go into the signature map.
			NetEntiites entry = new NetEntiites("uid", sp
					.getString("uid", ""));
			NetEntiites entry_sign = new NetEntiites("sign", sp.getString(
					"sign", ""));

			NetEntiites entry3 = new NetEntiites("code", resgist_code.getText()
					.toString());
			NetEntiites entry5 = new NetEntiites("mobile", number.getText()
					.toString());
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("uid", sp.getString("uid", ""));
			params.put("code", resgist_code.getText().toString());
			params.put("mobile", number.getText().toString());
			params.put("sign", sp.getString("sign", ""));
			NetEntiites entry4 = new NetEntiites("signature",
					SignatureTools.md5Hash(params));
			entries.add(entry);
			entries.add(entry3);

			entries.add(entry_sign);
			entries.add(entry4);
			entries.add(entry5);
			datas.put("url", url);
			datas.put("entries", entries);
			return datas;
		}

		@Override
		public String result(String result) {
			try {
				JSONObject js = new JSONObject(result);
				String mess = js.getString("message");
				String error = js.getString("error");
				// Unlike registration, success here means error equals the string "0". A missing
				// error or message key throws and shows no toast.
				if (error.equals("0")) {

					dismiss();
					RedPageBigSeePopupWindow popupWindow = new RedPageBigSeePopupWindow(
							context);
					popupWindow.showAtLocation(lingqu,
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					Toast.makeText(context, mess, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, mess, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

	}
}
