// Stand-in for the Bukkit server API: the server that loads plugin jars, with its console.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarFile;

import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Runs in a server folder (the working directory when started from the console), loads the plugin
 * jars it is given into plugins/&lt;name&gt;/, and takes console lines one at a time, finishing
 * all the work a line caused, asynchronous tasks included, before it takes the next.
 */
public class StandInServer {
    private final File folder;
    private final PluginManager pluginManager = new PluginManager(this);
    private final ServicesManager servicesManager = new ServicesManager();
    private final BukkitScheduler scheduler = new BukkitScheduler(this);
    private final BanList banList = new BanList();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, PluginCommand> commands = new ConcurrentHashMap<>();
    private final Map<String, Player> online = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<UUID, Player> known = new ConcurrentHashMap<>();
    private final Map<String, World> worlds = new ConcurrentHashMap<>();
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private final Console console = new Console();

    private record NamedPlayer(String getName, UUID getUniqueId) implements OfflinePlayer {
    }

    /** The console sender: it holds every permission and keeps what it is sent. */
    public class Console implements CommandSender {
        private final List<String> received = Collections.synchronizedList(new ArrayList<>());

        @Override
        public void sendMessage(String message) {
            received.add(message);
            show("CONSOLE", message);
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }

        public List<String> getReceived() {
            synchronized (received) {
                return new ArrayList<>(received);
            }
        }
    }

    public StandInServer(File folder) {
        this.folder = folder;
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File("").getAbsoluteFile());
        for (String jar : args) {
            server.loadPlugin(new File(jar));
        }
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        boolean running = true;
        while (running && (line = input.readLine()) != null) {
            try {
                running = server.line(line);
            } catch (Exception error) {
                server.logError("Could not run console line: " + line, error);
            }
        }
        if (running) {
            server.stop();
        }
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public BanList getBanList() {
        return banList;
    }

    public Console getConsole() {
        return console;
    }

    public PluginCommand getCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    /** Reads plugin.yml, creates the main class and enables it; null when the jar cannot load. */
    public JavaPlugin loadPlugin(File jar) {
        try (JarFile jarFile = new JarFile(jar)) {
            PluginDescriptionFile description = new PluginDescriptionFile(
                    jarFile.getInputStream(jarFile.getJarEntry("plugin.yml")));
            // Each jar gets its own class loader whose parent is the server's, so one plugin
            // cannot load another's classes, which Bukkit's plugin loaders allow.
            URLClassLoader loader = new URLClassLoader(new URL[]{jar.toURI().toURL()}, getClass().getClassLoader());
            JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
            plugin.init(this, description, new File(folder, "plugins/" + description.getName()), jar);
            // Only the command names are registered, lowercased; plugin.yml aliases and the
            // plugin-prefixed form that Bukkit also registers are not.
            description.getCommands().keySet().forEach(name -> commands.put(name.toLowerCase(), new PluginCommand(name, plugin)));
            plugins.add(plugin);
            pluginManager.addPlugin(plugin);
            log("INFO", "Enabling " + description.getName() + " v" + description.getVersion());
            try {
                // Each plugin is enabled right after it loads, in argument order, with no onLoad
                // call; Bukkit loads all plugins first, calls onLoad, and enables them in
                // dependency order.
                plugin.setEnabled(true);
            } catch (Throwable error) {
                logError("Error occurred while enabling " + description.getName(), error);
                pluginManager.disablePlugin(plugin);
            }
            scheduler.settle();
            return plugin;
        } catch (Exception error) {
            logError("Could not load " + jar, error);
            return null;
        }
    }

    /** True when a loaded plugin's plugin.yml gives the permission to everyone by default. */
    public boolean isDefaultPermission(String permission) {
        return plugins.stream().anyMatch(plugin -> {
            Map<String, Object> entry = plugin.getDescription().getPermissions().get(permission);
            return entry != null && "true".equals(String.valueOf(entry.get("default")));
        });
    }

    /** The online player of this name, or else the one whose name it begins, the closest in length. */
    public Player getPlayer(String name) {
        Player exact = getPlayerExact(name);
        return exact != null ? exact : getOnlinePlayers().stream()
                .filter(player -> player.getName().toLowerCase().startsWith(name.toLowerCase()))
                .min(Comparator.comparingInt(player -> player.getName().length())).orElse(null);
    }

    public Player getPlayerExact(String name) {
        return online.get(name.toLowerCase());
    }

    public Player getPlayer(UUID id) {
        return getOnlinePlayers().stream().filter(player -> player.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    public List<Player> getOnlinePlayers() {
        synchronized (online) {
            return new ArrayList<>(online.values());
        }
    }

    /** The last Player object of everyone who has joined, online or not, found by name. */
    public Player player(String name) {
        return known.values().stream().filter(player -> player.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player player = known.get(id);
        return player != null ? player : new NamedPlayer(null, id);
    }

    public OfflinePlayer getOfflinePlayer(String name) {
        Player player = player(name);
        return player != null ? player : new NamedPlayer(name, offlineId(name));
    }

    private static UUID offlineId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** A player joins from an address with the given permissions; null when refused. */
    public Player join(String name, String ip, Set<String> permissions) throws Exception {
        String banReason = banList.getBanReason(name);
        if (banReason != null) {
            log("INFO", name + " could not join: banned: " + banReason);
            return null;
        }
        // A second join under an online name is refused; the real server instead disconnects the
        // player already online.
        if (getPlayerExact(name) != null) {
            log("INFO", name + " is already online");
            return null;
        }
        Location spawn = new Location(world("world"), 0, 64, 0);
        Player player = new Player(this, name, offlineId(name),
                new InetSocketAddress(InetAddress.getByName(ip), 25565), permissions, spawn);
        known.put(player.getUniqueId(), player);
        online.put(name.toLowerCase(), player);
        log("INFO", name + " joined from " + ip);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    /** The player leaves: the quit event fires once, while they still count as online. */
    public void disconnect(Player player) {
        if (player.isLeaving() || !player.isOnline()) {
            return;
        }
        player.setLeaving(true);
        player.closeInventory();
        pluginManager.callEvent(new PlayerQuitEvent(player));
        online.remove(player.getName().toLowerCase());
        player.setOnline(false);
        log("INFO", player.getName() + " left the game");
    }

    private World world(String name) {
        return worlds.computeIfAbsent(name, World::new);
    }

    /** Runs a command line (without its slash) for a sender; false when nothing ran it. */
    public boolean dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        PluginCommand command = getCommand(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        if (!command.getPlugin().isEnabled() || command.getExecutor() == null) {
            sender.sendMessage("Cannot execute command '" + words[0] + "': " + command.getPlugin().getName() + " is disabled");
            return false;
        }
        // No command permission is checked before the executor runs, though Bukkit refuses senders
        // lacking the permission set in plugin.yml.
        try {
            // A false result sends nothing back; Bukkit would send the command's usage text from
            // plugin.yml.
            return command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
        } catch (Throwable error) {
            logError("Unhandled exception executing command '" + commandLine + "'", error);
            sender.sendMessage("An internal error occurred while attempting to perform this command");
            return false;
        }
    }

    /** Chat, or a command when the text starts with a slash (the preprocess event first). */
    public void chat(Player player, String text) {
        if (text.startsWith("/")) {
            if (!fire(new PlayerCommandPreprocessEvent(player, text))) {
                // The original text is dispatched, so a handler that rewrites the preprocess
                // event's message has no effect, unlike in Bukkit.
                dispatch(player, text.substring(1));
            }
        } else if (!fire(new AsyncPlayerChatEvent(player, text))) {
            // Changes handlers make to the chat event's message, format or recipients are ignored,
            // and the event fires on the calling thread; Bukkit applies them and fires this event
            // off the main thread.
            getOnlinePlayers().forEach(recipient -> recipient.sendMessage("<" + player.getName() + "> " + text));
        }
    }

    /** What the command's tab completer offers for a line such as "/ban B". */
    public List<String> tabComplete(Player player, String line) {
        String[] words = line.substring(1).split(" ", -1);
        PluginCommand command = getCommand(words[0]);
        if (command == null || command.getTabCompleter() == null) {
            return List.of();
        }
        List<String> offered = command.getTabCompleter().onTabComplete(player, command, words[0],
                Arrays.copyOfRange(words, 1, words.length));
        // A null from the completer gives no suggestions here; Bukkit then offers the names of
        // matching online players.
        return offered == null ? List.of() : offered;
    }

    private boolean fire(Event event) {
        pluginManager.callEvent(event);
        return event.isCancelled();
    }

    /** Takes one console line and settles the work it caused; false after "stop". */
    public boolean line(String line) throws Exception {
        line = line.stripLeading().startsWith("tab ") ? line.stripLeading() : line.trim();
        int colon = line.indexOf(": ");
        String[] words = line.split("\\s+");
        if (line.isEmpty()) {
            return true;
        } else if (colon > 0 && !line.substring(0, colon).contains(" ")) {
            String name = line.substring(0, colon);
            String text = line.substring(colon + 2);
            if (name.equalsIgnoreCase("console")) {
                dispatch(console, text.startsWith("/") ? text.substring(1) : text);
            } else if (online(name) != null) {
                chat(online(name), text);
            }
        } else if (words[0].equals("stop")) {
            stop();
            return false;
        } else if (words[0].equals("tick")) {
            scheduler.tick(Long.parseLong(words[1]));
        } else if (words[0].equals("join")) {
            join(words[1], words[2], words.length > 3 ? new HashSet<>(Arrays.asList(words[3].split(","))) : Set.of());
        } else {
            playerAction(words, line);
        }
        scheduler.settle();
        return true;
    }

    private void playerAction(String[] words, String line) {
        Player player = words.length > 1 ? online(words[1]) : null;
        if (player == null) {
            log("INFO", "Unknown console line: " + line);
            return;
        }
        switch (words[0]) {
            case "quit" -> disconnect(player);
            case "move" -> {
                Location from = player.getLocation();
                Location to = words.length > 3 ? new Location(words.length > 4 ? world(words[4]) : from.getWorld(),
                        Double.parseDouble(words[2]), from.y(), Double.parseDouble(words[3])) : from;
                boolean cancelled = fire(new PlayerMoveEvent(player));
                if (!cancelled) {
                    player.teleport(to);
                }
                outcome(player, "move", cancelled);
            }
            case "break" -> outcome(player, "break", fire(new BlockBreakEvent(player)));
            case "place" -> outcome(player, "place", fire(new BlockPlaceEvent(player)));
            case "drop" -> outcome(player, "drop", fire(new PlayerDropItemEvent(player)));
            case "interact" -> outcome(player, "interact", fire(new PlayerInteractEvent(player)));
            case "click" -> {
                if (player.getOpenInventory() != null) {
                    fire(new InventoryClickEvent(player, player.getOpenInventory(), Integer.parseInt(words[2])));
                }
            }
            case "close" -> player.closeInventory();
            case "tab" -> show(player.getName(), "[tab] " + tabComplete(player, line.substring(line.indexOf('/'))));
            default -> log("INFO", "Unknown console line: " + line);
        }
    }

    private void outcome(Player player, String action, boolean cancelled) {
        show(player.getName(), "[" + action + "] " + (cancelled ? "cancelled" : "done"));
    }

    private Player online(String name) {
        Player player = getPlayerExact(name);
        if (player == null) {
            log("INFO", "No player online named " + name);
        }
        return player;
    }

    /** Disables every plugin, last loaded first, and stops the scheduler. */
    public void stop() {
        for (int i = plugins.size() - 1; i >= 0; i--) {
            JavaPlugin plugin = plugins.get(i);
            log("INFO", "Disabling " + plugin.getName());
            try {
                pluginManager.disablePlugin(plugin);
            } catch (Throwable error) {
                logError("Error occurred while disabling " + plugin.getName(), error);
            }
        }
        scheduler.settle();
        scheduler.shutdown();
        log("INFO", "Server stopped");
    }

    public List<String> getLog() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    public void log(String level, String message) {
        log.add(message);
        print("[" + level + "] " + message);
    }

    public void logError(String message, Throwable error) {
        StringWriter trace = new StringWriter();
        error.printStackTrace(new PrintWriter(trace));
        log("SEVERE", message + "\n" + trace);
    }

    /** Prints what a player (or the console) receives, colour codes left out. */
    public void show(String name, String text) {
        print("[" + name + "] " + text.replaceAll("\u00a7[0-9a-fk-orA-FK-OR]", ""));
    }

    private static synchronized void print(String text) {
        System.out.println(text);
    }
}
