/*
 * Models a block two cells tall. The lower half keeps a WirePower variant with connection SIDE;
 * the upper half uses connection NONE and borrows its power from the half below through
 * getActualState. placeAt writes both halves, and the break, neighbour and validation handlers
 * clear or rebuild the partner half. The property names and the block name come from a
 * DES-encrypted table that the static initializer loads. Each name is fetched through a lazily
 * linked mutable call site that rebinds itself to a constant after its first decode. Linkage cells
 * in an atomic array cache each linked handle, or the linkage error, so every later call sees the
 * same outcome.
 */
package app.strings;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class RedstoneWire2 extends PoweredBlock implements RandomTickListener {

    /**
     * Same indexes as encryptedStrings; a null slot means that entry has not been decoded yet, and
     * decodeString fills it on first request.
     */
    private static final String[] decryptedCache;

    /**
     * Ciphertext chunks held as ISO-8859-1 strings, so each char converts back to exactly one
     * byte.
     */
    private static final String[] encryptedStrings;

    /**
     * Keyed by thread id; each value is an Object[] of cipher, key factory and IV, so a thread
     * reuses its own cipher instead of re-initialising one another thread is using.
     */
    private static final Map          threadCiphers    = new HashMap<>( 13 );

    public static final CustomType    connectionProperty;
    public static final CustomType       powerProperty;

    /**
     * Base value; the static initializer and several methods derive their local key by XOR with a
     * constant pair.
     */
    private static final long      key40     = Bootstrap3.create( 0x58ECC55A09553929L ^ 0xC404193311D5A039L, 0x4179C423CD24C062L ^ 0xD35849C4300F1729L, MethodHandles.lookup().lookupClass() ).scale( 0x2125658C8174A05FL ^ 0x21250D4ABAE44371L );

    static {
        try {
            // This key decrypts the packed table and is also folded into the long arguments passed
            // to the string sites below.
            long key = key40 ^ 0xC6CCEC0E2FD5070BL ^ 0xC6CCD875C8A56851L;
            Cipher cipher = Cipher.getInstance( "DES/CBC/PKCS5Padding" );
            SecretKeyFactory factory = SecretKeyFactory.getInstance( "DES" );
            // Packs the long big-endian: shifting left by b*8 and then unsigned right by 56
            // isolates byte b, so 0x0102030405060708 yields bytes 01 through 08.
            byte[] keyBytes = new byte[ 8 ];
            keyBytes[ 0 ] = ( byte ) ( key >>> 56 );
            for ( int b = 1; b < 8; b++ ) {
                keyBytes[ b ] = ( byte ) ( key << b * 8 >>> 56 );
            }
            // A zero IV with CBC and PKCS5 padding must match what decodeString uses, or per-entry
            // decryption would differ.
            cipher.init( Cipher.DECRYPT_MODE, factory.generateSecret( new DESKeySpec( keyBytes ) ), new IvParameterSpec( new byte[ 8 ] ) );
            String[] strings  = new String[ 3 ];
            // dex is the output slot, i the packed length, j the current chunk length (16 for the
            // first), and k the read cursor, which starts at -1 so the first increment lands on 0.
            int dex = 0;
            String   strDone  = "";
            int i = strDone.length();
            int j = 16;
            int k = -1;

            // the packed table holds length-prefixed encrypted chunks
            while ( true ) {
                // After the first pass, this increment steps over the length char that precedes
                // each later chunk.
                k++;
                String chunk = strDone.substring( k, k + j );
                // ISO-8859-1 turns each char 0–255 into one byte, restoring the exact ciphertext
                // for doFinal.
                strings[dex++] = decodeBytes( cipher.doFinal( chunk.getBytes("ISO-8859-1") ) ).intern();

                // Advances past the chunk just read and stops once the cursor reaches or passes
                // the end.
                if ((k += j) >= i) {
                    break;
                }
                // The char at the cursor holds the length of the next chunk.
                j = strDone.charAt( k );
            }

            encryptedStrings      = strings;
            decryptedCache        = new String[ 3 ];

            // The int and long pair is unpacked by decodeString into a table index and a DES key.
            // The decoded text becomes the property name passed to CustomType.of.
            powerProperty      = CustomType.of( stringSiteA( -736744897 ^ -736730782, 0xDAF5E73376B4C82DL ^ 0xEB36A85EAF8D650EL ^ key ), WirePower.class );
            connectionProperty = CustomType.of( stringSiteB( -1561223448 ^ -1561210473, 0x7DC634BDE20C37DL ^ 0x25D4366A243B6A7DL ^ key ), WireConnection.class );

        } catch ( Throwable t ) { throw rethrow( t ); }
    }

    @Override
    public int getRenderType() {
        return 3;
    }

    @Override
    public boolean shouldConnect( World view, BlockPos pos, Table state ) {
        long key = key40 ^ 0xAEAEEBB88B2E6E43L ^ 0xAEAEF7644316F3EAL;
        if ( state.getValue( connectionProperty ) == WireConnection.NONE ) {
            return view.getBlockState( pos.stepDown() ).getBlock() == this;
        }
        Table above = view.getBlockState( pos.stepY() );
        return above.getBlock() == this && super.shouldConnect( view, pos, above );
    }

    @Override
    public void addSubItems(Item itemIn, CreativeTab tab, List list) {
        // Lists one stack per WirePower value, with the value's level as item metadata.
        long key = key40 ^ 0x69C672CA5190D43BL ^ 0x69C62D3D6C55897BL;
        WirePower[] powers = WirePower.values();

        for(WirePower power : powers) {
            list.add(new ItemStack(itemIn, 1, power.getLevel()));
        }
    }

    @Override
    public int getStrongPower( Table state) {
        long key = key40 ^ 0xF5DF320888E5AB8FL ^ 0xF5DF5C998C69752FL;
        // The upper half and GRASS give 0; any other variant gives its level.
        return state.getValue( connectionProperty ) == WireConnection.NONE ? 0 : ( state.getValue( powerProperty ) == WirePower.GRASS ? 0 : ( ( WirePower ) state.getValue( powerProperty ) ).getLevel() );
    }

    @Override
    public void onPlaced( World view, Player player, BlockPos pos, Table state, TileEntity stack ) {
        long key = key40 ^ 0x4E39ED940FDCCE5EL ^ 0x4E3983C3E0365741L;
        // The null check precedes getItem. On the server, using redstone on a lower half of GRASS
        // or FERN turns into a torch drop and skips the superclass handling.
        if ( !view.isRemote && player.getHeldItem() != null && player.getHeldItem().getItem() == Items.REDSTONE && state.getValue( connectionProperty ) == WireConnection.SIDE && tryPowerNeighbors( view, pos, state, player ) ) {
            return;
        }

        super.onPlaced( view, player, pos, state, stack );
    }

    @Override
    public int getPowerLevel( World view, BlockPos pos ) {
        // Goes through getPower, so an upper half reports the level of the half below it.
        return getPower( view, pos ).getLevel();
    }

    // decodes the modified UTF-8 form produced by the string table
    private static String decodeBytes(byte[] bytes) {
        char[] chars = new char[bytes.length];
        int i = 0;

        for(int j = 0; j < bytes.length; ++j) {
            int k;
            // Lead bytes below 0xC0 map straight to a char, including stray 0x80–0xBF bytes.
            if((k = bytes[j] & 255) < 192) {
                chars[i++] = (char)k;
            } else if(k < 224) {
                // A two-byte form takes 5 bits from the lead and 6 from the next byte: 0xC3 0xA9
                // gives (3<<6)|0x29 = 0xE9.
                chars[i++] = (char)((k & 31) << 6 | bytes[++j] & 63);
            } else if(j < bytes.length - 2) {
                chars[i++] = (char)((k & 15) << 12 | (bytes[++j] & 63) << 6 | bytes[++j] & 63);
            }
        }

        // i can be smaller than the array because multi-byte forms yield one char each.
        return new String(chars, 0, i);
    }

    @Override
    public Table getActualState(Table state, WorldAccess world, BlockPos pos) {
        long key = key40 ^ 0x3188F17BB87D5AEFL ^ 0x31889BEB0458D6AEL;
        // The upper half copies the lower half's power, so queries on either half agree. With no
        // matching block below, the state is returned unchanged.
        if (state.getValue( connectionProperty )== WireConnection.NONE) {
            Table state2 = world.getBlockState(pos.stepDown());
            if (state2.getBlock() == this) {
                state = state.put(powerProperty, state2.getValue(powerProperty));
            }
        }

        return state;
    }

    @Override
    protected StateCombinations createStateContainer() {
        return new StateCombinations(this, new StateProperty[] { connectionProperty, powerProperty });
    }

    @Override
    public boolean canPlaceAt(World worldIn, BlockPos pos) {
        long key = key40 ^ 0x8A413230A3A2C5B2L ^ 0x8A413C4AF672FBE6L;
        // The cell above must be air so the upper half has room.
        return super.canPlaceAt(worldIn, pos) && worldIn.isAirAt(pos.stepY());
    }

    @Override
    public int getWeakPowerOnSide(WorldAccess worldIn, BlockPos pos, int side) {
        long key = key40 ^ 0x49F1955CC7E6C94AL ^ 0x49F186CC8F747A3DL;
        WirePower power = getPower(worldIn, pos);
        // Variants other than GRASS and FERN return the fixed 16777215; those two delegate to
        // ScoreCalculator.sumPrimary.
        return power != WirePower.GRASS && power != WirePower.FERN ? 16777215 : ScoreCalculator.sumPrimary( worldIn, pos );
    }

    @Override
    public int getWeakPower( Table state) {
        long key = key40 ^ 0xA730C40C7682F43CL ^ 0xA730F5E12C956C6CL;
        // The upper half always reports 8; the lower half reports its variant's level.
        return state.getValue( connectionProperty ) == WireConnection.NONE ? 8 : ((WirePower) state.getValue( powerProperty )).getLevel();
    }

    @Override
    public void updateConnections(World world, BlockPos pos, Table state, Player player) {
        // When the upper half is broken in survival, a non-GRASS/FERN lower half is destroyed with
        // drops. GRASS or FERN is kept on the client, or on the server while redstone is held;
        // otherwise it is destroyed. Breaking a lower half in creative clears the upper half with
        // flag 2 rather than destroying it.
        long key = key40 ^ 0xDE2617CA3A202228L ^ 0xDE26070039D5C4BFL;
        // removing one half also removes the other half
        if (state.getValue( connectionProperty ) == WireConnection.NONE) {
            if (world.getBlockState(pos.stepDown()).getBlock() == this) {
                if (!player.abilities.creative) {
                    // Re-reads the lower state because the power comes from the lower half, not
                    // from the upper state passed in.
                    Table below = world.getBlockState(pos.stepDown());
                    WirePower power = (WirePower) below.getValue( powerProperty );
                    if (power != WirePower.FERN && power != WirePower.GRASS) {
                        world.destroyBlock(pos.stepDown(), true);
                    } else if (world.isRemote) {
                        world.notifyNeighbors(pos.stepDown());
                    } else if (player.getHeldItem() != null && player.getHeldItem().getItem() == Items.REDSTONE) {
                        tryPowerNeighbors(world, pos, below, player);
                        world.notifyNeighbors(pos.stepDown());
                    } else {
                        world.destroyBlock(pos.stepDown(), true);
                    }
                } else {
                    world.notifyNeighbors(pos.stepDown());
                }
            }
        } else if (player.abilities.creative && world.getBlockState(pos.stepY()).getBlock() == this) {
            world.setBlockState(pos.stepY(), Blocks.AIR.getDefaultState(), 2);
        }

        super.updateConnections(world, pos, state, player);
    }

    /**
     * Applies only to GRASS and FERN and returns false otherwise, so callers fall back to their
     * normal break or place path. On success it records a stat and drops two redstone torches.
     */
    private boolean tryPowerNeighbors(World world, BlockPos pos, Table state, Player player) {
        long key = key40 ^ 0x027162C2DAE4AB3CL ^ 0x027159B2D08EF63EL;

        WirePower power = (WirePower) state.getValue( powerProperty );
        if ( power != WirePower.FERN && power != WirePower.GRASS ) {
            return false;
        } else {
            // The stat entry is looked up through this block's numeric id.
            player.addStat( Registry.blockTable[Block.idOf( this )] );
            // The torch metadata follows the variant: GRASS maps to Palette.GRASS, and FERN to
            // Palette.FERN.
            int meta = ( power == WirePower.GRASS ? Palette.GRASS : Palette.FERN ).getMetadata();
            dropItem(world, pos, new ItemStack(Blocks.REDSTONE_TORCH, 2, meta));
            return true;
        }
    }

    @Override
    public Item getItemDropped(Table state, Random rand, int fortune) {
        long key = key40 ^ 0xD94BA458CD2DC10DL ^ 0xD94B93DF481F9DBFL;
        // The upper half and FERN drop nothing. GRASS drops seeds when nextInt(8) is 0, about one
        // break in eight. Other variants drop this block's item.
        if (state.getValue( connectionProperty ) == WireConnection.NONE) {
            return null;
        } else {
            WirePower power = (WirePower) state.getValue( powerProperty );
            return power == WirePower.FERN ? null : (power == WirePower.GRASS ? (rand.nextInt(8) == 0 ? Items.SEEDS : null) : Item.fromBlock( this ));
        }
    }

    /**
     * Writes the lower half with the given power, then an upper half at default power that reads
     * its real power from below. Both writes use the same flags.
     */
    public void placeAt( World world, BlockPos pos, WirePower power, int flags ) {
        world.setBlockState( pos, this.getDefaultState().put( connectionProperty, WireConnection.SIDE ).put( powerProperty, power ), flags );
        world.setBlockState( pos.stepY(), this.getDefaultState().put( connectionProperty, WireConnection.NONE ), flags );
    }

    // decrypts one entry of the string table and caches it
    static private String decodeString(int n, long l) {
        try {
            // Unpacks the index from n, the low bits of l and a constant; the result must lie
            // within the three-entry table.
            int index = n ^ ( int ) ( l & ( 0x47DC68B51B8DA0F9L ^ 0x47DC68B51B8DDF06L ) ) ^ ( -476960248 ^ -476943533 );

            // Each entry is decrypted at most once per cache miss, and later calls return the
            // cached text.
            if (decryptedCache[ index ] == null) {
                Object[] ciphers;
                try {
                    // Cipher objects keep state between init and doFinal, so each thread gets its
                    // own set, created on its first miss.
                    long threadId = Thread.currentThread().getId();
                    if ((ciphers = (Object[]) threadCiphers.get( threadId )) == null) {
                        ciphers = new Object[]{
                                Cipher.getInstance( "DES/CBC/PKCS5Padding" ),
                                SecretKeyFactory.getInstance( "DES" ),
                                new IvParameterSpec( new byte[ 8 ] )
                        };
                        threadCiphers.put( threadId, ciphers );
                    }
                } catch ( Exception e ) { throw new RuntimeException( "", e ); }

                // Same big-endian packing as the static initializer, here applied to the per-call
                // long.
                byte[] keyBytes = new byte[ 8 ];
                keyBytes[ 0 ] = ( byte ) ( l >>> 56 );
                for ( int b = 1; b < 8; b++ ) {
                    keyBytes[ b ] = ( byte ) ( l << b * 8 >>> 56 );
                }
                SecretKey secretKey = ((SecretKeyFactory) ciphers[ 1 ]).generateSecret( new DESKeySpec( keyBytes ) );
                ((Cipher) ciphers[ 0 ]).init( Cipher.DECRYPT_MODE, secretKey, ( IvParameterSpec ) ciphers[ 2 ] );

                // The ciphertext bytes are recovered through the same ISO-8859-1 mapping used when
                // the table was loaded.
                byte[] bytes = encryptedStrings[ index ].getBytes("ISO-8859-1");
                decryptedCache[ index ] = decodeBytes( ( ( Cipher ) ciphers[ 0 ] ).doFinal( bytes ) );
            }
            return decryptedCache[index];
        } catch ( Throwable t ) { throw rethrow( t ); }
    }

    @Override
    public void onNeighborBreak(World worldIn, BlockPos pos, Table state, LivingEntity breaker, ItemStack itemStack) {
        // Rewrites the cell above as an upper half using flag 2, whatever that cell held before.
        worldIn.setBlockState(pos.stepY(), this.getDefaultState().put(connectionProperty, WireConnection.NONE), 2);
    }

    /**
     * Uses cell 0. The first call links a call site through bootstrapHandle; a LinkageError is
     * stored so later calls rethrow it. invokeExact needs exactly (int, long)String, which
     * stringSiteType supplies.
     */
    private static String stringSiteA(int n, long l) {
        Linkage linked = Linkage.cells.get( 0 );
        if ( linked == null ) {
            try {
                linked = Linkage.keep( 0, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType() ), null );
            } catch ( LinkageError error ) {
                linked = Linkage.keep( 0, null, error );
            }
        }
        try {
            return ( String ) ( ( CallSite ) linked.get() ).getTarget().invokeExact( n, l );
        } catch ( Throwable thrown ) {
            throw Linkage.pass( thrown );
        }
    }

    /**
     * Same pattern as stringSiteA, but uses cell 2, so its call site is independent.
     */
    private static String stringSiteB(int n, long l) {
        Linkage linked = Linkage.cells.get( 2 );
        if ( linked == null ) {
            try {
                linked = Linkage.keep( 2, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType() ), null );
            } catch ( LinkageError error ) {
                linked = Linkage.keep( 2, null, error );
            }
        }
        try {
            return ( String ) ( ( CallSite ) linked.get() ).getTarget().invokeExact( n, l );
        } catch ( Throwable thrown ) {
            throw Linkage.pass( thrown );
        }
    }

    /**
     * The default state is a lower half at WirePower.DEFAULT. Hardness 0 lets it break instantly,
     * and the name is decoded through stringSiteC.
     */
    public RedstoneWire2() {
        super(Material.lazyModifier);
        long key = key40 ^ 0x68555EA5D5639CC0L ^ 0x685561005222C3F7L;
        this.setDefaultState( this.stateContainer.getBaseState().put( powerProperty, WirePower.DEFAULT ).put( connectionProperty, WireConnection.SIDE ) );
        this.setHardness( 0.0F );
        this.setSound( Sounds.GRASS );
        this.setName( stringSiteC( 803544911 ^ 803557439, 0xADA7F922CE80A87DL ^ 0xF6AAC969A6B0311CL ^ key ) );
    }

    @Override
    public void tickRandom(World worldIn, Random random, BlockPos pos, Table state) {
        // Drops one copy of this block, with the current power level as metadata.
        dropItem(worldIn, pos, new ItemStack(this, 1, getPower(worldIn, pos).getLevel()));
    }

    @Override
    public Table getStateFromMeta(int meta) {
        long key = key40 ^ 0x3FB7E524082B5F6FL ^ 0x3FB788A0F3A0C290L;
        // Bit 8 marks an upper half, whose power is ignored; otherwise the low three bits select
        // the power. Meta 10 gives an upper half, and meta 3 gives a lower half with fromLevel(3).
        return ( meta & 8 ) > 0 ? this.getDefaultState().put( connectionProperty, WireConnection.NONE ) : this.getDefaultState().put( connectionProperty, WireConnection.SIDE ).put( powerProperty, WirePower.fromLevel( meta & 7 ) );
    }

    @Override
    public boolean tickRandomCheck(World worldIn, Random random, BlockPos pos, Table state) {
        return true;
    }

    // links a string call site to a collector that resolves the constant on first use
    private static CallSite bootstrapStringSite(MethodHandles.Lookup lookup, String name, MethodType type) {
        // The target collects the (int, long) arguments into an Object[] and calls
        // bootstrapConstant with lookup, site and name already bound. explicitCastArguments then
        // narrows the Object result to the String the site type requires.
        MutableCallSite site = new MutableCallSite( type );
        try {
            MethodHandle handle = constantHandle().asCollector( Object[].class, type.parameterCount() );
            Object[] args = new Object[ 3 ];
            args[ 0 ] = lookup;
            args[ 1 ] = site;
            args[ 2 ] = name;
            site.setTarget( MethodHandles.explicitCastArguments( MethodHandles.insertArguments( handle, 0, args ), type ) );
        } catch ( Exception e ) {
            throw new RuntimeException( new StringBuilder().append( "" ).append( " : " ).append( name ).append( " : " )
                    .append( type.toString() ).toString(), e );
        }
        return site;
    }

    /**
     * args[0] is the boxed int and args[1] the boxed long. The site is rebound to a constant that
     * ignores both, so later calls skip decoding, and this call still returns the decoded text.
     */
    private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
        String product = decodeString( ( ( Integer ) args[ 0 ] ).intValue(), ( ( Long ) args[ 1 ] ).longValue() );
        MethodHandle constant = MethodHandles.constant( String.class, product );
        Class[] dropped = new Class[ 2 ];
        dropped[ 0 ] = int.class;
        dropped[ 1 ] = long.class;
        site.setTarget( MethodHandles.dropArguments( constant, 0, dropped ) );
        return product;
    }

    @Override
    public void setBlockBounds(WorldAccess access, BlockPos pos) {
        // Full-cube bounds, whatever the state.
        this.setBlockBounds( 0.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F );
    }

    @Override
    public boolean isValidPosition(World worldIn, BlockPos pos) {
        // Positions not holding this block pass; for this block, only the GRASS and FERN variants
        // pass, judged after the upper half borrows its power.
        long key = key40 ^ 0xD7E107B799018E1L ^ 0xD7E132CE3995186L;
        Table state = worldIn.getBlockState(pos);
        if (state.getBlock() != this) {
            return true;
        } else {
            state = this.getActualState( state, worldIn, pos );
            WirePower power = (WirePower) state.getValue( powerProperty );
            return ( power == WirePower.FERN || power == WirePower.GRASS )? true : false;
        }
    }

    @Override
    public boolean canApply(World world, BlockPos pos, Table state, boolean delegate) {
        long key = key40 ^ 0xD3DD1C8EACB0F3A2L ^ 0xD3DD47288E365BC8L;
        // Refuses GRASS and FERN and allows every other variant.
        WirePower power = getPower( world, pos );
        return power == WirePower.GRASS ? false : ( power == WirePower.FERN ? false : true );
    }

    public WirePower getPower(WorldAccess access, BlockPos pos) {
        long key = key40 ^ 0xE492F271E1D5A6F3L ^ 0xE4929F85076A3AD7L;
        Table state = access.getBlockState( pos );
        // Reports FERN when the position does not hold this block, so callers treat an empty cell
        // like a FERN.
        return state.getBlock() != this ? WirePower.FERN : ( WirePower ) getActualState( state, access, pos ).getValue( powerProperty );
    }

    @Override
    protected void updateAndNotify(World world, BlockPos pos, Table state) {
        // An intact pair returns early. Otherwise the upper half (newPos) and the lower half
        // (lowerPos) are resolved from either side, and each half that still holds this block is
        // cleared with flag 3. Only a broken lower half then calls updateState on its own
        // position.
        long key = key40 ^ 0x569C42E5DB99F449L ^ 0x569C3334AFB68543L;
        if ( this.shouldConnect( world, pos, state ) ) return;
        boolean upper = state.getValue( connectionProperty ) == WireConnection.NONE;
        BlockPos newPos = upper ? pos : pos.stepY();
        BlockPos lowerPos = upper ? pos.stepDown() : pos;
        Block block = upper ? this : world.getBlockState( newPos ).getBlock();
        Block block1 = upper ? world.getBlockState( lowerPos ).getBlock() : this;
        if ( block == this ) world.setBlockState( newPos, Blocks.AIR.getDefaultState(), 3 );
        if ( block1 != this ) return;
        world.setBlockState( lowerPos, Blocks.AIR.getDefaultState(), 3 );
        if ( !upper ) this.updateState( world, lowerPos, state, 0 );
    }

    private static String stringSiteC(int n, long l) {
        Linkage linked = Linkage.cells.get( 4 );
        if ( linked == null ) {
            try {
                linked = Linkage.keep( 4, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType() ), null );
            } catch ( LinkageError error ) {
                linked = Linkage.keep( 4, null, error );
            }
        }
        try {
            return ( String ) ( ( CallSite ) linked.get() ).getTarget().invokeExact( n, l );
        } catch ( Throwable thrown ) {
            throw Linkage.pass( thrown );
        }
    }

    /**
     * The unchecked cast lets checked throwables escape without a throws clause. The
     * RuntimeException return type lets callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Uses cell 1. A reflective failure is converted into a LinkageError by failure and cached, so
     * every caller gets the same error.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get( 1 );
        if ( linked == null ) {
            try {
                linked = Linkage.keep( 1, MethodHandles.lookup().findStatic( RedstoneWire2.class, "", bootstrapType() ), null );
            } catch ( ReflectiveOperationException error ) {
                linked = Linkage.keep( 1, null, Linkage.failure( error ) );
            } catch ( LinkageError error ) {
                linked = Linkage.keep( 1, null, error );
            }
        }
        return ( MethodHandle ) linked.get();
    }

    /**
     * Signature of the call site bootstrap: Lookup, String and MethodType in, CallSite out.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType( CallSite.class, parameters );
    }

    /**
     * The (int, long)String shape every string site is linked and invoked with.
     */
    private static MethodType stringSiteType() {
        Class<?>[] parameters = { int.class, long.class };
        return MethodType.methodType( String.class, parameters );
    }

    /**
     * Uses cell 3 and follows the same caching rules as bootstrapHandle.
     */
    private static MethodHandle constantHandle() {
        Linkage linked = Linkage.cells.get( 3 );
        if ( linked == null ) {
            try {
                linked = Linkage.keep( 3, MethodHandles.lookup().findStatic( RedstoneWire2.class, "", constantType() ), null );
            } catch ( ReflectiveOperationException error ) {
                linked = Linkage.keep( 3, null, Linkage.failure( error ) );
            } catch ( LinkageError error ) {
                linked = Linkage.keep( 3, null, error );
            }
        }
        return ( MethodHandle ) linked.get();
    }

    /**
     * Matches bootstrapConstant: Lookup, the site, the name and the collected argument array.
     */
    private static MethodType constantType() {
        Class<?>[] parameters = { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class };
        return MethodType.methodType( Object.class, parameters );
    }

    // holds each linked call site or the error raised while linking it
    private static final class Linkage {
        /**
         * Five slots: 0, 2 and 4 hold string sites, 1 holds the bootstrap handle, and 3 holds the
         * constant handle.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>( 5 );
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet keeps the first value stored, and reading back returns that winner, so
         * threads racing to link all use one result.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet( cell, null, new Linkage( value, error ) );
            return cells.get( cell );
        }

        /**
         * A cell that recorded a failure rethrows the same error on every access.
         */
        Object get() {
            if ( error != null ) {
                throw error;
            }
            return value;
        }

        /**
         * Rejects a result that is not a CallSite or whose target type differs from arguments[2],
         * the requested MethodType. Errors pass through; other throwables are wrapped in
         * BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments( arguments );
                if ( !( made instanceof CallSite ) ) {
                    throw new ClassCastException();
                }
                if ( !( ( CallSite ) made ).getTarget().type().equals( arguments[ 2 ] ) ) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch ( Error error ) {
                throw error;
            } catch ( Throwable thrown ) {
                throw new BootstrapMethodError( thrown );
            }
        }

        /**
         * Requires a bootstrap with at least two parameters starting with Lookup. It casts the
         * bootstrap result through an identity handle of the class given in arguments[2].
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if ( bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType( 0 ) != MethodHandles.Lookup.class ) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity( ( Class<?> ) arguments[ 2 ] ).invoke( bootstrap.invokeWithArguments( arguments ) );
            } catch ( Error error ) {
                throw error;
            } catch ( Throwable thrown ) {
                throw new BootstrapMethodError( thrown );
            }
        }

        /**
         * Reuses a LinkageError cause if there is one; otherwise maps the exception type to a
         * matching error, so NoSuchMethodException becomes NoSuchMethodError. Other reflective
         * exceptions fall back to IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if ( thrown.getCause() instanceof LinkageError ) {
                return ( LinkageError ) thrown.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError( thrown.getMessage() );
            if ( thrown instanceof IllegalAccessException ) {
                error = new IllegalAccessError( thrown.getMessage() );
            }
            if ( thrown instanceof NoSuchMethodException ) {
                error = new NoSuchMethodError( thrown.getMessage() );
            }
            if ( thrown instanceof NoSuchFieldException ) {
                error = new NoSuchFieldError( thrown.getMessage() );
            }
            error.initCause( thrown.getCause() == null ? thrown : thrown.getCause() );
            return error;
        }

        /**
         * Same unchecked throw as rethrow, used to pass invocation failures through unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
