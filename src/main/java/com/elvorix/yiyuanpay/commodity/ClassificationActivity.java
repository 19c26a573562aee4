/*
 * Lists seven categories on the left, built from three parallel arrays. Choosing one moves
 * GoodGroupAdapter's highlight and replaces class_content with the matching fragment from a fixed
 * array. The first choice comes from the is_card extra. Both a tap and the first choice go through
 * show, so highlight and content always change together.
 */
package com.elvorix.yiyuanpay.commodity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elvorix.yiyuanpay.R;
import com.elvorix.yiyuanpay.adapter.GoodGroupAdapter;
import com.elvorix.yiyuanpay.application.BaseActivity;
import com.elvorix.yiyuanpay.classificationfragment.GeneraMerchandiseFragment;
import com.elvorix.yiyuanpay.classificationfragment.HouseHoldFragment;
import com.elvorix.yiyuanpay.classificationfragment.MakeUpFragment;
import com.elvorix.yiyuanpay.classificationfragment.NewProductsFragment;
import com.elvorix.yiyuanpay.classificationfragment.PCFragment;
import com.elvorix.yiyuanpay.classificationfragment.PhoneCmpFragment;
import com.elvorix.yiyuanpay.classificationfragment.RechargeablecardFragment;
import com.elvorix.yiyuanpay.entiites.CanYuJiLunEnities;

import java.util.ArrayList;

/**
 * 分类: the categories on the left, the chosen category's list on the right. Extra is_card opens
 * 充值卡, otherwise (is_first) the first category. The url extra, the H5 link that led here,
 * needs nothing more: the flags choose the category.
 */
public class ClassificationActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private LinearLayout back;
	private ListView goodgroup_listview;
	private GoodGroupAdapter gga;
	private ArrayList<CanYuJiLunEnities> datas = new ArrayList<CanYuJiLunEnities>();
	/**
	 * names, icons, icons_orange and fragments are parallel by index: position i uses entry i of
	 * each, so all four must keep the same length and order.
	 */
	private String[] names = { "新品", "手机", "电脑", "家居", "美妆", "百货", "充值卡" };
	private int[] icons = { R.drawable.group_new, R.drawable.group_apple, R.drawable.group_computer,
			R.drawable.group_things, R.drawable.group_girls, R.drawable.group_all_things, R.drawable.group_card };
	private int[] icons_orange = { R.drawable.group_new_orange, R.drawable.group_apple_orange,
			R.drawable.group_computer_orange, R.drawable.group_things_orange, R.drawable.group_girls_orange,
			R.drawable.group_all_things_orange, R.drawable.group_card_orange };
	/**
	 * Each fragment is created once with the activity. Later taps reuse the same instance rather
	 * than building a new one.
	 */
	private Fragment[] fragments = { new NewProductsFragment(), new PhoneCmpFragment(), new PCFragment(),
			new HouseHoldFragment(), new MakeUpFragment(), new GeneraMerchandiseFragment(),
			new RechargeablecardFragment() };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_classification);
		init();
	}

	private void init() {
		back = (LinearLayout) findViewById(R.id.back);
		goodgroup_listview = (ListView) findViewById(R.id.goodgroup_listview);
		for (int i = 0; i < names.length; i++) {
			// Each category row rides in a CanYuJiLunEnities: name holds the label, head_pic the
			// plain icon and ip the selected icon.
			CanYuJiLunEnities cj = new CanYuJiLunEnities();
			cj.setName(names[i]);
			// the adapter loads the plain icon with UIL and the selected one with Picasso
			cj.setHead_pic("drawable://" + icons[i]);
			cj.setIp("android.resource://" + getPackageName() + "/" + icons_orange[i]);
			datas.add(cj);
		}
		gga = new GoodGroupAdapter(this, datas);
		goodgroup_listview.setAdapter(gga);
		goodgroup_listview.setOnItemClickListener(this);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// With is_card, the position is names.length − 1 = 6, which is 充值卡; otherwise it is 0, 新品.
		show(getIntent().getBooleanExtra("is_card", false) ? names.length - 1 : 0);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		show(position);
	}

	/** Marks the category and shows its list. */
	private void show(int position) {
		gga.gettype(position);
		// The redraw moves the highlight to the newly marked row.
		gga.notifyDataSetChanged();
		// replace removes whatever class_content holds first, so tapping the current category
		// again simply puts the same fragment back.
		getSupportFragmentManager().beginTransaction().replace(R.id.class_content, fragments[position]).commit();
	}
}
