/*
 * Keeps world directories under one base directory. It checks, lists, validates, renames and
 * recursively deletes them, and reads each world's gzip-compressed tag data into EntryValue
 * objects. Log messages, file names and tag names come from siteString, which links one call site
 * per cell; that site's first call reaches bootstrapConstant, which uses decryptString to decrypt
 * an entry of the table filled by the static initializer and then rebinds the site to return that
 * string as a constant. All of this shares static state: the key, the table and its cache, the
 * per-thread ciphers and the cell array, so class initialization must finish before any string is
 * fetched.
 */
package app.strings;

import com.google.common.collect.Lists;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Each world is a subdirectory of baseDir named by the string passed in; save, remove and isLocked
 * report false without touching disk.
 */
public class FileStore implements WorldStore {
   /**
    * Root under which every world name is resolved, set once by the constructor.
    */
   protected final File baseDir;
   /**
    * Computed at class initialization by Bootstrap3. Each method XORs it with its own constant
    * into a local l, and l is mixed into the seed given to siteString, so changing this or any of
    * those constants changes which slot and key a lookup uses.
    */
   private static final long key = Bootstrap3.create(0xf82eb243967b4a48L ^ 0x33f57ed89908f067L, 0x91bf2f4bc951d751L ^ 0xbdf57e10113d6fd7L, MethodHandles.lookup().lookupClass()).derive(0xe8a4e00b77b05172L ^ 0xe8a4312d8d6c7146L);
   /**
    * Per-thread cipher objects for decryptString, keyed by thread id; each value is an Object[3]
    * holding a Cipher, a SecretKeyFactory and a zero IV.
    */
   private static final Map cipherCache = new HashMap(13);
   /**
    * Ciphertext entries, one per chunk decrypted in the static initializer; 18 slots.
    */
   private static final String[] encodedStrings;
   /**
    * Plaintext cache parallel to encodedStrings, filled lazily; a null slot has not been decrypted
    * yet.
    */
   private static final String[] decodedStrings;
   /**
    * Assigned last in the static initializer, after the string table is built.
    */
   private static final Logger LOGGER;

   // Unpacks the encrypted string table; after the first chunk every chunk length is stored inline.
   static {
      try {
         long l = key ^ (0xb146bc6a09b42cafL ^ 0xb146bacd9c3339daL);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
         byte[] arrayOfByte = new byte[8];
         arrayOfByte[0] = (byte)(int)(l >>> 56);
         // Byte i is taken big-endian: shifting left by 8i drops the higher bytes and >>> 56 keeps
         // the next one, so l = 0x0102030405060708 gives the bytes 01, 02, ..., 08.
         for (int i = 1; i < 8; i++) {
            arrayOfByte[i] = (byte)(int)(l << i * 8 >>> 56);
         }
         DESKeySpec dESKeySpec = new DESKeySpec(arrayOfByte);
         SecretKey secretKey = secretKeyFactory.generateSecret(dESKeySpec);
         IvParameterSpec ivParameterSpec = new IvParameterSpec(new byte[8]);
         // Mode 2 is Cipher.DECRYPT_MODE, with an eight-byte zero IV, the same mode and IV that
         // decryptString uses.
         cipher.init(2, secretKey, ivParameterSpec);
         String[] arrayOfString1 = new String[18];
         int j = 0;
         String data = "";
         int length = "".length();
         int chunk = 64;
         // Each iteration increments pos first, so the first chunk starts at 0, and later chunks
         // start one char past their length char. With chunk 64, the first chunk is chars 0 to 63,
         // char 64 holds the next length, and the next chunk starts at 65.
         int pos = -1;
         boolean lastPart = false;
         while (true) {
            pos++;
            // j counts chunks across both passes, so the passes together must yield at most 18
            // entries.
            arrayOfString1[j++] = decodeUtf(cipher.doFinal(data.substring(pos, pos + chunk).getBytes("ISO-8859-1"))).intern();
            if ((pos += chunk) < length) {
               chunk = data.charAt(pos);
               continue;
            }
            // lastPart lets the second stored string, whose first chunk is 40 chars, be processed
            // exactly once before the loop ends.
            if (lastPart) {
               break;
            }
            lastPart = true;
            data = "";
            length = "".length();
            chunk = 40;
            pos = -1;
         }
         encodedStrings = arrayOfString1;
         decodedStrings = new String[18];
         LOGGER = LogManager.getLogger();
      } catch (Throwable throwable) {
         // An Error propagates unchanged; the JVM wraps any other throwable in
         // ExceptionInInitializerError.
         throw rethrowUnchecked(throwable);
      }
   }

   /**
    * Returns false at the first file that cannot be removed, leaving later entries untouched; an
    * empty array returns true. The array must not be null because its length is read first, and
    * File.listFiles returns null for a path it cannot list.
    */
   protected static boolean deleteTree(File[] paramArrayOfFile) {
      long l = key ^ (0x97797f106c4aed66L ^ 0x97791a5b78d7b9faL);
      for (int i = (int)(0xFFFFFFFFD8E33A6DL ^ 0xFFFFFFFFD8E33A6DL); i < paramArrayOfFile.length; i++) {
         final File file = paramArrayOfFile[i];

         LOGGER.debug(siteString(0, (int) ((long) -705276301 ^ -705283704), 0x65e9af5996913ef7L ^ 0x451fe148c1671b5dL ^ l) + file);
         // A directory is emptied through recursion first, because File.delete fails on a
         // non-empty directory.
         if (file.isDirectory() && !deleteTree(file.listFiles())) {
            LOGGER.warn(siteString(2, (int) ((long) 1903105519 ^ 1903121081), 0xa39eb6f74c5ab5d4L ^ 0xeb9185c1d3af38d8L ^ l) + file);
            return ((int)(0xFFFFFFFF437EA321L ^ 0xFFFFFFFF437EA321L) != 0);
         }

         if (!file.delete()) {
            LOGGER.warn(siteString(3, (int) ((long) 1644753197 ^ 1644749944), 0x4989afdf8dc27c86L ^ 0x3a876de5196aa390L ^ l) + file);
            return ((int)(0xFFFFFFFF1E7B01E8L ^ 0xFFFFFFFF1E7B01E8L) != 0);
         }
      }

      // The two constants XOR to 1, so this returns true; the failure returns above XOR to 0 and
      // give false.
      return ((int)(0xFFFFFFFF7A9BFD60L ^ 0xFFFFFFFF7A9BFD61L) != 0);
   }

   @Override
   public boolean exists(String paramString) {
      // Only a directory counts; a plain file with that name gives false.
      return (new File(this.baseDir, paramString)).isDirectory();
   }

   @Override
   public void flush() {
   }

   @Override
   public boolean delete(String paramString) {
      long l = key ^ (0x85d245238a6a24aaL ^ 0x85d21b32516c60b4L);
      // A retryFlag of 0 means up to five passes followed by removal of the directory itself. Any
      // other value means a single pass over the directory's contents.
      int flag = Flags.retryFlag();
      File file = new File(this.baseDir, paramString);
      // attempt serves as the existence test, 0 when missing and 1 otherwise, and also as the
      // first pass number. With flag 0, a missing world therefore returns true at once.
      int attempt = file.exists() ? 1 : 0;
      if (flag == 0) {
         if (attempt == 0) {
            return true;
         }
         LOGGER.info(siteString(5, (int) ((long) 1241000328 ^ 1241008709), 0x6331af819ae15da5L ^ 0x381ace3db59664a8L ^ l) + paramString);
      }
      // With the flag set only one pass is made and its result is returned.
      for (; attempt <= 5; attempt++) {
         LOGGER.info(siteString(6, (int) ((long) -1826727883 ^ -1826734531), 0xc429cdc2ecb01404L ^ 0xf00832402d27a8d2L ^ l) + attempt
               + siteString(7, (int) ((long) -814191447 ^ -814194940), 0x31c4a1c56a7921e8L ^ 0x6e2aea138684892L ^ l));
         // A pass empties only the directory's contents; the directory itself is removed after the
         // loop.
         boolean bool1 = deleteTree(file.listFiles());
         if (flag != 0) {
            // This return skips the final file.delete, so with the flag set the emptied directory
            // stays in place.
            return bool1;
         }
         if (bool1) {
            break;
         }
         LOGGER.warn(siteString(8, (int) ((long) -593318585 ^ -593314319), 0xbb0b515514842ea9L ^ 0xce9c6895fe29e4ceL ^ l));
         // Waits 500 ms between passes but not after the fifth, so a world that never empties
         // waits 2000 ms in all. The final delete is still tried and returns false.
         if (attempt < 5) {
            try {
               // The catch below ignores an interrupt, so the next pass starts at once.
               Thread.sleep(500L);
            } catch (InterruptedException interruptedException) {
            }
         }
      }

      // Removes the emptied world directory; for flag 0 callers get this result.
      return file.delete();
   }

   @Override
   public boolean isValid(String paramString) {
      long l = key ^ (0x957e93262d945a29L ^ 0x957ee4f2c4bbaeefL);
      // A name is valid only when nothing with that name exists and a trial directory can be made
      // and removed without an exception. The boolean results of mkdir and delete are not
      // consulted; only a thrown exception, logged as a warning, gives false.
      File file = new File(this.baseDir, paramString);
      if (file.exists()) {
         return false;
      }
      try {
         file.mkdir();
         file.delete();
         return true;
      } catch (Throwable throwable) {
         LOGGER.warn(siteString(9, (int) ((long) 1333373477 ^ 1333377071), 0x87960daeb43183ceL ^ 0xe400df8494167bc7L ^ l), throwable);
         return false;
      }
   }

   @Override
   public boolean remove(String paramString) {
      // Always false.
      return ((int)(0xFFFFFFFF9973DD88L ^ 0xFFFFFFFF9973DD88L) != 0);
   }

   @Override
   public List listWorlds() throws ConfigException {
      long l = key ^ (0x4e5f469c35a40e21L ^ 0x4e5f0ca608e628b8L);
      ArrayList arrayList = Lists.newArrayList();

      // Probes exactly five names: the table prefix followed by i + 1, for 1 to 5. Entries are
      // added in that order, so with only worlds 2 and 4 present the list holds two entries, 2
      // then 4.
      for (int i = (int)(0xFFFFFFFF061979A7L ^ 0xFFFFFFFF061979A7L); i < (int)(0xFFFFFFFFABE6BF78L ^ 0xFFFFFFFFABE6BF7DL); i++) {
         String str1 = siteString(10, (int) ((long) -879251804 ^ -879253373), 0xca6e4dcbe7dcd769L ^ 0x985c3ce9ab76691fL ^ l) + (i + (int)(0xFFFFFFFFC4B27989L ^ 0xFFFFFFFFC4B27988L));

         // getEntry returns null for a missing directory or unreadable data, and that name is
         // skipped instead of failing the listing.
         EntryValue entryValue = getEntry(str1);
         if (entryValue == null) {
            continue;
         }
         // The second argument is empty and the sixth is false for every entry; the rest comes
         // from the EntryValue.
         arrayList.add(new VersionKey(str1, "", entryValue.getLastPlayed(), entryValue.getSize(), entryValue.getMode(), ((int)(0xFFFFFFFF126FF822L ^ 0xFFFFFFFF126FF822L) != 0), entryValue.isHardcore(), entryValue.areCommandsAllowed()));
      }

      return (List)arrayList;
   }

   @Override
   public EntryValue getEntry(String paramString) {
      long l = key ^ (0xc296ecbdd1372c9aL ^ 0xc296c0ce93fe2a58L);

      File file = new File(this.baseDir, paramString);
      File dataFile = file;

      // A missing world directory gives null. Otherwise a primary data file is tried, then a
      // secondary one; each is gzip tag data from which a named sub-compound is wrapped in an
      // EntryValue.
      if (!file.exists()) {
         return null;
      }
      dataFile = new File(file, siteString(11, (int) ((long) 592577368 ^ 592579969), 0xef8b755c064a283cL ^ 0xb8e2861a4850bee4L ^ l));
      boolean bool = dataFile.exists();

      if (bool) {
         try {
            CompoundTag compoundTag = Parser.readGzip(new FileInputStream(dataFile))
               .getCompound(siteString(12, (int) ((long) -991999971 ^ -991989896), 0x8194789bfc1f42bbL ^ 0xc454c1f3ed9cfdd0L ^ l));

            return new EntryValue(compoundTag);
         } catch (Exception exception) {
            // A primary file that fails to parse is logged, and control falls through to the
            // secondary file.
            LOGGER.error(siteString(13, (int) ((long) -2076698992 ^ -2076681566), 0xbe7e4ddac4c37b99L ^ 0xd3b32fc90ea3afaeL ^ l) + dataFile, exception);
         }
      }

      dataFile = new File(file, siteString(14, (int) ((long) 1665685372 ^ 1665677143), 0xe84b49785380cdfcL ^ 0xc27573d08b91b5d1L ^ l));
      bool = dataFile.exists();

      if (bool) {
         try {
            CompoundTag compoundTag = Parser.readGzip(new FileInputStream(dataFile))
               .getCompound(siteString(15, (int) ((long) -1369311179 ^ -1369317552), 0xd519309e4b83f006L ^ 0x90d989f65a004f6dL ^ l));

            return new EntryValue(compoundTag);
         } catch (Exception exception) {
            LOGGER.error(siteString(16, (int) ((long) -745391795 ^ -745385142), 0x6fcf8a7746006cddL ^ 0x42117ab1f711ed9L ^ l) + dataFile, exception);
            // The secondary file is the last source, so its failure yields null after logging.
            return null;
         }
      }

      return null;
   }

   @Override
   public void rename(String key, String value) {
      // The parameter key shadows the static field, so the field is named through FileStore.
      final long l = FileStore.key ^ (0x733a27eb6912ee41L ^ 0x733a78cdad9ad240L);
      final File file = new File(this.baseDir, key);
      if (!file.exists()) {
         return;
      }
      // Does nothing if the world directory or its data file is missing.
      final File file2 = new File(file, siteString(17, (int) ((long) 838942589 ^ 838951546), 0x8692cfac29d12b75L ^ 0x9db52178c153d4b1L ^ l));
      if (!file2.exists()) {
         return;
      }
      try {
         // Reads the whole tag, replaces one string inside a named sub-compound with value, and
         // writes the full tag back over the same file.
         final CompoundTag tag = Parser.readGzip(new FileInputStream(file2));
         tag.getCompound(siteString(19, (int) ((long) 1001870530 ^ 1001880651), 0x3282bb73f997a855L ^ 0x1fc67d0a801da216L ^ l))
            .setString(siteString(18, (int) ((long) 1134390785 ^ 1134374680), 0x46475928902d2c71L ^ 0x2d9b2be71954cfa3L ^ l), value);
         Parser.writeGzip(tag, new FileOutputStream(file2));
      } catch (Exception exception) {
         // Failures are printed, not rethrown, and the method returns normally either way.
         exception.printStackTrace();
      }
   }

   @Override
   public boolean save(String paramString, TextWriter paramTextWriter) {
      // Always false; nothing is written.
      return ((int)(0xFFFFFFFFB22FF235L ^ 0xFFFFFFFFB22FF235L) != 0);
   }

   public FileStore(File paramFile) {
      long l = key ^ (0xc768db94fe0f35f3L ^ 0xc768adb09139b1d6L);
      // Creates the base directory, with any missing parents, when it does not exist yet.
      if (!paramFile.exists()) {
         paramFile.mkdirs();
      }
      this.baseDir = paramFile;
   }

   @Override
   public WorldSaveHandler open(String name, boolean readOnly) {
      // Each call builds a new StoreBase over the same baseDir; nothing is cached here.
      return new StoreBase(this.baseDir, name, readOnly);
   }

   @Override
   public boolean isLocked(String paramString) {
      // Always false: no world is reported as locked.
      return ((int)(0xFFFFFFFF99CCA709L ^ 0xFFFFFFFF99CCA709L) != 0);
   }

   @Override
   public String getRootPath() {
      // The seed is built inline here rather than through a local l.
      return siteString(20, (int) ((long) 1510857175 ^ 1510843249), 0x94dcb9d870d07bb8L ^ 0x824f440825bde22eL ^ (key ^ (0x80e8f2f0118066c9L ^ 0x80e8e114aee81b37L)));
   }

   // Decrypts a table entry on first use, keeping one cipher set per thread.
   private static String decryptString(int index, long seed) {
      try {
         // The slot mixes index with the low bits of seed, so an index selects the intended entry
         // only together with its matching seed.
         int i = index ^ (int)(seed & (0x25358edd7b5511c5L ^ 0x25358edd7b556e3aL)) ^ (int) ((long) -2082556258 ^ -2082560084);

         // Each slot is decrypted once; later calls return the cached plaintext.
         if (decodedStrings[i] == null) {
            Object[] arrayOfObject;

            try {
               // Cipher objects are not shared across threads; each thread id gets its own set on
               // its first decryption.
               Long threadId = Thread.currentThread().getId();
               arrayOfObject = (Object[])cipherCache.get(threadId);
               if (arrayOfObject == null) {
                  arrayOfObject = new Object[3];
                  arrayOfObject[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  arrayOfObject[1] = SecretKeyFactory.getInstance("DES");
                  arrayOfObject[2] = new IvParameterSpec(new byte[8]);
                  cipherCache.put(threadId, arrayOfObject);
               }
            } catch (Exception exception) {
               // A missing algorithm surfaces as RuntimeException with the cause attached.
               throw new RuntimeException("", exception);
            }

            byte[] arrayOfByte = new byte[8];
            // The key is taken from seed in the same big-endian way as in the static initializer.
            arrayOfByte[0] = (byte)(int)(seed >>> 56);
            for (int j = 1; j < 8; j++) {
               arrayOfByte[j] = (byte)(int)(seed << j * 8 >>> 56);
            }
            DESKeySpec dESKeySpec = new DESKeySpec(arrayOfByte);
            SecretKey secretKey = ((SecretKeyFactory)arrayOfObject[1]).generateSecret(dESKeySpec);
            ((Cipher)arrayOfObject[0]).init(2, secretKey, (IvParameterSpec)arrayOfObject[2]);
            // ISO-8859-1 maps each char from 0 to 255 back to one byte, restoring the ciphertext
            // bytes.
            arrayOfByte = encodedStrings[i].getBytes("ISO-8859-1");
            decodedStrings[i] = decodeUtf(((Cipher)arrayOfObject[0]).doFinal(arrayOfByte));
         }

         return decodedStrings[i];
      } catch (Throwable throwable) {
         throw rethrowUnchecked(throwable);
      }
   }

   /**
    * Bytes below 0xC0 become chars as they are. A lead byte from 0xC0 to 0xDF takes five bits plus
    * six from the next byte, and a lead byte from 0xE0 takes four bits plus six from each of the
    * next two. For example, C3 A9 gives (0x03 << 6) | 0x29 = 0xE9, and E2 82 AC gives 0x20AC. A
    * three-byte lead with fewer than two bytes after it is dropped.
    */
   private static String decodeUtf(byte[] paramArrayOfbyte) {
      int i = 0;
      int length;
      // There are never more chars than bytes, so an array of the input length suffices, and i
      // marks how many chars were written.
      char[] arrayOfChar = new char[length = paramArrayOfbyte.length];
      for (int j = 0; j < length; j++) {
         int k = 0xFF & paramArrayOfbyte[j];
         if (k < 0xC0) {
            arrayOfChar[i++] = (char)k;
         } else if (k < 0xE0) {
            char high = (char)((char)(k & 0x1F) << 6);
            j++;
            arrayOfChar[i++] = (char)(high | (char)(paramArrayOfbyte[j] & 0x3F));
         } else if (j < length - 2) {
            char high = (char)((char)(k & 0x0F) << 12);
            j++;
            char middle = (char)(high | (char)(paramArrayOfbyte[j] & 0x3F) << 6);
            j++;
            arrayOfChar[i++] = (char)(middle | (char)(paramArrayOfbyte[j] & 0x3F));
         }
      }

      return new String(arrayOfChar, 0, i);
   }

   /**
    * The Object[] holds the boxed int index and long seed collected by bootstrap. After
    * decrypting, the site is retargeted to a constant handle, so later calls return the same
    * string without decrypting; this first call returns it directly.
    */
   private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite mutableCallSite, String s, Object[] objectArray) {
      String string = decryptString(((Integer) objectArray[(int) (0xFFFFFFFFE33C11CBL ^ 0xFFFFFFFFE33C11CBL)]).intValue(), ((Long) objectArray[(int) (0xFFFFFFFF4F768388L ^ 0xFFFFFFFF4F768389L)]).longValue());
      MethodHandle constantHandle = MethodHandles.constant(String.class, string);
      // The int and long slots that dropArguments adds at position 0 let the constant handle match
      // the site's (int, long) to String type.
      Class[] paramTypes = new Class[(int) (0xFFFFFFFFDABF3F8AL ^ 0xFFFFFFFFDABF3F88L)];
      paramTypes[(int) (0xFFFFFFFFB78EA2D5L ^ 0xFFFFFFFFB78EA2D5L)] = int.class;
      paramTypes[1] = long.class;
      mutableCallSite.setTarget(MethodHandles.dropArguments(constantHandle, (int) (0xFFFFFFFF19DACACAL ^ 0xFFFFFFFF19DACACAL), paramTypes));
      return string;
   }

   /**
    * Points the new site at the bootstrapHandle handle. Lookup, the site and the name are bound as
    * its first three arguments, and the site's own two arguments are gathered into the trailing
    * Object[]. explicitCastArguments adapts the Object result to the site's return type.
    */
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String s, MethodType methodType) {
      MutableCallSite mutableCallSite = new MutableCallSite(methodType);
      try {
         MethodHandle handle = bootstrapHandle().asCollector(Object[].class, methodType.parameterCount());
         Object[] arguments = new Object[3];
         arguments[(int) (0xFFFFFFFF5C22A2DEL ^ 0xFFFFFFFF5C22A2DEL)] = lookup;
         arguments[(int) (0xFFFFFFFF3DF5A342L ^ 0xFFFFFFFF3DF5A343L)] = mutableCallSite;
         arguments[(int) (0xFFFFFFFF808D834EL ^ 0xFFFFFFFF808D834CL)] = s;
         mutableCallSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, (int) (0xFFFFFFFFA3EDFF18L ^ 0xFFFFFFFFA3EDFF18L), arguments), methodType));
      } catch (Exception exception) {
         throw new RuntimeException("" + "" + s + "" + methodType.toString(), exception);
      }
      return mutableCallSite;
   }

   /**
    * T is erased, so a checked throwable passes through undeclared. The RuntimeException return
    * type only lets callers write throw rethrowUnchecked(t); the method never returns.
    */
   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
      throw (T) thrown;
   }

   // Links the string call site kept in the given cell once, then returns its constant.
   private static String siteString(int cell, int index, long seed) {
      // Cells 1 and 4 hold the handles kept by callSiteFactory and bootstrapHandle, so string
      // cells avoid them; the callers use 0, 2, 3 and 5 to 20.
      BootstrapCell linked = BootstrapCell.cells.get(cell);
      if (linked == null) {
         try {
            // If threads race, the first stored cell wins. A LinkageError is kept in place of a
            // site, and get throws it again on every later use.
            linked = BootstrapCell.keep(cell, BootstrapCell.site(callSiteFactory(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = BootstrapCell.keep(cell, null, error);
         }
      }
      try {
         // invokeExact requires the exact (int, long) to String type, which the int and long
         // arguments and the String cast match here.
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw BootstrapCell.pass(thrown);
      }
   }

   /**
    * Resolves a static FileStore method of bootstrapType once and keeps it in cell 1. A failed
    * lookup is converted by failure into a LinkageError that is kept and rethrown on every later
    * call.
    */
   private static MethodHandle callSiteFactory() {
      BootstrapCell linked = BootstrapCell.cells.get(1);
      if (linked == null) {
         try {
            linked = BootstrapCell.keep(1, MethodHandles.lookup().findStatic(FileStore.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = BootstrapCell.keep(1, null, BootstrapCell.failure(error));
         } catch (LinkageError error) {
            linked = BootstrapCell.keep(1, null, error);
         }
      }
      return (MethodHandle) linked.get();
   }

   /**
    * Lookup, String and MethodType to CallSite, the shape of bootstrap.
    */
   private static MethodType bootstrapType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   /**
    * int and long to String: the type of every string call site, index first, then seed.
    */
   private static MethodType siteType() {
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Works the same way as callSiteFactory, using cell 4 and resolverType.
    */
   private static MethodHandle bootstrapHandle() {
      BootstrapCell linked = BootstrapCell.cells.get(4);
      if (linked == null) {
         try {
            linked = BootstrapCell.keep(4, MethodHandles.lookup().findStatic(FileStore.class, "", resolverType()), null);
         } catch (ReflectiveOperationException error) {
            linked = BootstrapCell.keep(4, null, BootstrapCell.failure(error));
         } catch (LinkageError error) {
            linked = BootstrapCell.keep(4, null, error);
         }
      }
      return (MethodHandle) linked.get();
   }

   /**
    * Lookup, MutableCallSite, String and Object[] to Object, the shape of bootstrapConstant.
    */
   private static MethodType resolverType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Holds either a linked value or the LinkageError from linking it, so a failure is replayed
    * rather than retried.
    */
   private static final class BootstrapCell {
      /**
       * One slot for each cell number from 0 to 20; a null slot has not been linked yet.
       */
      static final AtomicReferenceArray<BootstrapCell> cells = new AtomicReferenceArray(21);
      final Object value;
      final LinkageError error;

      BootstrapCell(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static BootstrapCell keep(int index, Object value, LinkageError error) {
         // compareAndSet only fills an empty slot, so the cell returned may be another thread's.
         cells.compareAndSet(index, null, new BootstrapCell(value, error));
         return (BootstrapCell) cells.get(index);
      }

      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * Accepts the result only if it is a CallSite whose target type equals arguments[2], the
       * requested type. Errors pass through, and any other throwable is wrapped in
       * BootstrapMethodError.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            } else if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            } else {
               return made;
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            // Requires a handle with at least two parameters, the first a Lookup. The result
            // passes through an identity handle of the class in arguments[2], which converts it to
            // that type or throws.
            if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
               return MethodHandles.identity((Class) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } else {
               throw new BootstrapMethodError();
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static LinkageError failure(ReflectiveOperationException thrown) {
         // A LinkageError cause is returned as it is. Otherwise IllegalAccessException,
         // NoSuchMethodException and NoSuchFieldException map to the matching Error and anything
         // else to IncompatibleClassChangeError, with the cause, or the exception itself,
         // attached.
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError) thrown.getCause();
         } else {
            Object error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
               error = new IllegalAccessError(thrown.getMessage());
            }

            if (thrown instanceof NoSuchMethodException) {
               error = new NoSuchMethodError(thrown.getMessage());
            }

            if (thrown instanceof NoSuchFieldException) {
               error = new NoSuchFieldError(thrown.getMessage());
            }

            ((LinkageError) error).initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return (LinkageError) error;
         }
      }

      /**
       * Works the same way as rethrowUnchecked; siteString uses it to pass call-site failures on
       * unwrapped.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }
}
