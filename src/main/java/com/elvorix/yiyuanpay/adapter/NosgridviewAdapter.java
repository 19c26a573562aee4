/*
 * Fills one grid cell per entry with the picture at that entry's getPic() URL, loaded by Universal
 * Image Loader into the cell's grid_pic view. Cells are reused when the grid recycles them.
 */
package com.elvorix.yiyuanpay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.elvorix.yiyuanpay.R;
import com.elvorix.yiyuanpay.entiites.ShaDanItemEnties;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

/**
 * The photo grid of a show-off post: one picture (getPic() URL) per cell.
 */
public class NosgridviewAdapter extends BaseAdapter {

	private ArrayList<ShaDanItemEnties> datas;
	private LayoutInflater lf;
	private Context context;

	public NosgridviewAdapter(Context context, ArrayList<ShaDanItemEnties> datas) {
		lf = LayoutInflater.from(context);
		this.context = context;
		this.datas = datas;
	}

	@Override
	public int getCount() {
		// An empty list gives an empty grid. Entries the caller appends show only after
		// notifyDataSetChanged.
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
		// There is no holder here, so each call looks the image view up again, even in a reused
		// cell.
		View v = convertView != null ? convertView : lf.inflate(R.layout.activity_nogridviewitem, null);
		ImageLoader il = ImageLoader.getInstance();
		// A default configuration is passed before each display, so cells load even when nothing
		// else has configured the loader.
		il.init(ImageLoaderConfiguration.createDefault(context));
		il.displayImage(datas.get(position).getPic(), (ImageView) v.findViewById(R.id.grid_pic));
		return v;
	}
}
