/*
 * Shows each address entry as three text lines, reusing row views through a ViewHolder kept in the
 * view's tag.
 */
package com.elvorix.yiyuanpay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvorix.yiyuanpay.R;
import com.elvorix.yiyuanpay.entiites.DiZhIDeTail;

import java.util.ArrayList;

/**
 * The delivery address list: consignee, mobile and address of each row.
 */
public class ShouHuoDiZhiAdapter extends BaseAdapter {

	private ArrayList<DiZhIDeTail> datas;
	private LayoutInflater lf;

	public ShouHuoDiZhiAdapter(Context context, ArrayList<DiZhIDeTail> datas) {
		lf = LayoutInflater.from(context);
		// The list is held by reference; rows the caller adds appear after notifyDataSetChanged.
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
		// A new row is inflated and its views are found only once; a recycled row takes them from
		// its tag.
		if (convertView == null) {
			v = lf.inflate(R.layout.activity_shouhuodizhiitem, null);
			vh = new ViewHolder();
			vh.name = (TextView) v.findViewById(R.id.name);
			vh.number = (TextView) v.findViewById(R.id.number);
			vh.detail = (TextView) v.findViewById(R.id.detail);
			v.setTag(vh);
		} else {
			v = convertView;
			vh = (ViewHolder) v.getTag();
		}
		DiZhIDeTail dz = datas.get(position);
		// In ChoseAddressActivity these fields hold the consignee, mobile and address from the
		// reply.
		vh.name.setText(dz.getName());
		vh.number.setText(dz.getNumber());
		vh.detail.setText(dz.getDizhidetail());
		return v;
	}

	class ViewHolder {
		private TextView name, number, detail;
	}
}
