/*
 * Turns the integer "dm_request" extra of the launching intent into device policy actions: adding
 * or removing this app's device admin, setting the storage encryption policy, toggling the camera,
 * or opening an external storage encryption screen. onCreate must build the admin component and
 * fetch DevicePolicyManager before processRequests runs, because every action uses both. A request
 * that needs admin rights while they are off stores its code in nextReq and opens the system
 * activation screen. onActivityResult then resumes that request once the user grants rights. Most
 * paths finish the activity either at once or when the screen they launched returns.
 */
package com.evdaro.extension;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.evdaro.utils.Utils;

public class DMEncryptRequestsDispatcherActivity extends Activity 
{
	/**
	 * Debug switch taken from Utils; when false, log() drops every message.
	 */
	static final boolean dbg = Utils.SprintExtDBG;
	
	private static String TAG = "DMEncryptRequestsDispatcherActivity";
	
	private ComponentName  mDMApp;
	private DevicePolicyManager mDPM;
	/**
	 * Request waiting on admin activation; 0 means nothing to resume.
	 */
	private int nextReq = 0;
	
	private void log(String msg) 
	{
		if(dbg)
		{
			Log.d(TAG, msg);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		log("onCreate");
		
		// The same receiver component is used for activation, every policy call and every
		// isAdminActive check, so they must all name this class.
		mDMApp = new ComponentName(this, DMEncryptStateReceiver.class);
		
		//call into DPM
		mDPM = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
		
		processRequests(getIntent());
	}
	
	
	private void processRequests(Intent intent) 
	{
		if (intent != null) {
			
			log("processRequests" + intent);

			Bundle params = intent.getExtras();
			
			// Cleared on each new intent so a request left pending by an earlier intent is not
			// resumed.
			nextReq = 0;
			if (params != null)
			{
				// getInt yields 0 when the key is absent, which reaches default and finishes.
				int request = params.getInt("dm_request");
				
				switch(request)
				{
				case 1: // activate device admin
					log("Active dm");
					activateDeviceAdmin();
					break;
				case 2: // deactivate device admin
					if(isAdminActive() && mDPM != null)
					{
						log("Deactive dm");
						mDPM.removeActiveAdmin(mDMApp);
					}
					finish();
					break;					
				case 3: // enable device encryption
					if (isAdminActive())
					{
						performDeviceEncrypt();
					}
					else
					{
						// Example: request 3 without admin stores 3 and opens activation under
						// request code 1, and onActivityResult later calls performDeviceEncrypt.
						nextReq = 3;
						activateDeviceAdmin();
					}
					break;
				case 4: // disable device encryption
					log("handling DISABLE_DEVICE_ENCRYPT");
					if (isAdminActive())
					{
						performDeviceDecrypt();
					}
					
					finish();
					
					break;
				case 9: // disable camera
					log("handling DISABLE_DEVICE_DEVICE_CAMERA");
					if (isAdminActive())
					{
						performDeviceCameraDisable();
						finish();
					}
					else
					{
						nextReq = 9;
						activateDeviceAdmin();
					}
					break;
				case 10: // enable camera
					if (isAdminActive())
					{
						performDeviceCameraEnable();
					}
					finish();
					
					break;
				case 6: // disable storage encryption
					if (isAdminActive())
					{
						performStorageDecrypt();
					}
					finish();
					
					break;
				case 5: // enable storage encryption
					if (isAdminActive())
					{
						performStorageEncrypt();
						finish();
					}
					else
					{
						nextReq = 5;
						activateDeviceAdmin();
					}
					break;
				default:
					finish();
					break;
				}
			} 
			else   //no params  - call exit
			{
				finish();
			}
		}
	}
	

	private void activateDeviceAdmin()
	{
		log("activating dm");
		if(mDMApp != null )
		{
			// The activity stays open while the system screen asks the user to grant admin rights
			// to mDMApp.
			Intent intent = new Intent(
            		DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, mDMApp);
            // request code 1: device admin activation
            startActivityForResult(intent, 1);
		}
	}
	
	
	private void performStorageDecrypt() 
	{
		log("performing storage Decrypt");
		// Launches an action by name; request code 7 makes onActivityResult finish once that
		// screen returns.
		Intent intent = new Intent("com.motorola.app.action.START_SDCARD_ENCRYPTION");
		startActivityForResult(intent, 7);
		
		
	}
	
	private void performStorageEncrypt()
	{
		log("performing storage encrypt");
		Intent intent = new Intent("com.motorola.app.action.START_SDCARD_ENCRYPTION");
		startActivityForResult(intent, 7);
		
	}

	
	private void performDeviceDecrypt() 
	{
		log("performing storage deencrypt");
		if (mDPM != null)
		{
			// The policy is recorded first; the system encryption screen opens only when the
			// status still reads active.
			mDPM.setStorageEncryption(mDMApp, false);
		
			int retval = mDPM.getStorageEncryptionStatus();
			if (retval == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE)
			{
				log("performing storage deencrypt action");
				Intent intent = new Intent(DevicePolicyManager.ACTION_START_ENCRYPTION);
				startActivityForResult(intent, 7);
			}
		}
	}
	
	private void performDeviceEncrypt() 
	{
		log("performing device encrypt");
		if(mDPM != null)
		{
				// Setting the policy does not encrypt by itself: an inactive status opens the
				// system encryption screen, whose code-7 result finishes the activity, and any
				// other status finishes right away.
				mDPM.setStorageEncryption(mDMApp, true);
				int retval = mDPM.getStorageEncryptionStatus();
				if (retval == DevicePolicyManager.ENCRYPTION_STATUS_INACTIVE)
				{	
					Intent intent = new Intent(
								DevicePolicyManager.ACTION_START_ENCRYPTION);
					startActivityForResult(intent,
								7);
				}
				else
				{
					finish();
				}
		}
	}
	
	private void performDeviceCameraDisable() 
	{
		log("performing camera  disable");
		if(mDPM != null)
		{
			// Needs mDMApp to be an active admin, so callers check isAdminActive first.
			mDPM.setCameraDisabled(mDMApp,true);
		}
	}
	
	private void performDeviceCameraEnable()
	{
		log("performing device camera enable");
		if(mDPM != null)
		{
			mDPM.setCameraDisabled(mDMApp, false);
		}
	}
	
	
	@Override
	   protected void onActivityResult(int requestCode, int resultCode, Intent data)   
	   {
		Log.d(TAG, "returned:" + requestCode + "," + resultCode + "," + data);
		
		// A cancelled or failed screen ends the activity and drops any pending nextReq.
		if (resultCode != RESULT_OK)
		{
   			finish();
		}
		else
		{
			switch(requestCode)
			{
			case 1 : 
				// admin activated: resume the request that needed it
				if (isAdminActive())
				{
					if(nextReq == 3)
					{
						performDeviceEncrypt();
					}
					else if (nextReq ==  5)
					{
						performStorageEncrypt();
						finish();
					}
					else if (nextReq ==  9)
					{
						performDeviceCameraDisable();
						finish();
					}
					else
					{
						finish();
					}
				}
				
				break;
				
			case 7 : 
			case 8:
					finish();
				break;
			default:
				finish();
				break;
			}
		}
	}
	
	
	/**
	 * Returns false when the policy service is unavailable, so callers treat that like an inactive
	 * admin.
	 */
	private boolean isAdminActive()
	{
		boolean status = false;
		if(mDPM != null)
		{
			log("isAdminActive():" + mDPM.isAdminActive(mDMApp));
			status = mDPM.isAdminActive(mDMApp);
		}
		
		return status;
		
	}
}
