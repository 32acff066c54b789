/*
 * A game entity that arcs out with a small random push, falls under gravity and drag, bounces when
 * on the ground, and counts its age down by one each tick; when the count is spent it dies and, on
 * the server side only, sets off an explosion. The age is saved to and loaded from a tag as one
 * byte, under a key string that comes from a call site. That call site is linked once through
 * IndyLinkCache and bootstrapSite, and bootstrapString turns a (id, seed) pair into a string.
 * decryptString does the DES decryption and caches the result, so each later call returns the
 * stored string directly.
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

public class DroppedItemEntity extends Entity2 {
	
	
	
	/**
	 * Remaining ticks before the entity dies; onUpdate decrements it, and the NBT methods store it
	 * as a byte, so values outside -128..127 wrap on save.
	 */
	public int age;
	/**
	 * Computed once at class initialization; the static initializer, the NBT methods, isInWater
	 * and onUpdate each derive their own seed by XOR with this value.
	 */
	private static final long key = Bootstrap3.create( 0x7c9b7522e4fdfa12L ^ 0xc20ea8d0dedbb0d3L, 0x6b5a9b62f0426096L ^ 0x8706d7f5e3a358dbL, MethodHandles.lookup().lookupClass() ).scale( 0x2cae37ef6975f1c5L ^ 0x2cae0e7df595b3c8L );
	/**
	 * Maps a thread id to that thread's Object[] of cipher, key factory and IV spec, so each
	 * thread reuses its own cipher instead of sharing one.
	 */
	private static final Map threadCiphers = new HashMap( ((int)-565976145L ^ (int)-565976158L) );
	/**
	 * Per-index cache for decryptString; a null slot means that index has not been decrypted yet.
	 */
	private static final String[] decodedStrings;
	/**
	 * When true, every step guarded by it throws a NullPointerException through "throw null"; it
	 * is false unless something sets it.
	 */
	public static boolean assertionsOff;
	/**
	 * The entity passed to the positional constructor, returned as-is by getItem; the one-argument
	 * constructor leaves it null.
	 */
	private LivingEntity item;
	/**
	 * Filled once by the static initializer with one string per packed chunk; decryptString
	 * decrypts these again with a seed-specific key.
	 */
	private static final String[] encodedStrings;
	
	@Override
	protected void writeEntityToNBT( CompoundTag tag ) {
		// The age is narrowed to a byte, so an age of 200 would be saved as -56 and read back by
		// readEntityFromNBT as that negative number.
		tag.setByte( callSite0( ( int ) ( ( long ) ( -1475461486 ) ^ ( long ) ( -1475462654 ) ),0xa26b7e4c73e5fbd2L ^ 0xbbf3673242c06073L ^ ( key ^ ( 0x21717e64ec7ac553L ^ 0x21713afe6179d457L ) ) ), ( byte ) this.age );
	}
	
	private void spawnSparkle() {
		// The blast is centred half the entity's width above its position, with strength 4.0.
		this.world.createExplosion( this, this.posX, this.posY + this.width / 2.0F, this.posZ, 4.0F, ( ( int ) ( ( long ) 551394476 ^ ( long ) 551394477 ) ) != 0 );
	}
	
	static {
		try {
			// The key bytes for this table come from the class key mixed with a constant, so they
			// differ from any seed later passed to decryptString.
			long key = DroppedItemEntity.key ^ ( 0x6d4d2f79964656a7L ^ 0x6d4d76acfc766932L );
			Cipher cipher = ( Cipher )( Cipher.getInstance( "DES/CBC/PKCS5Padding" ) );
			int mode = ( int )( ( ( long )( -553959215 ) ) ^ ( ( long )( -553959213 ) ) );
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance( "DES" );
			// Builds the DES key bytes: the first byte comes from a right shift of the key, and
			// each later byte shifts the key left by a multiple of the step and then right,
			// picking out successive bytes.
			byte [ ] keyBytes = new byte[ ( int ) ( ( long ) ( -332597441 ) ^ ( long ) ( -332597449 ) ) ];
			keyBytes[ ( int ) ( ( long ) ( -244330283 ) ^ ( long ) ( -244330283 ) ) ] = ( byte ) ( key >>> ( ( int ) ( ( long ) ( -243117783 ) ^ ( long ) ( -243117807 ) ) ) );
			for ( int i = ( int ) ( ( long ) ( -1935845857 ) ^ ( long ) ( -1935845858 ) );
			i < ( int ) ( ( long ) ( -587554420 ) ^ ( long ) ( -587554428 ) );
			++i ) {
				keyBytes[ i ] = ( byte ) ( key << i * ( ( int ) ( ( long ) ( 241729664 ) ^ ( long ) ( 241729672 ) ) ) >>> ( ( int ) ( ( long ) ( -438371624 ) ^ ( long ) ( -438371616 ) ) ) );
				if ( assertionsOff )
					throw null;
			}
			// DESKeySpec reads the first eight bytes of the array as the key.
			DESKeySpec keySpec = new DESKeySpec( keyBytes );
			SecretKey secretKey = keyFactory.generateSecret( keySpec );
			// The IV is a freshly allocated array, so every string decrypted under this cipher
			// uses the same IV.
			IvParameterSpec ivParameterSpec = new IvParameterSpec( new byte[ ( int ) ( ( long ) ( 1620477875 ) ^ ( long ) ( 1620477883 ) ) ] );
			cipher.init( mode,secretKey,ivParameterSpec );
			int tableSize = ( int ) ( ( long ) ( 1096725470 ) ^ ( long ) ( 1096725468 ) );
			String packed = "";
			String [ ] strings = new String[ tableSize ];
			int count = ( ( int ) ( ( long ) ( -1604457900 ) ^ ( long ) ( -1604457900 ) ) );
			int packedLength = packed.length( );
			int chunkLength = ( int ) ( ( long ) ( -2018444885 ) ^ ( long ) ( -2018444869 ) );
			// offset is incremented at the top of each pass, so each substring starts one past the
			// length character that was read at the previous offset.
			int offset = ( int ) ( ( long ) ( -1990736883 ) ^ ( long ) ( 1990736882 ) );
			// each chunk after the first is prefixed by its own length character
			for ( ; ; )
			{
				offset++;
				String string = packed.substring( offset,offset + chunkLength );
				int sentinel = ( ( int ) ( ( long ) ( ( -636332691 ) ) ^ ( long ) ( 636332690L ) ) );
				if ( assertionsOff )
					throw null;
				// ISO-8859-1 maps each char 0..255 to exactly one byte, so the chunk's chars
				// become cipher bytes one for one.
				byte [ ] bytes = string.getBytes( "ISO-8859-1" );
				byte [ ] decrypted = cipher.doFinal( bytes );
				String decoded = decodeChars( decrypted );
				// Interning makes equal decoded strings share one instance.
				String interned = decoded.intern( );
				if ( assertionsOff )
					throw null;
				strings[ count++ ] = interned;
				// After advancing past the chunk, the loop stops once the end of the packed text
				// is reached; otherwise the char now at offset gives the next chunk's length.
				if ( ( offset += chunkLength ) >= packedLength )
					break;
				chunkLength = packed.charAt( offset );
				if ( assertionsOff )
					throw null;
			}
			String [ ] table = strings;
			encodedStrings = table;
			decodedStrings = new String[ ( ( int ) ( ( long ) ( -2021421261 ) ^ ( long ) ( -2021421263 ) ) ) ];
			if ( assertionsOff )
				throw null;
		} catch ( Throwable throwable ) {
			// Any failure, checked or not, leaves the static initializer unchanged, so class
			// initialization fails with it.
			throw rethrowUnchecked( throwable );
		}
	}
	
	/**
	 * Links a call site of the requested type whose target first runs the handle from
	 * resolveHandle0 with lookup, site and name placed before the caller's arguments; that
	 * handle's type matches bootstrapString.
	 */
	private static CallSite bootstrapSite( MethodHandles.Lookup lookup,String name,MethodType type ) {
		MutableCallSite site = new MutableCallSite( type );
		try {
			// asCollector packs the caller's parameterCount() arguments into one Object[], which
			// bootstrapString reads by position as Integer id and Long seed.
			MethodHandle handle = resolveHandle0( ).asCollector( Object[].class,type.parameterCount( ) );
			Object [ ] leading = new Object[ ( int ) ( ( long ) ( -920222354 ) ^ ( long ) ( -920222355 ) ) ];
			leading[ ( int ) ( ( long ) ( -1464372661 ) ^ ( long ) ( -1464372661 ) ) ] = lookup;
			leading[ ( int ) ( ( long ) ( 2142517583 ) ^ ( long ) ( 2142517582 ) ) ] = site;
			leading[ ( int ) ( ( long ) ( -770680406 ) ^ ( long ) ( -770680408 ) ) ] = name;
			// insertArguments binds lookup, site and name at position 0, and explicitCastArguments
			// adapts the boxed Object result and arguments back to the site's exact type.
			site.setTarget( MethodHandles.explicitCastArguments( MethodHandles.insertArguments( handle,( int ) ( ( long ) ( 1926158552 ) ^ ( long ) ( 1926158552 ) ),leading ),type ) );
		} catch ( Exception exception ) {
			// Wraps linking failures with the requested name and type in the message.
			throw new RuntimeException( new StringBuilder( ).append( "" ).append( " : " ).append( name ).append( " : " ).append( type.toString( ) ).toString( ),exception );
		}
		if ( assertionsOff )
			throw null;
		return site;
	}
	
	/**
	 * Turns an id and seed into a table index, decrypts encodedStrings at that index with a DES
	 * key built from the seed, and caches the text; later calls with the same index return the
	 * cached string without decrypting.
	 */
	private static String decryptString( int id,long seed ) {
		try {
			// The index uses only the low bits of the seed, mixed with the id and a constant, so
			// different (id, seed) pairs can map to the same slot.
			int index = id ^ ( int ) ( seed & ( 0x29dafa838d96ed25L ^ 0x29dafa838d9692daL ) ) ^ ( int ) ( ( long ) ( 928632026 ) ^ ( long ) ( 928630778 ) );
			if ( decodedStrings[ index ] == null ) {
				Object [ ] ciphers;
				// one cipher set per thread, created on first use
				found: {
					// The first call on a thread creates the cipher, key factory and IV spec and
					// stores them under its thread id; later calls on that thread break out of the
					// block with the stored set.
					try {
						Long threadId = Thread.currentThread( ).getId( );
						ciphers = ( Object [ ] ) threadCiphers.get( threadId );
						if ( ciphers != null )
							break found;
						ciphers = new Object[ ( int ) ( ( long ) ( 178702101 ) ^ ( long ) ( 178702102 ) ) ];
						ciphers[ ( int ) ( ( long ) ( 1160391953 ) ^ ( long ) ( 1160391953 ) ) ] = Cipher.getInstance( "DES/CBC/PKCS5Padding" );
						ciphers[ ( int ) ( ( long ) ( 468558940 ) ^ ( long ) ( 468558941 ) ) ] = SecretKeyFactory.getInstance( "DES" );
						ciphers[ ( int ) ( ( long ) ( -1987774556 ) ^ ( long ) ( -1987774554 ) ) ] = new IvParameterSpec( new byte[ ( int ) ( ( long ) ( 848411778 ) ^ ( long ) ( 848411786 ) ) ] );
						threadCiphers.put( threadId,ciphers );
					} catch ( Exception exception ) {
						throw new RuntimeException( "",exception );
					}
					if ( assertionsOff )
						throw null;
				}
				// Key bytes are derived from the seed the same way the static initializer derives
				// them from the class key.
				byte [ ] keyBytes = new byte[ ( int ) ( ( long ) ( 484800424 ) ^ ( long ) ( 484800416 ) ) ];
				keyBytes[ ( int ) ( ( long ) ( -402545220 ) ^ ( long ) ( -402545220 ) ) ] = ( byte ) ( seed >>> ( ( int ) ( ( long ) ( 1326617903 ) ^ ( long ) ( 1326617879 ) ) ) );
				for ( int i = ( int ) ( ( long ) ( 45608183 ) ^ ( long ) ( 45608182 ) );
				i < ( int ) ( ( long ) ( 1926830079 ) ^ ( long ) ( 1926830071 ) );
				++i ) {
					keyBytes[ i ] = ( byte ) ( seed << i * ( ( int ) ( ( long ) ( 1875712378 ) ^ ( long ) ( 1875712370 ) ) ) >>> ( ( int ) ( ( long ) ( 667765618 ) ^ ( long ) ( 667765578 ) ) ) );
					if ( assertionsOff )
						throw null;
				}
				DESKeySpec keySpec = new DESKeySpec( keyBytes );
				// The cipher is re-initialized on every cache miss because each seed yields a
				// different key.
				SecretKey secretKey = ( ( SecretKeyFactory ) ciphers[ ( int ) ( ( long ) ( 586705626 ) ^ ( long ) ( 586705627 ) ) ] ).generateSecret( keySpec );
				( ( Cipher ) ciphers[ ( int ) ( ( long ) ( 621387091 ) ^ ( long ) ( 621387091 ) ) ] ).init( ( int ) ( ( long ) ( 142857454 ) ^ ( long ) ( 142857452 ) ),secretKey,( IvParameterSpec ) ciphers[ ( int ) ( ( long ) ( 1757020888 ) ^ ( long ) ( 1757020890 ) ) ] );
				// Each table entry is turned back into bytes char for char before being decrypted
				// a second time.
				byte [ ] bytes = encodedStrings[ index ].getBytes( "ISO-8859-1" );
				decodedStrings[ index ] = decodeChars( ( ( Cipher ) ciphers[ ( int ) ( ( long ) ( -141208965 ) ^ ( long ) ( -141208965 ) ) ] ).doFinal( bytes ) );
			}
			return decodedStrings[ index ];
		} catch ( Throwable throwable ) {
			throw rethrowUnchecked( throwable );
		}
	}
	
	/**
	 * The site's first target: it decrypts the string for the given id and seed, then swaps the
	 * site's target so the decryption runs only once per site.
	 */
	private static Object bootstrapString( MethodHandles.Lookup lookup,MutableCallSite site,String name,Object [ ] arguments ) {
		String value = decryptString( ( ( Integer ) arguments[ ( int ) ( ( long ) ( 2033775431 ) ^ ( long ) ( 2033775431 ) ) ] ).intValue( ),( ( Long ) arguments[ ( int ) ( ( long ) ( -772670085 ) ^ ( long ) ( -772670086 ) ) ] ).longValue( ) );
		// dropArguments at position 0 with int and long makes the constant handle accept and
		// ignore the (id, seed) arguments, matching the site's (int, long) String type.
		MethodHandle handle = MethodHandles.constant( String.class,value );
		Class [ ] types = new Class[ ( int ) ( ( long ) ( -1699299206 ) ^ ( long ) ( -1699299208 ) ) ];
		types[ ( int ) ( ( long ) ( 1095420494 ) ^ ( long ) ( 1095420494 ) ) ] = int.class;
		types[ ( int ) ( ( long ) ( -520507395 ) ^ ( long ) ( -520507396 ) ) ] = long.class;
		// later calls get the decrypted value directly
		site.setTarget( MethodHandles.dropArguments( handle,( int ) ( ( long ) ( 1482984179 ) ^ ( long ) ( 1482984179 ) ),types ) );
		return value;
	}
	
	
	
	public LivingEntity getItem() {
		return this.item;
	}
	
	
	@Override
	protected void entityInit() {
	
	}
	
	
	@Override
	protected boolean canTriggerWalking() {
		// XOR of two identical operands is zero, so this always returns false.
		return ( ( int ) ( ( long ) ( -1061039089 ) ^ ( long ) ( -1061039089 ) ) ) != 0;
	}
	
	@Override
	public float getEyeHeight() {
		return 0.0F;
	}
	
	@Override
	public boolean isInWater() {
		// The local seed is unused; the result depends only on isDead, with one fixed value while
		// alive and another once dead.
		long key = DroppedItemEntity.key ^ ( 0x63b47c2ceadc0517L ^ 0x63b42fbb9a0afe50L );
		if ( !this.isDead ) {
			if ( assertionsOff )
				throw null;
			return ( ( int ) ( ( long ) ( 1729622679 ) ^ ( long ) ( 1729622678 ) ) ) != 0;
		}
		return ( ( int ) ( ( long ) ( -1803711281 ) ^ ( long ) ( -1803711281 ) ) ) != 0;
	}
	
	@Override
	protected void readEntityFromNBT( CompoundTag tag ) {
		// Uses a second call site, separate from the one in writeEntityToNBT, so the two do not
		// share a cache slot.
		this.age = tag.getByte( callSite1( ( int ) ( ( long ) ( -1677846221 ) ^ ( long ) ( -1677841215 ) ),0xea0976e9dedb2aadL ^ 0x8b80941adc6dc9a4L ^ ( key ^ ( 0x9279b64f2c606093L ^ 0x9279ac93228db85cL ) ) ) );
	}
	
	/**
	 * Per tick: apply gravity (about 0.04) and move, then multiply all motion by 0.98 as drag; if
	 * on the ground, damp horizontal motion to 0.7 and reverse and halve the vertical motion. Then
	 * age by one, either dying or handling water, and finally emit smoke half a block up.
	 */
	@Override
	public void onUpdate() {
		long key = DroppedItemEntity.key ^ ( 0x3af06dd04588dea0L ^ 0x3af030d4d6f65ba5L );
		this.prevPosX = this.posX;
		this.prevPosY = this.posY;
		// The flag is read before moving, so the ageing branch below uses its value from the start
		// of the tick.
		int flow = ( Flags.flowFlag( ) );
		this.prevPosZ = this.posZ;
		this.motionY -= 0.03999999910593033D;
		this.moveEntity( ( this.motionX ),( this.motionY ),( this.motionZ ) );
		this.motionX *= 0.9800000190734863D;
		this.motionY *= 0.9800000190734863D;
		this.motionZ *= 0.9800000190734863D;
		int state = this.onGround ? 1 : 0;
		// a non-zero flow flag skips the ageing step and only spawns the particle
		if ( flow == 0 ) {
			if ( state != 0 ) {
				if ( assertionsOff )
					throw null;
				this.motionX *= 0.699999988079071D;
				this.motionZ *= 0.699999988079071D;
				// A downward speed of -0.2 on landing becomes +0.1, so each bounce returns half
				// the speed upward.
				this.motionY *= -0.5D;
				if ( assertionsOff )
					throw null;
			}
			// state now holds the age before this tick's decrement
			this.age = ( state = this.age ) - ( ( int ) ( ( long ) ( 12455154 ) ^ ( long ) ( 12455155 ) ) );
			// The test uses the pre-decrement age: an entity spawned with age N ages through N,
			// N-1, ..., 0 and dies on the tick that sees 0, which is its N+1th aged tick.
			if ( state <= 0 ) {
				if ( assertionsOff )
					throw null;
				this.setDead( );
				if ( assertionsOff )
					throw null;
				// Clients only mark the entity dead; only the server creates the explosion, and a
				// dying entity emits no smoke.
				if ( this.world.isRemote )
					return;
				if ( assertionsOff )
					throw null;
				this.spawnSparkle( );
				return;
			}
			this.handleWaterMovement( );
			if ( assertionsOff )
				throw null;
		}
		this.world.spawnParticle( ParticleType.SMOKE,this.posX,this.posY + 0.5D,this.posZ,0.0D,0.0D,0.0D,( new int[ ( ( int ) ( ( long ) ( -968717875 ) ^ ( long ) ( -968717875 ) ) ) ] ) );
	}
	
	public DroppedItemEntity( World flags,double x,double y,double z,LivingEntity livingEntity ) {
		this( flags );
		this.setPosition( x,y,z );
		// A random heading in [0, 2π) gives a horizontal push of magnitude 0.02 in that direction,
		// plus a fixed upward speed of 0.2.
		float f = ( float ) ( Math.random( ) * Math.PI * 2.0D );
		this.motionX = -( float ) Math.sin( f ) * 0.02F;
		this.motionY = 0.20000000298023224D;
		this.motionZ = -( float ) Math.cos( f ) * 0.02F;
		this.age = ( ( int ) ( ( long ) ( -53457623 ) ^ ( long ) ( -53457543 ) ) ) ;
		// Setting the previous position to the spawn point keeps the first tick's interpolation
		// from starting at the origin.
		this.prevPosX = x;
		this.prevPosY = y;
		this.prevPosZ = z;
		this.item = livingEntity;
	}
	
	public DroppedItemEntity( World flags ) {
		super( flags );
		this.preventEntitySpawning = ( ( int ) ( ( long ) ( -399306652 ) ^ ( long ) ( -399306651 ) ) ) != 0;
		// A collision box of 0.98 by 0.98 is used; spawnSparkle's vertical offset also uses this
		// width.
		this.setSize( 0.98F,0.98F );
	}
	
	/**
	 * Decodes a UTF-8-style byte array. A byte under the first limit becomes one char; one under
	 * the second limit combines its masked bits with the next byte's low bits. Otherwise, if
	 * enough bytes remain, three bytes are combined, and if they do not the lead byte is skipped
	 * with no output.
	 */
	private static String decodeChars( byte [ ] b ) {
	  final int i_bytes_length = b.length;
	  char[] charbuf = new char[i_bytes_length];
	  
	  int i_string_purpose = ( ( int ) ( ( long ) ( 1083716259 ) ^ ( long ) ( 1083716259 ) ));
	  int pos = ( ((int)( 1324336559L ) ^ ( int ) ( ( long ) ( 1324336559 ) )) );
	  
	  for (pos = 0; pos < i_bytes_length;
	      ++pos) {
	    // Masking with the byte mask turns the sign-extended Java byte into its unsigned value
	    // before the range tests.
	    int i_char = (int) ((long) (88265965) ^ (long) (88265746)) & b[pos];
	    
	    if (i_char < (int) ((long) (1766384610) ^ (long) (1766384418))) { // 1 byte char
	      charbuf[i_string_purpose++] = (char) i_char;
	      if (assertionsOff)
	        throw null;
	      
	      continue;
	    }
	    
	    if (i_char < (int) ((long) (-704813061) ^ (long) (-704813285))) { //2 byte char
	      char c = (char) ((char) (i_char & (int) ((long) (644078304) ^ (long) (644078335)))
	          << (int) ((long) (-1395928145) ^ (long) (-1395928151)));
	      // The loop's own increment moves past the last byte used, so consuming two bytes needs
	      // only this one extra step.
	      pos++;
	      
	      char twoByteChar = (char) (c
	          | (char) (b[pos] & (int) ((long) (293486564) ^ (long) (293486555))));
	      
	      charbuf[i_string_purpose++] = twoByteChar;
	      if (assertionsOff)
	        throw null;
	      
	      continue;
	    }
	    
	    // The guard keeps the two extra reads inside the array; it has no else branch, so a
	    // truncated sequence adds no char.
	    if (pos < i_bytes_length - ((int) ((long) (463620582) ^ (long) (463620580)))) {
	    char c = (char) ((char) (i_char & (int) ((long) (1075699901) ^ (long) (1075699890)))
	        << (int) ((long) (1693103389) ^ (long) (1693103377)));
	    pos++;
	    
	    char partial = (char) (c | (char) (b[pos] & (int) ((long) (1982305761) ^ (long) (1982305758)))
	        << (int) ((long) (1779705788) ^ (long) (1779705786)));
	    
	    pos++;
	    char threeByteChar = (char) (partial
	        | (char) (b[pos] & (int) ((long) (1099026029) ^ (long) (1099026002))));
	    
	    charbuf[i_string_purpose++] = threeByteChar;
	  }
	    if (assertionsOff)
	      throw null;
	  }
	  
	  // Only the first i_string_purpose chars are used, because multi-byte sequences yield fewer
	  // chars than input bytes.
	  return new String(charbuf, ((int)((long)( -1595810699L ) ^ (long)( -1595810699L ))), i_string_purpose);
	 }
	
	private static PayloadException passThrough( PayloadException payloadexception ) {
		return payloadexception;
	}

	/**
	 * Generic erasure turns the cast into a no-op, letting a checked Throwable be thrown without
	 * declaring it; the RuntimeException return type lets callers write "throw
	 * rethrowUnchecked(...)".
	 */
	private static <T extends Throwable> RuntimeException rethrowUnchecked( Throwable thrown ) throws T {
		throw ( T ) thrown;
	}

	/**
	 * Looks up, once, a static method of this class with the type from bootstrapType0 and caches
	 * it in slot 0. A reflective failure is mapped to a LinkageError, and any error is cached so
	 * every later call rethrows it.
	 */
	private static MethodHandle resolveHandle0() {
		IndyLinkCache cache = IndyLinkCache.cells.get( 0 );
		if ( cache == null ) {
			try {
				cache = IndyLinkCache.keep( 0,MethodHandles.lookup( ).findStatic( DroppedItemEntity.class,"",bootstrapType0() ),null );
			} catch ( ReflectiveOperationException reflectiveoperationexception ) {
				cache = IndyLinkCache.keep( 0,null,IndyLinkCache.failure( reflectiveoperationexception ) );
			} catch ( LinkageError linkageerror ) {
				cache = IndyLinkCache.keep( 0,null,linkageerror );
			}
		}
		// get() throws the cached error if one was stored, otherwise returns the handle.
		return ( MethodHandle ) cache.get( );
	}

	private static MethodType bootstrapType0() {
		Class< ? > [ ] types = {MethodHandles.Lookup.class,MutableCallSite.class,String.class,Object[].class};
		return MethodType.methodType( Object.class,types );
	}

	/**
	 * Links slot 1's call site on first use by running the handle from resolveHandle1 with this
	 * class's lookup, and then invokes the site's current target with the pair.
	 */
	private static String callSite0( int i,long l ) {
		IndyLinkCache cache = IndyLinkCache.cells.get( 1 );
		if ( cache == null ) {
			try {
				cache = IndyLinkCache.keep( 1,IndyLinkCache.site( resolveHandle1( ),MethodHandles.lookup( ),"",siteType( ) ),null );
			} catch ( LinkageError linkageerror ) {
				cache = IndyLinkCache.keep( 1,null,linkageerror );
			}
		}
		try {
			// The (String) cast makes the symbolic call type (int, long) String, which invokeExact
			// requires to match the target exactly.
			return ( String ) ( ( CallSite ) cache.get( ) ).getTarget( ).invokeExact( i,l );
		} catch ( Throwable throwable ) {
			throw IndyLinkCache.pass( throwable );
		}
	}

	/**
	 * Same lookup-and-cache scheme as resolveHandle0, but for slot 2 and the (Lookup, String,
	 * MethodType) CallSite type that bootstrapSite has.
	 */
	private static MethodHandle resolveHandle1() {
		IndyLinkCache cache = IndyLinkCache.cells.get( 2 );
		if ( cache == null ) {
			try {
				cache = IndyLinkCache.keep( 2,MethodHandles.lookup( ).findStatic( DroppedItemEntity.class,"",bootstrapType1() ),null );
			} catch ( ReflectiveOperationException reflectiveoperationexception ) {
				cache = IndyLinkCache.keep( 2,null,IndyLinkCache.failure( reflectiveoperationexception ) );
			} catch ( LinkageError linkageerror ) {
				cache = IndyLinkCache.keep( 2,null,linkageerror );
			}
		}
		return ( MethodHandle ) cache.get( );
	}

	private static MethodType bootstrapType1() {
		Class< ? > [ ] types = {MethodHandles.Lookup.class,String.class,MethodType.class};
		return MethodType.methodType( CallSite.class,types );
	}

	private static MethodType siteType() {
		Class< ? > [ ] types = {int.class,long.class};
		return MethodType.methodType( String.class,types );
	}

	/**
	 * Identical to callSite0 but cached in slot 3, so reading and writing the age each link their
	 * own site.
	 */
	private static String callSite1( int i,long l ) {
		IndyLinkCache cache = IndyLinkCache.cells.get( 3 );
		if ( cache == null ) {
			try {
				cache = IndyLinkCache.keep( 3,IndyLinkCache.site( resolveHandle1( ),MethodHandles.lookup( ),"",siteType( ) ),null );
			} catch ( LinkageError linkageerror ) {
				cache = IndyLinkCache.keep( 3,null,linkageerror );
			}
		}
		try {
			return ( String ) ( ( CallSite ) cache.get( ) ).getTarget( ).invokeExact( i,l );
		} catch ( Throwable throwable ) {
			throw IndyLinkCache.pass( throwable );
		}
	}

	/**
	 * Lazily caches one linking result per slot, either a value or the LinkageError that producing
	 * it raised.
	 */
	private static final class IndyLinkCache {
		/**
		 * Four slots: 0 and 2 hold resolved handles, 1 and 3 hold linked call sites.
		 */
		static final AtomicReferenceArray<IndyLinkCache> cells = new AtomicReferenceArray<>( 4 );
		final Object value;
		final LinkageError error;

		IndyLinkCache( Object value,LinkageError error ) {
			this.value = value;
			this.error = error;
		}

		static IndyLinkCache keep( int index,Object value,LinkageError error ) {
			// compareAndSet keeps whichever result was stored first, so when threads race every
			// caller gets the same cached entry back from get.
			cells.compareAndSet( index,null,new IndyLinkCache( value,error ) );
			return cells.get( index );
		}

		Object get() {
			if ( this.error != null )
				throw this.error;
			return this.value;
		}

		/**
		 * Runs a bootstrap handle and checks that it returned a CallSite whose target type equals
		 * arguments[2], the requested type. Errors pass through unchanged and other throwables
		 * become a BootstrapMethodError.
		 */
		static Object site( MethodHandle bootstrap,Object... arguments ) {
			try {
				Object result = bootstrap.invokeWithArguments( arguments );
				if ( !( result instanceof CallSite ) )
					throw new ClassCastException( );
				if ( !( ( ( CallSite ) result ).getTarget( ).type( ).equals( arguments[ 2 ] ) ) )
					throw new WrongMethodTypeException( );
				return result;
			} catch ( Error error ) {
				throw error;
			} catch ( Throwable throwable ) {
				throw new BootstrapMethodError( throwable );
			}
		}

		/**
		 * Requires at least two parameters with a Lookup first, then passes the bootstrap's result
		 * through an identity handle of the class in arguments[2], which casts it to that class.
		 */
		static Object constant( MethodHandle bootstrap,Object... arguments ) {
			try {
				if ( bootstrap.type( ).parameterCount( ) < 2 || bootstrap.type( ).parameterType( 0 ) != MethodHandles.Lookup.class )
					throw new BootstrapMethodError( );
				return MethodHandles.identity( ( Class< ? > ) arguments[ 2 ] ).invoke( bootstrap.invokeWithArguments( arguments ) );
			} catch ( Error error ) {
				throw error;
			} catch ( Throwable throwable ) {
				throw new BootstrapMethodError( throwable );
			}
		}

		/**
		 * Reuses a LinkageError cause if present; otherwise maps the exception to the matching
		 * LinkageError subtype, defaulting to IncompatibleClassChangeError, with the original
		 * cause kept.
		 */
		static LinkageError failure( ReflectiveOperationException exception ) {
			if ( exception.getCause( ) instanceof LinkageError )
				return ( LinkageError ) exception.getCause( );
			LinkageError result = new IncompatibleClassChangeError( exception.getMessage( ) );
			if ( exception instanceof IllegalAccessException )
				result = new IllegalAccessError( exception.getMessage( ) );
			if ( exception instanceof java.lang.NoSuchMethodException )
				result = new NoSuchMethodError( exception.getMessage( ) );
			if ( exception instanceof java.lang.NoSuchFieldException )
				result = new NoSuchFieldError( exception.getMessage( ) );
			result.initCause( exception.getCause( ) == null ? exception : exception.getCause( ) );
			return result;
		}

		/**
		 * Same erasure trick as rethrowUnchecked, used to rethrow failures from invokeExact
		 * without wrapping them.
		 */
		static <T extends Throwable> RuntimeException pass( Throwable throwable ) throws T {
			throw ( T ) throwable;
		}
	}
}
