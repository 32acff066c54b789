/*
 * Resolves a host and opens a TCP connection for a ConnectScreen2, reaching all of the screen's
 * state through its static accessors. It stores the new NetworkManager on the screen, attaches an
 * EncryptionLoginHandler and sends a handshake and then a login packet with the user's profile. An
 * unresolvable host leads to an error panel built from fixed texts. Any other exception leads to a
 * panel that shows the exception text, unless the user has already cancelled. Its texts are
 * decrypted the same way as in ConnectScreen2, with a separate table, key and set of link cells.
 */
package app.strings;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

class ConnectThread extends Thread {
   /**
    * Lazily filled plain-text cache indexed by slot. A null entry has not been decrypted yet.
    */
   private static final String[] decryptedStrings;
   /**
    * Ciphertext table built by the static block and read by decryptString.
    */
   private static final String[] encryptedStrings;
   private static boolean assertionsOff;
   /**
    * Port used both for the TCP connection and in the handshake packet.
    */
   final int port;
   /**
    * The screen whose connection, client, parent and stopped flag this thread reads and writes.
    */
   final ConnectScreen2 owner;
   /**
    * Host as the user entered it. It is resolved in run and also sent unchanged in the handshake.
    */
   final String host;
   /**
    * Base secret for this class's decryption. The static block and run XOR it with their own
    * constants.
    */
   private static final long seedKey = Bootstrap3.forClass(0xab7c4cc76a8e487fL ^ 0xf5571b2d6a56180dL, 0x30c44c8bcf1bcad6L ^ 0xd0feda97315eee31L, MethodHandles.lookup().lookupClass()).keyFor(0x30749d5120d8a70bL ^ 0x30740f385a1fbb62L);
   /**
    * Per-thread cipher objects for decryptString, keyed by thread id.
    */
   private static final Map cipherCache = new HashMap<>((int)((long)-1188529317 ^ -1188529322));

   // Decrypts the class's string table.
   static {
      try {
         // Key for the table in this class, derived from seedKey in the same way as in
         // ConnectScreen2.
         long keyBits = seedKey ^ (0xd9a9bf3dde0580e6L ^ 0xd9a990d1cf321443L);
         Cipher decryptCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int decryptMode = (int)((long)-1425765988 ^ -1425765986);
         SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
         // DES key bytes: byte zero from the top bits, and each later byte from keyBits shifted
         // left by a multiple of its index.
         byte[] secret = new byte[(int)((long)1891735312 ^ 1891735320)];
         secret[(int)((long)629623237 ^ 629623237)] = (byte)((int)(keyBits >>> (int)((long)1381468929 ^ 1381468985)));
         int keyIndex = (int)((long)-988325481 ^ -988325482);
         while (keyIndex < (int)((long)1685295595 ^ 1685295587)) {
            secret[keyIndex] = (byte)((int)(keyBits << keyIndex * (int)((long)47191422 ^ 47191414) >>> (int)((long)-170663811 ^ -170663867)));
            keyIndex++;
            if (assertionsOff) {
               throw null;
            }
         }
         decryptCipher.init(decryptMode, factory.generateSecret(new DESKeySpec(secret)), new IvParameterSpec(new byte[(int)((long)695572360 ^ 695572352)]));
         String[] decoded = new String[(int)((long)-955545023 ^ -955545018)];
         int stringIndex = (int)((long)-221366497 ^ -221366497);
         String stringValue = "";
         int stringLength = "".length();
         int charCount = (int)((long)-1076356833 ^ -1076356825);
         int charIndex = (int)((long)372619076 ^ -372619077);
         // Decrypts length-prefixed chunks of a packed string in turn. After each chunk, the char
         // that follows gives the next chunk's length.
         outer:
         while (true) {
            charIndex++;
            String chunk = stringValue.substring(charIndex, charIndex + charCount);
            int mode = (int)((long)-892686848 ^ 892686847);
            if (assertionsOff) {
               throw null;
            }
            do {
               // ISO-8859-1 turns each char back into a single ciphertext byte before decryption.
               String value = decodeUtf8(decryptCipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
               switch (mode) {
               case 0:
                  decoded[stringIndex++] = value;
                  if ((charIndex += charCount) < stringLength) {
                     charCount = stringValue.charAt(charIndex);
                     if (assertionsOff) {
                        throw null;
                     }
                     break;
                  }
                  // The table and cache array are published only after the last chunk is stored.
                  encryptedStrings = decoded;
                  decryptedStrings = new String[(int)((long)923825225 ^ 923825230)];
                  if (assertionsOff) {
                     throw null;
                  }
                  break outer;
               default:
                  decoded[stringIndex++] = value;
                  if ((charIndex += charCount) < stringLength) {
                     charCount = stringValue.charAt(charIndex);
                     if (assertionsOff) {
                        throw null;
                     }
                     continue outer;
                  }
                  stringValue = "";
                  stringLength = "".length();
                  charCount = (int)((long)-773479256 ^ -773479248);
                  charIndex = (int)((long)839333328 ^ -839333329);
                  break;
               }
               charIndex++;
               chunk = stringValue.substring(charIndex, charIndex + charCount);
               mode = (int)((long)-1845551405 ^ -1845551405);
            } while (!assertionsOff);
            throw null;
         }
      } catch (Throwable thrown) {
         // Any failure is passed on unchanged, so the class fails to initialise.
         throw rethrow(thrown);
      }
   }

   /**
    * Only stores its inputs. The work starts when ConnectScreen2.connect calls start.
    */
   ConnectThread(ConnectScreen2 owner, String threadName, String address, int port) {
      super(threadName);
      this.owner = owner;
      this.host = address;
      this.port = port;
   }

   @Override
   public void run() {
      // When the flag is nonzero, the stopped checks and error logging are skipped, but the error
      // panels are still shown.
      int flag = Flags.branchFlag();
      // Declared outside the try so the general catch can tell whether resolution succeeded before
      // the failure.
      InetAddress address = null;
      long key = seedKey ^ (0xefdaefc493cecc1L ^ 0xefdf82e27930c13L);

      try {
         // Returns early if the user cancelled before the thread ran.
         if (flag == 0 && ConnectScreen2.getStopped(this.owner)) {
            return;
         }
         // Resolution failure raises UnknownHostException, which the first catch handles
         // separately from other failures.
         address = InetAddress.getByName(this.host);
         // Assigned before the handler and packets are set up, so the screen's updateScreen may
         // start ticking this connection while the next lines run.
         ConnectScreen2.assignConnection(this.owner, NetworkManager.connectTcp(address, this.port));
         // The visitor is set before any packet is sent, so replies go to the login handler built
         // with the same connection, client and parent screen.
         ConnectScreen2.getConnection(this.owner).setVisitor(new EncryptionLoginHandler(ConnectScreen2.getConnection(this.owner), ConnectScreen2.getOutput(this.owner), ConnectScreen2.getScreen(this.owner)));
         // The handshake carries the host as typed, the port and LOGIN as the next state. The
         // login packet must follow it on the same connection.
         ConnectScreen2.getConnection(this.owner).send(new HandshakePacket((int)((long)111861550 ^ 111861505), this.host, this.port, ChannelState.LOGIN));
         ConnectScreen2.getConnection(this.owner).send(new LoginSuccessPacket(ConnectScreen2.getTarget(this.owner).getUser().getProfile()));
      } catch (UnknownHostException e) {
         if (flag == 0) {
            if (ConnectScreen2.getStopped(this.owner)) {
               if (assertionsOff) {
                  throw null;
               }
               return;
            }
            ConnectScreen2.getLogger().error(stringSite0((int)((long)253226949 ^ 253202272), 0x1a8d7af36f11f7ebL ^ 0xc04c1b26733cacfL ^ key), e);
         }

         GameClient client = ConnectScreen2.getGameClient(this.owner);
         Screen parent = ConnectScreen2.getScreen(this.owner);
         String title = stringSite1((int)((long)-1563391812 ^ -1563392051), 0xf67e25e0f9132a9cL ^ 0xf069838a2557786bL ^ key);
         String messageKey = stringSite2((int)((long)2080421197 ^ 2080421756), 0x9b907c448f0fa592L ^ 0x9a10c5dcc0687a24L ^ key);
         Object[] args = new Object[(int)((long)21091743 ^ 21091742)];
         args[(int)((long)1136590038 ^ 1136590038)] = stringSite3((int)((long)318631602 ^ 318625607), 0x9183f9900df2169eL ^ 0xb253c7c15ee772e9L ^ key);
         client.displayScreen(new TextListPanel(parent, title, new ChatMessage(messageKey, args)));
         if (assertionsOff) {
            throw null;
         }
         return;
      } catch (Exception e) {
         if (flag == 0) {
            if (ConnectScreen2.getStopped(this.owner)) {
               if (assertionsOff) {
                  throw null;
               }
               return;
            }
            ConnectScreen2.getLogger().error(stringSite4((int)((long)-2004151726 ^ -2004145270), 0xb0f1cd37d07a3e7dL ^ 0x8c24c4c17dcada21L ^ key), e);
         }

         // When the host resolved, text built from the address and port is removed from the
         // message with replaceAll before the message is shown.
         String message = e.toString();
         if (address != null) {
            message = message.replaceAll(address.toString() + "" + this.port, "");
         }

         GameClient client = ConnectScreen2.getClientInstance(this.owner);
         Screen parent = ConnectScreen2.getScreen(this.owner);
         String title = stringSite5((int)((long)-890539151 ^ -890540060), 0xd0c8b4d0e0542881L ^ 0xa2bc683c44bbe997L ^ key);
         String messageKey = stringSite6((int)((long)-1532959266 ^ -1532976384), 0x329319b922f82571L ^ 0x29a9eb24c11b3e2aL ^ key);
         Object[] args = new Object[(int)((long)2120383950 ^ 2120383951)];
         args[(int)((long)-749052522 ^ -749052522)] = message;
         client.displayScreen(new TextListPanel(parent, title, new ChatMessage(messageKey, args)));
         return;
      }

      if (assertionsOff) {
         throw null;
      }
   }

   /**
    * Same one-pass decoding as in ConnectScreen2. The lead byte chooses a one-, two- or three-byte
    * sequence, and the output is trimmed to decodedIndex. Three bytes forming one three-byte
    * sequence yield one char from an array of length three.
    */
   private static String decodeUtf8(byte[] utf8Bytes) {
      int decodedIndex = (int)((long)-1702134132 ^ -1702134132);
      int dataLength = utf8Bytes.length;
      char[] decodedChars = new char[dataLength];
      int dataIndex = (int)((long)-2022700809 ^ -2022700809);

      while (dataIndex < dataLength) {
         int currentChar;
         if ((currentChar = (int)((long)1395716192 ^ 1395716255) & utf8Bytes[dataIndex]) < (int)((long)1736824850 ^ 1736825042)) {
            decodedChars[decodedIndex++] = (char)currentChar;
            if (assertionsOff) {
               throw null;
            }
         } else if (currentChar < (int)((long)671597113 ^ 671597273)) {
            char high = (char)((char)(currentChar & (int)((long)-1781733575 ^ -1781733594)) << (int)((long)-582522441 ^ -582522447));
            decodedChars[decodedIndex++] = (char)(high | (char)(utf8Bytes[++dataIndex] & (int)((long)1356825753 ^ 1356825766)));
            if (assertionsOff) {
               throw null;
            }
         } else if (dataIndex < dataLength - (int)((long)353945988 ^ 353945990)) {
            char combined = (char)((char)(currentChar & (int)((long)2005612864 ^ 2005612879)) << (int)((long)-318047701 ^ -318047705));
            combined = (char)(combined | (char)(utf8Bytes[++dataIndex] & (int)((long)-535054147 ^ -535054206)) << (int)((long)-915646066 ^ -915646072));
            combined = (char)(combined | (char)(utf8Bytes[++dataIndex] & (int)((long)-2064767070 ^ -2064767075)));
            decodedChars[decodedIndex++] = combined;
         }

         ++dataIndex;
         if (assertionsOff) {
            throw null;
         }
      }

      return new String(decodedChars, (int)((long)-1702728957 ^ -1702728957), decodedIndex);
   }

   // Decrypts one string on first use with a per-thread cipher and caches the result.
   private static String decryptString(int index, long secret) {
      try {
         // The slot depends on both the index and the low bits of secret, so each index works only
         // with the key from its own call site.
         int slot = index ^ (int)(secret & (0xbff9adeada279a72L ^ 0xbff9adeada27e58dL)) ^ (int)((long)1325058185 ^ 1325059051);
         if (decryptedStrings[slot] == null) {
            Object[] ciphers;
            cached: {
               try {
                  // Cipher objects are kept per thread id, so each thread initialises its own
                  // Cipher.
                  Long threadId = Thread.currentThread().getId();
                  ciphers = (Object[])cipherCache.get(threadId);
                  if (ciphers != null) {
                     break cached;
                  }
                  ciphers = new Object[(int)((long)1416597656 ^ 1416597659)];
                  ciphers[(int)((long)-1966969311 ^ -1966969311)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  ciphers[(int)((long)224236034 ^ 224236035)] = SecretKeyFactory.getInstance("DES");
                  ciphers[(int)((long)-406584267 ^ -406584265)] = new IvParameterSpec(new byte[(int)((long)1419131676 ^ 1419131668)]);
                  cipherCache.put(threadId, ciphers);
               } catch (Exception e) {
                  throw new RuntimeException("", e);
               }
               if (assertionsOff) {
                  throw null;
               }
            }

            // Rebuilds the DES key from secret with the same slicing as the static block.
            byte[] keyBytes = new byte[(int)((long)-376016908 ^ -376016900)];
            keyBytes[(int)((long)1317963879 ^ 1317963879)] = (byte)((int)(secret >>> (int)((long)-1517995769 ^ -1517995713)));
            int keyIndex = (int)((long)1980492425 ^ 1980492424);
            while (keyIndex < (int)((long)-1572573016 ^ -1572573024)) {
               keyBytes[keyIndex] = (byte)((int)(secret << keyIndex * (int)((long)-313879717 ^ -313879725) >>> (int)((long)-1602633993 ^ -1602634033)));
               keyIndex++;
               if (assertionsOff) {
                  throw null;
               }
            }

            DESKeySpec keySpec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory)ciphers[(int)((long)-615488149 ^ -615488150)]).generateSecret(keySpec);
            ((Cipher)ciphers[(int)((long)-1667332329 ^ -1667332329)]).init((int)((long)668318807 ^ 668318805), secretKey, (IvParameterSpec)ciphers[(int)((long)-1751952141 ^ -1751952143)]);
            // Decrypts only on a cache miss and stores the result for later calls.
            byte[] encrypted = encryptedStrings[slot].getBytes("ISO-8859-1");
            decryptedStrings[slot] = decodeUtf8(((Cipher)ciphers[(int)((long)1995683399 ^ 1995683399)]).doFinal(encrypted));
         }

         return decryptedStrings[slot];
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Erased cast that passes any Throwable through unchecked. The return type allows throw
    * rethrow(x).
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }

   /**
    * On the first call it decrypts with the boxed index and key from args. It then retargets the
    * site to a constant handle that drops both parameters, so later calls skip decryption.
    */
   private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
      String value = decryptString(((Integer)args[(int)((long)1837702611 ^ 1837702611)]).intValue(), ((Long)args[(int)((long)1749687356 ^ 1749687357)]).longValue());
      MethodHandle handle = MethodHandles.constant(String.class, value);
      Class[] dropped = new Class[(int)((long)-459901629 ^ -459901631)];
      dropped[(int)((long)446371951 ^ 446371951)] = Integer.TYPE;
      dropped[(int)((long)-1221736665 ^ -1221736666)] = Long.TYPE;
      site.setTarget(MethodHandles.dropArguments(handle, (int)((long)1416953959 ^ 1416953959), dropped));
      return value;
   }

   /**
    * Creates a site whose first target collects the call's arguments behind lookup, site and name
    * and hands them to constantBootstrap.
    */
   private static CallSite bootstrapSite(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);

      try {
         MethodHandle handle = constantBootstrap().asCollector(Object[].class, type.parameterCount());
         Object[] leading = new Object[(int)((long)487304314 ^ 487304313)];
         leading[(int)((long)-169597390 ^ -169597390)] = lookup;
         leading[(int)((long)1790860147 ^ 1790860146)] = site;
         leading[(int)((long)1331322395 ^ 1331322393)] = name;
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, (int)((long)727684845 ^ 727684845), leading), type));
      } catch (Exception e) {
         throw new RuntimeException("" + "" + name + "" + type.toString(), e);
      }

      if (assertionsOff) {
         throw null;
      }
      return site;
   }

   /**
    * Caches in cell 0 a handle with the constantType signature, or the LinkageError that finding
    * it raised.
    */
   private static MethodHandle constantBootstrap() {
      CallSiteCell linked = CallSiteCell.cells.get(0);
      if (linked == null) {
         try {
            linked = CallSiteCell.keep(0, MethodHandles.lookup().findStatic(ConnectThread.class, "", constantType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteCell.keep(0, null, CallSiteCell.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(0, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   /**
    * Signature of bootstrapConstant: lookup, mutable site, name and an Object array, returning
    * Object.
    */
   private static MethodType constantType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Uses cell 1 and links on first use through siteBootstrap. A stored linkage error is rethrown
    * on every later call.
    */
   private static String stringSite0(int index, long key) {
      CallSiteCell linked = CallSiteCell.cells.get(1);
      if (linked == null) {
         try {
            linked = CallSiteCell.keep(1, CallSiteCell.link(siteBootstrap(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(1, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Caches in cell 2 a handle with the siteType signature used to create each string call site.
    */
   private static MethodHandle siteBootstrap() {
      CallSiteCell linked = CallSiteCell.cells.get(2);
      if (linked == null) {
         try {
            linked = CallSiteCell.keep(2, MethodHandles.lookup().findStatic(ConnectThread.class, "", siteType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteCell.keep(2, null, CallSiteCell.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(2, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   /**
    * Signature of bootstrapSite: lookup, name and MethodType, returning CallSite.
    */
   private static MethodType siteType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   /**
    * The int, long to String type that every string call site here is linked with and invoked as.
    */
   private static MethodType stringType() {
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Same linking as stringSite0, using cell 3.
    */
   private static String stringSite1(int index, long key) {
      CallSiteCell linked = CallSiteCell.cells.get(3);
      if (linked == null) {
         try {
            linked = CallSiteCell.keep(3, CallSiteCell.link(siteBootstrap(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(3, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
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

   // Holds a lazily linked call site or method handle, or the error that linking raised.
   private static final class CallSiteCell {
      /**
       * Nine slots, one each for constantBootstrap, siteBootstrap and the seven string sites.
       */
      static final AtomicReferenceArray<CallSiteCell> cells = new AtomicReferenceArray<>(9);
      final Object value;
      final LinkageError error;

      CallSiteCell(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * The first stored result wins, and callers get back whatever the slot holds after the
       * attempt.
       */
      static CallSiteCell keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new CallSiteCell(value, error));
         return cells.get(cell);
      }

      Object get() {
         if (this.error != null) {
            throw this.error;
         }
         return this.value;
      }

      /**
       * Checks that the bootstrap returned a CallSite whose target type equals the requested type
       * in arguments[2]. Checked throwables become BootstrapMethodError.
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
       * Requires a Lookup as the first of at least two bootstrap parameters, then casts the result
       * through an identity handle for the class in arguments[2].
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
       * Returns a LinkageError cause directly. Otherwise the error type follows the exception:
       * access, method or field failures get their own errors and anything else becomes
       * IncompatibleClassChangeError, with the original cause attached.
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
       * Unchecked pass-through for exceptions from call site invocation.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T)thrown;
      }
   }
}
