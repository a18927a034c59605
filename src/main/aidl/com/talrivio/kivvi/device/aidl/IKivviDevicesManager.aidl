package com.talrivio.kivvi.device.aidl;

import com.talrivio.kivvi.device.aidl.KivviDevicesRespListener;

interface IKivviDevicesManager {
    int SetEnvironment(int instanceId, String key, String value);
    String GetEnvironment(int instanceId, String key);
    boolean Set(int instanceId, String key, in Map value);
    Map Get(int instanceId, String key);
    int Action(int instanceId, String notify, KivviDevicesRespListener listener);
    int Stop(int instanceId);
}
