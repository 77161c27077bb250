package com.intel.dcm.intf.plugin.helpers;

/**
 * Stand-in for the host's plugin API: the keys of a node's properties; toString() is the key.
 */
public enum EntityProperty {
    UUID, ENCLOSURE_ADDRESS, REQUESTED_TIMEOUT
}
