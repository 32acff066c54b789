package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ChestRenderer2 extends AbstractRenderer {
    private static final long cipherKey = Bootstrap3.create(0xe462eb8e2edca86aL ^ 0xf2916b3a25cd2e9L, 0xc2e80ee74b2972ebL ^ 0x65396748a0eaf4cdL, MethodHandles.lookup().lookupClass()).scale(0x8dad5330950f7b03L ^ 0x8dad31d9ee2b5f57L);

    private static final ResourceIdentifier texture;
    private ModelArmor lidModel = new ModelArmor();
    public static boolean assertionsDisabled;

    public ChestRenderer2() {
    }

    @Override
    public void render(TileEntity entity, double d0, double d1, double d2, float f, int i) {
        this.renderChest((TimedSwitchEntity) entity, d0, d1, d2, f, i);
    }

    public void renderChest(final TimedSwitchEntity tileEntity, final double x, final double y, final double z, final float partialRenderTicks, final int destroyStage) {
        final long cipherKey1 = ChestRenderer2.cipherKey ^ (0x7df750303ad6a09L ^ 0x7df27ee13b47dc7L);
        int facing = 0;
        int state;
        placed: {
            withoutWorld: {
                try {
                    state = tileEntity.hasWorld() ? 1 : 0;
                    if (state == 0) {
                        break withoutWorld;
                    }
                }
                catch (PayloadException ex) {
                    throw wrapException(ex);
                }
                if (assertionsDisabled) {
                    throw null;
                }
                facing = tileEntity.getCachedIndex();
            }
            state = destroyStage;
        }
        textureBound: {
            PayloadException error;
            defaultTexture: {
                destroyTexture: {
                    PayloadException caught;
                    try {
                        if (state < 0) {
                            break defaultTexture;
                        }
                    }
                    catch (PayloadException ex) {
                        try {
                            throw wrapException(ex);
                        }
                        catch (PayloadException inner) {
                            caught = inner;
                            throw wrapException(caught);
                        }
                    }
                    try {
                        if (assertionsDisabled) {
                            throw null;
                        }
                        this.drawBox(boxes[destroyStage]);
                        GlStateManager.matrixMode(5890);
                        GlStateManager.pushMatrix();
                        GlStateManager.scale(4.0f, 4.0f, 1.0f);
                        GlStateManager.translate(0.0625f, 0.0625f, 0.0625f);
                        state = 5888;
                    }
                    catch (PayloadException ex) {
                        caught = ex;
                        throw wrapException(caught);
                    }
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                try {
                    GlStateManager.matrixMode(state);
                    break textureBound;
                }
                catch (PayloadException ex) {
                    error = ex;
                    throw wrapException(error);
                }
            }
            try {
                this.drawBox(ChestRenderer2.texture);
            }
            catch (PayloadException ex) {
                error = ex;
                throw wrapException(error);
            }
            if (assertionsDisabled) {
                throw null;
            }
        }
        GlStateManager.pushMatrix();
        GlStateManager.enableRescaleNormal();
        GlStateManager.color(1.0f, 1.0f, 1.0f, 1.0f);
        GlStateManager.translate((float)x, (float)y + 1.0f, (float)z + 1.0f);
        GlStateManager.scale(1.0f, -1.0f, -1.0f);
        GlStateManager.translate(0.5f, 0.5f, 0.5f);
        // rotation around the y axis chosen from the facing value
        int angle = 0;
        int value;
        int expected;
        checkedTwo: {
            notTwo: {
                try {
                    value = facing;
                    expected = 2;
                    if (value != expected) {
                        break notTwo;
                    }
                }
                catch (PayloadException ex) {
                    throw wrapException(ex);
                }
                if (assertionsDisabled) {
                    throw null;
                }
                angle = 180;
            }
            value = facing;
            expected = 3;
        }
        checkedThree: {
            notThree: {
                try {
                    if (value != expected) {
                        break notThree;
                    }
                }
                catch (PayloadException ex) {
                    throw wrapException(ex);
                }
                if (assertionsDisabled) {
                    throw null;
                }
                angle = 0;
            }
            value = facing;
            expected = 4;
        }
        rotationReady: {
            checkedFour: {
                notFour: {
                    try {
                        if (value != expected) {
                            break notFour;
                        }
                    }
                    catch (PayloadException ex) {
                        throw wrapException(ex);
                    }
                    if (assertionsDisabled) {
                        throw null;
                    }
                    angle = 90;
                }
                try {
                    value = facing;
                }
                catch (PayloadException ex) {
                    throw wrapException(ex);
                }
                expected = 5;
                if (assertionsDisabled) {
                    throw null;
                }
            }
            if (value == expected) {
                angle = -90;
            }
            value = angle;
        }
        GlStateManager.rotate(value, 0.0f, 1.0f, 0.0f);
        GlStateManager.translate(-0.5f, -0.5f, -0.5f);
        final float lid = 1.0f - (tileEntity.prevPower + (tileEntity.power - tileEntity.prevPower) * partialRenderTicks);
        final float lidAngle = 1.0f - lid * lid * lid;
        int mode;
        restored: {
            PayloadException error;
            try {
                this.lidModel.hood.rotateAngleX = -(lidAngle * 3.1415927f / 2.0f);
                this.lidModel.animate();
                GlStateManager.disableRescaleNormal();
                GlStateManager.popMatrix();
                GlStateManager.color(1.0f, 1.0f, 1.0f, 1.0f);
                mode = destroyStage;
                if (mode < 0) {
                    return;
                }
            }
            catch (PayloadException ex) {
                try {
                    throw wrapException(ex);
                }
                catch (PayloadException inner) {
                    error = inner;
                    throw wrapException(error);
                }
            }
            try {
                if (assertionsDisabled) {
                    throw null;
                }
                GlStateManager.matrixMode(5890);
                GlStateManager.popMatrix();
                mode = 5888;
            }
            catch (PayloadException ex) {
                error = ex;
                throw wrapException(error);
            }
            if (assertionsDisabled) {
                throw null;
            }
        }
        GlStateManager.matrixMode(mode);
    }

    private static PayloadException wrapException(final PayloadException e) {
        return e;
    }
    
    private static String decodeBytes(final byte[] bytes) {
        int count = 0;
        final int length;
        final char[] array = new char[length = bytes.length];
        int i = 0;
        while (i < length) {
            final int value;
            if ((value = (255 & bytes[i])) < 192) {
                array[count++] = (char)value;
                if (assertionsDisabled) {
                    throw null;
                }
            }
            else if (value < 224) {
                final char high = (char)((char)(value & 31) << 6);
                i++;
                final char combined = (char)(high | (char)(bytes[i] & 63));
                array[count++] = combined;
                if (assertionsDisabled) {
                    throw null;
                }
            }
            else if (i < length - 2) {
                final char high = (char)((char)(value & 15) << 12);
                i++;
                final char middle = (char)(high | (char)(bytes[i] & 63) << 6);
                i++;
                final char combined = (char)(middle | (char)(bytes[i] & 63));
                array[count++] = combined;
            }
            i++;
            if (assertionsDisabled) {
                throw null;
            }
        }
        return new String(array, 0, count);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
    
    static {
        try {
            // the DES key is taken from the eight bytes of the derived key value
            final long key = cipherKey ^ (0x4077b8ee8f8a0715L ^ 0x4077d848d1b2d96fL);
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            final byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(key >>> 56);
            int index = 1;
            while (index < 8) {
                keyBytes[index] = (byte)(key << index * 8 >>> 56);
                index++;
                if (assertionsDisabled) {
                    throw null;
                }
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            if (assertionsDisabled) {
                throw null;
            }
            final String path = decodeBytes(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
            if (assertionsDisabled) {
                throw null;
            }
            if (assertionsDisabled) {
                throw null;
            }
            texture = new ResourceIdentifier(path);
        }
        catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }
}
