/*
 * Registers two-way crafting recipes between each storage block and nine of its item, plus gold
 * nuggets and ingots, with the three pattern rows of each 3x3 recipe supplied as strings decrypted
 * at runtime. Class initialization derives `key`, builds a DES cipher from it and fills
 * `encrypted`; `decryptString` later decrypts one entry with a per-call key and caches it in
 * `decoded`. Each `decryptSiteN` helper links a call site once through a bootstrap handle held in
 * a `CallSiteHolder` slot, then invokes its target with (site, state). `createCallSite` and
 * `resolveConstant` let a site decrypt on first use and then rebind itself to the resulting
 * constant.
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

public class StringDecoder15 {
	
	/**
	 * Each row holds a `Block` at index 0 and an `ItemStack` of nine at index 1;
	 * `registerHandlers` casts by position, so rows must keep that order.
	 */
	private Object[][] bindings;
	
	public StringDecoder15() {
		// Lapis takes its dye damage from `BitMasks.BLUE`, and coal passes metadata 0 explicitly.
		bindings = new Object[][] { new Object[] { Blocks.goldBlock, new ItemStack(Items.goldIngot, 9) }, new Object[] { Blocks.ironBlock, new ItemStack(Items.ironIngot, 9) }, new Object[] { Blocks.diamondBlock, new ItemStack(Items.diamond, 9) }, new Object[] { Blocks.emeraldBlock, new ItemStack(Items.emerald, 9) }, new Object[] { Blocks.lapisBlock, new ItemStack(Items.dye, 9, BitMasks.BLUE.getDyeDamage()) }, new Object[] { Blocks.redstoneBlock, new ItemStack(Items.redstone, 9) }, new Object[] { Blocks.coalBlock, new ItemStack(Items.coal, 9, 0) }, new Object[] { Blocks.hayBlock, new ItemStack(Items.wheat, 9) }, new Object[] { Blocks.slimeBlock, new ItemStack(Items.slimeBall, 9) } };
	}
	
	public void registerHandlers(ActionRegistry registry) {
		// Every state argument below is XORed with this seed, so the values reaching
		// `decryptString` depend on `key`.
		long seed = key ^ (0x93ea4c060f4577e4L ^ 0x93ea4d524a474736L);
		for (Object[] binding : bindings) {
			Block product = (Block) binding[0];
			ItemStack stack = (ItemStack) binding[1];
			ItemStack o = new ItemStack(product);
			// Block from nine items: three pattern rows, then '#' mapped to the item stack.
			registry.addRecipe(o, decryptSite0(-671974262 ^ -672002833, 0x79f9510e981f2d22L ^ 0x7c09de78867ec0cdL ^ seed), decryptSite1(-1637972064 ^ -1637968363, 0x3c48dd7997c3590L ^ 0x4b3ace8f9d13b9aeL ^ seed), decryptSite2(-1759782025 ^ -1759786302, 0x22667a717fa1e2fL ^ 0x4ad824ff13959211L ^ seed), '#', stack);
			// Reverse recipe: a single '#' slot holding the block gives back the stack of nine.
			registry.addRecipe(stack, "#", '#', product);
		}
		ItemStack o = new ItemStack(Items.goldIngot);
		// Same three-row pattern turns gold nuggets into one ingot; the next line reverses it into
		// nine nuggets.
		registry.addRecipe(o, decryptSite3(-991045203 ^ -991049704, 0xa0660a1dca94b5a2L ^ 0xe8984945cefb399cL ^ seed), decryptSite4(1506928905 ^ 1506932924, 0x9da0388def3ee708L ^ 0xd55e7bd5eb516b36L ^ seed), decryptSite5(1209943935 ^ 1209947850, 0x4b5f7f90ff3d3a72L ^ 0x3a13cc8fb52b64cL ^ seed), '#', Items.goldNugget);
		registry.addRecipe(new ItemStack(Items.goldNugget, 9), "#", '#', Items.goldIngot);
	}


	// -------------------- STRINGS --------------------
	private static String decryptString(int site, long keySeed) {
		try {
			// Only the low 15 bits of keySeed affect the index, and it must land in 0..1 because
			// both arrays have length 2; any other value throws, and the exception is rethrown
			// below.
			int index = site ^ (int) (keySeed & 0x7fff) ^ 0x26d3;
			// Decryption runs once per index; if two threads race here, both decrypt and the later
			// write simply replaces the earlier one.
			if (decoded[index] == null) {
				Object[] cached;
				try {
					// one cipher set per thread
					Long threadId = Thread.currentThread().getId();
					cached = (Object[]) decrypters.get(threadId);
					if (cached == null) {
						// Slot layout: [0] cipher, [1] key factory, [2] all-zero IV, reused for
						// every later call on this thread.
						cached = new Object[3];
						cached[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						cached[1] = SecretKeyFactory.getInstance("DES");
						cached[2] = new IvParameterSpec(new byte[8]);
						decrypters.put(threadId, cached);
					}
				} catch (Exception e) {
					// Any provider lookup failure is wrapped unchecked with an empty message.
					throw new RuntimeException("", e);
				}
				byte[] keybytes = new byte[8];
				for (int i = 0; i < keybytes.length; i++) {
					// Bytes go most significant first: keySeed 0x0102030405060708 yields bytes 01,
					// 02, … 08.
					keybytes[i] = (byte) (keySeed << (8 * i) >>> 56);
				}
				SecretKey secret = ((SecretKeyFactory) cached[1]).generateSecret(new DESKeySpec(keybytes));
				((Cipher) cached[0]).init(Cipher.DECRYPT_MODE, secret, (IvParameterSpec) cached[2]);
				// ISO-8859-1 maps each char 0–255 to exactly one byte, so the stored string
				// carries the raw ciphertext.
				byte[] bytes = encrypted[index].getBytes("ISO-8859-1");
				decoded[index] = decodeChars(((Cipher) cached[0]).doFinal(bytes));
			}
			return decoded[index];
		} catch (Throwable ex) {
			// Checked exceptions such as cipher failures propagate unwrapped through `rethrow`.
			throw rethrow(ex);
		}
	}
	/**
	 * Thread id to cached cipher triple; a plain map, filled only inside `decryptString`.
	 */
	private static final Map decrypters;
	private static final String[] encrypted;
	private static final String[] decoded;
	/**
	 * Declared before the static block, so it is initialized first; that block reads `key`, and
	 * moving this field below the block would make it see 0.
	 */
	private static final long key = Bootstrap3.create(0x1af73822a9c2a69fL ^ 0x57a7269e2cf8a4b8L, 0xbf59c3e98ef2c992L ^ 0xaa2a48e15b2633b1L, MethodHandles.lookup().lookupClass()).scale(0xf5ee9518ec372ba3L ^ 0xf5ee526b49b44317L);
	static {
		try {
			decrypters = new HashMap(13);
			long keyData = key ^ (0xe0f970b0e3c68042L ^ 0xe0f947ac342ee6afL);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			int mode = Cipher.DECRYPT_MODE;
			SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
			// key bytes are the long's bytes, most significant first
			byte[] keybytes = new byte[8];
			for (int i = 0; i < keybytes.length; i++) {
				keybytes[i] = (byte) (keyData << (8 * i) >>> 56);
			}
			cipher.init(mode, skf.generateSecret(new DESKeySpec(keybytes)), new IvParameterSpec(new byte[8]));
			// The array size must match `decoded` and the index range computed in `decryptString`.
			String[] strings = new String[2];
			int writeLoc = 0;
			String block = "";
			int length = block.length();
			// the first chunk is 16 chars long, every later length is read from the char after a chunk
			int chunk = 16;
			int pos = -1;
			while (true) {
				pos++;
				// `pos` is bumped before each read, which skips the length char: the first chunk
				// covers 0..15, the length is read at 16, and the next chunk starts at 17.
				byte[] enc = block.substring(pos, pos + chunk).getBytes("ISO-8859-1");
				// Interning gives each decoded string a single shared instance.
				String dec = decodeChars(cipher.doFinal(enc)).intern();
				strings[writeLoc++] = dec;
				if ((pos += chunk) >= length) {
					break;
				}
				chunk = block.charAt(pos);
			}
			encrypted = strings;
			decoded = new String[2];
		} catch (Throwable ex) {
			throw rethrow(ex);
		}
	}
	// UTF-8-like decoding in which every byte below 0xC0 stands for itself
	private static String decodeChars(byte[] bytes) {
		int b;
		int byte2;
		int byte1;
		int i = 0;
		int j;
		char[] chars = new char[j = bytes.length];
		for (int k = 0; k < j; k++) {
			b = bytes[k] & 0xff;
			if (b < 192)
				chars[i++] = (char) b;
			else if ((b >> 4) < 14) {
				byte1 = bytes[k] & 255;
				chars[i++] = (char) (((byte1 & 0x1F) << 6) | (bytes[++k] & 0x3F));
			} else if (k < j - 2) {
				byte2 = bytes[++k] & 0xff;
				byte1 = bytes[++k] & 0xff;
				chars[i++] = (char) (((b & 0x0F) << 12) | ((byte2 & 0x3F) << 6) | ((byte1 & 0x3F)));
			}
		}
		return new String(chars, 0, i);
	}
	/**
	 * `T` is inferred as an unchecked type at each call, so any throwable passes the compiler; the
	 * return type lets callers write `throw rethrow(ex)`.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T { throw (T) t; }
	/**
	 * The site's first target collects all call arguments into an `Object[]` and calls the
	 * resolver handle with lookup, this site and name prepended; `explicitCastArguments` adapts it
	 * back to `methodType`.
	 */
	private static CallSite createCallSite(MethodHandles.Lookup lookup, String name, MethodType methodType) {
		MutableCallSite callSite = new MutableCallSite(methodType);
		try {
			 MethodHandle dynamicInvoker = resolverHandle().asCollector(Object[].class, methodType.parameterCount());
			 MethodHandle fallback = MethodHandles.insertArguments(dynamicInvoker, 0, new Object[] {lookup, callSite, name});
			 callSite.setTarget(MethodHandles.explicitCastArguments(fallback, methodType));
		} catch (Exception e) {
			throw new RuntimeException("" + " : " + name + " : " + methodType.toString(), e);
		}
		return callSite;
	}
	// decrypts on first call, then binds the call site to the decrypted constant
	private static Object resolveConstant(MethodHandles.Lookup lookup, MutableCallSite callSite, String name, Object[] args) {
		String s = decryptString(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
		MethodHandle constant = MethodHandles.constant(String.class, s);
		// Dropping the leading (int, long) keeps the constant handle's type equal to the site's
		// type, which `MutableCallSite.setTarget` requires.
		constant = MethodHandles.dropArguments(constant, 0, new Class[]{int.class, long.class});
		callSite.setTarget(constant);
		return s;
	}
	/**
	 * Slot 0 caches either the handle or the linkage failure, so a failed lookup is rethrown on
	 * each later call rather than retried.
	 */
	private static MethodHandle resolverHandle() {
		CallSiteHolder res = CallSiteHolder.array.get(0);
		if (res == null) {
			try {
				MethodHandles.Lookup lookup = MethodHandles.lookup();
				res = CallSiteHolder.register(0, lookup.findStatic(StringDecoder15.class, "", resolverType()), null);
			} catch (ReflectiveOperationException e) {
				res = CallSiteHolder.register(0, null, CallSiteHolder.toError(e));
			} catch (LinkageError e) {
				res = CallSiteHolder.register(0, null, e);
			}
		}
		return (MethodHandle) res.getTarget();
	}
	/**
	 * Object(Lookup, MutableCallSite, String, Object[]), the same shape as `resolveConstant`.
	 */
	private static MethodType resolverType() {
		Class[] params = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
		return MethodType.methodType(Object.class, params);
	}
	// lazily linked handles and call sites, one slot each
	private static final class CallSiteHolder {
		/**
		 * Slot 0 holds the resolver handle, slot 2 the bootstrap handle, and slots 1 and 3–7 one
		 * site each for `decryptSite0` to `decryptSite5`.
		 */
		static final AtomicReferenceArray<CallSiteHolder> array = new AtomicReferenceArray<CallSiteHolder>(8);
		final Object target;
		final LinkageError error;
		CallSiteHolder(Object target, LinkageError error) {
			this.target = target;
			this.error = error;
		}
		static CallSiteHolder register(int site, Object target, LinkageError error) {
			// The first holder stored wins; a thread that loses the race gets the winner back from
			// `get`.
			array.compareAndSet(site, null, new CallSiteHolder(target, error));
			return array.get(site);
		}
		Object getTarget() {
			if (error != null) throw error;
			return target;
		}
		/**
		 * Args are (lookup, name, type); the result must be a `CallSite` whose target type equals
		 * args[2]. Errors pass through, and any other throwable becomes a `BootstrapMethodError`.
		 */
		static Object site(MethodHandle bootstrapMethod, Object... args) {
			try {
				Object result = bootstrapMethod.invokeWithArguments(args);
				if (!(result instanceof CallSite)) {throw new ClassCastException();}
				if (!((CallSite) result).getTarget().type().equals(args[2])) {throw new WrongMethodTypeException();}
				return result;
			} catch(Error e) {throw e; } catch(Throwable t) {throw new BootstrapMethodError(t);}
		}
		static Object constantBootstrap(MethodHandle bootstrap, Object... args) {
			try {
				// check if it is declared correctly
				if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
				return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
			} catch (Error e) {throw e; } catch(Throwable t) {throw new BootstrapMethodError(t);}
		}
		/**
		 * A `LinkageError` cause is returned as is. Otherwise the exception maps to the matching
		 * `Error` subclass, defaulting to `IncompatibleClassChangeError`, with the original cause,
		 * or the exception itself, attached.
		 */
		static LinkageError toError(ReflectiveOperationException src) {
			Throwable caused = src.getCause();
			if (caused instanceof LinkageError) {
				return (LinkageError) src.getCause();
			}
			LinkageError res = new IncompatibleClassChangeError(src.getMessage());
			if (src instanceof IllegalAccessException) res = new IllegalAccessError(src.getMessage());
			if (src instanceof NoSuchMethodException) res = new NoSuchMethodError(src.getMessage());
			if (src instanceof NoSuchFieldException) res = new NoSuchFieldError(src.getMessage());
			Throwable caused1 = src.getCause();
			res.initCause(caused1 == null ? src : src.getCause());
			return res;
		}
		static <T extends Throwable> RuntimeException pass(Throwable t) throws T { throw (T) t; }
	}
	/**
	 * Same caching pattern as `resolverHandle`, using slot 2.
	 */
	private static MethodHandle bootstrapHandle() {
		CallSiteHolder res = CallSiteHolder.array.get(2);
		if (res == null) {
			try {
				MethodHandles.Lookup lookup = MethodHandles.lookup();
				res = CallSiteHolder.register(2, lookup.findStatic(StringDecoder15.class, "", bootstrapType()), null);
			} catch (ReflectiveOperationException e) {
				res = CallSiteHolder.register(2, null, CallSiteHolder.toError(e));
			} catch (LinkageError e) {
				res = CallSiteHolder.register(2, null, e);
			}
		}
		return (MethodHandle) res.getTarget();
	}
	/**
	 * CallSite(Lookup, String, MethodType), the shape of `createCallSite`.
	 */
	private static MethodType bootstrapType() {
		Class[] params = {MethodHandles.Lookup.class, String.class, MethodType.class};
		return MethodType.methodType(CallSite.class, params);
	}
	/**
	 * String(int, long) must match the `invokeExact` calls in the `decryptSiteN` helpers exactly,
	 * including the `String` cast and the primitive argument types.
	 */
	private static MethodType siteType() {
		Class[] params = {int.class, long.class};
		return MethodType.methodType(String.class, params);
	}

	/**
	 * Slot 1 holds the linked site; a bootstrap failure is stored there and rethrown on every call
	 * through `getTarget`.
	 */
	private static String decryptSite0(int site, long state) {
		CallSiteHolder res = CallSiteHolder.array.get(1);
		if (res == null) {
			try {
				res = CallSiteHolder.register(1, CallSiteHolder.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError e) {
				res = CallSiteHolder.register(1, null, e);
			}
		}
		try {
			return (String) ((CallSite) res.getTarget()).getTarget().invokeExact(site, state);
		} catch (Throwable t) {
			throw CallSiteHolder.pass(t);
		}
	}
	/**
	 * Same as `decryptSite0`, using slot 3.
	 */
	private static String decryptSite1(int site, long state) {
		CallSiteHolder res = CallSiteHolder.array.get(3);
		if (res == null) {
			try {
				res = CallSiteHolder.register(3, CallSiteHolder.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError e) {
				res = CallSiteHolder.register(3, null, e);
			}
		}
		try {
			return (String) ((CallSite) res.getTarget()).getTarget().invokeExact(site, state);
		} catch (Throwable t) {
			throw CallSiteHolder.pass(t);
		}
	}
	/**
	 * Same as `decryptSite0`, using slot 4.
	 */
	private static String decryptSite2(int site, long state) {
		CallSiteHolder res = CallSiteHolder.array.get(4);
		if (res == null) {
			try {
				res = CallSiteHolder.register(4, CallSiteHolder.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError e) {
				res = CallSiteHolder.register(4, null, e);
			}
		}
		try {
			return (String) ((CallSite) res.getTarget()).getTarget().invokeExact(site, state);
		} catch (Throwable t) {
			throw CallSiteHolder.pass(t);
		}
	}
	/**
	 * Same as `decryptSite0`, using slot 5.
	 */
	private static String decryptSite3(int site, long state) {
		CallSiteHolder res = CallSiteHolder.array.get(5);
		if (res == null) {
			try {
				res = CallSiteHolder.register(5, CallSiteHolder.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError e) {
				res = CallSiteHolder.register(5, null, e);
			}
		}
		try {
			return (String) ((CallSite) res.getTarget()).getTarget().invokeExact(site, state);
		} catch (Throwable t) {
			throw CallSiteHolder.pass(t);
		}
	}
	/**
	 * Same as `decryptSite0`, using slot 6.
	 */
	private static String decryptSite4(int site, long state) {
		CallSiteHolder res = CallSiteHolder.array.get(6);
		if (res == null) {
			try {
				res = CallSiteHolder.register(6, CallSiteHolder.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError e) {
				res = CallSiteHolder.register(6, null, e);
			}
		}
		try {
			return (String) ((CallSite) res.getTarget()).getTarget().invokeExact(site, state);
		} catch (Throwable t) {
			throw CallSiteHolder.pass(t);
		}
	}
	/**
	 * Same as `decryptSite0`, using slot 7.
	 */
	private static String decryptSite5(int site, long state) {
		CallSiteHolder res = CallSiteHolder.array.get(7);
		if (res == null) {
			try {
				res = CallSiteHolder.register(7, CallSiteHolder.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError e) {
				res = CallSiteHolder.register(7, null, e);
			}
		}
		try {
			return (String) ((CallSite) res.getTarget()).getTarget().invokeExact(site, state);
		} catch (Throwable t) {
			throw CallSiteHolder.pass(t);
		}
	}
}
