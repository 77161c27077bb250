package prinoto;

import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;

import ibmammplugin.IbmAMMCallbackCtx;

import ni.ssh2lib.SSH2ResponseListener;
import ni.ssh2lib.SSH2TransmitCtx;

/**
 * Reports what the blade can do from the reply to a 1 W cap: a blade that answers with its power
 * range can be capped as well as monitored.
 */
public class IbmBladeGetCapabilityListener implements SSH2ResponseListener {

	/**
	 * Any transport error becomes a communication failure, not a capability answer.
	 */
	public void onResponse(String response, SSH2TransmitCtx ctx) {
		IbmAMMCallbackCtx context = (IbmAMMCallbackCtx) ctx.userObj;
		NodeCommEventHandler nech = context.callerCallback;
		if (ctx.error != null) {
			nech.handleEvent(null, new PluginCommunicationException(
					ctx.error.getMessage()));
		} else if (IbmBladeGetPowerDrawRangeListener.RANGE.matcher(response).find()) {
			nech.handleEvent(new NodeCapabilityType[] {
					NodeCapabilityType.POWER_MONITORING,
					NodeCapabilityType.POWER_CAPPING }, null);
		} else {
			nech.handleEvent(new NodeCapabilityType[] {
					NodeCapabilityType.POWER_MONITORING }, null);
		}
	}
}
