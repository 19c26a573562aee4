package stub.backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The backend stand-in's in-memory state (users, goods, activities and their issues, joins with
 * lucky codes, orders, addresses, vouchers, shows) and its lottery rule, loaded from seed.json.
 */
final class Shop {
	static final TimeZone ZONE = TimeZone.getTimeZone("Asia/Shanghai");
	static final long DAY = 86400000L;

	final long drawDelay;
	final JSONObject config;
	final JSONObject regions;
	final Map<String, Goods> goods = new LinkedHashMap<>();
	final Map<String, Act> acts = new LinkedHashMap<>();
	final Map<String, User> users = new LinkedHashMap<>();
	final Map<String, Template> templates = new LinkedHashMap<>();
	final Map<String, Order> orders = new LinkedHashMap<>();
	final List<Join> joins = new ArrayList<>();
	final List<Show> shows = new ArrayList<>();
	final Map<String, byte[]> pictures = new HashMap<>();
	/** purpose + ":" + mobile → code. */
	final Map<String, String> sms = new HashMap<>();
	final Map<String, String> lastSms = new HashMap<>();
	final Random random = new Random();
	private int seq = 1000;

	static final class Goods {
		String id, title, subtitle, thumb;
		JSONArray photos;
		long price, stock, created;
	}

	/** An activity: a goods sold in successive issues of need shares at price each. */
	static final class Act {
		String aid, catId, isSale;
		Goods goods;
		long price, need;
		int defaults;
		final List<Issue> issues = new ArrayList<>();

		Issue current() {
			return issues.get(issues.size() - 1);
		}
	}

	static final class Issue {
		Act act;
		int no;
		long need, now, created, full, drawAt;
		String lucky;
		User winner;
		final List<Join> joins = new ArrayList<>();
		/** The codes not sold yet, shuffled. */
		List<String> codes;

		/** 1 selling, 2 sold out and counting down, 3 drawn. */
		int status() {
			return winner != null ? 3 : now < need ? 1 : 2;
		}

		long countOf(User u) {
			long n = 0;
			for (Join j : joins) {
				if (j.user == u) {
					n += j.count;
				}
			}
			return n;
		}

		List<String> codesOf(User u) {
			List<String> c = new ArrayList<>();
			for (Join j : joins) {
				if (j.user == u) {
					c.addAll(j.codes);
				}
			}
			return c;
		}
	}

	static final class Join {
		String id;
		User user;
		Issue issue;
		long count, time;
		List<String> codes;
	}

	static final class User {
		String uid, mobile, password, sign, nickname, avatar, ip, channel = "";
		long money;
		boolean rewarded;
		/** The order whose WeChat payment is pending, settled by pay_callback. */
		Order wechat;
		final List<Address> addresses = new ArrayList<>();
		final List<Voucher> vouchers = new ArrayList<>();
	}

	static final class Address {
		String id, consignee, mobile, street, areaId;
		boolean isDefault;
	}

	static final class Template {
		String id, name, range;
		long amount, reach;
		int days;
		boolean newUser;
		/** The aids it applies to; empty = all. */
		JSONArray aids;
	}

	static final class Voucher {
		String id;
		Template t;
		int status = 1;
		long created, expire;
	}

	/** kind "share" (shares of an issue), "goods" (direct purchase) or "recharge". */
	static final class Order {
		String id, kind, shipName = "", shipMobile = "", shipAddress = "";
		User user;
		Issue issue;
		Goods goods;
		long count, money, pay, created;
		Voucher voucher;
		int status = 1, payStatus, shipStatus;
	}

	static final class Show {
		String id, content;
		User user;
		Issue issue;
		List<String> photos = new ArrayList<>();
		long created, likes, comments;
	}

	Shop(long drawDelay) {
		this.drawDelay = drawDelay;
		try (InputStream in = Shop.class.getResourceAsStream("seed.json")) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; ) {
				b.write(buf, 0, n);
			}
			JSONObject seed = new JSONObject(new String(b.toByteArray(), StandardCharsets.UTF_8));
			config = seed.getJSONObject("config");
			regions = seed.getJSONObject("regions");
			load(seed);
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("seed.json", e);
		}
	}

	String nextId() {
		return String.valueOf(++seq);
	}

	private void load(JSONObject seed) throws JSONException {
		long now = System.currentTimeMillis();
		JSONArray a = seed.getJSONArray("goods");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Goods g = new Goods();
			g.id = o.getString("id");
			g.title = o.getString("title");
			g.subtitle = o.getString("subtitle");
			g.thumb = o.getString("thumb");
			g.photos = o.getJSONArray("photo_list");
			g.price = o.getLong("price");
			g.stock = o.getLong("stock");
			g.created = time(o.getString("create_time"));
			goods.put(g.id, g);
		}
		a = seed.getJSONArray("activities");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Act t = new Act();
			t.aid = o.getString("aid");
			t.goods = goods.get(o.getString("goods_id"));
			t.price = o.getLong("price");
			t.need = t.goods.price / t.price;
			t.catId = o.getString("cat_id");
			t.isSale = o.getString("is_sale");
			t.defaults = o.getInt("defaults");
			acts.put(t.aid, t);
			open(t, time(o.getString("start")));
		}
		a = seed.getJSONArray("voucher_templates");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Template t = new Template();
			t.id = o.getString("voucher_id");
			t.name = o.getString("name");
			t.range = o.getString("range");
			t.amount = o.getLong("amount");
			t.reach = o.getLong("reach_amount");
			t.days = o.getInt("days");
			t.newUser = o.getBoolean("new_user");
			t.aids = o.getJSONArray("aids");
			templates.put(t.id, t);
		}
		a = seed.getJSONArray("users");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			User u = new User();
			u.uid = o.getString("uid");
			u.mobile = o.getString("mobile");
			u.password = o.getString("password");
			u.sign = o.getString("sign");
			u.nickname = o.getString("nickname");
			u.avatar = o.getString("avatar");
			u.ip = o.getString("ip");
			u.money = o.getLong("money");
			u.rewarded = o.getBoolean("rewarded");
			users.put(u.uid, u);
			JSONArray ad = o.getJSONArray("addresses");
			for (int k = 0; k < ad.length(); k++) {
				JSONObject x = ad.getJSONObject(k);
				addAddress(u, x.getString("consignee"), x.getString("mobile"), x.getString("address"), x.getString("area_id"));
			}
			JSONArray vs = o.getJSONArray("vouchers");
			for (int k = 0; k < vs.length(); k++) {
				JSONObject x = vs.getJSONObject(k);
				Voucher v = grant(u, templates.get(x.getString("voucher_id")), now - 5 * DAY);
				v.expire = now + x.getLong("expires_in_days") * DAY;
				v.status = x.getInt("status");
			}
		}
		a = seed.getJSONArray("joins");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			buy(users.get(o.getString("uid")), acts.get(o.getString("aid")), o.getLong("count"), time(o.getString("time")));
		}
		settle(now);
		a = seed.getJSONArray("shows");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Issue is = acts.get(o.getString("aid")).issues.get(o.getInt("issue") - 1);
			Show s = addShow(is.winner, is, o.getString("content"), time(o.getString("time")));
			JSONArray p = o.getJSONArray("photoInfo");
			for (int k = 0; k < p.length(); k++) {
				s.photos.add(p.getString(k));
			}
			s.likes = o.getLong("like_count");
			s.comments = o.getLong("comment_count");
		}
	}

	/** Opens the next issue of t; its codes are 10000001..10000000+need in a shuffled order. */
	Issue open(Act t, long time) {
		Issue is = new Issue();
		is.act = t;
		is.no = t.issues.size() + 1;
		is.need = t.need;
		is.created = time;
		is.codes = new ArrayList<>();
		for (long c = 1; c <= is.need; c++) {
			is.codes.add(String.valueOf(10000000 + c));
		}
		Collections.shuffle(is.codes, new Random(Long.parseLong(t.aid) * 1000 + is.no));
		t.issues.add(is);
		return is;
	}

	/**
	 * Sells count shares of t's current issue to u at time; when an issue sells out the rest goes
	 * to the next one, which opens at once. Returns the lucky codes given.
	 */
	List<String> buy(User u, Act t, long count, long time) {
		List<String> got = new ArrayList<>();
		while (count > 0) {
			Issue is = t.current();
			int n = (int) Math.min(count, is.need - is.now);
			Join j = new Join();
			j.id = nextId();
			j.user = u;
			j.issue = is;
			j.count = n;
			j.time = time;
			List<String> take = is.codes.subList(is.codes.size() - n, is.codes.size());
			j.codes = new ArrayList<>(take);
			take.clear();
			is.joins.add(j);
			joins.add(j);
			is.now += n;
			count -= n;
			got.addAll(j.codes);
			if (is.now == is.need) {
				is.full = time;
				is.drawAt = time + drawDelay;
				is.lucky = luckyCode(is);
				open(t, time);
			}
		}
		return got;
	}

	/**
	 * The fixed rule: the sum of the last 50 join times site-wide (as HHmmssSSS numbers, up to the
	 * one that sold the issue out), mod need_count, plus 10000001.
	 */
	private String luckyCode(Issue is) {
		long sum = 0;
		Calendar c = Calendar.getInstance(ZONE);
		for (int i = Math.max(0, joins.size() - 50); i < joins.size(); i++) {
			c.setTimeInMillis(joins.get(i).time);
			sum += c.get(Calendar.HOUR_OF_DAY) * 10000000L + c.get(Calendar.MINUTE) * 100000L
					+ c.get(Calendar.SECOND) * 1000L + c.get(Calendar.MILLISECOND);
		}
		return String.valueOf(sum % is.need + 10000001);
	}

	/** Draws every sold-out issue whose time has come: the winner holds the lucky code. */
	void settle(long now) {
		for (Act t : acts.values()) {
			for (Issue is : t.issues) {
				if (is.status() == 2 && is.drawAt <= now) {
					for (Join j : is.joins) {
						if (j.codes.contains(is.lucky)) {
							is.winner = j.user;
						}
					}
				}
			}
		}
	}

	Voucher grant(User u, Template t, long now) {
		Voucher v = new Voucher();
		v.id = nextId();
		v.t = t;
		v.created = now;
		v.expire = now + t.days * DAY;
		u.vouchers.add(v);
		return v;
	}

	/** Gives the new-user red packets once. */
	void reward(User u, long now) {
		u.rewarded = true;
		for (Template t : templates.values()) {
			if (t.newUser) {
				grant(u, t, now);
			}
		}
	}

	/** The user's best usable voucher for an order of money on activity aid (null aid: goods), or null. */
	Voucher bestVoucher(User u, String aid, long money, long now) {
		Voucher best = null;
		for (Voucher v : u.vouchers) {
			boolean fits = aid == null || applies(v.t, aid);
			if (v.status == 1 && v.expire > now && v.t.reach <= money && fits && (best == null || v.t.amount > best.t.amount)) {
				best = v;
			}
		}
		return best;
	}

	/** Whether voucher template t may be used on activity aid. */
	static boolean applies(Template t, String aid) {
		for (int i = 0; i < t.aids.length(); i++) {
			if (t.aids.optString(i).equals(aid)) {
				return true;
			}
		}
		return t.aids.length() == 0;
	}

	Address addAddress(User u, String consignee, String mobile, String street, String areaId) {
		Address a = new Address();
		a.id = nextId();
		a.consignee = consignee;
		a.mobile = mobile;
		a.street = street;
		a.areaId = areaId;
		a.isDefault = u.addresses.isEmpty();
		u.addresses.add(a);
		return a;
	}

	/** province, city, area names of an area code, or of a city code with area "" ("" each when unknown). */
	String[] region(String areaId) {
		JSONArray r = regions.optJSONArray(areaId);
		if (r != null) {
			return new String[] {r.optString(0), r.optString(1), r.optString(2)};
		}
		for (Iterator<String> codes = regions.keys(); areaId.length() == 4 && codes.hasNext(); ) {
			String code = codes.next();
			if (code.startsWith(areaId)) {
				r = regions.optJSONArray(code);
				return new String[] {r.optString(0), r.optString(1), ""};
			}
		}
		return new String[] {"", "", ""};
	}

	String addressText(Address a) {
		String[] r = region(a.areaId);
		return r[0] + (r[1].equals(r[0]) ? "" : r[1]) + r[2] + a.street;
	}

	Show addShow(User u, Issue is, String content, long time) {
		Show s = new Show();
		s.id = nextId();
		s.user = u;
		s.issue = is;
		s.content = content;
		s.created = time;
		shows.add(0, s);
		return s;
	}

	/** Parses "yyyy-MM-dd HH:mm:ss[.SSS]" (Asia/Shanghai). */
	static long time(String s) {
		try {
			return format(s.length() > 19 ? "yyyy-MM-dd HH:mm:ss.SSS" : "yyyy-MM-dd HH:mm:ss").parse(s).getTime();
		} catch (ParseException e) {
			throw new IllegalArgumentException(s, e);
		}
	}

	/** "yyyy-MM-dd HH:mm:ss.SSS", as join and draw times are shown. */
	static String text(long ms) {
		return format("yyyy-MM-dd HH:mm:ss.SSS").format(ms);
	}

	private static SimpleDateFormat format(String pattern) {
		SimpleDateFormat f = new SimpleDateFormat(pattern);
		f.setTimeZone(ZONE);
		return f;
	}
}
