/*
 * Exposes a binder interface, returned from onBind and also added to ServiceManager under
 * "sprintextension", that lets approved callers read and write device-management tree values,
 * switch platform restrictions, reboot, and query radio and Bluetooth state. Each remote method
 * first checks the caller with checkSpecifiedPermission and isValidApp. It then either maps a
 * numeric property id to a tree key on DataProviderAdapter or calls a platform service. Profile
 * and DDTM queries go through a Messenger link to the Hdm service: a binder thread sends a request
 * and polls a volatile flag, and ServiceHandler stores the reply and clears that flag. Broadcast
 * receivers keep the Bluetooth audio mode, the DDTM client list and the LTE error relay current.
 * An hourly handler message publishes the per-caller usage counts that checkInLog collects.
 */
package com.evdaro.extension;

import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.hardware.usb.UsbManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.IPowerManager;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.provider.Settings;
import android.telephony.ServiceState;
import android.text.format.DateUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.android.internal.telephony.CallManager;
import com.android.internal.telephony.IPhoneSubInfo;
import com.android.internal.telephony.ITelephony;
import com.motorola.android.internal.util.ApplicationInfoUtils;
import com.motorola.android.omadm.common.externalinterface.data.Data;
import com.motorola.android.omadm.common.externalinterface.data.ValueType;
import com.motorola.android.omadm.common.externalinterface.dataservice.DataProviderAdapter;
import com.motorola.android.provider.CheckinEvent;
import com.motorola.android.telephony.cdma.OemCdmaTelephonyManager;
import com.evdaro.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stub methods run on binder threads while ServiceHandler and the receivers run on the main
 * thread; the volatile wait flags and the stub's own monitor are the only coordination between
 * them.
 */
public class SprintExtensionService extends Service
{
	private ConnectivityManager mConnManager = null;
	private CallManager mCallManager = null;
	private Context mContext;
	private ComponentName mDMApp;
	private DevicePolicyManager mDPM;
	/**
	 * Static list of AdminUser entries; it is changed only in synchronized stub methods or
	 * synchronized(this) blocks inside the stub, so the stub's monitor guards it.
	 */
	private static List mAdminUsers;
	/**
	 * Created in onCreate on the main thread, so Hdm replies, the hourly tick and the toast
	 * message are all handled there; it must exist before sendCheckInEvent and the Hdm binding
	 * hand it out.
	 */
	private ServiceHandler mServiceHandler = null;
	private ContentResolver mResolver;
	private DataProviderAdapter mDataProviderAdapter = null;
	// 0: off, 1: mono, 2: stereo
	private int mBTaudioMode = 0;
	/**
	 * Overwritten by every Bluetooth broadcast the receiver gets, so it holds the device of the
	 * latest event rather than of any current connection.
	 */
	private BluetoothDevice mBTdevice = null;
	/**
	 * Tracks the headset profile apart from the mode so that losing the stereo link can fall back
	 * to mode 1 instead of 0.
	 */
	private boolean mHasBTmonoAudio = false;
	private PowerManager mPwrMgr = null;
	/**
	 * Full wake lock built once in onCreate; the screen-timeout methods acquire only when it is
	 * not held and release only when it is held, so its count stays at zero or one.
	 */
	private PowerManager.WakeLock mWakeLock = null;
	/**
	 * True while mLTEErrorNotificationReceiver is registered; it prevents a second registration
	 * and an unregister of a receiver that is not registered.
	 */
	private boolean mRegisterLteErrorNotify = false;

	// For Hiddent Menu service.
	private IBinder mHdmBinder = null;
	/**
	 * Set in sendHandlerToHdmBinder and cleared on disconnect; while it is null the profile and
	 * DDTM methods send no request and return whatever value is cached.
	 */
	private Messenger mHdmBindersMessenger;
	/**
	 * Each flag is set on a binder thread just before its request goes out and cleared by
	 * ServiceHandler when the reply arrives, or by the waiting caller after its timeout; volatile
	 * lets the polling loop see the handler's write.
	 */
	private volatile boolean mWaitingForCdmaProfileFromHdmService = false;
	private volatile boolean mWaitingForEvdoProfileFromHdmService = false;
	private volatile boolean mWaitingForDDTMStatusFromHdmService = false;
	/**
	 * Last reply bundles from the Hdm service; they stay in place between calls, so a timed-out
	 * request returns the previous result, or null if no reply has ever arrived.
	 */
	private Bundle mCdmaProfileInBundle;
	private Bundle mEvdoProfileInBundle;
	/**
	 * Changed only by a 4103 reply or reset to false when service is lost; toggleDDTM compares
	 * against it but never sets it.
	 */
	private boolean mDDTMStatus = false;
	/**
	 * DeviceExtUser entries for toggleDDTM callers, guarded by the stub's monitor, which is the
	 * same object the service-state receiver locks on.
	 */
	private static List mDeviceExtClientAppList = null;

	private static final String TAG = "SprintExtensionService";
	private static final String OMADM_PKG = "com.motorola.android.omadm";
	final static boolean dbg = Utils.SprintExtDBG;
	/**
	 * Zero-length array used only as a monitor, so that checkInLog's read-and-increment and
	 * checkInAggregatedLog's read-and-clear of the counter preferences never interleave.
	 */
	private static byte[] mLock = new byte[0];

	/**
	 * Registered in onCreate for service-state broadcasts; it locks mBinder, the same object the
	 * stub's synchronized(this) blocks use, so the reset cannot run in the middle of toggleDDTM's
	 * list walk.
	 */
	private BroadcastReceiver mDeviceExtBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action != null && action.equals("android.intent.action.SERVICE_STATE")) {
					if (dbg) Log.d(TAG, "mDeviceExtBroadcastReceiver get broadcast of " + intent.toString());
					// Leaving the in-service state drops the DDTM state and its clients.
					int serviceState = intent.getIntExtra("state", ServiceState.STATE_OUT_OF_SERVICE);
					// A broadcast without the state extra defaults to out of service, so it also
					// triggers the reset.
					if (serviceState != ServiceState.STATE_IN_SERVICE) {
						synchronized (mBinder) {
							mDDTMStatus = false;
							mDeviceExtClientAppList.clear();
						}
						if (dbg) Log.d(TAG, "DeviceExtClientAppList reset to empty");
					}
				}
			}
		};

	@Override
	public IBinder onBind(Intent intent)
	{
		// Only a caller that passes isValidApp gets the binder here; because the same binder is
		// also published in ServiceManager, each remote method repeats its own checks.
		int pid = Binder.getCallingPid();
		if (isValidApp(pid)) {
			return mBinder;
		}
		else {
			return null;
		}
	}

	private void setUseLocationForServices(boolean on) {
		// The disable extra is the inverse of on; if no activity handles this action the exception
		// is logged, and the provider settings the caller already changed stay as they are.
		Intent ilocation = new Intent("com.google.android.gsf.action.SET_USE_LOCATION_FOR_SERVICES");
		ilocation.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ilocation.putExtra("disable", !on);
		try {
			mContext.startActivity(ilocation);
		}
		catch(ActivityNotFoundException e) {
			Log.e(TAG, "Problem while starting GSF location activity");
		}
	}

	// schedule the next check-in event in one hour
	private void sendCheckInEvent()
	{
		// Message 100 is handled by ServiceHandler, which calls this method again first, so the
		// one-hour chain continues for as long as the handler lives.
		mServiceHandler.sendMessageDelayed(mServiceHandler.obtainMessage(100), DateUtils.HOUR_IN_MILLIS);
	}

	/**
	 * Turns the CheckInDeposit counters into one check-in event per caller and API pair; the
	 * hourly handler calls it only during the 12 o'clock hour.
	 */
	private void checkInAggregatedLog()
	{
		SharedPreferences storage = mContext.getSharedPreferences("CheckInDeposit", Context.MODE_PRIVATE);
		if (storage != null) {
			SharedPreferences.Editor storageEditor = storage.edit();
			if (storageEditor != null) {
				Map<String, ?> entries;
				// Reading all entries and clearing the store under mLock means each increment from
				// checkInLog lands either in this snapshot or in the emptied store, and is never
				// lost between the two.
				synchronized (mLock) {
					entries = storage.getAll();
					storageEditor.clear();
					storageEditor.apply();
				}
				for (Map.Entry<String, ?> entry : entries.entrySet()) {
					String key = entry.getKey();
					// Every entry is written by checkInLog with putInt, so this cast holds for the
					// values this class stores.
					int value = (Integer)entry.getValue();
					if (key != null && key.contains(":")) {
						// Keys have the form caller:api, so index 0 is the caller and index 1 the
						// API; for example "com.app:getString" gives caller com.app and api
						// getString.
						String[] array = key.split(":");
						if (value > 0) {
							final CheckinEvent event = new CheckinEvent("MOT_CBS_APPS", "SPRINT_EXT", "1.0", System.currentTimeMillis());
							event.setValue("caller", array[0]);
							event.setValue("api", array[1]);
							event.setValue("n", value);
							// A failed publish is swallowed; the store has already been cleared,
							// so that pair's count is not tried again.
							try {
								event.publish(mContext.getContentResolver());
							}
							catch (Exception e) { }
						}
					}
				}
			}
		}
	}

	/**
	 * Requests sent to the Hdm service use even codes 4098, 4100, 4102 and 4104, and their replies
	 * arrive here as 4099, 4101, 4103 and 4105; code 100 is the hourly check-in tick and code 200
	 * the USB restriction toast.
	 */
	private final class ServiceHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg) {
			if (dbg) Log.v(TAG, "Handling incoming message: " + msg);

			switch (msg.what) {
			case 4099:
				if (dbg) Log.d(TAG, "Got MSG_LOAD_FOR_CDMA_PROFILE");
				// A reply that arrives after the waiting caller has timed out and cleared the flag
				// is dropped, so the cached bundle changes only while someone is waiting for it.
				if (mWaitingForCdmaProfileFromHdmService == true) {
					if (dbg) Log.d(TAG, "Refresh CdmaProfileInBundle.");
					mCdmaProfileInBundle = msg.getData();
					mWaitingForCdmaProfileFromHdmService = false;
				}
				break;

			case 4101:
				if (dbg) Log.d(TAG, "Got MSG_LOAD_FOR_EVDO_PROFILE");
				if (mWaitingForEvdoProfileFromHdmService == true) {
					if (dbg) Log.d(TAG, "Refresh EvdoProfileInBundle.");
					mEvdoProfileInBundle = msg.getData();
					mWaitingForEvdoProfileFromHdmService = false;
				}
				break;

			case 4103:
				if (dbg) Log.d(TAG, "Got MSG_LOAD_FOR_DDTM");
				if (mWaitingForDDTMStatusFromHdmService == true) {
					Bundle bundle = msg.getData();
					if (bundle != null) {
						// A reply without a bundle still clears the wait flag but keeps the
						// previous DDTM status.
						mDDTMStatus = bundle.getBoolean("ddtm_status");
					}
					mWaitingForDDTMStatusFromHdmService = false;
				}
				break;

			case 4105:
				// This is the reply to the 4104 toggle request; it is only logged, so mDDTMStatus
				// is not updated from it.
				if (dbg) Log.d(TAG, "Got MSG_RESULF_TURN_DDTM_ONOFF");

				break;

			case 100:
				// The next tick is queued before the hour test; ticks are at least an hour apart,
				// so the flush runs at most once in any 12 o'clock hour.
				sendCheckInEvent();

				Calendar cal = Calendar.getInstance();
				int hourOfDay = cal.get(Calendar.HOUR_OF_DAY);
				// check hourOfDay = 12, i.e. between 12pm ~ 1pm
				if (hourOfDay == 12) {
					checkInAggregatedLog();
				}
				break;

			case 200:
				// setUsbdriRestricted posts this message with a one-second delay; handling it here
				// shows the toast from the main thread.
				Toast.makeText(mContext, R.string.usbdri_got_restricted, Toast.LENGTH_LONG).show();
				break;
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Adds the binder again under the same name if ServiceManager no longer returns it; the
		// second lookup only logs the outcome.
		if (ServiceManager.getService("sprintextension") == null) {
			if (dbg) Log.d(TAG, "Try to add SprintExtensionService to ServiceManager");
			ServiceManager.addService("sprintextension", mBinder);
		}
		if (ServiceManager.checkService("sprintextension") != null) {
			if (dbg) Log.d(TAG, "SprintExtensionService is added to ServiceManager.");
		} else {
			if (dbg) Log.d(TAG, "SprintExtensionService is NOT added to ServiceManager.");
		}
		// START_STICKY asks the system to recreate the service after it is killed, and the
		// recreated instance runs onCreate again.
		return START_STICKY;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// The handler is created before sendCheckInEvent and startAndBindToHdmService, because
		// both of them hand it out.
		mServiceHandler = new ServiceHandler();
		// schedule 1st CheckIn event
		sendCheckInEvent();

		// Publishing the binder by name lets clients reach it without binding, which is why every
		// stub method checks the caller itself.
		ServiceManager.addService("sprintextension",mBinder);
		mResolver = getContentResolver();

		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
		filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
		// This receiver is registered before mContext is set, which is safe because it does not
		// use mContext.
		registerReceiver(mBTModeChangeBroadcastReceiver,filter);

		// isValidApp and checkSpecifiedPermission return false while mContext is null, so any
		// binder call that arrives before this line is rejected.
		mContext = getApplicationContext();
		mDPM = (DevicePolicyManager)mContext.getSystemService(Context.DEVICE_POLICY_SERVICE);
		mDMApp = new ComponentName(mContext, DMEncryptStateReceiver.class);
		// Replacing the static list drops any AdminUser entries left by an earlier instance in the
		// same process.
		SprintExtensionService.mAdminUsers = new ArrayList();
		mConnManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		if ((mConnManager == null) && (dbg)) {
			Log.e(TAG, "Failed to get connectivity service");
		}
		mCallManager = CallManager.getInstance();
		if (mDataProviderAdapter == null) {
			mDataProviderAdapter = new DataProviderAdapter(mResolver);
		}
		mPwrMgr = (PowerManager)mContext.getSystemService(Context.POWER_SERVICE);
		if (mPwrMgr != null) {
			mWakeLock = mPwrMgr.newWakeLock(PowerManager.FULL_WAKE_LOCK, TAG);
		}

		// Binding needs mServiceHandler, because onServiceConnected passes it to the Hdm service
		// as the target for replies.
		startAndBindToHdmService();
		// The client list must exist before the service-state receiver is registered, because that
		// receiver clears it.
		mDeviceExtClientAppList = new ArrayList();
		IntentFilter intentFilter = new IntentFilter("android.intent.action.SERVICE_STATE");
		registerReceiver(mDeviceExtBroadcastReceiver, intentFilter);
		if (dbg) Log.d(TAG, "onCreate(), done.");
	}

	/**
	 * Accepts the package of pid if it is a system app, if it shares a signature with the package
	 * named in the second check, or if its first signing certificate, as hex, equals one of the
	 * listed strings; any failed lookup falls through to false.
	 */
	boolean isValidApp(int pid) {
		boolean valid = false;
		if (mContext != null) {
			ApplicationInfoUtils ai = new ApplicationInfoUtils(mContext);
			if (ai != null) {
				String packageName = ai.getFirstPackageNamefromPID(pid);
				// Only one package name is examined for the process, and a null name fails the
				// check.
				if (packageName != null) {
					PackageManager pm = mContext.getPackageManager();
					ApplicationInfo appInfo;
					try {
						// FLAG_SYSTEM means the package is part of the system image, and that
						// alone is enough.
						if (((appInfo = pm.getApplicationInfo(packageName, 0)).flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
							return true;
						}
						if (pm.checkSignatures("com.motorola.motosignature.app", packageName) ==
							PackageManager.SIGNATURE_MATCH) {
							return true;
						}
					}
					catch (PackageManager.NameNotFoundException e) {};
					// If the package cannot be found here, pi stays null and the check fails.
					PackageInfo pi = null;
					try {
						pi = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
					}
					catch (PackageManager.NameNotFoundException e) {};
					if (pi != null) {
						Signature[] signatures = pi.signatures;
						if (signatures.length > 0) {
							// toCharsString gives the certificate bytes as lowercase hex, which is
							// the form of the constants compared below.
							String sig = signatures[0].toCharsString();
							if ("30820310308201f8a003020102021076c3b7bb6661ab632dc762ef1951f660300d06092a864886f70d01010505003036310b3009060355040613025553310f300d060355040a1306537072696e74311630140603550403130d537072696e7420417070204341301e170d3034303133303030303030305a170d3134303132393233353935395a3071310b3009060355040613025553310b3009060355040813024b53311630140603550407130d4f7665726c616e64205061726b310f300d060355040a1306537072696e74310c300a060355040b1303505247311e301c06035504031315537072696e7420566973696f6e20526f6f7420434130819f300d06092a864886f70d010101050003818d0030818902818100f445b429c160c91022a93c1cf3a8e3ec2221251fc478b849252332e90ea484e1356cd327f7c6d3ad317495db01ad805f30de4cdb7ebfa01bdbf9ba4a168a433f5f4032ddf415d17bba0303063367667ec82388320e26406230be071b04c7bf902b74d0d28d318499418a207bb913c8efb2bf251c7f4b6acf152b3fbfebb822150203010001a363306130090603551d130402300030130603551d25040c300a06082b06010505070303300b0603551d0f040403020780301106096086480186f8420101040403020410301f0603551d23041830168014cb7a191aff9b7e74c5e75393c09470c7de0debe6300d06092a864886f70d01010505000382010100102d6d198d6b38a822571ad1ddb29c2e971308f8e81183933d9a1e9b44d3564006d66fb8477350cec63e1393645c6d488f41fc17f4f1849c4e549ba2a4297cc68b3b7af4d799ac9e5b86f4bdfb4e46f13e1eaa1779577c7f0e3609ff972a66866b19b3107ac022c69b9b9be13c7cec56e02c1fce16fdb10377c2db7d62ae0e11084186649ecd55bdba943f34dfb0d11255896bdc93bc867617b97b63022b7a9d745b5fec1ff7c97a5811807ab850984a3a8c6b4c8e7330de1401262495e1e492e65390d67f102ee91bc1b0c2300f4a0fd4d149aadfda1d285b8435bd78ebc79136e0fce06fa9c1752162cd017016fedeecd8484bcce0b34dc26bf4acf64c26af".equals(sig) ||
								"3082036c30820254a00302010202044d23332e300d06092a864886f70d01010505003078310b3009060355040613025553310b3009060355040813024b53311630140603550407130d4f7665726c616e64205061726b310f300d060355040a1306537072696e74310b3009060355040b13024345312630240603550403131d537072696e7420416e64726f69642050726f64756374696f6e204b6579301e170d3131303130343134343831345a170d3338303532323134343831345a3078310b3009060355040613025553310b3009060355040813024b53311630140603550407130d4f7665726c616e64205061726b310f300d060355040a1306537072696e74310b3009060355040b13024345312630240603550403131d537072696e7420416e64726f69642050726f64756374696f6e204b657930820122300d06092a864886f70d01010105000382010f003082010a0282010100b3cca5f477ea6e744a61b7c19706d7976da388ea4b8598c4fbc5c31cc95abb3a7b949d5b10692d397f3d980eb7c5e305b2eac5329d485c76a2df1b530d3cffa5f4c436735449bd676eabc403e2981edfe883b296dbf89bdd655e2b8a065d68189db9763681aee66e1c0bed05defc4dbc9d749a04a4206b89cc9d6765ab726d3301fdffe21285fcffe8ba2c3069048e3435c8b73b0aeb79433e3dd5d19e35f3c618dc95103b89a562f4952543cf1221797fa3cbb224184e17fcb95c5c7474db377f106918cf84bbecb2da57c3bb2e01d4d4939dcf7e3c01288a9d3909606f99b040a62a920112a21b23602f1473966d3d3379018a2e0088e0209587ea06e084dd0203010001300d06092a864886f70d01010505000382010100766f3c7d3e9db4364856693f6acb07af7269d0524d5b6bb6072e78fd0873a102f427de9affa72d3b297c997d601d9678f6d670beaf0425653527ec327dc4817082b9afaa1ce10d3f979b5d950efe1ef5eeeecc06c0aebab6e941cc25983a6be2c724c7e2b2bbe52de9ffd10e0cb4b99f83c1680c5a5927e3752d9d5b7f30c53a93f83b17c708cb338550dc2d64b6f58f2594f6af3bef770dd4d2551818dbd8cbe6b853b9e8b611d2766dcadf57e2b2c42aa3bb7c914461686df500c0a9cc01ab3df1bc997a1c8608df7a3e335cf628682f8015ca274d10476b3b3eaa34c224301d6a92a85624a4c56473a54e56a7ae395edb012472c1b07bc84202da98433238".equals(sig) ||
								"TBD".equals(sig) ||
								"TBD".equals(sig)) {
								valid = true;
							}
						}
					}
				}
			}
		}
		return valid;
	}

	/**
	 * The permission is checked against the package of the calling pid; any result other than
	 * PERMISSION_DENIED counts as granted, and a null context or unknown package gives false.
	 */
	boolean checkSpecifiedPermission(int pid, String permission) {
		boolean ret = false;
		if (mContext != null) {
			ApplicationInfoUtils ai = new ApplicationInfoUtils(mContext);
			if (ai != null) {
				String packageName = ai.getFirstPackageNamefromPID(pid);
				if (packageName != null) {
					PackageManager pm = mContext.getPackageManager();
					if (pm.checkPermission(permission, packageName) == PackageManager.PERMISSION_DENIED) {
						if (dbg) {
							Log.d(TAG, "Permission check failed. permission = "
								  + permission + " packageName = " + packageName);

						}
					}
					else {
						if (dbg) {
							Log.d(TAG, "Permission check pass. permission = "
								  + permission + " packageName = " + packageName);

						}
						ret = true;
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Handshake with the Hdm service: message 4097 carries a Messenger that wraps handler in obj,
	 * giving the remote side an address for its replies; it runs on every connect.
	 */
	private void sendHandlerToHdmBinder(ServiceHandler handler)
	{
		if (mHdmBinder != null) {
			// The outgoing Messenger is stored only here, so the request methods can send only
			// after a connection has finished this step.
			mHdmBindersMessenger = new Messenger(mHdmBinder);
			Messenger myMessenger = new Messenger(handler);

			Message msg = Message.obtain(null, 4097, 0, 0);
			msg.obj = myMessenger;
			try {
				mHdmBindersMessenger.send(msg);
			}
			catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		else {
			if (dbg) Log.d(TAG, "HdmBinder is null.");
		}
	}

	/**
	 * onServiceDisconnected clears both references, so the request methods skip sending and return
	 * cached values until a reconnect repeats the handshake.
	 */
	protected final ServiceConnection mHdmServiceConnection = new ServiceConnection() {
			public void onServiceConnected(ComponentName className, IBinder service) {
				if (dbg) Log.d(TAG, "Contected to HDM service.");
				mHdmBinder = service;

				sendHandlerToHdmBinder(mServiceHandler);
			}

			public void onServiceDisconnected(ComponentName className) {
				mHdmBinder = null;
				mHdmBindersMessenger = null;

				if (dbg) Log.d(TAG, "HDM service disconnected().");
			}
		};

	private void startAndBindToHdmService()
	{
		if (mHdmBinder == null) {
			// The service is started before it is bound so that it keeps running apart from this
			// binding; a SecurityException from either call leaves mHdmBinder null.
			Intent intent = new Intent("com.motorola.hiddenmenuapp.intent.action.START_HDM_SERVICE");
			intent.setPackage("com.motorola.hiddenmenuapp");
			try {
				startService(intent);
				bindService(intent, mHdmServiceConnection , Context.BIND_AUTO_CREATE);
			}
			catch (SecurityException e) {
				if (dbg) Log.d(TAG, "Fail to bind to HdmService.");
			}
		}
	}

	/**
	 * Binder implementation whose methods run on binder threads, where Binder.getCallingPid and
	 * getCallingUid identify the remote caller; its synchronized methods and synchronized(this)
	 * blocks share this object's monitor with the service-state receiver.
	 */
	private final ISprintExtensionService.Stub mBinder = new ISprintExtensionService.Stub() {
		// Maps property_id either to a value computed here or to a tree key read through
		// DataProviderAdapter, then reformats some values; a caller that fails the permission or
		// signature check gets null, and an id not listed throws IllegalArgumentException back to
		// the caller.
		public String getString(int property_id) {
			String retValue = null;
			int pid = Binder.getCallingPid();
			if (checkSpecifiedPermission(pid, "com.evdaro.internal.permission.SYSTEMPROPERTIES")) {
				// Check calling application signature.
				if (!isValidApp(pid)) {
					return retValue;
				}
				if (dbg) Log.d(TAG, "Remote Caller PID " + pid + ", calling getString(" + property_id + ")");

				String key = null;
				switch(property_id) {
				case 1: //sprint mdn
					key = "./CDMA/NAM/MobDirNum";
					break;
				case 2:
					key = "./CDMA/3GPD/Profile1/NAI";
					break;
				case 3:
					// Cases that fill retValue directly leave key null, so the tree lookup and the
					// reformatting below are skipped for them.
					retValue = getEsn();
					break;
				case 8:
					key = "./Con/Browser/Homepage";
					break;
				case 9:
					retValue = getCurrentUserAgent();
					break;
				case 12:
					retValue = getAcceptHeader();
					break;
				case 14:
					retValue = SystemProperties.get("persist.sprint.dm.uaprof");
					break;
				case 21:
					key = "./DevInfo/Mod";
					break;
				case 30:
					key = "./DevInfo/DevId";
					break;
				case 35:
					key = "./CDMA/NAM/CdmaNam";
					break;
				case 41:
					retValue = getQchatPasswd();
					break;
				case 50:
					key = "./CDMA/3GPD/Profile1/PriHAIp";
					break;
				case 51:
					key = "./CDMA/3GPD/Profile1/SecHAIp";
					break;
				case 52:
					retValue = SystemProperties.get("media.proxy.network.type");
					break;
				case 72:
					key = "./SPA/DomDataGuard/Enabled";
					break;
				case 86:
					key = "./CDMA/3GPD/Profile1/ReverseTunneling";
					break;
				case 87:
					key = "./CDMA/3GPD/Profile1/MobileIpAddress";
					break;
				case 90:
					key = "./CDMA/3GPD/Profile1/AuthAlgoHA";
					break;
				case 91:
					key = "./CDMA/3GPD/Profile1/SpiHA";
					break;
				case 93:
					key = "./CDMA/3GPD/Profile1/AuthAlgoAAA";
					break;
				case 94:
					key = "./CDMA/3GPD/Profile1/SpiAAA";
					break;
				case 122:
					key = "./DMAcc/Name";
					break;
				case 123:
					key = "./DMAcc/AppAddr/SrvAddr/Addr";
					break;
				case 124:
					key = "./DMAcc/AppAddr/SrvAddr/AddrType";
					break;
				case 145:
					key = "./DevInfo/Man";
					break;
				case 146:
					key = "./DevInfo/DmV";
					break;
				case 147:
					key = "./DevInfo/Lang";
					break;
				case 166:
					key = "./Con/HPPTT/UserAddress";
					break;
				case 180:
					key = "./Con/HPPTT/Enabled";
					break;

				case 290:
					key = "./Con/GLMS/PriURI";
					break;
				case 291:
					key = "./Con/GLMS/SecURI";
					break;
				case 292:
					key = "./Con/GLMS/Enabled";
					break;
				case 293:
					key = "./Con/GLMS/SyncURL";
					break;
				case 300:
					key = "./Con/GLMS/SyncEnabled";
					break;

				case 402:
					key = "./DSS/ServerUrl";
					break;
				case 405:
					key = "./DSS/ProxyIP";
					break;
				case 406:
					key = "./DSS/ProxyPort";
					break;
				case 411: //sprint prl version
					retValue = getPrlVersion();
					break;

				case 412:
					key = "./Con/MediaStream/RTSPProxyAddress";
					break;
				case 413:
					key = "./Con/MediaStream/RTSPProxyPort";
					break;
				case 414:
					key = "./Con/MediaStream/HTTPPDProxyAddress";
					break;
				case 415:
					key = "./Con/MediaStream/HTTPPDProxyPort";
					break;

				case 418:
					key = "./DSS/RadioMode";
					break;
				case 419:
					key = "./DSS/Slot1Enabled";
					break;
				case 420:
					key = "./Subscriber/CarrierID";
					break;
				case 421:
					key = "./CDMA/BC10";
					break;
				case 422:
					key = "./CDMA/BC14";
					break;
				case 423:
					key = "./CDMA/SO68";
					break;
				case 424:
					key = "./SPA/IntlDataGuard/Enabled";
					break;
				case 425:
					key = "./Con/GLMS/MobileSyncWifiURL";
					break;
				case 426:
					key = "./HPPTT/Forced";
					break;
				case 427:
					key = "./HPPTT/1xEnable";
					break;
				case 428:
					key = "./HPPTT/1xRoamEnable";
					break;
				case 429:
					key = "./LTE/Service/Enabled";
					break;
				case 430:
					key = "./LTE/Service/Forced";
					break;
				case 431:
					key = "./CDMA/EHRPD/Enabled";
					break;
				case 432:
					key = "./LTE/APN/0";
					break;
				case 433:
					key = "./LTE/APN/1";
					break;
				case 434:
					key = "./LTE/APN/2";
					break;
				case 435:
					key = "./LTE/APN/3";
					break;
				case 436:
					key = "./LTE/APN/4";
					break;
				case 437:
					key = "./LTE/APN/5";
					break;
				case 438:
					key = "./LTE/APN/6";
					break;
				case 439:
					key = "./LTE/APN/7";
					break;
				case 500:
					key = "./Customization/BrandAlpha";
					break;
				case 501:
					key = "./Customization/Android/OperatorID/NetworkCode";
					break;
				case 502:
					key = "./Customization/LaunchID";
					break;
				case 503:
					key = "./Customization/LaunchZone";
					break;
				case 504:
					key = "./Customization/EnabledApps/VVM";
					break;
				case 505:
					key = "./Customization/TetheredData";
					break;
				case 506:
					key = "./Subscriber/AcctSubType";
					break;
				case 507:
					key = "./Subscriber/AcctType";
					break;
				case 508:
					key = "./Subscriber/BAN";
					break;
				case 509:
					key = "./Subscriber/BillCycleDate";
					break;
				case 510:
					key = "./Subscriber/CarrierID";
					break;
				case 511:
					key = "./Subscriber/CSA";
					break;
				case 512:
					key = "./Subscriber/State";
					break;
				case 513:
					key = "./Subscriber/UsageMode";
					break;
				case 514:
					key = "./Subscriber/ZIPCode";
					break;
				default:
					// The exception is thrown only after the caller has passed both checks, so a
					// rejected caller sees null rather than an error.
					Log.e(TAG, "this property " + property_id + " is not readable");
					throw new IllegalArgumentException("This property is not readable");
				}

				Data data = null;
				// A missing node or a null value leaves retValue null, and no reformatting runs.
				if (key != null && (mDataProviderAdapter != null)) {
					data = mDataProviderAdapter.get(key);
					if (data != null) {
						retValue = data.getValue();
					}
					if (retValue != null) {
						if (property_id == 1) {
							// mdn from backend is base64 encoded
							retValue = getMdn(retValue);
						}
						else if (property_id == 35) {
							// The stored NAM is a Base64 byte block; getMsid extracts ten digits
							// from it, or returns null if the block is too short.
							retValue = getMsid(retValue);
						}
						else if (property_id == 30) {
							// strip the "MEID:" prefix
							retValue = retValue.substring("MEID:".length());
						}
						else if (property_id == 166) {
							// keep only the value after '=' and before ';'
							if (retValue.contains("=")) {
								if (retValue.contains(";")) {
									// For "tel=5551234;x" this gives "5551234"; without ';'
									// everything after the first '=' is kept, and a value without
									// '=' is returned unchanged.
									retValue = retValue.substring(retValue.indexOf('=') + 1, retValue.indexOf(';'));
								}
								else {
									retValue = retValue.substring(retValue.indexOf('=') + 1);
								}
							}
						}
						else if (property_id == 180) {
							// Values other than "1" and "0" are returned as stored.
							if (retValue.equals("1")) {
								retValue = "true";
							}
							else if (retValue.equals("0")) {
								retValue = "false";
							}
						}
						else if ((property_id == 94) ||
								 (property_id == 91)) {
							// The stored SPI is decimal and is returned as uppercase hex with a 0x
							// prefix, so "255" becomes "0xFF"; setString reverses this conversion.
							int spi = Integer.parseInt(retValue);
							String s = Integer.toHexString(spi).toUpperCase();
							retValue = "0x" + s;
						}
						else if ((property_id == 72) ||
								 (property_id == 424)) {
							// "Y" and "N" become "1" and "0"; any other value passes through.
							if (retValue.equals("Y")) {
								retValue = "1";
							}
							else if (retValue.equals("N")) {
								retValue = "0";
							}
						}
					}
				}

				if (dbg) Log.d(TAG, "getString return:" + retValue);
			}
			return retValue;
		}

		// Counterpart of getString for writable ids: the value is converted to its stored form,
		// wrapped in a Data with the chosen ValueType (CHR unless a case changes it) and written
		// with replace; a failed replace is only logged, and the caller gets no sign of it.
		public void setString(int property_id, String value) {
			int pid = Binder.getCallingPid();
			if (checkSpecifiedPermission(pid, "com.evdaro.internal.permission.SYSTEMPROPERTIES_WRITE")) {
				// Check calling application signature.
				if (!isValidApp(pid)) {
					return;
				}
				if (dbg)  Log.d(TAG, "setString(" + property_id + ")");

				String key = null;
				ValueType vt = ValueType.CHR;
				switch(property_id) {
				case 1:
					key = "./CDMA/NAM/MobDirNum";
					// The current node is read first and handed to getMdnB64String, which
					// validates the new number; a value that is not exactly ten digits makes the
					// call return without writing.
					String oldMdn = null;
					if (mDataProviderAdapter != null) {
						Data data = mDataProviderAdapter.get(key);
						if (data != null) {
							oldMdn = data.getValue();
						}
					}
					value = getMdnB64String(oldMdn, value);
					if (value == null) {
						return;
					}
					vt = ValueType.B64;
					break;
				case 2:
					key = "./CDMA/3GPD/Profile1/NAI";
					break;
				case 8:
					key = "./Con/Browser/Homepage";
					break;
				case 14:
					// Written straight to the system property; key stays null, so no tree write
					// follows.
					SystemProperties.set("persist.sprint.dm.uaprof", value);
					break;
				case 35:
					key = "./CDMA/NAM/CdmaNam";
					String oldNam = null;
					if (mDataProviderAdapter != null) {
						Data data = mDataProviderAdapter.get(key);
						if (data != null) {
							oldNam = data.getValue();
						}
					}
					// The new MSID is spliced into the existing NAM block, so the other NAM fields
					// are kept; a missing or short existing block, or an MSID that is not ten
					// digits, stops the write.
					value = getMsidB64String(oldNam, value);
					if (value == null) {
						return;
					}
					vt = ValueType.B64;
					break;
				case 43:
					key = "./CDMA/3GPD/Profile1/PasswordAAA";
					break;
				case 50:
					key = "./CDMA/3GPD/Profile1/PriHAIp";
					break;
				case 51:
					key = "./CDMA/3GPD/Profile1/SecHAIp";
					break;
				case 72:
					key = "./SPA/DomDataGuard/Enabled";
					vt = ValueType.BOOL;
					break;
				case 73:
					key = "./CDMA/PRL/PrefRoamList";
					vt = ValueType.BIN;
					break;
				case 86:
					key = "./CDMA/3GPD/Profile1/ReverseTunneling";
					break;
				case 87:
					key = "./CDMA/3GPD/Profile1/MobileIpAddress";
					break;
				case 90:
					key = "./CDMA/3GPD/Profile1/AuthAlgoHA";
					break;
				case 91:
					key = "./CDMA/3GPD/Profile1/SpiHA";
					{
						// hex input, stored as decimal
						int spi = 0;
						// Both "0xFF" and "FF" parse to 255 and are stored as "255"; a value that
						// is not hex throws NumberFormatException out of the call.
						if (value.startsWith("0x") || value.startsWith("0X")) {
							spi = Integer.parseInt(value.substring(2), 16);
						}
						else {
							spi = Integer.parseInt(value, 16);
						}
						value = Integer.toString(spi).toUpperCase();
					}
					break;
				case 92:
					key = "./CDMA/3GPD/Profile1/PasswordHA";
					break;
				case 93:
					key = "./CDMA/3GPD/Profile1/AuthAlgoAAA";
					break;
				case 94:
					key = "./CDMA/3GPD/Profile1/SpiAAA";
					{
						// hex input, stored as decimal
						int spi = 0;
						// Same hex-to-decimal conversion as for property 91.
						if (value.startsWith("0x") || value.startsWith("0X")) {
							spi = Integer.parseInt(value.substring(2), 16);
						}
						else {
							spi = Integer.parseInt(value, 16);
						}
						value = Integer.toString(spi).toUpperCase();
					}
					break;
				case 122:
					key = "./DMAcc/Name";
					break;
				case 123:
					key = "./DMAcc/AppAddr/SrvAddr/Addr";
					break;
				case 124:
					key = "./DMAcc/AppAddr/SrvAddr/AddrType";
					break;
				case 166:
					key = "./Con/HPPTT/UserAddress";
					break;
				case 180:
					key = "./Con/HPPTT/Enabled";
					// Any value other than exactly "true" is stored as "0".
					if (value.equals("true")) { //Convert into DM client service could understand
						value = "1";
					}
					else {
						value = "0";
					}
					break;

				case 290:
					key = "./Con/GLMS/PriURI";
					break;
				case 291:
					key = "./Con/GLMS/SecURI";
					break;
				case 292:
					key = "./Con/GLMS/Enabled";
					break;
				case 293:
					key = "./Con/GLMS/SyncURL";
					break;
				case 300:
					key = "./Con/GLMS/SyncEnabled";
					break;

				case 399:
					// The A-key goes to the phone sub-info service instead of the tree, so key
					// stays null.
					setAkey(value);
					break;

				case 402:
					key = "./DSS/ServerUrl";
					break;
				case 405:
					key = "./DSS/ProxyIP";
					break;
				case 406:
					key = "./DSS/ProxyPort";
					break;

				case 412:
					key = "./Con/MediaStream/RTSPProxyAddress";
					break;
				case 413:
					key = "./Con/MediaStream/RTSPProxyPort";
					vt = ValueType.INT;
					break;
				case 414:
					key = "./Con/MediaStream/HTTPPDProxyAddress";
					break;
				case 415:
					key = "./Con/MediaStream/HTTPPDProxyPort";
					vt = ValueType.INT;
					break;

				case 418:
					key = "./DSS/RadioMode";
					break;
				case 419:
					key = "./DSS/Slot1Enabled";
					break;
				case 420:
					key = "./Subscriber/CarrierID";
					break;
				case 421:
					key = "./CDMA/BC10";
					vt = ValueType.INT;
					break;
				case 422:
					key = "./CDMA/BC14";
					vt = ValueType.INT;
					break;
				case 423:
					key = "./CDMA/SO68";
					vt = ValueType.INT;
					break;
				case 424:
					key = "./SPA/IntlDataGuard/Enabled";
					vt = ValueType.BOOL;
					break;
				case 425:
					key = "./Con/GLMS/MobileSyncWifiURL";
					break;
				case 426:
					key = "./HPPTT/Forced";
					break;
				case 427:
					key = "./HPPTT/1xEnable";
					break;
				case 428:
					key = "./HPPTT/1xRoamEnable";
					break;
				case 429:
					key = "./LTE/Service/Enabled";
					vt = ValueType.INT;
					break;
				case 430:
					key = "./LTE/Service/Forced";
					vt = ValueType.INT;
					break;
				case 431:
					key = "./CDMA/EHRPD/Enabled";
					vt = ValueType.INT;
					break;
				case 432:
					key = "./LTE/APN/0";
					break;
				case 433:
					key = "./LTE/APN/1";
					break;
				case 434:
					key = "./LTE/APN/2";
					break;
				case 435:
					key = "./LTE/APN/3";
					break;
				case 436:
					key = "./LTE/APN/4";
					break;
				case 437:
					key = "./LTE/APN/5";
					break;
				case 438:
					key = "./LTE/APN/6";
					break;
				case 439:
					key = "./LTE/APN/7";
					break;
				case 506:
					key = "./Subscriber/AcctSubType";
					break;
				case 507:
					key = "./Subscriber/AcctType";
					break;
				case 508:
					key = "./Subscriber/BAN";
					break;
				case 509:
					key = "./Subscriber/BillCycleDate";
					break;
				case 510:
					key = "./Subscriber/CarrierID";
					break;
				case 511:
					key = "./Subscriber/CSA";
					break;
				case 512:
					key = "./Subscriber/State";
					break;
				case 513:
					key = "./Subscriber/UsageMode";
					break;
				case 514:
					key = "./Subscriber/ZIPCode";
					break;
				default:
					Log.e(TAG, " this property " + property_id + " is not writable");
					throw new IllegalArgumentException("This property is not writeable");
				}
				Data data = null;
				// key is null only for cases 14 and 399, which have already written their value
				// elsewhere.
				if (key != null && (mDataProviderAdapter != null)) {
					data = new Data(key, value, vt);
					boolean ret = mDataProviderAdapter.replace(data);
					if (!ret) {
						Log.e(TAG, "setString failed!");
					}
				}
				if (dbg) Log.d(TAG, "setString return");
			}
		}

		// Decodes a Base64 little-endian BCD block into a digit string, using the digit count in
		// the low nybble of the last big-endian byte and rejecting a block whose length does not
		// match it; for the bytes 5A 55 21 43 65 07 the reversed order is 07 65 43 21 55 5A, the
		// count is 10, and the result is 5551234567.
		public String getMdn(String in) {
			if ((in == null) || in.length() == 0) {
				return null;
			}

			byte[] inBytea = Base64.decode(in, Base64.NO_WRAP);
			if (inBytea == null || inBytea.length == 0) {
				return null;
			}

			// incoming bytea is in little endian
			// first reverse to big endian
			inBytea = reverseByteArray(inBytea);

			// expected byte count: ceil((digits + 1) / 2)
			int digs = inBytea[inBytea.length-1] & 0x0F;
			int byteLen = inBytea.length;
			// Ten digits plus the count nybble make 11 nybbles, so 11/2 + 1 = 6 bytes; a count of
			// 9 gives 10/2 + 0 = 5 bytes.
			int digByteLen = (digs + 1) / 2 + (((digs + 1) % 2) == 0 ? 0 : 1);
			if (byteLen != digByteLen) {
				return null;
			}

			// unpack one BCD digit per nybble
			byte[] digits = new byte[digs];
			for (int i = 0; i < digits.length; i++) {
				// The integer-versus-double test is true for odd i, which take the low nybble,
				// while even i take the high nybble; each pair of digits moves one byte left,
				// starting from the last byte.
				if (((i + 1) / 2) == (i + 1) / 2.0) {
					digits[i] = (byte)(inBytea[inBytea.length - 1 - (i + 1) / 2] & 0x0F);
				}
				else {
					digits[i] = (byte)((inBytea[inBytea.length - 1 - (i + 1) / 2] & 0xF0) >> 4);
				}
			}

			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < digits.length; i++) {
				sb.append(String.format("%1d", digits[i]));
			}

			return sb.toString();
		}

		// Reads the IMSI_M bit fields from the last seven big-endian bytes and returns ten digits
		// in the order s2, s1_wap, s1_dm, s1_0; input shorter than seven characters, or decoding
		// to fewer than seven bytes, gives null.
		public String getMsid(String in) {
			if ((in == null) ||
				(in.length() < 7)) {
				return null;
			}

			byte[] inBytea = Base64.decode(in, Base64.NO_WRAP);
			if ((inBytea == null) ||
				(inBytea.length < 7)) {
				return null;
			}

			// Need to reverse to big endian.
			inBytea = reverseByteArray(inBytea);

			// Extract the IMSI_M fields from the last seven bytes.
			int last = inBytea.length - 1;
			int mcc = ((inBytea[last - 1] & 0x3F) << 4) +
				((inBytea[last] & 0xF0) >> 4);
			int imsi11_12 = ((inBytea[last - 2] & 0x1F) << 2) +
				((inBytea[last - 1] & 0xC0) >> 6);
			int s2 = ((inBytea[last - 3] & 0x7F) << 3) +
				((inBytea[last - 2] & 0xE0) >> 5);
			// s1_0 is ten bits spread over three bytes: the lowest bit of last-5, all of last-4
			// and the top bit of last-3.
			int s1_0 = ((inBytea[last - 5] & 0x01) << 9) +
				((inBytea[last - 4] & 0xFF) << 1) +
				((inBytea[last - 3] & 0x80) >> 7);
			int s1_dm = (inBytea[last - 5] & 0x1E) >> 1;
			int s1_wap = ((inBytea[last - 6] & 0x7F) << 3) +
				((inBytea[last - 5] & 0xE0) >> 5);

			String mccStr = String.format("%03d", mcc);
			String imsi11_12Str = String.format("%02d", imsi11_12);
			String s2Str = String.format("%03d", s2);
			String s1_0Str = String.format("%03d", s1_0);
			// s1_dm is a single digit stored directly, with 10 standing for 0; plus1 leaves
			// one-character strings alone, so this digit is not shifted again.
			String s1_dmStr = (s1_dm == 10) ? "0" : s1_dm + "";
			String s1_wapStr = String.format("%03d", s1_wap);

			// Stored digits are encoded as (digit - 1) mod 10; add 1 back.
			plus1(mccStr);
			plus1(imsi11_12Str);
			// Each three-digit group is stored one lower per digit, so stored 814 becomes 925
			// here.
			s2Str = plus1(s2Str);
			s1_0Str = plus1(s1_0Str);
			s1_dmStr = plus1(s1_dmStr);
			s1_wapStr = plus1(s1_wapStr);

			return (s2Str + s1_wapStr + s1_dmStr + s1_0Str);
		}

		// Adds one to every digit, with 9 wrapping to 0, so "809" becomes "910"; strings shorter
		// than two characters come back unchanged.
		private String plus1(String str) {
			if (str.length() >= 2) {
				char[] charArray = str.toCharArray();
				for(int i = 0; i < charArray.length; i++) {
					if (charArray[i] >= '0' && charArray[i] <= '8') {
						++charArray[i];
					}
					else if (charArray[i] == '9') {
						charArray[i] = '0';
					}
				}
				return new String(charArray);
			}
			return str;
		}

		// Accepts exactly ten ASCII digits and returns the Base64 of a six-byte little-endian BCD
		// block whose last big-endian byte carries the count 10 in its low nybble; any other input
		// returns null.
		public String getMdnB64String(String oldMdn, String mdn) {
			if ((mdn == null) || mdn.length() != 10) {
				return null;
			}

			for (int i = 0; i < mdn.length(); i++) {
				if (mdn.charAt(i) < '0' || mdn.charAt(i) > '9') {
					Log.e(TAG, "the digit charactor is wrong");
					return null;
				}
			}

			// Pack the digits as BCD nybbles; the last byte holds the digit count.
			byte[] mdnByte = new byte[mdn.length()/2 + 1];
			for (int i = 0; i < mdnByte.length; i++) {
				mdnByte[i] = 0;
			}
			// The count byte is written first, because the digit at index 0 is then added into its
			// high nybble.
			mdnByte[mdnByte.length - 1] = (byte)mdn.length();
			for(int i=0; i < mdn.length(); i++) {
				if(i % 2 == 1) {
					// odd index, low nybble
					mdnByte[mdnByte.length - (i + 1)/2 - 1] = (byte)(mdn.charAt(i)-'0');
				}
				else {
					// even index, high nybble
					mdnByte[mdnByte.length - (i + 1)/2 - 1] += (byte)((mdn.charAt(i)-'0') << 4);
				}
			}

			// for outgoing mdn, it is little endian
			mdnByte = reverseByteArray(mdnByte);

			// For 5551234567 the packed big-endian bytes are 07 65 43 21 55 5A; after reversal, 5A
			// 55 21 43 65 07 is encoded, which getMdn decodes back to the same digits.
			return Base64.encodeToString(mdnByte, Base64.NO_WRAP);
		}

		// Converts a ten-digit MSID into the s2, s1_wap, s1_dm and s1_0 fields in stored form,
		// writes the old NAM out as a bit string, overwrites 34 bits with the new fields and
		// encodes the block again; for 9255551234 the fields become s2 814, s1_wap 444, s1_dm 1
		// and s1_0 123.
		public String getMsidB64String(String oldNam, String msid) {
			if ((oldNam == null) ||
				oldNam.length() < 7) {
				return null;
			}

			if ((msid == null) || msid.length() != 10) {
				return null;
			}

			for (int i = 0; i < msid.length(); i++) {
				if (msid.charAt(i) < '0' || msid.charAt(i) > '9') {
					return null;
				}
			}

			// Digits are stored as (digit - 1) mod 10; a 0 digit is stored as 10.
			int s2 = Integer.valueOf(minus1(msid.substring(0, 3)));
			int s1_wap = Integer.valueOf(minus1(msid.substring(3, 6)));
			int s1_dm = msid.charAt(6) - '0';
			if (s1_dm == 0) {
				s1_dm = 10;
			}
			int s1_0 = Integer.valueOf(minus1(msid.substring(7, 10)));

			// Prepare a string for 34 bits.
			String msidStr = getFixedLenBinaryStr(s1_wap, 10)+
				getFixedLenBinaryStr(s1_dm, 4) +
				getFixedLenBinaryStr(s1_0, 10) +
				getFixedLenBinaryStr(s2, 10);
			StringBuilder sb = new StringBuilder();
			byte[] namByte = Base64.decode(oldNam, Base64.NO_WRAP);
			namByte = reverseByteArray(namByte);
			for (int i = 0; i < namByte.length; i++) {
				// getFixedLenBinaryStr keeps the low eight bits, so a negative byte such as -1
				// still contributes 11111111.
				sb.append(getFixedLenBinaryStr(namByte[i], 8));
			}
			String namStr = sb.toString();

			// Overwrite the 34 bits starting at bit 49 with the new MSID.
			namStr = namStr.substring(0, 49) + msidStr + namStr.substring(83);
			// binaryStringToByte fills from the end of the string, which restores the
			// little-endian order the block was decoded in; for a 13-byte block, bit 49 is where
			// getMsid's s1_wap field begins.
			byte[] nameByte = binaryStringToByte(namStr);

			if (nameByte == null) {
				return null;
			}
			return Base64.encodeToString(nameByte, Base64.NO_WRAP);
		}

		// Returns exactly len binary digits: a longer result is cut to its low bits and a shorter
		// one is left-padded with zeros, so (5, 4) gives 0101 and (10, 4) gives 1010.
		private String getFixedLenBinaryStr(int i, int len) {
			String s = Integer.toBinaryString(i);
			if (s.length() >= len) {
				s = s.substring(s.length() - len);
			}
			else {
				StringBuilder keep = new StringBuilder();
				for (int m = 0; m < len - s.length(); m++) {
					keep.append("0");
				}
				keep.append(s);
				s = keep.toString();
			}
			return s;
		}

		// Cuts the string into eight-bit groups starting from its end, so the last group becomes
		// byte 0; 0000000111111111 gives the bytes -1 then 1, and a length not divisible by eight
		// returns null.
		private byte[] binaryStringToByte(String s) {
			if (s.length() % 8 != 0) {
				return null;
			}
			byte[] bytes = new byte[s.length() / 8];
			for (int m = 0; m < bytes.length; m++) {
				bytes[m] = (byte)Integer.parseInt(s.substring(bytes.length * 8 - m * 8 -8,
														   bytes.length * 8 - m *8), 2);
			}
			return bytes;
		}

		// Reverses in place and returns the same array, so the argument itself is changed.
		private byte[] reverseByteArray(byte[] inBytea) {
			for (int i = 0; i < inBytea.length / 2; i++) {
				byte keep = inBytea[i];
				inBytea[i] = inBytea[inBytea.length - 1 - i];
				inBytea[inBytea.length - 1 - i] = keep;
			}
			return inBytea;
		}

		// Opposite of plus1: every digit drops by one, with 0 wrapping to 9, so "925" becomes
		// "814"; strings shorter than two characters are returned as they are.
		private String minus1(String str) {
			if (str.length() >= 2) {
				char[] charArray = str.toCharArray();
				for(int i = 0; i < charArray.length; i++) {
					if (charArray[i] >= '1' && charArray[i] <= '9') {
						--charArray[i];
					}
					else if (charArray[i] == '0') {
						charArray[i] = '9';
					}
				}
				return new String(charArray);
			}
			return str;
		}

		public void disableScreenTimeout() {
			int pid = Binder.getCallingPid();
			if (checkSpecifiedPermission(pid, "com.evdaro.internal.permission.PLATFORM") &&
				isValidApp(pid)) {
				// A lock that is already held, or was never created, is only logged, so repeated
				// calls do not stack references that enableScreenTimeout would have to release one
				// by one.
				if (mWakeLock == null || mWakeLock.isHeld()) {
					Log.e(TAG, " Fail to disable screen timeout");
				}
				else {
					mWakeLock.acquire();
				}
			}
		}

		public void enableScreenTimeout() {
			int pid = Binder.getCallingPid();
			if (checkSpecifiedPermission(pid, "com.evdaro.internal.permission.PLATFORM") &&
				isValidApp(pid)) {
				// Only a held lock is released, so an unmatched call only logs.
				if (mWakeLock == null || ! mWakeLock.isHeld()) {
					Log.e(TAG, " Fail to enable screen timeout");
				}
				else {
					mWakeLock.release();
				}
			}
		}

		public void reboot() {
			int pid = Binder.getCallingPid();
			if (checkSpecifiedPermission(pid, "com.evdaro.internal.permission.PLATFORM") &&
				isValidApp(pid)) {
				// The power manager is reached through its binder interface; a RemoteException is
				// logged and the call returns normally.
				final IPowerManager pm = IPowerManager.Stub.asInterface(ServiceManager.getService(Context.POWER_SERVICE));
				if (pm != null) {
					try {
						pm.reboot(false, null, false);
					}
					catch (RemoteException e) {
						Log.e(TAG, "reboot(), " + e);
					}
				}
			}
		}

		public String getCdmaPrlVersion() {
			int pid = Binder.getCallingPid();
			String retValue = null;
			if (checkSpecifiedPermission(pid, "com.evdaro.internal.permission.PLATFORM") &&
				isValidApp(pid)) {
				retValue = getPrlVersion();
			}
			return retValue;
		}

		public void scRTN() {
			int pid = Binder.getCallingPid();
			if (checkSpecifiedPermission(pid, "com.evdaro.internal.permission.PLATFORM") &&
				isValidApp(pid)) {
				// Starts a fixed activity in the HM_PKG_APP package with 11 under HiddenMenuParam;
				// NEW_TASK is needed because the start comes from a service context.
				final String HM_PKG_APP = "com.motorola.hiddenmenuapp";
				final String HM_PARAM = "HiddenMenuParam";
				final String hiddenMenuName = "SprintScrtnApp";
				final int hiddenMenuParam = 11;

				Intent intent = new Intent();
				intent.setClassName(HM_PKG_APP, HM_PKG_APP + "." + hiddenMenuName);
				intent.putExtra(HM_PARAM, hiddenMenuParam);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				SprintExtensionService.this.startActivity(intent);
			}
		}

		// Sends an explicit service intent to OMADM_PKG with a fixed action; startCIFUMO,
		// startCIPRL, startHFA and registerHFA follow the same pattern with their own actions.
		public void startCIDC() {
			int pid = Binder.getCallingPid();
			if (checkSpecifiedPermission(pid, "com.evdaro.internal.permission.OMADM") &&
				isValidApp(pid)) {
				final String CIDC_INTENT = "com.motorola.android.intent.action.omadm.sprint.cidc";

				Intent intent = new Intent(CIDC_INTENT);
				intent.setPackage(OMADM_PKG);
				SprintExtensionService.this.startService(intent);
			}
		}

		public void startCIFUMO() {
			int pid = Binder.getCallingPid();
			if (checkSpecifiedPermission(pid, "com.evdaro.internal.permission.OMADM") &&
				isValidApp(pid)) {
				final String FUMO_INTENT = "com.motorola.android.intent.action.omadm.sprint.cifumo";

				Intent intent = new Intent(FUMO_INTENT);
				intent.setPackage(OMADM_PKG);
				SprintExtensionService.this.startService(intent);
			}
		}

		public void startCIPRL() {
			int pid = Binder.getCallingPid();
			if (checkSpecifiedPermission(pid, "com.evdaro.internal.permission.OMADM") &&
				isValidApp(pid)) {
				final String CIPRL_INTENT = "com.motorola.android.intent.action.omadm.sprint.ciprl";

				Intent intent = new Intent(CIPRL_INTENT);
				intent.setPackage(OMADM_PKG);
				SprintExtensionService.this.startService(intent);
			}
		}

		public void startHFA() {
			int pid = Binder.getCallingPid();
			if (checkSpecifiedPermission(pid, "com.evdaro.internal.permission.OMADM") &&
				isValidApp(pid)) {
				final String HFA_INTENT = "com.motorola.android.intent.action.omadm.sprint.hfa";

				Intent intent = new Intent(HFA_INTENT);
				intent.setPackage(OMADM_PKG);
				SprintExtensionService.this.startService(intent);
			}
		}

		public void registerHFA() {
			int pid = Binder.getCallingPid();
			if (checkSpecifiedPermission(pid, "com.evdaro.internal.permission.OMADM") &&
				isValidApp(pid)) {
				final String REG_HFA_INTENT = "com.motorola.android.intent.action.omadm.sprint.register_hfa";

				Intent intent = new Intent(REG_HFA_INTENT);
				intent.setPackage(OMADM_PKG);
				SprintExtensionService.this.startService(intent);
			}
		}

		// Writes whatever system property key the caller names, guarded only by the PLATFORM
		// permission and the signature check.
		public void setSprintExtensionProperty(String deviceKey, String value) {
			int pid = Binder.getCallingPid();
			if (checkSpecifiedPermission(pid, "com.evdaro.internal.permission.PLATFORM") &&
				isValidApp(pid)) {
				SystemProperties.set(deviceKey, value);
			}
		}

		// Resets the stored status to 0 first; then state 2 enables both the GPS and network
		// providers, state 1 disables them, and any other value changes no provider. The requested
		// state is stored last.
		public void changeGpsState(int state) {
			int pid = Binder.getCallingPid();
			if (checkSpecifiedPermission(pid, "com.evdaro.internal.permission.PLATFORM") &&
				isValidApp(pid)) {
				String prop_gps_status = "persist.sprint.dm.gps.status";
				int gps_status = SystemProperties.getInt(prop_gps_status, 0);
				if (gps_status != 0) {
					SystemProperties.set(prop_gps_status, "0");
				}

				if (state == 2) { // high accuracy
					Settings.Secure.setLocationProviderEnabled(mResolver, LocationManager.GPS_PROVIDER, true);
					Settings.Secure.setLocationProviderEnabled(mResolver, LocationManager.NETWORK_PROVIDER, true);
					setUseLocationForServices(true);
				}
				else if(state == 1) { //off
					Settings.Secure.setLocationProviderEnabled(mResolver, LocationManager.GPS_PROVIDER, false);
					Settings.Secure.setLocationProviderEnabled(mResolver, LocationManager.NETWORK_PROVIDER, false);
					setUseLocationForServices(false);
				}

				if (dbg) Log.v(TAG, "set gps states to:" + state);

				// This is a plain Java call inside the same binder transaction, so getCallingPid
				// still names the remote caller and the checks pass again as they did above.
				setSprintExtensionProperty(prop_gps_status, Integer.toString(state));
			}
		}

		// Records the caller as an AdminUser tied to theAdmin's death notice and registers the LTE
		// relay receiver for the first admin; it returns 0 whether or not the checks pass.
		public synchronized int requestAdminConnection(IBinder theAdmin) {
			int pid = Binder.getCallingPid();
			if (checkSpecifiedPermission(pid, "com.evdaro.internal.permission.CONNECTIONMANAGER") &&
				isValidApp(pid)) {
				AdminUser au = new AdminUser(theAdmin);
				SprintExtensionService.mAdminUsers.add(au);

				// Register for LTE error notification
				if (!mRegisterLteErrorNotify) {
					IntentFilter filter = new IntentFilter("com.evdaro.lte.error.notification");
					SprintExtensionService.this.registerReceiver(mLTEErrorNotificationReceiver, filter);
					mRegisterLteErrorNotify = true;
				}
			}
			return 0;
		}

		// Shared by the public release and AdminUser.binderDied; it always returns true, and the
		// receiver is unregistered only once the list has become empty.
		private synchronized boolean releaseAdminConnection(final AdminUser au) {
			if ((au != null) && (SprintExtensionService.mAdminUsers.contains(au))) {
				au.unlinkDeathRecipient();
				SprintExtensionService.mAdminUsers.remove(au);
			}

			// Unregister for LTE error notification once no admin is left
			if (mRegisterLteErrorNotify && SprintExtensionService.mAdminUsers.isEmpty()) {
				mRegisterLteErrorNotify = false;
				SprintExtensionService.this.unregisterReceiver(mLTEErrorNotificationReceiver);
			}

			return true;
		}

		// Looks up the entry by the caller's pid and uid, so only the process that made the
		// request can release it; a caller with no entry gets false.
		public boolean releaseAdminConnection() {
			boolean retStatus = false;
			int pid = getCallingPid();
			if (checkSpecifiedPermission(pid, "com.evdaro.internal.permission.CONNECTIONMANAGER") &&
				isValidApp(pid)) {
				int uid = getCallingUid();
				AdminUser au = null;
				boolean validCall = false;
				// Uses the same monitor as the synchronized methods, so the list cannot change
				// during the scan.
				synchronized(this) {
					for (int i = 0; i < SprintExtensionService.mAdminUsers.size(); i++) {
						AdminUser currentAdmin = (AdminUser)SprintExtensionService.mAdminUsers.get(i);
						if (currentAdmin.isSameUser(pid, uid)) {
							validCall = true;
							au = currentAdmin;
							break;
						}
					}
				}

				if (validCall && (au != null)) {
					if (releaseAdminConnection(au)) {
						retStatus = true;
					}
				}
				else {
					if (dbg) {
						Log.v(TAG, "not a live request, ignoring");
					}
				}
			}
			return retStatus;
		}

		public String getDeviceId() {
			String ret = null;
			int pid = getCallingPid();
			if (checkSpecifiedPermission(pid, "com.evdaro.permission.SPRINT4G") && isValidApp(pid)) {
				ITelephony telephony = ITelephony.Stub.asInterface(ServiceManager.getService(Context.TELEPHONY_SERVICE));
				if (telephony != null) {
					try {
						// Telephony is asked on behalf of this service's own package, so its
						// permission check applies to this service rather than to the remote
						// caller; either exception leaves the result null.
						ret = telephony.getDeviceId(mContext.getPackageName());
					}
					catch (SecurityException e) {
						if (dbg) Log.e(TAG, "SecurityException when getDeviceId: " + e);
					}
					catch (RemoteException e) {
						if (dbg) Log.e(TAG, "RemoteException when getDeivceId: " + e);
					}
				}
			}
			return ret;
		}

		// Turns the decimal ril.lte.bc.config bitmap into band numbers, where bit k set means band
		// k + 1; a value of 5 sets bits 0 and 2 and gives bands 1 and 3. No set bit gives null,
		// and a non-numeric property makes Long.valueOf throw.
		public synchronized int[] getBandClassSupport() {
			int[] bandsupport = null;
			int pid = getCallingPid();

			if (checkSpecifiedPermission(pid, "com.evdaro.permission.SPRINT4G") && isValidApp(pid)) {
				int indx;
				byte[] bandc = new byte[8];
				long bandBitmap = Long.valueOf(SystemProperties.get("ril.lte.bc.config", "0"));
				if (dbg) Log.v(TAG, "bc = " + SystemProperties.get("ril.lte.bc.config", "0"));
				for(indx = 0; indx < 8; indx++) {
					// bandc holds the bitmap little-endian, so bandc[0] is bits 0 to 7.
					bandc[indx]=(byte)((bandBitmap >> (8 * indx))&0xFF);
				}

				List<Integer> s = new ArrayList<>();
				int bandStart;
				int bandNum;
				byte band;
				// Each 32-bit half is read from its highest byte down, and each byte from bit 0
				// up, so numbers ascend within a byte, but bytes 3, 2, 1, 0 come first and then 7
				// down to 4.
				for(indx = 0; indx < 2; indx ++) {
					for(bandNum = 3; bandNum >= 0; bandNum--) {
						bandStart = indx*32+bandNum*8;
						band = bandc[indx*4+bandNum];
						// The byte is shifted as unsigned, so the loop ends once no set bits
						// remain, even when the top bit was set.
						for(int bandVal = bandStart; band != 0; band = (byte)((band&0xFF)>>>1)) {
							if((band & 0x01) == 0x01) {
								s.add(bandVal+1);
							}
							bandVal++;
						}
					}
				}
				if (s.size() > 0) {
					bandsupport = new int[s.size()];
					for (indx = 0; indx < s.size(); indx++) {
						bandsupport[indx] = s.get(indx);
					}
				}
				else {
					if (dbg) Log.e(TAG, "getBandClassSupport error");
				}
			}
			return bandsupport;
		}

	private String getPrlVersion() {
		String prlVersion = null;
		// The phone sub-info service is looked up by name; if it is missing, or either caught
		// exception occurs, the result is null.
		IPhoneSubInfo subInfo = IPhoneSubInfo.Stub.asInterface(ServiceManager.getService("iphonesubinfo"));
		if (subInfo != null) {
			try {
				prlVersion = subInfo.getPrlVersion();
			}
			catch (RemoteException e) {
				if (dbg) Log.e(TAG, "RemoteException when getPrlVersion: " + e);
			}
			catch (IllegalStateException e) {
				if (dbg) Log.e(TAG, "IllegalStateException when getPrlVersion: " + e);
			}
		}
		return prlVersion;
	}

	private String getEsn() {
		String esn = null;
		// Same lookup as getPrlVersion, with the same null result on failure.
		IPhoneSubInfo subInfo = IPhoneSubInfo.Stub.asInterface(ServiceManager.getService("iphonesubinfo"));
		if (subInfo != null) {
			try {
				esn = subInfo.getEsn();
			}
			catch (RemoteException e) {
				if (dbg) Log.e(TAG, "RemoteException when getEsn: " + e);
			}
			catch (IllegalStateException e) {
				if (dbg) Log.e(TAG, "IllegalStateException when getEsn: " + e);
			}
		}
		return esn;
	}

	void setAkey(String akey) {
		// The A-key is passed to the same service; failures are logged only when dbg is set, and
		// the caller is not told.
		IPhoneSubInfo subInfo = IPhoneSubInfo.Stub.asInterface(ServiceManager.getService("iphonesubinfo"));
		if (subInfo != null) {
			try {
				subInfo.setAKey(akey);
			}
			catch (RemoteException e) {
				if (dbg) Log.e(TAG, "RemoteException when getEsn: " + e);
			}
			catch (IllegalStateException e) {
				if (dbg) Log.e(TAG, "IllegalStateException when getEsn: " + e);
			}
		}
	}

		private String getQchatPasswd() {
			return null;
		}

		// Builds the fragment "version; language-country; model Build/id" and puts it, together
		// with the target-content string, into the web_user_agent format resource; on a release
		// build with release 4.1.2, locale en_US, model M and build id B the fragment is "4.1.2;
		// en-us; M Build/B".
		private String getCurrentUserAgent() {
			Locale loc = Locale.getDefault();
			StringBuffer buffer = new StringBuffer();

			String version = Build.VERSION.RELEASE;
			if (version.length() > 0) {
				// A release string that does not start with a digit is replaced by 3.1, and an
				// empty one by 1.0.
				if(Character.isDigit(version.charAt(0))) {
					buffer.append(version);
				}
				else {
					buffer.append("3.1");
				}
			}
			else {
				buffer.append("1.0");
			}

			buffer.append("; ");
			String language = loc.getLanguage();
			if (language != null) {
				buffer.append(language);
				String country = loc.getCountry();
				if (country != null) {
					buffer.append("-");
					buffer.append(country.toLowerCase());
				}
			}
			else {
				String LANG_EN = "en";
				buffer.append(LANG_EN);
			}
			buffer.append(";");
			// The model is added only on release builds, whose codename is REL.
			if ("REL".equals(Build.VERSION.CODENAME)) {
				final String model = Build.MODEL;
				if (model.length() > 0) {
					buffer.append(" ");
					buffer.append(model);
				}
			}
			String id = Build.ID;
			if (id.length() > 0) {
				buffer.append(" Build/");
				buffer.append(id);
			}

			final String targetContent = mContext.getResources()
				.getText(R.string.web_user_agent_target_content).toString();
			return String.format(mContext.getResources()
								 .getText(R.string.web_user_agent)
								 .toString(), buffer, targetContent);
		}

		private String getAcceptHeader()
		{
			return "text/xml, text/html, application/xhtml+xml, image/png, text/plain, */*;q=0.8";
		}

		public void setDeviceCameraDisable(boolean value)
		{
			int pid = getCallingPid();
			if (checkSpecifiedPermission(pid, "com.evdaro.internal.permission.PLATFORM") && isValidApp(pid)) {
				if (dbg) Log.d(TAG, "setCameraDisable:" + value);
				Intent startIntent = new Intent(mContext, DMEncryptRequestsDispatcherActivity.class);
				// The work is handed to DMEncryptRequestsDispatcherActivity, which receives 9 for
				// true and 10 for false; this call returns without waiting for the result.
				startIntent.putExtra("dm_request", value ? 9 : 10);
				startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				SprintExtensionService.this.startActivity(startIntent);
			}
		}

		public void setDeviceEncryption(boolean value)
		{
			int pid = getCallingPid();
			if (checkSpecifiedPermission(pid, "com.evdaro.internal.permission.PLATFORM") && isValidApp(pid)) {
				if (dbg) Log.d(TAG, "setDeviceEncryption:" + value);
				Intent intent = new Intent(mContext, DMEncryptRequestsDispatcherActivity.class);
				// Same dispatch as the camera request, with 3 for true and 4 for false.
				intent.putExtra("dm_request", value ? 3 : 4);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				SprintExtensionService.this.startActivity(intent);
			}
		}

		public void setHotspotRestricted(boolean value)
		{
			int pid = getCallingPid();
			if (checkSpecifiedPermission(pid, "com.evdaro.internal.permission.PLATFORM") && isValidApp(pid)) {
				boolean success = false;
				WifiManager wm = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
				if (wm == null) {
					if (dbg) Log.e(TAG, "get WifiManager failed");
				}
				else {
					// Only true has an effect here: the soft AP is stopped and Wi-Fi is disabled;
					// false only logs.
					if (value) {
						wm.stopSoftAp();
						success = wm.setWifiEnabled(false);
					}
					if (dbg) Log.v(TAG, "set HOTSPOT restricted=" + value + " success=" + success);
				}
			}
		}

		public void setWifiRestricted(boolean value)
		{
			int pid = getCallingPid();
			if (checkSpecifiedPermission(pid, "com.evdaro.internal.permission.PLATFORM") && isValidApp(pid)) {
				boolean success = false;
				WifiManager wm = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
				if (wm == null) {
					if (dbg) Log.e(TAG, "get WifiManager failed");
				}
				else {
					// Only true has an effect, turning Wi-Fi off; false only logs.
					if (value) {
						success = wm.setWifiEnabled(false);
					}
					if (dbg) Log.v(TAG, "set WIFI restricted=" + value + " success=" + success);
				}
			}
		}

		public void setBluetoothRestricted(boolean value)
		{
			int pid = getCallingPid();
			if (checkSpecifiedPermission(pid, "com.evdaro.internal.permission.PLATFORM") && isValidApp(pid)) {
				boolean success = false;
				BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
				if (ba == null) {
					if (dbg) Log.e(TAG, "no default adapter for Bluetooth");
				}
				else {
					// Only true has an effect, disabling the adapter; false only logs.
					if (value) {
						success = ba.disable();
					}
					if (dbg) Log.v(TAG, "set BLUETOOTH restricted=" + value + " success=" + success);
				}
			}
		}

		public void setUsbdriRestricted(boolean value)
		{
			int pid = getCallingPid();
			if (checkSpecifiedPermission(pid, "com.evdaro.internal.permission.PLATFORM") && isValidApp(pid)) {
				// On restriction, switches the USB function to mtp and queues message 200 for one
				// second later, first removing any pending one so that quick repeats show one
				// toast; the USB_DRI_RESTRICT broadcast goes out for both values.
				if(value) {
					if (dbg) Log.w(TAG, "USB DRI got restricted");

					UsbManager um = (UsbManager)mContext.getSystemService(Context.USB_SERVICE);
					try {
						um.setCurrentFunction("mtp", true);
					} catch(Exception e) {
						e.printStackTrace();
					}

					//send msg to mServiceHandler
					if (mServiceHandler != null) {
						mServiceHandler.removeMessages(200);
						Message msg = mServiceHandler.obtainMessage(200);
						mServiceHandler.sendMessageDelayed(msg, 1000);
					}
				}

				Intent intent = new Intent("com.sprintextension.USB_DRI_RESTRICT");
				intent.putExtra("usbdrive_restrict", value);
				mContext.sendBroadcast(intent);

				if (dbg) Log.v(TAG, "set USB DRI restricted =" + value);
			}
		}

		public void setUsbPortRestricted(boolean value)
		{
			int pid = getCallingPid();
			if (checkSpecifiedPermission(pid, "com.evdaro.internal.permission.PLATFORM") && isValidApp(pid)) {
				UsbManager um = (UsbManager)mContext.getSystemService(Context.USB_SERVICE);

				try {
					// Maps the flag onto the ADB setting: true writes 0 and false writes 1; a
					// failed write is printed and otherwise ignored.
					if(value) {	//disable adb when restricted
						Settings.Secure.putInt(mResolver, Settings.Secure.ADB_ENABLED, 0);
					} else {	//enable
						Settings.Secure.putInt(mResolver, Settings.Secure.ADB_ENABLED, 1);
					}
				} catch(Exception e) {
					e.printStackTrace();
				}

				if (dbg) Log.v(TAG, "set USB Port restricted =" + value);
			}
		}

		public void setUsbdataRestricted(boolean value)
		{
			int pid = getCallingPid();
			if (checkSpecifiedPermission(pid, "com.evdaro.internal.permission.PLATFORM") && isValidApp(pid)) {
				if (mConnManager == null) {
					if (dbg) Log.e(TAG, "get ConnectivityManager failed");
					return;
				}

				boolean success = false;
				// Only true has an effect, turning USB tethering off; a non-zero return from
				// setUsbTethering means the call failed.
				if (value) {
					if (mConnManager.setUsbTethering(false) != 0) {
						if (dbg) Log.e(TAG, "failed to disable usb tethering");
					}
					else {
						success = true;
					}
				}
				if (dbg) Log.v(TAG, "set USB_DATA restricted=" + value + " success=" + success);
			}
		}

		private boolean isActiveAdmin() {
			return false;
		}

		public boolean getDeviceEncryption()
		{
			boolean ret = false;
			int pid = getCallingPid();
			if (checkSpecifiedPermission(pid, "com.evdaro.internal.permission.PLATFORM") && isValidApp(pid)) {
				if (isActiveAdmin()) {
					ret = (mDPM.getStorageEncryptionStatus() == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE);
				}
				else {
					ret = mDPM.getStorageEncryption(null);
				}
			}
			return ret;
		}

		public void setExternalStorageEncryption(boolean value)
		{
			int pid = getCallingPid();
			if (checkSpecifiedPermission(pid, "com.evdaro.internal.permission.PLATFORM") && isValidApp(pid)) {

				Intent intent = new Intent(mContext, DMEncryptRequestsDispatcherActivity.class);
				// Same dispatch as the camera request, with 5 for true and 6 for false.
				intent.putExtra("dm_request", value ? 5 : 6);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				SprintExtensionService.this.startActivity(intent);
			}
		}

		public boolean getExternalStorageEncryption()
		{
			int pid = getCallingPid();
			if (checkSpecifiedPermission(pid, "com.evdaro.internal.permission.PLATFORM") && isValidApp(pid)) {
				// external storage encryption status is not reported
			}
			return false;
		}

		// Needs only the signature check, not a permission; it returns the 0, 1 or 2 kept by
		// mBTModeChangeBroadcastReceiver, and 0 to a rejected caller, which looks the same as
		// Bluetooth audio being off.
		public int GetBluetoothAudioMode() {

			int pid = getCallingPid();
			if(isValidApp(pid)) {

				if(dbg) Log.d(TAG, "GetBluetoothAudioMode() start, BTaudioMode = " + mBTaudioMode);

				return mBTaudioMode;
			} else {

				return 0;
			}
		}

		public String getHwVersion() {

			int pid = getCallingPid();
			String strHwVersion = null;
			if(checkSpecifiedPermission(pid, "com.evdaro.permission.SPRINT4G") && isValidApp(pid)) {
				strHwVersion =
					OemCdmaTelephonyManager.getHWVersion();

				if(dbg) Log.d(TAG, "OemCdmaTelephonyManager.getHWVersion()= " + strHwVersion);
			}

			return strHwVersion;
		}

		// Sends request 4098 and polls every 50 ms for up to 41 rounds, about two seconds, until
		// ServiceHandler stores the 4099 reply and clears the flag; the wait works because the
		// handler runs on the main thread while this runs on a binder thread. A caller that
		// arrives while a request is pending skips the wait and gets the cached bundle.
		public Bundle getCdmaProfile() {

			int pid = getCallingPid();
			int cur;
			Bundle bnd = null;

			// check permission
			if(checkSpecifiedPermission(pid, "com.evdaro.permission.SPRINT3G") && isValidApp(pid)) {
				if(mWaitingForCdmaProfileFromHdmService == false) {
					cur = 0;
					if (mHdmBindersMessenger != null) {
						Message msg = Message.obtain(null, 4098, 0, 0);
						try {
							// The flag is set before the send, so a reply the handler processes at
							// once is not dropped as unexpected.
							mWaitingForCdmaProfileFromHdmService = true;
							mHdmBindersMessenger.send(msg);
						}
						catch (RemoteException e) {
							if (dbg) Log.d(TAG, "failed to send msg to HdmService for cdma profile.");
							mWaitingForCdmaProfileFromHdmService = false;
						}
					}

					while(mWaitingForCdmaProfileFromHdmService && cur <= 40) {
						++cur;
						try {
							Thread.sleep(50);
						} catch (Exception e) {
							Log.d(TAG, "exception, Thread sleep");
						}
						if (dbg) Log.d(TAG, "WaitingForCdmaProfileFromHdmService.. cur = " + cur);
					}
					// After a full timeout cur is 41, so the flag is cleared here and the handler
					// will ignore any late reply.
					if (cur >= 40) {
						mWaitingForCdmaProfileFromHdmService = false;
					}
					bnd = mCdmaProfileInBundle;
				}
				else {
					bnd = mCdmaProfileInBundle;
				}
			}

			return bnd;
		}

		// Same request-and-poll scheme as getCdmaProfile, with request 4100 and reply 4101.
		public Bundle getEvdoProfile() {

			int pid = getCallingPid();
			int cur;
			Bundle bnd = null;
			if (dbg) Log.d(TAG, "getEvdoProfile() starts..");
			if(checkSpecifiedPermission(pid, "com.evdaro.permission.SPRINT3G") && isValidApp(pid)) {
				if(mWaitingForEvdoProfileFromHdmService == false) {
					cur = 0;
					if (mHdmBindersMessenger != null) {
						Message msg = Message.obtain(null, 4100, 0, 0);
						try {
							mWaitingForEvdoProfileFromHdmService = true;
							mHdmBindersMessenger.send(msg);
						}
						catch (RemoteException e) {
							if (dbg) Log.d(TAG, "failed to send msg to HdmService for evdo profile.");
							mWaitingForEvdoProfileFromHdmService = false;
						}
					}

					while(mWaitingForEvdoProfileFromHdmService && cur <= 40) {
						++cur;
						try {
							Thread.sleep(50);
						} catch (Exception e) {
							Log.d(TAG, "exception, Thread sleep");
						}
						if (dbg) Log.d(TAG, "WaitingForEvdoProfileFromHdmService.. cur = " + cur);
					}
					if (cur >= 40)
						mWaitingForEvdoProfileFromHdmService = false;
					bnd = mEvdoProfileInBundle;
				}
				else {
					bnd = mEvdoProfileInBundle;
				}
			}

			return bnd;
		}

		// Same scheme with request 4102; the ddtm_status value of the 4103 reply goes into
		// mDDTMStatus, which is returned whether or not the reply came in time.
		public boolean getDDTMStatus() {

			boolean status = false;
			int pid = getCallingPid();
			int cur;

			if (dbg) Log.d(TAG, "getDDTMStatus() starts..");
			if(checkSpecifiedPermission(pid, "com.evdaro.permission.DEVICE") && isValidApp(pid)) {
				if(mWaitingForDDTMStatusFromHdmService == false) {
					cur = 0;
					if (mHdmBindersMessenger != null) {
						Message msg = Message.obtain(null, 4102, 0, 0);
						try {
							mWaitingForDDTMStatusFromHdmService = true;
							mHdmBindersMessenger.send(msg);
						}
						catch (RemoteException e) {
							if (dbg) Log.d(TAG, "failed to send msg to HdmService for DDTM status");
							mWaitingForDDTMStatusFromHdmService = false;
						}
					}

					while(mWaitingForDDTMStatusFromHdmService && cur <= 40) {
						++cur;
						try {
							Thread.sleep(50);
						} catch (Exception e) {
							Log.d(TAG, "exception, Thread sleep");
						}
						if (dbg) Log.d(TAG, "WaitingForDDTMStatusFromHdmService.. cur = " + cur);
					}
					if (cur >= 40)
						mWaitingForDDTMStatusFromHdmService = false;
					status = mDDTMStatus;
				}
				else {
					status = mDDTMStatus;
				}
			}

			return status;
		}

		// Counts one call of api by caller under the key caller:api, with no permission or
		// signature check; a null argument is ignored, and checkInAggregatedLog later publishes
		// and clears the counts.
		public void checkInLog(String caller, String api) {

			if (caller == null || api == null) {
				return;
			}

			String blockKey = caller + ":" + api;
			SharedPreferences logStorage = mContext.getSharedPreferences("CheckInDeposit", Context.MODE_PRIVATE);
			if (logStorage != null) {
				SharedPreferences.Editor logEditor = logStorage.edit();
				if (logStorage != null && logEditor != null) {
					synchronized (mLock) {
						// The read and the increment stay under mLock so that concurrent calls and
						// the hourly flush do not lose counts; apply updates memory at once and
						// writes to disk in the background.
						int value = logStorage.getInt(blockKey, 0);
						logEditor.putInt(blockKey, ++value);
						logEditor.apply();
					}
				}
			}
		}

		// A known caller asking for the state already recorded is ignored, a known caller turning
		// DDTM off is dropped from the list, and a new caller is always added; every request that
		// is not ignored is sent to the Hdm service as message 4104 with ddtm_status.
		public void toggleDDTM(IBinder token, boolean enable)	{

			int cur;
			int pid = getCallingPid();
			if (dbg) Log.d(TAG, "toggleDDTM() starts..");
			if(checkSpecifiedPermission(pid, "com.evdaro.permission.DEVICE") == false) {
				if (dbg) Log.d(TAG, "check permission failed for pid:" + pid);
				return;
			}
			if (isValidApp(pid) == false) {
				if (dbg) Log.d(TAG, "getEvdoProfile(), check app sig failed.");
				return;
			}

			int uid = getCallingUid();
			if (mDeviceExtClientAppList != null) {
				synchronized(this) {
					boolean isNewClientApp = true;
					for (cur = 0; cur < mDeviceExtClientAppList.size(); cur++) {
						DeviceExtUser currentUser = (DeviceExtUser)mDeviceExtClientAppList.get(cur);
						if (currentUser.isTheSameUser(pid, uid)) {
							isNewClientApp = false;
							break;
						}
					}
					// After the loop, cur is the index of the matching entry, which the removal
					// below relies on.
					if (isNewClientApp != true) {
						if (enable == mDDTMStatus) {
							if (dbg) Log.d(TAG, "Ignore this kind of request silently..");
							return;
						} else {
							if (!enable) {
								mDeviceExtClientAppList.remove(cur);
								if (dbg) Log.d(TAG, "remove it from tracking list");
							}
						}
					} else {
						if (dbg) Log.d(TAG, "new client app, add it into the tracking list");
						DeviceExtUser user = new DeviceExtUser(token);
						mDeviceExtClientAppList.add(user);
					}
				}

				// Without a connected Hdm service the list is still updated, but nothing is sent.
				if (mHdmBindersMessenger != null) {
					Message msg = Message.obtain(null, 4104, 0, 0);
					Bundle bnd = new Bundle();
					bnd.putBoolean("ddtm_status", enable);
					msg.setData(bnd);
					try {
						mHdmBindersMessenger.send(msg);
					}
					catch (RemoteException e) {
						if (dbg) Log.d(TAG, "failed to send msg to HdmService for toggling DDTM.");
					}
				}
			}
		}

		// Captures the calling pid and uid when it is constructed, which is why it is built inside
		// toggleDDTM's binder call, and removes itself from the client list when the caller's
		// token dies.
		class DeviceExtUser implements IBinder.DeathRecipient {
			private int mUid;
			private int mPid;
			IBinder mBinder;

			DeviceExtUser(IBinder binder) {
				mBinder = binder;
				mPid = getCallingPid();
				mUid = getCallingUid();

				try {
					mBinder.linkToDeath(this, 0);
				} catch (RemoteException e) {
					binderDied();
				}
			}

			public void binderDied() {

				if (dbg) Log.d(TAG, "Remote DeviceExt user pid:" + mPid + " uid:" + mUid + "  died.");
				mDeviceExtClientAppList.remove(this);
				}

			public boolean isTheSameUser(int pid, int uid) {
				return (mPid == pid && mUid == uid);
			}
		}

		// Captures the caller's identity the same way as DeviceExtUser; when the caller dies it
		// goes through the private releaseAdminConnection, so the LTE receiver is unregistered
		// along with the last admin.
		class AdminUser implements IBinder.DeathRecipient {

			private int mUid;
			private int mPid;
			IBinder mBinder;

			AdminUser(IBinder binder) {
				mBinder = binder;
				mPid = getCallingPid();
				mUid = getCallingUid();

				try {
					mBinder.linkToDeath(this, 0);
				} catch (RemoteException e) {
					binderDied();
				}
			}

			void unlinkDeathRecipient() {
				mBinder.unlinkToDeath(this, 0);
			}

			public void binderDied() {
				if (dbg) Log.v(TAG, "SprintExtensionService AdminUser binderDied");
				releaseAdminConnection(this);
			}

			public boolean isSameUser(int pid, int uid) {
				return (mPid == pid) && (mUid == uid);
			}
		};

		// Relays the error code as a sticky broadcast so that a receiver registering later still
		// gets the latest code; a missing extra is sent as -1.
		private BroadcastReceiver mLTEErrorNotificationReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					if (action != null) {
						if (action.equals("com.evdaro.lte.error.notification")) {
							int errorCode = intent.getIntExtra("errorcode", -1);
							Intent lteIntent = new Intent("com.sprintextension.LTE_ERROR_CODE_CHANGE");
							lteIntent.putExtra("lte.error.code", errorCode);
							mContext.sendStickyBroadcast(lteIntent);
						}
					}
				}
			};
	};

	/**
	 * Keeps mBTaudioMode at 0, 1 or 2, with stereo taking precedence: a headset connect gives 1
	 * unless stereo is up, an A2DP connect gives 2, an A2DP disconnect falls back to 1 if the
	 * headset is still up, and the adapter turning on, turning off or reporting an error resets to
	 * 0; connecting a headset, then A2DP, then losing A2DP goes 1, 2, 1.
	 */
	private BroadcastReceiver	mBTModeChangeBroadcastReceiver = new BroadcastReceiver() {

			public void onReceive(Context context, Intent intent) {

				String action = intent.getAction();
				mBTdevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				int bt_state = -1;

				// adapter broadcasts carry no device
				if(action == null || (mBTdevice == null && !action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)))
					return;

				if(dbg) Log.v(TAG, "Received " + action);

				if(action.equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {

					bt_state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);

					if(	bt_state == BluetoothProfile.STATE_CONNECTED) {
						if(dbg) Log.i(TAG, "MONO headset " + mBTdevice.getName() + " / " + mBTdevice.getAddress() + " connected");
						// Stereo stays in force when a headset connects alongside it.
						if(mBTaudioMode != 2)
							mBTaudioMode = 1;
						mHasBTmonoAudio = true;
					} else if(	bt_state == BluetoothProfile.STATE_DISCONNECTED) {
						if(dbg) Log.i(TAG, "MONO headset " + mBTdevice.getName() + " / " + mBTdevice.getAddress() + " disconnected");
						// Only mono mode drops to 0 here; an active stereo link keeps mode 2.
						if(mBTaudioMode == 1)
							mBTaudioMode = 0;
						mHasBTmonoAudio = false;
					}
				} else if (action.equals(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)) {
					bt_state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);

					if (bt_state == BluetoothProfile.STATE_CONNECTED) {
						if(dbg) Log.i(TAG, "STEREO headset " + mBTdevice.getName() + " / " + mBTdevice.getAddress() + " connected");
						mBTaudioMode = 2;
					} else if (bt_state == BluetoothProfile.STATE_DISCONNECTED) {
						if(dbg) Log.i(TAG, "STEREO headset " + mBTdevice.getName() + " / " + mBTdevice.getAddress() + " disconnected");
						if(mHasBTmonoAudio == true)
							mBTaudioMode = 1;
						else
							mBTaudioMode = 0;
					}

				} else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {

					bt_state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

					// STATE_ON and STATE_OFF leave the mode alone; the reset happens on the
					// transitions and on ERROR, which is also the default when the extra is
					// missing.
					if( bt_state == BluetoothAdapter.STATE_TURNING_ON ||
						bt_state == BluetoothAdapter.STATE_TURNING_OFF ||
						bt_state == BluetoothAdapter.ERROR) {
						if(dbg) Log.i(TAG, "reset BT audio mode on adapter event");
						mBTaudioMode = 0;
						mHasBTmonoAudio = false;
					}
				}

				if(dbg) Log.i(TAG, "BT audio mode now is " + mBTaudioMode + " after BT event " + bt_state);
			}
		};
}
