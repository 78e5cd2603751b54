// Stand-in for the server API (stubs/): only the members that the plugin and the stand-in server call.
package org.bukkit;

/** Colour codes; the stand-in only translates them, it names no colour. */
public enum ChatColor {
    ;

    public static final char COLOR_CHAR = '\u00A7';

    /** Turns altColorChar followed by a colour or format code into the section-sign form. */
    public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
        char[] chars = textToTranslate.toCharArray();
        for (int i = 0; i < chars.length - 1; i++) {
            if (chars[i] == altColorChar && "0123456789AaBbCcDdEeFfKkLlMmNnOoRrXx".indexOf(chars[i + 1]) > -1) {
                chars[i] = COLOR_CHAR;
                chars[i + 1] = Character.toLowerCase(chars[i + 1]);
            }
        }
        return new String(chars);
    }
}
