/*
 * A block that, once triggered, spawns a DroppedItemEntity at its centre and removes itself. It is
 * triggered by right-clicking with one of two held items, by redstone power when placed or when a
 * neighbour changes, or by a burning arrow; setting flagProperty to true on the state handed to
 * dropBlock is what lets the spawn happen. Explosions spawn an entity with a randomized age
 * instead. The property name and a sound name are read from DES-encrypted text: the static
 * initializer fills lookupStrings, lookupString decrypts entries into lookupCache, and lookups run
 * through call sites held in BootstrapLinkage slots.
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

public class DropBlock extends Block
{
	// When set, every guarded path fails with a NullPointerException.
	public static boolean guardTripped;
	/**
	 * Ciphertexts filled by the static initializer, one per chunk, and indexed by the masked index
	 * computed in lookupString.
	 */
	private static final String[] lookupStrings;
	/**
	 * Keyed by thread id; each value holds a Cipher, a SecretKeyFactory and an IV, so a stateful
	 * Cipher is never shared between threads.
	 */
	private static final Map threadCaches;
	/**
	 * True once the block has been triggered; read as power level 1 and stored in meta bit 0.
	 */
	public static final BooleanProperty flagProperty;
	// Per-class key from which the string decryption keys are derived.
	private static final long key = Bootstrap3.forClass(0x92d64a4df53c8245L ^ 0x6d2a3d2ea676a116L,
			0x679a1cf451de2757L ^ 0xaf5d7c0595e5f0f1L, MethodHandles.lookup().lookupClass())
			.derive(0xce657621f4563210L ^ 0xce653ce51be83b40L);
	/**
	 * Decrypted strings at the same indices as lookupStrings; an entry stays null until its first
	 * lookup.
	 */
	private static final String[] lookupCache;
	
	public DropBlock() {
		super(Material.EXPLOSIVE);
		// The default state is untriggered, so dropBlock does nothing until a caller sets the
		// flag.
		this.setDefaultState(this.stateContainer.getBaseState().put(DropBlock.flagProperty, false));
		this.setCreativeTab(CreativeTab.MECHANISMS);
	}
	
	private static String lookupString(int index, long seed) {
		try {
			// The low 15 bits of the seed and a constant mask the index, so a caller's index and
			// seed must be paired to land inside lookupCache; any exception is rethrown unchecked
			// below.
			index ^= (int) (seed & 0x7FFFL);
			index ^= -1420364227 ^ -1420384770;
			// Once an entry is cached, later calls return it without decrypting and without using
			// the seed again.
			if (lookupCache[index] == null) {
				Object[] objects;
				try {
					Long threadId = Thread.currentThread().getId();
					objects = (Object[]) threadCaches.get(threadId);
					if (objects == null) {
						objects = new Object[3];
						objects[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						objects[1] = SecretKeyFactory.getInstance("DES");
						objects[2] = new IvParameterSpec(new byte[8]);
						threadCaches.put(threadId, objects);
					}
				}
				catch (final Exception e) {
					throw new RuntimeException("", e);
				}
				final byte[] array = new byte[8];
				// The key bytes are the seed's eight bytes, most significant first. For example,
				// seed 0x0102030405060708 gives bytes 01 02 ... 08; shifting left by i*8 and then
				// right by 56 isolates byte i.
				array[0] = (byte)(seed >>> 56);
				for (int i = 1; i < 8; ++i) {
					array[i] = (byte)(seed << i * 8 >>> 56);
					if (guardTripped) {
						throw null;
					}
				}
				final DESKeySpec keySpec = new DESKeySpec(array);
				final SecretKey generateSecret = ((SecretKeyFactory)objects[1]).generateSecret(keySpec);
				((Cipher)objects[0]).init(2, generateSecret, (IvParameterSpec)objects[2]);
				// ISO-8859-1 maps each char from 0 to 255 to exactly one byte, so the ciphertext
				// characters come back as the original bytes.
				final byte[] bytes = lookupStrings[index].getBytes("ISO-8859-1");
				lookupCache[index] = decodeString(((Cipher)objects[0]).doFinal(bytes));
			}
			return lookupCache[index];
		}
		catch (final Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}
	
	// Turns one-, two- and three-byte UTF-8 style sequences back into characters.
	private static String decodeString(final byte[] array) {
		int n = 0;
		final int length = array.length;
		// Each character consumes at least one byte, so the input length bounds the output; n
		// counts the characters actually written.
		final char[] value = new char[length];
		for (int i = 0; i < length; ++i) {
			final int n2 = 0xFF & array[i];
			// Bytes below 192 are copied unchanged, which covers ASCII and any stray continuation
			// byte.
			if (n2 < 192) {
				value[n++] = (char)n2;
				if (guardTripped) {
					throw null;
				}
			}
			else if (n2 < 224) {
				// Five bits from the lead byte and six from the next byte are combined. For
				// example, 0xC3 0xA9 gives (3<<6)|0x29 = 0xE9.
				final char c = (char)((char)((n2 & 0x1F) << 6) | (char)(array[++i] & 0x3F));
				value[n++] = c;
				if (guardTripped) {
					throw null;
				}
			}
			else if (i < length - 2) {
				// Four, six and six bits are combined only when two bytes remain; otherwise the
				// lead byte is dropped. For example, E2 82 AC gives 0x2000|0x80|0x2C = 0x20AC.
				value[n++] = (char)((char)((n2 & 0xF) << 12) | (char)(array[++i] & 0x3F) << 6 | (char)(array[++i] & 0x3F));
			}
			if (guardTripped) {
				throw null;
			}
		}
		return new String(value, 0, n);
	}
	
	@Override
	public boolean onBlockActivated(final World world, final BlockPos pos, final Table table, final Player player, final Direction facing, final float hitX, final float hitY, final float hitZ) {
		// With an empty hand, or an item that is neither targetItem nor alternateItem, the call
		// falls back to the default behaviour.
		ItemStack heldItem = player.getHeldItem();
		if (heldItem == null) {
			return super.onBlockActivated(world, pos, table, player, facing, hitX, hitY, hitZ);
		}
		if (guardTripped) {
			throw null;
		}
		final Item item = heldItem.getItem();
		if (item != Items.targetItem) {
			if (guardTripped) {
				throw null;
			}
			if (item != Items.alternateItem) {
				return super.onBlockActivated(world, pos, table, player, facing, hitX, hitY, hitZ);
			}
			if (guardTripped) {
				throw null;
			}
		}
		// The flag is set on the state passed in, because dropBlock returns early when the flag is
		// false.
		dropBlock(world, pos, table.put(DropBlock.flagProperty, true), player);
		world.removeBlock(pos);
		if (guardTripped) {
			throw null;
		}
		if (item == Items.targetItem) {
			// targetItem is worn down by one use, while alternateItem is used up below unless the
			// player is in creative mode.
			player.getHeldItem().damageItem(1, player);
			return true;
		}
		final boolean creative = player.capabilities.creative;
		if (guardTripped) {
			throw null;
		}
		if (!creative) {
			if (guardTripped) {
				throw null;
			}
			player.getHeldItem().count -= 1;
			if (guardTripped) {
				throw null;
			}
		}
		return true;
	}
	
	@Override
	public boolean canDropFromExplosion(final Explosion explosion) {
		// Returns false for every explosion; onBlockExploded handles that case instead.
		return false;
	}
	
	@Override
	public void dropDefault(final World world, final BlockPos pos, final Table table) {
		// No igniter is passed, and nothing spawns unless the caller has already set the flag on
		// the table.
		this.dropBlock(world, pos, table, null);
	}
	
	@Override
	public void onBlockExploded(final World world, final BlockPos pos, final Explosion explosion) {
		if (!world.isRemote) {
			final DroppedItemEntity entity = new DroppedItemEntity(world, pos.getX() + 0.5f, pos.getY() + 0.5f, pos.getZ() + 0.5f, explosion.getSourceEntity());
			// The age becomes a random value between age/8 and age/8 + age/4 - 1. For example, age
			// 80 gives 10 to 29. The age must be at least 4, because nextInt needs a positive
			// bound.
			entity.age = world.random.nextInt(entity.age / 4) + entity.age / 8;
			world.spawnEntity(entity);
		}
	}
	
	@Override
	public void onBlockAdded(final World world, final BlockPos pos, final Table table) {
		super.onBlockAdded(world, pos, table);
		// A block placed onto an already powered position triggers at once.
		if (world.isBlockPowered(pos)) {
			this.dropDefault(world, pos, table.put(DropBlock.flagProperty, true));
			world.removeBlock(pos);
		}
		if (guardTripped) {
			throw null;
		}
	}
	
	@Override
	public void neighborChanged(final World world, final BlockPos pos, final Table table, final Block neighbor) {
		// Runs on every neighbour update, so the block triggers as soon as power reaches it.
		if (world.isBlockPowered(pos)) {
			this.dropDefault(world, pos, table.put(DropBlock.flagProperty, true));
			world.removeBlock(pos);
		}
		if (guardTripped) {
			throw null;
		}
	}
	
	@Override
	public int getPowerLevel(final Table table) {
		if ((boolean)table.getValue(DropBlock.flagProperty)) {
			if (guardTripped) {
				throw null;
			}
			return 1;
		}
		return 0;
	}
	
	@Override
	public Table getStateFromMeta(final int meta) {
		final Table defaultState = this.getDefaultState();
		final boolean flag;
		// Only bit 0 counts: meta 3 gives true and meta 2 gives false.
		if ((meta & 1) > 0) {
			flag = true;
			if (guardTripped) {
				throw null;
			}
		}
		else {
			flag = false;
		}
		return defaultState.put(DropBlock.flagProperty, flag);
	}
	
	@Override
	protected BlockStateContainer createBlockState() {
		return new BlockStateContainer(this, new Property3[] { DropBlock.flagProperty });
	}


	public void dropBlock(final World world, final BlockPos pos, final Table table, final LivingEntity igniter) {
		// n is derived from the class key and feeds the seed of the sound-name lookup below.
		final long n = DropBlock.key ^ (0x220abd6b418b42a9L ^ 0x220ae7bf4af22da9L);
		// Nothing happens on the client side or for an untriggered state.
		if (world.isRemote || !(boolean)table.getValue(DropBlock.flagProperty)) {
			return;
		}
		if (guardTripped) {
			throw null;
		}
		final DroppedItemEntity entity = new DroppedItemEntity(world, pos.getX() + 0.5f, pos.getY() + 0.5f, pos.getZ() + 0.5f, igniter);
		world.spawnEntity(entity);
		// The entity receives the igniter, and the sound plays at it with volume 1 and pitch 1.
		world.playSoundAt(entity, lookupSiteCached(-1665285586 ^ -1665290776, 0x2ebfae75a9b41bf6L ^ 0x3e2df59a766863e7L ^ n), 1.0F, 1.0F);
	}
	
	@Override
	public void onEntityCollision(final World world, final BlockPos pos, final Table table, final Entity2 entity) {
		if (world.isRemote || !(entity instanceof ArrowEntity)) {
			return;
		}
		if (guardTripped) {
			throw null;
		}
		final ArrowEntity arrow = (ArrowEntity)entity;
		// Only burning arrows, and only on the server, trigger the block; the state is re-read
		// from the world rather than taken from the table argument.
		if (!arrow.isBurning()) {
			return;
		}
		final Table dropState = world.getBlockState(pos).put(DropBlock.flagProperty, true);
		final LivingEntity shooter;
		// A shooter that is not a LivingEntity leaves the igniter null.
		if (arrow.shooter instanceof LivingEntity) {
			if (guardTripped) {
				throw null;
			}
			shooter = (LivingEntity) arrow.shooter;
			if (guardTripped) {
				throw null;
			}
		}
		else {
			shooter = null;
		}
		dropBlock(world, pos, dropState, shooter);
		world.removeBlock(pos);
	}
	
    private static CallSite bootstrapCallSite(MethodHandles.Lookup lookup, String className, MethodType type)
    {
        // The site's target is collectorHandle with the lookup, the site itself and className
        // bound in front. Any remaining call arguments are packed into an Object[], and
        // explicitCastArguments adapts the Object result to the requested type. Passing the site
        // along lets the target relink it later.
        MutableCallSite callsite = new MutableCallSite(type);

        try
        {
            MethodHandle cookies = collectorHandle().asCollector(Object[].class, type.parameterCount());
            Object[] args = new Object[]{lookup, callsite, className};
            callsite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(cookies, 0, args), type));
        }
        catch (Exception e)
        {
            throw new RuntimeException("" + " : " + className + " : " + type.toString(), e);
        }

        if (guardTripped)
        {
            throw null;
        }
        return callsite;
    }
	
	private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite constMutableCallSite, String className, Object[] cookies) {
		// cookies[0] and cookies[1] are the call's int index and long seed, in that order.
		String result = lookupString(((Integer) cookies[0]).intValue(), ((Long) cookies[1]).longValue());
		MethodHandle MH = MethodHandles.constant(String.class, result);
		// The relinked target ignores its (int, long) arguments, so every later call through this
		// site returns the same string.
		MH = MethodHandles.dropArguments(MH, 0, new Class[] { int.class, long.class });
		constMutableCallSite.setTarget(MH);
		return result;
	}
	
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to the inferred T makes a checked throwable pass as unchecked. The method never
		// returns; its return type lets callers write throw sneakyThrow(...).
		throw (T) thrown;
	}
	
	private static String lookupSiteCached(int arg0, long arg1) {
		// Slot 3 stores either the built call site or the LinkageError from building it, so a
		// failure is rethrown on every later call.
		BootstrapLinkage cell = BootstrapLinkage.cells.get(3);
		if (cell == null) {
			try {
				Object site = BootstrapLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", lookupType());
				cell = BootstrapLinkage.keep(3, site, (LinkageError) null);
			} catch (LinkageError e) {
				cell = BootstrapLinkage.keep(3, null, e);
			}
		}
		try {
			// invokeExact needs exactly an (int, long) String target, which BootstrapLinkage.site
			// has already checked against lookupType.
			return (String) ((CallSite) cell.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable e) {
			throw BootstrapLinkage.pass( e);
		}
	}
	
	private static MethodType collectorType() {
		// The signature of the static method that collectorHandle resolves: lookup, call site,
		// name and packed arguments.
		return MethodType.methodType(Object.class, new Class[] { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class });
	}
	
	private static MethodHandle collectorHandle() {
		// Slot 2 caches the resolved handle; reflective failures are turned into a LinkageError by
		// failure before being stored.
		BootstrapLinkage cell = BootstrapLinkage.cells.get(2);
		if (cell == null) {
			try {
				MethodHandle collectorMH = MethodHandles.lookup().findStatic(DropBlock.class, "", collectorType());
				cell = BootstrapLinkage.keep(2, collectorMH, (LinkageError) null);
			} catch (ReflectiveOperationException e) {
				cell = BootstrapLinkage.keep(2, null, BootstrapLinkage.failure(e));
			} catch (LinkageError e) {
				cell = BootstrapLinkage.keep(2, null, e);
			}
		}
		return (MethodHandle) cell.get();
	}
	
	private static MethodType lookupType() {
		// The type every lookup call site must have: (int, long) returning String.
		return MethodType.methodType(String.class, new Class[] { int.class, long.class });
	}
	
	private static MethodType bootstrapType() {
		return MethodType.methodType(CallSite.class, new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class });
	}
	
	private static MethodHandle bootstrapHandle() {
		// Slot 1 caches the bootstrap handle that both lookup sites are built from.
		BootstrapLinkage cell = BootstrapLinkage.cells.get(1);
		if (cell == null) {
			try {
				MethodHandle bootstrapMH = MethodHandles.lookup().findStatic(DropBlock.class, "", bootstrapType());
				cell = BootstrapLinkage.keep(1, bootstrapMH, (LinkageError) null);
			} catch (ReflectiveOperationException e) {
				cell = BootstrapLinkage.keep(1, null, BootstrapLinkage.failure(e));
			} catch (LinkageError e) {
				cell = BootstrapLinkage.keep(1, null, e);
			}
		}
		return (MethodHandle) cell.get();
	}
	
	private static String lookupSite(int arg0, long arg1) {
		// Does the same as lookupSiteCached but uses slot 0, so each of the two callers keeps its
		// own call site and target.
		BootstrapLinkage cell = BootstrapLinkage.cells.get(0);
		if (cell == null) {
			try {
				Object site = BootstrapLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", lookupType());
				cell = BootstrapLinkage.keep(0, site, (LinkageError) null);
			} catch (LinkageError e) {
				cell = BootstrapLinkage.keep(0, null, e);
			}
		}
		try {
			return (String) ((CallSite) cell.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable e) {
			throw BootstrapLinkage.pass( e);
		}
	}
	
	static {
		try {
			// key is assigned before this block because static initializers run in text order, so
			// the seed can be derived from it.
			long seed = key ^ (0x542f435da76cfb72L ^ 0x542f0a58ddc04c60L);
			threadCaches = new HashMap(13);
			
			Cipher encryptor = Cipher.getInstance("DES/CBC/PKCS5Padding");
			int mode = Cipher.DECRYPT_MODE;
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			byte[] keyData = new byte[8];

			keyData[0] = (byte) (seed >>> 56);
			for (int i = 1; i < 8; i++) {
				keyData[i] = (byte) (seed << i * 8 >>> 56);
				if (guardTripped) {
					throw null;
				}
			}

			encryptor.init(mode, keyFactory.generateSecret(new DESKeySpec(keyData)), new IvParameterSpec(new byte[8]));
			
			// There is one entry per chunk, so the chunk count must not exceed two, the size also
			// used for lookupCache.
			String[] strings = new String[2];
			int count = 0;
			String string = "";
			int length = string.length();
			// Each chunk is preceded by a character holding the length of the next one.
			int chunkLength = 16;
			// offset starts at -1 so the first increment lands on 0 for the first chunk, whose
			// length is fixed at 16. After that chunk, offset 16 holds the next length, and the
			// next increment moves past it to 17.
			int offset = -1;
			while (true) {
				offset++;
				String substringed = string.substring(offset, offset + chunkLength);
				if (guardTripped) {
					throw null;
				}
				// Each chunk is decrypted with the seed key; the results become lookupStrings
				// entries, which lookupString decrypts again with its own key.
				String s = decodeString(encryptor.doFinal(substringed.getBytes("ISO-8859-1"))).intern();
				if (guardTripped) {
					throw null;
				}
				strings[count++] = s;
				if ((offset += chunkLength) >= length) {
					break;
				}
				chunkLength = string.charAt(offset);
				if (guardTripped) {
					throw null;
				}
			}
			lookupStrings = strings;
			lookupCache = new String[2];
			if (guardTripped) {
				throw null;
			}

			// flagProperty is assigned last, after the tables above are in place.
			flagProperty = BooleanProperty.create(lookupSite(1063178732 ^ 1063180687, 0xbb2eaf02c8f0792eL ^ 0xdc591a8b4aaabe89L ^ seed));
		}
		catch (Throwable thrown) {
			// Any failure is rethrown unchecked, which makes class initialization fail.
			throw sneakyThrow(thrown);
		}
	}
	
	/**
	 * Holds either a resolved value or the LinkageError raised while resolving it.
	 */
	private static final class BootstrapLinkage {
		/**
		 * Slot 0 is used by lookupSite, 1 by bootstrapHandle, 2 by collectorHandle and 3 by
		 * lookupSiteCached.
		 */
		static final AtomicReferenceArray<BootstrapLinkage> cells = new AtomicReferenceArray<>(4);
		final Object value;
		final LinkageError error;
		
		BootstrapLinkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}
		
		static BootstrapLinkage keep(int cell, Object value, LinkageError error) {
			// compareAndSet fills only an empty slot, so when threads race, the first stored
			// result wins and every caller returns it.
			cells.compareAndSet(cell, null, new BootstrapLinkage(value, error));
			return cells.get(cell);
		}
		
		Object get() {
			if (error != null) {
				throw error;
			}
			return value;
		}
		
		static Object site(MethodHandle bootstrap, Object... arguments) {
			try {
				// The arguments are the lookup, the name and the expected type. The result must be
				// a CallSite whose target type equals arguments[2]; other throwables are wrapped
				// in BootstrapMethodError, while Errors pass through unchanged.
				Object made = bootstrap.invokeWithArguments(arguments);
				if (!(made instanceof CallSite)) {
					throw new ClassCastException();
				}
				if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
					throw new WrongMethodTypeException();
				}
				return made;
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}
		
		static Object constant(MethodHandle bootstrap, Object... arguments) {
			try {
				// Requires a bootstrap handle with at least two parameters and a Lookup first; the
				// result is cast to the class given in arguments[2].
				if (bootstrap.type().parameterCount() < 2
						|| bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}
		
		static LinkageError failure(ReflectiveOperationException thrown) {
			// A LinkageError cause is returned as it is. Otherwise IllegalAccess, NoSuchMethod and
			// NoSuchField map to their matching Errors, and anything else maps to
			// IncompatibleClassChangeError.
			if (thrown.getCause() instanceof LinkageError) {
				return (LinkageError) thrown.getCause();
			}
			LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
			if (thrown instanceof IllegalAccessException) {
				error = new IllegalAccessError(thrown.getMessage());
			}
			if (thrown instanceof NoSuchMethodException) {
				error = new NoSuchMethodError(thrown.getMessage());
			}
			if (thrown instanceof NoSuchFieldException) {
				error = new NoSuchFieldError(thrown.getMessage());
			}
			error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
			return error;
		}
		
		static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
			// Uses the same unchecked rethrow as sneakyThrow.
			throw (T) thrown;
		}
	}
}
