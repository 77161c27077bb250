/*
 * Takes the first "Average Power: N" in the reply and gives N to the handler as an Integer; a
 * transport error or a reply without that text becomes a communication error.
 */
package prinoto;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;

import ibmammplugin.IbmAMMCallbackCtx;

import ni.ssh2lib.SSH2ResponseListener;
import ni.ssh2lib.SSH2TransmitCtx;

/**
 * Reports the blade's average power in watts, as an Integer, from an average power command.
 */
public class IbmBladeGetPowerListener implements SSH2ResponseListener {
	/**
	 * Only whole digits match: "Average Power: 182" gives 182, and "Average Power: 182.5" also
	 * gives 182, because the match stops at the dot.
	 */
	static final Pattern AVERAGE_POWER = Pattern.compile("Average Power: (\\d+)");

	public void onResponse(String response, SSH2TransmitCtx ctx) {
		IbmAMMCallbackCtx context = (IbmAMMCallbackCtx) ctx.userObj;
		NodeCommEventHandler nech = context.callerCallback;
		if (ctx.error != null) {
			nech.handleEvent(null, new PluginCommunicationException(
					ctx.error.getMessage()));
			return;
		}
		Matcher m = AVERAGE_POWER.matcher(response);
		if (m.find()) {
			// Digits past int range make Integer.valueOf throw NumberFormatException here, and the
			// handler gets nothing.
			nech.handleEvent(Integer.valueOf(m.group(1)), null);
		} else {
			nech.handleEvent(null, new PluginCommunicationException(
					"failed to get average power"));
		}
	}
}
