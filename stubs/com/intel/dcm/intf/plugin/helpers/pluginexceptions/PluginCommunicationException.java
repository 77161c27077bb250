package com.intel.dcm.intf.plugin.helpers.pluginexceptions;

/**
 * Stand-in for the host's plugin API: a checked exception of a node plugin.
 */
public class PluginCommunicationException extends Exception {
    public PluginCommunicationException(String message) {
        super(message);
    }
}
