/*
 * Shares a local image file through the Android share chooser. FeedPostWithImage moves onto the UI
 * thread of the activity given to setActivity, which must be set first. initShareIntent then
 * copies the image into the cache directory under a fixed name and builds an ACTION_SEND intent.
 * The intent points at a content URI on the ShareImageProvider authority, and read access is
 * granted to every app that can handle it. Finally the chooser is started.
 */
package com.taltatia.bricknet;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class AndroidSocialService
{
    private static Activity s_activity = null;
    
    private static native void FeedPostResultNative( int status);
	
    //status constants
    private static int SOCIALPOSTSTATUS_UNKNOWN = 0;
    private static int SOCIALPOSTSTATUS_CANCELLED = 1;
    private static int SOCIALPOSTSTATUS_SUCCESS = 2;
    
    /**
     * picture is read as a local file path and message becomes the share text; the share itself
     * runs later on the UI thread, so this returns before anything is shown.
     */
    public static void FeedPostWithImage(
    										final String message, final String link,
    										final String picture, final String name, 
    										final String caption, final String description) {
        s_activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                initShareIntent(picture, message);
                 
            }
            
        });
    }
    
    public static void copy(File inputFile, File outputFile) throws IOException
    {        
        InputStream in = new FileInputStream(inputFile);
        OutputStream out = new FileOutputStream(outputFile);

        // Transfer bytes from in to out
        byte[] buf = new byte[1024];
        int len;
        // read returns -1 at end of file, which ends the loop, and each write copies only the len
        // bytes actually read into the 1024-byte buffer.
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
        
        
    }
    
    private static void initShareIntent(String path, String message) {

        File photoFile = new File(path);
        // The fixed name means each share overwrites the cached image of the one before, so only
        // one shared image exists at a time.
        File newFile = new File(s_activity.getCacheDir(), "shareimage.png");

        try
        {
            AndroidSocialService.copy(photoFile, newFile);
        }
        catch (IOException e)
        {
            // A failed copy is printed and nothing is shared, rather than an image left at newFile
            // by an earlier share.
            e.printStackTrace();
            return;
        }
        
        Intent intent = new Intent();
        // The false argument makes the file readable by all users, not only the owner; the result
        // is only logged.
        boolean setReadableSucceeded = newFile.setReadable(true, false);
        Log.i("com.taltatia.mortar.AndroidSocialService", "Sharing image from path: " + path + ", exists: " + newFile.exists() + ", setReadableSucceeded: " + setReadableSucceeded);
        // Other apps may not open a file:// URI: the image goes out through ShareImageProvider.
        Uri uri = Uri.parse("content://" + s_activity.getPackageName() + ShareImageProvider.AUTHORITY_SUFFIX + "/" + newFile.getName());
        intent.setAction( Intent.ACTION_SEND );
        intent.putExtra( Intent.EXTRA_TEXT, message);
        intent.putExtra( Intent.EXTRA_STREAM, uri );
        intent.setType("image/png");
        
        //need to explicitly grant permission for the uri to the applications in the share chooser
        final List<ResolveInfo> resInfos = s_activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resInfo: resInfos)
        {
            String packageName = resInfo.activityInfo.packageName;
            Log.i("com.taltatia.mortar.AndroidSocialService", "Granting permission to: " + packageName);
            //Grant permission to the application
            s_activity.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        
        // The chooser is shown on every share, even when one app is the only match.
        s_activity.startActivity( Intent.createChooser( intent, "send" ) );
        
    }

    /**
     * Must run before FeedPostWithImage, which calls runOnUiThread on this activity.
     */
    public static void setActivity(Activity activity) {
        s_activity = activity;
    }
    

}
