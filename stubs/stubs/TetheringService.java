/*
 * Stand-in for the phone's tethering service ("tethering"): USB tethering is switched at once.
 */
package stubs;

import android.net.IIntResultListener;
import android.net.ITetheringConnector;
import android.net.TetheringManager;
import android.os.RemoteException;

public class TetheringService extends ITetheringConnector.Default {
	public boolean usbTethering = false;

	@Override
	public void setUsbTethering(boolean enable, String callerPkg, String callingAttributionTag,
			IIntResultListener listener) throws RemoteException {
		// Always reports no error, unlike the platform's tethering service, which checks the
		// caller's permission first.
		usbTethering = enable;
		listener.onResult(TetheringManager.TETHER_ERROR_NO_ERROR);
	}
}
