package com.intel.dcm.intf.plugin.helpers;

/**
 * Stand-in for the host's plugin API: only operations that this plugin does not support take it.
 */
public class LocationInfo {
}
