/*
 * A single method, so a lambda or a method reference such as responses::add can serve as the
 * listener.
 */
package com.talrivio.kivvidevicessdk;

/**
 *  KivviDeviceRespListener
 *  @brief  The callback of KivviDevice.Action(Notify, Callback)
 */

public interface KivviDeviceRespListener {
    void onResponse(KivviDeviceResp resp);
}
