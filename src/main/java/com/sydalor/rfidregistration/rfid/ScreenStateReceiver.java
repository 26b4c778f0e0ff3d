package com.sydalor.rfidregistration.rfid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Powers the UHF module off while the screen is off and back on when the screen comes on.
 */
public class ScreenStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            UhfReaderDevice.getInstance().powerOff();
        } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            UhfReaderDevice.getInstance().powerOn();
        }
    }
}
