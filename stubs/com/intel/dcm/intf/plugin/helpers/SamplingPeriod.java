package com.intel.dcm.intf.plugin.helpers;

/**
 * Stand-in for the host's plugin API: a range of sampling periods in seconds.
 */
public class SamplingPeriod {
    public int minVal;
    public int maxVal;

    public String toString() {
        return minVal + "-" + maxVal + " s";
    }
}
