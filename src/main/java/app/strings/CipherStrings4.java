/*
 * Implements a player command whose name, description and messages are stored as DES-encrypted
 * strings and are resolved lazily through method-handle call sites. Class initialization decrypts
 * a packed table once into encryptedNames. Each getter then invokes a call site that, on first
 * use, runs bootstrapConstant. That decrypts the selected entry a second time, with a key built
 * from the mask, and rebinds the site to return the string as a constant. Running the command
 * resolves a player from the arguments and broadcasts a chat message carrying the sender's handler
 * and that player.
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

public class CipherStrings4 extends BaseCommand {

   /**
    * Many steps check this flag; once it is true, those checks end the current operation with a
    * NullPointerException from throw null.
    */
   public static boolean guardTripped;
   /**
    * Table after the static block's first decryption layer; each entry is still DES ciphertext
    * held as chars and read back through ISO-8859-1 in decryptString32.
    */
   private static final String[] encryptedNames;
   /**
    * Per-index cache of fully decrypted strings; a null slot means that entry has not been
    * decrypted yet.
    */
   private static final String[] decryptedNames;
   /**
    * Declared before the static block, so it is already set when that block derives its DES key
    * from it; every id and mask passed to the string sites is also mixed with it.
    */
   private static final long seedKey = Bootstrap3.create(0xa7bae7d7611cbf1eL ^ 0x350fcd4f480e1082L, 0xe71529b1f4e26d2L ^ 0xb431281d7ae742d2L, MethodHandles.lookup().lookupClass()).decrypt(0x92d2f2675fa58212L ^ 0x92d23f4d7a4e3250L);
   /**
    * Maps a thread id to that thread's Cipher, SecretKeyFactory and IV, because a Cipher keeps
    * state between init and doFinal.
    */
   private static final Map threadCipherCache;


   @Override
   public String getName() {
      // The call site decrypts on its first use and returns the cached constant afterwards, so
      // only the first call pays for DES.
      return nameSite(-1229597892 ^ -1229612220, 0xca7d838ef760c2f1L ^ 0x997dcbb0c659ea0dL ^ (seedKey ^ (0xbedf77b8d462d19eL ^ 0xbedf524246ee4ba5L)));
   }

   @Override
   public int getPermissionLevel() {
      // Both operands are equal, so the XOR yields 0.
      return 888016412 ^ 888016412;
   }

   @Override
   public String describe(CommandSender context) {
      return decryptSite(-1863851757 ^ -1863844198, 0xf571d445bef750d2L ^ 0xce45f8bd34ebea81L ^ (seedKey ^ (0xf8537b8fda3d390dL ^ 0xf85377d9403f666aL)));
   }

   @Override
   public void execute(CommandSender context, String[] params) throws CommandException {
      // Mask base shared by the two string lookups below; each XORs its own constant into it.
      long localSeed = seedKey ^ (0x6650f7349e0bedcfL ^ 0x6650ecb49b14be5fL);
      int flags = Flags.getMode();
      // With no arguments the command fails with an error text and an empty format-argument array,
      // because a value XORed with itself is 0.
      if(params.length <= 0) {
         throw new CommandFailure(errorSite(1248478498 ^ 1248461179, 0x8c326f128bf733beL ^ 0xf552a6657723decbL ^ localSeed), new Object[-1938098520 ^ -1938098520]);
      } else {
         // A non-zero mode inverts whether a player sender is reported.
         boolean playerSender;
         // Example: a nonzero mode with a Player sender gives false, a nonzero mode with any other
         // sender gives true, and mode 0 with a Player gives true.
         if(flags != 0 && context instanceof Player) {
            playerSender = false;
         } else {
            if(guardTripped) {
               throw null;
            }
            playerSender = flags != 0 || context instanceof Player;
         }

         // Passes argument index 0 (a value XORed with itself) and the flag computed above.
         Node player = parseComponent(context, params, -1354481159 ^ -1354481159, playerSender);
         ServerPlayerList playerList = Server.getInstance().getPlayerList();
         String msg = messageSite(980770898 ^ 980751081, 0x4ff920fae02cdbf0L ^ 0x37f734eb02890065L ^ localSeed);
         // Two slots: index 0 receives the sender's handler and index 1 the parsed player.
         Object[] args = new Object[-58059676 ^ -58059674];
         args[-1935816053 ^ -1935816053] = context.getHandler();
         args[-1887731098 ^ -1887731097] = player;
         // Sent through the server's player list rather than back to the sender alone.
         playerList.broadcast(new ChatMessage(msg, args));
      }
   }

   @Override
   public List collect(CommandSender context, String[] params, BlockPos pos) {
      // Suggestions are filtered from the server's player names; pos is not used.
      return filterSuggestions(params, Server.getInstance().getPlayerNames());
   }

   /**
    * Turns decrypted bytes back into chars. A lead byte below one bound is a char by itself. Below
    * a second bound it joins the next byte (five bits plus six); otherwise it joins the next two
    * (four plus six plus six). Example: 0xC3 0xA9 gives ((0xC3 & 0x1F) << 6) | (0xA9 & 0x3F) =
    * 0xE9.
    */
   private static String decodeModifiedUtf8(byte[] data) {
      int out = -1387943440 ^ -1387943440;
      int len = data.length;
      char[] result = new char[len];

      for(int i = 2134412082 ^ 2134412082; i < len; ++i) {
         int c;
         // Masking with 0xFF undoes byte sign extension, so bytes above 0x7F compare as 128 to
         // 255.
         if((c = (2089909701 ^ 2089909562) & data[i]) < (-241783521 ^ -241783329)) {
            result[out++] = (char)c;
            if(guardTripped) {
               throw null;
            }
         } else if(c < (984536005 ^ 984535845)) {
            int c2 = data[++i];
            result[out++] = (char)((char)((c & (360169966 ^ 360169969)) << (-1033991476 ^ -1033991478)) | (char)(c2 & (440204796 ^ 440204739)));
            if(guardTripped) {
               throw null;
            }
         } else if(i < len - (1644060726 ^ 1644060724)) {
            int c2 = data[++i];
            int c3;
            c3 = data[++i];
            result[out++] = (char)((char)((c & (-922565016 ^ -922565017)) << (843054893 ^ 843054881)) | (char)(c2 & (-1775567233 ^ -1775567296)) << (-528715501 ^ -528715499) | (char)(c3 & (-65206135 ^ -65206090)));
         }

         if(guardTripped) {
            throw null;
         }
      }

      // result was sized at one char per byte; out counts the chars actually written, which is
      // fewer whenever multi-byte sequences occur.
      return new String(result, -1132557171 ^ -1132557171, out);
   }

   // Decrypts and caches the table entry selected by id and mask, keeping one cipher set per thread.
   private static String decryptString32(int id, long mask) {
      try {
         // The id and the low bits of mask together select the slot, so a caller must pass the
         // exact pair tied to its entry; any other pair picks another slot or falls outside the
         // table.
         int index = id ^ (int)(mask & (0x3906aa452292da56L ^ 0x3906aa452292a5a9L)) ^ (625273340 ^ 625274471);
         if(decryptedNames[index] == null) {
            // Each thread builds its Cipher, factory and IV once and reuses them for every later
            // entry it decrypts.
            Object[] ciphers = (Object[])threadCipherCache.get(Long.valueOf(Thread.currentThread().getId()));
            if(ciphers == null) {
               try {
                  ciphers = new Object[1203632564 ^ 1203632567];
                  ciphers[689149543 ^ 689149543] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  ciphers[-1938920849 ^ -1938920850] = SecretKeyFactory.getInstance("DES");
                  ciphers[-551258236 ^ -551258234] = new IvParameterSpec(new byte[326199673 ^ 326199665]);
                  threadCipherCache.put(Long.valueOf(Thread.currentThread().getId()), ciphers);
               } catch (Exception e) {
                  // Setup failures are wrapped unchecked, and the outer catch passes them on
                  // unchanged.
                  throw new RuntimeException((String)"", e);
               }

               if(guardTripped) {
                  throw null;
               }
            }

            // The key is the eight bytes of mask in big-endian order: key[0] holds bits 63 to 56,
            // and each later pos shifts mask left by 8*pos before taking the top byte. Example:
            // mask 0x0102030405060708 gives key bytes 1 through 8.
            byte[] key = new byte[1877312143 ^ 1877312135];
            key[-235730939 ^ -235730939] = (byte)((int)(mask >>> (161967635 ^ 161967659)));

            for(int pos = -114102781 ^ -114102782; pos < (-122131384 ^ -122131392); ++pos) {
               key[pos] = (byte)((int)(mask << pos * (66919599 ^ 66919591) >>> (-1979980735 ^ -1979980679)));
               if(guardTripped) {
                  throw null;
               }
            }

            DESKeySpec spec = new DESKeySpec(key);
            // The thread's cipher is then re-initialized with this key; the mode value XORs to 2,
            // Cipher.DECRYPT_MODE. Re-initializing resets it for this entry.
            SecretKey secretKey = ((SecretKeyFactory)ciphers[-887615367 ^ -887615368]).generateSecret(spec);
            ((Cipher)ciphers[-971028386 ^ -971028386]).init(-322718206 ^ -322718208, secretKey, (IvParameterSpec)ciphers[13331500 ^ 13331502]);
            // ISO-8859-1 maps each char from 0 to 255 to one byte, recovering the ciphertext the
            // table holds as chars.
            byte[] strBytes = encryptedNames[index].getBytes("ISO-8859-1");
            // Stored, so later calls for the same index return without decrypting.
            decryptedNames[index] = decodeModifiedUtf8(((Cipher)ciphers[-1986623757 ^ -1986623757]).doFinal(strBytes));
         }

         return decryptedNames[index];
      } catch (Throwable thrown) {
         // Any failure leaves unchanged, checked exceptions included, without being declared.
         throw rethrow(thrown);
      }
   }

   // Unpacks the first cipher layer of the string table.
   static {
      try {
         // Created before anything else, since decryptString32 reads it on every uncached request.
         threadCipherCache = new HashMap(447224214 ^ 447224219);
         long seed = seedKey ^ (0x34c1fd4086557c27L ^ 0x34c1fe31c200edbaL);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         // Evaluates to 2, Cipher.DECRYPT_MODE.
         int mode = -1124134770 ^ -1124134772;
         SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
         byte[] key = new byte[-915090576 ^ -915090568];
         // Same big-endian byte layout as in decryptString32, taken from seed instead of a mask.
         key[2047842367 ^ 2047842367] = (byte)((int)(seed >>> (154598373 ^ 154598365)));

         for(int pos = 564749481 ^ 564749480; pos < (-258412306 ^ -258412314); ++pos) {
            key[pos] = (byte)((int)(seed << pos * (1132189755 ^ 1132189747) >>> (1144307648 ^ 1144307704)));
            if(guardTripped) {
               throw null;
            }
         }

         cipher.init(mode, factory.generateSecret(new DESKeySpec(key)), new IvParameterSpec(new byte[-1849108662 ^ -1849108670]));
         // Receives one entry per decrypted segment; count advances with each.
         String[] values = new String[-862007484 ^ -862007488];
         int count = 353692811 ^ 353692811;
         String encoded = "";
         int length = "".length();
         int partLength = -1879636106 ^ -1879636130;
         // A value XORed with its complement is -1, so the ++position at the loop top lands on 0.
         // The first segment's length comes from partLength, not from the string.
         int position = 712712247 ^ -712712248;

         outer:
         while(true) {
            // Every later segment is preceded by one char giving its length; this increment steps
            // past that char.
            ++position;
            String part = encoded.substring(position, position + partLength);
            // A nonzero state marks the first packed string. When it is used up, the default
            // branch loads the second string and sets state to 0.
            int state = 2041872313 ^ -2041872314;
            if(guardTripped) {
               throw null;
            }

            do {
               // Each segment is decrypted, decoded and interned before it is stored.
               String decoded = decodeModifiedUtf8(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
               switch(state) {
               case 0:
                  values[count++] = decoded;
                  // After a segment, position sits on the next length char; it becomes partLength,
                  // and the increment before the next substring skips it.
                  if((position += partLength) < length) {
                     partLength = encoded.charAt(position);
                     if(guardTripped) {
                        throw null;
                     }
                     break;
                  }

                  // The second string is used up, so the table is published together with an empty
                  // cache of the same size (both XOR to 4).
                  encryptedNames = values;
                  decryptedNames = new String[-1491790490 ^ -1491790494];
                  if(guardTripped) {
                     throw null;
                  }
                  break outer;
               default:
                  values[count++] = decoded;
                  if((position += partLength) < length) {
                     partLength = encoded.charAt(position);
                     if(guardTripped) {
                        throw null;
                     }
                     continue outer;
                  }

                  // The first string is used up. Switch to the second packed string with a fresh
                  // length and position -1, then fall through to decrypt its first segment with
                  // state 0.
                  encoded = "";
                  length = "".length();
                  partLength = 16815625 ^ 16815641;
                  position = -1050856341 ^ 1050856340;
                  break;
               }

               ++position;
               part = encoded.substring(position, position + partLength);
               state = -295252250 ^ -295252250;
            } while(!guardTripped);

            // Reached only when guardTripped ends the inner loop; every normal path leaves through
            // continue outer or break outer.
            throw null;
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * The cast to T is erased, so the original throwable leaves as is, checked or not; the return
    * type only lets callers write throw rethrow(...).
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   private static String nameSite(int id, long mask) {
      // Cell 3 belongs to this site alone; the other string sites use cells 4, 5 and 0 in the same
      // pattern.
      CallSiteLinker linked = CallSiteLinker.cells.get(3);
      if(linked == null) {
         try {
            // The first caller links a site of type (int,long)String through bootstrapHandle; keep
            // stores only the first result, so racing threads share one site.
            linked = CallSiteLinker.keep(3, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (LinkageError)null);
         } catch (LinkageError error) {
            // A link failure is stored as well, so every later call rethrows that same error from
            // get().
            linked = CallSiteLinker.keep(3, (Object)null, error);
         }
      }

      try {
         // After its first call the site's target is a constant, so from then on this returns the
         // decrypted string directly.
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, mask);
      } catch (Throwable thrown) {
         // Failures, including checked ones from invokeExact, pass up unchanged.
         throw CallSiteLinker.pass(thrown);
      }
   }

   private static String errorSite(int id, long mask) {
      // Same pattern as nameSite, using cell 4.
      CallSiteLinker linked = CallSiteLinker.cells.get(4);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(4, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(4, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, mask);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   private static String messageSite(int id, long mask) {
      // Same pattern as nameSite, using cell 5.
      CallSiteLinker linked = CallSiteLinker.cells.get(5);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(5, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(5, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, mask);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   private static String decryptSite(int id, long mask) {
      // Same pattern as nameSite, using cell 0.
      CallSiteLinker linked = CallSiteLinker.cells.get(0);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(0, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(0, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, mask);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      // The site starts with the requested type; its first target routes through
      // bootstrapConstant, which then replaces it.
      MutableCallSite site = new MutableCallSite(type);

      try {
         // Collects the call's id and mask into an Object[], matching the last parameter of the
         // (Lookup, MutableCallSite, String, Object[]) handle.
         MethodHandle handle = constantBootstrapHandle().asCollector(Object[].class, type.parameterCount());
         // lookup, site and name are bound as the first three arguments; explicitCastArguments
         // then adapts the Object result to the site's String return.
         Object[] leading = new Object[1568318209 ^ 1568318210];
         leading[173282723 ^ 173282723] = lookup;
         leading[-1774111429 ^ -1774111430] = site;
         leading[-1704659039 ^ -1704659037] = name;
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, -575146888 ^ -575146888, leading), type));
      } catch (Exception e) {
         // The message carries the name and type, so a failure can be tied to its site.
         throw new RuntimeException((new StringBuilder()).append("").append("").append(name).append("").append(type.toString()).toString(), e);
      }

      if(guardTripped) {
         throw null;
      }

      return site;
   }

   private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
      // args[0] is the boxed id and args[1] the boxed mask, in the order the site was invoked.
      String value = decryptString32(((Integer)args[363023678 ^ 363023678]).intValue(), ((Long)args[-1229747309 ^ -1229747310]).longValue());
      MethodHandle handle = MethodHandles.constant(String.class, value);
      Class[] dropped = new Class[-1730467738 ^ -1730467740];
      dropped[-2054610218 ^ -2054610218] = Integer.TYPE;
      dropped[-624437762 ^ -624437761] = Long.TYPE;
      // The new target drops the int and long arguments and returns value, so later calls skip
      // decryption entirely; threads racing the first call may each decrypt once.
      site.setTarget(MethodHandles.dropArguments(handle, -1450782061 ^ -1450782061, dropped));
      // The current call still needs the string, because its own invocation was routed here before
      // the rebinding.
      return value;
   }

   private static MethodHandle bootstrapHandle() {
      // Cell 1 caches the handle to the static method with bootstrapType's signature.
      CallSiteLinker linked = CallSiteLinker.cells.get(1);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(1, MethodHandles.lookup().findStatic(CipherStrings4.class, "", bootstrapType()), (LinkageError)null);
         } catch (ReflectiveOperationException error) {
            // failure converts the reflective exception into a LinkageError, so it is stored and
            // rethrown like any other link error.
            linked = CallSiteLinker.keep(1, (Object)null, CallSiteLinker.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(1, (Object)null, error);
         }
      }

      // get throws the stored error instead of returning null.
      return (MethodHandle)linked.get();
   }

   private static MethodType bootstrapType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   private static MethodHandle constantBootstrapHandle() {
      // Cell 2, same scheme, for the static method with constantType's signature.
      CallSiteLinker linked = CallSiteLinker.cells.get(2);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(2, MethodHandles.lookup().findStatic(CipherStrings4.class, "", constantType()), (LinkageError)null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteLinker.keep(2, (Object)null, CallSiteLinker.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(2, (Object)null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType constantType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   private static MethodType stringType() {
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   // Lazily links and caches the call sites and method handles by cell index.
   private static final class CallSiteLinker {

      /**
       * Six cells: 0 decryptSite, 1 bootstrap handle, 2 constant handle, 3 nameSite, 4 errorSite,
       * 5 messageSite.
       */
      static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<>(6);
      /**
       * Set once in the constructor; get checks error first, so a stored error always wins over
       * value.
       */
      final Object value;
      final LinkageError error;


      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T) thrown;
      }

      /**
       * Runs bootstrap only if it takes at least two parameters and the first is a Lookup. The
       * identity handle for args[2], taken as a Class, then converts the result to that type.
       * Errors pass through, and other throwables become BootstrapMethodError.
       */
      static Object constant(MethodHandle bootstrap, Object ... args) {
         try {
            if(bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
               Object made = bootstrap.invokeWithArguments(args);
               return MethodHandles.identity((Class)args[2]).invoke(made);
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
         // A cause that is already a LinkageError is returned as is. Otherwise later checks
         // override earlier ones: NoSuchMethodException becomes NoSuchMethodError, and an
         // unmatched type stays IncompatibleClassChangeError.
         if(thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
         }

         LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
         if(thrown instanceof IllegalAccessException) {
            error = new IllegalAccessError(thrown.getMessage());
         }

         if(thrown instanceof NoSuchMethodException) {
            error = new NoSuchMethodError(thrown.getMessage());
         }

         if(thrown instanceof NoSuchFieldException) {
            error = new NoSuchFieldError(thrown.getMessage());
         }

         // The cause is the exception's own cause when present, else the exception itself.
         error.initCause(thrown.getCause() == null?thrown:thrown.getCause());
         return error;
      }

      CallSiteLinker(Object linked, LinkageError error) {
         this.value = linked;
         this.error = error;
      }

      static CallSiteLinker keep(int index, Object value, LinkageError error) {
         // compareAndSet from null makes the first stored result win; a losing caller's object is
         // discarded and the winner is returned.
         cells.compareAndSet(index, (CallSiteLinker)null, new CallSiteLinker(value, error));
         return cells.get(index);
      }

      /**
       * Checks that bootstrap produced a CallSite whose target type equals args[2], the requested
       * type. The mismatch exceptions are runtime exceptions thrown inside the try, so they reach
       * the Throwable catch and leave wrapped in BootstrapMethodError, which callers catch as a
       * LinkageError.
       */
      static Object site(MethodHandle bootstrap, Object ... args) {
         try {
            Object made = bootstrap.invokeWithArguments(args);
            if(!(made instanceof CallSite)) {
               throw new ClassCastException();
            } else if(!((CallSite)made).getTarget().type().equals(args[2])) {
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

      Object get() {
         if(this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }
   }
}
