// Stand-in for a Minecraft server, which is not served here: it loads one plug-in and runs the
// console lines typed on standard input.
package stubs;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, PluginManager {
    private final PrintStream out;
    private final Sender console = new Sender("CONSOLE");
    private final Map<String, OnlinePlayer> players = new LinkedHashMap<>();
    private final Set<String> ops = new HashSet<>();
    private final Set<String> defaultPermissions = new HashSet<>();
    private Map<String, Object> commands;
    private JavaPlugin plugin;

    public StandInServer(PrintStream out) {
        this.out = out;
    }

    /** Usage: StandInServer <plug-in jar>. Plug-in data goes to plugins/ under where it is started. */
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(System.out);
        server.load(new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()},
                StandInServer.class.getClassLoader()), new File("plugins"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && server.run(line)) {
        }
        server.disable();
    }

    /**
     * Reads plugin.yml through the plug-in's class loader, creates the class that main names, hands
     * it this server and the data folder pluginsFolder/<name>, and enables it.
     */
    @SuppressWarnings("unchecked")
    public void load(ClassLoader loader, File pluginsFolder) throws Exception {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        commands = (Map<String, Object>) description.getOrDefault("commands", Map.of());
        ((Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of()))
                .forEach((name, permission) -> {
                    if (Boolean.TRUE.equals(permission.get("default"))) {
                        defaultPermissions.add(name);
                    }
                });
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main"))
                .getDeclaredConstructor().newInstance();
        plugin.init(this, new File(pluginsFolder, (String) description.get("name")));
        plugin.onEnable();
    }

    public void disable() {
        plugin.onDisable();
    }

    /** Runs one console line; returns false for stop. */
    public boolean run(String line) {
        String[] words = line.trim().split("\\s+");
        switch (words[0]) {
            case "stop":
                return false;
            case "join":
                players.put(words[1], new OnlinePlayer(words[1], Integer.parseInt(words[2])));
                break;
            case "op":
                ops.add(words[1]);
                break;
            case "list":
                players.values().forEach(p -> out.println(p.getName() + " " + p.getLevel()));
                break;
            default:
                // "<player> /<command> [args]" is typed by that player, anything else at the console.
                boolean byPlayer = words.length > 1 && words[1].startsWith("/");
                CommandSender sender = byPlayer ? players.get(words[0]) : console;
                int at = byPlayer ? 1 : 0;
                if (sender == null) {
                    out.println(words[0] + " is not online");
                } else {
                    dispatch(sender, words[at].substring(at),
                            Arrays.copyOfRange(words, at + 1, words.length));
                }
        }
        return true;
    }

    /**
     * Unlike Bukkit, which checks the command's plugin.yml permission, resolves aliases and sends
     * the usage text when onCommand returns false, this only matches the command name ignoring
     * case and ignores the result.
     */
    private void dispatch(CommandSender sender, String label, String[] args) {
        for (String name : commands.keySet()) {
            if (name.equalsIgnoreCase(label)) {
                plugin.onCommand(sender, new Command(name), label, args);
                return;
            }
        }
        sender.sendMessage("Unknown command: " + label);
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public void registerEvents(Listener listener, JavaPlugin plugin) {
        // This server sends no events.
    }

    private class Sender implements CommandSender {
        private final String name;

        Sender(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public void sendMessage(String message) {
            out.println("[" + name + "] " + message);
        }

        @Override
        public boolean hasPermission(String permission) {
            // Bukkit also honours default values such as op and not op; here, apart from the
            // console and ops, a sender has only the permissions that plugin.yml marks default:
            // true.
            return this == console || ops.contains(name) || defaultPermissions.contains(permission);
        }
    }

    private class OnlinePlayer extends Sender implements Player {
        private int level;

        OnlinePlayer(String name, int level) {
            super(name);
            this.level = level;
        }

        @Override
        public int getLevel() {
            return level;
        }

        @Override
        public void setLevel(int level) {
            this.level = level;
        }
    }
}
