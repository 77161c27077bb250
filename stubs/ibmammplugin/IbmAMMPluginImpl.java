package ibmammplugin;

/**
 * Stand-in for the management-module plugin: one management module, at its address, and its SSH
 * command executor.
 */
public class IbmAMMPluginImpl {
    private final String address;
    private final IbmAMMSSHCommand sshCommandExecutor;

    public IbmAMMPluginImpl(String address, IbmAMMSSHCommand sshCommandExecutor) {
        this.address = address;
        this.sshCommandExecutor = sshCommandExecutor;
    }

    public String getAddress() {
        return address;
    }

    public IbmAMMSSHCommand getSSHCommandExecutor() {
        return sshCommandExecutor;
    }
}
