/*
 * Configures each new blocking-socket Netty channel: it sets the IP type of service and turns off
 * Nagle's algorithm, then adds a read-timeout handler, framing and packet codecs and the network
 * handler, each under a pipeline name produced at run time. Those names come from an encrypted
 * table. The static initializer DES-decrypts that table into names, and decryptString decrypts
 * single entries again with a seed-derived key, caching the results in resolvedNames. Each
 * decryptSite method lazily links a MutableCallSite through bootstrap; the site's first call runs
 * bootstrapConstant, which decrypts the string and retargets the site to return it as a constant.
 * CallLinkage stores each linked handle or site, or the error from linking it, exactly once per
 * cell.
 */
package app.strings;

import io.netty.channel.Channel;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.socket.oio.OioSocketChannel;
import io.netty.handler.timeout.ReadTimeoutHandler;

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
 * Extends Netty's raw ChannelInitializer, so initChannel receives a plain Channel and narrows it
 * before configuring.
 */
final class PipelineInitializer extends ChannelInitializer {
   private static String[] names;
   private static String[] resolvedNames;
   /**
    * Whenever this is true, each guarded check below throws a NullPointerException, which is what
    * throw null does.
    */
   private static boolean assertionsOff;
   /**
    * Class-wide mask computed once when the class loads. The static initializer and
    * configurePipeline XOR their constants with it, so every seed and DES key derived below
    * depends on it.
    */
   private static final long key = Bootstrap3.create(0xf49cc6b047ded43fL ^ 0xecdf7ec43d51df11L, 0xf29c33d9ee76b4cdL ^ 0xb90a0fde2c8cb7abL, MethodHandles.lookup().lookupClass()).scale(0x620d2e9f8ac82635L ^ 0x620de98a2acd3f0eL);
   /**
    * Added as the last handler of every channel this initializer configures, so one instance is
    * shared across all those pipelines.
    */
   final NetworkManager handler;
   // per-thread cipher, key factory and IV used by decryptString
   private static final Map sessionCache = new HashMap(13);

   // Decrypts the packed string table into names
   static {
      try {
         // This 64-bit seed becomes the DES key, most significant byte first.
         long seed = key ^ (0x36b8796f43c8fb60L ^ 0x36b827f5d6926a82L);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         // 2 is the value of Cipher.DECRYPT_MODE.
         int mode = 2;
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)((int)(seed >>> 56));

         for(int position = 1; position < 8; ++position) {
            // Byte i holds bits 63-8i down to 56-8i of the seed: shifting left by 8i and then
            // unsigned-right by 56 isolates them. For a seed of 0x0102030405060708, the key bytes
            // are 01 through 08.
            keyBytes[position] = (byte)((int)(seed << position * 8 >>> 56));
            if (assertionsOff) {
               throw null;
            }
         }

         // CBC with a fixed zero IV. Because init runs only once here, the same IV applies to
         // every chunk.
         cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         String[] decrypted = new String[6];
         int count = 0;
         String packed = "";
         int packedLength = packed.length();
         // The first record has a fixed length, and each later record is preceded by one char that
         // gives its length.
         int chunkLength = 16;
         int offset = -1;

         outer:
         while(true) {
            // Steps over the length char in front of each record, and moves the starting offset
            // from -1 to 0.
            ++offset;
            String chunk = packed.substring(offset, offset + chunkLength);
            int pass = -1;
            if (assertionsOff) {
               throw null;
            }

            do {
               // ISO-8859-1 maps each char from 0 to 255 to one byte, which restores the raw
               // ciphertext; intern() shares equal results.
               String value = unpackChars(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
               // pass is -1 while reading the first packed source and 0 while reading the second;
               // only the second ends the loop.
               switch(pass) {
               case 0:
                  decrypted[count++] = value;
                  // Advances past the record. If data remains, the char at the new offset is the
                  // next record's length.
                  if ((offset += chunkLength) < packedLength) {
                     chunkLength = packed.charAt(offset);
                     if (assertionsOff) {
                        throw null;
                     }
                     break;
                  }

                  // Publishes the table. resolvedNames starts empty, and decryptString fills it
                  // lazily at the same indices.
                  names = decrypted;
                  resolvedNames = new String[6];
                  if (assertionsOff) {
                     throw null;
                  }
                  break outer;
               default:
                  decrypted[count++] = value;
                  if ((offset += chunkLength) < packedLength) {
                     chunkLength = packed.charAt(offset);
                     if (assertionsOff) {
                        throw null;
                     }
                     continue outer;
                  }

                  // Switches to the second packed source with a first record length of 32, then
                  // falls through to read that record with pass 0.
                  packed = "";
                  packedLength = packed.length();
                  chunkLength = 32;
                  offset = -1;
                  break;
               }

               ++offset;
               chunk = packed.substring(offset, offset + chunkLength);
               pass = 0;
            } while(!assertionsOff);

            throw null;
         }
      } catch (Throwable thrown) {
         // Rethrows the original exception unwrapped. A non-Error failure therefore surfaces from
         // class loading as an ExceptionInInitializerError with it as the cause.
         throw rethrow(thrown);
      }
   }

   protected void configurePipeline(OioSocketChannel channel) {
      // Each site seed is a call-specific constant XOR siteKey. decryptString later takes its low
      // 15 bits, mixed with the index, to choose a table slot, and uses all 64 bits as the DES
      // key.
      long siteKey = key ^ (0x84d095141af6e592L ^ 0x84d0d91fb69bd1ffL);
      // Sets the IP type of service and disables Nagle batching, so small writes are sent
      // immediately.
      channel.config().setOption(ChannelOption.IP_TOS, 24);
      channel.config().setOption(ChannelOption.TCP_NODELAY, true);
      // Netty passes inbound events through handlers in the order added and outbound writes in
      // reverse. Reads therefore go through the timeout, frame decoder, packet decoder and then
      // the handler, while writes from the handler go through the packet encoder and then the
      // frame encoder. Names must be unique within a pipeline, or addLast throws
      // IllegalArgumentException. ReadTimeoutHandler(20) raises ReadTimeoutException after 20
      // seconds without a read.
      channel.pipeline().addLast(PipelineInitializer.decryptSite5(-848663875 ^ -848665625, 0x1ddd1dc91d24655bL ^ 0x20bf6acc56d37798L ^ siteKey), new ReadTimeoutHandler(20)).addLast(PipelineInitializer.decryptSite4(617993024 ^ 617994090, 0x9e9442b9f3594bb3L ^ 0xf67c4185bc1f5404L ^ siteKey), new FrameDecoder()).addLast(PipelineInitializer.decryptSite3(246190513 ^ 246201081, 0x16b6135d646bd351L ^ 0x3c465a50378ce381L ^ siteKey), new PacketDecoder(ConnectionState.OUTBOUND)).addLast(PipelineInitializer.decryptSite2(894919348 ^ 894899959, 0x425f2a6916a506d8L ^ 0x2f8f2fbf18906900L ^ siteKey), new NettyFrameEncoder()).addLast(PipelineInitializer.decryptSite1(1943556443 ^ 1943550156, 0xc03d1d377669eae0L ^ 0xfd615bbd94fb98edL ^ siteKey), new PacketEncoder(ConnectionState.INBOUND)).addLast(PipelineInitializer.decryptSite0(1947701385 ^ 1947699069, 0x50da4a4b62cf20b1L ^ 0x3503fc97f2e2acd9L ^ siteKey), this.handler);
   }

   /**
    * Called through CallLinkage.site with a lookup, a name and the (int,long)String type. The
    * initial target collects the call's arguments into an Object[] and prepends lookup, site and
    * name, so the first call reaches bootstrapConstant(lookup, site, name, {index, seed});
    * explicitCastArguments adapts its Object result to String.
    */
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);

      try {
         MethodHandle handle = constantBootstrapHandle().asCollector(Object[].class, type.parameterCount());
         Object[] arguments = new Object[3];
         arguments[0] = lookup;
         arguments[1] = site;
         arguments[2] = name;
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, arguments), type));
      } catch (Exception e) {
         // Any failure while building the target is wrapped, with the site's name and type in the
         // message.
         throw new RuntimeException((new StringBuilder()).append("").append("").append(name).append("").append(type.toString()).toString(), e);
      }

      if (assertionsOff) {
         throw null;
      }
      return site;
   }

   // Turns decrypted bytes back into characters, one to three bytes per character
   private static String unpackChars(byte[] bytes) {
      int count = 0;
      // Each byte yields at most one char, so the byte count bounds the output, and the result is
      // trimmed to count.
      char[] chars = new char[bytes.length];
      int position = 0;

      for(int length = chars.length; position < length; ++position) {
         int lead = 255 & bytes[position];
         // Lead bytes below 192 are copied straight through. Bytes 192 to 223 start a two-byte
         // form and 224 or higher a three-byte form, each continuation byte adding its low six
         // bits. For example, C3 A9 gives (3 << 6) | 0x29 = 0xE9, and E2 82 AC gives (2 << 12) |
         // (2 << 6) | 0x2C = 0x20AC.
         if (lead < 192) {
            chars[count++] = (char)lead;
         } else if (lead < 224) {
            chars[count++] = (char)((char)(lead & 31) << 6 | (char)(63 & bytes[++position]));
         } else if (position < bytes.length - 2) {
            chars[count++] = (char)((char)(lead & 15) << 12 | (char)(63 & bytes[++position]) << 6 | (char)(63 & bytes[++position]));
         }
      }

      return new String(chars, 0, count);
   }

   /**
    * Runs only on a site's first call. It decrypts the string, then retargets the site to a
    * constant that ignores its int and long arguments, so later calls return the same String
    * without decrypting; this first call also returns the value.
    */
   private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
      String value = decryptString((Integer)arguments[0], (Long)arguments[1]);
      MethodHandle handle = MethodHandles.constant(String.class, value);
      Class[] dropped = new Class[]{Integer.TYPE, Long.TYPE};
      site.setTarget(MethodHandles.dropArguments(handle, 0, dropped));
      return value;
   }

   // Decrypts one entry of names on first use and caches it in resolvedNames
   private static String decryptString(int index, long seed) {
      try {
         // The slot mixes index, the low 15 bits of seed and a constant. It must fall inside the
         // six entries of names, or the ArrayIndexOutOfBoundsException is rethrown.
         int slot = index ^ (int)(seed & 0x7fffL) ^ (-884158295 ^ -884146468);
         // Decrypts only the first time a slot is requested; later calls return the cached string.
         if (resolvedNames[slot] == null) {
            Object[] session;
            lookup: {
               try {
                  // A Cipher keeps state between init and doFinal and is not thread-safe, so each
                  // thread gets its own cipher, key factory and IV, keyed by its thread id.
                  Long threadId = Thread.currentThread().getId();
                  session = (Object[])sessionCache.get(threadId);
                  if (session != null) {
                     break lookup;
                  }

                  session = new Object[3];
                  session[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  session[1] = SecretKeyFactory.getInstance("DES");
                  session[2] = new IvParameterSpec(new byte[8]);
                  sessionCache.put(threadId, session);
               } catch (Exception e) {
                  // Failure to obtain the DES cipher or key factory is rethrown as an unchecked
                  // exception.
                  throw new RuntimeException("", e);
               }

               if (assertionsOff) {
                  throw null;
               }
            }

            // Same big-endian key derivation as in the static initializer, here taken from this
            // call's seed.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)((int)(seed >>> 56));

            for(int position = 1; position < 8; ++position) {
               keyBytes[position] = (byte)((int)(seed << position * 8 >>> 56));
               if (assertionsOff) {
                  throw null;
               }
            }

            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory)session[1]).generateSecret(spec);
            ((Cipher)session[0]).init(2, secretKey, (IvParameterSpec)session[2]);
            // The stored entry is itself ciphertext, held as one char per byte.
            byte[] encrypted = names[slot].getBytes("ISO-8859-1");
            resolvedNames[slot] = unpackChars(((Cipher)session[0]).doFinal(encrypted));
         }

         return resolvedNames[slot];
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   PipelineInitializer(NetworkManager handler) {
      this.handler = handler;
   }

   /**
    * Throws any Throwable, checked or not, without declaring it, because the cast to T is erased.
    * The RuntimeException return type lets callers write throw rethrow(x), so the compiler sees
    * that path end.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }

   private static MethodHandle constantBootstrapHandle() {
      // Cell 0 holds the handle for bootstrapConstant, or the LinkageError raised while looking it
      // up. Either one is stored once and reused, and get() rethrows a stored error on every call.
      CallLinkage linked = (CallLinkage)CallLinkage.cells.get(0);
      if (linked == null) {
         try {
            MethodHandle handle = MethodHandles.lookup().findStatic(PipelineInitializer.class, "", constantBootstrapType());
            linked = CallLinkage.keep(0, handle, (LinkageError)null);
         } catch (ReflectiveOperationException error) {
            linked = CallLinkage.keep(0, (Object)null, CallLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallLinkage.keep(0, (Object)null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType constantBootstrapType() {
      // Matches bootstrapConstant's parameters; findStatic requires the exact type.
      Class[] parameters = new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Cell 1 caches this call site after linking it through bootstrap with the (int,long)String
    * type. Each call invokes the site's current target, which decrypts on the first call and
    * returns the cached constant afterwards; an error from linking is stored and rethrown on later
    * calls.
    */
   private static String decryptSite0(int index, long seed) {
      CallLinkage linked = (CallLinkage)CallLinkage.cells.get(1);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(1, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(1, (Object)null, error);
         }
      }

      try {
         // invokeExact needs exactly the (int,long)String type, which CallLinkage.site has already
         // checked against the site's target.
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   private static MethodHandle bootstrapHandle() {
      // Cell 2 caches the handle to bootstrap, or the error from looking it up, in the same way as
      // cell 0.
      CallLinkage linked = (CallLinkage)CallLinkage.cells.get(2);
      if (linked == null) {
         try {
            MethodHandle handle = MethodHandles.lookup().findStatic(PipelineInitializer.class, "", bootstrapType());
            linked = CallLinkage.keep(2, handle, (LinkageError)null);
         } catch (ReflectiveOperationException error) {
            linked = CallLinkage.keep(2, (Object)null, CallLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallLinkage.keep(2, (Object)null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType bootstrapType() {
      Class[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   private static MethodType decryptType() {
      // The type each decryptSite call site must have, and the type bootstrap builds its target
      // for.
      Class[] parameters = new Class[]{Integer.TYPE, Long.TYPE};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Works like decryptSite0 but caches its site in cell 3. Each site is separate, so it links and
    * decrypts on its own.
    */
   private static String decryptSite1(int index, long seed) {
      CallLinkage linked = (CallLinkage)CallLinkage.cells.get(3);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(3, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(3, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   /**
    * Works like decryptSite0, with its site cached in cell 4.
    */
   private static String decryptSite2(int index, long seed) {
      CallLinkage linked = (CallLinkage)CallLinkage.cells.get(4);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(4, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(4, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   /**
    * Works like decryptSite0, with its site cached in cell 5.
    */
   private static String decryptSite3(int index, long seed) {
      CallLinkage linked = (CallLinkage)CallLinkage.cells.get(5);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(5, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(5, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   /**
    * Works like decryptSite0, with its site cached in cell 6.
    */
   private static String decryptSite4(int index, long seed) {
      CallLinkage linked = (CallLinkage)CallLinkage.cells.get(6);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(6, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(6, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   /**
    * Works like decryptSite0, with its site cached in cell 7.
    */
   private static String decryptSite5(int index, long seed) {
      CallLinkage linked = (CallLinkage)CallLinkage.cells.get(7);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(7, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(7, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   /**
    * Netty calls this once for each newly registered channel. A channel that is not an
    * OioSocketChannel fails the cast with a ClassCastException.
    */
   protected void initChannel(Channel channel) throws Exception {
      this.configurePipeline((OioSocketChannel)channel);
   }

   /**
    * Holds one lazily computed value, or the LinkageError raised while computing it. cells has one
    * slot for each cached item, indices 0 to 7.
    */
   private static final class CallLinkage {
      final LinkageError error;
      final Object value;
      static final AtomicReferenceArray cells = new AtomicReferenceArray(8);

      CallLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static CallLinkage keep(int cell, Object value, LinkageError error) {
         // compareAndSet from null keeps only the first stored result. A thread that loses a race
         // discards its own result and returns the winner's.
         cells.compareAndSet(cell, (Object)null, new CallLinkage(value, error));
         return (CallLinkage)cells.get(cell);
      }

      Object get() {
         if (this.error != null) {
            // A cached failure is rethrown on every access, so a link error is never retried.
            throw this.error;
         } else {
            return this.value;
         }
      }

      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (made instanceof CallSite) {
               // The bootstrap must return a CallSite whose target type equals the requested type
               // in arguments[2]; otherwise linking fails.
               if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
                  throw new WrongMethodTypeException();
               } else {
                  return made;
               }
            } else {
               throw new ClassCastException();
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            // Requires a bootstrap with at least two parameters, the first being a Lookup. Its
            // result goes through the identity of the class in arguments[2], which casts it to
            // that type.
            if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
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

      static LinkageError failure(ReflectiveOperationException thrown) {
         // A LinkageError cause is returned as is. Otherwise the exception type picks the error:
         // IllegalAccessException gives IllegalAccessError, NoSuchMethodException gives
         // NoSuchMethodError, NoSuchFieldException gives NoSuchFieldError, and anything else gives
         // IncompatibleClassChangeError.
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
         } else {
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

            // The cause is the original exception's cause when it has one, and otherwise the
            // exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
         }
      }

      /**
       * Same unchecked rethrow as rethrow, so a failure from an invoked target reaches the caller
       * exactly as it was thrown.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T)thrown;
      }
   }
}
