// Stand-in for the Paper API, which cannot be had here: a component message reaches the sender as its plain text.
package org.bukkit.command;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;

public interface CommandSender {
    void sendMessage(String message);

    boolean hasPermission(String name);

    default void sendMessage(Component message) {
        sendMessage(plain(message));
    }

    private static String plain(Component component) {
        StringBuilder text = new StringBuilder(component instanceof TextComponent value ? value.content() : "");
        component.children().forEach(child -> text.append(plain(child)));
        return text.toString();
    }
}
