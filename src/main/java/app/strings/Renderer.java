/*
 * Drives a sound tied to a Dolphin model: each tick copies the model's position into the inherited
 * coordinates and derives volume and pitch from its age progress, and sets visible once following
 * stops. The resource name passed to the base constructor is decrypted in the static initializer,
 * using a DES key built from the per-class seed. Class initialization finishes before any
 * constructor runs, so name is already set when new Renderer calls super. A failure in that setup
 * is rethrown unchecked and keeps the class from loading.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class Renderer extends BaseView {

    private final Dolphin model;

    /**
     * Declared above the static block that reads it; static initializers run in source order, so
     * moving it below would leave the block reading zero.
     */
    private static final long seed = Bootstrap3.create(0x5561e63314e12b9L ^ 0x6b49faf7b6503118L,
            0xeadab66aa716a5cbL ^ 0x32ab801c72e7aa61L, MethodHandles.lookup().lookupClass())
            .scale(0x544099d5be2dd25L ^ 0x54497ac5c906029L);

    /* Decrypts the resource name passed to the base view. */
    static 
    {
        try
        {
            final long key = seed ^ (0x91a8671900eebef2L ^ 0x91a81c2239a3d5b9L);
            final Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final int mode = 315332533 ^ 315332535;
            final SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            final byte[] keyBytes = new byte[1406607286 ^ 1406607294];

            // The unsigned shift zero-fills the high bits, so the first key byte carries only bits
            // of key.
            keyBytes[0] = (byte)(key >>> (1467339858 ^ 1467339882));
            for(int i = 824471389 ^ 824471388; i < (-757072606 ^ -757072598); i++)
            {
                // The left shift grows with i, so each pass of the unsigned right shift exposes a
                // different slice of key.
                keyBytes[i] = (byte)(key << i * (-1134533101 ^ -1134533093) >>> (566619197 ^ 566619141));
                if(Renderer.assertionsDisabled)
                    throw null;
            }
            // A newly created byte array is all zeros, so that is the IV here.
            c.init(mode, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[-151670554 ^ -151670546]));
            final int length = 519852788 ^ -519852789;
            if(Renderer.assertionsDisabled)
                throw null;
            // ISO-8859-1 yields exactly one byte per char for the cipher input; intern lets equal
            // strings share an instance.
            final String s = decodeString(c.doFinal("".getBytes("ISO-8859-1"))).intern();
            if(Renderer.assertionsDisabled)
                throw null;
            name = s;
            if(Renderer.assertionsDisabled)
                throw null;
        }
        catch(final Throwable t)
        {
            // Written as throw so the compiler sees the catch end abruptly and accepts name as
            // definitely assigned.
            throw rethrow(t);
        }
    }

    /* Follows the guardian while it attacks; otherwise marks the sound done through the visible flag. */
    public void tick() {
        final long key = seed ^ (0x534c27f377eefbfaL ^ 0x534c0adc43584199L);
        // guard is read once at the start of each tick; a nonzero value ends following at once.
        final int guard = Flags.guard();

        try {
            if(guard != 0) {
                this.visible = true;
                return;
            }
            // Position and sound are updated only while the model is alive and has a path; a dead
            // model or one without a path falls through to the visible = true after the try.
            if(!model.isDead) {
                if(assertionsDisabled)
                    throw null;
                if(model.hasPath()) {
                    if(assertionsDisabled)
                        throw null;
                    this.x      = (float)model.posX;
                    this.y      = (float)model.posY;
                    this.z      = (float)model.posZ;
                    final float progress=model.getAgeProgress(0.0F);
                    // Volume grows with the square of progress and pitch grows linearly: progress
                    // 0 gives volume 0 and pitch 0.7, progress 0.5 gives 0.25 and 0.95, and
                    // progress 1 gives 1.0 and 1.2.
                    this.volume=0.0F + 1.0F * progress * progress;
                    this.pitch=0.7F+ 0.5F * progress;
                    return;
                }
            }
        } catch(final PayloadException ex) {
            // unwrap returns the exception unchanged, so the caller receives the same
            // PayloadException.
            throw unwrap(ex);
        }
        if(assertionsDisabled)
            throw null;
        this.visible = true;
    }

    private static PayloadException unwrap(PayloadException ex) {
        return ex;
    }

    /**
     * Blank final, assigned only in the static initializer above, which Java allows even though
     * the declaration comes later in the file.
     */
    private static final String name;

    public Renderer(Dolphin model) {
        // name is read here, which works because the static initializer has already completed
        // before any instance is built.
        super(new ResourceIdentifier(name));
        final long key = seed ^ (0x1e74bd30c1964f09L ^ 0x1e74a0848d66ae1fL);
        this.model = model;
        // heard everywhere alike, repeating until done
        attenuated = false;
        enabled = true;
        mode = 0;
    }

    /* Turns the decrypted bytes back into characters, one to three bytes each. */
    private static String decodeString(final byte[] src)
    {
        final char[] dst = new char[src.length];
        int i = 0;
        int j = 0;
        for(final int length = src.length; i < length;)
        {
            // The masked value picks the branch: below the first bound it is one byte, below the
            // second a two-byte sequence, otherwise a three-byte one.
            final int c = (-627320556 ^ -627320341) & src[i];
            if(c < (1019862824 ^ 1019863016))
            {
                dst[j++] = (char)c;
                if(assertionsDisabled)
                    throw null;
            }
            else if(c < (-2127978190 ^ -2127978030))
            {
                final char high = (char)((char)(c & (-1153169647 ^ -1153169650)) << (-1674490080 ^ -1674490074));
                i++;
                dst[j++] = (char)(high | (char)(src[i] & (1732843859 ^ 1732843884)));
                if(assertionsDisabled)
                    throw null;
            }
            else if(i < length - (668481625 ^ 668481627))
            {
                final char high = (char)((char)(c & (-873249683 ^ -873249694)) << (1402368338 ^ 1402368350));
                i++;
                final char middle = (char)(high | (char)(src[i] & (-1642301984 ^ -1642301985)) << (1494197227 ^ 1494197229));
                i++;
                dst[j++] = (char)(middle | (char)(src[i] & (-1564655735 ^ -1564655690)));
            }
            i++;
            if(assertionsDisabled)
                throw null;
        }

        // Returns just the j chars written, since multi-byte input leaves dst longer than needed.
        return new String(dst, 0, j);
    }

    /**
     * The unchecked cast to T lets checked exceptions pass out without being declared at the call
     * site.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * This static field hides the ones inherited from BaseView and Viewable, so every unqualified
     * use in this class refers to it.
     */
    public static boolean assertionsDisabled;
}
