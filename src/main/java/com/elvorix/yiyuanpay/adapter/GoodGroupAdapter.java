/*
 * Shows a list of CanYuJiLunEnities as category rows, each with a name and a picture, and draws
 * the row whose index is held in type as selected. The selected row loads getIp() through Picasso,
 * with yellow text on the withe background. Every other row loads getHead_pic() through the
 * Universal Image Loader singleton, with grey text on bjs. gettype changes the selected index, and
 * rows pick up the change on their next bind.
 */
package com.elvorix.yiyuanpay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.squareup.picasso.Picasso;
import com.elvorix.yiyuanpay.R;
import com.elvorix.yiyuanpay.entiites.CanYuJiLunEnities;

import java.util.ArrayList;

public class GoodGroupAdapter extends BaseAdapter{
	
	private LayoutInflater lf;
	private ArrayList<CanYuJiLunEnities> data;
	private Context context;
	/**
	 * Index of the highlighted row; 0 means the first row is selected until gettype is called.
	 */
	private int type=0;
	
	public GoodGroupAdapter(Context context,ArrayList<CanYuJiLunEnities> data) {
		lf=LayoutInflater.from(context);
		this.data=data;
		this.context=context;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v=null;
		ViewHolder vh=null;
		if (convertView==null) {
			v=lf.inflate(R.layout.activity_goodgroupleftitem, null);
			vh=new ViewHolder();
			vh.pic=(ImageView) v.findViewById(R.id.pic);
			vh.type_wd=(TextView) v.findViewById(R.id.type_wd);
			vh.goodgroup_ll=(LinearLayout) v.findViewById(R.id.goodgroup_ll);
			
			
			v.setTag(vh);
		}else {
			v=convertView;
			vh=(ViewHolder) v.getTag();
		}
		CanYuJiLunEnities cj=data.get(position);
		vh.type_wd.setText(cj.getName());
		// Both branches set image, text colour and background, so a recycled row never keeps the
		// look of the row it showed before.
		if (type==position) {
			Picasso.with(context).load(cj.getIp()).placeholder(R.drawable.small).into(vh.pic);
			vh.type_wd.setTextColor(vh.type_wd.getResources().getColor(R.color.yellow));
			vh.goodgroup_ll.setBackgroundColor(vh.goodgroup_ll.getResources().getColor(R.color.withe));
		}else {
			// The small placeholder is shown while loading, for an empty URI and on failure;
			// images are cached in memory and on disk.
			DisplayImageOptions options = new DisplayImageOptions.Builder()    
	        .showStubImage(R.drawable.small)    // 设置图片下载期间显示的图片    
	        .showImageForEmptyUri(R.drawable.small)  // 设置图片Uri为空或是错误的时候显示的图片    
	        .showImageOnFail(R.drawable.small)       // 设置图片加载或解码过程中发生错误显示的图片     
	        .cacheInMemory(true)                        // 设置下载的图片是否缓存在内存中    
	        .cacheOnDisc(true)                         // 设置下载的图片是否缓存在SD卡中    
	        .build();                                  // 创建配置过得DisplayImageOption对象  

			// LIFO task order makes the most recently bound rows load first while the list
			// scrolls; cached file names are MD5 hashes of the URI.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)   
	        .defaultDisplayImageOptions(options)   
	        .threadPriority(3) // 设置加载线程的优先级
	        .denyCacheImageMultipleSizesInMemory()   
	        .discCacheFileNameGenerator(new Md5FileNameGenerator()) //将保存的时候的URI名称用MD5 加密   
	        .tasksProcessingOrder(QueueProcessingType.LIFO)   
	        .build(); 
	         
	        
	        ImageLoader il = ImageLoader.getInstance();  
	          
	        
	        il.init(config);
	        il.displayImage(cj.getHead_pic(), vh.pic);
			
			vh.type_wd.setTextColor(vh.type_wd.getResources().getColor(R.color.wz_gry_content));
			vh.goodgroup_ll.setBackgroundColor(vh.goodgroup_ll.getResources().getColor(R.color.bjs));
		}
		return v;
	}

	class ViewHolder {
		private ImageView pic;
		private TextView type_wd;
		private LinearLayout goodgroup_ll;
	}
	/**
	 * Only stores the index; notifyDataSetChanged is not called here, so the caller must trigger a
	 * rebind for the highlight to move.
	 */
	public void gettype(int type){
		this.type=type;
	}
}
