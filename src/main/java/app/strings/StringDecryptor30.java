/*
 * Supplies a pair of strings for a table entry, chosen by the entry's block-state kind, from
 * strings that are stored encrypted with DES. When the class loads, the static block removes an
 * outer encryption layer with one class-wide key and fills the encoded table. On first use, each
 * string is decrypted again with its own key derived from a 64-bit id, then cached. Calls reach
 * decryptString through method-handle call sites that are linked lazily and held in LinkageCell
 * slots. After the first call, each site is relinked to return its string as a constant.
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

/**
 * Each instance holds only a Parent; all string, cipher and linkage state is static and shared by
 * every instance.
 */
class StringDecryptor30 extends AbstractMapper {

	/**
	 * Keyed by boxed Thread id; each value is an Object[3] of Cipher, SecretKeyFactory and an
	 * all-zero IV, reused because a Cipher is reinitialised on every decryption.
	 */
	private static final Map threadState = new HashMap(13);
	private static final String[] encoded, decoded;

	/**
	 * Runs before the static block because static initializers execute in text order, so the block
	 * can read it; every string id in the block and in createEntry is XORed with it.
	 */
	private static final long SHARED_ID_0 = Bootstrap3.create(0x2e7508d5c69706caL ^ 0x338f10530dee26c6L,
			0xc6ef8db1dfa6528aL ^ 0x51864ba56283d127L, MethodHandles.lookup().lookupClass())
			.scale(0x4d6b65e019eaa1e9L ^ 0x4d6bba8eda3c0762L);

	/**
	 * When true, each guarded check below throws a NullPointerException (via throw null); while
	 * false, the checks do nothing.
	 */
	public static boolean assertionsDisabled;

	/**
	 * Maps a call-site id and a 64-bit string id to one of nine slots, decrypts that slot's entry
	 * from encoded once, and returns the cached plaintext from decoded on later calls; any failure
	 * is rethrown unchecked.
	 */
	private static String decryptString(int siteId, long encStringId) {
		try {
			int mixin = (int) (encStringId & 0x7FFF);
			// Only the low 15 bits of the id take part, e.g. siteId 0x19F0 and mixin 0x0005 give
			// 0x0002 ^ 0x0005 = slot 7; the result must fall in 0..8.
			int encStringIndex = siteId ^ mixin ^ 0x19F2;

			if (decoded[encStringIndex] == null) {
				/* These objects are identical for every decryptString call on the same thread,
				 * so they are cached per thread and reused.
				 */
				Object[] arr;
				try {
					Long threadID = Thread.currentThread().getId();
					arr = ((Object[]) threadState.get(threadID));

					if (arr == null) {
						arr = new Object[3];
						arr[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						arr[1] = SecretKeyFactory.getInstance("DES");
						arr[2] = new IvParameterSpec(new byte[8]);
						threadState.put(threadID, arr);
					}
				} catch (Exception e) {
					// Wrapping keeps a missing-algorithm failure from getInstance unchecked.
					throw new RuntimeException("", e);
				}

				// The DES key is the big-endian byte form of the 64-bit id
				byte[] bArr = new byte[8];
				bArr[0] = (byte) (encStringId >>> 56);
				for (int i = 1; i < 8; i++) {
					// Shifting left by i*8, then unsigned right by 56, isolates byte i; for id
					// 0x0102030405060708 the key is 01 02 03 04 05 06 07 08.
					bArr[i] = (byte) (encStringId << i * 8 >>> 56);
					if (assertionsDisabled) {
						throw null;
					}
				}
				DESKeySpec dks = new DESKeySpec(bArr);
				// DES ignores the low parity bit of each key byte, so ids that differ only in
				// those bits yield the same key.
				SecretKey key = ((SecretKeyFactory) arr[1]).generateSecret(dks);
				((Cipher) arr[0]).init(Cipher.DECRYPT_MODE, key, (IvParameterSpec) arr[2]);

				// ISO-8859-1 maps each char 0–255 to exactly one byte, so the stored string turns
				// back into the exact ciphertext bytes.
				byte[] encryptedBytes = encoded[encStringIndex].getBytes("ISO-8859-1");

				// doFinal strips the PKCS5 padding before the plaintext bytes are decoded.
				decoded[encStringIndex] = decodeModifiedUtf8(((Cipher) arr[0]).doFinal(encryptedBytes));
			}

			return decoded[encStringIndex];
		}
		catch(Throwable t) {
			// Lets checked exceptions escape a method that declares none.
			throw sneakyThrow(t);
		}
	}

	/**
	 * Removes the outer encryption layer once, at class load, with one key. The results become
	 * encoded, and decoded starts all null and is filled slot by slot by decryptString.
	 */
	static
	{
		try {
			// The key is derived from this id in the same big-endian way as in decryptString.
			long targetId = 0x4b64bf6413340ef0L ^ 0x4b6482773288d10dL ^ SHARED_ID_0;
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");

			byte[] bArr = new byte[8];
			bArr[0] = (byte) (targetId >>> 56);
			for (int i = 1; i < 8; i++) {
				bArr[i] = (byte) (targetId << i * 8 >>> 56);
				if (assertionsDisabled) {
					throw null;
				}
			}
			DESKeySpec dks = new DESKeySpec(bArr);
			SecretKey key = skf.generateSecret(dks);
			cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(new byte[8]));
			// Nine slots; this must equal decoded's length and cover every index decryptString can
			// compute.
			String[] strs = new String[9];
			int count = 0;
			String StringHandler = "" ;
			int length = StringHandler.length();
			int encryptedLenth = 8;
			int position = -1;
			// The encrypted strings are stored in two parts, each a run of length-prefixed chunks
			boolean secondPart = false;
			while (true) {
				position++;
				String encryptedString = StringHandler.substring(position, position + encryptedLenth);
				if (assertionsDisabled) {
					throw null;
				}
				// intern() makes equal plaintexts share one String instance.
				String plainText =  decodeModifiedUtf8(cipher.doFinal(encryptedString.getBytes("ISO-8859-1"))).intern();
				strs[count++] = plainText;
				// If data remains, the char at the new position is the next chunk's length;
				// otherwise this run has ended.
				if ((position += encryptedLenth) < length) {
					encryptedLenth = StringHandler.charAt(position);
					if (assertionsDisabled) {
						throw null;
					}
					continue;
				}
				// The first run's end switches to the second run, whose first chunk is 32 chars;
				// the second run's end leaves the loop.
				if (secondPart) {
					break;
				}
				secondPart = true;
				StringHandler = "";
				length = StringHandler.length();
				encryptedLenth = 32;
				position = -1;
			}
			// Entries here still carry the inner per-string layer that decryptString removes.
			encoded = strs;
			decoded = new String[9];
			if (assertionsDisabled) {
				throw null;
			}
		}
		catch(Throwable t) {
			throw sneakyThrow(t);
		}
	}



	/**
	 * Decodes modified UTF-8 bytes. Bytes below 0xC0 map directly, lead bytes 0xC0–0xDF take one
	 * continuation byte, and higher leads take two. For example, C3 A9 gives (3<<6)|0x29 = U+00E9,
	 * and E2 82 AC gives (2<<12)|(2<<6)|0x2C = U+20AC.
	 */
	private static String decodeModifiedUtf8(byte[] data) {
		int count = 0;
		// Output never has more chars than input bytes, so data.length suffices; count marks how
		// many are used.
		char[] chars = new char[data.length];
		for (int i = 0; i < data.length; i++) {
			int c = 0xFF & data[i];
			if (c < 0xC0) {
				chars[count++] = (char) c;
			} else if (c < 0xE0) {
				chars[count++] = (char) ((c & 0x1F) << (1 * 6)
						| (data[++i] & 0x3F));
			} else if (i < data.length - 2) {
				chars[count++] = (char) ((c & 0xF) << (2 * 6)
						| ((data[++i] & 0x3F) << (1 * 6))
						| (data[++i] & 0x3F));
			}
			if (assertionsDisabled) {
				throw null;
			}
		}
		return new String(chars, 0, count);
	}
	/**
	 * Type erasure lets any Throwable pass as unchecked E; the RuntimeException return type lets
	 * callers write "throw sneakyThrow(t)" to satisfy flow analysis.
	 */
	private static <E extends Throwable> RuntimeException sneakyThrow(Throwable e) throws E { throw (E) e; }

	/**
	 * Returns a MutableCallSite whose first target is the handle from bootstrapConstantHandle,
	 * with lookup, site and name bound and the call arguments gathered into an Object[].
	 */
	private static java.lang.invoke.CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
	    java.lang.invoke.MutableCallSite callSite = new java.lang.invoke.MutableCallSite(type);
	    try {
	      MethodHandle constantBootstrap = bootstrapConstantHandle();
	      // asCollector packs the call's trailing arguments (int and long for decryptType) into
	      // one Object[], matching the last parameter of bootstrapConstantType.
	      MethodHandle collectedConstant = constantBootstrap.asCollector(Object[].class, type.parameterCount());
	      Object lazy = MethodHandles.insertArguments(collectedConstant, 0, new Object[] {
	        lookup,
	        callSite,
	        name
	      });
	      // Adapts the Object return and Object[] inputs to exactly the site's type;
	      // LinkageCell.site rejects a target of any other type.
	      MethodHandle constantHandle = MethodHandles.explicitCastArguments((MethodHandle)lazy, type);
	      callSite.setTarget(constantHandle);
	    }
	    catch (Exception e) {
	      throw new RuntimeException("" + "" + name + "" + type.toString(), e);
	    }
	    if (assertionsDisabled) {
	      throw null;
	    }
	    return callSite;
	  }

	// Decrypts once, then relinks the call site to return the plain string as a constant
	private static Object linkConstant(MethodHandles.Lookup lookup, MutableCallSite callSite, String name, Object[] args) {
	    String value = decryptString(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
	    MethodHandle constantHandle = MethodHandles.constant(String.class, value);
	    Class[] paramArr = new Class[2];
	    paramArr[0] = int.class;
	    paramArr[1] = long.class;
	    // dropArguments makes the constant accept and ignore (int, long), so the site keeps its
	    // (int,long)String type.
	    callSite.setTarget(MethodHandles.dropArguments(constantHandle, 0, paramArr));
	    // The first call returns the value directly; later calls run the constant target and never
	    // reach decryptString.
	    return value;
	  }

	/**
	 * Returns its argument unchanged; createEntry throws the result.
	 */
	private static PayloadException passException(PayloadException e) {
	    return e;
	  }

	/**
	 * Builds one call site on first use, stores it in slot 1, and invokes its current target.
	 * decryptSite1–9 repeat this with slots 3 to 11, so each site caches its own string. A link
	 * failure is stored and rethrown on every later call.
	 */
	private static String decryptSite0(int arg0, long arg1) {
    LinkageCell prior = LinkageCell.cells.get(1);
    if (prior == null) {
      try {
        prior = LinkageCell.keep(1, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
      } catch (LinkageError ex) {
        prior = LinkageCell.keep(1, null, ex);
      }
    }
    try {
      // invokeExact needs the exact (int,long)String type; the String cast supplies the matching
      // return type.
      return (String) ((CallSite) prior.get()).getTarget().invokeExact(arg0, arg1);
    } catch (Throwable ex) {
      throw LinkageCell.pass(ex);
    }
  }

	/**
	 * Slot 2 caches the bootstrap handle that all decryptSite methods share; reflective failures
	 * are turned into LinkageErrors by failure so they can be cached.
	 */
	private static MethodHandle bootstrapHandle() {
    LinkageCell prior = LinkageCell.cells.get(2);
    if (prior == null) {
      try {
        prior = LinkageCell.keep(2, MethodHandles.lookup().findStatic(StringDecryptor30.class, "", bootstrapType()), null);
      } catch (ReflectiveOperationException ex) {
        prior = LinkageCell.keep(2, null, LinkageCell.failure(ex));
      } catch (LinkageError ex) {
        prior = LinkageCell.keep(2, null, ex);
      }
    }
    return (MethodHandle) prior.get();
  }

	private static MethodType bootstrapType() {
    return MethodType.methodType(CallSite.class, new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class });
  }

	private static MethodType decryptType() {
    return MethodType.methodType(String.class, new Class[] { int.class, long.class });
  }

	private static String decryptSite1(int arg0, long arg1) {
    LinkageCell prior = LinkageCell.cells.get(3);
    if (prior == null) {
      try {
        prior = LinkageCell.keep(3, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
      } catch (LinkageError ex) {
        prior = LinkageCell.keep(3, null, ex);
      }
    }
    try {
      return (String) ((CallSite) prior.get()).getTarget().invokeExact(arg0, arg1);
    } catch (Throwable ex) {
      throw LinkageCell.pass(ex);
    }
  }

	private static String decryptSite2(int arg0, long arg1) {
    LinkageCell prior = LinkageCell.cells.get(4);
    if (prior == null) {
      try {
        prior = LinkageCell.keep(4, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
      } catch (LinkageError ex) {
        prior = LinkageCell.keep(4, null, ex);
      }
    }
    try {
      return (String) ((CallSite) prior.get()).getTarget().invokeExact(arg0, arg1);
    } catch (Throwable ex) {
      throw LinkageCell.pass(ex);
    }
  }

	private static String decryptSite3(int arg0, long arg1) {
    LinkageCell prior = LinkageCell.cells.get(5);
    if (prior == null) {
      try {
        prior = LinkageCell.keep(5, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
      } catch (LinkageError ex) {
        prior = LinkageCell.keep(5, null, ex);
      }
    }
    try {
      return (String) ((CallSite) prior.get()).getTarget().invokeExact(arg0, arg1);
    } catch (Throwable ex) {
      throw LinkageCell.pass(ex);
    }
  }

	private static String decryptSite4(int arg0, long arg1) {
    LinkageCell prior = LinkageCell.cells.get(6);
    if (prior == null) {
      try {
        prior = LinkageCell.keep(6, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
      } catch (LinkageError ex) {
        prior = LinkageCell.keep(6, null, ex);
      }
    }
    try {
      return (String) ((CallSite) prior.get()).getTarget().invokeExact(arg0, arg1);
    } catch (Throwable ex) {
      throw LinkageCell.pass(ex);
    }
  }

	private static String decryptSite5(int arg0, long arg1) {
    LinkageCell prior = LinkageCell.cells.get(7);
    if (prior == null) {
      try {
        prior = LinkageCell.keep(7, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
      } catch (LinkageError ex) {
        prior = LinkageCell.keep(7, null, ex);
      }
    }
    try {
      return (String) ((CallSite) prior.get()).getTarget().invokeExact(arg0, arg1);
    } catch (Throwable ex) {
      throw LinkageCell.pass(ex);
    }
  }

	private static String decryptSite6(int arg0, long arg1) {
    LinkageCell prior = LinkageCell.cells.get(8);
    if (prior == null) {
      try {
        prior = LinkageCell.keep(8, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
      } catch (LinkageError ex) {
        prior = LinkageCell.keep(8, null, ex);
      }
    }
    try {
      return (String) ((CallSite) prior.get()).getTarget().invokeExact(arg0, arg1);
    } catch (Throwable ex) {
      throw LinkageCell.pass(ex);
    }
  }

	private static String decryptSite7(int arg0, long arg1) {
    LinkageCell prior = LinkageCell.cells.get(9);
    if (prior == null) {
      try {
        prior = LinkageCell.keep(9, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
      } catch (LinkageError ex) {
        prior = LinkageCell.keep(9, null, ex);
      }
    }
    try {
      return (String) ((CallSite) prior.get()).getTarget().invokeExact(arg0, arg1);
    } catch (Throwable ex) {
      throw LinkageCell.pass(ex);
    }
  }

	/**
	 * Slot 0 caches the handle that bootstrap installs as each site's first target; its type
	 * matches linkConstant's parameters and return.
	 */
	private static MethodHandle bootstrapConstantHandle() {
    LinkageCell prior = LinkageCell.cells.get(0);
    if (prior == null) {
      try {
        prior = LinkageCell.keep(0, MethodHandles.lookup().findStatic(StringDecryptor30.class, "", bootstrapConstantType()), null);
      } catch (ReflectiveOperationException ex) {
        prior = LinkageCell.keep(0, null, LinkageCell.failure(ex));
      } catch (LinkageError ex) {
        prior = LinkageCell.keep(0, null, ex);
      }
    }
    return (MethodHandle) prior.get();
  }

	private static MethodType bootstrapConstantType() {
    return MethodType.methodType(Object.class, new Class[] { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class });
  }

	private static String decryptSite8(int arg0, long arg1) {
    LinkageCell prior = LinkageCell.cells.get(10);
    if (prior == null) {
      try {
        prior = LinkageCell.keep(10, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
      } catch (LinkageError ex) {
        prior = LinkageCell.keep(10, null, ex);
      }
    }
    try {
      return (String) ((CallSite) prior.get()).getTarget().invokeExact(arg0, arg1);
    } catch (Throwable ex) {
      throw LinkageCell.pass(ex);
    }
  }

	private static String decryptSite9(int arg0, long arg1) {
    LinkageCell prior = LinkageCell.cells.get(11);
    if (prior == null) {
      try {
        prior = LinkageCell.keep(11, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
      } catch (LinkageError ex) {
        prior = LinkageCell.keep(11, null, ex);
      }
    }
    try {
      return (String) ((CallSite) prior.get()).getTarget().invokeExact(arg0, arg1);
    } catch (Throwable ex) {
      throw LinkageCell.pass(ex);
    }
  }

	final Parent owner;

	 StringDecryptor30(Parent owner) {
	    this.owner = owner;
	  }

	@Override
	protected Response createEntry(Table table) {
	    // Each pair below passes an XOR-combined site id and a string id mixed with this
	    // per-method value; any change to a constant alters the key or the slot index.
	    long assembleString = 0x7c5f4dd2dc74fca7L ^ 0x7c5f68fa61046996L ^ SHARED_ID_0;
	    OpKind blockState = (OpKind)table.getValue(BlockStateLookup.kind);
	    try {
	    // A null kind throws NullPointerException from the switch; kinds not listed fall to
	    // default.
	    switch (blockState) {
	    case VARIANT:
	      return new Response(

			decryptSite8(-1211023025 ^ -1211008501, 0x947ba2830a536c0dL ^ 0x8eb3522cc02b77cfL ^ assembleString),

			decryptSite9(1073976841 ^ 1073999956, 0x10d3dea3d0b343a0L ^ 0x2a04cca2258a0577L ^ assembleString));
	    case PILLAR_Y:
	      return new Response(

			decryptSite6(443208406 ^ 443189049, 0xc7f8ad2f948bfec9L ^ 0xe6e645a101160ba9L ^ assembleString),

			decryptSite7(-1890757300 ^ -1890755364, 0x35c14d99bb555a6dL ^ 0x711b4b2c612ef371L ^ assembleString));
	    case PILLAR_X:
	      return new Response(

			decryptSite4(2118450267 ^ 2118424620, 0x692422baf0246eedL ^ 0x7dc79bbe41932a13L ^ assembleString),

			decryptSite5(1109336063 ^ 1109356094, 0xd004752984c333dcL ^ 0xe71d2287bb046295L ^ assembleString));
	    case PILLAR_Z:
	      return new Response(

			decryptSite2(-620350531 ^ -620341302, 0x1c18d8a294901261L ^ 0x8fb61a62527569fL ^ assembleString),

			decryptSite3(-575327253 ^ -575308275, 0x57f6236d5e1ad228L ^ 0x6b990568b2b03f43L ^ assembleString));
	    default:
	      return new Response(

			decryptSite0(-969962410 ^ -969944813, 0x3fc0a2f4ccb36d47L ^ 0x5b0307d61a45908cL ^ assembleString),

			decryptSite1(-1056747014 ^ -1056757286, 0x162358109a54c545L ^ 0x4319aa4a378d1deeL ^ assembleString));
	    }
	    } catch (PayloadException e) {
	      throw passException(e);
	    }
	  }

	/**
	 * Write-once holder for a linked value or the LinkageError raised while linking it.
	 */
	private static final class LinkageCell
	  {
	    /**
	     * Twelve slots: 0 and 2 hold bootstrap handles; 1 and 3–11 hold call sites.
	     */
	    static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray<>(12);
	    final Object value;
	    final LinkageError error;

	    LinkageCell(Object value, LinkageError error)
	    {
	      this.value = value;
	      this.error = error;
	    }

	    static LinkageCell keep(int id, Object value, LinkageError error)
	    {
	      // compareAndSet keeps only the first cell stored, so racing threads all end up with the
	      // same site or error.
	      cells.compareAndSet(id, null, new LinkageCell(value, error));
	      return cells.get(id);
	    }

	    /**
	     * A stored error is rethrown on every access, so failed linking is never retried.
	     */
	    Object get() { if (this.error != null) throw this.error;
	      return this.value; }

	    /**
	     * Invokes a bootstrap method and checks its result; an Error passes through, and any other
	     * Throwable becomes a BootstrapMethodError.
	     */
	    static Object site(MethodHandle bootstrap, Object... args) {
	      try {
	        Object made = bootstrap.invokeWithArguments(args);
	        if (!(made instanceof CallSite)) { throw new ClassCastException();
	        }
	        // args[2] is the caller's expected MethodType; a mismatch here would otherwise fail
	        // later at invokeExact.
	        if (!((CallSite)made).getTarget().type().equals(args[2])) { throw new WrongMethodTypeException();
	        }
	        return made;
	      } catch (Error error) {
	        throw error;
	      } catch (Throwable thrown) {
	        throw new BootstrapMethodError(thrown);
	      }
	    }

	    /**
	     * Requires a bootstrap with at least two parameters whose first is a Lookup, then passes
	     * its result through an identity handle of the class in args[2].
	     */
	    static Object constant(MethodHandle bootstrap, Object... args)
	    {
	      try {
	        if ((bootstrap.type().parameterCount() < 2) || (bootstrap.type().parameterType(0) != MethodHandles.Lookup.class))
	        {
	          throw new BootstrapMethodError();
	        }

	        return MethodHandles.identity((Class<?>)args[2]).invoke(bootstrap.invokeWithArguments(args));
	      }
	      catch (Error error) {
	        throw error;
	      } catch (Throwable thrown) {
	        throw new BootstrapMethodError(thrown);
	      }
	    }

	    /**
	     * Returns a LinkageError cause directly; otherwise it maps the reflective exception to the
	     * matching error subclass, defaulting to IncompatibleClassChangeError.
	     */
	    static LinkageError failure(ReflectiveOperationException ex)
	    {
	      if ((ex.getCause() instanceof LinkageError)) return (LinkageError)ex.getCause();
	      LinkageError error = new IncompatibleClassChangeError(ex.getMessage());
	      if ((ex instanceof IllegalAccessException)) error = new IllegalAccessError(ex.getMessage());
	      if ((ex instanceof NoSuchMethodException)) error = new NoSuchMethodError(ex.getMessage());
	      if ((ex instanceof NoSuchFieldException)) error = new NoSuchFieldError(ex.getMessage());
	      // Chains the original cause, or the exception itself when it has none.
	      error.initCause(ex.getCause() == null ? ex : ex.getCause());
	      return error; }

	    /**
	     * Rethrows any Throwable unchecked, as sneakyThrow does.
	     */
	    static <E extends Throwable> RuntimeException pass(Throwable ex) throws E {
	      throw (E) ex; } }
}
