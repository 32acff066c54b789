/*
 * A particle drawn as a flat textured square that faces the camera, using the particle icon of the
 * item it was built with. The constructor fixes its look and lifetime and clears all motion and
 * gravity, so it stays where it spawned. Each frame, render places it between its previous and
 * current position by partialTicks, makes that point relative to the view, and emits four corners
 * spread along the camera rotation vectors.
 */
package app.strings;

public class BillboardParticle extends Particle {
    public static boolean assertionsDisabled;
    protected BillboardParticle(final World world, final double x, final double y, final double z, final Item item) {
        super(world, x, y, z, 0D, 0D, 0D);
        // The texture is the item renderer's particle icon for the given item, looked up with a
        // second argument of 0.
        setSprite(GameClient.getInstance().getRenderManager().getItemRenderer().getParticleIcon(item, 0));
        // White tint values; render hands these unchanged to setRgbFloat before emitting the
        // corners.
        red = 1.0F;
        green = 1.0F;
        blue = 1.0F;
        // Motion is cleared again after the super call, so whatever the base constructor set, the
        // particle does not drift; with gravity also 0 it never falls.
        motionX = 0D;
        motionY = 0D;
        motionZ = 0D;
        gravity = 0;
        maxAge = (int)((long) 425035248 ^ 425035168);
    }

    @Override
    public int getRenderPass() {
        return (int)((long) 863290726 ^ 863290727);
    }

    @Override
    public void render(final BufferBuilder wr, final Entity2 entity, final float partialTicks, final float rotX,
                       final float rotZ, final float rotYZ, final float rotXY, final float rotXZ) {
        // Texture bounds of the sprite, paired up below as the texture arguments of each corner.
        float f = sprite.getLeft();
        float f1 = sprite.getTop();
        float f2 = sprite.getRight();
        float f3 = sprite.getBottom();
        // Position is blended between ticks and made camera-relative: prevPosX 10, posX 12 and
        // partialTicks 0.25 give 10 + 2 * 0.25 = 10.5, minus viewOffsetX.
        float f4 = (float) (prevPosX + (posX - prevPosX) * partialTicks - viewOffsetX);
        float f5 = (float) (prevPosY + (posY - prevPosY) * partialTicks - viewOffsetY);
        float f6 = (float) (prevPosZ + (posZ - prevPosZ) * partialTicks - viewOffsetZ);
        wr.setRgbFloat(red, green, blue);
        // Half-size of the square; each corner sits 0.5 along both rotation axes from the centre,
        // so the square is one unit across.
        float f7 = 0.5F;
        // Corners go round the square in order (-rotX,-rotXY), (-rotX,+rotXY), (+rotX,+rotXY),
        // (+rotX,-rotXY); the first texture argument is f1 on the -rotX side and f on the +rotX
        // side, the second is f3 on the -rotXY side and f2 on the +rotXY side. Reordering these
        // calls changes the winding and the texture mapping.
        wr.addTexturedQuad((f4 - rotX * f7 - rotXY * f7), (f5 - rotZ * f7), (f6 - rotYZ * f7 - rotXZ * f7), f1, f3);
        wr.addTexturedQuad((f4 - rotX * f7 + rotXY * f7), (f5 + rotZ * f7), (f6 - rotYZ * f7 + rotXZ * f7), f1, f2);
        wr.addTexturedQuad((f4 + rotX * f7 + rotXY * f7), (f5 + rotZ * f7), (f6 + rotYZ * f7 + rotXZ * f7), f, f2);
        wr.addTexturedQuad((f4 + rotX * f7 - rotXY * f7), (f5 - rotZ * f7), (f6 + rotYZ * f7 - rotXZ * f7), f, f3);
    }
}
