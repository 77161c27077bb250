package com.intel.dcm.intf.plugin;

/**
 * Stand-in for the host's plugin API: the type of a plugin's management service, found through
 * OSGi. Nothing calls a member of it.
 */
public interface PluginMgmt {
}
