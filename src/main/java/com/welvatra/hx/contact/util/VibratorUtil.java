/*
 * Vibrates the device for the given number of milliseconds, and does nothing when no vibrator
 * service is returned.
 */
package com.welvatra.hx.contact.util;

import android.content.Context;
import android.os.Vibrator;

/**
 * 震动提醒
 */
public class VibratorUtil {

	/**
	 * 震动 milliseconds 毫秒
	 */
	public static void Vibrate(Context context, long milliseconds) {
		Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (vib != null) {
			vib.vibrate(milliseconds);
		}
	}
}
