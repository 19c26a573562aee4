/*
 * Feeds a list of HottestEnties rows; each row shows the name, the gross number, the remaining
 * count and a progress bar, and loads the picture with Picasso. Tapping the join button records
 * the row index in detail and submits a TestNetwork_detail request through IsNetNoS. It then saves
 * the row's purchase values into the "pay" preferences and opens a SignPopupWindow.
 * TestNetwork_detail reads detail to build its request, and on a status "1" reply it overwrites
 * the saved "max" with the server's remaining count. Tapping the picture opens one of two detail
 * screens, chosen by the row's is_sale value.
 */
package com.elvorix.yiyuanpay.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.elvorix.yiyuanpay.R;
import com.elvorix.yiyuanpay.commodity.JoinDetailActivity;
import com.elvorix.yiyuanpay.commodity.NoBuyDetailActivity;
import com.elvorix.yiyuanpay.dislog.SignPopupWindow;
import com.elvorix.yiyuanpay.entiites.HottestEnties;
import com.elvorix.yiyuanpay.entiites.NetEntiites;
import com.elvorix.yiyuanpay.net.INetwork;
import com.elvorix.yiyuanpay.net.IsNetNoS;
import com.elvorix.yiyuanpay.utils.SignatureTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppLeFragmentListviewAdapter extends BaseAdapter
{
	private LayoutInflater lf;
	private ArrayList<HottestEnties> datas;
	private Context context;
	/**
	 * Holds the row from the most recent getView call, as vh holds its holder; each call
	 * overwrites both.
	 */
	private HottestEnties he;
	private ViewHolder vh;
	/**
	 * Index of the row whose join button was tapped last. It is set before TestNetwork_detail is
	 * submitted because getSubmitData looks up the aid through it.
	 */
	private int detail;
	
	public AppLeFragmentListviewAdapter(Context context,ArrayList<HottestEnties> datas)
	{
		this.lf=LayoutInflater.from(context);
		this.context=context;
		this.datas=datas;
	}

	@Override
	public int getCount() {
		return datas.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v=convertView;
		if(convertView==null)
		{
			v=lf.inflate(R.layout.activity_applefragmentlistviewitem, null);
			vh=new ViewHolder();
			vh.pic=(ImageView)v.findViewById(R.id.pic);
			vh.name=(TextView)v.findViewById(R.id.name);
			vh.join=(Button)v.findViewById(R.id.join);
			vh.join_rl=(RelativeLayout)v.findViewById(R.id.join_rl);
			vh.need_count=(TextView)v.findViewById(R.id.need_count);
			vh.now_count=(TextView)v.findViewById(R.id.now_count);
			vh.pb=(ProgressBar)v.findViewById(R.id.pb);
			v.setTag(vh);
		}
		else
		{
			vh=(ViewHolder)v.getTag();
		}
		he=datas.get(position);
		vh.name.setText(he.getName());
		vh.need_count.setText(he.getGross_number());
		// Remaining count is gross minus joined, so gross "100" and joined "30" show "70". Both
		// must be decimal integer strings, or Long.parseLong throws NumberFormatException.
		vh.now_count.setText(Long.parseLong(he.getGross_number())-Long.parseLong(he.getJoin_number())+"");
		final long max=Long.parseLong(he.getGross_number())-Long.parseLong(he.getJoin_number());
		vh.join.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) 
			{
				// Must be set before submit so that getSubmitData reads this row and not an
				// earlier one.
				detail=position;
				TestNetwork_detail tt=new TestNetwork_detail();
				IsNetNoS.submit(context, tt);
				SharedPreferences sp=context.getSharedPreferences("pay",Context.MODE_APPEND);
				SharedPreferences.Editor editor=sp.edit();
				editor.putString("aid_pay", datas.get(position).getAid());
				editor.putString("issue_pay", datas.get(position).getIssue());
				editor.putString("price", datas.get(position).getPrice());
				editor.putString("defaults", datas.get(position).getDefaults());
				// max holds the remaining count computed when the row was bound, and a status "1"
				// TestNetwork_detail reply replaces it; max_number keeps the gross total.
				editor.putLong("max", max);
				editor.putLong("max_number", Long.parseLong(datas.get(position).getGross_number()));
				editor.commit();
				SignPopupWindow popupWindow = new SignPopupWindow(context);
				popupWindow.showAtLocation(vh.join, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
						0);
			}
			
		});
		vh.pic.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// Only the last character of is_sale decides: "0" opens NoBuyDetailActivity, "1"
				// opens JoinDetailActivity, and any other ending does nothing. Both screens
				// receive aid and issue.
				if(datas.get(position).getIs_sale().endsWith("0"))
				{
					Intent intent_no=new Intent(context,NoBuyDetailActivity.class);
					intent_no.putExtra("aid", datas.get(position).getAid());
					intent_no.putExtra("issue", datas.get(position).getIssue());
					context.startActivity(intent_no);
				}
				else if(datas.get(position).getIs_sale().endsWith("1"))
				{
					Intent intent=new Intent(context,JoinDetailActivity.class);
					intent.putExtra("aid", datas.get(position).getAid());
					intent.putExtra("issue", datas.get(position).getIssue());
					context.startActivity(intent);
				}
			}
			
		});
		
		Picasso.with(context).load(he.getPic()).placeholder(R.drawable.small).into(vh.pic);
		// Progress may be fractional text, and the cast truncates, so "45.7" sets the bar to 45.
		float progress=Float.parseFloat(he.getProgress());
		vh.pb.setProgress((int) progress);
		return v;
	}
	
	class ViewHolder
	{
		private ImageView pic;
		private TextView name;
		private Button join;
		private RelativeLayout join_rl;
		private TextView need_count;
		private TextView now_count;
		private ProgressBar pb;
	}

		/**
		 * Request object handed to IsNetNoS: getSubmitData supplies the url and form entries, and
		 * result receives the reply body.
		 */
		class TestNetwork_detail implements INetwork 
		{
			@Override
			public Map<String, Object> getSubmitData()
			{
				Map<String, Object> datas = new HashMap<String, Object>();
				String url = "https://api.shop.example/activity/continue_shop";
				ArrayList<NetEntiites> entries = new ArrayList<NetEntiites>(); 
				SharedPreferences sp=context.getSharedPreferences("uid_user", Context.MODE_APPEND);
				NetEntiites entry=new NetEntiites("aid", AppLeFragmentListviewAdapter.this.datas.get(detail).getAid());
				NetEntiites entry1=new NetEntiites("sign",sp.getString("sign","") );
				NetEntiites entry2=new NetEntiites("uid", sp.getString("uid", ""));
				// The signature is an MD5 over the same aid, uid and sign values that are sent as
				// entries. Missing preferences give empty strings in both places.
				HashMap<String, Object> params=new HashMap<String, Object>();
				params.put("aid",  AppLeFragmentListviewAdapter.this.datas.get(detail).getAid());
				params.put("uid",   sp.getString("uid", ""));
				params.put("sign",   sp.getString("sign",""));
				NetEntiites entry3=new NetEntiites("signature", SignatureTools.md5Hash(params));
				entries.add(entry);
				entries.add(entry1);
				entries.add(entry2);
				entries.add(entry3);
				
				datas.put("url", url);
				datas.put("entries", entries);
				return datas;
			}

			@Override
			public String result(String result)
			{
				try
				{
					JSONObject jso=new JSONObject(result);
					JSONObject jss=jso.getJSONObject("data");
					// info is read before status is checked, so a reply without data.info throws
					// JSONException and nothing is stored, even when status is "1".
					JSONObject jsss_info=jss.getJSONObject("info");
					if(jss.getString("status").equals("1"))
					{
						String need_counts=jsss_info.getString("need_count");
						String now_counts=jsss_info.getString("now_count");
						SharedPreferences sp=context.getSharedPreferences("pay", Context.MODE_APPEND);
						SharedPreferences.Editor editor=sp.edit();
						// For example, need_count "100" and now_count "40" store a max of 60.
						long max=Long.parseLong(need_counts)-Long.parseLong(now_counts);
						editor.putLong("max", max);
						editor.commit();
					}
				} catch (JSONException e) 
				{
					e.printStackTrace();
				}
				// Always returns null; the reply's only effect is the stored max.
				return null;
			}
		}

}
