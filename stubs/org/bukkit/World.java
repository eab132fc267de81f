// Stand-in for the Paper API, which cannot be had here: a world of loaded chunks and entities.
package org.bukkit;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.destroystokyo.paper.event.entity.EntityAddToWorldEvent;

import org.bukkit.entity.Entity;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.Item;
import org.bukkit.event.Event;
import org.bukkit.event.entity.EntitySpawnEvent;
import org.bukkit.event.entity.ItemSpawnEvent;
import org.bukkit.inventory.ItemStack;

/**
 * A final class holding loaded chunk keys and a list of entities, unlike Bukkit's World interface.
 */
public final class World {
    private final String name;
    private final Map<Long, Chunk> chunks = new LinkedHashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Loads the chunk where it is not loaded yet. */
    public Chunk getChunkAt(int x, int z) {
        return chunks.computeIfAbsent(key(x, z), key -> new Chunk(this, x, z));
    }

    public boolean isChunkLoaded(int x, int z) {
        return chunks.containsKey(key(x, z));
    }

    public boolean unloadChunk(int x, int z) {
        return chunks.remove(key(x, z)) != null;
    }

    public Chunk[] getLoadedChunks() {
        return chunks.values().toArray(new Chunk[0]);
    }

    public List<Entity> getEntities() {
        List<Entity> result = new ArrayList<>(entities);
        result.removeIf(entity -> !entity.isValid());
        return result;
    }

    public Item dropItem(Location location, ItemStack item) {
        Item entity = new Item(location, item);
        spawn(entity, new ItemSpawnEvent(entity));
        return entity;
    }

    /** The game's part: an experience orb of the given value appears at the location. */
    public ExperienceOrb spawnExperienceOrb(Location location, int experience) {
        ExperienceOrb orb = new ExperienceOrb(location, experience);
        spawn(orb, new EntitySpawnEvent(orb));
        return orb;
    }

    /**
     * Spawn events here cannot be cancelled and the entity is always added, whereas Bukkit's
     * EntitySpawnEvent is cancellable and a cancelled spawn keeps the entity out of the world.
     */
    private void spawn(Entity entity, Event spawnEvent) {
        getChunkAt(entity.getLocation().getBlockX() >> 4, entity.getLocation().getBlockZ() >> 4);
        Bukkit.getPluginManager().callEvent(spawnEvent);
        entities.add(entity);
        Bukkit.getPluginManager().callEvent(new EntityAddToWorldEvent(entity));
    }

    void tick() {
        entities.removeIf(entity -> !entity.isValid());
        entities.forEach(entity -> entity.setTicksLived(entity.getTicksLived() + 1));
    }

    private static long key(int x, int z) {
        return ((long) x << 32) | (z & 0xFFFFFFFFL);
    }
}
