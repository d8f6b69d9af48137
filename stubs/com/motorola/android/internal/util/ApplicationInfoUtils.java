/*
 * Stand-in for the phone maker's platform helper: the package of a running process, by pid.
 */
package com.motorola.android.internal.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ApplicationInfoUtils {
	private final Context mContext;

	public ApplicationInfoUtils(Context context) {
		mContext = context;
	}

	// the first package of the running app process with this pid, null when there is none
	public String getFirstPackageNamefromPID(int pid) {
		ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (process.pid == pid && process.pkgList != null && process.pkgList.length > 0) {
					return process.pkgList[0];
				}
			}
		}
		return null;
	}
}
