/*
 * Defines an abstract wooden block with one extra state property, CUSTOM_TYPE. That property is
 * built once, when the class initialises, from a name that is decrypted with DES and then decoded
 * by toCharString. Any failure during that setup is rethrown unchanged through sneakyThrow.
 * Placement copies the clicked face's axis into the property, and spreadToNeighbors marks nearby
 * leaves so that they check decay again.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public abstract class CarpetBlock2 extends AbstractBushBlock {

    /**
     * The static block below only uses this value after XORing it with a constant, which gives the
     * 64-bit DES key.
     */
    private static final long KEY_SEED = Bootstrap3.forClass(0xF21488049310F9F8L, 0x271B84D0125419C7L,
            MethodHandles.lookup().lookupClass()).get(0x2A2BE45A865AL);

    public static final CustomType CUSTOM_TYPE;

    static {
        try {
            // The name is stored DES-encrypted and decrypted when the class loads.
            final String payload;
            {
                final long key = KEY_SEED ^ 0x70556F093A31L;
                final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
                final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");

                final byte[] keydata = new byte[8];
                // Splits the key into eight big-endian bytes. Shifting left by keyi*8 and then
                // right by 56 isolates byte keyi, so keyi 1 takes bits 55 to 48.
                keydata[0] = (byte) (key >>> 56);
                for (int keyi = 1; keyi < 8; keyi++) {
                    keydata[keyi] = (byte) (key << keyi * 8 >>> 56);
                }

                // CBC mode needs an IV, and eight zero bytes are passed, so the result depends
                // only on the key and the ciphertext.
                cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keydata)),
                        new IvParameterSpec(new byte[8]));

                // ISO-8859-1 maps each char to exactly one byte, so the ciphertext bytes pass
                // through the string unchanged.
                payload = toCharString(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
            }
            CUSTOM_TYPE = CustomType.of(payload, Axis.class);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public CarpetBlock2() {
        super(Material.defaultModifier);
        this.setCreativeTab(Category4.FIRST);
        this.setHardness(2.0F);
        this.setSoundType(Sounds.WOOD);
    }

    @Override
    
public Table getStateForPlacement(World worldIn, BlockPos pos, Direction facing, float hitX, float hitY, float hitZ, int meta, LivingEntity placer)
{
	// The parent's placement state receives the Axis value taken from the clicked face's axis.
	return super . getStateForPlacement ( worldIn , pos , facing , hitX , hitY , hitZ , meta , placer ) .
	put ( CUSTOM_TYPE , Axis . fromAxis ( facing . getAxis ( ) ) ) ; }private static String toCharString ( byte [ ] with ) {
// Decodes bytes in a UTF-8-like way. Bytes below 0xC0 become one char, and 0xC0 to 0xDF combine 5
// bits with the next byte's 6, so 0xC3 0xA9 gives 0xE9. Higher lead bytes take 4+6+6 bits from
// three bytes, but only when two bytes remain; otherwise nothing is written for that byte.
char[] traversal = new char[with.length]; int mark = 0, input = 0; int read; final int length = with.length;  while (input < length) {  read = with[input] & 0x000000FF;     if (read < 0xC0) traversal[mark++] = (char) read;  else if (read < 0xE0) traversal[mark++] = (char)((char)(read & 0x1F) << 6 | (char) (with[++input] & 0x3F)); else if (input < length - 2) traversal[mark++] = (char)((char)((read & 0xF) << 12 | (char)((with[++input] & 0x3F) << 6) | (char)(with[++input] & 0x3F ))); input++; } return new String(traversal, 0, mark); }

    
@Override public void spreadToNeighbors(World worldIn, BlockPos pos, Table state)
{
// The load check uses radius 5, one block beyond the radius 4 cube scanned below, so every block
// read or written lies in a loaded area. Only leaves whose CHECK_DECAY is false are written.
final int i = 4 + 1; if  ( worldIn . isAreaLoaded ( pos . offsetBy ( -  i , -  i , -  i ) , pos . offsetBy ( i , i , i ) )  ){ for ( final BlockPos blockpos : BlockPos . range ( pos . offsetBy ( - 4 , - 4 , - 4 ) , pos . offsetBy (  4 ,  4 ,  4  ) )  )
  { Table iblockstate = worldIn . getBlockState ( blockpos ) ; if ( iblockstate . getFactory ( ) . getMaterial ( ) == Material.joinedModifier )
  { final boolean flag = ( ( Boolean ) iblockstate . getValue ( LeavesBlock . CHECK_DECAY ) ) .  booleanValue ( ) ;  if ( !flag )
    { worldIn . setBlockState ( blockpos ,
 iblockstate . put ( LeavesBlock . CHECK_DECAY , Boolean . valueOf ( true ) ) , 4 ) ; }
  }
 } }
}

    /**
     * The cast to T is erased, so the compiler treats any Throwable as unchecked. The
     * RuntimeException return type lets callers write throw sneakyThrow(t).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
