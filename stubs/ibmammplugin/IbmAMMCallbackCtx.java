package ibmammplugin;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;

/**
 * Stand-in for the management-module plugin: what a node plugin sends along with a command, so
 * that the reply reaches the right node and caller.
 */
public class IbmAMMCallbackCtx {
    public Object node;
    public NodeCommEventHandler callerCallback;
}
