// Stand-in for the Velocity API: only what the plug-in and the console proxy call.
package com.velocitypowered.api.command;

import java.util.List;

/**
 * A command that receives the words after its name as plain arguments.
 */
public interface SimpleCommand {
    void execute(Invocation invocation);

    /**
     * Completions for the last, partly typed argument. None unless the command offers some.
     */
    default List<String> suggest(Invocation invocation) { return List.of(); }

    /**
     * Velocity's Invocation also gives the alias that was typed; this one gives only source and
     * arguments.
     */
    interface Invocation {
        CommandSource source();
        String[] arguments();
    }
}
