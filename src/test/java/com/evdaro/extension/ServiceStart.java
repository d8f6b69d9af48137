/*
 * Prepares the Robolectric environment the extension service depends on, starts the service, and
 * shares the result with other tests through static fields and the start() and install() helpers.
 * start() registers the tethering and telephony binders with the service manager and routes binds
 * to the hidden menu start action to the HdmService created here. Only after the caller is
 * installed does it create, start and bind the service. install() both adds a package and sets its
 * pid as the binder's calling pid, so the latest install decides which caller the service sees.
 */
package com.evdaro.extension;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ITetheringConnector;
import android.os.Looper;
import android.os.SystemProperties;

import com.android.internal.telephony.ITelephony;
import com.motorola.android.omadm.common.externalinterface.data.Data;
import com.motorola.android.omadm.common.externalinterface.data.ValueType;
import com.motorola.android.omadm.common.externalinterface.dataservice.DataProviderAdapter;
import com.motorola.hiddenmenuapp.HdmService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowServiceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.TelephonyService;
import stubs.TetheringService;

/** The start: does Android's part for SprintExtensionService, then uses it as a trusted caller app. */
@RunWith(RobolectricTestRunner.class)
public class ServiceStart {
	/**
	 * After start(), this is the package the service sees as its caller.
	 */
	static final String CALLER = "com.example.carrierapp";
	/**
	 * Granted to the default caller. Other tests install packages with this list or without it to
	 * check the permission gate.
	 */
	static final String[] PERMISSIONS = {"com.evdaro.internal.permission.SYSTEMPROPERTIES",
		"com.evdaro.internal.permission.SYSTEMPROPERTIES_WRITE", "com.evdaro.internal.permission.PLATFORM",
		"com.evdaro.internal.permission.OMADM", "com.evdaro.internal.permission.CONNECTIONMANAGER",
		"com.evdaro.permission.SPRINT4G", "com.evdaro.permission.SPRINT3G", "com.evdaro.permission.DEVICE"};
	/**
	 * Shared with ActivityManager. Each install appends to it, and start() clears it so processes
	 * from an earlier start do not linger.
	 */
	static final List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
	static Application app;
	/**
	 * Kept so tests can set the profiles and DDTM status this service answers with.
	 */
	static HdmService hdm;
	/**
	 * Kept so tests can set and read its usbTethering flag.
	 */
	static TetheringService tethering;
	/**
	 * Kept so tests can call onBind on the service instance directly.
	 */
	static ServiceController<SprintExtensionService> controller;

	/** Registers the stand-ins, installs the caller (pid 1000, a system app) and starts and binds the service as it. */
	static ISprintExtensionService start() {
		app = RuntimeEnvironment.getApplication();
		// The telephony binder is built with the device id that deviceIdFromTelephony expects
		// back.
		ShadowServiceManager.addBinderService("tethering", ITetheringConnector.class, tethering = new TetheringService());
		ShadowServiceManager.addBinderService(Context.TELEPHONY_SERVICE, ITelephony.class,
				new TelephonyService("A0000012345678"));
		// A bind with the start action and the hidden menu package resolves to hdm's own binder,
		// so the service reaches this instance.
		hdm = Robolectric.setupService(HdmService.class);
		Intent hdmIntent = new Intent(HdmService.ACTION_START).setPackage("com.motorola.hiddenmenuapp");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(hdmIntent,
				new ComponentName(hdm, HdmService.class), hdm.onBind(hdmIntent));
		processes.clear();
		// Installed before binding, because onBind returns null for a caller it rejects, as
		// bindsValidCallersOnly shows.
		install(CALLER, 1000, ApplicationInfo.FLAG_SYSTEM, null, PERMISSIONS);
		controller = Robolectric.buildService(SprintExtensionService.class).create().startCommand(0, 1);
		// For an in-process binder, asInterface returns the Stub itself. Calls therefore run
		// directly on the test thread and see the pid that ShadowBinder reports.
		ISprintExtensionService binder = ISprintExtensionService.Stub.asInterface(
				controller.get().onBind(new Intent(app, SprintExtensionService.class)));
		// Runs anything the service posted to the main looper while starting, so each test begins
		// with that work done.
		shadowOf(Looper.getMainLooper()).idle();
		return binder;
	}

	/** Installs an app running as process pid, and makes it the binder's caller. */
	static void install(String pkg, int pid, int flags, Signature signature, String... permissions) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.flags = flags;
		// A null signature is replaced by a fixed one, so the package always carries exactly one
		// signature.
		info.signatures = new Signature[] {signature == null ? new Signature("00") : signature};
		info.requestedPermissions = permissions;
		// Every requested permission is marked granted; when none are passed, both arrays are
		// empty.
		info.requestedPermissionsFlags = new int[permissions.length];
		Arrays.fill(info.requestedPermissionsFlags, PackageInfo.REQUESTED_PERMISSION_GRANTED);
		shadowOf(app.getPackageManager()).installPackage(info);
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(pkg, pid, new String[] {pkg});
		processes.add(process);
		// The full list is set again each time, so packages installed earlier keep their
		// processes.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
		// Comes last, so every binder call after this one appears to come from this pid.
		ShadowBinder.setCallingPid(pid);
	}

	@Test
	public void run() throws Exception {
		ISprintExtensionService service = start();
		// The MSID write for key 35 builds on the stored NAM value, and getMsidB64String gives
		// null when the NAM is null, so the node has to exist first.
		new DataProviderAdapter(app.getContentResolver()).replace(
				new Data("./CDMA/NAM/CdmaNam", "AAAAAAAAAAAAAAAAAA==", ValueType.B64));
		service.setString(1, "9135551234");
		service.setString(35, "3125550100");
		service.setString(91, "0x1F4");
		service.setString(180, "true");
		service.setString(2, "user@carrier.example");
		// Sets bits 0, 2, 24 and 40. Bit n stands for band n+1, as bandClassesFromBitmap expects,
		// so the printed bands are 1, 3, 25 and 41 in the service's order.
		SystemProperties.set("ril.lte.bc.config", Long.toString((1L << 24) | 0b101 | (1L << 40)));
		System.out.println("MDN (1): " + service.getString(1));
		System.out.println("MSID (35): " + service.getString(35));
		System.out.println("SPI HA (91): " + service.getString(91));
		System.out.println("HPPTT enabled (180): " + service.getString(180));
		System.out.println("NAI (2): " + service.getString(2));
		System.out.println("user agent (9): " + service.getString(9));
		System.out.println("LTE bands: " + Arrays.toString(service.getBandClassSupport()));
	}
}
