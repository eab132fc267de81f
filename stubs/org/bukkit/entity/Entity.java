// Stand-in for the Paper API, which cannot be had here: an entity standing at a location of a stand-in World.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.persistence.PersistentDataContainer;

public class Entity {
    private final UUID uniqueId = UUID.randomUUID();
    private final EntityType type;
    private final Location location;
    private final Set<String> scoreboardTags = new HashSet<>();
    private final PersistentDataContainer persistentData = new PersistentDataContainer();
    private int ticksLived;
    private boolean onGround = true;
    private boolean removed;
    private Component customName;

    protected Entity(EntityType type, Location location) {
        this.type = type;
        this.location = location;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public EntityType getType() {
        return type;
    }

    public Location getLocation() {
        return location;
    }

    /** Entities of the same world within the box around this one, this one left out. */
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        List<Entity> result = new ArrayList<>();
        for (Entity other : location.getWorld().getEntities()) {
            Location at = other.getLocation();
            if (other != this && Math.abs(at.getX() - location.getX()) <= x
                    && Math.abs(at.getY() - location.getY()) <= y && Math.abs(at.getZ() - location.getZ()) <= z) {
                result.add(other);
            }
        }
        return result;
    }

    public boolean isValid() {
        return !removed;
    }

    public boolean isDead() {
        return removed;
    }

    public void remove() {
        removed = true;
    }

    public int getTicksLived() {
        return ticksLived;
    }

    public void setTicksLived(int value) {
        ticksLived = value;
    }

    /** Nothing burns in a stand-in world. */
    public int getFireTicks() {
        return 0;
    }

    public boolean isOnGround() {
        return onGround;
    }

    /** The game's part: the entity lands or is lifted off the ground. */
    public void setOnGround(boolean value) {
        onGround = value;
    }

    public boolean isInvulnerable() {
        return false;
    }

    public Component customName() {
        return customName;
    }

    public void customName(Component value) {
        customName = value;
    }

    public Set<String> getScoreboardTags() {
        return scoreboardTags;
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return persistentData;
    }
}
