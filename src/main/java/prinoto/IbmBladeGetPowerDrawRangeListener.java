/*
 * Answers a power draw range request from the text of the module's refusal: the two numbers become
 * minPower and maxPower. A transport error, or a reply without that text, goes to the handler as a
 * communication error.
 */
package prinoto;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.PowerDrawRange;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;

import ibmammplugin.IbmAMMCallbackCtx;

import ni.ssh2lib.SSH2ResponseListener;
import ni.ssh2lib.SSH2TransmitCtx;

/**
 * Reports the blade's power draw range from the reply to a 1 W cap, which the module refuses
 * with its range, e.g. "error: pcap must be 50-300".
 */
public class IbmBladeGetPowerDrawRangeListener implements SSH2ResponseListener {
	/**
	 * IbmBladeGetCapabilityListener shares this pattern, so changing it changes which blades count
	 * as able to cap; for "pcap must be 150-300", group 1 is 150 and group 2 is 300.
	 */
	static final Pattern RANGE = Pattern.compile("pcap must be (\\d+)-(\\d+)");

	public void onResponse(String response, SSH2TransmitCtx ctx) {
		IbmAMMCallbackCtx context = (IbmAMMCallbackCtx) ctx.userObj;
		NodeCommEventHandler nech = context.callerCallback;
		if (ctx.error != null) {
			nech.handleEvent(null, new PluginCommunicationException(
					ctx.error.getMessage()));
			return;
		}
		Matcher m = RANGE.matcher(response);
		// Only the first match anywhere in the reply counts, and the two numbers are taken as
		// given, with no check that min is below max.
		if (m.find()) {
			PowerDrawRange range = new PowerDrawRange();
			range.minPower = Integer.parseInt(m.group(1));
			range.maxPower = Integer.parseInt(m.group(2));
			nech.handleEvent(range, null);
		} else {
			nech.handleEvent(null, new PluginCommunicationException(
					"failed to get power draw range for blade server"));
		}
	}
}
