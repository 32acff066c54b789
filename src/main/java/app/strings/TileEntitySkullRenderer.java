/*
 * Renders a skull block. The skull's type picks its texture and model, unless a break stage is
 * given, which binds a destruction texture instead. Its facing places it on the floor or against
 * one of the walls before the model is drawn. render casts the tile entity and passes it to
 * renderTileEntity, which unpacks facing, rotation and type from it for renderSkull. The static
 * initializer builds the four fixed texture locations once, from a decoded string table, and
 * setContext stores the renderer in the public static activeRenderer.
 */
package app.strings;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.minecraft.MinecraftProfileTexture;

import java.lang.invoke.MethodHandles;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class TileEntitySkullRenderer extends AbstractRenderer {
    /**
     * Fixed textures by skull type: type 1, 2 and 4 each have their own, any other type except 3
     * gets defaultTexture, and type 3 uses a player skin chosen at draw time.
     */
    private static final ResourceLocation defaultTexture;
    private static final ResourceLocation typeOneTexture;
    private static final ResourceLocation typeTwoTexture;
    private static final ResourceLocation typeFourTexture;
    /**
     * Assigned only in setContext, so it holds whichever instance had its context set last.
     */
    public static TileEntitySkullRenderer activeRenderer;
    /**
     * Model drawn for every type except 2 and 3, which switch to fallbackModel.
     */
    private final ModelSegment skullModel = new ModelSegment((int)((long)-309063818 ^ -309063818), (int)((long)-1831381902 ^ -1831381902), (int)((long)911200509 ^ 911200445), (int)((long)1457517036 ^ 1457517004));
    /**
     * Assigned in the constructor to a HeadModel; used for types 2 and 3.
     */
    private final ModelSegment fallbackModel;
    /**
     * Class-wide long from Bootstrap3 that the static initializer mixes with constants to get the
     * seed for its cipher key.
     */
    private static final long key;
    
    static {
        // Must run before the try block, since the cipher seed below is derived from this key.
        key = Bootstrap3.forClass(0xd55cb9e1a135025bL ^ 0x6dfc31e1612d9f6aL, 0xbea2628a7e6bbdL ^ 0x3bf978633daf95d6L, MethodHandles.lookup().lookupClass()).keyFor(0xf19950782fff5000L ^ 0xf199b4e286a82b22L);
        try {
            final long seed = TileEntitySkullRenderer.key ^ (0x3dd57385e49c7e1fL ^ 0x3dd56c6307e4518cL);
            final Cipher instance = Cipher.getInstance("");
            final int opmode = (int)((long)1136479795 ^ 1136479793);
            final SecretKeyFactory instance3 = SecretKeyFactory.getInstance("DES");
            final byte[] array = new byte[(int)((long)-547339778 ^ -547339786)];
            // The key bytes are cut from the seed by shifts: the first from its high end, each
            // later one from a shift that grows with the index.
            array[(int)((long)1940888168 ^ 1940888168)] = (byte)(seed >>> (int)((long)1317065364 ^ 1317065388));
            for (int i = (int)((long)-107083650 ^ -107083649); i < (int)((long)1402506692 ^ 1402506700); ++i) {
                array[i] = (byte)(seed << i * (int)((long)2111645441 ^ 2111645449) >>> (int)((long)-2032261431 ^ -2032261391));
            }
            instance.init(opmode, instance3.generateSecret(new DESKeySpec(array)), new IvParameterSpec(new byte[(int)((long)1670754603 ^ 1670754595)]));
            final String[] array2 = new String[(int)((long)-1381870317 ^ -1381870313)];
            int len = (int)((long)1659185918 ^ 1659185918);
            String substring = "";
            int length = "".length();
            int n4 = (int)((long)249291182 ^ 249291142);
            int n = (int)((long)1821894745 ^ -1821894746);
            // Each chunk is prefixed by its length; the second source is read after the first one is used up
            decode:
            while (true) {
                ++n;
                String substring2 = substring.substring(n, n + n4);
                int n5 = (int)((long)1599419852 ^ -1599419853);
                while (true) {
                    final String intern = bytesToString(instance.doFinal(substring2.getBytes(""))).intern();
                    switch (n5) {
                        case 0: {
                            // Each decoded chunk is interned and stored in the order it is read,
                            // and the texture fields below pick their strings by that position.
                            array2[len++] = intern;
                            if ((n += n4) < length) {
                                n4 = substring.charAt(n);
                                break;
                            }
                            break decode;
                        }
                        default: {
                            array2[len++] = intern;
                            if ((n += n4) < length) {
                                n4 = substring.charAt(n);
                                continue decode;
                            }
                            // Once the first source is used up, decoding moves on to the second
                            // one with a fresh length and position.
                            substring = "";
                            length = "".length();
                            n4 = (int)((long)2110423557 ^ 2110423605);
                            n = (int)((long)-737929112 ^ 737929111);
                            break;
                        }
                    }
                    ++n;
                    substring2 = substring.substring(n, n + n4);
                    n5 = (int)((long)-1765016264 ^ -1765016264);
                }
            }
            final String[] array3 = array2;
            // These indices must match the order the chunks were decoded in; a reordered table
            // would give each type a different path.
            defaultTexture = new ResourceLocation(array3[(int)((long)-1874486483 ^ -1874486484)]);
            typeOneTexture = new ResourceLocation(array3[(int)((long)-1151899770 ^ -1151899772)]);
            typeTwoTexture = new ResourceLocation(array3[(int)((long)-1324571179 ^ -1324571179)]);
            typeFourTexture = new ResourceLocation(array3[(int)((long)-173539354 ^ -173539355)]);
        }
        catch (Throwable t) {
            // rethrow throws the original Throwable, so a failure here still surfaces as the class
            // failing to initialize.
            throw rethrow(t);
        }
    }
    
    /**
     * Reads each char from one, two or three bytes, chosen by the range of the lead byte, so the
     * returned string can be shorter than the byte array. A three-byte lead with too few bytes
     * left is skipped instead of being read past the end.
     */
    private static String bytesToString(byte[] bytes) {
        int n = (int)((long)-1764560615 ^ -1764560615);
        final int length;
        char[] value = new char[length = bytes.length];
        int n2 = (int)((long)1259834480 ^ 1259834480);
        while (n2 < length) {
            int n3;
            if ((n3 = (int)((long)1749799043 ^ 1749799036) & bytes[n2]) < (int)((long)-1396613338 ^ -1396613146)) {
                value[n++] = (char)n3;
            }
            else if (n3 < (int)((long)-1271097748 ^ -1271097716)) {
                char c = (char)((char)(n3 & (int)((long)1124566758 ^ 1124566777)) << (int)((long)1186158477 ^ 1186158475));
                n2++;
                char c2 = (char)(c | (char)(bytes[n2] & (int)((long)344872795 ^ 344872804)));
                value[n++] = c2;
            }
            else if (n2 < length - (int)((long)-81030595 ^ -81030593)) {
                char c = (char)((char)(n3 & (int)((long)-1719705587 ^ -1719705598)) << (int)((long)-1717351632 ^ -1717351620));
                n2++;
                char c2 = (char)(c | (char)(bytes[n2] & (int)((long)-1346114652 ^ -1346114661)) << (int)((long)-1876023689 ^ -1876023695));
                n2++;
                char c3 = (char)(c2 | (char)(bytes[n2] & (int)((long)-1031259542 ^ -1031259563)));
                value[n++] = c3;
            }
            n2++;
        }
        return new String(value, (int)((long)-168703643 ^ -168703643), n);
    }
    
    @Override
    public void setContext(final RenderContext2 renderContext2) {
        // super runs first, and then this instance becomes activeRenderer.
        super.setContext(renderContext2);
        app.strings.TileEntitySkullRenderer.activeRenderer = this;
    }
    
    @Override
    public void render(final TileEntity tileEntity, final double n, final double n2, final double n3, final float n4, final int n5) {
        // A tile entity that is not an OwnerProfile fails this cast with a ClassCastException.
        this.renderTileEntity((OwnerProfile)tileEntity, n, n2, n3, n4, n5);
    }
    
    public void renderTileEntity(final OwnerProfile tileEntitySkull, final double n, final double n2, final double n3, final float n4, final int n5) {
        // Facing comes from the low bits of the metadata, the rotation from getVersion scaled and
        // divided by 16.0, and the type from getMode.
        this.renderSkull((float)n, (float)n2, (float)n3, Direction.fromIndex(tileEntitySkull.getMetadata() & (int)((long)1371264676 ^ 1371264675)), tileEntitySkull.getVersion() * (int)((long)-1424305808 ^ -1424306152) / 16.0f, tileEntitySkull.getMode(), tileEntitySkull.getProfile(), n5);
    }
    
    /**
     * n, n2 and n3 are the position, n4 the rotation, n5 the type and n6 the break stage; a
     * negative n6 means no stage.
     */
    public void renderSkull(final float n, final float n2, final float n3, final Direction direction, final float n4, final int n5, final GameProfile gameProfile, int n6) {
        long methodKey = TileEntitySkullRenderer.key ^ (0x90108b6a1d4d8250L ^ 0x9010b5dae7f76212L);
        ModelSegment activeModel = this.skullModel;
        // Only a floor skull or a NORTH-facing one keeps the given rotation; the other wall
        // facings overwrite it with a fixed angle.
        float n7 = n4;
        if (n6 >= 0) {
            this.drawBox(boxes[n6]);
            // Saves a matrix under one mode, stretches it by 4 and 2 and offsets it, then switches
            // the mode back; the block after the model is drawn pops it again.
            GlState.matrixMode((int)((long)1886146054 ^ 1886148868));
            GlState.pushMatrix();
            GlState.scale(4.0f, 2.0f, 1.0f);
            GlState.translate(0.0625f, 0.0625f, 0.0625f);
            GlState.matrixMode((int)((long)-710064765 ^ -710061437));
        }
        else {
            switch (n5) {
                case 1: {
                    this.drawBox(TileEntitySkullRenderer.typeOneTexture);
                    break;
                }
                case 2: {
                    this.drawBox(TileEntitySkullRenderer.typeTwoTexture);
                    activeModel = this.fallbackModel;
                    break;
                }
                case 3: {
                    activeModel = this.fallbackModel;
                    // Kept as the texture when there is no profile.
                    ResourceIdentifier resourceLocation = Codec.getPrimary();
                    if (gameProfile != null) {
                        final GameClient minecraft = GameClient.getInstance();
                        final Map textures = minecraft.getSkinManager().getTextures(gameProfile);
                        // A profile whose textures include a skin uses that skin; otherwise
                        // Codec.selectFor picks from the profile's id.
                        if (textures.containsKey(MinecraftProfileTexture.Type.SKIN)) {
                            resourceLocation = minecraft.getSkinManager().getTexture((MinecraftProfileTexture)textures.get(MinecraftProfileTexture.Type.SKIN), MinecraftProfileTexture.Type.SKIN);
                        }
                        else {
                            // a profile without an id (a name alone) gets the id its name gives
                            resourceLocation = Codec.selectFor(gameProfile.getId() != null ? gameProfile.getId() : java.util.UUID.nameUUIDFromBytes(gameProfile.getName().getBytes(java.nio.charset.StandardCharsets.UTF_8)));
                        }
                    }
                    this.drawBox(resourceLocation);
                    break;
                }
                case 4: {
                    this.drawBox(TileEntitySkullRenderer.typeFourTexture);
                    break;
                }
                default: {
                    this.drawBox(TileEntitySkullRenderer.defaultTexture);
                    break;
                }
            }
        }
        // Holds the head's placement and is popped right after the model draws, so the translate
        // does not carry into later draws.
        GlState.pushMatrix();
        GlState.disableCull();
        // A floor skull sits at the centre of the block. Wall skulls are raised 0.25 and placed
        // 0.26 from one side, for example NORTH at z + 0.74.
        if (direction == Direction.UP) {
            GlState.translate(n + 0.5f, n2, n3 + 0.5f);
        }
        else {
            switch (direction) {
                case NORTH: {
                    GlState.translate(n + 0.5f, n2 + 0.25f, n3 + 0.74f);
                    break;
                }
                case SOUTH: {
                    GlState.translate(n + 0.5f, n2 + 0.25f, n3 + 0.26f);
                    n7 = 180.0f;
                    break;
                }
                case WEST: {
                    GlState.translate(n + 0.74f, n2 + 0.25f, n3 + 0.5f);
                    n7 = 270.0f;
                    break;
                }
                // Any facing other than UP, NORTH, SOUTH or WEST lands here and turns 90 degrees.
                default: {
                    GlState.translate(n + 0.26f, n2 + 0.25f, n3 + 0.5f);
                    n7 = 90.0f;
                    break;
                }
            }
        }
        final float n9 = 0.0625f;
        GlState.enableRescaleNormal();
        // Flips X and Y; rescale normal, enabled just before, keeps lighting normals at unit
        // length under this scale.
        GlState.scale(-1.0f, -1.0f, 1.0f);
        GlState.enableAlpha();
        // The model gets no entity, only the yaw n7 and the scale n9; every other angle is zero.
        activeModel.render((Entity2)null, 0.0f, 0.0f, 0.0f, n7, 0.0f, n9);
        GlState.popMatrix();
        // Without a break stage nothing was pushed under the other mode, so there is nothing to
        // pop.
        if (n6 < 0) {
            return;
        }
        GlState.matrixMode((int)((long)668546250 ^ 668541896));
        GlState.popMatrix();
        GlState.matrixMode((int)((long)-1880500723 ^ -1880506099));
    }
    
    public TileEntitySkullRenderer() {
        this.fallbackModel = new HeadModel();
    }
    
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        throw (T) t;
    }
}
