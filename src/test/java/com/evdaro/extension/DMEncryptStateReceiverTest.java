/*
 * Checks how DMEncryptStateReceiver answers each device admin broadcast, using the first line it
 * logs under its own tag and the text it returns when disabling is requested.
 */
package com.evdaro.extension;

import static org.junit.Assert.assertEquals;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DMEncryptStateReceiverTest {
	@Test
	public void answersDeviceAdminEvents() {
		Context app = RuntimeEnvironment.getApplication();
		DMEncryptStateReceiver receiver = new DMEncryptStateReceiver();
		// Each row pairs a broadcast action with the log message expected for it.
		String[][] events = {
			{DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED, "EpmApiTest Admin: enabled"},
			{DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED, "EpmApiTest Admin: disabled"},
			{DeviceAdminReceiver.ACTION_PASSWORD_CHANGED, "SprintDMEncryptAPI: pw changed"},
			{DeviceAdminReceiver.ACTION_PASSWORD_FAILED, "SprintDMEncryptAPI: pw failed"},
			{DeviceAdminReceiver.ACTION_PASSWORD_SUCCEEDED, "SprintDMEncryptAPI: pw succeeded"}};
		// The log is cleared after each event, so get(0) always reads the line written for the
		// current broadcast.
		for (String[] event : events) {
			receiver.onReceive(app, new Intent(event[0]));
			assertEquals(event[1], ShadowLog.getLogsForTag("DMEncryptStateReceiver").get(0).msg);
			ShadowLog.clear();
		}
		assertEquals("Thank you for using our Device Management app!",
				receiver.onDisableRequested(app, new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLE_REQUESTED)));
	}
}
