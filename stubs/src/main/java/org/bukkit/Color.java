// Stand-in for the server API (stubs/): only the members that the plugin and the stand-in server call.
package org.bukkit;

public final class Color {
    private final int alpha;
    private final int red;
    private final int green;
    private final int blue;

    private Color(int alpha, int red, int green, int blue) {
        this.alpha = alpha;
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public static Color fromARGB(int alpha, int red, int green, int blue) {
        return new Color(alpha, red, green, blue);
    }
}
