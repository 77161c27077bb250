package com.intel.dcm.intf.plugin.helpers;

/**
 * Stand-in for the host's plugin API: a node's system information.
 */
public class NodeSysInfo {
    public String nodeDesc;
    public String deviceType;
    public String deviceModel;
    public String nodePlatformId;
    public String assetTag;

    public String toString() {
        return nodeDesc + ", " + deviceType + ", " + deviceModel + ", " + nodePlatformId + ", " + assetTag;
    }
}
