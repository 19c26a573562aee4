/*
 * Plain holder of one post's values, all kept as strings exactly as set. Each field has one getter
 * and one setter, with no checks, defaults or conversions. Counts and times stay text, so any
 * caller that compares or sums them must parse them itself.
 */
package com.elvorix.yiyuanpay.entiites;

/**
 * One show-off post (also used as a holder of a single picture URL).
 */
public class ShaDanItemEnties {

	/**
	 * Every field starts null and stays null until its setter runs, so a reader of an unset field
	 * gets null.
	 */
	private String name;
	private String content;
	private String mouth;
	/**
	 * The counts are text, not numbers; arithmetic or sorting on them needs parsing by the caller,
	 * which fails on non-numeric text.
	 */
	private String comment_count;
	private String like_count;
	/**
	 * When an instance only holds one picture, this may be the only field set, and every other
	 * getter returns null.
	 */
	private String pic;
	private String time;
	private String aid;
	private String goods_name;
	private String uid;
	private String id;
	private String photo_left;
	private String photo_center;
	private String issue;
	private String create_time;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getMouth() {
		return mouth;
	}

	public void setMouth(String mouth) {
		this.mouth = mouth;
	}

	public String getComment_count() {
		return comment_count;
	}

	public void setComment_count(String comment_count) {
		this.comment_count = comment_count;
	}

	public String getLike_count() {
		return like_count;
	}

	public void setLike_count(String like_count) {
		this.like_count = like_count;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPhoto_left() {
		return photo_left;
	}

	public void setPhoto_left(String photo_left) {
		this.photo_left = photo_left;
	}

	public String getPhoto_center() {
		return photo_center;
	}

	public void setPhoto_center(String photo_center) {
		this.photo_center = photo_center;
	}

	public String getIssue() {
		return issue;
	}

	public void setIssue(String issue) {
		this.issue = issue;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
}
