/*
 * Handles the device's reply to an SSH2 command that removes a blade's power cap, passing the
 * result to the caller's event handler taken from the callback context stored in the transmit
 * context.
 */
package prinoto;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;

import ibmammplugin.IbmAMMCallbackCtx;

import ni.ssh2lib.SSH2ResponseListener;
import ni.ssh2lib.SSH2TransmitCtx;

public class IbmBladeRemoveControlPolicyListener implements
		SSH2ResponseListener {

	public void onResponse(String response, SSH2TransmitCtx ctx) {
		IbmAMMCallbackCtx context = (IbmAMMCallbackCtx) ctx.userObj;
		NodeCommEventHandler nech = context.callerCallback;
		// A transport error wins over the reply text; otherwise success is judged only by "OK"
		// appearing anywhere in the reply.
		if (ctx.error != null) {
			nech.handleEvent(null, new PluginCommunicationException(
					ctx.error.getMessage()));
		} else {
			if (response.contains("OK")) {
				nech.handleEvent(null, null);
			} else {
				nech.handleEvent(null, new PluginCommunicationException(
						"failed to disable power capping for blade server"));
			}
		}

	}

}
