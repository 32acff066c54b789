/*
 * Registers entries built from a small table of encrypted strings: each entry gives an
 * ActionRegistry an ItemStack plus an argument array of string rows followed by character and
 * object pairs. The static initializer gets a seed from Bootstrap3, DES-decrypts packed chunks
 * into cipherTexts, and sizes decryptedCache to match. Strings are fetched through stringSite
 * methods, each linking its own MutableCallSite kept in CallSiteLinkage.cells. A site's first call
 * runs bootstrapString, which decrypts through decryptString with a key built from the passed
 * long, then relinks the site to return that string as a constant. The constructor fills
 * stringGroups and references, which visitEntries then walks, so it needs a constructed instance.
 */
package app.strings;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodHandles.Lookup;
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
 * Instances carry the pattern groups and the material-to-result grid, while all decryption state
 * is static and shared by every instance and thread.
 */
public class EncryptedStringTable2 {
	
	// encrypted strings
	private static final String[] cipherTexts;
	
	/*
	 * Cache of the strings already decrypted, by index.
	 */
	private static final String[] decryptedCache;
	
	/*
	 * DES cipher, key factory and IV per thread id
	 */
	private static final Map cipherByThread;
	
	/*
	 * Key material from which the DES keys of the string table
	 * are derived.
	 */
	private static final long seed;
	
	/*
	 * Decodes decrypted bytes into chars, taking one to three
	 * bytes per char.
	 */
	private static String decodeModifiedUtf8(byte[] bytes) {
		// In the worst case every byte becomes one char, so len chars always suffice; chars_len
		// counts how many are filled.
		int len = bytes.length;
    	char[] chars = new char[len];
    	int chars_len = 0;
    	for (int i = 0; i < len; ++i) {
    		// Masking with 0xFF turns the signed byte into 0..255 before the range tests.
    		int tmp = bytes[i] & 0xFF;
    		// Bytes below 0xC0, continuation bytes 0x80..0xBF included, pass through as one char;
    		// a lead below 0xE0 joins the next byte's low six bits, e.g. 0xC3 0xA9 gives
    		// (0x03<<6)|0x29 = 0xE9; a higher lead joins two more bytes when two remain, e.g. 0xE2
    		// 0x82 0xAC gives 0x20AC, and is dropped otherwise.
    		if (tmp < 0xC0)
    			chars[chars_len++] = (char) tmp;
    		else if (tmp < 0xE0)
    			chars[chars_len++] = (char)((tmp & 0x1F)<<6 | (bytes[++i] & 0x3F));
    		else if (i < len-2)
    			chars[chars_len++] = (char)((tmp & 0x0F)<<12 | (bytes[++i] & 0x3F)<<6 | (bytes[++i] & 0x3F));
    	}
		// Only the filled prefix becomes the string, so multi-byte sequences make it shorter than
		// the input.
		return new String(chars, 0, chars_len);
	}
    /**
     * Maps the caller's idx to a slot of cipherTexts and decrypts that slot once, with a DES key
     * built from the seed argument rather than the static field it shadows, caching the text in
     * decryptedCache.
     */
    private static String decryptString(int idx, long seed) {
    	try {
    	// The XOR with the low 15 bits of seed and 0x5BE7 must land in 0..8, the length of both
    	// arrays; for example idx 5 with seed & 0x7FFF equal to 0x5BE2 gives 5 ^ 0x5BE2 ^ 0x5BE7 =
    	// 0.
    	idx ^= (int)(seed & 0x7FFF) ^ 0x5BE7;
    	 // A filled slot skips all cipher work; two threads that miss together each decrypt and
    	 // write the slot.
    	 if (decryptedCache[idx] == null) {
    		 Object[] stuff = null;
    		 try {
    			 // Cipher objects hold state between init and doFinal, so each thread id gets its
    			 // own Cipher, SecretKeyFactory and IV triple, created on its first miss and kept
    			 // in cipherByThread.
    			 Long id = Long.valueOf(Thread.currentThread().getId());
    			 stuff = (Object[])cipherByThread.get(id);
    			 if (stuff == null) {
    				 stuff = new Object[3];
    				 stuff[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
    				 stuff[1] = SecretKeyFactory.getInstance("DES");
    				 stuff[2] = new IvParameterSpec(new byte[8]);
    				 cipherByThread.put(id, stuff);
    			 }
    		 } catch (Exception ex) {
    			 // Provider lookup failures surface as a RuntimeException wrapping the cause.
    			 throw new RuntimeException("", ex);
    		 }
    		 // Key bytes are the seed in big-endian order: byte 0 is bits 63..56 and byte i is
    		 // (seed << 8i) >>> 56, so seed 0x0102030405060708 gives the bytes 01 02 03 04 05 06
    		 // 07 08.
    		 byte[] keyBytes = new byte[8];
             keyBytes[0] = (byte)(seed >>> 56);
             for (int i = 1; i < 8; ++i) {
                 keyBytes[i] =(byte)(seed << (i * 8)>>> (8 * 7));
             }
             DESKeySpec keySpec = new DESKeySpec(keyBytes);
             // The key is rebuilt on every miss because each call may pass a different seed; the
             // following init with mode 2, Cipher.DECRYPT_MODE, resets the thread's cipher before
             // use.
             SecretKey key = ((SecretKeyFactory)stuff[1]).generateSecret(keySpec);
             ((Cipher)stuff[0]).init(2, key, ((IvParameterSpec)stuff[2]));
    		 // ISO-8859-1 maps each char 0..255 to exactly one byte, turning the stored text back
    		 // into the ciphertext bytes.
    		 byte[] bytes = cipherTexts[idx].getBytes("ISO-8859-1");
    		 // The padding is stripped by doFinal and the plain bytes are decoded with
    		 // decodeModifiedUtf8 before caching.
    		 decryptedCache[idx] = decodeModifiedUtf8(((Cipher)stuff[0]).doFinal(bytes));
    	 }
    	 return decryptedCache[idx];
    	} catch (Throwable thrown) {
    		// Any failure, checked or not, leaves through rethrow unchanged and the slot stays
    		// null, so a later call tries again.
    		throw rethrow(thrown);
    	}
     }
	
	/*
	 * Throws the given throwable without declaring it.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is erased, so the original throwable is thrown as it is; the
		// RuntimeException return type only lets callers write throw rethrow(x) and end the
		// method.
		throw (T) thrown;
	}
	
	// string groups, one for each row of references after the first
	private String[][] stringGroups;

	// first row: materials; further rows: results, one row per string group
	private Object[][] references;
	
	public EncryptedStringTable2() {
		// Every string argument below mixes this value with two more constants, so the long
		// reaching decryptString depends on the seed computed at class initialization.
		long $seed = seed ^ (0x5913979e25d91c86L ^ 0x591384bf967384d2L);
		{
			// Four pattern groups of three rows each; group r is paired with references row r + 1
			// in visitEntries.
			String[][] t1 = new String[4][];
			{
				{
					String[] t2 = new String[3];
					// Each stringSite method owns one call site, so each position gets one fixed
					// string; the idx and long only matter on that site's first call.
					t2[0] = stringSite0(7613, 0x85cd28a53616d693L ^ 0xb7b3a1d2759b4170L ^ $seed);
					t2[1] = stringSite1(21578, 0x23e1056e9fbb40e2L ^ 0x14fe2f51bf709effL ^ $seed);
					t2[2] = stringSite2(30950, 0x909d8944a0bda57dL ^ 0xa99497891bfdd7c4L ^ $seed);
					t1[0] = t2;
				}
				{
					String[] t2 = new String[3];
					// Group 1 holds three empty rows instead of decrypted ones.
					t2[0] = "";
					t2[1] = "";
					t2[2] = "";
					t1[1] = t2;
				}
				{
					String[] t2 = new String[3];
					t2[0] = stringSite3(8224, 0xaa4d5b4c5589d372L ^ 0xf7f747c26f227908L ^ $seed);
					t2[1] = stringSite4(25116, 0xf0d43cd135746f0bL ^ 0x9a530349c6b2074cL ^ $seed);
					t2[2] = stringSite5(26205, 0x8b7356ded53bc1c0L ^ 0x98be55d530d6adc1L ^ $seed);
					t1[2] = t2;
				}
				{
					String[] t2 = new String[3];
					t2[0] = stringSite6(29926, 0xe89b6de00560c8bcL ^ 0xa8f9db958e18b603L ^ $seed);
					t2[1] = stringSite7(200, 0x4482d0a219a05908L ^ 0x299fb2b855815398L ^ $seed);
					t2[2] = stringSite8(200, 0x6fe11787111ddd61L ^ 0x2fc759d5d3cd7f1L ^ $seed);
					t1[3] = t2;
				}
			}
			stringGroups = t1;
		}
		{
			// Row 0 lists five materials and rows 1..4 hold the results of one group each; column
			// s of every row belongs to material s.
			Object[][] t1 = new Object[5][];
			{
				Object[] t2 = new Object[5];
				t2[0] = Blocks.firstMaterial;
				t2[1] = Blocks.secondMaterial;
				t2[2] = Items.thirdMaterial;
				t2[3] = Items.fourthMaterial;
				t2[4] = Items.fifthMaterial;
				t1[0] = t2;
			}
			{
				Object[] t2 = new Object[5];
				t2[0] = Items.firstPatternFirstMaterial;
				t2[1] = Items.firstPatternSecondMaterial;
				t2[2] = Items.firstPatternThirdMaterial;
				t2[3] = Items.firstPatternFourthMaterial;
				t2[4] = Items.firstPatternFifthMaterial;
				t1[1] = t2;
			}
			{
				Object[] t2 = new Object[5];
				t2[0] = Items.secondPatternFirstMaterial;
				t2[1] = Items.secondPatternSecondMaterial;
				t2[2] = Items.secondPatternThirdMaterial;
				t2[3] = Items.secondPatternFourthMaterial;
				t2[4] = Items.secondPatternFifthMaterial;
				t1[2] = t2;
			}
			{
				Object[] t2 = new Object[5];
				t2[0] = Items.thirdPatternFirstMaterial;
				t2[1] = Items.thirdPatternSecondMaterial;
				t2[2] = Items.thirdPatternThirdMaterial;
				t2[3] = Items.thirdPatternFourthMaterial;
				t2[4] = Items.thirdPatternFifthMaterial;
				t1[3] = t2;
			}
			{
				Object[] t2 = new Object[5];
				t2[0] = Items.fourthPatternFirstMaterial;
				t2[1] = Items.fourthPatternSecondMaterial;
				t2[2] = Items.fourthPatternThirdMaterial;
				t2[3] = Items.fourthPatternFourthMaterial;
				t2[4] = Items.fourthPatternFifthMaterial;
				t1[4] = t2;
			}
			references = t1;
		}
	}
	/**
	 * Registers one entry per material and group, 5 × 4 = 20 from the loops, plus one fixed entry,
	 * so 21 add calls in all.
	 */
	public void visitEntries(ActionRegistry actionsRegistry) {
		ItemStack item;
		// Only the two strings of the final entry use this value.
		long $seed = seed ^ (0x5faad7e3c1d5ba9fL ^ 0x5faaa350cafcebfaL);
		ItemStack itemWrapper;
		Item stack;
		// one entry per result: its string group, '#' with the shared ingredient, 'X' with its material
		for (int s = 0; s < references[0].length; ++s) {
			// The column's material fills the 'X' slot for all four results in that column.
			Object plural = references[0][s];
			for (int r = 0; r < references.length - 1; ++r) {
				// Result rows must hold Item values or the cast throws ClassCastException, and
				// stringGroups needs at least references.length - 1 groups.
				stack = (Item)references[r + 1][s];
				itemWrapper = (new ItemStack(stack));
				// The String array is passed as a single argument, then the character and object
				// pairs; for s = 0 and r = 1 this registers Items.secondPatternFirstMaterial with
				// group 1, '#' as Items.sharedIngredient and 'X' as Blocks.firstMaterial.
				actionsRegistry.add(itemWrapper, new Object[] {stringGroups[r], '#', Items.sharedIngredient, 'X', plural});
			}
		}
		item = (new ItemStack(Items.extraResult));
		// Here the two strings are passed directly rather than in an array, and only '#' is
		// mapped, to Items.thirdMaterial.
		actionsRegistry.add(item, new Object[] {stringSite9(200, 0x2c0cfdda29d3d880L ^ 0x4111f852dd711b21L ^ $seed), stringSite10(23107, 0x5400db63c9c8e89fL ^ 0x60689322978571b0L ^ $seed), '#', Items.thirdMaterial});
	}
	
	/*
	 * Bootstrap method of the string call sites: installs a call site
	 * that resolves its string on first use.
	 */
	private static CallSite bootstrapCallSite(Lookup lookup, String name, MethodType mtype) {
		// create stable indy
		MutableCallSite out = new MutableCallSite(mtype);
		// attempt to collect bootstrap arguments
		try {
			// handle to the string bootstrap method
			MethodHandle mh = (MethodHandle)bootstrapStringHandle();
			// collect method args to bootstrap
			mh = mh.asCollector(Object[].class, mtype.parameterCount());
			// pass lookup, call site and name as leading arguments
			mh = MethodHandles.insertArguments(mh, 0, new Object[] {lookup,out,name});
			// cast w/ permissive semantics
			mh = MethodHandles.explicitCastArguments(mh, mtype);
			// set target of stable indy
			out.setTarget(mh);
		} catch (Exception ex) {
			// propagate
			throw new RuntimeException("" + "" + name + "" + mtype.toString(), ex);
		}
		// return stable indy
		return out;
	}
	/**
	 * Looks up a static handle of bootstrapCallSiteType on this class once and keeps the outcome
	 * in cell 1; a lookup failure is stored as a LinkageError, so later calls rethrow that error
	 * instead of retrying.
	 */
	private static MethodHandle bootstrapCallSiteHandle() {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(EncryptedStringTable2.class, "", bootstrapCallSiteType()), null);
			} catch (ReflectiveOperationException error) {
				linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(1, null, error);
			}
		}
		// get returns the handle or throws the stored error.
		return (MethodHandle)linked.get();
	}
	private static MethodType bootstrapCallSiteType() {
		// The (Lookup, String, MethodType) shape matches the arguments site passes to the handle.
		return MethodType.methodType(CallSite.class, new Class[] {Lookup.class,String.class,MethodType.class});
	}
	
	/*
	 * method signature used for indy string decryption calls
	 */
	private static MethodType stringSiteType() {
		// Each stringSite calls its target with invokeExact, which needs exactly this (int, long)
		// String type.
		return MethodType.methodType(String.class, new Class[] {Integer.TYPE,Long.TYPE});
	}
	
	/*
	 * CallSite installed in String decryption calls
	 */
	private static String stringSite0(int idx, long seed) {
		// Cell indices are distinct per method: the sites use 0, 2 to 9, 11 and 12, and cells 1
		// and 10 hold the two bootstrap handles, filling all 13 cells.
		CallSiteLinkage handle = 
			CallSiteLinkage.cells.get(0);
		if (handle == null) {
			try {
				// site runs the bootstrap handle with this lookup, name and type and rejects any
				// result that is not a CallSite of stringSiteType; keep stores it with
				// compareAndSet, so racing threads all use whichever outcome was stored first.
				handle = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				handle = CallSiteLinkage.keep(0, null, error);
			}
		}
		try {
			// The first call reaches bootstrapString and decrypts; once it relinks the site, the
			// same call returns the stored string and ignores idx and seed.
			return 
				(String) 
				((CallSite)handle.get()).getTarget().invokeExact(idx, seed);
		} catch (Throwable thrown) {
			// pass rethrows the target's throwable unchanged, including a LinkageError thrown by
			// get.
			throw CallSiteLinkage.pass(thrown);
		}
	}
	private static String stringSite1(int idx, long seed) {
		// Same linking as stringSite0, with cell 2 because cell 1 holds the call site bootstrap
		// handle.
		CallSiteLinkage handle = 
			CallSiteLinkage.cells.get(2);
		if (handle == null) {
			try {
				handle = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				handle = CallSiteLinkage.keep(2, null, error);
			}
		}
		try {
			return 
				(String) 
				((CallSite)handle.get()).getTarget().invokeExact(idx, seed);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	private static String stringSite2(int idx, long seed) {
		CallSiteLinkage handle = 
			CallSiteLinkage.cells.get(3);
		if (handle == null) {
			try {
				handle = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				handle = CallSiteLinkage.keep(3, null, error);
			}
		}
		try {
			return 
				(String) 
				((CallSite)handle.get()).getTarget().invokeExact(idx, seed);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	private static String stringSite3(int idx, long seed) {
		CallSiteLinkage handle = 
			CallSiteLinkage.cells.get(4);
		if (handle == null) {
			try {
				handle = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				handle = CallSiteLinkage.keep(4, null, error);
			}
		}
		try {
			return 
				(String) 
				((CallSite)handle.get()).getTarget().invokeExact(idx, seed);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	private static String stringSite4(int idx, long seed) {
		CallSiteLinkage handle = 
			CallSiteLinkage.cells.get(5);
		if (handle == null) {
			try {
				handle = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				handle = CallSiteLinkage.keep(5, null, error);
			}
		}
		try {
			return 
				(String) 
				((CallSite)handle.get()).getTarget().invokeExact(idx, seed);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	private static String stringSite5(int idx, long seed) {
		CallSiteLinkage handle = 
			CallSiteLinkage.cells.get(6);
		if (handle == null) {
			try {
				handle = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				handle = CallSiteLinkage.keep(6, null, error);
			}
		}
		try {
			return 
				(String) 
				((CallSite)handle.get()).getTarget().invokeExact(idx, seed);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	private static String stringSite6(int idx, long seed) {
		CallSiteLinkage handle = 
			CallSiteLinkage.cells.get(7);
		if (handle == null) {
			try {
				handle = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				handle = CallSiteLinkage.keep(7, null, error);
			}
		}
		try {
			return 
				(String) 
				((CallSite)handle.get()).getTarget().invokeExact(idx, seed);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	private static String stringSite7(int idx, long seed) {
		CallSiteLinkage handle = 
			CallSiteLinkage.cells.get(8);
		if (handle == null) {
			try {
				handle = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				handle = CallSiteLinkage.keep(8, null, error);
			}
		}
		try {
			return 
				(String) 
				((CallSite)handle.get()).getTarget().invokeExact(idx, seed);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	private static String stringSite8(int idx, long seed) {
		// Cell 9 is the last site cell before cell 10, which belongs to bootstrapStringHandle.
		CallSiteLinkage handle = 
			CallSiteLinkage.cells.get(9);
		if (handle == null) {
			try {
				handle = CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				handle = CallSiteLinkage.keep(9, null, error);
			}
		}
		try {
			return 
				(String) 
				((CallSite)handle.get()).getTarget().invokeExact(idx, seed);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	private static String stringSite9(int idx, long seed) {
		// Cell 11, skipping cell 10 of the string bootstrap handle.
		CallSiteLinkage handle = 
			CallSiteLinkage.cells.get(11);
		if (handle == null) {
			try {
				handle = CallSiteLinkage.keep(11, CallSiteLinkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				handle = CallSiteLinkage.keep(11, null, error);
			}
		}
		try {
			return 
				(String) 
				((CallSite)handle.get()).getTarget().invokeExact(idx, seed);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	private static String stringSite10(int idx, long seed) {
		CallSiteLinkage handle = 
			CallSiteLinkage.cells.get(12);
		if (handle == null) {
			try {
				handle = CallSiteLinkage.keep(12, CallSiteLinkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				handle = CallSiteLinkage.keep(12, null, error);
			}
		}
		try {
			return 
				(String) 
				((CallSite)handle.get()).getTarget().invokeExact(idx, seed);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	
	/*
	 * Target first run by a string call site: decrypts the string and
	 * relinks the site to return it as a constant.
	 */
	private static Object bootstrapString(Lookup lookup, MutableCallSite out, String name, Object[] parameters$) {
		// The handle reaches here through asCollector and explicitCastArguments in
		// bootstrapCallSite, which box the int and long into an Integer and a Long inside
		// parameters$, hence the unboxing casts.
		String result = decryptString(((Integer)parameters$[0]).intValue(), ((Long)parameters$[1]).longValue());
		// The constant handle takes no arguments, so dropArguments adds the ignored int and long
		// back to match the site's (int, long) String type, which setTarget requires.
		MethodHandle getter = MethodHandles.constant(java.lang.String.class, result);
		getter = MethodHandles.dropArguments(getter, 0, new Class[] {Integer.TYPE,Long.TYPE});
		out.setTarget(getter);
		// This first call still returns the decrypted string itself; only later calls go through
		// the constant.
		return result;
	}
	/**
	 * Same once-only caching as bootstrapCallSiteHandle, in cell 10 and with bootstrapStringType.
	 */
	private static MethodHandle bootstrapStringHandle() {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(10);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(10, MethodHandles.lookup().findStatic(EncryptedStringTable2.class, "", bootstrapStringType()), null);
			} catch (ReflectiveOperationException error) {
				linked = CallSiteLinkage.keep(10, null, CallSiteLinkage.failure(error));
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(10, null, error);
			}
		}
		return (MethodHandle)linked.get();
	}
	private static MethodType bootstrapStringType() {
		// The Object return and trailing Object[] let bootstrapCallSite collect the site's
		// arguments and cast the result back to String.
		return MethodType.methodType(Object.class, new Class[] {Lookup.class,MutableCallSite.class,String.class,Object[].class});
	}
	/**
	 * Each instance records one link outcome, a value or an error, and cells keeps at most one per
	 * index for the life of the class.
	 */
	private static final class CallSiteLinkage {
		static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<CallSiteLinkage>(13);
		final Object value;
		final LinkageError error;
		CallSiteLinkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}
		static CallSiteLinkage keep(int index, Object value, LinkageError error) {
			// compareAndSet writes only into an empty cell, and reading the cell back returns the
			// winner, so every thread shares the first stored outcome.
			cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
			return cells.get(index);
		}
		Object get() {
			// A stored error is thrown again on each get rather than retrying the link.
			if (error != null) throw error;
			return value;
		}
		static Object site(MethodHandle boot, Object... args) {
			try {
				Object found = boot.invokeWithArguments(args);
				if (!(found instanceof CallSite)) throw new ClassCastException();
				// args[2] is the requested MethodType; a wrong target type or a non-CallSite
				// result is wrapped as BootstrapMethodError, while Errors pass through unwrapped.
				if (!((CallSite)found).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
				return found;
			} catch (Error e) { throw e; }
			  catch (Throwable t) { throw new BootstrapMethodError(t); }
		}
		static Object constant(MethodHandle boot, Object... args) {
			try {
				if (boot.type().parameterCount() < 2 || boot.type().parameterType(0) != Lookup.class) throw new BootstrapMethodError();
				MethodHandle idt = MethodHandles.identity((Class<?>)args[2]);
				return idt.invoke(boot.invokeWithArguments(args));
			} catch (Error e) { throw e; }
			  catch (Throwable t) { throw new BootstrapMethodError(t); }
		}
		/**
		 * Converts a reflective failure to a LinkageError: a LinkageError cause is returned
		 * directly, IllegalAccessException, NoSuchMethodException and NoSuchFieldException map to
		 * their Error forms, and anything else becomes IncompatibleClassChangeError.
		 */
		static LinkageError failure(ReflectiveOperationException ex) {
			if (ex.getCause() instanceof LinkageError) return (LinkageError)ex.getCause();
			LinkageError error = new IncompatibleClassChangeError(ex.getMessage());
			if (ex instanceof IllegalAccessException) error = new IllegalAccessError(ex.getMessage());
			if (ex instanceof NoSuchMethodException) error = new NoSuchMethodError(ex.getMessage());
			if (ex instanceof NoSuchFieldException) error = new NoSuchFieldError(ex.getMessage());
			// The cause is the exception's own cause when present, otherwise the exception itself.
			error.initCause(ex.getCause() != null ? ex.getCause() : ex);
			return error;
		}
		/**
		 * Same throw-as-is trick as rethrow.
		 */
		static <T extends Throwable> RuntimeException pass(Throwable arg) throws T { throw (T)arg; }
	}
	
	/*
	 * Derives the seed, then decrypts the string table with a DES key
	 * taken from it.
	 */
	static {
		// store the seed we're using for the current run
		seed = Bootstrap3.
			create(0x8b2452c4d50b9015L ^ 0x48d928d6d97c5b74L, 0xe835bcee8166992aL ^ 0x66a9347f312bf002L, MethodHandles.lookup().lookupClass()).
				scale(0x6b6c195ac2058705L ^ 0x6b6ccfc4f9a27640L);
		// init our runtime cipher cache
		cipherByThread = new HashMap(13);
		// Two DES layers are used: this block decrypts packed chunks with a key from the seed, and
		// each decoded result is itself ciphertext that decryptString decrypts again.
		try {
			long key = seed ^ (0x12c0f46ea8be5f29L ^ 0x12c0a7cdcfdb4939L);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			byte[] keyBytes = new byte[8];
			// Key bytes follow the same big-endian layout as in decryptString.
			keyBytes[0] = (byte)(key >>> 56);
			for (int i = 1; i < 8; ++i) {
				keyBytes[i] = (byte)(key << (i * 8) >>> 56);
			}
			// One cipher serves all chunks because doFinal returns it to its initialized state for
			// the next.
			cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
			// Nine slots must match the total chunk count of both parts and the size of
			// decryptedCache; a tenth chunk would overflow ssI.
			String[] ssCipherTexts = new String[9];
			int ssI = 0;
			// two packed parts; each starts with a 16 char chunk, every further chunk is preceded by its length
			String packed = "";
			int packedLength = packed.length();
			int chunkLength = 16;
			// position starts at -1 because the loop increments it first, which also steps over
			// each length char.
			int position = -1;
			boolean lastPart = false;
			while (true) {
				++position;
				// With a first chunk of 16 chars at 0..15, position moves to 16; if the char there
				// has value 24, the next pass reads chars 17..40 and position moves to 41.
				String chunk = packed.substring(position, position + chunkLength);
				// Each chunk's bytes are decrypted and decoded, and the interned text becomes the
				// next cipherTexts entry.
				ssCipherTexts[ssI++] = decodeModifiedUtf8(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
				if ((position += chunkLength) < packedLength) {
					chunkLength = packed.charAt(position);
					continue;
				}
				// The end of the second part ends the loop; the end of the first switches to the
				// second part with the chunk length reset to 16.
				if (lastPart) {
					break;
				}
				packed = "";
				packedLength = packed.length();
				chunkLength = 16;
				position = -1;
				lastPart = true;
			}
			cipherTexts = ssCipherTexts;
			// init an instance of the decrypted string cache
			decryptedCache = new String[9];
		} catch (Throwable thrown) {
			// Any failure escapes the initializer unchanged, so the class fails to initialize and
			// no string site can run.
			throw rethrow(thrown);
		}
	}
}
