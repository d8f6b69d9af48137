/*
 * Tests each method of the extension service's binder interface, starting from a fresh
 * ServiceStart.start() before every test. Inputs are placed in the DM tree through
 * DataProviderAdapter, in system properties, in Robolectric shadows and in the hidden menu service
 * that ServiceStart holds. Results are read back from those same places. Because install() also
 * sets the calling pid, a test that installs another package changes the caller for every later
 * call. Calls that wait on the hidden menu service go through offMain, so the main looper keeps
 * running while they block.
 */
package com.evdaro.extension;

import static com.evdaro.extension.ServiceStart.app;
import static com.evdaro.extension.ServiceStart.install;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.Signature;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IPowerManager;
import android.os.Looper;
import android.os.SystemProperties;
import android.provider.Settings;

import com.motorola.android.omadm.common.externalinterface.data.Data;
import com.motorola.android.omadm.common.externalinterface.data.ValueType;
import com.motorola.android.omadm.common.externalinterface.dataservice.DataProviderAdapter;
import com.motorola.android.provider.CheckinEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
public class SprintExtensionServiceTest {
	/**
	 * Built with a null resolver, yet the tests rely on the nodes it writes being the ones the
	 * service reads and writes.
	 */
	private final DataProviderAdapter tree = new DataProviderAdapter(null);
	/**
	 * Used to run work that receivers and the service post to the main thread.
	 */
	private final ShadowLooper main = shadowOf(Looper.getMainLooper());
	private ISprintExtensionService service;

	@Before
	public void setUp() {
		service = ServiceStart.start();
	}

	/**
	 * Stores the value as character data and replaces any earlier value of the node.
	 */
	private void node(String node, String value) {
		tree.replace(new Data(node, value, ValueType.CHR));
	}

	private String node(String node) {
		return tree.get(node).getValue();
	}

	/**
	 * Consumes the next started service intent and returns null once the queue is empty.
	 */
	private Intent nextService() {
		return shadowOf(app).getNextStartedService();
	}

	// a call that waits for the hidden menu service: from another thread while the main looper runs
	private <T> T offMain(Callable<T> call) throws Exception {
		// The call runs on its own thread while this thread keeps idling the main looper. That way
		// a reply the service waits for on the main thread can still arrive. task.get rethrows any
		// failure from the call wrapped in an ExecutionException.
		FutureTask<T> task = new FutureTask<>(call);
		new Thread(task).start();
		while (!task.isDone()) {
			main.idle();
		}
		return task.get();
	}

	@Test
	public void bindsValidCallersOnly() {
		// onBind checks the current caller every time it is called. The start() caller receives
		// the Stub, while a non-system package with the same permissions receives null.
		SprintExtensionService s = ServiceStart.controller.get();
		assertTrue(s.onBind(null) instanceof ISprintExtensionService.Stub);
		install("com.example.other", 2000, 0, null, ServiceStart.PERMISSIONS);
		assertNull(s.onBind(null));
	}

	@Test
	public void untrustedCallerGetsNothing() throws Exception {
		node("./DSS/ServerUrl", "http://dss");
		// A non-system package with the default signature is refused: reads give null, and writes
		// and wake lock requests have no effect.
		install("com.example.other", 2000, 0, null, ServiceStart.PERMISSIONS);
		assertNull(service.getString(402));
		service.setString(402, "http://other");
		service.disableScreenTimeout();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		// A system app without permissions is refused too, so the node keeps its first value
		// through both writes.
		install("com.example.noperm", 3000, ApplicationInfo.FLAG_SYSTEM, null);
		assertNull(service.getString(402));
		service.setString(402, "http://noperm");
		assertEquals("http://dss", node("./DSS/ServerUrl"));
	}

	@Test
	public void acceptsPlatformSignatureAndCarrierCertificate() throws Exception {
		node("./DSS/ServerUrl", "http://dss");
		Signature platform = new Signature("0102");
		// Installed without permissions. Its signature is what the next caller is expected to
		// match, even though that caller lacks the system flag.
		install("com.motorola.motosignature.app", 2000, 0, platform);
		install("com.example.platform", 3000, 0, platform, ServiceStart.PERMISSIONS);
		assertEquals("http://dss", service.getString(402));
		// A package signed with the carrier certificate is accepted, while one with an unrelated
		// signature is refused.
		install("com.example.carrier", 4000, 0, new Signature(CARRIER_CERT), ServiceStart.PERMISSIONS);
		assertEquals("http://dss", service.getString(402));
		install("com.example.unknown", 5000, 0, new Signature("0304"), ServiceStart.PERMISSIONS);
		assertNull(service.getString(402));
	}

	@Test
	public void getStringConvertsNodes() throws Exception {
		// The number node holds the encoded form, so it is written through getMdnB64String and
		// read back as plain digits.
		node("./CDMA/NAM/MobDirNum", service.getMdnB64String(null, "9135551234"));
		node("./DevInfo/DevId", "MEID:A0000012345678");
		node("./Con/HPPTT/UserAddress", "sip:user=5551234;transport=udp");
		node("./Con/HPPTT/Enabled", "1");
		node("./CDMA/3GPD/Profile1/SpiHA", "500");
		node("./SPA/DomDataGuard/Enabled", "Y");
		node("./SPA/IntlDataGuard/Enabled", "N");
		node("./DevInfo/Mod", "XT123");
		// Expected conversions: key 30 drops the MEID: prefix; 166 takes the user part of the SIP
		// address without its parameters; 180 maps "1" to "true"; 91 turns decimal 500 into
		// "0x1F4"; 72 maps "Y" to "1"; 424 maps "N" to "0".
		assertEquals("9135551234", service.getString(1));
		assertEquals("A0000012345678", service.getString(30));
		assertEquals("5551234", service.getString(166));
		assertEquals("true", service.getString(180));
		assertEquals("0x1F4", service.getString(91));
		assertEquals("1", service.getString(72));
		assertEquals("0", service.getString(424));
		assertEquals("XT123", service.getString(21));
		// Without a trailing parameter the user part is still found, and "0" reads as false.
		node("./Con/HPPTT/UserAddress", "sip:user=5551234");
		node("./Con/HPPTT/Enabled", "0");
		assertEquals("5551234", service.getString(166));
		assertEquals("false", service.getString(180));
		SystemProperties.set("media.proxy.network.type", "lte");
		assertEquals("lte", service.getString(52));
		// The user agent is expected to follow this fixed template, with the platform release in
		// it.
		assertTrue(service.getString(9).matches("Mozilla/5.0 \\(Linux; U; Android 15; .*\\) .* Mobile Safari/534.30"));
		assertTrue(service.getString(12).startsWith("text/xml"));
		// Key 4 has no getString mapping and throws.
		assertThrows(IllegalArgumentException.class, () -> service.getString(4));
	}

	@Test
	public void setStringConvertsValues() throws Exception {
		// Key 35 writes into the NAM value, so one must exist before it.
		node("./CDMA/NAM/CdmaNam", "AAAAAAAAAAAAAAAAAA==");
		service.setString(1, "9135551234");
		service.setString(35, "3125550100");
		// Key 94 takes hex without a prefix and stores decimal in SpiAAA, so "1F4" becomes 500.
		// Key 180 stores "false" as "0".
		service.setString(94, "1F4");
		service.setString(180, "false");
		service.setString(14, "http://uaprof");
		assertEquals("9135551234", service.getString(1));
		assertEquals("3125550100", service.getString(35));
		// a value that is not ten digits leaves the stored number and NAM
		service.setString(1, "913555123");
		service.setString(35, "312555010");
		assertEquals("9135551234", service.getString(1));
		assertEquals("3125550100", service.getString(35));
		assertEquals("500", node("./CDMA/3GPD/Profile1/SpiAAA"));
		assertEquals("0", node("./Con/HPPTT/Enabled"));
		assertEquals("http://uaprof", service.getString(14));
		// Key 91 takes the 0x form and stores it as 500 in SpiHA, and "true" becomes "1".
		service.setString(91, "0x1F4");
		service.setString(180, "true");
		assertEquals("500", node("./CDMA/3GPD/Profile1/SpiHA"));
		assertEquals("1", node("./Con/HPPTT/Enabled"));
		// Key 3 has no setString mapping and throws.
		assertThrows(IllegalArgumentException.class, () -> service.setString(3, "x"));
	}

	@Test
	public void mdnAndMsidCodecs() throws Exception {
		// Encoding a number and decoding it again gives back the same ten digits.
		assertEquals("0123456789", service.getMdn(service.getMdnB64String(null, "0123456789")));
		String nam = service.getMsidB64String("AAAAAAAAAAAAAAAAAA==", "9015550000");
		assertEquals("9015550000", service.getMsid(nam));
		// Nine digits, a non-digit, eleven digits, a letter or a null NAM all give null. The short
		// value "AAAA" gives null from both decoders.
		assertNull(service.getMdnB64String(null, "913555123"));
		assertNull(service.getMdnB64String(null, "91355512x4"));
		assertNull(service.getMsidB64String(nam, "31255501000"));
		assertNull(service.getMsidB64String(nam, "312555010a"));
		assertNull(service.getMsidB64String(null, "3125550100"));
		assertNull(service.getMdn("AAAA"));
		assertNull(service.getMsid("AAAA"));
	}

	@Test
	public void deviceIdFromTelephony() throws Exception {
		// Read from the telephony binder that ServiceStart registered.
		assertEquals("A0000012345678", service.getDeviceId());
	}

	@Test
	public void screenTimeoutHoldsWakeLock() throws Exception {
		// Disabling the timeout holds the wake lock, and enabling it releases the lock.
		service.disableScreenTimeout();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		service.enableScreenTimeout();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void rebootAsksPowerManager() throws Exception {
		boolean[] rebooted = {false};
		// The power binder is replaced after the service has started. The test therefore expects
		// the service to look it up when reboot is called.
		ShadowServiceManager.addBinderService("power", IPowerManager.class, new IPowerManager.Default() {
			@Override
			public void reboot(boolean confirm, String reason, boolean wait) {
				rebooted[0] = true;
			}
		});
		service.reboot();
		assertTrue(rebooted[0]);
	}

	@Test
	public void startsHiddenMenuAndOmadmSessions() throws Exception {
		// The hidden menu screen is started with parameter 11.
		service.scRTN();
		Intent scrtn = shadowOf(app).getNextStartedActivity();
		assertEquals("com.motorola.hiddenmenuapp.SprintScrtnApp", scrtn.getComponent().getClassName());
		assertEquals(11, scrtn.getIntExtra("HiddenMenuParam", 0));
		// Drains services started earlier, so the loop below reads only the session intents.
		while (nextService() != null) { }
		service.startCIDC();
		service.startCIFUMO();
		service.startCIPRL();
		service.startHFA();
		service.registerHFA();
		// Each session starts one service in the order called, aimed at the DM package, with the
		// session name at the end of the action.
		for (String session : new String[] {"cidc", "cifumo", "ciprl", "hfa", "register_hfa"}) {
			Intent intent = nextService();
			assertEquals("com.motorola.android.intent.action.omadm.sprint." + session, intent.getAction());
			assertEquals("com.motorola.android.omadm", intent.getPackage());
		}
	}

	@Test
	public void propertiesAndGpsState() throws Exception {
		service.setSprintExtensionProperty("persist.sprint.test", "on");
		assertEquals("on", SystemProperties.get("persist.sprint.test"));
		// State 1 sends disable=true. State 2 sends disable=false and stores "2" in the status
		// property.
		service.changeGpsState(1);
		assertTrue(shadowOf(app).getNextStartedActivity().getBooleanExtra("disable", false));
		service.changeGpsState(2);
		Intent location = shadowOf(app).getNextStartedActivity();
		assertEquals("com.google.android.gsf.action.SET_USE_LOCATION_FOR_SERVICES", location.getAction());
		assertFalse(location.getBooleanExtra("disable", true));
		assertEquals("2", SystemProperties.get("persist.sprint.dm.gps.status"));
	}

	/**
	 * Sends the error broadcast and lets the receivers run. It then reads the sticky broadcast by
	 * registering a null receiver, which gives -1 when none has been sent.
	 */
	private int lteErrorAfter(int errorCode) {
		app.sendBroadcast(new Intent("com.evdaro.lte.error.notification").putExtra("errorcode", errorCode));
		main.idle();
		Intent sticky = app.registerReceiver(null, new IntentFilter("com.sprintextension.LTE_ERROR_CODE_CHANGE"));
		return sticky == null ? -1 : sticky.getIntExtra("lte.error.code", -1);
	}

	@Test
	public void adminConnectionForwardsLteErrors() throws Exception {
		// Without an admin connection, nothing is forwarded. After two requests that each return
		// 0, forwarding lasts until both are released: after one release 8 is still forwarded,
		// after the second release the sticky value stays 8 even though 9 was sent, and a third
		// release returns false.
		assertEquals(-1, lteErrorAfter(5));
		assertEquals(0, service.requestAdminConnection(new Binder()));
		assertEquals(0, service.requestAdminConnection(new Binder()));
		assertEquals(7, lteErrorAfter(7));
		assertTrue(service.releaseAdminConnection());
		assertEquals(8, lteErrorAfter(8));
		assertTrue(service.releaseAdminConnection());
		assertEquals(8, lteErrorAfter(9));
		assertFalse(service.releaseAdminConnection());
	}

	@Test
	public void bandClassesFromBitmap() throws Exception {
		// Bits 0, 2, 24, 40 and 63 are set, and bit n gives band n+1, in the order 25, 1, 3, 64,
		// 41. A zero bitmap gives null.
		SystemProperties.set("ril.lte.bc.config", Long.toString(0b101L | 1L << 24 | 1L << 40 | 1L << 63));
		assertArrayEquals(new int[] {25, 1, 3, 64, 41}, service.getBandClassSupport());
		SystemProperties.set("ril.lte.bc.config", "0");
		assertNull(service.getBandClassSupport());
	}

	@Test
	public void encryptionAndCameraRequestsGoToDispatcher() throws Exception {
		// Disabling the camera sends request 9, turning device encryption off sends 4, and turning
		// external storage encryption on sends 5.
		service.setDeviceCameraDisable(true);
		service.setDeviceEncryption(false);
		service.setExternalStorageEncryption(true);
		for (int request : new int[] {5, 4, 9}) { // the latest first
			Intent intent = shadowOf(app).getNextStartedActivity();
			assertEquals(DMEncryptRequestsDispatcherActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals(request, intent.getIntExtra("dm_request", 0));
		}
		// The getter reads the policy through the admin, so it stays false until the admin is
		// active and storage encryption is set.
		assertFalse(service.getDeviceEncryption());
		DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
		ComponentName admin = new ComponentName(app, DMEncryptStateReceiver.class);
		shadowOf(dpm).setActiveAdmin(admin);
		dpm.setStorageEncryption(admin, true);
		assertTrue(service.getDeviceEncryption());
		assertFalse(service.getExternalStorageEncryption());
	}

	@Test
	public void restrictions() throws Exception {
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		// Restricting the hotspot also turns Wi-Fi off.
		service.setHotspotRestricted(true);
		assertFalse(wifi.isWifiEnabled());
		wifi.setWifiEnabled(true);
		service.setWifiRestricted(true);
		assertFalse(wifi.isWifiEnabled());
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		service.setBluetoothRestricted(true);
		assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
		// The USB port restriction writes ADB_ENABLED as 0, and lifting it writes 1.
		service.setUsbPortRestricted(true);
		assertEquals(0, Settings.Secure.getInt(app.getContentResolver(), Settings.Secure.ADB_ENABLED, -1));
		service.setUsbPortRestricted(false);
		assertEquals(1, Settings.Secure.getInt(app.getContentResolver(), Settings.Secure.ADB_ENABLED, -1));
		ServiceStart.tethering.usbTethering = true;
		// Turns USB tethering off through the tethering binder registered in ServiceStart.
		service.setUsbdataRestricted(true);
		assertFalse(ServiceStart.tethering.usbTethering);
		// The USB drive restriction broadcasts usbdrive_restrict=true. Its toast only appears
		// after the looper advances by a second.
		service.setUsbdriRestricted(true);
		List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
		assertTrue(broadcasts.get(broadcasts.size() - 1).getBooleanExtra("usbdrive_restrict", false));
		assertNull(ShadowToast.getTextOfLatestToast());
		main.idleFor(Duration.ofSeconds(1));
		assertEquals("USB drive is restricted", ShadowToast.getTextOfLatestToast());
	}

	private void bluetooth(String action, String extra, int state) {
		Intent intent = new Intent(action).putExtra(extra, state);
		// Profile broadcasts carry a device extra; the adapter state broadcast does not.
		if (!action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
			intent.putExtra(android.bluetooth.BluetoothDevice.EXTRA_DEVICE,
					BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"));
		}
		app.sendBroadcast(intent);
		main.idle();
	}

	@Test
	public void bluetoothAudioMode() throws Exception {
		// Headset connected gives 1, A2DP connected gives 2, and A2DP disconnected goes back to 1.
		// The adapter turning off gives 0, and a later A2DP disconnect leaves it at 0.
		bluetooth(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED, BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED);
		assertEquals(1, service.GetBluetoothAudioMode());
		bluetooth(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED, BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED);
		assertEquals(2, service.GetBluetoothAudioMode());
		bluetooth(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED, BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
		assertEquals(1, service.GetBluetoothAudioMode());
		bluetooth(BluetoothAdapter.ACTION_STATE_CHANGED, BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_OFF);
		assertEquals(0, service.GetBluetoothAudioMode());
		bluetooth(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED, BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
		assertEquals(0, service.GetBluetoothAudioMode());
	}

	@Test
	public void hwVersionFromModem() throws Exception {
		SystemProperties.set("ril.modem.hw_version", "P2A");
		assertEquals("P2A", service.getHwVersion());
	}

	@Test
	public void profilesFromHiddenMenu() throws Exception {
		// The profiles are read off the main thread because these calls wait for the hidden menu
		// service to answer.
		ServiceStart.hdm.cdmaProfile.putString("prl", "60123");
		ServiceStart.hdm.evdoProfile.putString("nai", "user@evdo");
		assertEquals("60123", offMain(service::getCdmaProfile).getString("prl"));
		assertEquals("user@evdo", offMain(service::getEvdoProfile).getString("nai"));
	}

	// the hidden menu service's DDTM status after a toggle, from the status it held before
	private boolean toggleDDTM(Binder client, boolean enable, boolean held) throws Exception {
		// The status is preset to the opposite of what a sent toggle would set, so a change shows
		// the toggle was sent. idle() delivers it.
		ServiceStart.hdm.ddtmStatus = held;
		service.toggleDDTM(client, enable);
		main.idle();
		return ServiceStart.hdm.ddtmStatus;
	}

	@Test
	public void ddtmToggles() throws Exception {
		Binder client = new Binder();
		assertTrue(toggleDDTM(client, true, false)); // a new client: sent
		assertTrue(offMain(service::getDDTMStatus));
		assertFalse(toggleDDTM(client, true, false)); // a repeat: ignored
		assertFalse(toggleDDTM(client, false, true)); // off: sent, and the client removed
		assertFalse(offMain(service::getDDTMStatus));
		assertFalse(toggleDDTM(client, false, true)); // a new client again: sent
		assertTrue(toggleDDTM(client, true, false));
		assertTrue(offMain(service::getDDTMStatus));
		// A service state broadcast with state 1 is expected to clear both the client list and the
		// held status.
		app.sendBroadcast(new Intent("android.intent.action.SERVICE_STATE").putExtra("state", 1));
		main.idle();
		assertFalse(toggleDDTM(client, false, true)); // clients reset: a new client, sent
		assertTrue(toggleDDTM(client, false, true)); // status reset to off: a repeat, ignored
	}

	/**
	 * Sets the default zone so that local time now reads as the given hour, using offset =
	 * hour*3600000 - (now mod one day). For example, 12.5 at 08:00 UTC gives 45000000 - 28800000 =
	 * 16200000 ms, which is +4.5 h, so local time is 12:30. The looper then runs for an hour, and
	 * the zone is restored even if that throws. Insert statements accumulate, so the list holds
	 * every insert so far.
	 */
	private List<ShadowContentResolver.InsertStatement> checkInAt(double hour) {
		long now = System.currentTimeMillis();
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(new SimpleTimeZone((int) (hour * 3600000 - now % 86400000), "checkin"));
		try {
			main.idleFor(Duration.ofHours(1));
		} finally {
			TimeZone.setDefault(zone);
		}
		return shadowOf(app.getContentResolver()).getInsertStatements();
	}

	@Test
	public void checkInPublishesCountsAtNoon() throws Exception {
		// Logs two calls from one package, one from another, and one with a null caller.
		service.checkInLog("com.example.carrierapp", "getString");
		service.checkInLog("com.example.carrierapp", "getString");
		service.checkInLog("com.example.dm", "reboot");
		service.checkInLog(null, "reboot");
		// At 13:30 nothing is published. At 12:30 there are two events, one with n=2 and one with
		// n=1, and nothing for the null caller. A second run at noon adds no further inserts.
		assertTrue(checkInAt(13.5).isEmpty());
		List<ShadowContentResolver.InsertStatement> events = checkInAt(12.5);
		assertEquals(2, events.size());
		for (ShadowContentResolver.InsertStatement event : events) {
			assertEquals(CheckinEvent.CONTENT_URI, event.getUri());
			String caller = event.getContentValues().getAsString("caller");
			assertEquals(caller.equals("com.example.dm") ? 1 : 2, (int) event.getContentValues().getAsInteger("n"));
		}
		assertEquals(2, checkInAt(12.5).size());
	}

	/**
	 * A hex-encoded certificate used as a package signature that the service accepts.
	 */
	private static final String CARRIER_CERT = "30820310308201f8a003020102021076c3b7bb6661ab632dc762ef1951f660300d06092a864886f70d01010505003036310b3009060355040613025553310f300d060355040a1306537072696e74311630140603550403130d537072696e7420417070204341301e170d3034303133303030303030305a170d3134303132393233353935395a3071310b3009060355040613025553310b3009060355040813024b53311630140603550407130d4f7665726c616e64205061726b310f300d060355040a1306537072696e74310c300a060355040b1303505247311e301c06035504031315537072696e7420566973696f6e20526f6f7420434130819f300d06092a864886f70d010101050003818d0030818902818100f445b429c160c91022a93c1cf3a8e3ec2221251fc478b849252332e90ea484e1356cd327f7c6d3ad317495db01ad805f30de4cdb7ebfa01bdbf9ba4a168a433f5f4032ddf415d17bba0303063367667ec82388320e26406230be071b04c7bf902b74d0d28d318499418a207bb913c8efb2bf251c7f4b6acf152b3fbfebb822150203010001a363306130090603551d130402300030130603551d25040c300a06082b06010505070303300b0603551d0f040403020780301106096086480186f8420101040403020410301f0603551d23041830168014cb7a191aff9b7e74c5e75393c09470c7de0debe6300d06092a864886f70d01010505000382010100102d6d198d6b38a822571ad1ddb29c2e971308f8e81183933d9a1e9b44d3564006d66fb8477350cec63e1393645c6d488f41fc17f4f1849c4e549ba2a4297cc68b3b7af4d799ac9e5b86f4bdfb4e46f13e1eaa1779577c7f0e3609ff972a66866b19b3107ac022c69b9b9be13c7cec56e02c1fce16fdb10377c2db7d62ae0e11084186649ecd55bdba943f34dfb0d11255896bdc93bc867617b97b63022b7a9d745b5fec1ff7c97a5811807ab850984a3a8c6b4c8e7330de1401262495e1e492e65390d67f102ee91bc1b0c2300f4a0fd4d149aadfda1d285b8435bd78ebc79136e0fce06fa9c1752162cd017016fedeecd8484bcce0b34dc26bf4acf64c26af";
}
