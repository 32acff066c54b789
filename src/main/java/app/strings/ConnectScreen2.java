/*
 * Shows a connecting screen and starts a background ConnectThread that opens the server
 * connection. The constructors set the client and parent screen, clear the client's holder and
 * call connect, which logs the target and starts a thread named with a running count. The thread
 * stores its NetworkManager through assignConnection. After that, updateScreen ticks the
 * connection and drawScreen switches its status text. The cancel button sets stopped, which the
 * thread polls through getStopped, then disconnects and returns to the parent. Shown and logged
 * texts come from stringSite methods, which decrypt an entry of the static table on first use and
 * then return it as a constant.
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
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.lwjgl.opengl.Display;

public class ConnectScreen2 extends Screen {
   /**
    * Counts connect calls so each ConnectThread gets a distinct name suffix. It is created at the
    * end of the static block, so it stays unset if table decryption fails.
    */
   private static final AtomicInteger connectionCounter;
   public static boolean assertionsDisabled;
   /**
    * Maps a thread id to that thread's Cipher, SecretKeyFactory and IvParameterSpec, so
    * decryptString builds these objects once per thread rather than once per string.
    */
   private static final Map cipherCache;
   /**
    * Holds the session passed to the most recent session-based constructor. It is static, so a
    * later screen overwrites it.
    */
   public static SessionRecord loginData;
   /**
    * Base secret for every decryption in this class. The static block and each method XOR it with
    * their own constant, so changing it changes every derived key.
    */
   private static final long seedKey = Bootstrap3.forClass(0xd84a61eca8eb6c17L ^ 0x64642cad019f03a4L, 0x232218da8e12fe99L ^ 0xa4e7f516d722e910L, MethodHandles.lookup().lookupClass()).keyFor(0x663b9d2500e79cf8L ^ 0x663b77325bfd539eL);
   /**
    * Cache of plain strings indexed by slot. A null entry means the slot has not been decrypted
    * yet.
    */
   private static final String[] decryptedStrings;
   /**
    * Screen shown again on cancel. ConnectThread also reads it through getScreen for the login
    * handler and the error panels.
    */
   private final Screen parent;
   /**
    * Set only by the cancel button. ConnectThread reads it to skip further work and error
    * reporting once the user has left.
    */
   private boolean stopped;
   /**
    * Stays null until ConnectThread assigns it. Both updateScreen and drawScreen branch on that
    * null.
    */
   private NetworkManager connection;
   private static final Logger logger;
   /**
    * Ciphertext table built in the static block. Each entry holds one encrypted string as chars
    * that decryptString turns back into bytes with ISO-8859-1.
    */
   private static final String[] encryptedStrings;

   // Decrypts the class's string table.
   static {
      try {
         cipherCache = new HashMap<>((int)((long)179134522 ^ 179134519));
         // Derives the table key from seedKey, so a different seedKey decrypts the table to
         // different bytes.
         long keyBits = seedKey ^ (0x3522da623f649f4fL ^ 0x352298a5a6f6e767L);
         Cipher decryptCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int decryptMode = (int)((long)851430993 ^ 851430995);
         SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
         // Splits keyBits into the DES key bytes. Byte zero takes the top bits through an unsigned
         // right shift.
         byte[] secret = new byte[(int)((long)1524428590 ^ 1524428582)];
         secret[(int)((long)1311892675 ^ 1311892675)] = (byte)((int)(keyBits >>> (int)((long)-459014559 ^ -459014567)));
         int keyIndex = (int)((long)1737558791 ^ 1737558790);
         while (keyIndex < (int)((long)-1170249280 ^ -1170249272)) {
            // Each later byte shifts keyBits left by keyIndex times a fixed step and then takes
            // the same top bits. Each index therefore picks a different slice of the 64-bit value.
            secret[keyIndex] = (byte)((int)(keyBits << keyIndex * (int)((long)-567099061 ^ -567099069) >>> (int)((long)1916676610 ^ 1916676666)));
            keyIndex++;
            if (assertionsDisabled) {
               throw null;
            }
         }
         // Uses the same key derivation, mode and empty IV array as decryptString, so both paths
         // read the table consistently.
         decryptCipher.init(decryptMode, factory.generateSecret(new DESKeySpec(secret)), new IvParameterSpec(new byte[(int)((long)2134762781 ^ 2134762773)]));
         String[] decoded = new String[(int)((long)-459321376 ^ -459321368)];
         int stringIndex = (int)((long)161472814 ^ 161472814);
         String stringValue = "";
         int stringLength = "".length();
         int charCount = (int)((long)370609147 ^ 370609107);
         int charIndex = (int)((long)-1348436632 ^ 1348436631);
         // Walks a packed string. A length char gives the size of each chunk, and the char that
         // follows the chunk gives the next chunk's length.
         outer:
         while (true) {
            charIndex++;
            String chunk = stringValue.substring(charIndex, charIndex + charCount);
            int mode = (int)((long)-497233879 ^ 497233878);
            if (assertionsDisabled) {
               throw null;
            }
            do {
               // ISO-8859-1 maps each char to exactly one byte, which keeps the ciphertext bytes
               // intact. Interning lets equal decrypted texts share one instance.
               String value = decodeUtf8(decryptCipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
               switch (mode) {
               case 0:
                  decoded[stringIndex++] = value;
                  if ((charIndex += charCount) < stringLength) {
                     charCount = stringValue.charAt(charIndex);
                     if (assertionsDisabled) {
                        throw null;
                     }
                     break;
                  }
                  // Publishes the table only after every chunk is stored. The cache array, counter
                  // and logger are created here too, so a decryption failure leaves all of them
                  // unset.
                  encryptedStrings = decoded;
                  decryptedStrings = new String[(int)((long)1305879024 ^ 1305879032)];
                  if (assertionsDisabled) {
                     throw null;
                  }
                  connectionCounter = new AtomicInteger((int)((long)817385602 ^ 817385602));
                  logger = LogManager.getLogger();
                  break outer;
               default:
                  decoded[stringIndex++] = value;
                  if ((charIndex += charCount) < stringLength) {
                     charCount = stringValue.charAt(charIndex);
                     if (assertionsDisabled) {
                        throw null;
                     }
                     continue outer;
                  }
                  stringValue = "";
                  stringLength = "".length();
                  charCount = (int)((long)-2075427039 ^ -2075427023);
                  charIndex = (int)((long)-74850822 ^ 74850821);
                  break;
               }
               charIndex++;
               chunk = stringValue.substring(charIndex, charIndex + charCount);
               mode = (int)((long)539246663 ^ 539246663);
            } while (!assertionsDisabled);
            throw null;
         }
      } catch (Throwable thrown) {
         // Passes any failure on unchanged, so class initialisation fails instead of leaving a
         // half-built table.
         throw rethrow(thrown);
      }
   }

   /**
    * The client field is inherited from Screen. The holder is cleared before connect starts the
    * thread, so the thread never sees the old holder.
    */
   public ConnectScreen2(Screen parent, GameClient client, String address, int port) {
      this.client = client;
      this.parent = parent;
      client.setHolder((ResourceHolder)null);
      this.connect(address, port);
   }

   /**
    * Takes host and port from session.userName through DnsStringDecoder. The session is stored on
    * the client before connecting, so the login packet sent by the thread uses its profile.
    */
   public ConnectScreen2(Screen parent, GameClient client, SessionRecord session) {
      super();
      // Per-method key. Each stringSite call here XORs it with a constant, and the resulting
      // secret must match the index beside it for decryptString to find the right slot.
      long totalTimeStart = seedKey ^ (0xbe1948497821a10eL ^ 0xbe19269f493809c6L);
      this.client = client;
      this.parent = parent;
      DnsStringDecoder address = DnsStringDecoder.parse(session.userName);
      client.setHolder((ResourceHolder)null);
      client.setSession(session);
      loginData = session;
      this.connect(address.getAsciiHost(), address.getPort());
      // The window title is a decrypted prefix followed by the host and the port.
      Display.setTitle(stringSite1((int)((long)-1444106175 ^ -1444115564), 0x276b3a0c7129668eL ^ 0x535f2a29a54707e7L ^ totalTimeStart) + address.getAsciiHost() + "" + address.getPort());
   }

   /**
    * Returns as soon as the thread starts, so connection is still null here and the screen shows
    * its waiting text until the thread assigns it.
    */
   private void connect(String address, int port) {
      long key = seedKey ^ (0xa5a1686b95590522L ^ 0xa5a1013bdee202bdL);
      logger.info(stringSite4((int)((long)677555427 ^ 677554570), 0x4e3e90d31c077480L ^ 0x1a00f77995858405L ^ key) + address + stringSite5((int)((long)-540100754 ^ -540096917), 0x77bbedc13f9d22c5L ^ 0xb60b4d6682aa62dL ^ key) + port);
      (new ConnectThread(this, stringSite6((int)((long)-1920883716 ^ -1920870639), 0xddc4063ac74db26dL ^ 0xa4ed39f9dfedb369L ^ key) + connectionCounter.incrementAndGet(), address, port)).start();
   }

   /**
    * Rebuilds the button list on each layout. The single Element sits at half the width and a
    * fixed offset below a fraction of the height, with a localized label.
    */
   @Override
   public void initGui() {
      long key = seedKey ^ (0xd1379279c8e574faL ^ 0xd137eb0680b9f887L);
      this.dataWatcher.clear();
      this.dataWatcher.add(new Element((int)((long)-562924044 ^ -562924044), this.width / (int)((long)1275233367 ^ 1275233365) - (int)((long)-2005679287 ^ -2005679315), this.height / (int)((long)432780294 ^ 432780290) + (int)((long)531785979 ^ 531785859) + (int)((long)557308442 ^ 557308438), LocalizationHub.format(stringSite7((int)((long)-914645126 ^ -914631324), 0xbd82ea5c463781a8L ^ 0xb1424e4eb49935bbL ^ key), new Object[(int)((long)-263451609 ^ -263451609)])));
   }

   /**
    * Runs on each screen update. While the channel is open the connection is ticked so packets are
    * processed. Once it closes, handleClose is called on every later update for as long as
    * connection is non-null.
    */
   @Override
   public void updateScreen() {
      long key = seedKey ^ (0xc36f0578b2ff2c44L ^ 0xc36f23de10ad5c51L);
      if (this.connection != null) {
         if (this.connection.isChannelOpen()) {
            if (assertionsDisabled) {
               throw null;
            }
            this.connection.tick();
            if (assertionsDisabled) {
               throw null;
            }
         } else {
            this.connection.handleClose();
         }
      }
   }

   /**
    * Draws one localized line while connection is null and a different one with its own colour
    * once it exists. Both sit at the same centred position, and super.drawScreen then draws the
    * button.
    */
   @Override
   public void drawScreen(int mouseX, int mouseY, float partialTicks) {
      long key = seedKey ^ (0x5b754f4614a30c2fL ^ 0x5b7563faa6fea6d0L);
      this.drawBackground();
      if (this.connection == null) {
         if (assertionsDisabled) {
            throw null;
         }
         this.drawCenteredString(this.fontRenderer, LocalizationHub.format(stringSite2((int)((long)-1754190022 ^ -1754179872), 0x6da008532f480bb9L ^ 0x658c2e60735caae9L ^ key), new Object[(int)((long)-843831123 ^ -843831123)]), (float)(this.width / (int)((long)930931829 ^ 930931831)), (float)(this.height / (int)((long)-273333215 ^ -273333213) - (int)((long)-193480850 ^ -193480868)), (int)((long)-562236476 ^ -561836997));
      } else {
         if (assertionsDisabled) {
            throw null;
         }
         this.drawCenteredString(this.fontRenderer, LocalizationHub.format(stringSite3((int)((long)132044967 ^ 132044372), 0xe0b23f22d1706c3fL ^ 0x9798484177ae3a42L ^ key), new Object[(int)((long)-523026234 ^ -523026234)]), (float)(this.width / (int)((long)-1866823768 ^ -1866823766)), (float)(this.height / (int)((long)-2035849823 ^ -2035849821) - (int)((long)334707153 ^ 334707171)), (int)((long)657408154 ^ 667991909));
      }

      super.drawScreen(mouseX, mouseY, partialTicks);
   }

   /**
    * Overrides with an empty body, so key presses trigger no Screen handling from this screen.
    */
   @Override
   protected void keyTyped(char typedChar, int keyCode) throws IOException {
   }

   /**
    * When Flags.branchFlag returns zero, only an Element whose layer is zero cancels: it marks the
    * screen stopped and disconnects any open connection with a text message. With any other flag
    * value every button simply returns to the parent screen.
    */
   @Override
   protected void actionPerformed(Element button) throws IOException {
      int t = Flags.branchFlag();
      long key = seedKey ^ (0xb16498b8cd9cc8b6L ^ 0xb1649069e4237bc3L);
      if (t == 0) {
         if (button.layer != 0) {
            return;
         }
         if (assertionsDisabled) {
            throw null;
         }
         this.stopped = (int)((long)1476192616 ^ 1476192617) != 0;
         if (assertionsDisabled) {
            throw null;
         }

         if (this.connection != null) {
            if (assertionsDisabled) {
               throw null;
            }
            this.connection.disconnect(new TextMessage(stringSite0((int)((long)-296785230 ^ -296798008), 0xe7fb523788a12d35L ^ 0x8ef4f5d51688be4dL ^ key)));
            if (assertionsDisabled) {
               throw null;
            }
         }
      }

      // Reached for every handled button, so the parent screen is shown whether or not a
      // connection existed.
      this.client.displayScreen(this.parent);
   }

   /**
    * Converts decrypted bytes to chars in one pass. The lead byte's value selects a one-, two- or
    * three-byte sequence. The output array is sized to the byte count because every char uses at
    * least one byte. For example, five bytes forming one three-byte and two single-byte sequences
    * fill an array of length five, and the returned String uses only its first three chars.
    */
   private static String decodeUtf8(byte[] utf8Bytes) {
      int decodedIndex = (int)((long)-408433400 ^ -408433400);
      int dataLength = utf8Bytes.length;
      char[] decodedChars = new char[dataLength];
      int dataIndex = (int)((long)1236204937 ^ 1236204937);

      while (dataIndex < dataLength) {
         int currentChar;
         if ((currentChar = (int)((long)749966463 ^ 749966464) & utf8Bytes[dataIndex]) < (int)((long)-1967496667 ^ -1967496475)) {
            decodedChars[decodedIndex++] = (char)currentChar;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (currentChar < (int)((long)1221172806 ^ 1221172902)) {
            char high = (char)((char)(currentChar & (int)((long)-849669537 ^ -849669568)) << (int)((long)-489131344 ^ -489131338));
            decodedChars[decodedIndex++] = (char)(high | (char)(utf8Bytes[++dataIndex] & (int)((long)133411782 ^ 133411833)));
            if (assertionsDisabled) {
               throw null;
            }
         } else if (dataIndex < dataLength - (int)((long)1766197945 ^ 1766197947)) {
            char combined = (char)((char)(currentChar & (int)((long)-2005946898 ^ -2005946911)) << (int)((long)-516009778 ^ -516009790));
            combined = (char)(combined | (char)(utf8Bytes[++dataIndex] & (int)((long)-1616063405 ^ -1616063380)) << (int)((long)427223514 ^ 427223516));
            combined = (char)(combined | (char)(utf8Bytes[++dataIndex] & (int)((long)2102124800 ^ 2102124863)));
            decodedChars[decodedIndex++] = combined;
         }

         ++dataIndex;
         if (assertionsDisabled) {
            throw null;
         }
      }

      // Trims to decodedIndex, so unused slots from multi-byte sequences are left out.
      return new String(decodedChars, (int)((long)-234454239 ^ -234454239), decodedIndex);
   }

   // Decrypts one string on first use with a per-thread cipher and caches the result.
   private static String decryptString(int index, long secret) {
      try {
         // The slot mixes the index with the low bits of secret and a constant. An index only
         // reaches the intended entry when it is paired with the key computed at its call site.
         int slot = index ^ (int)(secret & (0xe45f2a2c4c4f151fL ^ 0xe45f2a2c4c4f6ae0L)) ^ (int)((long)85351218 ^ 85355465);
         if (decryptedStrings[slot] == null) {
            Object[] cipherHack;
            cached: {
               try {
                  // Keys the cache by thread id, so each thread uses its own Cipher instance.
                  Long currentThreadId = Thread.currentThread().getId();
                  cipherHack = (Object[])cipherCache.get(currentThreadId);
                  if (cipherHack != null) {
                     break cached;
                  }
                  cipherHack = new Object[(int)((long)1220047172 ^ 1220047175)];
                  cipherHack[(int)((long)-1335920890 ^ -1335920890)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  cipherHack[(int)((long)1267831466 ^ 1267831467)] = SecretKeyFactory.getInstance("DES");
                  cipherHack[(int)((long)1808190834 ^ 1808190832)] = new IvParameterSpec(new byte[(int)((long)73959544 ^ 73959536)]);
                  cipherCache.put(currentThreadId, cipherHack);
               } catch (Exception e) {
                  throw new RuntimeException("", e);
               }
               if (assertionsDisabled) {
                  throw null;
               }
            }

            // Builds the DES key from secret in the same way as the static block does from
            // keyBits.
            byte[] keyBytes = new byte[(int)((long)-642423628 ^ -642423620)];
            keyBytes[(int)((long)-1308304988 ^ -1308304988)] = (byte)((int)(secret >>> (int)((long)-392015866 ^ -392015810)));
            int keyIndex = (int)((long)1458573099 ^ 1458573098);
            while (keyIndex < (int)((long)1971164507 ^ 1971164499)) {
               keyBytes[keyIndex] = (byte)((int)(secret << keyIndex * (int)((long)-1607553830 ^ -1607553838) >>> (int)((long)1720446113 ^ 1720446105)));
               keyIndex++;
               if (assertionsDisabled) {
                  throw null;
               }
            }

            DESKeySpec keySpec = new DESKeySpec(keyBytes);
            SecretKey language = ((SecretKeyFactory)cipherHack[(int)((long)-1902248958 ^ -1902248957)]).generateSecret(keySpec);
            ((Cipher)cipherHack[(int)((long)-2104389493 ^ -2104389493)]).init((int)((long)-1150666112 ^ -1150666110), language, (IvParameterSpec)cipherHack[(int)((long)1014132158 ^ 1014132156)]);
            // Decrypts only on a cache miss. The result is stored in the slot, so later calls
            // return it directly.
            byte[] decodedBytes = encryptedStrings[slot].getBytes("ISO-8859-1");
            decryptedStrings[slot] = decodeUtf8(((Cipher)cipherHack[(int)((long)-2072498620 ^ -2072498620)]).doFinal(decodedBytes));
         }

         return decryptedStrings[slot];
      } catch (Throwable ex) {
         throw rethrow(ex);
      }
   }

   /**
    * The static accessors below give ConnectThread read and write access to private fields.
    * getOutput, getClientInstance, getTarget and getGameClient all return the same client field.
    */
   static NetworkManager getConnection(ConnectScreen2 screen) {
      return screen.connection;
   }

   static GameClient getOutput(ConnectScreen2 screen) {
      return screen.client;
   }

   static Logger getLogger() {
      return logger;
   }

   static GameClient getClientInstance(ConnectScreen2 screen) {
      return screen.client;
   }

   static GameClient getTarget(ConnectScreen2 screen) {
      return screen.client;
   }

   /**
    * Stores the connection on the screen and returns the same object, which makes updateScreen and
    * drawScreen switch to their connected behaviour.
    */
   static NetworkManager assignConnection(ConnectScreen2 screen, NetworkManager connection) {
      screen.connection = connection;
      return connection;
   }

   static boolean getStopped(ConnectScreen2 screen) {
      return screen.stopped;
   }

   static GameClient getGameClient(ConnectScreen2 screen) {
      return screen.client;
   }

   static Screen getScreen(ConnectScreen2 screen) {
      return screen.parent;
   }

   /**
    * The cast to T is erased, so any Throwable, checked or not, passes through without wrapping.
    * The RuntimeException return type lets callers write throw rethrow(x) and end the method.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }

   /**
    * Runs on the first invocation of a string call site. It takes the boxed int and long from
    * args, decrypts the string and retargets the site to a constant handle that drops both
    * parameters, so later calls return the string without decrypting. The value is also returned
    * for the current call.
    */
   private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
      String value = decryptString(((Integer)args[(int)((long)-819694718 ^ -819694718)]).intValue(), ((Long)args[(int)((long)-1616747321 ^ -1616747322)]).longValue());
      MethodHandle handle = MethodHandles.constant(String.class, value);
      Class[] dropped = new Class[(int)((long)-2085557108 ^ -2085557106)];
      dropped[(int)((long)194699251 ^ 194699251)] = Integer.TYPE;
      dropped[(int)((long)-231399621 ^ -231399622)] = Long.TYPE;
      site.setTarget(MethodHandles.dropArguments(handle, (int)((long)-1893153004 ^ -1893153004), dropped));
      return value;
   }

   /**
    * The site's initial target is constantBootstrap collecting the call's arguments into an Object
    * array, with lookup, site and name inserted in front and the whole cast to type. The first
    * call therefore reaches bootstrapConstant, which replaces that target.
    */
   private static CallSite bootstrapSite(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);

      try {
         MethodHandle handle = constantBootstrap().asCollector(Object[].class, type.parameterCount());
         Object[] leading = new Object[(int)((long)1628503302 ^ 1628503301)];
         leading[(int)((long)-961220551 ^ -961220551)] = lookup;
         leading[(int)((long)251500127 ^ 251500126)] = site;
         leading[(int)((long)295844196 ^ 295844198)] = name;
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, (int)((long)-392776475 ^ -392776475), leading), type));
      } catch (Exception e) {
         throw new RuntimeException("" + "" + name + "" + type.toString(), e);
      }

      if (assertionsDisabled) {
         throw null;
      }
      return site;
   }

   /**
    * Uses cell 0. The first call links a site through siteBootstrap, and a linkage error is stored
    * in place of the site so every later call throws the same error. invokeExact needs the exact
    * int, long to String type, which link checks.
    */
   private static String stringSite0(int index, long key) {
      CallSiteCell linked = CallSiteCell.cells.get(0);
      if (linked == null) {
         try {
            linked = CallSiteCell.keep(0, CallSiteCell.link(siteBootstrap(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(0, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Caches in cell 1 a handle to a static method of this class with the siteType signature. A
    * failed lookup is kept as a LinkageError.
    */
   private static MethodHandle siteBootstrap() {
      CallSiteCell linked = CallSiteCell.cells.get(1);
      if (linked == null) {
         try {
            linked = CallSiteCell.keep(1, MethodHandles.lookup().findStatic(ConnectScreen2.class, "", siteType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteCell.keep(1, null, CallSiteCell.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(1, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   /**
    * Parameter list of bootstrapSite: lookup, name and method type, returning a CallSite.
    */
   private static MethodType siteType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   /**
    * Type shared by every string call site: an int index and a long key, returning String.
    */
   private static MethodType stringType() {
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Same linking as stringSite0, using cell 2.
    */
   private static String stringSite1(int index, long key) {
      CallSiteCell linked = CallSiteCell.cells.get(2);
      if (linked == null) {
         try {
            linked = CallSiteCell.keep(2, CallSiteCell.link(siteBootstrap(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(2, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Caches in cell 3 a handle with the constantType signature. bootstrapSite adapts this handle
    * into each site's first target.
    */
   private static MethodHandle constantBootstrap() {
      CallSiteCell linked = CallSiteCell.cells.get(3);
      if (linked == null) {
         try {
            linked = CallSiteCell.keep(3, MethodHandles.lookup().findStatic(ConnectScreen2.class, "", constantType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteCell.keep(3, null, CallSiteCell.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(3, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   /**
    * Parameter list of bootstrapConstant: lookup, mutable site, name and collected arguments,
    * returning Object.
    */
   private static MethodType constantType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Same linking as stringSite0, using cell 4.
    */
   private static String stringSite2(int index, long key) {
      CallSiteCell linked = CallSiteCell.cells.get(4);
      if (linked == null) {
         try {
            linked = CallSiteCell.keep(4, CallSiteCell.link(siteBootstrap(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(4, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Same linking as stringSite0, using cell 5.
    */
   private static String stringSite3(int index, long key) {
      CallSiteCell linked = CallSiteCell.cells.get(5);
      if (linked == null) {
         try {
            linked = CallSiteCell.keep(5, CallSiteCell.link(siteBootstrap(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(5, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Same linking as stringSite0, using cell 6.
    */
   private static String stringSite4(int index, long key) {
      CallSiteCell linked = CallSiteCell.cells.get(6);
      if (linked == null) {
         try {
            linked = CallSiteCell.keep(6, CallSiteCell.link(siteBootstrap(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(6, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Same linking as stringSite0, using cell 7.
    */
   private static String stringSite5(int index, long key) {
      CallSiteCell linked = CallSiteCell.cells.get(7);
      if (linked == null) {
         try {
            linked = CallSiteCell.keep(7, CallSiteCell.link(siteBootstrap(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(7, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Same linking as stringSite0, using cell 8.
    */
   private static String stringSite6(int index, long key) {
      CallSiteCell linked = CallSiteCell.cells.get(8);
      if (linked == null) {
         try {
            linked = CallSiteCell.keep(8, CallSiteCell.link(siteBootstrap(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(8, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Same linking as stringSite0, using cell 9.
    */
   private static String stringSite7(int index, long key) {
      CallSiteCell linked = CallSiteCell.cells.get(9);
      if (linked == null) {
         try {
            linked = CallSiteCell.keep(9, CallSiteCell.link(siteBootstrap(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(9, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   // Holds a lazily linked call site or method handle, or the error that linking raised.
   private static final class CallSiteCell {
      /**
       * Ten slots, one for each of the ten linking methods above. A null slot means that method
       * has not linked yet.
       */
      static final AtomicReferenceArray<CallSiteCell> cells = new AtomicReferenceArray<>(10);
      final Object value;
      final LinkageError error;

      CallSiteCell(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet keeps the first result stored. Threads that link at the same time all get
       * back that one cell, and any later result is discarded.
       */
      static CallSiteCell keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new CallSiteCell(value, error));
         return cells.get(cell);
      }

      /**
       * A stored error is thrown on every access, so a failed link never retries.
       */
      Object get() {
         if (this.error != null) {
            throw this.error;
         }
         return this.value;
      }

      /**
       * The arguments are lookup, name and type, so arguments[2] is the expected MethodType. A
       * result that is not a CallSite, or whose target has another type, is rejected. Checked
       * throwables are wrapped in BootstrapMethodError, while Errors pass through unchanged.
       */
      static Object link(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            }
            if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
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
       * Requires a bootstrap whose first of at least two parameters is a Lookup. Its result passes
       * through an identity handle for the class in arguments[2], which casts it to that class.
       */
      static Object linkConstant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            }
            return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Maps a reflective failure to the matching LinkageError subtype. A LinkageError cause is
       * returned as is. Otherwise access, method and field failures get their own error types and
       * everything else becomes IncompatibleClassChangeError, with the cause, or the exception
       * itself, attached.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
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
       * Same unchecked pass-through as rethrow, used by the string call sites.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T)thrown;
      }
   }
}
