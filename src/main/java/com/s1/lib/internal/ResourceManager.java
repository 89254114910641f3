package com.s1.lib.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.privebex.lib.util.LogUtil;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

/** Asset resources: string tables at assets/dir/type/file shared by all instances, and drawables found by file name in registered dirs. */
public class ResourceManager {
    private static final String TAG = "ResourceManager";
    private static final Map<String, String> STRINGS = new ConcurrentHashMap<String, String>();
    private static ResourceManager shared;

    private final Context context;
    private final List<String> pendingFiles = new ArrayList<String>();
    private final List<String> drawableDirs = new ArrayList<String>();

    public ResourceManager(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    /** The shared instance, with the core string table loaded. */
    public static synchronized ResourceManager getInstance(Context context) {
        if (shared == null) {
            shared = new ResourceManager(context);
            shared.addResources("skynet/core", "string", new String[]{"values.xml"});
            shared.load();
        }
        return shared;
    }

    /** Registers string table files assets/dir/type/file for the next {@link #load()}. */
    public synchronized void addResources(String dir, String type, String[] files) {
        if (files == null) return;
        for (String f : files) pendingFiles.add(dir + "/" + type + "/" + f);
    }

    /** Registers asset dirs dir/type searched by {@link #getDrawable(String)}, in the given order. */
    public synchronized void addResources(String dir, String[] types) {
        if (types == null) return;
        for (String t : types) drawableDirs.add(dir + "/" + t);
    }

    /** Parses the registered string tables into the shared table. */
    public synchronized void load() {
        for (String path : pendingFiles) parse(path);
        pendingFiles.clear();
    }

    private void parse(String path) {
        try (InputStream in = context.getAssets().open(path)) {
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                    .getElementsByTagName("string");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element e = (Element) nodes.item(i);
                String name = e.getAttribute("name");
                if (name.length() > 0) STRINGS.put(name, e.getTextContent());
            }
        } catch (Exception e) {
            LogUtil.warn(TAG, "cannot load string table " + path + ": " + e);
        }
    }

    /** The loaded string, or the key itself when no table defines it. */
    public String getString(String key) {
        String v = key == null ? null : STRINGS.get(key);
        return v != null ? v : key;
    }

    /** A BitmapDrawable for the file name from the first registered dir holding it, or null. */
    public Drawable getDrawable(String fileName) {
        List<String> dirs;
        synchronized (this) {
            dirs = new ArrayList<String>(drawableDirs);
        }
        for (String dir : dirs) {
            try (InputStream in = context.getAssets().open(dir + "/" + fileName)) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap != null) return new BitmapDrawable(context.getResources(), bitmap);
            } catch (Exception e) {
                // not in this dir
            }
        }
        return null;
    }
}
