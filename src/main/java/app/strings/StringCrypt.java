/*
 * Keeps a table of DES-encrypted strings and serves each one through a MutableCallSite that
 * decrypts it on first use and then rebinds itself to a constant. The static initializer derives a
 * long key, decrypts a packed string into the encrypted array and allocates the empty decrypted
 * cache. Each site-string helper links its site once through bootstrap, whose first target
 * forwards the call's (int, long) arguments to the method found by linkerHandle, which has
 * resolve's type. resolve calls decrypt and swaps the site's target so later calls skip
 * decryption. Linkage records each linked handle or linkage failure in a shared atomic array, and
 * addRecipes places three such strings at the start of each recipe pattern.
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
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class StringCrypt
{
    /**
     * Per-index cache filled by decrypt; a null entry means that slot has not been decrypted yet,
     * and decrypt indexes it with the same computed index as encrypted.
     */
    private static final String[] decrypted;
    /**
     * Filled by the static initializer with the output of the first DES pass; each entry is still
     * ciphertext for decrypt's second pass, read back as ISO-8859-1 bytes.
     */
    private static final String[] encrypted;
    /**
     * Derived once through Bootstrap3 from this class; both the initializer's seed and addRecipes'
     * seed are XOR mixes of it, so every decrypted string depends on this value.
     */
    private static final long key;
    /**
     * Maps a thread id to an Object[] holding a Cipher, a SecretKeyFactory and an IvParameterSpec
     * at the slots decrypt reads, so each thread reuses its own cipher objects.
     */
    private static final Map cipherCache;

    static
    {
        // Must run first, because the seed below is built from key.
        key = Bootstrap3.create( 0xd4f7c63d09ac527fL^ 0xa944d1584f6c6effL , 0x661349ed60161724L^ 0x6a56ede298ae7aafL , MethodHandles.lookup().lookupClass() ).derive( 0xa0713ebb9740b500L^ 0xa071909f5bb4c410L );
        cipherCache = new HashMap( ( int ) ( ( long ) -1264613896^ -1264613899 ) );
        try
        {
            // The bytes of this seed become the DES key for the first pass.
            long seed = key^ 0xff017130bf682713L^ 0xff0125cf7bf09dedL;
            Cipher cipher = Cipher.getInstance( "DES/CBC/PKCS5Padding" );
            // Operating mode passed to cipher.init below.
            int mode = ( int ) ( ( long ) -580528754^ -580528756 );
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance( "DES" );
            byte[] keyBytes = new byte[ ( int ) ( ( long ) -2099705667^ -2099705675 ) ];
            // The first key byte comes from an unsigned right shift of seed, and the cast keeps
            // only its low eight bits.
            keyBytes[ ( int ) ( ( long ) 1229289297^ 1229289297 ) ] = ( byte ) ( ( int ) ( seed >>> ( int ) ( ( long ) -1387824831^ -1387824775 ) ));
            int index = ( int ) ( ( long ) 398786471^ 398786470 );
            for ( ; index < ( int ) ( ( long ) 2041729647^ 2041729639 ) ; ++index )
            {
                // Each later byte takes seed shifted left by a multiple of its index and then
                // shifted right unsigned, and the byte cast keeps only the low eight bits.
                keyBytes[ index ] = ( byte ) ( ( int ) ( seed << index * ( int ) ( ( long ) 1405433027^ 1405433035 ) >>> ( int ) ( ( long ) 1524731609^ 1524731617 ) ));
            }

            // DESKeySpec reads the first eight bytes and throws InvalidKeyException on a shorter
            // array, which the Throwable handler below passes on unchanged.
            DESKeySpec keySpec = new DESKeySpec( keyBytes );
            SecretKey secretKey = keyFactory.generateSecret( keySpec );
            byte[] iv = new byte[ ( int ) ( ( long ) -409497951^ -409497943 ) ];
            // The same IV is used for every chunk, because doFinal returns the cipher to its
            // initialized state after each call.
            IvParameterSpec ivSpec = new IvParameterSpec( iv );
            cipher.init( mode , secretKey , ivSpec );
            // count must stay within this array's length as chunks are appended.
            encrypted = new String[ ( int ) ( ( long ) -1197814608^ -1197814605 ) ];
            int count = ( int ) ( ( long ) -1605512716^ -1605512716 );
            String data = "";
            int length = "".length();
            int chunkLength = ( int ) ( ( long ) -1485505065^ -1485505081 );
            // offset is incremented at the top of the loop, so the starting value places the first
            // substring where the first chunk begins.
            int offset = ( int ) ( ( long ) -1210972276^ 1210972275 );
            do
            {
                // Steps over the length char read at the end of the previous pass.
                ++offset;
                String chunk  = data.substring( offset , offset + chunkLength );
                int filler = ( int ) ( ( long ) -1446531072^ 1446531071 );
                // ISO-8859-1 maps chars 0 to 255 one to one onto bytes, so the ciphertext bytes
                // come back exactly.
                byte[] chunkBytes = chunk.getBytes( "ISO-8859-1" );
                byte[] plain = cipher.doFinal( chunkBytes );
                // The first-pass plaintext is decoded to chars and interned before it is stored.
                String value = decodeBytes( plain ).intern();
                encrypted[ count++ ] = value;
                // For example, a chunk of length 8 starting at 1 leaves offset at 9; if length is
                // 9 the loop stops, otherwise charAt(9) gives the next length and the next pass
                // reads from 10.
                offset += chunkLength;
                if ( offset >= length )
                {
                    break;
                }

                // each following chunk is prefixed by its length
                chunkLength = data.charAt( offset );
            }
            while ( true );

            // Starts with every slot null, so decrypt treats each one as not yet decrypted.
            decrypted = new String[ ( int ) ( ( long ) -49595198^ -49595199 ) ];
        }
        catch ( Throwable thrown )
        {
            // rethrow throws the original throwable without wrapping; the JVM then reports it as
            // an initializer failure of this class.
            throw rethrow( thrown );
        }
    }

    // Turns one-, two- and three-byte sequences back into chars.
    private static String decodeBytes( byte[] bytes )
    {
        int count = ( int ) ( ( long ) 2146575667^ 2146575667 );
        int length;
        // Each char consumes at least one byte, so the byte count bounds the output, and count
        // records how much of the array is used.
        char[] chars = new char[ length = bytes.length ];
        int pos = ( int ) ( ( long ) 1514657867^ 1514657867 );
        for ( ; pos < length ; ++pos )
        {
            int current;
            // The lead byte, masked to an int, picks the branch, and if it is below the first
            // bound it becomes a char on its own.
            if ( ( current = ( int ) ( ( long ) -250318308^ -250318109 ) & bytes[ pos ] ) < ( int ) ( ( long ) -218325619^ -218325683 ) )
            {
                chars[ count++ ] = ( char ) current;
            }
            else if ( current < ( int ) ( ( long ) 1441236802^ 1441236898 ))
            {
                // Two-byte form: the lead byte's low bits are shifted up and ORed with the masked
                // bits of the next byte.
                char high = ( char ) ( ( char ) ( current & ( int ) ( ( long ) 685678843^ 685678820 )) << ( int ) ( ( long ) 328827963^ 328827965 ));
                ++pos;
                char combined = ( char ) ( high | ( char ) ( bytes[ pos ] & ( int ) ( ( long ) -742313367^ -742313386 )) );
                chars[ count++ ] = combined;
            }
            else if ( pos < length - ( int ) ( ( long ) 362255102^ 362255100 ) )
            {
                char high = ( char ) ( ( char ) ( current & ( int ) ( ( long ) -814828612^ -814828621 )) << ( int ) ( ( long ) 1846785056^ 1846785068 ));
                ++pos;
                // The middle byte's masked bits are shifted into place beneath the lead byte's
                // bits, and the third byte fills the lowest bits.
                char middle = ( char ) ( high | ( char ) ( bytes[ pos ] & ( int ) ( ( long ) -427922859^ -427922838 )) << ( int ) ( ( long ) 1262464535^ 1262464529 ));
                ++pos;
                char combined = ( char ) ( middle | ( char ) ( bytes[ pos ] & ( int ) ( ( long ) 904562976^ 904562975 )) );
                chars[ count++ ] = combined;
            }
        }

        // Only the first count chars are used, which drops the unused tail left by multi-byte
        // sequences.
        return new String( chars , ( int ) ( ( long ) -1503096614^ -1503096614 ), count );
    }

    // Resolves the string for a call site and then binds the site to that constant.
    private static Object resolve( MethodHandles.Lookup lookup , MutableCallSite site , String name , Object[] args )
    {
        byte idIndex = ( byte ) ( ( int ) ( ( long ) 1205279613^ 1205279613 ));
        byte seedIndex = ( byte ) ( ( int ) ( ( long ) -1379233884^ -1379233883 ));
        // args comes from the collector built in bootstrap, so it holds the call's int and long
        // boxed as Integer and Long.
        String value = decrypt(
                ( Integer ) args [ idIndex ] ,
                ( Long ) args [ seedIndex ]
        );
        MethodHandle handle = MethodHandles.constant( String.class , value );
        Class[] parameterTypes = new Class[ ( int ) ( ( long ) 209705934^ 209705932 ) ];
        parameterTypes[ ( int ) ( ( long ) 359640887^ 359640887 ) ] = int.class;
        parameterTypes[ ( int ) ( ( long ) -85660539^ -85660540 ) ] = long.class;
        // Prepending ignored (int, long) parameters gives the constant handle the site's type,
        // which setTarget requires or it throws WrongMethodTypeException.
        handle = MethodHandles.dropArguments( handle , ( int ) ( ( long ) 1602793270^ 1602793270 ) , parameterTypes );
        // From here on, calls through this site return the string directly without calling decrypt
        // again.
        site.setTarget( handle );
        // Returned to the first caller through the collector chain, so that call also gets the
        // string.
        return value;
    }

    // Decrypts a string slot once and caches the result.
    private static String decrypt( int id , long seed )
    {
        try
        {
            // The slot index comes from id XOR the masked low bits of seed XOR a constant, so a
            // call site must pass a matching id and seed pair to reach its string.
            int index = id ^ ( int ) ( seed & ( 0x9cae7cf2e0c7528cL^ 0x9cae7cf2e0c72d73L ) ) ^ ( int ) ( ( long ) 1456185871^ 1456203756 );
            if ( decrypted[ index ] == null )
            {
                Object[] ciphers;
                    // The labelled block lets break skip the creation code when this thread
                    // already has its cipher objects.
                    cached:
                    {
                    try
                    {
                        // Boxed to Long so that it matches the map's keys.
                        Long threadId = Thread.currentThread().getId();
                        ciphers = ( Object[] ) cipherCache.get( threadId );
                        if ( ciphers != null ) {
                            break cached;
                        }

                        ciphers = new Object[ ( int ) ( ( long ) -478065279^ -478065278 ) ];
                        ciphers[ ( int ) ( ( long ) 66071606^ 66071606 ) ] = Cipher.getInstance( "DES/CBC/PKCS5Padding" );
                        ciphers[ ( int ) ( ( long ) -2127935222^ -2127935221 ) ] = SecretKeyFactory.getInstance( "DES" );
                        ciphers[ ( int ) ( ( long ) 1612156428^ 1612156430 ) ] = new IvParameterSpec( new byte[ ( int ) ( ( long ) 1938134277^ 1938134285 ) ] );
                        cipherCache.put( threadId , ciphers );
                    }
                    catch ( Exception e )
                    {
                        // Checked lookup failures are wrapped so they leave this block unchecked.
                        throw new RuntimeException( "" , e );
                    }

                }

                // Builds a per-call DES key from seed exactly as the initializer does, so each
                // slot can use its own key.
                byte[] keyBytes = new byte[ ( int ) ( ( long ) -1301836290^ -1301836298 ) ];
                keyBytes[ ( int ) ( ( long ) 199372695^ 199372695 ) ] = ( byte ) ( ( int ) ( seed >>> ( int ) ( ( long ) 1401861926^ 1401861918 ) ));
                int i = ( int ) ( ( long ) -575905056^ -575905055 );

                for ( ; i < ( int ) ( ( long ) -609056463^ -609056455 ) ; ++i )
                {
                    keyBytes[ i ] = ( byte ) ( ( int ) ( seed << i * ( int ) ( ( long ) 435141177^ 435141169 ) >>> ( int ) ( ( long ) 1300044154^ 1300044098 ) ));
                }

                DESKeySpec spec = new DESKeySpec( keyBytes );
                SecretKey secretKey = ( ( SecretKeyFactory ) ciphers[ ( int ) ( ( long ) 1098077661^ 1098077660 ) ] ).generateSecret( spec );
                ( ( Cipher ) ciphers[ ( int ) ( ( long ) 2079228678^ 2079228678 ) ] ).init( ( int ) ( ( long ) -415361812^ -415361810 ) , secretKey , ( IvParameterSpec ) ciphers[ ( int ) ( ( long ) -730227261^ -730227263 ) ] );
                byte[] bytes = encrypted[ index ].getBytes( "ISO-8859-1" );
                byte[] plain = ( ( Cipher ) ciphers[ ( int ) ( ( long ) -772126028^ -772126028 ) ] ).doFinal( bytes );
                // Later calls for this index return the cached string without running DES.
                decrypted[ index ] = decodeBytes( plain );
            }

            return decrypted[ index ];
        }
        catch ( Throwable thrown )
        {
            throw rethrow( thrown );
        }

    }

    /**
     * Its type matches bootstrapType, and the site it returns starts with a target that collects
     * each call's arguments and forwards them with lookup, site and name placed in front.
     */
    private static CallSite bootstrap( MethodHandles.Lookup lookup , String name , MethodType type )
    {
        MutableCallSite site = new MutableCallSite( type );

        try
        {
            // asCollector gathers all of the site's parameters into one Object[] trailing
            // argument.
            MethodHandle collector = linkerHandle().asCollector( Object[].class , type.parameterCount() );
            Object[] arguments = new Object[ ( int ) ( ( long ) 579478540^ 579478543 ) ];
            arguments[ ( int ) ( ( long ) 332166985^ 332166985 ) ] = lookup;
            arguments[ ( int ) ( ( long ) -382425772^ -382425771 ) ] = site;
            byte nameIndex = ( byte ) ( ( int ) ( ( long ) 622629719^ 622629717 ));
            arguments[ nameIndex ] = name;
            // Binds lookup, site and name as the leading arguments, leaving only the collected
            // array open.
            MethodHandle target = MethodHandles.insertArguments( collector , ( int ) ( ( long ) 1888212998^ 1888212998 ) , arguments );
            // Casts the Object-typed handle to the site's type, boxing the int and long arguments
            // and casting the result to String.
            target = MethodHandles.explicitCastArguments( target , type );
            site.setTarget( target );
        }
        catch ( Exception e )
        {
            throw new RuntimeException( "" + " : " + name + " : " + type.toString(),
                                        e );
        }

        return site;
    }

    /**
     * Generic cast trick: because of erasure, checked throwables propagate unchanged, and the
     * declared return type lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow( Throwable thrown ) throws T
    {
        throw ( T ) thrown;
    }

    /**
     * Links its site once into Linkage cell 0, storing either the CallSite or the LinkageError,
     * and then calls the site's current target with the exact (int, long) String type.
     */
    private static String firstSiteString(int id, long seed) {
        Linkage linked = ( Linkage ) Linkage.cells.get( 0 );
        if ( linked == null )
        {
            try
            {
                linked = Linkage.keep( 0, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", siteType() ), ( LinkageError ) null );
            }
            catch ( LinkageError error )
            {
                // A failure is stored too, so every later call throws the same error from
                // linked.get().
                linked = Linkage.keep( 0, ( Object ) null, error );
            }
        }

        try
        {
            return ( String ) ( ( CallSite ) linked.get() ).getTarget().invokeExact( id, seed );
        }
        catch ( Throwable thrown )
        {
            throw Linkage.pass( thrown );
        }
    }

    /**
     * Same as firstSiteString but uses Linkage cell 2, giving it its own call site.
     */
    private static String secondSiteString(int id, long seed) {
        Linkage linked = ( Linkage ) Linkage.cells.get( 2 );
        if ( linked == null )
        {
            try
            {
                linked = Linkage.keep( 2, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", siteType() ), ( LinkageError ) null );
            }
            catch ( LinkageError error )
            {
                linked = Linkage.keep( 2, ( Object ) null, error );
            }
        }

        try
        {
            return ( String ) ( ( CallSite ) linked.get() ).getTarget().invokeExact( id, seed );
        }
        catch ( Throwable thrown )
        {
            throw Linkage.pass( thrown );
        }
    }

    /**
     * Same as firstSiteString but uses Linkage cell 3.
     */
    private static String thirdSiteString(int id, long seed) {
        Linkage linked = ( Linkage ) Linkage.cells.get( 3 );
        if ( linked == null )
        {
            try
            {
                linked = Linkage.keep( 3, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", siteType() ), ( LinkageError ) null );
            }
            catch ( LinkageError error )
            {
                linked = Linkage.keep( 3, ( Object ) null, error );
            }
        }

        try
        {
            return ( String ) ( ( CallSite ) linked.get() ).getTarget().invokeExact( id, seed );
        }
        catch ( Throwable thrown )
        {
            throw Linkage.pass( thrown );
        }
    }

    /**
     * Finds a static method with bootstrapType in Linkage cell 1, converting reflective failures
     * with failure so that they are cached as LinkageErrors.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = ( Linkage ) Linkage.cells.get( 1 );
        if ( linked == null )
        {
            try
            {
                linked = Linkage.keep( 1, MethodHandles.lookup().findStatic( StringCrypt.class, "", bootstrapType() ), ( LinkageError ) null );
            }
            catch ( ReflectiveOperationException error )
            {
                linked = Linkage.keep( 1, ( MethodHandle ) null, Linkage.failure( error ) );
            }
            catch ( LinkageError error )
            {
                linked = Linkage.keep( 1, ( MethodHandle ) null, error );
            }
        }

        return ( MethodHandle ) linked.get();
    }

    private static MethodType bootstrapType() {
        Class[] parameters = new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType( CallSite.class, parameters );
    }

    private static MethodType siteType() {
        Class[] parameters = new Class[] { Integer.TYPE, Long.TYPE };
        return MethodType.methodType( String.class, parameters );
    }

    /**
     * Uses Linkage cell 4 to find the static method with resolve's type, which bootstrap needs
     * each time it builds a new site.
     */
    private static MethodHandle linkerHandle() {
        Linkage linked = ( Linkage ) Linkage.cells.get( 4 );
        if ( linked == null )
        {
            try
            {
                linked = Linkage.keep( 4, MethodHandles.lookup().findStatic( StringCrypt.class, "", linkerType() ), ( LinkageError ) null );
            }
            catch ( ReflectiveOperationException error )
            {
                linked = Linkage.keep( 4, ( MethodHandle ) null, Linkage.failure( error ) );
            }
            catch ( LinkageError error )
            {
                linked = Linkage.keep( 4, ( MethodHandle ) null, error );
            }
        }

        return ( MethodHandle ) linked.get();
    }

    private static MethodType linkerType() {
        Class[] parameters = new Class[] { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class };
        return MethodType.methodType( Object.class, parameters );
    }

    /**
     * Every id and seed passed to the helpers below is XORed with seed, so the index and key
     * computed in decrypt depend on key.
     */
    void addRecipes( ActionRegistry registry ) {
        long seed = key ^ 0xc13dadebe573a3abL ^ 0xc13dc6f49eed62adL;
        BitMasks[] masks = BitMasks.values();
        int count = masks.length;

        for ( int i = 0 ; i < count ; ++i )
        {
            BitMasks mask = masks[ i ];
            // One result is built for each BitMasks value, using its dye damage.
            ItemStack result = new ItemStack( Items.coloredItem , ( int ) ( ( long ) 1014880245^ 1014880244 ) , mask.getDyeDamage() );
            // Holds the three decrypted strings followed by alternating char and item entries.
            Object[] pattern = new Object[ ( int ) ( ( long ) -364717253^ -364717252 ) ];
            pattern[ ( int ) ( ( long ) -1732764279^ -1732764279 ) ] = firstSiteString( ( int ) ( ( long ) -259355798^ -259332892 ) , 0x7f30e9e52027d2e2L^ 0x1612b836ac976734L ^ seed );
            pattern[ ( int ) ( ( long ) 519572182^ 519572183 ) ] = secondSiteString( ( int ) ( ( long ) 1035684997^ 1035668678 ) , 0xe375c4cae9053f92L^ 0x8b367642d15c258aL ^ seed );
            pattern[ ( int ) ( ( long ) -658207337^ -658207339 ) ] = thirdSiteString( ( int ) ( ( long ) 1699163286^ 1699167043 ) , 0x3eff406785e798dbL^ 0x3641bc2e871fd554L ^ seed );
            pattern[ ( int ) ( ( long ) -2103796199^ -2103796198 ) ] = ( char ) ( ( int ) ( ( long ) 1223719300^ 1223719335 ));
            pattern[ ( int ) ( ( long ) -1301039637^ -1301039633 ) ] = new ItemStack( Blocks.coloredBlock , ( int ) ( ( long ) -75125221^ -75125222 ) , mask.getMeta() );
            pattern[ ( int ) ( ( long ) 1708908558^ 1708908555 ) ] = ( char ) ( ( int ) ( ( long ) -876977559^ -876977643 ));
            pattern[ ( int ) ( ( long ) -360396958^ -360396956 ) ] = Items.ingredient;
            registry.addShapedRecipe( result , pattern );
        }

        // Registered once, after the loop.
        registry.addRecipe( new StackSplitRule() );
        registry.addRecipe( new IndyStringDecoder() );
    }

    private static final class Linkage {
        /**
         * One slot each for the three call sites (0, 2, 3), the bootstrap handle (1) and the
         * linker handle (4).
         */
        static final AtomicReferenceArray cells = new AtomicReferenceArray( 5 );
        final Object value;
        final LinkageError error;

        Linkage( Object value, LinkageError error ) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet stores only into an empty slot, so when two threads race the first stored
         * Linkage wins and both return it.
         */
        static Linkage keep( int cell, Object value, LinkageError error ) {
            cells.compareAndSet( cell, ( Object ) null, new Linkage( value, error ) );
            return ( Linkage ) cells.get( cell );
        }

        /**
         * Throws the stored error on every call, so a failed link fails the same way each time.
         */
        Object get() {
            if ( this.error != null )
            {
                throw this.error;
            }
            else
            {
                return this.value;
            }
        }

        /**
         * Calls bootstrap with (lookup, name, type) and accepts only a CallSite whose target type
         * equals arguments[2]; Errors pass through unchanged and everything else becomes
         * BootstrapMethodError.
         */
        static Object site( MethodHandle bootstrap, Object... arguments ) {
            try
            {
                Object made = bootstrap.invokeWithArguments( arguments );
                if ( made instanceof CallSite )
                {
                    if ( ( ( CallSite ) made ).getTarget().type().equals( arguments[ 2 ] ) )
                    {
                        return made;
                    }
                    else
                    {
                        throw new WrongMethodTypeException();
                    }
                }
                else
                {
                    throw new ClassCastException();
                }
            }
            catch ( Error error )
            {
                throw error;
            }
            catch ( Throwable thrown )
            {
                throw new BootstrapMethodError( thrown );
            }
        }

        /**
         * Needs a bootstrap whose first parameter is a Lookup, and passes its result through
         * identity of the class in arguments[2] to convert it to that type.
         */
        static Object constant( MethodHandle bootstrap, Object... arguments ) {
            try
            {
                if ( bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType( 0 ) == MethodHandles.Lookup.class )
                {
                    return MethodHandles.identity( ( Class ) arguments[ 2 ] ).invoke( bootstrap.invokeWithArguments( arguments ) );
                }
                else
                {
                    throw new BootstrapMethodError();
                }
            }
            catch ( Error error )
            {
                throw error;
            }
            catch ( Throwable thrown )
            {
                throw new BootstrapMethodError( thrown );
            }
        }

        /**
         * Maps reflective exceptions to the matching LinkageError subclass, and returns the cause
         * directly when it is already a LinkageError.
         */
        static LinkageError failure( ReflectiveOperationException thrown ) {
            if ( thrown.getCause() instanceof LinkageError )
            {
                return ( LinkageError ) thrown.getCause();
            }
            else
            {
                IncompatibleClassChangeError error = new IncompatibleClassChangeError( thrown.getMessage() );
                if ( thrown instanceof IllegalAccessException )
                {
                    error = new IllegalAccessError( thrown.getMessage() );
                }

                if ( thrown instanceof NoSuchMethodException )
                {
                    error = new NoSuchMethodError( thrown.getMessage() );
                }

                if ( thrown instanceof NoSuchFieldException )
                {
                    error = new NoSuchFieldError( thrown.getMessage() );
                }

                // Chains the underlying cause when one exists, otherwise the reflective exception
                // itself.
                error.initCause( thrown.getCause() == null ? thrown : thrown.getCause() );
                return error;
            }
        }

        /**
         * Same unchecked rethrow as rethrow, used by the site helpers.
         */
        static <T extends Throwable> RuntimeException pass( Throwable thrown ) throws T {
            throw ( T ) thrown;
        }
    }
}
