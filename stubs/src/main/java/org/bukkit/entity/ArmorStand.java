// Stand-in for the server API (stubs/): only the members that the plugin and the stand-in server call.
package org.bukkit.entity;

public interface ArmorStand extends Entity {
    boolean isVisible();

    void setVisible(boolean visible);
}
