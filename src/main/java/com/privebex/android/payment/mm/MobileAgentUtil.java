package com.privebex.android.payment.mm;

import android.app.Activity;
import android.content.Context;

import com.chinaMobile.MobileAgent;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Reads the MobileAgent channel id from mmiap.xml on the classpath, and wraps MobileAgent
 * lifecycle calls behind an enabled flag.
 */
public final class MobileAgentUtil {

    private static final String CONFIG_FILE_NAME = "mmiap.xml";

    private static String channelCache;

    /**
     * Gets the channel id of MobileAgent.
     * 
     * @return the channel id of MobileAgent in literal type.
     */
    public static String getChannel(Context context) {
        // cache the channel id from config file.
        if (channelCache != null) {
            return channelCache;
        }

        // A missing file makes readAssetText return null; getBytes then throws, and the catch
        // below returns null. Only a parse that finds a channel element fills the cache, so
        // failures are retried on the next call.
        String channelId = null;
        String mmiapAsset = readAssetText(CONFIG_FILE_NAME, context);
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            byte[] xmlBytes = mmiapAsset.getBytes();
            InputStream inputStream = new ByteArrayInputStream(xmlBytes);
            // getBytes uses the platform default charset, which is UTF-8 on Android, so it matches
            // the encoding declared here.
            parser.setInput(inputStream, "utf-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_TAG:
                    String nodeName = parser.getName();
                    // If several channel elements exist, the last one wins.
                    if ("channel".equals(nodeName)) {
                        channelId = parser.nextText();
                        channelCache = channelId;
                    }
                    break;
                default:
                    break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            channelCache = null;
            return null;
        } catch (Exception e) {
            channelCache = null;
            return null;
        }

        return channelId;
    }

    private static String readAssetText(String fileName, Context context) {
        String result;

        // Loaded as a classpath resource through the context class's class loader, not through
        // AssetManager.
        InputStream is = context.getClass().getClassLoader()
                .getResourceAsStream(fileName);
        if (is == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        BufferedReader bufReader = null;
        try {
            bufReader = new BufferedReader(new InputStreamReader(is));

            // readLine drops line breaks and nothing is added back, so "<a>\n<b>" becomes
            // "<a><b>". The loop also ends as soon as ready() reports no buffered data. A read
            // error returns whatever text was collected so far.
            while (bufReader.ready()) {
                builder.append(bufReader.readLine());
            }
            bufReader.close();
        } catch (Exception e) {
            if (null != bufReader) {
                try {
                    bufReader.close();
                } catch (Exception e2) {

                }
            }
        } finally {
            if (null != bufReader) {
                try {
                    bufReader.close();
                } catch (Exception e) {

                }
            }
        }

        result = builder.toString();

        return result;
    }

    /**
     * Calls the <code>onResume()</code> method of MobileAgent for statistics.
     * <p>
     * Note: it won't take any effect if MobileAgent is not enabled.
     * 
     * @param activity
     *            the calling activity.
     * @param mobileAgentEnabled
     *            whether Mobile Agent is enabled.
     */
    public static void resumeMobileAgent(final Activity activity,
            final boolean mobileAgentEnabled) {
        if (mobileAgentEnabled) {
            MobileAgent.onResume(activity);
        }
    }

    /**
     * Calls the <code>init()</code> method of MobileAgent for initialize.
     * <p>
     * Note: it won't take any effect if MobileAgent is not enabled.
     * 
     * @param context
     *            the context.
     * @param appId
     *            the application id.
     * @param mobileAgentEnabled
     *            whether Mobile Agent is enabled.
     */
    public static void initMobileAgent(final Context context,
            final String appId, final boolean mobileAgentEnabled) {
        // The channel comes from getChannel and may be null. Reflection failures are only printed.
        if (mobileAgentEnabled) {
            String channelId = getChannel(context);
            try {
                Class<?> c = Class.forName("com.chinaMobile.MobileAgent");
                Method m = c.getDeclaredMethod("init", new Class[] {Context.class, String.class, String.class});
                m.invoke(null, new Object[] {context, appId, channelId});

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Calls the <code>onPause()</code> method of MobileAgent for statistics.
     * <p>
     * Note: it won't take any effect if MobileAgent is not enabled.
     * 
     * @param activity
     *            the calling activity.
     * @param mobileAgentEnabled
     *            whether Mobile Agent is enabled.
     */
    public static void pauseMobileAgent(final Activity activity,
            final boolean mobileAgentEnabled) {
        if (mobileAgentEnabled) {
            MobileAgent.onPause(activity);
        }
    }
}
