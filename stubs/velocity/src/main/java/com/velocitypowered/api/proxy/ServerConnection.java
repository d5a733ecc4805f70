// Stand-in for the Velocity API: only what the plug-in and the console proxy call.
package com.velocitypowered.api.proxy;

import com.velocitypowered.api.proxy.server.ServerInfo;

/**
 * A player's link to the backend server they are on.
 */
public interface ServerConnection {
    ServerInfo getServerInfo();
}
