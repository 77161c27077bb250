package ni.ssh2lib;

/**
 * Stand-in for the SSH library: receives the reply to a command sent over an SSH session.
 */
public interface SSH2ResponseListener {
    void onResponse(String response, SSH2TransmitCtx ctx);
}
