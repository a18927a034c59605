/*
 * Client wrapper that looks up a named Binder service and forwards key/value reads, writes,
 * environment settings, actions and stops to it, tagging every call with a random per-object
 * instance id. If the lookup fails in the constructor, the service handle stays null and every
 * method that reaches the remote interface throws KvException. Values travel inside a map under
 * the "Value" key. Action either blocks on a latch until the service's listener fires or hands the
 * result to a caller-supplied callback.
 */
package com.talrivio.kivvidevicessdk;

import android.os.IBinder;
import android.os.RemoteException;

import com.talrivio.kivvi.device.aidl.IKivviDevicesManager;
import com.talrivio.kivvi.device.aidl.KivviDevicesRespListener;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

/**
 *  KivviDevice
 * @brief  主要用作连接KvService的并使用KvService所提供的功能
 */

public class KivviDevice {
    private final String SERVICE_NAME = "KivviDeviceService";
    private final String E_DEVICE_ERROR = "KivviDevice Error";
    private final String SDK_VERSION = "V2.0";

    private IKivviDevicesManager mIKivviDevice = null;
    private int mInstanceId;

    /**
     * Shared between Action and its listener: the synchronous path reads the code the listener
     * wrote here.
     */
    private int actionRet = ERR.OPEN_FAILED;

    public class ERR {
        public static final int ACTION_FAILED = 0x20;
        public static final int ACTION_BUSY = 0x21;
        public static final int ACTION_PROCESSING = 0x22;

        public static final int DEVICE_ERROR = 0x50;
        public static final int OPEN_FAILED = 0x51;
    }

    /**
     * Calls the hidden ServiceManager.getService through reflection. It returns null when the
     * service is not registered or the reflection fails.
     */
    private IKivviDevicesManager CreateDevice() {
        IKivviDevicesManager device = null;
        try {
            Class<?> smClass = Class.forName("android.os.ServiceManager");
            Method getServiceMethod = smClass.getMethod("getService", String.class);

            IBinder remoteBinder = null;
            try {
                remoteBinder = (IBinder) getServiceMethod.invoke(null, SERVICE_NAME);
            }catch(Exception e){}

            if (remoteBinder != null) {
                device = IKivviDevicesManager.Stub.asInterface(remoteBinder);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return device;
    }

    public KivviDevice() {
        mIKivviDevice = CreateDevice();
        if (mIKivviDevice == null) {
            return;
        }
        // Each call sends this id so the service can tell this client object apart from others.
        mInstanceId = new Random().nextInt();
    }

    public int SetEnvironment(String Key, String Value) throws KvException {
        if (mIKivviDevice == null) throw new KvException(E_DEVICE_ERROR);
        try {
            return mIKivviDevice.SetEnvironment(mInstanceId, Key, Value);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new KvException(E_DEVICE_ERROR);
        }
    }

    public String GetEnvironment(String Key) throws KvException {
        if (mIKivviDevice == null) throw new KvException(E_DEVICE_ERROR);
        // This key is answered locally with the SDK version and never reaches the service.
        if (Key.equals("SdkVerison"))
            return SDK_VERSION;
        try {
            return mIKivviDevice.GetEnvironment(mInstanceId, Key);
        } catch (RemoteException e) {
            throw new KvException(E_DEVICE_ERROR);
        }
    }

    public void Set(String Key, Object Data) throws KvException {
        if (mIKivviDevice == null) {
            throw new KvException(E_DEVICE_ERROR);
        }
        // The service expects the value wrapped under "Value". A false reply means it rejected the
        // value's type for this key.
        Map<String, Object> mapTemp = new HashMap<String, Object>();
        mapTemp.put("Value", Data);
        try {
            if (!mIKivviDevice.Set(mInstanceId, Key, mapTemp)) {
                throw new KvException(String.format("input %s param type error", Key));
            }
        } catch (RemoteException e) {
            throw new KvException(E_DEVICE_ERROR);
        }
    }

    public Object Get(String Key) throws KvException {
        if (mIKivviDevice == null) throw new KvException(E_DEVICE_ERROR);
        Map<String, Object> mapTemp;
        try {
            mapTemp = mIKivviDevice.Get(mInstanceId, Key);
        } catch (RemoteException e) {
            throw new KvException(E_DEVICE_ERROR);
        }
        // Only Integer, byte[] and String values are passed through. Any other type, or a missing
        // value, yields null, except for the "result" key.
        Object oData = mapTemp.get("Value");
        if (oData instanceof Integer) {
            return oData;
        } else if (oData instanceof byte[]) {
            return oData;
        } else if (oData instanceof String) {
            return oData;
        }
        // A missing "result" value is reported as the device error text
        return Key.equals("result") ? E_DEVICE_ERROR: null;

    }

    public int Action(String Notify, KivviDeviceRespListener Callback) throws KvException {
        if (mIKivviDevice == null) {
            throw new KvException(E_DEVICE_ERROR);
        }
        // Reset so that a value left over from an earlier call is not returned.
        actionRet = ERR.OPEN_FAILED;

        // A latch exists only for the blocking path, so it is null whenever a callback is given.
        final CountDownLatch latch = Callback == null ? new CountDownLatch(1) : null;

        // 动作返回监听
        KivviDevicesRespListener respListener = new KivviDevicesRespListener.Stub() {
            @Override
            public void onResponse() {
                KivviDeviceResp resp = new KivviDeviceResp();
                Object oRet;
                try {
                    // The listener carries no payload. The outcome is read back through the "ret"
                    // key, and any non-Integer becomes DEVICE_ERROR.
                    oRet = Get("ret");
                } catch (KvException e) {
                    oRet = ERR.DEVICE_ERROR;
                }
                if (oRet instanceof Integer)
                    resp.ErrCode = (int)oRet;
                else
                    resp.ErrCode = ERR.DEVICE_ERROR;
                if (Callback == null) {
                    // Blocking path: this value becomes Action's return once the latch is
                    // released.
                    actionRet = resp.ErrCode;
                    latch.countDown();
                    return;
                }
                Callback.onResponse(resp);
            }
        };
            // 动作
        int serviceRet;
        try{
            serviceRet = mIKivviDevice.Action(mInstanceId, Notify, respListener);
            // Service codes: -1 maps to OPEN_FAILED, -2 to ACTION_BUSY, and any other nonzero code
            // to ACTION_FAILED. A 0 with a callback returns ACTION_PROCESSING at once, while a 0
            // without one leaves the value for the listener to fill in.
            switch(serviceRet) {
                case -1:
                    actionRet = ERR.OPEN_FAILED;
                    break;
                case -2:
                    actionRet = ERR.ACTION_BUSY;
                    break;
                case 0 :
                    if(Callback!=null){
                        actionRet = ERR.ACTION_PROCESSING;
                    }
                    break;
                default:
                    actionRet = ERR.ACTION_FAILED;
                    break;
            }
        }catch (RemoteException e) {
            throw new KvException(E_DEVICE_ERROR);
        }

        // Once the service accepted the action, this blocks until onResponse counts the latch down.
        // If interrupted before that, it keeps the interrupt and returns ACTION_PROCESSING, as the action runs on.
        if(Callback==null && serviceRet == 0) {
            try {
                latch.await();
            } catch (InterruptedException en) {
                en.printStackTrace();
                Thread.currentThread().interrupt();
                if (latch.getCount() > 0) actionRet = ERR.ACTION_PROCESSING;
            }
        }
        return actionRet;
    }

    public int Stop() throws KvException {
        if (mIKivviDevice == null) throw new KvException(E_DEVICE_ERROR);
        try {
            return mIKivviDevice.Stop(mInstanceId);
        } catch (RemoteException e) {
            throw new KvException(E_DEVICE_ERROR);
        }
    }

    public int Action(String Notify) throws KvException {
        return Action(Notify, null);
    }

    public boolean Has(String Key, int bit) throws KvException {
        // True whenever Get returns non-null. The "result" key therefore always counts as present.
        return null != Get(Key, bit);
    }

    public boolean Has(String Key) throws KvException {
        return Has(Key, -1);
    }

    public Object Get(String Key, int bit) throws KvException {
        // A positive bit is appended to the key, so Get("slot", 2) asks for "slot2". A bit of 0 or
        // -1 leaves the key unchanged.
        if (bit > 0) {
            Key = String.format("%s%d", Key, bit);
        }
        return Get(Key);
    }

    public String GetString(String Key, int bit) throws KvException {
        Object data = Get(Key, bit);
        if (data == null) return null;
        if (data instanceof String) return (String) data;

        throw new KvException(Key + "is NOT String data.");
    }

    public String GetString(String Key) throws KvException {
        return GetString(Key, -1);
    }

    public byte[] GetByteArray(String Key, int bit) throws KvException {
        Object data = Get(Key, bit);
        if (data == null) return null;
        if (data instanceof byte[]) return (byte[]) data;
        throw new KvException(Key + "is NOT byte array.");
    }

    public byte[] GetByteArray(String Key) throws KvException {
        return GetByteArray(Key, -1);
    }

    public int GetInt(String Key, int bit) throws KvException {
        Object data = Get(Key, bit);
        // Unlike GetString and GetByteArray, a missing value throws here instead of returning
        // null.
        if (data == null) throw new KvException("NO Int data for key: " + Key);
        if (data instanceof Integer) return (int) data;
        throw new KvException(Key + "is NOT Integer.");
    }

    public int GetInt(String Key) throws KvException {
        return GetInt(Key, -1);
    }

    public boolean GetBool(String Key, int bit) throws KvException {
        if (!Has(Key, bit)) {
            return false;
        }

        try {
            // Only an Integer equal to 1 gives true. A non-Integer value throws inside GetInt and
            // is turned into false.
            return 1 == GetInt(Key, bit);
        } catch (KvException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean GetBool(String Key) throws KvException {
        return GetBool(Key, -1);
    }
}
