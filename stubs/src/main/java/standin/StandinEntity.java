// Stand-in server (stubs/): a plain replacement for the Minecraft server, enough to load and drive the plugin.
package standin;

import java.util.List;
import java.util.UUID;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Interaction;
import org.bukkit.entity.Item;
import org.bukkit.entity.TextDisplay;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Transformation;

/** An entity in a world: its kind, position, persistent data and whether it still exists. */
public abstract class StandinEntity implements Entity {
    private final UUID uniqueId = UUID.randomUUID();
    private final EntityType type;
    private final StandinDataContainer data = new StandinDataContainer();
    private Location location;
    private boolean valid = true;

    protected StandinEntity(EntityType type, Location location) {
        this.type = type;
        this.location = location.clone();
    }

    /** A new entity of the kind that World.spawn asks for. */
    static StandinEntity create(Class<?> kind, Location location) {
        if (kind == BlockDisplay.class) return new BlockDisplayEntity(location);
        if (kind == TextDisplay.class) return new TextDisplayEntity(location);
        if (kind == Interaction.class) return new InteractionEntity(location);
        if (kind == ArmorStand.class) return new ArmorStandEntity(location);
        // Only these four kinds spawn here; Bukkit's World.spawn accepts most entity classes.
        throw new IllegalArgumentException("Cannot spawn " + kind.getSimpleName());
    }

    @Override
    public Location getLocation() { return location.clone(); }

    @Override
    public World getWorld() { return location.getWorld(); }

    @Override
    public boolean teleport(Location target) {
        // Always succeeds here; Bukkit returns false for a dead entity or one carrying passengers.
        location = target.clone();
        return true;
    }

    @Override
    public void remove() { valid = false; }

    @Override
    public boolean isValid() { return valid; }

    @Override
    public EntityType getType() { return type; }

    @Override
    public UUID getUniqueId() { return uniqueId; }

    @Override
    public StandinDataContainer getPersistentDataContainer() { return data; }

    @Override
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        return getWorld().getNearbyEntities(location, x, y, z).stream().filter(entity -> entity != this).toList();
    }

    /** What the entity holds, as the console's entities line shows it. */
    protected String describe() { return ""; }

    @Override
    public String toString() {
        return type + " " + location + describe() + (data.isEmpty() ? "" : " data=" + data);
    }

    static class DisplayEntity extends StandinEntity implements org.bukkit.entity.Display {
        private Transformation transformation;

        DisplayEntity(EntityType type, Location location) {
            super(type, location);
        }

        /**
         * Null until set here; Bukkit returns the current transformation, an identity one for a
         * new display.
         */
        @Override
        public Transformation getTransformation() { return transformation; }

        @Override
        public void setTransformation(Transformation transformation) { this.transformation = transformation; }

        /**
         * Ignored here along with setBillboard; Bukkit stores both and returns them from their
         * getters.
         */
        @Override
        public void setBrightness(Brightness brightness) { }

        @Override
        public void setBillboard(Billboard billboard) { }

        @Override
        protected String describe() { return transformation != null ? " " + transformation : ""; }
    }

    static class BlockDisplayEntity extends DisplayEntity implements BlockDisplay {
        private BlockData block;

        BlockDisplayEntity(Location location) {
            super(EntityType.BLOCK_DISPLAY, location);
        }

        /**
         * Null until set here; in Bukkit a new block display holds air.
         */
        @Override
        public BlockData getBlock() { return block; }

        @Override
        public void setBlock(BlockData block) { this.block = block; }

        @Override
        protected String describe() { return " block=" + (block != null ? block.getMaterial() : null) + super.describe(); }
    }

    static class TextDisplayEntity extends DisplayEntity implements TextDisplay {
        private String text = "";

        TextDisplayEntity(Location location) {
            super(EntityType.TEXT_DISPLAY, location);
        }

        @Override
        public String getText() { return text; }

        @Override
        public void setText(String text) { this.text = text; }

        /**
         * Both background setters are ignored here; Bukkit applies them to the shown text.
         */
        @Override
        public void setDefaultBackground(boolean defaultBackground) { }

        @Override
        public void setBackgroundColor(Color color) { }

        @Override
        protected String describe() { return " text=" + text.replace("\n", " | "); }
    }

    static class InteractionEntity extends StandinEntity implements Interaction {
        private float width = 1;
        private float height = 1;

        InteractionEntity(Location location) {
            super(EntityType.INTERACTION, location);
        }

        @Override
        public void setInteractionWidth(float width) { this.width = width; }

        @Override
        public void setInteractionHeight(float height) { this.height = height; }

        @Override
        protected String describe() { return " size=" + width + "x" + height; }
    }

    static class ArmorStandEntity extends StandinEntity implements ArmorStand {
        private boolean visible = true;

        ArmorStandEntity(Location location) {
            super(EntityType.ARMOR_STAND, location);
        }

        @Override
        public boolean isVisible() { return visible; }

        @Override
        public void setVisible(boolean visible) { this.visible = visible; }

        @Override
        protected String describe() { return " visible=" + visible; }
    }

    static class ItemEntity extends StandinEntity implements Item {
        private final ItemStack item;

        ItemEntity(Location location, ItemStack item) {
            super(EntityType.DROPPED_ITEM, location);
            this.item = item;
        }

        @Override
        public ItemStack getItemStack() { return item; }

        @Override
        protected String describe() { return " item=" + item; }
    }
}
