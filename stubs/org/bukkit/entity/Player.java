// Stand-in for the Paper API, which cannot be had here: an online player with the permissions given,
// keeping what it was shown.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.bukkit.command.CommandSender;

public final class Player extends Entity implements CommandSender {
    private final String name;
    private final Set<String> permissions;
    private final List<String> messages = new ArrayList<>();

    public Player(String name, String... permissions) {
        super(EntityType.PLAYER, null);
        this.name = name;
        this.permissions = Set.of(permissions);
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean hasPermission(String permission) {
        return permissions.contains(permission);
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
    }

    public List<String> messages() {
        return messages;
    }
}
