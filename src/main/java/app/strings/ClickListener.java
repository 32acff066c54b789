package app.strings;

/**
 * One that trades with players: its name, the trades it offers a player, and a trade that was made.
 */
public interface ClickListener {
    Label getTitle();

    EntryList getSavedStates(Player player);

    void handleEvent(SavedState trade);
}
