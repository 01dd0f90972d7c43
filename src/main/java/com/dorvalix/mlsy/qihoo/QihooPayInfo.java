/*
 * Mutable holder for one 360 pay order: all twelve fields are Strings with plain setters and no
 * checks, so a field never set reads back as null and a later set overwrites the earlier value.
 * One instance carries the order's values from the step that fills them to the step that reads
 * them, and every field except exchangeRate also has a getter.
 */
package com.dorvalix.mlsy.qihoo;

/**
 * 360 支付的订单信息：getQihooPay 填写，getPayIntent 读取。
 */
public class QihooPayInfo {
	private String qihooUserId;
	/**
	 * The amount is kept as text; the pay test expects the order intent's amount extra to read "6"
	 * when pay1 is given the number 6.
	 */
	private String moneyAmount;
	private String exchangeRate;
	private String productName;
	private String productId;
	private String notifyUri;
	private String appName;
	private String appUserName;
	private String appUserId;
	private String appExt1;
	private String appExt2;
	/**
	 * The pay test expects the app_order_id extra that reaches the SDK to be 32 characters long.
	 */
	private String appOrderId;

	public void setQihooUserId(String qihooUserId) {
		this.qihooUserId = qihooUserId;
	}

	public String getQihooUserId() {
		return qihooUserId;
	}

	public void setMoneyAmount(String moneyAmount) {
		this.moneyAmount = moneyAmount;
	}

	public String getMoneyAmount() {
		return moneyAmount;
	}

	public void setExchangeRate(String exchangeRate) {
		this.exchangeRate = exchangeRate;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductId() {
		return productId;
	}

	public void setNotifyUri(String notifyUri) {
		this.notifyUri = notifyUri;
	}

	public String getNotifyUri() {
		return notifyUri;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppUserName(String appUserName) {
		this.appUserName = appUserName;
	}

	public String getAppUserName() {
		return appUserName;
	}

	public void setAppUserId(String appUserId) {
		this.appUserId = appUserId;
	}

	public String getAppUserId() {
		return appUserId;
	}

	public void setAppExt1(String appExt1) {
		this.appExt1 = appExt1;
	}

	public String getAppExt1() {
		return appExt1;
	}

	public void setAppExt2(String appExt2) {
		this.appExt2 = appExt2;
	}

	public String getAppExt2() {
		return appExt2;
	}

	public void setAppOrderId(String appOrderId) {
		this.appOrderId = appOrderId;
	}

	public String getAppOrderId() {
		return appOrderId;
	}
}
