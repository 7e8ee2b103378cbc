package com.mellevia.cracmac.XPStorage;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stubs.StandInServer;

/** Runs console lines on the stand-in server, which loads XPStorage from plugin.yml. */
class XPStorageTest {
    /**
     * The plug-in's replies are expected to begin with this tag once run has stripped the colour
     * codes.
     */
    private static final String PREFIX = "[XPStorage] ";

    /**
     * JUnit gives each test a new empty directory, so a bank saved by one test cannot leak into
     * another; a second call to start reuses the same directory, which lets a restarted server
     * read the earlier config.yml.
     */
    @TempDir
    File plugins;
    /**
     * Every server this test creates writes here; the PrintStream is built with autoflush on, so a
     * println is in the buffer by the time it returns.
     */
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private StandInServer server;

    @BeforeEach
    void start() throws Exception {
        server = new StandInServer(new PrintStream(output, true, UTF_8));
        server.load(getClass().getClassLoader(), plugins);
    }

    /** Runs the lines and returns what they printed, without chat colours. */
    private String run(String... lines) {
        // Clearing first means the result holds only these lines' output, not output from earlier
        // calls or from loading.
        output.reset();
        for (String line : lines) {
            server.run(line);
        }
        return output.toString(UTF_8).replaceAll("\u00A7.", "");
    }

    private static String lines(String... lines) {
        // The trailing newline matches the line ending that println writes after the last message.
        return String.join("\n", lines) + "\n";
    }

    @Test
    void addMovesLevelsIntoTheSavedBank() throws Exception {
        // Steve joins at level 30 and stores 10, so list shows 20, and the file holds the nested
        // XPS, Steve, LVL sections in block style.
        assertEquals(lines("[Steve] " + PREFIX + "Added 10 levels to your XP bank!", "Steve 20"),
                run("join Steve 30", "Steve /xps add 10", "list"));
        assertEquals(lines("XPS:", "  Steve:", "    LVL: 10"),
                Files.readString(new File(plugins, "XPStorage/config.yml").toPath()));
    }

    @Test
    void takeMovesLevelsBackFromTheBank() {
        run("join Steve 30", "Steve /xps add 10");
        // The level goes 30 - 10 + 4 = 24, and the bank goes 10 - 4 = 6.
        assertEquals(lines("[Steve] " + PREFIX + "Took 4 levels from your XP bank!", "Steve 24",
                "[Steve] " + PREFIX + "You have 6 levels in your XP bank!"),
                run("Steve /xps take 4", "list", "Steve /xps show"));
    }

    @Test
    void showIgnoresExtraArguments() {
        run("join Steve 30", "Steve /xps add 10");
        // The extra word "me" after show is expected to change nothing.
        assertEquals(lines("[Steve] " + PREFIX + "You have 10 levels in your XP bank!"),
                run("Steve /xps show me"));
    }

    @Test
    void showOtherWorksForOpsAndTheConsole() {
        run("join Steve 30", "Steve /xps add 10", "join Alex 1", "op Alex");
        // Alex passes the permission check by being an op, and the console always passes; Nobody
        // was never stored and is expected to report 0.
        assertEquals(lines("[Alex] " + PREFIX + "Steve has 10 levels in his/her XP bank!",
                "[CONSOLE] " + PREFIX + "Nobody has 0 levels in his/her XP bank!"),
                run("Alex /xps showother Steve", "xps showother Nobody"));
    }

    @Test
    void helpListsTheSubcommands() {
        String out = run("join Steve 30", "Steve /xps help");
        // The help reply is checked by its line count and by one of its lines rather than word for
        // word.
        assertEquals(6, out.lines().count());
        assertTrue(out.contains(PREFIX + "Use '/xps showother [player]' to show"));
    }

    @Test
    void bankSurvivesARestart() throws Exception {
        run("join Steve 30", "Steve /xps add 10");
        // disable runs onDisable, and start then builds a new server and plug-in on the same
        // folder, so the 10 levels can only come from the saved config.yml.
        server.disable();
        start();
        assertEquals(lines("[CONSOLE] " + PREFIX + "Steve has 10 levels in his/her XP bank!"),
                run("xps showother Steve"));
    }

    @Test
    void routesTheFirstArgumentIgnoringCase() {
        assertEquals(lines(
                "[Steve] " + PREFIX + "No argument! Please use /XPS help to view valid arguments!",
                "[Steve] " + PREFIX + "Invalid argument 'fly'! Please use /xps help to view valid arguments!",
                "[Steve] " + PREFIX + "Added 1 levels to your XP bank!"),
                run("join Steve 30", "Steve /XPS", "Steve /xps fly", "Steve /xps ADD 1"));
    }

    @Test
    void rejectsAmountsThatAreNotPositiveIntegers() {
        // 3000000000 is larger than Integer.MAX_VALUE (2147483647), so it is refused in the same
        // way as "ten"; after four refusals, list still shows 30.
        assertEquals(lines("[Steve] " + PREFIX + "ten is not an integer! Please use a valid number!",
                "[Steve] " + PREFIX + "3000000000 is not an integer! Please use a valid number!",
                "[Steve] " + PREFIX + "Please use a positive non-0 integer!",
                "[Steve] " + PREFIX + "Please use a positive non-0 integer!", "Steve 30"),
                run("join Steve 30", "Steve /xps add ten", "Steve /xps take 3000000000",
                        "Steve /xps add -5", "Steve /xps take 0", "list"));
    }

    @Test
    void rejectsWrongArgumentCounts() {
        String tooMany = "[Steve] " + PREFIX + "Too many arguments!";
        assertEquals(lines(
                "[Steve] " + PREFIX + "Not enough arguments! Please specify an amount!: /xps add [amount]",
                "[Steve] " + PREFIX + "Not enough arguments! Please specify an amount!: /xps take [amount]",
                "[CONSOLE] " + PREFIX + "Not enough arguments! Please specify a player!: /xps showother [full player name]",
                tooMany, tooMany, "[CONSOLE] " + PREFIX + "Too many arguments!"),
                run("join Steve 30", "Steve /xps add", "Steve /xps take", "xps showother",
                        "Steve /xps add 1 2", "Steve /xps take 1 2", "xps showother a b"));
    }

    @Test
    void refusesMoreLevelsThanThePlayerOrBankHolds() {
        // At level 5, storing 6 is refused; the bank is still empty, so taking 1 is refused too,
        // and the level stays 5.
        assertEquals(lines("[Steve] " + PREFIX + "You don't have enough levels to store!",
                "[Steve] " + PREFIX + "You don't have enough levels in the bank to take!", "Steve 5",
                "[Steve] " + PREFIX + "You have 0 levels in your XP bank!"),
                run("join Steve 5", "Steve /xps add 6", "Steve /xps take 1", "list", "Steve /xps show"));
    }

    @Test
    void showOtherNeedsPermission() {
        assertEquals(lines("[Alex] " + PREFIX + "You do not have permission to execute /xps showother"),
                run("join Alex 1", "Alex /xps showother Steve"));
    }

    @Test
    void consoleCannotAddTakeOrShow() {
        String playerOnly = "[CONSOLE] " + PREFIX + "You must be a player to execute this command!";
        // These lines have no leading player name, so the console sends them, and the player-only
        // subcommands refuse it.
        assertEquals(lines(playerOnly, playerOnly, playerOnly),
                run("xps add 1", "xps take 1", "xps show"));
    }
}
