/*
 * Stand-in for the phone maker's OMA-DM client: the phone's OMA-DM tree, kept in memory.
 * get returns what replace last stored under a node path, null for a node never written.
 */
package com.motorola.android.omadm.common.externalinterface.dataservice;

import android.content.ContentResolver;

import com.motorola.android.omadm.common.externalinterface.data.Data;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DataProviderAdapter {
	// one tree for the phone, whichever adapter reads or writes it
	private static final Map<String, Data> sTree = new ConcurrentHashMap<>();

	public DataProviderAdapter(ContentResolver resolver) {
	}

	public Data get(String node) {
		return sTree.get(node);
	}

	public boolean replace(Data data) {
		sTree.put(data.getNode(), data);
		return true;
	}
}
