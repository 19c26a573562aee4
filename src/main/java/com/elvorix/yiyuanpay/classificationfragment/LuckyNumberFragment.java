/*
 * Plots the lucky number for each issue of the activity whose aid is passed in the host activity's
 * intent. The view is inflated once, and init sets the chart labels and explanatory text.
 * setlazyLoad then submits a TestNetwork_djs through IsNetNoS when the fragment is prepared,
 * visible and not flagged as loaded. getSubmitData builds a type 2 request signed over aid and
 * type. result parses the returned records into issue labels and lucky numbers divided by ten, and
 * hands them to lineView.
 */
package com.elvorix.yiyuanpay.classificationfragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvorix.yiyuanpay.R;
import com.elvorix.yiyuanpay.entiites.NetEntiites;
import com.elvorix.yiyuanpay.mainfragment.BaseFragment;
import com.elvorix.yiyuanpay.net.INetwork;
import com.elvorix.yiyuanpay.net.IsNetNoS;
import com.elvorix.yiyuanpay.utils.SignatureTools;
import com.elvorix.yiyuanpay.view.LineView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LuckyNumberFragment extends BaseFragment {

	private View v;
	private boolean isPrepared;
	/**
	 * 是否已被加载过一次，第二次就不再去请求数据了
	 */
	private boolean mHasLoadedOnce = false;
	private LineView lineView;
	private Intent intent;
	private TextView number;
	private TextView content, x_name, y_name;
	private int[] mats = { 9, 300000, 600000, 500000, 600000, 700000, 500000,
			600000, 700000 };
	private String[] matss = { "10001", "10021", "10041", "10051", "10001",
			"10081", "10051", "10001", "10081" };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Later calls reuse the cached view and skip init, so the intent and labels are set once.
		if (v == null) {
			v = inflater.inflate(R.layout.activity_picfragment, null);
			init();
		}

		// Marked after the view exists so the request in setlazyLoad finds lineView ready.
		isPrepared = true;
		setlazyLoad();
		return v;
	}

	@Override
	protected void setlazyLoad() {
		// Any of the three conditions stops the request; isvisable comes from BaseFragment.
		if (!isPrepared || !isvisable || mHasLoadedOnce) {
			return;
		}
		// 填充各控件的数据
		zouni();
		super.setlazyLoad();
	}

	private void init() {
		// Captured once; getSubmitData reads aid from this intent each time it builds a request.
		intent = getActivity().getIntent();
		x_name = (TextView) v.findViewById(R.id.x_name);
		y_name = (TextView) v.findViewById(R.id.y_name);
		number = (TextView) v.findViewById(R.id.number);
		content = (TextView) v.findViewById(R.id.content);
		lineView = (LineView) v.findViewById(R.id.line_view);
		// The layout matches the one the purchase-count chart uses, so this chart's labels and
		// note are set here.
		number.setText("中奖号码:");
		content.setText("表示该期商品对应的中奖号码(中奖号码*10为真实中奖号码)");
		x_name.setText("商品期号");
		y_name.setText("中奖号码");
	}

	@SuppressLint({ "ResourceAsColor", "NewApi" })
	public void zouni() {
		TestNetwork_djs tt = new TestNetwork_djs();
		IsNetNoS.submit(getActivity(), tt);
	}

	class TestNetwork_djs implements INetwork {

		@Override
		public Map<String, Object> getSubmitData() {
			Map<String, Object> datas = new HashMap<String, Object>();
			String url = "http://api.shop.example/activity/past_record";
			ArrayList<NetEntiites> entries = new ArrayList<NetEntiites>();
			NetEntiites entry = new NetEntiites("aid",
					intent.getStringExtra("aid"));
			NetEntiites entry1 = new NetEntiites("type", "2");
			// The signature covers only this map, so its values must match those placed in
			// entries.
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("aid", intent.getStringExtra("aid"));
			params.put("type", "2");
			NetEntiites entry3 = new NetEntiites("signature",
					SignatureTools.md5Hash(params));
			entries.add(entry);
			entries.add(entry1);
			entries.add(entry3);
			datas.put("url", url);
			datas.put("entries", entries);
			return datas;
		}

		@Override
		public String result(String result) {
			System.out.println("Ress----->" + result);
			try {
				JSONArray js_data = new JSONObject(result)
						.getJSONArray("data");
				ArrayList<String> strList = new ArrayList<String>();
				ArrayList<Integer> dataList = new ArrayList<Integer>();
				// One point per element, in response order.
				for (int i = 0; i < js_data.length(); i++) {
					 JSONObject js_content = js_data.getJSONObject(i);
					 String lucky_number = js_content.getString("lucky_number");
					 String issue = js_content.getString("issue");
					strList.add(issue);
					// Integer division drops the last digit, so lucky_number 10000127 is plotted
					// as 1000012, which is why the note set in init says to multiply by ten.
					dataList.add(Integer.parseInt(lucky_number)/10);
				}
				lineView.setBottomTextList(strList);
				lineView.setDataList(dataList);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

	}
}
