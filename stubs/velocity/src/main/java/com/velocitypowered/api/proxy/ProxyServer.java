// Stand-in for the Velocity API: only what the plug-in and the console proxy call.
package com.velocitypowered.api.proxy;

import com.velocitypowered.api.command.CommandManager;
import com.velocitypowered.api.proxy.server.RegisteredServer;

import java.util.Optional;

/**
 * The proxy as a plug-in sees it.
 */
public interface ProxyServer {
    CommandManager getCommandManager();

    /** The registered backend server of that name, ignoring case. */
    Optional<RegisteredServer> getServer(String name);
}
