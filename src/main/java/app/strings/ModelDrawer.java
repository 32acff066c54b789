package app.strings;

/**
 * Stand-in for the player-items drawer: the extra model parts that some players wear are listed
 * by a configuration server that this client does not reach, so no player has any and nothing is
 * drawn.
 */
public class ModelDrawer {
    public static void draw(QuadrupedModel model, Entity2 entity, float scale, float partialTicks) {
    }
}
