/*
 * Holds the string values of one payment order. QihooPayPlugin fills it from the state pay()
 * collected, then copies it field by field into the pay intent's bundle. No setter checks its
 * input, so any field may be null, and numeric values such as amount and rate stay as text.
 */
package com.dornero.android.payment.qihoopay;

public final class OrderInfo {

	/**
	 * Read from the login interface; buildPayOrder builds no order while it is empty.
	 */
	private String qihooUserId;
	/**
	 * Whole hundredths as text: pay() multiplies the price by 100 and truncates, so 2.5 becomes
	 * "250".
	 */
	private String amount;
	/**
	 * Shared exchange rate, which is "1" when none was set before pay().
	 */
	private String rate;
	private String productName;
	private String productId;
	private String productDesc;
	/**
	 * The server URL followed by the plugin's callback path.
	 */
	private String notifyUri;
	private String appName;
	private String appUserName;
	private String appUserId;
	/**
	 * The only field buildPayOrder copies without an emptiness check, so it may be null here.
	 */
	private String appExt1;
	/**
	 * The caller's order id, or a generated 24-character one; the same value is reported back as
	 * cpparam on success.
	 */
	private String appOrderId;
	private String sign;
	private String channel;
	private String[] extras;

	private void setExtras(String[] extras) {
		this.extras = extras;
	}

	private void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}

	private String[] getExtras() {
		return extras;
	}

	private String getProductDesc() {
		return productDesc;
	}

	private void setChannel(String channel) {
		this.channel = channel;
	}

	private String getChannel() {
		return channel;
	}

	private void setSign(String sign) {
		this.sign = sign;
	}

	private String getSign() {
		return sign;
	}

    public final String getQihooUserId() {
        return qihooUserId;
    }

	public final void setQihooUserId(String qihooUserId) {
		this.qihooUserId = qihooUserId;
	}

    public final String getAmount() {
        return amount;
    }

	public final void setAmount(String amount) {
		this.amount = amount;
	}

    public final String getAppName() {
        return appName;
    }

	public final void setAppName(String appName) {
		this.appName = appName;
	}

    public final String getAppUserName() {
        return appUserName;
    }

	public final void setAppUserName(String appUserName) {
		this.appUserName = appUserName;
	}

    public final String getAppUserId() {
        return appUserId;
    }

	public final void setAppUserId(String appUserId) {
		this.appUserId = appUserId;
	}

    public final String getProductName() {
        return productName;
    }

	public final void setProductName(String productName) {
		this.productName = productName;
	}

    public final String getProductId() {
        return productId;
    }

	public final void setProductId(String productId) {
		this.productId = productId;
	}

    public final String getNotifyUri() {
        return notifyUri;
    }

	public final void setNotifyUri(String notifyUri) {
		this.notifyUri = notifyUri;
	}

    public final String getRate() {
        return rate;
    }

	public final void setRate(String rate) {
		this.rate = rate;
	}

    public final String getAppExt1() {
        return appExt1;
    }

	public final void setAppExt1(String appExt1) {
		this.appExt1 = appExt1;
	}

    public final String getAppOrderId() {
        return appOrderId;
    }

	public final void setAppOrderId(String appOrderId) {
		this.appOrderId = appOrderId;
	}

}
