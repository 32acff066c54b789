/*
 * Holds one label text that is decrypted with DES in CBC mode while the class initializes and is
 * then returned unchanged by formatText. The static block first asks Bootstrap3 for a per-class
 * seed and mixes it into a 64-bit key value. It spreads that value into DES key bytes, decrypts an
 * ISO-8859-1 byte string and rebuilds chars from the plaintext with decodeBytes, interning the
 * result. Any throwable in that block is rethrown without wrapping, so a failed decryption
 * surfaces as a failed initialization of the class.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

// Label whose text is DES/CBC-decrypted once at class initialization
final class EmptyLabel extends LabelInfo {
    /**
     * 64-bit seed obtained from Bootstrap3 for this class; the DES key is computed from it, so it
     * has to be assigned before the try block runs.
     */
    private static final long seedKey;
    /**
     * Interned plaintext assigned exactly once in the static block; if decryption fails, the class
     * never finishes initializing and this field is never read.
     */
    private static final String emptyString;

    /**
     * Public and non-final, so it stays false unless code outside this class assigns it; once it
     * is true, each throw null checkpoint in this class raises NullPointerException.
     */
    public static boolean assertionsDisabled;
    static {
        // The current class is passed to Bootstrap3, so the seed and every key derived from it are
        // tied to EmptyLabel.
        seedKey = Bootstrap3.forClass(
          0x877ec0165c5ddfc8L ^ 0xf3fb3e5344b78396L,
          0x2485e6aba22fb1eaL ^ 0x14614747a1db87a9L,
          MethodHandles.lookup().lookupClass()
        ).deriveKey(0xaac21bc7724bee93L ^ 0xaac29691fa4566a7L);

        try {
            // DES key derived from the class seed
            final long keyValue = seedKey ^
              (0x2fe9882e7206add1L ^ 0x2fe99f0cd4ba062eL);
            // A new Cipher is created here and is used only inside this initializer.
            final Cipher desCipher = Cipher.getInstance(
              "DES/CBC/PKCS5Padding"
            );
            final byte[] keyBytes = new byte[
              0xbe786b40 ^
                0xbe786b48
            ];
            // The first key byte is taken from keyValue by an unsigned right shift; the loop below
            // fills the remaining bytes.
            keyBytes[
              0x5f0e2c91 ^
                0x5f0e2c91
            ] =
              (byte) (keyValue >>>
                (0x4d8b1a30 ^
                  0x4d8b1a08));
            // Each later byte is keyValue shifted left by a multiple of m and then shifted right
            // by a fixed amount, so successive indexes take successive slices of the 64-bit value.
            for (
              int m = 0x19e4c7b2 ^
                0x19e4c7b3;
              m <
                (0x27f03d51 ^
                  0x27f03d59);
              ++m
            ) {
                keyBytes[m] = (byte) (
                  keyValue <<
                    m *
                      (0x5ac8e214 ^
                        0x5ac8e21c) >>>
                    (0x63a7b9c0 ^
                      0x63a7b9f8)
                );
                if (assertionsDisabled) {
                    throw null;
                }
            }
            // The key bytes go through DESKeySpec and the DES SecretKeyFactory to build the
            // SecretKey, and DESKeySpec reads only the first eight bytes of the array.
            desCipher.init(
              0x63edcd90 ^
                0x63edcd92,
              SecretKeyFactory.getInstance("DES")
                .generateSecret(
                  new DESKeySpec(
                    keyBytes
                  )
                ),
              new IvParameterSpec(
                new byte[
                  0xa889ca26 ^
                    0xa889ca2e
                ]
              )
            );
            final int idx = 0xcc4bd4fe ^
              0x33b42b01;
            if (assertionsDisabled) {
                throw null;
            }

            // Decrypt the text returned by formatText()
            emptyString = decodeBytes(
              desCipher.doFinal(
                "".getBytes("ISO-8859-1")
              )
            )
              .intern();
            if (assertionsDisabled) {
                throw null;
            }
        } catch (final Throwable t) {
            // Because this runs in a static initializer, a thrown checked or runtime exception
            // reaches callers as ExceptionInInitializerError.
            throw rethrow(t);
        }
    }

    /**
     * T is inferred as an unchecked type at the call site, which lets any Throwable escape without
     * a throws clause. The method never returns, and callers write throw rethrow(t) only to
     * satisfy flow analysis.
     */
    private static <T extends Throwable> RuntimeException rethrow(
      final Throwable t
    ) throws T {
        throw (T) t;
    }

    /**
     * Rebuilds a String from the decrypted bytes, consuming one, two or three bytes per char
     * depending on the range of the lead byte. The char array holds one slot per input byte, which
     * is always enough because every char uses at least one byte.
     */
    private static String decodeBytes(
      final byte[] data
    ) {
        int outIdx = 0xf9428640 ^
          0xf9428640;
        final int len = data.length;
        final char[] out = new char[len];
        int i = 0xa58f85f4 ^
          0xa58f85f4;

        while (i < len) {
            // The lead byte is masked before the range tests that pick one of the three branches.
            final int b =
              (0x6e385c7c ^
                0x6e385c83)
                & data[i];
            if (
              b <
                (0x968a260b ^
                  0x968a26cb)
            ) {
                out[outIdx++] = (char) b;
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (
              b <
                (0x914ad883 ^
                  0x914ad863)
            ) {
                // Two-byte form: the lead byte's masked bits are shifted up and joined with the
                // masked bits of the next byte, and ++i consumes that byte.
                out[outIdx++] =
                  (char) (
                    (char) (
                      b &
                        (0x4e2aa67c ^
                          0x4e2aa663)
                    ) <<
                      (0xd47ccc26 ^
                        0xd47ccc20) |
                    (char) (
                      data[++i] &
                        (0xcca04fe7 ^
                          0xcca04fd8)
                    )
                  );
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (
              i <
                len -
                  (0x83ded298 ^
                    0x83ded29a)
            ) {
                // Reached only when i is below len minus a margin, so both further reads stay in
                // range. A truncated sequence at the end writes nothing, and its lead byte is
                // simply skipped.
                out[outIdx++] =
                  (char) (
                    (char) (
                      b &
                        (0xfcced775 ^
                          0xfcced77a)
                    ) <<
                      (0xb80f8d08 ^
                        0xb80f8d04) |
                    (char) (
                      data[++i] &
                        (0x196bcb82 ^
                          0x196bcbbd)
                    ) <<
                      (0xc10d3557 ^
                        0xc10d3551) |
                    (char) (data[++i] &
                      (0x2e2e9759 ^
                        0x2e2e9766))
                  );
            }

            // Moves past the last byte the current branch consumed, whichever branch ran.
            ++i;
            if (assertionsDisabled) {
                throw null;
            }
        }

        // Only the first outIdx chars are kept, because multi-byte sequences leave the tail of out
        // unfilled.
        return new String(
          out,
          0x43c020e7 ^
            0x43c020e7,
          outIdx
        );
    }

    /**
     * Passes the given text and both offsets straight to LabelInfo. This text is separate from the
     * decrypted string that formatText returns.
     */
    EmptyLabel(
      final String text,
      final float yoffset,
      final float zoffset
    ) {
        super(
          text,
          yoffset,
          zoffset
        );
    }

    // Returns the text decrypted in the static initializer
    @Override
    public String formatText() {
        final long keyValue = seedKey ^
          (0x859e2e95b9a78bbL ^
            0x859f4ca257833fdL);
        return emptyString;
    }
}
