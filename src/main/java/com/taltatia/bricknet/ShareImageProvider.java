/*
 * Serves one fixed file, shareimage.png in the app's cache directory, to other apps through
 * openFile, whatever path the URI names and whatever mode is asked; the descriptor returned is
 * always read-only. getType answers image/png for every URI. query and insert return null, and
 * delete and update return 0 without touching anything. onCreate needs no setup because the file
 * is located afresh on each open.
 */
package com.taltatia.bricknet;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Lends the image of the system share (cacheDir/shareimage.png) to the apps it is shared with, read-only, as
 * content://PACKAGE.share/shareimage.png.
 */
public class ShareImageProvider extends ContentProvider {
    static final String AUTHORITY_SUFFIX = ".share";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // If the image has not been written yet, ParcelFileDescriptor.open throws
        // FileNotFoundException, which reaches the app that asked for it.
        return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), "shareimage.png"),
                ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return "image/png";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
