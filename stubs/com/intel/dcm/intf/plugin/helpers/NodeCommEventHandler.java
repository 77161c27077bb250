package com.intel.dcm.intf.plugin.helpers;

/**
 * Stand-in for the host's plugin API: the caller's handler that receives every result of a node plugin;
 * a null error means success.
 */
public interface NodeCommEventHandler {
    void handleEvent(Object result, Exception error);
}
