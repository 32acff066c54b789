/*
 * Holds four signed byte components and provides copying to and from arrays and other tuples,
 * equality, hashing and a parenthesized text form. The separators in that text form are fetched
 * through lazily linked call sites: each site's first call goes through a per-call resolver that
 * decrypts one entry of the string table f with DES, caches it in g, and then rebinds the site to
 * a constant. The static initializer must run first, because it fills f and creates g. Cipher
 * objects are kept per thread in h, and link results, including link failures, are kept in
 * Linkage$.cells, so each site is resolved at most once.
 */
package javax.vecmath;

import app.strings.Bootstrap3;
import app.strings.PayloadException;

import java.io.Serializable;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Abstract and serializable, so concrete tuple types extend it and inherit the four public
 * components.
 */
public abstract class H implements Serializable
{
   private static boolean $assertionsOff;
   /**
    * Class-wide seed from Bootstrap3. It is XORed with constants to form both the table key and
    * the hash codes that toString and a(H) pass along.
    */
   private static final long e = Bootstrap3.create( 0x6a033ce62d653301L ^ 0xa4831e5145f4b6c2L, 0x39393bda106bdce2L ^ 0xc3bb73e400b5fc25L, MethodHandles.lookup().lookupClass() ).scale( 0x219de0a599f66c7aL ^ 0x219dc848f301f007L );

   // Decrypts the packed string table into f with a DES key derived from e
   static
   {
      try
      {
         // The table key is the seed combined with a fixed mask, so f can only be decrypted if e
         // is what the code expects.
         final long key = e ^ ( 0x48c43b4294b340a8L ^ 0x48c40e7dd158d3a9L );
         final Cipher cipher = Cipher.getInstance( "DES/CBC/PKCS5Padding" );
         final SecretKeyFactory factory = SecretKeyFactory.getInstance( "DES" );
         // Builds a DES key from the eight bytes of the long, most significant first: slot 0 takes
         // the top byte, and slot i takes the byte left after shifting i bytes off the top.
         final byte[] keyBytes = new byte[ (int)( (long)-740461037 ^ -740461029 ) ];
         keyBytes[ (int)( (long)331185799 ^ 331185799 ) ] = (byte)( key >>> (int)( (long)-183293497 ^ -183293441 ) );
         for( int i = (int)( (long)-562418274 ^ -562418273 ); i < (int)( (long)-1440889372 ^ -1440889364 ); i++ )
         {
            // Shifting left by 8*i and then unsigned right by 56 isolates byte i counted from the
            // high end.
            keyBytes[ i ] = (byte)( key << ( i * (int)( (long)877417333 ^ 877417341 ) ) >>> (int)( (long)-71785252 ^ -71785244 ) );
         }
         cipher.init( (int)( (long)-364680452 ^ -364680450 ), factory.generateSecret( new DESKeySpec( keyBytes ) ), new IvParameterSpec( new byte[ (int)( (long)-29924710 ^ -29924718 ) ] ) );
         final String[] strings = new String[ (int)( (long)-2137833039 ^ -2137833037 ) ];
         int count = (int)( (long)-1178132929 ^ -1178132929 );
         final String data = "";
         final int length = "".length();
         int chunk = (int)( (long)-299375376 ^ -299375392 );
         int pos = (int)( (long)2058592977 ^ -2058592978 );
         while( true )
         {
            pos++;
            final String part = data.substring( pos, pos + chunk );
            // Each chunk is decrypted, decoded by c into a String and interned, so equal table
            // entries share one instance.
            strings[ count++ ] = c( cipher.doFinal( part.getBytes( "ISO-8859-1" ) ) ).intern();
            // Advancing pos past the chunk comes before reading the next length char, so that char
            // is read at the start of the next record.
            if( ( pos += chunk ) >= length )
            {
               break;
            }
            // Each following chunk length is stored as a char in front of the chunk
            chunk = data.charAt( pos );
         }
         // f keeps the decoded table for the life of the class, and a(int, long) later reads its
         // entries again as ISO-8859-1 bytes.
         f = strings;
         // g starts with every entry null and is filled one index at a time by a(int, long).
         g = new String[ (int)( (long)2032275196 ^ 2032275198 ) ];
      }
      catch( Throwable x )
      {
         throw rethrow$( x );
      }
   }

   /**
    * Writes the components into slots 0 to 3 in the order a, b, c, d, so the array needs at least
    * four elements or an ArrayIndexOutOfBoundsException follows.
    */
   public final void b( final byte[] bytes )
   {
      bytes[ (int)( (long)1264374081 ^ 1264374081 ) ] = a;
      bytes[ (int)( (long)-1163292537 ^ -1163292538 ) ] = b;
      bytes[ (int)( (long)1963762293 ^ 1963762295 ) ] = c;
      bytes[ (int)( (long)21190439 ^ 21190436 ) ] = d;
   }

   /**
    * Bootstrap for the string sites: the first target collects every call argument into an
    * Object[] and prepends lookup, site and name, then hands them to the handle from handle$0.
    */
   private static CallSite a( final MethodHandles.Lookup lookup, final String name, final MethodType type )
   {
      final MutableCallSite site = new MutableCallSite( type );
      Exception cause = null;
      try
      {
         // explicitCastArguments adapts the collector's Object-typed shape back to the exact type
         // the site was requested with, so invokeExact in site$0..2 matches.
         site.setTarget( MethodHandles.explicitCastArguments( MethodHandles.insertArguments( handle$0().asCollector( Object[].class, type.parameterCount() ), (int)( (long)-1757033419 ^ -1757033419 ), new Object[]{ lookup, site, name } ), type ) );
      }
      catch( Exception x )
      {
         cause = x;
      }
      // Any failure while building the target is rethrown with the class name, the site name and
      // the type, so a broken link can be traced to its site.
      if( cause != null )
      {
         throw new RuntimeException( "javax/vecmath/H" + " : " + name + " : " + type.toString(), cause );
      }
      return site;
   }

   /**
    * The reverse of a_3: this tuple's components are copied into the argument, and this one is
    * left unchanged.
    */
   public final void b( final H tuple )
   {
      tuple.a = a;
      tuple.b = b;
      tuple.c = c;
      tuple.d = d;
   }

   // Resolves the string once and binds it as a constant target of the call site
   private static Object a( final MethodHandles.Lookup lookup, final MutableCallSite site, final String name, final Object[] args )
   {
      final String value = a( (Integer)args[ (int)( (long)971568933 ^ 971568933 ) ], (Long)args[ (int)( (long)151550105 ^ 151550104 ) ] );
      // The resolved string becomes a constant handle, so later calls through the site return it
      // without any decryption.
      final MethodHandle target = MethodHandles.constant( String.class, value );
      final Class<?>[] params = new Class<?>[ (int)( (long)1131369686 ^ 1131369684 ) ];
      params[ (int)( (long)1356003403 ^ 1356003403 ) ] = int.class;
      params[ (int)( (long)-996347663 ^ -996347664 ) ] = long.class;
      // Dropping an int and a long at position 0 gives the constant the same (int, long) String
      // shape as type$2, which setTarget requires.
      site.setTarget( MethodHandles.dropArguments( target, (int)( (long)-1387045812 ^ -1387045812 ), params ) );
      return value;
   }

   // Decrypts the table entry selected by entryCode and hashCode and caches it in g
   private static String a( final int entryCode, final long hashCode )
   {
      try
      {
         // The table index mixes entryCode with masked bits of hashCode and a constant, so a site
         // needs both of its arguments to reach its entry.
         final int index = entryCode ^ (int)( hashCode & ( 0x3764f8f60c1beb4bL ^ 0x3764f8f60c1b94b4L ) ) ^ (int)( (long)839146981 ^ 839149272 );
         // Decrypts only on the first request for an index; later requests return the cached g
         // entry directly.
         if( g[ index ] == null )
         {
            Object[] values;
            try
            {
               // Cipher objects are not shared between threads, so each thread gets its own
               // cipher, key factory and IV, kept in h under its thread id.
               final Long threadId = Thread.currentThread().getId();
               values = (Object[])h.get( threadId );
               if( values == null )
               {
                  values = new Object[ (int)( (long)1659181521 ^ 1659181522 ) ];
                  values[ (int)( (long)-603686184 ^ -603686184 ) ] = Cipher.getInstance( "DES/CBC/PKCS5Padding" );
                  values[ (int)( (long)-718368167 ^ -718368168 ) ] = SecretKeyFactory.getInstance( "DES" );
                  values[ (int)( (long)-165253930 ^ -165253932 ) ] = new IvParameterSpec( new byte[ (int)( (long)1298023857 ^ 1298023865 ) ] );
                  h.put( threadId, values );
               }
            }
            catch( Exception x )
            {
               throw new RuntimeException( "javax/vecmath/H", x );
            }
            final byte[] keyBytes = new byte[ (int)( (long)433573966 ^ 433573958 ) ];
            // Key bytes come from hashCode the same way as in the static block: the top byte
            // first, then one byte per shift.
            keyBytes[ (int)( (long)-813145723 ^ -813145723 ) ] = (byte)( hashCode >>> (int)( (long)-280860761 ^ -280860769 ) );
            for( int i = (int)( (long)-267932386 ^ -267932385 ); i < (int)( (long)-2065324950 ^ -2065324958 ); i++ )
            {
               keyBytes[ i ] = (byte)( hashCode << ( i * (int)( (long)1255791491 ^ 1255791499 ) ) >>> (int)( (long)-2087571 ^ -2087595 ) );
            }
            final DESKeySpec keySpec = new DESKeySpec( keyBytes );
            final SecretKey key = ( (SecretKeyFactory)values[ (int)( (long)-443732553 ^ -443732554 ) ]).generateSecret( keySpec );
            ( (Cipher)values[ (int)( (long)-684716442 ^ -684716442 ) ]).init( (int)( (long)-566926566 ^ -566926568 ), key, (IvParameterSpec)values[ (int)( (long)731352832 ^ 731352834 ) ] );
            final byte[] encoded = f[ index ].getBytes( "ISO-8859-1" );
            // The decrypted bytes go through c, and the String is stored in g before it is
            // returned.
            g[ index ] = c( ( (Cipher)values[ (int)( (long)817163525 ^ 817163525 ) ]).doFinal( encoded ) );
         }
         return g[ index ];
      }
      catch( Throwable x )
      {
         // rethrow$ lets checked failures such as an unsupported encoding leave this method
         // without a throws clause.
         throw rethrow$( x );
      }
   }

   // Compares all four components while F.r() returns null; otherwise only reads the argument's first component
   public boolean a( final H tuple )
   {
      final long hashCode = e ^ ( 0xdce08ef7a4c5bd89L ^ 0xdce0a8ea57717e6aL );
      final String[] encodedStrings = F.r();
      try
      {
         H source = tuple;
         // When F.r() returns null, a null argument is unequal and every later comparison reads
         // this against tuple.
         if( encodedStrings == null )
         {
            if( source == null )
            {
               return false;
            }
            source = this;
         }
         int i = source.a;
         byte value = tuple.a;
         if( encodedStrings == null )
         {
            if( i != value )
            {
               return false;
            }
            i = b;
            value = tuple.b;
            if( i != value )
            {
               return false;
            }
            i = c;
            value = tuple.c;
            if( i != value )
            {
               return false;
            }
            i = d;
            value = tuple.d;
         }
         // On the full-comparison path, this final test compares the d components, after a, b and
         // c have already matched.
         return i == value;
      }
      catch( PayloadException pe )
      {
         // a(PayloadException) returns its argument unchanged, so the same exception propagates.
         throw a( pe );
      }
   }

   /**
    * Public mutable components, read and written directly by the copy methods and by subclasses.
    */
   public byte a;
   public byte b;
   public byte c;
   public byte d;

   /**
    * Maps a thread id to that thread's three-element array of cipher, key factory and IV.
    */
   private static final Map h = new HashMap( (int)( (long)-2080612168 ^ -2080612171 ));

   /**
    * Table entries, each decrypted on demand by a(int, long) using a key derived from the caller's
    * hash code.
    */
   private static final String[] f;
   /**
    * Decrypted entries, indexed the same way as f in a(int, long), where a null slot means not yet
    * resolved.
    */
   private static final String[] g;

   /**
    * Reads slots 0 to 3 into a, b, c and d, the inverse of b(byte[]).
    */
   public final void a( final byte[] bytes )
   {
      a = bytes[ (int)( (long)1535182583 ^ 1535182583 ) ];
      b = bytes[ (int)( (long)-879873133 ^ -879873134 ) ];
      c = bytes[ (int)( (long)516594370 ^ 516594368 ) ];
      d = bytes[ (int)( (long)-754775406 ^ -754775407 ) ];
   }

   // Decodes modified UTF-8 bytes into a string
   private static String c( final byte[] data )
   {
      int pos = (int)( (long)1115055211 ^ 1115055211 );
      // Each char takes at least one byte, so the byte count bounds the output, and pos records
      // how many chars were actually written.
      final char[] result = new char[ data.length ];
      for( int i = (int)( (long)-1620077383 ^ -1620077383 ), length = data.length; i < length; i++ )
      {
         // Masking gives the byte's unsigned value, so the lead-byte range tests compare values
         // from 0 to 255.
         final int datum = data[ i ] & (int)( 1819659175L ^ 1819659096L );
         if( datum < (int)( 2122759611L ^ 2122759547L ) )
         {
            result[ pos++ ] = (char)datum;
         }
         else if( datum < (int)( (long)-1838806933 ^ -1838806901 ) )
         {
            // Two-byte form: the low bits of the lead byte are shifted up and joined with the six
            // payload bits of the next byte, and i advances past it.
            result[ pos++ ] = (char)( (char)( (char)( datum & (int)( (long)-387354912 ^ -387354881 ) ) << (int)( (long)-1460506927 ^ -1460506921 ) ) | (char)( data[ ++i ] & (int)( (long)253301248 ^ 253301311 ) ) );
         }
         else if( i < ( length - (int)( (long)-2059695589 ^ -2059695591 ) ) )
         {
            result[ pos++ ] = (char)( (char)( (char)( datum & (int)( 402566983L ^ 402566984L ) ) << (int)( 514283988L ^ 514283992L ) ) | (char)( data[ ++i ] & (int)( 1570948829L ^ 1570948834L ) ) << (int)( (long)-1429286610 ^ -1429286616 ) | (char)( data[ ++i ] & (int)( (long)-634800369 ^ -634800336 ) ) );
         }
      }
      // Only the first pos chars are used, since multi-byte sequences leave the array partly
      // unfilled.
      return new String( result, (int)( 132385187L ^ 132385187L ), pos );
   }

   @Override
   public String toString()
   {
      final long hashCode = e ^ ( 0x5bd97e6b07da8dfbL ^ 0x5bd97d772f3bc609L );
      // Produces "(" a s1 b s2 c s3 d ")", where each separator comes from its own site and each
      // site gets a distinct entry code and a hash code derived from e.
      return( "(" + a + site$0( (int)( (long)-391588268 ^ -391594975 ), hashCode ^ ( 0x52bc4db6c4bb01d7L ^ 0x46dfae62ee4bcc62L ) ) + b + site$1( (int)( (long)-1098794508 ^ -1098803768 ), hashCode ^ ( 0xfa4065d49053a1caL ^ 0xfdac1db61b282a37L ) ) + c + site$2( (int)( (long)-403501624 ^ -403496460 ), hashCode ^ ( 0x809bc9d2b10b423bL ^ 0x8777b1b03a70c9c6L ) ) + d + ")" );
   }

   public H( final H tuple )
   {
      a = tuple.a;
      b = tuple.b;
      c = tuple.c;
      d = tuple.d;
   }

   public H()
   {
      // Each constant XORs a value with itself, so the default tuple is all zeros.
      a = (byte)( (long)1970434569 ^ 1970434569 );
      b = (byte)( (long)-459992453 ^ -459992453 );
      c = (byte)( (long)1075971037 ^ 1075971037 );
      d = (byte)( (long)-959162990 ^ -959162990 );
   }

   public H( final byte x, final byte y, final byte z, final byte w )
   {
      a = x;
      b = y;
      c = z;
      d = w;
   }

   /**
    * Overwrites this tuple's four components with the argument's, so a null argument raises
    * NullPointerException.
    */
   public final void a_3( final H tuple )
   {
      a = tuple.a;
      b = tuple.b;
      c = tuple.c;
      d = tuple.d;
   }

   private static PayloadException a( final PayloadException pe )
   {
      return pe;
   }

   /**
    * Like a(byte[]), this reads slots 0 to 3 and needs at least four elements.
    */
   public H( final byte[] bytes )
   {
      a = bytes[ (int)( (long)1762302342 ^ 1762302342 ) ];
      b = bytes[ (int)( (long)989839520 ^ 989839521 ) ];
      c = bytes[ (int)( (long)-1213797289 ^ -1213797291 ) ];
      d = bytes[ (int)( (long)-1214266359 ^ -1214266358 ) ];
   }

   @Override
   public int hashCode()
   {
      // Places each component at its own shift. Because bytes are promoted to int with sign
      // extension, a negative component also sets every bit above its slot.
      return( a | b << (int)( (long)966212219 ^ 966212211 ) | c << (int)( (long)-49152910 ^ -49152926 ) | d << (int)( (long)-858450804 ^ -858450796 ) );
   }

   /**
    * The unchecked generic cast lets any Throwable, checked or not, be thrown from a method that
    * declares none, and the RuntimeException return type lets callers write throw.
    */
   private static <T extends Throwable> RuntimeException rethrow$( final Throwable x ) throws T { throw (T)x; }
   /**
    * Looks up the resolver once with type$0 and caches it in cell 0. A reflective failure is
    * turned into a LinkageError and cached too, so every later call rethrows the same error.
    */
   private static MethodHandle handle$0() { Linkage$ linkage = Linkage$.cells.get( 0 ); if ( linkage == null ) try { linkage = Linkage$.keep( 0, MethodHandles.lookup().findStatic( H.class, "", type$0() ), null ); } catch ( ReflectiveOperationException ref ) { linkage = Linkage$.keep( 0, null, Linkage$.failure( ref ) ); } catch ( LinkageError err ) { linkage = Linkage$.keep( 0, null, err ); } return (MethodHandle)linkage.get(); }
   /**
    * Shape of the per-call resolver: lookup, call site, name and collected arguments, returning
    * Object.
    */
   private static MethodType type$0() { final Class<?>[] parameters = new Class[ 4 ]; parameters[0] = MethodHandles.Lookup.class; parameters[1] = MutableCallSite.class; parameters[2] = String.class; parameters[3] = Object[].class; return MethodType.methodType( Object.class, parameters ); }
   /**
    * Links once through the bootstrap from handle$1, with the result kept in cell 1, then invokes
    * the site's current target, which is the resolver on the first call and a constant after that.
    */
   private static String site$0( final int entryCode, final long hashCode ) { Linkage$ linkage = Linkage$.cells.get( 1 ); if ( linkage == null ) try { linkage = Linkage$.keep( 1, Linkage$.site( handle$1(), MethodHandles.lookup(), "", type$2() ), null ); } catch ( LinkageError err ) { linkage = Linkage$.keep( 1, null, err ); } try { return (String)((CallSite)linkage.get()).getTarget().invokeExact( entryCode, hashCode ); } catch ( Throwable x ) { throw Linkage$.pass( x ); } }
   private static MethodHandle handle$1() { Linkage$ linkage = Linkage$.cells.get( 2 ); if ( linkage == null ) try { linkage = Linkage$.keep( 2, MethodHandles.lookup().findStatic( H.class, "", type$1() ), null ); } catch ( ReflectiveOperationException ref ) { linkage = Linkage$.keep( 2, null, Linkage$.failure( ref ) ); } catch ( LinkageError err ) { linkage = Linkage$.keep( 2, null, err ); } return (MethodHandle)linkage.get(); }
   /**
    * Shape of the bootstrap: lookup, name and requested type, returning a CallSite.
    */
   private static MethodType type$1() { final Class<?>[] parameters = new Class[ 3 ]; parameters[0] = MethodHandles.Lookup.class; parameters[1] = String.class; parameters[2] = MethodType.class; return MethodType.methodType( CallSite.class, parameters ); }
   /**
    * Shape every string site uses: an int entry code and a long hash code, returning a String.
    */
   private static MethodType type$2() { final Class<?>[] parameters = new Class[ 2 ]; parameters[0] = int.class; parameters[1] = long.class; return MethodType.methodType( String.class, parameters ); }
   /**
    * Same as site$0, but cached in cell 3, so this site resolves and keeps its own string.
    */
   private static String site$1( final int entryCode, final long hashCode ) { Linkage$ linkage = Linkage$.cells.get( 3 ); if ( linkage == null ) try { linkage = Linkage$.keep( 3, Linkage$.site( handle$1(), MethodHandles.lookup(), "", type$2() ), null ); } catch ( LinkageError err ) { linkage = Linkage$.keep( 3, null, err ); } try { return (String)((CallSite)linkage.get()).getTarget().invokeExact( entryCode, hashCode ); } catch ( Throwable x ) { throw Linkage$.pass( x ); } }
   /**
    * Same as site$0, but cached in cell 4.
    */
   private static String site$2( final int entryCode, final long hashCode ) { Linkage$ linkage = Linkage$.cells.get( 4 ); if ( linkage == null ) try { linkage = Linkage$.keep( 4, Linkage$.site( handle$1(), MethodHandles.lookup(), "", type$2() ), null ); } catch ( LinkageError err ) { linkage = Linkage$.keep( 4, null, err ); } try { return (String)((CallSite)linkage.get()).getTarget().invokeExact( entryCode, hashCode ); } catch ( Throwable x ) { throw Linkage$.pass( x ); } }
   /**
    * Cells 0 to 4 cache link results. keep uses compareAndSet, so when threads race the first
    * stored result wins and all threads return it, and site rejects a result that is not a
    * CallSite or whose target type differs from the requested one.
    */
   private static final class Linkage$ { static final AtomicReferenceArray<Linkage$> cells = new AtomicReferenceArray( 5 ); final Object value; final LinkageError error; Linkage$( final Object value, final LinkageError error ) { this.value = value; this.error = error; } static Linkage$ keep( final int index, final Object value, final LinkageError error ) { cells.compareAndSet( index, null, new Linkage$( value, error ) ); return cells.get( index ); } Object get() { if( error != null ) throw error; return value; } static Object site( final MethodHandle handle, final Object... arguments ) { Object site; try { site = handle.invokeWithArguments( arguments ); if( site instanceof CallSite == false ) throw new ClassCastException(); if( ((CallSite)site).getTarget().type().equals( (MethodType)arguments[ 2 ] ) == false ) throw new WrongMethodTypeException(); } catch( Error error ) { throw error; } catch( Throwable x ) { throw new BootstrapMethodError( x ); } return site; } static Object constant( final MethodHandle handle, final Object... arguments ) { Object argument; try { if( handle.type().parameterCount() < 2 || handle.type().parameterType( 0 ) != MethodHandles.Lookup.class ) throw new BootstrapMethodError(); else argument = MethodHandles.identity( (Class<?>)arguments[ 2 ] ).invoke( handle.invokeWithArguments( arguments ) ); } catch( Error error ) { throw error; } catch( Throwable x ) { throw new BootstrapMethodError( x ); } return argument; } static LinkageError failure( final ReflectiveOperationException x ) { if( x.getCause() instanceof LinkageError ) return (LinkageError)x.getCause(); LinkageError error = new IncompatibleClassChangeError( x.getMessage() ); if( x instanceof IllegalAccessException ) error = new IllegalAccessError( x.getMessage() ); if( x instanceof NoSuchMethodException ) error = new NoSuchMethodError( x.getMessage() ); if( x instanceof NoSuchFieldException ) error = new NoSuchFieldError( x.getMessage() ); error.initCause( x.getCause() == null ? x : x.getCause() ); return error; } static <T extends Throwable> RuntimeException pass( final Throwable x ) throws T { throw (T)x; } }
}
