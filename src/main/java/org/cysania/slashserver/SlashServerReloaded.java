/*
 * Velocity plugin entry point that wires the other classes together. On proxy start it creates the
 * ConfigManager, registers the /slashserver admin command with alias ss once, and builds the
 * server commands. reloadCommands later swaps those server commands for ones matching the current
 * config. A command execute listener then uses each command's filter mode and filter servers to
 * decide whether a typed server command is handled on the proxy or forwarded to the player's
 * backend server.
 */
package org.cysania.slashserver;

import com.google.inject.Inject;
import com.velocitypowered.api.command.CommandManager;
import com.velocitypowered.api.command.CommandMeta;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.command.CommandExecuteEvent;
import com.velocitypowered.api.event.proxy.ProxyInitializeEvent;
import com.velocitypowered.api.plugin.Plugin;
import com.velocitypowered.api.plugin.annotation.DataDirectory;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ProxyServer;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

@Plugin(
        id = "slashserver-reloaded",
        name = "SlashServer Reloaded",
        version = "1.1.0",
        description = "Advanced YAML server navigation with whitelists and blacklists.",
        authors = {"Example Author", "Second Author"}
)
public class SlashServerReloaded {
    private final ProxyServer server;
    private final Logger logger;
    private final Path dataDirectory;
    private ConfigManager configManager;

    // Every name and alias registered by the last reload, so the next reload can unregister them;
    // the admin command is never added here, so it survives reloads.
    private final List<String> currentlyRegisteredNodes = new ArrayList<>();
    // Maps each lowercase name and alias to its data, for the filter check in onCommandExecute. A
    // reload fills a new map and then swaps it in, so a lookup never sees one half built.
    private volatile Map<String, CommandData> commandLookup = new HashMap<>();

    @Inject
    public SlashServerReloaded(ProxyServer server, Logger logger, @DataDirectory Path dataDirectory) {
        this.server = server;
        this.logger = logger;
        this.dataDirectory = dataDirectory;
    }

    @Subscribe
    public void onProxyInitialization(ProxyInitializeEvent event) {

        logger.info("");
        logger.info("▄█████ ▄▄      ▄▄▄  ▄▄▄▄ ▄▄ ▄▄ ▄█████ ▄▄▄▄▄ ▄▄▄▄  ▄▄ ▄▄ ▄▄▄▄▄ ▄▄▄▄ ");
        logger.info("▀▀▀▄▄▄ ██    ██▀██ ███▄▄ ██▄██ ▀▀▀▄▄▄ ██▄▄  ██▄█▄ ██▄██ ██▄▄  ██▄█▄");
        logger.info("█████▀ ██▄▄▄ ██▀██ ▄▄██▀ ██ ██ █████▀ ██▄▄▄ ██ ██  ▀█▀  ██▄▄▄ ██ ██");
        logger.info("                  SlashServer Reloaded - Initializing...            ");
        logger.info("");

        // Must exist before reloadCommands below, which reads the config through it.
        this.configManager = new ConfigManager(dataDirectory, logger);

        CommandManager commandManager = server.getCommandManager();
        CommandMeta adminMeta = commandManager.metaBuilder("slashserver")
                .aliases("ss")
                .plugin(this)
                .build();
        commandManager.register(adminMeta, new AdminCommand(this));

        reloadCommands();
    }

    public void reloadCommands() {
        CommandManager commandManager = server.getCommandManager();

        // Old registrations go first, so removed or renamed commands and aliases disappear before
        // the new set is registered.
        for (String node : currentlyRegisteredNodes) {
            commandManager.unregister(node);
        }
        currentlyRegisteredNodes.clear();
        Map<String, CommandData> lookup = new HashMap<>();

        configManager.loadConfig();
        Map<String, CommandData> commands = configManager.getCommands();

        for (Map.Entry<String, CommandData> entry : commands.entrySet()) {
            String commandName = entry.getKey().toLowerCase();
            CommandData cmdData = entry.getValue();

            // Aliases are registered with the command as given, while the lookup and the node list
            // store them lowercased.
            CommandMeta meta = commandManager.metaBuilder(commandName).aliases(cmdData.getAliases().toArray(new String[0])).plugin(this).build();
            commandManager.register(meta, new ServerCommand(server, this, cmdData, commandName));
            currentlyRegisteredNodes.add(commandName);
            lookup.put(commandName, cmdData);

            for (String alias : cmdData.getAliases()) {
                currentlyRegisteredNodes.add(alias.toLowerCase());
                lookup.put(alias.toLowerCase(), cmdData);
            }
        }
        commandLookup = lookup;
    }

    @Subscribe
    public void onCommandExecute(CommandExecuteEvent event) {
        if (!(event.getCommandSource() instanceof Player player)) return;

        // Only the first word counts, lowercased, so a command typed with arguments or in upper
        // case still matches its lookup entry.
        String typedCommand = event.getCommand().split(" ")[0].toLowerCase();
        // Commands not configured here pass through untouched, as do commands from players not yet
        // on any backend server, who always get the proxy command.
        if (!commandLookup.containsKey(typedCommand) || player.getCurrentServer().isEmpty()) return;

        CommandData cmdData = commandLookup.get(typedCommand);
        String currentServerName = player.getCurrentServer().get().getServerInfo().getName();
        // Matches the player's current server name against the filter list, ignoring case.
        boolean isListed = cmdData.getFilterServers().stream().anyMatch(s -> s.equalsIgnoreCase(currentServerName));

        boolean shouldPassthrough = false;

        // BLACKLIST forwards when the current server is listed, WHITELIST forwards when it is not,
        // and NONE never forwards. With the default /hub blacklisting lobby, for example, a player
        // on lobby has /hub forwarded to lobby itself.
        if (cmdData.getFilterMode() == FilterMode.BLACKLIST && isListed) {
            shouldPassthrough = true;
        } else if (cmdData.getFilterMode() == FilterMode.WHITELIST && !isListed) {
            shouldPassthrough = true;
        }

        if (shouldPassthrough) {
            // Forwarding lets the backend server handle the command instead of the proxy command
            // registered here.
            event.setResult(CommandExecuteEvent.CommandResult.forwardToServer());
        }
    }

    public ConfigManager getConfigManager() { return configManager; }
}
