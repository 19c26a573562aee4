/*
 * Resets an account password by phone number in two server steps. Tapping the code label checks
 * for an 11-digit number, starts a background countdown thread that posts the remaining time to a
 * main-thread handler, and submits TestNetwork to request a verification code. Tapping the change
 * button checks the input again and submits TestNetwork_regist with the number, both passwords and
 * the code. A success response returns the number to the caller with result code 2 and closes the
 * page. The click handler and the countdown thread share the field t, and the label text acts as
 * the flag that allows a new code request.
 */
package com.elvorix.yiyuanpay.minefragmentactivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
 * 重置密码页面
 * 
 */

public class ForgetPassWordActivity extends BaseActivity implements OnClickListener{
	private EditText number, acquire_ed, pwssword, queren_pwssword;// 编号，验证码，新密码，确认新密码
	private TextView acquire;// 获取验证码按钮
	private Button changnge;
	private LinearLayout back;
	/**
	 * Remaining countdown in hundredths of a second; the click handler sets it and the countdown
	 * thread decrements it.
	 */
	private long t;
	/**
	 * The intent that started this page; on success it is reused as the result intent.
	 */
	private Intent intent;
	
	//倒计时显示，单位为 1/100 秒
		private final long HOUR = 3600 * 100;
		private final long MINUTE = 60 * 100;
		private final long SECOND =  100;
		private TextView time;
		private String min;
		private String miao;
		/**
		 * Created while the activity is constructed, so it runs on the main thread and may update
		 * the label. Example: t = 5999 gives m = (5999 % 360000) / 6000 = 0 and s = (5999 % 6000)
		 * / 100 = 59, so the label reads "59秒后重新获取"; only the seconds reach the label.
		 */
		private Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				long t = (Long) msg.obj;
				int m = (int) ((t % HOUR) / MINUTE);
				int s = (int) (((t % HOUR) % MINUTE) / SECOND);
				if (m < 10) {
					min = "0" + m;
				} else {
					min = m + "";
				}
				if (s < 10) {
					miao = "0" + s;
				} else {
					miao = s + "";
				}
				if (t > 0) {
					acquire.setText(miao + "秒后重新获取");
				} else if (t == 0) {
					acquire.setText("获取验证码");
				}
			};
		};

	@Override
	protected void onCreate(Bundle arg0) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(arg0);
		setContentView(R.layout.activity_forgetpassword);
		init();
	}

	private void init() {
		intent=getIntent();
		acquire = (TextView) findViewById(R.id.acquire);
		acquire_ed = (EditText) findViewById(R.id.acquire_ed);
		number = (EditText) findViewById(R.id.number_ac);
		queren_pwssword = (EditText) findViewById(R.id.queren_pwssword);
		pwssword = (EditText) findViewById(R.id.pwssword);
		number = (EditText) findViewById(R.id.number_ac);
		back = (LinearLayout) findViewById(R.id.back);
		changnge = (Button) findViewById(R.id.changnge);
		back.setOnClickListener(this);
		acquire.setOnClickListener(this);
		changnge.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.acquire:
			// The checks run in order, so an empty field shows only the first message.
			if(number.getText().toString().equals("")){
				Toast.makeText(ForgetPassWordActivity.this, "您还没有输入帐号", Toast.LENGTH_SHORT).show();
			}else if(number.getText().length()!=11){
				Toast.makeText(ForgetPassWordActivity.this, "帐号必须为11位", Toast.LENGTH_SHORT).show();
			}else if (acquire.getText().toString().equals("获取验证码")) {
				// 6000 steps with a 10 ms sleep each give a countdown of roughly 60 seconds.
				t = 6000;
				new Thread(new Runnable() {

					@Override
					public void run() {
						while (t > 0) {
							try {
								System.out.println("asdkjaskdhakJSh");
								Thread.sleep(10);
								t--;
								Message msg = new Message();
								msg.obj = t;
								// Each step sends a new Message carrying the boxed remaining
								// value, so the handler reads a snapshot and not the field.
								handler.sendMessage(msg);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}).start();
				// The code request is sent at the same moment the countdown starts, whatever the
				// request's outcome.
				TestNetwork tt = new TestNetwork();
				IsNet.submit(ForgetPassWordActivity.this, tt);
			}
			break;
		case R.id.changnge:
			if(number.getText().toString().equals("")){
				Toast.makeText(ForgetPassWordActivity.this, "您还没有输入帐号", Toast.LENGTH_SHORT).show();
			}else if(pwssword.getText().toString().equals("")){
				// 新密码为空时不提交
			}else if(number.getText().length()!=11){
				Toast.makeText(ForgetPassWordActivity.this, "帐号必须为11位", Toast.LENGTH_SHORT).show();
			}else{
				TestNetwork_regist tt = new TestNetwork_regist();
				IsNet.submit(ForgetPassWordActivity.this, tt);
			}
			break;
		}
	}
	
	/**
	 * 重置密码获取验证码
	 */
	class TestNetwork implements INetwork {
		@Override
		public Map<String, Object> getSubmitData() {
			Map<String, Object> datas = new HashMap<String, Object>();
			String url2 = "http://api.shop.example/user/forget_password_code";
			ArrayList<NetEntiites> entries = new ArrayList<NetEntiites>();
			// Throws NumberFormatException when the account contains anything but digits; the
			// parsed value is discarded.
			Long.parseLong(number.getText().toString());
			NetEntiites entry = new NetEntiites("mobile", number.getText().toString());
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("mobile", number.getText().toString());
			// The hashed map holds the same mobile value that is posted, and the signature entry
			// itself is not part of it.
			NetEntiites entry2 = new NetEntiites("signature", SignatureTools.md5Hash(params));
			entries.add(entry);
			entries.add(entry2);
			datas.put("url", url2);
			datas.put("entries", entries);
			return datas;
		}

		@Override
		public String result(String result2) {
			try {
				JSONObject js = new JSONObject(result2);
				// Both keys must be present; if one is missing, JSONException is only printed and
				// no message is shown.
				String error = js.getString("error");
				String message2 = js.getString("message");
				// "0" marks success; any other code shows the server's message.
				if (!error.equals("0")) {
					Toast.makeText(ForgetPassWordActivity.this, message2, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
	}
	
	/**
	 * 重置密码请求
	 */
	
	class  TestNetwork_regist implements INetwork{
		@Override
		public Map<String, Object> getSubmitData() {
			Map<String, Object> datas = new HashMap<String, Object>();
			String url2 = "http://api.shop.example/user/forget_password";
			ArrayList<NetEntiites> entries = new ArrayList<NetEntiites>();
			// The same digit check as in the code request.
			Long.parseLong(number.getText().toString());
			NetEntiites entry = new NetEntiites("mobile", number.getText().toString());
			NetEntiites entry1 = new NetEntiites("password", pwssword.getText().toString());
			NetEntiites entry2 = new NetEntiites("confirm_password", queren_pwssword.getText().toString());
			NetEntiites entry3 = new NetEntiites("code", acquire_ed.getText().toString());

			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("mobile", number.getText().toString());
			params.put("password", pwssword.getText().toString());
			params.put("confirm_password", queren_pwssword.getText().toString());
			params.put("code", acquire_ed.getText().toString());
			// The map holds exactly the four posted fields, so the signature covers everything
			// sent except itself.
			NetEntiites entry4 = new NetEntiites("signature", SignatureTools.md5Hash(params));

			entries.add(entry);
			entries.add(entry2);
			entries.add(entry3);
			entries.add(entry1);
			entries.add(entry4);
			datas.put("url", url2);
			datas.put("entries", entries);
			return datas;
		}

		@Override
		public String result(String result2) {
			try {
				JSONObject js = new JSONObject(result2);
				String mess = js.getString("message");				
					// The server message is shown on success and on failure alike.
					Toast.makeText(ForgetPassWordActivity.this, mess, Toast.LENGTH_SHORT).show();
					if (js.getString("error").equals("0")) {
					// Only for error "0" does the caller receive the account under "number" with
					// result code 2.
					intent.putExtra("number",number.getText().toString());
					ForgetPassWordActivity.this.setResult(2, intent);
					ForgetPassWordActivity.this.finish();
					}
						
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}}

	
}
