/*
 * Reads a cap query reply into a ControlPolicy and reports a transport error or an unknown reply
 * as a PluginCommunicationException. The limit is written to the plugin's currentControlPolicy
 * first and only then handed to the handler, so a caller acting on the answer already sees the
 * same limit on the plugin.
 */
package prinoto;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.intel.dcm.intf.plugin.helpers.ControlPolicy;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;

import ibmammplugin.IbmAMMCallbackCtx;

import ni.ssh2lib.SSH2ResponseListener;
import ni.ssh2lib.SSH2TransmitCtx;

/**
 * Reports the blade's power cap and records it on the plugin: "-pcap <limit>" while capped,
 * "-pme off" (limit 0) while not.
 */
public class IbmBladeGetControlPolicyListener implements SSH2ResponseListener {
	/**
	 * Matches the digits after "-pcap ", so a reply holding "-pcap 250" gives 250; digits past int
	 * range make parseInt throw outside the handler.
	 */
	static final Pattern CAP = Pattern.compile("-pcap (\\d+)");
	PrinoToImpl bladeImpl;

	public IbmBladeGetControlPolicyListener(PrinoToImpl bladeImpl) {
		this.bladeImpl = bladeImpl;
	}

	public void onResponse(String response, SSH2TransmitCtx ctx) {
		IbmAMMCallbackCtx context = (IbmAMMCallbackCtx) ctx.userObj;
		NodeCommEventHandler nech = context.callerCallback;
		if (ctx.error != null) {
			nech.handleEvent(null, new PluginCommunicationException(
					ctx.error.getMessage()));
			return;
		}
		Matcher m = CAP.matcher(response);
		int limit;
		// The cap text is tried first, so a reply holding both texts counts as capped.
		if (m.find()) {
			limit = Integer.parseInt(m.group(1));
		} else if (response.contains("-pme off")) {
			limit = 0;
		} else {
			nech.handleEvent(null, new PluginCommunicationException(
					"failed to get power capping value for blade server"));
			return;
		}
		// The handler gets a fresh object, not the plugin's stored policy, so nothing it does to
		// it changes the recorded limit.
		bladeImpl.currentControlPolicy.setLimit(limit);
		ControlPolicy cp = new ControlPolicy();
		cp.setLimit(limit);
		nech.handleEvent(cp, null);
	}
}
