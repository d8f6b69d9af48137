/*
 * Stand-in, compile time only: the phone maker's additions to the platform's IPhoneSubInfo
 * (ESN, PRL version, A-key). At run time the host's own IPhoneSubInfo is loaded, and the
 * host has no "iphonesubinfo" service, so these calls are not reached.
 */
package com.android.internal.telephony;

interface IPhoneSubInfo {
    String getPrlVersion();
    String getEsn();
    void setAKey(String akey);
}
