/*
 * Fills a grid of HottestEnties with picture, name, total count, remaining count and progress, and
 * handles each cell's join button. A join click records the cell position in detail, submits
 * TestNetwork_detail through IsNetNoS, stores the item's purchase data in the pay preferences and
 * opens a SignPopupWindow. TestNetwork_detail reads detail plus the user's uid and sign to build
 * the continue_shop request. Its result stores the number of shares still open under max in the
 * same preferences.
 */
package com.elvorix.yiyuanpay.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.elvorix.yiyuanpay.R;
import com.elvorix.yiyuanpay.dislog.SignPopupWindow;
import com.elvorix.yiyuanpay.entiites.HottestEnties;
import com.elvorix.yiyuanpay.entiites.NetEntiites;
import com.elvorix.yiyuanpay.net.INetwork;
import com.elvorix.yiyuanpay.net.IsNetNoS;
import com.elvorix.yiyuanpay.utils.SignatureTools;
import com.elvorix.yiyuanpay.view.IphoneTreeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HottestAdapter extends BaseAdapter implements
		IphoneTreeView.PinnedHeaderAdapter {
	private Handler mHandlers = new Handler();
	private LayoutInflater lf;
	private ArrayList<HottestEnties> datas;
	private Context context;
	/**
	 * Holder of the row bound last; getView rewrites it on every call, so it points at a given
	 * cell only until the next bind.
	 */
	private ViewHolder vh;
	private String aid;
	private String issue;
	/**
	 * Position of the last clicked join button; getSubmitData reads it, so it must be set before
	 * the request is submitted.
	 */
	private int detail;
	private int pb;
	
	public HottestAdapter(Context context, ArrayList<HottestEnties> datas) {
		// With a null context nothing is stored, datas stays null and getCount reports 0 rows.
		if (context!=null) {
			lf = LayoutInflater.from(context);
			this.datas = datas;
			this.context = context;
		}
	}
	public int getCount() {
		return datas != null ? datas.size() : 0;
	}
	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		View v = null;
		if (convertView == null) {
			v = lf.inflate(R.layout.activity_homepagergridviewitem, null);
			vh = new ViewHolder();
			vh.pic = (ImageView) v.findViewById(R.id.pic);
			vh.name = (TextView) v.findViewById(R.id.name);
			vh.gross_number = (TextView) v.findViewById(R.id.gross_number);
			vh.join_number = (TextView) v.findViewById(R.id.join_number);
			vh.join = (Button) v.findViewById(R.id.join);
			vh.pb = (ProgressBar) v.findViewById(R.id.pb);
			v.setTag(vh);
		} else {
			v = convertView;
			vh = (ViewHolder) v.getTag();
		}
		final HottestEnties he = datas.get(position);
		
		Picasso.with(context.getApplicationContext()).load(he.getPic()).placeholder(R.drawable.small).into(vh.pic);
		vh.name.setText(he.getName());
		// Remaining count is total minus joined, e.g. gross 100 and join 37 give 63; non-numeric
		// strings throw NumberFormatException out of getView.
		long l=Long.parseLong(he.getGross_number())-Long.parseLong(he.getJoin_number());
		vh.join_number.setText(Long.parseLong(he.getGross_number())-Long.parseLong(he.getJoin_number())+"");
		vh.gross_number.setText(he.getGross_number());
		// Progress may be fractional and is truncated for the bar, e.g. "42.7" sets 42.
		float progress=Float.parseFloat(he.getProgress());
		vh.pb.setProgress((int) progress);
		aid=he.getAid();
		issue=he.getIssue();
		// 为综合一元购设置跳转的监听
		vh.join.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				detail=position;
				TestNetwork_detail tt=new TestNetwork_detail();
				IsNetNoS.submit(context, tt);
				//定义SharedPreferences
				SharedPreferences sp = context.getSharedPreferences("pay", Context.MODE_APPEND);
				SharedPreferences.Editor editor = sp.edit();
				//存数据
				editor.putString("aid_pay", he.getAid());
				editor.putString("issue_pay", he.getIssue());
				editor.putString("price",he.getPrice());
				editor.putString("defaults",he.getDefaults());
				editor.putLong("max_number",Long.parseLong(he.getGross_number()));
				editor.apply();
				SignPopupWindow popupWindow = new SignPopupWindow(context);
				popupWindow.showAtLocation(vh.join,
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		
		return v;
	}

	class ViewHolder {
		private ImageView pic;
		private TextView name;
		private TextView gross_number;
		private TextView join_number;
		private Button join;
		public ProgressBar pb;
	}
	class TestNetwork_detail implements INetwork {

		@Override
		public Map<String, Object> getSubmitData() {
			Map<String, Object> datas = new HashMap<String, Object>();
			String url = "https://api.shop.example/activity/continue_shop";
			// 需要传递的参数
			ArrayList<NetEntiites> entries = new ArrayList<NetEntiites>();
			SharedPreferences sp = context.getSharedPreferences("uid_user", Context.MODE_APPEND);
			NetEntiites entry = new NetEntiites("aid", HottestAdapter.this.datas.get(detail).getAid());
			NetEntiites entry1 = new NetEntiites("sign", sp.getString("sign", ""));
			NetEntiites entry2 = new NetEntiites("uid", sp.getString("uid", ""));
			// The signature is md5Hash over the same three values sent as plain entries; a missing
			// uid or sign in uid_user becomes an empty string in both places.
			HashMap<String, Object> params = new HashMap<String,Object>();
			params.put("aid",HottestAdapter.this.datas.get(detail).getAid());
			params.put("uid",sp.getString("uid", ""));
			params.put("sign",sp.getString("sign", ""));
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
			try {
				JSONObject js=new JSONObject(result);
		        JSONObject jss=js.getJSONObject("data");
		        // info is read before status is checked, so a response without data.info ends in
		        // the catch block whatever its status.
		        JSONObject jsss_info=jss.getJSONObject("info");
		        if(jss.getString("status").equals("1")){
		        	String need_counts=jsss_info.getString("need_count");
					String now_counts=jsss_info.getString("now_count");
					//定义SharedPreferences
					SharedPreferences sp = context.getSharedPreferences("pay", Context.MODE_APPEND);
					SharedPreferences.Editor editor = sp.edit();
					// Shares still open, e.g. need_count 500 and now_count 120 store max 380; a
					// JSONException leaves the stored value untouched, and the method always
					// returns null.
					long max=Long.parseLong(need_counts)-Long.parseLong(now_counts);
					editor.putLong("max",max);
					editor.apply();
		        }
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
	}
	@Override
	public int getPinnedHeaderState(int groupPosition, int childPosition) {
		return 2;
	}

	@Override
	public void configurePinnedHeader(View header, int groupPosition,
			int childPosition, int alpha) {
	}

	@Override
	public List<String> getIndexList() {
		return null;
	}

	@Override
	public boolean getChildLastView(int childPosition) {
		return false;
	}
}
