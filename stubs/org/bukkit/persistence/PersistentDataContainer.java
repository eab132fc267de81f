// Stand-in for the Paper API, which cannot be had here: the keys that an entity's persistent data holds.
package org.bukkit.persistence;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.NamespacedKey;

public final class PersistentDataContainer {
    private final Set<NamespacedKey> keys = new HashSet<>();

    public Set<NamespacedKey> getKeys() {
        return keys;
    }
}
