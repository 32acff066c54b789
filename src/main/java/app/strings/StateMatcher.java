/*
 * Keeps a symmetric yes/no relation between Direction values in one BitSet, with one bit per
 * ordered pair at index first.ordinal() + second.ordinal() * stateCount. The static initializer
 * sets key, marker and stateCount before any instance exists, and the constructor sizes the BitSet
 * from stateCount. setRelated and relateAll write both orderings of a pair, so isRelated gives the
 * same answer either way round. toString renders the relation as a grid of Direction initials.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.BitSet;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class StateMatcher
{
    private static final long key;
    private static final String marker;
    private static boolean assertionsOff;


    /**
     * Assigned in the static initializer to the number of Direction constants, so it is fixed
     * before any constructor or index calculation uses it.
     */
    private static final int stateCount;
    /**
     * If there were six directions, the pair (2, 1) would live at bit 2 + 1 * 6 = 8.
     */
    private final BitSet relations;

    public boolean isRelated(final Direction direction, final Direction direction1)
    {
        // Reads a single bit; symmetry is not checked here, because every writer sets both
        // orderings.
        return this.relations.get(direction.ordinal() + direction1.ordinal() * StateMatcher.stateCount);
    }

    public void relateAll(final Set set)
    {
        final long key = StateMatcher.key ^ 0xC910994B1B96D6C0L ^ 0xC910D91FC39F7727L;
        // The unchecked casts mean a non-Direction element fails with ClassCastException. Every
        // pair is related, including each direction with itself, and an empty set changes nothing.
        for (final Direction direction : (Set<Direction>) set) {
            for (final Direction direction2 : (Set<Direction>) set) {
                this.setRelated(direction, direction2, true);
            }
        }
    }

    public void fillAll(final boolean b) {
        // BitSet.size() is the storage size in bits and can exceed stateCount squared, so this
        // range covers every pair bit and any spare bits too.
        this.relations.set(0, this.relations.size(), b);
    }

    public void setRelated(final Direction direction, final Direction direction2, final boolean b) {
        // Both orderings are written so that isRelated stays symmetric; when both arguments are
        // the same direction, the same bit is simply set twice.
        this.relations.set(direction.ordinal() + direction2.ordinal() * StateMatcher.stateCount, b);
        this.relations.set(direction2.ordinal() + direction.ordinal() * StateMatcher.stateCount, b);
    }

    // Prints the relation matrix: a header row of initials, then one row per direction.
    @Override
    public String toString() {
        final long key = StateMatcher.key ^ 0xE5D2130314C0469L ^ 0xE5D67917A30DD95L;
        // When this flag is nonzero, each loop below stops early, and the row loop returns after
        // appending the first row's initial.
        final int w = Flags.controlFlag();
        final StringBuilder sb = new StringBuilder();
        // The leading space lines the header up over the column of row initials.
        sb.append(' ');
        final Direction[] values = Direction.values();
        int i = 0;
        int length = values.length;
        header: {
            while (i < length) {
                final Direction direction = values[i];
                sb.append(' ');
                sb.append(direction.toString().toUpperCase().charAt(0));
                ++i;
                if (w != 0) {
                    break header;
                }
            }
            sb.append('\n');
        }
        final Direction[] values2 = Direction.values();
        int j = 0;
        int length2 = values2.length;
        while (j < length2) {
            final Direction direction2 = values2[j];
            sb.append(direction2.toString().toUpperCase().charAt(0));
            if (w != 0) {
                return sb.toString();
            }
            int k = 0;
            int length3 = values2.length;
            while (k < length3) {
                final Direction direction3 = values2[k];
                // Diagonal cells show the marker string instead of a Y/n answer.
                if (direction2 == direction3) {
                    sb.append(StateMatcher.marker);
                }
                else {
                    sb.append(' ').append(this.isRelated(direction2, direction3) ? 'Y' : 'n');
                }
                ++k;
                if (w != 0) {
                    break;
                }
            }
            sb.append('\n');
            ++j;
            if (w != 0) {
                break;
            }
        }
        return sb.toString();
    }

    static {
        // The class key must be computed first, because the marker decryption below derives its
        // key from it.
        key = Bootstrap3.create(0x21973BBF6CD73F84L ^ 0x8B93E5DF2153EFCAL,
                0x62F796720DAE6EB2L ^ 0x536DBDC5F36DD7F9L, MethodHandles.lookup().lookupClass()).scale(0xC752810EBBE374AAL
                ^ 0xC7521B431822651AL);
        // Decrypts the diagonal marker with a DES key derived from the class key.
        try {
            final long n = StateMatcher.key ^ 0x1FF7866611C8640FL ^ 0x1FF7A886721D46A8L;
            final Cipher instance;
            instance = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final int cipherMode = (int)(854210430L ^ 854210428L);
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // The DES key bytes are cut from n by shifting, so the key material depends only on
            // the class key.
            final byte[] array1 = new byte[(int)(-646799590L ^ -646799598L)];
            array1[(int)(-747385299L ^ -747385299L)] = (byte)(n >>> (int)(1110084003L ^ 1110083995L));
            for (int i = (int)(-161924424L ^ -161924423L); i < (int)(349068076L ^ 349068068L); ++i) {
                array1[i] = (byte)(n << i * (int)(978188368L ^ 978188376L) >>> (int)(1709076138L ^ 1709076114L));
            }
            final SecretKey generateSecret;
            generateSecret = keyFactory.generateSecret(new DESKeySpec(array1));
            final IvParameterSpec iv;
            iv = new IvParameterSpec(new byte[(int)(1121925982L ^ 1121925974L)]);
            instance.init(cipherMode, generateSecret, iv);
            final String unpackChars;
            unpackChars = unpackChars(instance.doFinal("".getBytes("ISO-8859-1")));
            marker = unpackChars.intern();
            // Because stateCount is assigned inside the try, any failure here aborts class
            // initialization and leaves the class unusable.
            stateCount = Direction.values().length;
        }
        catch (final Throwable cause) {
            // Written as a throw so the compiler treats this path as ending abruptly, which keeps
            // the final fields definitely assigned.
            throw rethrow(cause);
        }
    }

    public StateMatcher() {
        // Holds stateCount squared bits, one per ordered pair, and all of them start false,
        // meaning unrelated.
        this.relations = new BitSet(StateMatcher.stateCount * StateMatcher.stateCount);
    }

    // Decodes one-, two- and three-byte encoded characters into a string.
    private static String unpackChars(final byte[] array) {
        int n = (int)(-645142082L ^ -645142082L);
        final int length;
        final char[] array2;
        length = array.length;
        array2 = new char[length];
        for (int i = (int)(-360388061L ^ -360388061L); i < length; ++i) {
            // Each lead byte is masked to an unsigned value, and its range decides how many
            // following bytes are folded into one char.
            final int n3 = (int)(1343541332L ^ 1343541419L) & array[i];
            if (n3 < (int)(469701514L ^ 469701450L)) {
                array2[n++] = (char)n3;
            }
            else if (n3 < (int)(1328484582L ^ 1328484358L)) {
                array2[n++] = (char)((char)(n3 & (int)(83826628L ^ 83826651L)) << (int)(-385441278L ^ -385441276L) | (char)(array[++i] & (int)(-786990779L ^ -786990726L)));
            }
            else if (i < length - (int)(1232450709L ^ 1232450711L)) {
                array2[n++] = (char)((char)(n3 & (int)(1945576245L ^ 1945576250L)) << (int)(33457880L ^ 33457876L) | (char)(array[++i] & (int)(717295614L ^ 717295553L)) << (int)(1426524009L ^ 1426524015L) | (char)(array[++i] & (int)(8157473L ^ 8157470L)));
            }
        }
        // Only the n chars actually written are kept, so multi-byte sequences shorten the result.
        return new String(array2, (int)(757061883L ^ 757061883L), n);
    }

    // Rethrows any throwable unchanged, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable propagates unchanged
        // even when it is a checked exception.
        throw (T) thrown;
    }
}
