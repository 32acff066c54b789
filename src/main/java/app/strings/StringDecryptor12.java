/*
 * A feature that sets the player's sneaking state from movement input on each ParticleState event,
 * and clears it to the real sneak key when it ends. The strings it needs come from a two-stage DES
 * scheme. The static initializer decrypts length-prefixed chunks into encryptedStrings, and
 * decodeString later decrypts one of those per index and caches the result in decryptedStrings.
 * Callers reach decodeString through MutableCallSites that LinkageCell links lazily; each site
 * runs bootstrapConstant once and then rebinds itself to return that string as a constant. The
 * shared state is seed, the two string arrays, the per-thread cipher map and LinkageCell.cells.
 */
package app.strings;

import com.google.common.eventbus.Subscribe;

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

public class StringDecryptor12 extends Feature {
   /**
    * Base value for every method's key: each method XORs it with its own mask. Static fields
    * initialise in textual order, so this is set before the static block below reads it.
    */
   private static final long seed = Bootstrap3.create(0xa29f8e2e33212cdL ^ 0xcfbf211dd82be2ddL, 0x32b57a2215b60071L ^ 0x5b86af9eb85e8751L, MethodHandles.lookup().lookupClass()).derive(0x948e2eb6d0e25b9eL ^ 0x948e5f59610455afL);
   public static boolean debugOff;
   private static final String[] encryptedStrings;
   private static final String[] decryptedStrings;
   private static final Map threadStates = new HashMap((int)((long)-1078513779 ^ -1078513792L));

   @Override
   public void end() {
      super.end();
      // Resets sneaking to whether the sneak key is physically held, so a sneak forced by onEvent
      // does not stay on after the feature ends.
      GameClient.getInstance().player.setSneaking(GameClient.getInstance().settings.sneak.isKeyDown());
   }

   @Override
   public void setup() {
      long key = seed ^ (0xf771155df4d81a00L ^ 0xf7715d1ef4b3de54L);

      // Registers a Boolean setting owned by this feature under a decoded name, with a default of
      // false. onEvent later looks this setting up by the same owner and name.
      Services.registry.get().accept(new TaggedValue2(decodeSiteA((int)((long)-1256445042 ^ -1256440534L), 0x18c31294b2c4fafaL ^ 0x164eb95657be84f2L ^ key), this, Boolean.valueOf((int)((long)-1095307043 ^ -1095307043L) != 0)));
   }

   public StringDecryptor12(Descriptor descriptor) {
      super(descriptor);
   }

   private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
      // The call site collected its (int, long) arguments into this array: the boxed index first,
      // then the boxed key.
      String value = decodeString(((Integer)args[(int)((long)1463877914 ^ 1463877914L)]).intValue(), ((Long)args[(int)((long)-759869620 ^ -759869619L)]).longValue());
      MethodHandle constant = MethodHandles.constant(String.class, value);
      Class[] paramTypes = new Class[(int)((long)612862207 ^ 612862205L)];
      paramTypes[(int)((long)-1070570799 ^ -1070570799L)] = int.class;
      paramTypes[(int)((long)1867435095 ^ 1867435094L)] = long.class;
      // Dropping the leading int and long parameters gives the constant the site's (int,
      // long)String type. Every later call through the site therefore returns value without
      // decoding again. This first call still gets its answer from the return below.
      site.setTarget(MethodHandles.dropArguments(constant, (int)((long)-209202487 ^ -209202487L), paramTypes));
      return value;
   }

   // Decrypts the string at the given index once, keeping one cipher set per thread
   private static String decodeString(int index, long key) {
      try {
         // The cache slot mixes the index with the key's low bits and a fixed mask, so a caller
         // must pass the index together with the key it was paired with, or it lands on another
         // slot.
         int decryptedIndex = index ^ (int)(key & (0x7f28450258058b78L ^ 0x7f2845025805f487L)) ^ (int)((long)-131456313 ^ -131435826L);
         // A null slot means that string has not been decrypted yet; once filled, the slot is
         // returned directly.
         if(decryptedStrings[decryptedIndex] == null) {
            Object[] threadState;
            block4: {
               Long threadId;
               try {
                  threadId = Long.valueOf(Thread.currentThread().getId());
                  // Cipher and SecretKeyFactory objects hold state, so each thread keeps its own
                  // set, keyed by thread id, and reuses it on later calls.
                  threadState = (Object[])((Object[])threadStates.get(threadId));
                  if(threadState != null) {
                     break block4;
                  }

                  // Slot layout, relied on below: the DES/CBC cipher, then the DES key factory,
                  // then the IV built from a fresh byte array.
                  threadState = new Object[(int)((long)-1434402531 ^ -1434402530L)];
                  threadState[(int)((long)107502597 ^ 107502597L)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  threadState[(int)((long)-1702688382 ^ -1702688381L)] = SecretKeyFactory.getInstance("DES");
                  threadState[(int)((long)598919389 ^ 598919391L)] = new IvParameterSpec(new byte[(int)((long)1732174681 ^ 1732174673L)]);
                  threadStates.put(threadId, threadState);
               } catch (Exception e) {
                  throw new RuntimeException("", e);
               }

               if(debugOff) {
                  throw null;
               }
            }

            byte keyBytes[] = new byte[(int)((long)846751477 ^ 846751485L)];
            // The first key byte comes from the key's top bits through an unsigned shift. The loop
            // then fills each later byte by shifting the key left by a multiple of i and taking
            // its top bits, so each byte holds a different slice of the key.
            keyBytes[(int)((long)964216255 ^ 964216255L)] = (byte)((int)(key >>> (int)((long)-88971274 ^ -88971314L)));
            int i = (int)((long)-681928229 ^ -681928230L);
            if(i < (int)((long)-166192921 ^ -166192913L)) {
               do {
                  keyBytes[i] = (byte)((int)(key << i * (int)((long)1728900758 ^ 1728900766L) >>> (int)((long)1780203375 ^ 1780203351L)));
                  ++i;
                  if(debugOff) {
                     throw null;
                  }
               } while(i < (int)((long)-166192921 ^ -166192913L));
            }

            // DESKeySpec reads the first eight bytes of the array and throws if it is shorter.
            DESKeySpec keySpec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory)threadState[(int)((long)-462681985 ^ -462681986L)]).generateSecret(keySpec);
            ((Cipher)threadState[(int)((long)620519235 ^ 620519235L)]).init((int)((long)292895319 ^ 292895317L), secretKey, (IvParameterSpec)threadState[(int)((long)2026811117 ^ 2026811119L)]);
            // ISO-8859-1 maps each char 0–255 to exactly one byte, so the stored string turns back
            // into the raw cipher bytes unchanged.
            byte[] bytes = encryptedStrings[decryptedIndex].getBytes("ISO-8859-1");
            // The cipher is initialised again on every miss because the key comes from this call's
            // key argument, not from the thread state.
            decryptedStrings[decryptedIndex] = unpackChars(((Cipher)threadState[(int)((long)2009990378 ^ 2009990378L)]).doFinal(bytes));
         }

         return decryptedStrings[decryptedIndex];
      } catch (Throwable throwable) {
         // Rethrows the original throwable, checked or not, without wrapping it.
         throw rethrow(throwable);
      }
   }

   /**
    * Builds the site that decodeSiteA and decodeSiteB call. The site starts out pointing at
    * bootstrapConstant, with lookup, the site itself and name bound in front and the call
    * arguments collected into an Object[]. For example, a call (index, key) becomes
    * bootstrapConstant(lookup, site, name, {index, key}), which then rebinds the site to a
    * constant.
    */
   private static CallSite bootstrapCallSite(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);

      try {
         MethodHandle constantCollector = constantBootstrapHandle().asCollector(Object[].class, type.parameterCount());
         Object[] constantArguments = new Object[(int)((long)19456891 ^ 19456888L)];
         constantArguments[(int)((long)1275188203 ^ 1275188203L)] = lookup;
         constantArguments[(int)((long)-630526126 ^ -630526125L)] = site;
         constantArguments[(int)((long)374867193 ^ 374867195L)] = name;
         MethodHandle boundHandle = MethodHandles.insertArguments(constantCollector, (int)((long)-582453808 ^ -582453808L), constantArguments);
         // explicitCastArguments boxes the primitive int and long and casts the Object result to
         // String, so the target matches the site's declared type.
         site.setTarget(MethodHandles.explicitCastArguments(boundHandle, type));
      } catch (Exception e) {
         throw new RuntimeException("" + "" + name + "" + type.toString(), e);
      }

      if(debugOff) {
         throw null;
      } else {
         return site;
      }
   }

   /**
    * Turns bytes in a modified-UTF-8 style layout back into chars. Each char takes one, two or
    * three bytes, chosen by ranges of the lead byte.
    */
   private static String unpackChars(byte[] bytes) {
      int count = (int)((long)1780835124 ^ 1780835124L);
      // There can never be more chars than bytes, so this length is an upper bound. count tracks
      // how many are actually filled, and the final String constructor trims to it.
      char[] chars = new char[bytes.length];
      int i = (int)((long)1491861591 ^ 1491861591L);

      while(i < chars.length) {
         int b;
         // b is the lead byte masked to its unsigned value. Below the first bound it stands alone
         // as one char.
         if((b = (int)((long)-489320818 ^ -489320847L) & bytes[i]) < (int)((long)-1567088751 ^ -1567088815L)) {
            chars[count++] = (char)b;
            if(debugOff) {
               throw null;
            }
         } else if(b < (int)((long)-2046550779 ^ -2046550555L)) {
            // In a two-byte form, the lead byte's payload bits become the high part and the next
            // byte's payload bits are ORed in below them. The ++i moves past the consumed
            // continuation byte.
            char finalChar = (char)((char)(b & (int)((long)1893443684 ^ 1893443707L)) << (int)((long)111088141 ^ 111088139L));
            char finalChar2 = (char)finalChar;
            finalChar2 = (char)(finalChar2 | (char)(bytes[++i] & (int)((long)846907186 ^ 846907149L)));
            chars[count++] = finalChar2;
            if(debugOff) {
               throw null;
            }
         } else if(i < chars.length - (int)((long)-845388204 ^ -845388202L)) {
            char high = (char)((char)(b & (int)((long)564270612 ^ 564270619L)) << (int)((long)-1930284537 ^ -1930284533L));
            char value = (char)high;
            value = (char)(value | (char)(bytes[++i] & (int)((long)878308120 ^ 878308135L)) << (int)((long)-282581398 ^ -282581396L));
            value = (char)(value | (char)(bytes[++i] & (int)((long)629416784 ^ 629416815L)));
            chars[count++] = value;
         }

         // Moves past the last byte consumed, whether the form used one, two or three bytes.
         ++i;
         if(debugOff) {
            throw null;
         }
      }

      return new String(chars, (int)((long)798408299 ^ 798408299L), count);
   }

   @Subscribe
   public void onEvent(ParticleState event) {
      long key = seed ^ (0x7a350b70f87a7fa9L ^ 0x7a355c3c5ebfdaf6L);
      // Read once per event; a zero value lets movement decide the sneaking state below.
      int flag = Flags.pollFlag();
      Player player;
      boolean sneaking;

      try {
         player = GameClient.getInstance().player;
         sneaking = ((Boolean)Services.registry.get().findByTargetAndName(this, decodeSiteB((int)((long)-588728766 ^ -588711200L), 0x39416ba26b006d39L ^ 0x33fa51575712283dL ^ key)).getValue()).booleanValue();
         // A non-zero flag keeps the setting's own value
         if(flag == 0) {
            if(sneaking) {
               if(debugOff) {
                  throw null;
               }

               // With the setting on, sneaking follows whether any movement key is held.
               sneaking = hasMovementInput();
               if(debugOff) {
                  throw null;
               }
            } else {
               // With the setting off, the player sneaks when there is forward or sideways motion
               // and they are not flying. For example, moveForward 1.0 while walking gives true,
               // but the same motion while flying gives false.
               sneaking = player.moveForward != 0.0F || player.moveStrafing != 0.0F;
               if(sneaking) {
                  if(debugOff) {
                     throw null;
                  }

                  sneaking = !player.abilities.flying;
               }
            }
         } else if(debugOff) {
            throw null;
         }
      } catch (PayloadException e) {
         throw wrap(e);
      }

      // Applied on every event, including the non-zero-flag case where the setting's value is used
      // unchanged.
      player.setSneaking(sneaking);
   }

   // Whether a movement key is held.
   private static boolean hasMovementInput() {
      Context2 settings = GameClient.getInstance().settings;
      return settings.forward.isKeyDown() || settings.backward.isKeyDown() || settings.left.isKeyDown() || settings.right.isKeyDown();
   }

   @Override
   public String getTitle() {
      return null;
   }

   /**
    * Generic erasure makes the cast unchecked, so any throwable, checked ones included, is thrown
    * as is. Declaring a RuntimeException return lets callers write throw rethrow(t) where the
    * compiler needs a throw.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }

   static
   {
      try
      {
         long key = seed ^ (0xf4036c617de5bc09L ^ 0xf403466febe3dea1L);
         Cipher decryptCipher;
         Cipher cipher = decryptCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         // The same cipher is reused for every chunk, since doFinal resets it to its initialised
         // state.
         int mode = (int)((long)-1174705277 ^ -1174705279L);
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[(int)((long)-1296463513 ^ -1296463505L)];
         keyBytes[(int)((long)-1566516788 ^ -1566516788L)] = (byte)((int)(key >>> (int)((long)-297403899 ^ -297403843L)));
         int i = (int)((long)-1390701029 ^ -1390701030L);
         if (i < (int)((long)-1266071118 ^ -1266071110L))
         {
            do
            {
               keyBytes[i] = (byte)((int)(key << i * (int)((long)-1659109051 ^ -1659109043L) >>> (int)((long)-1118719940 ^ -1118719996L)));
               ++i;
               if (debugOff) {
                  throw null;
               }
            } while (i < (int)((long)-1266071118 ^ -1266071110L));
         }
         DESKeySpec keySpec = new DESKeySpec(keyBytes);
         SecretKey key2 = keyFactory.generateSecret(keySpec);
         cipher.init(mode, key2, new IvParameterSpec(new byte[(int)((long)401173384 ^ 401173376L)]));
         String[] strings = new String[(int)((long)113065907 ^ 113065905L)];
         int j = (int)((long)-942730054 ^ -942730054L);
         String internedData = "";
         int internedDataLength = internedData.length();
         // The first chunk's length is fixed. Each later length is read from the single char that
         // follows a chunk, so the data runs chunk, length char, chunk, and so on.
         int decodedStringLength = (int)((long)-1703822130 ^ -1703822098L);
         int index = (int)((long)1185277639 ^ -1185277640L);
         do
         {
            // index starts one before the first chunk, and the pre-increment lands it on the
            // chunk's first char.
            ++index;
            String encodedString = internedData.substring(index, index + decodedStringLength);
            if (debugOff) {
               throw null;
            }
            
            byte[] encryptedStringBytes = encodedString.getBytes("ISO-8859-1");
            byte[] decryptedStringBytes = decryptCipher.doFinal(encryptedStringBytes);
            // Interned, so equal decrypted strings share one instance.
            String decryptedString = unpackChars(decryptedStringBytes).intern();
            if (debugOff) 
            {
               throw null;
            }

            strings[j++] = decryptedString;
            // The loop stops once index passes the last chunk. Otherwise the char at index is that
            // next chunk's length, and the ++index at the top of the loop skips over it.
            if ((index += decodedStringLength) >= internedDataLength) break;
            decodedStringLength = internedData.charAt(index);
            if (debugOff) 
            {
               throw null;
            }
         } while (true);
         encryptedStrings = strings;
         // Cache for decodeString's second stage, filled lazily. Every slot index derived there
         // must fall within its length.
         decryptedStrings = new String[(int)((long)-890409965 ^ -890409967L)];
         if (debugOff) 
         {
            throw null;
         }
      }
      catch (Throwable throwable)
      {
         throw StringDecryptor12.rethrow(throwable);
      }
   }

   private static PayloadException wrap(PayloadException exception) {
      // Returns the exception unchanged, so onEvent rethrows the original PayloadException.
      return exception;
   }

   /**
    * Uses slot 0 of LinkageCell.cells. The site is linked on first use through decodeBootstrap,
    * and after its first call it returns the cached string for that site.
    */
   private static String decodeSiteA(int index, long key) {
      LinkageCell cell = LinkageCell.cells.get(0);
      if (cell == null) {
         try {
            cell = LinkageCell.keep(0, LinkageCell.site(StringDecryptor12.decodeBootstrap(), MethodHandles.lookup(), "", StringDecryptor12.decodeType()), null);
         } catch (LinkageError linkageError) {
            cell = LinkageCell.keep(0, null, linkageError);
         }
      }
      try {
         // invokeExact needs the argument and return types to match (int, long)String exactly,
         // which decodeType guarantees.
         return (String)((CallSite)cell.get()).getTarget().invokeExact(index, key);
      } catch (Throwable throwable) {
         throw LinkageCell.pass(throwable);
      }
   }

   private static MethodHandle decodeBootstrap() {
      // Slot 1 caches the handle to the call-site bootstrap, and decodeSiteA and decodeSiteB share
      // it.
      LinkageCell cell = LinkageCell.cells.get(1);
      if (cell == null) {
         try {
            cell = LinkageCell.keep(1, MethodHandles.lookup().findStatic(StringDecryptor12.class, "", StringDecryptor12.bootstrapCallSiteType()), null);
         } catch (ReflectiveOperationException reflectiveOperationException) {
            // A failed lookup is stored as its matching LinkageError, so every later call fails
            // the same way instead of retrying.
            cell = LinkageCell.keep(1, null, LinkageCell.failure(reflectiveOperationException));
         } catch (LinkageError linkageError) {
            cell = LinkageCell.keep(1, null, linkageError);
         }
      }
      return (MethodHandle)cell.get();
   }

   private static MethodType bootstrapCallSiteType() {
      // Has to match bootstrapCallSite's parameters so that findStatic resolves it.
      Class<?>[] arrclass = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, arrclass);
   }

   private static MethodType decodeType() {
      // The (int, long)String shape of every decoding call site.
      Class<?>[] arrclass = new Class[]{Integer.TYPE, Long.TYPE};
      return MethodType.methodType(String.class, arrclass);
   }

   private static MethodHandle constantBootstrapHandle() {
      // Slot 2 caches the handle that bootstrapCallSite points each new site at.
      LinkageCell cell = LinkageCell.cells.get(2);
      if (cell == null) {
         try {
            cell = LinkageCell.keep(2, MethodHandles.lookup().findStatic(StringDecryptor12.class, "", StringDecryptor12.constantBootstrapType()), null);
         } catch (ReflectiveOperationException reflectiveOperationException) {
            cell = LinkageCell.keep(2, null, LinkageCell.failure(reflectiveOperationException));
         } catch (LinkageError linkageError) {
            cell = LinkageCell.keep(2, null, linkageError);
         }
      }
      return (MethodHandle)cell.get();
   }

   private static MethodType constantBootstrapType() {
      // Has to match bootstrapConstant's parameters; its trailing Object[] is the one asCollector
      // fills.
      Class<?>[] arrclass = new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, arrclass);
   }

   /**
    * Same as decodeSiteA but in slot 3, so it owns a separate call site that caches its own
    * string.
    */
   private static String decodeSiteB(int index, long key) {
      LinkageCell cell = LinkageCell.cells.get(3);
      if (cell == null) {
         try {
            cell = LinkageCell.keep(3, LinkageCell.site(StringDecryptor12.decodeBootstrap(), MethodHandles.lookup(), "", StringDecryptor12.decodeType()), null);
         } catch (LinkageError linkageError) {
            cell = LinkageCell.keep(3, null, linkageError);
         }
      }
      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(index, key);
      } catch (Throwable throwable) {
         throw LinkageCell.pass(throwable);
      }
   }

   /**
    * Write-once cache cells for linked call sites and handles. Each cell holds either a value or
    * the LinkageError raised while resolving it.
    */
   private static final class LinkageCell {
       static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray(4);
       final Object value;
       final LinkageError error;

       LinkageCell(Object object, LinkageError linkageError) {
         this.value = object;
         this.error = linkageError;
       }

       static LinkageCell keep(int slot, Object object, LinkageError error) {
         // compareAndSet keeps the first cell stored in a slot. When threads race, all of them get
         // that same cell back.
         cells.compareAndSet(slot, null, new LinkageCell(object, error));
         return cells.get(slot);
       }

       Object get() {
         if (this.error != null) {
            // Rethrows the stored failure on every access, so a slot that failed to link keeps
            // failing consistently.
            throw this.error;
         }
         return this.value;
       }

       /**
        * Runs a bootstrap and checks that it returned a CallSite whose target type equals the
        * MethodType passed as arguments[2]. Errors pass through, and any other throwable is
        * wrapped in BootstrapMethodError.
        */
       static Object site(MethodHandle bootstrap, Object ... arguments) {
         try {
            Object result = bootstrap.invokeWithArguments(arguments);
            if (!(result instanceof CallSite)) {
               throw new ClassCastException();
            }

            if (!((CallSite)result).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            }
            return result;
         } catch (Error error) {
            throw error;
         } catch (Throwable th) {
            throw new BootstrapMethodError(th);
         }
      }

      /**
       * Requires a bootstrap whose first parameter is a Lookup and that has at least two
       * parameters. It runs the bootstrap, then passes the result through an identity handle of
       * the type given in arguments[2], which casts it to that type.
       */
      static Object constant(MethodHandle bootstrap, Object ... arguments) {
         try {
            if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            }
            MethodHandle identity = MethodHandles.identity((Class)arguments[2]);
            return identity.invoke(bootstrap.invokeWithArguments(arguments));
         } catch (Error error) {
            throw error;
         } catch (Throwable th) {
            throw new BootstrapMethodError(th);
         }
      }

       /**
        * Maps reflective failures onto the matching LinkageError. Later instanceof checks replace
        * the default IncompatibleClassChangeError, and a LinkageError cause is returned as is. The
        * new error's cause is the original cause when there is one, otherwise the exception
        * itself.
        */
       static LinkageError failure(ReflectiveOperationException e) {
         if (e.getCause() instanceof LinkageError) {
            return (LinkageError)e.getCause();
         }
         LinkageError err = new IncompatibleClassChangeError(e.getMessage());
         if (e instanceof IllegalAccessException) {
            err = new IllegalAccessError(e.getMessage());
         }
         if (e instanceof NoSuchMethodException) {
            err = new NoSuchMethodError(e.getMessage());
         }
         if (e instanceof NoSuchFieldException) {
            err = new NoSuchFieldError(e.getMessage());
         }
         err.initCause(e.getCause() == null ? e : e.getCause());
         return err;
       }
       /**
        * Works the same way as rethrow: any throwable is thrown unchecked and unwrapped.
        */
       static <T extends Throwable> RuntimeException pass(Throwable th) throws T {
         throw (T)th;
       }
    }
}
