package com.sydalor.rfidregistration.rfid;

import com.znht.iodev2.PowerCtl;

/**
 * The handheld's UHF module: one per device, it switches the module's power lines through PowerCtl.
 */
public class UhfReaderDevice {
    private static UhfReaderDevice instance;

    private final PowerCtl powerCtl = new PowerCtl();

    private UhfReaderDevice() {
    }

    public static synchronized UhfReaderDevice getInstance() {
        if (instance == null) {
            instance = new UhfReaderDevice();
        }
        return instance;
    }

    public void powerOn() {
        setPower(1);
    }

    public void powerOff() {
        setPower(0);
    }

    private void setPower(int state) {
        powerCtl.identity_uhf_power(state);
        powerCtl.identity_ctl(state);
        powerCtl.uhf_ctl(state);
    }
}
