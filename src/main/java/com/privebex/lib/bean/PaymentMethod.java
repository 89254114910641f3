/*
 * Holds one payment method's settings as public mutable fields with no logic or defaults beyond
 * Java's. Whatever builds or reads a method sets and checks each field directly, so an unset
 * boolean reads as false and an unset String as null.
 */
package com.privebex.lib.bean;

/** A payment method as configured: plugin, limits, filters and order handling flags. */
public class PaymentMethod {
    public int methodId;
    public int priority;
    public long flag;
    /**
     * The limits are floats, like the _amount_paid column in LocalDatabase, so fractional amounts
     * such as 0.5 can be stored.
     */
    public float limitDay;
    public float limitMonth;
    public float testLimitDay;
    public float testLimitMonth;
    public String pluginName;
    public String description;
    public String methodLabelStringId;
    public String payConfigKey;
    public String relatedApkPackage;
    public String supportedSimType;
    public String supportedProductType;
    public String iconNormal;
    public String iconOnClick;
    public boolean needGenerateOrder;
    public boolean needCreateOrderFromServer;
    public boolean needCreateOrderAfterPaid;
    public boolean needRelatedApk;
    public boolean needSimFilter;
    public boolean needNetworkFilter;
    public boolean needSelfFilter;
    public boolean needProductTypeFilter;
    public boolean needSmsFilter;
    public boolean showIfPayListAllowed;
    public boolean addIfNoMethods;
    public boolean showPaidNotify;
    public boolean isEnabled;
}
