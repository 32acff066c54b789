package app.strings;

/**
 * What is drawn over the world while no screen is open; it counts the ticks that its parts fade by.
 */
public class InGameHud extends DrawHelper {
    private int updateCounter;
    private final MessageLog history;

    public InGameHud(GameClient client) {
        this.history = new MessageLog(client);
    }

    // The chat lines shown over the world.
    public MessageLog getHistory() {
        return this.history;
    }

    public void tick() {
        ++this.updateCounter;
    }

    public int getUpdateCounter() {
        return this.updateCounter;
    }

    // The box behind the experience level.
    public static void renderExperienceLevel(int left, int top, int right, int bottom, int color) {
        drawRect(left, top, right, bottom, color);
    }
}
