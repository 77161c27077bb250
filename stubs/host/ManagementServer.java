/*
 * Starts an OSGi framework, taken from the first FrameworkFactory that ServiceLoader finds, with a
 * new temporary storage folder, and installs an empty bundle under the plugin's symbolic name so
 * that the IbmAMMPluginMgmt is registered through that bundle's context. main then runs each call
 * in turn on one node: show blocks on the Reply's latch for up to 30 seconds and prints the
 * error's class and message, an array's elements, "done" for a null result, or the result itself.
 * Once every call has run, the framework is stopped.
 */
package host;

import com.intel.dcm.intf.plugin.PluginMgmt;
import com.intel.dcm.intf.plugin.helpers.ControlPolicy;
import com.intel.dcm.intf.plugin.helpers.EntityProperty;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.StatisticsDomainId;

import ibmammplugin.IbmAMMPluginImpl;
import ibmammplugin.IbmAMMPluginMgmt;
import ibmammplugin.IbmAMMSSHCommand;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.ServiceLoader;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

import prinoto.PrinoToImpl;

/**
 * Stand-in for the management server that loads the node plugin, doing its part and no more: it
 * starts the OSGi framework, installs the management-module plugin's bundle with one module of
 * two blades, and calls PrinoToImpl as the server would, printing each result or error as the
 * caller's handler receives it.
 */
public class ManagementServer {
    public static final String ENCLOSURE_ADDRESS = "127.0.0.1";
    // bay 3: on, can be capped from 150 to 300 W
    public static final String CAPPED_UUID = "6E3B9F1A0C4D11E0A1B2001A64B5C6D7";
    // bay 7: off, cannot be capped
    public static final String UNCAPPED_UUID = "9A0F2C4E5B6D11E0B3C4001A64B5D8E9";

    public final Framework framework;
    public final IbmAMMSSHCommand module = new IbmAMMSSHCommand();

    public ManagementServer() throws Exception {
        Map<String, String> config = new HashMap<String, String>();
        config.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("felix").toString());
        config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
        framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
        framework.start();

        Manifest manifest = new Manifest();
        Attributes attributes = manifest.getMainAttributes();
        attributes.put(Attributes.Name.MANIFEST_VERSION, "1.0");
        attributes.putValue(Constants.BUNDLE_MANIFESTVERSION, "2");
        attributes.putValue(Constants.BUNDLE_SYMBOLICNAME, "ibmammplugin");
        ByteArrayOutputStream jar = new ByteArrayOutputStream();
        new JarOutputStream(jar, manifest).close();
        Bundle plugin = framework.getBundleContext().installBundle("ibmammplugin",
                new ByteArrayInputStream(jar.toByteArray()));
        plugin.start();

        module.insert(3, new IbmAMMSSHCommand.Blade(CAPPED_UUID, "IBM", "8853-AC1", "KQ1234A", true, 182, 150, 300));
        module.insert(7, new IbmAMMSSHCommand.Blade(UNCAPPED_UUID, "IBM", "7870-B4G", "KQ5678B", false, 0, null, null));
        IbmAMMPluginMgmt mgmt = new IbmAMMPluginMgmt();
        mgmt.addInstance(new IbmAMMPluginImpl(ENCLOSURE_ADDRESS, module));
        plugin.getBundleContext().registerService(PluginMgmt.class.getName(), mgmt, null);
    }

    // A node plugin for the blade with that UUID, set up as the server sets one up.
    public PrinoToImpl node(String uuid) throws Exception {
        PrinoToImpl node = new PrinoToImpl();
        node.setContext(framework.getBundleContext());
        Properties properties = new Properties();
        properties.setProperty(EntityProperty.UUID.toString(), uuid);
        properties.setProperty(EntityProperty.ENCLOSURE_ADDRESS.toString(), ENCLOSURE_ADDRESS);
        properties.setProperty(EntityProperty.REQUESTED_TIMEOUT.toString(), "5");
        node.setNodeProperties(properties);
        return node;
    }

    public void stop() throws Exception {
        framework.stop();
        framework.waitForStop(10000);
    }

    public interface Call {
        void run(NodeCommEventHandler nceh) throws Exception;
    }

    // The caller's handler: holds what it receives.
    public static class Reply implements NodeCommEventHandler {
        private final CountDownLatch received = new CountDownLatch(1);
        public volatile Object result;
        public volatile Exception error;

        public void handleEvent(Object result, Exception error) {
            this.result = result;
            this.error = error;
            received.countDown();
        }
    }

    // Makes the call and waits for its result.
    public static Reply call(Call call) throws Exception {
        Reply reply = new Reply();
        call.run(reply);
        if (!reply.received.await(30, TimeUnit.SECONDS)) {
            throw new IllegalStateException("no result within 30 seconds");
        }
        return reply;
    }

    static void show(String name, Call call) throws Exception {
        Reply reply = call(call);
        Object shown = reply.error != null ? reply.error.getClass().getSimpleName() + ": " + reply.error.getMessage()
                : reply.result instanceof Object[] ? Arrays.toString((Object[]) reply.result)
                : reply.result == null ? "done" : reply.result;
        System.out.println(name + ": " + shown);
    }

    public static void main(String[] args) throws Exception {
        ManagementServer server = new ManagementServer();
        String uuid = args.length > 0 ? args[0] : CAPPED_UUID;
        PrinoToImpl node = server.node(uuid);
        System.out.println("node: blade " + uuid + " in enclosure " + ENCLOSURE_ADDRESS);
        StatisticsDomainId platform = StatisticsDomainId.ENTIRE_PLATFORM;
        ControlPolicy cap = new ControlPolicy();
        cap.setLimit(250);
        ControlPolicy capEx = new ControlPolicy();
        capEx.setLimit(200);

        show("connect", node::connect);
        show("getNodeSysInfo", node::getNodeSysInfo);
        show("getNodeSysInfoBottomHalf", node::getNodeSysInfoBottomHalf);
        show("getNodeCapabilities", node::getNodeCapabilities);
        show("getNodePowerOnOffState", node::getNodePowerOnOffState);
        show("getAvailablePowerSamplingPeriods", node::getAvailablePowerSamplingPeriods);
        show("getAvailablePowerSamplingPeriodsEx", h -> node.getAvailablePowerSamplingPeriodsEx(h, platform));
        show("setPowerSamplingPeriod 600", h -> node.setPowerSamplingPeriod(h, 600));
        show("getNodePowerMeasurement", node::getNodePowerMeasurement);
        show("removePowerSamplingPeriod", node::removePowerSamplingPeriod);
        show("setPowerSamplingPeriodEx 900", h -> node.setPowerSamplingPeriodEx(h, 900, platform));
        show("getNodePowerMeasurementEx", h -> node.getNodePowerMeasurementEx(h, platform));
        show("removePowerSamplingPeriodEx", h -> node.removePowerSamplingPeriodEx(h, platform));
        show("getNodePowerDrawRange", h -> node.getNodePowerDrawRange(h, platform));
        show("setNodePowerControlPolicy 250", h -> node.setNodePowerControlPolicy(h, cap));
        show("getNodePowerControlPolicy", node::getNodePowerControlPolicy);
        show("removeNodePowerControlPolicy", node::removeNodePowerControlPolicy);
        show("setNodePowerControlPolicyEx 200", h -> node.setNodePowerControlPolicyEx(h, capEx, platform));
        show("removeNodePowerControlPolicyEx", h -> node.removeNodePowerControlPolicyEx(h, platform));
        show("disconnect", node::disconnect);
        server.stop();
    }
}
