/*
 * Reads device and app facts for requests: local IPv4 address, MAC address, app version name,
 * ANDROID_ID, SIM operator name and a UUID derived from the device id. Each method that touches
 * the system catches every exception and returns an empty string instead. Methods needing a
 * Context take the one held by MyEngine, so the engine must hold a context before they are called.
 */
package com.cyrorel.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.cyrorel.os.MyEngine;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

/** 设备信息; 取不到时返回空串, 不抛异常 **/
public class BillingUtil {

	private static Context context() {
		return MyEngine.getEngine().getContext();
	}

	public static String getLocalIp() {
		try {
			// Interfaces and addresses are scanned in the order the system lists them; the first
			// IPv4 address that is not loopback wins and IPv6 addresses are skipped.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
		}
		return "";
	}

	public static String getLocalMac() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				// Interfaces without a hardware address give null and are passed over; the first
				// with one is used.
				byte[] mac = ni.getHardwareAddress();
				if (mac != null && mac.length > 0) {
					StringBuilder sb = new StringBuilder();
					for (byte b : mac) {
						if (sb.length() > 0) {
							sb.append(':');
						}
						// Masking widens the byte to 0..255, so bytes 0x0A and 0xFF print as
						// "0a:ff".
						sb.append(String.format("%02x", b & 0xff));
					}
					return sb.toString();
				}
			}
		} catch (Exception e) {
		}
		return "";
	}

	public static String getAppVersion() {
		try {
			// Version name of this app's own package, read from the PackageManager.
			return context().getPackageManager().getPackageInfo(context().getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getDeviceID() {
		try {
			String id = Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
			// A null ANDROID_ID is turned into an empty string so callers never see null from
			// here.
			return id == null ? "" : id;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getProviderName() {
		try {
			TelephonyManager tm = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
			// Name of the SIM's operator; a null name becomes an empty string.
			String name = tm.getSimOperatorName();
			return name == null ? "" : name;
		} catch (Exception e) {
			return "";
		}
	}

	/** 设备标识: 由 ANDROID_ID 得到的固定 UUID **/
	public static String getUUID() {
		// nameUUIDFromBytes is deterministic, so the same device id always yields the same UUID
		// string.
		return UUID.nameUUIDFromBytes(getDeviceID().getBytes()).toString();
	}
}
