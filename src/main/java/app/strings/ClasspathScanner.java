/*
 * Lists resource names from resource packs, keeping only names that start with one of the given
 * prefixes and end with one of the given suffixes. Every public entry point ends in scanSource,
 * which picks a strategy by pack type: loader packs test a caller-supplied name list, and
 * file-backed packs walk a directory tree or a zip archive. Walked paths must begin with a root
 * string; that root is cut off before filtering. The root comes from a two-slot table of DES
 * ciphertexts built in the static initializer from seed, decrypted lazily through method-handle
 * call sites, with each link kept in a CallSiteLinkage cell.
 */
package app.strings;

import java.io.File;
import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ClasspathScanner {
	
	/**
	 * Wraps the single prefix and suffix into one-element arrays and scans every configured pack.
	 */
	public static String[] scanNames(final String folderName, final String extensionName) {
		return scanClasspath(
	         new String[]{folderName}, new String[]{extensionName});
	}
	
	/**
	 * The names array is read only for FileResourceLoader packs; file-backed packs ignore it.
	 */
	public static String[] scanSourceSingle(final ResourcePack resourcePack, final String prefixName, final String suffixName, final String[] names) {
	   return scanSource(resourcePack, 
	         new String[]{prefixName}, new String[]{suffixName}, names);
	}
	
	/**
	 * Passing null names means FileResourceLoader packs contribute an empty array here.
	 */
	public static String[] scanSourceFiltered(final ResourcePack resourcePack, final String[] prefixNames, final String[] suffixNames) {
	   return scanSource(resourcePack, prefixNames, suffixNames, (String[]) null);
	}
	
	/**
	 * Packs of neither type give an empty array. So does a FileAssetSource whose root is null or
	 * is neither a directory nor a regular file, for example a path that does not exist.
	 */
	public static String[] scanSource(final ResourcePack resourcePack, final String[] prefixNames, final String[] suffixNames, final String[] names) {
		if (resourcePack instanceof FileResourceLoader) {
			return filterEntries(resourcePack, names);
		}
		if (resourcePack instanceof FileAssetSource) {
			File file = ((FileAssetSource) resourcePack).root;
			return file == null ? new String[0] : file.isDirectory() ? scanDirectory(file, "", prefixNames, suffixNames) : file.isFile() ? scanJarFile(file, prefixNames, suffixNames) : new String[0];
		}
		return new String[0];
	}

	/**
	 * Keeps the given names, in input order and with duplicates kept, for which the pack reports a
	 * resource. A null list gives an empty array and not all names.
	 */
	private static String[] filterEntries(final ResourcePack resourcePack, final String[] names) {
		if (names == null) {
			return new String[]{};
		}
		final ArrayList result = new ArrayList();
		for (final String name : names) {
			if (resourcePack.hasResource(new ResourceIdentifier(name))) {
            result.add(name);
         }
		}
		return (String[]) result.toArray(new String[result.size()]);
	}

	/**
	 * The LinkedHashSet drops names repeated across packs but keeps first-seen order: packs giving
	 * [a, b] and [b, c] yield [a, b, c].
	 */
	public static String[] scanClasspath(final String[] prefixNames, final String[] suffixNames) {
		LinkedHashSet result = new LinkedHashSet();
		ResourcePack[] builtInPacks = Config.getResourcePacks();
		for (ResourcePack builtInPack : builtInPacks) {
         result.addAll(Arrays.asList(scanSource(builtInPack, prefixNames, suffixNames, (String[]) null)));
      }
		return (String[]) result.toArray(new String[result.size()]);
	}

	/**
	 * At most one char comes out per input byte, so a char array of data.length always fits; only
	 * the first idx chars form the result. Example: bytes C3 A9 give b = 195, which takes the
	 * two-byte branch: (195 & 31) << 6 = 192, then 192 | (0xA9 & 63) = 192 | 41 = 233.
	 */
	private static String decodeModifiedUtf8(byte[] data) {
		int idx = 0;
		char[] ca = new char[data.length];
		int byteCount = data.length;
		int count = 0;
		while (count < byteCount) {
			// Bytes below 0xC0 are taken as single characters.
			int b = ((int) 0xff) & data[count];
			if (b < 192) {
				ca[idx++] = (char) b;
			} else if (b < 224) {
				// Two-byte sequence: five bits from the lead byte, six from the next one.
				char c = (char) ((b & 31) << 6);
				count++;
				c |= (char) (data[count] & 63);
				ca[idx++] = c;
			} else {
				// Three-byte sequence: four bits from the lead byte, six from each of the next two.
				// It is dropped when fewer than three bytes remain.
				char c;
				// True only when at least two bytes follow the lead byte.
				if (count < byteCount - 2) {
					c = (char) ((b & 15) << 12);
					count++;
					c |= (char) ((data[count] & 63) << 6);
					count++;
					c |= (char) (data[count] & 63);
					ca[idx++] = c;
				}
			}
			// Steps past the last byte consumed by this sequence, whether one, two or three bytes
			// long.
			count++;
		}
		return new String(ca, 0, idx);
	}

	/**
	 * Every zip entry whose name begins with the root string is a candidate, directory entries
	 * included. On an IOException the stack trace is printed and all matches gathered so far are
	 * dropped in favour of an empty array.
	 */
	private static String[] scanJarFile(final File f, final String[] prefixNames, final String[] suffixNames) {
		ArrayList result = new ArrayList();
		// Resolves the root string through the call site in cell 0. The long argument mixes
		// constants with seed and becomes the key seed in decryptString.
		final String key = linkDecrypt0(17618, 0x739ede1ad85db0dfL ^ 0x13e8bc5b51e3773eL ^ seed ^ 0x5a35407072cad5e1L ^ 0x5a3548158deb147dL);
		try {
			final ZipFile jf = new ZipFile(f);
			Enumeration en = jf.entries();
			while (en.hasMoreElements()) {
				ZipEntry e = (ZipEntry) en.nextElement();
				String name = e.getName();
				if (name.startsWith(key)) {
					// The filter and the stored result both use the name without the root.
					String name2 = name.substring(key.length());
					if (KeyResolver.startsWithAny(name2, prefixNames) && KeyResolver.endsWithAny(name2, suffixNames)) {
					   result.add(name2);
	            }
				}
			}
			jf.close();
		} catch (IOException ex) {
			ex.printStackTrace();
			return new String[0];
		}
		return (String[]) result.toArray(new String[result.size()]);
	}
	
	/**
	 * p is the text put before each file name at this level; each recursion extends it with the
	 * subdirectory's name. Matches from a subdirectory are inserted at that subdirectory's
	 * position in the listing.
	 */
	private static String[] scanDirectory(final File dir, final String p, final String[] prefixNames, final String[] suffixNames) {
		ArrayList result = new ArrayList();
		// Same kind of lookup as in scanJarFile, but through the separate call site in cell 2.
		final String key = linkDecrypt1(5908, 0xdd2b6ee49bd09396L ^ 0xdb4960d09ee4f740L ^ seed ^ 0xc470de69f0915a40L ^ 0xc4709d8311a86b2cL);
		final int guard = Flags.flag();
		File[] files = dir.listFiles();
		boolean hit;
		String name;
		String name2;
		// listFiles returns null when dir is not a directory or cannot be read; that case gives an
		// empty array.
		if (files == null) {
			return new String[]{};
		}
		if (guard != 0 && files.length > 0) {
			// A set guard flag makes the listing of a non-empty directory fail.
			throw new ClassCastException();
		}
		// The order of File.listFiles is unspecified, so the result order can vary between
		// platforms.
		for (final File f : files) {
		   hit = f.isFile();
         if (hit) {
            name = p + f.getName();
            if (name.startsWith(key)) {
               name2 = name.substring(key.length());
               if (KeyResolver.startsWithAny(name2, prefixNames)) {
                  if (KeyResolver.endsWithAny(name2, suffixNames)) {
                     result.add(name2);
                  }
               }
            }
         } else {
            hit = f.isDirectory();
            if (hit) {
               String[] contents = scanDirectory(f, p + f.getName() + "", prefixNames, suffixNames);
               for (String item : contents) {
                  result.add(item);
               }
            }
         }
		}
		return (String[]) result.toArray(new String[result.size()]);
	}


	
	/**
	 * Computed once during class initialization and before the static block below. Every key in
	 * this class derives from it.
	 */
	private static final long seed = Bootstrap3.forClass(0x2d87b0b702fd9cd5L ^ 0x8518bcf2b8e90438L,
			0x8306a52d5b022cefL ^ 0xb0b17a3e67cf19eaL,
			MethodHandles.lookup().lookupClass()
			).derive(0x31584e8e2c8e4220L ^ 0x31587d523f82e841L);

	/**
	 * Holds the ciphertexts as ISO-8859-1 strings. decryptString indexes it with slots 0 and 1.
	 */
	private static final String[] stringTable;

	static {
		try {
			String encryptedTable = "";
			String inputWindowsInput = "DES/CBC/PKCS5Padding";
			Cipher c;
			c = Cipher.getInstance(inputWindowsInput);
			int mode = Cipher.DECRYPT_MODE;
			SecretKeyFactory kf = SecretKeyFactory.getInstance("DES");
            // The eight key bytes are this long in big-endian order: 0x0102030405060708 gives 01,
            // 02, ..., 08. For i = 1, the left shift by 8 moves the second byte to the top, where
            // >>> 56 isolates it.
            final long keySeed = seed ^ 0x81692aa71151cb6eL ^ 0x81695dc707a76e02L;
            final byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (keySeed >>> 56);
            for (int i = 1; i < 8; i++) {
               keyBytes[i] = (byte) ((keySeed << i * 8) >>> 56);
            }
            DESKeySpec kspec = new DESKeySpec(keyBytes);
			SecretKey key = kf.generateSecret(kspec);
			IvParameterSpec ivParameterSpec = new IvParameterSpec(new byte[8]);
			c.init(mode, key, ivParameterSpec);
			// Two slots, so a third chunk would throw ArrayIndexOutOfBoundsException.
			stringTable = new String[2];
			String encrypted;
			int count = 0;
			// The first chunk has a fixed length of 40 and no length character. pointer starts at
			// -1 so the first increment makes it 0.
			int index = 40;
			int pointer = -1;
			while (true) {
				pointer++;
				encrypted = encryptedTable.substring(pointer, pointer + index);
				// ISO-8859-1 turns each char from 0 to 255 into exactly one byte, so the bytes
				// match those stored.
				stringTable[count++] = decodeModifiedUtf8(c.doFinal(encrypted.getBytes("ISO-8859-1"))).intern();
				// Example: after the first chunk, pointer is 40. If the table is longer, the char
				// at 40 gives the next length n, and the next pass reads chars 41 to 41 + n.
				if ((pointer += index) >= encryptedTable.length()) {
					break;
				}
				// Each further chunk is preceded by a character holding its length.
				index = encryptedTable.charAt(pointer);
			}
			// Same size as stringTable; each slot is filled on first use.
			decryptedCache = new String[2];
		} catch (Throwable throwable) {
			// Throws the original throwable unchanged. The JVM then wraps any non-Error in
			// ExceptionInInitializerError, and the class cannot be used afterward.
			throw rethrow(throwable);
		}
	}
	private static final String[] decryptedCache;

	/**
	 * Maps index and seed to a slot, decrypts that slot's ciphertext with a key made from seed,
	 * and caches the plain text per slot. Cipher objects are kept per thread because a Cipher
	 * holds state between init and doFinal.
	 */
	private static String decryptString(int index, long seed) {
		try {
			// Only the low 15 bits of seed count here. The result must be 0 or 1 or the array
			// access throws.
			final int i0 = index ^ (int) (seed & 0x7fff) ^ 3181;
			if (decryptedCache[i0] == null) {
				Object[] params;
				try {
					Long threadId;
					// Keyed by the current thread's id, so each thread builds its cipher objects
					// once.
					if ((params = (Object[]) paramCache.get(threadId = Thread.currentThread().getId())) == null) {
						params = new Object[3];
						params[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						params[1] = SecretKeyFactory.getInstance("DES");
						params[2] = new IvParameterSpec(new byte[8]);
						paramCache.put(threadId, params);
					}
				} catch (Exception e) {
					throw new RuntimeException("", e);
				}			
				final byte[] keyBytes = new byte[8];
				// Same big-endian byte split as in the static initializer, applied to this call's
				// seed.
				keyBytes[0] = (byte) (seed >>> 56);
				for (int i = 1; i < 8; i++) {
					keyBytes[i] = (byte) ((seed << i * 8) >>> 56);
				}
				final DESKeySpec kspec = new DESKeySpec(keyBytes);
				final SecretKey key = ((SecretKeyFactory) params[1]).generateSecret(kspec);
				((Cipher) params[0]).init(Cipher.DECRYPT_MODE, key, (IvParameterSpec) params[2]);
				return decryptedCache[i0] = decodeModifiedUtf8(((Cipher) params[0]).doFinal(stringTable[i0].getBytes("ISO-8859-1")));
			} else {
				return decryptedCache[i0];
			}
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}
	
	/**
	 * Cell 0 holds this site's call site, built on the first call. A link failure is stored as
	 * well, so get rethrows the same LinkageError on every later call.
	 */
	private static final String linkDecrypt0(int i, long r) {
      CallSiteLinkage l;
      if ((l = CallSiteLinkage.cells.get(0)) == null) {
         try {
            Object o1 = (CallSiteLinkage.site(decryptBootstrap(), java.lang.invoke.MethodHandles.lookup(), "", decryptType()));
            l = CallSiteLinkage.keep(0, o1, null);
         } catch (LinkageError t) {
            l = CallSiteLinkage.keep(0, null, t);
         }
      }
      try {
         // invokeExact needs the target type to be exactly (int, long)String, which
         // CallSiteLinkage.site checked when the site was made.
         return (String) ((java.lang.invoke.CallSite) l.get()).getTarget().invokeExact(i, r);
      } catch (Throwable t) {
         throw CallSiteLinkage.pass(t);
      }
   }

   private static final java.lang.invoke.MethodType decryptType() {
      java.lang.invoke.MethodType methodType = java.lang.invoke.MethodType.methodType(String.class, (int.class), (long.class));
      return methodType;
   }

   /**
    * Caches in cell 1 a handle to a static method of this class with bootstrapType's shape, the
    * shape bootstrapCallSite has.
    */
   private static final java.lang.invoke.MethodHandle decryptBootstrap() {
      CallSiteLinkage cell;
      if ((cell = CallSiteLinkage.cells.get(1)) == null) {
         try {
            cell = CallSiteLinkage.keep(1,
                  java.lang.invoke.MethodHandles.lookup().findStatic(ClasspathScanner.class, "", bootstrapType()),
                  null);
         } catch (java.lang.ReflectiveOperationException e1) {
            cell = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(e1));
         } catch (LinkageError e) {
            cell = CallSiteLinkage.keep(1, null, e);
         }
      }
      return (java.lang.invoke.MethodHandle) cell.get();
   }

   private static final java.lang.invoke.MethodType bootstrapType() {
      Class[] parameterTypes;
      return java.lang.invoke.MethodType.methodType(java.lang.invoke.CallSite.class,
            parameterTypes = new Class[] { java.lang.invoke.MethodHandles.Lookup.class, String.class,
                  java.lang.invoke.MethodType.class });
   }

   /**
    * Runs on the first call through a site: bsmArgs holds the int and long the caller passed. The
    * target is then swapped for a constant handle that ignores both arguments, so later calls
    * return the cached string without decrypting again.
    */
   private static final Object bootstrapString(java.lang.invoke.MethodHandles.Lookup lookup, java.lang.invoke.MutableCallSite cs, String name, Object[] bsmArgs) {
      Object O = decryptString((int) ((Integer) bsmArgs[0]), ((Long) bsmArgs[1]).longValue());
      java.lang.invoke.MethodHandle mh = java.lang.invoke.MethodHandles.constant(String.class, O);
      mh = java.lang.invoke.MethodHandles.dropArguments(mh, 0, new Class[] { int.class, long.class });
      cs.setTarget(mh);
      return O;
   }

   /**
    * Same as linkDecrypt0 but keeps its own call site in cell 2.
    */
   private static final String linkDecrypt1(int i, long r) {
      CallSiteLinkage l;
      if ((l = CallSiteLinkage.cells.get(2)) == null) {
         try {
            Object o1 = (CallSiteLinkage.site(decryptBootstrap(), java.lang.invoke.MethodHandles.lookup(), "", decryptType()));
            l = CallSiteLinkage.keep(2, o1, null);
         } catch (LinkageError t) {
            l = CallSiteLinkage.keep(2, null, t);
         }
      }
      try {
         return (String) ((java.lang.invoke.CallSite) l.get()).getTarget().invokeExact(i, r);
      } catch (Throwable t) {
         throw CallSiteLinkage.pass(t);
      }
   }

   private static final java.lang.invoke.MethodType constantBootstrapType() {
      Class[] parameterTypes;
      return java.lang.invoke.MethodType.methodType(java.lang.Object.class,
            parameterTypes = new Class[] { java.lang.invoke.MethodHandles.Lookup.class,
                  java.lang.invoke.MutableCallSite.class, String.class, java.lang.Object[].class });
   }

   /**
    * Caches in cell 3 a handle with constantBootstrapType's shape, the shape of bootstrapString.
    */
   private static final java.lang.invoke.MethodHandle constantBootstrap() {
      CallSiteLinkage cell;
      if ((cell = CallSiteLinkage.cells.get(3)) == null) {
         try {
            cell = CallSiteLinkage
                  .keep(3,
                        java.lang.invoke.MethodHandles.lookup().findStatic(ClasspathScanner.class, "",
                              constantBootstrapType()),
                        null);
         } catch (java.lang.ReflectiveOperationException e1) {
            cell = CallSiteLinkage.keep(3, null, CallSiteLinkage.failure(e1));
         } catch (LinkageError e) {
            cell = CallSiteLinkage.keep(3, null, e);
         }
      }
      return (java.lang.invoke.MethodHandle) cell.get();
   }

   /**
    * The site's first target collects the caller's arguments into an Object[], binds lookup, the
    * site and name in front of them, and casts the Object result to the site's type.
    */
   private static final java.lang.invoke.CallSite bootstrapCallSite(java.lang.invoke.MethodHandles.Lookup lookup,
         String name, java.lang.invoke.MethodType type) {
      java.lang.invoke.MutableCallSite cs = new java.lang.invoke.MutableCallSite(type);
      try {
         java.lang.invoke.MethodHandle fb = constantBootstrap().asCollector(Object[].class, type.parameterCount());
         fb = java.lang.invoke.MethodHandles.insertArguments(fb, 0, lookup, cs, name);
         fb = java.lang.invoke.MethodHandles.explicitCastArguments(fb, type);
         cs.setTarget(fb);
      } catch (Exception e) {
         throw new RuntimeException(("" + " : " + name + " : " + type.toString()), e);
      }
      return cs;
   }

	/**
	 * Holds either a linked value or the LinkageError that stopped it being linked; get returns
	 * the value or throws the error.
	 */
	private static final class CallSiteLinkage {

      /**
       * Four slots, indexes 0 to 3, one for each of the shown link points.
       */
      static final AtomicReferenceArray<CallSiteLinkage> cells;

      final Object value;

      final LinkageError error;

      CallSiteLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet keeps only the first stored holder, so threads that race here all receive
       * that same instance.
       */
      static final CallSiteLinkage keep(int index, Object value, LinkageError error) {
         cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
         return (CallSiteLinkage) cells.get(index);
      }

      Object get() {
         if (error != null) {
            throw error;
         }
         return value;
      }

      /**
       * args is (lookup, name, type). The result must be a CallSite whose target type equals that
       * type. Errors pass through, and other throwables become BootstrapMethodError.
       */
      static Object site(java.lang.invoke.MethodHandle method, Object... args) {
         try {
            Object value = method.invokeWithArguments(args);
            if (!(value instanceof java.lang.invoke.CallSite)) {
               throw new ClassCastException();
            }
            if (!((java.lang.invoke.CallSite) value).getTarget().type().equals(args[2])) {
               throw new java.lang.invoke.WrongMethodTypeException();
            }
            return value;
         } catch (Error e) {
            throw e;
         } catch (Throwable e) {
            throw new java.lang.BootstrapMethodError(e);
         }
      }

      /**
       * Demands at least two parameters with a Lookup first; the identity handle on args[2] casts
       * the result to that class when invoked.
       */
      static Object constant(java.lang.invoke.MethodHandle method, Object... args) {
         try {
            if (method.type().parameterCount() < 2
                  || method.type().parameterType(0) != java.lang.invoke.MethodHandles.Lookup.class) {
               throw new java.lang.BootstrapMethodError();
            }
            return java.lang.invoke.MethodHandles.identity((Class) args[2]).invoke(method.invokeWithArguments(args));
         } catch (Error e) {
            throw e;
         } catch (Throwable e) {
            throw new java.lang.BootstrapMethodError(e);
         }
      }

      /**
       * A LinkageError cause is returned as it is. Otherwise the reflective exception maps to the
       * matching error (access, method, field, or by default IncompatibleClassChangeError), with
       * the cause chained.
       */
      static LinkageError failure(java.lang.ReflectiveOperationException e) {
         if (e.getCause() instanceof LinkageError) {
            return (LinkageError) e.getCause();
         }
         LinkageError le = new java.lang.IncompatibleClassChangeError(e.getMessage());
         if (e instanceof IllegalAccessException) {
            le = new IllegalAccessError(e.getMessage());
         }
         if (e instanceof NoSuchMethodException) {
            le = new NoSuchMethodError(e.getMessage());
         }
         if (e instanceof NoSuchFieldException) {
            le = new NoSuchFieldError(e.getMessage());
         }
         Throwable t = e.getCause() == null ? e : e.getCause();
         le.initCause(t);
         return le;
      }

      /**
       * The unchecked cast lets any throwable, checked ones included, leave without being wrapped.
       */
      static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
         throw (T) t;
      }

      static {
         cells = new AtomicReferenceArray<>(4);
      }
   }

	private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
		throw (T) throwable;
	}
	
   /**
    * Thread id to an array of Cipher, SecretKeyFactory and IvParameterSpec, in that order.
    */
   private static final Map paramCache;
   
   static {
      paramCache = new HashMap(13);
   }
   
}
