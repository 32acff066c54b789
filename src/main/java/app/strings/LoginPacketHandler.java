/*
 * Handles the replies of a status exchange on a NetworkManager and writes the results into a
 * SessionRecord. visit(JsonPacket) copies the status fields into the session, stores the current
 * time and sends a LongPacket carrying it. visit(LongValuePacket) then records the time elapsed
 * since that send and disconnects. visit(Node) logs and marks the session as failed only while no
 * JsonPacket has been handled. Fixed texts come from a table decrypted in two stages and are
 * reached through one cached call site per text.
 */
package app.strings;

import com.mojang.authlib.GameProfile;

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

import org.apache.commons.lang3.ArrayUtils;

class LoginPacketHandler implements PacketVisitor2 {

   /**
    * Receives the session through ButtonList.register when the exchange fails.
    */
   final ButtonList owner;
   /**
    * Set only at the end of visit(JsonPacket). While it is false, visit(Node) treats the exchange
    * as failed.
    */
   private boolean finished;
   final SessionRecord session;
   /**
    * Connection used to send the time packet and to disconnect once that packet is answered.
    */
   final NetworkManager listener;
   /**
    * Value of GameClient.currentTime() when the LongPacket was sent, and 0 until then.
    */
   private long lastTime;
   /**
    * Cipher objects for decryptString, keyed by thread id. Each thread creates its triple on first
    * use and reuses it after that.
    */
   private static final Map threadCiphers;
   /**
    * Output of the static block's decryption. Each entry is decrypted again by decryptString and
    * shares its slot index with decryptedStrings.
    */
   private static final String[] encryptedStrings;
   /**
    * Class-wide key from Bootstrap3. Methods and the static block XOR it with constant pairs to
    * get their own keys.
    */
   private static final long stringKey = Bootstrap3.forClass(0x83d7207655f3f1faL ^ 0xb6afc8c686b7fc1eL,
           0x4c8db3128507da35L ^ 0x95765ce79d059e72L, MethodHandles.lookup().lookupClass())
           .derive(0x5041a84d954bee82L ^ 0x5041d49b33db6f5eL);
   /**
    * Plaintext cache parallel to encryptedStrings; a null slot has not been decrypted yet.
    */
   private static final String[] decryptedStrings;


   /**
    * Acts only before visit(JsonPacket) has finished. It then logs the user name and bw.getKind(),
    * replaces the session's alias with an error text and clears its owner text.
    */
   @Override
   public void visit(Node bw) {
      // Per-method key. Each table lookup below passes it XORed with its own constant.
      long key = stringKey ^ 0x2c98a055446eb138L ^ 0x2c98d3da3c34b59cL;
      if(!this.finished) {
         ButtonList.logger().error(linkedString0((int)(-1456956001L ^ -1456950367L), 0x9573c8c6e49333f2L ^ 0xc98fcfe8954626ceL ^ key) + this.session.userName + linkedString1((int)(1486381285L ^ 1486381246L), 0xcfbb498d27d5d2e7L ^ 0x93688cde034a69b1L ^ key) + bw.getKind());
         this.session.alias = ChatFormat.ERROR + linkedString2((int)(-575467206L ^ -575449752L), 0xee98ed9424c934b9L ^ 0xc91670d713c54be5L ^ key);
         this.session.owner = "";
         // Only this failure path calls register; the success path in visit(JsonPacket) does not.
         ButtonList.register(this.owner, this.session);
      }

   }

   /**
    * timestamp becomes now minus lastTime, in whatever unit currentTime uses, so a send at 1000
    * answered at 1045 gives 45. Nothing checks that a LongPacket was sent first; if lastTime is
    * still 0, the result is the raw current time.
    */
   @Override
   public void visit(LongValuePacket zq) {
      long key = stringKey ^ 0x20291ef70e00d3d4L ^ 0x2029711b0c56f595L;
      long start = this.lastTime;
      this.session.timestamp = GameClient.currentTime() - start;
      // The exchange ends here with a fixed text from the table.
      this.listener.disconnect(new TextMessage(linkedString3((int)(129552124L ^ 129554485L), 0xaa161429f6546bcaL ^ 0xc20d8fc393d464e9L ^ key)));
   }

   /**
    * Copies the status reply into the session, then starts the timing round trip.
    */
   @Override
   public void visit(JsonPacket zp) {
      long key = stringKey ^ 0x143a662a851002ebL ^ 0x143a110a6a754e02L;
      ServerStatus status = zp.getSettings();
      // A missing favicon sets alias to an empty string rather than leaving an earlier value.
      if(status.getFavicon() != null) {
         this.session.alias = status.getFavicon().getText();
      } else {
         this.session.alias = "";
      }

      // With no version object, prefix gets a text from the table and status becomes 0.
      if(status.getVersion() != null) {
         this.session.prefix = status.getVersion().getName();
         this.session.status = status.getVersion().getProtocol();
      } else {
         this.session.prefix = linkedString4((int)(-12960949L ^ -12971571L), 0xd7e66baec8b4294fL ^ 0xc4cca13f47ec708eL ^ key);
         this.session.status = 0;
      }

      if(status.getPlayers() != null) {
         // Online and max are joined only by format codes. Online 12 and max 50 give HIGHLIGHT,
         // "12", MUTED, HIGHLIGHT, "50".
         this.session.owner = ChatFormat.HIGHLIGHT + "" + status.getPlayers().getOnline() + "" + ChatFormat.MUTED + "" + ChatFormat.HIGHLIGHT + status.getPlayers().getMax();
         // playerList is written only when the sample has entries; otherwise it keeps its earlier
         // value.
         if(ArrayUtils.isNotEmpty(status.getPlayers().getSample())) {
            StringBuilder sb = new StringBuilder();
            GameProfile[] profileResults = status.getPlayers().getSample();
            int max = profileResults.length;

            for(int i = 0; i < max; ++i) {
               GameProfile profile = profileResults[i];
               // A newline goes between names, never before the first.
               if(sb.length() > 0) {
                  sb.append("\n");
               }

               sb.append(profile.getName());
            }

            // note how many players the sample leaves out
            if(status.getPlayers().getSample().length < status.getPlayers().getOnline()) {
               if(sb.length() > 0) {
                  sb.append("\n");
               }

               // Adds a table text, the count of missing names and another table text. A sample of
               // 5 with 12 online adds 7.
               sb.append(linkedString6((int)(2076281402L ^ 2076306652L), 0xe4035c51ea78653eL ^ 0xd79c2f28d469f09dL ^ key)).append(status.getPlayers().getOnline() - status.getPlayers().getSample().length).append(linkedString5((int)(945556948L ^ 945562759L), 0xa7bfb7e1a566b27eL ^ 0xdfeb2ef7e540e860L ^ key));
            }

            this.session.playerList = sb.toString();
         }
      } else {
         // With no players object, owner becomes MUTED plus a table text, and playerList is left
         // unchanged.
         this.session.owner = ChatFormat.MUTED + linkedString7((int)(1584374745L ^ 1584388416L), 0x6d8071b06d60666cL ^ 0x4914ed45cf026fb3L ^ key);
      }

      if(status.getDescription() != null) {
         String s = status.getDescription();
         // The prefix test and the cut length use texts from two different call sites. If the text
         // from linkedString9 has 4 chars, s is kept from index 4 on.
         if(s.startsWith(linkedString8((int)(-566393538L ^ -566386679L), 0x661d6114c400628aL ^ 0x3d079a9cada9b4fcL ^ key))) {
            this.session.setExtraData(s.substring(linkedString9((int)(-1921248450L ^ -1921241026L), 0x369ee13df1677214L ^ 0x3ef0c69e0337a250L ^ key).length()));
         } else {
            // A description without the prefix is only logged, and extra data keeps its previous
            // value.
            ButtonList.logger().error(linkedString10((int)(691413594L ^ 691415410L), 0xcf8a9cde77729cL ^ 0x7ff338bb2d4d0af8L ^ key));
         }
      } else {
         // No description clears extra data by passing null.
         this.session.setExtraData((String)null);
      }

      // lastTime is set before the send so that visit(LongValuePacket) measures from this moment.
      this.lastTime = GameClient.currentTime();
      this.listener.send(new LongPacket(this.lastTime));
      // From here on, visit(Node) no longer marks the session as failed.
      this.finished = true;
   }

   LoginPacketHandler(ButtonList gd, SessionRecord entry, NetworkManager nr) {
      this.owner = gd;
      this.session = entry;
      this.listener = nr;
      // 338965452 ^ 338965452 is 0, so finished starts false. lastTime likewise starts at 0 ^ 0 =
      // 0.
      this.finished = (338965452L ^ 338965452L) != 0L;
      this.lastTime = 0L ^ 0L;
   }

   /**
    * Decodes one- to three-byte sequences in the manner of UTF-8: bytes below 0xC0 become chars
    * unchanged, 0xC0 to 0xDF start two-byte chars, and higher bytes start three-byte chars. C3 A9
    * gives 0xE9, and E2 82 AC gives 0x20AC.
    */
   private static String decodeBytes(byte[] bytes) {
      int i = 0;
      int length;
      // Each char takes at least one byte, so bytes.length chars suffice. i counts those filled.
      char[] chars = new char[length = bytes.length];

      for(int index = 0; index < length; ++index) {
         int j = 0xFF & bytes[index];
         if(j < 0xC0) {
            chars[i++] = (char)j;
         } else if(j < 0xE0) {
            char c = (char)((char)(j & 0x1F) << 6);
            ++index;
            chars[i++] = (char)(c | (char)(bytes[index] & 0x3F));
         } else if(index < length - 2) {
            char c = (char)((char)(j & 0x0F) << 12);
            ++index;
            char c1 = (char)(c | (char)(bytes[index] & 0x3F) << 6);
            ++index;
            chars[i++] = (char)(c1 | (char)(bytes[index] & 0x3F));
         }
      }

      return new String(chars, 0, i);
   }

   // Decrypts the string with the given id once and caches it; the key also seeds the DES key.
   private static String decryptString(int j, long key) {
      try {
         // Slot is id XOR the low 15 bits of key XOR a class constant, so the key takes part in
         // choosing the entry.
         int l = j ^ (int)(key & 0x7FFFL) ^ (int)(58094077L ^ 58072333L);
         if(decryptedStrings[l] == null) {
            Object[] aobject;
            try {
               // Cipher objects are stateful, so each thread uses its own triple stored under its
               // id.
               Long threadId = Thread.currentThread().getId();
               aobject = (Object[])threadCiphers.get(threadId);
               if(aobject == null) {
                  aobject = new Object[3];
                  aobject[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  aobject[1] = SecretKeyFactory.getInstance("DES");
                  aobject[2] = new IvParameterSpec(new byte[8]);
                  threadCiphers.put(threadId, aobject);
               }
            } catch (Exception e) {
               throw new RuntimeException("", e);
            }

            // The DES key is the key's eight bytes, most significant first: 0x0102030405060708
            // gives 01 through 08.
            byte[] abyte = new byte[8];
            abyte[0] = (byte)(key >>> 56);

            for(int i = 1; i < 8; ++i) {
               abyte[i] = (byte)(key << i * 8 >>> 56);
            }

            DESKeySpec keySpec = new DESKeySpec(abyte);
            SecretKey secretkey = ((SecretKeyFactory)aobject[1]).generateSecret(keySpec);
            ((Cipher)aobject[0]).init(Cipher.DECRYPT_MODE, secretkey, (IvParameterSpec)aobject[2]);
            // ISO-8859-1 turns each stored char from 0 to 255 back into exactly one ciphertext
            // byte.
            byte[] abyte1 = encryptedStrings[l].getBytes("ISO-8859-1");
            decryptedStrings[l] = decodeBytes(((Cipher)aobject[0]).doFinal(abyte1));
         }

         // Later calls for this slot return the cached plaintext without decrypting.
         return decryptedStrings[l];
      } catch (Throwable t) {
         // Checked exceptions leave unchanged through rethrow, although the method declares none.
         throw rethrow(t);
      }
   }

   /**
    * Runs on the first call through a site from bootstrapCallSite, where info holds the boxed id
    * and key. After decrypting, the site is retargeted to a constant that ignores its arguments,
    * so each site serves exactly one text from then on.
    */
   private static Object bootstrapConstant(MethodHandles.Lookup caller, MutableCallSite cs, String name, Object[] info) {
      String realString = decryptString(((Integer)info[0]).intValue(), ((Long)info[1]).longValue());
      MethodHandle asLong = MethodHandles.constant(String.class, realString);
      cs.setTarget(MethodHandles.dropArguments(asLong, 0, new Class[]{Integer.TYPE, Long.TYPE}));
      return realString;
   }

   /**
    * The first target collects the arguments into an Object[] after caller, cs and name, so the
    * first call reaches the constantBootstrap handle. explicitCastArguments gives the target the
    * site's exact (int, long)String type.
    */
   private static CallSite bootstrapCallSite(MethodHandles.Lookup caller, String name, MethodType type) {
      MutableCallSite cs = new MutableCallSite(type);

      try {
         MethodHandle collector = constantBootstrap().asCollector(Object[].class, type.parameterCount());
         cs.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(collector, 0, new Object[]{caller, cs, name}), type));
      } catch (Exception e) {
         throw new RuntimeException("" + "" + name + "" + type.toString(), e);
      }

      return cs;
   }

   static {
      try {
         // Initial capacity only; the map grows with the number of threads that decrypt.
         threadCiphers = new HashMap(13);
         // DES key for the table, derived from stringKey with this block's constant pair.
         long e = stringKey ^ 0x12480d386bd6a209L ^ 0x1248753b32d3b42eL;
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)(e >>> 56);

         for(int index = 1; index < 8; ++index) {
            keyBytes[index] = (byte)(e << index * 8 >>> 56);
         }

         DESKeySpec keySpec = new DESKeySpec(keyBytes);
         SecretKey secretKey = secretKeyFactory.generateSecret(keySpec);
         IvParameterSpec paramSpec = new IvParameterSpec(new byte[8]);
         cipher.init(Cipher.DECRYPT_MODE, secretKey, paramSpec);
         // Eleven slots, filled across both blobs in order.
         String[] strings = new String[11];
         int out = 0;
         String blob = "";
         int blobLength = "".length();
         // The first blob's first chunk is 32 chars long. Each later length is the char just
         // before its chunk.
         int chunkLength = 32;
         int position = -1;
         boolean lastBlob = false;

         // Two blobs of chunks; every chunk after the first is preceded by its length.
         while(true) {
            // Starting at -1, this skips each length char: the chunks are [0,32), then with length
            // n at 32 the next is [33, 33+n).
            ++position;
            String chunk = blob.substring(position, position + chunkLength);
            strings[out++] = decodeBytes(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
            position += chunkLength;
            // More chunks remain in this blob, so the next length is read and the loop continues.
            if(position < blobLength) {
               chunkLength = blob.charAt(position);
               continue;
            }

            // Ends the loop after the second blob is used up.
            if(lastBlob) {
               break;
            }

            // Switches to the second blob, whose first chunk is 64 chars. position returns to -1
            // so the next increment starts at 0.
            lastBlob = true;
            blob = "";
            blobLength = "".length();
            chunkLength = 64;
            position = -1;
         }

         // These plaintexts become the ciphertext that decryptString decrypts once more per entry.
         encryptedStrings = strings;
         decryptedStrings = new String[11];
      } catch (Throwable t) {
         // Any failure here, checked or not, makes class initialization fail.
         throw rethrow(t);
      }
   }

   private static PayloadException unwrapError(PayloadException e) {
      return e;
   }

   private static <T extends Throwable> RuntimeException rethrow(Throwable cause) throws T {
      throw (T) cause;
   }

   /**
    * Resolves cell 0 once to a call site from stringBootstrap, then invokes it with id and key. A
    * stored linkage failure is thrown again on every call.
    */
   private static String linkedString0(int id, long key) {
      Linkage linked = Linkage.cells.get(0);
      if(linked == null) {
         try {
            linked = Linkage.keep(0, Linkage.site(stringBootstrap(), MethodHandles.lookup(), "", stringIntLongType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(0, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Looks up a static method of type bootstrapType once and keeps the handle, or the mapped
    * failure, in cell 1.
    */
   private static MethodHandle stringBootstrap() {
      Linkage linked = Linkage.cells.get(1);
      if(linked == null) {
         try {
            linked = Linkage.keep(1, MethodHandles.lookup().findStatic(LoginPacketHandler.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = Linkage.keep(1, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(1, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   /**
    * (Lookup, String, MethodType)CallSite, the shape of bootstrapCallSite.
    */
   private static MethodType bootstrapType() {
      return MethodType.methodType(CallSite.class, new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class});
   }

   /**
    * (int, long)String, the exact type each text call site must have.
    */
   private static MethodType stringIntLongType() {
      Class intType = Integer.TYPE;
      Class longType = Long.TYPE;
      return MethodType.methodType(String.class, new Class[]{intType, longType});
   }

   /**
    * Same steps as linkedString0 with cell 2, so it owns its own site and text.
    */
   private static String linkedString1(int id, long key) {
      Linkage linked = Linkage.cells.get(2);
      if(linked == null) {
         try {
            linked = Linkage.keep(2, Linkage.site(stringBootstrap(), MethodHandles.lookup(), "", stringIntLongType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(2, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Same steps with cell 3.
    */
   private static String linkedString2(int id, long key) {
      Linkage linked = Linkage.cells.get(3);
      if(linked == null) {
         try {
            linked = Linkage.keep(3, Linkage.site(stringBootstrap(), MethodHandles.lookup(), "", stringIntLongType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(3, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Same steps with cell 4.
    */
   private static String linkedString3(int id, long key) {
      Linkage linked = Linkage.cells.get(4);
      if(linked == null) {
         try {
            linked = Linkage.keep(4, Linkage.site(stringBootstrap(), MethodHandles.lookup(), "", stringIntLongType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(4, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Same steps with cell 5.
    */
   private static String linkedString4(int id, long key) {
      Linkage linked = Linkage.cells.get(5);
      if(linked == null) {
         try {
            linked = Linkage.keep(5, Linkage.site(stringBootstrap(), MethodHandles.lookup(), "", stringIntLongType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(5, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Same steps with cell 6.
    */
   private static String linkedString5(int id, long key) {
      Linkage linked = Linkage.cells.get(6);
      if(linked == null) {
         try {
            linked = Linkage.keep(6, Linkage.site(stringBootstrap(), MethodHandles.lookup(), "", stringIntLongType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(6, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Same steps with cell 7.
    */
   private static String linkedString6(int id, long key) {
      Linkage linked = Linkage.cells.get(7);
      if(linked == null) {
         try {
            linked = Linkage.keep(7, Linkage.site(stringBootstrap(), MethodHandles.lookup(), "", stringIntLongType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(7, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Same steps with cell 8.
    */
   private static String linkedString7(int id, long key) {
      Linkage linked = Linkage.cells.get(8);
      if(linked == null) {
         try {
            linked = Linkage.keep(8, Linkage.site(stringBootstrap(), MethodHandles.lookup(), "", stringIntLongType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(8, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Same steps with cell 9.
    */
   private static String linkedString8(int id, long key) {
      Linkage linked = Linkage.cells.get(9);
      if(linked == null) {
         try {
            linked = Linkage.keep(9, Linkage.site(stringBootstrap(), MethodHandles.lookup(), "", stringIntLongType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(9, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Same steps with cell 10.
    */
   private static String linkedString9(int id, long key) {
      Linkage linked = Linkage.cells.get(10);
      if(linked == null) {
         try {
            linked = Linkage.keep(10, Linkage.site(stringBootstrap(), MethodHandles.lookup(), "", stringIntLongType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(10, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Same steps with cell 11, the last text site.
    */
   private static String linkedString10(int id, long key) {
      Linkage linked = Linkage.cells.get(11);
      if(linked == null) {
         try {
            linked = Linkage.keep(11, Linkage.site(stringBootstrap(), MethodHandles.lookup(), "", stringIntLongType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(11, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Finds a static method of type constantType once and caches it in cell 12. bootstrapCallSite
    * uses it as each new site's first target.
    */
   private static MethodHandle constantBootstrap() {
      Linkage linked = Linkage.cells.get(12);
      if(linked == null) {
         try {
            linked = Linkage.keep(12, MethodHandles.lookup().findStatic(LoginPacketHandler.class, "", constantType()), null);
         } catch (ReflectiveOperationException error) {
            linked = Linkage.keep(12, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(12, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   /**
    * Matches the parameter list of bootstrapConstant.
    */
   private static MethodType constantType() {
      return MethodType.methodType(Object.class, new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class});
   }


/**
 * Write-once holder for a resolved value or a linkage error. Cells 0 and 2 to 11 hold the sites of
 * linkedString0 to linkedString10, cell 1 holds the string bootstrap handle and cell 12 the
 * constant bootstrap handle.
 */
private static final class Linkage {

    private static final AtomicReferenceArray<Linkage> cells =
            new AtomicReferenceArray<>(13);
    private final Object value;
    private final LinkageError error;

    private Linkage(Object value, LinkageError error) {
        this.value = value;
        this.error = error;
    }

    /**
     * compareAndSet fills only an empty cell, so racing threads all get back the first stored
     * Linkage.
     */
    static Linkage keep(int cell, Object value, LinkageError error) {
        cells.compareAndSet(cell, null, new Linkage(value, error));
        return cells.get(cell);
    }

    /**
     * A cached failure is thrown again on every get, so a failed cell never retries.
     */
    Object get() {
        if (null != error) {
            throw error;
        }
        return value;
    }

    /**
     * Accepts only a CallSite whose target type equals the requested type in info[2]. Errors pass
     * through unchanged, and anything else becomes a BootstrapMethodError.
     */
    static Object site(MethodHandle boot, Object... info) {
        try {
            Object cs = boot.invokeWithArguments(info);
            if (!(cs instanceof CallSite)) {
                throw new ClassCastException();
            }
            if (!((CallSite) cs).getTarget().type().equals(info[2])) {
                throw new WrongMethodTypeException();
            }
            return cs;
        } catch (Error e) {
            throw e;
        } catch (Throwable t) {
            throw new BootstrapMethodError(t);
        }
    }

    static Object constant(MethodHandle boot, Object... info) {
        try {
            if (boot.type().parameterCount() < 2
                    || boot.type().parameterType(0) != MethodHandles.Lookup.class) {
                throw new BootstrapMethodError();
            }
            return MethodHandles.identity((Class<?>) info[2]).invoke(boot.invokeWithArguments(info));
        } catch (Error e) {
            throw e;
        } catch (Throwable t) {
            throw new BootstrapMethodError(t);
        }
    }

    /**
     * An existing LinkageError cause is returned directly. Otherwise the exception type chooses
     * IllegalAccessError, NoSuchMethodError, NoSuchFieldError or, by default,
     * IncompatibleClassChangeError, with e's cause or e attached.
     */
    static LinkageError failure(ReflectiveOperationException e) {
        if (e.getCause() instanceof LinkageError) {
            return (LinkageError) e.getCause();
        }

        LinkageError error = new IncompatibleClassChangeError(e.getMessage());
        if (e instanceof IllegalAccessException) {
            error = new IllegalAccessError(e.getMessage());
        }
        if (e instanceof NoSuchMethodException) {
            error = new NoSuchMethodError(e.getMessage());
        }
        if (e instanceof NoSuchFieldException) {
            error = new NoSuchFieldError(e.getMessage());
        }

        error.initCause(null == e.getCause() ? e : e.getCause());

        return error;
    }

    /**
     * Unchecked, erased throw that lets any throwable from a site invocation leave unchanged.
     */
    static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
        throw (T) t;
    }
}
}
