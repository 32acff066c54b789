/*
 * Handles a server command that sends a packet built from a name, a position, a speed and a spread
 * to one chosen player, then reports feedback to the sender. Its text is held as DES-encrypted
 * entries: each decryptSite method links a MutableCallSite through bootstrapCallSite, whose first
 * call reaches bootstrapConstant, which decrypts through decryptString77 and rebinds the site to
 * return that string directly. CallSiteLinkage keeps each linked handle, or its linkage error, in
 * one of six atomic cells. The static initializer must finish first, since it fills
 * encryptedStrings and allocates decryptedCache8.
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

public class ParticleCommand extends BaseCommand {
   /**
    * Cache with one slot per entry of encryptedStrings. A null slot means that entry has not been
    * decrypted yet.
    */
   private static final String[] decryptedCache8;
   /**
    * Maps a thread id to an Object[3] of Cipher, SecretKeyFactory and IvParameterSpec, so each
    * thread reuses its own stateful Cipher.
    */
   private static final Map threadCiphers;
   /**
    * Every check of this flag throws a NullPointerException when it is true, so the command paths
    * run only while it stays false.
    */
   public static boolean assertionsDisabled;
   /**
    * Ciphertext entries, one per index. They are filled once by the static initializer and read by
    * decryptString77.
    */
   private static final String[] encryptedStrings;
   /**
    * Base 64-bit key obtained from Bootstrap3 for this class. Each method XORs it with its own
    * constants to derive the key it passes on.
    */
   private static final long key131 = Bootstrap3.forClass(0xa8f5783091e25a46L ^ 0x9aad2925079c57cdL, 0x183c9bf6bf9e24feL ^ 0x77793bda5f38ad32L, MethodHandles.lookup().lookupClass()).mix(0xb151260657db69cfL ^ 0xb151fb25615e4d28L);

   static {
      try {
         threadCiphers = new HashMap(13);
         long key = key131 ^ (0x719c53c15f5821ebL ^ 0x719c16df916782d9L);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         // Splits the key into eight bytes, high byte first. Shifting left by i*8 and then right
         // by 56 isolates byte i, so 0x0102030405060708 gives the bytes 01 through 08.
         keyBytes[0] = (byte)((int)(key >>> 56));
         int i = 1;

         while(i < 8) {
            keyBytes[i] = (byte)((int)(key << i * 8 >>> 56));
            ++i;
         }

         // Mode 2 is Cipher.DECRYPT_MODE. The IV is eight bytes long, matching the DES block size.
         cipher.init(2, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         // Two blobs of encrypted entries; every entry after the first of a blob is prefixed by its length.
         String[] decrypted = new String[4];
         int count = 0;
         String blob = "";
         int blobLength = "".length();
         int chunkLength = 56;
         // Offset starts at -1 because the loop increments it before reading. That same increment
         // later steps over each one-char length prefix.
         int offset = -1;
         boolean lastBlob = false;

         while(true) {
            ++offset;
            String chunk = blob.substring(offset, offset + chunkLength);
            // ISO-8859-1 maps each char to exactly one byte, so the ciphertext bytes come back
            // unchanged. Interning shares equal decrypted strings.
            decrypted[count++] = decodeUtf8(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
            // When more of the blob remains, the char at the new offset is the next chunk's
            // length, and the increment at the top of the loop skips past it.
            if ((offset += chunkLength) < blobLength) {
               chunkLength = blob.charAt(offset);
            } else if (lastBlob) {
               break;
            } else {
               // Switches to the second blob. Its first chunk has a fixed length of 48, and the
               // following pass ends the loop once that blob is used up.
               lastBlob = true;
               blob = "";
               blobLength = "".length();
               chunkLength = 48;
               offset = -1;
            }
         }

         encryptedStrings = decrypted;
         decryptedCache8 = new String[4];
      } catch (Throwable e) {
         // Rethrows the failure without wrapping it, which aborts class initialization.
         throw sneakyThrow(e);
      }
   }

   @Override
   public int getPermissionLevel() {
      return 2;
   }

   @Override
   public String describe(CommandSender sender) {
      // The result depends on key131: the key argument mixes its constants with key131 before
      // decryptString77 derives the DES key from it.
      return decryptSite0(-122394427 ^ -122394260, 0xa4f14710fb9881a8L ^ 0xb0a97dbf64873bd8L ^ (key131 ^ (0x860a668df1750c89L ^ 0x860a020babe0af9aL)));
   }

   @Override
   public List collect(CommandSender sender, String[] args, BlockPos pos) {
      long key = key131 ^ (0x983c51a2757ed8eeL ^ 0x983c7ce1d50520c0L);
      // The second argument position completes player names, narrowed by what has been typed so
      // far.
      if (args.length == 2) {
         List names = filterSuggestions(args, Server.getInstance().getPlayerNames());
         if (assertionsDisabled) {
            throw null;
         }

         return names;
      }

      // Lengths 3 to 5 complete coordinates from argument index 2 onward. Lengths 0, 1 and
      // anything above 5 return null.
      if (args.length <= 2 || args.length > 5) {
         return null;
      }

      if (assertionsDisabled) {
         throw null;
      }

      return suggestCoordinates(args, 2, pos);
   }

   @Override
   public boolean matches(String[] args, int index) {
      long key = key131 ^ (0xf2bd4533364e7c9fL ^ 0xf2bd35258adf9a1bL);
      // Only index 1, the argument that execute passes to resolvePlayer, reports true.
      if (index == 1) {
         if (assertionsDisabled) {
            throw null;
         }

         return true;
      }

      return false;
   }

   @Override
   public void execute(CommandSender sender, String[] args) throws CommandException {
      long key = key131 ^ (0xcefdc40d3fbd2feaL ^ 0xcefdb75dfa35800eL);
      int state = Flags.state();
      int idx;
      // With Flags.state() at 0, the command needs at least a name and a player. Fewer arguments
      // raise the usage-style exception below, carrying describe's text.
      if (state != 0) {
         idx = args.length;
      } else {
         if (args.length < 2) {
            if (assertionsDisabled) {
               throw null;
            }

            throw new EncryptedMessageVariant(this.describe(sender), new Object[0]);
         }

         idx = 0;
      }

      // Argument order is name, player, x, y, z, speed, spread, chance. Each value after the
      // player is optional, and argIndex advances only when that argument is present.
      int argIndex = idx + 1;
      String name = args[idx];
      ServerPlayer player = resolvePlayer(sender, args[argIndex++]);
      // Any coordinate that is left out keeps the sender's position. Given coordinates are parsed
      // against that position as their base.
      Vector3 senderPos = sender.getConfig();
      double x = senderPos.x;
      if (args.length > argIndex) {
         x = parseRelativeDouble(x, args[argIndex++], true);
      }

      double y = senderPos.y;
      if (args.length > argIndex) {
         y = parseRelativeRange(y, args[argIndex++], 0, 0, false);
      }

      double z = senderPos.z;
      if (args.length > argIndex) {
         z = parseRelativeDouble(z, args[argIndex++], true);
      }

      double speed = 1.0;
      if (args.length > argIndex) {
         if (assertionsDisabled) {
            throw null;
         }

         // Float.MAX_VALUE is the upper bound, so the float cast when the packet is built cannot
         // overflow to infinity.
         speed = parseDoubleInRange(args[argIndex++], 0.0, 3.4028234663852886E38);
      }

      double spread = 1.0;
      if (args.length > argIndex) {
         if (assertionsDisabled) {
            throw null;
         }

         spread = parseDoubleInRange(args[argIndex++], 0.0, 2.0);
      }

      double chance = 0.0;
      if (args.length > argIndex) {
         if (assertionsDisabled) {
            throw null;
         }

         // Chance is the last argument, so argIndex is not advanced after it.
         chance = parseDoubleInRange(args[argIndex], 0.0, 1.0);
      }

      if (assertionsDisabled) {
         throw null;
      }

      // The reach is 16 unless speed exceeds 1, in which case it scales. For example, speed 2.5
      // gives 40, while speed 0.5 still gives 16.
      double maxDist = speed > 1.0 ? speed * 16.0 : 16.0;
      double dist = player.getDistance(x, y, z);
      if (dist > maxDist) {
         // With no chance given, a target out of reach is an error whose single argument is the
         // player's name.
         if (chance <= 0.0) {
            String tooFarMessage = decryptSite1(1144143908 ^ 1144150202, 0xe4b4ce5385a7bd85L ^ 0xc67c2b1930719236L ^ key);
            Object[] tooFarArgs = new Object[-1692773545 ^ -1692773546];
            tooFarArgs[0 ^ 0] = player.getName();
            throw new CommandException(tooFarMessage, tooFarArgs);
         }

         // Out of range: place the effect two units from the player towards the target.
         double dx = x - player.posX;
         // Normalizes the offset to unit length and scales it by 2. For example, player (0,0,0)
         // and target (30,40,0) give length 50, so the new point is (1.2,1.6,0).
         double dy = y - player.posY;
         double dz = z - player.posZ;
         double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
         // A zero length would divide by zero, so the position is left unchanged in that case.
         if (length > 0.0) {
            x = player.posX + dx / length * 2.0;
            y = player.posY + dy / length * 2.0;
            z = player.posZ + dz / length * 2.0;
         }

         // In the out-of-reach case, the chance value is sent in the speed field.
         speed = chance;
      }

      MaterialInfo particlePacket = new MaterialInfo(name, x, y, z, (float)speed, (float)spread);
      player.connection.sendPacket(particlePacket);
      // The feedback arguments hold two entries: the name at index 0 and the player's name at
      // index 1.
      String feedback = decryptSite2(-1559127062 ^ -1559130329, 0xd7d4ae5a1c2d6a3dL ^ 0xae0abda3de8449dcL ^ key);
      Object[] feedbackArgs = new Object[-708230871 ^ -708230869];
      feedbackArgs[-224397383 ^ -224397383] = name;
      feedbackArgs[-1840078533 ^ -1840078534] = player.getName();
      logFeedback(sender, this, feedback, feedbackArgs);
   }

   @Override
   public String getName() {
      // Uses call site 3. As in describe, the key is tied to key131.
      return decryptSite3(1483285702 ^ 1483287863, 0x5311959f813ddf6bL ^ 0x38fe8a55b362281eL ^ (key131 ^ (0xa52fcb5308cfc8a3L ^ 0xa52f86795ad4aeecL)));
   }

   /**
    * Decodes one-, two- and three-byte UTF-8 forms into chars. Bytes below 192 are copied as they
    * are. A two-byte lead keeps 5 bits and takes 6 bits from the next byte, so C3 A9 gives 0xE9. A
    * three-byte lead is decoded only if two bytes follow it. The char array never needs more slots
    * than there are input bytes.
    */
   private static String decodeUtf8(byte[] bytes) {
      int pos = 0;
      int len = bytes.length;
      char[] chars = new char[len];
      int i = 0;

      while(true) {
         while(i < len) {
            int b = 255 & bytes[i];
            if (b < 192) {
               chars[pos++] = (char)b;
            } else if (b < 224) {
               char ch = (char)((b & 31) << 6);
               ++i;
               ch = (char)(ch | bytes[i] & 63);
               chars[pos++] = ch;
            } else if (i < len - 2) {
               char ch = (char)((b & 15) << 12);
               ++i;
               ch |= (char)((bytes[i] & 63) << 6);
               ++i;
               ch |= (char)(bytes[i] & 63);
               chars[pos++] = ch;
            }

            ++i;
            if (assertionsDisabled) {
               throw null;
            }
         }

         return new String(chars, 0, pos);
      }
   }

   /**
    * Returns the cached string for a slot, decrypting it on first use. The slot is computed from
    * both index and key, so index alone does not pick the entry.
    */
   private static String decryptString77(int index, long key) {
      try {
         int decryptIndex = index ^ (int)(key & (0x56191e2c582eec77L ^ 0x56191e2c582e9388L)) ^ (-828637014 ^ -828630734);
         if (decryptedCache8[decryptIndex] == null) {
            Object[] threadEntry;
            lookup: {
               try {
                  // Each thread gets its per-thread cipher triple lazily on its first decryption.
                  // A failure while creating it is wrapped in a RuntimeException.
                  long threadId = Thread.currentThread().getId();
                  threadEntry = (Object[])threadCiphers.get(threadId);
                  if (threadEntry != null) {
                     break lookup;
                  }

                  threadEntry = new Object[-1936952007 ^ -1936952006];
                  threadEntry[0 ^ 0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  threadEntry[305162408 ^ 305162409] = SecretKeyFactory.getInstance("DES");
                  threadEntry[1867215140 ^ 1867215142] = new IvParameterSpec(new byte[-1277540647 ^ -1277540655]);
                  threadCiphers.put(threadId, threadEntry);
               } catch (Exception e) {
                  throw new RuntimeException("", e);
               }

               if (assertionsDisabled) {
                  throw null;
               }
            }

            // Builds the DES key bytes from key, high byte first, the same way the static
            // initializer does.
            byte[] keyBytes = new byte[191529639 ^ 191529647];
            keyBytes[-2076671398 ^ -2076671398] = (byte)((int)(key >>> (1566927298 ^ 1566927354)));
            int i = 627138307 ^ 627138306;

            while(i < (-1896817507 ^ -1896817515)) {
               keyBytes[i] = (byte)((int)(key << i * (1030879239 ^ 1030879247) >>> (-9950179 ^ -9950171)));
               ++i;
               if (assertionsDisabled) {
                  throw null;
               }
            }

            DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
            SecretKeyFactory factory = (SecretKeyFactory)threadEntry[-1764874867 ^ -1764874868];
            SecretKey secretKey = factory.generateSecret(desKeySpec);
            Cipher cipher = (Cipher)threadEntry[1423905666 ^ 1423905666];
            // The cipher is re-initialized on every decryption because each call brings its own
            // key.
            cipher.init(-501511755 ^ -501511753, secretKey, (IvParameterSpec)threadEntry[-491219645 ^ -491219647]);
            // ISO-8859-1 turns the stored chars back into the exact ciphertext bytes.
            byte[] encrypted = encryptedStrings[decryptIndex].getBytes("ISO-8859-1");
            byte[] decrypted = cipher.doFinal(encrypted);
            decryptedCache8[decryptIndex] = decodeUtf8(decrypted);
         }

         return decryptedCache8[decryptIndex];
      } catch (Throwable e) {
         throw sneakyThrow(e);
      }
   }

   /**
    * Creates a MutableCallSite whose target collects the call's own arguments into an Object[].
    * Caller, site and name are bound in front of them, so the first call of the site reaches
    * bootstrapConstant. explicitCastArguments adapts the Object result to the site's declared
    * type.
    */
   private static CallSite bootstrapCallSite(MethodHandles.Lookup caller, String name, MethodType type) {
      MutableCallSite callSite = new MutableCallSite(type);

      try {
         MethodHandle bootstrapTemplate = bootstrapHandle0().asCollector(Object[].class, type.parameterCount());
         Object[] bootstrapArgs = new Object[1966246970 ^ 1966246969];
         bootstrapArgs[-872930268 ^ -872930268] = caller;
         bootstrapArgs[-1415845060 ^ -1415845059] = callSite;
         bootstrapArgs[779436859 ^ 779436857] = name;
         MethodHandle filledHandle = MethodHandles.insertArguments(bootstrapTemplate, -1481284221 ^ -1481284221, bootstrapArgs);
         callSite.setTarget(MethodHandles.explicitCastArguments(filledHandle, type));
      } catch (Exception e) {
         throw new RuntimeException("" + "" + name + "" + type.toString(), e);
      }

      if (assertionsDisabled) {
         throw null;
      }

      return callSite;
   }

   /**
    * metaData holds the site's call arguments, an Integer index and a Long key. After decrypting,
    * the site is retargeted to a constant that drops both arguments, so later calls return the
    * string at once and ignore their key.
    */
   private static Object bootstrapConstant(MethodHandles.Lookup caller, MutableCallSite callSite, String name, Object[] metaData) {
      int index = ((Integer)metaData[1569005463 ^ 1569005463]).intValue();
      long key = ((Long)metaData[-1356604173 ^ -1356604174]).longValue();
      String decrypted = decryptString77(index, key);
      MethodHandle constantHandle = MethodHandles.constant(String.class, decrypted);
      Class[] extraParams = new Class[-1077613442 ^ -1077613444];
      extraParams[-2095662904 ^ -2095662904] = Integer.TYPE;
      extraParams[1220270327 ^ 1220270326] = Long.TYPE;
      MethodHandle adaptedHandle = MethodHandles.dropArguments(constantHandle, -762361651 ^ -762361651, extraParams);
      callSite.setTarget(adaptedHandle);
      return decrypted;
   }

   /**
    * The generic cast lets a checked Throwable escape without being declared. The method never
    * returns, and its return type lets callers write throw.
    */
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T)thrown;
   }

   /**
    * Cell 0 holds a handle to a static method typed by bootstrapType0. A failed lookup is stored
    * as a LinkageError, and get() rethrows it on every later call.
    */
   private static MethodHandle bootstrapHandle0() {
      CallSiteLinkage link = (CallSiteLinkage)CallSiteLinkage.cells.get(0 ^ 0);
      if (link == null) {
         try {
            link = CallSiteLinkage.keep(0 ^ 0, MethodHandles.lookup().findStatic(ParticleCommand.class, "", bootstrapType0()), (LinkageError)null);
         } catch (ReflectiveOperationException error) {
            link = CallSiteLinkage.keep(0 ^ 0, (Object)null, CallSiteLinkage.failure(error));
         } catch (LinkageError error) {
            link = CallSiteLinkage.keep(0 ^ 0, (Object)null, error);
         }
      }

      return (MethodHandle)link.get();
   }

   /**
    * The shape (Lookup, MutableCallSite, String, Object[]) returning Object matches
    * bootstrapConstant's parameters.
    */
   private static MethodType bootstrapType0() {
      int count = 4;
      Class[] types = new Class[0 ^ count];
      types[0 ^ 0] = MethodHandles.Lookup.class;
      types[1 ^ 0] = MutableCallSite.class;
      types[2 ^ 0] = String.class;
      types[3 ^ 0] = Object[].class;
      Class[] parameters = types;
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Cell 1 holds this site. Linking goes through bootstrapHandle1 with the type (int,long)String,
    * and invokeExact requires exactly that signature. Throwables from the target pass through
    * unchanged.
    */
   private static String decryptSite0(int index, long key) {
      CallSiteLinkage link = (CallSiteLinkage)CallSiteLinkage.cells.get(1 ^ 0);
      if (link == null) {
         try {
            link = CallSiteLinkage.keep(1 ^ 0, CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            link = CallSiteLinkage.keep(1 ^ 0, (Object)null, error);
         }
      }

      MethodHandle target;
      try {
         target = ((CallSite)link.get()).getTarget();
         return (String)target.invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 2 holds a handle of the bootstrapSiteType shape, the same parameters as
    * bootstrapCallSite. All four decryptSite methods link through it.
    */
   private static MethodHandle bootstrapHandle1() {
      CallSiteLinkage link = (CallSiteLinkage)CallSiteLinkage.cells.get(2 ^ 0);
      if (link == null) {
         try {
            link = CallSiteLinkage.keep(2 ^ 0, MethodHandles.lookup().findStatic(ParticleCommand.class, "", bootstrapSiteType()), (LinkageError)null);
         } catch (ReflectiveOperationException error) {
            link = CallSiteLinkage.keep(2 ^ 0, (Object)null, CallSiteLinkage.failure(error));
         } catch (LinkageError error) {
            link = CallSiteLinkage.keep(2 ^ 0, (Object)null, error);
         }
      }

      return (MethodHandle)link.get();
   }

   private static MethodType bootstrapSiteType() {
      int count = 3;
      Class[] types = new Class[0 ^ count];
      types[0 ^ 0] = MethodHandles.Lookup.class;
      types[1 ^ 0] = String.class;
      types[2 ^ 0] = MethodType.class;
      Class[] parameters = types;
      return MethodType.methodType(CallSite.class, parameters);
   }

   private static MethodType stringSiteType() {
      int count = 2;
      Class[] types = new Class[0 ^ count];
      types[0 ^ 0] = Integer.TYPE;
      types[1 ^ 0] = Long.TYPE;
      Class[] parameters = types;
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Same linking as decryptSite0, but the site is kept in cell 3.
    */
   private static String decryptSite1(int index, long key) {
      CallSiteLinkage link = (CallSiteLinkage)CallSiteLinkage.cells.get(3 ^ 0);
      if (link == null) {
         try {
            link = CallSiteLinkage.keep(3 ^ 0, CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            link = CallSiteLinkage.keep(3 ^ 0, (Object)null, error);
         }
      }

      MethodHandle target;
      try {
         target = ((CallSite)link.get()).getTarget();
         return (String)target.invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Same linking as decryptSite0, but the site is kept in cell 4.
    */
   private static String decryptSite2(int index, long key) {
      CallSiteLinkage link = (CallSiteLinkage)CallSiteLinkage.cells.get(4 ^ 0);
      if (link == null) {
         try {
            link = CallSiteLinkage.keep(4 ^ 0, CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            link = CallSiteLinkage.keep(4 ^ 0, (Object)null, error);
         }
      }

      MethodHandle target;
      try {
         target = ((CallSite)link.get()).getTarget();
         return (String)target.invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Same linking as decryptSite0, but the site is kept in cell 5.
    */
   private static String decryptSite3(int index, long key) {
      CallSiteLinkage link = (CallSiteLinkage)CallSiteLinkage.cells.get(5 ^ 0);
      if (link == null) {
         try {
            link = CallSiteLinkage.keep(5 ^ 0, CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            link = CallSiteLinkage.keep(5 ^ 0, (Object)null, error);
         }
      }

      MethodHandle target;
      try {
         target = ((CallSite)link.get()).getTarget();
         return (String)target.invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Holds either a linked value or the LinkageError from linking it. Cells 0 to 5 each belong to
    * exactly one method of the outer class.
    */
   private static final class CallSiteLinkage {
      static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray(0 ^ 6);
      final Object value;
      final LinkageError error;

      CallSiteLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
         // compareAndSet means the first stored result wins, and racing threads all read back that
         // same instance.
         cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
         return (CallSiteLinkage)cells.get(cell);
      }

      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * Runs the bootstrap and checks that its result is a CallSite whose target type equals the
       * requested MethodType in arguments[2]. Errors propagate as they are, and other throwables
       * are wrapped in BootstrapMethodError.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         Object made;
         try {
            made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            }

            if (!((CallSite)made).getTarget().type().equals(arguments[2 ^ 0])) {
               throw new WrongMethodTypeException();
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }

         return made;
      }

      /**
       * Requires a bootstrap whose first parameter is a Lookup and which has at least two
       * parameters. Its result is passed through identity(type) to convert it to the requested
       * class.
       */
      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0 ^ 0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            } else {
               Object result = bootstrap.invokeWithArguments(arguments);
               Class type = (Class)arguments[2 ^ 0];
               return MethodHandles.identity(type).invoke(result);
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * A LinkageError cause is returned as it is. Otherwise IncompatibleClassChangeError is the
       * default, and later checks override earlier ones. The new error's cause is the original
       * cause, or the exception itself when there is none.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
         } else {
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
      }

      /**
       * Same unchecked rethrow as sneakyThrow, used when an invoked call-site target fails.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T)thrown;
      }
   }
}
