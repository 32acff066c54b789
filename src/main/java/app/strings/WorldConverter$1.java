/*
 * Accepts file names that end with a fixed suffix string, which the static initializer builds once
 * by DES-decrypting a stored value with a key packed from key9 and turning the bytes into text
 * with decodeMutf8. The suffix is interned and shared by every instance, so accept only tests the
 * ending of the name and ignores the directory. WorldConverter.collectFiles passes an instance to
 * File.listFiles to choose the files it will convert.
 */
package app.strings;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

class WorldConverter$1 implements FilenameFilter {
    /**
     * Computed once at class load from Bootstrap3; the static initializer and accept each XOR it
     * with their own constant to get a local key.
     */
    private static final long key9 = Bootstrap3.create( 0x849869dda3e99138L ^ 0x815d831e71451b73L, 0xde201332fe0bfb20L ^ 0xb6d91c8086e9a34fL, MethodHandles.lookup( ).lookupClass( ) ).scale( 0xd653e0adb5e03ac5L ^ 0xd653eb336c633ef3L );
    private static final String suffix;
    private static boolean assertionsOff;
    
    static {
        try {
            // The key packing below works like WorldConverter's static initializer: the 64-bit
            // value is split into eight bytes, most significant byte first, which DESKeySpec then
            // reads.
            long key = key9 ^ ( 0x8b4896d5af178e71L ^ 0x8b48d3e514ce6963L );
            Cipher instance;
            Cipher cipher = instance = Cipher.getInstance( "DES/CBC/PKCS5Padding" );
            int mode = (int)( ( long ) 905026294 ^ 905026292 );
            SecretKeyFactory instance1 = SecretKeyFactory.getInstance( "DES" );
            byte[] bs = new byte[ (int)( ( long ) 2064192146 ^ 2064192154 ) ];
            bs[ (int)( ( long ) 1963035162 ^ 1963035162 ) ] = ( byte ) (int)( key >>> (int)( ( long ) 402814052 ^ 402814044 ) );
            int idx = (int)( ( long ) -1279716255 ^ -1279716256 );
            while( idx < (int)( ( long ) 1186581301 ^ 1186581309 ) ) {
                // Each later byte is shifted to the top of the long and then down to the low 8
                // bits, so byte idx holds bits 63-8*idx down to 56-8*idx of the key.
                bs[ idx ] = ( byte ) (int)( key << idx * (int)( ( long ) 1076095123 ^ 1076095131 ) >>> (int)( ( long ) 797163032 ^ 797163040 ) );
                idx++;
                if( assertionsOff ) {
                    throw null;
                }
            }
            // CBC mode needs an IV. A new zero-filled array is used, as in WorldConverter.decrypt,
            // so the same key and input always give the same plaintext.
            cipher.init( mode, instance1.generateSecret( new DESKeySpec( bs ) ), new IvParameterSpec( new byte[ (int)( ( long ) -22456250 ^ -22456242 ) ] ) );
            int i2 = (int)( ( long ) 1466257667 ^ -1466257668 );
            if( assertionsOff ) {
                throw null;
            }
            // ISO-8859-1 maps each char from 0 to 255 to exactly one byte, so the string's chars
            // become the ciphertext bytes unchanged.
            String s = decodeMutf8( instance.doFinal( "".getBytes( "ISO-8859-1" ) ) ).intern( );
            if( assertionsOff ) {
                throw null;
            }
            suffix = s;
            if( assertionsOff ) {
                throw null;
            }
        } catch( Throwable undeclared ) {
            // rethrow lets a checked failure leave the initializer undeclared. The JVM wraps a
            // non-Error failure in ExceptionInInitializerError, and later uses of the class then
            // fail with NoClassDefFoundError.
            throw rethrow( undeclared );
        }
    }
    
    /**
     * Uses the same decoding as WorldConverter.decodeMutf8, where the steps are written with plain
     * constants. The result may be shorter than the input because multi-byte sequences become one
     * char.
     */
    private static String decodeMutf8( byte[] bs ) {
        int i = ( int ) ( ( long ) 604126520 ^ 604126520 );
        int length;
        char[] cs = new char[ length = bs.length ];
        int i1 = ( int ) ( ( long ) -1584785906 ^ -1584785906 );
        while( i1 < length ) {
            int i2;
            if( ( i2 = ( int ) ( ( long ) -1161637021 ^ -1161636964 ) & bs[ i1 ] ) < ( int ) ( ( long ) -501464644 ^ -501464708 ) ) {
                cs[ i++ ] = ( char ) i2;
                if( assertionsOff ) {
                    throw null;
                }
            } else if( i2 < ( int ) ( ( long ) -1700530126 ^ -1700529966 ) ) {
                char c = ( char ) ( ( char ) ( i2 & ( int ) ( ( long ) -803892913 ^ -803892912 ) ) << ( int ) ( ( long ) 1590787992 ^ 1590787998 ) );
                i1++;
                char c1 = ( char ) ( c | ( char ) ( bs[ i1 ] & ( int ) ( ( long ) -1062108492 ^ -1062108533 ) ) );
                cs[ i++ ] = c1;
                if( assertionsOff ) {
                    throw null;
                }
            } else if( i1 < length - ( int ) ( ( long ) 286936486 ^ 286936484 ) ) {
                char c = ( char ) ( ( char ) ( i2 & ( int ) ( ( long ) -188892857 ^ -188892856 ) ) << ( int ) ( ( long ) -2018277791 ^ -2018277779 ) );
                i1++;
                char c1 = ( char ) ( c | ( char ) ( bs[ i1 ] & ( int ) ( ( long ) 1677835813 ^ 1677835802 ) ) << ( int ) ( ( long ) 1454209323 ^ 1454209325 ) );
                i1++;
                char c2 = ( char ) ( c1 | ( char ) ( bs[ i1 ] & ( int ) ( ( long ) 36161560 ^ 36161575 ) ) );
                cs[ i++ ] = c2;
            }
            i1++;
            if( assertionsOff ) {
                throw null;
            }
        }
        return new String( cs, ( int ) ( ( long ) -1430847783 ^ -1430847783 ), i );
    }
    
    /**
     * Holds the converter that created this filter; accept does not consult it.
     */
    final WorldConverter outer;
    
    WorldConverter$1( WorldConverter owner ) {
        this.outer = owner;
    }
    
    @Override
    public boolean accept( File dir, String name ) {
        long key = key9 ^ ( 0xa14f6186b6de9007L ^ 0xa14f2440df937486L );
        // The match is case-sensitive and needs the suffix to be the exact ending of the name.
        return name.endsWith( suffix );
    }
    
    /**
     * The unchecked cast to T is erased, so any Throwable is thrown as is. The RuntimeException
     * return type lets callers write "throw rethrow(e)" to end a path.
     */
    private static <T extends Throwable> RuntimeException rethrow( Throwable thrown ) throws T {
        throw ( T ) thrown;
    }
}
