/*
 * Binds one blade, named by a UUID, an enclosure address and a bay number, to the node management,
 * control and monitoring plugin interfaces. connect searches the OSGi bundles for the AMM plugin
 * instance that manages the enclosure address and keeps that instance's SSH command executor. Each
 * supported request then sends an asynchronous command for the bay through that executor. It
 * passes a context holding this node and the caller's handler to a listener that reports the
 * outcome. Three pieces of state carry across calls: the connected flag, the current sampling
 * period that getNodePowerMeasurement needs, and the current control policy limit. Callers are
 * expected to call setNodeProperties first, then connect, then the other requests; every
 * unsupported request answers with PluginUnsupportedOperationException through the handler.
 */
package prinoto;

import com.intel.dcm.intf.plugin.NodeControl;
import com.intel.dcm.intf.plugin.NodeMgmt;
import com.intel.dcm.intf.plugin.NodeMonitoring;
import com.intel.dcm.intf.plugin.PluginMgmt;
import com.intel.dcm.intf.plugin.helpers.ControlPolicy;
import com.intel.dcm.intf.plugin.helpers.EntityProperty;
import com.intel.dcm.intf.plugin.helpers.Loadfactors;
import com.intel.dcm.intf.plugin.helpers.LocationInfo;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.NodeSysInfo;
import com.intel.dcm.intf.plugin.helpers.PlatformEventData;
import com.intel.dcm.intf.plugin.helpers.PowerControlOption;
import com.intel.dcm.intf.plugin.helpers.PowerDrawRange;
import com.intel.dcm.intf.plugin.helpers.SamplingPeriod;
import com.intel.dcm.intf.plugin.helpers.StatisticsDomainId;
import com.intel.dcm.intf.plugin.helpers.SystemOnStatusData;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginInitializationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginUnsupportedOperationException;

import ibmammplugin.IbmAMMCallbackCtx;
import ibmammplugin.IbmAMMPluginImpl;
import ibmammplugin.IbmAMMPluginMgmt;
import ibmammplugin.IbmAMMSSHCommand;

import java.net.InetAddress;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class PrinoToImpl implements NodeMgmt, NodeControl, NodeMonitoring {
    protected BundleContext context;
    protected IbmAMMSSHCommand ibmBladeSSHCmd = null;
    protected IbmAMMPluginImpl ibmAmmPluginImp = null;
    // node management properties
    // The timeout value shall be a time to be measured in seconds.
    protected int timeout = 5;
    /**
     * Must be non-empty before connect will proceed; it is handed to the connect listener and
     * reported as the platform id in getNodeSysInfo.
     */
    protected String uuid = "";
    /**
     * Compared as an IP against the nodes managed by the AMM plugin in
     * retrieveIbmBladeSSHCmdExecutor. It is reset to "" whenever setNodeProperties gets properties
     * without this key.
     */
    protected String enclosureAddress = "";
    /**
     * Slot number passed as the target of every blade command. setBay also derives the connected
     * flag from it.
     */
    protected int bay = 0;
    
    // node communication properties
    protected AtomicBoolean connected = new AtomicBoolean(false);
    
    // node power monitoring properties
    protected SamplingPeriod supportSamplingPeriod = new SamplingPeriod();
    /**
     * -1 is the "no period set" sentinel. getNodePowerMeasurement reports an error while it holds,
     * and removePowerSamplingPeriod and a rejected setPowerSamplingPeriod both return it to -1.
     */
    protected int currentSamplingPeriod = -1;
    /**
     * Granularity in seconds for accepted periods, counted from supportSamplingPeriod.minVal, so
     * the valid values run 600, 900, … 3600.
     */
    protected final int samplingStep = 300;
    protected String manufacturer = "";
    protected String deviceModel = "";
    protected String serialNumber = "";
    // node control properties
    ControlPolicy currentControlPolicy = new ControlPolicy();

    public PrinoToImpl() {
        // Supported range used by the validity check in setPowerSamplingPeriod.
        // getAvailablePowerSamplingPeriods reports the same bounds from its own new object, so
        // changing these values does not change what that method reports.
        supportSamplingPeriod.minVal = 600;
        supportSamplingPeriod.maxVal = 3600;
    }

    public BundleContext getContext() {
        return context;
    }

    public void setContext(BundleContext context) {
        this.context = context;
    }

    public int getCurrentSamplingPeriod() {
        return currentSamplingPeriod;
    }

    public void setCurrentSamplingPeriod(int currentSamplingPeriod) {
        this.currentSamplingPeriod = currentSamplingPeriod;
    }
    
    /**
     * Leaves ibmAmmPluginImp and ibmBladeSSHCmd set only when an IbmAMMPluginMgmt service manages
     * enclosureAddress; in every other outcome both end up null, which connect checks.
     */
    public void retrieveIbmBladeSSHCmdExecutor()
    {
        Bundle[] allBundles = context.getBundles();
        for (int i = 0; i < allBundles.length; i++) {
                        
            ServiceReference[] serviceRefs = allBundles[i].getRegisteredServices();
            // Only the first registered service of each bundle is examined; bundles without
            // services are skipped.
            if (serviceRefs == null || serviceRefs.length == 0) continue;
            // use first service that found.
            else {
                try {
                    // A first service that is not a PluginMgmt throws ClassCastException here,
                    // which the catch below swallows, so the search moves on to the next bundle.
                    PluginMgmt pMgmt = (PluginMgmt) context.getService(serviceRefs[0]);
                    // use instance of PluginMgmt and check if IP same as enclosureAddress
                    if (pMgmt instanceof IbmAMMPluginMgmt) {
                        this.ibmAmmPluginImp = ((IbmAMMPluginMgmt) pMgmt).findNodeMgmtInstanceByIP(enclosureAddress);
                        // Only one AMM plugin manager is consulted: when it does not know this
                        // address the loop ends at once instead of trying other bundles, and both
                        // fields are cleared below.
                        if(this.ibmAmmPluginImp==null) {
                            break;
                        }
                        this.ibmBladeSSHCmd = ibmAmmPluginImp.getSSHCommandExecutor();
                        return;
                    }
                } catch(Exception e) {
                    ;
                } finally {
                    // Runs on the return and on the break too, so the service reference taken
                    // above is always released.
                    context.ungetService(serviceRefs[0]);
                }
            }
        }    
        
        // Reached when no bundle matched or the matching manager had no node for this address.
        this.ibmAmmPluginImp = null;
        this.ibmBladeSSHCmd = null;
    }
    
    public int getBay() {
        return bay;
    }

    public void setBay(int bay) {
        this.bay = bay;
        // A positive bay marks the node connected and zero or a negative bay marks it
        // disconnected. For example, setBay(3) sets connected to true and setBay(0) sets it to
        // false.
        if(bay > 0) { 
            connected.set(true);
        }
        else connected.set(false);
    }

    public IbmAMMSSHCommand getIbmBladeSSHCmd() {
        return ibmBladeSSHCmd;
    }

    public void setIbmBladeSSHCmd(IbmAMMSSHCommand ibmBladeSSHCmd) {
        this.ibmBladeSSHCmd = ibmBladeSSHCmd;
    }

    // Reports an unsupported operation to the caller
    private void unSupportFunction(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        // Shared by every unsupported operation. A null handler is thrown as
        // PluginIllegalArgumentException, because there is no callback to report through;
        // otherwise the handler gets a null result with PluginUnsupportedOperationException.
        if (nceh == null) {
            throw new PluginIllegalArgumentException();             
        }

        nceh.handleEvent(null, new PluginUnsupportedOperationException());
    }
    
    @Override
    public void connect(NodeCommEventHandler nceh) throws PluginIllegalArgumentException, PluginInitializationException {
        
        if (nceh == null) {
            throw new PluginIllegalArgumentException("event handler is null");             
        }
        // check if blade's UUID is set; the blade can not be controlled without it.
        if(uuid==null || uuid.length()==0 ) throw new PluginIllegalArgumentException("UUID of the blade is not set");

        // Looks up the executor again on every connect, so a changed enclosureAddress from
        // setNodeProperties takes effect here.
        retrieveIbmBladeSSHCmdExecutor();
        
        if(this.ibmBladeSSHCmd==null) {
            connected.set(false);
            nceh.handleEvent(null, new PluginOperationFailedException("can not find corresponding enclosure for this node"));
            return;
        }
        
        // A disconnected SSH session forces the node flag to false and the connect goes on. The
        // "already connected" error is only reported when both the session and the flag are up. In
        // every other case the listener thread is started, and it reports the result through nceh
        // later.
        if(ibmBladeSSHCmd.isConnected()==false) connected.set(false);
        // if node is already in connected state, We return an exception
        else if(connected.get()==true) {
            nceh.handleEvent(null, new PluginOperationFailedException("node is already in connect state"));
            return;
        }
        
        // try to set connect and get amm information,return result via callback
        IbmBladeConnectListener conListener = new IbmBladeConnectListener(this, nceh, this.uuid);
        // start working thread
        conListener.start();
    }

    @Override
    public void disconnect(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {

        if (nceh == null) {
            throw new PluginIllegalArgumentException("event handler is null");             
        } 
        // Only the local flag is cleared and no command is sent. Success is reported synchronously
        // with the result true.
        this.connected.set(false);
        nceh.handleEvent(true, null);
    }

    @Override
    public void getNodeSysInfo(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {

        if (nceh == null) {
            throw new PluginIllegalArgumentException("event handler is null");             
        }     
       
        // We call the callback handler if blade is connected,or return exception
        if(connected.get()==true) {
            NodeSysInfo sysInfo = new NodeSysInfo();
            // The default manufacturer is written back into the field, so it persists for later
            // calls. The model string becomes manufacturer + " Blade " + deviceModel.
            if(manufacturer.length() == 0) {
                manufacturer = "IBM";
            }
            sysInfo.nodeDesc = manufacturer+" Blade";
            sysInfo.deviceType = "Blade";
            sysInfo.deviceModel = manufacturer+" Blade "+deviceModel;
            sysInfo.nodePlatformId = this.uuid;
            sysInfo.assetTag = serialNumber;
            nceh.handleEvent(sysInfo, null);
        } else {
            nceh.handleEvent(null, new PluginCommunicationException("Node is not connected!"));
        }
    }

    @Override
    public void getNodeSysInfoBottomHalf(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        
        if (nceh == null) {
            throw new PluginIllegalArgumentException();             
        }     

        // Completes the second phase with neither a result nor an error; all system info is
        // already delivered by getNodeSysInfo.
        nceh.handleEvent(null, null);
    }

    @Override
    public void setNodeEventsDestinationAddress(NodeCommEventHandler nceh, InetAddress address)
            throws PluginIllegalArgumentException {
        
        unSupportFunction(nceh);
    }

    @Override
    public void clearNodeEventsDestinationAddress(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        
        unSupportFunction(nceh);
    }

    @Override
    public void sendTestPlatformEvent(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        
        unSupportFunction(nceh);
    }

    @Override
    public void registerOnEvents(NodeCommEventHandler nceh, NodeCapabilityType[] eventTypes)
            throws PluginIllegalArgumentException {
        
        unSupportFunction(nceh);
    }

    @Override
    public void deregisterOnEvents(NodeCommEventHandler nceh, NodeCapabilityType[] eventTypes)
            throws PluginIllegalArgumentException {
        
        unSupportFunction(nceh);
    }

    @Override
    public void getNodeSelState(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {

        unSupportFunction(nceh);
    }

    @Override
    public void getNodePowerOnOffState(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
     // We call the callback handler if blade is connected,or return exception
        if(connected.get()==false) {
            nceh.handleEvent(null, new PluginCommunicationException("Connection is still not established!"));
            return;
        }
   
        IbmBladePoweronoffListener poweronofflisenr = new IbmBladePoweronoffListener();
        IbmAMMCallbackCtx ctx = new IbmAMMCallbackCtx();
        try {
            ctx.node = this;
            ctx.callerCallback = nceh;
            // The pattern shared by all blade commands: the context carries this node and the
            // caller's handler, and the listener turns the response into the callback. Exceptions
            // thrown while queuing the command are reported right away as a
            // PluginCommunicationException whose message is the exception's simple class name, a
            // colon and its message.
            this.ibmBladeSSHCmd.asynExec(IbmAMMSSHCommand.AllCmd.GET_POWER_STATE, IbmAMMSSHCommand.AllTargetType.BLADE, this.bay, null, poweronofflisenr, ctx, 1);    
        } catch (Exception ex) {
            nceh.handleEvent(null, new PluginCommunicationException(ex.getClass().getSimpleName()+":"+ex.getMessage()));
        }
    }

    @Override
    public void setNodePowerOnOffState(NodeCommEventHandler nceh, SystemOnStatusData systemStatus, boolean isGraceful)
            throws PluginIllegalArgumentException {
        unSupportFunction(nceh);
    }

    @Override
    public PlatformEventData parsePlatformEvent(byte[] rawEvent) throws PluginIllegalArgumentException {

        // platform events are not parsed
        return null;
    }

    @Override
    public byte[] getNodeSNMPEngineID() {

        return null;
    }

    @Override
    public boolean setNodeProperties(Properties nodeProperties)
            throws PluginIllegalArgumentException, PluginInitializationException {
        // A null or empty property set changes nothing and returns false.
        if(nodeProperties==null || nodeProperties.size()==0) {
            return false;
        }      
        
    	boolean ret = false;
    	
        // Each of the three keys follows the same rule: if the key is present with a different
        // value, store it and set ret; if the key is absent, reset the field to its default. Such
        // a reset does not set ret.
        if (nodeProperties.containsKey(EntityProperty.UUID.toString())) {
            String newUUID = nodeProperties.getProperty(EntityProperty.UUID.toString());
            newUUID = newUUID.trim();
            // The value is trimmed before it is compared, so " abc " and "abc" count as the same
            // UUID.
            if(newUUID!=null && !this.uuid.equals(newUUID)) {
            	this.uuid = newUUID;
            	ret = true;
            }
        } else {
        	// Clearing the UUID makes the next connect fail with PluginIllegalArgumentException
        	// until a UUID is supplied again.
        	this.uuid = "";
        }       
        
        if (nodeProperties.containsKey(EntityProperty.ENCLOSURE_ADDRESS.toString())) {
               String newEnclosureAddress = nodeProperties.getProperty(EntityProperty.ENCLOSURE_ADDRESS.toString());
               if(newEnclosureAddress!=null && !this.enclosureAddress.equals(newEnclosureAddress)) {
            	   this.enclosureAddress = newEnclosureAddress;
            	   ret = true;
               }
        } else {
        	this.enclosureAddress = "";
        }     
        
        if (nodeProperties.containsKey(EntityProperty.REQUESTED_TIMEOUT.toString())) {            
            // Integer.parseInt throws NumberFormatException for a non-numeric value; it is not
            // caught here, so it propagates to the caller.
            int newTimeout = Integer.parseInt(nodeProperties.getProperty(EntityProperty.REQUESTED_TIMEOUT.toString()));
            if(this.timeout!=newTimeout) {
            	this.timeout = newTimeout;
            	ret = true;
            }
        } else {
        	this.timeout = 5;
        }      
        
        // True only if at least one present key changed its field. For example, with uuid "" and
        // properties holding only UUID "a", uuid becomes "a", the enclosure address and timeout go
        // back to "" and 5, and the method returns true.
        return ret;
    }

    @Override
    public void getNodeCapabilities(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        
        if (nceh == null) {
            throw new PluginIllegalArgumentException();             
        }     
       
        // We call the callback handler if blade is connected,or return exception
        if(connected.get()==false) {
            nceh.handleEvent(null, new PluginCommunicationException("Connection is still not established!"));
            return;
        }

        IbmBladeGetCapabilityListener lisenr = new IbmBladeGetCapabilityListener();
        IbmAMMCallbackCtx ctx = new IbmAMMCallbackCtx();
        try {
            ctx.node = this;
            ctx.callerCallback = nceh;
            // Capabilities are queried by sending SET_POWER_CAP with value 1 to the bay;
            // IbmBladeGetCapabilityListener builds the result the caller receives.
            this.ibmBladeSSHCmd.asynExec(IbmAMMSSHCommand.AllCmd.SET_POWER_CAP, IbmAMMSSHCommand.AllTargetType.BLADE, this.bay, 1, lisenr, ctx, 1);    
        } catch (Exception ex) {
            nceh.handleEvent(null, new PluginCommunicationException(ex.getClass().getSimpleName()+":"+ex.getMessage()));
        }
    }

    @Override
    public void recycleNodeEventResource(NodeCommEventHandler nceh, String pefResource)
            throws PluginIllegalArgumentException {
        
        unSupportFunction(nceh);
    }

    @Override
    public void verifyEventRoute(NodeCommEventHandler nceh, InetAddress localAddress)
            throws PluginIllegalArgumentException {
        
        unSupportFunction(nceh);
    }

    @Override
    public void getNodePowerMeasurement(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        
        if(connected.get()==false) {
            nceh.handleEvent(null, new PluginCommunicationException("Connection is still not established!"));
            return;
        }
        
        // A period must have been accepted by setPowerSamplingPeriod since the last remove, or
        // this request fails before any command is sent.
        if(this.currentSamplingPeriod==-1) {
            nceh.handleEvent(null, new PluginIllegalArgumentException("sampling period is not supported"));
            return;
        }
        IbmBladeGetPowerListener listener = new IbmBladeGetPowerListener();
        IbmAMMCallbackCtx ctx = new IbmAMMCallbackCtx();
        try {
            ctx.node = this;
            ctx.callerCallback = nceh;
            this.ibmBladeSSHCmd.asynExec(IbmAMMSSHCommand.AllCmd.GET_AVG_POWER, IbmAMMSSHCommand.AllTargetType.BLADE, this.bay, null, listener, ctx, 1);    
        } catch (Exception ex) {
            nceh.handleEvent(null, new PluginCommunicationException(ex.getClass().getSimpleName()+":"+ex.getMessage()));
        }
    }

    @Override
    public void getNodeThermalMeasurement(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        
        unSupportFunction(nceh);
    }

    @Override
    public void getNodeInstantaneousPowerData(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        
        unSupportFunction(nceh);
    }

    @Override
    public void getAvailablePowerSamplingPeriods(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
   
        if (nceh == null) {
            throw new PluginIllegalArgumentException("event handler is null");             
        }     
       
        // One range, 600 to 3600 seconds, is reported synchronously; the blade is not queried and
        // no connection is needed.
        SamplingPeriod[] sps = new SamplingPeriod[1];
        sps[0] = new SamplingPeriod();
        sps[0].minVal = 600; // 10 minutes
        sps[0].maxVal = 3600; // 60 minutes
        nceh.handleEvent(sps, null);
    }

    @Override
    public void getAvailableThermalSamplingPeriods(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        
        unSupportFunction(nceh);
    }

    @Override
    public void setPowerSamplingPeriod(NodeCommEventHandler nceh, int samplingPeriod)
            throws PluginIllegalArgumentException {
        
        if (nceh == null) {
            throw new PluginIllegalArgumentException("event handler is null");             
        } 
        
        if(IbmBladeConfig.EnforceAveragePeriodCheck) {
            // Accepts only multiples of samplingStep within the range. For example, 900 passes
            // because (900-600)%300 is 0. 1000 fails because 400%300 is 100, and 4000 fails
            // because it is above 3600. A rejected value also clears any period set earlier.
            if(samplingPeriod<this.supportSamplingPeriod.minVal || samplingPeriod>this.supportSamplingPeriod.maxVal || ((samplingPeriod-this.supportSamplingPeriod.minVal)%samplingStep!=0)){
                this.currentSamplingPeriod = -1;
                nceh.handleEvent(null, 
                            new PluginIllegalArgumentException("The sampling period "+samplingPeriod+" is not supported!"));
                return;
            }   
        } else {
            // With the check disabled, every request, valid or not, is stored as 600.
            samplingPeriod = 600;
        }
        
        // Validation runs before this connection check, so a valid period asked for while
        // disconnected is reported as a communication error and the stored period stays as it was.
        if(connected.get()==false) {
            nceh.handleEvent(null, new PluginCommunicationException("Connection is still not established!"));
            return;
        }
        
        // Success is reported with a null result once the value is stored; the blade is not
        // contacted.
        this.currentSamplingPeriod = samplingPeriod; // using by getNodePowerMeasurement;
        
        nceh.handleEvent(null, null);
    }


    @Override
    public void removePowerSamplingPeriod(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
    	
        if (nceh == null) {
            throw new PluginIllegalArgumentException("event handler is null");             
        } 
                
        // Reset the sampling period of power measurements.
        currentSamplingPeriod = -1;
        // Completes synchronously whether or not the node is connected.
        nceh.handleEvent(null, null);
    }

    @Override
    public void setThermalSamplingPeriod(NodeCommEventHandler nceh, int samplingPeriod)
            throws PluginIllegalArgumentException {
        
        unSupportFunction(nceh);
    }

    @Override
    public void removeThermalSamplingPeriod(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        
        unSupportFunction(nceh);
    }

    @Override
    public void getNodePowerMeasurementInCorrectionTime(NodeCommEventHandler nceh)
            throws PluginIllegalArgumentException {
        
        unSupportFunction(nceh);
    }

    @Override
    public void getNodePowerControlPolicy(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        if(connected.get()==false) {
            nceh.handleEvent(null, new PluginCommunicationException("Connection is still not established!"));
            return;
        }
        
        IbmBladeGetControlPolicyListener lisenr = new IbmBladeGetControlPolicyListener(this);
        IbmAMMCallbackCtx ctx = new IbmAMMCallbackCtx();
        try {
            ctx.node = this;
            ctx.callerCallback = nceh;
            ibmBladeSSHCmd.asynExec(IbmAMMSSHCommand.AllCmd.GET_POWER_CAP, IbmAMMSSHCommand.AllTargetType.BLADE, this.bay, null, lisenr, ctx, 1);    
        } catch (Exception ex) {
            nceh.handleEvent(null, new PluginCommunicationException(ex.getClass().getSimpleName()+":"+ex.getMessage()));
        }
    }

    @Override
    public void setNodePowerControlPolicy(NodeCommEventHandler nceh, ControlPolicy cp)
            throws PluginIllegalArgumentException {
        
        if(connected.get()==false) {
            nceh.handleEvent(null, new PluginCommunicationException("Connection is still not established!"));
            return;
        }
        // When the requested limit equals the cached one, success is reported at once and no
        // command is sent. This method never updates currentControlPolicy itself; the listener
        // gets the new limit and this node.
        if(currentControlPolicy.getLimit()==cp.getLimit()) {
            nceh.handleEvent(null, null);
            return;
        }
        // The requested limit is passed both to the listener and as the SET_POWER_CAP value for
        // the bay.
        IbmBladeSetControlPolicyListener lisenr = new IbmBladeSetControlPolicyListener(cp.getLimit(), this);
        IbmAMMCallbackCtx ctx = new IbmAMMCallbackCtx();
        try {
            ctx.node = this;
            ctx.callerCallback = nceh;
            ibmBladeSSHCmd.asynExec(IbmAMMSSHCommand.AllCmd.SET_POWER_CAP, IbmAMMSSHCommand.AllTargetType.BLADE, this.bay, cp.getLimit(), lisenr, ctx, 1);    
        } catch (Exception ex) {
            nceh.handleEvent(null, new PluginCommunicationException(ex.getClass().getSimpleName()+":"+ex.getMessage()));
        }

    }

    @Override
    public void removeNodePowerControlPolicy(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        if(connected.get()==false) {
            nceh.handleEvent(null, new PluginCommunicationException("Connection is still not established!"));
            return;
        }
        // The cached limit is cleared before the command is sent, even if the command later fails.
        // Afterwards, a setNodePowerControlPolicy with limit 0 succeeds at once without any
        // command.
        currentControlPolicy.setLimit(0);
        IbmBladeRemoveControlPolicyListener lisenr = new IbmBladeRemoveControlPolicyListener();
        IbmAMMCallbackCtx ctx = new IbmAMMCallbackCtx();
        try {
            ctx.node = this;
            ctx.callerCallback = nceh;
            ibmBladeSSHCmd.asynExec(IbmAMMSSHCommand.AllCmd.REMOVE_POWER_CAP, IbmAMMSSHCommand.AllTargetType.BLADE, this.bay, null, lisenr, ctx, 1);    
        } catch (Exception ex) {
            nceh.handleEvent(null, new PluginCommunicationException(ex.getClass().getSimpleName()+":"+ex.getMessage()));
        }    
        
    }

    @Override
    public void clearAllNodePowerControlPolicies(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        
        unSupportFunction(nceh);
    }

    @Override
    public void getNodePowerDrawRange(NodeCommEventHandler nceh, StatisticsDomainId domainId)
            throws PluginIllegalArgumentException {
        
        // Only the whole-platform domain is supported. Any other domain is answered as unsupported
        // before the connection is checked.
        if(domainId!=StatisticsDomainId.ENTIRE_PLATFORM) {
            unSupportFunction(nceh);
            return;
        }
        
        if(connected.get()==false) {
            nceh.handleEvent(null, new PluginCommunicationException("Connection is still not established!"));
            return;
        }
        // Request a 1W power cap; the listener derives the draw range from the response.
        IbmBladeGetPowerDrawRangeListener lisenr = new IbmBladeGetPowerDrawRangeListener();
        IbmAMMCallbackCtx ctx = new IbmAMMCallbackCtx();
        try {
            ctx.node = this;
            ctx.callerCallback = nceh;
            this.ibmBladeSSHCmd.asynExec(IbmAMMSSHCommand.AllCmd.SET_POWER_CAP, IbmAMMSSHCommand.AllTargetType.BLADE, this.bay, 1, lisenr, ctx, 1);    
        } catch (Exception ex) {
            nceh.handleEvent(null, new PluginCommunicationException(ex.getClass().getSimpleName()+":"+ex.getMessage()));
        }
        
    }

    @Override
    public void setNodePowerDrawRange(NodeCommEventHandler nceh, PowerDrawRange pdr) throws PluginIllegalArgumentException {
        
        unSupportFunction(nceh);
    }

    @Override
    public void setNodeLocationInfo(NodeCommEventHandler nceh, LocationInfo info) throws PluginIllegalArgumentException {
        
        unSupportFunction(nceh);
    }

    @Override
    public void getNodePowerMeasurementEx(NodeCommEventHandler nceh, StatisticsDomainId domainId)
            throws PluginIllegalArgumentException {
        
        // The Ex variants for sampling and measurement send ENTIRE_PLATFORM to the plain method
        // and every other domain to unSupportFunction.
        if(domainId==StatisticsDomainId.ENTIRE_PLATFORM) this.getNodePowerMeasurement(nceh);
        else unSupportFunction(nceh);
    }

    @Override
    public void getAvailablePowerSamplingPeriodsEx(NodeCommEventHandler nceh, StatisticsDomainId domainId)
            throws PluginIllegalArgumentException {
        
        if(domainId==StatisticsDomainId.ENTIRE_PLATFORM) this.getAvailablePowerSamplingPeriods(nceh);
        else unSupportFunction(nceh);
    }

    @Override
    public void setPowerSamplingPeriodEx(NodeCommEventHandler nceh, int samplingPeriod, StatisticsDomainId domainId)
            throws PluginIllegalArgumentException {
        
        if(domainId==StatisticsDomainId.ENTIRE_PLATFORM) this.setPowerSamplingPeriod(nceh, samplingPeriod);
        else unSupportFunction(nceh);
    }

    @Override
    public void removePowerSamplingPeriodEx(NodeCommEventHandler nceh, StatisticsDomainId domainId)
            throws PluginIllegalArgumentException {
        
        if(domainId==StatisticsDomainId.ENTIRE_PLATFORM) this.removePowerSamplingPeriod(nceh);
        else unSupportFunction(nceh);
    }

    @Override
    public void setNodePowerControlPolicyEx(NodeCommEventHandler nceh, ControlPolicy cp, StatisticsDomainId domainId)
            throws PluginIllegalArgumentException {
        
        // Unlike the other Ex variants, domainId is ignored here and in
        // removeNodePowerControlPolicyEx, so every domain acts on the whole blade's power cap.
        setNodePowerControlPolicy(nceh, cp);
    }

    @Override
    public void removeNodePowerControlPolicyEx(NodeCommEventHandler nceh, StatisticsDomainId domainId)
            throws PluginIllegalArgumentException {
        removeNodePowerControlPolicy(nceh);
    }

    @Override
    public void getStaticCUPSData(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        
        unSupportFunction(nceh);
    }

    @Override
    public void disableCore(int disableCoreNumber, NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        
        unSupportFunction(nceh);
    }

    @Override
    public void getNodeOutletThermalMeasurement(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
    	
    	unSupportFunction(nceh);	
    }

    @Override
    public void getNodeAirflowMeasurement(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        
        unSupportFunction(nceh);
    }

    @Override
    public void getLoadfactors(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        
        unSupportFunction(nceh);
    }

    @Override
    public void setLoadfactors(NodeCommEventHandler nceh, Loadfactors loadfactors) throws PluginIllegalArgumentException {
        
    	unSupportFunction(nceh);
    }

    @Override
    public void setNodePowerEfficientPolicy(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
    	
    	unSupportFunction(nceh);
    }

    @Override
    public void removeNodePowerEfficientPolicy(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
    	
    	unSupportFunction(nceh);
    }

    @Override
    public void getNodeSensorMeasurement(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
    	
    	unSupportFunction(nceh);
    }

    @Override
    public void getPSUPowerData(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
    	
    	unSupportFunction(nceh);
    }

    @Override
    public void executeNodePowerControl(NodeCommEventHandler nceh, PowerControlOption powerCtrlOpt)
            throws PluginIllegalArgumentException {
        
        unSupportFunction(nceh);
    }

    @Override
    public void getNodeTempHealthSensorMeasurement(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        
        unSupportFunction(nceh);
    }

    @Override
    public void getFanFailureMeasurement(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        
        unSupportFunction(nceh);
    }

    @Override
    public void getHealthData(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        
        unSupportFunction(nceh);
    }
}
