/*
 * Owns the in-memory command and message maps and keeps them in step with config.yml in the plugin
 * data directory. loadConfig either writes a default file on first run or re-parses the existing
 * file line by line. The parser is driven by the indentation that saveConfig writes: two spaces
 * for a command name, four for its properties and six for list items. Callers mutate the map
 * returned by getCommands, call saveConfig to persist it, and then call loadConfig to rebuild both
 * maps from disk.
 */
package org.cysania.slashserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;

public class ConfigManager {
    private final Path dataDirectory;
    private final Logger logger;
    private final File configFile;
    /**
     * Final and handed out by getCommands, so other classes edit this same map; loadConfig clears
     * and refills it instead of replacing it.
     */
    private final Map<String, CommandData> commands = new HashMap<>();
    private final Map<String, String> messages = new HashMap<>();

    public ConfigManager(Path dataDirectory, Logger logger) {
        this.dataDirectory = dataDirectory;
        this.logger = logger;
        this.configFile = new File(dataDirectory.toFile(), "config.yml");
    }

    public void loadConfig() {
        File folder = dataDirectory.toFile();
        if (!folder.exists()) folder.mkdirs();

        // With no file yet, one default command is built and saved without parsing: /hub with
        // alias l and target lobby, blacklisting lobby.
        if (!configFile.exists()) {
            CommandData hub = new CommandData("lobby");
            hub.getAliases().add("l");
            hub.setFilterMode(FilterMode.BLACKLIST);
            hub.getFilterServers().add("lobby");
            hub.setPermission("slashserver.command.hub");
            commands.put("hub", hub);
            loadDefaultMessages();
            saveConfig(); return;
        }

        commands.clear();
        messages.clear();
        // Defaults go in first so that a file missing a message key still has a value, while keys
        // present in the file overwrite them.
        loadDefaultMessages();

        // Manual YAML Parser Variables
        String currentCmd = null;
        // currentSection tracks the last top-level header, currentList tracks which list the
        // following dash items fill, and data is the command being built until the next name line.
        String currentSection = null;
        String currentList = null;
        CommandData data = null;

        try (BufferedReader reader = new BufferedReader(new FileReader(configFile))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String trimmed = line.trim();
                if (trimmed.isEmpty() || trimmed.startsWith("#")) continue;

                if (trimmed.equals("commands:")) { currentSection = "commands"; continue; }
                if (trimmed.equals("messages:")) { currentSection = "messages"; continue; }

                if ("commands".equals(currentSection)) {
                    // Command Name (2 spaces)
                    if (line.startsWith("  ") && !line.startsWith("    ")) {
                        // A new name line completes the previous command, so each command is
                        // stored when the next one starts, and the last one after the loop.
                        if (currentCmd != null && data != null) commands.put(currentCmd, data);
                        // Every colon is removed, so "  hub:" yields hub.
                        currentCmd = trimmed.replace(":", "");
                        // This placeholder target stays if the block has no target-server line.
                        data = new CommandData("fallback");
                        // Dash items after a new name are ignored until an aliases or
                        // filter-servers header appears under it.
                        currentList = null;
                    }
                    // Command Properties (4 spaces)
                    else if (line.startsWith("    ") && !line.startsWith("      ") && data != null) {
                        if (trimmed.startsWith("target-server:")) data.setTargetServer(extractValue(trimmed));
                        else if (trimmed.startsWith("permission:")) data.setPermission(extractValue(trimmed));
                        else if (trimmed.startsWith("filter-mode:")) {
                            // An unknown mode keeps NONE, so the rest of the file is still read.
                            try { data.setFilterMode(FilterMode.valueOf(extractValue(trimmed).toUpperCase())); }
                            catch (IllegalArgumentException e) { logger.warn("Unknown filter-mode for /" + currentCmd + " in config.yml: " + extractValue(trimmed)); }
                        }
                        else if (trimmed.startsWith("aliases:")) currentList = "aliases";
                        else if (trimmed.startsWith("filter-servers:")) currentList = "filter-servers";
                    }
                    // List Items (6 spaces)
                    else if (line.startsWith("      -") && data != null && currentList != null) {
                        // Drops the leading dash; extractValue then finds no colon in a quoted
                        // item and only strips quotes, so - "lobby" becomes lobby.
                        String val = extractValue(trimmed.substring(1).trim());
                        if (currentList.equals("aliases")) data.getAliases().add(val);
                        else if (currentList.equals("filter-servers")) data.getFilterServers().add(val);
                    }
                }
                else if ("messages".equals(currentSection)) {
                    // Message Properties (2 spaces)
                    if (line.startsWith("  ")) {
                        // Splits at the first colon only, so a message value may itself contain
                        // colons.
                        String[] parts = trimmed.split(":", 2);
                        if (parts.length == 2) {
                            messages.put(parts[0].trim(), parts[1].trim().replace("\"", ""));
                        }
                    }
                }
            }
            // Save the last parsed command
            if (currentCmd != null && data != null) commands.put(currentCmd, data);
            logger.info("Successfully loaded " + commands.size() + " commands and messages from config.yml!");
        } catch (Exception e) {
            // A failure stops parsing; commands stored before it stay in the map, and the rest are
            // absent.
            logger.error("Failed to parse config.yml!", e);
        }
    }

    private void loadDefaultMessages() {
        messages.put("no-permission", "&cYou do not have permission to connect to this server.");
        messages.put("server-offline", "&cError: The server '{server}' is offline.");
        messages.put("already-connected", "&eYou are already connected to {server}!");
        messages.put("sending", "&aSending you to {server}...");
        messages.put("only-players", "&cOnly players can use this command.");
    }

    public void saveConfig() {
        // Rewrites the whole file from the maps in HashMap iteration order. Every value is quoted
        // and both list headers are written even when empty, in the indentation loadConfig reads
        // back. Only the fixed header comment is written.
        try (PrintWriter writer = new PrintWriter(new FileWriter(configFile))) {
            writer.println("# SlashServer Reloaded Configuration (YAML)");
            writer.println("commands:");
            for (Map.Entry<String, CommandData> entry : commands.entrySet()) {
                writer.println("  " + entry.getKey() + ":");
                writer.println("    target-server: \"" + entry.getValue().getTargetServer() + "\"");
                writer.println("    permission: \"" + entry.getValue().getPermission() + "\"");
                writer.println("    filter-mode: \"" + entry.getValue().getFilterMode().name() + "\"");
                writer.println("    aliases:");
                for (String alias : entry.getValue().getAliases()) writer.println("      - \"" + alias + "\"");
                writer.println("    filter-servers:");
                for (String srv : entry.getValue().getFilterServers()) writer.println("      - \"" + srv + "\"");
            }
            writer.println();
            writer.println("messages:");
            for (Map.Entry<String, String> entry : messages.entrySet()) {
                writer.println("  " + entry.getKey() + ": \"" + entry.getValue() + "\"");
            }
        } catch (IOException e) {
            logger.error("Could not save config.yml!", e);
        }
    }

    /**
     * Returns the text after the first colon with quotes removed, or the whole line without quotes
     * when there is no colon; for example, target-server: "lobby" gives lobby.
     */
    private String extractValue(String line) {
        String[] parts = line.split(":", 2);
        if (parts.length < 2) return line.replace("\"", "");
        return parts[1].trim().replace("\"", "");
    }

    public Map<String, CommandData> getCommands() { return commands; }
    public Map<String, String> getMessages() { return messages; }
}
