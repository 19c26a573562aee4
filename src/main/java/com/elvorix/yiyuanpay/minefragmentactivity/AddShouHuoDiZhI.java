/*
 * Collects a new address and posts it. setUpData reads the region tree from the asset into
 * mJsonObj and fills the province wheel; each wheel change passes through onChanged to refill the
 * wheel below it. The picker row is shown by chose and hidden by quxiao or queren. queren writes
 * the chosen names into chose and keeps the code in area_id. The save tap hands TestNetwork to
 * IsNet, which sends the fields with the session uid and sign; on error "0" the activity sets its
 * result from baocun and finishes.
 */
package com.elvorix.yiyuanpay.minefragmentactivity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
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
import com.elvorix.yiyuanpay.wheel.widget.adapters.ArrayWheelAdapter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增收货地址, the twin of UpDateDiZhi: consignee, mobile, region (three wheels over
 * assets/aaa.json) and street, saved through address/add. The save button shows the extra
 * baocun: "保存" answers the caller with result 1, "保存并使用" with result 3.
 */
public class AddShouHuoDiZhI extends BaseActivity implements View.OnClickListener, OnWheelChangedListener {
	private LinearLayout back, button;
	private EditText name, number, content;
	private TextView baocun, chose, quxiao, queren;
	private WheelView mProvince, mCity, mArea;
	/**
	 * The starting intent. Its baocun extra both labels the save button and decides the result
	 * code in TestNetwork.result.
	 */
	private Intent intent;
	/** aaa.json: provinces, each with sub_area cities, each with sub_area areas; name and code */
	private JSONArray mJsonObj;
	/** code of the confirmed area (of the city when it has no areas) */
	private String area_id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addshouhuodizhi);
		init();
		// setUpData runs after init because it uses the wheels bound there.
		setUpData();
	}

	private void init() {
		intent = getIntent();
		back = (LinearLayout) findViewById(R.id.back);
		baocun = (TextView) findViewById(R.id.baocun);
		name = (EditText) findViewById(R.id.name);
		number = (EditText) findViewById(R.id.number);
		chose = (TextView) findViewById(R.id.chose);
		content = (EditText) findViewById(R.id.content);
		button = (LinearLayout) findViewById(R.id.button);
		quxiao = (TextView) findViewById(R.id.quxiao);
		queren = (TextView) findViewById(R.id.queren);
		mProvince = (WheelView) findViewById(R.id.id_province);
		mCity = (WheelView) findViewById(R.id.id_city);
		mArea = (WheelView) findViewById(R.id.id_district);
		baocun.setText(intent.getStringExtra("baocun"));
		back.setOnClickListener(this);
		baocun.setOnClickListener(this);
		chose.setOnClickListener(this);
		quxiao.setOnClickListener(this);
		queren.setOnClickListener(this);
	}

	private void setUpData() {
		try {
			// The whole asset is gathered in 1 KB chunks and decoded as UTF-8 only once at the
			// end, so a multi-byte character split across two chunks is not broken.
			InputStream is = getAssets().open("aaa.json");
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			while ((len = is.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			is.close();
			// If reading or parsing fails, mJsonObj stays null, and names(null) gives the province
			// wheel a single blank entry.
			mJsonObj = new JSONArray(bos.toString("UTF-8"));
		} catch (IOException | JSONException e) {
			e.printStackTrace();
		}
		mProvince.addChangingListener(this);
		mCity.addChangingListener(this);
		mArea.addChangingListener(this);
		mProvince.setVisibleItems(7);
		mCity.setVisibleItems(7);
		mArea.setVisibleItems(7);
		mProvince.setViewAdapter(new ArrayWheelAdapter<String>(this, names(mJsonObj)));
		mProvince.setCurrentItem(0);
	}

	/** A new province fills the city wheel, a new city the area wheel (setCurrentItem tells onChanged). */
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Changes of mArea need no work here, because its index is only read when queren is
		// tapped.
		if (wheel == mProvince) {
			mCity.setViewAdapter(new ArrayWheelAdapter<String>(this, names(cities())));
			mCity.setCurrentItem(0);
		} else if (wheel == mCity) {
			mArea.setViewAdapter(new ArrayWheelAdapter<String>(this, names(areas())));
			mArea.setCurrentItem(0);
		}
	}

	private JSONArray cities() {
		// The opt calls return null for a missing key, so a province without sub_area yields null,
		// which names turns into one blank row.
		return mJsonObj.optJSONObject(mProvince.getCurrentItem()).optJSONArray("sub_area");
	}

	private JSONArray areas() {
		return cities().optJSONObject(mCity.getCurrentItem()).optJSONArray("sub_area");
	}

	private String[] names(JSONArray regions) {
		// A null or empty list still gives the wheel one row, "". For example, a city with no
		// areas shows a single empty area.
		if (regions == null || regions.length() == 0) {
			return new String[] { "" };
		}
		String[] names = new String[regions.length()];
		for (int i = 0; i < names.length; i++) {
			// optString gives "" when an entry has no name.
			names[i] = regions.optJSONObject(i).optString("name");
		}
		return names;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.baocun:
			TestNetwork tt = new TestNetwork();
			IsNet.submit(this, tt);
			break;
		case R.id.chose:
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// The keyboard is hidden first so it does not cover the wheels in the picker row shown
			// next.
			imm.hideSoftInputFromWindow(chose.getWindowToken(), 0);
			button.setVisibility(View.VISIBLE);
			break;
		case R.id.quxiao:
			button.setVisibility(View.GONE);
			break;
		case R.id.queren:
			button.setVisibility(View.GONE);
			JSONObject province = mJsonObj.optJSONObject(mProvince.getCurrentItem());
			JSONObject city = cities().optJSONObject(mCity.getCurrentItem());
			// areas() is null when the city has no sub_area. The text then ends at the city and
			// area_id takes the city's code: province A and city B with no areas give the text AB
			// and B's code.
			JSONObject area = areas() == null ? null : areas().optJSONObject(mArea.getCurrentItem());
			chose.setText(province.optString("name") + city.optString("name")
					+ (area == null ? "" : area.optString("name")));
			area_id = (area == null ? city : area).optString("code");
			break;
		}
	}

	class TestNetwork implements INetwork {

		@Override
		public Map<String, Object> getSubmitData() {
			Map<String, Object> datas = new HashMap<String, Object>();
			String url = "https://api.shop.example/address/add";
			ArrayList<NetEntiites> entries = new ArrayList<NetEntiites>();
			SharedPreferences sp = getSharedPreferences("uid_user", MODE_APPEND);
			HashMap<String, Object> params = new HashMap<String, Object>();
			// The uid and sign come from the uid_user preferences saved at log-in, and are empty
			// strings when absent.
			params.put("uid", sp.getString("uid", ""));
			params.put("sign", sp.getString("sign", ""));
			params.put("consignee", name.getText().toString());
			params.put("mobile", number.getText().toString());
			params.put("address", content.getText().toString());
			// area_id stays "" until queren runs, and "" is what is sent if the region was never
			// confirmed.
			params.put("area_id", area_id);
			entries.add(new NetEntiites("uid", sp.getString("uid", "")));
			entries.add(new NetEntiites("sign", sp.getString("sign", "")));
			entries.add(new NetEntiites("consignee", name.getText().toString()));
			entries.add(new NetEntiites("mobile", number.getText().toString()));
			entries.add(new NetEntiites("address", content.getText().toString()));
			entries.add(new NetEntiites("area_id", area_id));
			// The signature is computed over params, which holds the same six pairs as entries.
			entries.add(new NetEntiites("signature", SignatureTools.md5Hash(params)));
			datas.put("url", url);
			datas.put("entries", entries);
			return datas;
		}

		@Override
		public String result(String result) {
			try {
				JSONObject js = new JSONObject(result);
				// The server's message is shown whether or not the save succeeded.
				Toast.makeText(AddShouHuoDiZhI.this, js.getString("message"), Toast.LENGTH_SHORT).show();
				if (js.getString("error").equals("0")) {
					// Result 3 is set only for the exact label 保存并使用. Any other label, or a
					// missing one, gives 1, since equals on null is false.
					setResult("保存并使用".equals(intent.getStringExtra("baocun")) ? 3 : 1);
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
	}
}
