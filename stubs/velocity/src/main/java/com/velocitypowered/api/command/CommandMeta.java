// Stand-in for the Velocity API: only what the plug-in and the console proxy call.
package com.velocitypowered.api.command;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The names a command is registered under: its name first, then its aliases, all lowercase.
 */
public final class CommandMeta {
    private final Set<String> aliases;

    private CommandMeta(Set<String> aliases) { this.aliases = aliases; }

    public Collection<String> getAliases() { return aliases; }

    public static final class Builder {
        private final Set<String> aliases = new LinkedHashSet<>();

        public Builder(String alias) { aliases.add(alias.toLowerCase()); }

        public Builder aliases(String... more) {
            for (String alias : more) aliases.add(alias.toLowerCase());
            return this;
        }

        /** The owning plug-in; the stand-in does not keep it. */
        public Builder plugin(Object plugin) { return this; }

        public CommandMeta build() { return new CommandMeta(Set.copyOf(aliases)); }
    }
}
