// Stand-in for the Velocity proxy: a console that loads plug-ins as the host does, knows the backend
// servers named on its command line, and runs each typed line as the console or as a player.
package com.velocitypowered.proxy;

import com.google.inject.Guice;
import com.velocitypowered.api.command.CommandManager;
import com.velocitypowered.api.command.CommandMeta;
import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.command.SimpleCommand;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.command.CommandExecuteEvent;
import com.velocitypowered.api.event.proxy.ProxyInitializeEvent;
import com.velocitypowered.api.plugin.Plugin;
import com.velocitypowered.api.plugin.annotation.DataDirectory;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ProxyServer;
import com.velocitypowered.api.proxy.ServerConnection;
import com.velocitypowered.api.proxy.server.RegisteredServer;
import com.velocitypowered.api.proxy.server.ServerInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConsoleProxy implements ProxyServer, CommandManager {
    private final PrintStream out;
    private final Map<String, RegisteredServer> servers = new HashMap<>();
    private final Map<String, SimpleCommand> commands = new HashMap<>();
    private final List<Object> plugins = new ArrayList<>();

    public ConsoleProxy(PrintStream out, String... serverNames) {
        this.out = out;
        for (String name : serverNames) {
            ServerInfo info = new ServerInfo(name);
            servers.put(name.toLowerCase(), () -> info);
        }
    }

    /**
     * Loads each plug-in jar in plugins/, then runs the lines typed on standard input.
     */
    public static void main(String[] args) throws Exception {
        ConsoleProxy proxy = new ConsoleProxy(System.out, args);
        Path folder = Path.of("plugins");
        Files.createDirectories(folder);
        try (DirectoryStream<Path> jars = Files.newDirectoryStream(folder, "*.jar")) {
            for (Path jar : jars) proxy.loadJar(jar);
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) proxy.run(line);
    }

    private void loadJar(Path jar) throws Exception {
        ClassLoader loader = new URLClassLoader(new URL[] {jar.toUri().toURL()}, getClass().getClassLoader());
        try (JarFile file = new JarFile(jar.toFile())) {
            for (JarEntry entry : Collections.list(file.entries())) {
                String name = entry.getName();
                if (!name.endsWith(".class")) continue;
                Class<?> type = Class.forName(name.replace('/', '.').replace(".class", ""), false, loader);
                Plugin info = type.getAnnotation(Plugin.class);
                if (info != null) load(type, Path.of("plugins", info.id()));
            }
        }
    }

    /**
     * Creates the plug-in with Guice, handing it this proxy, a logger and its data folder, then
     * tells it that the proxy has started.
     */
    public Object load(Class<?> pluginClass, Path dataDirectory) {
        // Binds only the proxy, logger and data folder, while Velocity's injector also offers the
        // plug-in container, event manager and command manager.
        Logger logger = LoggerFactory.getLogger(pluginClass.getAnnotation(Plugin.class).id());
        Object plugin = Guice.createInjector(binder -> {
            binder.bind(ProxyServer.class).toInstance(this);
            binder.bind(Logger.class).toInstance(logger);
            binder.bind(Path.class).annotatedWith(DataDirectory.class).toInstance(dataDirectory);
        }).getInstance(pluginClass);
        plugins.add(plugin);
        deliver(plugin, new ProxyInitializeEvent());
        return plugin;
    }

    private void fire(Object event) {
        // Delivers on the calling thread in load order, ignoring handler order, whereas Velocity
        // runs handlers asynchronously by PostOrder.
        for (Object plugin : plugins) deliver(plugin, event);
    }

    /** Calls each of the plug-in's @Subscribe methods that takes this kind of event. */
    private static void deliver(Object plugin, Object event) {
        for (Method method : plugin.getClass().getMethods()) {
            if (method.isAnnotationPresent(Subscribe.class) && method.getParameterTypes()[0].isInstance(event)) {
                try {
                    method.invoke(plugin, event);
                } catch (ReflectiveOperationException e) {
                    // A failing handler aborts the whole typed line here, whereas Velocity logs
                    // the exception and carries on.
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /**
     * Runs one typed line: "source command", or "tab source partial-command". The source is
     * "console" or "name@server+permission,permission", where server and permissions may be left
     * out.
     */
    public void run(String line) {
        String[] words = line.stripLeading().split(" ", 2);
        if (words[0].equals("tab") && words.length == 2) {
            String[] rest = words[1].split(" ", 2);
            String[] partial = (rest.length == 2 ? strip(rest[1]) : "").split(" ", -1);
            SimpleCommand command = commands.get(partial[0].toLowerCase());
            if (command != null) out.println(command.suggest(new Call(source(rest[0]), tail(partial))));
            return;
        }
        if (words[0].isEmpty()) return;
        CommandSource source = source(words[0]);
        String typed = words.length == 2 ? strip(words[1].trim()) : "";
        CommandExecuteEvent event = new CommandExecuteEvent(source, typed);
        fire(event);
        if (event.getResult() == CommandExecuteEvent.CommandResult.forwardToServer()) {
            String backend = ((Player) source).getCurrentServer().map(c -> c.getServerInfo().getName()).orElse("");
            // Only prints the command, where Velocity would send it on to the player's backend
            // server.
            out.println("Forwarded to " + backend + ": /" + typed);
            return;
        }
        String[] parts = typed.split(" +");
        SimpleCommand command = commands.get(parts[0].toLowerCase());
        // Printed for players too, whereas Velocity passes a player's unknown command to their
        // backend server.
        if (command == null) out.println("Unknown command: /" + typed);
        else command.execute(new Call(source, tail(parts)));
    }

    private static String strip(String command) { return command.startsWith("/") ? command.substring(1) : command; }

    private static String[] tail(String[] words) { return Arrays.copyOfRange(words, 1, words.length); }

    private CommandSource source(String spec) {
        if (spec.equals("console")) return new Console("console", null);
        String[] who = spec.split("@", 2);
        String[] place = (who.length == 2 ? who[1] : "").split("\\+", 2);
        Set<String> permissions = place.length == 2 ? Set.of(place[1].split(",")) : Set.of();
        return new OnlinePlayer(who[0], place[0], permissions);
    }

    @Override
    public CommandManager getCommandManager() { return this; }

    @Override
    public Optional<RegisteredServer> getServer(String name) { return Optional.ofNullable(servers.get(name.toLowerCase())); }

    @Override
    public CommandMeta.Builder metaBuilder(String alias) { return new CommandMeta.Builder(alias); }

    @Override
    public void register(CommandMeta meta, SimpleCommand command) {
        for (String alias : meta.getAliases()) commands.put(alias, command);
    }

    @Override
    public void unregister(String alias) { commands.remove(alias.toLowerCase()); }

    private record Call(CommandSource source, String[] arguments) implements SimpleCommand.Invocation { }

    /** Prints each message it receives, its colours as &-codes. A null permission set holds all. */
    private class Console implements CommandSource {
        final String name;
        private final Set<String> permissions;

        Console(String name, Set<String> permissions) {
            this.name = name;
            this.permissions = permissions;
        }

        @Override
        public boolean hasPermission(String permission) { return permissions == null || permissions.contains(permission); }

        @Override
        public void sendMessage(Component message) {
            out.println("[" + name + "] " + LegacyComponentSerializer.legacyAmpersand().serialize(message));
        }
    }

    private class OnlinePlayer extends Console implements Player {
        private final Optional<ServerConnection> server;

        OnlinePlayer(String name, String server, Set<String> permissions) {
            super(name, permissions);
            ServerInfo info = new ServerInfo(server);
            this.server = server.isEmpty() ? Optional.empty() : Optional.of(() -> info);
        }

        @Override
        public Optional<ServerConnection> getCurrentServer() { return server; }

        @Override
        public ConnectionRequestBuilder createConnectionRequest(RegisteredServer target) {
            // Only prints the move and leaves the player's current server unchanged, unlike
            // Velocity, which connects them.
            return () -> out.println(name + " connects to " + target.getServerInfo().getName());
        }
    }
}
