/*
 * Reads device, network and package facts through Android system services, the package manager and
 * /proc files. Getters that call a service, read a file or compute a digest catch their own
 * failure and answer a fallback: "" for strings, NONE for the network type and false for an
 * installation check. The methods share no state, so they can be called in any order.
 */
package com.calbedex.v2.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.security.MessageDigest;
import java.util.Locale;

/**
 * Device, network and package facts for the tracker's events. Each getter answers "" when the fact
 * cannot be read (no permission, no such service).
 */
public class ContextUtil {

	private static final String TAG = "ContextUtil";

	/**
	 * 接入网络方式
	 */
	public enum NetworkType {
		NONE(0), WIFI(1), MOBILE(2);

		private final int value;

		NetworkType(int value) {
			this.value = value;
		}

		/**
		 * Gives the type as a number (0, 1 or 2) for callers that need an int instead of the enum.
		 */
		public int value() {
			return value;
		}
	}

	public static String getAppVersion(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// A package without a versionName answers "", and so does a lookup that throws.
			return info.versionName == null ? "" : info.versionName;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getOsVersion() {
		// There is no try here: the value is a static field, so no service call can fail.
		return Build.VERSION.RELEASE;
	}

	/**
	 * 运营商: CM, CU or CT from the SIM's MCC+MNC, "" for another or no SIM.
	 */
	public static String getSimCardTypeDesc(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Any value outside the eight listed, null included, matches no branch and falls
			// through to "".
			String operator = tm.getSimOperator();
			if ("46000".equals(operator) || "46002".equals(operator) || "46007".equals(operator)) {
				return "CM";
			} else if ("46001".equals(operator) || "46006".equals(operator)) {
				return "CU";
			} else if ("46003".equals(operator) || "46005".equals(operator) || "46011".equals(operator)) {
				return "CT";
			}
		} catch (Exception e) {
		}
		// Reached both for an unknown operator and for a failed service call, since the empty
		// catch swallows the failure.
		return "";
	}

	public static NetworkType isConnected(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			// A network that exists but is not connected counts as NONE, the same as no active
			// network (null).
			if (info != null && info.isConnected()) {
				// Every connected type other than Wi-Fi is reported as MOBILE, whatever its real
				// kind.
				return info.getType() == ConnectivityManager.TYPE_WIFI ? NetworkType.WIFI : NetworkType.MOBILE;
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "network state", e);
		}
		return NetworkType.NONE;
	}

	/**
	 * Whether a network is up, so that the tracker's server can be asked at all.
	 */
	public static boolean isServerReachable(Context context) {
		// Only checks that some network is up; the server itself is not contacted.
		return isConnected(context) != NetworkType.NONE;
	}

	public static boolean isApplicationInstalled(Context context, String pkg) {
		try {
			// The lookup throws for a package that is not installed, and the catch turns that into
			// false.
			context.getPackageManager().getPackageInfo(pkg, 0);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * MD5 hex of the first signing certificate of the package, "" when it is not installed.
	 */
	@SuppressLint("PackageManagerGetSignatures")
	public static String md5Sign(Context context, String pkg) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(pkg, PackageManager.GET_SIGNATURES);
			// Only the first certificate counts, so a package with several signers is judged by
			// signatures[0] alone.
			if (info.signatures != null && info.signatures.length > 0) {
				return md5(info.signatures[0].toByteArray());
			}
		} catch (Exception e) {
		}
		return "";
	}

	/**
	 * CPU型号: the first line of /proc/cpuinfo after its "name :" part.
	 */
	public static String getCpuInfo() {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader("/proc/cpuinfo"), 8192);
			String line = reader.readLine();
			// Only the first line is read, and a null line or one without a colon gives "". For
			// example "Processor\t: AArch64 Processor rev 4" gives "AArch64 Processor rev 4".
			int colon = line == null ? -1 : line.indexOf(':');
			return colon < 0 ? "" : line.substring(colon + 1).trim();
		} catch (Exception e) {
			return "";
		} finally {
			// Runs on every path, so the file is closed whether the parse succeeded or not.
			close(reader);
		}
	}

	/**
	 * 内存大小: MemTotal of /proc/meminfo in MB, such as "3906MB".
	 */
	public static String getTotalMemory() {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader("/proc/meminfo"), 8192);
			// Expects the first line to be MemTotal in kB, such as "MemTotal: 4000000 kB". A
			// missing line throws, and the catch turns that into "".
			String[] parts = reader.readLine().split("\\s+");
			// Integer division by 1024: 4000000 kB gives 3906MB, with the remaining 0.25 dropped.
			return (Long.parseLong(parts[1]) / 1024) + "MB";
		} catch (Exception e) {
			return "";
		} finally {
			close(reader);
		}
	}

	@SuppressLint({ "MissingPermission", "HardwareIds" })
	public static String getIMEI(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// A null id becomes "" through nonNull; a missing permission throws, which also ends
			// as "".
			return nonNull(tm.getDeviceId());
		} catch (Exception e) {
			return "";
		}
	}

	@SuppressLint({ "MissingPermission", "HardwareIds" })
	public static String getIMSI(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return nonNull(tm.getSubscriberId());
		} catch (Exception e) {
			return "";
		}
	}

	@SuppressLint({ "MissingPermission", "HardwareIds" })
	public static String getLocalMacAddress(Context context) {
		try {
			// Takes the Wi-Fi service from the application context, whatever context the caller
			// passed.
			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			return nonNull(wm.getConnectionInfo().getMacAddress());
		} catch (Exception e) {
			return "";
		}
	}

	@SuppressLint("HardwareIds")
	public static String getAndroidId(Context context) {
		try {
			return nonNull(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
		} catch (Exception e) {
			return "";
		}
	}

	public static String getLanguage() {
		// The language code of the default locale, such as "zh" or "en", without the country.
		return Locale.getDefault().getLanguage();
	}

	/**
	 * Lower-case MD5 hex of the bytes.
	 */
	static String md5(byte[] data) {
		try {
			// MD5 gives 16 bytes, so the result is 32 hex characters.
			byte[] digest = MessageDigest.getInstance("MD5").digest(data);
			StringBuilder out = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff makes the byte unsigned, so a negative byte prints as two digits: -1
				// becomes "ff".
				out.append(String.format("%02x", b & 0xff));
			}
			return out.toString();
		} catch (Exception e) {
			return "";
		}
	}

	private static String nonNull(String value) {
		return value == null ? "" : value;
	}

	private static void close(BufferedReader reader) {
		if (reader != null) {
			try {
				// A failure to close is ignored, because the value has already been read or the
				// read has already failed.
				reader.close();
			} catch (Exception ignored) {
			}
		}
	}
}
