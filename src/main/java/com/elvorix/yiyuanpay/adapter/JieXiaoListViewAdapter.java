/*
 * Shows finished and running draws from JieXiaoListViewItemEnties; each row has picture, name and
 * issue plus either a countdown clock or the draw result. When a row's Anticlockwise countdown
 * ends, its completion listener posts the row position and holder to handler_send. handler_send
 * then submits a TestNetwork for that aid and issue through IsNetNoS. The result writes lucky
 * member, number, time and count into shared adapter fields and into the holder. It then posts the
 * holder to handler_kj, which copies those fields into the row's views again.
 */
package com.elvorix.yiyuanpay.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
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
import com.elvorix.yiyuanpay.R;
import com.elvorix.yiyuanpay.entiites.JieXiaoListViewItemEnties;
import com.elvorix.yiyuanpay.entiites.NetEntiites;
import com.elvorix.yiyuanpay.net.INetwork;
import com.elvorix.yiyuanpay.net.IsNetNoS;
import com.elvorix.yiyuanpay.utils.Anticlockwise;
import com.elvorix.yiyuanpay.utils.SignatureTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JieXiaoListViewAdapter extends BaseAdapter{
	private LayoutInflater lf;
	private ArrayList<JieXiaoListViewItemEnties> datas;
	private Context context;
	private ViewHolder vh;
	private boolean isPlay;
	private String hs;
	private String min;
	private String miao;
	private long t;
	private int pos;
	private final long HOUR = 1 * 60 * 60 * 1000;
	private final long MINUTE = 1 * 60 * 1000;
	private final long SECOND = 1 * 1000;
	private boolean is_change=true;
	/**
	 * Latest draw result, shared by all rows: TestNetwork.result writes these fields and
	 * handler_kj reads them when its message is delivered.
	 */
	String lucky_member=null;
	String lucky_number=null;
	String know_time=null;
	String lucky_uid_count=null;
	/**
	 * Entry of the row currently being bound; it is only replaced when the list is non-empty.
	 */
	JieXiaoListViewItemEnties jxlvt=null;
	
	/**
	 * Handlers created as fields bind to the Looper of the thread that constructs the adapter, so
	 * their messages run on that thread.
	 */
	private Handler handler_kj=new Handler(){
		public void handleMessage(Message msg) {
			ViewHolder vh=(ViewHolder) msg.obj;
			vh.name.setText(lucky_member);
			vh.cishu.setText(lucky_uid_count);
			vh.number.setText(lucky_number);
			vh.date.setText(know_time);
			super.handleMessage(msg);
		};
	};
	/**
	 * arg1 carries the row position and obj carries its holder, as set by the countdown listener.
	 */
	private Handler handler_send=new Handler(){
		public void handleMessage(Message msg) {
			TestNetwork tt=new TestNetwork(msg.arg1, (ViewHolder) msg.obj);
			IsNetNoS.submit(context, tt);
		};
	};
	private Handler handler;
	public JieXiaoListViewAdapter(Context context, ArrayList<JieXiaoListViewItemEnties> datas) {
		handler=new Handler();
		if (context!=null) {
			lf=LayoutInflater.from(context);
		}
		this.datas=datas;
		this.context=context;
	}
	
	public int getCount() {
		return datas.size();
	}


	public Object getItem(int position) {
		return datas.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// With an empty list jxlvt keeps its previous value, which is null until the first bind.
		if (datas!=null&&datas.size()!=0) {
			 jxlvt=datas.get(position);
		}
		View v=null;
		if (convertView==null) {
			v=lf.inflate(R.layout.activity_jiexiaolistviewitem, null);
			vh=new ViewHolder();
			
			vh.commodity_name=(TextView) v.findViewById(R.id.commodity_name);
			vh.img=(ImageView) v.findViewById(R.id.img);
			vh.issue=(TextView) v.findViewById(R.id.issue);
			vh.name=(TextView) v.findViewById(R.id.name);
			vh.cishu=(TextView) v.findViewById(R.id.cishu);
			vh.number=(TextView) v.findViewById(R.id.number);
			vh.date=(TextView) v.findViewById(R.id.date);
			ViewHolder.time=(TextView) v.findViewById(R.id.time);
			vh.aa=(LinearLayout) v.findViewById(R.id.aa);
			vh.clock=(LinearLayout) v.findViewById(R.id.clock);
			vh.mTimer=(Anticlockwise) v.findViewById(R.id.dwon_time);
			
			// Status and countdown setup run only when a row is first inflated; a recycled row
			// keeps the clock or result layout it was created with.
			if (jxlvt.getStatus().equals("1")) {
				vh.clock.setVisibility(View.VISIBLE);
				vh.aa.setVisibility(View.GONE);
				vh.mTimer.setVisibility(View.VISIBLE);
				// getTime is in milliseconds and the timer takes seconds, e.g. 90000 starts a 90
				// second countdown.
				t=Long.parseLong(jxlvt.getTime());
				vh.mTimer.initTime(t/1000);
				vh.mTimer.onResume();
			}else {
				vh.clock.setVisibility(View.GONE);
				vh.aa.setVisibility(View.VISIBLE);
				vh.name.setText(jxlvt.getLucky_member());
				vh.cishu.setText(jxlvt.getCount());
				vh.number.setText(jxlvt.getNumber());
				vh.date.setText(jxlvt.getKnow_time());
			}
			
			v.setTag(vh);
		}else {
			v=convertView;
			vh=(ViewHolder) v.getTag();
		}
		
		// The small placeholder covers loading, empty URIs and failures; images are cached in
		// memory and on disk, loaded most-recent-first, with MD5 file names.
		DisplayImageOptions options = new DisplayImageOptions.Builder()    
        .showStubImage(R.drawable.small)    // 设置图片下载期间显示的图片    
        .showImageForEmptyUri(R.drawable.small)  // 设置图片Uri为空或是错误的时候显示的图片    
        .showImageOnFail(R.drawable.small)       // 设置图片加载或解码过程中发生错误显示的图片     
        .cacheInMemory(true)                        // 设置下载的图片是否缓存在内存中    
        .cacheOnDisc(true)                         // 设置下载的图片是否缓存在SD卡中    
        .build();                                  // 创建配置过得DisplayImageOption对象  

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)   
        .defaultDisplayImageOptions(options)   
        .threadPriority(3) // 设置加载线程的优先级
        .denyCacheImageMultipleSizesInMemory()   
        .discCacheFileNameGenerator(new Md5FileNameGenerator()) //将保存的时候的URI名称用MD5 加密   
        .tasksProcessingOrder(QueueProcessingType.LIFO)   
        .build(); 
         
        
        ImageLoader il = ImageLoader.getInstance();  
          
        
        il.init(config);
        il.displayImage(jxlvt.getImg(), vh.img);
		
		vh.commodity_name.setText(jxlvt.getName());
		vh.issue.setText(jxlvt.getIssue());
		
		
		// The row's own holder and position: vh is the last bound row by the time a countdown ends.
		final ViewHolder holder=vh;
		vh.mTimer.setOnTimeCompleteListener(new Anticlockwise.OnTimeCompleteListener() {
			
			@Override
			public void onTimeComplete() {
				// The request goes through handler_send rather than being submitted here, so it
				// starts on the handler's thread with the position and holder taken from the
				// message.
				handler_send.sendMessage(handler_send.obtainMessage(0, position, 0, holder));
				holder. mTimer. stop();
				// notifyDataSetChanged makes the list rebind its visible rows before this holder
				// is switched to the result layout below.
				notifyDataSetChanged();
				holder.clock.setVisibility(View.GONE);
				holder.aa.setVisibility(View.VISIBLE);
				holder.number.setText("2121");
				holder.mTimer.setVisibility(View.GONE);
				holder.mTimer.setText("倒计时结束了");
			}
		});
		
		return v;
	}
	
	public void stop(){
		isPlay=false;
	}	
	public static class ViewHolder {
		private ImageView img;
		private TextView commodity_name;
		private TextView no;
		private TextView issue;
		private TextView name;
		private TextView cishu;
		private TextView number;
		private TextView date;
		//  用来显示时间
        public static TextView time;
        //用来计时及其他操作的钟表
        private Anticlockwise mTimer;
        private TextView djs;
        private LinearLayout aa;
        private LinearLayout clock;
	}
	class TestNetwork implements INetwork {
		// The row whose countdown ended: its draw is asked for and shown in it.
		private int pos;
		private ViewHolder vh;

		TestNetwork(int pos, ViewHolder vh) {
			this.pos=pos;
			this.vh=vh;
		}

		@Override
		public Map<String, Object> getSubmitData() {
			Map<String, Object> datas = new HashMap<String, Object>();
			String url = "http://api.shop.example/activity/get_results";

			ArrayList<NetEntiites> entries = new ArrayList<NetEntiites>();
			// pos indexes the current list, so entries added or removed since the countdown
			// started change which aid and issue are sent.
			NetEntiites entry = new NetEntiites("aid",JieXiaoListViewAdapter.this.datas.get(pos).getAid());
			NetEntiites entry1 = new NetEntiites("issue",JieXiaoListViewAdapter.this.datas.get(pos).getIssue());
			HashMap<String, Object> params = new HashMap<String,Object>(); 
			params.put("aid",JieXiaoListViewAdapter.this.datas.get(pos).getAid());
			params.put("issue",JieXiaoListViewAdapter.this.datas.get(pos).getIssue());
			// The signature is md5Hash over the same aid and issue sent as plain entries; this
			// request includes no uid or sign.
			NetEntiites entry3 = new NetEntiites("signature", SignatureTools.md5Hash(params));

			entries.add(entry);
			entries.add(entry1);
			entries.add(entry3);
			datas.put("url", url);
			datas.put("entries", entries);
			return datas;
		}

		@Override
		public String result(String result) {
			System.out.println("j----->"+result);
			try {
				JSONObject js_data=new JSONObject(result);
				JSONObject js=js_data.getJSONObject("data");
				// Result fields sit two levels down, under data.data; any missing key throws
				// JSONException, which is printed and leaves the fields already written as they
				// are.
				JSONObject js_datass=js.getJSONObject("data");
				lucky_member=js_datass.getString("lucky_member");
				lucky_number=js_datass.getString("lucky_number");
				know_time=js_datass.getString("know_time");
				lucky_uid_count=js_datass.getString("lucky_uid_count");
				vh.name.setText(lucky_member);
				vh.cishu.setText(lucky_uid_count);
				vh.number.setText(lucky_number);
				vh.date.setText(know_time);
				// The holder's views were already set above; this message repeats the update on
				// handler_kj's thread using the shared fields.
				handler_kj.sendMessage(handler_kj.obtainMessage(0, vh));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return null;
		}
	}
}
