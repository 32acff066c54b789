package app.strings;

/**
 * One that trades with players: its name, the trades it offers a player, a trade that was made,
 * and who trades with it.
 */
public interface ClickListener {
    Label getTitle();

    EntryList4 getSavedStates(Player player);

    void handleEvent(SavedState trade);

    // The item that the player puts in the first trade slot, as it changes.
    void handleNotice(ItemStack offered);

    // The player trading with it now.
    Player getScene();

    void setScene(Player player);
}
