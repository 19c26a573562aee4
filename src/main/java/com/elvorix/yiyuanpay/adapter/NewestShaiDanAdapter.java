/*
 * Binds each ShaDanItemEnties in datas to a row of activity_newestshaidanitem, reusing recycled
 * rows through a ViewHloder stored as the view's tag. Each bind fills in the avatar, name, text,
 * counts, a formatted post time and up to two photos. Images load through the shared ImageLoader
 * singleton, which this method configures and initializes on every call before displaying. Clicks
 * on parts of a row start other activities with the bound item's fields as extras, while the like
 * box only changes the like count on screen. Every listener is replaced on each bind and captures
 * the item of that bind, so a recycled row acts on the item it now shows.
 */
package com.elvorix.yiyuanpay.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.elvorix.yiyuanpay.R;
import com.elvorix.yiyuanpay.activity.WebViewActivity;
import com.elvorix.yiyuanpay.commodity.NoBuyNewDetailActivity;
import com.elvorix.yiyuanpay.entiites.ShaDanItemEnties;
import com.elvorix.yiyuanpay.user.ShowPicActivity;
import com.elvorix.yiyuanpay.user.UserDetailActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class NewestShaiDanAdapter extends BaseAdapter {
	 private LayoutInflater lf;
	 private Context context;
	 private ArrayList<ShaDanItemEnties> datas;
	 private ArrayList<ShaDanItemEnties> data_pic;
	 
	 /**
	  * The adapter keeps references to the lists it is given, so later changes to datas appear
	  * after notifyDataSetChanged. A null datas makes getCount throw.
	  */
	 public NewestShaiDanAdapter(Context context,ArrayList<ShaDanItemEnties> datas,ArrayList<ShaDanItemEnties> data_pic){
		 lf = LayoutInflater.from(context);
		 this.context = context;
		 this.datas = datas;
		 this.data_pic = data_pic;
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
	 
	public View getView(int position, View convertView, ViewGroup parent) {
		View v ;
		final ViewHloder vh ;
		// A new row is inflated and its views are looked up once. A recycled convertView reuses
		// the holder kept in its tag.
		if(convertView == null){
			v = lf.inflate(R.layout.activity_newestshaidanitem, null);
			vh = new ViewHloder();
			vh.pic_tx = (ImageView) v.findViewById(R.id.pic_tx);
			vh.user_name = (TextView) v.findViewById(R.id.user_name);
			vh.content = (TextView) v.findViewById(R.id.content);
			vh.pic_left = (ImageView) v.findViewById(R.id.pic_left);
			vh.pic_center = (ImageView) v.findViewById(R.id.pic_center);
			vh.pic_right = (ImageView) v.findViewById(R.id.pic_right);
			vh.time = (TextView) v.findViewById(R.id.time);
            vh.join = (Button) v.findViewById(R.id.join);
			vh.join = (Button) v.findViewById(R.id.join);
			vh.like_count= (TextView) v.findViewById(R.id.like_count_all);
			vh.comment_count= (TextView) v.findViewById(R.id.comment_count);
			vh.commid = (LinearLayout )v.findViewById(R.id.commid);
			vh.cm_name= (TextView) v.findViewById(R.id.cm_name);
			vh.zang = (CheckBox) v.findViewById(R.id.zang);
			vh.detail = (LinearLayout) v.findViewById(R.id.detail);
			v.setTag(vh);
		}else{
			v = convertView;
			vh = (ViewHloder) v.getTag();
		}
		final ShaDanItemEnties ne = datas.get(position);
		// Any Mouth value containing the digit 1, such as "1" or "12", hides the goods block. A
		// null value throws here.
		if(!ne.getMouth().contains("1")){
			vh.commid.setVisibility(View.VISIBLE);
			vh.cm_name.setText(ne.getGoods_name());
		}else{
			vh.commid.setVisibility(View.GONE);
		}
		
		
		// 使用UIL ,显示网络图片
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.small) //加载中的默认图片
		.showImageForEmptyUri(R.drawable.small) // url爲空時显示的图片
		.showImageOnFail(R.drawable.small)// 加载失败时后显示的图片
		.cacheInMemory(true).cacheOnDisc(true).build();

		// R.drawable.small is used for the loading, empty-URI and failure images. The
		// configuration is rebuilt and passed to init on each bind, before the first displayImage
		// call uses the loader.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
		context).defaultDisplayImageOptions(options).threadPriority(Thread.NORM_PRIORITY - 2)
		.denyCacheImageMultipleSizesInMemory().discCacheFileNameGenerator(
		new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader il = ImageLoader.getInstance();
		il.init(config);
		il.displayImage(ne.getPic(), vh.pic_tx);// 显示图片
		vh.user_name.setText(ne.getName());
		vh.content.setText(ne.getContent());
		vh.comment_count.setText(ne.getComment_count());
		vh.like_count.setText(ne.getLike_count());
		// 将时间戳转化为时间
		SimpleDateFormat mTimeFormat = new SimpleDateFormat("yyy-MM-dd HH:mm:ss");
		// getTime holds seconds as a decimal string, and multiplying by 1000 gives the
		// milliseconds Date expects, e.g. "60" becomes 60000. A null or non-numeric value throws
		// here. The yyy pattern prints the full year.
		Date date = new Date(Long.parseLong(ne.getTime())*1000);
		vh.time.setText(mTimeFormat.format(date));
		
		// 显示左边图片
		if(ne.getPhoto_left()!=null){
			// A null left photo URL removes the image from the layout with GONE. Any other value
			// shows the image and loads that URL.
			vh.pic_left.setVisibility(View.VISIBLE);
			il.displayImage(ne.getPhoto_left(), vh.pic_left);// 显示图片
		}else{
			vh.pic_left.setVisibility(View.GONE);
		}
		il.displayImage(ne.getPhoto_left(), vh.pic_left);// 显示图片（左边）
		System.out.println("ne.getPhoto_center()--->"+ne.getPhoto_center());
		// The center photo follows the same rule: null hides it, and any non-null value shows it
		// and loads that URL.
		if(ne.getPhoto_center()!=null){
		// 显示中间图片
			vh.pic_center.setVisibility(View.VISIBLE);
			il.displayImage(ne.getPhoto_center(), vh.pic_center);// 显示图片
		}else{
			vh.pic_center.setVisibility(View.GONE);
		}
		
		// Both photo listeners read the URL from the captured item when clicked and pass it to
		// ShowPicActivity under url_pic.
		vh.pic_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ShowPicActivity.class);
				intent.putExtra("url_pic", ne.getPhoto_left());
				context.startActivity(intent);
			}
		});
		vh.pic_center.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ShowPicActivity.class);
				intent.putExtra("url_pic", ne.getPhoto_center());
				context.startActivity(intent);
			}
		});
		// The join button opens the goods detail screen, passing the item's aid.
		vh.join.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, NoBuyNewDetailActivity.class);
				intent.putExtra("aid", ne.getAid());
				context.startActivity(intent);
			}
		});
		
		//点赞
		vh.zang.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The count is read back from the text on screen, not from the item, so checking
				// and then unchecking returns to the start value, e.g. 5 to 6 to 5. Nothing is
				// sent or stored, and text that is not an integer throws NumberFormatException.
				String num = vh.like_count.getText().toString();
				int nums = Integer.parseInt(num);
				if(isChecked){
					vh.like_count.setText((nums+1)+"");
				}else{
					vh.like_count.setText((nums-1)+"");
				}
			}
		});
		
		// The detail area opens the show-detail web page in WebViewActivity, passing the item's id
		// and uid along with the title.
		vh.detail.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳转到晒单详情
				Intent intent = new Intent(context, WebViewActivity.class);
				intent.putExtra("url", "http://www.shop.example/wap/app/show_detail");
				intent.putExtra("title", "晒单详情");
				intent.putExtra("id", ne.getId());
				intent.putExtra("uid", ne.getUid());
				context.startActivity(intent);
			}
		});
		// Tapping the avatar opens the user's profile screen, with the name passed under the key
		// nikename, plus the id, picture and uid.
		vh.pic_tx.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳转到用户详情界面
				Intent intent = new Intent(context, UserDetailActivity.class);
				intent.putExtra("nikename", ne.getName());
				intent.putExtra("id", ne.getId());
				intent.putExtra("pic", ne.getPic());
				intent.putExtra("uid", ne.getUid());
				context.startActivity(intent);
			}
		});
		return v;
	}
	
	/**
	 * Holds one row's views, looked up once when the row is inflated and reused on every later
	 * bind of that row.
	 */
	class ViewHloder{
		private ImageView pic_tx,pic_left,pic_center,pic_right;
		private TextView user_name,content,time,cm_name;
		private Button join;
		private LinearLayout commid,detail;
		private TextView like_count;
		private TextView comment_count;
		private CheckBox zang;
	}
}
