// Stand-in for the Velocity API: only what the plug-in and the console proxy call.
package com.velocitypowered.api.proxy.server;

/**
 * A backend server's name.
 */
public final class ServerInfo {
    private final String name;

    /**
     * Takes no address and lets a null name through, unlike Velocity's ServerInfo.
     */
    public ServerInfo(String name) { this.name = name; }

    public String getName() { return name; }
}
