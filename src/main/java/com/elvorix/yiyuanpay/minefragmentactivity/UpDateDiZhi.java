/*
 * Edits an existing delivery address that arrives in the launching intent's extras. The screen is
 * prefilled with the consignee, mobile number, address detail and current region text. Three
 * linked wheels let the user pick a province, city and district, built from a bundled JSON asset.
 * Each wheel change updates code_name, which is sent as area_id on save. Save sends an edit
 * request, plus a set-default request when the checkbox is ticked, and delete sends a request
 * after confirmation. Every request carries the uid and sign stored in shared preferences and an
 * MD5 signature over its parameters.
 */
package com.elvorix.yiyuanpay.minefragmentactivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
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
 * Serves as click listener for every button and as change listener for all three wheels, and tells
 * the wheels apart by comparing references in onChanged.
 */
public class UpDateDiZhi extends BaseActivity implements View.OnClickListener, OnWheelChangedListener {

	private LinearLayout back, delete;
	private EditText name, number, detail;
	private TextView chose;

	private TextView quxiao, queren, save;
	private LinearLayout button;
	private Intent intent;
	private CheckBox is_default;
	private String id;

	/**
	 * Province names in JSON order, so wheel position i is JSON element i.
	 */
	private String[] mProvinceDatas;
	/**
	 * Maps a province name to its city names; a later entry with the same name replaces an earlier
	 * one.
	 */
	private Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
	/**
	 * Maps a city name to its district names, index-aligned with the array stored for the same
	 * city in mAreaDatasMap_code.
	 */
	private Map<String, String[]> mAreaDatasMap = new HashMap<String, String[]>();
	private Map<String, String[]> mAreaDatasMap_code = new HashMap<String, String[]>();
	/**
	 * Maps a city name to that city's own code, used as area_id until a district is picked.
	 */
	private Map<String, String> mAreaDatasMap_codes = new HashMap<String, String>();
	/**
	 * Scratch array reused for each city in initDatas before being stored in mAreaDatasMap_code.
	 */
	private String[] code;
	private WheelView mViewProvince;
	private WheelView mViewCity;
	private WheelView mViewDistrict;
	/**
	 * The area_id sent on save: it starts from the intent extra and is replaced by a city or
	 * district code as the wheels move.
	 */
	private String code_name;

	private WheelView mProvince;
	private WheelView mCity;
	private WheelView mArea;
	private String mCurrentProviceName;
	private String mCurrentCityName;
	/**
	 * Reset on every wheel change, so the confirmed region text includes a district only after the
	 * district wheel itself was turned.
	 */
	private String mCurrentAreaName = "";
	/**
	 * Parsed asset, read by initDatas and then released.
	 */
	private JSONArray mJsonObj;
	String[] mAreasDatas;
	private String area_id;
	String province;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Window features must be requested before content is added, so this precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updatedizhi);
		// Binds views and reads extras; setUpListener and setUpData use these fields, so it must
		// run first.
		init();

		setUpListener();
		setUpData();

	}

	private void setUpListener() {
		chose.setOnClickListener(this);
		queren.setOnClickListener(this);
		quxiao.setOnClickListener(this);

	}

	private void setUpData() {
		// Loads mJsonObj, which initDatas reads, so the order matters.
		initJsonData();
		initDatas();
		mProvince.setViewAdapter(new ArrayWheelAdapter<String>(this, mProvinceDatas));
		mProvince.addChangingListener(this);
		mCity.addChangingListener(this);
		mArea.addChangingListener(this);
		mProvince.setVisibleItems(7);
		mCity.setVisibleItems(7);
		mArea.setVisibleItems(7);
		// updateCities already calls updateAreas, so this call only recomputes the same state.
		updateCities();
		updateAreas();
		// Runs last so it overrides the city code written by updateCities, keeping the original
		// area_id when the picker is never touched.
		code_name = intent.getStringExtra("area_id");
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Province change rebuilds cities and resets to the first city's code.
		if (wheel == mProvince) {
			mCurrentAreaName = "";
			updateCities();

		} else if (wheel == mCity) {
			mCurrentAreaName = "";
			updateAreas();
			code_name = mAreaDatasMap_codes.get(mCurrentCityName);

		} else if (wheel == mArea) {
			mCurrentAreaName = "";
			// Null when the city had an empty district list, leaving the name empty and code_name
			// at the city code.
			if (mAreaDatasMap.get(mCurrentCityName) != null) {
				mCurrentAreaName = mAreaDatasMap.get(mCurrentCityName)[newValue];
				code_name = mAreaDatasMap_code.get(mCurrentCityName)[newValue];
			}
		}
	}

	/**
	 * Reads the city wheel's index within the current province's cities, giving an empty city name
	 * when the province has none. Districts fall back to one blank entry so the adapter always has
	 * an item.
	 */
	private void updateAreas() {
		int pCurrent = mCity.getCurrentItem();
		String[] cities = mCitisDatasMap.get(mCurrentProviceName);
		mCurrentCityName = cities == null ? "" : cities[pCurrent];
		String[] areas = mAreaDatasMap.get(mCurrentCityName);
		if (areas == null) {
			areas = new String[]{""};
		}
		mArea.setViewAdapter(new ArrayWheelAdapter<String>(this, areas));
		mArea.setCurrentItem(0);
	}

	/**
	 * For a province with cities ["X","Y"], the city wheel resets to X, X's districts are shown,
	 * and code_name becomes X's code.
	 */
	private void updateCities() {
		int pCurrent = mProvince.getCurrentItem();
		mCurrentProviceName = mProvinceDatas[pCurrent];
		String[] cities = mCitisDatasMap.get(mCurrentProviceName);

		if (cities == null) {
			cities = new String[]{""};
		}
		mCity.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
		mCity.setCurrentItem(0);
		updateAreas();
		// The blank placeholder for a province without cities yields an empty code.
		code_name = cities[0].equals("") ? "" : mAreaDatasMap_codes.get(cities[0]);
	}

	/**
	 * Walks three levels, province then its sub_area cities then their sub_area districts, filling
	 * the lookup maps keyed by name.
	 */
	private void initDatas() {
		try {

			mProvinceDatas = new String[mJsonObj.length()];
			for (int i = 0; i < mJsonObj.length(); i++) {
				JSONObject jsonP = mJsonObj.getJSONObject(i);
				if (jsonP.has("name")) {
					province = jsonP.getString("name");
					mProvinceDatas[i] = province;
				} else {
					mProvinceDatas[i] = "unknown province";
				}

				JSONArray jsonCs = null;
				// A province without sub_area is skipped, so it gets no city entry and its wheel
				// shows one blank city.
				try {
					jsonCs = jsonP.getJSONArray("sub_area");
				} catch (Exception e1) {
					e1.printStackTrace();
					continue;
				}
				String[] mCitiesDatas = new String[jsonCs.length()];
				String city = null;
				for (int j = 0; j < jsonCs.length(); j++) {
					JSONObject jsonCity = jsonCs.getJSONObject(j);
					if (jsonCity.has("name")) {
						city = jsonCity.getString("name");
						mCitiesDatas[j] = city;
					} else {
						mCitiesDatas[j] = "unknown city";
					}

					JSONArray jsonAreas = null;
					// A city lacking sub_area, code or name is skipped here, so it gets no
					// district or code entry, though its name stays in the city array.
					try {
						jsonAreas = jsonCity.getJSONArray("sub_area");
						String code_ts = jsonCity.getString("code");
						String name_ts = jsonCity.getString("name");
						mAreaDatasMap_codes.put(name_ts, code_ts);
					} catch (Exception e) {
						e.printStackTrace();
						continue;
					}
					// Reset so a city with zero districts stores null rather than the previous
					// city's arrays.
					mAreasDatas = null;
					code = null;
					if (jsonAreas.length() != 0) {
						mAreasDatas = new String[jsonAreas.length()];
						code = new String[jsonAreas.length()];
						for (int k = 0; k < jsonAreas.length(); k++) {
							JSONObject areaObject = jsonAreas.getJSONObject(k);
							if (areaObject.has("code")) {
								code[k] = areaObject.getString("code");
							} else {
								code[k] = "unknown area";
							}

							if (areaObject.has("name")) {
								mAreasDatas[k] = areaObject.getString("name");
							} else {
								mAreasDatas[k] = "unknown area";
							}

						}
					}

					// Name and code arrays go in under the same city key, keeping their indexes
					// aligned for onChanged.
					mAreaDatasMap.put(city, mAreasDatas);
					mAreaDatasMap_code.put(city, code);
				}
				mCitisDatasMap.put(province, mCitiesDatas);


			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The data now lives in the maps, so the parsed tree is dropped.
		mJsonObj = null;
	}

	/**
	 * Reads the whole asset in 1 KB chunks and decodes it only once all bytes are collected, so
	 * multibyte UTF-8 characters split across chunks still decode. On an IO or parse failure
	 * mJsonObj is left as it was.
	 */
	private void initJsonData() {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			InputStream is;
			is = getAssets().open("aaa.json");
			int len = -1;
			byte[] buf = new byte[1024];
			while ((len = is.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			is.close();
			mJsonObj = new JSONArray(bos.toString("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Prefills the form from the consignee, mobile and addressDetails extras, keeps id for the
	 * requests, and shows the city extra as the current region text.
	 */
	private void init() {
		intent = getIntent();
		String consignee = intent.getStringExtra("consignee");
		String mobile = intent.getStringExtra("mobile");
		String addressDetails = intent.getStringExtra("addressDetails");
		id = intent.getStringExtra("id");

		name = (EditText) findViewById(R.id.name);
		is_default = (CheckBox) findViewById(R.id.is_default);

		number = (EditText) findViewById(R.id.number);
		detail = (EditText) findViewById(R.id.detail);
		name.setText(consignee);
		number.setText(mobile);
		detail.setText(addressDetails);
		name = (EditText) findViewById(R.id.name);
		back = (LinearLayout) findViewById(R.id.back);
		quxiao = (TextView) findViewById(R.id.quxiaos_tv);
		queren = (TextView) findViewById(R.id.querens_tv);
		chose = (TextView) findViewById(R.id.chose_tv);
		mProvince = (WheelView) findViewById(R.id.id_province);
		mCity = (WheelView) findViewById(R.id.id_city);
		mArea = (WheelView) findViewById(R.id.ids_district);

		button = (LinearLayout) findViewById(R.id.button_up);
		save = (TextView) findViewById(R.id.save);
		delete = (LinearLayout) findViewById(R.id.delete);

		save.setOnClickListener(this);
		delete.setOnClickListener(this);
		back.setOnClickListener(this);
		chose.setText(intent.getStringExtra("city"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.back:
			finish();
			break;
		case R.id.delete:
			// Deletion asks for confirmation first; only the positive button submits the delete
			// request.
			new AlertDialog.Builder(this)
					.setTitle("温馨提示")
					.setMessage("你确定删除吗")

					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									TestNetwork tt = new TestNetwork();
									IsNet.submit(UpDateDiZhi.this, tt);

								}
							})

					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
			break;
		case R.id.save:
			// When default is ticked, the set-default and edit requests are both handed to
			// IsNet.submit.
			if (is_default.isChecked()) {
				TestNetwork_default tt = new TestNetwork_default();
				TestNetwork_update tts = new TestNetwork_update();
				IsNet.submit(UpDateDiZhi.this, tt, tts);
			} else {
				TestNetwork_update tts = new TestNetwork_update();
				IsNet.submit(UpDateDiZhi.this, tts);
			}

			break;
		case R.id.chose_tv:
			// Hides the soft keyboard before the picker panel is shown.
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(chose.getWindowToken(), 0);

			button.setVisibility(View.VISIBLE);
			break;
		case R.id.quxiaos_tv:
			button.setVisibility(View.GONE);
			break;
		case R.id.querens_tv:
			button.setVisibility(View.GONE);
			// Names are joined without separators, so an untouched district gives province plus
			// city only.
			chose.setText(mCurrentProviceName + mCurrentCityName
					+ mCurrentAreaName);
			break;
		}
	}

	/**
	 * Builds the delete request: uid, sign and id, plus a signature hashed over those same three
	 * values.
	 */
	class TestNetwork implements INetwork {

		@Override
		public Map<String, Object> getSubmitData() {
			Map<String, Object> datas = new HashMap<>();
			String url = "https://api.shop.example/address/delete";
			ArrayList<NetEntiites> entries = new ArrayList<>();
			SharedPreferences sp = getSharedPreferences("uid_user",
					MODE_APPEND);
			NetEntiites entry = new NetEntiites("uid", sp.getString("uid", ""));
			NetEntiites entry_s = new NetEntiites("sign", sp.getString("sign", ""));
			String id = intent.getStringExtra("id");
			NetEntiites entry1 = new NetEntiites("id", id);
			HashMap<String, Object> params = new HashMap<>();
			params.put("uid", sp.getString("uid", ""));
			params.put("id", id);
			params.put("sign", sp.getString("sign", ""));
			NetEntiites entry3 = new NetEntiites("signature",
					SignatureTools.md5Hash(params));
			entries.add(entry);
			entries.add(entry_s);
			entries.add(entry1);

			entries.add(entry3);

			datas.put("url", url);
			datas.put("entries", entries);
			return datas;
		}

		@Override
		public String result(String result) {
			try {
				JSONObject js = new JSONObject(result);
				// The value is discarded, but a response without error throws, so the toast and
				// finish happen only when both error and message are present.
				js.getString("error");
				String message = js.getString("message");
				Toast.makeText(UpDateDiZhi.this, message, Toast.LENGTH_SHORT)
						.show();
				// Result 1 and finish follow any response with those keys, whatever its error
				// value.
				setResult(1);
				finish();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Builds the set-default request, signed over uid, sign and id like delete. Its result only
	 * shows a toast; closing is left to the edit request.
	 */
	class TestNetwork_default implements INetwork {

		@Override
		public Map<String, Object> getSubmitData() {
			Map<String, Object> datas = new HashMap<>();
			String url = "https://api.shop.example/address/set_default";
			ArrayList<NetEntiites> entries = new ArrayList<>();
			SharedPreferences sp = getSharedPreferences("uid_user",
					MODE_APPEND);
			NetEntiites entry = new NetEntiites("uid", sp.getString("uid", ""));
			NetEntiites entrys = new NetEntiites("sign", sp.getString("sign", ""));

			NetEntiites entry1 = new NetEntiites("id", id);

			HashMap<String, Object> params = new HashMap<>();
			params.put("uid", sp.getString("uid", ""));
			params.put("sign", sp.getString("sign", ""));
			params.put("id", id);
			NetEntiites entry6 = new NetEntiites("signature",
					SignatureTools.md5Hash(params));
			entries.add(entry);
			entries.add(entrys);
			entries.add(entry1);
			entries.add(entry6);

			datas.put("url", url);
			datas.put("entries", entries);
			return datas;
		}

		@Override
		public String result(String result) {
			try {
				JSONObject js = new JSONObject(result);
				Toast.makeText(UpDateDiZhi.this, js.getString("message"),
						Toast.LENGTH_SHORT).show();

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Builds the edit request from the current field text and code_name at submit time, signing
	 * all seven values.
	 */
	class TestNetwork_update implements INetwork {

		@Override
		public Map<String, Object> getSubmitData() {
			Map<String, Object> datas = new HashMap<>();
			String url = "https://api.shop.example/address/edit";
			ArrayList<NetEntiites> entries = new ArrayList<>();

			SharedPreferences sp = getSharedPreferences("uid_user",
					MODE_APPEND);
			NetEntiites entry = new NetEntiites("uid", sp.getString("uid", ""));
			NetEntiites entrys = new NetEntiites("sign", sp.getString("sign", ""));

			NetEntiites entry1 = new NetEntiites("id", id);
			NetEntiites entry2 = new NetEntiites("consignee", name.getText()
					.toString());
			NetEntiites entry3 = new NetEntiites("mobile", number.getText()
					.toString());
			NetEntiites entry4 = new NetEntiites("address", detail.getText()
					.toString());
			NetEntiites entry5 = new NetEntiites("area_id", code_name);
			HashMap<String, Object> params = new HashMap<>();
			params.put("uid", sp.getString("uid", ""));
			params.put("sign", sp.getString("sign", ""));
			params.put("id", id);
			params.put("consignee", name.getText().toString());
			params.put("mobile", number.getText().toString());
			params.put("address", detail.getText().toString());
			params.put("area_id", code_name);

			NetEntiites entry6 = new NetEntiites("signature",
					SignatureTools.md5Hash(params));
			entries.add(entry);
			entries.add(entrys);
			entries.add(entry1);
			entries.add(entry2);
			entries.add(entry3);
			entries.add(entry4);
			entries.add(entry5);
			entries.add(entry6);

			datas.put("url", url);
			datas.put("entries", entries);
			return datas;
		}

		@Override
		public String result(String result) {
			try {
				JSONObject js = new JSONObject(result);
				// Only an error of "0" sets result 1 and finishes; the message toast is shown
				// either way.
				if (js.getString("error").equals("0")) {
					setResult(1);
					finish();
				}
				Toast.makeText(UpDateDiZhi.this, js.getString("message"),
						Toast.LENGTH_SHORT).show();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
	}

}
