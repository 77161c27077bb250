package ibmammplugin;

import com.intel.dcm.intf.plugin.PluginMgmt;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the management-module plugin: its OSGi service, which holds the management
 * modules it manages.
 */
public class IbmAMMPluginMgmt implements PluginMgmt {
    private final List<IbmAMMPluginImpl> instances = new CopyOnWriteArrayList<IbmAMMPluginImpl>();

    public void addInstance(IbmAMMPluginImpl instance) {
        instances.add(instance);
    }

    // Returns the module at that address, else null.
    public IbmAMMPluginImpl findNodeMgmtInstanceByIP(String address) {
        for (IbmAMMPluginImpl instance : instances) {
            if (instance.getAddress().equals(address)) {
                return instance;
            }
        }
        return null;
    }
}
