package com.intel.dcm.intf.plugin.helpers;

/**
 * Stand-in for the host's plugin API: a power-capping policy, its limit in watts.
 */
public class ControlPolicy {
    private int limit;

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public String toString() {
        return "limit " + limit + " W";
    }
}
