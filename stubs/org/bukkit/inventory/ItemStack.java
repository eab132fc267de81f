// Stand-in for the Paper API, which cannot be had here: a stack of one material, without item meta.
package org.bukkit.inventory;

import org.bukkit.Material;

public final class ItemStack {
    private final Material type;
    private int amount;

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int value) {
        amount = value;
    }

    public int getMaxStackSize() {
        return type.getMaxStackSize();
    }

    public boolean isSimilar(ItemStack other) {
        return other != null && other.type == type;
    }
}
