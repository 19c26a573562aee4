/*
 * Binds a list of red-packet entries to ListView rows, reusing inflated rows through a ViewHolder
 * kept in each view's tag. Each bind turns the entry's expiry and can-use timestamps, which are
 * given in seconds, into "yyyy-MM-dd HH:mm" text. It then compares the can-use time with the
 * current clock to pick the button label and dim the row. The button is wired so that a usable
 * entry opens RedPageListActivity with its voucher_id.
 */
package com.elvorix.yiyuanpay.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvorix.yiyuanpay.R;
import com.elvorix.yiyuanpay.entiites.RedPacketListViewItemEnties;
import com.elvorix.yiyuanpay.minefragmentactivity.RedPageListActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 红包适配器
 */
public class RedPacketListViewAdapter extends BaseAdapter {

	private ArrayList<RedPacketListViewItemEnties> datas;
	private LayoutInflater lf;
	private Context context;

	/**
	 * The three fields are assigned only when context is non-null, and the inflater is taken from
	 * that same context.
	 */
	public RedPacketListViewAdapter(Context context,
			ArrayList<RedPacketListViewItemEnties> datas) {

		if (context != null) {
			lf = LayoutInflater.from(context);
			this.context = context;
			this.datas = datas;
		}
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

	/**
	 * position and the holder are final so the click listener created below can still read them
	 * when the button is tapped.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v;
		final ViewHolder vh;
		if (convertView == null) {
			v = lf.inflate(R.layout.activity_redpacketlistviewitem, null);
			vh = new ViewHolder();
			vh.pic_top = (TextView) v.findViewById(R.id.pic_top);
			vh.pic_button = (TextView) v.findViewById(R.id.pic_button);
			vh.values = (TextView) v.findViewById(R.id.values);
			vh.time = (TextView) v.findViewById(R.id.time);
			vh.type = (TextView) v.findViewById(R.id.type);
			vh.name = (TextView) v.findViewById(R.id.name_type);
			vh.use = (Button) v.findViewById(R.id.use);
			vh.can_use_time = (TextView) v.findViewById(R.id.can_use_time);
			vh.red_ll = (LinearLayout) v.findViewById(R.id.red_ll);
			v.setTag(vh);
		} else {
			v = convertView;
			vh = (ViewHolder) v.getTag();
		}
		RedPacketListViewItemEnties ri = datas.get(position);
		SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// Timestamps arrive as strings of seconds, and multiplying by 1000 gives the milliseconds
		// Date expects, so "100" becomes 100000 ms.
		Date date = new Date(Long.parseLong(ri.getExpire_time()) * 1000);

		SimpleDateFormat sds = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date canUseDate = new Date(Long.parseLong(ri.getCan_user_time()) * 1000);
		vh.can_use_time.setText(sds.format(canUseDate) + "后可用");

		long currentTime = System.currentTimeMillis();
		float alpha = (float) 0.5;
		// If the can-use moment lies after the current time, the entry is not yet usable: the
		// label says so, and both the button and the row drop to half opacity.
		if (Long.parseLong(ri.getCan_user_time()) * 1000 > currentTime) {
			vh.use.setText("暂不可用");
			vh.use.setAlpha(alpha);
			vh.red_ll.setAlpha(alpha);
		} else {
			// Recycled rows may still carry the 0.5 alpha from an earlier entry, so both alphas
			// are set back to 1.0 here.
			vh.use.setText("立即使用");
			vh.red_ll.setAlpha(1.0f);
			vh.use.setAlpha(1.0f);
		}
		Date now = new Date(currentTime);
		System.out.println("data--->" + sds.format(now));

		vh.pic_top.setText(ri.getPic_top());
		vh.pic_button.setText(ri.getPic_button());
		vh.values.setText(ri.getValues());
		vh.name.setText(ri.getName());
		vh.time.setText(sd.format(date));
		vh.type.setText(ri.getRange());
		// Each bind sets a new listener, which replaces the one a recycled row had, so a tap
		// always refers to this position.
		vh.use.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The button's own label acts as the usable flag, because only the usable branch
				// above sets "立即使用"; tapping a not-yet-usable entry does nothing.
				if (vh.use.getText().toString().equals("立即使用")) {
					Intent intent = new Intent(context,
							RedPageListActivity.class);
					intent.putExtra("voucher_id", datas.get(position)
							.getVoucher_id());
					context.startActivity(intent);

				}

			}
		});

		return v;
	}

	/**
	 * Holds the row's child views so they are looked up once per inflated row rather than on every
	 * bind.
	 */
	class ViewHolder {
		private TextView pic_top;
		private TextView pic_button;
		private TextView values;
		private TextView time;
		private TextView type;
		private TextView name;
		private TextView can_use_time;
		private LinearLayout red_ll;
		private Button use;
	}

}
