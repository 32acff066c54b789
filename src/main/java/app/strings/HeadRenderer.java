/*
 * Renders a Squid-typed entity with a humanoid model and three layers (armor using two biped
 * models, held items, and a skull on the head), all sharing one texture decrypted at class
 * initialization. The static block derives a long key from Bootstrap3, builds a
 * DES/CBC/PKCS5Padding cipher, decrypts one byte string, decodes it with decodeBytes and wraps it
 * in texture. Both isRenderable and shouldRenderName go through isVisible, which returns the
 * entity's isInvisible result, and the death-rotation hook turns the model about the Y axis.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class HeadRenderer extends LivingEntityRenderer
{
    /**
     * Set once in the static block and returned by getTextureFor for every entity.
     */
    public static final ResourceIdentifier texture;
    public static boolean assertionsDisabled;
    static {
        try {
            // Seed, scale and final XOR are folded into one expression that yields the DES key
            // material.
            final long key = Bootstrap3.create(0xd802fbe39b0d347eL ^ 0xb8c3eb6a8bc92460L, 0x1c96f8b0a546ef32L ^ 0xb87ced1133d80eb2L, MethodHandles.lookup().lookupClass()).scale(0xe6042605f8a25fbaL ^ 0xe6044bc3ddffe954L) ^ (0x6379f4bd828811dbL ^ 0x63799c968c59126dL);
            Cipher cipherInstance;
            final Cipher cipher = cipherInstance = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final int mode = -1589005818 ^ -1589005820;
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            final byte[] keyBytes = new byte[-2105543514 ^ -2105543506];
            keyBytes[0] = (byte)(key >>> (-2101341467 ^ -2101341475));
            int keyIndex = 777853733 ^ 777853732;
            while (keyIndex < (-1478210219 ^ -1478210211)) {
                // Same byte-slicing as the loop above it: one byte of the long per index.
                keyBytes[keyIndex] = (byte)(key << keyIndex * (1842156956 ^ 1842156948) >>> (-613172435 ^ -613172459));
                ++keyIndex;
                if (assertionsDisabled) {
                    throw null;
                }
            }
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[1572139767 ^ 1572139775]));
            final int state = -1827444124 ^ 1827444123;
            if (assertionsDisabled) {
                throw null;
            }
            // ISO-8859-1 maps each char to exactly one byte, so the ciphertext bytes match the
            // string's chars one for one.
            final String decoded = decodeBytes(cipherInstance.doFinal("".getBytes("ISO-8859-1"))).intern();
            if (assertionsDisabled) {
                throw null;
            }
            final String textureName = decoded;
            if (assertionsDisabled) {
                throw null;
            }
            texture = new ResourceIdentifier(textureName);
        }
        catch (final Throwable t) {
            // Any failure becomes the class's initialization error through rethrow.
            throw rethrow(t);
        }
    }
	
	private static String decodeBytes( final byte[] bytes )
	{
		char[] charArray = new char [ bytes.length ];
		int offset = 422678970 ^ 422678970;
		// loop over the encoded characters in chunks of either 1, 2 or 3 bytes; constructing the decoded
		// characters from these chunks.
		for ( int i = 306831722 ^ 306831722,
			 n = bytes.length; i < n; i++ ) {
			if ( ( bytes[ i ] & (-1786795768 ^ -1786795529) ) < (-2001036930 ^ -2001036866) ) {

				// fast path-- a 1-byte encoded group
				charArray[ offset++ ] = (char) ( bytes[ i ] & (-1786795768 ^ -1786795529) );
				if ( assertionsDisabled ) {
					throw null;
				}
			} else if ( ( bytes[ i ] & (-1786795768 ^ -1786795529) ) < (1508133032 ^ 1508132936) ) {

				// common path-- a 2-byte encoded group
				charArray[ offset++ ] =
					(char) ( ( ( bytes[ i ] & (326959254 ^ 326959241) ) << (944172874 ^ 944172876) ) |
							 ( bytes[ ++i ] & (1810749363 ^ 1810749324) ) );
				if ( assertionsDisabled ) {
					throw null;
				}
			} else {

				// A three-byte group is read only when enough bytes remain after i; otherwise the
				// trailing lead byte is dropped.
				if ( i < n - (606843794 ^ 606843792) ) {

					// slow path-- a 3-byte encoded group
					charArray[ offset++ ] =
						(char) ( ( ( bytes[ i ] & (-1590160339 ^ -1590160350) ) << (378361322 ^ 378361318) ) |
								 ( ( bytes[ ++i ] & (696877427 ^ 696877388) ) << (563725004 ^ 563725002) ) |
								 ( bytes[ ++i ] & (-1497815664 ^ -1497815633) ) );
				} else {

										/* this would indicate an invalid encoded string. ignore extra character. */
				}
			}
			if ( assertionsDisabled ) {
				throw null;
			}
		}

		return new String( charArray, 713350919 ^ 713350919, offset );
	}

	@Override protected ResourceIdentifier getEntityTexture( final Entity2 entity )
	{
		return getTextureFor( (Squid)entity );
	}

    public HeadRenderer(final EntityRenderManager entityRenderManager) {
        // A zero shadow size is passed, so no shadow is drawn for this entity.
        super(entityRenderManager, new ModelHumanoid(), 0.0f);
        addLayer(new ArmorLayerRenderer(this) {
            @Override
            protected void initModels() {
                // The armor layer gets two biped models built with different sizes, 0.5f for
                // altModel and 1.0f for normalModel.
                this.altModel = new ModelBiped(0.5f);
                this.normalModel = new ModelBiped(1.0f);
            }
        });
        addLayer(new ItemHoldRenderer(this));
        // The skull layer is bound to the humanoid model's head part.
        addLayer(new SkullItemLayer(this.getModelTyped().head));
    }
	
	@Override public ModelBase getRenderer()
	{
		return this.getModelTyped();
	}

	@Override protected boolean isRenderable( final Entity2 entity )
	{
		return isVisible( (Squid)entity );
	}

    protected boolean isVisible(final Squid squid) {
        // Both renderability and name display follow this value.
        return squid.isInvisible();
    }

	@Override protected boolean shouldRenderName( final LivingEntity entity )
	{
		final Squid livingEntity = (Squid)entity;
		return isVisible( livingEntity );
	}

    protected ResourceIdentifier getTextureFor(final Squid squid) {
        return HeadRenderer.texture;
    }

    public ModelHumanoid getModelTyped() {
        return (ModelHumanoid) super.getRenderer();
    }

    protected void rotateHead(final Squid squid, final float progress, final float rotationYaw, final float partialTicks) {
        // Only yaw is used: yaw 90 gives a 90 degree turn about the Y axis; progress and
        // partialTicks are ignored.
        GlStateManager.rotate(180.0f - rotationYaw, 0.0f, 1.0f, 0.0f);
    }

    @Override
    protected void applyDeathRotation(final LivingEntity entity, final float progress, final float rotationYaw, final float partialTicks) {
        rotateHead((Squid)entity, progress, rotationYaw, partialTicks);
    }

    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        // The erased cast lets any Throwable, checked or not, leave the static block without being
        // wrapped.
        throw (T) thrown;
    }
}
