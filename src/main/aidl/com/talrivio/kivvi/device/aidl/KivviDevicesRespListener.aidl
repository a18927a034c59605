package com.talrivio.kivvi.device.aidl;

interface KivviDevicesRespListener {
    void onResponse();
}
