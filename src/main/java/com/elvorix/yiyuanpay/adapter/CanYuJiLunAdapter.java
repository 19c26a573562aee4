package com.elvorix.yiyuanpay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvorix.yiyuanpay.R;
import com.elvorix.yiyuanpay.entiites.CanYuJiLunEnities;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

/**
 * The participation records of an issue: avatar, nickname, IP, time and shares bought. Keeps the
 * caller's list, so rows the caller appends show after notifyDataSetChanged().
 */
public class CanYuJiLunAdapter extends BaseAdapter {

	private ArrayList<CanYuJiLunEnities> datas;
	private LayoutInflater lf;
	private Context context;

	public CanYuJiLunAdapter(Context context, ArrayList<CanYuJiLunEnities> datas) {
		lf = LayoutInflater.from(context);
		this.context = context;
		this.datas = datas;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		ViewHolder vh;
		if (convertView == null) {
			v = lf.inflate(R.layout.activity_canyujilunlistviewitem, null);
			vh = new ViewHolder();
			vh.head_pic = (ImageView) v.findViewById(R.id.head_pic);
			vh.name = (TextView) v.findViewById(R.id.name);
			vh.ip = (TextView) v.findViewById(R.id.ip);
			vh.time = (TextView) v.findViewById(R.id.time);
			vh.count = (TextView) v.findViewById(R.id.count);
			v.setTag(vh);
		} else {
			v = convertView;
			vh = (ViewHolder) v.getTag();
		}
		CanYuJiLunEnities ce = datas.get(position);
		ImageLoader il = ImageLoader.getInstance();
		il.init(ImageLoaderConfiguration.createDefault(context));
		il.displayImage(ce.getHead_pic(), vh.head_pic);
		vh.name.setText(ce.getName());
		vh.ip.setText("IP：" + ce.getIp());
		// create_time comes formatted (its first row's is the start time on detail pages).
		vh.time.setText(ce.getTime());
		vh.count.setText("参与了" + ce.getCount() + "人次");
		return v;
	}

	class ViewHolder {
		private ImageView head_pic;
		private TextView name, ip, time, count;
	}
}
