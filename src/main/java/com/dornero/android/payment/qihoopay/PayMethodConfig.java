/*
 * Loads the payment method list from an encrypted asset when constructed. The asset holds a JSON
 * array of DES-encrypted chunks, which are decrypted in order, joined, URL-decoded and then parsed
 * as XML by a SAX handler. Each method element becomes a PaymentMethod stored both in an id-keyed
 * SparseArray and in an ordered list, and the two hold the same objects. A parse failure,
 * including one caused by decryption falling back to an empty string, escapes the constructor as a
 * RuntimeException, so a config object only exists with its methods loaded.
 */
package com.dornero.android.payment.qihoopay;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.privebex.lib.config.LogConfig;
import com.privebex.lib.util.FileUtils;
import com.s1.lib.utils.DesUtils;
import com.privebex.lib.bean.PaymentMethod;

import java.io.StringReader;
import java.net.URLDecoder;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

final class PayMethodConfig {

    /**
     * Key passed to DesUtils.decrypt for every chunk; the static block fills it once, before any
     * config object can be built.
     */
    private static StringBuilder decryptKey = new StringBuilder();
    static {
        decryptKey.append("DES_KEY_PLACEHOLDER");
    }

    /**
     * Built by the constructor, so every new PayMethodConfig reads, decrypts and parses the asset
     * again.
     */
    private PayMethodParser config;
    private Context context;

    public PayMethodConfig(Context context) {
        this.context = context;
        // Must come after the context assignment: the inner parser reads the asset through this
        // outer context while it is still being constructed, so swapping these two lines would
        // hand a null context to the asset reader.
        config = new PayMethodParser("skynet/payment/jointpay/string/joint_payment_config.xml");
    }

    /**
     * Adds the same object to both collections. A repeated methodId replaces the map entry but
     * appends a second list entry.
     */
    private void addMethod(PaymentMethod method) {
        config.getMethodsById().put(method.methodId, method);
        config.getMethodList().add(method);
    }

    private ArrayList<PaymentMethod> getMethodList() {
        return config.getMethodList();
    }

    /**
     * 更新method
     */
    private void updateMethod(PaymentMethod method) {
        // Copies only the three order flags: first onto the map entry with the same methodId, then
        // onto the list entry that equals the argument by equals(). With no match in either place
        // nothing changes, and all other fields keep their loaded values.
        PaymentMethod dstMethod = config.getMethodsById().get(method.methodId);
        if (dstMethod != null) {
            dstMethod.needCreateOrderAfterPaid = method.needCreateOrderAfterPaid;
            dstMethod.needCreateOrderFromServer = method.needCreateOrderFromServer;
            dstMethod.needGenerateOrder = method.needGenerateOrder;
        }

        if (config.getMethodList().contains(method)) {
            int targetIndex = config.getMethodList().indexOf(method);
            dstMethod = config.getMethodList().get(targetIndex);
            dstMethod.needCreateOrderAfterPaid = method.needCreateOrderAfterPaid;
            dstMethod.needCreateOrderFromServer = method.needCreateOrderFromServer;
            dstMethod.needGenerateOrder = method.needGenerateOrder;
        }
    }

    /**
     * SparseArray.get returns null for a missing key, so this is null when the config defines no
     * method with id 133.
     */
    public final PaymentMethod getMethod(int paychannel) {
        return config.getMethodsById().get(133);
    }

    /**
     * Does all its parsing inside its constructor, so both collections are complete once
     * construction returns; elements other than method are passed over.
     */
    private final class PayMethodParser extends DefaultHandler {

        /**
         * internal use map object
         */
        private SparseArray<PaymentMethod> methodsById;

        /**
         * payment list
         */
        private ArrayList<PaymentMethod> methodList;

        PayMethodParser(String filename) {
            methodsById = new SparseArray<PaymentMethod>();
            methodList = new ArrayList<PaymentMethod>();
            try {
                SAXParserFactory factory = SAXParserFactory.newInstance();
                SAXParser xmlParser = factory.newSAXParser();
                
                // The XML is not read from the asset directly: it is decrypted into a string first
                // and then wrapped in a reader.
                String raw = decryptConfig(context, filename);
                InputSource input = new InputSource(new StringReader(raw));

                xmlParser.parse(input, this);
            } catch (Exception e) {
                e.printStackTrace();
                // Also catches the RuntimeExceptions thrown from startElement for a bad methodId
                // or flag, so callers see only this filename message after the printed stack
                // trace.
                throw new RuntimeException(filename + " can not be parsed");
            }
        }

        /**
         * 解密
         */
        private String decryptConfig(Context context, String filename) {
            // Returns an empty string both for an empty asset and for any exception during
            // decoding; the parser then fails on the empty input.
            String result = FileUtils.readAsset(context, filename);
            if (!result.equals("")) {
                try {
                    JSONArray jsonArr = new JSONArray(result);
                    StringBuilder jsonBuilder = new StringBuilder();
                    int length = jsonArr.length();
                    // Each array element is decrypted on its own and the plain texts are appended
                    // in array order, so reordering the chunks changes the resulting XML.
                    for (int i = 0; i < length; i++) {
                        String encryptedContent = jsonArr.getString(i);
                        String description = DesUtils.decrypt(
                                decryptKey.toString(),
                                encryptedContent);
                        jsonBuilder.append(description);
                    }
                    // URL-decoding runs once on the joined text, so an escape split across two
                    // chunks still decodes; the one-argument decode uses the platform default
                    // charset.
                    String ret = URLDecoder.decode(jsonBuilder.toString());
                    if (LogConfig.DEBUG) {
                        Log.i("DES", filename + ":" + ret);
                    }
                    return ret;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return "";
        }

        public final SparseArray<PaymentMethod> getMethodsById() {
            return methodsById;
        }

        public final ArrayList<PaymentMethod> getMethodList() {
            return methodList;
        }

        @Override
        public final void startElement(String uri, String localName, String qName, Attributes attributes)
                throws SAXException {

            super.startElement(uri, localName, qName, attributes);

            if (qName.equals("method")) {

                PaymentMethod method = new PaymentMethod();

                method.pluginName = attributes.getValue("pluginName");

                method.description = attributes.getValue("description");

                // required
                method.methodId = Integer.valueOf(attributes.getValue("methodId"));

                // The methodId read just above must be present and numeric; otherwise
                // Integer.valueOf throws and the whole parse is aborted.
                method.methodLabelStringId = attributes.getValue("methodLabelStringId");

                method.payConfigKey = attributes.getValue("payConfigKey");

                // Boolean attributes are turned on only by "true" in any letter case or by "1";
                // anything else, including a missing attribute, leaves the default.
                String needGenerateOrder = attributes.getValue("needGenerateOrder");
                if ("true".equalsIgnoreCase(needGenerateOrder) || "1".equals(needGenerateOrder)) {
                    method.needGenerateOrder = true;
                }

                String needCreateOrderFromServer = attributes
                        .getValue("needCreateOrderFromServer");
                if ("true".equalsIgnoreCase(needCreateOrderFromServer)
                        || "1".equals(needCreateOrderFromServer)) {
                    method.needCreateOrderFromServer = true;
                }

                String needCreateOrderAfterPaid = attributes.getValue("needCreateOrderAfterPaid");
                if ("true".equalsIgnoreCase(needCreateOrderAfterPaid)
                        || "1".equals(needCreateOrderAfterPaid)) {
                    method.needCreateOrderAfterPaid = true;
                }

                String needRelatedApk = attributes.getValue("needRelatedApk");
                if ("true".equalsIgnoreCase(needRelatedApk) || "1".equals(needRelatedApk)) {
                    method.needRelatedApk = true;
                }

                method.relatedApkPackage = attributes.getValue("relatedApkPackage");

                String needSimFilter = attributes.getValue("needSimFilter");
                if ("true".equalsIgnoreCase(needSimFilter) || "1".equals(needSimFilter)) {
                    method.needSimFilter = true;
                }

                String needNetworkFilter = attributes.getValue("needNetworkFilter");
                if ("true".equalsIgnoreCase(needNetworkFilter) || "1".equals(needNetworkFilter)) {
                    method.needNetworkFilter = true;
                }

                String needSelfFilter = attributes.getValue("needSelfFilter");
                if ("true".equalsIgnoreCase(needSelfFilter) || "1".equals(needSelfFilter)) {
                    method.needSelfFilter = true;
                }

                String needProductTypeFilter = attributes.getValue("needProductTypeFilter");
                // This comparison is case-sensitive, so only lowercase "true" or "1" turns the
                // flag on.
                if ("true".equals(needProductTypeFilter) || "1".equals(needProductTypeFilter)) {
                    method.needProductTypeFilter = true;
                }

                String needSmsFilter = attributes.getValue("needSmsFilter");
                if ("true".equalsIgnoreCase(needSmsFilter) || "1".equals(needSmsFilter)) {
                    method.needSmsFilter = true;
                }

                String showIfPayListAllowed = attributes.getValue("showIfPayListAllowed");
                if ("true".equalsIgnoreCase(showIfPayListAllowed)
                        || "1".equals(showIfPayListAllowed)) {
                    method.showIfPayListAllowed = true;
                }

                method.supportedSimType = attributes.getValue("supportedSimType");

                method.supportedProductType = attributes.getValue("supportedProductType");

                String addIfNoMethods = attributes.getValue("addIfNoMethods");
                if ("true".equalsIgnoreCase(addIfNoMethods) || "1".equals(addIfNoMethods)) {
                    method.addIfNoMethods = true;
                }

                // Optional numbers are set only when present, but a non-numeric value throws and
                // aborts parsing.
                String mPriority = attributes.getValue("priority");
                if (!TextUtils.isEmpty(mPriority)) {
                    method.priority = Integer.valueOf(mPriority);
                }

                // required
                String flag = attributes.getValue("flag");
                // The flag is read as hex after its first two characters are dropped, so "0x1F"
                // gives 31; a missing, too short or non-hex value becomes the invalid-flag error.
                try {
                    method.flag = Long.valueOf(flag.substring(2), 16);
                } catch (Exception e) {
                    throw new RuntimeException("no flag or invalid flag for method "
                            + method.methodId);
                }

                String showPaidNotify = attributes.getValue("showPaidNotify");
                if ("true".equalsIgnoreCase(showPaidNotify) || "1".equals(showPaidNotify)) {
                    method.showPaidNotify = true;
                }

                // The daily and monthly limits, and their test variants, keep their defaults when
                // absent.
                String limitDay = attributes.getValue("limitDay");
                if (!TextUtils.isEmpty(limitDay)) {
                    method.limitDay = Float.valueOf(limitDay);
                }
                String limitMonth = attributes.getValue("limitMonth");
                if (!TextUtils.isEmpty(limitMonth)) {
                    method.limitMonth = Float.valueOf(limitMonth);
                }
                String testLimitDay = attributes.getValue("testLimitDay");
                if (!TextUtils.isEmpty(testLimitDay)) {
                    method.testLimitDay = Float.valueOf(testLimitDay);

                }
                String testLimitMonth = attributes.getValue("testLimitMonth");
                if (!TextUtils.isEmpty(testLimitMonth)) {
                    method.testLimitMonth = Float.valueOf(testLimitMonth);
                }

                method.iconNormal = attributes.getValue("iconNormal");
                method.iconOnClick = attributes.getValue("iconOnClick");

                // Inverted from the other flags: a method is enabled unless the attribute is
                // "false" in any letter case or "0".
                String isEnabled = attributes.getValue("isEnabled");
                if ("false".equalsIgnoreCase(isEnabled) || "0".equals(isEnabled)) {
                    method.isEnabled = false;
                } else {
                    method.isEnabled = true;
                }

                // Both collections hold the same object, so a change made through the map also
                // shows in the list.
                methodsById.put(method.methodId, method);
                methodList.add(method);
            }
        }
    }

}
