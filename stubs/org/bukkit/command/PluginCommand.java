// Stand-in for the Paper API, which cannot be had here: a command from plugin.yml, run by its executor,
// or by the owning plug-in's onCommand where none is set; a refused run shows the usage "/<label>".
package org.bukkit.command;

import org.bukkit.plugin.java.JavaPlugin;

public final class PluginCommand extends Command {
    private final JavaPlugin owner;
    private CommandExecutor executor;
    private TabCompleter tabCompleter;

    public PluginCommand(JavaPlugin owner) {
        this.owner = owner;
        this.executor = owner;
    }

    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        boolean success = executor.onCommand(sender, this, label, args);
        if (!success) {
            sender.sendMessage("/" + label);
        }
        return success;
    }

    public CommandExecutor getExecutor() {
        return executor;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor == null ? owner : executor;
    }

    public TabCompleter getTabCompleter() {
        return tabCompleter;
    }

    public void setTabCompleter(TabCompleter completer) {
        this.tabCompleter = completer;
    }
}
