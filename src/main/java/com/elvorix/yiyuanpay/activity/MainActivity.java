/*
 * Keeps three tab fragments in one container. Each is added the first time it is chosen, then
 * hidden or shown in one transaction per switch. On a first start it hands off to GuideActivity
 * and closes. The static handlers let other screens reach the live instance: one reloads the mine
 * tab and the other pops the winner window over the main layout.
 */
package com.elvorix.yiyuanpay.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvorix.yiyuanpay.R;
import com.elvorix.yiyuanpay.application.BaseActivity;
import com.elvorix.yiyuanpay.dislog.RedPagePopupWinnerWindow;
import com.elvorix.yiyuanpay.mainfragment.HomePageFragment;
import com.elvorix.yiyuanpay.mainfragment.JieXiaoFragment;
import com.elvorix.yiyuanpay.mainfragment.MineFragment;
import com.elvorix.yiyuanpay.navigationactivity.GuideActivity;
import com.elvorix.yiyuanpay.utils.Constant;

import java.util.ArrayList;

/**
 * The app's home and launcher: the bottom tabs 首页, 揭晓 and 我的, shown and hidden in id_content.
 * Extras read in onCreate: "three" / "three_login" open 我的, "newest_show" opens 揭晓 (the
 * mine tab reads "number" itself). Callers come back with FLAG_ACTIVITY_CLEAR_TOP, which
 * re-creates it (standard launch mode).
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Second link of the "close the screen that paid" chain in WXPayEntryActivity (after
	 * JoinDetailActivity.finish, before NoBuyDetailActivity.finishs). MainActivity is the screen
	 * that chain returns to, so it has nothing to close: left null.
	 */
	public static Handler handler;
	/** Reloads the mine tab. Set in onCreate, so it exists while a MainActivity does. */
	public static Handler handler_mine;
	/** Shows the win popup; msg.obj is the list [issue, name, aid, id, price]. */
	public static Handler handler_winner;

	private View homepage_ll, jiexiao_ll, mine_ll;
	private ImageView homepage_img, jiexiao_img, mine_img;
	private TextView homepage_wd, jiexiao_wd, mine_wd;
	/**
	 * Each fragment stays null until its tab is first chosen. setSelect uses that null to decide
	 * between add and show.
	 */
	private HomePageFragment hpf;
	private JieXiaoFragment jxf;
	private MineFragment mf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// init runs before the guide check, so the handlers are assigned even when this instance
		// finishes at once.
		init();
		// Every jump back here writes is_wel_show false first: only a first start shows the guide.
		// The guide's enter button starts a new MainActivity, so this one closes before its tabs
		// load anything (the home tab's first start fetches /config/base once).
		SharedPreferences sps = getSharedPreferences(Constant.SP, MODE_PRIVATE);
		// The default is true, so a missing key counts as a first start.
		if (sps.getBoolean("is_wel_show", true)) {
			startActivity(new Intent(this, GuideActivity.class));
			finish();
			// Returning here skips tab selection, so no fragment is added to the closing activity.
			return;
		}
		Intent intent = getIntent();
		// When both kinds of extra are set, the mine extras win over newest_show.
		if (intent.getBooleanExtra("three", false) || intent.getBooleanExtra("three_login", false)) {
			setSelect(2);
		} else if (intent.getBooleanExtra("newest_show", false)) {
			setSelect(1);
		} else {
			setSelect(0);
		}
	}

	private void init() {
		homepage_ll = findViewById(R.id.homepage_ll);
		jiexiao_ll = findViewById(R.id.jiexiao_ll);
		mine_ll = findViewById(R.id.mine_ll);
		homepage_img = (ImageView) findViewById(R.id.homepage_img);
		jiexiao_img = (ImageView) findViewById(R.id.jiexiao_img);
		mine_img = (ImageView) findViewById(R.id.mine_img);
		homepage_wd = (TextView) findViewById(R.id.homepage_wd);
		jiexiao_wd = (TextView) findViewById(R.id.jiexiao_wd);
		mine_wd = (TextView) findViewById(R.id.mine_wd);
		homepage_ll.setOnClickListener(this);
		jiexiao_ll.setOnClickListener(this);
		mine_ll.setOnClickListener(this);
		// Created on the main thread, this Handler delivers its messages there. It does nothing if
		// the mine tab has never been opened.
		handler_mine = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (mf != null) {
					mf.show();
				}
			}
		};
		handler_winner = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				// The cast is unchecked, so a sender must put an ArrayList<String> in msg.obj.
				RedPagePopupWinnerWindow window = new RedPagePopupWinnerWindow(MainActivity.this,
						(ArrayList<String>) msg.obj);
				window.showAtLocation((View) findViewById(R.id.main_ll), Gravity.CENTER, 0, 0);
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.homepage_ll:
			setSelect(0);
			break;
		case R.id.jiexiao_ll:
			setSelect(1);
			break;
		case R.id.mine_ll:
			setSelect(2);
			break;
		}
	}

	/**
	 * Shows tab id (0 首页, 1 揭晓, 2 我的), adding its fragment the first time. JieXiaoFragment
	 * loads only once told it is visible; the mine tab reloads each time it is shown again.
	 */
	private void setSelect(int id) {
		// One transaction hides every existing fragment and then adds or shows the chosen one, so
		// exactly one tab is visible after the commit.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// Every tab gets its plain look first; the chosen one is then switched to red below.
		clean();
		if (hpf != null) {
			transaction.hide(hpf);
		}
		if (jxf != null) {
			transaction.hide(jxf);
		}
		if (mf != null) {
			transaction.hide(mf);
		}
		switch (id) {
		case 0:
			if (hpf == null) {
				hpf = new HomePageFragment();
				transaction.add(R.id.id_content, hpf);
			} else {
				transaction.show(hpf);
			}
			homepage_img.setImageResource(R.drawable.home_icon_active);
			homepage_wd.setTextColor(getResources().getColor(R.color.red));
			break;
		case 1:
			if (jxf == null) {
				jxf = new JieXiaoFragment();
				transaction.add(R.id.id_content, jxf);
			} else {
				transaction.show(jxf);
			}
			// The hint is set on both a first add and a re-show, so every switch to this tab tells
			// the fragment it is visible.
			jxf.setUserVisibleHint(true);
			jiexiao_img.setImageResource(R.drawable.gift_icon_active);
			jiexiao_wd.setTextColor(getResources().getColor(R.color.red));
			break;
		case 2:
			if (mf == null) {
				mf = new MineFragment();
				transaction.add(R.id.id_content, mf);
			} else {
				transaction.show(mf);
				// show() runs only for a fragment that already exists; a fragment added just now
				// is not told.
				mf.show();
			}
			mine_img.setImageResource(R.drawable.usercenter_icon_active);
			mine_wd.setTextColor(getResources().getColor(R.color.red));
			break;
		}
		transaction.commit();
	}

	/** Puts every tab in its unselected look. */
	private void clean() {
		homepage_img.setImageResource(R.drawable.home_icon);
		jiexiao_img.setImageResource(R.drawable.gift_icon);
		mine_img.setImageResource(R.drawable.usercenter_icon);
		homepage_wd.setTextColor(getResources().getColor(R.color.wz_gry));
		jiexiao_wd.setTextColor(getResources().getColor(R.color.wz_gry));
		mine_wd.setTextColor(getResources().getColor(R.color.wz_gry));
	}
}
