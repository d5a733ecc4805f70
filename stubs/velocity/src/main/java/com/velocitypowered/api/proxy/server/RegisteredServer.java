// Stand-in for the Velocity API: only what the plug-in and the console proxy call.
package com.velocitypowered.api.proxy.server;

/**
 * A backend server known to the proxy.
 */
public interface RegisteredServer {
    ServerInfo getServerInfo();
}
