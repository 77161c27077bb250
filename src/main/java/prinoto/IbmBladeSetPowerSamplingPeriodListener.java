/*
 * Handles the device's reply to an SSH2 command that changes a blade's power sampling period,
 * storing the new period on the node only once the reply contains "OK" and then notifying the
 * caller's event handler.
 */
package prinoto;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;

import ibmammplugin.IbmAMMCallbackCtx;

import ni.ssh2lib.SSH2ResponseListener;
import ni.ssh2lib.SSH2TransmitCtx;

public class IbmBladeSetPowerSamplingPeriodListener implements
		SSH2ResponseListener {
	/**
	 * Period recorded on the node after success; the constructor always replaces the -1 default.
	 */
	protected int currentSamplingPeriod = -1;

	public IbmBladeSetPowerSamplingPeriodListener(int currentSamplingPeriod) {
		this.currentSamplingPeriod = currentSamplingPeriod;
	}

	public void onResponse(String response, SSH2TransmitCtx ctx) {
		IbmAMMCallbackCtx context = (IbmAMMCallbackCtx) ctx.userObj;
		NodeCommEventHandler nech = context.callerCallback;

		if (ctx.error != null) {
			nech.handleEvent(null, new PluginCommunicationException(
					ctx.error.getMessage()));
		} else {
			// The callback context's node is cast to PrinoToImpl, so a node of any other type
			// throws ClassCastException here.
			if (response.contains("OK")) {
				((PrinoToImpl) context.node)
						.setCurrentSamplingPeriod(currentSamplingPeriod);
				nech.handleEvent(null, null);
			} else {
				nech.handleEvent(null, new PluginCommunicationException(
						"failed to get average power"));
			}
		}
	}

}
