package com.evdaro.extension;

import android.os.Bundle;

interface ISprintExtensionService {
    String getString(int property_id);
    void setString(int property_id, String value);
    String getMdn(String value);
    String getMsid(String value);
    String getMdnB64String(String oldMdn, String mdn);
    String getMsidB64String(String oldNam, String msid);
    void disableScreenTimeout();
    void enableScreenTimeout();
    void reboot();
    String getCdmaPrlVersion();
    void scRTN();
    void startCIDC();
    void startCIFUMO();
    void startCIPRL();
    void startHFA();
    void registerHFA();
    void setSprintExtensionProperty(String deviceKey, String value);
    void changeGpsState(int state);
    int requestAdminConnection(IBinder theAdmin);
    boolean releaseAdminConnection();
    String getDeviceId();
    int[] getBandClassSupport();
    void setDeviceCameraDisable(boolean value);
    void setDeviceEncryption(boolean value);
    void setHotspotRestricted(boolean value);
    void setWifiRestricted(boolean value);
    void setBluetoothRestricted(boolean value);
    void setUsbdriRestricted(boolean value);
    void setUsbPortRestricted(boolean value);
    void setUsbdataRestricted(boolean value);
    boolean getDeviceEncryption();
    void setExternalStorageEncryption(boolean value);
    boolean getExternalStorageEncryption();
    int GetBluetoothAudioMode();
    String getHwVersion();
    Bundle getCdmaProfile();
    Bundle getEvdoProfile();
    boolean getDDTMStatus();
    void checkInLog(String caller, String api);
    void toggleDDTM(IBinder token, boolean enable);
}
