package app.strings;

import javax.vecmath.Q;

/** Makes block models in code: a full cube with one sprite of the block atlas on every side. */
public class ModelFactory {
    private static final QuadBaker baker = new QuadBaker();

    /** The cube with the named sprite; a tint index of -1 leaves its faces uncoloured. */
    public static Resolver2 createNamed(String spriteName, int tintIndex) {
        TileLayer sprite = GameClient.getInstance().getTextureMap().resolveName(spriteName);
        Builder3 builder = new Builder3(true, true, FallbackSource.EMPTY);
        Q from = new Q(0.0F, 0.0F, 0.0F);
        Q to = new Q(16.0F, 16.0F, 16.0F);
        for (Direction side : Direction.values()) {
            Descriptor2 face = new Descriptor2(side, tintIndex, spriteName, new RingBuffer2(new float[]{0.0F, 0.0F, 16.0F, 16.0F}, 0));
            builder.addRule(side, baker.bakeQuad(from, to, face, sprite, side, Baker.X0_Y0, null, false, true));
        }
        return builder.setPolicy(sprite).build();
    }
}
