// Stand-in for the Paper API, which cannot be had here: an experience orb that the host spawned.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;

public final class ExperienceOrb extends Entity {
    private final int experience;
    private int count = 1;

    public ExperienceOrb(Location location, int experience) {
        super(EntityType.EXPERIENCE_ORB, location);
        this.experience = experience;
    }

    public int getExperience() {
        return experience;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int value) {
        count = value;
    }

    /** Orbs spawned by the host have no known cause. */
    public SpawnReason getSpawnReason() {
        return SpawnReason.UNKNOWN;
    }

    public UUID getTriggerEntityId() {
        return null;
    }

    public UUID getSourceEntityId() {
        return null;
    }

    public enum SpawnReason {
        UNKNOWN
    }
}
