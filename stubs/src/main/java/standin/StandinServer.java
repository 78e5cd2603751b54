// Stand-in server (stubs/): a plain replacement for the Minecraft server, enough to load and drive the plugin.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import me.clip.placeholderapi.PlaceholderAPI;
import me.clip.placeholderapi.PlaceholderAPIPlugin;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Interaction;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.profile.PlayerProfile;

/**
 * Loads the plugins of &lt;folder&gt;/plugins, enables them, and runs each console line: a plugin
 * command, or an action of a player or of the world (see README.md). Time moves only on "tick".
 */
public class StandinServer implements Server {
    private final File folder;
    private final Consumer<String> out;
    private final StandinPluginManager pluginManager = new StandinPluginManager(this);
    private final StandinScheduler scheduler = new StandinScheduler(this);
    private final StandinWorld world = new StandinWorld("world", this);
    private final Map<String, StandinPlayer> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final ConsoleCommandSender console = new ConsoleCommandSender() {
        @Override
        public void sendMessage(String message) { print(message); }

        @Override
        public boolean hasPermission(String name) { return true; }

        @Override
        public String getName() { return "CONSOLE"; }
    };

    public StandinServer(File folder, Consumer<String> out) {
        this.folder = folder;
        this.out = out;
    }

    /** java -jar server.jar [folder]: reads console lines until "stop" or the end of input. */
    public static void main(String[] args) throws Exception {
        PrintStream stdout = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        StandinServer server = new StandinServer(new File(args.length > 0 ? args[0] : "."), stdout::println);
        server.start(null);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && server.dispatch(line)) {
            stdout.flush();
        }
        server.stop();
    }

    /** Loads PlaceholderAPI, every jar in plugins/ and, when given, the plugin on that class path; then enables them. */
    public void start(ClassLoader classPathPlugin) throws Exception {
        Bukkit.setServer(this);
        load(new StringReader(PlaceholderAPIPlugin.DESCRIPTION), getClass().getClassLoader());
        File[] jars = new File(folder, "plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars != null ? jars : new File[0]) {
            URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
            load(new InputStreamReader(loader.findResource("plugin.yml").openStream(), StandardCharsets.UTF_8), loader);
        }
        if (classPathPlugin != null) {
            load(new InputStreamReader(classPathPlugin.getResource("plugin.yml").openStream(), StandardCharsets.UTF_8), classPathPlugin);
        }
        // Plugins are enabled in load order, with PlaceholderAPI first and no sorting by their
        // declared dependencies, and onLoad is never called, unlike Bukkit.
        for (Plugin plugin : pluginManager.getPlugins()) {
            print("[INFO] Enabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
            try {
                plugin.onEnable();
            } catch (RuntimeException e) {
                print("[SEVERE] Error occurred while enabling " + plugin.getName() + ": " + e);
            }
        }
    }

    private void load(Reader pluginYml, ClassLoader loader) throws Exception {
        PluginDescriptionFile description = new PluginDescriptionFile(pluginYml);
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
        plugin.init(description, new File(folder, "plugins/" + description.getName()), loader, logger(description.getName()));
        // Only the declared names are registered, in lower case; Bukkit also maps aliases and the
        // plugin-name prefixed form.
        description.getCommands().forEach(name -> commands.put(name.toLowerCase(), new PluginCommand(name, plugin)));
        pluginManager.add(plugin);
    }

    private Logger logger(String name) {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) { print("[" + record.getLevel() + "] [" + name + "] " + record.getMessage()); }

            @Override
            public void flush() { }

            @Override
            public void close() { }
        });
        return logger;
    }

    /** Disables the plugins, the last loaded first. */
    public void stop() {
        List<Plugin> loaded = pluginManager.getPlugins();
        Collections.reverse(loaded);
        // Unlike Bukkit, the plugins' tasks and event handlers are not removed, and an exception
        // from onDisable is not caught, which ends the loop.
        for (Plugin plugin : loaded) {
            print("[INFO] Disabling " + plugin.getName());
            plugin.onDisable();
        }
    }

    /** Prints a line with its colour codes removed. */
    public void print(String text) {
        out.accept(text.replaceAll("\u00A7.", ""));
    }

    /** Runs one console line; false when it is "stop". */
    public boolean dispatch(String line) {
        String text = line.strip();
        if (text.isEmpty() || text.startsWith("#")) return true;
        String[] a = text.split("\\s+");
        try {
            switch (a[0]) {
                case "stop" -> {
                    return false;
                }
                case "join" -> join(a[1], a.length > 2 && a[2].equals("op"));
                case "quit" -> quit(player(a[1]));
                case "tp" -> player(a[1]).teleport(block(a, 2).getLocation());
                case "look" -> player(a[1]).lookAt(block(a, 2));
                case "as" -> command(player(a[1]), rest(line, 2));
                case "setblock" -> {
                    block(a, 1).setType(material(a[4]));
                    print("set " + block(a, 1));
                }
                case "tick" -> {
                    for (int i = a.length > 1 ? Integer.parseInt(a[1]) : 1; i > 0; i--) scheduler.tick();
                }
                case "hit" -> hit(player(a[1]), a.length > 2 && a[2].equals("right"));
                case "use" -> {
                    StandinPlayer player = player(a[1]);
                    report(player.getName() + " uses " + block(a, 2), new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, block(a, 2)));
                }
                case "break" -> breakBlock(player(a[1]), block(a, 2));
                case "explode" -> explode(block(a, 1), a.length > 4 && a[4].equals("block"));
                case "inv" -> printInventory(player(a[1]));
                case "click" -> click(player(a[1]), Integer.parseInt(a[2]), a.length > 3 && a[3].equals("right"), null);
                case "put" -> click(player(a[1]), Integer.parseInt(a[2]), false,
                        new ItemStack(material(a[3]), a.length > 4 ? Integer.parseInt(a[4]) : 1));
                case "close" -> player(a[1]).closeInventory();
                case "entities" -> world.getEntities().forEach(entity -> print(entity.toString()));
                case "summon" -> summon(block(a, 2).getLocation(), a.length > 5 && a[5].equals("invisible"));
                case "papi" -> print(PlaceholderAPI.setPlaceholders(player(a[1]), rest(line, 2)));
                case "tab" -> tab(a[1].equals("console") ? console : player(a[1]), rest(line, 2));
                // Only plugin commands are known here; the server's own commands give the
                // unknown-command message.
                default -> command(console, text);
            }
        } catch (RuntimeException e) {
            print("[SEVERE] " + text + ": " + e);
        }
        return true;
    }

    /** The line after its first n words, spaces at its end kept. */
    private static String rest(String line, int n) {
        String[] parts = line.stripLeading().split("\\s+", n + 1);
        if (parts.length <= n) throw new IllegalArgumentException("missing text after " + parts[0]);
        return parts[n];
    }

    private StandinPlayer player(String name) {
        StandinPlayer player = players.get(name);
        if (player == null) throw new IllegalArgumentException("no player online named " + name);
        return player;
    }

    private Block block(String[] a, int from) {
        return world.getBlockAt(Integer.parseInt(a[from]), Integer.parseInt(a[from + 1]), Integer.parseInt(a[from + 2]));
    }

    private static Material material(String name) {
        Material material = Material.matchMaterial(name);
        if (material == null) throw new IllegalArgumentException("unknown material " + name);
        return material;
    }

    /** Calls the event and prints the action, and whether it was cancelled. */
    private boolean report(String action, Event event) {
        pluginManager.callEvent(event);
        boolean cancelled = event instanceof Cancellable cancellable && cancellable.isCancelled();
        print(action + (cancelled ? ": cancelled" : ": done"));
        return !cancelled;
    }

    private void join(String name, boolean op) {
        // No PlayerJoinEvent is called here, nor a PlayerQuitEvent on quit, unlike a real server;
        // joining with a name already online replaces that player.
        players.put(name, new StandinPlayer(this, name, op, new Location(world, 0, 64, 0)));
        print(name + " joined the game");
    }

    private void quit(StandinPlayer player) {
        player.closeInventory();
        players.remove(player.getName());
        print(player.getName() + " left the game");
    }

    private void command(CommandSender sender, String line) {
        String[] parts = (line.startsWith("/") ? line.substring(1) : line).split("\\s+");
        PluginCommand command = getPluginCommand(parts[0]);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    private void tab(CommandSender sender, String line) {
        String[] parts = (line.startsWith("/") ? line.substring(1) : line).split(" ", -1);
        PluginCommand command = getPluginCommand(parts[0]);
        List<String> completions = command != null ? command.tabComplete(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length)) : List.of();
        print("completions: " + String.join(", ", completions));
    }

    /** A left click damages the Interaction entity nearest the player; a right click uses it. */
    private void hit(StandinPlayer player, boolean right) {
        Entity target = world.getEntities().stream().filter(Interaction.class::isInstance)
                .min(Comparator.comparingDouble(entity -> entity.getLocation().distance(player.getLocation()))).orElse(null);
        if (target == null) throw new IllegalStateException("no Interaction entity to hit");
        report(player.getName() + (right ? " right-clicks " : " hits ") + target.getType() + " at " + target.getLocation(),
                right ? new PlayerInteractEntityEvent(player, target) : new EntityDamageByEntityEvent(player, target));
    }

    private void breakBlock(StandinPlayer player, Block block) {
        // No items drop, unlike a real server; the block only becomes air.
        if (report(player.getName() + " breaks " + block, new BlockBreakEvent(block, player))) block.setType(Material.AIR);
    }

    /** Takes the blocks within 3 of the centre; those the handlers leave in the list become air. */
    private void explode(Block centre, boolean blockExplosion) {
        List<Block> blocks = new ArrayList<>(world.blocksNear(centre.getLocation(), 3));
        // Whether the event was cancelled is not checked: the listed blocks become air anyway and
        // drop nothing, while Bukkit leaves them when it is cancelled.
        pluginManager.callEvent(blockExplosion ? new BlockExplodeEvent(blocks) : new EntityExplodeEvent(blocks));
        blocks.forEach(block -> block.setType(Material.AIR));
        print("explosion at " + centre.getLocation() + " destroys " + blocks.size() + " blocks");
    }

    private void summon(Location location, boolean invisible) {
        ArmorStand stand = world.spawn(location, ArmorStand.class);
        stand.setVisible(!invisible);
        print("summoned " + stand);
    }

    private StandinInventory openInventory(StandinPlayer player) {
        if (!(player.getOpenInventory() instanceof StandinInventory inventory)) {
            throw new IllegalStateException(player.getName() + " has no open inventory");
        }
        return inventory;
    }

    private void printInventory(StandinPlayer player) {
        StandinInventory inventory = openInventory(player);
        print("inventory " + inventory.getTitle());
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            if (inventory.getItem(slot) != null) print("  " + slot + ": " + inventory.getItem(slot));
        }
    }

    /** A click on a slot; unless cancelled it takes the item there, or puts the placed one there. */
    private void click(StandinPlayer player, int slot, boolean right, ItemStack placed) {
        StandinInventory inventory = openInventory(player);
        String action = player.getName() + (placed != null ? " puts " + placed + " in" : " clicks") + " slot " + slot;
        if (report(action, new InventoryClickEvent(player, inventory, slot, right))
                && slot < inventory.getSize() && player.getOpenInventory() == inventory) {
            // Taking only empties the slot: the item goes to no cursor or player inventory, unlike
            // the game.
            inventory.setItem(slot, placed);
        }
    }

    @Override
    public StandinPluginManager getPluginManager() { return pluginManager; }

    @Override
    public ConsoleCommandSender getConsoleSender() { return console; }

    @Override
    public List<World> getWorlds() { return List.of(world); }

    /**
     * The name must match exactly here, while Bukkit's lookup ignores case.
     */
    @Override
    public World getWorld(String name) { return world.getName().equals(name) ? world : null; }

    @Override
    public int broadcastMessage(String message) {
        // The message is only printed, not sent to each player as Bukkit does.
        print("[broadcast] " + message);
        return players.size();
    }

    @Override
    public StandinScheduler getScheduler() { return scheduler; }

    @Override
    public BlockData createBlockData(Material material) { return () -> material; }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size) { return new StandinInventory(owner, size, "Chest"); }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) { return new StandinInventory(owner, size, title); }

    @Override
    public PlayerProfile createPlayerProfile(UUID uniqueId) { return new StandinProfile(uniqueId); }

    @Override
    public Collection<? extends Player> getOnlinePlayers() { return Collections.unmodifiableCollection(players.values()); }

    @Override
    public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase()); }
}
