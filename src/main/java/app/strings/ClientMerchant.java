package app.strings;

/**
 * The trader of a trading window on the client: it holds the offers that the server sends for the
 * window; the trades themselves are made on the server.
 */
public class ClientMerchant implements ClickListener {
    private final Player player;
    private final Label title;
    private EntryList4 offers;

    public ClientMerchant(Player player, Label title) {
        this.player = player;
        this.title = title;
    }

    @Override
    public Label getTitle() {
        return this.title;
    }

    @Override
    public EntryList4 getSavedStates(Player player) {
        return this.offers;
    }

    public void setSavedStates(EntryList4 offers) {
        this.offers = offers;
    }

    // A trade made counts as a use, as the server counts it.
    @Override
    public void handleEvent(SavedState trade) {
        trade.advance();
    }

    @Override
    public void handleNotice(ItemStack offered) {
    }

    @Override
    public Player getScene() {
        return this.player;
    }

    @Override
    public void setScene(Player player) {
    }
}
