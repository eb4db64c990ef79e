/*
 * Stand-in for the Paper server, which is not rebuilt here: it loads the plug-in through its
 * plugin.yml and lets people type commands as players or at the console, one line a command.
 * Not part of the plug-in jar.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Lines read "NAME: /command args" as player NAME, "console: /command args" as the console, and
 * "NAME: tab /command partial" for the completions. Each message a sender gets is printed as
 * "[NAME] text".
 */
public final class StandInServer implements Server {
    private final File folder;
    private final Consumer<String> out;
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Set<String> playerPermissions = new HashSet<>();
    private final Map<String, Person> online = new HashMap<>();
    private final CommandSender console = new Sender("CONSOLE");
    private JavaPlugin plugin;

    /** The plug-in's data folder is plugins/NAME under folder. */
    public StandInServer(File folder, Consumer<String> out) {
        this.folder = folder;
        this.out = out;
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%6$s%n");
        StandInServer server = new StandInServer(new File("."), System.out::println);
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) server.run(line);
        server.stop();
    }

    /** Reads plugin.yml, registers its commands and aliases, creates the main class and enables it. */
    @SuppressWarnings("unchecked")
    public JavaPlugin start() throws Exception {
        Map<String, Object> description;
        try (InputStream in = StandInServer.class.getResourceAsStream("/plugin.yml")) {
            description = new Yaml().load(in);
        }
        ((Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of())).forEach((name, spec) -> {
            PluginCommand command = new PluginCommand();
            commands.put(name.toLowerCase(), command);
            if (spec != null) for (Object alias : (List<Object>) spec.getOrDefault("aliases", List.of())) commands.put(alias.toString().toLowerCase(), command);
        });
        ((Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of())).forEach((name, spec) -> {
            if (spec != null && Boolean.TRUE.equals(spec.get("default"))) playerPermissions.add(name);
        });
        Bukkit.setServer(this);
        String name = (String) description.get("name");
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(name, new File(folder, "plugins/" + name), commands);
        plugin.onEnable();
        return plugin;
    }

    public void stop() { plugin.onDisable(); }

    /** A player is online from the first line typed under that name. */
    public void run(String line) {
        int colon = line.indexOf(": ");
        if (colon < 0) {
            if (!line.isBlank()) out.accept("Type NAME: /command, console: /command or NAME: tab /command");
            return;
        }
        String who = line.substring(0, colon).trim();
        CommandSender sender = who.equalsIgnoreCase("console") ? console : online.computeIfAbsent(who.toLowerCase(), key -> new Person(who));
        String typed = line.substring(colon + 2).stripLeading();
        boolean tab = typed.startsWith("tab ");
        if (tab) typed = typed.substring(4).stripLeading();
        if (typed.startsWith("/")) typed = typed.substring(1);
        // Completion always has a word being typed, empty after a trailing space.
        String[] words = tab ? (typed.contains(" ") ? typed : typed + " ").split(" ", -1) : typed.trim().split(" +");
        PluginCommand command = commands.get(words[0].toLowerCase());
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        if (command == null) {
            sender.sendMessage("Unknown command: /" + words[0]);
        } else if (tab) {
            out.accept("[" + sender.getName() + "] tab: " + String.join(", ", command.tabComplete(sender, words[0], args)));
        } else {
            try {
                command.execute(sender, words[0], args);
            } catch (RuntimeException exception) {
                sender.sendMessage("An internal error occurred while attempting to perform this command");
                exception.printStackTrace();
            }
        }
    }

    @Override
    public Player getPlayerExact(String name) { return online.get(name.toLowerCase()); }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        Player player = getPlayerExact(name);
        return player != null ? player : new Person(name);
    }

    /** The console: it has every permission. */
    private class Sender implements CommandSender {
        private final String name;

        Sender(String name) {
            this.name = name;
        }

        @Override public void sendMessage(String message) { out.accept("[" + name + "] " + message); }
        @Override public boolean hasPermission(String permission) { return true; }
        @Override public String getName() { return name; }
    }

    /** A player with the offline-mode UUID of the name, and the permissions plugin.yml gives by default. */
    private final class Person extends Sender implements Player {
        private final UUID id;

        Person(String name) {
            super(name);
            id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        }

        @Override public boolean hasPermission(String permission) { return playerPermissions.contains(permission); }
        @Override public UUID getUniqueId() { return id; }
    }
}
