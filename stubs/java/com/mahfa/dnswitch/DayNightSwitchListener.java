/*
 * Stand-in for the listener interface of the com.mahfa.dnswitch library (see DayNightSwitch).
 */
package com.mahfa.dnswitch;

public interface DayNightSwitchListener {
    void onSwitch(boolean isNight);
}
