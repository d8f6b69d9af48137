/*
 * Drives DMEncryptRequestsDispatcherActivity under Robolectric with numeric dm_request extras and
 * checks the device policy state and follow-up screens each request leaves. Every test goes
 * through request(), which sets or clears the admin before the activity is built, because the
 * activity reads that state while it is created. Follow-up screens are read from the shadow's
 * queue of activities started for a result, where code 1 marks the add-admin screen and code 7 an
 * encryption screen. The activity field is replaced on every request, so each isFinishing check
 * refers to the latest request.
 */
package com.evdaro.extension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class DMEncryptRequestsDispatcherActivityTest {
	/**
	 * The action the activity is expected to start for the external storage requests 5 and 6.
	 */
	private static final String SDCARD = "com.motorola.app.action.START_SDCARD_ENCRYPTION";
	private final Context app = RuntimeEnvironment.getApplication();
	private final DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
	/**
	 * The state receiver is the admin component that the policies are expected to be checked and
	 * set through.
	 */
	private final ComponentName admin = new ComponentName(app, DMEncryptStateReceiver.class);
	/**
	 * Overwritten by each request() call, so assertions on it always refer to the most recently
	 * built activity.
	 */
	private Activity activity;

	/**
	 * Only create() runs, so the checks see the state right after onCreate. A null request leaves
	 * out the dm_request extra entirely, which noExtrasOrUnknownRequestFinishes relies on.
	 */
	private ShadowActivity request(Integer request, boolean adminActive) {
		if (adminActive) {
			shadowOf(dpm).setActiveAdmin(admin);
		} else {
			// Clears an admin that an earlier call in the same test made active.
			dpm.removeActiveAdmin(admin);
		}
		Intent intent = new Intent(app, DMEncryptRequestsDispatcherActivity.class);
		if (request != null) {
			intent.putExtra("dm_request", request);
		}
		activity = Robolectric.buildActivity(DMEncryptRequestsDispatcherActivity.class, intent).create().get();
		return shadowOf(activity);
	}

	// the activity started for a result, with its request code
	private String started(ShadowActivity shadow, int requestCode) {
		// This call consumes the queue entry, so repeated calls check screens in the order they
		// were started. If nothing was started it returns null, and the next line then fails with
		// a NullPointerException.
		ShadowActivity.IntentForResult next = shadow.getNextStartedActivityForResult();
		assertEquals(requestCode, next.requestCode);
		return next.intent.getAction();
	}

	// no admin yet: admin is asked first, and the request resumes once it is granted
	private ShadowActivity resumeAfterAdmin(int request) {
		ShadowActivity shadow = request(request, false);
		// peek leaves the entry in place for started() to consume; the intent is kept so the
		// result can be delivered to it.
		Intent ask = shadow.peekNextStartedActivityForResult().intent;
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, started(shadow, 1));
		assertFalse(activity.isFinishing());
		// The admin is made active before the result arrives, so the resumed request finds it
		// granted.
		shadowOf(dpm).setActiveAdmin(admin);
		shadow.receiveResult(ask, Activity.RESULT_OK, null);
		return shadow;
	}

	@Test
	public void removesAndActivatesAdmin() {
		// With an admin, request 2 is expected to remove it and finish at once.
		request(2, true);
		assertFalse(dpm.isAdminActive(admin));
		assertTrue(activity.isFinishing());
		// Request 1 without an admin asks for one with code 1 and names the state receiver as the
		// admin. The activity stays open until that result arrives.
		ShadowActivity shadow = request(1, false);
		Intent ask = shadow.peekNextStartedActivityForResult().intent;
		assertEquals(admin, ask.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, started(shadow, 1));
		assertFalse(activity.isFinishing());
		shadowOf(dpm).setActiveAdmin(admin);
		shadow.receiveResult(ask, Activity.RESULT_OK, null);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void deviceEncryption() {
		// While storage encryption is inactive, request 3 turns the encryption policy on and opens
		// the encryption screen with code 7, then waits for its result before finishing.
		shadowOf(dpm).setStorageEncryptionStatus(DevicePolicyManager.ENCRYPTION_STATUS_INACTIVE);
		ShadowActivity shadow = request(3, true);
		assertTrue(dpm.getStorageEncryption(admin));
		Intent encrypt = shadow.peekNextStartedActivityForResult().intent;
		assertEquals(DevicePolicyManager.ACTION_START_ENCRYPTION, started(shadow, 7));
		assertFalse(activity.isFinishing());
		shadow.receiveResult(encrypt, Activity.RESULT_OK, null);
		assertTrue(activity.isFinishing());
		// Once encryption is active, request 4 turns the policy off and still opens the screen,
		// but finishes without waiting for it.
		shadowOf(dpm).setStorageEncryptionStatus(DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE);
		shadow = request(4, true);
		assertFalse(dpm.getStorageEncryption(admin));
		assertEquals(DevicePolicyManager.ACTION_START_ENCRYPTION, started(shadow, 7));
		assertTrue(activity.isFinishing());
		// already encrypted: no screen to wait for
		assertNull(request(3, true).getNextStartedActivityForResult());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void storageEncryptionScreen() {
		// Requests 5 and 6 both open the same external storage screen with code 7 and finish at
		// once.
		for (int request : new int[] {5, 6}) {
			assertEquals(SDCARD, started(request(request, true), 7));
			assertTrue(activity.isFinishing());
		}
	}

	@Test
	public void camera() {
		// Request 9 disables the camera and request 10 enables it again; both finish immediately.
		request(9, true);
		assertTrue(dpm.getCameraDisabled(admin));
		assertTrue(activity.isFinishing());
		request(10, true);
		assertFalse(dpm.getCameraDisabled(admin));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void requestsResumeOnceAdminIsGranted() {
		// Each request starts without an admin. After the granted result, 3 goes on to the
		// encryption screen and waits, 5 opens the storage screen and finishes, and 9 disables the
		// camera.
		shadowOf(dpm).setStorageEncryptionStatus(DevicePolicyManager.ENCRYPTION_STATUS_INACTIVE);
		assertEquals(DevicePolicyManager.ACTION_START_ENCRYPTION, started(resumeAfterAdmin(3), 7));
		assertFalse(activity.isFinishing());
		assertEquals(SDCARD, started(resumeAfterAdmin(5), 7));
		assertTrue(activity.isFinishing());
		resumeAfterAdmin(9);
		assertTrue(dpm.getCameraDisabled(admin));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void cancelledAdminFinishes() {
		// The admin screen is answered as cancelled, so nothing is applied.
		// getCameraDisabled(null) asks whether any admin disables the camera.
		ShadowActivity shadow = request(9, false);
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertFalse(dpm.getCameraDisabled(null));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withoutAdminOnlyFinishes() {
		// The even requests neither ask for an admin nor start any screen when none is active;
		// they only finish.
		for (int request : new int[] {2, 4, 6, 10}) {
			assertNull(request(request, false).getNextStartedActivityForResult());
			assertTrue(activity.isFinishing());
		}
	}

	@Test
	public void noExtrasOrUnknownRequestFinishes() {
		request(null, false);
		assertTrue(activity.isFinishing());
		// Request 7 starts nothing even with an active admin.
		assertNull(request(7, true).getNextStartedActivityForResult());
		assertTrue(activity.isFinishing());
	}
}
