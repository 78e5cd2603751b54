// Stand-in for the server API (stubs/): only the members that the plugin and the stand-in server call.
package org.bukkit.entity;

import org.bukkit.Color;

public interface TextDisplay extends Display {
    String getText();

    void setText(String text);

    void setDefaultBackground(boolean defaultBackground);

    void setBackgroundColor(Color color);
}
