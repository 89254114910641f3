/*
 * Static helpers for an SDK: they check network availability, pick or create a storage directory,
 * turn Unix-second timestamps into short Chinese relative labels, read device identifiers, and
 * hash strings to MD5 hex. readInstallationFile and writeInstallationFile use one fixed file name
 * in the app's internal files directory, so whatever string is written is what readCookieValue
 * later returns. getUUID concatenates the IMEI, MAC, Android ID and Define.URL_HOST and hashes the
 * result with MD5, giving a 32-character identifier that stays the same while those inputs do.
 */
package com.zl.bulogame.game.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.zl.bulogame.game.sdk.constant.Define;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Tools {
	
	/**
	 * Returns true only when a ConnectivityManager exists and its active network is present,
	 * available and connected; each check fetches the active network info again.
	 */
	public static boolean hasInternetConnection(Context context) {
		  ConnectivityManager connectivityManager = (ConnectivityManager) context
		    .getSystemService(Context.CONNECTIVITY_SERVICE);
		  if (connectivityManager == null) {
		   return false;
		  } else if (connectivityManager.getActiveNetworkInfo() == null
		    || !connectivityManager.getActiveNetworkInfo().isAvailable()) {
		   return false;
		  } else if (!connectivityManager.getActiveNetworkInfo().isConnected()) {
		   return false;
		  }
		  return true;
		 }
	
	/**
	 * 确保制定的路径存在，不存在则去创建
	 * @param dirPath
	 * @return true创建成功或者文件夹已经存在，false：创建失败
	 */
	public static boolean isFolderExist(String dirPath) {
		// 检查是否存在，不存在则去创建
		File cachePath = new File(dirPath);
		if (!cachePath.exists()) {
			// mkdirs also creates missing parent directories and returns false if any of them
			// cannot be made.
			return cachePath.mkdirs();
		}
		return true;
	}
	
	/**
	 * With external storage mounted, an empty type returns the storage root unchecked, and any
	 * other type returns "<root>/bulogame_sdk/<type>", created on demand, so "img" under /sdcard
	 * gives /sdcard/bulogame_sdk/img; without it, the app-private directory from getDir is used;
	 * null means the directory could not be created.
	 */
	public static String obtainDirPath(final Context ctx, final String type) {
		String path = null;
		boolean isMediaMount = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (isMediaMount) {
			if ("".equals(type)) {
				path = Environment.getExternalStorageDirectory()
						.getAbsolutePath();
			} else {
				path = Environment.getExternalStorageDirectory()
						.getAbsoluteFile() + "/bulogame_sdk" + "/" + type;
				if (isFolderExist(path)) {
					return path;
				}
				path = null;
			}
		} else {
			File file = ctx.getDir(type, Context.MODE_PRIVATE);
			if (isFolderExist(file.getAbsolutePath())) {
				path = file.getAbsolutePath();
			}
		}

		return path;
	}
	
	public static String formatTimeStampString(Context context, long when,
			boolean fullFormat) {

		// when is in seconds and Date needs milliseconds, so when=60 becomes 60000 ms after the
		// epoch; the deprecated Date getters below use the default time zone.
		Date when_date = new Date(when * 1000);
		Date now_date = new Date();

		if (fullFormat) {
			return new SimpleDateFormat("yyyy/MM/dd HH:mm")
					.format(when_date);
		}

		// A different calendar year drops the time and keeps a two-digit year, "yy/MM/dd".
		if (when_date.getYear() != now_date.getYear()) {
			return new SimpleDateFormat("yy/MM/dd").format(when_date);
		}

		if (when_date.getMonth() != now_date.getMonth()) {

			// getDay is the weekday, 0 for Sunday to 6 for Saturday, so the modulo lets a Saturday
			// the 31st match a Sunday the 1st, (6+1)%7 = 0; with the seven-day limit this labels
			// yesterday "昨天" across a month boundary.
			if ((when_date.getDay() + 1) % 7 == now_date.getDay()
					&& now_date.getTime() - when_date.getTime() < 7 * 24 * 60
							* 60 * 1000) {
				return "昨天 "
						+ new SimpleDateFormat("HH:mm").format(when_date);
			}

			// The same weekday test shifted by two labels the day before yesterday "前天" across a
			// month boundary.
			if ((when_date.getDay() + 2) % 7 == now_date.getDay()
					&& now_date.getTime() - when_date.getTime() < 7 * 24 * 60
							* 60 * 1000) {
				return "前天 "
						+ new SimpleDateFormat("HH:mm").format(when_date);
			}

			return new SimpleDateFormat("MM/dd HH:mm").format(when_date);

		}

		// Same year, month and day of month, so the time is labelled "今天" (today) with hours and
		// minutes.
		if (when_date.getDate() == now_date.getDate()) {

			if (now_date.getTime() - when_date.getTime() < 7 * 24 * 60 * 60
					* 1000) {
				return "今天 "
						+ new SimpleDateFormat("HH:mm").format(when_date);
			}

			return new SimpleDateFormat("MM/dd HH:mm").format(when_date);

		}

		// Within one month plain day-of-month arithmetic is enough: something on the 14th shown on
		// the 15th becomes "昨天 HH:mm".
		if (when_date.getDate() + 1 == now_date.getDate()
				&& now_date.getTime() - when_date.getTime() < 7 * 24 * 60 * 60
						* 1000) {

			return "昨天 " + new SimpleDateFormat("HH:mm").format(when_date);
		}

		if (when_date.getDate() + 2 == now_date.getDate()
				&& now_date.getTime() - when_date.getTime() < 7 * 24 * 60 * 60
						* 1000) {

			return "前天 " + new SimpleDateFormat("HH:mm").format(when_date);
		}
		// Older days of the current month, and future days, fall back to month, day and time.
		return new SimpleDateFormat("MM/dd HH:mm").format(when_date);
	}
	
	/**
	 * Simplified variant: full format, a two-digit-year date for other years, and otherwise "MM/dd
	 * HH:mm" on every remaining path, with no relative labels.
	 */
	public static String formatTimeStampStringSim(Context context, long when,
			boolean fullFormat) {

		Date when_date = new Date(when * 1000);
		Date now_date = new Date();

		if (fullFormat)
			return new SimpleDateFormat("yyyy/MM/dd HH:mm").format(when_date);
		if (when_date.getYear() != now_date.getYear()) {
			return new SimpleDateFormat("yy/MM/dd").format(when_date);
		}
		if (when_date.getMonth() != now_date.getMonth())
			return new SimpleDateFormat("MM/dd HH:mm").format(when_date);
		else if (when_date.getDay() == now_date.getDay()) {
			return new SimpleDateFormat("MM/dd HH:mm").format(when_date);
		} else {
			return new SimpleDateFormat("MM/dd HH:mm").format(when_date);
		}
	}
	
	/**
	 * 功能：获取手机标识
	 * @param context
	 * @return
	 */
	public static String getDeviceID(Context context) {
		// ANDROID_ID comes from the secure settings provider.
		return Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}
	
	/**
     * 获得手机IMEI
     * */
    public static String getIMEI(Context context){
        //手机IMEI
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // TelephonyManager.getDeviceId needs the READ_PHONE_STATE permission.
        return tm.getDeviceId();
    }
    
    public static String getLocalMacAddress(Context context) {
		 return GetLocalMacAddress.getMacFromDevice(5, context);
	 }
    
    final static public String getManufacturer() {
        return android.os.Build.MANUFACTURER;
    }
    
    /**
     * 功能：获取手机系统版本
     */
    public static String getPhoneOSVersion() {
        return android.os.Build.VERSION.RELEASE;
    }
    
    /**
     * 功能：获取当前手机型号
     */
    public static String getPhoneType() {
        return android.os.Build.MODEL;
    }
    
    /** 获得应用版本号 */
	public static String getAppVersionName(Context context) {
		String version = "";
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = pi.versionName;
			// A null or empty versionName, or a failed package lookup, which is logged, yields "".
			if (version == null || version.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}
		return version;
	}
	
	/**
	* 功能：MD5加密
	 */
	public static String MD5(String src) {
		// Stays null for null input or when no MD5 provider exists.
		String result = null;
		try {
			if (src != null){
				MessageDigest md5 = MessageDigest.getInstance("MD5");
				try {
					// If UTF-8 were unsupported, the digest would be taken over no input at all.
					md5.update(src.getBytes("UTF-8"));
				} catch (UnsupportedEncodingException e) {
					CrashHandler.e(e);
				}
				// Signum 1 makes the 16-byte digest a positive number, but toString(16) drops
				// leading zeros, so a digest starting with 0x0a gives 31 hex digits and the loop
				// pads it back to 32.
				result = new BigInteger(1, md5.digest()).toString(16);
			    
				while (result.length() < 32){
					result = "0" + result;
				}
			}
		} catch (NoSuchAlgorithmException e) {
			CrashHandler.e(e);
		}
		return result;
	}
	
	/**
	 * 获取本地的cookievalue
	 * @param context
	 * @return
	 */
	public static String readCookieValue(Context context) {
		// Any failure, including a missing file, collapses to an empty string.
		try {
			return readInstallationFile(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	public static String readInstallationFile(Context context)
			throws IOException {
		// Both branches read the same file in the internal files directory; this path throws
		// FileNotFoundException when the file is absent, which readCookieValue turns into "".
		if (!Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {

			FileInputStream in = context.openFileInput("gamesdk_sgrz_sdf8d8YdsfSK3i99dP8f.uid");
			ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
			int count = 0;
			byte[] buffer = new byte[1024];
			// Copies the stream in 1024-byte chunks until read returns -1; bytes are decoded with
			// the platform default charset.
			while ((count = in.read(buffer)) != -1) {
				bytestream.write(buffer, 0, count);
			}
			bytestream.close();
			in.close();
			return new String(bytestream.toByteArray());
		}
		File filesDir = context.getFilesDir();
		File installation = new File(filesDir, "gamesdk_sgrz_sdf8d8YdsfSK3i99dP8f.uid");
		String ret = "";
		// On this branch a missing file gives "" rather than an exception.
		if (installation.exists()) {
		RandomAccessFile f = new RandomAccessFile(installation, "r");
		// The whole file is read in one readFully, with its length narrowed to int.
		byte[] bytes = new byte[(int) f.length()];
		f.readFully(bytes);
		f.close();
		ret = new String(bytes);
		}
		return ret;
	}
	
	/**
	 * 写登录用户信息到本地
	 */
	public static void writeInstallationFile(Context context,String data) {

		// Both branches overwrite the same internal file with the default-charset bytes of data,
		// the same charset the reader decodes with; failures are logged and swallowed, so callers
		// cannot tell a write failed.
		try {

			String path = "";

			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())) {
				// 外部存储可用时也保存到内部存储，公共的external目录其他应用可读
				path = context.getFilesDir().toString()
						+ "/"+ "gamesdk_sgrz_sdf8d8YdsfSK3i99dP8f.uid";

				FileOutputStream out = new FileOutputStream(path);
				out.write(data.getBytes());
				out.close();
			} else {
				// 外部存储不可用，保存到内部存储
				FileOutputStream out = context.openFileOutput("gamesdk_sgrz_sdf8d8YdsfSK3i99dP8f.uid",
						Context.MODE_PRIVATE);
				out.write(data.getBytes());
				out.close();
			}
		} catch (Exception ex) {
			CrashHandler.e(ex);
			ex.printStackTrace();
		}
	}
	
	/**
	 * 手机正则表达
	 * */
	public static boolean isMobileNO(String mobileNums) {

		// Needs exactly 11 digits, a leading 1 and a second digit from 3 to 9: "13812345678"
		// matches, "12812345678" does not.
		if (TextUtils.isEmpty(mobileNums))
			return false;
		else
			// 判断字符串是否符合手机号码格式
			return mobileNums.matches("[1][3-9]\\d{9}");
	}
	
	/**
	* 方法名：getUUID 
	* 功能：由IMEI、MAC地址和ANDROID_ID生成设备标识的MD5
	* 参数：@param context
	* 返回：String
	 */
	public static String getUUID(Context context){
		String androidId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		String mac = Tools.getLocalMacAddress(context);
		String imei = Tools.getIMEI(context);
		// String concatenation turns any null identifier into the text "null", so the hash still
		// has input when, say, the IMEI is unavailable.
		String uuid = imei + mac + androidId + Define.URL_HOST;
		// Logs the identifiers before hashing.
		CrashHandler.d("CompetitionSdk", "uuid:" + uuid);
		return MD5(uuid);
	}
}
