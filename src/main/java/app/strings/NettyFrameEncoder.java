/*
 * Encodes outbound Netty messages as frames: each ByteBuf is written after a var-int prefix
 * holding its readable length, and a length whose prefix would need more than a fixed number of
 * bytes is rejected. The error text for that case comes from DES-encrypted strings, which are
 * decrypted on demand and cached per slot. Each text is reached through a MutableCallSite whose
 * first call runs bootstrapString; that call decrypts the text and rebinds the site to a constant,
 * so later calls return the string directly. Method handles and call sites are created lazily and
 * kept in Linkage cells, which also keep linkage failures so that each later use rethrows the same
 * error.
 */
package app.strings;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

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

public class NettyFrameEncoder extends MessageToByteEncoder {
    /**
     * Seed derived once from Bootstrap3. Each key in this class is this value XORed with a per-use
     * constant, so changing it changes every derived DES key.
     */
    private static final long key;
    /**
     * Still-encrypted strings, one per slot, filled by the static initializer and read by
     * decryptString.
     */
    private static final String[] encryptedStrings;
    /**
     * Decrypted strings by slot; a null entry means the slot has not been decrypted yet.
     */
    private static final String[] decryptCache;
    /**
     * Per-thread cipher objects keyed by thread id, so each thread reuses its own Cipher and key
     * factory instead of creating new ones for each string.
     */
    private static final Map threadCache;

    static {
        try {
            key = Bootstrap3.create(
                0xcab8fc843964a110L ^ 0x9e37eb429a203d35L,
                0x6128c91c3e886293L ^ 0x5c30e02ca9a3519dL,
                MethodHandles.lookup().lookupClass()
            ).scale(0x7895a88c271833d9L ^ 0x7895f09925326c3cL);
            threadCache = new HashMap<>((int)((long)1155873947 ^ (long)1155873942));
            // The table key mixes the class seed with a fixed constant; decryptString instead
            // builds its key from the seed its caller passes.
            long derivedKey = key ^ (0xe7c65c40da023cc2L ^ 0xe7c67ac1beb13a24L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = (int)((long)1395340804 ^ (long)1395340806);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[(int)((long)259045196 ^ (long)259045188)];
            // The first key byte is taken from the top bits of the derived key. The loop then
            // fills each later byte by shifting the key further left for each index and keeping
            // the high bits, so bytes are read from the long's most significant end downward.
            keyBytes[(int)((long)2098163677 ^ (long)2098163677)] = (byte)(derivedKey >>> (int)((long)1838733268 ^ (long)1838733292));
            int keyIndex = (int)((long)1814376152 ^ (long)1814376153);
            while(keyIndex < (int)((long)863411306 ^ (long)863411298)) {
                keyBytes[keyIndex] = (byte)((derivedKey << keyIndex * (int)((long)1895611311 ^ (long)1895611303)) >>> (int)((long)-2036698366 ^ (long)-2036698310));
                keyIndex += 1;
            }
            // One cipher instance decrypts every chunk in the loop below, so it is initialised
            // only once, here.
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                new IvParameterSpec(new byte[(int)((long)1485851245 ^ (long)1485851237)]));
            String[] decrypted = new String[(int)((long)-1718778739 ^ (long)-1718778737)];
            int count = (int)((long)-1699471360 ^ (long)-1699471360);
            String data = "";
            int dataLength = "".length();
            int chunkLength = (int)((long)-526889789 ^ (long)-526889765);
            // The loop increments offset before it reads, so this start value is one less than the
            // position of the first chunk.
            int offset = (int)((long)1478858330 ^ (long)-1478858331);
            // Each chunk after the first is prefixed by a char holding its length
            while(true) {
                offset += 1;
                String chunk = data.substring(offset, offset + chunkLength);
                int marker = (int)((long)-648118069 ^ (long)648118068);
                // Each chunk is turned into bytes with ISO-8859-1, which maps each char to one
                // byte, then decrypted, decoded and interned so that equal strings share one
                // instance.
                decrypted[count++] = decodeChars(
                    cipher.doFinal(
                        chunk.getBytes("ISO-8859-1")
                    )
                ).intern();
                offset += chunkLength;
                // The loop ends once offset reaches the data length. Otherwise the char at offset
                // gives the next chunk's length, and the next iteration steps past that char.
                if(offset >= dataLength) break;
                chunkLength = data.charAt(offset);
            }
            encryptedStrings = decrypted;
            decryptCache = new String[(int)((long)-1207330099 ^ (long)-1207330097)];
        } catch (Throwable thrown) {
            // Any failure, checked or not, leaves the initializer through sneakyThrow, so the
            // class fails to initialise.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns the decrypted string for one slot. A slot is decrypted at most once; later calls are
     * served from decryptCache.
     */
    private static String decryptString(int index, long seed) {
        try {
            // The slot is the caller's index XOR the low bits of the seed XOR a constant, so a
            // caller must pass the matching (index, seed) pair. A different pair lands on another
            // slot or outside the array, and the resulting exception leaves through sneakyThrow.
            int slot =
                (index ^ (int)(seed & (0x7a2deea89ac84246L ^ 0x7a2deea89ac83db9L)) ^ (int)((long)-581714513 ^ (long)-581712406));
            if(
                decryptCache[slot] == null
            ) {
                Object[] cryptoState = null;
                try {
                    Long threadId = Thread.currentThread().getId();
                    cryptoState = (Object[])threadCache.get(threadId);
                    if(cryptoState == null) {
                        // The per-thread array holds the cipher, the key factory and the IV at
                        // fixed positions, which are read again below.
                        cryptoState = new Object[(int)((long)-656957977 ^ (long)-656957980)];
                        cryptoState[(int)((long)92515849 ^ (long)92515849)] =
                            Cipher.getInstance(
                                "DES/CBC/PKCS5Padding"
                            );
                        cryptoState[(int)((long)357543666 ^ (long)357543667)] =
                            SecretKeyFactory.getInstance("DES");
                        cryptoState[(int)((long)-2113995272 ^ (long)-2113995270)] =
                            new IvParameterSpec(
                                new byte[(int)((long)-247804807 ^ (long)-247804815)]
                            );
                        threadCache.put(threadId, cryptoState);
                    }
                } catch (Exception e) {
                    throw new RuntimeException("", e);
                }
                byte[] keyBytes = new byte[(int)((long)195186350 ^ (long)195186342)];
                // The DES key is built from the caller's seed byte by byte, in the same way as in
                // the static initializer, so the seed alone decides the key for this slot.
                keyBytes[(int)((long)-613983501 ^ (long)-613983501)] = (byte)(seed >>> (int)((long)1843500583 ^ (long)1843500575));
                int keyIndex = (int)((long)-1118288715 ^ (long)-1118288716);
                while(
                    keyIndex < (int)((long)754588555 ^ (long)754588547)
                ) {
                    keyBytes[keyIndex] = (byte)((seed << keyIndex * (int)((long)-1302090968 ^ (long)-1302090976)) >>> (int)((long)-1142237459 ^ (long)-1142237483));
                    keyIndex += 1;
                }
                DESKeySpec keySpec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory)cryptoState[(int)((long)-89204972 ^ (long)-89204971)]).generateSecret(keySpec);
                ((Cipher)cryptoState[(int)((long)701231298 ^ (long)701231298)]).init(
                    (int)((long)-1168420264 ^ (long)-1168420262),
                    secretKey,
                    (IvParameterSpec)cryptoState[(int)((long)-1418725395 ^ (long)-1418725393)]
                );
                byte[] encryptedBytes =
                    encryptedStrings[slot].getBytes(
                        ""
                            + "IS"
                            + "O-8859-1" + "".substring(0)
                    );
                // The cache entry is written only after doFinal succeeds, so a failure leaves the
                // slot null and a later call tries again.
                decryptCache[slot] = decodeChars(((Cipher)cryptoState[(int)((long)1703417146 ^ (long)1703417146)]).doFinal(encryptedBytes));
            }
            // Once cached, the slot is returned whatever seed is passed, because the key is only
            // built while the slot is empty.
            return decryptCache[slot];
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns the exception unchanged; writeFrame rethrows through it.
     */
    private static IllegalArgumentException unwrap(IllegalArgumentException e) {
        return e;
    }

    // Decodes one-, two- and three-byte sequences into chars
    private static String decodeChars(byte[] bytes) {
        // count tracks the chars written, which can be fewer than the bytes read, so the result
        // keeps only the first count chars of a buffer sized to the byte count.
        int count = (int)((long)-1723138327 ^ (long)-1723138327);
        int length;
        char[] chars = new char[length = bytes.length];
        int index = (int)((long)-201376792 ^ (long)-201376792);
        while(index < length) {
            int lead;
            // The lead byte is masked to an unsigned value before the comparisons, because Java
            // bytes are signed. The thresholds choose the single-byte, two-byte or three-byte
            // form.
            if((lead = (int)((long)496355926 ^ (long)496356009) & bytes[index]) < (int)((long)591482911 ^ (long)591483103)) {
                chars[count++] = (char)lead;
            } else if(lead < (int)((long)782154161 ^ (long)782154065)) {
                // In the two-byte form, the lead byte's low bits become the char's high bits and
                // the next byte's low bits fill the rest; index moves onto that continuation byte.
                char high = (char)((char)(lead & (int)((long)-1593786641 ^ (long)-1593786640))
                    << (int)((long)-1349318090 ^ (long)-1349318096));
                index++;
                char combined = (char)(high | (char)(bytes[index] & (int)((long)1088199780 ^ (long)1088199771)));
                chars[count++] = combined;
            } else if(index < length - (int)((long)1707975967 ^ (long)1707975965)) {
                char high = (char)((char)(lead & (int)((long)313827665 ^ (long)313827678))
                    << (int)((long)1033380767 ^ (long)1033380755));
                index++;
                // The middle byte's bits are shifted before the OR, because shift binds tighter
                // than |. The last byte's bits then fill the low end.
                char middle = (char)(high | (char)(bytes[index] & (int)((long)1137421508 ^ (long)1137421563))
                    << (int)((long)1152404977 ^ (long)1152404983));
                index++;
                char combined = (char)(middle | (char)(bytes[index] & (int)((long)-1424355719 ^ (long)-1424355770)));
                chars[count++] = combined;
            }
            // Every branch leaves index on the last byte it consumed, so this step moves on to the
            // next lead byte.
            index++;
        }
        return new String(chars, (int)((long)-921911376 ^ (long)-921911376), count);
    }

    /**
     * First target of each string call site. It decrypts using the (index, seed) pair collected
     * into arguments, then replaces the site's target so that later calls skip decryption.
     */
    private static Object bootstrapString(
        MethodHandles.Lookup lookup,
        MutableCallSite site,
        String name,
        Object[] arguments
    ) {
        String decrypted =
            decryptString(
                ((Integer)arguments[(int)((long)-1102545737 ^ (long)-1102545737)]).intValue(),
                ((Long)arguments[(int)((long)-1948908307 ^ (long)-1948908308)]).longValue()
            );
        MethodHandle constantHandle =
            MethodHandles.constant(String.class, decrypted);
        // dropArguments makes the constant accept and ignore an int and a long, so the new target
        // keeps the site's (int, long) -> String type.
        Class[] droppedTypes = new Class[(int)((long)1506638157 ^ (long)1506638159)];
        droppedTypes[(int)((long)1664650226 ^ (long)1664650226)] = int.class;
        droppedTypes[(int)((long)1195028688 ^ (long)1195028689)] = long.class;
        site.setTarget(
            MethodHandles
                .dropArguments(
                    constantHandle,
                    (int)((long)1328642815 ^ (long)1328642815),
                    droppedTypes
                )
        );
        // The current call still needs the value, because the new target only applies to later
        // invocations.
        return decrypted;
    }

    /**
     * Builds a MutableCallSite of the requested type whose first target routes into
     * bootstrapString.
     */
    private static CallSite bootstrapCallSite(
        MethodHandles.Lookup lookup,
        String name,
        MethodType type
    ) {
        MutableCallSite site =
            new MutableCallSite(type);
        try {
            // asCollector packs the site's own arguments into the trailing Object[].
            // insertArguments then fixes lookup, site and name in front, leaving a handle that
            // takes exactly the site's parameters.
            MethodHandle handle =
                bootstrapStringHandle().asCollector(Object[].class, type.parameterCount());
            Object[] leading = new Object[(int)((long)1561040334 ^ (long)1561040333)];
            leading[(int)((long)244950112 ^ (long)244950112)] = lookup;
            leading[(int)((long)-266706042 ^ (long)-266706041)] = site;
            leading[(int)((long)-710815581 ^ (long)-710815583)] = name;
            handle = MethodHandles.insertArguments(handle, (int)((long)1235143779 ^ (long)1235143779), leading);
            // explicitCastArguments adapts the Object return type to the site's declared return
            // type.
            site.setTarget(MethodHandles.explicitCastArguments(handle, type));
        } catch (Exception e) {
            // The message includes the site's name and type to show which link failed.
            throw new RuntimeException(
                ""
                    + " : "
                    + name + " : "
                    + type.toString()

                , e
            );
        }
        return site;
    }

    /**
     * The unchecked cast to T lets checked throwables escape a method that declares none. Callers
     * write throw sneakyThrow(...) so that the statement visibly ends the branch.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Looks up the static handle matching bootstrapStringType lazily and keeps it in Linkage cell
     * 0. Reflective failures are turned into LinkageErrors and kept as well, so get() rethrows
     * them on each call.
     */
    private static MethodHandle bootstrapStringHandle() {
    Linkage link = (Linkage) Linkage.cells.get(0);

    try {
        if (link == null) {
            MethodHandles.Lookup lookup = MethodHandles.lookup();
            MethodType type = bootstrapStringType();
            MethodHandle method = lookup.findStatic(NettyFrameEncoder.class, "", type);
            link = Linkage.keep(0, method, null);
        }
    } catch (ReflectiveOperationException ReflectiveOperationException) {
        link = Linkage.keep(0, null, Linkage.failure(ReflectiveOperationException));
    } catch (LinkageError LinkageError) {
        link = Linkage.keep(0, null, LinkageError);
    } 

    return (MethodHandle)link.get();
  }

  /**
   * These parameters match bootstrapString: a lookup, the call site, a name and the collected
   * argument array.
   */
  private static MethodType bootstrapStringType() {
    return 
      MethodType.methodType(
        Object.class, 
        (Class<?>[])new Class[] { MethodHandles.Lookup.class, 
          MutableCallSite.class, 
          String.class, 
          Object[].class });
  }

  /**
   * Returns the text placed before the length in the size error. The call site is linked once into
   * cell 1 and then invoked with the caller's (index, seed).
   */
  private static String sizeErrorPrefix(int index, long seed) {
    Linkage link = Linkage.cells.get(1);
    if (link == null) {
      try {
        link = Linkage.keep(1, Linkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      } catch (LinkageError LinkageError) {
        link = Linkage.keep(1, null, LinkageError);
      }
    }
    try {
      // invokeExact requires the exact (int, long) -> String signature, which the String cast and
      // the int and long arguments provide; Linkage.site has already checked that the target has
      // this type.
      return (String) ((CallSite) link.get()).getTarget().invokeExact(index, seed);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Uses the same lazy scheme as bootstrapStringHandle, this time for bootstrapCallSite, in cell
   * 2, which both message sites share.
   */
  private static MethodHandle bootstrapCallSiteHandle() {
    Linkage link = (Linkage) Linkage.cells.get(2);
    
    try {
      if (link == null) {
        MethodHandles.Lookup lookup = MethodHandles.lookup();
        MethodType type = bootstrapCallSiteType();
        MethodHandle method = lookup.findStatic(
          NettyFrameEncoder.class, 
          "", 
          type);
        link = Linkage.keep(2, method, null);
      } 
    } catch (ReflectiveOperationException ReflectiveOperationException) {
      link = Linkage.keep(
        2, 
        null, 
        Linkage.failure(ReflectiveOperationException));
    } catch (LinkageError LinkageError) {
      link = Linkage.keep(2, null, LinkageError);
    } 

    return (MethodHandle)link.get();
  }

  private static MethodType bootstrapCallSiteType() {
    return 
      MethodType.methodType(
        CallSite.class, 
        (Class<?>[])new Class[] { MethodHandles.Lookup.class, String.class, 
          MethodType.class });
  }

  /**
   * The type of each string call site; bootstrapString drops exactly these two parameters when it
   * rebinds the site.
   */
  private static MethodType stringSiteType() {
    return 
      MethodType.methodType(
        String.class, 
        (Class<?>[])new Class[] { int.class, long.class });
  }

  /**
   * Returns the text placed after the length. It uses the same scheme as sizeErrorPrefix but cell
   * 3, so the two sites are linked and rebound separately.
   */
  private static String sizeErrorSuffix(int index, long seed) {
    Linkage link = Linkage.cells.get(3);
    if (link == null) {
      try {
        link = Linkage.keep(3, Linkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      } catch (LinkageError LinkageError) {
        link = Linkage.keep(3, null, LinkageError);
      }
    }
    try {
      return (String) ((CallSite) link.get()).getTarget().invokeExact(index, seed);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Writes one frame: a var-int of buf's readable byte count, followed by those bytes.
   */
  protected void writeFrame(ChannelHandlerContext ch, ByteBuf buf, ByteBuf out) {
    // Both message keys are the class seed XORed with constants, so each string decrypts with a
    // key derived from the same seed.
    long derivedKey = key ^ (0x37285b0b557d7966L ^ 0x37282b8e7490f592L);
    int length = buf.readableBytes();
    // headerSize is the number of bytes the var-int prefix needs for length; larger lengths need
    // more bytes.
    int headerSize =
      ProtocolByteBuf.varIntSize(
        length
      );
    try {
      // A length whose prefix would take more bytes than the limit is refused before anything is
      // written, so out stays untouched on error.
      if(
        headerSize >
        (
          (int)((long)-1420934697 ^ (long)-1420934700)
        )
      )
      throw new IllegalArgumentException(
          sizeErrorPrefix((int)((long)902104175 ^ (long)902103506), (0x28c7e5ad5dd2e3f8L ^ 0x66ce92886932b28cL) ^ derivedKey)
            + length
            + sizeErrorSuffix((int)((long)1562934696 ^ (long)1562919960), (0x179dadd82dfa6e8fL ^ 0x7799a429c01803f7L) ^ derivedKey)
            + (int)((long)-1763748707 ^ (long)-1763748706)
      );
    } catch (IllegalArgumentException e) {
      throw unwrap(e);
    }
    ProtocolByteBuf frame =
      new ProtocolByteBuf(out);
    // Reserving room for the prefix and the payload together lets out grow at most once for the
    // frame.
    frame.ensureWritable(headerSize + length);
    frame.writeVarInt(length);
    // Copies length bytes of buf, starting at its reader index.
    frame.writeBytes(buf, buf.readerIndex(), length);
  }

  /**
   * Entry point for the encoder: each message is cast to ByteBuf, so any other type fails with a
   * ClassCastException.
   */
  protected void encode(ChannelHandlerContext channelhandlercontext, Object message, ByteBuf bytebuf1) {
    this.writeFrame(channelhandlercontext, (ByteBuf) message, bytebuf1);
  }

  /**
   * Holds one lazily created value, or the failure to create it, per index of cells.
   */
  private static final class Linkage {
    /**
     * Four cells, one per lazy link: the bootstrapString handle (0), the two message call sites (1
     * and 3) and the bootstrapCallSite handle (2).
     */
    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(4);
    final Object value;
    final LinkageError error;

    Linkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    static Linkage keep(int cell, Object value, LinkageError error) {
      // compareAndSet keeps the first Linkage stored. A thread that loses the race gets the
      // winner's Linkage back, so all callers share one handle or one failure.
      cells.compareAndSet(cell, null, new Linkage(value, error));
      return cells.get(cell);
    }

    /**
     * Rethrows a stored failure each time instead of retrying the link.
     */
    Object get() {
      if (error != null) {
        throw error;
      }
      return value;
    }

    /**
     * Runs a call-site bootstrap with (lookup, name, type) arguments. It checks that the result is
     * a CallSite whose target type equals the requested type at arguments[2].
     */
    static Object site(MethodHandle bootstrap, Object... arguments) {
      try {
        Object made = bootstrap.invokeWithArguments(arguments);
        if (!(made instanceof CallSite)) {
          throw new ClassCastException();
        }
        if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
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
     * Runs a bootstrap whose first parameter must be a Lookup, then passes its result through an
     * identity handle typed by the class in arguments[2].
     */
    static Object constant(MethodHandle bootstrap, Object... arguments) {
      try {
        if (bootstrap.type().parameterCount() < 2
            || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        }
        return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
      } catch (Error error) {
        throw error;
      } catch (Throwable thrown) {
        throw new BootstrapMethodError(thrown);
      }
    }

    /**
     * Maps a reflective exception to a matching LinkageError. A LinkageError cause is returned as
     * it is. Access, missing-method and missing-field cases get their own error, and anything else
     * becomes an IncompatibleClassChangeError.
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
      // The new error's cause is the original cause when there is one, otherwise the exception
      // itself.
      error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
      return error;
    }

    /**
     * Uses the same unchecked-throw approach as sneakyThrow to rethrow anything from invokeExact
     * unchanged.
     */
    static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
      throw (T) thrown;
    }
  }

}
