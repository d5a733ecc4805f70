// Stand-in for the Velocity API: only what the plug-in and the console proxy call.
package com.velocitypowered.api.event.proxy;

/**
 * Fired once, after the plug-ins are created and before any command is typed.
 */
public final class ProxyInitializeEvent {
}
