/*
 * Checks KivviDevice against a fresh KivviDeviceService registered before each test: environment
 * round trips, which value types Set accepts, how each reader treats missing or wrongly typed
 * keys, blocking and callback actions, Stop, busy rejection and the model-based equipment type.
 * Responses from callback actions land in the shared queue, and each test polls it so that no
 * action outlives its test.
 */
package com.talrivio.kivvidevicessdk;

import static org.junit.Assert.*;

import com.talrivio.kivvi.device.KivviDeviceService;
import com.talrivio.kivvi.device.aidl.IKivviDevicesManager;
import com.talrivio.kivvidevicessdk.Utils.ENV;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowServiceManager;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class KivviDeviceTest {
    private KivviDevice device;
    /**
     * Room for two responses, because stopEndsTheRunningAction starts two callback actions.
     */
    private final BlockingQueue<KivviDeviceResp> responses = new ArrayBlockingQueue<>(2);

    @Before
    public void registerService() {
        ShadowServiceManager.addBinderService("KivviDeviceService", IKivviDevicesManager.class, new KivviDeviceService());
        device = new KivviDevice();
    }

    /**
     * Passes only when the call throws KvException; a null message accepts any text, which the
     * wrong-type reads rely on.
     */
    private static void assertThrows(String message, ThrowingCall call) {
        try {
            call.run();
            fail("no KvException");
        } catch (KvException e) {
            if (message != null) assertEquals(message, e.getMessage());
        }
    }

    private interface ThrowingCall {
        void run() throws KvException;
    }

    @Test
    public void withoutTheServiceEveryCallThrows() {
        // With the service marked unavailable, a device built afterwards fails every call with the
        // same message.
        ShadowServiceManager.setServiceAvailability("KivviDeviceService", false);
        KivviDevice lost = new KivviDevice();
        assertThrows("KivviDevice Error", () -> lost.GetEnvironment("SdkVerison"));
        assertThrows("KivviDevice Error", () -> lost.Action("open"));
    }

    @Test
    public void environmentIsSetAndRead() throws KvException {
        assertEquals(0, device.SetEnvironment("volume", "7"));
        assertEquals("7", device.GetEnvironment("volume"));
        // SdkVerison is never set, and the service answers null for unset environment keys, so
        // this value comes from the SDK itself.
        assertEquals("V2.0", device.GetEnvironment("SdkVerison"));
    }

    @Test
    public void valuesOfAcceptedTypesAreSetAndOthersThrow() throws KvException {
        device.Set("count", 3);
        device.Set("name", "kivvi");
        device.Set("bytes", new byte[] {1, 2});
        assertEquals(3, device.Get("count"));
        assertThrows("input KEY param type error", () -> device.Set("KEY", 1.5));
        assertFalse(device.Has("KEY"));
    }

    @Test
    public void valuesAreReadWithEachReader() throws KvException {
        device.Set("led2", 1);
        device.Set("name", "kivvi");
        device.Set("bytes", new byte[] {1, 2});
        // Get with a number reads the key with that number appended, so led and 2 find led2.
        assertEquals(1, device.Get("led", 2));
        assertTrue(device.Has("led", 2));
        // Plain led was never set; only led2 exists.
        assertFalse(device.Has("led"));
        assertEquals(1, device.GetInt("led2"));
        assertTrue(device.GetBool("led", 2));
        assertEquals("kivvi", device.GetString("name"));
        assertArrayEquals(new byte[] {1, 2}, device.GetByteArray("bytes"));
    }

    @Test
    public void blockingActionReturnsTheDevicesRet() throws KvException {
        assertEquals(0, device.Action("open"));
        // With the interrupt flag already set, the blocking form returns ACTION_PROCESSING instead
        // of a result, and the flag stays set until Thread.interrupted sees it and clears it.
        Thread.currentThread().interrupt();
        assertEquals(KivviDevice.ERR.ACTION_PROCESSING, device.Action("open"));
        assertTrue(Thread.interrupted());
    }

    @Test
    public void actionWithCallbackHandsOnTheDevicesRet() throws Exception {
        // The callback form returns ACTION_PROCESSING at once, and the device's code arrives later
        // in the response.
        assertEquals(KivviDevice.ERR.ACTION_PROCESSING, device.Action("open", responses::add));
        assertEquals(0, responses.poll(5, TimeUnit.SECONDS).ErrCode);
    }

    @Test
    public void stopEndsTheRunningAction() throws Exception {
        device.Action("open", responses::add);
        // Stop interrupts the service's half-second sleep, so the callback still fires well inside
        // 200 ms, and the next action is then accepted.
        assertEquals(0, device.Stop());
        assertNotNull(responses.poll(200, TimeUnit.MILLISECONDS));
        assertEquals(KivviDevice.ERR.ACTION_PROCESSING, device.Action("open", responses::add));
        assertNotNull(responses.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void equipmentTypeFollowsTheModel() {
        // isDebug is static and shared, so it is switched back off once the logged model has been
        // checked.
        ENV.isDebug = true;
        ShadowBuild.setModel("pangu");
        assertEquals(ENV.EQUIPMENT_PAR6, ENV.EquipmentType());
        assertEquals("devicesName: pangu", ShadowLog.getLogsForTag("KivviDevicesSDK").get(0).msg);
        ENV.isDebug = false;
        ShadowBuild.setModel("talrivio-par10");
        assertEquals(ENV.EQUIPMENT_PAR10, ENV.EquipmentType());
        ShadowBuild.setModel("other");
        assertEquals(-1, ENV.EquipmentType());
    }

    @Test
    public void absentAndWronglyTypedValuesFollowEachReadersRule() throws KvException {
        device.Set("two", 2);
        assertThrows("NO Int data for key: none", () -> device.GetInt("none"));
        assertNull(device.GetString("none"));
        assertNull(device.GetByteArray("none"));
        // A stored Integer read as String or byte[] throws KvException, while a missing key reads
        // as null.
        assertThrows(null, () -> device.GetString("two"));
        assertThrows(null, () -> device.GetByteArray("two"));
        // GetBool never throws here: a missing key and a stored 2 both read false.
        assertFalse(device.GetBool("none"));
        assertFalse(device.GetBool("two"));
        assertTrue(device.Has("result"));
    }

    @Test(timeout = 5000)
    public void bothActionFormsAreBusyWhileAnActionRuns() throws Exception {
        device.Action("open", responses::add);
        // While the first action runs, the blocking and callback forms both return ACTION_BUSY.
        assertEquals(KivviDevice.ERR.ACTION_BUSY, device.Action("open"));
        assertEquals(KivviDevice.ERR.ACTION_BUSY, device.Action("open", responses::add));
        assertNotNull(responses.poll(5, TimeUnit.SECONDS));
    }
}
