/*
 * Draws a line chart of the lucky_uid_count value for each issue, for the aid in the host
 * activity's intent, and loads it lazily. onCreateView inflates the view and looks up its widgets
 * only the first time. It then marks the fragment prepared and calls setlazyLoad. setlazyLoad
 * submits a TestNetwork_djs through IsNetNoS only when the fragment is prepared, visible and not
 * flagged as loaded. getSubmitData describes the signed request, and result turns the response
 * into the chart's labels and values.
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

public class JoinPicFragment extends BaseFragment {

	private View v;
	private boolean isPrepared;
	/**
	 * 是否已被加载过一次，第二次就不再去请求数据了
	 */
	private boolean mHasLoadedOnce = false;
	private Intent intent;
	private LineView lineView;
	private TextView content;
	private int[] mats = { 9, 30000, 60000, 50000, 60000, 70000, 50000, 60000,
			70000 };
	private String[] matss = { "10001", "10021", "10041", "10051", "10001",
			"10081", "10051", "10001", "10081" };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept, so later calls reuse it and skip the lookups and intent
		// capture.
		if (v == null) {
			v = inflater.inflate(R.layout.activity_picfragment, null);
			lineView = (LineView) v.findViewById(R.id.line_view);
			content = (TextView) v.findViewById(R.id.content);
			content.setText("表示中奖用户在该期商品所购买的人次总数");
			intent = getActivity().getIntent();
		}

		// Set before setlazyLoad so its check can pass once the views exist.
		isPrepared = true;
		setlazyLoad();
		return v;
	}

	@Override
	protected void setlazyLoad() {
		// Returns without a request unless all three conditions allow it; isvisable comes from
		// BaseFragment.
		if (!isPrepared || !isvisable || mHasLoadedOnce) {
			return;
		}
		// 填充各控件的数据
		zouni();
		super.setlazyLoad();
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
			NetEntiites entry1 = new NetEntiites("type", "1");
			// The signature is computed from this map, not from entries, so a parameter added or
			// changed in entries must be mirrored here with the same value.
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("aid", intent.getStringExtra("aid"));
			params.put("type", "1");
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
			System.out.println("Re----->" + result);
			try {
				JSONArray js_data = new JSONObject(result)
						.getJSONArray("data");
				ArrayList<Integer> dataList = new ArrayList<Integer>();
				ArrayList<String> strList = new ArrayList<String>();
				// Each element adds one point: issue becomes the x label and lucky_uid_count the
				// value, so issue 10021 with count 35 plots 35 under label 10021.
				for (int i = 0; i < js_data.length(); i++) {
					 JSONObject js_content = js_data.getJSONObject(i);
					 String lucky_uid_count = js_content.getString("lucky_uid_count");
					 String issue = js_content.getString("issue");
					strList.add(issue);
					dataList.add(Integer.parseInt(lucky_uid_count));
				}
				// Labels and values are set together, so both lists hold one entry per element.
				lineView.setBottomTextList(strList);
				lineView.setDataList(dataList);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

	}
}
