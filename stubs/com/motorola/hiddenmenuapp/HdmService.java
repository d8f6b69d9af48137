/*
 * Stand-in for the hidden menu app's HDM service, which the extension service starts, binds and
 * talks to over Messenger. It keeps the DDTM status as last toggled, and the CDMA and EVDO
 * profiles as its host sets them.
 */
package com.motorola.hiddenmenuapp;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class HdmService extends Service {
	public static final String ACTION_START = "com.motorola.hiddenmenuapp.intent.action.START_HDM_SERVICE";

	public Bundle cdmaProfile = new Bundle();
	public Bundle evdoProfile = new Bundle();
	public boolean ddtmStatus = false;
	private Messenger mClient;

	private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4097: // the client's Messenger
				mClient = (Messenger) msg.obj;
				break;
			case 4098: // CDMA profile
				reply(4099, cdmaProfile);
				break;
			case 4100: // EVDO profile
				reply(4101, evdoProfile);
				break;
			case 4102: // DDTM status
				reply(4103, ddtmBundle());
				break;
			case 4104: // turn DDTM on or off
				ddtmStatus = msg.getData().getBoolean("ddtm_status");
				reply(4105, ddtmBundle());
				break;
			}
		}
	});

	private Bundle ddtmBundle() {
		Bundle bundle = new Bundle();
		bundle.putBoolean("ddtm_status", ddtmStatus);
		return bundle;
	}

	private void reply(int what, Bundle data) {
		if (mClient != null) {
			Message msg = Message.obtain(null, what);
			msg.setData(data);
			try {
				mClient.send(msg);
			} catch (RemoteException e) {
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mMessenger.getBinder();
	}
}
