/*
 * Handles the device's reply to an SSH2 command that sets a blade's power cap, passing the result
 * to the caller's event handler from the callback context. The requested limit is written into the
 * PrinoToImpl's current control policy only after the reply contains "OK".
 */
package prinoto;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;

import ibmammplugin.IbmAMMCallbackCtx;

import ni.ssh2lib.SSH2ResponseListener;
import ni.ssh2lib.SSH2TransmitCtx;

public class IbmBladeSetControlPolicyListener implements SSH2ResponseListener {
	/**
	 * Requested limit, copied into the policy only on a confirmed reply.
	 */
	int controlPolicy;
	PrinoToImpl bladeImpl;

	public IbmBladeSetControlPolicyListener(int controlPolicy,
			PrinoToImpl bladeImpl) {
		this.controlPolicy = controlPolicy;
		this.bladeImpl = bladeImpl;
	}

	public void onResponse(String response, SSH2TransmitCtx ctx) {
		IbmAMMCallbackCtx context = (IbmAMMCallbackCtx) ctx.userObj;
		NodeCommEventHandler nech = context.callerCallback;
		if (ctx.error != null) {
			nech.handleEvent(null, new PluginCommunicationException(
					ctx.error.getMessage()));
		} else {
			if (response.contains("OK")) {
				bladeImpl.currentControlPolicy.setLimit(controlPolicy);
				nech.handleEvent(null, null);
			} else {
				String compare = "pcap must be";

				// pass the device's own range message on to the caller
				if (response.contains(compare)) {
					// Text before the first "pcap must be" is dropped and the rest trimmed, so a
					// reply "Error: pcap must be ..." yields "pcap must be ...".
					int index = response.indexOf(compare);
					nech.handleEvent(null, new PluginCommunicationException(
							response.substring(index).trim()));
				} else {
					nech.handleEvent(null, new PluginCommunicationException(
							"failed to set power capping value for blade server"));
				}
			}
		}
	}
}
