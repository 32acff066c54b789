/*
 * Sends a fixed-format request as soon as the channel opens and turns the single reply into fields
 * of the shared session record, then closes the channel. channelActive builds the request from a
 * table text and the server's host and port, and channelRead0 hands each reply buffer to
 * handleLogin for parsing. Table texts come from a table decrypted in two stages: the static block
 * decrypts it once, and decryptString decrypts an entry again on first use. Each text is reached
 * through its own call site, cached in a Linkage cell, whose target is replaced by a constant
 * after the first call.
 */
package app.strings;

import com.google.common.base.Charsets;
import com.google.common.collect.Iterables;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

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

class ConnectionHandler extends SimpleChannelInboundHandler {

   /**
    * Initializer that created this handler. Its server supplies the host and port for the request,
    * and its session receives the parsed reply.
    */
   final ConnectionInitializer outer;
   /**
    * Filled once by the static block. Each entry is ciphertext that decryptString decrypts again
    * with a per-call key, and it uses the same slot index as decryptedStrings.
    */
   private static final String[] encryptedStrings;
   /**
    * Class-wide key taken from Bootstrap3. Each method XORs it with two constants to get its local
    * key, and the static block derives the table's DES key from it the same way.
    */
   private static final long stringKey = Bootstrap3.forClass(0x1eafca57578f3aecL ^ 0x9876a32ef22bd7e9L,
           0x814087e29c2c0679L ^ 0x94a5a98d4a9e43f2L, MethodHandles.lookup().lookupClass())
           .derive(0x6701d755a0a920d8L ^ 0x6701a3737cc123eaL);
   /**
    * Cipher objects for decryptString, keyed by thread id. A thread's entry is created on its
    * first decryption and reused after that.
    */
   private static final Map cipherCache = new HashMap(13);
   /**
    * Plaintext cache parallel to encryptedStrings. A null slot means that entry has not been
    * decrypted yet.
    */
   private static final String[] decryptedStrings;


   /**
    * Every inbound message is cast to ByteBuf, so the pipeline must deliver raw buffers to this
    * handler.
    */
   protected void channelRead0(ChannelHandlerContext ctx, Object packetIn) {
      this.handleLogin(ctx, (ByteBuf)packetIn);
   }

   protected void handleLogin(ChannelHandlerContext channelHandlerContext, ByteBuf in) {
      long key = stringKey ^ 0x1fc49eceedca0bL ^ 0x1fbde4fbd4436bL;
      // Only a reply whose first byte is 255 is parsed. Any other first byte goes straight to
      // close.
      if(in.readUnsignedByte() == 255) {
         // This is a count of UTF-16 chars read as a signed short, so the byte count read next is
         // twice it. A count of 10 reads 20 bytes.
         short i = in.readShort();
         // the reply text is UTF-16BE, two bytes per char
         String line = new String(in.readBytes(i * 2).array(), Charsets.UTF_16BE);
         // The reply must split into at least six parts. Fewer make the indexing below throw, and
         // Netty passes that to exceptionCaught, which closes the channel.
         String[] parts = (String[])Iterables.toArray(ButtonList.splitter().split(line), String.class);
         // parts[0] must equal a text from the table; otherwise nothing in the session changes.
         if(linkedString0((int)(1514881833L ^ 1514865511L), 0x6be14fc33f0c7523L ^ 0x432e0f8fef56d417L ^ key).equals(parts[0])) {
            // The result is discarded, so parts[1] only has to be present.
            MathHelper.parseIntOrDefault(parts[1], 0);
            String version = parts[2];
            String motd = parts[3];
            // -1 is passed as the fallback for both player counts.
            int playersOnline = MathHelper.parseIntOrDefault(parts[4], -1);
            int maxPlayers = MathHelper.parseIntOrDefault(parts[5], -1);
            // status becomes -1 for every matched reply, whatever the reply holds.
            this.outer.session.status = -1;
            this.outer.session.prefix = version;
            this.outer.session.alias = motd;
            // With playersOnline 3 and maxPlayers 20 the text is HIGHLIGHT, "3", MUTED, "/",
            // HIGHLIGHT, "20".
            this.outer.session.owner = ChatFormat.HIGHLIGHT + "" + playersOnline + "" + ChatFormat.MUTED + "/" + ChatFormat.HIGHLIGHT + maxPlayers;
         }
      }

      // Reached on every path through this method, so each reply, matched or not, ends the
      // connection.
      channelHandlerContext.close();
   }

   /**
    * Any failure in the pipeline, including a malformed reply, closes the channel without
    * reporting it.
    */
   public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
      ctx.close();
   }

   // Decrypts the string with the given id once and caches it; the key also seeds the DES key.
   private static String decryptString(int j, long key) {
      try {
         // Maps id and key to a table slot: id XOR the low 15 bits of key XOR a constant. The same
         // id with a different key therefore lands in another slot.
         int l = j ^ (int)(key & 0x7FFFL) ^ (int)(-1787678691L ^ -1787678789L);
         if(decryptedStrings[l] == null) {
            Object[] aobject;
            try {
               // Cipher objects are stateful, so each thread keeps its own triple under its id
               // instead of sharing one.
               Long threadId = Thread.currentThread().getId();
               aobject = (Object[])cipherCache.get(threadId);
               if(aobject == null) {
                  aobject = new Object[3];
                  aobject[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  aobject[1] = SecretKeyFactory.getInstance("DES");
                  aobject[2] = new IvParameterSpec(new byte[8]);
                  cipherCache.put(threadId, aobject);
               }
            } catch (Exception e) {
               throw new RuntimeException("", e);
            }

            // The DES key is the key's eight bytes, most significant first. Shifting left by i*8
            // and then right by 56 isolates byte i, so 0x0102030405060708 gives 01, 02, up to 08.
            byte[] abyte = new byte[8];
            abyte[0] = (byte)(key >>> 56);

            for(int i = 1; i < 8; ++i) {
               abyte[i] = (byte)(key << i * 8 >>> 56);
            }

            DESKeySpec keySpec = new DESKeySpec(abyte);
            SecretKey secretkey = ((SecretKeyFactory)aobject[1]).generateSecret(keySpec);
            ((Cipher)aobject[0]).init(Cipher.DECRYPT_MODE, secretkey, (IvParameterSpec)aobject[2]);
            // ISO-8859-1 maps each char from 0 to 255 to one byte, so the stored chars come back
            // as the exact ciphertext bytes.
            byte[] abyte1 = encryptedStrings[l].getBytes("ISO-8859-1");
            decryptedStrings[l] = decodeBytes(((Cipher)aobject[0]).doFinal(abyte1));
         }

         // Later calls for the same slot return the cached plaintext without touching the cipher.
         return decryptedStrings[l];
      } catch (Throwable t) {
         // rethrow lets checked exceptions, such as a padding failure, leave unchanged while the
         // method declares none.
         throw rethrow(t);
      }
   }

   ConnectionHandler(ConnectionInitializer gdi) {
      super();
      this.outer = gdi;
   }

   /**
    * Runs on the first call through a site made by bootstrapCallSite, where info holds the boxed
    * id and key. It decrypts the string and retargets the site to a constant that ignores its int
    * and long arguments. Later calls through that site return this string even for another id, so
    * each site serves exactly one text.
    */
   private static Object bootstrapConstant(MethodHandles.Lookup caller, MutableCallSite cs, String name, Object[] info) {
      String realString = decryptString(((Integer)info[0]).intValue(), ((Long)info[1]).longValue());
      MethodHandle asLong = MethodHandles.constant(String.class, realString);
      cs.setTarget(MethodHandles.dropArguments(asLong, 0, new Class[]{Integer.TYPE, Long.TYPE}));
      return realString;
   }

   @Override
   public void channelActive(ChannelHandlerContext channelHandlerContext) throws Exception {
      // Local key for this method. The table lookup below passes it XORed with its own constant.
      long key = stringKey ^ 0xdc2fa472cb9ac963L ^ 0xdc2fff41e552475dL;
      // Passes the activation on to later handlers before the request is written.
      super.channelActive(channelHandlerContext);
      // Unpooled heap buffer whose reference belongs to this method; the finally block drops it.
      ByteBuf out = Unpooled.buffer();

      try {
         // The request opens with the three bytes 254, 1, 250.
         out.writeByte(254);
         out.writeByte(1);
         out.writeByte(250);
         String address = linkedString1((int)(-608860137L ^ -608854028L), 0xa7f69e5d59cddab9L ^ 0xfe18f50cf52b2b7fL ^ key);
         char[] data = address.toCharArray();
         // Each string is written as a short char count followed by two big-endian bytes per char,
         // the form ByteBuf.writeChar writes.
         out.writeShort(data.length);
         char[] chars = data;
         int addressBytes = data.length;

         int reversedAddressBytes;
         for(reversedAddressBytes = 0; reversedAddressBytes < addressBytes; ++reversedAddressBytes) {
            char i = chars[reversedAddressBytes];
            out.writeChar(i);
         }

         // payload length: one byte, host length, host chars and the port
         out.writeShort(7 + 2 * this.outer.server.getAsciiHost().length());
         // The length written just above, worked for a 9-char host: 7 + 18 = 25. That is this byte
         // (1), the host's length short (2), its chars (18) and the port int (4).
         out.writeByte(127);
         char[] address1 = this.outer.server.getAsciiHost().toCharArray();
         out.writeShort(address1.length);
         chars = address1;
         addressBytes = address1.length;

         for(reversedAddressBytes = 0; reversedAddressBytes < addressBytes; ++reversedAddressBytes) {
            char i = chars[reversedAddressBytes];
            out.writeChar(i);
         }

         // The port goes out as a full four-byte int, not a short.
         out.writeInt(this.outer.server.getPort());
         // retain raises the reference count to two so the buffer survives the release in finally.
         // The write drops the other reference once the data is sent, and CLOSE_ON_FAILURE closes
         // the channel if the write fails.
         channelHandlerContext.channel().writeAndFlush(out.retain()).addListener(ChannelFutureListener.CLOSE_ON_FAILURE);
      } finally {
         // Runs even when building the request throws before retain, so the buffer is freed on
         // that path too.
         out.release();
      }

   }

   /**
    * Builds a mutable call site whose first target collects the call's arguments into an Object[]
    * and prepends caller, cs and name. The first call therefore reaches the handle from
    * constantBootstrap, which can then replace this target.
    */
   private static CallSite bootstrapCallSite(MethodHandles.Lookup caller, String name, MethodType type) {
      MutableCallSite cs = new MutableCallSite(type);

      try {
         // asCollector gathers all type.parameterCount() arguments, here the int id and long key,
         // into one array.
         MethodHandle collector = constantBootstrap().asCollector(Object[].class, type.parameterCount());
         // explicitCastArguments adapts the collector's Object-typed signature to the site's exact
         // (int, long)String type, which Linkage.site checks.
         cs.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(collector, 0, new Object[]{caller, cs, name}), type));
      } catch (Exception e) {
         throw new RuntimeException("" + " : " + name + " : " + type.toString(), e);
      }

      return cs;
   }

   /**
    * Decodes one- to three-byte sequences in the manner of UTF-8. Bytes below 0xC0 become chars
    * unchanged, 0xC0 to 0xDF start a two-byte char, and 0xE0 and above start a three-byte char. C3
    * A9 gives (0x03 << 6) | 0x29 = 0xE9, and E2 82 AC gives 0x2000 | 0x80 | 0x2C = 0x20AC.
    */
   private static String decodeBytes(byte[] bytes) {
      int i = 0;
      int length;
      // No char takes fewer than one byte, so bytes.length chars is always enough. i counts the
      // chars actually filled.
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

   private static Exception unwrapException(Exception e) {
      return e;
   }

   /**
    * The cast to T is unchecked and erased, so cause is thrown as it is, checked or not. The
    * RuntimeException return type lets callers write throw rethrow(t).
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable cause) throws T {
      throw (T) cause;
   }

   /**
    * Resolves cell 0 once to a call site from stringBootstrap, then invokes its target with id and
    * key. A linkage failure is stored in the cell and thrown again on each later call.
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
    * Looks up a static method of type bootstrapType in this class once. It keeps the handle, or
    * the mapped failure, in cell 1.
    */
   private static MethodHandle stringBootstrap() {
      Linkage linked = Linkage.cells.get(1);
      if(linked == null) {
         try {
            linked = Linkage.keep(1, MethodHandles.lookup().findStatic(ConnectionHandler.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = Linkage.keep(1, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(1, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   /**
    * (Lookup, String, MethodType)CallSite, the parameter and return shape of bootstrapCallSite.
    */
   private static MethodType bootstrapType() {
      return MethodType.methodType(CallSite.class, new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class});
   }

   /**
    * (int, long)String, the exact type every text call site must have.
    */
   private static MethodType stringIntLongType() {
      Class intType = Integer.TYPE;
      Class longType = Long.TYPE;
      return MethodType.methodType(String.class, new Class[]{intType, longType});
   }

   /**
    * Same steps as linkedString0 but with cell 2, so it owns a separate call site and therefore a
    * separate text.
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
    * Finds a static method of type constantType once and caches it in cell 3. bootstrapCallSite
    * uses it as the first target of every new site.
    */
   private static MethodHandle constantBootstrap() {
      Linkage linked = Linkage.cells.get(3);
      if(linked == null) {
         try {
            linked = Linkage.keep(3, MethodHandles.lookup().findStatic(ConnectionHandler.class, "", constantType()), null);
         } catch (ReflectiveOperationException error) {
            linked = Linkage.keep(3, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(3, null, error);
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

   static {
      try {
         // DES key for the table, derived from stringKey with this block's own pair of constants.
         long e = stringKey ^ 0xc3e730902c256113L ^ 0xc3e778168f2f9b89L;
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
         String[] strings = new String[2];
         int out = 0;
         String blob = "";
         int blobLength = "".length();
         // Only the first chunk's length is fixed; each later length is read from the blob itself.
         int chunkLength = 16;
         int position = -1;

         // every chunk after the first is preceded by its length
         while(true) {
            // Starting at -1, the increment puts the first chunk at 0 and later skips each length
            // char. The first chunk is [0,16), position 16 holds a length n, and the next chunk is
            // [17, 17+n).
            ++position;
            String chunk = blob.substring(position, position + chunkLength);
            // Slots fill in blob order, and the array has two entries, so the blob can hold at
            // most two chunks.
            strings[out++] = decodeBytes(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
            position += chunkLength;
            if(position >= blobLength) {
               break;
            }

            chunkLength = blob.charAt(position);
         }

         // These plaintexts become the ciphertext that decryptString decrypts once more per entry.
         encryptedStrings = strings;
         decryptedStrings = new String[2];
      } catch (Throwable t) {
         // Any failure here, checked or not, makes class initialization fail, so the class cannot
         // be used.
         throw rethrow(t);
      }
   }


/**
 * Write-once holder for either a resolved value or a linkage error, one per cell. Cell 0 is
 * linkedString0's site, 1 the string bootstrap handle, 2 linkedString1's site and 3 the constant
 * bootstrap handle.
 */
private static final class Linkage {

    private static final AtomicReferenceArray<Linkage> cells =
            new AtomicReferenceArray<>(4);
    private final Object value;
    private final LinkageError error;

    private Linkage(Object value, LinkageError error) {
        this.value = value;
        this.error = error;
    }

    /**
     * compareAndSet stores only into an empty cell. When threads race, the first stored Linkage
     * wins and every caller gets that one back.
     */
    static Linkage keep(int cell, Object value, LinkageError error) {
        cells.compareAndSet(cell, null, new Linkage(value, error));
        return cells.get(cell);
    }

    /**
     * A cached failure is thrown again on every get, so a cell that failed once never retries.
     */
    Object get() {
        if (null != error) {
            throw error;
        }
        return value;
    }

    /**
     * Calls the bootstrap with lookup, name and type, and accepts only a CallSite whose target
     * type equals the requested type in info[2]. Errors pass through unchanged; anything else is
     * wrapped in BootstrapMethodError.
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
     * Maps a reflective exception to the matching LinkageError. A LinkageError cause is returned
     * as it is. Otherwise access, missing-method and missing-field failures become
     * IllegalAccessError, NoSuchMethodError and NoSuchFieldError, anything else becomes
     * IncompatibleClassChangeError, and e's cause, or e itself, is attached.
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
     * Same unchecked throw as rethrow, used for failures from invoking a cached site.
     */
    static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
        throw (T) t;
    }
}

}
