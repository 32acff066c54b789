/*
 * Holds an ItemStack whose metadata is the entity's stage, and on a server-side hit spreads that
 * stack's effects to nearby living entities, plays a world event and removes the entity. Its NBT
 * read and write look up tag keys at run time through decryptString0 to decryptString3, each of
 * which links a MutableCallSite via bootstrap and resolverHandle. The first call through such a
 * site runs bootstrapConstant, which decrypts one entry of encryptedStrings with a per-thread DES
 * cipher and rebinds the site to return that string directly. CallSiteLinkage caches each resolved
 * handle or call site, or its LinkageError, in one slot of a shared atomic array.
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
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * The world, bounding box, shooter and hit callback used here come from Entity4, while this class
 * adds the stack and the flight constants.
 */
public class Sheep extends Entity4 {

	// +++ Class

	public Sheep(final World flags) {

		// Leaves growth null; getStage, setStage and readEntityFromNBT create or load it later.
		super(flags);
	}

	public Sheep(final World flags, final double x, final double y, final double z, final ItemStack growth) {

		super(flags, x, y, z);

		// Keeps the caller's reference rather than a copy.
		this.growth = growth;
	}

	public Sheep(final World flags, final double x, final double y, final double z, final int stage) {

		// Wraps the stage as the metadata of a one-item Items.potion stack, e.g. stage 5 gives a
		// single potion item with metadata 5.
		this(flags, x, y, z, new ItemStack(Items.potion, 1, stage));
	}

	public Sheep(final World flags, final LivingEntity shooter, final ItemStack growth) {

		super(flags, shooter);

		this.growth = growth;
	}

	public Sheep(final World flags, final LivingEntity shooter, final int stage) {

		this(flags, shooter, new ItemStack(Items.potion, 1, stage));
	}

	// +++ Methods

	private ItemStack growth;

	/**
	 * Creates a stage 0 stack on demand, so reading the stage never fails on null but does leave
	 * the entity holding a stack.
	 */
	public int getStage() {

		if (growth == null)
			growth = new ItemStack(Items.potion, 1, 0);

		return growth.getMetadata();
	}

	/**
	 * Uses the same on-demand creation as getStage before writing the metadata.
	 */
	public void setStage(final int stage) {

		if (growth == null)
			growth = new ItemStack(Items.potion, 1, 0);

		growth.setMetadata(stage);
	}

	@Override
	protected float getGravity() {

		return .05F;
	}

	@Override
	protected float getInitialSpeed() {

		return .5F;
	}

	@Override
	protected float getPitchOffset() {

		return -20F;
	}

	@Override
	protected void onHit(final Context context) {

		// All effect work and the removal happen only when the world is not remote.
		if (!world.isRemote) {
			// The effect list may be null or empty, in which case only the event and removal below
			// run.
			final List<ListItem> amountEffects = Items.potion.getEffects(growth);
			if ((amountEffects != null) && !amountEffects.isEmpty()) {
				// Apply amount effect.
				final BoundingBox bb = getBoundingBox().expand(4D, 2D, 4D);
				final List<LivingEntity> entities = world.getEntitiesOfType(LivingEntity.class, bb);
				// Candidates come from a box widened by 4 horizontally and 2 vertically, then are
				// filtered by true distance.
				if (!entities.isEmpty())

					for (final LivingEntity ent : entities) {

						final double d = getDistanceSq(ent);
						// Entities at a squared distance of 16 or more are left untouched
						if (d < 16D) {
							// Strength falls off linearly with distance: a squared distance of 4
							// gives sqrt 2, so dd = 1 - 2/4 = 0.5, and values near 16 give nearly
							// 0.
							double dd = 1D - (Math.sqrt(d) / 4D);

							// The entity in context.host always gets full strength regardless of
							// distance.
							if (ent == context.host)
								dd = 1D;

							for (final ListItem li : amountEffects) {

								if (!ItemKind.registry[li.getTypeId()].isInstant()) {
									// Scales the duration and rounds to nearest, e.g. timeout 600
									// at dd 0.5 gives (int)(300 + 0.5) = 300; lengths of 20 or
									// less are dropped.
									final int tickLen = (int) ((li.getTimeout() * dd) + .5D);
									if (tickLen > 20) {
										// A new ListItem is built so the stack's own effect
										// entries are not changed by scaling.
										final ListItem copiedEffect = new ListItem(li.getTypeId(), tickLen, li.getPriority());

										ent.addEffect(copiedEffect);
									}
								} else
									ItemKind.registry[li.getTypeId()].applyAmountEffect(this, getShooter(), ent, li.getPriority(), dd);
							}
						}
					}
			}

			// Play amount effect particle.
			world.playEvent(2002, new BlockPos(this), getStage());

			// The entity is removed after any hit, even when no entity was affected.
			setDead();
		}
	}

	@Override
	public void readEntityFromNBT(final CompoundTag tag) {

		// The derived key is XORed into each lookup's second argument, so these lookups rely on
		// cipherSeed being set during class initialization.
		final long key = cipherSeed ^ (0x64d3a53a31aaafa1L ^ 0x64d39c436309a086L);

		super.readEntityFromNBT(tag);

		// If the stack compound is present it is loaded; otherwise an int stored under a separate
		// key becomes the stage through setStage.
		if (tag.hasKey(decryptString0((int) ((long) 919206631 ^ 919207322), 0xa6c2b76291fc2ab4L ^ 0xf93007880d2096f2L ^ key), 10))
			growth = ItemStack.loadFromNbt(tag.getCompound(decryptString1((int) ((long) 1890523551 ^ 1890524898), 0xd2b2129bb9d0f5c1L ^ 0x8d40a271250c4987L ^ key)));
		else
			setStage(tag.getInt(decryptString2((int) ((long) -1242296565 ^ -1242291759), 0xd5c7801dd40442eL ^ 0x36e7bc042bebd1ccL ^ key)));

		// Only the compound branch can leave growth null, when loadFromNbt returns null, and the
		// entity is then removed.
		if (growth == null)
			setDead();
	}

	@Override
	public void writeEntityToNBT(final CompoundTag tag) {

		final long key = cipherSeed ^ (0x8ac03f738d4f2b61L ^ 0x8ac0584c5c02ed8dL);

		super.writeEntityToNBT(tag);

		// Only the stack compound is written, never a separate stage int, so reading normally
		// takes the compound branch.
		if (growth != null)
			tag.setTag(decryptString3((int) ((long) 1413800943 ^ 1413797029), 0x1c53bd41b7fae4fL ^ 0x273727ed06276bf7L ^ key), growth.writeToTag(new CompoundTag()));
	}

	// +++ String decryption

	private static final long cipherSeed = Bootstrap3.create(0xe681b2d72bccecccL ^ 0xe8534e1f7a4fff2cL, 0xb700c365a7f24c42L ^ 0x511223096c743a2cL, MethodHandles.lookup().lookupClass()).scale(0x83_8a_ef_79_37_b4_3f_26L ^ 0x83_8a_89_c0_8b_0a_67_29L);

	/**
	 * Keyed by thread id; each value is an array holding that thread's Cipher, SecretKeyFactory
	 * and IV.
	 */
	private static final Map threadCiphers = new HashMap((int) ((long) 1215037143 ^ 1215037146));

	/**
	 * Reached through resolverHandle on a call site's first invocation; extra holds the call's int
	 * and long arguments.
	 */
	private static Object bootstrapConstant(final MethodHandles.Lookup lookup, final MutableCallSite site, final String name, final Object[] extra) {
		final int idx = (Integer) extra[(int) ((long) -1036486630 ^ -1036486630)];
		final String key = decryptString(idx, (Long) extra[(int) ((long) 1050622225 ^ 1050622224)]);
		// The site is rebound to a constant handle that ignores the int and long arguments, so
		// later calls skip decryption entirely.
		final MethodHandle handle = MethodHandles.constant(String.class, key);
		// Change the constant callsite target to just return the correct string immediately
		site.setTarget(MethodHandles.dropArguments(handle, (int) ((long) 278667162 ^ 278667162), new Class[] { int.class, long.class }));
		// Return for the callsite currently getting evaluated
		return key;
	}

	private static String decryptString(final int idx, final long key) {
		try {
			// The array index mixes idx with the low bits of key and a fixed value, so idx alone
			// does not select the entry.
			final int index = idx ^ (int) (key & (0x94_4e_03_03_13_d3_22_06L ^ 0x94_4e_03_03_13_d3_5d_f9L)) ^ (int) ((long) -1275910565 ^ -1275903815);
			// Each entry is decrypted at most once per filled slot and then served from
			// decryptedStrings.
			if (decryptedStrings[index] == null) {
				// Cipher objects are cached per thread id
				Object[] v;
				try {
					final Long threadID = Thread.currentThread().getId();
					v = (Object[]) threadCiphers.get(threadID);

					// A thread creates its cipher, key factory and zero IV once and reuses them on
					// later calls.
					if (v == null) {
						v = new Object[(int) ((long) -705368196 ^ -705368193)];
						v[(int) ((long) 428240858 ^ 428240858)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						v[(int) ((long) -1113970021 ^ -1113970022)] = SecretKeyFactory.getInstance("DES");
						v[(int) ((long) 1254679631 ^ 1254679629)] = new IvParameterSpec(new byte[(int) ((long) -46098918 ^ -46098926)]);
						threadCiphers.put(threadID, v);
					}
				} catch (final Exception e) {
					throw new RuntimeException("", e);
				}
				// Builds the DES key bytes from the long key, one byte per slot taken from shifted
				// bits of the long.
				final byte[] keyBytes = new byte[(int) ((long) -58269598 ^ -58269590)];
				keyBytes[(int) ((long) 190250210 ^ 190250210)] = (byte) (key >>> (int) ((long) 508753442 ^ 508753434));
				for (int i = (int) ((long) 118764600 ^ 118764601); i < (int) ((long) 58676282 ^ 58676274); ++i)
					keyBytes[i] = (byte) (key << (i * (int) ((long) -179498472 ^ -179498480)) >>> (int) ((long) -242097982 ^ -242097926));

				final DESKeySpec keySpec = new DESKeySpec(keyBytes);
				final SecretKey key2 = ((SecretKeyFactory) v[(int) ((long) -986481028 ^ -986481027)]).generateSecret(keySpec);

				((Cipher) v[(int) ((long) 1620330118 ^ 1620330118)]).init((int) ((long) 367614292 ^ 367614294), key2, (IvParameterSpec) v[(int) ((long) -1820951812 ^ -1820951810)]);
				// Reading as ISO-8859-1 turns each char back into exactly one byte before the
				// cipher runs.
				final byte[] cc = encryptedStrings[index].getBytes("ISO-8859-1");
				decryptedStrings[index] = decodeUtf8(((Cipher) v[(int) ((long) 1818474372 ^ 1818474372)]).doFinal(cc));
			}
			return decryptedStrings[index];
		} catch (final Throwable e) {
			// Rethrows the original throwable unchanged, checked or not, without wrapping.
			throw rethrow(e);
		}
	}

	private static final String[] encryptedStrings;

	private static final String[] decryptedStrings;

	/**
	 * Reads each lead byte and, by its range, emits a char built from one, two or three bytes,
	 * advancing i past any continuation bytes; the output length vp never exceeds the input
	 * length.
	 */
	private static String decodeUtf8(final byte[] b) {
		final char[] v = new char[b.length];
		int vp = (int) ((long) 415187821 ^ 415187821);
		for (int i = (int) ((long) -156058145 ^ -156058145), l = b.length; i < l; ++i) {
			final int bv = b[i] & (int) ((long) -293787973 ^ -293788092);
			if (bv < (int) ((long) 139932414 ^ 139932222))
				v[vp++] = (char) bv;
			else if (bv < (int) ((long) -461489095 ^ -461488935)) {
				v[vp++] = (char) ((char) ((bv & (int) ((long) 536686973 ^ 536686946)) << (int) ((long) -1565990478 ^ -1565990476)) | (char) (b[++i] & (int) ((long) -620890544 ^ -620890513)));
			} else if (i < (l - (int) ((long) 1702927559 ^ 1702927557)))
				v[vp++] = (char) ((char) ((bv & (int) ((long) -1128506903 ^ -1128506906)) << (int) ((long) 1068324685 ^ 1068324673)) | (char) ((b[++i]) & (int) ((long) 800536867 ^ 800536860)) << (int) ((long) 1245492127 ^ 1245492121) | (char) (b[++i] & (int) ((long) 427140453 ^ 427140442)));
		}
		// Only the filled part of v, up to vp, becomes the string.
		return new String(v, (int) ((long) -1235522969 ^ -1235522969), vp);
	}

	/**
	 * Returns a MutableCallSite whose first target calls the resolver with lookup, site and name
	 * bound in front and the call's own arguments collected into an Object array.
	 */
	private static final CallSite bootstrap(final MethodHandles.Lookup lookup, final String name, final MethodType callSiteType) {
		final MutableCallSite site = new MutableCallSite(callSiteType);
		try {
			final MethodHandle handle = resolverHandle().asCollector(Object[].class, callSiteType.parameterCount());
			final Object[] extra = new Object[(int) ((long) 1741676204 ^ 1741676207)];
			extra[(int) ((long) 214778619 ^ 214778619)] = lookup;
			extra[(int) ((long) 608006150 ^ 608006151)] = site;
			extra[(int) ((long) -2006210519 ^ -2006210517)] = name;
			final MethodHandle boundHandle = MethodHandles.insertArguments(handle, (int) ((long) 57016743 ^ 57016743), extra);
			// Adapts the bound handle to the exact call site type, so invokeExact with int and
			// long matches it.
			final MethodHandle casted = MethodHandles.explicitCastArguments(boundHandle, callSiteType);
			site.setTarget(casted);
		} catch (final Exception e) {
			throw new RuntimeException(String.valueOf(String.valueOf("") + "" + name + "" + callSiteType.toString()), e);
		}
		return site;
	}

	/**
	 * Holds either a resolved value or the LinkageError raised while resolving it, so a failure is
	 * remembered as firmly as a success.
	 */
	private static final class CallSiteLinkage {

		/**
		 * Slots 0, 2, 3 and 5 hold the call sites of the four string lookups, slot 1 the bootstrap
		 * handle and slot 4 the resolver handle.
		 */
		static final AtomicReferenceArray cells = new AtomicReferenceArray((int) ((long) 1544600457 ^ 1544600463));
		final Object value;
		final LinkageError error;

		CallSiteLinkage(final Object value, final LinkageError error) {
			this.value = value;
			this.error = error;
		}

		static CallSiteLinkage keep(final int n, final Object v, final LinkageError e) {
			// compareAndSet lets only the first stored result win; racing threads all read back
			// that same entry.
			cells.compareAndSet(n, null, new CallSiteLinkage(v, e));
			return (CallSiteLinkage) cells.get(n);
		}

		Object get() {
			// A cached failure is rethrown on every later use, so a broken link fails the same way
			// each time.
			if (error != null)
				throw error;
			return value;
		}

		static Object site(final MethodHandle callChain, final Object... args) {
			try {
				final Object result = callChain.invokeWithArguments(args);
				if (!(result instanceof CallSite))
					throw new ClassCastException();
				// The returned site's target type must equal the MethodType passed as an argument
				// to the bootstrap handle.
				if (!((CallSite) result).getTarget().type().equals(args[(int) ((long) 723898171 ^ 723898169)]))
					throw new WrongMethodTypeException();
				return result;
			} catch (final Error error) {
				throw error;
			} catch (final Throwable error) {
				// Non-Error throwables become BootstrapMethodError, while Errors pass through
				// unchanged.
				throw new BootstrapMethodError(error);
			}
		}

		static Object constant(final MethodHandle callChain, final Object... args) {
			try {
				// Requires a handle of at least two parameters whose first is a Lookup, and passes
				// its result through an identity handle of the class in args[2].
				if (callChain.type().parameterCount() < 2 || callChain.type().parameterType((int) ((long) 931833607 ^ 931833607)) != MethodHandles.Lookup.class)
					throw new BootstrapMethodError();
				return MethodHandles.identity((Class) args[2]).invoke(callChain.invokeWithArguments(args));
			} catch (final Error error) {
				throw error;
			} catch (final Throwable error) {
				throw new BootstrapMethodError(error);
			}
		}

		static LinkageError failure(final ReflectiveOperationException reflectiveOperationException) {
			// A LinkageError already present as the cause is returned as is; otherwise the
			// exception type picks the matching error, with the original cause attached when there
			// is one.
			if (reflectiveOperationException.getCause() instanceof LinkageError)
				return (LinkageError) reflectiveOperationException.getCause();
			LinkageError linkageError = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
			if (reflectiveOperationException instanceof IllegalAccessException)
				linkageError = new IllegalAccessError(reflectiveOperationException.getMessage());
			if (reflectiveOperationException instanceof NoSuchMethodException)
				linkageError = new NoSuchMethodError(reflectiveOperationException.getMessage());
			if (reflectiveOperationException instanceof NoSuchFieldException)
				linkageError = new NoSuchFieldError(reflectiveOperationException.getMessage());
			linkageError.initCause((reflectiveOperationException.getCause() == null) ? reflectiveOperationException : reflectiveOperationException.getCause());
			return linkageError;
		}

		static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
			// The unchecked cast lets any throwable escape without being declared or wrapped.
			throw (T) t;
		}

	}

	static {
		try {
			// Derives the static-initializer key from cipherSeed, which must already be assigned
			// above this block.
			final long decryptLong1 = cipherSeed ^ (0x8a_ec_3c_38_47_d2_2c_87L ^ 0x8a_ec_22_81_89_a7_70_8dL);
			final Cipher C = Cipher.getInstance("DES/CBC/PKCS5Padding");
			final SecretKeyFactory SKF = SecretKeyFactory.getInstance("DES");
			final IvParameterSpec IV = new IvParameterSpec(new byte[(int) ((long) 884201334 ^ 884201342)]);
			final byte[] keyBytes = new byte[(int) ((long) 1498660132 ^ 1498660140)];
			keyBytes[(int) ((long) -1989027984 ^ -1989027984)] = (byte) (decryptLong1 >>> (int) ((long) -1100522749 ^ -1100522693));
			for (int i = (int) ((long) 1388929564 ^ 1388929565); i < (int) ((long) -1856323149 ^ -1856323141); ++i)
				keyBytes[i] = (byte) (decryptLong1 << (i * 8) >>> (int) ((long) 801001118 ^ 801001126));
			final DESKeySpec keySpec = new DESKeySpec(keyBytes);
			final SecretKey key = SKF.generateSecret(keySpec);
			C.init((int) ((long) -204136684 ^ -204136682), key, IV);
			final String[] ary = new String[(int) ((long) -292858075 ^ -292858074)];
			final String s = "";
			final int sl = s.length();
			int ap = (int) ((long) 385297529 ^ 385297529);
			int j = (int) ((long) -1941364949 ^ -1941364933);
			// Starts i one before the first chunk, so each pass first steps over that chunk's
			// length char, reads j chars, then takes the next length from the char after them.
			int i = (int) ((long) 714710204 ^ -714710205);
			// Each chunk is prefixed by its length, except the first one
			while (true) {
				i++;
				final String chunk = s.substring(i, i + j);
				// Results are interned and stored in order, giving their positions in
				// encryptedStrings.
				ary[ap++] = decodeUtf8(C.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
				if ((i += j) >= sl)
					break;
				j = s.charAt(i);
			}
			encryptedStrings = ary;
			// The cache matches encryptedStrings' indices and starts empty, filled lazily by
			// decryptString.
			decryptedStrings = new String[(int) ((long) -1880243655 ^ -1880243654)];
		} catch (final Throwable e) {
			throw rethrow(e);
		}
	}

	private static final PayloadException unwrap(final PayloadException value) {
		// Returns its argument unchanged.
		return value;
	}

	private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
		throw (T) thrown;
	}

	private static final String decryptString0(final int k, final long n) {
		// Slot 0 caches the call site used for the compound-key check in readEntityFromNBT.
		CallSiteLinkage cached = (CallSiteLinkage) CallSiteLinkage.cells.get(0);
		if (cached == null)
			try {
				// The site is built once through bootstrap with the int and long string type;
				// later calls reuse the cached site.
				cached = CallSiteLinkage.keep(0, CallSiteLinkage.site(Sheep.bootstrapHandle(), MethodHandles.lookup(), "", (MethodType) Sheep.stringType()), null);
			} catch (final LinkageError error) {
				cached = CallSiteLinkage.keep(0, null, error);
			}
		try {
			// invokeExact needs the argument types to be exactly int and long, matching
			// stringType.
			return (String) ((CallSite) cached.get()).getTarget().invokeExact(k, n);
		} catch (final Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	/**
	 * Looks up a static method of Sheep with bootstrapType and caches the handle or its failure in
	 * slot 1.
	 */
	private static MethodHandle bootstrapHandle() {
		CallSiteLinkage cached = (CallSiteLinkage) CallSiteLinkage.cells.get(1);
		if (cached == null)
			try {
				cached = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(Sheep.class, "", bootstrapType()), null);
			} catch (final ReflectiveOperationException error) {
				cached = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
			} catch (final LinkageError error) {
				cached = CallSiteLinkage.keep(1, null, error);
			}
		return (MethodHandle) cached.get();
	}

	private static MethodType bootstrapType() {
		final Class<?>[] parameters = { MethodHandles.Lookup.class, String.class, MethodType.class };
		return MethodType.methodType(CallSite.class, parameters);
	}

	private static MethodType stringType() {
		final Class<?>[] parameters = { int.class, long.class };
		return MethodType.methodType(String.class, parameters);
	}

	/**
	 * Same as decryptString0, with slot 2 for the stack compound key read in readEntityFromNBT.
	 */
	private static final String decryptString1(final int k, final long n) {
		CallSiteLinkage cached = (CallSiteLinkage) CallSiteLinkage.cells.get(2);
		if (cached == null)
			try {
				cached = CallSiteLinkage.keep(2, CallSiteLinkage.site(Sheep.bootstrapHandle(), MethodHandles.lookup(), "", (MethodType) Sheep.stringType()), null);
			} catch (final LinkageError error) {
				cached = CallSiteLinkage.keep(2, null, error);
			}
		try {
			return (String) ((CallSite) cached.get()).getTarget().invokeExact(k, n);
		} catch (final Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	/**
	 * Same pattern with slot 3, used for the stage int key.
	 */
	private static final String decryptString2(final int k, final long n) {
		CallSiteLinkage cached = (CallSiteLinkage) CallSiteLinkage.cells.get(3);
		if (cached == null)
			try {
				cached = CallSiteLinkage.keep(3, CallSiteLinkage.site(Sheep.bootstrapHandle(), MethodHandles.lookup(), "", (MethodType) Sheep.stringType()), null);
			} catch (final LinkageError error) {
				cached = CallSiteLinkage.keep(3, null, error);
			}
		try {
			return (String) ((CallSite) cached.get()).getTarget().invokeExact(k, n);
		} catch (final Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	/**
	 * Looks up the static resolver method of type resolverType and caches it, or its mapped
	 * failure, in slot 4.
	 */
	private static MethodHandle resolverHandle() {
		CallSiteLinkage cached = (CallSiteLinkage) CallSiteLinkage.cells.get(4);
		if (cached == null)
			try {
				cached = CallSiteLinkage.keep(4, MethodHandles.lookup().findStatic(Sheep.class, "", resolverType()), null);
			} catch (final ReflectiveOperationException error) {
				cached = CallSiteLinkage.keep(4, null, CallSiteLinkage.failure(error));
			} catch (final LinkageError error) {
				cached = CallSiteLinkage.keep(4, null, error);
			}
		return (MethodHandle) cached.get();
	}

	private static MethodType resolverType() {
		// The parameter list matches bootstrapConstant, whose trailing Object array receives the
		// collected call arguments.
		final Class<?>[] parameters = { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class };
		return MethodType.methodType(Object.class, parameters);
	}

	/**
	 * Same pattern with slot 5, used for the key written in writeEntityToNBT.
	 */
	private static final String decryptString3(final int k, final long n) {
		CallSiteLinkage cached = (CallSiteLinkage) CallSiteLinkage.cells.get(5);
		if (cached == null)
			try {
				cached = CallSiteLinkage.keep(5, CallSiteLinkage.site(Sheep.bootstrapHandle(), MethodHandles.lookup(), "", (MethodType) Sheep.stringType()), null);
			} catch (final LinkageError error) {
				cached = CallSiteLinkage.keep(5, null, error);
			}
		try {
			return (String) ((CallSite) cached.get()).getTarget().invokeExact(k, n);
		} catch (final Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

}
