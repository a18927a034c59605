/*
 * Static environment helpers, including a debug flag and a lookup that classifies the running
 * hardware by its model string.
 */
package com.talrivio.kivvidevicessdk.Utils;

import android.os.Build;

public class ENV {
    public static final int EQUIPMENT_PAR10 = 0;
    public static final int EQUIPMENT_PAR6 = 1;

    public static boolean isDebug = false;
    public static void UpdateSystemTime(){
    }

    /**
     * Compares Build.MODEL exactly against two known names and returns the matching EQUIPMENT
     * constant. Any other model gives -1.
     */
    public static int EquipmentType(){
        String devicesName = Build.MODEL;
        F.log("devicesName: " + devicesName);
        if(devicesName.equals("pangu")){
            return EQUIPMENT_PAR6;
        }else if(devicesName.equals("talrivio-par10")){
            return EQUIPMENT_PAR10;
        }

        return -1;
    }
}
