// Stand-in for the Velocity API: only what the plug-in and the console proxy call.
package com.velocitypowered.api.command;

import net.kyori.adventure.audience.Audience;

/**
 * Whoever types a command: the console or a player. Messages come from Adventure's Audience.
 */
public interface CommandSource extends Audience {
    boolean hasPermission(String permission);
}
