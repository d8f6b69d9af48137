/*
 * Stand-in for the phone's telephony service ("phone"): answers the device id it is given.
 */
package stubs;

import com.android.internal.telephony.ITelephony;

public class TelephonyService extends ITelephony.Default {
	private final String mDeviceId;

	public TelephonyService(String deviceId) {
		mDeviceId = deviceId;
	}

	@Override
	public String getDeviceId(String callingPackage) {
		// The caller is ignored here, unlike the platform's telephony service, which checks its
		// permission.
		return mDeviceId;
	}
}
