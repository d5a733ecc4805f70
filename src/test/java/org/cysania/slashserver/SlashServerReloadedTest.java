/*
 * Checks the SlashServerReloaded plug-in end to end. Each test loads it into a fresh ConsoleProxy
 * that knows two backends, lobby and survival, and gets a new temporary data folder. Each test
 * then feeds the proxy typed lines and compares what it prints, and the config.yml the plug-in
 * writes, with expected text. A line's source is either console or name@server+permissions, so the
 * single player steve can be put on either server, or on none, with any set of permissions.
 * Expected strings keep the &-colour codes because the proxy prints messages that way.
 */
package org.cysania.slashserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velocitypowered.proxy.ConsoleProxy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives the plug-in as the stand-in console proxy loads it, one typed line at a time.
 */
class SlashServerReloadedTest {
    /**
     * Suffix that gives the player the hub shortcut's permission and types hub, so "steve@lobby" +
     * HUB reads "steve@lobby+slashserver.command.hub hub".
     */
    private static final String HUB = "+slashserver.command.hub hub";
    /**
     * A successful shortcut prints the plug-in's message and then the proxy's own connection line.
     */
    private static final String SENDING = "[steve] &aSending you to lobby...\nsteve connects to lobby\n";
    private static final String ALREADY = "[steve] &eYou are already connected to lobby!\n";
    private static final String INVALID = "[console] &cInvalid arguments. Type /slashserver for help.\n";
    private static final String NOT_FOUND = "[console] &cCommand not found.\n";

    /**
     * JUnit gives each test a new empty folder, so config edits made by one test never reach
     * another.
     */
    @TempDir Path dir;
    /**
     * Collects both the proxy's own lines and the messages sent to sources.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private ConsoleProxy proxy;

    @BeforeEach
    void start() {
        // Only lobby and survival exist, so any other target, such as nowhere or fallback, makes
        // getServer come back empty.
        proxy = new ConsoleProxy(new PrintStream(out, true, StandardCharsets.UTF_8), "lobby", "survival");
        // load fires ProxyInitializeEvent, so the default config and commands exist before the
        // first typed line.
        proxy.load(SlashServerReloaded.class, dir);
    }

    /** Runs the typed lines and returns what they printed. */
    private String run(String... lines) {
        // Clearing first keeps start-up output and earlier calls out of the returned text.
        out.reset();
        for (String line : lines) proxy.run(line);
        return out.toString(StandardCharsets.UTF_8);
    }

    private String config() throws IOException { return Files.readString(dir.resolve("config.yml")); }

    @Test
    void startUpWritesDefaultConfigAndRegistersCommands() throws IOException {
        // The default hub entry targets lobby and blacklists lobby itself, so hub typed on lobby
        // is passed on to the backend.
        assertTrue(config().contains("  hub:\n    target-server: \"lobby\"\n    permission: \"slashserver.command.hub\"\n"
                + "    filter-mode: \"BLACKLIST\"\n    aliases:\n      - \"l\"\n    filter-servers:\n      - \"lobby\"\n"));
        // Exactly five lines follow the messages: header.
        assertEquals(5, config().split("messages:\n")[1].lines().count());
        // Unknown command would be printed if any of the four names ss, slashserver, hub or its
        // alias l were not registered.
        assertFalse(run("console ss", "console slashserver", "console hub", "console l").contains("Unknown command"));
    }

    @Test
    void shortcutSendsPlayer() {
        assertEquals(SENDING, run("steve@survival" + HUB));
    }

    @Test
    void shortcutRefusals() {
        // With no + part the player holds no permissions, so the shortcut refuses.
        assertEquals("[steve] &cYou do not have permission to connect to this server.\n", run("steve@survival hub"));
        run("console ss add gone nowhere");
        // The added shortcut points at nowhere, which the proxy does not know, so using it reports
        // the server offline.
        assertEquals("[steve] &cError: The server 'nowhere' is offline.\n", run("steve@lobby+slashserver.command.default gone"));
        run("console ss mode hub NONE");
        // With the filter off, hub on lobby is handled by the plug-in, which refuses because steve
        // is already there.
        assertEquals(ALREADY, run("steve@lobby" + HUB));
        // The console is not a Player, so a shortcut cannot move it.
        assertEquals("[console] &cOnly players can use this command.\n", run("console hub"));
    }

    @Test
    void filterRuleDecidesForwarding() {
        assertEquals("Forwarded to lobby: /hub\n", run("steve@lobby" + HUB));
        // The leading slash is dropped before the event and the typed case and extra word are
        // kept, so L still matches the alias l.
        assertEquals("Forwarded to lobby: /L x\n", run("steve@lobby+slashserver.command.hub /L x"));
        assertEquals(SENDING, run("steve@survival" + HUB));
        // Nothing after @ leaves getCurrentServer empty, and the player is sent rather than
        // forwarded.
        assertEquals(SENDING, run("steve@" + HUB));
        // WHITELIST turns the same list around: lobby is now handled and survival forwarded.
        run("console ss mode hub WHITELIST");
        assertEquals(ALREADY, run("steve@lobby" + HUB));
        assertEquals("Forwarded to survival: /hub\n", run("steve@survival" + HUB));
        run("console ss mode hub NONE");
        assertEquals(ALREADY, run("steve@lobby" + HUB));
    }

    @Test
    void adminHelpAndPermissionGate() {
        String help = run("console ss");
        assertTrue(help.startsWith("[console] &b--- SlashServer ---\n[console] &e/ss reload\n"));
        assertEquals(8, help.lines().count());
        // An unknown subcommand prints the same eight-line help.
        assertEquals(help, run("console ss nonsense"));
        assertEquals("[steve] &cNo permission.\n", run("steve@lobby ss"));
    }

    @Test
    void reloadParsesHandWrittenConfig() throws IOException {
        // In the hand-written file, bad has an unknown filter mode, go has no target-server, and
        // messages holds only server-offline.
        Files.writeString(dir.resolve("config.yml"), "commands:\n  bad:\n    filter-mode: \"SOMETIMES\"\n  go:\n    permission: \"go.use\"\n    filter-mode: \"BLACKLIST\"\n"
                + "    aliases:\n      - \"g\"\n    filter-servers:\n      - \"survival\"\n\nmessages:\n  server-offline: \"&cDown: {server}\"\n");
        assertEquals("[console] &aConfig and commands reloaded!\n", run("console ss reload"));
        // Without target-server, go points at fallback, which the proxy does not know, and the
        // custom offline message fills in {server}.
        assertEquals("[steve] &cDown: fallback\n", run("steve@lobby+go.use g"));
        assertEquals("Forwarded to survival: /go\n", run("steve@survival+go.use go"));
        // hub is absent from the new file, so reload unregistered it.
        assertEquals("Unknown command: /hub\n", run("console hub"));

        // Any edit saves the whole config, writing out the fallback target for go and keeping the
        // custom message.
        run("console ss permission go go.use");
        assertTrue(config().contains("  go:\n    target-server: \"fallback\"\n    permission: \"go.use\"\n    filter-mode: \"BLACKLIST\"\n"
                + "    aliases:\n      - \"g\"\n    filter-servers:\n      - \"survival\"\n"));
        assertTrue(config().contains("  server-offline: \"&cDown: {server}\"\n"));
        assertEquals("[steve] &cDown: fallback\n", run("steve@lobby+go.use g"));
    }

    @Test
    void addRegistersNewShortcut() throws IOException {
        // The name Survival is stored and registered in lower case.
        assertEquals("[console] &aAdded command /survival\n", run("console ss add Survival survival"));
        assertTrue(config().contains("  survival:\n    target-server: \"survival\"\n    permission: \"slashserver.command.default\"\n"));
        assertEquals("[steve] &aSending you to survival...\nsteve connects to survival\n",
                run("steve@lobby+slashserver.command.default survival"));
    }

    @Test
    void removeUnregistersShortcutAndAliases() throws IOException {
        assertEquals("[console] &aRemoved command /hub\n", run("console ss remove hub"));
        assertFalse(config().contains("hub:"));
        // Removing a shortcut also unregisters its aliases.
        assertEquals("Unknown command: /hub\nUnknown command: /l\n", run("console hub", "console l"));
    }

    @Test
    void modeChangesFilter() throws IOException {
        // The mode is accepted in any case and saved in upper case.
        assertEquals("[console] &aSet filter mode to WHITELIST\n", run("console ss mode hub whitelist"));
        assertTrue(config().contains("filter-mode: \"WHITELIST\""));
        assertEquals(ALREADY, run("steve@lobby" + HUB));
    }

    @Test
    void permissionChangesNode() throws IOException {
        assertEquals("[console] &aUpdated permission node.\n", run("console ss permission hub a.b"));
        assertTrue(config().contains("permission: \"a.b\""));
        assertEquals(SENDING, run("steve@survival+a.b hub"));
    }

    @Test
    void filterEditsServerList() throws IOException {
        // With survival now blacklisted too, hub on survival is forwarded.
        assertEquals("[console] &aAdded 'survival' to filter list.\n", run("console ss filter hub add Survival"));
        assertEquals("Forwarded to survival: /hub\n", run("steve@survival" + HUB));
        assertEquals("[console] &aRemoved 'lobby' from filter list.\n", run("console ss filter hub remove lobby"));
        assertTrue(config().contains("    filter-servers:\n      - \"survival\"\n\n"));
        assertEquals(ALREADY, run("steve@lobby" + HUB));
    }

    @Test
    void aliasEditsAliases() throws IOException {
        // The new alias is lowercased and usable at once.
        assertEquals("[console] &aAdded 'x' to alias list.\n", run("console ss alias hub add X"));
        assertEquals(SENDING, run("steve@survival+slashserver.command.hub x"));
        run("console ss alias hub remove l");
        assertTrue(config().contains("    aliases:\n      - \"x\"\n    filter-servers:"));
        assertEquals("Unknown command: /l\n", run("console l"));
    }

    @Test
    void completions() {
        // The trailing space gives the empty last argument, so suggest gets [""] and lists every
        // subcommand.
        assertEquals("[reload, add, remove, mode, permission, filter, alias]\n", run("tab console ss "));
        // Here the arguments are [mode, ""], which yields the shortcut names.
        assertEquals("[hub]\n", run("tab console ss mode "));
        assertEquals("[BLACKLIST, WHITELIST, NONE]\n", run("tab console ss mode hub "));
    }

    @Test
    void adminErrors() {
        // add needs both a name and a server, so one argument is rejected.
        assertEquals(INVALID, run("console ss add hub"));
        assertEquals(INVALID, run("console ss mode hub SOMETIMES"));
        // An unknown shortcut name reports not found.
        assertEquals(NOT_FOUND, run("console ss mode nope NONE"));
        assertEquals(NOT_FOUND, run("console ss remove nope"));
    }
}
