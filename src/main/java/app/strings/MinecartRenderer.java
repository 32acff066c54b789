/*
 * Renders a TargetingMob with a PlayerModel2 plus a held-item layer and an item-frame layer. Each
 * of the three inherited render entry points casts its entity and funnels into renderWithJitter.
 * That method sets the model's pose flags and nudges an angry entity sideways before handing off
 * to the superclass render. The single texture identifier is built once, when the class
 * initializes, by DES-decrypting bytes with a key taken from sessionKey and turning the plaintext
 * into a string with decodeString.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class MinecartRenderer extends EntityRenderer {
    /**
     * Static initializers run in textual order, so this value is computed before the static block
     * at the end of the class reads it to build the decryption key.
     */
    private static final long sessionKey = Bootstrap3.forClass(0x818416ee1bee01bbL ^ 0x55c1a5b2c6f977daL,
            0x3af34445f2018de6L ^ 0xb3c1563bb75f5085L, MethodHandles.lookup().lookupClass())
            .derive(0xe5e81160734bb3f0L ^ 0xe5e88b5a86914f8bL);
    public static boolean assertionsDisabled;
    private Random random = new Random();
    /**
     * Field initializers run after the super constructor returns, so this cast sees the model the
     * superclass holds by then; it must be a PlayerModel2 or construction fails with a
     * ClassCastException.
     */
    private PlayerModel2 model = (PlayerModel2) this.getRenderer();
    private static final ResourceIdentifier texture;

    public MinecartRenderer(EntityRenderManager manager) {
        super(manager, new PlayerModel2(0.0F), 0.5F);
        this.addLayer(new HeldItemRenderer2(this));
        this.addLayer(new ItemFrameRenderer2(this));
    }

    public void renderWithJitter(TargetingMob entity, double x, double y, double z, float entityYaw, float partialTicks) {
        int flag = Flags.skipFlag();
        // The crouching pose is on whenever the block behind the main-hand item has a material
        // other than Material.lenientDefault.
        boolean crouching = entity.getMainHandItem().getBlock().getMaterial() != Material.lenientDefault;
        if (crouching && assertionsDisabled) {
            throw null;
        }
        this.model.crouching = crouching;
        this.model.raised = entity.isAngry();

        // When Flags.skipFlag() returns nonzero, the model flags above are still updated but
        // nothing is drawn for this call.
        if (flag != 0) {
            return;
        }
        if (entity.isAngry()) {
            if (assertionsDisabled) {
                throw null;
            }
            // Gaussian noise with a standard deviation of 0.02 is added to x and z on every frame,
            // so an angry entity appears to shiver in place while y stays fixed.
            double t = 0.02D;
            x += random.nextGaussian() * t;
            z += random.nextGaussian() * t;
        }

        super.render(entity, x, y, z, entityYaw, partialTicks);
    }

    @Override
    public void render(Creature entity, double x, double y, double z, float yaw, float partialTicks) {
        // Each override casts to TargetingMob, so passing any other entity type throws
        // ClassCastException.
        this.renderWithJitter((TargetingMob) entity, x, y, z, yaw, partialTicks);
    }

    /**
     * Decodes a UTF-8-style byte sequence into chars. A byte below 0xC0 becomes one char as is, a
     * 0xC0–0xDF lead takes five bits plus six from the next byte, and a 0xE0+ lead takes four bits
     * plus two six-bit continuations. For example, 0xC3 0xA9 gives (0x03<<6)|0x29 = 0xE9. A
     * two-byte lead must be followed by another byte, or the array read overflows.
     */
    private static String decodeString(byte[] bytes) {
        int count = 0;
        int length = bytes.length;
        char[] cs = new char[length];
        for (int i = 0; i < length; i++) {
            int value = bytes[i] & 0xFF;
            if (value < 0xC0) {
                cs[count++] = (char) value;
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (value < 0xE0) {
                cs[count++] = (char) (((char) (value & 0x1F) << 6) | ((char) ((bytes[++i] & 0x3F))));
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (i < (length - 2)) {
                cs[count++] = (char) (((char) (value & 0x0F) << 12) | ((char) (bytes[++i] & 0x3F) << 6) | ((char) (bytes[++i] & 0x3F)));
            }
            if (assertionsDisabled) {
                throw null;
            }
        }
        return new String(cs, 0, count);
    }

    @Override
    protected ResourceIdentifier getTexture(Entity2 entity) {
        return this.getTexture((TargetingMob) entity);
    }

    @Override
    public void render(Entity2 entity, double x, double y, double z, float yaw, float partialTicks) {
        this.renderWithJitter((TargetingMob) entity, x, y, z, yaw, partialTicks);
    }

    @Override
    public void doRender(LivingEntity entity, double x, double y, double z, float yaw, float partialTicks) {
        this.renderWithJitter((TargetingMob) entity, x, y, z, yaw, partialTicks);
    }

    protected ResourceIdentifier getTexture(TargetingMob entity) {
        return texture;
    }

    // Decrypts the texture path with a key derived from the session key
    static {
        try {
            // The eight key bytes are the seed's bytes from most significant down, so seed
            // 0x0102030405060708 yields the key 01 02 03 04 05 06 07 08.
            long seed = sessionKey ^ 0x6CD37B7E1E56L;
            Cipher cipher0 = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int num = 2;
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            byte[] key = new byte[8];
            key[0] = (byte) (seed >>> 56);
            for (int i = 1; i < 8; i++) {
                key[i] = (byte) (seed << i * 8 >>> 56);
                if (assertionsDisabled) {
                    throw null;
                }
            }

            // Mode 2 is Cipher.DECRYPT_MODE, and the IV is eight zero bytes, so decryption must
            // match an encryption done with the same zero IV.
            cipher0.init(num, factory.generateSecret(new DESKeySpec(key)), new IvParameterSpec(new byte[8]));
            if (assertionsDisabled) {
                throw null;
            }
            String path = decodeString(cipher0.doFinal("".getBytes("ISO-8859-1"))).intern();
            if (assertionsDisabled) {
                throw null;
            }
            if (assertionsDisabled) {
                throw null;
            }
            texture = new ResourceIdentifier(path);
        } catch (Throwable e) {
            // Rethrows any checked crypto or encoding exception unchanged; escaping a static
            // initializer, it makes the JVM fail this class's initialization with
            // ExceptionInInitializerError.
            throw sneakyThrow(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
