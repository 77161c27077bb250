package ni.ssh2lib;

/**
 * Stand-in for the SSH library: what goes with a reply, the sender's own object and, when the
 * command could not be carried, the transport error.
 */
public class SSH2TransmitCtx {
    public Object userObj;
    public Exception error;
}
