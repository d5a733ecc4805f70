// Stand-in for the Velocity API: only what the plug-in and the console proxy call.
package com.velocitypowered.api.command;

/**
 * Keeps the proxy's commands by name and alias.
 */
public interface CommandManager {
    CommandMeta.Builder metaBuilder(String alias);
    void register(CommandMeta meta, SimpleCommand command);
    void unregister(String alias);
}
