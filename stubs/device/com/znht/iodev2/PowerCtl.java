/*
 * Stand-in for the handheld's power-line driver (a device that can't be had here): it keeps the
 * state of each line, 1 on and 0 off, shared by every PowerCtl as the hardware lines are.
 */
package com.znht.iodev2;

public class PowerCtl {
    public static volatile int identityUhfPower;
    public static volatile int identityCtl;
    public static volatile int uhfCtl;

    public void identity_uhf_power(int state) {
        identityUhfPower = state;
    }

    public void identity_ctl(int state) {
        identityCtl = state;
    }

    public void uhf_ctl(int state) {
        uhfCtl = state;
    }
}
