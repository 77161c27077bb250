/*
 * Maps a power state reply to SystemOnStatusData by its text: "Power: On" gives ON, "Power: Off"
 * gives OFF. A transport error, or neither text, is reported as a communication error.
 */
package prinoto;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.SystemOnStatusData;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;

import ibmammplugin.IbmAMMCallbackCtx;

import ni.ssh2lib.SSH2ResponseListener;
import ni.ssh2lib.SSH2TransmitCtx;

/**
 * Reports the blade's power state, ON or OFF, from a power state command.
 */
public class IbmBladePoweronoffListener implements SSH2ResponseListener {

	public void onResponse(String response, SSH2TransmitCtx ctx) {
		IbmAMMCallbackCtx context = (IbmAMMCallbackCtx) ctx.userObj;
		NodeCommEventHandler nech = context.callerCallback;
		// A transport error wins over any text, and "Power: On" is tested before "Power: Off", so
		// a reply with both counts as ON.
		if (ctx.error != null) {
			nech.handleEvent(null, new PluginCommunicationException(
					ctx.error.getMessage()));
		} else if (response.contains("Power: On")) {
			nech.handleEvent(SystemOnStatusData.ON, null);
		} else if (response.contains("Power: Off")) {
			nech.handleEvent(SystemOnStatusData.OFF, null);
		} else {
			nech.handleEvent(null, new PluginCommunicationException(
					"failed to get power state"));
		}
	}
}
