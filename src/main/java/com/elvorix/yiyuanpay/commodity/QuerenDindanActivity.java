/*
 * Drives the confirm-order screen of a buy-now purchase. On creation it posts an order_step
 * request for the intent's goods_id, signed with uid and sign from the "uid_user" preferences plus
 * an MD5 signature of those values; the reply fills the title, price, thumbnail, total, voucher
 * row and default address. The plus and minus buttons and key presses send messages to a Handler,
 * which recomputes the total as quantity times goods_price minus the voucher amount. Choosing or
 * adding an address goes through activity results, and pay posts order_create before opening
 * FinalPayActivity. goods_price is set only by the order_step reply, so recalculation depends on
 * that reply having arrived first.
 */
package com.elvorix.yiyuanpay.commodity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.elvorix.yiyuanpay.R;
import com.elvorix.yiyuanpay.application.BaseActivity;
import com.elvorix.yiyuanpay.entiites.NetEntiites;
import com.elvorix.yiyuanpay.minefragmentactivity.AddShouHuoDiZhI;
import com.elvorix.yiyuanpay.net.INetwork;
import com.elvorix.yiyuanpay.net.IsNet;
import com.elvorix.yiyuanpay.utils.SignatureTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情--立即购买--确认订单
 */
public class QuerenDindanActivity extends BaseActivity implements View.OnClickListener {
	private Intent intent;
	private ImageView pic;
	private ImageView back;
	private TextView title;
	private TextView price;
	private TextView add;
	private TextView reduce;
	private EditText input;
	private TextView full;
	private TextView finally_money;
	private TextView discount;
	private TextView redpage;
	private Button pay;
	private TextView add_address;
	private LinearLayout address_detail;
	private TextView numbers;
	
	private LinearLayout redpage_ll;
	/** 消费者姓名 */
	private TextView names;
	/** 消费者详细地址*/
	private TextView detail;
	
	private String number;
	private String content;
	/**
	 * Quantity parsed from the input box when plus or minus is pressed, then written back after
	 * the change.
	 */
	private int number_mark;
	/**
	 * Address id sent as address_id when paying. It is overwritten in turn by the intent extra,
	 * the order_step reply, a chosen address and the default-address reply, so the last of these
	 * wins.
	 */
	private String id;
	private String order_money;
	private String city;
	private Handler handler;
	private String namess;
	 /**
	  * Voucher sent with the order, falling back to "0" when neither the intent nor the order_step
	  * reply supplies one.
	  */
	 private String voucher_id="0";
	/**
	 * Voucher fields and goods_price, filled from the order_step reply. A null amount means the
	 * Handler subtracts nothing from the total.
	 */
	String type = null;
	String amount = null;
	String reach_amount = null;
	String name = null;
	String goods_price = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_querendindan);
		init();
		// arg1 selects the case: 0 after plus, 1 after minus, 2 after a key press with the typed
		// text in obj. All three compute quantity × goods_price − amount. For example, quantity 3,
		// goods_price "10" and amount "5" give "30.0", then 25.0.
		handler = new Handler(){
			public void handleMessage(Message msg) {
				String total_after_add;
				String total_after_reduce;
				String total_typed;
				switch (msg.arg1) {
				case 0:
					if (amount != null) {
						// The product goes through a String and is parsed back as a float before
						// the voucher amount is subtracted.
						total_after_add = ""
								+ (Integer
										.parseInt(input.getText()
												.toString()) * Float
										.parseFloat(goods_price));
						
						finally_money.setText(Float.parseFloat(total_after_add) -Float.parseFloat(amount)+"");
					}else {
						total_after_add = ""
								+ (Integer
										.parseInt(input.getText()
												.toString()) * Float
										.parseFloat(goods_price));
						
						finally_money.setText(Float.parseFloat(total_after_add)+"");
					}
					break;
				case 1:
					if (amount != null) {
						total_after_reduce = ""
								+ (Integer
										.parseInt(input.getText()
												.toString()) * Float
										.parseFloat(goods_price));
						
						finally_money.setText(Float.parseFloat(total_after_reduce) -Float.parseFloat(amount)+"");
					} else {
						total_after_reduce = ""
								+ (Integer
										.parseInt(input.getText()
												.toString()) * Float
										.parseFloat(goods_price));
						
						finally_money.setText(Float.parseFloat(total_after_reduce)+"");
					}
					
					break;
				case 2:
					// Empty text is skipped, so clearing the box does not reach Integer.parseInt
					// with "".
					if (msg.obj.toString()!=null&&!msg.obj.toString().equals("") ) {
						total_typed = ""
								+(Integer
										.parseInt(msg.obj.toString()) * Float
										.parseFloat(goods_price));
						// With no voucher amount, 0 is subtracted, so the total equals quantity
						// times price.
						finally_money.setText(Float.parseFloat(total_typed) - (amount == null ? 0 : Float.parseFloat(amount))+"");
					}
					break;
				default:
					break;
				}
			};
		};
		// Loads the goods and order data once when the screen opens. The reply is handled in
		// TestNetwork_allbuy.result.
		TestNetwork_allbuy tt = new TestNetwork_allbuy();
		IsNet.submit(this, tt);

		back.setOnClickListener(this);
	}

	private void init() {
		intent = getIntent();
		name = intent.getStringExtra("name");
		title = (TextView) findViewById(R.id.title);
		price = (TextView) findViewById(R.id.price);
		pic = (ImageView) findViewById(R.id.pic);
		redpage_ll = (LinearLayout) findViewById(R.id.redpage_ll);
		number = intent.getStringExtra("number");
		content = intent.getStringExtra("detail");
		full = (TextView) findViewById(R.id.full);
		finally_money = (TextView) findViewById(R.id.finally_money);
		discount = (TextView) findViewById(R.id.discount);
		redpage = (TextView) findViewById(R.id.redpage);
		pay = (Button) findViewById(R.id.pay);
		add_address = (TextView) findViewById(R.id.add_address);
		names = (TextView) findViewById(R.id.name);
		numbers = (TextView) findViewById(R.id.number);
		detail = (TextView) findViewById(R.id.detail);
		address_detail = (LinearLayout) findViewById(R.id.address_detail);
		add = (TextView) findViewById(R.id.add);
		reduce = (TextView) findViewById(R.id.reduce);
		input = (EditText) findViewById(R.id.input);
		back = (ImageView) findViewById(R.id.back);
		pay.setOnClickListener(this);
		add_address.setOnClickListener(this);
		add.setOnClickListener(this);
		reduce.setOnClickListener(this);
		address_detail.setOnClickListener(this);
		
		// The "id" extra is the voucher id. It is replaced later if the order_step reply carries
		// voucher data.
		voucher_id = intent.getStringExtra("id");
		if (voucher_id==null) {
			voucher_id="0";
		}
		
		intent=getIntent();
		id=intent.getStringExtra("address_id");
	    intent.getStringExtra("is_voucher");
	    intent.getStringExtra("reach_amount");
	    intent.getStringExtra("type");
		amount = intent.getStringExtra("amount");
		intent.getStringExtra("name");
		 order_money = intent.getStringExtra("order_money");
		 
		 // Every key event on the input box posts a case-2 message with the current text and shows
		 // it in a toast. Returning false lets the EditText still handle the key.
		 input.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				Message msg = new Message();
				msg.arg1 = 2;
				msg.obj = input.getText().toString();
				handler.sendMessage(msg);
				Toast.makeText(QuerenDindanActivity.this, input.getText().toString(), Toast.LENGTH_SHORT).show();
				return false;
			}
		});
	}
	
	
	@Override
	protected void onStart() {
		
		super.onStart();
		
	
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.back:
			finish();
			break;
		// 增加
		case R.id.add:
			// An empty box is ignored. Otherwise the quantity goes up by one and the Handler
			// recomputes the total.
			if (!input.getText().toString().equals("")) {
				number_mark = Integer.parseInt(input.getText().toString());
				++number_mark;
				input.setText(number_mark + "");
				Message msg = new Message();
				msg.arg1 = 0;
				handler.sendMessage(msg);
			}
			break;
		case R.id.pay:
			// Submits the order with the current quantity, address id and voucher id.
			TestNetwork_pay tt = new TestNetwork_pay();
			IsNet.submit(QuerenDindanActivity.this, tt);
			break;
		// 减去
		case R.id.reduce:
			if (!input.getText().toString().equals("")) {
				number_mark = Integer.parseInt(input.getText().toString());

				// Minus stops at 1, so pressing it at 1 changes neither the box nor the total. For
				// example, 2 becomes 1, and a further press keeps 1.
				if (number_mark != 1) {
					--number_mark;
					input.setText(number_mark + "");
					Message msg = new Message();
					msg.arg1 = 1;
					handler.sendMessage(msg);
				}
			}
			break;

		case R.id.input:
			Message msg = new Message();
			msg.arg1 = 2;
			handler.sendMessage(msg);
			break;
		case R.id.add_address:
            // Opens the add-address screen with request code 1. A result code of 3 from it
            // triggers a reload of the default address.
            Intent intent_add = new Intent(this, AddShouHuoDiZhI.class);
            intent_add.putExtra("baocun", "保存并使用");
            startActivityForResult(intent_add,1);
			break;
		case R.id.address_detail:
			// Request code 0: a result code of 1 returns the chosen address in the name, number,
			// detail and id extras.
			Intent intent_cs = new Intent(this,ChoseAddressActivity.class);
			startActivityForResult(intent_cs,0);
			break;
		default:
			break;
		}
	}

	/** Activity跳转结束后调用回调函数 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// A chosen address fills the address views and replaces id, so the next pay request uses
		// it.
		if(requestCode==0&&resultCode==1){
			names.setText(data.getStringExtra("name"));
			numbers.setText(data.getStringExtra("number"));
			detail.setText(data.getStringExtra("detail"));
			id=data.getStringExtra("id");
		}else if (requestCode==1&&resultCode==3) {
			// After an address has been added, the default address is fetched again instead of
			// reading it from the result intent.
			TestNetwork tt = new TestNetwork();
			IsNet.submit(this, tt);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	
	/**
	 * Fetches the user's default address, signed with uid and sign only. It is used after an
	 * address is added.
	 */
	class TestNetwork implements INetwork {

		@Override
		public Map<String, Object> getSubmitData() {
			Map<String, Object> datas = new HashMap<String, Object>();
			String url = "https://api.shop-app.example/address/get_default";
			ArrayList<NetEntiites> entries = new ArrayList<NetEntiites>();
			SharedPreferences sp = getSharedPreferences("uid_user",
					MODE_APPEND);

			NetEntiites entry1 = new NetEntiites("uid", sp.getString("uid", ""));//1.uid
			NetEntiites entry2 = new NetEntiites("sign", sp.getString("sign",
					""));//2.sign
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("uid", sp.getString("uid", ""));
			params.put("sign", sp.getString("sign", ""));
			
			//签名
			NetEntiites entry6 = new NetEntiites("signature",
					SignatureTools.md5Hash(params));//3.签名

			entries.add(entry1);
			entries.add(entry2);
			entries.add(entry6);

			datas.put("url", url);
			datas.put("entries", entries);
			return datas;
		}

		@Override
		public String result(String result) {
			try {
				JSONObject js_data = new JSONObject(result)
				.getJSONObject("data");
		 // Fills the address views and id from the reply's data object. A JSONException leaves the
		 // earlier values in place.
		 detail.setText(js_data.getString("address"));
		 numbers.setText(js_data.getString("mobile"));
		 names.setText(js_data.getString("consignee"));
		 id = js_data.getString("id");
		 // An empty consignee name means there is no usable address, so the add button is shown
		 // instead.
		 if (names.getText().toString().equals("")) {
				add_address.setVisibility(View.VISIBLE);
				
			}else {
				add_address.setVisibility(View.GONE);
				address_detail.setVisibility(View.VISIBLE);
			}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

	}
	
	
	/**
	 * Order preview request. goods_id comes from the launching intent, and the signature covers
	 * uid, goods_id and sign.
	 */
	class TestNetwork_allbuy implements INetwork {

		@Override
		public Map<String, Object> getSubmitData() {
			Map<String, Object> datas = new HashMap<String, Object>();
			String url = "https://api.shop-app.example/order/order_step";// order_step
			ArrayList<NetEntiites> entries = new ArrayList<NetEntiites>();
			SharedPreferences sp = getSharedPreferences("uid_user",
					MODE_APPEND);
			NetEntiites entry3 = new NetEntiites("goods_id", intent
					.getStringExtra("goods_id"));
			NetEntiites entry2 = new NetEntiites("uid", sp.getString("uid", ""));

			NetEntiites entry5 = new NetEntiites("sign", sp.getString("sign",
					""));
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("uid", sp.getString("uid", ""));
			params.put("goods_id", intent.getStringExtra("goods_id"));
			params.put("sign", sp.getString("sign", ""));
			NetEntiites entry4 = new NetEntiites("signature",
					SignatureTools.md5Hash(params));
			entries.add(entry2);
			entries.add(entry3);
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
				String goods_title = null;
				String goods_thumb = null;
				//总金额
				String order_money = null;
				String is_voucher =null;
			// Success is judged by the error field containing "0". Otherwise the server message is
			// shown and nothing on the screen is filled.
			if (js.getString("error").contains("0")) {
				JSONObject js_data = js.getJSONObject("data");
				goods_title = js_data.getString("goods_title");
			    goods_price = js_data.getString("goods_price");
			     goods_thumb = js_data.getString("goods_thumb");
			     is_voucher = js_data.getString("is_voucher");
			     order_money = js_data.getString("order_money");
			     js_data.getString("address_id");
			     String is_default = js_data.getString("is_default");
			     String ship_mobile = js_data.getString("ship_mobile");
			     String ship_realname = js_data.getString("ship_realname");
			     String ship_address = js_data.getString("ship_address");
			     // The address id from the preview becomes the one sent on pay, unless a later
			     // address choice replaces it.
			     id = js_data.getString("address_id");
			      
			      
			       // Voucher details are read only when is_voucher contains "1". They set the
			       // shared amount used by the Handler and replace voucher_id.
			       if (is_voucher.contains("1")) {
			    	   JSONObject js_voucher_data =  js_data.getJSONObject("voucher_data");
			    	    type = js_voucher_data.getString("type");
			    	    amount = js_voucher_data.getString("amount");
			    	    voucher_id = js_voucher_data.getString("id");
			    	    reach_amount = js_voucher_data.getString("reach_amount");
			    	    name = js_voucher_data.getString("name");
						
					}
			    	   // With a default address, the filled address block is shown. Without one,
			    	   // the add-address button is shown instead.
			    	   if (is_default.contains("1")) {
			    		   add_address.setVisibility(View.GONE);
			    			address_detail.setVisibility(View.VISIBLE);
							names.setText(ship_realname);
							numbers.setText(ship_mobile);
							detail.setText(ship_address);
						}else {
						add_address.setVisibility(View.VISIBLE);
					}
			      
			} else {
				Toast.makeText(QuerenDindanActivity.this, js.getString("message"), Toast.LENGTH_SHORT).show();
				return null;
			}
			if (is_voucher.contains("1")) {
				// Type 1 shows the voucher's name with its amount. Type 2 shows a spend-threshold
				// line, "满" reach_amount "减" amount, with the same amount.
				if (type.contains("1")) {
					redpage.setVisibility(View.VISIBLE);
					redpage.setText("("+name+")");
					discount.setText("￥"+amount);
					
				} else if (type.contains("2")) {
					full.setVisibility(View.VISIBLE);
					full.setText("满"+reach_amount+"减"+amount);
					discount.setText("￥"+amount);
				}
			}else {
				// No voucher hides the whole voucher row.
				redpage_ll.setVisibility(View.GONE);
			}
			// The shared ImageLoader is initialised with default settings on each reply before the
			// thumbnail, whose path is appended to the image host, is loaded.
			ImageLoaderConfiguration ild = ImageLoaderConfiguration.createDefault(QuerenDindanActivity.this);
			ImageLoader img = ImageLoader.getInstance();
			img.init(ild);
			img.displayImage("http://img.shop-app.example/"+goods_thumb, pic);
			// The starting total comes from the server's order_money with a "￥" prefix. Later
			// recalculations write the bare number.
			finally_money.setText("￥"+order_money);
			title.setText(goods_title);
			price.setText(goods_price);
			// Resets the quantity to 1 to match the server total shown.
			input.setText("1");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

	}
	  /**提交订单网络请求 */
    class TestNetwork_pay implements INetwork {
		@Override
		public Map<String, Object> getSubmitData() {
			Map<String, Object> datas = new HashMap<String, Object>();
			String url = "https://api.shop-app.example/order/order_create";
			ArrayList<NetEntiites> entries = new ArrayList<NetEntiites>();
			//获取uid
			SharedPreferences sp = getSharedPreferences("uid_user", MODE_APPEND);
			
			NetEntiites entry1 = new NetEntiites("uid",sp.getString("uid", ""));//1.uid
			NetEntiites entry5 = new NetEntiites("sign",sp.getString("sign", ""));//2.sign
			// goods_id is read again from the launching intent, and count from the input box at
			// the moment pay is pressed.
			NetEntiites entry = new NetEntiites("goods_id", QuerenDindanActivity.this.intent
					.getStringExtra("goods_id"));
			NetEntiites entry2 = new NetEntiites("count", QuerenDindanActivity.this.input.getText()
					.toString());
			NetEntiites entry3 = new NetEntiites("address_id", id);
			NetEntiites entry4 = new NetEntiites("voucher_id", voucher_id);
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("uid", sp.getString("uid", ""));
			params.put("sign", sp.getString("sign", ""));
			params.put("goods_id", QuerenDindanActivity.this.intent
					.getStringExtra("goods_id"));
			params.put("count", QuerenDindanActivity.this.input.getText()
					.toString());
			params.put("address_id", id);
			params.put("voucher_id", voucher_id);
			// The signature covers all six submitted values, so any field added to entries must
			// also be added to params.
			NetEntiites entry6 = new NetEntiites("signature",SignatureTools.md5Hash(params));//3.签名
			entries.add(entry1);
			entries.add(entry);
			entries.add(entry5);
			entries.add(entry2);
			entries.add(entry3);
			entries.add(entry4);
			entries.add(entry6);
			
			
			datas.put("url", url);
			datas.put("entries", entries);
			return datas;
        }
		@Override
		public String result(String result) {
			   try {
				JSONObject js = new JSONObject(result);
				String order_id = null ;
				   // On success, the new order_id and the texts on screen, including the current
				   // total, are passed to FinalPayActivity. This screen stays open behind it.
				   if (js.getString("error").contains("0")) {
					   JSONObject js_data = js.getJSONObject("data");
					       order_id = js_data.getString("order_id");
					   Intent intent = new Intent(QuerenDindanActivity.this, FinalPayActivity.class);
					   intent.putExtra("order_id", order_id);
					   intent.putExtra("title", title.getText().toString());
					   intent.putExtra("detail", detail.getText().toString());
					   intent.putExtra("names", names.getText().toString());
					   intent.putExtra("numbers", numbers.getText().toString());
					   intent.putExtra("price", finally_money.getText().toString());
					   startActivity(intent);
				}else {
					Toast.makeText(QuerenDindanActivity.this, js.getString("message"), Toast.LENGTH_SHORT).show();
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
		
    	
    }
	
	
}
