// Stand-in for the Paper API, which cannot be had here.
package org.bukkit.event.entity;

import org.bukkit.entity.Item;

public final class ItemSpawnEvent extends EntitySpawnEvent {
    public ItemSpawnEvent(Item item) {
        super(item);
    }

    @Override
    public Item getEntity() {
        return (Item) super.getEntity();
    }
}
