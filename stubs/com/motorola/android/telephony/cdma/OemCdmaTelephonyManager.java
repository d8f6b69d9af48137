/*
 * Stand-in for the phone maker's CDMA telephony manager: the modem's hardware version, as the
 * radio layer reports it in a system property.
 */
package com.motorola.android.telephony.cdma;

import android.os.SystemProperties;

public class OemCdmaTelephonyManager {
	public static final String PROPERTY_HW_VERSION = "ril.modem.hw_version";

	public static String getHWVersion() {
		return SystemProperties.get(PROPERTY_HW_VERSION, null);
	}
}
