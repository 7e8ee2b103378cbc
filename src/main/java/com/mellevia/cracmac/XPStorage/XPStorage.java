/*
 * A Bukkit plugin that lets players move experience levels between their level bar and a
 * per-player bank kept in the plugin config under the path "XPS.<player name>.LVL". onCommand
 * routes the "xps" command by its first argument to the add, take, show, showother and help
 * handlers, which answer through the formatted chat constants below. Add and take check the
 * sender, the permission and the amount, then change the player's level and the config together
 * and save the config at once. Show and showother only read the stored count; a missing entry
 * reads as 0.
 */
package com.mellevia.cracmac.XPStorage;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class XPStorage extends JavaPlugin implements Listener {

    /**
     * Every message starts with this prefix; the %s slots in the formats below are filled by
     * String.format in the handlers.
     */
    private static final String MSG_PREFIX = ChatColor.WHITE + "["
            + ChatColor.DARK_GREEN + "XPStorage" + ChatColor.WHITE + "]";
    /**
     * Gets the int amount, so an amount of 5 gives "Added 5 levels to your XP bank!".
     */
    private static final String ADD_FORMAT = MSG_PREFIX + ChatColor.DARK_GREEN
            + " Added" + ChatColor.WHITE + " %s levels" + ChatColor.DARK_GREEN
            + " to your XP bank!";
    private static final String TAKE_FORMAT = MSG_PREFIX + ChatColor.DARK_GREEN
            + " Took" + ChatColor.WHITE + " %s levels" + ChatColor.DARK_GREEN
            + " from your XP bank!";
    private static final String SHOW_FORMAT = MSG_PREFIX
            + ChatColor.DARK_GREEN + " You have " + ChatColor.WHITE
            + "%s levels" + ChatColor.DARK_GREEN + " in your XP bank!";
    /**
     * The player name fills the first %s and the stored count the second, matching the argument
     * order in runShowOtherCommand.
     */
    private static final String SHOW_OTHER_FORMAT = MSG_PREFIX
            + ChatColor.DARK_GREEN + " %s has " + ChatColor.WHITE + "%s levels"
            + ChatColor.DARK_GREEN + " in his/her XP bank!";
    private static final String NO_ARGUMENT = MSG_PREFIX
            + ChatColor.DARK_RED + " No argument! Please use "
            + ChatColor.WHITE + "/%s help" + ChatColor.DARK_RED
            + " to view valid arguments!";
    /**
     * The bad argument comes first and the command label second; NO_ARGUMENT takes only the label.
     */
    private static final String INVALID_ARGUMENT = MSG_PREFIX
            + ChatColor.DARK_RED + " Invalid argument '%s'! Please use "
            + ChatColor.WHITE + "/%s help" + ChatColor.DARK_RED
            + " to view valid arguments!";
    private static final String NOT_NUMBER = MSG_PREFIX + ChatColor.RED
            + " %s" + ChatColor.DARK_RED
            + " is not an integer! Please use a valid number!";
    private static final String USE_POSITIVE_NUMBER = MSG_PREFIX
            + ChatColor.DARK_RED + " Please use a positive non-0 integer!";
    private static final String NOT_ENOUGH_LEVELS = MSG_PREFIX
            + ChatColor.DARK_RED + " You don't have enough levels to store!";
    private static final String NOT_ENOUGH_LEVELS_IN_BANK = MSG_PREFIX
            + ChatColor.DARK_RED
            + " You don't have enough levels in the bank to take!";
    /**
     * Gets "/" plus the label used plus the subcommand, e.g. "/xps add".
     */
    private static final String NO_PERMISSION = MSG_PREFIX
            + ChatColor.DARK_RED
            + " You do not have permission to execute" + ChatColor.RED
            + " %s";
    private static final String PLAYER_ONLY = MSG_PREFIX
            + ChatColor.DARK_RED
            + " You must be a player to execute this command!";
    private static final String TOO_MANY_ARGUMENTS = MSG_PREFIX
            + ChatColor.DARK_RED + " Too many arguments!";
    private static final String NOT_ENOUGH_ARGUMENTS_SHOWOTHER = MSG_PREFIX
            + ChatColor.DARK_RED
            + " Not enough arguments! Please specify a player!: /xps showother [full player name]";
    private static final String NOT_ENOUGH_ARGUMENTS_ADD = MSG_PREFIX
            + ChatColor.DARK_RED
            + " Not enough arguments! Please specify an amount!: /xps add [amount]";
    private static final String NOT_ENOUGH_ARGUMENTS_TAKE = MSG_PREFIX
            + ChatColor.DARK_RED
            + " Not enough arguments! Please specify an amount!: /xps take [amount]";

    /**
     * The plugin registers itself as both listener and owning plugin; saveDefaultConfig writes the
     * bundled config.yml only when no config file exists yet.
     */
    public void onEnable() {
        getServer().getPluginManager().registerEvents(this, this);
        saveDefaultConfig();
    }

    /**
     * Writes the in-memory config, including any bank changes, back to disk on shutdown.
     */
    public void onDisable() {
        saveConfig();
    }

    /**
     * Matches on cmd.getName() rather than the typed label, so aliases reach the same branch while
     * messages echo the label the sender used.
     */
    public boolean onCommand(CommandSender sender, Command cmd, String label,
            String[] args) {
        if (cmd.getName().equalsIgnoreCase("xps")) {
            if (args.length < 1) {
                sender.sendMessage(String.format(NO_ARGUMENT, label));
            } else if (args[0].equalsIgnoreCase("add")) {
                runAddCommand(sender, cmd, label, args);
            } else if (args[0].equalsIgnoreCase("take")) {
                runTakeCommand(sender, cmd, label, args);
            } else if (args[0].equalsIgnoreCase("show")) {
                runShowCommand(sender, cmd, label, args);
            } else if (args[0].equalsIgnoreCase("showother")) {
                runShowOtherCommand(sender, cmd, label, args);
            } else if (args[0].equalsIgnoreCase("help")) {
                runHelpCommand(sender, cmd, label, args);
            } else {
                sender.sendMessage(String.format(INVALID_ARGUMENT, args[0],
                        label));
            }
        } else {
            sender.sendMessage("Command " + cmd.getName()
                    + " unknown to XPStorage!");
        }
        // Returning true on every path stops Bukkit from also printing the command's usage text.
        return true;
    }

    private void runAddCommand(CommandSender sender, Command cmd, String label,
            String[] args) {
        // Only a Player has a level and a name to key the bank by, so console senders are turned
        // away before the permission check.
        if (sender instanceof Player) {
            Player p = (Player) sender;
            if (sender.hasPermission("xps.use")) {
                // Exactly two arguments are accepted: "add" and the amount.
                if (args.length < 2) {
                    sender.sendMessage(NOT_ENOUGH_ARGUMENTS_ADD);
                } else if (args.length > 2) {
                    sender.sendMessage(TOO_MANY_ARGUMENTS);
                } else {
                    try {
                        // Non-numeric text or a value outside int range, such as "abc" or
                        // "3000000000", throws and is reported by the catch below.
                        int amount = Integer.parseInt(args[1]);
                        // Zero and negative amounts are rejected before any state is read.
                        if (amount < 1) {
                            sender.sendMessage(USE_POSITIVE_NUMBER);
                            return;
                        }
                        int playerLevel = p.getLevel();
                        // With level 30, adding 10 leaves 20; adding 31 gives -1 and falls to
                        // NOT_ENOUGH_LEVELS with nothing changed.
                        int newPlayerLevel = playerLevel - amount;
                        if (newPlayerLevel >= 0) {
                            sender.sendMessage(String.format(ADD_FORMAT,
                                    amount));
                            // getInt returns 0 when the player has no entry yet, so a first
                            // deposit of 10 stores 10.
                            int oldStorageAmount = getConfig().getInt(
                                    "XPS." + p.getName() + ".LVL");
                            int newStorageAmount = oldStorageAmount + amount;
                            getConfig().set("XPS." + p.getName() + ".LVL",
                                    newStorageAmount);
                            // The level is lowered after the config is updated, and saveConfig
                            // then persists the new bank count right away instead of waiting for
                            // onDisable.
                            p.setLevel(newPlayerLevel);
                            saveConfig();
                        } else {
                            sender.sendMessage(NOT_ENOUGH_LEVELS);
                        }
                    } catch (NumberFormatException e) {
                        sender.sendMessage(String.format(NOT_NUMBER, args[1]));
                    }
                }
            } else {
                sender.sendMessage(String.format(NO_PERMISSION, "/" + label
                        + " " + args[0]));
            }
        } else {
            sender.sendMessage(PLAYER_ONLY);
        }
    }

    /**
     * Mirrors runAddCommand with the direction reversed: the bank count is checked and lowered and
     * the player's level is raised.
     */
    private void runTakeCommand(CommandSender sender, Command cmd,
            String label, String[] args) {
        if (sender instanceof Player) {
            Player p = (Player) sender;
            if (sender.hasPermission("xps.use")) {
                if (args.length < 2) {
                    sender.sendMessage(NOT_ENOUGH_ARGUMENTS_TAKE);

                } else if (args.length > 2) {
                    sender.sendMessage(TOO_MANY_ARGUMENTS);
                } else {
                    try {
                        int amount = Integer.parseInt(args[1]);
                        if (amount < 1) {
                            sender.sendMessage(USE_POSITIVE_NUMBER);
                            return;
                        }
                        int oldStorageAmount = getConfig().getInt(
                                "XPS." + p.getName() + ".LVL");
                        // Both new values are computed up front but applied only if the bank stays
                        // non-negative: bank 15 and amount 10 leave 5 and raise level 12 to 22,
                        // while amount 20 gives -5 and is refused.
                        int newStorageAmount = oldStorageAmount - amount;
                        int oldPlayerLevel = p.getLevel();
                        int newPlayerLevel = oldPlayerLevel + amount;
                        if (newStorageAmount >= 0) {
                            sender.sendMessage(String.format(TAKE_FORMAT,
                                    amount));
                            // The level and the bank entry change together inside the success
                            // branch, so a refused take leaves both untouched.
                            p.setLevel(newPlayerLevel);
                            getConfig().set("XPS." + p.getName() + ".LVL",
                                    newStorageAmount);
                            saveConfig();
                        } else {
                            sender.sendMessage(NOT_ENOUGH_LEVELS_IN_BANK);
                        }
                    } catch (NumberFormatException e) {
                        sender.sendMessage(String.format(NOT_NUMBER, args[1]));
                    }
                }
            } else {
                sender.sendMessage(String.format(NO_PERMISSION, "/" + label
                        + " " + args[0]));
            }
        } else {
            sender.sendMessage(PLAYER_ONLY);
        }
    }

    /**
     * Sends the same fixed lines to any sender, with no player or permission check, and ignores
     * the arguments.
     */
    private void runHelpCommand(CommandSender sender, Command cmd,
            String label, String[] args) {
        sender.sendMessage(ChatColor.GREEN
                + "-----------------------------------------------------");

        sender.sendMessage(MSG_PREFIX
                + ChatColor.DARK_GREEN
                + " Use '/xps add [amount]' to add levels to your XP Storage");

        sender.sendMessage(MSG_PREFIX
                + ChatColor.DARK_GREEN
                + " Use '/xps take [amount]' to take levels from your XP Storage");

        sender.sendMessage(MSG_PREFIX + ChatColor.DARK_GREEN
                + " Use '/xps show' to show your XP Storage");

        sender.sendMessage(MSG_PREFIX
                + ChatColor.DARK_GREEN
                + " Use '/xps showother [player]' to show another player XP Storage");

        sender.sendMessage(ChatColor.GREEN
                + "-----------------------------------------------------");
    }

    private void runShowCommand(CommandSender sender, Command cmd,
            String label, String[] args) {
        if (sender instanceof Player) {
            Player p = (Player) sender;
            if (sender.hasPermission("xps.use")) {
                // Reads the sender's own entry; a player who never deposited sees 0 levels.
                int bankAmount = getConfig().getInt("XPS." + p.getName() + ".LVL");
                sender.sendMessage(String.format(SHOW_FORMAT, bankAmount));
            } else {
                sender.sendMessage(String.format(NO_PERMISSION, "/" + label
                        + " " + args[0]));
            }
        } else {
            sender.sendMessage(PLAYER_ONLY);
        }
    }

    /**
     * Unlike the other handlers, this one accepts console senders, since it only needs a name from
     * the arguments.
     */
    private void runShowOtherCommand(CommandSender sender, Command cmd,
            String label, String[] args) {
        // The argument count is checked before the permission, so a sender without xps.others who
        // gives the wrong count sees the count error first.
        if (args.length < 2) {
            sender.sendMessage(NOT_ENOUGH_ARGUMENTS_SHOWOTHER);
        } else if (args.length > 2) {
            sender.sendMessage(TOO_MANY_ARGUMENTS);
        } else {
            if (sender.hasPermission("xps.others")) {
                // The typed name is used directly as the config key, so it has to match the name
                // the entry was stored under; an unknown name reports 0 levels.
                int bankAmount = getConfig().getInt(
                        "XPS." + args[1] + ".LVL");
                sender.sendMessage(String.format(SHOW_OTHER_FORMAT, args[1],
                        bankAmount));
            } else {
                sender.sendMessage(String.format(NO_PERMISSION, "/" + label
                        + " " + args[0]));
            }
        }
    }
}
