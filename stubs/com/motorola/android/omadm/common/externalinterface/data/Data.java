/*
 * Stand-in for the phone maker's OMA-DM client: one node of the OMA-DM tree with its value.
 */
package com.motorola.android.omadm.common.externalinterface.data;

public class Data {
	private final String mNode;
	private final String mValue;
	private final ValueType mType;

	public Data(String node, String value, ValueType type) {
		mNode = node;
		mValue = value;
		mType = type;
	}

	public String getNode() {
		return mNode;
	}

	public String getValue() {
		return mValue;
	}
}
