// Stand-in for the Paper API, which cannot be had here.
package org.bukkit.event;

public enum EventPriority {
    NORMAL,
    MONITOR
}
