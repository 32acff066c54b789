/*
 * Implements a comparator-style redstone block whose state holds a facing, a powered flag and a
 * Connection mode (compare or subtract), and whose last computed output level lives in an
 * IndexedStringVault tile entity. Player activation cycles the mode and then runs updateWireState,
 * which gets a level from calculatePower, writes it into the tile entity, brings the powered flag
 * in line with hasInputSignal and notifies the block in front. updateState schedules a block
 * update when the stored level or lit flag is stale, and randomTick applies it. String constants
 * are DES-decrypted in two layers: the static block fills encryptedStrings, and the decrypt
 * helpers resolve single entries lazily through cached MutableCallSites that decodeString fills
 * and resolve then pins to a constant.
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

/**
 * Comparator-like block: the inherited diode logic drives ticks, while this class supplies the
 * subtract mode, the reads from behind the block and the stored output level.
 */
public class RedstoneWire5 extends RedstoneDiode implements SlotFactory {

    /**
     * Property for the Connection mode; its name is decrypted in the static block, so it is
     * assigned there and not here.
     */
    public static final CustomType connection;
    /**
     * Lit flag of the block state; its name is also decrypted during static initialisation.
     */
    public static final BooleanProperty powered;
    public static boolean assertionsOff;

    /**
     * Per-class base value; each method XORs it with its own constant to get a local seed, and the
     * seeds passed to the decrypt helpers are mixed from those.
     */
    private static final long key = Bootstrap3.create( 0xae42f0b752fa8c94L ^ 0xcd1f6bf1f095f06bL, 0x2e969cd9e4dfb4beL ^ 0xf127fdf411c2c55L, MethodHandles.lookup().lookupClass() ).scale( 0xc5c807d65825d8d8L ^ 0xc5c817f8c8f9ee7fL );

    static {
        try
        {
            // This seed supplies the DES key bytes for the first decryption layer.
            long seed = key ^ ( 0x42f2ab45c334a612L ^ 0x42f2fd1a147ee3a3L );
            // Maps a thread id to that thread's Cipher, SecretKeyFactory and IV, which
            // decodeString reuses.
            cipherCache = new HashMap<>( (int) ( -1267631849L ^ -1267631846L ) );
            Cipher cipher = Cipher.getInstance( "DES/CBC/PKCS5Padding" );
            int mode = (int) ( 750534187L ^ 750534185L );

            SecretKeyFactory factory = SecretKeyFactory.getInstance( "DES" );

            // Each key byte takes a different slice of the seed: the first comes from an unsigned
            // right shift, and the rest from shifting left by index times a fixed step and then
            // back right.
            byte[] keyBytes = new byte[ (int) ( -756964081L ^ -756964089L ) ];

            keyBytes[ (int) ( -2104028505L ^ -2104028505L ) ] = (byte) (int) ( seed >>> (int) ( -1321888529L ^ -1321888553L ) );

            for ( int index = (int) ( 1541756659L ^ 1541756658L ); index < (int) ( -1928234485L ^ -1928234493L ); ++index ) {
                keyBytes[ index ] = (byte) (int) ( seed << index * (int) ( -2024657256L ^ -2024657264L ) >>> (int) ( -695231161L ^ -695231105L ) );
                if ( assertionsOff ) throw null;
            }

            // The cipher is initialised with the mode value computed above and a new IV array of
            // the same size as the key.
            cipher.init( mode, factory.generateSecret( new DESKeySpec( keyBytes ) ), new IvParameterSpec( new byte[ (int) ( -1950080966L ^ -1950080974L ) ] ) );

            String[] decrypted = new String[ (int) ( 1740650872L ^ 1740650875L ) ];

            int count = (int) ( -1095812793L ^ -1095812793L );

            // Chunk layout: a length character followed by that many characters of ciphertext; the
            // first length is fixed by chunkLength and the loop reads every later length from the
            // stream.
            String packed = "";
            int length = "".length();
            int chunkLength = (int) ( -623243173L ^ -623243189L );
            int offset = (int) ( -2006960804L ^ 2006960803L );
            while ( true ) {
                // Steps past the length character, or past the start position on the first pass,
                // so the substring begins at ciphertext.
                ++offset;

                String chunk = packed.substring( offset, offset + chunkLength );

                int marker = (int) ( -2097816609L ^ 2097816608L );
                if ( assertionsOff ) throw null;

                // ISO-8859-1 maps each char to exactly one byte, so the ciphertext characters come
                // back as the original cipher bytes; the plaintext is decoded by decodeUtf8 and
                // interned.
                String value = decodeUtf8( cipher.doFinal( chunk.getBytes( "ISO-8859-1" ) ) ).intern();
                if ( assertionsOff ) throw null;

                decrypted[ count++ ] = value;

                offset += chunkLength;
                // Reaching or passing the end of the packed text ends the loop; otherwise the
                // character at offset holds the next chunk's length.
                if ( offset >= length ) {
                    break;
                }

                chunkLength = packed.charAt( offset );
                if ( assertionsOff ) throw null;
            }

            // These first-layer results are still ciphertext for decodeString, which decrypts each
            // slot again on demand.
            encryptedStrings = decrypted;

            // Empty cache of final strings; a null entry means that slot has not been decoded yet.
            decodedStrings = new String[ (int) ( 237543187L ^ 237543184L ) ];
            if ( assertionsOff ) throw null;

            // The property names go through the lazy decrypt path, so the call-site machinery
            // further down must be usable while this initialiser is running.
            powered = BooleanProperty.create( decrypt( (int) ( 2085817805L ^ 2085836845L ), 0xfb045de10abab401L ^ 0xde75a3ce45d98f82L ^ seed ) );

            connection = CustomType.of( decryptConnectionName( (int) ( -1123238687L ^ -1123233333L ), 0x16f0212812226235L ^ 0x261f829e8ef3e17eL ^ seed ), Connection.class );
        }
        catch ( Throwable thrown )
        {
            // rethrow throws the original Throwable unchecked; the JVM then fails class
            // initialisation, and later uses of the class fail too.
            throw rethrow( thrown );
        }
    }

    /**
     * The lit argument goes to the diode superclass; the default state starts unpowered, in DIRECT
     * mode and with the default facing.
     */
    public RedstoneWire5( boolean lit )
    {
        super( lit );
        setDefaultState( stateContainer.getBaseState().withProperty( FACING, Direction.DEFAULT ).withProperty( powered, (int) ( -1551718635L ^ -1551718635L ) != 0 ).withProperty( connection, Connection.DIRECT ) );
        isBlockContainer = (int) ( -955243611L ^ -955243612L ) != 0;
    }

    /**
     * Players who cannot edit get false back and change nothing; otherwise the mode toggles and
     * the output level is recomputed at once.
     */
    @Override
    public boolean onBlockActivated( final World world, final BlockPos pos, final BlockState state, final Player player, final Direction side, final float hitX, final float hitY, final float hitZ )
    {
        try
        {
            long seed = key ^ ( 0xeb85c10c0c10f31eL ^ 0xeb85ba48fc0bb6caL );

            if ( !player.capabilities.allowEdit ) {
                return (int) ( -963622528L ^ -963622528L ) != 0;
            }

            // cycleProperty moves to the next Connection value, so with two values it swaps DIRECT
            // and SUBTRACT.
            BlockState cycled = state.cycleProperty( connection );

            double x = pos.getX() + 0.5D;
            double y = pos.getY() + 0.5D;
            double z = pos.getZ() + 0.5D;
            // The sound name is decrypted through its own cached call site, so the decrypt work is
            // done only on the first click.
            String sound = decryptSound( (int) ( 216882693L ^ 216862529L ), 0x3bd6502d8ed10210L ^ 0x12158f1de5a5bd53L ^ seed );

            float pitch;
            // Subtract mode plays the click at a slightly higher pitch than compare mode.
            if ( cycled.getValue( connection ) == Connection.SUBTRACT ) {
                pitch = 0.55F;
                if ( assertionsOff ) throw null;
            } else {
                pitch = 0.5F;
            }

            world.playSound( x, y, z, sound, 0.3F, pitch );
            world.setBlockState( pos, cycled, (int) ( 662248100L ^ 662248102L ) );

            // Runs with the cycled state so the recomputed level uses the new mode and not the one
            // the block had before.
            updateWireState( world, pos, cycled );

            return (int) ( 1554493330L ^ 1554493331L ) != 0;
        }
        catch ( PayloadException exception )
        {
            // passThrough returns its argument unchanged, so this rethrows the same
            // PayloadException.
            throw passThrough( exception );
        }
    }

    @Override
    public boolean receiveBlockEvent( final World world, final BlockPos pos, final BlockState state, final int id, final int param )
    {
        long seed = key ^ ( 0xe44081e24a321cb5L ^ 0xe440bd1b74df287bL );
        // The superclass handles the event first; without a tile entity the result is false,
        // otherwise the tile entity decides through shouldTick.
        super.receiveBlockEvent( world, pos, state, id, param );
        TileEntity entity = world.getEntity( pos );
        if ( entity == null ) {
            if ( assertionsOff ) throw null;
            return (int) ( 1741615258L ^ 1741615258L ) != 0;
        }
        return entity.shouldTick( id, param );
    }

    @Override
    public void onPlace( final World world, final BlockPos pos, final BlockState state )
    {
        super.onPlace( world, pos, state );
        // Every placed block gets a fresh IndexedStringVault, which later holds the stored output
        // level; createSlot ignores both arguments.
        world.setTileEntity( pos, createSlot( world, (int) ( 595451005L ^ 595451005L ) ) );
    }

    @Override
    public void breakBlock( final World world, final BlockPos pos, final BlockState state )
    {
        super.breakBlock( world, pos, state );
        // After the tile entity is removed, notifyFacing lets the block in front re-read its input
        // with this one gone.
        world.removeTileEntity( pos );
        notifyFacing( world, pos, state );
    }

    @Override
    public BlockState getStateForPlacement( final World world, final BlockPos pos, final Direction side, final float hitX, final float hitY, final float hitZ, final int meta, final LivingEntity placer )
    {
        // The block faces away from the placer; placer must be non-null, because its facing is
        // read with no check.
        return getDefaultState().withProperty( FACING, placer.getHorizontalFacing().getOpposite() ).withProperty( powered, (int) ( -1008632507L ^ -1008632507L ) != 0 ).withProperty( connection, Connection.DIRECT );
    }

    @Override
    public Item getItem( final World world, final BlockPos pos )
    {
        return Items.redstoneWire5;
    }

    @Override
    public Item getItemDropped( final BlockState state, final Random random, final int fortune )
    {
        return Items.redstoneWire5;
    }

    @Override
    public int getMetaFromState( final BlockState state )
    {
        // The facing index fills the low bits, and the powered and subtract flags are ORed in as
        // separate constant bits; getStateFromMeta tests the same constants, so both methods must
        // change together.
        int meta = ( (int) ( 1479399036L ^ 1479399036L ) ) | ( (Direction) state.getValue( FACING ) ).getIndex();

        if ( (Boolean) state.getValue( powered ) )
        {
            meta |= (int) ( 1547719340L ^ 1547719332L );
        }

        if ( state.getValue( connection ) == Connection.SUBTRACT )
        {
            meta |= (int) ( -2110082405L ^ -2110082401L );
        }

        return meta;
    }

    @Override
    public BlockState getStateFromMeta( final int meta )
    {
        // Inverts getMetaFromState: each flag bit that is set restores powered true or SUBTRACT,
        // and a cleared bit restores false or DIRECT.
        long seed = key ^ ( 0x8f44af5aefb5ddccL ^ 0x8f44ead9388b9a7dL );
        BlockState state = getDefaultState().withProperty( FACING, Direction.byIndex( meta ) );

        int lit;
        if ( ( meta & (int) ( 1853830344L ^ 1853830336L ) ) > 0 ) {
            lit = (int) ( 784541509L ^ 784541508L );
            if ( assertionsOff ) throw null;
        } else {
            lit = (int) ( 755653682L ^ 755653682L );
        }

        BlockState withPower = state.withProperty( powered, lit != 0 );

        Connection mode;
        if ( ( meta & (int) ( -21126424L ^ -21126420L ) ) > 0 ) {
            mode = Connection.SUBTRACT;
            if ( assertionsOff ) throw null;
        } else {
            mode = Connection.DIRECT;
        }

        return withPower.withProperty( connection, mode );
    }

    @Override
    protected BlockStateContainer createBlockState()
    {
        // Every property that withProperty is used with in this class must be listed here, or the
        // state container rejects it.
        return new BlockStateContainer( this, new Property3[ ] { FACING, connection, powered } );
    }

    @Override
    public void randomTick( final World world, final BlockPos pos, final BlockState state, final Random random )
    {
        long seed = key ^ ( 0x14990e00d32435d4L ^ 0x149917ad5384f14cL );
        // When conductsSignal is set, the block is replaced by the unlit variant with the powered
        // flag overwritten, and updateWireState then runs with the state from before that
        // replacement.
        if ( conductsSignal ) {
            world.setBlockState( pos, getRightInput( state ).withProperty( powered, (int) ( -211496211L ^ -211496212L ) != 0 ), (int) ( 2037863184L ^ 2037863188L ) );
            if ( assertionsOff ) throw null;
        }
        updateWireState( world, pos, state );
    }

    @Override
    protected boolean isPowered( final BlockState state )
    {
        long seed = key ^ ( 0xb5c3de4e0777ba02L ^ 0xb5c3e26327a02632L );
        // Only a block whose conductsSignal is false can report unpowered, and only when its
        // powered property is false; every other case reaches the constant result at the end.
        if ( !conductsSignal ) {
            if ( !(Boolean) state.getValue( powered ) ) {
                return (int) ( -1730977363L ^ -1730977363L ) != 0;
            }
            if ( assertionsOff ) throw null;
        }
        if ( assertionsOff ) throw null;
        return (int) ( -296278030L ^ -296278029L ) != 0;
    }

    @Override
    protected int getTickDelay( final BlockState state )
    {
        return (int) ( 1914279928L ^ 1914279930L );
    }

    @Override
    protected boolean hasInputSignal( final World world, final BlockPos pos, final BlockState state )
    {
        long seed = key ^ ( 0x6f395d577caeb2a1L ^ 0x6f393485f065b641L );
        // Zero input gives false. Input at or above the fixed threshold, no side power, or input
        // of at least the side power each return the same constant. Input below the side power,
        // for example input 5 against side 7, reaches the final false.
        int input = getMaxInputSignal( world, pos, state );

        if ( input >= (int) ( -2116504149L ^ -2116504156L ) ) {
            return (int) ( -654471528L ^ -654471527L ) != 0;
        }
        if ( input == 0 ) {
            return (int) ( 1192088831L ^ 1192088831L ) != 0;
        }

        int sidePower = getMaxSidePower( (WorldAccess) world, pos, state );

        if ( sidePower == 0 ) {
            if ( assertionsOff ) throw null;
            return (int) ( -1917116810L ^ -1917116809L ) != 0;
        }

        if ( input >= sidePower ) {
            if ( assertionsOff ) throw null;
            return (int) ( 20196882L ^ 20196883L ) != 0;
        }

        return (int) ( 86432683L ^ 86432683L ) != 0;
    }

    @Override
    protected void updateState( final World world, final BlockPos pos, final BlockState state )
    {
        long seed = key ^ ( 0x37a53abbe0074391L ^ 0x37a52691f10f768aL );
        // Does nothing if an update for this block at pos is already pending, which avoids queuing
        // duplicates.
        if ( !world.isUpdateScheduled( pos, this ) ) {
            int power = calculatePower( world, pos, state );
            TileEntity entity = world.getEntity( pos );
            int stored;
            if ( entity instanceof IndexedStringVault ) {
                stored = ( (IndexedStringVault) entity ).getIndex();
                if ( assertionsOff ) throw null;
            } else {
                // With no IndexedStringVault the stored level counts as zero, so any non-zero
                // computed power looks stale.
                stored = (int) ( -1233026616L ^ -1233026616L );
            }

            // Nothing is scheduled only if the level is unchanged and the lit flag already agrees
            // with the input.
            if ( power == stored ) {
                if ( isPowered( state ) == hasInputSignal( world, pos, state ) ) {
                    return;
                }
                if ( assertionsOff ) throw null;
            }

            // isConnectedTo decides between the two scheduleUpdate calls, which use different
            // delay and priority arguments.
            if ( isConnectedTo( world, pos, state ) ) {
                if ( assertionsOff ) throw null;
                world.scheduleUpdate( pos, this, (int) ( -698622705L ^ -698622707L ), (int) ( 47925016L ^ -47925017L ) );
                if ( assertionsOff ) throw null;
                return;
            }

            world.scheduleUpdate( pos, this, (int) ( -1554338480L ^ -1554338478L ), (int) ( 2098143481L ^ 2098143481L ) );
        }
    }

    private int calculatePower( final World world, final BlockPos pos, final BlockState state )
    {
        long seed = key ^ ( 0xb8a4736605596263L ^ 0xb8a42a34abec0c97L );
        // Subtract mode clamps at zero: input 10 and side 4 give 6, while input 3 and side 9 give
        // 0 rather than -6.
        if ( state.getValue( connection ) == Connection.SUBTRACT ) {
            int difference = Math.max( getMaxInputSignal( world, pos, state ) - getMaxSidePower( (WorldAccess) world, pos, state ), (int) ( 785752519L ^ 785752519L ) );
            if ( assertionsOff ) throw null;
            return difference;
        }
        return getMaxInputSignal( world, pos, state );
    }

    @Override
    protected int getMaxInputSignal( final World world, final BlockPos pos, final BlockState state )
    {
        long seed = key ^ ( 0xf466dfafca9cdba9L ^ 0xf466de5fbe207c81L );
        // Starts from the superclass input level; a block behind with comparator output replaces
        // it outright.
        int power = super.getMaxInputSignal( world, pos, state );

        Direction side = (Direction) state.getValue( FACING );
        BlockPos behind = pos.offsetByDirection( side );

        Block block = world.getBlockState( behind ).getBlock();

        int hasOutput = block.hasComparatorOutput() ? 1 : 0;
        if ( hasOutput != 0 ) {
            if ( assertionsOff ) throw null;
            return block.getComparatorOutput( world, behind );
        }
        if ( assertionsOff ) throw null;

        // At or above the threshold constant, the level is kept and nothing further behind is
        // checked.
        if ( power >= (int) ( 1522512884L ^ 1522512891L ) ) {
            return power;
        }

        if ( assertionsOff ) throw null;
        boolean solid = block.isSolid();
        if ( assertionsOff ) throw null;
        // Only a solid block behind lets the reading pass through to the next block in the same
        // direction.
        if ( !solid ) {
            return power;
        }
        if ( assertionsOff ) throw null;

        BlockPos further = behind.offsetByDirection( side );
        Block furtherBlock = world.getBlockState( further ).getBlock();

        if ( furtherBlock.hasComparatorOutput() ) {
            if ( assertionsOff ) throw null;
            return furtherBlock.getComparatorOutput( world, further );
        }
        if ( assertionsOff ) throw null;

        // Past a solid block, a block with lenientDefault material makes the level come from a
        // Horse in that cell facing the same way; with no match, the earlier level stays.
        if ( furtherBlock.getMaterial() == Material.lenientDefault ) {
            Horse frame = findHorseAt( world, side, further );
            if ( frame == null ) {
                return power;
            }
            if ( assertionsOff ) throw null;
            power = frame.getAnimFrame();
        }

        return power;
    }

    private Horse findHorseAt( World flags, Direction direction, BlockPos pos )
    {
        long seed = key ^ ( 0x8a9309ce8ffecdceL ^ 0x8a9301ab623f6f85L );
        // The search box starts at the block's corner and extends by a constant on each axis;
        // SidePredicate keeps only entities whose facing equals the given direction.
        List list = flags.getEntitiesOfType(Horse.class, new BoundingBox( pos.getX(), pos.getY(), pos.getZ(), pos.getX() + (int) ( 986832889L ^ 986832888L ), pos.getY() + (int) ( 1940725625L ^ 1940725624L ), pos.getZ() + (int) ( -1223271139L ^ -1223271140L ) ), new SidePredicate( this, direction ) );

        // A Horse is returned only when the filtered list has exactly the constant size tested
        // here; any other count gives null.
        if ( list.size() == (int) ( -178735573L ^ -178735574L ) ) {
            Horse found = (Horse) list.get( (int) ( 625593381L ^ 625593381L ) );
            if ( assertionsOff ) throw null;
            return found;
        }

        return null;
    }

    @Override
    protected BlockState getLeftInput( final BlockState state )
    {
        Boolean lit = (Boolean) state.getValue( powered );
        Connection mode = (Connection) state.getValue( connection );
        Direction direction = (Direction) state.getValue( FACING );

        // Lit counterpart: copies facing, powered and mode onto the default state of
        // litRedstoneWire5.
        return Blocks.litRedstoneWire5.getDefaultState().withProperty( FACING, direction ).withProperty( powered, lit ).withProperty( connection, mode );
    }

    @Override
    protected BlockState getRightInput( final BlockState state )
    {
        Boolean lit = (Boolean) state.getValue( powered );
        Connection mode = (Connection) state.getValue( connection );
        Direction direction = (Direction) state.getValue( FACING );

        // Unlit counterpart: copies the same three properties onto the default state of
        // redstoneWire5.
        return Blocks.redstoneWire5.getDefaultState().withProperty( FACING, direction ).withProperty( powered, lit ).withProperty( connection, mode );
    }

    @Override
    protected int getSignalStrength( final BlockState state )
    {
        return 2;
    }

    @Override
    protected int getDelay( final WorldAccess world, final BlockPos pos, final BlockState state )
    {
        long seed = key ^ ( 0x7f1c202dc9a20e71L ^ 0x7f1c659a54d0a50aL );
        // The delay equals the level stored in the tile entity, and is zero when there is no
        // IndexedStringVault.
        TileEntity entity = world.getEntity( pos );
        if ( entity instanceof IndexedStringVault ) {
            int stored = ( (IndexedStringVault) entity ).getIndex();
            if ( assertionsOff ) throw null;
            return stored;
        }
        return (int) ( -1522225500L ^ -1522225500L );
    }

    private void updateWireState( World world, BlockPos pos, BlockState state )
    {
        long seed = key ^ ( 0xd7a66f1067f3131L ^ 0xd7a534ced911629L );
        // The new level is written to the vault before anything else is checked, so the stored
        // value is up to date even on the early return.
        int power = calculatePower( world, pos, state );
        TileEntity entity = world.getEntity( pos );
        int stored = (int) ( 1229957504L ^ 1229957504L );

        if ( entity instanceof IndexedStringVault ) {
            IndexedStringVault vault = (IndexedStringVault) entity;
            stored = vault.getIndex();
            vault.setIndex( power );
        }

        // An unchanged level ends the update only outside DIRECT mode; in DIRECT mode the lit flag
        // is still re-checked and the block in front is still notified.
        if ( stored == power ) {
            if ( state.getValue( connection ) != Connection.DIRECT ) {
                return;
            }
            if ( assertionsOff ) throw null;
        }

        boolean hasInput = hasInputSignal( world, pos, state );
        boolean lit = isPowered( state );

        // The powered property is written only when it disagrees with hasInputSignal: lit without
        // input clears it, and unlit with input sets it.
        if ( lit && !hasInput ) {
            if ( assertionsOff ) throw null;
            world.setBlockState( pos, state.withProperty( powered, (int) ( -901678029L ^ -901678029L ) != 0 ), (int) ( 2107202843L ^ 2107202841L ) );
            if ( assertionsOff ) throw null;
        } else if ( !lit && hasInput ) {
            if ( assertionsOff ) throw null;
            world.setBlockState( pos, state.withProperty( powered, (int) ( -1615467312L ^ -1615467311L ) != 0 ), (int) ( -251585236L ^ -251585234L ) );
            if ( assertionsOff ) throw null;
        }

        // Uses the state passed in, not the one just written, to find the facing block to notify.
        notifyFacing( world, pos, state );
    }

    @Override
    public TileEntity createSlot( final World world, final int meta )
    {
        return new IndexedStringVault();
    }

    /**
     * Links cell 0 once and keeps the call site, or the LinkageError, for every later call. The
     * first call of the site's target goes to resolve, which decodes the string and repoints the
     * site at a constant.
     */
    private static String decrypt( int index, long seed )
    {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(0, null, error);
            }
        }

        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable e) {
            throw CallSiteLinkage.pass(e);
        }
    }

    /**
     * Caches a handle to the static bootstrap method in cell 1; reflective failures are turned
     * into LinkageErrors that every later get call rethrows.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(RedstoneWire5.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                linkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(e));
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType bootstrapType() {
        // Matches the bootstrap signature: a Lookup, a name and the requested MethodType in, a
        // CallSite out.
        Class<?>[] parameterTypes = {java.lang.invoke.MethodHandles.Lookup.class, String.class, java.lang.invoke.MethodType.class};
        return java.lang.invoke.MethodType.methodType(java.lang.invoke.CallSite.class,parameterTypes);
    }

    private static MethodType decryptType() {
        // Shape of each decrypt call site: an int index and a long seed in, a String out.
        Class<?>[] parameterTypes = {int.class,long.class};
        return java.lang.invoke.MethodType.methodType(String.class,parameterTypes);
    }

    /**
     * Same as decrypt but with cell 2, so this call site pins its own constant separately from the
     * others.
     */
    private static String decryptConnectionName( int index, long seed )
    {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(2, null, error);
            }
        }

        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable e) {
            throw CallSiteLinkage.pass(e);
        }
    }

    /**
     * Same linkage pattern with cell 4, kept for the activation sound name.
     */
    private static String decryptSound( int index, long seed )
    {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(4, null, error);
            }
        }

        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable e) {
            throw CallSiteLinkage.pass(e);
        }
    }

    private static CallSite bootstrap( MethodHandles.Lookup lookup, String name, MethodType type )
    {
        MutableCallSite site = new MutableCallSite( type );
        try {
            // Collects the call's own arguments, here the index and seed, into an Object array as
            // the last argument of resolve.
            MethodHandle handle = bootstrapArgsHandle().asCollector( Object[].class, type.parameterCount() );
            Object[] arguments = new Object[ (int) ( -562432101L ^ -562432104L ) ];
            arguments[ (int) ( -798259667L ^ -798259667L ) ] = lookup;
            arguments[ (int) ( 1263364321L ^ 1263364320L ) ] = site;
            arguments[ (int) ( 409916801L ^ 409916803L ) ] = name;
            // Prefixing the lookup, site and name makes a call of (index, seed) run resolve;
            // explicitCastArguments narrows the Object result to the String type the site
            // declares.
            site.setTarget( MethodHandles.explicitCastArguments( MethodHandles.insertArguments( handle, (int) ( -230959692L ^ -230959692L ), arguments ), type ) );
        } catch ( Exception e ) {
            // The failure message includes the name and method type so a broken link can be
            // traced.
            throw new RuntimeException( new StringBuilder().append( "" ).append( "" ).append( name ).append( "" ).append( type.toString() ).toString(), e );
        }
        if ( assertionsOff ) throw null;
        return site;
    }

    // Decodes the string once and binds the call site to the constant result
    private static Object resolve( MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments )
    {
        // The first array slot holds the boxed index and the second the boxed seed, in the order
        // the call site received them.
        String value = decodeString( ( (Integer) arguments[ (int) ( 317507814L ^ 317507814L ) ] ).intValue(), ( (Long) arguments[ (int) ( 1796022890L ^ 1796022891L ) ] ).longValue() );
        MethodHandle handle = MethodHandles.constant( String.class, value );
        Class[] types = new Class[ (int) ( -1389224594L ^ -1389224596L ) ];
        types[ (int) ( -1473289527L ^ -1473289527L ) ] = int.class;
        types[ (int) ( 1701360486L ^ 1701360487L ) ] = long.class;
        // dropArguments lets the constant accept and ignore (int, long), so the new target keeps
        // the site's type and later calls skip decoding.
        site.setTarget( MethodHandles.dropArguments( handle, (int) ( -237086163L ^ -237086163L ), types ) );
        return value;
    }

    private static String decodeString( int index, long seed )
    {
        try
        {
            // The slot comes from the index XORed with masked low bits of the seed and a constant,
            // so the same index under a different seed selects a different entry.
            int slot = index ^ (int) ( seed & ( 0x434a1813c3c1e27bL ^ 0x434a1813c3c19d84L ) ) ^ (int) ( -1881494100L ^ -1881500593L );
            if ( decodedStrings[ slot ] == null ) {
                // Cipher objects are cached per thread
                Long threadId = Thread.currentThread().getId();
                // The cipher tools are fetched by thread id and created on first use in that
                // thread.
                Object[] tools = (Object[]) cipherCache.get( threadId );
                if ( tools == null ) {
                    try {
                        tools = new Object[ (int) ( -1860421110L ^ -1860421111L ) ];
                        tools[ (int) ( 2136810320L ^ 2136810320L ) ] = Cipher.getInstance( "DES/CBC/PKCS5Padding" );
                        tools[ (int) ( 1597421994L ^ 1597421995L ) ] = SecretKeyFactory.getInstance( "DES" );
                        tools[ (int) ( 1693232313L ^ 1693232315L ) ] = new IvParameterSpec( new byte[ (int) ( 941935588L ^ 941935596L ) ] );
                        cipherCache.put( threadId, tools );
                    } catch ( Exception e ) {
                        throw new RuntimeException( "", e );
                    }
                    if ( assertionsOff ) throw null;
                }

                // Builds the key bytes in the same way as the static block, but from the seed this
                // call received.
                byte[] keyBytes = new byte[ (int) ( 1826107907L ^ 1826107915L ) ];
                keyBytes[ (int) ( -482760837L ^ -482760837L ) ] = (byte) (int) ( seed >>> (int) ( 2095117027L ^ 2095117019L ) );
                for ( int position = (int) ( -1131582399L ^ -1131582400L ); position < (int) ( -624168935L ^ -624168943L ); ++position ) {
                    keyBytes[ position ] = (byte) (int) ( seed << position * (int) ( 1350864402L ^ 1350864410L ) >>> (int) ( 1424544530L ^ 1424544554L ) );
                    if ( assertionsOff ) throw null;
                }

                DESKeySpec spec = new DESKeySpec( keyBytes );
                SecretKey secretKey = ( (SecretKeyFactory) tools[ (int) ( 471814723L ^ 471814722L ) ] ).generateSecret( spec );
                ( (Cipher) tools[ (int) ( -1885403265L ^ -1885403265L ) ] ).init( (int) ( -1654407966L ^ -1654407968L ), secretKey, (IvParameterSpec) tools[ (int) ( 730151381L ^ 730151383L ) ] );
                // The first-layer string is turned back into raw bytes one byte per character
                // before the second decryption.
                byte[] bytes = encryptedStrings[ slot ].getBytes( "ISO-8859-1" );
                decodedStrings[ slot ] = decodeUtf8( ( (Cipher) tools[ (int) ( 2067168071L ^ 2067168071L ) ] ).doFinal( bytes ) );
            }
            // Later calls for the same slot return the cached string without touching the cipher.
            return decodedStrings[ slot ];
        }
        catch ( Throwable thrown )
        {
            throw rethrow( thrown );
        }
    }

    /**
     * Identity helper that lets callers write throw passThrough(e).
     */
    private static PayloadException passThrough( PayloadException exception )
    {
        return exception;
    }

    /**
     * Caches in cell 3 a handle to the static method that bootstrap binds in front of each call
     * site.
     */
    private static MethodHandle bootstrapArgsHandle() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(3, MethodHandles.lookup().findStatic(RedstoneWire5.class, "", bootstrapArgsType()), null);
            } catch (ReflectiveOperationException e) {
                linkage = CallSiteLinkage.keep(3, null, CallSiteLinkage.failure(e));
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(3, null, error);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType bootstrapArgsType() {
        // Matches resolve: lookup, site, name and the collected argument array, returning Object.
        Class<?>[] parameterTypes = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return java.lang.invoke.MethodType.methodType(Object.class,parameterTypes);
    }

    /**
     * Keyed by Long thread id; each value is an Object array of Cipher, SecretKeyFactory and
     * IvParameterSpec.
     */
    private static final Map cipherCache;
    /**
     * First-layer ciphertext strings, indexed by the slot that decodeString computes.
     */
    private static final String[] encryptedStrings;
    /**
     * Lazily filled; a null entry means that slot has not been decoded yet.
     */
    private static final String[] decodedStrings;

    private static < T extends Throwable > RuntimeException rethrow( Throwable thrown ) throws T
    {
        // The cast to T is erased, so any Throwable, checked ones included, leaves without being
        // declared; the RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }

    private static String decodeUtf8( final byte[] bytes )
    {
        int count = (int) ( 184914264L ^ 184914264L );
        int length;
        // Every char takes at least one byte, so the byte count is an upper bound, and count
        // records how many chars were actually written.
        char[] chars = new char[ length = bytes.length ];
        int index = (int) ( -31782396L ^ -31782396L );

        while ( index < length ) {
            int value;
            // One-byte form: values below the first threshold are copied straight through as
            // chars.
            if ( ( value = (int) ( -558236935L ^ -558237178L ) & bytes[ index ] ) < (int) ( 1725432494L ^ 1725432430L ) )
            {
                chars[ count++ ] = (char) value;
                if ( assertionsOff ) throw null;
            }
            else if ( value < (int) ( -1568809146L ^ -1568809050L ) )
            {
                // Two-byte form: the lead byte's masked bits become the high part and the next
                // byte's low bits are ORed in.
                char high = (char) ( (char) ( value & (int) ( -1619922247L ^ -1619922266L ) ) << (int) ( 1551581102L ^ 1551581096L ) );
                index++;
                char combined = (char) ( high | (char) ( bytes[ index ] & (int) ( -1516080306L ^ -1516080271L ) ) );
                chars[ count++ ] = combined;
                if ( assertionsOff ) throw null;
            }
            else if ( index < length - (int) ( -1437829943L ^ -1437829941L ) )
            {
                char high = (char) ( (char) ( value & (int) ( -1450075836L ^ -1450075829L ) ) << (int) ( 1320606360L ^ 1320606356L ) );
                index++;
                char middle = (char) ( high | (char) ( bytes[ index ] & (int) ( 1822980102L ^ 1822980153L ) ) << (int) ( 2147260408L ^ 2147260414L ) );
                index++;
                char combined = (char) ( middle | (char) ( bytes[ index ] & (int) ( 459465207L ^ 459465160L ) ) );
                chars[ count++ ] = combined;
            }
            index++;
            if ( assertionsOff ) throw null;
        }

        // Only the first count chars are used, which trims the unused tail of the over-sized
        // array.
        return new String( chars, (int) ( 969134413L ^ 969134413L ), count );
    }

    /**
     * Holds once-only link results: each of the five cells is set by compareAndSet, so threads
     * that race get the first stored result and its value or error.
     */
    private static final class CallSiteLinkage {
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(5);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int index, Object value, LinkageError error) {
            // The compareAndSet result is ignored on purpose; reading the cell back returns
            // whichever linkage won.
            cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
            return cells.get(index);
        }

        Object get() {
            if (error != null) {
                // A stored failure is thrown again on every get call, so a broken link never
                // retries.
                throw error;
            }
            return value;
        }

        /**
         * Runs the bootstrap, then checks that it returned a CallSite whose target type equals the
         * requested MethodType in args[2]; any non-Error failure becomes a BootstrapMethodError.
         */
        static Object site(MethodHandle target, Object... args) {
            try {
                Object result = target.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error e) {
                throw e;
            } catch (final Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Requires a bootstrap whose first parameter is a Lookup and which takes at least two
         * parameters, then casts its result to the class given in args[2].
         */
        static Object constant(MethodHandle target, Object... args) {
            try {
                if (target.type().parameterCount() < 2 ||
                        target.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(target.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (final Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * A LinkageError cause is reused as it is; otherwise the exception type is mapped to the
         * matching error, with IncompatibleClassChangeError as the fallback.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            LinkageError ret = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                ret = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                ret = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                ret = new NoSuchFieldError(e.getMessage());
            }
            ret.initCause(e.getCause() == null ? e : e.getCause());
            return ret;
        }

        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }

    /** What a comparator does with its side input: compare it or subtract it. */
    public static enum Connection implements Named {
        /**
         * The strings given here are what getName and toString return, and they serve as the
         * property value names.
         */
        DIRECT( "compare" ),
        SUBTRACT( "subtract" );

        private final String name;

        Connection( String name ) {
            this.name = name;
        }

        @Override
        public String getName() {
            return this.name;
        }

        @Override
        public String toString() {
            return this.name;
        }
    }
}
