/*
 * Stand-in for the phone maker's OMA-DM client: the value types of a tree node.
 */
package com.motorola.android.omadm.common.externalinterface.data;

public enum ValueType {
	CHR, B64, BOOL, BIN, INT
}
