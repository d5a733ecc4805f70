/*
 * Holds a command map whose getter replaces a null map with an empty one before returning it.
 */
package org.cysania.slashserver;

import java.util.HashMap;
import java.util.Map;

public class ConfigData {
    private Map<String, CommandData> commands = new HashMap<>();

    public Map<String, CommandData> getCommands() {
        if (this.commands == null) {
            this.commands = new HashMap<>();
        }
        return this.commands;
    }
}
