/*
 * Computes a seeded ring of structure positions and builds RoomBuilder layouts at those positions.
 * canSpawnAt fills the positions once per instance from the world seed. createStructure retries a
 * layout until its root piece has a child, and getCandidates exposes the positions at height 64.
 * Settings come from a string map; its keys, like the structure name, are fetched through lazily
 * linked call sites that decrypt entries of a DES string table built by the static initializer.
 * Link results and per-thread cipher objects live in shared static state.
 */
package app.strings;

import com.google.common.collect.Lists;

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
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class WorldGenerator extends StructureGenerator {
	
	/**
	 * Keyed by the current thread id; each value holds a Cipher, a DES SecretKeyFactory and a zero
	 * IV, so each thread reuses its own cipher objects.
	 */
	private static final Map cipherCache = new HashMap(0xD);
	
	public static boolean assertionsDisabled;
	
	/**
	 * Filled lazily by decryptString; a null entry means that index has not been decrypted yet.
	 */
	private static final String[] decodedStrings;
	
	private static final long classKey = Bootstrap3.create(0xBBC5E17B6C43A3B6L ^ 0xBA0CE3DC8022FD9FL, 0x7BC8096A69A82023L ^ 0xA90384E943BFD983L, MethodHandles.lookup().lookupClass()).derive(0xF0BDEC380AF5BBE6L ^ 0xF0BD3AECB0818D05L);
	/**
	 * Ciphertext for each index, taken from the packets decrypted in the static initializer.
	 */
	private static final String[] encodedStrings;
	// Decrypts both packets of the string table into one array.
	static {
		try {
			// The eight bytes of this key, highest first, become the DES key; for example,
			// staticKey << 8 >>> 56 isolates the second-highest byte.
			long staticKey = classKey ^ (0xBE70C26036AE3206L ^ 0xBE70AC22E3497D14L);
			Cipher decipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			decipher.init(0x2, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(new byte[] { (byte) (staticKey >>> 56), (byte) (staticKey << 8 >>> 56), (byte) (staticKey << 16 >>> 56), (byte) (staticKey << 24 >>> 56), (byte) (staticKey << 32 >>> 56), (byte) (staticKey << 40 >>> 56), (byte) (staticKey << 48 >>> 56), (byte) (staticKey << 56 >>> 56) })), new IvParameterSpec(new byte[] { 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0 }));
			if (assertionsDisabled) {
				throw null;
			}
			String encodedString = "";
			int packetStrLen = encodedString.length();
			// The first segment is 16 chars long; after that, the char just past a segment gives
			// the next segment's length.
			int segmentLen = 0x10;
			// It starts at -1 because the substring call pre-increments it: the first read is
			// substring(0, 16), then offset becomes 16 and charAt(16) sets the next length, whose
			// segment starts at 17.
			int offset = -0x1;
			String[] strings = new String[0x4];
			int decodedIndex = 0x0;
			boolean secondPacket = false;
			while (true) {
				strings[decodedIndex++] = decodeBytes(decipher.doFinal(encodedString.substring(++offset, offset + segmentLen).getBytes("ISO-8859-1"))).intern();
				offset += segmentLen;
				if (offset < packetStrLen) {
					segmentLen = encodedString.charAt(offset);
					continue;
				}
				// When the first packet is exhausted, the loop reloads the second packet with
				// fresh offset and length; exhausting the second packet ends the loop.
				if (secondPacket) {
					break;
				}
				encodedString = "";
				packetStrLen = encodedString.length();
				segmentLen = 0x10;
				offset = -0x1;
				secondPacket = true;
			}
			encodedStrings = strings;
			// Same length as the ciphertext array; all entries start as null until first use.
			decodedStrings = new String[0x4];
		}
		catch (Throwable throwable) {
			// rethrow lets checked exceptions leave the static initializer without being declared.
			throw rethrow(throwable);
		}
	}
	
	// Decodes the cipher output as one-, two- or three-byte character sequences.
	private static String decodeBytes(byte[] encodedBytes) {
		// The output never has more chars than there are input bytes, so sizing the array to the
		// input length is enough.
		char[] decodedChars = new char[encodedBytes.length];
		int charsLen = 0x0;
		for (int i = 0x0; i < decodedChars.length; i++) {
			int value = encodedBytes[i] & 0xFF;
			// Example of the two-byte form: 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9. Example of
			// the three-byte form: 0xE2 0x82 0xAC gives (2 << 12) | (2 << 6) | 0x2C = 0x20AC.
			if (value < 0xC0) {
				decodedChars[charsLen++] = (char) value;
			}
			else if (value < 0xE0) {
				value &= 0x1F;
				decodedChars[charsLen++] = (char) (value << 0x6 | (encodedBytes[++i] & 0x3F));
			}
			else if (i < decodedChars.length - 0x2) {
				value &= 0xF;
				value <<= 0xC;
				value |= (encodedBytes[++i] & 0x3F) << 0x6;
				decodedChars[charsLen++] = (char) (value | encodedBytes[++i] & 0x3F);
			}
			if (assertionsDisabled) {
				throw null;
			}
		}
		return new String(decodedChars, 0x0, charsLen);
	}
	
	/**
	 * Creates a MutableCallSite whose target packs all call arguments into an Object[]. The
	 * lookup, the site itself and the name are prepended before the handle from bootstrapHandle0
	 * is called, and explicitCastArguments adapts the result back to the site's type. A failure is
	 * rethrown as a RuntimeException that carries the name and type.
	 */
	private static CallSite bootstrap(MethodHandles.Lookup callerClass, String dynMethodName, MethodType dynMethodType) {
		MutableCallSite cs = new MutableCallSite(dynMethodType);
		try {
			MethodHandle mh = bootstrapHandle0().asCollector(Object[].class, dynMethodType.parameterCount());
			mh = MethodHandles.insertArguments(mh, 0x0, new Object[] { callerClass, cs, dynMethodName });
			mh = MethodHandles.explicitCastArguments(mh, dynMethodType);
			cs.setTarget(mh);
		}
		catch (Exception e) {
			throw new RuntimeException(new StringBuilder().append("").append("").append(dynMethodName).append("").append(dynMethodType.toString()).toString(), e);
		}
		if (assertionsDisabled) {
			throw null;
		}
		return cs;
	}
	
	// Decrypts a table entry on first use, with one cipher set per thread.
	private static String decryptString(int decodedStrIntIndex, long key) {
		try {
			// The caller's int must be pre-mixed with the low 15 bits of the key and this mask, or
			// the wrong table slot is read.
			int strIndex = decodedStrIntIndex ^ (int) (key & 0x7FFF) ^ 0x5B00;
			if (decodedStrings[strIndex] == null) {
				Object[] resourceTreasure;
				try {
					// The boxed thread id is the map key, so two threads don't share one Cipher
					// instance.
					Long threadId = Thread.currentThread().getId();
					resourceTreasure = (Object[]) cipherCache.get(threadId);
					if (resourceTreasure == null) {
						resourceTreasure = new Object[] { Cipher.getInstance("DES/CBC/PKCS5Padding"), SecretKeyFactory.getInstance("DES"), new IvParameterSpec(new byte[] { 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0 }), };
						cipherCache.put(threadId, resourceTreasure);
					}
				}
				catch (Exception e) {
					throw new RuntimeException("", e);
				}
				// The call's own key supplies the DES key bytes, highest byte first, so the cipher
				// is re-initialised on every miss.
				DESKeySpec keySpec = new DESKeySpec(new byte[] { (byte) (key >>> 56), (byte) (key << 8 >>> 56), (byte) (key << 16 >>> 56), (byte) (key << 24 >>> 56), (byte) (key << 32 >>> 56), (byte) (key << 40 >>> 56), (byte) (key << 48 >>> 56), (byte) (key << 56 >>> 56) });
				if (assertionsDisabled) {
					throw null;
				}
				SecretKey securityKey = ((SecretKeyFactory) resourceTreasure[0x1]).generateSecret(keySpec);
				((Cipher) resourceTreasure[0x0]).init(0x2, securityKey, (IvParameterSpec) resourceTreasure[0x2]);
				byte[] encodedStr = encodedStrings[strIndex].getBytes("ISO-8859-1");
				decodedStrings[strIndex] = decodeBytes(((Cipher) resourceTreasure[0x0]).doFinal(encodedStr));
			}
			return decodedStrings[strIndex];
		}
		catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}
	
	/**
	 * Set once the positions have been computed, so later canSpawnAt calls reuse them.
	 */
	private boolean generated;
	
	/**
	 * Number of positions per ring; canSpawnAt uses it to advance the angle and may increase it as
	 * the rings grow.
	 */
	private int arms;
	
	private GridPos[] points;
	
	/**
	 * Distance scale in chunks for the ring placement.
	 */
	private double radius2;
	
	/**
	 * Biomes allowed when canSpawnAt searches for a nearby cell.
	 */
	private List<Biome> candidates;
	
	public WorldGenerator(Map args) {
		// The defaults are set first, so any key missing from the map keeps its default value.
		this();
		long methodKey = classKey ^ (0xBA6BE22E64FB11C3L ^ 0xBA6B9D1798072C39L);
		for (Map.Entry i : (Set<Map.Entry>) args.entrySet()) {
			if (((String) i.getKey()).equals(callSiteString0(0x6CA8, 0x45D561417CB8BEEDL ^ 0x3448BF7D6EDCEF1CL ^ methodKey))) {
				// The parse helper receives the current value and a lower bound of 1.0.
				radius2 = MathHelper.parseDoubleAtLeast((String) i.getValue(), radius2, 1.0);
			}
			else if (((String) i.getKey()).equals(callSiteString1(0x507C, 0xFC6AA1492E9EDCA8L ^ 0x98B0FCDA752D318EL ^ methodKey))) {
				// Replaces the array with a new one of the parsed size, falling back to the
				// current size; its entries stay null until canSpawnAt fills them.
				points = new GridPos[MathHelper.parseIntAtLeast((String) i.getValue(), points.length, 0x1)];
			}
			else if (((String) i.getKey()).equals(callSiteString2(0x78F5, 0xA339F5007CDFE8D4L ^ 0x8AE9D8BA4B2F2D79L ^ methodKey))) {
				arms = MathHelper.parseIntAtLeast((String) i.getValue(), arms, 0x1);
			}
			if (assertionsDisabled) {
				throw null;
			}
		}
	}
	
	public WorldGenerator() {
		long methodKey = classKey ^ (0xDEFCBD81C839B545L ^ 0xDEFC82E44A8A4609L);
		points = new GridPos[0x3];
		radius2 = 32.0;
		arms = 0x3;
		candidates = Lists.newArrayList();
		for (Biome i : Biome.values()) {
			// Only non-null biomes with a base height above zero are added.
			if (i != null && 0x0L < i.baseHeight) {
				if (assertionsDisabled) {
					throw null;
				}
				candidates.add(i);
			}
			if (assertionsDisabled) {
				throw null;
			}
		}
	}
	
	@Override
	protected LayoutNode createStructure(int x, int z) {
		long methodKey = classKey ^ (0xE00125A46AC32398L ^ 0xE0013DB150EB03A6L);
		// Each retry builds a new layout from the same shared random, so successive attempts
		// differ.
		RoomBuilder start = new RoomBuilder(world, this.random, x, z);
		// Rebuilds until the first piece of the layout has a child.
		do {
			if (!start.getChildren().isEmpty()) {
				if (((CompositePiece) start.getChildren().get(0x0)).child != null) {
					return start;
				}
				if (assertionsDisabled) {
					throw null;
				}
			}
			start = new RoomBuilder(world, this.random, x, z);
		} while (!assertionsDisabled);
		throw null;
	}
	
	@Override
	protected List getCandidates() {
		long methodKey = classKey ^ (0xCEFBD3B07685D66L ^ 0xCEFA0124218F633L);
		// Positions that are still null, because canSpawnAt has not run yet, are skipped; the
		// others are returned at Y = 64.
		List positions = Lists.newArrayList();
		for (GridPos i : points) {
			if (i != null) {
				positions.add(i.withY(0x40));
			}
			if (assertionsDisabled) {
				throw null;
			}
		}
		return positions;
	}
	
	/**
	 * On first call, decrypts the entry named by the index and key in bootRef. It then repoints
	 * the call site at a constant handle that drops the int and long arguments, so later calls
	 * return the cached string without decrypting.
	 */
	private static Object bootstrapConstant(final MethodHandles.Lookup lookup, final MutableCallSite cs, final String name, final Object[] bootRef) {
		final String decodedStr = decryptString(((Integer) bootRef[0xE55501A7 ^ 0xE55501A7]).intValue(), ((Long) bootRef[0x1]).longValue());
		final MethodHandle mh = MethodHandles.constant((Class) String.class, decodedStr);
		cs.setTarget(MethodHandles.dropArguments(mh, 0x65AC748B ^ 0x65AC748B, new Class[] { int.class, long.class }));
		return decodedStr;
	}
	
	@Override
	protected boolean canSpawnAt(int chunkX, int chunkZ) {
		long seedNumber = classKey ^ (0x88B5F53C86FC8955L ^ 0x88B5DDA4F976B1BBL);
		// A nonzero skip flag rejects every chunk before any positions are computed.
		int skip = Flags.skipFlag();
		if (skip != 0) {
			return false;
		}
		if (!generated) {
			if (assertionsDisabled) {
				throw null;
			}
			// Seeding with the world seed makes the positions the same for the same world.
			final Random rng = new Random();
			rng.setSeed(world.getSeed());
			double angleRads = rng.nextDouble() * Math.PI * 2.0;
			int ring = 0x1;
			for (int i = 0x0; i < points.length; ++i) {
				// Worked example: with ring 1, a draw of 0.5 and radius2 of 32, distance = (1.25 +
				// 0.5) * 32 * 1 = 56 chunks from the origin.
				double distance = (1.25 * ring + rng.nextDouble()) * radius2 * ring;
				int posX = (int) Math.round(Math.cos(angleRads) * distance);
				int posZ = (int) Math.round(Math.sin(angleRads) * distance);
				// Searches within 112 blocks of the chunk centre, (posX << 4) + 8, for a candidate
				// biome; if a cell is found, its block coordinates are shifted back to chunk
				// coordinates.
				BlockPos safePos = world.getBiomeSource().findRandomCell((posX << 0x4) + 0x8, (posZ << 0x4) + 0x8, 0x70, (List) candidates, rng);
				if (safePos != null) {
					posX = safePos.getX() >> 0x4;
					posZ = safePos.getZ() >> 0x4;
				}
				points[i] = new GridPos(posX, posZ);
				angleRads += Math.PI * 2.0 * ring / arms;
				// The ring grows only when the index equals the arm count. With the defaults of 3
				// points and 3 arms, i runs from 0 to 2, so every position stays on ring 1, spaced
				// 120 degrees apart.
				if (i == arms) {
					ring += 0x2 + rng.nextInt(0x5);
					arms += 0x1 + rng.nextInt(0x2);
				}
			}
			// The two constants differ only in their lowest bit, so the XOR is 1 and generated
			// becomes true.
			generated = (0x6530380C ^ 0x6530380D) != 0x0;
		}
		for (GridPos i : points) {
			if (assertionsDisabled) {
				throw null;
			}
			// A position's row is matched against chunkX and its col against chunkZ.
			if (chunkX == i.row && chunkZ == i.col) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public String getStructureName() {
		return callSiteString3(0x177B, 0x5A9BECB8158FBCD8L ^ 0x401D4F77392F0DAAL ^ (classKey ^ (0x569C4D18BBA8D1EL ^ 0x569CD1B2317ABB6L)));
	}
	
	/**
	 * Throws the given throwable unchecked; the return type only lets callers write throw
	 * rethrow(...).
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
		throw (T) t;
	}
	
	/**
	 * Caches in cell 0 either the bootstrap handle or the linkage error from looking it up. Later
	 * calls return the same handle or rethrow the same error.
	 */
	private static MethodHandle bootstrapHandle0() {
		CallSiteLinkage bootstrapCallSiteLink = CallSiteLinkage.cells.get(0);
		if (bootstrapCallSiteLink == null) {
			try {
				bootstrapCallSiteLink = CallSiteLinkage.keep(0, MethodHandles.lookup().findStatic((Class) WorldGenerator.class, "", bootstrapType0()), (java.lang.LinkageError) null);
			}
			catch (ReflectiveOperationException reflectiveOperationException) {
				bootstrapCallSiteLink = CallSiteLinkage.keep(0, (Object) null, CallSiteLinkage.failure(reflectiveOperationException));
			}
			catch (LinkageError linkageError) {
				bootstrapCallSiteLink = CallSiteLinkage.keep(0, (Object) null, linkageError);
			}
		}
		return (MethodHandle) bootstrapCallSiteLink.get();
	}
	
	private static MethodType bootstrapType0() {
		// Matches the signature of bootstrapConstant: lookup, call site, name and the packed
		// argument array.
		Class[] callSitePtypes = new Class[] { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class };
		return MethodType.methodType(Object.class, callSitePtypes);
	}
	
	private static String callSiteString0(int callSiteIntIndex, long key) {
		// The XOR resolves to cell 1. The call site is linked once, through bootstrapHandle1, with
		// type (int, long) String, and its current target is then invoked.
		CallSiteLinkage callSiteLink0 = CallSiteLinkage.cells.get(0x6AD3B701 ^ 0x6AD3B700);
		if (callSiteLink0 == null) {
			try {
				callSiteLink0 = CallSiteLinkage.keep(0x57DAC16B ^ 0x57DAC16A, CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", stringType()), (java.lang.LinkageError) null);
			}
			catch (LinkageError linkageError) {
				callSiteLink0 = CallSiteLinkage.keep(0x56C1935D ^ 0x56C1935C, (Object) null, linkageError);
			}
		}
		try {
			return (String) ((CallSite) callSiteLink0.get()).getTarget().invokeExact(callSiteIntIndex, key);
		}
		catch (Throwable throwable) {
			throw CallSiteLinkage.pass(throwable);
		}
	}
	
	private static MethodHandle bootstrapHandle1() {
		// Resolves to cell 2, which holds the second bootstrap handle or its linkage error.
		CallSiteLinkage bootstrapCallSiteLink = (CallSiteLinkage) CallSiteLinkage.cells.get(0x5897EE02 ^ 0x5897EE00);
		if (bootstrapCallSiteLink == null) {
			try {
				bootstrapCallSiteLink = (CallSiteLinkage) CallSiteLinkage.keep(0x2940D9F6 ^ 0x2940D9F4, (Object) MethodHandles.lookup().findStatic((Class) WorldGenerator.class, "", bootstrapType1()), (java.lang.LinkageError) null);
			}
			catch (ReflectiveOperationException ex) {
				bootstrapCallSiteLink = (CallSiteLinkage) CallSiteLinkage.keep(0x356C4E42 ^ 0x356C4E40, (Object) null, (java.lang.LinkageError) CallSiteLinkage.failure(ex));
			}
			catch (LinkageError linkageError) {
				bootstrapCallSiteLink = (CallSiteLinkage) CallSiteLinkage.keep(0x5ED43BAF ^ 0x5ED43BAD, (Object) null, linkageError);
			}
		}
		return (MethodHandle) bootstrapCallSiteLink.get();
	}
	
	private static MethodType bootstrapType1() {
		// The standard bootstrap signature: lookup, name and method type, returning a CallSite.
		Class[] pTypes = { MethodHandles.Lookup.class, String.class, MethodType.class };
		return MethodType.methodType(CallSite.class, pTypes);
	}
	
	private static MethodType stringType() {
		// invokeExact in the callSiteString methods passes exactly an int and a long, so this type
		// must match them.
		Class[] methodTypeArray = { int.class, long.class };
		return MethodType.methodType(String.class, methodTypeArray);
	}
	
	private static String callSiteString1(int callSiteIntIndex, long key) {
		// Same scheme as callSiteString0, linked in cell 3.
		CallSiteLinkage callSiteLink1 = CallSiteLinkage.cells.get(0x5FABF1D4 ^ 0x5FABF1D7);
		if (callSiteLink1 == null) {
			try {
				callSiteLink1 = CallSiteLinkage.keep(0x3, CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", stringType()), (java.lang.LinkageError) null);
			}
			catch (LinkageError linkageError) {
				callSiteLink1 = CallSiteLinkage.keep(0x3, (Object) null, linkageError);
			}
		}
		try {
			return (String) ((CallSite) callSiteLink1.get()).getTarget().invokeExact(callSiteIntIndex, key);
		}
		catch (Throwable throwable) {
			throw CallSiteLinkage.pass(throwable);
		}
	}
	
	private static String callSiteString2(int callSiteIntIndex, long key) {
		// Same scheme, linked in cell 4.
		CallSiteLinkage callSiteLink2 = CallSiteLinkage.cells.get(0x631DC66F ^ 0x631DC66B);
		if (callSiteLink2 == null) {
			try {
				callSiteLink2 = CallSiteLinkage.keep(0x3E13A797 ^ 0x3E13A793, CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", stringType()), (java.lang.LinkageError) null);
			}
			catch (LinkageError linkageError) {
				callSiteLink2 = CallSiteLinkage.keep(0x3BF03AB2 ^ 0x3BF03AB6, (Object) null, linkageError);
			}
		}
		try {
			return (String) ((CallSite) callSiteLink2.get()).getTarget().invokeExact(callSiteIntIndex, key);
		}
		catch (Throwable throwable) {
			throw CallSiteLinkage.pass(throwable);
		}
	}
	
	private static String callSiteString3(int callSiteIntIndex, long key) {
		// Same scheme, linked in cell 5; getStructureName reads its string through this site.
		CallSiteLinkage callSiteLink3 = CallSiteLinkage.cells.get(0xF19CFBBA ^ 0xF19CFBBF);
		if (callSiteLink3 == null) {
			try {
				callSiteLink3 = CallSiteLinkage.keep(0x3F82E380 ^ 0x3F82E385, CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", stringType()), (java.lang.LinkageError) null);
			}
			catch (LinkageError linkageError) {
				callSiteLink3 = CallSiteLinkage.keep(0x5, (Object) null, linkageError);
			}
		}
		try {
			return (String) ((CallSite) callSiteLink3.get()).getTarget().invokeExact(callSiteIntIndex, key);
		}
		catch (Throwable throwable) {
			throw CallSiteLinkage.pass(throwable);
		}
	}
	
	/**
	 * Holds, per cell, either a linked value or the linkage error that prevented linking. keep
	 * uses compareAndSet, so the first stored result wins and racing threads all read that one.
	 * get rethrows a stored error, so a failed link fails the same way every time.
	 */
	private static final class CallSiteLinkage {
		
		static final AtomicReferenceArray<CallSiteLinkage> cells;
		final Object value;
		final LinkageError error;
		
		static {
			// Six cells: 0 and 2 hold bootstrap handles, and 1, 3, 4 and 5 hold call sites.
			cells = new AtomicReferenceArray(0x6);
		}
		
		CallSiteLinkage(final Object val, final LinkageError err) {
			value = val;
			error = err;
		}
		
		static CallSiteLinkage keep(final int cell, final Object obj, final LinkageError err) {
			cells.compareAndSet(cell, null, new CallSiteLinkage(obj, err));
			return cells.get(cell);
		}
		
		Object get() {
			if (error != null) {
				throw error;
			}
			return value;
		}
		
		static Object site(final MethodHandle bootstrapMethod, final Object... arguments) {
			try {
				final Object made = bootstrapMethod.invokeWithArguments(arguments);
				if (made instanceof CallSite) {
					// arguments[2] is the expected MethodType, because the arguments are (lookup,
					// name, type).
					if (!((CallSite) made).getTarget().type().equals(arguments[0xA3A9364 ^ 0xA3A9366])) {
						throw new WrongMethodTypeException();
					}
					return made;
				}
				else {
					// This exception and the WrongMethodTypeException above are not Errors, so the
					// catch below wraps them in a BootstrapMethodError; Errors pass through
					// unchanged.
					throw new ClassCastException();
				}
			}
			catch (Error error) {
				throw error;
			}
			catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}
		
		static Object constant(final MethodHandle bootstrapMethod, final Object... arguments) {
			try {
				// Requires at least two parameters, with a Lookup first, since the index
				// expression resolves to 0.
				if (bootstrapMethod.type().parameterCount() < (0xA7E6BAB2 ^ 0xA7E6BAB0) || bootstrapMethod.type().parameterType((0xDA6FF348 ^ 0xDA6FF348) >> (0x37FCF268 ^ 0xBE7587ED)) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				// The result is cast to the class given in arguments[2] through an identity
				// handle.
				return MethodHandles.identity((Class) arguments[0xB1EB4C4E ^ 0xB1EB4C4C]).invoke(bootstrapMethod.invokeWithArguments(arguments));
			}
			catch (Error error) {
				throw error;
			}
			catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}
		
		static LinkageError failure(final ReflectiveOperationException cause) {
			// A cause that is already a LinkageError is returned as is. Otherwise the exception
			// maps to IllegalAccessError, NoSuchMethodError or NoSuchFieldError by type, falling
			// back to IncompatibleClassChangeError.
			if (cause.getCause() instanceof LinkageError) {
				return (LinkageError) cause.getCause();
			}
			LinkageError e = (LinkageError) new IncompatibleClassChangeError(cause.getMessage());
			if (cause instanceof IllegalAccessException) {
				e = (LinkageError) new IllegalAccessError(cause.getMessage());
			}
			if (cause instanceof NoSuchMethodException) {
				e = (LinkageError) new NoSuchMethodError(cause.getMessage());
			}
			if (cause instanceof NoSuchFieldException) {
				e = (LinkageError) new NoSuchFieldError(cause.getMessage());
			}
			e.initCause((cause.getCause() == null) ? cause : cause.getCause());
			return e;
		}
		
		/**
		 * Same unchecked rethrow as rethrow, used on failures from invokeExact.
		 */
		static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
			throw (T) t;
		}
	}
}
