/*
 * Builds the registry of payment methods at construction by parsing an asset XML. Each element's
 * attributes are mapped onto PaymentMethod fields by reflection. Methods are held both in
 * insertion order and by id. Later registrations go through addMethod, and updateMethod copies the
 * order flags onto a method already known. A missing or malformed asset makes the constructor
 * throw.
 */
package com.privebex.android.payment.frame;

import android.content.Context;
import android.util.SparseArray;

import com.privebex.lib.bean.PaymentMethod;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

/** The payment methods this build knows: the <method> entries of privebex/payment/methods.xml and those registered at run time. */
class MethodManager {
    /**
     * Index by methodId. A duplicate id replaces the earlier entry here, while the list keeps
     * both.
     */
    private final SparseArray<PaymentMethod> byId = new SparseArray<PaymentMethod>();
    private final ArrayList<PaymentMethod> methods = new ArrayList<PaymentMethod>();

    MethodManager(Context context) {
        try (InputStream in = context.getAssets().open("privebex/payment/methods.xml")) {
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                    .getElementsByTagName("method");
            for (int i = 0; i < nodes.getLength(); i++) {
                addMethod(parse((Element) nodes.item(i)));
            }
        } catch (Exception e) {
            // Wrapped as unchecked so construction fails outright. An unknown attribute name and a
            // malformed number both end here.
            throw new RuntimeException("privebex/payment/methods.xml can not be parsed", e);
        }
    }

    /** Attributes are the PaymentMethod fields by name; booleans "true" or "1", flag hex "0x..", isEnabled true unless said. */
    private static PaymentMethod parse(Element element) throws Exception {
        PaymentMethod method = new PaymentMethod();
        // Set before the attributes are read so an isEnabled attribute can still turn it off.
        method.isEnabled = true;
        NamedNodeMap attrs = element.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            String name = attrs.item(i).getNodeName(), value = attrs.item(i).getNodeValue();
            // getField finds only public fields, so each attribute name must match a public
            // PaymentMethod field exactly. Otherwise NoSuchFieldException aborts the whole load.
            Field field = PaymentMethod.class.getField(name);
            Class<?> type = field.getType();
            // Booleans accept "true" in any case or "1", so "TRUE" gives true and "yes" gives
            // false. Long fields are parsed as hex after the first two characters are dropped, so
            // "0x10" gives 16.
            if (type == boolean.class) field.setBoolean(method, "true".equalsIgnoreCase(value) || "1".equals(value));
            else if (type == int.class) field.setInt(method, Integer.parseInt(value));
            else if (type == long.class) field.setLong(method, Long.parseLong(value.substring(2), 16));
            else if (type == float.class) field.setFloat(method, Float.parseFloat(value));
            else field.set(method, value);
        }
        return method;
    }

    PaymentMethod getMethod(int methodId) {
        // Returns null for an unknown id.
        return byId.get(methodId);
    }

    ArrayList<PaymentMethod> getMethods() {
        // Returns the live list rather than a copy, so callers also see later additions.
        return methods;
    }

    void addMethod(PaymentMethod method) {
        byId.put(method.methodId, method);
        methods.add(method);
    }

    /** Takes the order handling flags of the method with the same id. */
    void updateMethod(PaymentMethod method) {
        // An unknown id is ignored. Only the three order flags are copied, and the rest of the
        // target stays as it was loaded.
        PaymentMethod target = byId.get(method.methodId);
        if (target != null) {
            target.needCreateOrderAfterPaid = method.needCreateOrderAfterPaid;
            target.needCreateOrderFromServer = method.needCreateOrderFromServer;
            target.needGenerateOrder = method.needGenerateOrder;
        }
    }
}
