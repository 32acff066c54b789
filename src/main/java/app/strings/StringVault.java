/*
 * Builds one small stone building piece for world generation and saves its single random flag
 * under a tag key kept only in encrypted form. The static factory create rejects a rotated 5×6×5
 * box that overlaps an existing piece, the constructor stores orientation, box and the flag, and
 * generate places the blocks. The static initializer decrypts a packed table into
 * encryptedStrings9, and decodeString3 decrypts single entries on demand into decryptedStrings.
 * writeKeySite and readKeySite link call sites through bootstrap and resolveString, and Linkage
 * caches each linked object or linking error by slot. Setting the public flag halted makes many
 * steps throw a NullPointerException through `throw null`.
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

public class StringVault extends AreaFeature
{
	/**
	 * Cache of fully decrypted strings, indexed like encryptedStrings9; a slot stays null until
	 * decodeString3 first asks for it.
	 */
	private static final String[] decryptedStrings;
	/**
	 * Computed once at class load; each method XORs it with its own constant to get the local
	 * value x0 it passes on as a seed or uses as key bytes.
	 */
	private static final long key = Bootstrap3.create(0x8a0aad81b294e76fL,
			0x9d1783c0545c7081L, MethodHandles.lookup().lookupClass()).mix(0x40e7e3ea04e4L);
	/**
	 * Public and mutable; while true, each guarded step throws a NullPointerException instead of
	 * continuing.
	 */
	public static boolean halted;
	/**
	 * Entries left by the static initializer; each is still ciphertext and needs a second DES pass
	 * in decodeString3 with a seed-derived key.
	 */
	private static final String[] encryptedStrings9;
	/**
	 * Chosen by the constructor's Random and saved by writeAdditional; when true generate adds the
	 * roof railing and the ladder.
	 */
	private boolean enabled2;
	/**
	 * Maps a thread id to an Object[3] holding that thread's Cipher, SecretKeyFactory and
	 * IvParameterSpec, so cipher objects are never shared between threads.
	 */
	private static final Map threadCiphers = new HashMap<>(13);
	
	// Decrypts the packed string table once when the class is loaded.
	static {
		try {
			// The eight bytes of x0, most significant first, become the DES key for the outer
			// layer.
			long x0 = key ^ 0x45e231974ed8L;
			Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
			SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
	        byte[] material = new byte[8];
	        material[0] = (byte)(x0 >>> 56);
	        for (int i = 1; i < 8; i++) {
	        	// Shifting left by i*8 and then unsigned right by 56 isolates byte i from the top;
	        	// for x0 = 0x0102030405060708 the array becomes {1, 2, 3, 4, 5, 6, 7, 8}.
	        	material[i] = (byte)(x0 << (i * 8) >>> 56);
	        	if (halted) {
	        		throw null;
	        	}
	        }
	        // CBC with an IV of eight zero bytes; decodeString3 uses the same IV, so both layers
	        // decrypt the same way apart from the key.
	        c.init(Cipher.DECRYPT_MODE, skf.generateSecret(new DESKeySpec(material)), new IvParameterSpec(new byte[8]));
	        String[] tmp = new String[2];
	        int index = 0;
	        String s = "";
	        int length = "".length();
	        // The packed text is a run of records: the first ciphertext is 16 chars long, and
	        // after each one a single char gives the length of the next.
	        int chunk = 16;
	        int pos = -1;
	        while (true) {
	        	pos++;
	        	// Trace: pos goes from -1 to 0 and takes chars 0–15, pos += 16 makes it 16,
	        	// charAt(16) becomes the next chunk size, and the pos++ here skips that length
	        	// char.
	        	String ss = s.substring(pos, pos + chunk);
	        	if (halted) {
	        		throw null;
	        	}
	        	// ISO-8859-1 maps each char 0–255 to exactly one byte, so the chars come back as
	        	// the raw ciphertext bytes.
	        	String decoded = bytesToString8(c.doFinal(ss.getBytes("ISO-8859-1"))).intern();
	        	if (halted) {
	        		throw null;
	        	}
	        	tmp[index++] = decoded;
	        	if ((pos += chunk) >= length) {
	        		break;
	        	}
	        	chunk = s.charAt(pos);
	        	if (halted) {
	        		throw null;
	        	}
	        }
	        // decryptedStrings gets the same size as tmp, so an index valid in one table is valid
	        // in the other.
	        encryptedStrings9 = tmp;
	        decryptedStrings = new String[2];
	        if (halted) {
	        	throw null;
	        }
		} catch (Throwable e) {
			// Any failure leaves the initializer; a non-Error throwable reaches callers as
			// ExceptionInInitializerError, and the class cannot be used after that.
			throw rethrow(e);
		}
	}
	
	/**
	 * Decodes a UTF-8-style byte array into chars: values below 0xC0 are copied as they are,
	 * 0xC0–0xDF take one following byte, and 0xE0 and above take two bytes only when at least two
	 * remain (otherwise the lead byte is dropped). Example: C3 A9 gives ((0x03 << 6) | 0x29) =
	 * 0xE9. The result never has more chars than there are bytes.
	 */
	private static String bytesToString8(byte[] bytes)
    {
        int j = 0;
        int k = bytes.length;
        char ac[] = new char[k];
        for(int i = 0; i < k; i++)
        {
            int l = 255 & bytes[i];
            if(l < 192)
            {
                ac[j++] = (char)l;
                if (halted) {
                	throw null;
                }
            }
            else if(l < 224)
            {
            	ac[j++] = (char)((31 & l) << 6 | 63 & bytes[++i]);
            	if (halted) {
            		throw null;
            	}
            }
            else if(i < k - 2)
            	ac[j++] = (char)((15 & l) << 12 | (63 & bytes[++i]) << 6 | 63 & bytes[++i]);
            if (halted) {
            	throw null;
            }
        }

        return new String(ac, 0, j);
    }
	
	/**
	 * Returns null, and so builds nothing, when the rotated 5×6×5 box at (i, j, k) meets any piece
	 * already in list.
	 */
	public static StringVault create(StructureStart structurestart, List list, Random random, int i, int j, int k, Direction dir, int l)
    {
    	long x0 = key ^ 0x34005bd87c9fL;
        Box boundingBox = Box.createRotated(i, j, k,
        		0, 0, 0, 5, 6, 5, dir);
        if(StructurePiece.findIntersecting(list, boundingBox) != null)
        {
        	if (halted) {
        		throw null;
        	}
        	return null;
        }
		return new StringVault(structurestart, l, random, boundingBox, dir);
    }

    /**
     * Calls random.nextBoolean once to set enabled2, so building a piece advances the caller's
     * Random by one draw.
     */
    public StringVault(StructureStart structurestart, int l, Random random, Box boundingBox, Direction dir)
    {
        super(structurestart, l);
        orientation = dir;
        this.boundingBox = boundingBox;
        enabled2 = random.nextBoolean();
    }

    /**
     * Leaves enabled2 false and the box unset until readAdditional and the base class fill them
     * in.
     */
    public StringVault() {}

    @Override
    protected void writeAdditional(CompoundTag tag)
    {
    	long x0 = key ^ 0x47ff23ca4748L;
    	super.writeAdditional(tag);
    	// The key is decrypted through the save-side call site; seed is the constant XOR x0, and
    	// this key must decode to the same string as the one readAdditional reads, or the flag
    	// will not round-trip.
    	tag.setBoolean(writeKeySite(30022, 0x45cb71c84d353d07L ^ x0), enabled2);
    }

    @Override
    protected void readAdditional(CompoundTag tag)
    {
    	long x0 = key ^ 0x49cd341a0d07L;
    	super.readAdditional(tag);
    	// Reads through a separate call site from writeAdditional, with different constants that
    	// must lead to the same key string.
    	enabled2 = tag.getBoolean(readKeySite(26360, 0x4babce94f9b0e4f7L ^ x0));
    }

    @Override
    public boolean generate(World flags, Random random, Box boundingBox)
    {
        // A negative count means the ground height is not fixed yet; if averageHeight also returns
        // a negative value, true is returned and nothing is placed.
        if(count < 0)
        {
        	if (halted) {
        		throw null;
        	}
            count = averageHeight(flags, boundingBox);
            if(count < 0)
                return true;
            // Moves the piece's own box (not the clipping parameter) so that maxY becomes count +
            // 5; for count 64 the six-high box spans 64–69, with the floor at the average height.
            this.boundingBox.translate(0, (count - this.boundingBox.maxY) + 6 - 1, 0);
        }
        // The boundingBox parameter here is the caller's clipping area and hides the field, and
        // all coordinates are relative to the piece: cobblestone floor at y 0, roof at y 4 with
        // its inner 3×3 in stone brick.
        this.fillWithBlocks(flags, boundingBox, 0, 0, 0, 4, 0, 4, Blocks.cobblestone.getState(), Blocks.cobblestone.getState(), false);
        this.fillWithBlocks(flags, boundingBox, 0, 4, 0, 4, 4, 4, Blocks.roofBlock.getState(), Blocks.roofBlock.getState(), false);
        this.fillWithBlocks(flags, boundingBox, 1, 4, 1, 3, 4, 3, Blocks.stoneBrick.getState(), Blocks.stoneBrick.getState(), false);
        
        // Cobblestone corner posts from y 1 to 3 at the four corners.
        this.placeBlock(flags, Blocks.cobblestone.getState(), 0, 1, 0, boundingBox);
        this.placeBlock(flags, Blocks.cobblestone.getState(), 0, 2, 0, boundingBox);
        this.placeBlock(flags, Blocks.cobblestone.getState(), 0, 3, 0, boundingBox);
        this.placeBlock(flags, Blocks.cobblestone.getState(), 4, 1, 0, boundingBox);
        this.placeBlock(flags, Blocks.cobblestone.getState(), 4, 2, 0, boundingBox);
        this.placeBlock(flags, Blocks.cobblestone.getState(), 4, 3, 0, boundingBox);
        this.placeBlock(flags, Blocks.cobblestone.getState(), 0, 1, 4, boundingBox);
        this.placeBlock(flags, Blocks.cobblestone.getState(), 0, 2, 4, boundingBox);
        this.placeBlock(flags, Blocks.cobblestone.getState(), 0, 3, 4, boundingBox);
        this.placeBlock(flags, Blocks.cobblestone.getState(), 4, 1, 4, boundingBox);
        this.placeBlock(flags, Blocks.cobblestone.getState(), 4, 2, 4, boundingBox);
        this.placeBlock(flags, Blocks.cobblestone.getState(), 4, 3, 4, boundingBox);
        // Stone-brick walls on the x 0, x 4 and z 4 sides; the z 0 front is built block by block
        // below.
        this.fillWithBlocks(flags, boundingBox, 0, 1, 1, 0, 3, 3, Blocks.stoneBrick.getState(), Blocks.stoneBrick.getState(), false);
        this.fillWithBlocks(flags, boundingBox, 4, 1, 1, 4, 3, 3, Blocks.stoneBrick.getState(), Blocks.stoneBrick.getState(), false);
        this.fillWithBlocks(flags, boundingBox, 1, 1, 4, 3, 3, 4, Blocks.stoneBrick.getState(), Blocks.stoneBrick.getState(), false);
        // Windows replace the middle wall block at y 2 on the three closed sides.
        this.placeBlock(flags, Blocks.windowBlock.getState(), 0, 2, 2, boundingBox);
        this.placeBlock(flags, Blocks.windowBlock.getState(), 2, 2, 4, boundingBox);
        this.placeBlock(flags, Blocks.windowBlock.getState(), 4, 2, 2, boundingBox);
        // The front leaves (2, 1, 0) and (2, 2, 0) open, which forms the doorway.
        this.placeBlock(flags, Blocks.stoneBrick.getState(), 1, 1, 0, boundingBox);
        this.placeBlock(flags, Blocks.stoneBrick.getState(), 1, 2, 0, boundingBox);
        this.placeBlock(flags, Blocks.stoneBrick.getState(), 1, 3, 0, boundingBox);
        this.placeBlock(flags, Blocks.stoneBrick.getState(), 2, 3, 0, boundingBox);
        this.placeBlock(flags, Blocks.stoneBrick.getState(), 3, 3, 0, boundingBox);
        this.placeBlock(flags, Blocks.stoneBrick.getState(), 3, 2, 0, boundingBox);
        this.placeBlock(flags, Blocks.stoneBrick.getState(), 3, 1, 0, boundingBox);
        // A step goes in front at (2, 0, -1) when that spot is empty but the block below it is not.
        if(getBlockStateAt(flags, 2, 0, -1, boundingBox).getBlock().getMaterial() == Material.lenientDefault)
        {
        	if (halted) {
        		throw null;
        	}
            if(getBlockStateAt(flags, 2, -1, -1, boundingBox).getBlock().getMaterial() != Material.lenientDefault)
            	this.placeBlock(flags, Blocks.glowingRedstoneOre.getStateFromMeta(this.getMetadataWithOffset(Blocks.glowingRedstoneOre, 3)), 2, 0, -1, boundingBox);
        }
        
        // Clears the 3×3×3 interior after the walls stand, so any terrain inside the box turns to
        // air.
        this.fillWithBlocks(flags, boundingBox, 1, 1, 1, 3, 3, 3, Blocks.air.getState(), Blocks.air.getState(), false);
        if (this.enabled2)
        {
        	if (halted) {
        		throw null;
        	}
            // Sixteen railing blocks around the roof edge at y 5.
            this.placeBlock(flags, Blocks.railingBlock.getState(), 0, 5, 0, boundingBox);
            this.placeBlock(flags, Blocks.railingBlock.getState(), 1, 5, 0, boundingBox);
            this.placeBlock(flags, Blocks.railingBlock.getState(), 2, 5, 0, boundingBox);
            this.placeBlock(flags, Blocks.railingBlock.getState(), 3, 5, 0, boundingBox);
            this.placeBlock(flags, Blocks.railingBlock.getState(), 4, 5, 0, boundingBox);
            this.placeBlock(flags, Blocks.railingBlock.getState(), 0, 5, 4, boundingBox);
            this.placeBlock(flags, Blocks.railingBlock.getState(), 1, 5, 4, boundingBox);
            this.placeBlock(flags, Blocks.railingBlock.getState(), 2, 5, 4, boundingBox);
            this.placeBlock(flags, Blocks.railingBlock.getState(), 3, 5, 4, boundingBox);
            this.placeBlock(flags, Blocks.railingBlock.getState(), 4, 5, 4, boundingBox);
            this.placeBlock(flags, Blocks.railingBlock.getState(), 4, 5, 1, boundingBox);
            this.placeBlock(flags, Blocks.railingBlock.getState(), 4, 5, 2, boundingBox);
            this.placeBlock(flags, Blocks.railingBlock.getState(), 4, 5, 3, boundingBox);
            this.placeBlock(flags, Blocks.railingBlock.getState(), 0, 5, 1, boundingBox);
            this.placeBlock(flags, Blocks.railingBlock.getState(), 0, 5, 2, boundingBox);
            this.placeBlock(flags, Blocks.railingBlock.getState(), 0, 5, 3, boundingBox);
        }
        
        if (this.enabled2)
        {
        	if (halted) {
        		throw null;
        	}
        	// The orientation-adjusted meta is worked out once; the ladder at (3, 4, 3) replaces a
        	// roof block and so opens a hole onto the roof.
        	int meta = this.getMetadataWithOffset(Blocks.ladder, 3);
            placeBlock(flags, Blocks.ladder.getStateFromMeta(meta), 3, 1, 3, boundingBox);
            placeBlock(flags, Blocks.ladder.getStateFromMeta(meta), 3, 2, 3, boundingBox);
            placeBlock(flags, Blocks.ladder.getStateFromMeta(meta), 3, 3, 3, boundingBox);
            placeBlock(flags, Blocks.ladder.getStateFromMeta(meta), 3, 4, 3, boundingBox);
        }
        // Torch on the inner wall opposite the doorway, with its side property set to the piece's
        // orientation.
        this.placeBlock(flags, Blocks.TORCH.getState().withProperty(RedstoneWireBlock3.sideProperty, this.orientation), 2, 3, 1, boundingBox);
        // For each column of the 5×5 footprint, clearUpwards is called from y 6 and fillDownwards
        // with cobblestone from y -1.
        for(int z = 0; z < 5; z++)
        {
            for(int x = 0; x < 5; x++)
            {
                this.clearUpwards(flags, x, 6, z, boundingBox);
                this.fillDownwards(flags, Blocks.cobblestone.getState(), x, -1, z, boundingBox);
            }

        }

        // Runs last, after the interior has been cleared to air.
        this.spawnVillagers(flags, boundingBox, 1, 1, 2, 1);
        return true;
    }
	
	// Decrypts one string on first use and caches it; each thread keeps its own cipher objects.
	private static String decodeString3(int index, long x0) {
		try {
			// Mixes the call-site code with the low 15 bits of the seed and a constant to pick the
			// table slot; a wrong code or seed gives another slot or an out-of-range index.
			int i = index ^ (int)(x0 & 0x7fffL) ^ 11734;
			if (decryptedStrings[i] == null) {
				Object[] cached;
				fetch: {
					try {
						Long id = Thread.currentThread().getId();
						cached = (Object[])threadCiphers.get(id);
						if (cached != null) {
							break fetch;
						}
						// First use on this thread: builds the cipher, key factory and zero IV and
						// stores them under the thread id.
						cached = new Object[3];
						cached[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						cached[1] = SecretKeyFactory.getInstance("DES");
						cached[2] = new IvParameterSpec(new byte[8]);
						threadCiphers.put(id, cached);
					} catch (Exception e) {
						throw new RuntimeException("", e);
					}
					if (halted) {
						throw null;
					}
				}
				// Same byte layout as the static initializer, but from the caller's seed, so each
				// entry can have its own key.
				byte[] material = new byte[8];
		        material[0] = (byte)(x0 >>> 56);
		        for (int j = 1; j < 8; j ++) {
		        	material[j] = (byte)(x0 << (j * 8) >>> 56);
		        	if (halted) {
		        		throw null;
		        	}
		        }
		        DESKeySpec spec = new DESKeySpec(material);
				SecretKey skey = ((SecretKeyFactory)cached[1]).generateSecret(spec);
				((Cipher)cached[0]).init(Cipher.DECRYPT_MODE, skey, (IvParameterSpec)cached[2]);
				byte[] bytes = encryptedStrings9[i].getBytes("ISO-8859-1");
				decryptedStrings[i] = bytesToString8(((Cipher)cached[0]).doFinal(bytes));
			}
			return decryptedStrings[i];
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	// Points the call site at a constant handle holding the decrypted string.
	private static Object resolveString(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
		// args holds the call-site code and the seed, in that order, as collected by bootstrap.
		String value = decodeString3(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
		MethodHandle handle = MethodHandles.constant(String.class, value);
		Class[] dropped = new Class[2];
		dropped[0] = int.class;
		dropped[1] = long.class;
		// Replaces the target with a constant that ignores its (int, long) arguments, so only the
		// first call through a site decrypts; that first call gets value as its return.
		site.setTarget(MethodHandles.dropArguments(handle, 0, dropped));
		return value;
	}

	// Links a call site whose first call resolves its string through resolveString.
	private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
		MutableCallSite site = new MutableCallSite(type);
		try {
			// asCollector packs all of the site's parameters (two for (int, long)) into the
			// trailing Object[] of resolveString.
			MethodHandle handle = stringResolver().asCollector(Object[].class, type.parameterCount());
			Object[] leading = new Object[3];
			leading[0] = lookup;
			leading[1] = site;
			leading[2] = name;
			// insertArguments fixes lookup, site and name in front, and explicitCastArguments
			// changes the Object return into the site's type.
			site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, leading), type));
		} catch (Exception e) {
			throw new RuntimeException(new StringBuilder().append("").append(" : ").append(name).append(" : ")
					.append(type.toString()).toString(), e);
		}
		if (halted) {
			throw null;
		}
		return site;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Slot 0 holds the save-side call site; a linking error is cached too, so each later call
	 * throws the same error.
	 */
	private static String writeKeySite(int code, long seed) {
		Linkage linked = Linkage.cells.get(0);
		if (linked == null) {
			try {
				linked = Linkage.keep(0, Linkage.site(siteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(0, null, error);
			}
		}
		try {
			// invokeExact needs exactly (int, long)String, which the primitive arguments and the
			// String cast provide.
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, seed);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Slot 1 caches the bootstrap handle; reflection failures are turned into LinkageErrors by
	 * Linkage.failure.
	 */
	private static MethodHandle siteBootstrap() {
		Linkage linked = Linkage.cells.get(1);
		if (linked == null) {
			try {
				linked = Linkage.keep(1, MethodHandles.lookup().findStatic(StringVault.class, "", bootstrapType()), null);
			} catch (ReflectiveOperationException error) {
				linked = Linkage.keep(1, null, Linkage.failure(error));
			} catch (LinkageError error) {
				linked = Linkage.keep(1, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	private static MethodType bootstrapType() {
		Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
		return MethodType.methodType(CallSite.class, parameters);
	}

	/**
	 * Must match the (int, long) types that resolveString drops, or setTarget on the
	 * MutableCallSite fails.
	 */
	private static MethodType stringSiteType() {
		Class<?>[] parameters = {int.class, long.class};
		return MethodType.methodType(String.class, parameters);
	}

	/**
	 * Same pattern as writeKeySite, but slot 2 gives loading its own call site and string.
	 */
	private static String readKeySite(int code, long seed) {
		Linkage linked = Linkage.cells.get(2);
		if (linked == null) {
			try {
				linked = Linkage.keep(2, Linkage.site(siteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(2, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, seed);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Slot 3 caches the handle to the resolver that bootstrap wraps.
	 */
	private static MethodHandle stringResolver() {
		Linkage linked = Linkage.cells.get(3);
		if (linked == null) {
			try {
				linked = Linkage.keep(3, MethodHandles.lookup().findStatic(StringVault.class, "", resolverType()), null);
			} catch (ReflectiveOperationException error) {
				linked = Linkage.keep(3, null, Linkage.failure(error));
			} catch (LinkageError error) {
				linked = Linkage.keep(3, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	private static MethodType resolverType() {
		Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
		return MethodType.methodType(Object.class, parameters);
	}

	// Caches each linked handle or call site, or the error from linking it.
	private static final class Linkage {
		/**
		 * Slots 0–3 belong to writeKeySite, siteBootstrap, readKeySite and stringResolver.
		 */
		static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(4);
		final Object value;
		final LinkageError error;

		Linkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		/**
		 * Stores only into an empty slot and then returns whatever the slot holds, so threads that
		 * race all use the first stored result and drop their own.
		 */
		static Linkage keep(int cell, Object value, LinkageError error) {
			cells.compareAndSet(cell, null, new Linkage(value, error));
			return cells.get(cell);
		}

		Object get() {
			if (error != null) {
				throw error;
			}
			return value;
		}

		/**
		 * Calls the bootstrap and checks that it returned a CallSite whose target type equals
		 * arguments[2]; Errors pass through, and other throwables are wrapped in
		 * BootstrapMethodError.
		 */
		static Object site(MethodHandle bootstrap, Object... arguments) {
			try {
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

		/**
		 * Requires a bootstrap whose first of at least two parameters is a Lookup; invoking
		 * through identity casts the result to the class in arguments[2], and a mismatch becomes a
		 * BootstrapMethodError.
		 */
		static Object constant(MethodHandle bootstrap, Object... arguments) {
			try {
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

		/**
		 * Prefers a LinkageError cause. Otherwise it maps IllegalAccess, NoSuchMethod and
		 * NoSuchField exceptions to the matching Error, and anything else to
		 * IncompatibleClassChangeError.
		 */
		static LinkageError failure(ReflectiveOperationException thrown) {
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
			// The cause is the exception's own cause when there is one, and otherwise the
			// exception itself.
			error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
			return error;
		}

		@SuppressWarnings("unchecked")
		static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
			throw (T) thrown;
		}
	}
}
