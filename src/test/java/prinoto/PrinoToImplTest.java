/*
 * Drives PrinoToImpl end to end through a ManagementServer. Each test gets a new server and a node
 * for the blade with CAPPED_UUID, runs operations through call, and checks the Reply, which holds
 * either the handler's result or its error; the server is stopped afterwards. Most power
 * operations need a connected node, so those tests connect first. The values checked here are what
 * the listener classes parse from the module's replies.
 */
package prinoto;

import static host.ManagementServer.CAPPED_UUID;
import static host.ManagementServer.UNCAPPED_UUID;
import static host.ManagementServer.call;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.intel.dcm.intf.plugin.helpers.ControlPolicy;
import com.intel.dcm.intf.plugin.helpers.EntityProperty;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.NodeSysInfo;
import com.intel.dcm.intf.plugin.helpers.PowerDrawRange;
import com.intel.dcm.intf.plugin.helpers.SamplingPeriod;
import com.intel.dcm.intf.plugin.helpers.StatisticsDomainId;
import com.intel.dcm.intf.plugin.helpers.SystemOnStatusData;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginUnsupportedOperationException;

import host.ManagementServer;
import host.ManagementServer.Call;
import host.ManagementServer.Reply;

import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Runs PrinoToImpl as the management server does, in the start's setup: the OSGi framework, the
 * management-module plugin's bundle and its module with two blades.
 */
class PrinoToImplTest {
    /**
     * The Ex operations take a domain: the whole platform is served, while the CPU domain is among
     * the unsupported calls below.
     */
    static final StatisticsDomainId PLATFORM = StatisticsDomainId.ENTIRE_PLATFORM;
    static final StatisticsDomainId CPU = StatisticsDomainId.CPU_SUBSYSTEM;
    ManagementServer server;
    PrinoToImpl node;

    /**
     * Runs before each test, so the cap, the sampling period and the connection never carry over
     * between tests; the static IbmBladeConfig flag is the one exception.
     */
    @BeforeEach
    void start() throws Exception {
        server = new ManagementServer();
        node = server.node(CAPPED_UUID);
    }

    @AfterEach
    void stop() throws Exception {
        server.stop();
    }

    static ControlPolicy limit(int watts) {
        ControlPolicy cp = new ControlPolicy();
        cp.setLimit(watts);
        return cp;
    }

    /**
     * assertInstanceOf fails on a null error, so this also proves an error came back; the text is
     * compared only when message is not null, because unsupported calls are checked by type alone.
     */
    static void assertError(Class<? extends Exception> type, String message, Reply reply) {
        assertInstanceOf(type, reply.error);
        if (message != null) assertEquals(message, reply.error.getMessage());
    }

    /**
     * Passes only when the handler got Boolean true, which the connect listener sends once it
     * finds the blade's bay.
     */
    void connect(PrinoToImpl node) throws Exception {
        assertEquals(true, call(node::connect).result);
    }

    @Test
    void unsupportedOperationsReportToTheHandlerAndRefuseANullHandler() throws Exception {
        // Each call must report PluginUnsupportedOperationException to its handler, even on an
        // unconnected node, and must throw PluginIllegalArgumentException when the handler is
        // null, since there is then nothing to report to.
        List<Call> calls = List.of(h -> node.setNodeEventsDestinationAddress(h, null),
                node::clearNodeEventsDestinationAddress, node::sendTestPlatformEvent,
                h -> node.registerOnEvents(h, null), h -> node.deregisterOnEvents(h, null), node::getNodeSelState,
                h -> node.setNodePowerOnOffState(h, SystemOnStatusData.OFF, true), h -> node.recycleNodeEventResource(h, ""),
                h -> node.verifyEventRoute(h, null), node::getNodeThermalMeasurement, node::getNodeInstantaneousPowerData,
                node::getAvailableThermalSamplingPeriods, h -> node.setThermalSamplingPeriod(h, 600),
                node::removeThermalSamplingPeriod, node::getNodePowerMeasurementInCorrectionTime,
                node::clearAllNodePowerControlPolicies, h -> node.getNodePowerDrawRange(h, CPU),
                h -> node.setNodePowerDrawRange(h, null), h -> node.setNodeLocationInfo(h, null),
                h -> node.getNodePowerMeasurementEx(h, CPU), h -> node.getAvailablePowerSamplingPeriodsEx(h, CPU),
                h -> node.setPowerSamplingPeriodEx(h, 600, CPU), h -> node.removePowerSamplingPeriodEx(h, CPU),
                node::getStaticCUPSData, h -> node.disableCore(1, h), node::getNodeOutletThermalMeasurement,
                node::getNodeAirflowMeasurement, node::getLoadfactors, h -> node.setLoadfactors(h, null),
                node::setNodePowerEfficientPolicy, node::removeNodePowerEfficientPolicy, node::getNodeSensorMeasurement,
                node::getPSUPowerData, h -> node.executeNodePowerControl(h, null),
                node::getNodeTempHealthSensorMeasurement, node::getFanFailureMeasurement, node::getHealthData);
        for (Call c : calls) {
            assertError(PluginUnsupportedOperationException.class, null, call(c));
            // The null here is the handler itself, passed straight to the operation rather than
            // through call.
            assertThrows(PluginIllegalArgumentException.class, () -> c.run(null));
        }
    }

    @Test
    void setNodePropertiesTellsWhetherAnythingChanged() throws Exception {
        Properties properties = new Properties();
        properties.setProperty(EntityProperty.UUID.toString(), UNCAPPED_UUID);
        properties.setProperty(EntityProperty.ENCLOSURE_ADDRESS.toString(), "10.0.0.9");
        properties.setProperty(EntityProperty.REQUESTED_TIMEOUT.toString(), "7");
        // The first call changes the UUID, the address and the timeout, so it returns true; the
        // same values again, or an empty set, change nothing and give false. The timeout "7"
        // becomes the int 7, the seconds each bay gets to answer on connect.
        assertTrue(node.setNodeProperties(properties));
        assertFalse(node.setNodeProperties(properties));
        assertFalse(node.setNodeProperties(new Properties()));
        assertEquals(UNCAPPED_UUID, node.uuid);
        assertEquals("10.0.0.9", node.enclosureAddress);
        assertEquals(7, node.timeout);
    }

    @Test
    void connectFindsTheBladeAndReportsItsSystemInfo() throws Exception {
        // Before connect, the system info request answers through the handler instead of throwing.
        assertError(PluginCommunicationException.class, "Node is not connected!", call(node::getNodeSysInfo));
        connect(node);
        // The blade answers in bay 3, so the connect listener asked bays 1, 2 and 3 and stopped at
        // the match.
        assertEquals(3, node.getBay());
        NodeSysInfo info = (NodeSysInfo) call(node::getNodeSysInfo).result;
        assertEquals("IBM Blade", info.nodeDesc);
        assertEquals("IBM Blade 8853-AC1", info.deviceModel);
        assertEquals(CAPPED_UUID, info.nodePlatformId);
        assertEquals("KQ1234A", info.assetTag);
        // The bottom half answers with neither a result nor an error.
        Reply bottomHalf = call(node::getNodeSysInfoBottomHalf);
        assertNull(bottomHalf.result);
        assertNull(bottomHalf.error);
        // Disconnect brings the node back to the state of the first check.
        assertEquals(true, call(node::disconnect).result);
        assertError(PluginCommunicationException.class, "Node is not connected!", call(node::getNodeSysInfo));
    }

    @Test
    void connectFailures() throws Exception {
        // A null handler, and a node given no properties, are refused by throwing instead of
        // through a handler.
        assertThrows(PluginIllegalArgumentException.class, () -> node.connect(null));
        assertThrows(PluginIllegalArgumentException.class, () -> new PrinoToImpl().connect(new Reply()));

        // No blade has this UUID, so the listener asks bays 1 to 14 and then reports the failure
        // with the UUID and the enclosure address.
        PrinoToImpl unknown = server.node("00000000000000000000000000000000");
        assertError(PluginOperationFailedException.class,
                "no blade with UUID 00000000000000000000000000000000 in enclosure 127.0.0.1", call(unknown::connect));
        assertError(PluginCommunicationException.class, "Node is not connected!", call(unknown::getNodeSysInfo));

        // The right UUID at an enclosure address the server does not have fails with a message of
        // its own.
        PrinoToImpl elsewhere = server.node(CAPPED_UUID);
        Properties properties = new Properties();
        properties.setProperty(EntityProperty.UUID.toString(), CAPPED_UUID);
        properties.setProperty(EntityProperty.ENCLOSURE_ADDRESS.toString(), "10.0.0.9");
        elsewhere.setNodeProperties(properties);
        assertError(PluginOperationFailedException.class, "can not find corresponding enclosure for this node",
                call(elsewhere::connect));

        // the UUID is compared ignoring case
        connect(server.node(CAPPED_UUID.toLowerCase()));
        connect(node);
        // A second connect on a connected node is refused.
        assertError(PluginOperationFailedException.class, "node is already in connect state", call(node::connect));

        // Once the module is closed, even the connected node gets the session's error rather than
        // the already-connected refusal, and afterwards it counts as not connected.
        server.module.close();
        assertError(PluginCommunicationException.class, "SSH session is closed", call(node::connect));
        assertError(PluginCommunicationException.class, "Node is not connected!", call(node::getNodeSysInfo));
    }

    @Test
    void operationsBeforeConnectAreRefused() throws Exception {
        // Before connect these report a communication error whose text differs from the one
        // getNodeSysInfo gives.
        List<Call> calls = List.of(node::getNodePowerOnOffState, node::getNodePowerMeasurement,
                node::getNodePowerControlPolicy, h -> node.setNodePowerControlPolicy(h, limit(200)),
                node::removeNodePowerControlPolicy, h -> node.getNodePowerDrawRange(h, PLATFORM),
                node::getNodeCapabilities);
        for (Call c : calls) {
            assertError(PluginCommunicationException.class, "Connection is still not established!", call(c));
        }
    }

    @Test
    void powerStateOfABladeThatIsOnAndOneThatIsOff() throws Exception {
        // One blade is on and the other off, so both answers of the power state listener are
        // reached.
        connect(node);
        assertEquals(SystemOnStatusData.ON, call(node::getNodePowerOnOffState).result);
        PrinoToImpl off = server.node(UNCAPPED_UUID);
        connect(off);
        assertEquals(SystemOnStatusData.OFF, call(off::getNodePowerOnOffState).result);
    }

    @Test
    void setPeriodThenMeasure() throws Exception {
        connect(node);
        // The measurement comes back as an Integer, so it only equals the boxed 182 because it is
        // neither a Long nor a String.
        assertNull(call(h -> node.setPowerSamplingPeriod(h, 900)).error);
        assertEquals(182, call(node::getNodePowerMeasurement).result);
        // The Ex forms with the platform domain behave like the plain ones.
        assertNull(call(h -> node.setPowerSamplingPeriodEx(h, 1200, PLATFORM)).error);
        assertEquals(182, call(h -> node.getNodePowerMeasurementEx(h, PLATFORM)).result);
    }

    @Test
    void samplingPeriodRules() throws Exception {
        // The available periods are given even before connect: a single range from 600 to 3600
        // seconds.
        SamplingPeriod range = ((SamplingPeriod[]) call(node::getAvailablePowerSamplingPeriods).result)[0];
        assertEquals(600, range.minVal);
        assertEquals(3600, range.maxVal);
        connect(node);
        // Connected, but with no period set yet, a measurement is refused.
        assertError(PluginIllegalArgumentException.class, "sampling period is not supported",
                call(node::getNodePowerMeasurement));
        // Both ends of the range are accepted and become the current period.
        for (int period : new int[] { 600, 3600 }) {
            assertNull(call(h -> node.setPowerSamplingPeriod(h, period)).error);
            assertEquals(period, node.getCurrentSamplingPeriod());
        }
        // 300 and 3900 lie outside the range, and 750 is refused although it lies inside it, so
        // not every value in range is supported. Each refusal also clears the period that was set
        // before, leaving -1.
        for (int period : new int[] { 300, 750, 3900 }) {
            assertError(PluginIllegalArgumentException.class, "The sampling period " + period + " is not supported!",
                    call(h -> node.setPowerSamplingPeriod(h, period)));
            assertEquals(-1, node.getCurrentSamplingPeriod());
        }
        // After 1500 is accepted, removing the platform period makes measurements refused again.
        assertNull(call(h -> node.setPowerSamplingPeriod(h, 1500)).error);
        assertNull(call(h -> node.removePowerSamplingPeriodEx(h, PLATFORM)).error);
        assertError(PluginIllegalArgumentException.class, "sampling period is not supported",
                call(h -> node.getNodePowerMeasurementEx(h, PLATFORM)));

        // The flag is static and shared by every test, so it is restored in finally even when an
        // assertion fails.
        IbmBladeConfig.EnforceAveragePeriodCheck = false;
        try {
            assertNull(call(h -> node.setPowerSamplingPeriod(h, 750)).error);
            // With the check off, 750 is accepted but stored as 600.
            assertEquals(600, node.getCurrentSamplingPeriod());
        } finally {
            IbmBladeConfig.EnforceAveragePeriodCheck = true;
        }
        assertNull(call(node::removePowerSamplingPeriod).error);
        assertEquals(-1, node.getCurrentSamplingPeriod());
    }

    @Test
    void setGetAndRemoveTheCap() throws Exception {
        connect(node);
        // The capped blade starts with no cap, which reads as limit 0.
        assertEquals(0, ((ControlPolicy) call(node::getNodePowerControlPolicy).result).getLimit());
        assertNull(call(h -> node.setNodePowerControlPolicy(h, limit(250))).error);
        assertEquals(250, ((ControlPolicy) call(node::getNodePowerControlPolicy).result).getLimit());
        assertNull(call(node::removeNodePowerControlPolicy).error);
        assertEquals(0, ((ControlPolicy) call(node::getNodePowerControlPolicy).result).getLimit());
        // The Ex forms with the platform domain set and remove the same cap as the plain ones.
        assertNull(call(h -> node.setNodePowerControlPolicyEx(h, limit(200), PLATFORM)).error);
        assertEquals(200, ((ControlPolicy) call(node::getNodePowerControlPolicy).result).getLimit());
        assertNull(call(h -> node.removeNodePowerControlPolicyEx(h, PLATFORM)).error);
        assertEquals(0, ((ControlPolicy) call(node::getNodePowerControlPolicy).result).getLimit());
    }

    @Test
    void aCapOutOfRangeGivesTheModulesMessageAndKeepsTheLimit() throws Exception {
        connect(node);
        assertNull(call(h -> node.setNodePowerControlPolicy(h, limit(250))).error);
        // 400 W is refused with the module's range text as the message, and the limit recorded on
        // the node stays 250.
        assertError(PluginCommunicationException.class, "pcap must be 150-300",
                call(h -> node.setNodePowerControlPolicy(h, limit(400))));
        assertEquals(250, node.currentControlPolicy.getLimit());
        assertEquals(250, ((ControlPolicy) call(node::getNodePowerControlPolicy).result).getLimit());
        // the limit already set is success without a command
        server.module.close();
        assertNull(call(h -> node.setNodePowerControlPolicy(h, limit(250))).error);
    }

    @Test
    void powerDrawRange() throws Exception {
        connect(node);
        // The range 150-300 comes from the module refusing a 1 W cap; the limit still reads 0
        // afterwards, so the refused request left no cap behind.
        PowerDrawRange range = (PowerDrawRange) call(h -> node.getNodePowerDrawRange(h, PLATFORM)).result;
        assertEquals(150, range.minPower);
        assertEquals(300, range.maxPower);
        assertEquals(0, ((ControlPolicy) call(node::getNodePowerControlPolicy).result).getLimit());
    }

    @Test
    void capabilitiesOfBothBlades() throws Exception {
        // The capped blade answers the 1 W request with its range, so it can cap; the uncapped
        // blade gives no range text, so it only monitors, and its draw range request fails with
        // the range listener's message.
        connect(node);
        assertArrayEquals(new NodeCapabilityType[] { NodeCapabilityType.POWER_MONITORING, NodeCapabilityType.POWER_CAPPING },
                (Object[]) call(node::getNodeCapabilities).result);
        PrinoToImpl uncapped = server.node(UNCAPPED_UUID);
        connect(uncapped);
        assertArrayEquals(new NodeCapabilityType[] { NodeCapabilityType.POWER_MONITORING },
                (Object[]) call(uncapped::getNodeCapabilities).result);
        assertError(PluginCommunicationException.class, "failed to get power draw range for blade server",
                call(h -> uncapped.getNodePowerDrawRange(h, PLATFORM)));
    }
}
