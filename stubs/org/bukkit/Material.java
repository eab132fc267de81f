// Stand-in for the Paper API, which cannot be had here: a few materials with their maximum stack sizes.
package org.bukkit;

public enum Material {
    AIR(0),
    STONE(64),
    DIRT(64),
    ENDER_PEARL(16);

    private final int maxStackSize;

    Material(int maxStackSize) {
        this.maxStackSize = maxStackSize;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }

    public boolean isAir() {
        return this == AIR;
    }
}
