package ibmammplugin;

import java.io.IOException;

import ni.ssh2lib.SSH2ResponseListener;
import ni.ssh2lib.SSH2TransmitCtx;

/**
 * Stand-in for the SSH session to a management module and for the module itself (a device): it
 * holds the enclosure's blades by bay and answers each command from their state, worded as the
 * module's command line prints it.
 */
public class IbmAMMSSHCommand {
    public enum AllCmd { GET_BLADE_INFO, GET_POWER_STATE, GET_AVG_POWER, GET_POWER_CAP, SET_POWER_CAP, REMOVE_POWER_CAP }

    public enum AllTargetType { BLADE }

    /**
     * One blade. A blade with no lowest and highest cap cannot be capped; a null cap is off.
     */
    public static class Blade {
        final String uuid, manufacturer, model, serialNumber;
        final boolean on;
        final int averagePower;
        final Integer lowestCap, highestCap;
        Integer cap;

        public Blade(String uuid, String manufacturer, String model, String serialNumber, boolean on,
                int averagePower, Integer lowestCap, Integer highestCap) {
            this.uuid = uuid;
            this.manufacturer = manufacturer;
            this.model = model;
            this.serialNumber = serialNumber;
            this.on = on;
            this.averagePower = averagePower;
            this.lowestCap = lowestCap;
            this.highestCap = highestCap;
        }
    }

    private final Blade[] bays = new Blade[15];
    private volatile boolean connected = true;

    public void insert(int bay, Blade blade) {
        bays[bay] = blade;
    }

    public boolean isConnected() {
        return connected;
    }

    public void close() {
        connected = false;
    }

    // Returns at once; the reply comes to the listener on another thread. Callers pass n = 1.
    public void asynExec(AllCmd cmd, AllTargetType target, int bay, Integer value,
            SSH2ResponseListener listener, Object userObj, int n) {
        SSH2TransmitCtx transmitCtx = new SSH2TransmitCtx();
        transmitCtx.userObj = userObj;
        new Thread(() -> {
            String reply = null;
            if (connected) {
                reply = reply(cmd, bay, value);
            } else {
                transmitCtx.error = new IOException("SSH session is closed");
            }
            listener.onResponse(reply, transmitCtx);
        }).start();
    }

    private synchronized String reply(AllCmd cmd, int bay, Integer value) {
        Blade blade = bay >= 1 && bay < bays.length ? bays[bay] : null;
        if (blade == null) {
            return "error: blade[" + bay + "] is not present";
        }
        switch (cmd) {
        case GET_BLADE_INFO:
            return "UUID: " + blade.uuid + "\nManuf ID: " + blade.manufacturer + "\nMach type/model: "
                    + blade.model + "\nMach serial number: " + blade.serialNumber;
        case GET_POWER_STATE:
            return blade.on ? "Power: On" : "Power: Off";
        case GET_AVG_POWER:
            return "Average Power: " + blade.averagePower;
        case GET_POWER_CAP:
            return blade.cap != null ? "-pcap " + blade.cap : "-pme off";
        case SET_POWER_CAP:
            if (blade.lowestCap == null) {
                return "error: power capping is not supported";
            }
            if (value < blade.lowestCap || value > blade.highestCap) {
                return "error: pcap must be " + blade.lowestCap + "-" + blade.highestCap;
            }
            blade.cap = value;
            return "OK";
        default: // REMOVE_POWER_CAP
            blade.cap = null;
            return "OK";
        }
    }
}
