/*
 * Shows a bottom popup where the user picks a count, keeps a live total of price times count, and
 * submits an order for it. The count lives in the input field. The add and reduce buttons and four
 * preset buttons rewrite it, and a key listener, a TextWatcher and a Handler message each
 * recompute the total from the price kept in the "pay" preferences. Pressing ok either sends a
 * logged-out user to MainActivity or submits TestNetwork, whose reply fills the order fields below
 * and opens PayActivity. The "pay" preferences supply aid_pay, issue_pay, price, defaults and max,
 * and some of these are cleared on success or on a touch outside the panel.
 */
package com.elvorix.yiyuanpay.dislog;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.elvorix.yiyuanpay.R;
import com.elvorix.yiyuanpay.activity.MainActivity;
import com.elvorix.yiyuanpay.commodity.NoBuyNewDetailActivity;
import com.elvorix.yiyuanpay.commodity.PayActivity;
import com.elvorix.yiyuanpay.entiites.NetEntiites;
import com.elvorix.yiyuanpay.net.INetwork;
import com.elvorix.yiyuanpay.net.IsNet;
import com.elvorix.yiyuanpay.utils.SignatureTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SignPopupSevenWindow extends PopupWindow {

	private Button btn_cancle;
	private Button btn_define;
	private EditText et;

	private View mMenuView;
	private ImageView miss;
	private Button ok;
	private TextView add;
	private TextView reduce;
	private RadioButton five;
	private RadioButton twenty;
	private RadioButton fifty;
	private RadioButton one_hundred;
	private TextView number;
	private EditText input;
	/**
	 * Last count parsed by the add or reduce button, kept between clicks.
	 */
	private int number_mark;
	private Context context;
	/**
	 * Set by TestNetwork.getSubmitData from aid_pay; read later by TestNetwork.result and
	 * TestNetwork_detail.getSubmitData, so it is null until an order has been submitted.
	 */
	private String aid;
	private Handler handler;
	private boolean is_seven;
	/**
	 * Order fields copied from a successful order reply and forwarded to PayActivity. money,
	 * use_money and the voucher fields are only overwritten when the reply flags them, so
	 * otherwise they keep null or a previous reply's values.
	 */
	private String is_money;
	private String is_voucher;
	private String goods_title;
	private String order_money;
	private String money;
	private String use_money;
	private String issue;
	String id = null;
	String amount = null;
	String name = null;

	/**
	 * is_seven is stored and passed on unchanged as an extra when PayActivity is opened.
	 */
	public SignPopupSevenWindow(final Context context, boolean is_seven) {
		super();
		this.context = context;
		this.is_seven = is_seven;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mMenuView = inflater.inflate(R.layout.activity_joinnumberpp, null);

		miss = (ImageView) mMenuView.findViewById(R.id.miss);
		ok = (Button) mMenuView.findViewById(R.id.ok);
		add = (TextView) mMenuView.findViewById(R.id.add);
		reduce = (TextView) mMenuView.findViewById(R.id.reduce);
		five = (RadioButton) mMenuView.findViewById(R.id.five);
		twenty = (RadioButton) mMenuView.findViewById(R.id.twenty);
		fifty = (RadioButton) mMenuView.findViewById(R.id.fifty);
		one_hundred = (RadioButton) mMenuView.findViewById(R.id.one_hundred);
		number = (TextView) mMenuView.findViewById(R.id.number);
		input = (EditText) mMenuView.findViewById(R.id.input);
		number.setText("");
		input.setText("");

		SharedPreferences sp_pay = context.getSharedPreferences("pay", Context.MODE_APPEND);
		String price = sp_pay.getString("price", "");
		input.setText(sp_pay.getString("defaults", "1"));
		// Shows the total for the default count, truncated toward zero by the int cast: price
		// "1.5" and defaults "3" give 4.5, shown as 4.
		number.setText((int) (Float.parseFloat(price) * Integer.parseInt(sp_pay.getString("defaults", "1"))) + "");
		// Hardware key events reach this listener before the EditText applies the key, so it reads
		// the previous text. afterTextChanged then shows the total for the new text. Returning
		// false lets the key through to the field.
		input.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				SharedPreferences sp_pay = context.getSharedPreferences("pay", Context.MODE_APPEND);
				String price = sp_pay.getString("price", "");
				if (input.getText().toString() != null && !input.getText().toString().equals("")) {
					// The count is parsed as a long and multiplied by the float price, so "3" at
					// price "1.5" gives 4.
					number.setText((int) (Long.parseLong(input.getText().toString()) * Float.parseFloat(price)) + "");
				}
				return false;
			}
		});
		// Buttons change input and then post message 0. The message runs after setText has
		// returned and afterTextChanged has shown the total, and shows the same price-times-count
		// total again. Nothing is recomputed here while no price is stored.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				SharedPreferences sp_pay = context.getSharedPreferences("pay", Context.MODE_APPEND);
				String price = sp_pay.getString("price", "");
				if (price != null && !price.equals("")) {
					number.setText((int) (Integer.parseInt(input.getText().toString()) * Float.parseFloat(price)) + "");
				}
				super.handleMessage(msg);
			};
		};

		input.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			// Reads the price through sp_pay captured from the constructor. Empty text blanks the
			// total instead of parsing.
			public void afterTextChanged(Editable s) {
				// A typed count (soft keyboards send no key events) shows its total, price times count.
				number.setText(s.length() == 0 ? "" : (int) (Long.parseLong(s.toString()) * Float.parseFloat(sp_pay.getString("price", ""))) + "");
			}
		});
		miss.setOnClickListener(new Myonclick());
		ok.setOnClickListener(new Myonclick());
		add.setOnClickListener(new Myonclick());
		reduce.setOnClickListener(new Myonclick());
		five.setOnClickListener(new Myonclick());
		fifty.setOnClickListener(new Myonclick());
		twenty.setOnClickListener(new Myonclick());
		one_hundred.setOnClickListener(new Myonclick());
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Returns true for every touch, so the content view consumes all touches that reach it.
		mMenuView.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// The top of pop_layout and the event's y are both in mMenuView coordinates, so a
				// press above the panel counts as outside it.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (y < height) {
						// An outside tap wipes price and defaults before dismissing; the miss
						// button dismisses without touching the preferences.
						SharedPreferences sp = context.getSharedPreferences("pay", Context.MODE_APPEND);
						Editor editor = sp.edit();
						editor.putString("price", "");
						editor.putString("defaults", "");
						editor.commit();
						dismiss();
					}
				}
				return true;
			}
		});

	}

	/**
	 * One listener class serves all eight views and picks the action by view id.
	 */
	class Myonclick implements OnClickListener {

		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.miss:
				SignPopupSevenWindow.this.dismiss();
				break;
			case R.id.ok:
				SharedPreferences sp = context.getSharedPreferences("uid_user", Context.MODE_APPEND);
				// An empty stored uid is treated as not logged in.
				String uid = sp.getString("uid", "");
				// 未登录时跳转到登录页
				if (uid.equals("")) {
					Intent intent_login = new Intent(context, MainActivity.class);
					// MainActivity receives the extra "three" set to true, and CLEAR_TOP removes
					// activities above an existing MainActivity instance.
					intent_login.putExtra("three", true);
					intent_login.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(intent_login);
					SignPopupSevenWindow.this.dismiss();
				} else {
					// TestNetwork supplies the request through getSubmitData and handles the reply
					// in result.
					TestNetwork tt = new TestNetwork();
					IsNet.submit(context, tt);

				}
				break;
			case R.id.add:
				if (!input.getText().toString().equals("")) {
					// Setting the text fires afterTextChanged at once, and the posted message
					// shows the same total again later. The add button has no upper bound here.
					number_mark = Integer.parseInt(input.getText().toString());
					number_mark = number_mark + 1;
					input.setText(number_mark + "");
					handler.sendEmptyMessage(0);
				}

				break;
			case R.id.reduce:
				if (!input.getText().toString().equals("")) {
					number_mark = Integer.parseInt(input.getText().toString());
					// A count of 1 is the floor: reduce does nothing then, so it never goes to 0
					// or below.
					if (number_mark == 1) {

					} else {
						number_mark = number_mark - 1;
						input.setText(number_mark + "");
						handler.sendEmptyMessage(0);
					}

				}

				break;
			case R.id.five:
				// Each preset copies its label into input, so the labels must be whole numbers for
				// afterTextChanged and the handler to parse them.
				input.setText(five.getText());
				handler.sendEmptyMessage(0);
				break;
			case R.id.twenty:
				input.setText(twenty.getText());
				handler.sendEmptyMessage(0);
				break;
			case R.id.fifty:
				input.setText(fifty.getText());
				handler.sendEmptyMessage(0);
				break;
			case R.id.one_hundred:
				input.setText(one_hundred.getText());
				handler.sendEmptyMessage(0);
				break;
			}
		}

	}

	/**
	 * Builds the order-create request and turns its reply into either a PayActivity launch or a
	 * message for the user.
	 */
	class TestNetwork implements INetwork {
		@Override
		public Map<String, Object> getSubmitData() {

			Map<String, Object> datas = new HashMap<String, Object>();
			String url = "https://api.shop.example/order/activity_create";
			ArrayList<NetEntiites> entries = new ArrayList<NetEntiites>();
			SharedPreferences sp = context.getSharedPreferences("uid_user", Context.MODE_APPEND);

			SharedPreferences sp_pay = context.getSharedPreferences("pay", Context.MODE_APPEND);
			// Stores aid and issue in the fields, so result and TestNetwork_detail send the same
			// values as this request.
			aid = sp_pay.getString("aid_pay", "");
			issue = sp_pay.getString("issue_pay", "");
			NetEntiites entry = new NetEntiites("uid", sp.getString("uid", ""));
			NetEntiites entrys = new NetEntiites("sign", sp.getString("sign", ""));
			NetEntiites entry1 = new NetEntiites("aid", aid);
			NetEntiites entry2 = new NetEntiites("issue", issue);
			NetEntiites entry3 = new NetEntiites("count", input.getText().toString());
			// The signature covers the same five values sent as entries: uid, aid, issue, count
			// and sign. Any field added to the request must also go into params, or the signature
			// is computed over a different set of values.
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("uid", sp.getString("uid", ""));
			params.put("aid", sp_pay.getString("aid_pay", ""));
			params.put("issue", sp_pay.getString("issue_pay", ""));
			params.put("count", input.getText().toString());
			params.put("sign", sp.getString("sign", ""));
			NetEntiites entry4 = new NetEntiites("signature", SignatureTools.md5Hash(params));
			entries.add(entry);
			entries.add(entrys);
			entries.add(entry1);
			entries.add(entry2);
			entries.add(entry3);
			entries.add(entry4);
			datas.put("url", url);
			datas.put("entries", entries);

			return datas;
		}

		@Override
		public String result(String result) {
			try {
				JSONObject js = new JSONObject(result);
				// An error value of "0" means success; every other reply falls through to the
				// message checks below.
				if (js.getString("error").equals("0")) {
					JSONObject js_data = js.getJSONObject("data");
					is_money = js_data.getString("is_money");
					is_voucher = js_data.getString("is_voucher");
					goods_title = js_data.getString("goods_title");
					order_money = js_data.getString("order_money");
					// contains("1") tests the flag as a substring, so any flag text holding a 1
					// selects the branch.
					if (is_money.contains("1")) {
						money = js_data.getString("money");
						use_money = js_data.getString("use_money");
					}
					if (is_voucher.contains("1")) {
						JSONObject js_voucher = js_data.getJSONObject("voucher_data");
						id = js_voucher.getString("id");
						amount = js_voucher.getString("amount");
						name = js_voucher.getString("name");

					}
					Intent intent = new Intent(context, PayActivity.class);
					intent.putExtra("is_money", is_money);
					intent.putExtra("is_voucher", is_voucher);
					intent.putExtra("goods_title", goods_title);
					intent.putExtra("order_money", order_money);
					intent.putExtra("money", money);
					intent.putExtra("use_money", use_money);
					intent.putExtra("aid", aid);
					intent.putExtra("id", id);
					intent.putExtra("amount", amount);
					intent.putExtra("issue", issue);
					intent.putExtra("name", name);
					intent.putExtra("is_seven", is_seven);
					intent.putExtra("count", input.getText().toString());
					context.startActivity(intent);
					SignPopupSevenWindow.this.dismiss();
					// aid_pay and issue_pay are cleared only after PayActivity has been started,
					// so a failed reply leaves them in place for another try.
					SharedPreferences sp_pay = context.getSharedPreferences("pay", Context.MODE_APPEND);
					Editor editor = sp_pay.edit();
					editor.putString("aid_pay", "");
					editor.putString("issue_pay", "");
					editor.commit();

				} else if (js.getString("message").equals("本期参与剩余人次不足")) {
					SharedPreferences sp_pay = context.getSharedPreferences("pay", Context.MODE_APPEND);
					Toast.makeText(context, "本期剩余参与最大人次:" + sp_pay.getLong("max", 10), Toast.LENGTH_SHORT).show();
					input.setText(sp_pay.getLong("max", 10) + "");
					handler.sendEmptyMessage(0);
				} else if (js.getString("message").contains("本期活动已结束")) {
					// When the period has ended, NoBuyNewDetailActivity is opened with the same
					// aid, and the popup closes.
					Toast.makeText(context, "本期活动已结束,为您跳转新的一期", Toast.LENGTH_SHORT).show();
					SignPopupSevenWindow.this.dismiss();
					Intent intent_hot = new Intent(context, NoBuyNewDetailActivity.class);
					intent_hot.putExtra("aid", aid);
					context.startActivity(intent_hot);

				} else {
					Toast.makeText(context, js.getString("message"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

	}

	/**
	 * Posts aid, sign and uid with a signature over those three, then reads the activity status
	 * from the reply.
	 */
	class TestNetwork_detail implements INetwork {

		@Override
		public Map<String, Object> getSubmitData() {
			Map<String, Object> datas = new HashMap<String, Object>();
			String url = "https://api.shop.example/activity/continue_shop";
			ArrayList<NetEntiites> entries = new ArrayList<NetEntiites>();
			SharedPreferences sp = context.getSharedPreferences("uid_user", Context.MODE_APPEND);
			// Uses the aid field, which TestNetwork.getSubmitData sets; before that it is null.
			NetEntiites entry = new NetEntiites("aid", aid);
			NetEntiites entry1 = new NetEntiites("sign", sp.getString("sign", ""));
			NetEntiites entry2 = new NetEntiites("uid", sp.getString("uid", ""));
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("aid", aid);
			params.put("uid", sp.getString("uid", ""));
			params.put("sign", sp.getString("sign", ""));
			NetEntiites entry3 = new NetEntiites("signature", SignatureTools.md5Hash(params));
			entries.add(entry);
			entries.add(entry1);
			entries.add(entry2);
			entries.add(entry3);

			datas.put("url", url);
			datas.put("entries", entries);
			return datas;
		}

		@Override
		public String result(String result) {
			String status;

			try {
				new JSONObject(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				// The status, goods_info.info and info objects must all be present. A missing one
				// throws, skips to the catch, and nothing is launched.
				JSONObject jsss = new JSONObject(result).getJSONObject("data");
				status = jsss.getString("status");
				jsss.getJSONObject("goods_info").getJSONObject("info");
				final JSONObject jsss_info = jsss.getJSONObject("info");
				// This local aid hides the field, so PayActivity receives the aid from this reply,
				// while issue and the order fields come from the earlier order reply.
				final String aid = jsss_info.getString("aid");

				// Only status "1" opens PayActivity. Every other status leaves the popup as it is.
				if (status.equals("1")) {// 进行中
					jsss_info.getString("issue");

					Intent intent = new Intent(context, PayActivity.class);
					intent.putExtra("is_money", is_money);
					intent.putExtra("is_voucher", is_voucher);
					intent.putExtra("goods_title", "aa");
					intent.putExtra("order_money", order_money);
					intent.putExtra("money", money);
					intent.putExtra("use_money", use_money);
					intent.putExtra("aid", aid);
					intent.putExtra("id", id);
					intent.putExtra("amount", amount);
					intent.putExtra("issue", issue);
					intent.putExtra("name", name);
					intent.putExtra("count", input.getText().toString());
					context.startActivity(intent);
					SignPopupSevenWindow.this.dismiss();
					SharedPreferences sp_pay = context.getSharedPreferences("pay", Context.MODE_APPEND);
					Editor editor = sp_pay.edit();
					editor.putString("aid_pay", "");
					editor.putString("issue_pay", "");
					editor.commit();

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

	}

}
