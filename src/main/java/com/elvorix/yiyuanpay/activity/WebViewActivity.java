/*
 * Hosts one WebView page, whose URL comes from the launching Intent, and links it both ways to
 * native screens. onCreate first calls init to read the Intent extras, then fills several lists
 * with login and signature values; the page later pulls these as dot-joined strings through the
 * AndroidToast JavaScript bridge. Every link the page follows goes to shouldOverrideUrlLoading,
 * which matches URL substrings to open native activities, reloads same-host links in place and
 * hands other hosts to an external viewer. onStart loads the page, so init must already have set
 * url. An address picked in ChoseAddressActivity is kept in fields that the page reads back.
 */
package com.elvorix.yiyuanpay.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.elvorix.yiyuanpay.R;
import com.elvorix.yiyuanpay.application.BaseActivity;
import com.elvorix.yiyuanpay.commodity.ChoseAddressActivity;
import com.elvorix.yiyuanpay.commodity.ClassificationActivity;
import com.elvorix.yiyuanpay.commodity.DinDanListingActivity;
import com.elvorix.yiyuanpay.commodity.JoinDetailActivity;
import com.elvorix.yiyuanpay.commodity.NoBuyDetailActivity;
import com.elvorix.yiyuanpay.minefragmentactivity.AddShouHuoDiZhI;
import com.elvorix.yiyuanpay.minefragmentactivity.ReChangeActivity;
import com.elvorix.yiyuanpay.minefragmentactivity.RedPacketActivity;
import com.elvorix.yiyuanpay.user.UserDetailActivity;
import com.elvorix.yiyuanpay.utils.Constant;
import com.elvorix.yiyuanpay.utils.SignatureTools;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
public class WebViewActivity extends BaseActivity {
	private WebView webview;
	private TextView title;
	private String url;
	private LinearLayout back;
	private String titles;
	// Chooses which list get_lucky_goods returns: data_user, built from the Intent's uid, when
	// true, or data, built from the stored login, when false.
	private boolean user;
	// Uid passed in by the Intent, separate from the login uid stored in the "uid_user"
	// preferences.
	private String uid;
	// Intent "price" cut to a whole number string, e.g. "12.9" becomes "12"; stays null when the
	// extra is absent.
	private String price;
	private String aid;
	private String good_id;
	private ImageView share;
	// name, number and detail start empty and are set only by onActivityResult, so select_address
	// returns "..." until an address is chosen.
	private String name = "";
	private String number = "";
	private String detail = "";
	private String issue;
	private TextView sx;
	// Launching Intent, stored by init and read later by onCreate and the click and URL handlers.
	private Intent intent;
	/** 保存个人信息 安卓和H5交互用(单个参加商品接口，用户信息) */
	private ArrayList<String> data = new ArrayList<String>();
	/** 查看其他用户时的参加商品接口参数 */
	private ArrayList<String> data_user = new ArrayList<String>();
	/** 往期揭晓接口参数 */
	private ArrayList<String> data_ago = new ArrayList<String>();
	/** 获取商品详情参数 */
	private ArrayList<String> data_good_id = new ArrayList<String>();
	/** 获取晒单详情参数 */
	private ArrayList<String> data_shaidan = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		System.out.println("data------>" + data);
		// Must run before the lists below are filled, because they read aid, issue, uid, good_id
		// and intent, which init sets.
		init();

		// 从文件中取uid和sing
		SharedPreferences sp = getSharedPreferences("uid_user",
				Context.MODE_APPEND);
		// 添加到data数组中 返回给H5 对应接口
		data.add(sp.getString("uid", ""));
		// Layout of data: 0 uid, 1 sign, 2 hash of uid and sign, 3 aid, 4 issue; show reads 0 to
		// 2, get_lucky_goods 0 to 4 and get_honoree 0 to 1. Missing preferences give empty strings
		// here.
		data.add(sp.getString("sign", ""));
		HashMap<String, Object> params = new HashMap<String, Object>();
		HashMap<String, Object> param_user = new HashMap<String, Object>();
		params.put("uid", sp.getString("uid", ""));
		params.put("sign", sp.getString("sign", ""));
		data.add(SignatureTools.md5Hash(params));
		data.add(aid);
		data.add(issue);

		// data_user follows the same five-slot layout as data but uses the Intent's uid with the
		// stored sign.
		data_user.add(uid);
		data_user.add(sp.getString("sign", ""));
		param_user.put("uid", uid);
		param_user.put("sign", sp.getString("sign", ""));
		data_user.add(SignatureTools.md5Hash(param_user));
		data_user.add(aid);
		data_user.add(issue);

		// data_ago holds aid and a hash keyed "aid"; pass_ago reads it.
		data_ago.add(aid);
		HashMap<String, Object> param_ago = new HashMap<String, Object>();
		param_ago.put("aid", aid);
		data_ago.add(SignatureTools.md5Hash(param_ago));

		// data_good_id holds good_id and a hash keyed "id"; get_pic_detail reads it.
		data_good_id.add(good_id);
		HashMap<String, Object> param_good_id = new HashMap<String, Object>();
		param_good_id.put("id", good_id);
		data_good_id.add(SignatureTools.md5Hash(param_good_id));

		// data_shaidan holds the Intent's "id", an empty sign and a hash over show_id and that
		// empty sign; shaidan_detail reads it.
		data_shaidan.add(intent.getStringExtra("id"));
		data_shaidan.add("");
		HashMap<String, Object> param_shaidan = new HashMap<String, Object>();
		param_shaidan.put("show_id", intent.getStringExtra("id"));
		param_shaidan.put("sign", "");
		data_shaidan.add(SignatureTools.md5Hash(param_shaidan));
	}

	@Override
	protected void onStart() {
		// Runs on every start, so coming back from any launched screen reloads url and drops
		// in-page navigation.
		webview.loadUrl(url);
		super.onStart();
	}

	private void init() {
		SharedPreferences sps = getSharedPreferences(Constant.SP,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor ed_wel = sps.edit();
		// Clears the "is_wel_show" flag; apply writes it asynchronously.
		ed_wel.putBoolean("is_wel_show", false);
		ed_wel.apply();
		share = (ImageView) findViewById(R.id.share);
		intent = getIntent();
		// The share button is shown only when "is_share" is true, though its listener is attached
		// either way.
		if (intent.getBooleanExtra("is_share", false)) {
			share.setVisibility(View.VISIBLE);
		}
		share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String name = null;
				try {
					name = URLEncoder.encode(intent.getStringExtra("name"),
							"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				SharedPreferences sp = getSharedPreferences("share",
						Context.MODE_APPEND);
				Editor editor = sp.edit();
				// Stores share type "3" before the share sheet opens, as the share bridge method
				// does with its own type.
				editor.putString("type", "3");
				editor.commit();
				// The share link appends issue and the encoded name after "?", joined by "&" as
				// bare values with no keys.
				showShare("我在一起云购中奖啦！", "实现梦想，只需1元！快来沾沾我的喜气儿吧~",
						"http://static.shop.example/wap/home/image/logo.png",
						"http://www.shop.example/wap/app/wechat_share?" + issue
								+ "&" + name, "3");
			}
		});
		user = intent.getBooleanExtra("user", false);
		uid = intent.getStringExtra("uid");
		url = intent.getStringExtra("url");
		if (intent.getStringExtra("price") != null) {
			price = (int) Float.parseFloat(intent.getStringExtra("price")) + "";
		}
		aid = intent.getStringExtra("aid");
		good_id = intent.getStringExtra("good_id");
		issue = intent.getStringExtra("issue");
		webview = (WebView) findViewById(R.id.webview);
		title = (TextView) findViewById(R.id.title);
		webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		back = (LinearLayout) findViewById(R.id.back);
		// Without a "title" extra, the text between the first and second "?" is URL-decoded as the
		// title, e.g. "page?My%20Title" gives "My Title"; with no "?" it stays null.
		if (url.contains("?")) {
			String[] content = url.split("[?]");
			try {
				titles = new String(URLDecoder.decode(content[1], "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		if (intent.getStringExtra("title") == null) {
			title.setText(titles);
		} else {
			title.setText(intent.getStringExtra("title"));
		}
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		// Branches are tested in order and the first substring match wins, e.g. a URL holding both
		// "sun_share" and "money_pay" opens the share list.
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				System.out.println("url------>" + url);
				if (url.contains("sun_share")) {
					Intent intent = new Intent(WebViewActivity.this,
							NewestShaiDanActivity.class);
					intent.putExtra("allshaidan", true);
					startActivity(intent);
					Log.i("qing", "shouldOverrideUrlLoading..." + url);
				} else if (url.contains("money_pay")) {
					Intent intent = new Intent(WebViewActivity.this,
							ReChangeActivity.class);
					intent.putExtra("url", url);
					startActivity(intent);
				} else if (url.contains("money_pay")) {
					Intent intent = new Intent(WebViewActivity.this,
							ReChangeActivity.class);
					intent.putExtra("is_from", true);
					intent.putExtra("url", url);
					startActivity(intent);
				} else if (url.contains("message_express")) {
					Intent intent = new Intent(WebViewActivity.this,
							DinDanListingActivity.class);
					startActivity(intent);
				} else if (url.contains("message_gift_red")) {
					Intent intent = new Intent(WebViewActivity.this,
							RedPacketActivity.class);
					intent.putExtra("vouchers", "0");
					startActivity(intent);
				} else if (url.contains("/lucky_goods_edit_address")) {
					Intent intent_chose = new Intent(WebViewActivity.this,
							ChoseAddressActivity.class);
					startActivityForResult(intent_chose, 1);
				} else if (url.contains("/lucky_goods_add_address")) {
					Intent intent_add = new Intent(WebViewActivity.this,
							AddShouHuoDiZhI.class);
					intent_add.putExtra("baocun", "保存并使用");
					startActivity(intent_add);
				} else if (url.contains("/lucky_order_share")) {
					Intent intent_add = new Intent(WebViewActivity.this,
							AddShaiDanActivity.class);
					intent_add.putExtra("aid", aid);
					intent_add.putExtra("issue", issue);
					// Here intent is the activity's launching Intent, because this branch names
					// its local intent_add.
					intent_add.putExtra("id", intent.getStringExtra("id"));
					startActivity(intent_add);
				} else if (url.contains("/pastActivity")) {
					System.out.println("rrr--->" + url);
					// Query values are positional, split on "&": "/pastActivity?12&34&a.png" gives
					// uid "12", id "34", pic "a.png".
					String contents[] = url.split("[?]");
					String content[] = contents[1].split("[&]");
					Intent intent_add = new Intent(WebViewActivity.this,
							UserDetailActivity.class);
					intent_add.putExtra("uid", content[0]);
					intent_add.putExtra("id", content[1]);
					intent_add.putExtra("pic", content[2]);
					startActivity(intent_add);
				} else if (url.contains("/member/participate")) {
					System.out.println("rrr--->" + url);
					Intent intent_add = new Intent(WebViewActivity.this,
							ClassificationActivity.class);
					intent_add.putExtra("is_first", true);
					startActivity(intent_add);
				} else if (url.contains("/find_activity/recharge")
						|| url.contains("/lucky_turntable_pay")) {
					// Reads the stored uid again at click time instead of using data, so a login
					// made after onCreate counts.
					SharedPreferences sp_recharge = getSharedPreferences(
							"uid_user", Context.MODE_APPEND);
					String uid = sp_recharge.getString("uid", "");
					System.out.println("rrr--->" + url + "?account=50&from=activity");
					// With no login, returns to MainActivity with "three" and CLEAR_TOP; otherwise
					// opens ReChangeActivity with the URL.
					if (uid.equals("")) {
						Intent intent_login = new Intent(WebViewActivity.this,
								MainActivity.class);
						intent_login.putExtra("three", true);
						intent_login.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent_login);
					} else {
						Intent intent_add = new Intent(WebViewActivity.this,
								ReChangeActivity.class);
						intent_add.putExtra("is_from", true);
						intent_add.putExtra("url", url);
						startActivity(intent_add);
					}
				} else if (url.contains("/one_yuan")) {
					System.out.println("rrr--->" + url);
					String contents[] = url.split("[?]");
					String content[] = contents[1].split("[&]");
					// The third query value picks the screen, and "0" is checked first, so "10"
					// opens NoBuyDetailActivity; if it holds neither digit, nothing opens.
					if (content[2].contains("0")) {
						Intent intent_no = new Intent(WebViewActivity.this,
								NoBuyDetailActivity.class);
						intent_no.putExtra("aid", content[0]);
						intent_no.putExtra("issue", content[1]);
						startActivity(intent_no);
					} else if (content[2].contains("1")) {
						Intent intent_no = new Intent(WebViewActivity.this,
								JoinDetailActivity.class);
						intent_no.putExtra("aid", content[0]);
						intent_no.putExtra("issue", content[1]);
						startActivity(intent_no);
					}
				} else if (url.contains("/lucky_go_on_join")) {
					Intent intent_add = new Intent(WebViewActivity.this,
							ClassificationActivity.class);
					intent_add.putExtra("is_first", true);
					startActivity(intent_add);
				} else if (url.contains("http://www.duiba.com.cn")) {
					int price_number = (int) Float.parseFloat(price);
					System.out.println("rrr--->" + url);
					// Passes the URL, the rounded price and fixed bar colours to CreditActivity.
					Intent intent_add = new Intent(WebViewActivity.this,
							CreditActivity.class);
					intent_add.putExtra("url", url);
					intent_add.putExtra("price", price);
					intent_add.putExtra("navColor", "#ff0033");
					intent_add.putExtra("titleColor", "#ffffff");
					startActivity(intent_add);
				} else if (Uri.parse(url).getHost() != null
						&& Uri.parse(url).getHost().equals(Uri.parse(WebViewActivity.this.url).getHost())) {
					view.loadUrl(url);
				} else {
					// 其他网站的链接交给浏览器打开，不在带有AndroidToast接口(uid和sign)的页面里加载
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} 
				// Always true, so the WebView never loads on its own; same-host loads happen only
				// through the explicit view.loadUrl above.
				return true;
			}
		});
		// Page scripts reach the bridge as window.AndroidToast; only methods marked
		// @JavascriptInterface can be called.
		webview.addJavascriptInterface(new AndroidToast(), "AndroidToast");
	}

	@Override
	public void onBackPressed() {
		// Steps back through the page history, but leaves the activity once the current URL equals
		// the starting url, even if history remains.
		if (webview.canGoBack()) {
			if (webview.getUrl().equals(url)) {
				super.onBackPressed();
			} else {
				webview.goBack();
			}
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1 from the address chooser updates the fields; any other result leaves
		// the previous values.
		if (requestCode == 1 && resultCode == 1) {
			name = data.getStringExtra("name");
			number = data.getStringExtra("number");
			detail = data.getStringExtra("detail");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void showShare(String title, String subText, String img,
			String url, String type) {
		// Initializes ShareSDK on every call before building the one-key share dialog.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		oks.setTitle(title);
		// The same url serves as the title link, content link and site link.
		oks.setTitleUrl(url);
		oks.setText(subText);
		oks.setImageUrl(img);
		oks.setUrl(url);
		oks.setComment("我是测试评论文本");
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl(url);
		oks.show(this);
	}

	/** 供H5调用的安卓接口 */
	class AndroidToast {
		@JavascriptInterface
		public String show() {
			// Returns "uid.sign.hash"; with no stored uid it opens the login screen and returns
			// null to the page.
			String string = null;
			if (data.get(0) == null || data.get(0).equals("")) {
				Intent intent_login = new Intent(WebViewActivity.this,
						MainActivity.class);
				intent_login.putExtra("three", true);
				intent_login.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent_login);
			} else {
				string = data.get(0) + '.' + data.get(1) + '.' + data.get(2);
			}
			return string;
		}

		@JavascriptInterface
		public void toast(String content) {
			Toast.makeText(WebViewActivity.this, content, Toast.LENGTH_SHORT)
					.show();
		}

		@JavascriptInterface
		public String get_lucky_goods() {
			String string = null;
			// Both branches return five dot-joined values in the layout given for data.
			if (user) {
				string = data_user.get(0) + '.' + data_user.get(1) + '.'
						+ data_user.get(2) + '.' + data_user.get(3) + '.'
						+ data_user.get(4);
			} else {
				string = data.get(0) + '.' + data.get(1) + '.' + data.get(2)
						+ '.' + data.get(3) + '.' + data.get(4);
			}
			return string;
		}

		/** 单个商品参加返回 */
		@JavascriptInterface
		public String get_honoree() {
			System.out.println("uid---->" + data.get(0));
			// Returns "uid.sign.price" for the single-item participation call.
			return data.get(0) + '.' + data.get(1) + '.' + price;
		}

		/** 返回地址信息(修改地址) */
		@JavascriptInterface
		public String select_address() {
			// Returns name, number and detail, each followed by a dot, including a trailing one.
			return name + '.' + number + '.' + detail + '.';
		}

		/** 晒单详情 */
		@JavascriptInterface
		public String shaidan_detail() {
			System.out.println(data_good_id.get(0) + '.' + data_good_id.get(1));
			// Because slot 1 is empty, the result has two dots in a row, e.g. "5..hash".
			return data_shaidan.get(0) + '.' + data_shaidan.get(1)
					+ '.' + data_shaidan.get(2);
		}

		/** 商品详情 */
		@JavascriptInterface
		public String get_pic_detail() {
			System.out.println(data_good_id.get(0) + '.' + data_good_id.get(1));
			return data_good_id.get(0) + '.' + data_good_id.get(1);
		}

		/** 往期揭晓 */
		@JavascriptInterface
		public String pass_ago() {
			System.out.println("data_ago.get(0)---->" + data_ago.get(0));
			System.out.println("data_ago.get(1)---->" + data_ago.get(1));
			return data_ago.get(0) + '.' + data_ago.get(1);
		}

		/** 跳转到登录页 */
		@JavascriptInterface
		public void userLogin() {
			// Unlike show, this starts MainActivity without CLEAR_TOP.
			Intent intent_login = new Intent(WebViewActivity.this,
					MainActivity.class);
			intent_login.putExtra("three", true);
			startActivity(intent_login);
		}

		/** 分享功能 */
		@JavascriptInterface
		public void share(String title, String subText, String img,
				String url, String type) {
			// The page supplies the type; commit writes it synchronously, before the share sheet
			// opens.
			SharedPreferences sp = getSharedPreferences("share",
					Context.MODE_APPEND);
			Editor editor = sp.edit();
			editor.putString("type", type);
			editor.commit();
			showShare(title, subText, img, url, type);
		}
	}
}
