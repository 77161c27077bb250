package com.intel.dcm.intf.plugin.helpers;

/**
 * Stand-in for the host's plugin API: what a node can do.
 */
public enum NodeCapabilityType {
    POWER_MONITORING, POWER_CAPPING
}
