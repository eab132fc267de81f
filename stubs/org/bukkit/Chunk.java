// Stand-in for the Paper API, which cannot be had here: a chunk of a stand-in World.
package org.bukkit;

import org.bukkit.entity.Entity;

public final class Chunk {
    private final World world;
    private final int x;
    private final int z;

    Chunk(World world, int x, int z) {
        this.world = world;
        this.x = x;
        this.z = z;
    }

    public World getWorld() {
        return world;
    }

    public boolean isLoaded() {
        return world.isChunkLoaded(x, z);
    }

    public Entity[] getEntities() {
        return world.getEntities().stream()
                .filter(entity -> entity.getLocation().getBlockX() >> 4 == x && entity.getLocation().getBlockZ() >> 4 == z)
                .toArray(Entity[]::new);
    }
}
