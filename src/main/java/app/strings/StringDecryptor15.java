/*
 * Draws a screen of nine centered text lines and two buttons; the first button opens a title
 * screen and the second calls shutdown on stateBuilder. Each displayed text comes from a private
 * helper that links a call site once per slot and invokes it with an int and a long. On first use
 * the call site's target runs bootstrapConstant, which calls decrypt to turn an entry of
 * encryptedStrings into plaintext with a DES key built from the long. It then swaps in a constant
 * handle, so later calls return the same string. BootstrapLinkage stores the outcome for each slot
 * in an atomic array, so linking happens once and any linkage error is rethrown on every later
 * call.
 */
package app.strings;

import java.io.IOException;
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
 * Screen whose texts are all fetched through the per-slot helpers declared at the bottom of this
 * class.
 */
public class StringDecryptor15 extends ComponentBase {
   /**
    * Plaintext cache indexed like encryptedStrings; a null slot means that entry has not been
    * decrypted yet.
    */
   private static final String[] strings;
   /**
    * Public and mutable; whenever it is true, each of the guarded throw null statements in this
    * class raises a NullPointerException.
    */
   public static boolean assertionsDisabled;
   /**
    * Per-thread cipher objects for decrypt, keyed by thread id and holding a three-element array
    * of cipher, key factory and IV spec.
    */
   private static final Map cipherCacheByThread;
   /**
    * Computed once during class initialization; every seed used by the methods below is XORed with
    * it, so changing it changes every derived key and index.
    */
   private static final long key = Bootstrap3.create(0xeec10b43af5e8d97L ^ 0x11e47e02aa463441L, 0x3ae8292356791133L ^ 0xa6f6fed796df22b5L, MethodHandles.lookup().lookupClass()).scale(0xe589830e61bf17cL ^ 0xe58b180a941cbffL);
   /**
    * Filled by the static initializer with one entry per table slot; decrypt reads it by the same
    * index as strings.
    */
   private static final String[] encryptedStrings;

   @Override
   public void render(int mouseX, int mouseY, float partialTicks) {
      // Per-call value mixed into each seed below, so the long that reaches decrypt depends on
      // both key and the constants here.
      long c = key ^ 0x4a4233c104ec4dd3L ^ 0x4a421dd41840ba03L;
      this.drawBackground();
      // Each XOR pair folds to a fixed constant, so x and y are fixed fractions and offsets of
      // width and height; the int argument selects the table entry and the long supplies the
      // decryption key.
      this.drawCenteredString(this.fontRenderer, messageLine1(-1925184898 ^ -1925153482, 0xf9352635dd28ff13L ^ 0xe5a54791fbc75a4fL ^ c), (float)(this.width / (711447396 ^ 711447398)), (float)(this.height / (-1890554886 ^ -1890554882) - (-466610492 ^ -466610440) + (186744960 ^ 186744980)), 992888491 ^ 1003600212);
      this.drawCenteredString(this.fontRenderer, messageLine2(-17131400 ^ -17115280, 0xff09a2a2fd8190ccL ^ 0x8cb662faf43805d1L ^ c), this.width / (44771928 ^ 44771930) - (359234545 ^ 359234429), this.height / (-1679765970 ^ -1679765974) - (-622898951 ^ -622899003) + (570169061 ^ 570169049) + (1187004861 ^ 1187004861), 1246411875 ^ 1256856771);
      this.drawCenteredString(this.fontRenderer, messageLine3(2055057146 ^ 2055074758, 0x8b40271d06125f8L ^ 0x3ff6783549dfa2dcL ^ c), this.width / (1232311699 ^ 1232311697) - (-749332153 ^ -749332021), this.height / (2107489879 ^ 2107489875) - (-884707001 ^ -884706949) + (168543864 ^ 168543812) + (-999994202 ^ -999994188), -544999107 ^ -551331427);
      this.drawCenteredString(this.fontRenderer, messageLine4(1793117157 ^ 1793127207, 0xd8210ad63ce11e0eL ^ 0x8300f5acbe15fcd0L ^ c), this.width / (2015529863 ^ 2015529861) - (-292553282 ^ -292553422), this.height / (565026425 ^ 565026429) - (276776190 ^ 276776130) + (1034287339 ^ 1034287319) + (-1699701323 ^ -1699701330), 1229511482 ^ 1239972762);
      this.drawCenteredString(this.fontRenderer, messageLine5(-688736251 ^ -688737168, 0x486bd0c2d05e2c03L ^ 0xc9a9f43cb597a6bL ^ c), this.width / (-800508282 ^ -800508284) - (-1316909049 ^ -1316908917), this.height / (2051549549 ^ 2051549545) - (1440192742 ^ 1440192730) + (-81711423 ^ -81711363) + (856634553 ^ 856634525), 1262701628 ^ 1273228444);
      this.drawCenteredString(this.fontRenderer, messageLine6(-1937818201 ^ -1937805011, 0x992ec7e3f8c3143aL ^ 0xa6a1709e163102abL ^ c), this.width / (645249543 ^ 645249541) - (51389614 ^ 51389474), this.height / (787312545 ^ 787312549) - (1544666585 ^ 1544666597) + (-127882834 ^ -127882862) + (746823217 ^ 746823175), 200091692 ^ 189630604);
      this.drawCenteredString(this.fontRenderer, messageLine7(1326021131 ^ 1326013911, 0x24d5c80526949027L ^ 0x42f09f1911b46de1L ^ c), this.width / (-239322362 ^ -239322364) - (1533164635 ^ 1533164759), this.height / (-1540885781 ^ -1540885777) - (-1059372538 ^ -1059372486) + (830217778 ^ 830217742) + (1324461292 ^ 1324461267), 1191890109 ^ 1202351133);
      this.drawCenteredString(this.fontRenderer, messageLine8(903651934 ^ 903649299, 0xee21922b6198d2eL ^ 0x120c24eed5416d75L ^ c), this.width / (1201676078 ^ 1201676076) - (-650488354 ^ -650488494), this.height / (1816552020 ^ 1816552016) - (-276459667 ^ -276459695) + (-2042291197 ^ -2042291137) + (-853759447 ^ -853759391), 583363042 ^ 577096002);
      this.drawCenteredString(this.fontRenderer, messageLine9(-1609502899 ^ -1609527130, 0x2e14cafcce36c596L ^ 0x251021e9a9526062L ^ c), this.width / (-330851183 ^ -330851181) - (-589650077 ^ -589649937), this.height / (-208376312 ^ -208376308) - (1808264749 ^ 1808264721) + (1017704584 ^ 1017704628) + (-1301822100 ^ -1301822147), -71941343 ^ -82386047);
      // Called last so the superclass draws its own elements, presumably the buttons, on top of
      // the text lines.
      super.render(mouseX, mouseY, partialTicks);
   }

   @Override
   public void initScreen() {
      // Seed mixer for the two button labels, derived the same way as in render.
      long c = key ^ 0x82fe1bd2258bb2a9L ^ 0x82fe6004c32663fbL;
      // Cleared first so that re-initializing the screen, for example after a resize, does not
      // leave duplicate buttons.
      this.dataWatcher.clear();
      // Button 0: actionPerformed opens the title screen when it receives this value while
      // Flags.state() is 0.
      this.dataWatcher
         .add(
            new Button(0,
               this.width / (-1728276235 ^ -1728276233)
                  - (-1187081964 ^ -1187081841),
               this.height / (1555729538 ^ 1555729542)
                  + (1094148553 ^ 1094148529)
                  + (462176771 ^ 462176783),
               Localization
                  .format(
                     firstButtonLabel(1269206666 ^ 1269209753, 0x47b0ba5a2ead576L ^ 0x33cdd90f76ddbdf9L ^ c),
                     new Object[0]
                  )
            )
         );
      // Button 1: actionPerformed calls stateBuilder.shutdown when it receives this value.
      this.dataWatcher
         .add(
            new Button(
               1,
               this.width / (900172980 ^ 900172982)
                  - (-1147617592 ^ -1147617709)
                  + (477645885 ^ 477645981),
               this.height / (462053458 ^ 462053462)
                  + (-2069480237 ^ -2069480277)
                  + (-210804201 ^ -210804197),
               Localization
                  .format(
                     secondButtonLabel(735619287 ^ 735630469, 0x6e61431bfd772c6fL ^ 0x3029bca8b8f7aca6L ^ c),
                     new Object[0]
                  )
            )
         );
   }

   @Override
   protected void actionPerformed(Element event) throws IOException {
      long _c = key ^ 0x6ba722b9cc11b754L ^ 0x6ba728c14b5f590eL;
      // Read once per event; only when it is 0 can id 0 lead to the title screen, while id 1 leads
      // to shutdown whatever this returns.
      int _w = Flags.state();
      int id;

      try {
         if (false) {
            throw (IOException)null;
         }
         // The event's layer is the button value compared with 0 and 1 below.
         id = event.layer;
         if (_w == 0) {
            if (id == 0) {
               if (assertionsDisabled) {
                  throw null;
               }
               // After the new screen is shown, the method returns at once while _w is 0, so id 0
               // never reaches the shutdown check.
               stateBuilder.displayScreen(new TitleScreen());
               if (_w == 0) {
                  return;
               }
               if (assertionsDisabled) {
                  throw null;
               }
            }
            id = event.layer;
            if (assertionsDisabled) {
               throw null;
            }
         }

         // Any value other than 0 or 1 is ignored.
         if (id != 1) {
            return;
         }
         stateBuilder.shutdown();
      } catch (IOException exception) {
         // The helper returns its argument, so the IOException propagates unchanged.
         throw unwrapIOException(exception);
      }

      if (assertionsDisabled) {
         throw null;
      }
   }

   /**
    * Identity pass-through used by actionPerformed's catch block.
    */
   private static IOException unwrapIOException(IOException exception) {
      return exception;
   }

   /**
    * Empty override, so key presses on this screen do nothing here and the superclass handler is
    * not called.
    */
   @Override
   protected void keyTyped(char character, int code) throws IOException {
   }

   /**
    * Target installed by bootstrap: extra holds the boxed int and long passed at the call site.
    * After one decryption the call site is retargeted to a constant that ignores its (int, long)
    * arguments, so the cost is paid only on the first call.
    */
   private static Object bootstrapConstant(MethodHandles.Lookup caller, MutableCallSite callSite, String name, Object[] extra) {
      String constant = decrypt((Integer)extra[0], (Long)extra[1]);
      MethodHandle handle = MethodHandles.constant(String.class, constant);
      callSite.setTarget(MethodHandles.dropArguments(handle, 0, int.class, long.class));
      return constant;
   }

   // Decrypts one table entry on first use; the cipher objects are cached per thread.
   private static String decrypt(int encryptedIndex, long serviceId) {
      try {
         // The low bits of serviceId are masked and XORed with encryptedIndex and a constant to
         // give the array index, so the same index can be reached with different int/long pairs.
         int index = encryptedIndex ^ (int)(serviceId & (0x82e5378f70beecf4L ^ 0x82e5378f70be930bL)) ^ (433186218 ^ 433182659);
         // Decrypted text is cached in strings, so later calls for an index skip the cipher work
         // entirely.
         if (strings[index] == null) {
            Object[] data;
            cached: {
               try {
                  // Cipher instances are stateful, so each thread gets its own set rather than
                  // sharing one.
                  Long threadId = Thread.currentThread().getId();
                  data = (Object[])cipherCacheByThread.get(threadId);
                  if (data != null) {
                     break cached;
                  }
                  data = new Object[3];
                  data[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  data[1] = SecretKeyFactory.getInstance("DES");
                  data[2] = new IvParameterSpec(new byte[8]);
                  cipherCacheByThread.put(threadId, data);
               } catch (Exception exception) {
                  // Failure to create the DES objects is wrapped in an unchecked exception with an
                  // empty message.
                  throw new RuntimeException("", exception);
               }
               if (assertionsDisabled) {
                  throw null;
               }
            }

            // Splits serviceId into 8 key bytes, most significant first: for 0x0102030405060708
            // the bytes are 01, 02, …, 08, since shifting left by 8*i and then right by 56 keeps
            // byte i from the top.
            byte[] bytes = new byte[8];
            bytes[0] = (byte)(serviceId >>> 56);
            int i = 1;
            while (i < 8) {
               bytes[i] = (byte)(serviceId << i * 8 >>> 56);
               i++;
               if (assertionsDisabled) {
                  throw null;
               }
            }

            DESKeySpec desKeySpec = new DESKeySpec(bytes);
            SecretKeyFactory keyFactory = (SecretKeyFactory)data[1];
            SecretKey secretKey = keyFactory.generateSecret(desKeySpec);
            Cipher cipher = (Cipher)data[0];
            // Re-initialized on every decryption because the cached cipher is reused with a
            // different key per serviceId.
            cipher.init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec)data[2]);
            // ISO-8859-1 maps each char 0–255 to one byte, so the stored string carries the
            // ciphertext bytes unchanged.
            byte[] encryptedBytes = encryptedStrings[index].getBytes("ISO-8859-1");
            // The padding is stripped by doFinal under PKCS5; the remaining bytes are decoded by
            // decodeUtf8, not the platform charset.
            strings[index] = decodeUtf8(((Cipher)data[0]).doFinal(encryptedBytes));
         }

         return strings[index];
      } catch (Throwable thrown) {
         // The Throwable is rethrown as is, without wrapping, even when it is checked.
         throw rethrow(thrown);
      }
   }

   /**
    * Decodes one-, two- and three-byte sequences into chars; the result can be shorter than the
    * input, so only the first i chars are kept.
    */
   private static String decodeUtf8(byte[] bytes) {
      int i = 0;
      int sizeChars = bytes.length;
      char[] value = new char[sizeChars];

      int index = 0;
      while (index < sizeChars) {
         int b;
         // Bytes below 0xC0 are copied as a single char, including continuation bytes 0x80–0xBF
         // that appear without a lead byte.
         if ((b = 0xFF & bytes[index]) < 0xC0) {
            value[i++] = (char)b;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (b < 0xE0) {
            // Two-byte form: 0xC3 0xA9 gives ((0x03) << 6) | 0x29 = 0xE9.
            char high = (char)((char)(b & 0x1F) << 6);
            index++;
            value[i++] = (char)(high | (char)(bytes[index] & 0x3F));
            if (assertionsDisabled) {
               throw null;
            }
         } else if (index < sizeChars - 2) {
            // For example 0xE2 0x82 0xAC gives (0x2 << 12) | (0x02 << 6) | 0x2C = 0x20AC.
            char high = (char)((char)(b & 0x0F) << 12);
            index++;
            char middle = (char)(high | (char)(bytes[index] & 0x3F) << 6);
            index++;
            value[i++] = (char)(middle | (char)(bytes[index] & 0x3F));
         }
         // Advances past the last byte consumed by whichever branch ran.
         index++;
         if (assertionsDisabled) {
            throw null;
         }
      }

      return new String(value, 0, i);
   }

   // Unpacks the string table in length-prefixed chunks; entries are decrypted again by decrypt().
   static {
      try {
         // Created before anything else so decrypt can use it once initialization finishes.
         cipherCacheByThread = new HashMap<>(13);
         // Key for this first stage, derived from key; its bytes are laid out most significant
         // first, as in decrypt.
         long mode = key ^ 0x82dd90f6b694d6b1L ^ 0x82dda35ab11a7585L;
         Cipher _encryptionCipher;
         Cipher encryptionCipher = _encryptionCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int opmode = Cipher.DECRYPT_MODE;
         SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
         byte[] bytes = new byte[8];
         bytes[0] = (byte)(mode >>> 56);
         int i = 1;
         while (i < 8) {
            bytes[i] = (byte)(mode << i * 8 >>> 56);
            i++;
            if (assertionsDisabled) {
               throw null;
            }
         }

         encryptionCipher.init(opmode, skf.generateSecret(new DESKeySpec(bytes)), new IvParameterSpec(new byte[8]));
         // Capacity matches strings and the number of table entries read below.
         String[] encrypted = new String[11];
         int index = 0;
         String packed = "";
         int length = "".length();
         // The first chunk length is fixed; every later chunk length is read from the char that
         // precedes that chunk in packed.
         int chunkLength = 72;
         int offset = -1;

         outer:
         while (true) {
            // Skips the length char: a chunk runs from offset + 1 for chunkLength chars, and the
            // next length sits right after it.
            offset++;
            String s = packed.substring(offset, offset + chunkLength);
            int part = -1;
            if (assertionsDisabled) {
               throw null;
            }

            do {
               // Each chunk is decrypted with the stage key, decoded and interned before being
               // stored.
               String decryptedString = decodeUtf8(_encryptionCipher.doFinal(s.getBytes("ISO-8859-1"))).intern();
               // part is -1 while the first packed source is read and 0 for the second; each case
               // stores the entry and then either reads the next length or moves on.
               switch (part) {
                  case 0:
                     encrypted[index++] = decryptedString;
                     if ((offset += chunkLength) < length) {
                        chunkLength = packed.charAt(offset);
                        if (assertionsDisabled) {
                           throw null;
                        }
                        break;
                     }
                     // Published only after the second source is used up, together with a fresh,
                     // empty plaintext cache of the same size.
                     encryptedStrings = encrypted;
                     strings = new String[11];
                     if (assertionsDisabled) {
                        throw null;
                     }
                     break outer;
                  default:
                     encrypted[index++] = decryptedString;
                     if ((offset += chunkLength) < length) {
                        chunkLength = packed.charAt(offset);
                        if (assertionsDisabled) {
                           throw null;
                        }
                        // More chunks remain in the first source, so the outer loop restarts and
                        // reads the next chunk.
                        continue outer;
                     }
                     // First source used up: reset the cursor state for the second source, whose
                     // first chunk length is 64.
                     packed = "";
                     length = "".length();
                     chunkLength = 64;
                     offset = -1;
                     break;
               }

               offset++;
               s = packed.substring(offset, offset + chunkLength);
               part = 0;
            } while (!assertionsDisabled);

            throw null;
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * The cast to T is erased, so any Throwable, checked or not, is thrown as is; the
    * RuntimeException return type lets callers write throw rethrow(t).
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable exception) throws T {
      throw (T)exception;
   }

   /**
    * Builds a MutableCallSite whose first target collects the call's arguments into an Object[]
    * and prepends caller, callSite and name, so bootstrapConstant gets the call site it must
    * retarget.
    */
   private static CallSite bootstrap(MethodHandles.Lookup caller, String name, MethodType type) {
      MutableCallSite callSite = new MutableCallSite(type);

      try {
         // For the (int, long) site type this collects two arguments, which is why
         // bootstrapConstant reads extra[0] and extra[1].
         MethodHandle handle = constantBootstrapHandle().asCollector(Object[].class, type.parameterCount());
         Object[] arguments = new Object[3];
         arguments[0] = caller;
         arguments[1] = callSite;
         arguments[2] = name;
         // explicitCastArguments adapts the Object-returning handle to the site type, boxing the
         // int and long and casting the result to String.
         callSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, arguments), type));
      } catch (Exception exception) {
         // The message is built from the name and the site type, and the cause is kept.
         throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("")
               .append(type.toString()).toString(), exception);
      }

      if (assertionsDisabled) {
         throw null;
      }
      return callSite;
   }

   private static MethodHandle constantBootstrapHandle() {
      // Slot 0 holds the handle to bootstrapConstant; it is looked up at most once and any lookup
      // failure is stored and rethrown.
      BootstrapLinkage result = BootstrapLinkage.cells.get(0);
      if (result == null) {
         try {
            result = BootstrapLinkage.keep(0, MethodHandles.lookup().findStatic(StringDecryptor15.class, "", constantBootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            // Reflective failures are first converted to the matching LinkageError by failure.
            result = BootstrapLinkage.keep(0, null, BootstrapLinkage.failure(error));
         } catch (LinkageError error) {
            result = BootstrapLinkage.keep(0, null, error);
         }
      }

      return (MethodHandle)result.get();
   }

   /**
    * Must match bootstrapConstant's signature exactly, or the lookup in constantBootstrapHandle
    * fails.
    */
   private static MethodType constantBootstrapType() {
      Class<?>[] parameterTypes = new Class[]{
         MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class
      };
      return MethodType.methodType(Object.class, parameterTypes);
   }

   private static String messageLine1(int input, long seed) {
      // Slot 1; each text helper uses its own slot and therefore its own call site, and so its own
      // cached string.
      BootstrapLinkage result = BootstrapLinkage.cells.get(1);
      if (result == null) {
         try {
            result = BootstrapLinkage.keep(
               1,
               BootstrapLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()),
               null
            );
         } catch (LinkageError error) {
            result = BootstrapLinkage.keep(1, null, error);
         }
      }

      try {
         // invokeExact requires the call to match (int, long) returning String exactly; changing
         // the argument types or removing the cast throws WrongMethodTypeException.
         return (String)((CallSite)result.get()).getTarget().invokeExact(input, seed);
      } catch (Throwable thrown) {
         // Rethrows anything from the target, including decryption failures, without wrapping.
         throw BootstrapLinkage.<RuntimeException>pass(thrown);
      }
   }

   /**
    * Signature of bootstrap: lookup, name and site type, returning a CallSite.
    */
   private static MethodType bootstrapType() {
      Class<?>[] parameterTypes = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameterTypes);
   }

   private static MethodHandle bootstrapHandle() {
      // Slot 2 caches the handle to bootstrap, shared by all text helpers.
      BootstrapLinkage result = BootstrapLinkage.cells.get(2);
      if (result == null) {
         try {
            result = BootstrapLinkage.keep(2, MethodHandles.lookup().findStatic(StringDecryptor15.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            result = BootstrapLinkage.keep(2, null, BootstrapLinkage.failure(error));
         } catch (LinkageError error) {
            result = BootstrapLinkage.keep(2, null, error);
         }
      }

      return (MethodHandle)result.get();
   }

   private static String messageLine2(int input, long seed) {
      BootstrapLinkage result = BootstrapLinkage.cells.get(3);
      if (result == null) {
         try {
            result = BootstrapLinkage.keep(
               3,
               BootstrapLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()),
               null
            );
         } catch (LinkageError error) {
            result = BootstrapLinkage.keep(3, null, error);
         }
      }

      try {
         return (String)((CallSite)result.get()).getTarget().invokeExact(input, seed);
      } catch (Throwable thrown) {
         throw BootstrapLinkage.<RuntimeException>pass(thrown);
      }
   }

   /**
    * Site type for every text helper: (int, long) to String; site checks the linked target against
    * it.
    */
   private static MethodType stringSiteType() {
      Class<?>[] parameterTypes = new Class[]{int.class, long.class};
      return MethodType.methodType(String.class, parameterTypes);
   }

   private static String messageLine3(int input, long seed) {
      BootstrapLinkage result = BootstrapLinkage.cells.get(4);
      if (result == null) {
         try {
            result = BootstrapLinkage.keep(4, BootstrapLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            result = BootstrapLinkage.keep(4, null, error);
         }
      }

      try {
         return (String)((CallSite)result.get()).getTarget().invokeExact(input, seed);
      } catch (Throwable thrown) {
         throw BootstrapLinkage.<RuntimeException>pass(thrown);
      }
   }

   private static String messageLine4(int input, long seed) {
      BootstrapLinkage result = BootstrapLinkage.cells.get(5);
      if (result == null) {
         try {
            result = BootstrapLinkage.keep(5, BootstrapLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            result = BootstrapLinkage.keep(5, null, error);
         }
      }

      try {
         return (String)((CallSite)result.get()).getTarget().invokeExact(input, seed);
      } catch (Throwable thrown) {
         throw BootstrapLinkage.<RuntimeException>pass(thrown);
      }
   }

   private static String messageLine5(int input, long seed) {
      BootstrapLinkage result = BootstrapLinkage.cells.get(6);
      if (result == null) {
         try {
            result = BootstrapLinkage.keep(6, BootstrapLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            result = BootstrapLinkage.keep(6, null, error);
         }
      }

      try {
         return (String)((CallSite)result.get()).getTarget().invokeExact(input, seed);
      } catch (Throwable thrown) {
         throw BootstrapLinkage.<RuntimeException>pass(thrown);
      }
   }

   private static String messageLine6(int input, long seed) {
      BootstrapLinkage result = BootstrapLinkage.cells.get(7);
      if (result == null) {
         try {
            result = BootstrapLinkage.keep(
               7,
               BootstrapLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()),
               null
            );
         } catch (LinkageError error) {
            result = BootstrapLinkage.keep(7, null, error);
         }
      }

      try {
         return (String)((CallSite)result.get()).getTarget().invokeExact(input, seed);
      } catch (Throwable thrown) {
         throw BootstrapLinkage.<RuntimeException>pass(thrown);
      }
   }

   private static String messageLine7(int input, long seed) {
      BootstrapLinkage result = BootstrapLinkage.cells.get(8);
      if (result == null) {
         try {
            result = BootstrapLinkage.keep(
               8,
               BootstrapLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()),
               null
            );
         } catch (LinkageError error) {
            result = BootstrapLinkage.keep(8, null, error);
         }
      }

      try {
         return (String)((CallSite)result.get()).getTarget().invokeExact(input, seed);
      } catch (Throwable thrown) {
         throw BootstrapLinkage.<RuntimeException>pass(thrown);
      }
   }

   private static String messageLine8(int input, long seed) {
      BootstrapLinkage result = BootstrapLinkage.cells.get(9);
      if (result == null) {
         try {
            result = BootstrapLinkage.keep(
               9,
               BootstrapLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()),
               null
            );
         } catch (LinkageError error) {
            result = BootstrapLinkage.keep(9, null, error);
         }
      }

      try {
         return (String)((CallSite)result.get()).getTarget().invokeExact(input, seed);
      } catch (Throwable thrown) {
         throw BootstrapLinkage.<RuntimeException>pass(thrown);
      }
   }

   private static String messageLine9(int input, long seed) {
      BootstrapLinkage result = BootstrapLinkage.cells.get(10);
      if (result == null) {
         try {
            result = BootstrapLinkage.keep(
               10,
               BootstrapLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()),
               null
            );
         } catch (LinkageError error) {
            result = BootstrapLinkage.keep(10, null, error);
         }
      }

      try {
         return (String)((CallSite)result.get()).getTarget().invokeExact(input, seed);
      } catch (Throwable thrown) {
         throw BootstrapLinkage.<RuntimeException>pass(thrown);
      }
   }

   private static String firstButtonLabel(int input, long seed) {
      BootstrapLinkage result = BootstrapLinkage.cells.get(11);
      if (result == null) {
         try {
            result = BootstrapLinkage.keep(
               11,
               BootstrapLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()),
               null
            );
         } catch (LinkageError error) {
            result = BootstrapLinkage.keep(11, null, error);
         }
      }

      try {
         return (String)((CallSite)result.get()).getTarget().invokeExact(input, seed);
      } catch (Throwable thrown) {
         throw BootstrapLinkage.<RuntimeException>pass(thrown);
      }
   }

   private static String secondButtonLabel(int input, long seed) {
      BootstrapLinkage result = BootstrapLinkage.cells.get(12);
      if (result == null) {
         try {
            result = BootstrapLinkage.keep(12, BootstrapLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            result = BootstrapLinkage.keep(12, null, error);
         }
      }

      try {
         return (String)((CallSite)result.get()).getTarget().invokeExact(input, seed);
      } catch (Throwable thrown) {
         throw BootstrapLinkage.<RuntimeException>pass(thrown);
      }
   }

   // Holds the linked handle or call site for each slot, or the linkage error to rethrow.
   private static final class BootstrapLinkage {
      /**
       * Slot count matches the indices 0 to 12 used by the helpers above.
       */
      static final AtomicReferenceArray<BootstrapLinkage> cells = new AtomicReferenceArray<>(13);
      final Object value;
      final LinkageError error;

      BootstrapLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static BootstrapLinkage keep(int cell, Object value, LinkageError error) {
         // Only the first result stored for a slot is kept; a thread that loses the race returns
         // the winner's entry, so all callers see the same result.
         cells.compareAndSet(cell, null, new BootstrapLinkage(value, error));
         return cells.get(cell);
      }

      Object get() {
         if (this.error != null) {
            // A stored linkage error is rethrown on each access rather than linking again.
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * Invokes a bootstrap handle and checks that it returned a CallSite whose target type equals
       * args[2], the requested site type.
       */
      static Object site(MethodHandle descriptor, Object... args) {
         try {
            Object result = descriptor.invokeWithArguments(args);
            if (!(result instanceof CallSite)) {
               throw new ClassCastException();
            } else if (!((CallSite)result).getTarget().type().equals(args[2])) {
               throw new WrongMethodTypeException();
            } else {
               return result;
            }
         } catch (Error error) {
            // Errors pass through unchanged; any other throwable is wrapped in
            // BootstrapMethodError.
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static Object constant(MethodHandle descriptor, Object... args) {
         try {
            // Requires at least two parameters with a Lookup first; the result is passed through
            // an identity handle of the class in args[2].
            if (descriptor.type().parameterCount() < 2 || descriptor.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            } else {
               return MethodHandles.identity((Class<?>)args[2]).invoke(descriptor.invokeWithArguments(args));
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Maps a reflective exception to the matching LinkageError: a LinkageError cause is returned
       * as is; otherwise the type is chosen by the exception class, defaulting to
       * IncompatibleClassChangeError.
       */
      static LinkageError failure(ReflectiveOperationException error) {
         if (error.getCause() instanceof LinkageError) {
            return (LinkageError)error.getCause();
         } else {
            LinkageError result = new IncompatibleClassChangeError(error.getMessage());
            if (error instanceof IllegalAccessException) {
               result = new IllegalAccessError(error.getMessage());
            }

            if (error instanceof NoSuchMethodException) {
               result = new NoSuchMethodError(error.getMessage());
            }

            if (error instanceof NoSuchFieldException) {
               result = new NoSuchFieldError(error.getMessage());
            }

            // The new error's cause is the original's cause when present, otherwise the reflective
            // exception itself.
            result.initCause(error.getCause() == null ? error : error.getCause());
            return result;
         }
      }

      /**
       * Same erased-cast rethrow as rethrow, used by the text helpers.
       */
      static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
         throw (T)t;
      }
   }
}
