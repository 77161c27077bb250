package com.intel.dcm.intf.plugin.helpers;

/**
 * Stand-in for the host's plugin API: the part of a node that a measurement or policy is for.
 */
public enum StatisticsDomainId {
    ENTIRE_PLATFORM, CPU_SUBSYSTEM
}
