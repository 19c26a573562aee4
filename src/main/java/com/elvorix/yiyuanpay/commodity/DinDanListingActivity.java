/*
 * Order-list screen with four tabs (all, awaiting payment, awaiting shipment, awaiting receipt),
 * each backed by its own fragment in the dindanlisting_content container. onCreate binds the tab
 * views, takes back any fragments the fragment manager restored by tag, and opens tab 0. A tab tap
 * calls setSelect, which in one transaction hides every fragment created so far and then either
 * adds the chosen one the first time or shows it again. clean returns all four tab icons, texts
 * and underlines to their grey look, and setSelect then colours the chosen tab red.
 */
package com.elvorix.yiyuanpay.commodity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvorix.yiyuanpay.R;
import com.elvorix.yiyuanpay.application.BaseActivity;
import com.elvorix.yiyuanpay.commodityfragment.AllFragment;
import com.elvorix.yiyuanpay.commodityfragment.DaiFaHuoFragment;
import com.elvorix.yiyuanpay.commodityfragment.DaiFuKuanFragment;
import com.elvorix.yiyuanpay.commodityfragment.DaiShouHuoFragment;

public class DinDanListingActivity extends BaseActivity implements
		View.OnClickListener {
	private LinearLayout back, all_ll, dfk_ll, dfh_ll, dsh_ll;
	private ImageView all_pic, dfk_pic, dfh_pic, dsh_pic;
	private TextView all_wd, dfk_wd, dfh_wd, dsh_wd;
	private View all_view, dfk_view, dfh_view, dsh_view;
	/**
	 * Each fragment field stays null until its tab is first selected or the fragment is found by
	 * tag after a recreation. setSelect and hideFragment use null to mean "not yet added".
	 */
	private AllFragment all;
	private DaiFuKuanFragment dfk;
	private DaiFaHuoFragment dfh;
	private DaiShouHuoFragment dsh;

	private FragmentManager fm;
	private FragmentTransaction transaction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dindanlisting);
		init();
		// After a recreation the fragment manager has restored the tabs' fragments: take them back
		// by tag, so setSelect hides and shows them instead of adding new ones over them.
		FragmentManager fm = getSupportFragmentManager();
		// On a first launch none of the tags exist yet, so all four lookups return null and
		// setSelect creates the fragments as needed. The tags here must match the ones passed to
		// transaction.add in setSelect.
		all = (AllFragment) fm.findFragmentByTag("all");
		dfk = (DaiFuKuanFragment) fm.findFragmentByTag("dfk");
		dfh = (DaiFaHuoFragment) fm.findFragmentByTag("dfh");
		dsh = (DaiShouHuoFragment) fm.findFragmentByTag("dsh");
		// Tab 0, the all-orders tab, is the one shown when the screen opens.
		setSelect(0);
	}

	private void init() {
		back = (LinearLayout) findViewById(R.id.back);

		all_ll = (LinearLayout) findViewById(R.id.all_ll);
		all_pic = (ImageView) findViewById(R.id.all_pic);
		all_wd = (TextView) findViewById(R.id.all_wd);
		all_view = findViewById(R.id.all_view);

		dfk_ll = (LinearLayout) findViewById(R.id.dfk_ll);
		dfk_pic = (ImageView) findViewById(R.id.dfk_pic);
		dfk_wd = (TextView) findViewById(R.id.dfk_wd);
		dfk_view = findViewById(R.id.dfk_view);

		dfh_ll = (LinearLayout) findViewById(R.id.dfh_ll);
		dfh_pic = (ImageView) findViewById(R.id.dfh_pic);
		dfh_wd = (TextView) findViewById(R.id.dfh_wd);
		dfh_view = findViewById(R.id.dfh_view);

		dsh_ll = (LinearLayout) findViewById(R.id.dsh_ll);
		dsh_pic = (ImageView) findViewById(R.id.dsh_pic);
		dsh_wd = (TextView) findViewById(R.id.dsh_wd);
		dsh_view = findViewById(R.id.dsh_view);

		all_ll.setOnClickListener(this);
		dfk_ll.setOnClickListener(this);
		dfh_ll.setOnClickListener(this);
		dsh_ll.setOnClickListener(this);

		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// clean runs for every click, the back button included, before the case is chosen.
		clean();
		switch (v.getId()) {
		case R.id.back:
			// 返回按钮
			finish();
			break;
		case R.id.all_ll:
			setSelect(0);
			break;
		case R.id.dfk_ll:
			setSelect(1);
			break;
		case R.id.dfh_ll:
			setSelect(2);
			break;
		case R.id.dsh_ll:
			setSelect(3);
			break;

		default:
			break;
		}
	}

	/**
	 * Valid indices are 0 to 3. Any other value still hides every existing fragment and resets
	 * every tab to grey, then commits an empty selection.
	 */
	private void setSelect(int i) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		clean();
		// Hiding everything first leaves only the chosen fragment visible. For example, going from
		// tab 0 to tab 1 for the first time hides the all fragment and adds a new
		// DaiFuKuanFragment tagged "dfk"; going back to tab 0 later only hides dfk and shows all.
		hideFragment(transaction);
		switch (i) {
		case 0:
			// 全部模块
			if (all == null) {
				all = new AllFragment();
				transaction.add(R.id.dindanlisting_content, all, "all");
			} else {
				transaction.show(all);
			}
			all_pic.setImageResource(R.drawable.dindan_all_red);
			all_wd.setTextColor(all_wd.getResources().getColor(R.color.red));
			all_view.setBackgroundColor(all_view.getResources().getColor(
					R.color.red));
			break;
		case 1:
			// 待付款模块
			if (dfk == null) {
				dfk = new DaiFuKuanFragment();
				transaction.add(R.id.dindanlisting_content, dfk, "dfk");
			} else {
				transaction.show(dfk);
			}
			dfk_pic.setImageResource(R.drawable.dindan_fk_red);
			dfk_wd.setTextColor(dfk_wd.getResources().getColor(R.color.red));
			dfk_view.setBackgroundColor(dfk_view.getResources().getColor(
					R.color.red));
			break;
		case 2:
			// 待发货模块
			if (dfh == null) {
				dfh = new DaiFaHuoFragment();
				transaction.add(R.id.dindanlisting_content, dfh, "dfh");
			} else {
				transaction.show(dfh);
			}
			dfh_pic.setImageResource(R.drawable.dindan_sh_red);
			dfh_wd.setTextColor(dfh_wd.getResources().getColor(R.color.red));
			dfh_view.setBackgroundColor(dfh_view.getResources().getColor(
					R.color.red));
			break;
		case 3:
			// 待收货模块
			if (dsh == null) {
				dsh = new DaiShouHuoFragment();
				transaction.add(R.id.dindanlisting_content, dsh, "dsh");
			} else {
				transaction.show(dsh);
			}
			dsh_pic.setImageResource(R.drawable.dindan_dfh_red);
			dsh_wd.setTextColor(dsh_wd.getResources().getColor(R.color.red));
			dsh_view.setBackgroundColor(dsh_view.getResources().getColor(
					R.color.red));
			break;

		default:
			break;
		}
		// Nothing in the transaction takes effect until this commit.
		transaction.commit();
	}

	/**
	 * Fragments that are still null have not been added, so they are skipped rather than passed to
	 * hide.
	 */
	private void hideFragment(FragmentTransaction transaction) {
		if (all != null) {
			transaction.hide(all);
		}
		if (dfk != null) {
			transaction.hide(dfk);
		}
		if (dfh != null) {
			transaction.hide(dfh);
		}
		if (dsh != null) {
			transaction.hide(dsh);
		}
	}

	/**
	 * Puts all four tabs back to the unselected grey icon, grey text and bjs underline. setSelect
	 * calls this itself, so a selection never leaves a second tab red.
	 */
	private void clean() {
		all_pic.setImageResource(R.drawable.dindan_all);
		all_wd.setTextColor(all_wd.getResources().getColor(R.color.gary));
		all_view.setBackgroundColor(all_view.getResources().getColor(
				R.color.bjs));

		dfk_pic.setImageResource(R.drawable.dindan_fk);
		dfk_wd.setTextColor(all_wd.getResources().getColor(R.color.gary));
		dfk_view.setBackgroundColor(dfk_view.getResources().getColor(
				R.color.bjs));

		dsh_pic.setImageResource(R.drawable.dindan_dfh);
		dsh_wd.setTextColor(all_wd.getResources().getColor(R.color.gary));
		dsh_view.setBackgroundColor(dsh_view.getResources().getColor(
				R.color.bjs));

		dfh_pic.setImageResource(R.drawable.dindan_sh);
		dfh_wd.setTextColor(all_wd.getResources().getColor(R.color.gary));
		dfh_view.setBackgroundColor(dfh_view.getResources().getColor(
				R.color.bjs));
	}
}
