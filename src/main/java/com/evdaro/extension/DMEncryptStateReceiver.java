/*
 * Acts as the device admin receiver that the dispatcher activity registers, checks and passes to
 * every policy call. The system calls its hooks when admin rights are granted or removed and on
 * password changes, failures and successes. Each hook only writes a verbose log line through
 * showToast. onDisableRequested instead returns the text the system shows the user before
 * deactivation.
 */
package com.evdaro.extension;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class DMEncryptStateReceiver extends DeviceAdminReceiver {

    
	private static String TAG = "DMEncryptStateReceiver";
	
    @Override
    public CharSequence onDisableRequested(Context context, Intent intent) {
    	return "Thank you for using our Device Management app!";
    }

    @Override
    public void onEnabled(Context context, Intent intent) {
        showToast(context, "EpmApiTest Admin: enabled");
    }

    @Override
    public void onDisabled(Context context, Intent intent) {
        showToast(context, "EpmApiTest Admin: disabled");
    }

    @Override
    public void onPasswordChanged(Context context, Intent intent) {
        showToast(context, "SprintDMEncryptAPI: pw changed");
    }

    @Override
    public void onPasswordFailed(Context context, Intent intent) {
        showToast(context, "SprintDMEncryptAPI: pw failed");
    }

    @Override
    public void onPasswordSucceeded(Context context, Intent intent) {
        showToast(context, "SprintDMEncryptAPI: pw succeeded");
    }

    // only logs the message; no toast is shown
    void showToast(Context context, CharSequence msg) {
        Log.v(TAG, msg.toString());
    }

}
