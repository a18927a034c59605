/*
 * Drives one KivviDevice through each kind of call and prints what comes back: environment writes
 * and reads, typed Set with the matching readers, a refused Set, a blocking action, an action that
 * reports through a listener, and Stop. The service object is registered under the name
 * KivviDeviceService before the device is built.
 */
package com.talrivio.kivvidevicessdk;

import com.talrivio.kivvi.device.KivviDeviceService;
import com.talrivio.kivvi.device.aidl.IKivviDevicesManager;
import com.talrivio.kivvidevicessdk.Utils.ENV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowServiceManager;

import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The SDK as an app uses it, against the stand-in of the device's service in stubs/.
 * Run it with: mvn -q test -Dtest=KivviDeviceExample
 */
@RunWith(RobolectricTestRunner.class)
public class KivviDeviceExample {
    @Test
    public void run() throws Exception {
        ShadowServiceManager.addBinderService("KivviDeviceService", IKivviDevicesManager.class, new KivviDeviceService());
        KivviDevice device = new KivviDevice();

        System.out.println("SetEnvironment(volume, 7): " + device.SetEnvironment("volume", "7"));
        System.out.println("GetEnvironment(volume): " + device.GetEnvironment("volume"));
        System.out.println("GetEnvironment(SdkVerison): " + device.GetEnvironment("SdkVerison"));

        device.Set("count", 1);
        device.Set("name", "kivvi");
        device.Set("bytes", new byte[] {1, 2, 3});
        System.out.println("GetInt(count): " + device.GetInt("count"));
        // count holds 1, so this prints true; the tests show that a stored 2 reads as false.
        System.out.println("GetBool(count): " + device.GetBool("count"));
        System.out.println("GetString(name): " + device.GetString("name"));
        System.out.println("GetByteArray(bytes): " + Arrays.toString(device.GetByteArray("bytes")));
        try {
            // The service keeps only Integer, String and byte[] values, so a double makes Set
            // throw KvException.
            device.Set("speed", 1.5);
        } catch (KvException e) {
            System.out.println("Set(speed, 1.5): " + e.getMessage());
        }

        System.out.println("Action(open): " + device.Action("open"));
        BlockingQueue<KivviDeviceResp> responses = new ArrayBlockingQueue<>(1);
        System.out.println("Action(close, listener): " + device.Action("close", responses::add));
        // poll waits up to five seconds for the listener to add the response, and the service
        // answers after sleeping about half a second, so Stop below finds nothing running.
        System.out.println("ErrCode: " + responses.poll(5, TimeUnit.SECONDS).ErrCode);
        System.out.println("Stop(): " + device.Stop());
        System.out.println("EquipmentType(): " + ENV.EquipmentType());
    }
}
