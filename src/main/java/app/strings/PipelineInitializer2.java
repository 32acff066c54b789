/*
 * Sets up each new Netty channel for an inbound connection. It applies two socket options where
 * the channel supports them, then appends read-timeout, ping, framing and packet codec handlers,
 * and finally a NetworkManager that is registered with the owning ServerContext2 and given a
 * ProtocolHandler. The handler names are kept encrypted: the static block removes one DES layer
 * into patterns at class load, and decodeCached removes the second with a per-call key. Each
 * decryptSite method binds a MutableCallSite on first use, and after the first decode its target
 * becomes a constant, so later calls skip the cipher.
 */
package app.strings;

import io.netty.channel.Channel;
import io.netty.channel.ChannelException;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.handler.timeout.ReadTimeoutHandler;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodHandles.Lookup;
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

class PipelineInitializer2 extends ChannelInitializer {
   /**
    * Base value that both the static block and initChannel combine with fixed constants to get
    * their DES key and seed.
    */
   private static final long key = Bootstrap3.create(0x2e8e0b3ae685e659L ^ 0x9a51c720485e9c2L, 0x23de4855ab2dd720L ^ 0x5da0c47cdad23480L, MethodHandles.lookup().lookupClass()).scale(0x490225809ef4910eL ^ 0x49025387f4e42480L);
   /**
    * Strings with the first layer removed; decodeCached decrypts each entry a second time.
    */
   private static final String[] patterns;
   /**
    * Cipher objects per thread, keyed by thread id, so each thread reuses its own Cipher, key
    * factory and IV.
    */
   private static final Map threadCipherCache = new HashMap(13);
   /**
    * Fully decoded names, filled lazily and indexed like patterns.
    */
   private static final String[] decodedCache;
   /**
    * Server whose channel list and context every connection set up here is tied to.
    */
   final ServerContext2 owner;

   static {
      try {
         long derivedKey = key ^ 0x38d2d27530e7e6ddL ^ 0x38d2a43df9fdef90L;
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         // Key bytes are taken most significant first: for byte i the value is shifted left i
         // bytes and then down 56 bits, so 0x0102030405060708 gives 01, 02, up to 08.
         keyBytes[0] = (byte)((int)(derivedKey >>> 56));

         for(int index = 1; index < 8; ++index) {
            keyBytes[index] = (byte)((int)(derivedKey << index * 8 >>> 56));
         }

         // Mode 2 is Cipher.DECRYPT_MODE; both layers use a fixed IV of eight zero bytes.
         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         // Seven slots, matching decodedCache and the indices decodeCached computes.
         String[] decrypted = new String[7];
         int count = 0;
         String data = "";
         int length = "".length();
         int chunkLength = 16;
         int position = -1;
         boolean lastPart = false;

         // Two packed strings: the first entry of each is 16 characters long, every later entry is preceded by a length character.
         while (true) {
            // The pre-increment moves -1 to 0 on the first chunk and later steps past the length
            // character just read, so each chunk starts right after its length marker.
            ++position;
            String chunk = data.substring(position, position + chunkLength);
            // ISO-8859-1 maps chars 0 to 255 one to one onto bytes, so ciphertext stored as chars
            // turns back into the exact bytes.
            decrypted[count++] = decodeString(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
            if ((position += chunkLength) < length) {
               // The character at the new position holds the next entry's length as its char code.
               chunkLength = data.charAt(position);
               continue;
            }

            // When the first packed string is used up, the cursors are reset once for the second
            // one; this flag ends the loop after that.
            if (lastPart) {
               break;
            }

            lastPart = true;
            data = "";
            length = "".length();
            chunkLength = 16;
            position = -1;
         }

         patterns = decrypted;
         decodedCache = new String[7];
      } catch (Throwable thrown) {
         // Any failure, checked or not, propagates unchanged through sneakyThrow and so makes
         // class initialisation fail.
         throw sneakyThrow(thrown);
      }
   }

   protected void initChannel(Channel channel) {
      // The key passed to each decryptSite call is that call's fixed constant XORed with this
      // seed.
      long seed = key ^ 0x4b468f975fa53c25L ^ 0x4b46c3d7915c95a3L;

      try {
         // IP_TOS is set to 24; a channel that does not support it throws ChannelException, which
         // is ignored so setup goes on.
         channel.config().setOption(ChannelOption.IP_TOS, 24);
      } catch (ChannelException ignored) {
         // option not supported by this channel
      }

      try {
         // TCP_NODELAY false leaves Nagle's algorithm on for this socket.
         channel.config().setOption(ChannelOption.TCP_NODELAY, false);
      } catch (ChannelException ignored) {
         // option not supported by this channel
      }

      // Order matters. Inbound data passes ReadTimeoutHandler first, which fails the channel after
      // 30 seconds without reads, then the ping handler, FrameDecoder and PacketDecoder. Outbound
      // writes run from the tail back, through PacketEncoder and then NettyFrameEncoder.
      channel.pipeline().addLast(decryptSite5(702, 0xe054728f5936897bL ^ 0xbccc756300b541dfL ^ seed), new ReadTimeoutHandler(30)).addLast(decryptSite4(25024, 0x200a2099e25b39e0L ^ 0x401b276f6375923bL ^ seed), new ServerPingHandler(this.owner)).addLast(decryptSite3(8717, 0xa98bf686bd5ae206L ^ 0x831cefcd95f58a16L ^ seed), new FrameDecoder()).addLast(decryptSite2(29156, 0x1f9b3f406b7b0646L ^ 0x151762193af83dbdL ^ seed), new PacketDecoder(ConnectionState.INBOUND)).addLast(decryptSite1(4886, 0x664c4e0385211888L ^ 0xb5a8264ebdb4182L ^ seed), new NettyFrameEncoder()).addLast(decryptSite0(22220, 0x95db50dc2e61e919L ^ 0xddb589c7c6b6f5ccL ^ seed), new PacketEncoder(ConnectionState.OUTBOUND));
      NetworkManager manager = new NetworkManager(ConnectionState.INBOUND);
      // The manager joins the owner's channel list and is then added last in the pipeline, so it
      // receives packets only after both decoders have run.
      ServerContext2.getChannels(this.owner).add(manager);
      channel.pipeline().addLast(decryptSite6(9722, 0xdd48279bb4d6980L ^ 0xeef217c88130664L ^ seed), manager);
      // The visitor gets the server context taken from owner and the manager it will answer
      // through.
      manager.setVisitor(new ProtocolHandler(ServerContext2.getServerContext(this.owner), manager));
   }

   PipelineInitializer2(ServerContext2 owner) {
      super();
      this.owner = owner;
   }

   /**
    * Returns the second-layer decryption of patterns[index] and computes it only once per index.
    * The index mixes id, the low 15 bits of seed and a fixed constant. The whole 64-bit seed is
    * also the DES key, split into bytes most significant first as in the static block.
    */
   private static String decodeCached(int id, long seed) {
      try {
         int index = id ^ (int)(seed & 32767L) ^ 1202;
         if (decodedCache[index] == null) {
            Object[] cipherParts;
            try {
               // cipherParts holds this thread's Cipher, SecretKeyFactory and zero IV, in that
               // order.
               Long threadId = Thread.currentThread().getId();
               cipherParts = (Object[])threadCipherCache.get(threadId);
               if (cipherParts == null) {
                  cipherParts = new Object[3];
                  cipherParts[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  cipherParts[1] = SecretKeyFactory.getInstance("DES");
                  cipherParts[2] = new IvParameterSpec(new byte[8]);
                  threadCipherCache.put(threadId, cipherParts);
               }
            } catch (Exception e) {
               throw new RuntimeException("", e);
            }

            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)((int)(seed >>> 56));

            for(int position = 1; position < 8; ++position) {
               keyBytes[position] = (byte)((int)(seed << position * 8 >>> 56));
            }

            // The thread's cipher is initialised again with this call's key, in decrypt mode, so
            // one Cipher serves every index.
            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory)cipherParts[1]).generateSecret(spec);
            ((Cipher)cipherParts[0]).init(2, secretKey, (IvParameterSpec)cipherParts[2]);
            // ISO-8859-1 turns each char back into the single byte it stands for.
            byte[] encrypted = patterns[index].getBytes("ISO-8859-1");
            decodedCache[index] = decodeString(((Cipher)cipherParts[0]).doFinal(encrypted));
         }

         return decodedCache[index];
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   // Turns decrypted bytes back into characters (one-, two- and three-byte sequences).
   private static String decodeString(byte[] bytes) {
      int count = 0;
      int length = bytes.length;
      char[] chars = new char[length];

      for(int index = 0; index < length; ++index) {
         // Bytes below 192 become the char of the same value. A lead byte from 192 to 223 takes
         // its low five bits plus six from the next byte: 0xC3 0xA9 gives (3 << 6) | 41 = 233. A
         // lead of 224 or more takes four, six and six bits.
         int value = bytes[index] & 255;
         if (value < 192) {
            chars[count++] = (char)value;
         } else if (value < 224) {
            char decoded = (char)(value & 31);
            decoded = (char)(decoded << 6 | (char)(bytes[++index] & 63));
            chars[count++] = decoded;
         } else if (index < length - 2) {
            char decoded = (char)(value & 15);
            decoded = (char)(decoded << 6 | (char)(bytes[++index] & 63));
            decoded = (char)(decoded << 6 | (char)(bytes[++index] & 63));
            chars[count++] = decoded;
         }
      }

      // count can be smaller than bytes.length, since each multi-byte sequence yields a single
      // char.
      return new String(chars, 0, count);
   }

   /**
    * Runs on the first call through a site. It decodes the string for (id, seed), then rebinds the
    * site to a constant handle that ignores both arguments, so every later call returns the same
    * string without decoding. This first call returns the decoded string directly.
    */
   private static Object bootstrapConstant(Lookup lookup, MutableCallSite site, String name, Object[] args) {
      String decoded = decodeCached(((Integer)args[0]).intValue(), ((Long)args[1]).longValue());
      MethodHandle handle = MethodHandles.constant(String.class, decoded);
      site.setTarget(MethodHandles.dropArguments(handle, 0, int.class, long.class));
      return decoded;
   }

   /**
    * Gets a handler name through the call site cached in cell 8, building it through bootstrap on
    * first use. A LinkageError from building is cached too, so each later call rethrows it.
    * Throwables from the target propagate unwrapped through pass.
    */
   private static String decryptSite6(int id, long seed) {
      CallSiteCache cached = (CallSiteCache)CallSiteCache.cells.get(8);
      if (cached == null) {
         try {
            cached = CallSiteCache.keep(8, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null);
         } catch (LinkageError error) {
            cached = CallSiteCache.keep(8, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)cached.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   /**
    * The (int, long) to String type every site is created with; site() checks the built target
    * against it.
    */
   private static MethodType decryptType() {
      Class[] parameters = new Class[]{int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Same scheme as decryptSite6, using cell 6.
    */
   private static String decryptSite4(int id, long seed) {
      CallSiteCache cached = (CallSiteCache)CallSiteCache.cells.get(6);
      if (cached == null) {
         try {
            cached = CallSiteCache.keep(6, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null);
         } catch (LinkageError error) {
            cached = CallSiteCache.keep(6, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)cached.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   /**
    * Looks up the handle that bootstrap binds its sites to and caches it in cell 0. A reflective
    * failure is converted by failure and cached, so get rethrows it on every later call.
    */
   private static MethodHandle bootstrapConstantHandle() {
      CallSiteCache cached = (CallSiteCache)CallSiteCache.cells.get(0);
      if (cached == null) {
         try {
            cached = CallSiteCache.keep(0, MethodHandles.lookup().findStatic(PipelineInitializer2.class, "", bootstrapConstantType()), (LinkageError)null);
         } catch (ReflectiveOperationException thrown) {
            cached = CallSiteCache.keep(0, (Object)null, CallSiteCache.failure(thrown));
         } catch (LinkageError error) {
            cached = CallSiteCache.keep(0, (Object)null, error);
         }
      }

      return (MethodHandle)cached.get();
   }

   /**
    * Same scheme as decryptSite6, using cell 5.
    */
   private static String decryptSite3(int id, long seed) {
      CallSiteCache cached = (CallSiteCache)CallSiteCache.cells.get(5);
      if (cached == null) {
         try {
            cached = CallSiteCache.keep(5, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null);
         } catch (LinkageError error) {
            cached = CallSiteCache.keep(5, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)cached.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   /**
    * Same scheme as decryptSite6, using cell 7.
    */
   private static String decryptSite5(int id, long seed) {
      CallSiteCache cached = (CallSiteCache)CallSiteCache.cells.get(7);
      if (cached == null) {
         try {
            cached = CallSiteCache.keep(7, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null);
         } catch (LinkageError error) {
            cached = CallSiteCache.keep(7, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)cached.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   /**
    * Same scheme as decryptSite6, using cell 4.
    */
   private static String decryptSite2(int id, long seed) {
      CallSiteCache cached = (CallSiteCache)CallSiteCache.cells.get(4);
      if (cached == null) {
         try {
            cached = CallSiteCache.keep(4, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null);
         } catch (LinkageError error) {
            cached = CallSiteCache.keep(4, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)cached.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   /**
    * Same scheme as decryptSite6, using cell 3.
    */
   private static String decryptSite1(int id, long seed) {
      CallSiteCache cached = (CallSiteCache)CallSiteCache.cells.get(3);
      if (cached == null) {
         try {
            cached = CallSiteCache.keep(3, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null);
         } catch (LinkageError error) {
            cached = CallSiteCache.keep(3, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)cached.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   /**
    * Same scheme as decryptSite6, using cell 1.
    */
   private static String decryptSite0(int id, long seed) {
      CallSiteCache cached = (CallSiteCache)CallSiteCache.cells.get(1);
      if (cached == null) {
         try {
            cached = CallSiteCache.keep(1, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null);
         } catch (LinkageError error) {
            cached = CallSiteCache.keep(1, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)cached.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   /**
    * Caches the handle for bootstrap in cell 2, the same way bootstrapConstantHandle uses cell 0.
    */
   private static MethodHandle bootstrapHandle() {
      CallSiteCache cached = (CallSiteCache)CallSiteCache.cells.get(2);
      if (cached == null) {
         try {
            cached = CallSiteCache.keep(2, MethodHandles.lookup().findStatic(PipelineInitializer2.class, "", bootstrapMethodType()), (LinkageError)null);
         } catch (ReflectiveOperationException thrown) {
            cached = CallSiteCache.keep(2, (Object)null, CallSiteCache.failure(thrown));
         } catch (LinkageError error) {
            cached = CallSiteCache.keep(2, (Object)null, error);
         }
      }

      return (MethodHandle)cached.get();
   }

   /**
    * Signature of bootstrapConstant: lookup, site, name and the collected call arguments.
    */
   private static MethodType bootstrapConstantType() {
      Class[] parameters = new Class[]{Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Builds the MutableCallSite for one decryptSite method. Its first target gathers the call's
    * (id, seed) into an Object[] and puts lookup, site and name in front, so the first call
    * reaches bootstrapConstant, which then swaps the target.
    */
   private static CallSite bootstrap(Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);

      try {
         // With parameterCount 2, asCollector packs the int and the long into the trailing
         // Object[].
         MethodHandle collector = bootstrapConstantHandle().asCollector(Object[].class, type.parameterCount());
         Object[] leading = new Object[3];
         leading[0] = lookup;
         leading[1] = site;
         leading[2] = name;
         MethodHandle bound = MethodHandles.insertArguments(collector, 0, leading);
         // explicitCastArguments adapts the Object-returning handle to the site's exact type,
         // which the callers' invokeExact requires.
         site.setTarget(MethodHandles.explicitCastArguments(bound, type));
      } catch (Exception e) {
         throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("").append(type.toString()).toString(), e);
      }

      return site;
   }

   /**
    * Signature of bootstrap, as bootstrapHandle looks it up.
    */
   private static MethodType bootstrapMethodType() {
      Class[] parameters = new Class[]{Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   /**
    * Rethrows any Throwable, checked ones included, without declaring it. It never returns; the
    * RuntimeException return type only lets callers write throw sneakyThrow(...).
    */
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T)thrown;
   }

   /**
    * Immutable holder of either a linked value or the LinkageError raised while linking it, kept
    * in one of the nine slots of cells.
    */
   private static final class CallSiteCache {
      static final AtomicReferenceArray cells = new AtomicReferenceArray(9);
      final Object value;
      final LinkageError error;

      CallSiteCache(Object value, LinkageError error) {
         super();
         this.value = value;
         this.error = error;
      }

      /**
       * Turns a reflective exception into the matching LinkageError: IllegalAccessException into
       * IllegalAccessError, NoSuchMethodException into NoSuchMethodError, NoSuchFieldException
       * into NoSuchFieldError, and anything else into IncompatibleClassChangeError. A cause that
       * is already a LinkageError is returned as it is.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
         LinkageError error;
         if (thrown.getCause() instanceof LinkageError) {
            error = (LinkageError)thrown.getCause();
         } else {
            error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
               error = new IllegalAccessError(thrown.getMessage());
            }

            if (thrown instanceof NoSuchMethodException) {
               error = new NoSuchMethodError(thrown.getMessage());
            }

            if (thrown instanceof NoSuchFieldException) {
               error = new NoSuchFieldError(thrown.getMessage());
            }

            // The new error's cause is the original cause, or the exception itself when it has no
            // cause.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
         }

         return error;
      }

      /**
       * compareAndSet stores only into an empty slot. If another thread filled it first, that
       * entry wins and is the one returned, so all callers share one result per cell.
       */
      static CallSiteCache keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, (Object)null, new CallSiteCache(value, error));
         return (CallSiteCache)cells.get(cell);
      }

      /**
       * Invokes a bootstrap and accepts only a CallSite whose target type equals arguments[2]. The
       * WrongMethodTypeException or ClassCastException thrown otherwise is caught below and
       * wrapped in BootstrapMethodError, while Errors propagate unchanged.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         Object made;
         try {
            made = bootstrap.invokeWithArguments(arguments);
            if (made instanceof CallSite) {
               if (((CallSite)made).getTarget().type().equals(arguments[2])) {
                  return made;
               }

               throw new WrongMethodTypeException();
            }

            throw new ClassCastException();
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Accepts only a bootstrap with at least two parameters and Lookup first; its result is cast
       * through the identity handle of the class in arguments[2].
       */
      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == Lookup.class) {
               return MethodHandles.identity((Class)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } else {
               throw new BootstrapMethodError();
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Rethrows the stored error if linking failed, otherwise returns the linked value.
       */
      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * Works like sneakyThrow: it rethrows the Throwable unchecked and never returns.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T)thrown;
      }
   }
}
