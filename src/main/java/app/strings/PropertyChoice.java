/*
 * Models one option bound to a properties key: parallel arrays of values and labels, a current
 * index and a validated default index. select, setIndex and loadFrom all fall back to the default
 * on unknown input, next cycles with wraparound, and storeTo writes the key with the current
 * value. The texts used by toString and the constructor's messages are not literals; each comes
 * from a string-site method. That method links a MutableCallSite once through the shared
 * CallSiteLinkage cells. The first call runs decrypt, which turns a slot of the statically built
 * encrypted table into text, caches it in decoded, and then pins the site to that constant.
 */
package app.strings;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Instances are not validated after construction, so values and labels must stay the same length
 * for getLabel to be indexable wherever getValue is.
 */
public class PropertyChoice {

   private static boolean assertionsOff;
   private String[] values;
   private String[] labels;
   private String comment;
   /**
    * Filled once by the static initializer: one cipher-processed string per packed entry, indexed
    * by the slot that decrypt computes.
    */
   private static final String[ ] encrypted;
   private int index;
   private String key;
   /**
    * Base for every mathRandomLong local: each method XORs it with its own constant, and the
    * string sites receive a further-mixed copy that decrypt uses for both key bytes and the slot
    * number.
    */
   private static final long seed = Bootstrap3.create( 0xc37ef41b5e6de1cdL ^ 0x3d9307b3f14b20a2L , 0xe9a01aab5a434003L ^ 0x63794f86c064f1c8L , (MethodHandles.lookup().lookupClass()) ).scale( 0x48f949ac361f5a86L ^ 0x48f960e42ca9695aL );
   private int defaultIndex;
   /**
    * Keyed by thread id; each entry is an Object[] holding a Cipher, a SecretKeyFactory and an
    * IvParameterSpec, so a thread builds these once and reuses them across decrypt calls.
    */
   private static final Map threadCache = new HashMap((int)( (long)1006755010 ^ 1006755023 ));
   /**
    * Lazily filled cache parallel to encrypted; a null slot means that entry has not been decoded
    * yet.
    */
   private static final String[ ] decoded;
   /**
    * Per-instance array that no shown method reads or writes beyond the constructor's null.
    */
   private int[ ] savedIndexes;

   static {
      try {
         long mathRandomLong = seed ^ (0x85ad8c496403b679L ^ 0x85adf261a7d2a3c3L);

         Cipher encryptor = Cipher.getInstance( "DES/CBC/PKCS5Padding" );

         byte[ ] longBytes = new byte[( int )( (long)-1443356512 ^ -1443356504 )];

         // The key bytes are all cut from the same long: the first comes from an unsigned right
         // shift, the rest from shifting left by a multiple of the loop index and then right.
         longBytes[0] = (byte)( mathRandomLong>>> ( int )( (long) 809709300 ^ 809709260 ) );

         for (int i = (int)( (long)-125096052 ^ -125096051 ); i < ( int )( (long) -451037076 ^ -451037084 ); i++) {
            // Each pass moves a different byte of mathRandomLong into the top position before the
            // unsigned shift down, so consecutive array slots hold consecutive bytes of the long.
            longBytes[i] = (byte)( mathRandomLong<< ( i*( int )( (long)-930796777 ^ -930796769 ))>>>( int )( (long) 1740725499 ^ 1740725443 ));
         };

         // DESKeySpec reads its key from the start of this array; decrypt builds its key bytes the
         // same way, so both ends derive the same key from the long.
         DESKeySpec keySpec = new DESKeySpec( longBytes );

         SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance( "DES" );
         SecretKey secretKey = secretKeyFactory.generateSecret( keySpec );

         byte[ ] zeroBytes = new byte[( int )( (long) 681491344 ^ 681491352 )]; // Arrays elements are all JVM-initialized with zeroes

         IvParameterSpec ivParams = new IvParameterSpec( zeroBytes );

         encryptor.init( (int)( (long) 822199858 ^ 822199856 ), secretKey, ivParams );

         // Sized ahead of time; rIndex advances once per packed entry, so the number of entries in
         // the packed strings must not exceed this length.
         String[] r = new String[( int )( (long) 772382000 ^ 772382005 )];

         int rIndex = (int)( (long)-1989877296 ^ -1989877296 );

         String e = "";

         int l = e.length();

         int length = (int)( (long)-2130762185 ^ -2130762201 );

         int i = (int)( (long)-278286596 ^ 278286595 );

         boolean secondChunk = false;

         // Packed layout: a length char precedes each entry, and the first entry's length is
         // preset. i += 1 skips that length char, the substring is the entry, and after i +=
         // length, charAt(i) reads the next length.
         while (true) {
            i += 1;

            String subString = e.substring( i, i+length );

            // ISO-8859-1 maps each char 0–255 to a single byte, turning the packed chars back into
            // raw cipher input; intern() makes equal results share one String instance.
            r[rIndex++] = ( decodeBytes( encryptor.doFinal( subString.getBytes( "ISO-8859-1" ) ) ) ).intern();

            i += length;

            // Once the first packed string is used up, the parser switches to the second one with
            // fresh length and position values; the loop ends only after both are consumed.
            if (i < l) {
               length = e.charAt( i );
               }
            else if (!secondChunk) {
               // the entries continue in a second packed string
               e = "";
               l = e.length();
               length = (int)( (long)-143680003 ^ -143680027 );
               i = (int)( (long)1669872735 ^ -1669872736 );
               secondChunk = true;
               }
            else {
               break;
               }
            };

         // The static finals are assigned only here, inside the try, so any failure above aborts
         // class initialization through rethrow instead of leaving them unset.
         encrypted=r;
         decoded = new String[( int )( (long) 165341932 ^ 165341929 )];
         }
      catch (Throwable t) {
         // rethrow throws t unchanged, even a checked exception, without wrapping it.
         throw rethrow(t);
         }
      }//static

   /**
    * Rebuilds a String from bytes in which each char takes one, two or three bytes, chosen by
    * ranges of the first byte. chars is sized to the byte count, because there can never be more
    * chars than bytes.
    */
   private static String decodeBytes( byte[ ] b ) {
      int index = ( int )( (long) 796610688 ^ 796610688 );

      int limit = b.length;

      char[] chars = new char[limit];

      for (int i = (int)( (long) 979372673 ^ 979372673 ); i < limit; i++ ) {
         int cur = ( int )( (long)-1692968212 ^ -1692968429 )&b[i];
         // A single-byte char is copied directly; the else branches consume extra bytes by
         // pre-incrementing i, so the loop's own i++ then skips past them.
         if (cur < ( int )( (long)-1875674441 ^ -1875674505 )) chars[index++] = (char)cur;
         else if (cur < ( int )( (long) 914262366 ^ 914262462 )) {
            // Two-byte form: low bits of the lead byte are shifted up and OR-ed with the masked
            // bits of the next byte.
            chars[index++] = (char)( (char)( cur&( int )( (long)-1910350506 ^ -1910350519 ) )<< ( int )( (long) 186624301 ^ 186624299 )|(char)( b[++i]&( int )( (long) 1158291335 ^ 1158291384 ) ) );
            }
         else if (i < limit-( int )( (long)2048979070 ^ 2048979068 )) {
            // Three-byte form, taken only while two more bytes remain; a lead byte near the end of
            // the array falls through and produces no char.
            chars[index++] = (char)( (char)( cur&( int )( (long) 488813659 ^ 488813652 ) )<< ( int )( (long)-1764823635 ^ -1764823647 )|(char)( b[++i]&( int )( (long)-1263215461 ^ -1263215452 ) )<< ( int )( (long) 332167957 ^ 332167955 )|(char)( b[++i]&( int )( (long) 1450593158 ^ 1450593209 ) ) );
            }
         }

      // Only the first index chars are used, dropping the unused tail that multi-byte sequences
      // leave in the array.
      return new String(chars,( int )( (long)-1036495071 ^ -1036495071 ),index);
      }

   /**
    * Uses the same index as getValue, so the label always belongs to the current value.
    */
   public String getLabel () {
      return labels[index];
      }

   public String getValue() {
      return values[index];
      }

   /**
    * Discards the current selection; loadFrom calls this first, so a missing key leaves the
    * default in place.
    */
   public void reset() {
      index = defaultIndex;
      }

   /**
    * Advances the selection, cycling through the values: with three values, moving past the last
    * one resets index to the start value instead of running off the array.
    */
   public void next () {

      long mathRandomLong = seed ^ (0x64e267a0caacf156L ^ 0x64e25eae8290b4a2L); 

      try {
         index += (int)( (long)-1789155552 ^ -1789155551 );

         // Returns early only while index is in [0, values.length); anything else falls through to
         // the wrap.
         if (!(index < 0)) if (index < values.length) return;

         index = ( int )( (long)-339142228 ^ -339142228 );

         return;
         }
      catch (IllegalArgumentException iae) {
         throw unwrap( iae );
         }

      }

   /**
    * Returns its argument unchanged, so the catch blocks that use it rethrow the very same
    * exception.
    */
   private static IllegalArgumentException unwrap( IllegalArgumentException iae) {
      return iae;
      }

   public String getComment () {
      return comment;
      }

   @Override
   public String toString () {

      long mathRandomLong = seed ^ (0x741fd703794065aL ^ 0x741e7d1ada8995aL); 

      // Builds text from key, current value, values rendered by Config.toText and the index,
      // joined by two strings obtained from string sites 0 and 1.
      return "" + key + "" + getValue() + stringSite0( (int)( (long)-767470150 ^ -767461426 ), 0x3b7216029f8534e8L ^ 0x19c2da3c17882139L ^ mathRandomLong )+ Config.toText((Object[] )values ) + stringSite1( (int)( (long)-1338234660 ^ -1338237681 ), 0x55e87bbb38ab710L ^ 0x2d41c127ec243565L ^ mathRandomLong )+ index;
      }

   /**
    * Writes exactly one entry, getKey() mapped to the current value; a null Properties is ignored.
    */
   public void storeTo( Properties props ) {

      long mathRandomLong = seed ^ (0xd0816dcd9c88ccf1L ^ 0xd08116248e1d4c7cL); 

      try {
         if (props == null) return;

         props.setProperty( getKey(),getValue() );
         }
      catch (IllegalArgumentException iae) {
         throw unwrap( iae );
         }

      }

   public String getKey () {
      return key;
      }

   /**
    * The first call for a slot derives a key from mathRandomLong, runs the stored entry through
    * this thread's cached Cipher and decodes it; later calls return decoded[slot] directly.
    */
   private static String decrypt( int index, long mathRandomLong ) {
      try {
         // The caller's index is not the slot itself: it is XORed with low bits of mathRandomLong
         // and a constant, so the slot depends on both call-site arguments.
         index = index^( int )( mathRandomLong&(0x41bbad1347cdce9L ^ 0x41bbad1347ca316L ) )^( int )( (long) 1948351994 ^ 1948337793 );

         if (decoded[index] == null) {
            Long threadId;
            Object[] o;
            try {
               // Looks up the helper objects for the current thread, creating and storing them on
               // first use.
               threadId = Thread.currentThread().getId();

               o = ( Object[] )( threadCache.get( threadId ) );

               if (o == null) {
                  o = new Object[( int )( (long)-1788635624 ^ -1788635621 )];
                  o[( int )( (long) 2112091099 ^ 2112091099 )] = Cipher.getInstance( "DES/CBC/PKCS5Padding" );
                  o[( int )( (long) 1755109436 ^ 1755109437 )] = SecretKeyFactory.getInstance( "DES" );
                  o[( int )( (long) 2009318606 ^ 2009318604 )] = new IvParameterSpec(new byte[( int )( (long) 401830909 ^ 401830901 )]);
                  threadCache.put(threadId,o);
                  }
               }
            catch (Exception e) {
               // Failure to obtain the Cipher or factory is wrapped in an unchecked exception with
               // an empty message.
               throw new RuntimeException("",e);
               }

            byte[] longBytes = new byte[( int )( (long)-1070709646 ^ -1070709638 )];

            // Same byte-by-byte derivation as the static initializer, here applied to the
            // mathRandomLong passed in.
            longBytes[0] = (byte)( mathRandomLong>>> ( int )( (long) 685440229 ^ 685440221 ) );

            for (int i = (int)( (long) 367987763 ^ 367987762 ); i < ( int )( (long) 556451467 ^ 556451459 ); i++) {
               longBytes[i] = (byte)( mathRandomLong<< ( i*( int )( (long) 583291260 ^ 583291252 ))>>>( int )( (long) 731600698 ^ 731600642 ));
               };

            DESKeySpec keySpec = new DESKeySpec( longBytes );

            // The cipher is re-initialized with a fresh key on every miss, because each call site
            // can pass a different long.
            SecretKey secretKey = (( SecretKeyFactory )o[( int )( (long)-1146833883 ^ -1146833884 )]).generateSecret( keySpec );

            (( Cipher )o[( int )( (long) 69076190 ^ 69076190 )]).init( ( int )( ( long ) 747671137 ^ 747671139 ), secretKey, ( IvParameterSpec )o[( int )( (long)-1294336096 ^ -1294336094 )] );

            byte[] entry = encrypted[index].getBytes( "ISO-8859-1" );

            decoded[index] = decodeBytes(
               ( ( Cipher )o[( int )( (long) 846757910 ^ 846757910 )] ).doFinal( entry ) );
            }

         // The outer catch rethrows anything thrown here, including checked exceptions from the
         // cipher, unchanged through rethrow.
         return decoded[index];
         }
      catch (Throwable t) {
         throw rethrow(t);
         }
      }

   /**
    * Target of a fresh call site: resolves the string for the first call's (int, long) arguments,
    * then replaces the site's target so that later calls skip decryption.
    */
   private static Object bootstrapString( MethodHandles.Lookup callerClass, MutableCallSite site, String type, Object[ ] arguments ) {

      String decryptedString = decrypt(
         ( ( Integer )arguments[( int )( (long) 50261586 ^ 50261586 )] ).intValue(),
         ( ( Long )arguments[( int )( (long) 1948219483 ^ 1948219482 )] ).longValue());

      MethodHandle handle = MethodHandles.constant( String.class,decryptedString );

      // dropArguments makes the constant handle accept and ignore the int and long, matching the
      // site's (int, long)String type.
      handle = MethodHandles.dropArguments( handle,(int)((long)136142073^136142073),new Class[]{int.class,long.class} );

      // After this, every later invokeExact on the site returns decryptedString without calling
      // decrypt again.
      site.setTarget( handle );

      // The first call still needs its result, so the string is returned directly here as well.
      return decryptedString;
      }

   /**
    * Signature matches callSiteBootstrapType. Returns a MutableCallSite whose first target funnels
    * the call's arguments into bootstrapString together with the lookup, the site itself and the
    * name.
    */
   private static CallSite bootstrapCallSite( MethodHandles.Lookup caller, String name, MethodType type ) {

      MutableCallSite callSite = new MutableCallSite( type );

      try {
      // asCollector packs the site's parameters, an int and a long for the string sites, into the
      // trailing Object[] that bootstrapString expects.
      MethodHandle target = ( MethodHandle )( PropertyChoice.stringBootstrap().asCollector( Object[].class, type.parameterCount() ) );

      Object[] staticArgs = new Object [] {caller, callSite, name};

      // Binds the leading Lookup, MutableCallSite and String parameters so that only the collected
      // arguments remain.
      target = MethodHandles.insertArguments( target,(int)((long)-1033075025^-1033075025),staticArgs);

      // Converts the handle's types to exactly the requested site type, since site() in
      // CallSiteLinkage rejects any mismatch.
      target = MethodHandles.explicitCastArguments( target, type );

      callSite.setTarget( target );
      }
      catch (Exception e) {
         // The message carries the site name and type for diagnosis.
         throw new RuntimeException("" + "" + name + "" + type.toString(),e);
         }
      return callSite;
      }

   /**
    * Returns the result of select when the key is present; for a null Properties or a missing key
    * it returns the same constant as select's fallback cases.
    */
   public boolean loadFrom( Properties props ) {

      long mathRandomLong = seed ^ (0x74cd3366b8772200L ^ 0x74cd7ed930fbd99fL); 

      try {
         // Resets before reading, so a failed or missing lookup still leaves the default selected.
         reset();

         if (props == null) return ( (int)( (long) 1122120302 ^ 1122120302 ) != 0 );

         String value = props.getProperty( key );

         return value == null ? ( (int)( (long) 1179048578 ^ 1179048578 ) != 0 ) : select( value );
         }
      catch (IllegalArgumentException iae) {
         throw unwrap( iae );
         }

      }

   /**
    * Selects the first entry of values equal to selection. A null selection or a non-member both
    * restore defaultIndex and return the fallback result.
    */
   public boolean select(String selection) {

      long mathRandomLong = seed ^ (0xc21bf1d9c45e0e51L ^ 0xc21b9bf7bb6cc227L); 

      if (selection == null) {
         index = defaultIndex;
         return ((int)( (long) 147597147 ^ 147597147 ) & 1) != 0;
         }
      // ArrayUtils.indexOf returns -1 when there is no match and the first position for
      // duplicates, e.g. values {"a","b","a"} with "a" gives 0.
      index = ArrayUtils.indexOf(values,selection);

      // indexOf never returns a position past the end; the upper check only repeats the same range
      // rule setIndex enforces.
      if (index < 0 || index >= values.length) {
         index = defaultIndex;
         return ((int)( (long)-2035795610 ^ -2035795610 ) & 1) != 0;
         }

      // Reached only when the selection is one of the values, and returns a different result from
      // both fallback paths.
      return ((int)( (long) 376720345 ^ 376720344 ) & 1) != 0;
      }

   /**
    * Accepts any int: out-of-range input falls back silently, e.g. with three values setIndex(5)
    * or setIndex(-1) leaves defaultIndex selected.
    */
   public void setIndex( int index ) {

      long mathRandomLong = seed ^ (0x1c5cef68401e3c5fL ^ 0x1c5c864a3b88070fL); 

      try {
         this.index = index;

         if (this.index < 0 || this.index >= values.length) this.index = defaultIndex;
         }
      catch (IllegalArgumentException iae) {
         throw unwrap( iae );
         }

      }

   /**
    * Stores the arrays without copying them, so later changes by the caller show through. A null
    * values or labels throws at the length comparison.
    */
   public PropertyChoice (String key, String[ ] values, String comment, String[ ] labels, int defaultIndex) {

      long mathRandomLong = seed ^ (0xe124326444702227L ^ 0xe1240b7954d6db06L); 

      // Every field is cleared first, then assigned from the arguments, so the checks below run
      // against the stored arrays.
      savedIndexes = null;
      this.defaultIndex = (int)( (long)1478904928 ^ 1478904928 );
      this.key = null;
      this.values = null;
      this.comment = null;
      this.labels = null;
      index = ( int )( (long)-232406867 ^ -232406867 );

      this.key = key;
      this.values = values;
      this.comment = comment;
      this.labels = labels;
      this.defaultIndex = defaultIndex;

      // Mismatched lengths would let getLabel and getValue disagree, so construction fails; the
      // message pieces come from string sites 2 and 3.
      if (values.length != labels.length) throw new IllegalArgumentException( stringSite2((int)((long)2043847167^2043858018),0xe0628b35e89ec3e1L ^ 0xdc4e5a885e197ff9L ^ mathRandomLong)+ values.length + stringSite3((int)((long)-1492156346^-1492153284),0xc6ece03f8644b7baL ^ 0xca4755f6962c6a40L ^ mathRandomLong)+ labels.length );

      // defaultIndex must lie in [0, values.length): with three values, 3 is rejected and 2 is
      // accepted. The message comes from string site 4.
      if (defaultIndex < 0 || defaultIndex >= values.length) throw new IllegalArgumentException( stringSite4((int)((long)150234909 ^ 150240913),0xde1d515f665521edL ^ 0x95795bd2775169e7L ^ mathRandomLong)+defaultIndex);

      index = defaultIndex;
      }

   public int getIndex () {
      return index;
      }

   /**
    * Generic throw trick: the cast to T makes a checked Throwable pass without a throws clause,
    * and the declared return type lets callers write throw rethrow(t).
    */
   private static<T extends Throwable> RuntimeException rethrow(Throwable t) throws T { throw ( T ) t; }

   /**
    * Cell 0 holds the linked call site, or the LinkageError from linking it; once stored, both
    * outcomes stay in the cell and are never retried.
    */
   private static String stringSite0(int p1, long p2) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(0);
        if (cell == null) {
            try {
                // The lookup, name and stringSiteType are the bootstrap arguments; site() checks
                // that the returned site already has that (int, long)String type.
                cell = CallSiteLinkage.keep(0, CallSiteLinkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", PropertyChoice.stringSiteType()), null);
            } catch (LinkageError error) {
                cell = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            // cell.get() rethrows a stored linkage error; otherwise the site's current target
            // runs, which changes after the first call as bootstrapString re-targets it.
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(p1, p2);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 1 caches a handle to a static method of this class with callSiteBootstrapType, or the
     * linkage error from finding it.
     */
    private static MethodHandle callSiteBootstrap() {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(1);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(PropertyChoice.class, "", PropertyChoice.callSiteBootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                cell = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error2) {
                cell = CallSiteLinkage.keep(1, null, error2);
            }
        }
        return (MethodHandle) cell.get();
    }

    /**
     * Holds either a resolved value or a LinkageError in the shared cells, so each slot resolves
     * once and every later caller sees the same outcome.
     */
    private static final class CallSiteLinkage {
        /**
         * Seven slots: ids 0, 2, 4, 5 and 6 are string sites, 1 is the call-site bootstrap and 3
         * is the string bootstrap.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells;
        final Object value;
        final LinkageError error;

        CallSiteLinkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet stores only into an empty slot, so when threads race the first stored cell
         * wins and every caller gets that one back.
         */
        static CallSiteLinkage keep(final int id, final Object value, final LinkageError error) {
            CallSiteLinkage.cells.compareAndSet(id, null, new CallSiteLinkage(value, error));
            return CallSiteLinkage.cells.get(id);
        }

        /**
         * A stored error is thrown on each access, so a failed link keeps failing the same way.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Runs the bootstrap with the given arguments, where args[2] is the expected MethodType.
         * Errors pass through as they are; other throwables become BootstrapMethodError.
         */
        static Object site(final MethodHandle bootstrap, final Object... args) {
            try {
                final Object site = bootstrap.invokeWithArguments(args);
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // A site whose target type differs from the requested type would fail later at
                // invokeExact, so it is rejected here.
                if (!((CallSite)site).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return site;
            }
            catch (Error e) {
                throw e;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Runs a bootstrap that must take a Lookup first and at least two parameters, then
         * converts its result to the Class in args[2] through an identity handle.
         */
        static Object constant(final MethodHandle bootstrap, final Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)args[2]).invoke(bootstrap.invokeWithArguments(args));
            }
            catch (Error e) {
                throw e;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Maps a reflective failure to the matching LinkageError subclass. A cause that is already
         * a LinkageError is returned as is, and anything not matched stays
         * IncompatibleClassChangeError.
         */
        static LinkageError failure(final ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError)e.getCause();
            }
            LinkageError result = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                result = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                result = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                result = new NoSuchFieldError(e.getMessage());
            }
            // Chains the original cause when there is one, otherwise the reflective exception
            // itself.
            result.initCause((e.getCause() != null) ? e.getCause() : e);
            return result;
        }

        /**
         * Same unchecked rethrow as rethrow, used by the string sites so that exceptions thrown by
         * invokeExact propagate unwrapped.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable throwable) throws T {
            throw (T) throwable;
        }

        static {
            cells = new AtomicReferenceArray<CallSiteLinkage>(7);
        }
    } // class CallSiteLinkage

    /**
     * Matches bootstrapCallSite's signature: a Lookup, a name and a MethodType, returning a
     * CallSite.
     */
    private static MethodType callSiteBootstrapType() {
        return MethodType.methodType(CallSite.class, new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    /**
     * Shape shared by all five string sites: an int and a long in, a String out.
     */
    private static MethodType stringSiteType() {
        return MethodType.methodType(String.class, new Class[]{int.class, long.class});
    }

    private static String stringSite1(int p1, long p2) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(2);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(2, CallSiteLinkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", PropertyChoice.stringSiteType()), null);
            } catch (LinkageError error) {
                cell = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(p1, p2);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 3 caches the handle that bootstrapCallSite wraps; its type is stringBootstrapType,
     * matching bootstrapString's signature.
     */
    private static MethodHandle stringBootstrap() {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(3);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(3, MethodHandles.lookup().findStatic(PropertyChoice.class, "", PropertyChoice.stringBootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                cell = CallSiteLinkage.keep(3, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error2) {
                cell = CallSiteLinkage.keep(3, null, error2);
            }
        }
        return (MethodHandle) cell.get();
    }

    private static MethodType stringBootstrapType() {
        return MethodType.methodType(Object.class, new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class});
    }

   /**
    * Same linking pattern as stringSite0 but on its own cell, so each message fragment has an
    * independent site and cached string.
    */
   private static String stringSite2(int p1, long p2) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(4);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(4, CallSiteLinkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", PropertyChoice.stringSiteType()), null);
            } catch (LinkageError error) {
                cell = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(p1, p2);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String stringSite3(int p1, long p2) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(5);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(5, CallSiteLinkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", PropertyChoice.stringSiteType()), null);
            } catch (LinkageError error) {
                cell = CallSiteLinkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(p1, p2);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String stringSite4(int p1, long p2) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(6);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(6, CallSiteLinkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", PropertyChoice.stringSiteType()), null);
            } catch (LinkageError error) {
                cell = CallSiteLinkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(p1, p2);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

}
