package com.intel.dcm.intf.plugin.helpers.pluginexceptions;

/**
 * Stand-in for the host's plugin API: a checked exception of a node plugin.
 */
public class PluginInitializationException extends Exception {
}
