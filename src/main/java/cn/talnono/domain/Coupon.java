/*
 * Holds one coupon's fields and builds one from a JSON object with the org.json opt getters, so a
 * missing key gives an empty string, 0 or NaN instead of throwing. A coupon made by the no-arg
 * constructor keeps id 0, price 0.0 and the no-coupon title, and toString returns the title so a
 * list can show it directly.
 */
package cn.talnono.domain;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 优惠卷class
 */
public class Coupon implements Serializable {

	private static final long serialVersionUID = -1058775813860395762L;

	private long couponid=0;
	private String banxing;
	private String courseid;
	/**
	 * This title is what toString shows for a coupon from the no-arg constructor; parse always
	 * overwrites it, with an empty string when the key is absent.
	 */
	private String title="不使用优惠券";
	private String type;
	private double price=0.0;
	private String validtime;
	/**
	 * Neither constructor nor parse sets this flag, so it starts false until setTempUse is called.
	 */
	private boolean TempUse;

	public Coupon() {
	}

	public Coupon(long couponid, String banxing, String courseid,
			String title, String type, double price, String validtime) {
		this.couponid = couponid;
		this.banxing = banxing;
		this.courseid = courseid;
		this.title = title;
		this.type = type;
		this.price = price;
		this.validtime = validtime;
	}

	public long getCouponid() {
		return couponid;
	}

	public void setCouponid(long couponid) {
		this.couponid = couponid;
	}

	public String getBanxing() {
		return banxing;
	}

	public void setBanxing(String banxing) {
		this.banxing = banxing;
	}

	public String getCourseid() {
		return courseid;
	}

	public void setCourseid(String courseid) {
		this.courseid = courseid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getValidtime() {
		return validtime;
	}

	public void setValidtime(String validtime) {
		this.validtime = validtime;
	}

	public boolean isTempUse() {
		return TempUse;
	}

	public void setTempUse(boolean tempUse) {
		TempUse = tempUse;
	}

	@Override
	public String toString() {
		return getTitle();
	}

	public static Coupon parse(JSONObject jsonCoupon){
		Coupon coupon = new Coupon();
		coupon.setCouponid(jsonCoupon.optLong("couponid"));
		coupon.setTitle(jsonCoupon.optString("title"));
		coupon.setType(jsonCoupon.optString("type"));
		coupon.setPrice(jsonCoupon.optDouble("price"));
		coupon.setValidtime(jsonCoupon.optString("validtime"));
		coupon.setBanxing(jsonCoupon.optString("banxing"));
		coupon.setCourseid(jsonCoupon.optString("courseid"));
		return coupon;
	}

}
