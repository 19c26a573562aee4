/*
 * Builds the account tab in two states, chosen by the uid stored in the uid_user preferences.
 * onCreateView binds views in init, then show picks the state. A successful log-in writes uid,
 * sign and is_voucher and calls show again, which fetches the name and balance and selects the
 * current record tab. The three record fragments are created lazily in setSelect and afterwards
 * only hidden and shown. current decides which fragment gets the pull-down and pull-up messages,
 * and whether a tap on the first tab opens its filter. The filter and QuanBuJionFragment share
 * code_type in the type preferences.
 */
package com.elvorix.yiyuanpay.mainfragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.elvorix.yiyuanpay.R;
import com.elvorix.yiyuanpay.commodity.DinDanListingActivity;
import com.elvorix.yiyuanpay.entiites.NetEntiites;
import com.elvorix.yiyuanpay.minefragment.LuckyJlFragment;
import com.elvorix.yiyuanpay.minefragment.QuanBuJionFragment;
import com.elvorix.yiyuanpay.minefragment.ShaiDanJlFragment;
import com.elvorix.yiyuanpay.minefragmentactivity.ForgetPassWordActivity;
import com.elvorix.yiyuanpay.minefragmentactivity.MyShouHuoDiZhi;
import com.elvorix.yiyuanpay.minefragmentactivity.ReChangeActivity;
import com.elvorix.yiyuanpay.minefragmentactivity.RedPacketActivity;
import com.elvorix.yiyuanpay.minefragmentactivity.RegistActivity;
import com.elvorix.yiyuanpay.minefragmentactivity.SettingActivity;
import com.elvorix.yiyuanpay.net.INetwork;
import com.elvorix.yiyuanpay.net.IsNet;
import com.elvorix.yiyuanpay.net.IsNetNoS;
import com.elvorix.yiyuanpay.utils.SignatureTools;
import com.elvorix.yiyuanpay.view.PullToRefreshNoTopView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The 我的 tab of MainActivity. Logged out (prefs "uid_user" uid empty) it shows the log-in
 * form; logged in, the user's name and balance, entries to orders, addresses, red packets,
 * recharge and settings, and the user's records (QuanBuJion / LuckyJl / ShaiDanJl fragments) as
 * three tabs under a pull-to-refresh view, hosted like UserDetailActivity hosts its three.
 */
public class MineFragment extends Fragment implements View.OnClickListener,
		PullToRefreshNoTopView.OnHeaderRefreshListener, PullToRefreshNoTopView.OnFooterRefreshListener {

	private View v, login, ml_contents;
	private EditText user, password;
	private TextView nickname, money;
	private TextView chose_type, lucky_jl, shaidan_jl;
	private View xian, xians, xianss;
	/**
	 * Each of these stays null until its tab is first selected. The refresh callbacks and
	 * showFilter dereference the one for current, and current only changes inside setSelect, which
	 * creates that fragment.
	 */
	private QuanBuJionFragment qbjf;
	private LuckyJlFragment ljf;
	private ShaiDanJlFragment sdjf;
	/** The record tab shown: 0 all joins, 1 wins, 2 shows. */
	private int current = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.activity_minefragment, container, false);
		init();
		// show must run after init because it uses login, ml_contents and the tab views bound
		// there.
		show();
		return v;
	}

	private void init() {
		login = v.findViewById(R.id.login);
		ml_contents = v.findViewById(R.id.ml_contents);
		user = (EditText) v.findViewById(R.id.user);
		password = (EditText) v.findViewById(R.id.password);
		// The phone number a caller passes to fill the account field.
		String number = getActivity().getIntent().getStringExtra("number");
		if (number != null) {
			user.setText(number);
		}
		nickname = (TextView) v.findViewById(R.id.nickname);
		money = (TextView) v.findViewById(R.id.money);
		chose_type = (TextView) v.findViewById(R.id.chose_type);
		lucky_jl = (TextView) v.findViewById(R.id.lucky_jl);
		shaidan_jl = (TextView) v.findViewById(R.id.shaidan_jl);
		xian = v.findViewById(R.id.xian);
		xians = v.findViewById(R.id.xians);
		xianss = v.findViewById(R.id.xianss);
		// Every id here must exist in the inflated layout, since a null from findViewById would
		// throw on setOnClickListener.
		int[] clickable = { R.id.login_in, R.id.regist, R.id.forget, R.id.order_ll, R.id.guanlidizhi,
				R.id.redpacket, R.id.rechange, R.id.setting, R.id.chose_type_ll, R.id.lucky_jl_ll,
				R.id.shaidan_jl_ll };
		for (int id : clickable) {
			v.findViewById(id).setOnClickListener(this);
		}
		PullToRefreshNoTopView pull = (PullToRefreshNoTopView) v.findViewById(R.id.user_pull_refresh_view);
		pull.setOnHeaderRefreshListener(this);
		pull.setOnFooterRefreshListener(this);
		// QuanBuJionFragment's first load reads the record type from here: start with all.
		SharedPreferences.Editor editor = getActivity().getSharedPreferences("type", Context.MODE_APPEND).edit();
		editor.putInt("code_type", 0);
		editor.commit();
	}

	/**
	 * Shows the log-in form when logged out; else the user's page, reloading the name, balance
	 * and the shown record tab. MainActivity.handler_mine calls it.
	 */
	public void show() {
		// A missing uid reads as "", which is treated the same as logged out.
		String uid = getActivity().getSharedPreferences("uid_user", Context.MODE_APPEND).getString("uid", "");
		if (uid.equals("")) {
			login.setVisibility(View.VISIBLE);
			ml_contents.setVisibility(View.GONE);
		} else {
			login.setVisibility(View.GONE);
			ml_contents.setVisibility(View.VISIBLE);
			// TestNetwork_info.result writes the reply into nickname and money.
			IsNetNoS.submit(getActivity(), new TestNetwork_info());
			// Each show reselects the tab last viewed. Right after log-in current is still 0, so
			// the all-joins tab is added.
			setSelect(current);
		}
	}

	/** Shows record tab id, adding its fragment the first time and reloading it after that. */
	private void setSelect(int id) {
		current = id;
		// One transaction hides every existing tab and then adds or shows the chosen one, so after
		// commit only the chosen record fragment is visible.
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		// clean greys all three labels and hides all underlines first; the matching case below
		// then highlights only the chosen tab.
		clean();
		if (qbjf != null) {
			transaction.hide(qbjf);
		}
		if (ljf != null) {
			transaction.hide(ljf);
		}
		if (sdjf != null) {
			transaction.hide(sdjf);
		}
		switch (id) {
		case 0:
			// The first selection only adds the fragment and does not call its show(). Later
			// selections show it and call show() to reload its records.
			if (qbjf == null) {
				qbjf = new QuanBuJionFragment();
				transaction.add(R.id.user_content, qbjf);
			} else {
				transaction.show(qbjf);
				qbjf.show();
			}
			xian.setVisibility(View.VISIBLE);
			chose_type.setTextColor(getResources().getColor(R.color.red));
			break;
		case 1:
			if (ljf == null) {
				ljf = new LuckyJlFragment();
				transaction.add(R.id.user_content, ljf);
			} else {
				transaction.show(ljf);
				ljf.show();
			}
			xians.setVisibility(View.VISIBLE);
			lucky_jl.setTextColor(getResources().getColor(R.color.red));
			break;
		case 2:
			if (sdjf == null) {
				sdjf = new ShaiDanJlFragment();
				transaction.add(R.id.user_content, sdjf);
			} else {
				transaction.show(sdjf);
				sdjf.show();
			}
			xianss.setVisibility(View.VISIBLE);
			shaidan_jl.setTextColor(getResources().getColor(R.color.red));
			break;
		}
		// Nothing above takes effect until this commit.
		transaction.commit();
	}

	/**
	 * Resets all three tab labels to the grey colour and hides their underlines, leaving no tab
	 * marked.
	 */
	private void clean() {
		xian.setVisibility(View.GONE);
		xians.setVisibility(View.GONE);
		xianss.setVisibility(View.GONE);
		chose_type.setTextColor(getResources().getColor(R.color.wz_gry));
		lucky_jl.setTextColor(getResources().getColor(R.color.wz_gry));
		shaidan_jl.setTextColor(getResources().getColor(R.color.wz_gry));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.login_in:
			IsNet.submit(getActivity(), new TestNetwork_login());
			break;
		case R.id.regist:
			startActivity(new Intent(getActivity(), RegistActivity.class));
			break;
		case R.id.forget:
			// It answers with result 2 and the phone number it reset.
			startActivityForResult(new Intent(getActivity(), ForgetPassWordActivity.class), 1);
			break;
		case R.id.order_ll:
			startActivity(new Intent(getActivity(), DinDanListingActivity.class));
			break;
		case R.id.guanlidizhi:
			startActivity(new Intent(getActivity(), MyShouHuoDiZhi.class));
			break;
		case R.id.redpacket:
			startActivity(new Intent(getActivity(), RedPacketActivity.class));
			break;
		case R.id.rechange:
			startActivity(new Intent(getActivity(), ReChangeActivity.class));
			break;
		case R.id.setting:
			startActivity(new Intent(getActivity(), SettingActivity.class));
			break;
		case R.id.chose_type_ll:
			// A tap on the shown 云购记录 tab opens its type filter.
			if (current == 0) {
				showFilter(view);
			} else {
				setSelect(0);
			}
			break;
		case R.id.lucky_jl_ll:
			setSelect(1);
			break;
		case R.id.shaidan_jl_ll:
			setSelect(2);
			break;
		}
	}

	/**
	 * The 全部 / 进行中 / 已揭晓 filter of QuanBuJionFragment: stores code_type (0/1/2) and sends
	 * its hanlder arg1 1/2/3. It opens once the list has its adapter, which exists once a record
	 * arrived; with no record there is nothing to filter.
	 */
	private void showFilter(View anchor) {
		// Reads the list inside qbjf's view, so qbjf must already be added and its view created.
		// While no adapter is set, the early return keeps the popup closed.
		if (((ListView) qbjf.getView().findViewById(R.id.jiexiaoing)).getAdapter() == null) {
			return;
		}
		final SharedPreferences sp = getActivity().getSharedPreferences("type", Context.MODE_APPEND);
		View content = LayoutInflater.from(getActivity()).inflate(R.layout.activity_popuviewitem, null);
		final PopupWindow popupwindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// The array index equals code_type: 0 all, 1 in progress, 2 revealed. The stored button is
		// checked before the listener is attached, so opening the popup does not send a reload.
		final int[] ids = { R.id.all, R.id.nowing, R.id.yijiexiao };
		((RadioButton) content.findViewById(ids[sp.getInt("code_type", 0)])).setChecked(true);
		((RadioGroup) content.findViewById(R.id.radiogroup)).setOnCheckedChangeListener(
				new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Maps the checked button back to code_type; any id other than the two
						// named falls to 0.
						int code_type = checkedId == R.id.nowing ? 1 : checkedId == R.id.yijiexiao ? 2 : 0;
						SharedPreferences.Editor editor = sp.edit();
						editor.putInt("code_type", code_type);
						editor.commit();
						Message msg = new Message();
						// The handler gets one more than code_type: choosing 已揭晓 stores 2 and
						// sends arg1 3.
						msg.arg1 = code_type + 1;
						qbjf.hanlder.sendMessage(msg);
						popupwindow.dismiss();
					}
				});
		popupwindow.showAsDropDown(anchor);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshNoTopView view) {
		Message message = new Message();
		// The pull view is passed in obj to the chosen fragment's handler.
		message.obj = view;
		// Any current other than 0 or 1 is sent to sdjf.
		if (current == 0) {
			qbjf.handler_top.sendMessage(message);
		} else if (current == 1) {
			ljf.handler_top.sendMessage(message);
		} else {
			sdjf.handler_top.sendMessage(message);
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshNoTopView view) {
		Message message = new Message();
		// Routed like onHeaderRefresh, but to each fragment's handler_more.
		message.obj = view;
		if (current == 0) {
			qbjf.handler_more.sendMessage(message);
		} else if (current == 1) {
			ljf.handler_more.sendMessage(message);
		} else {
			sdjf.handler_more.sendMessage(message);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result 2 is read, and requestCode is not checked. A cancel (0) or any other code
		// leaves the account field as it was.
		if (resultCode == 2) {
			user.setText(data.getStringExtra("number"));
		}
	}

	/** Log-in with account and password; on success stores the session the way RegistActivity does. */
	class TestNetwork_login implements INetwork {
		@Override
		public Map<String, Object> getSubmitData() {
			Map<String, Object> datas = new HashMap<String, Object>();
			String url = "https://api.shop.example/user/login";
			ArrayList<NetEntiites> entries = new ArrayList<NetEntiites>();
			// params mirrors entries, so the signature is computed over exactly the account and
			// password that are sent.
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("account", user.getText().toString());
			params.put("password", password.getText().toString());
			entries.add(new NetEntiites("account", user.getText().toString()));
			entries.add(new NetEntiites("password", password.getText().toString()));
			entries.add(new NetEntiites("signature", SignatureTools.md5Hash(params)));
			datas.put("url", url);
			datas.put("entries", entries);
			return datas;
		}

		@Override
		public String result(String result) {
			try {
				JSONObject js = new JSONObject(result);
				// The server's message is shown for success and failure alike.
				Toast.makeText(getActivity(), js.getString("message"), Toast.LENGTH_SHORT).show();
				// error is compared as the string "0"; any other value leaves the stored session
				// and the screen unchanged.
				if (js.getString("error").equals("0")) {
					JSONObject js_data = js.getJSONObject("data");
					SharedPreferences.Editor editors = getActivity()
							.getSharedPreferences("uid_user", Context.MODE_APPEND).edit();
					// show and TestNetwork_info read uid and sign from here, so writing them is
					// what makes the fragment count as logged in.
					editors.putString("is_voucher", js_data.getString("is_voucher"));
					editors.putString("uid", js_data.getString("uid"));
					editors.putString("sign", js_data.getString("sign"));
					editors.commit();
					SharedPreferences.Editor editor3 = getActivity()
							.getSharedPreferences("islogin", Context.MODE_APPEND).edit();
					editor3.putBoolean("islogin", true);
					editor3.commit();
					// show now finds the uid, swaps to the user's page and loads the name, balance
					// and current tab.
					show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/** The user's name and balance (欢乐豆). */
	class TestNetwork_info implements INetwork {
		@Override
		public Map<String, Object> getSubmitData() {
			Map<String, Object> datas = new HashMap<String, Object>();
			String url = "https://api.shop.example/member/info";
			ArrayList<NetEntiites> entries = new ArrayList<NetEntiites>();
			// Signed with the uid and sign saved at log-in; empty strings are sent if either is
			// missing.
			SharedPreferences sp = getActivity().getSharedPreferences("uid_user", Context.MODE_APPEND);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("uid", sp.getString("uid", ""));
			params.put("sign", sp.getString("sign", ""));
			entries.add(new NetEntiites("uid", sp.getString("uid", "")));
			entries.add(new NetEntiites("sign", sp.getString("sign", "")));
			entries.add(new NetEntiites("signature", SignatureTools.md5Hash(params)));
			datas.put("url", url);
			datas.put("entries", entries);
			return datas;
		}

		@Override
		public String result(String result) {
			try {
				JSONObject js_data = new JSONObject(result).getJSONObject("data");
				nickname.setText(js_data.getString("nickname"));
				// For example, money "12" is shown as 余额：12欢乐豆.
				money.setText("余额：" + js_data.getString("money") + "欢乐豆");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
	}
}
