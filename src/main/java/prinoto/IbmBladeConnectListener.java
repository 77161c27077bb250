package prinoto;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import ibmammplugin.IbmAMMCallbackCtx;
import ibmammplugin.IbmAMMSSHCommand;

import ni.ssh2lib.SSH2ResponseListener;
import ni.ssh2lib.SSH2TransmitCtx;

/**
 * Connects the node: asks each bay of the enclosure for its blade's information until the blade
 * with the node's UUID is found, records that blade's details and bay on the node, and reports
 * the result to the caller exactly once.
 */
public class IbmBladeConnectListener extends Thread implements SSH2ResponseListener {
	/**
	 * Bays are numbered from 1, so the loop asks bays 1 to 14 inclusive.
	 */
	static final int MAX_BAY = 14;
	PrinoToImpl bladeImpl;
	NodeCommEventHandler nech;
	String uuid;
	// a reply's text, or the transport error that came instead
	private final BlockingQueue<Object> replies = new LinkedBlockingQueue<Object>();

	public IbmBladeConnectListener(PrinoToImpl bladeImpl,
			NodeCommEventHandler nech, String uuid) {
		this.bladeImpl = bladeImpl;
		this.nech = nech;
		this.uuid = uuid;
	}

	public void onResponse(String response, SSH2TransmitCtx ctx) {
		// An error wins over any text that came with it. The queue has no bound, so the SSH thread
		// never blocks here.
		replies.add(ctx.error != null ? ctx.error : response);
	}

	public void run() {
		IbmAMMCallbackCtx ctx = new IbmAMMCallbackCtx();
		ctx.node = bladeImpl;
		ctx.callerCallback = nech;
		try {
			// Bays are asked one at a time, and the next command goes out only after the last
			// reply is taken, so replies cannot belong to the wrong bay.
			for (int bay = 1; bay <= MAX_BAY; bay++) {
				bladeImpl.getIbmBladeSSHCmd().asynExec(IbmAMMSSHCommand.AllCmd.GET_BLADE_INFO,
						IbmAMMSSHCommand.AllTargetType.BLADE, bay, null, this, ctx, 1);
				// Each bay gets the node's timeout, in seconds, to answer.
				Object reply = replies.poll(bladeImpl.timeout, TimeUnit.SECONDS);
				// poll gives null when the timeout runs out. The scan stops at the first silent
				// bay rather than skipping it.
				if (reply == null) {
					nech.handleEvent(null, new PluginCommunicationException(
							"no reply from bay " + bay + " within " + bladeImpl.timeout + " seconds"));
					return;
				}
				if (reply instanceof Exception) {
					nech.handleEvent(null, new PluginCommunicationException(
							((Exception) reply).getMessage()));
					return;
				}
				String info = (String) reply;
				// The comparison ignores case, so a lowercase UUID finds the same blade.
				if (uuid.equalsIgnoreCase(value(info, "UUID"))) {
					bladeImpl.manufacturer = value(info, "Manuf ID");
					bladeImpl.deviceModel = value(info, "Mach type/model");
					bladeImpl.serialNumber = value(info, "Mach serial number");
					// Details and bay are set before the event, so the handler already sees them.
					bladeImpl.setBay(bay);
					nech.handleEvent(true, null);
					return;
				}
			}
			// Reached only when all 14 bays answered and none held the UUID.
			nech.handleEvent(null, new PluginOperationFailedException("no blade with UUID "
					+ uuid + " in enclosure " + bladeImpl.enclosureAddress));
		} catch (InterruptedException ex) {
			nech.handleEvent(null, new PluginCommunicationException(ex.getClass().getSimpleName() + ":" + ex.getMessage()));
		}
	}

	// The text after "name:" on the reply's line of that name, or an empty string.
	static String value(String info, String name) {
		// trim also removes a trailing "\r". Only the first colon splits, so "Mach type/model:
		// 8853-AC1" gives "8853-AC1".
		for (String line : info.split("\n")) {
			if (line.trim().startsWith(name + ":")) {
				return line.substring(line.indexOf(':') + 1).trim();
			}
		}
		return "";
	}
}
