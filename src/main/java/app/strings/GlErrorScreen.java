/*
 * Builds and shows the screen that explains why streaming cannot start, and shows the help links
 * for that problem. The static open method checks graphics readiness, the streaming client's error
 * and OS status, a registry entry and the session token, then gives the client a GlErrorScreen
 * with a matching InitState and sometimes extra message lines. initialize wraps the state's
 * description and adds one or two buttons, render draws the title and lines, and actionPerformed
 * may open a link before returning to the parent screen. All literal text comes from a
 * DES-encrypted table that the static block fills. Each text is decrypted on first use through a
 * per-slot call site kept in LinkageCache, so the static block must finish before any text is
 * read.
 */
package app.strings;

import com.google.common.collect.Lists;

import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.net.URI;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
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
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GLContext;

import tv.twitch.ErrorCode;

public class GlErrorScreen extends Screen {
   /**
    * The screen restored by actionPerformed after any visible element is pressed. It is the parent
    * passed to the constructor.
    */
   private final Screen CONNECTION;
   /**
    * Optional ChatMessage list that initialize appends after a blank line. Null means the screen
    * shows only the wrapped description.
    */
   private final List extraLines;
   /**
    * Computed once at class load from Bootstrap3. Each method XORs it with its own constant pair
    * to get a local key, and each decryption call mixes that key with more constants into the long
    * that becomes the DES key material.
    */
   private static final long cipherSeed = Bootstrap3.create(0x2aaf92df422ba86dL ^ 0x1c422393ba547dd9L,
         0x114d2a5b08a4e8cL ^ 0xedc0f4182d6352dL, MethodHandles.lookup().lookupClass())
         .derive(0x1317106d0e28c14aL ^ 0x131792d81611199dL);
   /**
    * Chooses the description text and the optional link label, and decides which URL button 1
    * opens in actionPerformed.
    */
   private final InitState state;
   private static final Logger LOGGER;
   /**
    * Plain text rows drawn by render. initialize fills the list only while it is empty, so a later
    * initialize call keeps the first wrapping.
    */
   private final List lines = Lists.newArrayList();
   /**
    * Maps a thread id to an Object[3] holding a Cipher, a SecretKeyFactory and a zero IV. decrypt
    * reuses these instead of creating them on every miss.
    */
   private static final Map cipherCache = new HashMap<>(13);
   /**
    * Plaintext cache with the same 18 indices as encodedStrings. A slot stays null until decrypt
    * first decodes it.
    */
   private static final String[] decodedStrings;
   /**
    * Heading that render draws two line heights above the first description row.
    */
   private final Node title;
   /**
    * Ciphertext per slot, kept as ISO-8859-1 chars so each char stands for exactly one raw byte.
    */
   private static final String[] encodedStrings;

   // Decrypts the packed string table; every chunk after the first of a block is prefixed by its length.
   static {
      try {
         // Mixes cipherSeed with a constant pair to get the 64-bit value whose bytes form the DES
         // key for the table.
         long key = cipherSeed ^ (0xecac2a602cafccebL ^ 0xecac0f78c3c30952L);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         // Key bytes are taken big-endian. Shifting left by i*8 and then unsigned right by 56
         // isolates byte i, so a key of 0x0102030405060708 yields {1,2,3,4,5,6,7,8}.
         keyBytes[0] = (byte) (key >>> 56);
         for (int i = 1; i < 8; i++) {
            keyBytes[i] = (byte) (key << i * 8 >>> 56);
         }
         // Decrypts in CBC mode with an IV of eight zero bytes, the same setup decrypt builds per
         // thread later.
         cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         // Eighteen entries, matching the length of decodedStrings, because decrypt indexes both
         // arrays with one index.
         String[] strings = new String[18];
         int count = 0;
         String block = "";
         int length = ""
               .length();
         // The first chunk of each block has a fixed length (48 here, 40 for the second block)
         // because it has no length prefix. Each later chunk's length is read from the char just
         // before it.
         int chunkLength = 48;
         int index = -1;
         boolean lastBlock = false;
         while (true) {
            // index starts at -1, so this increment lands on the chunk start. On later passes it
            // steps over the length char.
            index++;
            String chunk = block.substring(index, index + chunkLength);
            // ISO-8859-1 turns each char back into its original byte, so the cipher sees the raw
            // ciphertext. The plaintext is then decoded to chars and interned.
            strings[count++] = decodeModifiedUtf8(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
            index += chunkLength;
            // While data remains in the current block, the char at index gives the length of the
            // next chunk.
            if (index < length) {
               chunkLength = block.charAt(index);
               continue;
            }
            // The second block is the last one, so leaving here ends parsing.
            if (lastBlock) {
               break;
            }
            // Resets the cursor state for the second block, whose first chunk is 40 chars long.
            block = "";
            length = ""
                  .length();
            chunkLength = 40;
            index = -1;
            lastBlock = true;
         }
         encodedStrings = strings;
         decodedStrings = new String[18];
         // The logger is assigned only after the table, so a failure while decrypting leaves it
         // unset.
         LOGGER = LogManager.getLogger();
      } catch (Throwable thrown) {
         // rethrow lets any Throwable, checked or not, leave the initializer unchanged.
         throw rethrow(thrown);
      }
   }

   /**
    * Returns table string slot 0, used for the first button label when a link label exists. Each
    * decryptStringN method has this shape and its own LinkageCache slot.
    */
   private static String decryptString0(int code, long cipherSeed) {
      LinkageCache linked = LinkageCache.current.get(0);
      // The first caller links the call site. If threads race, keep stores only the first result,
      // so all of them share one site.
      if (linked == null) {
         try {
            linked = LinkageCache.keep(0, LinkageCache.lookupSite(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            // A linking failure is cached, so every later call throws the same error instead of
            // retrying.
            linked = LinkageCache.keep(0, null, error);
         }
      }

      try {
         // The site's target has type (int,long)String, which lookupSite verified, so invokeExact
         // matches exactly.
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, cipherSeed);
      } catch (Throwable thrown) {
         // Rethrows the target's throwable unchanged, whether checked or not.
         throw LinkageCache.pass(thrown);
      }
   }

   /**
    * Caches, in slot 1, the handle to the static bootstrap method with type bootstrapType0. Every
    * decryptStringN method uses this handle to link its site.
    */
   private static MethodHandle bootstrapHandle0() {
      LinkageCache linked = LinkageCache.current.get(1);
      if (linked == null) {
         try {
            linked = LinkageCache.keep(1, MethodHandles.lookup().findStatic(GlErrorScreen.class, "", bootstrapType0()), null);
         } catch (ReflectiveOperationException error) {
            // Converts the reflective exception into the matching LinkageError so it can be stored
            // and rethrown like a linkage failure.
            linked = LinkageCache.keep(1, null, LinkageCache.failure(error));
         } catch (LinkageError error) {
            linked = LinkageCache.keep(1, null, error);
         }
      }

      // get throws the cached error, if any, on every call.
      return (MethodHandle) linked.get();
   }

   /**
    * (Lookup, String, MethodType) -> CallSite, the signature of bootstrap.
    */
   private static MethodType bootstrapType0() {
      return MethodType.methodType(CallSite.class, new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class});
   }

   /**
    * (int code, long seed) -> String, the type of every decryption call site.
    */
   private static MethodType stringType() {
      return MethodType.methodType(String.class, new Class[]{int.class, long.class});
   }

   /**
    * Maps code and seed to a table index and decrypts that entry once per slot. Later calls return
    * the cached plaintext.
    */
   private static String decrypt(int code, long cipherSeed) {
      try {
         // Only the low 15 bits of the seed affect the index. For example, code 0x2CE8 with seed
         // low bits 0 gives 0x2CE8 ^ 0x2CEB = 3. A result outside 0..17 raises an index exception,
         // which is rethrown.
         int finalSeed = code ^ (int) (cipherSeed & 0x7FFF) ^ 0x2CEB;
         if (decodedStrings[finalSeed] == null) {
            Long threadId = Thread.currentThread().getId();
            Object[] cache = (Object[]) cipherCache.get(threadId);
            // Each thread gets its own Cipher, because a Cipher holds state between init and
            // doFinal.
            if (cache == null) {
               try {
                  cache = new Object[3];
                  cache[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  cache[1] = SecretKeyFactory.getInstance("DES");
                  cache[2] = new IvParameterSpec(new byte[8]);
                  cipherCache.put(threadId, cache);
               } catch (Exception e) {
                  throw new RuntimeException("", e);
               }
            }

            byte[] cipherBase = new byte[8];
            // Builds the DES key from the full 64-bit seed, big-endian, the same way the static
            // block does.
            cipherBase[0] = (byte) ((int) (cipherSeed >>> 56));

            for (int i = 1; i < 8; i++) {
               cipherBase[i] = (byte) ((int) (cipherSeed << i * 8 >>> 56));
            }

            DESKeySpec desKeySpec = new DESKeySpec(cipherBase);
            SecretKey secretKey = ((SecretKeyFactory) cache[1]).generateSecret(desKeySpec);
            ((Cipher) cache[0]).init(2, secretKey, (IvParameterSpec) cache[2]);
            byte[] values = encodedStrings[finalSeed].getBytes("ISO-8859-1");
            byte[] decoded = ((Cipher) cache[0]).doFinal(values);
            decodedStrings[finalSeed] = decodeModifiedUtf8(decoded);
         }

         return decodedStrings[finalSeed];
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Decodes bytes in modified-UTF-8 form into a String. The char buffer is sized to the byte
    * count because every sequence produces at most one char.
    */
   private static String decodeModifiedUtf8(byte[] bytes) {
      int count = 0;
      int length;
      char[] chars = new char[length = bytes.length];
      int index = 0;
      while (index < length) {
         int value;
         // Bytes below 0xC0 become a char of the same value, which includes stray continuation
         // bytes 0x80-0xBF.
         if ((value = 0xFF & bytes[index]) < 0xC0) {
            chars[count++] = (char) value;
         } else if (value < 0xE0) {
            char high = (char) ((char) (value & 0x1F) << 6);
            index++;
            chars[count++] = (char) (high | (char) (bytes[index] & 0x3F));
         } else if (index < length - 2) {
            char high = (char) ((char) (value & 0x0F) << 12);
            index++;
            char middle = (char) (high | (char) (bytes[index] & 0x3F) << 6);
            index++;
            chars[count++] = (char) (middle | (char) (bytes[index] & 0x3F));
         }
         index++;
      }
      return new String(chars, 0, count);
   }

   /**
    * Table string slot 2, used for the single button label when there is no link label.
    */
   private static String decryptString1(int code, long seed) {
      LinkageCache linked = LinkageCache.current.get(2);
      if (linked == null) {
         try {
            linked = LinkageCache.keep(2, LinkageCache.lookupSite(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = LinkageCache.keep(2, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, seed);
      } catch (Throwable thrown) {
         throw LinkageCache.pass(thrown);
      }
   }

   /**
    * Caches, in slot 3, the handle whose type is bootstrapType1. bootstrap binds it as the first
    * target of every new call site.
    */
   private static MethodHandle bootstrapHandle1() {
      LinkageCache linked = LinkageCache.current.get(3);
      if (linked == null) {
         try {
            linked = LinkageCache.keep(3, MethodHandles.lookup().findStatic(GlErrorScreen.class, "", bootstrapType1()), null);
         } catch (ReflectiveOperationException error) {
            linked = LinkageCache.keep(3, null, LinkageCache.failure(error));
         } catch (LinkageError error) {
            linked = LinkageCache.keep(3, null, error);
         }
      }

      return (MethodHandle) linked.get();
   }

   /**
    * (Lookup, MutableCallSite, String, Object[]) -> Object, the signature of bootstrapString.
    */
   private static MethodType bootstrapType1() {
      return MethodType.methodType(
         Object.class, new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class}
      );
   }

   /**
    * Runs on a site's first invocation. It decrypts the string from the boxed code and seed, then
    * points the site at a constant that ignores both arguments. Later calls through that site
    * return the first string without decrypting again.
    */
   private static Object bootstrapString(MethodHandles.Lookup lookup, MutableCallSite callSite, String methodName, Object[] arguments) {
      String string = decrypt((Integer) arguments[0], (Long) arguments[1]);
      MethodHandle target = MethodHandles.constant(String.class, string);
      target = MethodHandles.dropArguments(target, 0, new Class[]{int.class, long.class});
      callSite.setTarget(target);
      return string;
   }

   /**
    * Returns its argument unchanged. initialize throws the result directly.
    */
   private static Exception passThrough(Exception ca) {
      return ca;
   }

   /**
    * Table string slot 4, used for the screen title in the constructor.
    */
   private static String decryptString2(int code, long seed) {
      LinkageCache linked = LinkageCache.current.get(4);
      if (linked == null) {
         try {
            linked = LinkageCache.keep(4, LinkageCache.lookupSite(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = LinkageCache.keep(4, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, seed);
      } catch (Throwable thrown) {
         throw LinkageCache.pass(thrown);
      }
   }

   /**
    * Nothing to update per tick.
    */
   @Override
   public void onTick() {
   }

   @Override
   public void render(int mouseX, int mouseY, float partialTicks) {
      this.drawBackground();
      // Vertically places the block of lines around 85% of half the height, but never above y=50.
      // With height 240, 10 lines and lineHeight 9, top is 102-45 = 57. With 20 lines the result
      // would be 12, so 50 is used.
      int top = Math.max(
         (int) (this.height * 0.85 / 2.0 - this.lines.size() * this.fontRenderer.lineHeight / 2.0F), 50
      );
      this.drawString(
         this.fontRenderer,
         this.title.getText(),
         (float) (this.width / 2),
         (float) (top - this.fontRenderer.lineHeight * 2),
         16777215
      );

      // Rows are drawn one lineHeight apart, starting at top.
      for (String line : (List<String>) this.lines) {
         this.drawString(this.fontRenderer, line, (float) (this.width / 2), (float) top, 10526880);
         top += this.fontRenderer.lineHeight;
      }

      // The superclass render runs last, so it draws after the title and rows.
      super.render(mouseX, mouseY, partialTicks);
   }

   public GlErrorScreen(Screen parent, InitState state, List extraLines) {
      super();
      // Local key that feeds the seed for the title string.
      long key = cipherSeed ^ (0x2806f9beb3aba5adL ^ 0x28068c4af7bb892dL);
      this.title = new ChatMessage(decryptString2(1725635430 ^ 1725644326, 0xb6e48b61720acfdeL ^ 0xf3bc630527dfc308L ^ key), new Object[0]);
      this.CONNECTION = parent;
      this.state = state;
      this.extraLines = extraLines;
   }

   public GlErrorScreen(Screen parent, InitState state) {
      // Same as the three-argument form with no extra lines.
      this(parent, state, null);
   }

   /**
    * Creates a MutableCallSite of the requested type whose first target collects the call's
    * arguments into an Object[]. It then prepends lookup, site and name and casts the result back
    * to the site's type.
    */
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String methodName, MethodType type) {
      MutableCallSite callSite = new MutableCallSite(type);

      try {
         // For (int,long)String the collector gathers two arguments. explicitCastArguments then
         // boxes the int and long and casts the Object result to String.
         MethodHandle handle = bootstrapHandle1().asCollector(Object[].class, type.parameterCount());
         Object[] arguments = new Object[]{lookup, callSite, methodName};
         callSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, arguments), type));
      } catch (Exception e) {
         // Linking failures are wrapped with the method name and type in the message.
         throw new RuntimeException(new StringBuilder().append("").append("").append(methodName).append("").append(type.toString()).toString(), e);
      }
      return callSite;
   }

   /**
    * Selects and shows the first InitState that fits the current client. It runs the checks in the
    * order below and returns after the first match when the flag is 0.
    */
   public static void open(Screen screen) {
      try {
         long key = cipherSeed ^ (0xb6ee0f02262b5ae7L ^ 0xb6ee5592701afa43L);
         GameClient client = GameClient.getInstance();
         int flag = Flags.current();
         StreamingClient streaming = client.getStreamingClient();
         boolean ready = TextureBinder.enabled;
         // With a non-zero flag the early checks are skipped and the remaining screens are opened in turn.
         if (flag == 0) {
            if (!ready) {
               client.setScreen(new GlErrorScreen(screen, InitState.UNSUPPORTED_GRAPHICS, getGraphicsErrors(key)));
               return;
            }

            // A streaming client that carries an error gives KNOWN_ERROR when its message contains
            // table string 13. Otherwise it gives INIT_ERROR.
            if (streaming instanceof ErrorCallback) {
               if (((ErrorCallback) streaming).getError().getMessage()
                     .contains(decryptString11(1661262841 ^ 1661250368, 0x823845608207335eL ^ 0xc0f9bb1528726657L ^ key))) {
                  client.setScreen(new GlErrorScreen(screen, InitState.KNOWN_ERROR));
                  return;
               }

               client.setScreen(new GlErrorScreen(screen, InitState.INIT_ERROR));
               return;
            }

            if (!streaming.isStreaming() && streaming.getLastError() == ErrorCode.TTV_EC_OS_TOO_OLD) {
               // detectOs tries one pattern each for the first two kinds and two each for the next two
               // (windows, mac, then the two unix families, by that shape)
               switch (StringCipher.detectOs()) {
                  case FIRST_MATCH:
                     client.setScreen(new GlErrorScreen(screen, InitState.UNSUPPORTED_OS_WINDOWS));
                     return;
                  case SECOND_MATCH:
                     client.setScreen(new GlErrorScreen(screen, InitState.UNSUPPORTED_OS_MAC));
                     return;
                  default:
                     client.setScreen(new GlErrorScreen(screen, InitState.UNSUPPORTED_OS_OTHER));
                     return;
               }
            }

            // When the registry lacks the key from table string 14, an offline session token gives
            // OFFLINE_SESSION and any other token gives MISSING_KEY.
            if (!client.getRegistry().containsKey(decryptString12(1987241445 ^ 1987236300, 0x7d9ce4e942e80a08L ^ 0x393062959c7f9b82L ^ key))) {
               if (client.getSession().getToken() == SessionToken.OFFLINE) {
                  client.setScreen(new GlErrorScreen(screen, InitState.OFFLINE_SESSION));
                  return;
               }

               client.setScreen(new GlErrorScreen(screen, InitState.MISSING_KEY));
               return;
            }

            // From here on, ready means the streaming client is starting, which decides whether
            // the listener switch runs.
            ready = streaming.isStarting();
         }

         if (!ready) {
            // A REJECTED listener falls through to START_FAILED when the flag is non-zero, because
            // its return only happens at flag 0.
            switch (streaming.getListener()) {
               case REJECTED:
                  client.setScreen(new GlErrorScreen(screen, InitState.START_REJECTED));
                  if (flag == 0) {
                     return;
                  }
               default:
                  client.setScreen(new GlErrorScreen(screen, InitState.START_FAILED));
                  if (flag == 0) {
                     return;
                  }
            }
         }

         if (streaming.getLastError() != null) {
            // A single message line whose one argument is the text form of the last error code.
            List<ChatMessage> lines = Arrays.asList(
               new ChatMessage(decryptString13(1044314532 ^ 1044283441, 0x53d4e58cfca497beL ^ 0x676c40dfda2ecb9cL ^ key),
                  new Object[]{ErrorCode.getString(streaming.getLastError())})
            );
            client.setScreen(new GlErrorScreen(screen, InitState.ERROR_CODE, lines));
            if (flag == 0) {
               return;
            }
         }

         // Reached when no earlier branch returned, and always with a non-zero flag.
         client.setScreen(new GlErrorScreen(screen, InitState.GENERIC_ERROR));
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Builds four diagnostic messages from the current GL context: one string query and three
    * capability flags, each passed as the single format argument. The caller's key is passed in so
    * every seed matches that key.
    */
   private static List getGraphicsErrors(long key) {
      List errors = Lists.newArrayList();
      errors.add(new ChatMessage(decryptString7(-1844172579 ^ -1844158054, 0x23450cf451e2b704L ^ 0x3c75c74df03adbfdL ^ key), new Object[]{GL11.glGetString(7938)}));
      errors.add(new ChatMessage(decryptString8(1873725702 ^ 1873712903, 0xf56d5b5960708056L ^ 0x901367d3c60cfbe4L ^ key), new Object[]{GLContext.getCapabilities().GL_EXT_blend_func_separate}));
      errors.add(new ChatMessage(decryptString9(1348097145 ^ 1348087298, 0x36bb76547f02cf50L ^ 0x63270091b9221094L ^ key), new Object[]{GLContext.getCapabilities().GL_ARB_framebuffer_object}));
      errors.add(new ChatMessage(decryptString10(-2137070472 ^ -2137084769, 0xeae1c77492c53f1bL ^ 0xb772953013385245L ^ key), new Object[]{GLContext.getCapabilities().GL_EXT_framebuffer_object}));
      return errors;
   }

   /**
    * Builds the rows and buttons. Rows are built only on the first call, but buttons are added on
    * every call.
    */
   @Override
   public void initialize() {
      try {
         long key = cipherSeed ^ (0x8c4507d15b97c862L ^ 0x8c4519a0baa12f69L);
         try {
            if (this.lines.isEmpty()) {
               // Wraps the description to 75% of the screen width, so a width of 320 gives
               // 240-pixel rows.
               this.lines.addAll(this.fontRenderer.wrapLines(this.state.getDescription().getText(), (int) ((float) this.width * 0.75F)));
               if (this.extraLines != null) {
                  // An empty row separates the description from the extra lines.
                  this.lines.add("");
                  Iterator iterator = this.extraLines.iterator();

                  while (iterator.hasNext()) {
                     ChatMessage message = (ChatMessage) iterator.next();
                     this.lines.add(message.getPlainText());
                  }
               }
            }

            // With a link label there are two 150-wide buttons: id 0 at width/2-155 and id 1 at
            // width/2+5, leaving a 10-pixel gap around the center. At width 320 they sit at x=5
            // and x=165.
            if (this.state.getLinkLabel() != null) {
               this.buttonList.add(
                  new Element(
                     0,
                     this.width / 2 - 155,
                     this.height - 50,
                     150,
                     20,
                     LocalizationHub.format(decryptString0(-809799622 ^ -809823724, 0xef34e4010248d74aL ^ 0xb50411118e265770L ^ key), new Object[0])
                  )
               );
               this.buttonList.add(
                  new Element(
                     1,
                     this.width / 2 + 5,
                     this.height - 50,
                     150,
                     20,
                     LocalizationHub.format(this.state.getLinkLabel().getText(), new Object[0])
                  )
               );
            } else {
               // Without a link label there is one button with id 0 at width/2-75, centered.
               this.buttonList.add(
                  new Element(
                     0,
                     this.width / 2 - 75,
                     this.height - 50,
                     150,
                     20,
                     LocalizationHub.format(decryptString1(-1356624445 ^ -1356624494, 0x8b00d8316213dc4dL ^ 0xc5054be15c3c3e05L ^ key), new Object[0])
                  )
               );
            }
         } catch (PayloadException e) {
            // The exception is rethrown unchanged, and the outer catch passes it on through
            // rethrow.
            throw passThrough(e);
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Only visible elements act. An element on layer 1 opens the link chosen by state, and every
    * visible press then returns to the parent screen.
    */
   @Override
   protected void actionPerformed(Element element) throws IOException {
      long key = cipherSeed ^ (0x1d6a7b980bb51852L ^ 0x1d6a14478b60c051L);
      if (element.visible) {
         if (element.layer == 1) {
            switch (this.state) {
               // MISSING_KEY and START_REJECTED share one URL. States not listed open nothing.
               case MISSING_KEY:
               case START_REJECTED:
                  this.openUrl(decryptString6(-1061653809 ^ -1061671319, 0x1a9fd28d4491c4c6L ^ 0x3dc678a624b4457dL ^ key));
                  break;
               case OFFLINE_SESSION:
                  this.openUrl(decryptString5(-1694182199 ^ -1694183472, 0xf4505406df48cdcdL ^ 0xaae05c990ddd8bceL ^ key));
                  break;
               case UNSUPPORTED_OS_MAC:
                  this.openUrl(decryptString4(-171110049 ^ -171113135, 0xd7a422f1c3eceee9L ^ 0xfd6321fca93527fcL ^ key));
                  break;
               case GENERIC_ERROR:
               case INIT_ERROR:
               case ERROR_CODE:
                  this.openUrl(decryptString3(-1875362959 ^ -1875349549, 0xad385bd52ca23d3cL ^ 0xa00a71670265348cL ^ key));
                  break;
               default:
                  break;
            }
         }

         // Runs whether or not a link was opened, so the screen always closes on a visible press.
         this.client.setScreen(this.CONNECTION);
      }
   }

   /**
    * Opens url by reflection: it loads a class named by table string 16, calls a no-argument
    * static method named by string 17 to get an instance, then calls the method named by string 18
    * with a URI. Any throwable, including a malformed URI, is logged and the screen still closes.
    */
   private void openUrl(String url) {
      long key = cipherSeed ^ (0x7bf11eff774925abL ^ 0x7bf17ccdcd01a9bcL);
      try {
         Class desktopClass = Class.forName(decryptString14(-1916970649 ^ -1916977823, 0x6e7af3ea4831a765L ^ 0x470a2aa01ad5ca61L ^ key));
         Object desktop = desktopClass.getMethod(decryptString15(-1901125077 ^ -1901129511, 0xc1c19f2074728dd1L ^ 0xa803e0f9ed183624L ^ key), new Class[0]).invoke(null, new Object[0]);
         desktopClass.getMethod(decryptString16(-1069936287 ^ -1069937534, 0xad272b37b4f87d8aL ^ 0xedebb0213eb3e962L ^ key), new Class[]{URI.class})
            .invoke(desktop, new Object[]{new URI(url)});
      } catch (Throwable e) {
         LOGGER.error(decryptString17(1594611290 ^ 1594596737, 0x2d040250c510058aL ^ 0x355e79ba98e94740L ^ key), e);
      }
   }

   /**
    * The generic cast lets checked throwables escape undeclared. It never returns, and the
    * RuntimeException return type lets callers write throw rethrow(...).
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   /**
    * Table string slot 5, the URL for GENERIC_ERROR, INIT_ERROR and ERROR_CODE.
    */
   private static String decryptString3(int code, long seed) {
      LinkageCache linked = LinkageCache.current.get(5);
      if (linked == null) {
         try {
            linked = LinkageCache.keep(5, LinkageCache.lookupSite(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = LinkageCache.keep(5, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, seed);
      } catch (Throwable thrown) {
         throw LinkageCache.pass(thrown);
      }
   }

   /**
    * Table string slot 6, the URL for UNSUPPORTED_OS_MAC.
    */
   private static String decryptString4(int code, long seed) {
      LinkageCache linked = LinkageCache.current.get(6);
      if (linked == null) {
         try {
            linked = LinkageCache.keep(6, LinkageCache.lookupSite(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = LinkageCache.keep(6, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, seed);
      } catch (Throwable thrown) {
         throw LinkageCache.pass(thrown);
      }
   }

   /**
    * Table string slot 7, the URL for OFFLINE_SESSION.
    */
   private static String decryptString5(int code, long seed) {
      LinkageCache linked = LinkageCache.current.get(7);
      if (linked == null) {
         try {
            linked = LinkageCache.keep(7, LinkageCache.lookupSite(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = LinkageCache.keep(7, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, seed);
      } catch (Throwable thrown) {
         throw LinkageCache.pass(thrown);
      }
   }

   /**
    * Table string slot 8, the URL for MISSING_KEY and START_REJECTED.
    */
   private static String decryptString6(int code, long seed) {
      LinkageCache linked = LinkageCache.current.get(8);
      if (linked == null) {
         try {
            linked = LinkageCache.keep(8, LinkageCache.lookupSite(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = LinkageCache.keep(8, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, seed);
      } catch (Throwable thrown) {
         throw LinkageCache.pass(thrown);
      }
   }

   /**
    * Table string slot 9, the format for the GL string query line.
    */
   private static String decryptString7(int code, long seed) {
      LinkageCache linked = LinkageCache.current.get(9);
      if (linked == null) {
         try {
            linked = LinkageCache.keep(9, LinkageCache.lookupSite(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = LinkageCache.keep(9, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, seed);
      } catch (Throwable thrown) {
         throw LinkageCache.pass(thrown);
      }
   }

   /**
    * Table string slot 10, the format for the first capability flag line.
    */
   private static String decryptString8(int code, long seed) {
      LinkageCache linked = LinkageCache.current.get(10);
      if (linked == null) {
         try {
            linked = LinkageCache.keep(10, LinkageCache.lookupSite(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = LinkageCache.keep(10, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, seed);
      } catch (Throwable thrown) {
         throw LinkageCache.pass(thrown);
      }
   }

   /**
    * Table string slot 11, the format for the second capability flag line.
    */
   private static String decryptString9(int code, long seed) {
      LinkageCache linked = LinkageCache.current.get(11);
      if (linked == null) {
         try {
            linked = LinkageCache.keep(11, LinkageCache.lookupSite(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = LinkageCache.keep(11, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, seed);
      } catch (Throwable thrown) {
         throw LinkageCache.pass(thrown);
      }
   }

   /**
    * Table string slot 12, the format for the third capability flag line.
    */
   private static String decryptString10(int code, long seed) {
      LinkageCache linked = LinkageCache.current.get(12);
      if (linked == null) {
         try {
            linked = LinkageCache.keep(12, LinkageCache.lookupSite(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = LinkageCache.keep(12, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, seed);
      } catch (Throwable thrown) {
         throw LinkageCache.pass(thrown);
      }
   }

   /**
    * Table string slot 13, the text searched for in a streaming client's error message.
    */
   private static String decryptString11(int code, long seed) {
      LinkageCache linked = LinkageCache.current.get(13);
      if (linked == null) {
         try {
            linked = LinkageCache.keep(13, LinkageCache.lookupSite(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = LinkageCache.keep(13, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, seed);
      } catch (Throwable thrown) {
         throw LinkageCache.pass(thrown);
      }
   }

   /**
    * Table string slot 14, the registry key that open requires.
    */
   private static String decryptString12(int code, long seed) {
      LinkageCache linked = LinkageCache.current.get(14);
      if (linked == null) {
         try {
            linked = LinkageCache.keep(14, LinkageCache.lookupSite(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = LinkageCache.keep(14, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, seed);
      } catch (Throwable thrown) {
         throw LinkageCache.pass(thrown);
      }
   }

   /**
    * Table string slot 15, the format for the error-code line.
    */
   private static String decryptString13(int code, long seed) {
      LinkageCache linked = LinkageCache.current.get(15);
      if (linked == null) {
         try {
            linked = LinkageCache.keep(15, LinkageCache.lookupSite(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = LinkageCache.keep(15, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, seed);
      } catch (Throwable thrown) {
         throw LinkageCache.pass(thrown);
      }
   }

   /**
    * Table string slot 16, the class name loaded by openUrl.
    */
   private static String decryptString14(int code, long seed) {
      LinkageCache linked = LinkageCache.current.get(16);
      if (linked == null) {
         try {
            linked = LinkageCache.keep(16, LinkageCache.lookupSite(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = LinkageCache.keep(16, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, seed);
      } catch (Throwable thrown) {
         throw LinkageCache.pass(thrown);
      }
   }

   /**
    * Table string slot 17, the static accessor name used by openUrl.
    */
   private static String decryptString15(int code, long seed) {
      LinkageCache linked = LinkageCache.current.get(17);
      if (linked == null) {
         try {
            linked = LinkageCache.keep(17, LinkageCache.lookupSite(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = LinkageCache.keep(17, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, seed);
      } catch (Throwable thrown) {
         throw LinkageCache.pass(thrown);
      }
   }

   /**
    * Table string slot 18, the URI method name used by openUrl.
    */
   private static String decryptString16(int code, long seed) {
      LinkageCache linked = LinkageCache.current.get(18);
      if (linked == null) {
         try {
            linked = LinkageCache.keep(18, LinkageCache.lookupSite(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = LinkageCache.keep(18, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, seed);
      } catch (Throwable thrown) {
         throw LinkageCache.pass(thrown);
      }
   }

   /**
    * Table string slot 19, the log message when opening a URL fails.
    */
   private static String decryptString17(int code, long seed) {
      LinkageCache linked = LinkageCache.current.get(19);
      if (linked == null) {
         try {
            linked = LinkageCache.keep(19, LinkageCache.lookupSite(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = LinkageCache.keep(19, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, seed);
      } catch (Throwable thrown) {
         throw LinkageCache.pass(thrown);
      }
   }

   // Holds one linked call site or method handle per slot, or the error that linking raised.
   private static final class LinkageCache {
      /**
       * Twenty slots: 1 and 3 hold the two bootstrap handles, and 0, 2 and 4 to 19 hold one call
       * site per decryptStringN method.
       */
      static final AtomicReferenceArray<LinkageCache> current = new AtomicReferenceArray<>(20);
      final Object value;
      final LinkageError failure;

      LinkageCache(Object value, LinkageError failure) {
         this.value = value;
         this.failure = failure;
      }

      static LinkageCache keep(int cell, Object value, LinkageError failure) {
         // compareAndSet installs an entry only into an empty slot. Reading the slot back then
         // returns the stored entry, so a thread that loses the race uses the winner's entry.
         current.compareAndSet(cell, null, new LinkageCache(value, failure));
         return current.get(cell);
      }

      /**
       * A stored failure is thrown again on every use, so a slot that failed to link never yields
       * a value.
       */
      Object get() {
         if (failure != null) {
            throw failure;
         }
         return value;
      }

      /**
       * Calls the bootstrap handle with (lookup, name, type). It rejects a result that is not a
       * CallSite, or one whose target type differs from the requested type in args[2]. Errors pass
       * unchanged and other throwables are wrapped in BootstrapMethodError.
       */
      static Object lookupSite(MethodHandle boot, Object... args) {
         try {
            Object made = boot.invokeWithArguments(args);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            }
            if (!((CallSite) made).getTarget().type().equals(args[2])) {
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
       * Needs a bootstrap handle with at least two parameters and Lookup first. Its result goes
       * through an identity handle for the class in args[2], so a result of another class fails
       * the conversion and is wrapped.
       */
      static Object constant(MethodHandle boot, Object... args) {
         try {
            if (boot.type().parameterCount() < 2
                  || boot.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            }
            return MethodHandles.identity((Class<?>) args[2]).invoke(boot.invokeWithArguments(args));
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Turns a reflective exception into a LinkageError. An existing LinkageError cause is
       * returned as is. Otherwise the error is IllegalAccessError, NoSuchMethodError or
       * NoSuchFieldError by exception type, or IncompatibleClassChangeError, with the original
       * cause, or the exception itself, attached.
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
         error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
         return error;
      }

      /**
       * Same unchecked rethrow as rethrow, used after invoking a call site.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }
}
