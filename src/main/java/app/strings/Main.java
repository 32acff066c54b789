/*
 * Reads flag and value pairs from the command line into a player name and directories, then builds
 * a GameClient from them and runs it.
 */
package app.strings;

import java.io.File;

/**
 * Starts the client: java app.strings.Main [--username NAME] [--gameDir DIR] [--assetsDir DIR] [--assetIndex NAME]
 */
public class Main {
    public static void main(String[] args) {
        String userName = "Player";
        File gameDir = new File(".");
        File assetsDir = null;
        String assetIndex = null;
        // Arguments are read two at a time, so a trailing word with no partner is dropped, and an
        // unknown flag still consumes the word after it.
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--username": userName = args[i + 1]; break;
                case "--gameDir": gameDir = new File(args[i + 1]); break;
                case "--assetsDir": assetsDir = new File(args[i + 1]); break;
                case "--assetIndex": assetIndex = args[i + 1]; break;
                default: System.err.println("Unknown argument: " + args[i]); break;
            }
        }
        // This runs after the loop, so a later --gameDir still moves the default assets folder.
        if (assetsDir == null) {
            assetsDir = new File(gameDir, "assets");
        }
        new GameClient(gameDir, assetsDir, assetIndex, userName, 854, 480).run();
    }
}
