// Stand-in for the Paper API, which cannot be had here: a dropped item stack. Items that the host drops
// keep the game's defaults: no owner or thrower, pickup by anyone, ageing, five health.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

public final class Item extends Entity {
    private ItemStack stack;
    private int pickupDelay = 10;

    public Item(Location location, ItemStack stack) {
        super(EntityType.ITEM, location);
        setItemStack(stack);
    }

    public ItemStack getItemStack() {
        return new ItemStack(stack.getType(), stack.getAmount());
    }

    public void setItemStack(ItemStack value) {
        stack = new ItemStack(value.getType(), value.getAmount());
    }

    public UUID getOwner() {
        return null;
    }

    public UUID getThrower() {
        return null;
    }

    public boolean canMobPickup() {
        return true;
    }

    public boolean canPlayerPickup() {
        return true;
    }

    public boolean willAge() {
        return true;
    }

    public boolean isUnlimitedLifetime() {
        return false;
    }

    public int getHealth() {
        return 5;
    }

    public int getPickupDelay() {
        return pickupDelay;
    }

    public void setPickupDelay(int value) {
        pickupDelay = value;
    }
}
