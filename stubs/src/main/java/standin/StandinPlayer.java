// Stand-in server (stubs/): a plain replacement for the Minecraft server, enough to load and drive the plugin.
package standin;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;

/** An online player; an operator holds every permission, anyone else none. */
public class StandinPlayer extends StandinEntity implements Player {
    private static final double EYE_HEIGHT = 1.62;

    private final StandinServer server;
    private final String name;
    private final boolean op;
    private Block target;
    private Inventory openInventory;

    public StandinPlayer(StandinServer server, String name, boolean op, Location location) {
        super(EntityType.PLAYER, location);
        this.server = server;
        this.name = name;
        this.op = op;
    }

    @Override
    public String getName() { return name; }

    @Override
    public void sendMessage(String message) { server.print("[" + name + "] " + message); }

    /**
     * Any permission follows the op flag alone, unlike Bukkit, where each permission's default
     * also decides.
     */
    @Override
    public boolean hasPermission(String permission) { return op; }

    /** Sets the block this player looks at. */
    public void lookAt(Block block) { target = block; }

    /**
     * Returns the lookAt block if its centre lies within maxDistance of the eyes, without Bukkit's
     * ray trace.
     */
    @Override
    public Block getTargetBlockExact(int maxDistance) {
        if (target == null) return null;
        Location centre = target.getLocation().add(0.5, 0.5, 0.5);
        return centre.distance(getLocation().add(0, EYE_HEIGHT, 0)) <= maxDistance ? target : null;
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        server.print("[" + name + "] sound " + sound + " at " + location);
    }

    @Override
    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra) {
        server.print("[" + name + "] particle " + particle + " x" + count + " at " + location);
    }

    public Inventory getOpenInventory() { return openInventory; }

    @Override
    public void openInventory(Inventory inventory) {
        closeInventory();
        openInventory = inventory;
    }

    @Override
    public void closeInventory() {
        Inventory closing = openInventory;
        if (closing == null) return;
        openInventory = null;
        Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(this, closing));
    }
}
