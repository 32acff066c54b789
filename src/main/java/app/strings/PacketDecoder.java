/*
 * Decodes inbound Netty frames into packet objects. decode reads a varint id, asks the channel's
 * state attribute for the matching packet for this decoder's connection state, and lets that
 * packet read itself. Unknown ids and unread trailing bytes are rejected with an IOException.
 * Message text, the log marker name and the debug format come from DES-encrypted strings that the
 * static initializer loads into a table and decryptString decrypts on first use, caching each
 * result per slot. Each string accessor links a call site once through BootstrapLinkage, whose
 * shared cells array keeps the first link outcome for every later caller.
 */
package app.strings;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.io.IOException;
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

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.Marker;
import org.apache.logging.log4j.MarkerManager;

public class PacketDecoder extends ByteToMessageDecoder {
   /**
    * Lazily filled cache parallel to encrypted; a null slot means that string has not been
    * decrypted yet.
    */
   private static final String[] decrypted;
   /**
    * Ciphertext table, one string per slot, each char standing for one byte when read back as
    * ISO-8859-1.
    */
   private static final String[] encrypted;
   /**
    * Maps a thread id to that thread's Object[3] of Cipher, SecretKeyFactory and IvParameterSpec,
    * so decryptString reuses one cipher per thread instead of building one per call.
    */
   private static final Map cipherCache;
   private static boolean assertionsOff;
   /**
    * Connection state passed to getPacket, so this decoder only resolves ids registered for that
    * state.
    */
   private final ConnectionState state;
   private static final Logger LOGGER;
   private static final Marker MARKER;
   /**
    * Base value that each method xors with its own constant to get its working key; being a
    * non-constant initializer, it must stay declared above the static block, which reads it in
    * textual order.
    */
   private static final long KEY = Bootstrap3.forClass(0xD1D5B8E369C3B025L, 0x97811BCC5C2652E8L, MethodHandles.lookup().lookupClass()).derive(0xC52CCD4CD7E1L);

   static {
      try {
         // Working key for the initializer's decryption; its eight bytes, highest first, become
         // the DES key below.
         long key = KEY ^ 0x4166550F6FECL;
         cipherCache = new HashMap(13);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         // Mode 2 is Cipher.DECRYPT_MODE.
         int mode = 2;
         SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         // Splits the long big-endian: shifting left by i*8 and then unsigned right by 56 isolates
         // byte i from the top, so 0x0102030405060708 yields bytes 01 through 08.
         keyBytes[0] = (byte) (key >>> 56);
         int i = 1;

         while (i < 8) {
            keyBytes[i] = (byte) (key << i * 8 >>> 56);
            ++i;
            if (assertionsOff) {
               throw null;
            }
         }

         // CBC with PKCS5 padding, so each chunk must be a whole number of 8-byte blocks and
         // doFinal strips the padding.
         cipher.init(mode, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         // Seven slots, matching decrypted below; decryptString indexes both arrays by the same
         // slot.
         String[] strings = new String[7];
         int count = 0;
         String data = "";
         int dataLength = "".length();
         int chunkLength = 16;
         int offset = -1;

         // the encrypted strings are stored as length-prefixed chunks in two blocks
         outer:
         while (true) {
            // offset points at a length char, so stepping one past it lands on the chunk's first
            // char.
            ++offset;
            String chunk = data.substring(offset, offset + chunkLength);
            int block = -1;
            if (assertionsOff) {
               throw null;
            }

            do {
               // Interning makes equal decoded strings share one instance.
               String decoded = decodeChars(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
               // block is -1 for the first chunk of each outer pass, which takes the default
               // branch and reads from the first block; once the first block is exhausted, the
               // default branch switches data to the second block, and all later chunks run
               // through case 0 until that block ends the loop.
               switch (block) {
                  case 0:
                     strings[count++] = decoded;
                     // After the chunk, offset lands on the next length char; if it is past the
                     // end, this block is finished.
                     if ((offset += chunkLength) < dataLength) {
                        chunkLength = data.charAt(offset);
                        if (assertionsOff) {
                           throw null;
                        }
                        break;
                     }
                     break outer;
                  default:
                     strings[count++] = decoded;
                     if ((offset += chunkLength) < dataLength) {
                        chunkLength = data.charAt(offset);
                        if (assertionsOff) {
                           throw null;
                        }
                        continue outer;
                     }
                     // Loads the second block, whose first chunk has a fixed length of 32 instead
                     // of a leading length char.
                     data = "";
                     dataLength = "".length();
                     chunkLength = 32;
                     offset = -1;
                     break;
               }
               ++offset;
               chunk = data.substring(offset, offset + chunkLength);
               block = 0;
            } while (!assertionsOff);
            throw null;
         }

         // The strings decrypted here become the ciphertext table that decryptString decrypts
         // again with its per-call key.
         encrypted = strings;
         decrypted = new String[7];
         if (assertionsOff) {
            throw null;
         }
         LOGGER = LogManager.getLogger();
         // The marker is created with NetworkManager.packetMarker as its parent, so the two are
         // linked in Log4j's marker hierarchy.
         MARKER = MarkerManager.getMarker(markerName(8987, 0x3534E5DF3E3DE54EL ^ key), NetworkManager.packetMarker);
      } catch (Throwable thrown) {
         // rethrow lets checked exceptions from cipher setup escape unchanged; any failure here
         // aborts class initialization.
         throw rethrow(thrown);
      }
   }

   /**
    * Identity helper that returns the exception so callers can write throw passThrough(...).
    */
   private static IOException passThrough(IOException exception) {
      return exception;
   }

   /**
    * Decodes a UTF-8 style byte array: bytes below 0xC0 map straight to one char, 0xC0 to 0xDF
    * start a two-byte char, and 0xE0 and up start a three-byte char.
    */
   private static String decodeChars(byte[] bytes) {
      int count = 0;
      int length;
      char[] chars = new char[length = bytes.length];
      int i = 0;

      while (i < length) {
         int value;
         // Bytes 0x80 to 0xBF are taken as literal chars here, not as continuation bytes.
         if ((value = 255 & bytes[i]) < 192) {
            chars[count++] = (char) value;
            if (assertionsOff) {
               throw null;
            }
         } else if (value < 224) {
            // Two-byte form: for 0xC3 0xA9, (0x03 << 6) | 0x29 = 233, giving 'é'.
            char high = (char) ((char) (value & 31) << 6);
            i++;
            char ch = (char) (high | (char) (bytes[i] & 63));
            chars[count++] = ch;
            if (assertionsOff) {
               throw null;
            }
         } else if (i < length - 2) {
            char high = (char) ((char) (value & 15) << 12);
            i++;
            char middle = (char) (high | (char) (bytes[i] & 63) << 6);
            i++;
            char ch = (char) (middle | (char) (bytes[i] & 63));
            chars[count++] = ch;
         }
         i++;
         if (assertionsOff) {
            throw null;
         }
      }

      // count can be less than length because multi-byte sequences yield one char, so only the
      // filled prefix is used.
      return new String(chars, 0, count);
   }

   /**
    * Runs through the call site the first time it fires: it decrypts the string, then retargets
    * the site to a constant handle that drops the int and long arguments, so later calls return
    * the same String without decrypting again.
    */
   private static Object resolveString(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
      String s = decryptString(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
      MethodHandle handle = MethodHandles.constant(String.class, s);
      Class[] dropped = new Class[2];
      dropped[0] = int.class;
      dropped[1] = long.class;
      site.setTarget(MethodHandles.dropArguments(handle, 0, dropped));
      return s;
   }

   /**
    * Creates a mutable call site of the requested type whose first target is resolveString with
    * lookup, site and name prebound and the call's own arguments collected into an Object[];
    * explicitCastArguments adapts the boxed arguments and Object return to the exact site type.
    */
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);

      try {
         MethodHandle handle = resolverHandle().asCollector(Object[].class, type.parameterCount());
         Object[] args = new Object[3];
         args[0] = lookup;
         args[1] = site;
         args[2] = name;
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, args), type));
      } catch (Exception e) {
         // A failure while building the target is wrapped with the site name and type in its
         // message.
         throw new RuntimeException((new StringBuilder()).append("").append("").append(name).append("").append(type.toString()).toString(), e);
      }

      if (assertionsOff) {
         throw null;
      }
      return site;
   }

   public PacketDecoder(ConnectionState state) {
      this.state = state;
   }

   /**
    * Returns the plaintext for one slot, decrypting it on first request with a DES key built from
    * the eight bytes of key.
    */
   private static String decryptString(int index, long key) {
      try {
         // Only the low 15 bits of key take part; index 15059 with a key whose low 15 bits equal 1
         // gives 15059 ^ 1 ^ 15057 = 3, slot 3.
         int slot = index ^ (int) (key & 32767L) ^ 15057;
         if (decrypted[slot] == null) {
            Object[] cached;
            lookup:
            {
               try {
                  // Each thread gets its own Cipher because init and doFinal change the cipher's
                  // internal state.
                  Long threadId = Thread.currentThread().getId();
                  cached = (Object[]) cipherCache.get(threadId);
                  if (cached != null) {
                     break lookup;
                  }
                  cached = new Object[3];
                  cached[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  cached[1] = SecretKeyFactory.getInstance("DES");
                  cached[2] = new IvParameterSpec(new byte[8]);
                  cipherCache.put(threadId, cached);
               } catch (Exception e) {
                  throw new RuntimeException("", e);
               }
               if (assertionsOff) {
                  throw null;
               }
            }

            byte[] keyBytes = new byte[8];
            // Same big-endian split of the long as in the static initializer.
            keyBytes[0] = (byte) (key >>> 56);
            int i = 1;

            while (i < 8) {
               keyBytes[i] = (byte) (key << i * 8 >>> 56);
               ++i;
               if (assertionsOff) {
                  throw null;
               }
            }

            DESKeySpec spec = new DESKeySpec(keyBytes);
            // The cipher is re-initialised on every miss because each slot's key comes from the
            // caller.
            SecretKey secretKey = ((SecretKeyFactory) cached[1]).generateSecret(spec);
            ((Cipher) cached[0]).init(2, secretKey, (IvParameterSpec) cached[2]);
            // ISO-8859-1 turns each char back into exactly one byte, recovering the ciphertext.
            byte[] bytes = encrypted[slot].getBytes("ISO-8859-1");
            decrypted[slot] = decodeChars(((Cipher) cached[0]).doFinal(bytes));
         }

         return decrypted[slot];
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Decodes one frame from byteBuf into at most one packet; an empty buffer adds nothing to list.
    */
   protected void decode(ChannelHandlerContext channelHandlerContext, ByteBuf byteBuf, List<Object> list) throws IOException, InstantiationException, IllegalAccessException {
      long key = KEY ^ 0x6D59B4AA1F2BL;
      int flag = Flags.value();
      if (byteBuf.readableBytes() != 0) {
         ProtocolByteBuf protocolbytebuf = new ProtocolByteBuf(byteBuf);
         int i = protocolbytebuf.readVarInt();
         // The packet registry comes from the channel's stateKey attribute; getPacket picks the
         // packet for this decoder's state and the id i.
         Packet packet = ((ChannelState) channelHandlerContext.channel().attr(NetworkManager.stateKey).get()).getPacket(this.state, i);
         if (packet == null) {
            if (assertionsOff) {
               throw null;
            }
            throw passThrough(new IOException(unknownIdMessage(11280, 0x04DCEFEEF3F21A85L ^ key) + i));
         }

         // The packet reads its own fields; whatever it leaves unread counts as leftover.
         packet.readFrame(protocolbytebuf);
         int remaining = protocolbytebuf.readableBytes();
         boolean log = remaining != 0;
         // Leftover bytes mean the packet read fewer bytes than were sent, so the frame is
         // rejected with the protocol name, id, class name and leftover size in the message.
         if (remaining > 0) {
            if (assertionsOff) {
               throw null;
            }
            throw passThrough(new IOException(leftoverPrefix(3481, 0x6B26FB45E3733B0EL ^ key)
                  + ((ChannelState) channelHandlerContext.channel().attr(NetworkManager.stateKey).get()).getProtocolName() + "" + i
                  + leftoverNameLabel(16771, 0x12F413D537897710L ^ key) + packet.getClass().getSimpleName()
                  + leftoverSizeLabel(10480, 0x16E0C3FE85981E61L ^ key) + protocolbytebuf.readableBytes()
                  + leftoverIdLabel(20400, 0x4287CEFDA9AF7926L ^ key) + i));
         }

         // Only a fully consumed frame reaches the output list that Netty passes downstream.
         list.add(packet);
         log = LOGGER.isDebugEnabled();
         if (assertionsOff) {
            throw null;
         }

         // Checking isDebugEnabled first avoids building the argument array when debug output is
         // off.
         if (log) {
            LOGGER.debug(MARKER, debugFormat(31225, 0x68AB814E2D7D4F6DL ^ key), new Object[]{channelHandlerContext.channel().attr(NetworkManager.stateKey).get(), i, packet.getClass().getName()});
         }
      }
   }

   /**
    * Throws x through an erased generic type, so checked exceptions pass without being declared;
    * the RuntimeException return type only lets callers write throw rethrow(x).
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
      throw (T) x;
   }

   /**
    * Returns a decrypted string through the call site stored in cell 0, linking it on first use;
    * the string accessors further down follow the same pattern with their own cells.
    */
   private static String markerName(int index, long key) {
      BootstrapLinkage linked = BootstrapLinkage.cells.get(0);
      if (linked == null) {
         try {
            // Invokes the bootstrap handle with this lookup and the (int, long) to String type; a
            // LinkageError is stored so every later call rethrows it instead of relinking.
            linked = BootstrapLinkage.keep(0, BootstrapLinkage.site(decryptConstant(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = BootstrapLinkage.keep(0, null, error);
         }
      }

      try {
         // invokeExact requires the exact (int, long) to String signature, which the String cast
         // and the primitive arguments supply.
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw BootstrapLinkage.pass(thrown);
      }
   }

   /**
    * Looks up the static bootstrap method once and caches the handle, or the failure, in cell 1.
    */
   private static MethodHandle decryptConstant() {
      BootstrapLinkage linked = BootstrapLinkage.cells.get(1);
      if (linked == null) {
         try {
            linked = BootstrapLinkage.keep(1, MethodHandles.lookup().findStatic(PacketDecoder.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            // Reflective failures are converted to the matching LinkageError so they can be cached
            // and rethrown like other linkage errors.
            linked = BootstrapLinkage.keep(1, null, BootstrapLinkage.failure(error));
         } catch (LinkageError error) {
            linked = BootstrapLinkage.keep(1, null, error);
         }
      }

      return (MethodHandle) linked.get();
   }

   /**
    * Lookup, String and MethodType returning CallSite, the shape of bootstrap.
    */
   private static MethodType bootstrapType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   /**
    * String call sites take the slot index and key and return the string, matching decryptString.
    */
   private static MethodType decryptType() {
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Same caching as decryptConstant, but for the resolveString handle in cell 2.
    */
   private static MethodHandle resolverHandle() {
      BootstrapLinkage linked = BootstrapLinkage.cells.get(2);
      if (linked == null) {
         try {
            linked = BootstrapLinkage.keep(2, MethodHandles.lookup().findStatic(PacketDecoder.class, "", resolverType()), null);
         } catch (ReflectiveOperationException error) {
            linked = BootstrapLinkage.keep(2, null, BootstrapLinkage.failure(error));
         } catch (LinkageError error) {
            linked = BootstrapLinkage.keep(2, null, error);
         }
      }

      return (MethodHandle) linked.get();
   }

   /**
    * Matches resolveString's parameters, with the call's own arguments arriving as the trailing
    * Object[].
    */
   private static MethodType resolverType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Text placed before the id in the unknown-packet IOException, resolved through cell 3.
    */
   private static String unknownIdMessage(int index, long key) {
      BootstrapLinkage linked = BootstrapLinkage.cells.get(3);
      if (linked == null) {
         try {
            linked = BootstrapLinkage.keep(3, BootstrapLinkage.site(decryptConstant(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = BootstrapLinkage.keep(3, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw BootstrapLinkage.pass(thrown);
      }
   }

   /**
    * First part of the leftover-bytes message, resolved through cell 4.
    */
   private static String leftoverPrefix(int index, long key) {
      BootstrapLinkage linked = BootstrapLinkage.cells.get(4);
      if (linked == null) {
         try {
            linked = BootstrapLinkage.keep(4, BootstrapLinkage.site(decryptConstant(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = BootstrapLinkage.keep(4, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw BootstrapLinkage.pass(thrown);
      }
   }

   /**
    * Label before the packet class name in that message, resolved through cell 5.
    */
   private static String leftoverNameLabel(int index, long key) {
      BootstrapLinkage linked = BootstrapLinkage.cells.get(5);
      if (linked == null) {
         try {
            linked = BootstrapLinkage.keep(5, BootstrapLinkage.site(decryptConstant(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = BootstrapLinkage.keep(5, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw BootstrapLinkage.pass(thrown);
      }
   }

   /**
    * Label before the leftover byte count, resolved through cell 6.
    */
   private static String leftoverSizeLabel(int index, long key) {
      BootstrapLinkage linked = BootstrapLinkage.cells.get(6);
      if (linked == null) {
         try {
            linked = BootstrapLinkage.keep(6, BootstrapLinkage.site(decryptConstant(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = BootstrapLinkage.keep(6, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw BootstrapLinkage.pass(thrown);
      }
   }

   /**
    * Label before the packet id at the end of that message, resolved through cell 7.
    */
   private static String leftoverIdLabel(int index, long key) {
      BootstrapLinkage linked = BootstrapLinkage.cells.get(7);
      if (linked == null) {
         try {
            linked = BootstrapLinkage.keep(7, BootstrapLinkage.site(decryptConstant(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = BootstrapLinkage.keep(7, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw BootstrapLinkage.pass(thrown);
      }
   }

   /**
    * Log4j format for the debug line, filled with the channel state, id and packet class name;
    * resolved through cell 8.
    */
   private static String debugFormat(int index, long key) {
      BootstrapLinkage linked = BootstrapLinkage.cells.get(8);
      if (linked == null) {
         try {
            linked = BootstrapLinkage.keep(8, BootstrapLinkage.site(decryptConstant(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = BootstrapLinkage.keep(8, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw BootstrapLinkage.pass(thrown);
      }
   }

   /**
    * Holds one linkage outcome, either a value or a LinkageError, so a failed link is remembered
    * and rethrown instead of retried.
    */
   private static final class BootstrapLinkage {
      /**
       * One cell per linked member, indexed 0 to 8 as used by the accessors above.
       */
      static final AtomicReferenceArray<BootstrapLinkage> cells;
      final Object value;
      final LinkageError error;

      BootstrapLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet keeps only the first outcome stored in a cell, so racing threads all get
       * back the same object from the read that follows.
       */
      static BootstrapLinkage keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new BootstrapLinkage(value, error));
         return cells.get(cell);
      }

      /**
       * Rethrows a stored error on every call; otherwise returns the linked value.
       */
      Object get() {
         if (this.error != null) {
            throw this.error;
         }
         return this.value;
      }

      /**
       * Runs a bootstrap method and checks that it returned a CallSite whose target type equals
       * args[2], the requested MethodType; Errors pass unchanged while other throwables become
       * BootstrapMethodError.
       */
      static Object site(MethodHandle bootstrap, Object... args) {
         try {
            Object object = bootstrap.invokeWithArguments(args);
            if (!(object instanceof CallSite)) {
               throw new ClassCastException();
            }
            if (!((CallSite) object).getTarget().type().equals(args[2])) {
               throw new WrongMethodTypeException();
            }
            return object;
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static Object constant(MethodHandle bootstrap, Object... args) {
         try {
            if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            }
            return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
         } catch (Error error) {
            throw error;
         } catch (Throwable throwable) {
            throw new BootstrapMethodError(throwable);
         }
      }

      /**
       * Maps a reflective failure to a LinkageError: a LinkageError cause is returned as is;
       * otherwise IllegalAccess, NoSuchMethod and NoSuchField map to their Error forms and
       * anything else to IncompatibleClassChangeError.
       */
      static LinkageError failure(ReflectiveOperationException failure) {
         if (failure.getCause() instanceof LinkageError) {
            return (LinkageError) failure.getCause();
         } else {
            LinkageError error = new IncompatibleClassChangeError(failure.getMessage());
            if (failure instanceof IllegalAccessException) {
               error = new IllegalAccessError(failure.getMessage());
            }

            if (failure instanceof NoSuchMethodException) {
               error = new NoSuchMethodError(failure.getMessage());
            }

            if (failure instanceof NoSuchFieldException) {
               error = new NoSuchFieldError(failure.getMessage());
            }

            // The cause is the underlying cause when present, else the reflective exception
            // itself.
            error.initCause(failure.getCause() == null ? failure : failure.getCause());
            return error;
         }
      }

      /**
       * Same erased-generic rethrow as rethrow in the outer class.
       */
      static <T extends Throwable> RuntimeException pass(Throwable error) throws T {
         throw (T) error;
      }

      static {
         // Nine cells, one for each index from 0 to 8.
         cells = new AtomicReferenceArray(9);
      }
   }
}
