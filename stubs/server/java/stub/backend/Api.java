package stub.backend;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stub.backend.Shop.Act;
import stub.backend.Shop.Address;
import stub.backend.Shop.Goods;
import stub.backend.Shop.Issue;
import stub.backend.Shop.Join;
import stub.backend.Shop.Order;
import stub.backend.Shop.Show;
import stub.backend.Shop.User;
import stub.backend.Shop.Voucher;

/**
 * The backend stand-in's endpoints: each reply is the envelope {"error","message","data"} with
 * every scalar as a string, computed from {@link Shop}'s state and the form. Error codes are "1"
 * (refused) and "2" (not logged in); never one containing the digit 0, which the app reads as
 * success.
 */
final class Api {
	private final Shop shop;
	private Map<String, String> p;
	private long now;

	Api(Shop shop) {
		this.shop = shop;
	}

	/** A refusal: error code and the message the app shows. */
	private static final class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final String code;

		Fail(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** The reply to path, or null for an unknown path. Called under the shop's lock. */
	JSONObject handle(String path, Map<String, String> form) {
		p = form;
		now = System.currentTimeMillis();
		shop.settle(now);
		try {
			switch (path) {
				case "/user/register_code": return registerCode();
				case "/user/forget_password_code": return forgetCode();
				case "/user/bind_code": return bindCode();
				case "/user/register": return register();
				case "/user/login": return login();
				case "/user/forget_password": return forgetPassword();
				case "/user/bind_mobile": return bindMobile();
				case "/user/user_reward": return userReward();
				case "/user/check_user_reward": return ok("", o("bind", me().mobile.isEmpty() ? "0" : "1"));
				case "/member/info": return memberInfo();
				case "/config/base": return ok("", shop.config);
				case "/activity/index": return index();
				case "/activity/guess": return guess();
				case "/activity/cat_activity_list": return catList();
				case "/activity/voucher_activity_list": return voucherActivities();
				case "/activity/search": return search();
				case "/activity/details": return ok("", detail(issue()));
				case "/activity/continue_shop": return ok("", detail(act().current()));
				case "/activity/goods_continue_shop": return goodsContinue();
				case "/activity/join_list": return joinList();
				case "/activity/get_results": return results();
				case "/activity/newest_activity_list": return newest();
				case "/activity/past_record": return pastRecord();
				case "/member/record": return record();
				case "/member/lucky_record": return luckyRecord();
				case "/member/voucher_record": return voucherRecord();
				case "/order/activity_create": return activityCreate();
				case "/order/pay": return pay();
				case "/order/pay_callback": return payCallback();
				case "/order/recharge_create": return rechargeCreate();
				case "/order/order_step": return orderStep();
				case "/order/order_create": return orderCreate();
				case "/order/order_list": return orderList();
				case "/order/get_order_info": return orderInfo();
				case "/order/cancel": return cancel();
				case "/address/lists": return addressLists();
				case "/address/add": return addressAdd();
				case "/address/edit": return addressEdit();
				case "/address/set_default": return setDefault();
				case "/address/delete": return addressDelete();
				case "/address/get_default": return getDefault();
				case "/show/show_list": return shows(null, null);
				case "/show/goods_show_list": return shows(s("goods_id"), null);
				case "/show/my_show_list": return shows(null, s("uid"));
				case "/show/add": return showAdd();
				default: return null;
			}
		} catch (Fail f) {
			return envelope(f.code, f.getMessage(), new JSONObject());
		}
	}

	// ---- users

	private JSONObject registerCode() {
		String mobile = s("mobile");
		if (byMobile(mobile) != null) {
			throw new Fail("1", "该手机号已注册");
		}
		return sendSms("register", mobile);
	}

	private JSONObject forgetCode() {
		String mobile = s("mobile");
		if (byMobile(mobile) == null) {
			throw new Fail("1", "该手机号未注册");
		}
		return sendSms("forget", mobile);
	}

	private JSONObject bindCode() {
		String mobile = s("mobile");
		if (byMobile(mobile) != null) {
			throw new Fail("1", "该手机号已被绑定");
		}
		return sendSms("bind", mobile);
	}

	/** Stands in for the SMS gateway: the code is written to standard output. */
	private JSONObject sendSms(String purpose, String mobile) {
		if (!mobile.matches("\\d{11}")) {
			throw new Fail("1", "请输入正确的手机号");
		}
		String code = String.format("%06d", shop.random.nextInt(1000000));
		shop.sms.put(purpose + ":" + mobile, code);
		shop.lastSms.put(mobile, code);
		System.out.println("[backend sms] " + purpose + " code for " + mobile + ": " + code);
		return ok("发送短信验证码成功", new JSONObject());
	}

	/** Checks the code last sent to mobile for purpose, and uses it up. */
	private void useCode(String purpose, String mobile) {
		String code = s("code");
		if (code.isEmpty() || !code.equals(shop.sms.get(purpose + ":" + mobile))) {
			throw new Fail("1", "验证码错误");
		}
		shop.sms.remove(purpose + ":" + mobile);
	}

	private void checkPassword() {
		if (s("password").isEmpty()) {
			throw new Fail("1", "请输入密码");
		}
		if (!s("password").equals(s("confirm_password"))) {
			throw new Fail("1", "两次输入的密码不一致");
		}
	}

	private JSONObject register() {
		String account = s("account");
		if (byMobile(account) != null) {
			throw new Fail("1", "该手机号已注册");
		}
		checkPassword();
		useCode("register", account);
		User u = new User();
		long uid = 10000;
		for (String k : shop.users.keySet()) {
			uid = Math.max(uid, Long.parseLong(k));
		}
		u.uid = String.valueOf(uid + 1);
		u.mobile = account;
		u.password = s("password");
		u.sign = Long.toHexString(shop.random.nextLong()) + Long.toHexString(shop.random.nextLong());
		u.nickname = account.length() == 11 ? account.substring(0, 3) + "****" + account.substring(7) : account;
		u.avatar = "avatar/" + u.uid + ".png";
		u.ip = "本机 127.0.0.1";
		u.channel = s("channel");
		shop.users.put(u.uid, u);
		if (s("is_new_reward").equals("1")) {
			shop.reward(u, now);
		}
		return ok("注册成功", o("uid", u.uid, "sign", u.sign, "is_voucher", isVoucher(u)));
	}

	private JSONObject login() {
		User u = byMobile(s("account"));
		if (u == null || !u.password.equals(s("password"))) {
			throw new Fail("1", "账号或密码错误");
		}
		return ok("登录成功", o("uid", u.uid, "sign", u.sign, "is_voucher", isVoucher(u)));
	}

	/** "1" when u holds a usable red packet, else "0". */
	private String isVoucher(User u) {
		return shop.bestVoucher(u, null, Long.MAX_VALUE, now) == null ? "0" : "1";
	}

	private JSONObject forgetPassword() {
		User u = byMobile(s("mobile"));
		if (u == null) {
			throw new Fail("1", "该手机号未注册");
		}
		checkPassword();
		useCode("forget", u.mobile);
		u.password = s("password");
		return ok("密码修改成功", new JSONObject());
	}

	private JSONObject bindMobile() {
		User u = me();
		String mobile = s("mobile");
		User other = byMobile(mobile);
		if (other != null && other != u) {
			throw new Fail("1", "该手机号已被绑定");
		}
		useCode("bind", mobile);
		u.mobile = mobile;
		if (!u.rewarded) {
			shop.reward(u, now);
		}
		return ok("绑定成功", new JSONObject());
	}

	private JSONObject userReward() {
		User u = me();
		if (u.rewarded) {
			throw new Fail("1", "您已领取过新人红包");
		}
		shop.reward(u, now);
		return ok("领取成功", new JSONObject());
	}

	private JSONObject memberInfo() {
		User u = me();
		return ok("", o("nickname", u.nickname, "avatar", u.avatar, "money", u.money, "mobile", u.mobile));
	}

	// ---- activities and issues

	private List<Issue> openIssues() {
		List<Issue> l = new ArrayList<>();
		for (Act t : shop.acts.values()) {
			l.add(t.current());
		}
		return l;
	}

	private static long sold(Act t) {
		long n = 0;
		for (Issue is : t.issues) {
			n += is.now;
		}
		return n;
	}

	private JSONObject index() {
		List<Issue> l = openIssues();
		String order = s("order");
		if (order.equals("hot")) {
			l.sort(Comparator.comparingLong((Issue is) -> -sold(is.act)));
		} else if (order.equals("fast")) {
			l.sort(Comparator.comparingLong((Issue is) -> is.need - is.now));
		} else if (order.equals("new")) {
			l.sort(Comparator.comparingLong((Issue is) -> -is.created));
		}
		return ok("", o("list", items(page(l))));
	}

	private JSONObject guess() {
		List<Issue> l = openIssues();
		Collections.shuffle(l, shop.random);
		return ok("", items(l.subList(0, Math.min(20, l.size()))));
	}

	private JSONObject catList() {
		List<Issue> l = new ArrayList<>();
		for (Issue is : openIssues()) {
			if (is.act.catId.equals(s("cat_id"))) {
				l.add(is);
			}
		}
		JSONArray list = new JSONArray();
		for (Issue is : page(l)) {
			JSONObject item = item(is);
			item.remove("goods_info");
			put(item, "goods_title", is.act.goods.title);
			put(item, "goods_thumb", is.act.goods.thumb);
			list.put(item);
		}
		return ok("查询成功", o("list", list));
	}

	private JSONObject voucherActivities() {
		Shop.Template t = shop.templates.get(s("voucher_id"));
		if (t == null) {
			throw new Fail("1", "红包不存在");
		}
		List<Issue> l = new ArrayList<>();
		for (Issue is : openIssues()) {
			if (Shop.applies(t, is.act.aid)) {
				l.add(is);
			}
		}
		return ok("查询成功", o("list", items(page(l))));
	}

	private JSONObject search() {
		List<Issue> l = new ArrayList<>();
		for (Issue is : openIssues()) {
			if (is.act.goods.title.toLowerCase().contains(s("keyword").toLowerCase())) {
				l.add(is);
			}
		}
		return ok("", o("list", items(page(l))));
	}

	private JSONObject goodsContinue() {
		for (Act t : shop.acts.values()) {
			if (t.goods.id.equals(s("goods_id"))) {
				JSONObject d = detail(t.current());
				put(d, "is_sale", t.isSale);
				return ok("", d);
			}
		}
		throw new Fail("1", "该商品暂无活动");
	}

	private JSONObject joinList() {
		Issue is = issue();
		JSONArray list = new JSONArray();
		for (Join j : page(is.joins)) {
			list.put(o("id", j.id, "count", j.count, "create_time", Shop.text(j.time), "ip", j.user.ip,
					"uid", j.user.uid, "nickname", j.user.nickname, "avatar", j.user.avatar));
		}
		return ok("", o("total", is.joins.size(), "list", list));
	}

	private JSONObject results() {
		Issue is = issue();
		if (is.status() != 3) {
			throw new Fail("1", "尚未揭晓");
		}
		User w = is.winner;
		return ok("", o("data", o("lucky_member", w.nickname, "lucky_number", is.lucky, "know_time", Shop.text(is.drawAt),
				"lucky_uid_count", is.countOf(w), "lucky_uid", w.uid, "user_number", w.uid, "lucky_ip", w.ip,
				"lucky_avatar", w.avatar)));
	}

	/** Sold-out issues, newest first; status "1" counting down, "2" drawn. */
	private JSONObject newest() {
		List<Issue> l = new ArrayList<>();
		for (Act t : shop.acts.values()) {
			for (Issue is : t.issues) {
				if (is.status() > 1) {
					l.add(is);
				}
			}
		}
		l.sort(Comparator.comparingLong((Issue is) -> -is.full));
		JSONArray list = new JSONArray();
		for (Issue is : page(l)) {
			boolean drawn = is.status() == 3;
			list.put(o("status", drawn ? "2" : "1", "aid", is.act.aid, "issue", is.no,
					"lucky_uid", drawn ? is.winner.uid : "", "lucky_uid_count", drawn ? is.countOf(is.winner) : "",
					"goods_title", is.act.goods.title, "goods_thumb", is.act.goods.thumb,
					"down_time", drawn ? 0 : is.drawAt - now, "lucky_member", drawn ? is.winner.nickname : "",
					"lucky_number", drawn ? is.lucky : "", "know_time", drawn ? Shop.text(is.drawAt) : ""));
		}
		return ok("", o("total", l.size(), "list", list));
	}

	/** The last ten drawn issues of the activity, oldest first. */
	private JSONObject pastRecord() {
		List<Issue> l = new ArrayList<>();
		for (Issue is : act().issues) {
			if (is.status() == 3) {
				l.add(is);
			}
		}
		JSONArray a = new JSONArray();
		for (Issue is : l.subList(Math.max(0, l.size() - 10), l.size())) {
			a.put(o("issue", is.no, "lucky_uid_count", is.countOf(is.winner), "lucky_number", is.lucky));
		}
		return ok("", a);
	}

	// ---- member

	/** One row per issue the user joined, latest join first; type all / underway / know. */
	private JSONObject record() {
		User u = shop.users.get(s("uid"));
		List<Issue> l = new ArrayList<>();
		for (int i = shop.joins.size() - 1; i >= 0; i--) {
			Join j = shop.joins.get(i);
			int st = j.issue.status();
			boolean wanted = s("type").equals("underway") ? st < 3 : !s("type").equals("know") || st == 3;
			if (j.user == u && wanted && !l.contains(j.issue)) {
				l.add(j.issue);
			}
		}
		JSONArray list = new JSONArray();
		for (Issue is : page(l)) {
			boolean drawn = is.status() == 3;
			Goods g = is.act.goods;
			list.put(o("status", is.status(), "aid", is.act.aid, "issue", is.no, "uid", u.uid, "is_sale", is.act.isSale,
					"goods_info", o("info", o("id", g.id, "title", g.title, "thumb", g.thumb, "price", g.price, "stock", g.stock)),
					"count", is.countOf(u), "number", is.codesOf(u), "need_count", is.need, "now_count", is.now,
					"progress", progress(is), "know_time", knowTime(is),
					"lucky_uid", drawn ? is.winner.uid : "", "lucky_name", drawn ? is.winner.nickname : "",
					"is_lucky", is.winner == u ? "1" : "0", "ship_status", "0"));
		}
		return ok("", o("list", list));
	}

	private JSONObject luckyRecord() {
		User u = shop.users.get(s("uid"));
		List<Issue> l = new ArrayList<>();
		for (Act t : shop.acts.values()) {
			for (Issue is : t.issues) {
				if (u != null && is.winner == u) {
					l.add(is);
				}
			}
		}
		l.sort(Comparator.comparingLong((Issue is) -> -is.drawAt));
		JSONArray list = new JSONArray();
		for (Issue is : page(l)) {
			Goods g = is.act.goods;
			list.put(o("aid", is.act.aid, "issue", is.no, "count", is.countOf(u), "goods_id", g.id, "goods_title", g.title,
					"goods_thumb", g.thumb, "goods_price", g.price, "lucky_name", u.nickname, "lucky_number", is.lucky,
					"ship_status", "0"));
		}
		return ok("", o("list", list));
	}

	/** type 1: unused and unexpired; type 2: used or expired. */
	private JSONObject voucherRecord() {
		User u = me();
		List<Voucher> l = new ArrayList<>();
		for (Voucher v : u.vouchers) {
			if ((v.status == 1 && v.expire > now) == s("type").equals("1")) {
				l.add(v);
			}
		}
		JSONArray a = new JSONArray();
		for (Voucher v : page(l)) {
			a.put(o("id", v.id, "voucher_id", v.t.id, "status", v.status, "name", v.t.name, "amount", v.t.amount,
					"reach_amount", v.t.reach, "range", v.t.range, "valid_time", Shop.text(v.expire).substring(0, 16),
					"create_time", v.created / 1000, "can_use_time", v.created / 1000, "expire_time", v.expire / 1000));
		}
		return ok("", a);
	}

	// ---- orders and payment

	private JSONObject activityCreate() {
		User u = me();
		Act t = act();
		Issue is = t.current();
		if (!s("issue").equals(String.valueOf(is.no))) {
			throw new Fail("1", "本期活动已结束,为您跳转新的一期");
		}
		long count = num("count", 0);
		if (count < 1) {
			throw new Fail("1", "请输入参与人次");
		}
		if (count > is.need - is.now) {
			throw new Fail("1", "本期参与剩余人次不足");
		}
		Order o = newOrder(u, "share");
		o.issue = is;
		o.count = count;
		o.money = count * t.price;
		o.voucher = shop.bestVoucher(u, t.aid, o.money, now);
		o.pay = Math.max(0, o.money - (o.voucher == null ? 0 : o.voucher.t.amount));
		JSONObject d = o("order_id", o.id, "goods_title", t.goods.title, "order_money", o.money,
				"is_money", u.money > 0 ? "1" : "0", "money", u.money, "use_money", Math.min(u.money, o.pay),
				"is_voucher", o.voucher == null ? "0" : "1");
		if (o.voucher != null) {
			put(d, "voucher_data", o("id", o.voucher.id, "amount", o.voucher.t.amount, "name", o.voucher.t.name));
		}
		return ok("", d);
	}

	private Order newOrder(User u, String kind) {
		Order o = new Order();
		o.id = shop.nextId();
		o.kind = kind;
		o.user = u;
		o.created = now;
		shop.orders.put(o.id, o);
		return o;
	}

	/**
	 * The user's pending order order_id, or without one the user's latest pending share order
	 * with the aid, issue and count sent (any, for each one not sent).
	 */
	private Order pending(User u) {
		Order found = null;
		for (Order o : shop.orders.values()) {
			boolean wanted = s("order_id").isEmpty() ? o.kind.equals("share") && sent("aid", o.issue.act.aid)
					&& sent("issue", o.issue.no) && sent("count", o.count) : o.id.equals(s("order_id"));
			if (o.user == u && wanted && o.status == 1 && o.payStatus == 0) {
				found = o;
			}
		}
		if (found == null) {
			throw new Fail("1", "订单不存在或已支付");
		}
		return found;
	}

	/** Marks o paid: shares become joins with lucky codes, a recharge raises the balance. */
	private List<String> settle(Order o) {
		o.payStatus = 1;
		if (o.voucher != null) {
			o.voucher.status = 2;
		}
		if (o.kind.equals("recharge")) {
			o.user.money += o.money;
		} else if (o.kind.equals("share")) {
			return shop.buy(o.user, o.issue.act, o.count, now);
		}
		return new ArrayList<>();
	}

	private JSONObject pay() {
		User u = me();
		Order o = pending(u);
		if (s("channel").equals("balance")) {
			if (o.kind.equals("recharge")) {
				throw new Fail("1", "充值请使用微信支付");
			}
			if (u.money < o.pay) {
				throw new Fail("1", "余额不足");
			}
			u.money -= o.pay;
			List<String> codes = settle(o);
			return ok("支付成功", o("order_id", o.id, "money", u.money, "number", codes));
		}
		if (s("channel").equals("wechat")) {
			u.wechat = o;
			// No unified order is placed with WeChat Pay here: appid and partnerid are fixed,
			// prepayid is "wx" plus the order id, and sign is the fixed "stub". WeChat Pay itself
			// issues the prepay id and checks a signature over these fields.
			return ok("", o("order_id", o.id, "appid", "WECHAT_APP_ID", "partnerid", "1900000000",
					"prepayid", "wx" + o.id, "noncestr", Long.toHexString(shop.random.nextLong()),
					"timestamp", now / 1000, "package", "Sign=WXPay", "sign", "stub"));
		}
		throw new Fail("1", "不支持的支付方式");
	}

	/** Settles the user's payment pending at WeChat and answers the pay_box dialog. */
	private JSONObject payCallback() {
		User u = me();
		Order o = u.wechat;
		u.wechat = null;
		if (o == null || o.status != 1 || o.payStatus != 0) {
			return envelope("1", "没有待确认的支付", o("is_register_voucher", "1", "pay_box", payBox("没有待确认的支付")));
		}
		List<String> codes = settle(o);
		String content = o.kind.equals("recharge") ? "充值成功，余额" + u.money + "欢乐豆"
				: o.kind.equals("share") ? "支付成功，云购码 " + String.join(" ", codes) : "支付成功";
		return ok("支付成功", o("is_register_voucher", "0", "pay_box", payBox(content)));
	}

	private static JSONObject payBox(String content) {
		return o("content", content, "left_but", "返回首页", "right_but", "查看记录", "right_status", "1", "right_url", "");
	}

	private JSONObject rechargeCreate() {
		User u = me();
		long money = num("money", 0);
		if (money < 1) {
			throw new Fail("1", "请输入充值金额");
		}
		Order o = newOrder(u, "recharge");
		o.money = o.pay = money;
		return ok("", o("order_id", o.id));
	}

	private JSONObject orderStep() {
		User u = me();
		Goods g = goods();
		Voucher v = shop.bestVoucher(u, null, g.price, now);
		Address a = defaultAddress(u);
		JSONObject d = o("goods_title", g.title, "goods_price", g.price, "goods_thumb", g.thumb,
				"is_voucher", v == null ? "0" : "1", "order_money", g.price - (v == null ? 0 : v.t.amount),
				"address_id", a == null ? "" : a.id, "is_default", a == null ? "0" : "1",
				"ship_realname", a == null ? "" : a.consignee, "ship_mobile", a == null ? "" : a.mobile,
				"ship_address", a == null ? "" : shop.addressText(a));
		if (v != null) {
			// type 2 is 满{reach_amount}减{amount}, as CanUseFragment shows it
			put(d, "voucher_data", o("id", v.id, "name", v.t.name, "type", v.t.reach > 0 ? "2" : "1",
					"amount", v.t.amount, "reach_amount", v.t.reach));
		}
		return ok("", d);
	}

	private JSONObject orderCreate() {
		User u = me();
		Goods g = goods();
		long count = num("count", 0);
		if (count < 1) {
			throw new Fail("1", "请输入购买数量");
		}
		Address a = null;
		for (Address x : u.addresses) {
			if (x.id.equals(s("address_id"))) {
				a = x;
			}
		}
		if (a == null) {
			throw new Fail("1", "请选择收货地址");
		}
		Order o = newOrder(u, "goods");
		o.goods = g;
		o.count = count;
		o.money = count * g.price;
		for (Voucher v : u.vouchers) {
			if (v.id.equals(s("voucher_id")) && v.status == 1 && v.expire > now && v.t.reach <= o.money) {
				o.voucher = v;
				v.status = 2;
			}
		}
		o.pay = Math.max(0, o.money - (o.voucher == null ? 0 : o.voucher.t.amount));
		o.shipName = a.consignee;
		o.shipMobile = a.mobile;
		o.shipAddress = shop.addressText(a);
		return ok("", o("order_id", o.id));
	}

	/** Goods orders, newest first; type "" all, 1 unpaid, 2 paid not shipped, 3 shipped. */
	private JSONObject orderList() {
		User u = me();
		String type = s("type");
		List<Order> l = new ArrayList<>();
		for (Order o : shop.orders.values()) {
			boolean wanted = type.equals("1") ? o.status == 1 && o.payStatus == 0
					: type.equals("2") ? o.payStatus == 1 && o.shipStatus == 0
					: !type.equals("3") || o.payStatus == 1 && o.shipStatus == 1;
			if (o.user == u && o.kind.equals("goods") && wanted) {
				l.add(0, o);
			}
		}
		JSONArray list = new JSONArray();
		for (Order o : page(l)) {
			list.put(o("id", o.id, "status", o.status, "pay_status", o.payStatus, "ship_status", o.shipStatus,
					"create_time", o.created / 1000, "goods_id", o.goods.id, "goods_title", o.goods.title,
					"goods_thumb", o.goods.thumb, "goods_price", o.goods.price, "count", o.count, "ture_money", o.pay));
		}
		return ok("", o("list", list));
	}

	private Order myGoodsOrder(User u) {
		Order o = shop.orders.get(s("order_id"));
		if (o == null || o.user != u || !o.kind.equals("goods")) {
			throw new Fail("1", "订单不存在");
		}
		return o;
	}

	private JSONObject orderInfo() {
		Order o = myGoodsOrder(me());
		return ok("", o("goods_title", o.goods.title, "goods_thumb", o.goods.thumb,
				"order", o("goods_id", o.goods.id, "goods_price", o.goods.price, "count", o.count,
						"create_time", o.created / 1000, "ture_money", o.pay, "status", o.status,
						"pay_status", o.payStatus, "ship_status", o.shipStatus),
				"ship", o("order_id", o.id, "ship_realname", o.shipName, "ship_mobile", o.shipMobile,
						"ship_address", o.shipAddress)));
	}

	/** Closes an unpaid order and gives its voucher back. */
	private JSONObject cancel() {
		User u = me();
		Order o = shop.orders.get(s("order_id"));
		if (o == null || o.user != u || o.status != 1 || o.payStatus != 0) {
			throw new Fail("1", "订单无法关闭");
		}
		o.status = -1;
		if (o.voucher != null) {
			o.voucher.status = 1;
		}
		return ok("订单已关闭", new JSONObject());
	}

	// ---- addresses

	private static Address defaultAddress(User u) {
		for (Address a : u.addresses) {
			if (a.isDefault) {
				return a;
			}
		}
		return null;
	}

	private Address myAddress(User u) {
		for (Address a : u.addresses) {
			if (a.id.equals(s("id"))) {
				return a;
			}
		}
		throw new Fail("1", "地址不存在");
	}

	private JSONObject addressRow(Address a) {
		String[] r = shop.region(a.areaId);
		return o("id", a.id, "consignee", a.consignee, "mobile", a.mobile, "area_id", a.areaId, "province", r[0],
				"city", r[1], "area", r[2], "addressDetails", a.street, "address", shop.addressText(a),
				"is_default", a.isDefault ? "1" : "0");
	}

	private JSONObject addressLists() {
		User u = me();
		JSONArray a = new JSONArray();
		Address d = defaultAddress(u);
		if (d != null) {
			a.put(addressRow(d));
		}
		for (Address x : u.addresses) {
			if (x != d) {
				a.put(addressRow(x));
			}
		}
		return ok("", a);
	}

	private JSONObject addressAdd() {
		Address a = shop.addAddress(me(), s("consignee"), s("mobile"), s("address"), s("area_id"));
		return ok("添加成功", o("id", a.id));
	}

	private JSONObject addressEdit() {
		Address a = myAddress(me());
		a.consignee = s("consignee");
		a.mobile = s("mobile");
		a.street = s("address");
		a.areaId = s("area_id");
		return ok("修改成功", new JSONObject());
	}

	private JSONObject setDefault() {
		User u = me();
		Address a = myAddress(u);
		for (Address x : u.addresses) {
			x.isDefault = x == a;
		}
		return ok("设置成功", new JSONObject());
	}

	private JSONObject addressDelete() {
		User u = me();
		Address a = myAddress(u);
		u.addresses.remove(a);
		if (a.isDefault && !u.addresses.isEmpty()) {
			u.addresses.get(0).isDefault = true;
		}
		return ok("删除成功", new JSONObject());
	}

	private JSONObject getDefault() {
		Address a = defaultAddress(me());
		if (a == null) {
			throw new Fail("1", "暂无默认地址");
		}
		return ok("", addressRow(a));
	}

	// ---- shows

	private JSONObject shows(String goodsId, String uid) {
		List<Show> l = new ArrayList<>();
		for (Show s : shop.shows) {
			if ((goodsId == null || s.issue.act.goods.id.equals(goodsId)) && (uid == null || s.user.uid.equals(uid))) {
				l.add(s);
			}
		}
		JSONArray list = new JSONArray();
		for (Show s : page(l)) {
			list.put(o("id", s.id, "uid", s.user.uid, "nickname", s.user.nickname, "avatar", s.user.avatar,
					"aid", s.issue.act.aid, "issue", s.issue.no, "goods_id", s.issue.act.goods.id,
					"goods_name", s.issue.act.goods.title, "desc", s.content, "photoInfo", s.photos,
					"create_time", s.created / 1000, "like_count", s.likes, "comment_count", s.comments));
		}
		return ok("", o("total", l.size(), "list", list));
	}

	/** A show of a prize the user won; pic is a base64 picture (or empty: the goods thumb is shown). */
	private JSONObject showAdd() {
		User u = me();
		Issue is = issue();
		if (is.winner != u) {
			throw new Fail("1", "只能晒自己获得的奖品");
		}
		Show s = shop.addShow(u, is, s("content"), now);
		if (s("pic").isEmpty()) {
			s.photos.add(is.act.goods.thumb);
		} else {
			String path = "show/" + s.id + ".png";
			shop.pictures.put(path, Base64.getMimeDecoder().decode(s("pic")));
			s.photos.add(path);
		}
		return ok("晒单成功", o("id", s.id));
	}

	// ---- shapes

	private JSONObject goodsInfo(Issue is) {
		Goods g = is.act.goods;
		return o("info", o("id", g.id, "title", g.title, "subtitle", g.subtitle, "thumb", g.thumb, "price", g.price,
				"stock", g.stock, "create_time", g.created / 1000, "status", is.status()), "photo_list", g.photos);
	}

	/** The common list item (index, guess, search, voucher_activity_list). */
	private JSONObject item(Issue is) {
		return o("aid", is.act.aid, "issue", is.no, "progress", progress(is), "need_count", is.need,
				"now_count", is.now, "is_sale", is.act.isSale, "defaults", is.act.defaults, "price", is.act.price,
				"goods_info", goodsInfo(is));
	}

	private JSONArray items(List<Issue> l) {
		JSONArray a = new JSONArray();
		for (Issue is : l) {
			a.put(item(is));
		}
		return a;
	}

	/** details / continue_shop: one issue, with join_info for the uid sent. */
	private JSONObject detail(Issue is) {
		JSONObject info = o("aid", is.act.aid, "issue", is.no, "need_count", is.need, "now_count", is.now,
				"progress", progress(is), "create_time", is.created / 1000, "know_time", knowTime(is));
		if (is.status() == 3) {
			User w = is.winner;
			put(info, "avatar", w.avatar);
			put(info, "nickname", w.nickname);
			put(info, "ip", w.ip);
			put(info, "count", String.valueOf(is.countOf(w)));
			put(info, "lucky_number", is.lucky);
			put(info, "lucky_uid", w.uid);
		}
		User me = shop.users.get(s("uid"));
		long mine = me == null ? 0 : is.countOf(me);
		JSONObject d = o("status", is.status(), "price", is.act.price, "defaults", is.act.defaults,
				"goods_info", goodsInfo(is), "info", info,
				"join_info", o("count", mine == 0 ? "" : mine, "number", me == null ? new ArrayList<>() : is.codesOf(me)));
		if (!is.joins.isEmpty()) {
			Map<User, Long> per = new LinkedHashMap<>();
			for (Join j : is.joins) {
				per.merge(j.user, j.count, Long::sum);
			}
			User most = Collections.max(per.entrySet(), Map.Entry.comparingByValue()).getKey();
			put(d, "most", o("uid", most.uid, "nickname", most.nickname, "avatar", most.avatar, "count", per.get(most)));
			User first = is.joins.get(0).user;
			User last = is.joins.get(is.joins.size() - 1).user;
			put(d, "first", o("uid", first.uid, "nickname", first.nickname, "avatar", first.avatar));
			put(d, "last", o("uid", last.uid, "nickname", last.nickname, "avatar", last.avatar));
		}
		return d;
	}

	private static String progress(Issue is) {
		return BigDecimal.valueOf(is.now * 100.0 / is.need).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}

	/** ms left while counting down, the draw time as text once drawn, "0" while selling. */
	private String knowTime(Issue is) {
		int st = is.status();
		return st == 1 ? "0" : st == 2 ? String.valueOf(is.drawAt - now) : Shop.text(is.drawAt);
	}

	// ---- request helpers

	private String s(String key) {
		String v = p.get(key);
		return v == null ? "" : v.trim();
	}

	/** Whether key was not sent, or was sent as value. */
	private boolean sent(String key, Object value) {
		return s(key).isEmpty() || s(key).equals(String.valueOf(value));
	}

	private long num(String key, long def) {
		try {
			return s(key).isEmpty() ? def : Long.parseLong(s(key));
		} catch (NumberFormatException e) {
			throw new Fail("1", "参数错误: " + key);
		}
	}

	/** The logged-in user named by uid + sign. */
	private User me() {
		User u = shop.users.get(s("uid"));
		if (u == null || !u.sign.equals(s("sign"))) {
			throw new Fail("2", "请先登录");
		}
		return u;
	}

	private User byMobile(String mobile) {
		for (User u : shop.users.values()) {
			if (u.mobile.equals(mobile)) {
				return u;
			}
		}
		return null;
	}

	private Act act() {
		Act t = shop.acts.get(s("aid"));
		if (t == null) {
			throw new Fail("1", "活动不存在");
		}
		return t;
	}

	private Issue issue() {
		Act t = act();
		long no = num("issue", 0);
		if (no < 1 || no > t.issues.size()) {
			throw new Fail("1", "该期不存在");
		}
		return t.issues.get((int) no - 1);
	}

	private Goods goods() {
		Goods g = shop.goods.get(s("goods_id"));
		if (g == null) {
			throw new Fail("1", "商品不存在");
		}
		return g;
	}

	/** 1-based page of limit items (default 10); empty past the end. */
	private <T> List<T> page(List<T> all) {
		long page = Math.max(1, num("page", 1));
		long limit = Math.max(1, num("limit", 10));
		long from = (page - 1) * limit;
		if (from >= all.size()) {
			return new ArrayList<>();
		}
		return all.subList((int) from, (int) Math.min(all.size(), from + limit));
	}

	// ---- JSON

	private static JSONObject ok(String message, Object data) {
		return envelope("0", message, data);
	}

	private static JSONObject envelope(String error, String message, Object data) {
		return o("error", error, "message", message, "data", data);
	}

	/** An object of key/value pairs; scalars become strings, lists of strings arrays. */
	static JSONObject o(Object... kv) {
		JSONObject j = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) {
			put(j, (String) kv[i], kv[i + 1]);
		}
		return j;
	}

	static void put(JSONObject j, String key, Object v) {
		try {
			if (v instanceof Collection) {
				JSONArray a = new JSONArray();
				for (Object x : (Collection<?>) v) {
					a.put(String.valueOf(x));
				}
				v = a;
			} else if (!(v instanceof JSONObject || v instanceof JSONArray)) {
				v = String.valueOf(v);
			}
			j.put(key, v);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
