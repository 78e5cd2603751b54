// Stand-in server (stubs/): a plain replacement for the Minecraft server, enough to load and drive the plugin.
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

/** A world of blocks (air where none is set) and entities; sounds and particles are printed. */
public class StandinWorld implements World {
    private final String name;
    private final StandinServer server;
    private final Map<List<Integer>, Material> blocks = new HashMap<>();
    private final List<StandinEntity> entities = new ArrayList<>();

    public StandinWorld(String name, StandinServer server) {
        this.name = name;
        this.server = server;
    }

    @Override
    public String getName() { return name; }

    @Override
    public Block getBlockAt(int x, int y, int z) { return new BlockAt(this, x, y, z); }

    @Override
    public <T extends Entity> T spawn(Location location, Class<T> clazz) {
        // No spawn event is called here, while a real server calls one for entities added by
        // spawn.
        StandinEntity entity = StandinEntity.create(clazz, location);
        entities.add(entity);
        return clazz.cast(entity);
    }

    @Override
    public List<Entity> getEntities() {
        entities.removeIf(entity -> !entity.isValid());
        return new ArrayList<>(entities);
    }

    @Override
    public List<Entity> getNearbyEntities(Location location, double x, double y, double z) {
        return getEntities().stream().filter(entity -> {
            Location at = entity.getLocation();
            return Math.abs(at.getX() - location.getX()) <= x && Math.abs(at.getY() - location.getY()) <= y
                    && Math.abs(at.getZ() - location.getZ()) <= z;
        }).toList();
    }

    @Override
    public Item dropItemNaturally(Location location, ItemStack item) {
        // The item lands exactly at the location, without the small random offset and the
        // ItemSpawnEvent of a real server.
        StandinEntity.ItemEntity entity = new StandinEntity.ItemEntity(location, item);
        entities.add(entity);
        return entity;
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        server.print("sound " + sound + " at " + location);
    }

    @Override
    public void spawnParticle(Particle particle, Location location, int count) {
        server.print("particle " + particle + " x" + count + " at " + location);
    }

    /** The blocks that are not air within radius of the centre. */
    public List<Block> blocksNear(Location centre, double radius) {
        List<Block> near = new ArrayList<>();
        blocks.keySet().forEach(at -> {
            Block block = getBlockAt(at.get(0), at.get(1), at.get(2));
            if (block.getLocation().distance(centre) <= radius) near.add(block);
        });
        return near;
    }

    private record BlockAt(StandinWorld world, int x, int y, int z) implements Block {
        @Override
        public Material getType() { return world.blocks.getOrDefault(List.of(x, y, z), Material.AIR); }

        @Override
        public void setType(Material type) {
            if (type == Material.AIR) world.blocks.remove(List.of(x, y, z));
            else world.blocks.put(List.of(x, y, z), type);
        }

        @Override
        public World getWorld() { return world; }

        @Override
        public Location getLocation() { return new Location(world, x, y, z); }

        @Override
        public int getX() { return x; }

        @Override
        public int getY() { return y; }

        @Override
        public int getZ() { return z; }

        @Override
        public String toString() { return getType() + " at " + x + " " + y + " " + z; }
    }
}
