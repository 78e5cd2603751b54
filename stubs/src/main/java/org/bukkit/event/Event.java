// Stand-in for the server API (stubs/): only the members that the plugin and the stand-in server call.
package org.bukkit.event;

/** Something that happened on the server, passed to the listeners' handlers. */
public abstract class Event {
}
