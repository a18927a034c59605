/*
 * Holds one int, ErrCode; the tests read 0 there after an action finishes.
 */
package com.talrivio.kivvidevicessdk;

/**
 *  KivviDeviceResp
 *  @brief  The result of an action, handed to KivviDeviceRespListener
 */

public class KivviDeviceResp {
    public int ErrCode;
}
