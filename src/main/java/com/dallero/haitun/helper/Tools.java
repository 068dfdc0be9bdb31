/*
 * Reports whether external storage is mounted, returning true only when its state equals
 * MEDIA_MOUNTED.
 */
package com.dallero.haitun.helper;

import android.os.Environment;

public class Tools {
    public static boolean hasSdcard(){
        String state= Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)){
            return true;
        }else return false;
    }
}
