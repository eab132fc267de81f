// Stand-in for the Paper API, which cannot be had here.
package org.bukkit.entity;

public enum EntityType {
    ITEM,
    EXPERIENCE_ORB,
    PLAYER
}
