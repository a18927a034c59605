// Stand-in for the robot's system service "KivviDeviceService", which only the device has: it keeps
// each caller's values and environment, and runs one action at a time for about half a second.
package com.talrivio.kivvi.device;

import android.os.RemoteException;

import com.talrivio.kivvi.device.aidl.IKivviDevicesManager;
import com.talrivio.kivvi.device.aidl.KivviDevicesRespListener;

import java.util.HashMap;
import java.util.Map;

public class KivviDeviceService extends IKivviDevicesManager.Stub {
    private final Map<Integer, Map<String, String>> environments = new HashMap<>();
    private final Map<Integer, Map<String, Object>> values = new HashMap<>();
    private Thread running;

    private Map<String, Object> valuesOf(int instanceId) {
        return values.computeIfAbsent(instanceId, id -> new HashMap<>());
    }

    @Override
    public synchronized int SetEnvironment(int instanceId, String key, String value) {
        environments.computeIfAbsent(instanceId, id -> new HashMap<>()).put(key, value);
        return 0;
    }

    @Override
    public synchronized String GetEnvironment(int instanceId, String key) {
        Map<String, String> environment = environments.get(instanceId);
        return environment == null ? null : environment.get(key);
    }

    @Override
    public synchronized boolean Set(int instanceId, String key, Map value) {
        Object data = value.get("Value");
        if (!(data instanceof Integer || data instanceof byte[] || data instanceof String)) return false;
        valuesOf(instanceId).put(key, data);
        return true;
    }

    @Override
    public synchronized Map Get(int instanceId, String key) {
        Map<String, Object> answer = new HashMap<>();
        if (valuesOf(instanceId).containsKey(key)) answer.put("Value", valuesOf(instanceId).get(key));
        return answer;
    }

    @Override
    public synchronized int Action(int instanceId, String notify, KivviDevicesRespListener listener) {
        if (running != null) return -2;
        running = new Thread(() -> {
            try {
                Thread.sleep(500);
            } catch (InterruptedException stopped) {
                // Stop ended the action early.
            }
            synchronized (this) {
                valuesOf(instanceId).put("ret", 0);
                if (running == Thread.currentThread()) running = null;
            }
            try {
                listener.onResponse();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        });
        running.start();
        return 0;
    }

    @Override
    public synchronized int Stop(int instanceId) {
        if (running != null) running.interrupt();
        running = null;
        return 0;
    }
}
