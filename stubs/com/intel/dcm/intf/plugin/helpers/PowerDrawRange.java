package com.intel.dcm.intf.plugin.helpers;

/**
 * Stand-in for the host's plugin API: the lowest and highest power draw of a node in watts.
 */
public class PowerDrawRange {
    public int minPower;
    public int maxPower;

    public String toString() {
        return minPower + "-" + maxPower + " W";
    }
}
