/*
 * Plain holder with accessors only. Counts, price, progress and flags are all Strings, so a caller
 * must parse or compare text, and a field never set stays null. countdown and endTime are the only
 * longs and id the only int. The class changes none of them after their setters run.
 */
package com.elvorix.yiyuanpay.entiites;

/**
 * One participation record of the "my records" and lucky-record lists; uid holds the goods aid.
 */
public class NoJieXiaoEnties {

	private String name;
	private String pic;
	private String issue;
	/**
	 * join_number, all_number, count, surplus and progress are held separately. The class enforces
	 * no sum or ratio among them, and each keeps exactly what its setter was given.
	 */
	private String join_number;
	private String all_number;
	private String count;
	private String progress;
	private String uid;
	/**
	 * A field separate from uid. Nothing here copies one into the other, so code that fills one
	 * leaves the other null unless it sets both.
	 */
	private String aid;
	private String is_sale;
	private String status;
	/**
	 * is_lucky, is_sale and is_touch are strings rather than booleans, so a test must compare
	 * text, much as PayActivity tests its own flags with equals or contains.
	 */
	private String is_lucky;
	private String winner;
	private String surplus;
	private String is_touch;
	private String kj;
	private String ship_status;
	private String price;
	/**
	 * A String, apart from the int id below; the two are unrelated fields in this class.
	 */
	private String ids;
	/**
	 * Matches the countdown and endTime pair of JieXiaoListViewItemEnties in type. Neither value
	 * moves on its own, because only the setters change them.
	 */
	private long countdown;
	private long endTime;
	private int id;
	private String know_time;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getIssue() {
		return issue;
	}

	public void setIssue(String issue) {
		this.issue = issue;
	}

	public String getJoin_number() {
		return join_number;
	}

	public void setJoin_number(String join_number) {
		this.join_number = join_number;
	}

	public String getAll_number() {
		return all_number;
	}

	public void setAll_number(String all_number) {
		this.all_number = all_number;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getProgress() {
		return progress;
	}

	public void setProgress(String progress) {
		this.progress = progress;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public String getIs_sale() {
		return is_sale;
	}

	public void setIs_sale(String is_sale) {
		this.is_sale = is_sale;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getIs_lucky() {
		return is_lucky;
	}

	public void setIs_lucky(String is_lucky) {
		this.is_lucky = is_lucky;
	}

	public String getWinner() {
		return winner;
	}

	public void setWinner(String winner) {
		this.winner = winner;
	}

	public String getSurplus() {
		return surplus;
	}

	public void setSurplus(String surplus) {
		this.surplus = surplus;
	}

	public String getIs_touch() {
		return is_touch;
	}

	public void setIs_touch(String is_touch) {
		this.is_touch = is_touch;
	}

	public String getKj() {
		return kj;
	}

	public void setKj(String kj) {
		this.kj = kj;
	}

	public String getShip_status() {
		return ship_status;
	}

	public void setShip_status(String ship_status) {
		this.ship_status = ship_status;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getIds() {
		return ids;
	}

	public void setIds(String ids) {
		this.ids = ids;
	}

	public long getCountdown() {
		return countdown;
	}

	public void setCountdown(long countdown) {
		this.countdown = countdown;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getKnow_time() {
		return know_time;
	}
}
