/*
 * Handles the /slashserver admin command. After a permission check it dispatches on the first
 * argument and edits the command map owned by ConfigManager in place. It then writes that map to
 * disk and re-registers every server command. Because reloadCommands re-parses config.yml, each
 * edit takes effect through a save and re-read round trip, and the CommandData objects edited here
 * are replaced by freshly parsed ones. Missing arguments and unknown filter modes raise
 * exceptions, which one catch turns into a single error reply.
 */
package org.cysania.slashserver;

import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.command.SimpleCommand;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

public class AdminCommand implements SimpleCommand {
    private final SlashServerReloaded plugin;

    public AdminCommand(SlashServerReloaded plugin) { this.plugin = plugin; }

    @Override
    public void execute(Invocation invocation) {
        // Every subcommand, reload included, requires slashserver.admin; sources without it get
        // only the red reply.
        if (!invocation.source().hasPermission("slashserver.admin")) {
            invocation.source().sendMessage(Component.text("No permission.", NamedTextColor.RED)); return;
        }
        String[] args = invocation.arguments();
        if (args.length == 0) { sendHelpMessage(invocation.source()); return; }

        // Lowercased so that REMOVE and remove pick the same case.
        String subCommand = args[0].toLowerCase();
        // This is the live map held by ConfigManager, so the put and remove calls below change it
        // directly before saving.
        Map<String, CommandData> commands = plugin.getConfigManager().getCommands();

        try {
            switch (subCommand) {
                case "reload":
                    plugin.reloadCommands();
                    invocation.source().sendMessage(Component.text("Config and commands reloaded!", NamedTextColor.GREEN)); break;
                case "add":
                    // Too few arguments throw ArrayIndexOutOfBoundsException here, which the catch
                    // reports. put replaces any existing entry of the same name, so its aliases,
                    // filters and permission go back to the defaults.
                    String newCmd = args[1].toLowerCase();
                    commands.put(newCmd, new CommandData(args[2]));
                    saveAndReload(invocation.source(), "Added command /" + newCmd); break;
                case "remove":
                    // Names are stored lowercase, so the lookup lowercases too; a miss leaves the
                    // file untouched.
                    if (commands.remove(args[1].toLowerCase()) != null) saveAndReload(invocation.source(), "Removed command /" + args[1].toLowerCase());
                    else invocation.source().sendMessage(Component.text("Command not found.", NamedTextColor.RED));
                    break;
                case "mode":
                    CommandData modeData = getCmd(commands, args[1], invocation.source()); if(modeData == null) return;
                    // valueOf throws on an unknown mode before anything is saved, so the config
                    // stays unchanged; "whitelist", for example, becomes WHITELIST and is
                    // accepted.
                    modeData.setFilterMode(FilterMode.valueOf(args[2].toUpperCase()));
                    saveAndReload(invocation.source(), "Set filter mode to " + args[2].toUpperCase()); break;
                case "permission":
                    CommandData permData = getCmd(commands, args[1], invocation.source()); if(permData == null) return;
                    permData.setPermission(args[2]);
                    saveAndReload(invocation.source(), "Updated permission node."); break;
                case "alias":
                case "filter":
                    CommandData listData = getCmd(commands, args[1], invocation.source()); if(listData == null) return;
                    // Both subcommands share this path and differ only in which live list of the
                    // CommandData they edit.
                    List<String> targetList = subCommand.equals("alias") ? listData.getAliases() : listData.getFilterServers();
                    String action = args[2].toLowerCase(); String value = args[3].toLowerCase();
                    if (action.equals("add")) {
                        targetList.add(value); saveAndReload(invocation.source(), "Added '" + value + "' to " + subCommand + " list.");
                    } else if (action.equals("remove")) {
                        // Removal ignores case, so every entry equal to the value apart from case
                        // is removed, and only an actual removal triggers a save.
                        if (targetList.removeIf(s -> s.equalsIgnoreCase(value))) saveAndReload(invocation.source(), "Removed '" + value + "' from " + subCommand + " list.");
                        else invocation.source().sendMessage(Component.text("'" + value + "' is not in the " + subCommand + " list.", NamedTextColor.RED));
                    }
                    break;
                default: sendHelpMessage(invocation.source());
            }
        } catch (Exception e) {
            // Catches the missing-argument and unknown-mode errors from the cases above so that
            // neither propagates out of execute.
            invocation.source().sendMessage(Component.text("Invalid arguments. Type /slashserver for help.", NamedTextColor.RED));
        }
    }

    /**
     * Looks up a configured command by its lowercase name and tells the source when it is missing;
     * callers return on null, so no save follows.
     */
    private CommandData getCmd(Map<String, CommandData> cmds, String name, CommandSource source) {
        CommandData data = cmds.get(name.toLowerCase());
        if (data == null) source.sendMessage(Component.text("Command not found.", NamedTextColor.RED));
        return data;
    }

    /**
     * Saving first matters: reloadCommands re-reads config.yml, so reloading without the save
     * would drop the in-memory edit.
     */
    private void saveAndReload(CommandSource source, String msg) {
        plugin.getConfigManager().saveConfig(); plugin.reloadCommands();
        source.sendMessage(Component.text(msg, NamedTextColor.GREEN));
    }

    private void sendHelpMessage(CommandSource source) {
        source.sendMessage(Component.text("--- SlashServer ---", NamedTextColor.AQUA));
        source.sendMessage(Component.text("/ss reload", NamedTextColor.YELLOW));
        source.sendMessage(Component.text("/ss add <cmd> <server>", NamedTextColor.YELLOW));
        source.sendMessage(Component.text("/ss remove <cmd>", NamedTextColor.YELLOW));
        source.sendMessage(Component.text("/ss mode <cmd> <WHITELIST|BLACKLIST|NONE>", NamedTextColor.YELLOW));
        source.sendMessage(Component.text("/ss permission <cmd> <node>", NamedTextColor.YELLOW));
        source.sendMessage(Component.text("/ss filter <cmd> <add|remove> <server>", NamedTextColor.YELLOW));
        source.sendMessage(Component.text("/ss alias <cmd> <add|remove> <alias>", NamedTextColor.YELLOW));
    }

    @Override
    public List<String> suggest(Invocation invocation) {
        String[] args = invocation.arguments();
        List<String> cmds = new ArrayList<>(plugin.getConfigManager().getCommands().keySet());
        // With zero or one argument, the full subcommand list is returned unfiltered.
        if (args.length <= 1) return Arrays.asList("reload", "add", "remove", "mode", "permission", "filter", "alias");
        if (args.length == 2 && (!args[0].equalsIgnoreCase("add") && !args[0].equalsIgnoreCase("reload"))) return cmds;
        if (args.length == 3 && args[0].equalsIgnoreCase("mode")) return Arrays.asList("BLACKLIST", "WHITELIST", "NONE");
        if (args.length == 3 && (args[0].equalsIgnoreCase("filter") || args[0].equalsIgnoreCase("alias"))) return Arrays.asList("add", "remove");
        return new ArrayList<>();
    }
}
