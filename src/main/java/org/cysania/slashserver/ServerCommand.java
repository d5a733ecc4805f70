/*
 * Runs one configured server command for the CommandData it was built with, connecting a player to
 * that entry's target server. Checks run in order: permission, whether the proxy has a server by
 * that name, whether the player is already there, and only then the connection request. Every
 * reply comes from the configured messages, falling back to built-in text, with & colour codes and
 * {server} replaced by the target name.
 */
package org.cysania.slashserver;

import com.velocitypowered.api.command.SimpleCommand;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ProxyServer;
import com.velocitypowered.api.proxy.server.RegisteredServer;

import java.util.Map;
import java.util.Optional;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

public class ServerCommand implements SimpleCommand {
    private final ProxyServer proxy;
    private final SlashServerReloaded plugin;
    private final CommandData cmdData;
    private final String commandName;

    public ServerCommand(ProxyServer proxy, SlashServerReloaded plugin, CommandData cmdData, String commandName) {
        this.proxy = proxy;
        this.plugin = plugin;
        this.cmdData = cmdData;
        this.commandName = commandName;
    }

    @Override
    public void execute(Invocation invocation) {
        Map<String, String> msgs = plugin.getConfigManager().getMessages();

        // Sources that are not players, such as the console, get only the only-players message.
        if (invocation.source() instanceof Player player) {
            if (!player.hasPermission(cmdData.getPermission())) {
                player.sendMessage(LegacyComponentSerializer.legacyAmpersand().deserialize(msgs.getOrDefault("no-permission", "&cYou do not have permission to connect to this server.")));
                return;
            }
            String targetServerId = cmdData.getTargetServer();
            Optional<RegisteredServer> targetServer = proxy.getServer(targetServerId);
            // The offline message is sent when the proxy has no registered server by this name; a
            // registered server that is down still passes this check.
            if (targetServer.isEmpty()) {
                String raw = msgs.getOrDefault("server-offline", "&cError: The server '{server}' is offline.");
                player.sendMessage(LegacyComponentSerializer.legacyAmpersand().deserialize(raw.replace("{server}", targetServerId)));
                return;
            }
            // Compared without case, so a player on Lobby counts as already connected for target
            // lobby.
            if (player.getCurrentServer().isPresent() && player.getCurrentServer().get().getServerInfo().getName().equalsIgnoreCase(targetServerId)) {
                String raw = msgs.getOrDefault("already-connected", "&eYou are already connected to {server}!");
                player.sendMessage(LegacyComponentSerializer.legacyAmpersand().deserialize(raw.replace("{server}", targetServerId)));
                return;
            }

            String rawSending = msgs.getOrDefault("sending", "&aSending you to {server}...");
            player.sendMessage(LegacyComponentSerializer.legacyAmpersand().deserialize(rawSending.replace("{server}", targetServerId)));
            // fireAndForget leaves the connection outcome to Velocity; this method sends no reply
            // about it.
            player.createConnectionRequest(targetServer.get()).fireAndForget();
        } else {
            invocation.source().sendMessage(LegacyComponentSerializer.legacyAmpersand().deserialize(msgs.getOrDefault("only-players", "&cOnly players can use this command.")));
        }
    }
}
