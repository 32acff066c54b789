/*
 * Turns a block's states into text entries: map asks the subclass for one Response per state and
 * stores them in an insertion-ordered map, and encode renders a property map as comma-separated
 * name=value pairs for subclasses to use. A fixed text, computed once when the class loads, stands
 * in for an empty property map.
 */
package app.strings;

import com.google.common.collect.Maps;

import java.lang.invoke.MethodHandles;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public abstract class AbstractMapper implements Mapper
{
   /**
    * Kept across calls to map: entries from earlier blocks stay, and callers get this same map,
    * not a copy.
    */
   protected Map entries = Maps.newLinkedHashMap();
   private static final long seed = Bootstrap3.create((0x6BA91A4B99498B8L ^ 0xC3BFD59593C3FDDEL), (0x2530C64D399D5F26L ^ 0x492892FDA7A7B34DL), MethodHandles.lookup().lookupClass()).scale((0x35C156879F8A4DE4L ^ 0x35C128245871200AL));
   private static final String marker;
   public static boolean assertionsDisabled;
   
   protected abstract Response createEntry(final Table p0);
   
   /**
    * Pairs follow the map's iteration order, so facing to north and half to top give
    * facing=north,half=top when format returns the plain value.
    */
   public String encode(final Map data) {
      try {
         final long k = AbstractMapper.seed;
         final int flowFlag = Flags.flowFlag();
         final StringBuilder sb = new StringBuilder();
         for (final Map.Entry en : (Iterable<Map.Entry>)data.entrySet()) {
            if (sb.length() != 0) {
               sb.append(",");
            }
            final Property3 property = (Property3)en.getKey();
            final Comparable value = (Comparable)en.getValue();
            sb.append(property.getName());
            sb.append("=");
            sb.append(property.format(value));
            if (flowFlag != 0) {
               break;
            }
         }
         if (sb.length() == 0) {
            sb.append(AbstractMapper.marker);
         }
         return sb.toString();
      }
      catch (PayloadException ex) {
         // unchecked hands back the same exception, so it is rethrown unchanged.
         throw unchecked(ex);
      }}
   
   /**
    * Bytes below 192 become one char, 192 to 223 lead a two-byte group and 224 up a three-byte
    * group, with each follow-on byte adding its low six bits; C3 A9 gives 0xE9 and E2 82 AC gives
    * 0x20AC.
    */
   private static String decodeBytes(final byte[] ba) {
      int count = 0;
      final int length = ba.length;
      final char[] chars = new char[length];
      int pos = 0;
      while (pos < length) {
         final int current = 0xFF & ba[pos];
         if (current < 192) {
            chars[count++] = (char)current;
         }
         else if (current < 224) {
            final char high = (char)((char)(current & 0x1F) << 6);
            pos++;
            chars[count++] = (char)(high | (char)(ba[pos] & 0x3F));
         }
         else if (pos < length - 2) {
            final char high = (char)((char)(current & 0x0F) << 12);
            pos++;
            final char middle = (char)(high | (char)(ba[pos] & 0x3F) << 6);
            pos++;
            chars[count++] = (char)(middle | (char)(ba[pos] & 0x3F));
         }
         pos++;
      }
      return new String(chars, 0, count);
   }
   
   @Override
   public Map map(final Block item) {
      final long k = AbstractMapper.seed;
      for (final Object state : item.getStateContainer().getStates()) {
         this.entries.put(state, this.createEntry((Table) state));
      }
      return this.entries;
   }
   
   private static PayloadException unchecked(final PayloadException ex) {
      return ex;
   }
   
   static {
      try {
         // the DES key bytes are taken from the class seed
         final long k = AbstractMapper.seed ^ (0x25387C57A967327EL ^ 0x253853EDDF4ED253L);
         final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         final int mode = (0x5F3CA7B4 ^ 0x5F3CA7B6);
         final SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
         final byte[] key = new byte[(0x489B8752 ^ 0x489B875A)];
         // Each later byte first shifts k left by eight bits per position, so the key holds k's
         // bytes from high to low.
         key[(0xBFEA8174 ^ 0xBFEA8174)] = (byte)(k >>> 56);
         int offset = (0xEEA7E6FF ^ 0xEEA7E6FE);
         while (offset < (0x16FE32F0 ^ 0x16FE32F8)) {
            key[offset] = (byte)(k << 8 * offset >>> 56);
            ++offset;
         }
         cipher.init(mode, skf.generateSecret(new DESKeySpec(key)), new IvParameterSpec(new byte[(0xE2B1E9D6 ^ 0xE2B1E9DE)]));
         marker = decodeBytes(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
      }
      catch (Throwable ex) {
         // Any failure here, checked or not, is rethrown as is, so the class fails to initialize.
         throw sneakyThrow(ex);
      }
   }
   
   /**
    * The cast to T is erased, so this throws t itself and callers need not declare checked
    * exceptions.
    */
   private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable t) throws T {
      throw (T)t;
   }
}
