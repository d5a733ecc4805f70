/*
 * Mutable settings for one server command: its target server, aliases, filter servers, filter mode
 * and permission node. The list getters return the stored lists themselves, so the admin command
 * and the config parser add and remove entries in place.
 */
package org.cysania.slashserver;

import java.util.ArrayList;
import java.util.List;

public class CommandData {
    private String targetServer;
    private List<String> aliases;
    private List<String> filterServers;
    private FilterMode filterMode;
    private String permission;

    /**
     * A new entry starts with empty lists, mode NONE and the default permission node.
     */
    public CommandData(String targetServer) {
        this.targetServer = targetServer;
        this.aliases = new ArrayList<>();
        this.filterServers = new ArrayList<>();
        this.filterMode = FilterMode.NONE;
        this.permission = "slashserver.command.default";
    }

    public String getTargetServer() { return targetServer; }
    public void setTargetServer(String targetServer) { this.targetServer = targetServer; }
    public List<String> getAliases() { return aliases; }
    public List<String> getFilterServers() { return filterServers; }
    public FilterMode getFilterMode() { return filterMode; }
    public void setFilterMode(FilterMode filterMode) { this.filterMode = filterMode; }
    public String getPermission() { return permission; }
    public void setPermission(String permission) { this.permission = permission; }
}
