// Stand-in for the Velocity API: only what the plug-in and the console proxy call.
package com.velocitypowered.api.event.command;

import com.velocitypowered.api.command.CommandSource;

/**
 * Fired for each typed command before the proxy runs it. The command is the line without its
 * leading slash.
 */
public final class CommandExecuteEvent {
    private final CommandSource commandSource;
    private final String command;
    private CommandResult result = CommandResult.ALLOWED;

    public CommandExecuteEvent(CommandSource commandSource, String command) {
        this.commandSource = commandSource;
        this.command = command;
    }

    public CommandSource getCommandSource() { return commandSource; }
    public String getCommand() { return command; }
    public CommandResult getResult() { return result; }
    /**
     * Takes null here, where Velocity's event rejects a null result.
     */
    public void setResult(CommandResult result) { this.result = result; }

    /**
     * Either run on the proxy (the default) or forwarded to the player's backend server.
     */
    public static final class CommandResult {
        private static final CommandResult ALLOWED = new CommandResult();
        private static final CommandResult FORWARD_TO_SERVER = new CommandResult();

        private CommandResult() { }

        public static CommandResult forwardToServer() { return FORWARD_TO_SERVER; }
    }
}
