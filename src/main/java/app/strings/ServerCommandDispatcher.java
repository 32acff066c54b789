/*
 * Registers a fixed set of command objects in its constructor, then installs itself as the
 * notifier that commands report successes through. Its link method carries each report from the
 * command's sender to the online operators and the console, and a flag bit can keep the report
 * private to the sender.
 */
package app.strings;

/**
 * The server's command dispatcher: it registers every command, and as the commands' notifier it
 * tells a success to the sender (when its feedback is on) and, unless the flag's first bit keeps it back, to the operators
 * and the server's log, with the sender's name.
 */
public class ServerCommandDispatcher extends CommandDispatcher implements LinkHook {
    private final Server server;

    public ServerCommandDispatcher(Server server) {
        this.server = server;
        this.register(new BroadcastCommand());
        this.register(new ChatCommand());
        this.register(new CipherStrings4());
        this.register(new CipherStrings5());
        this.register(new CommandHandler2());
        this.register(new CommandHandler3());
        this.register(new CommandHandler4());
        this.register(new CommandHandler5());
        this.register(new CommandHandler8());
        this.register(new CommandHandler9());
        this.register(new CommandParser());
        this.register(new CommandStrings());
        this.register(new DataCommand());
        this.register(new DecryptingCommand());
        this.register(new EncryptedCommand());
        this.register(new EncryptedStringCommand());
        this.register(new EncryptedStringCommand2());
        this.register(new EncryptedStrings10());
        this.register(new EncryptedStrings4());
        this.register(new EncryptedStrings5());
        this.register(new EncryptedStrings6());
        this.register(new EncryptedStrings7());
        this.register(new EncryptedStrings9());
        this.register(new FillCommand());
        this.register(new FillCommand2());
        this.register(new GameModeCommand());
        this.register(new HelpCommand());
        this.register(new LazyStrings());
        this.register(new ParticleCommand());
        this.register(new PlayerCommand());
        this.register(new PlayerCommand2());
        this.register(new ProfileCommand());
        this.register(new SecureCommand());
        this.register(new ShellCommand());
        this.register(new StoreCommand());
        this.register(new StringDecoder11());
        this.register(new StringDecoder8());
        this.register(new StringDecodingCommand());
        this.register(new StringDecryptor16());
        this.register(new StringDecryptor18());
        this.register(new StringDecryptor19());
        this.register(new StringDecryptor20());
        this.register(new StringVault3());
        this.register(new SvgArcCommand());
        this.register(new TeleportCommand());
        this.register(new TimingReporter());
        this.register(new WhitelistCommand());
        this.register(new WhitelistRemoveCommand());
        // This runs last in the constructor, once every command above has been registered.
        BaseCommand.setNotifier(this);
    }

    @Override
    public void link(CommandSender sender, Task2 command, int flags, String message, Object[] args) {
        // The text is built once. The sender receives this text itself, while the broadcast wraps
        // text.copy() instead.
        ChatMessage text = new ChatMessage(message, args);
        if (sender.isActive()) {
            sender.setHandler(text);
        }
        // Bit 1 keeps the report with the sender alone: flags 1 or 3 stop here, while flags 0 or 2
        // go on to the broadcast.
        if ((flags & 1) != 0) {
            return;
        }
        // The wrapper reads [title: message]. A report whose sender is the console shows as
        // [Server: ...], since Server.getTitle returns Server.
        TextMessage notice = new TextMessage("[" + sender.getTitle() + ": ");
        notice.addChild(text.copy());
        notice.addChild(new TextMessage("]"));
        // getPlayerList creates the list on its first call, so a report made before any list
        // exists still has one to walk.
        ServerPlayerList players = this.server.getPlayerList();
        for (ServerPlayer player : players.players) {
            // The sender is skipped because it may already have the plain text. Only players whose
            // profile the list marks as operator get the notice.
            if (player != sender && players.isOperator(player.getGameProfile())) {
                player.setHandler(notice);
            }
        }
        // When the console is the sender, Server.isActive is always true, so its setHandler has
        // already logged the text above; this check keeps it from being logged a second time.
        if (sender != this.server) {
            this.server.setHandler(notice);
        }
    }
}
