// Stand-in for the Velocity API: only what the plug-in and the console proxy call.
package com.velocitypowered.api.proxy;

import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.proxy.server.RegisteredServer;

import java.util.Optional;

/**
 * A connected player, on a backend server or on none yet.
 */
public interface Player extends CommandSource {
    Optional<ServerConnection> getCurrentServer();
    ConnectionRequestBuilder createConnectionRequest(RegisteredServer server);

    interface ConnectionRequestBuilder {
        /** Starts the move to the other server without waiting for its outcome. */
        void fireAndForget();
    }
}
