package com.s1.stub.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stands in for the user's hand on the screen, for the start (StartHost). Acts on the top shown dialog, or else the
 * front activity (the last one the start started that is not finishing, else the host activity): "type N TEXT" the Nth
 * text field, "click TEXT" the view that shows TEXT or has it as tag or content description (#ID by id; list rows by
 * item click; links of a web page), "press back|positive|negative" the back key or a button of an AlertDialog,
 * "page METHOD ARG..." a method of the JavaScript interface that the SDK added to the web view, as the page's script
 * calls it. Prints what the web views load (load(): pages of 127.0.0.1 are fetched for the view's client) and the
 * started activities finishing (show()).
 */
final class Screen {
    /** The app's activities that the start started, in order. */
    static final List<Activity> started = new ArrayList<Activity>();
    private static final Map<Object, Object[]> seen = new WeakHashMap<Object, Object[]>();
    private static final Pattern LINK = Pattern.compile("<a\\s[^>]*href=\"([^\"]*)\"[^>]*>(.*?)</a>", Pattern.DOTALL);

    private Screen() {
    }

    static boolean handles(String command) {
        return command.matches("type|click|press|page");
    }

    /** The front activity: the last one the start started that is not finishing, else the given one. */
    static Activity front(Activity fallback) {
        Activity front = fallback;
        for (Activity c : started) {
            front = c.isFinishing() || c.isDestroyed() ? front : c;
        }
        return front;
    }

    static void run(String[] words, Activity host) throws Exception {
        Dialog dialog = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            dialog = d.isShowing() ? d : dialog;
        }
        Activity front = front(host);
        View root = (dialog != null ? dialog.getWindow() : front.getWindow()).getDecorView();
        String on = dialog != null ? "dialog " + dialog.getClass().getSimpleName() : front.getClass().getSimpleName();
        String arg = words.length > 1 ? words[1] : "";
        String rest = words.length > 2 ? String.join(" ", Arrays.asList(words).subList(2, words.length)) : "";
        if (words[0].equals("press") && arg.equals("back")) {
            boolean handled = false;
            for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
                handled |= dialog != null ? dialog.dispatchKeyEvent(key) : front.dispatchKeyEvent(key);
            }
            System.out.println("< back key to " + on + (handled ? "" : ": not handled"));
        } else if (words[0].equals("press")) {
            Button button = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(
                    arg.equals("negative") ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_POSITIVE) : null;
            if (button == null) {
                System.out.println("< no dialog button to press");
            } else {
                button.performClick();
            }
        } else if (words[0].equals("type")) {
            List<EditText> fields = views(root, EditText.class, false);
            int n = arg.matches("\\d+") ? Integer.parseInt(arg) : 0;
            if (n < 1 || n > fields.size()) {
                System.out.println("< no text field " + arg + " on " + on + " (" + fields.size() + " showing)");
            } else {
                fields.get(n - 1).setText(rest);
            }
        } else if (words[0].equals("click")) {
            String text = words.length > 2 ? arg + " " + rest : arg;
            if (!click(root, text)) {
                List<String> labels = new ArrayList<String>();
                for (View v : views(root, View.class, false)) {
                    if (v.isClickable() && !(v instanceof ViewGroup)) {
                        labels.add(label(v));
                    }
                }
                System.out.println("< no view showing " + text + " on " + on + "; clickable: " + labels);
            }
        } else {
            page(root, on, arg, Arrays.asList(words).subList(Math.min(2, words.length), words.length));
        }
    }

    /** Clicks the view, list row or page link that shows the text; false when there is none. */
    private static boolean click(View root, String text) {
        for (View v : views(root, View.class, false)) {
            if (v instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v;
                Adapter adapter = list.getAdapter();
                for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                    View row = list.getChildAt(i - list.getFirstVisiblePosition());
                    row = row != null ? row : adapter.getView(i, null, list);
                    if (views(row, View.class, false).stream().anyMatch(r -> shows(r, text))) {
                        list.performItemClick(row, i, adapter.getItemId(i));
                        return true;
                    }
                }
            } else if (shows(v, text) && !inList(v)) {
                View target = v;
                while (!target.isClickable() && target.getParent() instanceof View && target != root) {
                    target = (View) target.getParent();
                }
                if (target.isClickable()) {
                    target.performClick();
                    return true;
                }
            } else if (v instanceof WebView && shadowOf((WebView) v).getLastLoadData() != null) {
                String data = shadowOf((WebView) v).getLastLoadData().data;
                Matcher link = LINK.matcher("base64".equals(shadowOf((WebView) v).getLastLoadData().encoding)
                        ? new String(Base64.decode(data, Base64.DEFAULT), StandardCharsets.UTF_8) : data);
                while (link.find()) {
                    if (text.equals(link.group(1)) || text.equals(link.group(2).replaceAll("<[^>]*>", "").trim())) {
                        WebView web = (WebView) v;
                        WebViewClient client = shadowOf(web).getWebViewClient();
                        if (client == null || !client.shouldOverrideUrlLoading(web, link.group(1))) {
                            web.loadUrl(link.group(1));
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static boolean inList(View v) {
        for (Object p = v.getParent(); p instanceof View; p = ((View) p).getParent()) {
            if (p instanceof AdapterView) {
                return true;
            }
        }
        return false;
    }

    private static boolean shows(View v, String text) {
        return (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
                || text.equals(String.valueOf(v.getTag())) || text.equals(String.valueOf(v.getContentDescription()))
                || text.equals("#" + v.getId());
    }

    private static String label(View v) {
        String text = v instanceof TextView ? ((TextView) v).getText().toString() : "";
        text = text.length() == 0 && v instanceof TextView && ((TextView) v).getHint() != null
                ? ((TextView) v).getHint().toString() : text;
        return text.length() > 0 ? text : v.getTag() != null ? String.valueOf(v.getTag())
                : v.getContentDescription() != null ? String.valueOf(v.getContentDescription()) : "#" + v.getId();
    }

    /** Calls the page's JavaScript interface method with the words as the script passes them. */
    private static void page(View root, String on, String name, List<String> args) throws Exception {
        List<String> names = new ArrayList<String>();
        for (WebView web : views(root, WebView.class, true)) {
            Map<String, Object> interfaces = ReflectionHelpers.getField(Shadow.extract(web), "javascriptInterfaces");
            for (Map.Entry<String, Object> js : interfaces.entrySet()) {
                for (Method m : js.getValue().getClass().getMethods()) {
                    if (!m.isAnnotationPresent(JavascriptInterface.class)) {
                        continue;
                    }
                    names.add(js.getKey() + "." + m.getName());
                    Class<?>[] types = m.getParameterTypes();
                    List<String> words = new ArrayList<String>(args.subList(0, Math.min(args.size(), types.length)));
                    if (types.length > 0 && args.size() > types.length) {
                        words.set(types.length - 1, String.join(" ", args.subList(types.length - 1, args.size())));
                    }
                    if (m.getName().equals(name) && types.length == words.size()) {
                        Object[] values = new Object[types.length];
                        for (int i = 0; i < values.length; i++) {
                            values[i] = types[i] == int.class ? Integer.valueOf(words.get(i)) : words.get(i);
                        }
                        System.out.println("< page " + js.getKey() + "." + name + "(" + String.join(", ", words) + ")");
                        m.invoke(js.getValue(), values);
                        return;
                    }
                }
            }
        }
        System.out.println("< no page method " + name + " with " + args.size() + " argument(s) on " + on
                + "; page methods: " + names);
    }

    @SuppressWarnings("unchecked")
    static <T extends View> List<T> views(View v, Class<T> type, boolean hidden) {
        List<T> found = new ArrayList<T>();
        if (hidden || v.getVisibility() == View.VISIBLE) {
            if (type.isInstance(v)) {
                found.add((T) v);
            }
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) v).getChildAt(i), type, hidden));
            }
        }
        return found;
    }

    /** Prints what the shown web views loaded or ran since the last look, and the started activities finishing. */
    static void show() {
        List<View> roots = new ArrayList<View>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                roots.add(d.getWindow().getDecorView());
            }
        }
        for (Activity c : started) {
            roots.add(c.getWindow().getDecorView());
            if (c.isFinishing() && seen.put(c, new Object[0]) == null) {
                System.out.println("  [activity] " + c.getClass().getSimpleName() + " finishing");
            }
        }
        for (View root : roots) {
            for (WebView web : views(root, WebView.class, true)) {
                String url = shadowOf(web).getLastLoadedUrl();
                String script = shadowOf(web).getLastEvaluatedJavascript();
                Object[] before = seen.put(web, new Object[] {url, script});
                // Each load passes a new string, so one loaded twice is seen twice.
                if (url != null && (before == null || before[0] != url)) {
                    load(web, url);
                }
                if (script != null && (before == null || before[1] != script)) {
                    System.out.println("  [page script] " + script);
                }
            }
        }
    }

    /**
     * Loads a page of this machine as the web view would, for its client: page started, a redirect (unless the client
     * takes it over) or page finished. It runs no script; a page that cannot be loaded is only printed.
     */
    private static void load(WebView web, String url) {
        if (!url.startsWith("http://127.0.0.1")) {
            System.out.println("  [page] " + url + (url.startsWith("http") ? " (not loaded: not this machine)" : ""));
            return;
        }
        WebViewClient client = shadowOf(web).getWebViewClient();
        try {
            HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
            http.setInstanceFollowRedirects(false);
            int code = http.getResponseCode();
            String location = http.getHeaderField("Location");
            http.disconnect();
            System.out.println("  [page] " + url + " (" + code + ")");
            if (client != null) {
                client.onPageStarted(web, url, null);
            }
            if (location != null && (client == null || !client.shouldOverrideUrlLoading(web, location))) {
                web.loadUrl(location);
                seen.put(web, new Object[] {shadowOf(web).getLastLoadedUrl(), seen.get(web)[1]});
                load(web, location);
            } else if (location == null && code < 400 && client != null) {
                client.onPageFinished(web, url);
            }
        } catch (IOException e) {
            System.out.println("  [page] " + url + " (not loaded: " + e + ")");
        }
    }
}
