package com.intel.dcm.intf.plugin.helpers;

/**
 * Stand-in for the host's plugin API: whether a node is powered on.
 */
public enum SystemOnStatusData {
    ON, OFF
}
