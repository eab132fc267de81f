// Stand-in for the Paper API, which cannot be had here.
package org.bukkit;

public record NamespacedKey(String namespace, String key) {
}
