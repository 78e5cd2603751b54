// Stand-in for the server API (stubs/): only the members that the plugin and the stand-in server call.
package org.bukkit.entity;

public interface Interaction extends Entity {
    void setInteractionWidth(float width);

    void setInteractionHeight(float height);
}
