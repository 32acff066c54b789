/*
 * Reads HTTP-style responses from a connection on a dedicated thread and hands each one, paired
 * with the request peeked before reading, back to that connection. run loops over peekRequest,
 * readResponse and handleResponse, and sends other exceptions to handleFailure. readResponse reads
 * a status line and header lines with readLine, then reads a body either of a declared length
 * through readBytes or in chunks through readChunked. String constants sit as DES-encrypted
 * entries in a static table; the decryptString methods reach decrypt through lazily linked mutable
 * call sites that, after their first call, return the decrypted text directly.
 */
package app.strings;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Each instance serves one connection; starting the thread begins the read loop, and interrupting
 * it ends the loop.
 */
public class RequestWorker extends Thread {
   /**
    * Source of both the input stream and the pending requests; set once by the constructor.
    */
   private HttpConnection connection = null;
   /**
    * Encrypted entries, one ISO-8859-1 string per index; assigned at the end of the static block.
    */
   private static final String[] encoded;
   /**
    * Plaintext for the entry at the same index in encoded, filled lazily by decrypt and then
    * reused.
    */
   private static final String[] decoded;
   private static final String separator;
   private static final char carriageReturn = '\r';
   private static final char newline = '\n';
   /**
    * Computed once from Bootstrap3 and this class's own lookup class. Every decryption key here is
    * this seed XORed with a constant, so it must be set before the static block, which runs later
    * in textual order and depends on it.
    */
   private static final long seed = Bootstrap3.create(0x92C26FA10FB516C1L ^ 0xF576C26A0F872727L, 0x9224439C74C53DF7L ^ 0xE0FE10BC3570193L, MethodHandles.lookup().lookupClass()).derive(0x59B23F4171CF3F09L ^ 0x59B2EE590F0138E1L);
   /**
    * Maps a thread id to that thread's Cipher, SecretKeyFactory and IV, so a stateful Cipher
    * instance is not initialized by two threads at once.
    */
   private static final Map threadCache = new HashMap(13);
   /**
    * Used by readLine to turn raw line bytes into text; its name is decrypted in the static block.
    */
   private static final Charset charset;

   public RequestWorker(HttpConnection connection) {
      // The thread's name is itself a decrypted string, so the class must be fully initialized
      // before any worker is built.
      super(decryptString4(412390785 ^ 412395586, 0xF98D7CB4944DEE7CL ^ 0xB9151B6604BCB480L ^ (seed ^ (0xF8E88E9DBF18AAA2L ^ 0xF8E8B51B688A277CL))));
      this.connection = connection;
   }

   // Reads chunks until one of size zero; each size line is parsed as hex.
   private byte[] readChunked(InputStream in) throws IOException {
      long key = seed ^ (0x53429E2B1F0EC95FL ^ 0x5342CEAB20399797L);
      ByteArrayOutputStream body = new ByteArrayOutputStream();

      while (true) {
         // The size is the first field of the line, parsed as hex, so a line of "1a" gives 26.
         // Text that is not hex throws NumberFormatException, which run reports through
         // handleFailure.
         int size = Integer.parseInt(
            Config.split(
                  this.readLine(in), decryptString3(1169290651 ^ 1169280906, 0xDED0713386D5BB22L ^ 0xC0A885DA0A0CB51DL ^ key)
               )[0],
            16
         );
         // Integer.parseInt accepts a leading minus sign even in radix 16, so a negative size is
         // rejected here.
         if (size < 0) {
            throw wrap(new IOException("Invalid chunk size: " + size));
         }

         try {
            // With size zero, readBytes reads nothing and returns an empty array.
            byte[] chunk = this.readBytes(in, size);
            body.write(chunk);
            // Consumes the line ending after each chunk's data; for the final zero-size chunk it
            // consumes one further line before returning.
            this.readLine(in);
            // Checked only after that line has been read, so the stream is left just past the
            // terminating chunk.
            if (size == 0) {
               return body.toByteArray();
            }
         } catch (IOException e) {
            throw wrap(e);
         }
      }
   }

   @Override
   public void run() {
      long key = seed ^ (0x6354F5F234427B4EL ^ 0x6354C9EFFCB45EA7L);

      // Thread.interrupted also clears the flag; the loop keeps reading until the thread is
      // interrupted or an InterruptedException escapes.
      while (!Thread.interrupted()) {
         RequestHandle request = null;
         try {
            // Peeked before reading so the response is matched with the request that was at the
            // head when reading began.
            request = this.connection.peekRequest();
            HttpResult response = this.readResponse(this.connection.getInputStream());
            this.connection.handleResponse(request, response);
         } catch (InterruptedException e) {
            return;
         } catch (Exception e) {
            // request stays null if peekRequest itself failed; the loop then goes on to the next
            // response.
            this.connection.handleFailure(request, e);
         }
      }
   }

   /**
    * Reads one byte at a time until CR LF or end of stream, so "200 OK\r\n" yields "200 OK". A
    * bare LF stays in the line, and at end of stream the partial or empty text read so far is
    * returned.
    */
   private String readLine(InputStream in) throws IOException {
      long key = seed ^ (0x3163934226B2CE5L ^ 0x3163A71E5FA9881L);
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      int previous = -1;
      boolean endsWithCrLf = false;

      while (true) {
         int read;
         try {
            read = in.read();
            if (read < 0) {
               break;
            }
         } catch (IOException e) {
            throw wrap(e);
         }

         buffer.write(read);
         // Only a LF that directly follows a CR ends the line; previous starts at -1 so the first
         // byte can never match.
         if (previous == carriageReturn && read == newline) {
            endsWithCrLf = true;
            break;
         }

         previous = read;
      }

      byte[] bytes = buffer.toByteArray();
      String line = new String(bytes, charset);
      if (endsWithCrLf) {
         // Only a CR LF ending is trimmed; a line cut off by end of stream keeps all its
         // characters.
         line = line.substring(0, line.length() - 2);
      }

      return line;
   }

   private void readFully(byte[] buffer, InputStream in) throws IOException {
      long key = seed ^ (0xF71DA4D711C52AEBL ^ 0xF71D9693AF1F0E5AL);
      int offset = 0;

      while (offset < buffer.length) {
         int read = in.read(buffer, offset, buffer.length - offset);
         try {
            if (read < 0) {
               throw new EOFException();
            }
         } catch (IOException e) {
            throw wrap(e);
         }

         offset += read;
      }
   }

   // Reads exactly size bytes, growing the result only as data arrives.
   private byte[] readBytes(InputStream in, int size) throws IOException {
      // The starting capacity is capped at 8192, so a large declared size does not preallocate a
      // large buffer before any data arrives.
      ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(size, 8192));
      byte[] buffer = new byte[8192];
      int remaining = size;

      while (remaining > 0) {
         // Never asks for more than remaining, so bytes after the body stay in the stream. For
         // size 20000 the reads ask for 8192, 8192 and 3616 bytes, or fewer if read returns less.
         int read = in.read(buffer, 0, Math.min(buffer.length, remaining));
         if (read < 0) {
            // A stream that ends before size bytes arrive fails here rather than yielding a short
            // body.
            throw wrap(new EOFException());
         }

         out.write(buffer, 0, read);
         remaining -= read;
      }

      return out.toByteArray();
   }

   private HttpResult readResponse(InputStream in) throws IOException {
      long key = seed ^ (0x80AA27FB8D2826EAL ^ 0x80AA2BA2F1F9DB7AL);
      // Body reading and the return below happen only when flag is 0.
      int flag = Flags.state();
      String statusLine = this.readLine(in);
      String[] parts = Config.split(statusLine, "");
      if (flag == 0 && parts.length < 3) {
         throw wrap(new IOException(decryptString6(304437207 ^ 304432995, 0xFB7D612EE38702F4L ^ 0xF2FA37AB72270532L ^ key) + statusLine));
      }

      // parts[1] is passed with 0 as the fallback value for the status code.
      int status = Config.parseIntValue(parts[1], 0);
      // LinkedHashMap keeps headers in arrival order; its keys are case-sensitive, so the lookups
      // below need an exact name match.
      LinkedHashMap headers = new LinkedHashMap();

      while (true) {
         String line = this.readLine(in);
         String header = line;
         // An empty line ends the headers; the body follows.
         if (line.length() <= 0) {
            byte[] body = null;
            // A header looked up under a decrypted name; when it is present, its value decides a
            // fixed-length body.
            String lengthValue = (String) headers.get(decryptString5(-1810011884 ^ -1810014240, 0xBA65674B961C0B86L ^ 0xB053321F4195AA01L ^ key));
            header = lengthValue;
            if (flag == 0) {
               if (lengthValue != null) {
                  int size = Config.parseIntValue(lengthValue, -1);
                  // Zero, or the -1 fallback for a value that does not parse, leaves body null and
                  // reads nothing further.
                  if (size > 0) {
                     body = this.readBytes(in, size);
                  }
               } else {
                  // Without the length header, another header is compared with a decrypted value;
                  // only an equal value selects chunked reading, otherwise body stays null.
                  String modeValue = (String) headers.get(decryptString2(-308306306 ^ -308289087, 0x16105AC884CB6A4L ^ 0x71E0D825F2D65E6FL ^ key));
                  if (Config.objectsEqual(modeValue, decryptString7(-1686768862 ^ -1686792977, 0xBAA857D3AFB659D5L ^ 0xB6F8A54DD7AEA968L ^ key))) {
                     body = this.readChunked(in);
                  }
               }

               return new HttpResult(status, statusLine, headers, body);
            }
         }

         int separatorIndex = header.indexOf("");
         if (separatorIndex > 0) {
            headers.put(line.substring(0, separatorIndex).trim(), line.substring(separatorIndex + 1).trim());
         }
      }
   }

   // Decodes bytes holding up to three bytes per char.
   private static String fromModifiedUtf8(byte[] bytes) {
      int count = 0;
      int length;
      // Each char comes from at least one byte, so the output is never longer than the input and
      // bytes.length is enough.
      char[] chars = new char[length = bytes.length];
      int index = 0;

      while (index < length) {
         int value = 0xFF & bytes[index];
         // Bytes below 0xC0, including 0x80 to 0xBF, are copied as single chars.
         if (value < 0xC0) {
            chars[count++] = (char) value;
         } else if (value < 0xE0) {
            // A two-byte sequence: C3 A9 gives (0x03 << 6) | 0x29 = 0xE9.
            char high = (char) ((char) (value & 0x1F) << 6);
            ++index;
            char combined = (char) (high | (char) (bytes[index] & 0x3F));
            chars[count++] = combined;
         } else if (index < length - 2) {
            char high = (char) ((char) (value & 0x0F) << 12);
            ++index;
            char middle = (char) (high | (char) (bytes[index] & 0x3F) << 6);
            ++index;
            char combined = (char) (middle | (char) (bytes[index] & 0x3F));
            chars[count++] = combined;
         }

         ++index;
      }

      return new String(chars, 0, count);
   }

   private static IOException wrap(IOException e) {
      // Returns the same instance, so callers that write throw wrap(e) throw e itself.
      return e;
   }

   /**
    * The unchecked cast lets a checked Throwable escape without a throws clause, since erasure
    * removes the cast at run time. The RuntimeException return type only lets callers write throw
    * rethrow(x) so the compiler sees the path end.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   // Decrypts an entry of the string table once and caches it.
   private static String decrypt(int id, long key) {
      try {
         // The table index mixes id with the low 15 bits of key and a constant, so a caller must
         // pass the matching pair to reach its entry.
         int index = id ^ (int) (key & 0x7FFFL) ^ (-1009378298 ^ -1009359297);
         if (decoded[index] == null) {
            Object[] cache;
            try {
               Long threadId = Thread.currentThread().getId();
               cache = (Object[]) threadCache.get(threadId);
               if (cache == null) {
                  // Built once per thread on that thread's first decryption; later calls reuse
                  // these three objects.
                  cache = new Object[3];
                  cache[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  cache[1] = SecretKeyFactory.getInstance("DES");
                  cache[2] = new IvParameterSpec(new byte[8]);
                  threadCache.put(threadId, cache);
               }
            } catch (Exception e) {
               throw new RuntimeException("", e);
            }

            // Key bytes are taken big-endian from the long: 0x0102030405060708 gives bytes 01
            // through 08, where shifting left by i*8 and then right by 56 isolates byte i.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
               keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }

            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory) cache[1]).generateSecret(spec);
            ((Cipher) cache[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) cache[2]);
            // ISO-8859-1 maps each char from 0 to 255 to exactly one byte, so the stored text
            // round-trips to the cipher bytes.
            byte[] bytes = encoded[index].getBytes("ISO-8859-1");
            decoded[index] = fromModifiedUtf8(((Cipher) cache[0]).doFinal(bytes));
         }

         return decoded[index];
      } catch (Throwable thrown) {
         // Cipher and key failures leave unchanged, whether checked or not.
         throw rethrow(thrown);
      }
   }

   /**
    * Gives each call site a first target that collects the call's arguments into an Object[] and
    * passes them to resolve, with the lookup, the site and the name in front;
    * explicitCastArguments then fits that handle to the requested type.
    */
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);
      try {
         MethodHandle handle = resolveHandle().asCollector(Object[].class, type.parameterCount());
         Object[] arguments = new Object[3];
         arguments[0] = lookup;
         arguments[1] = site;
         arguments[2] = name;
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, arguments), type));
      } catch (Exception e) {
         throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("")
               .append(type.toString()).toString(), e);
      }

      return site;
   }

   // Decrypts on first call, then binds the call site to the result.
   private static Object resolve(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
      String value = decrypt(((Integer) arguments[0]).intValue(), ((Long) arguments[1]).longValue());
      MethodHandle handle = MethodHandles.constant(String.class, value);
      Class[] types = new Class[2];
      types[0] = int.class;
      types[1] = long.class;
      // dropArguments makes the constant accept and ignore the int and long, keeping the site's
      // (int, long) String type.
      site.setTarget(MethodHandles.dropArguments(handle, 0, types));
      return value;
   }

   /**
    * Links a call site in cell 0 on first use and then calls it with invokeExact, which needs the
    * exact (int, long) String type. A LinkageError from linking is stored, so each later call
    * throws that same error.
    */
   private static String decryptString0(int id, long key) {
      Linkage linked = Linkage.cells.get(0);
      if (linked == null) {
         try {
            linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(0, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Finds, once, a static method of this class with the (Lookup, String, MethodType) CallSite
    * signature and keeps it in cell 1; reflective failures are turned into a LinkageError and
    * stored instead.
    */
   private static MethodHandle bootstrapHandle() {
      Linkage linked = Linkage.cells.get(1);
      if (linked == null) {
         try {
            linked = Linkage.keep(1, MethodHandles.lookup().findStatic(RequestWorker.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = Linkage.keep(1, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(1, null, error);
         }
      }
      return (MethodHandle) linked.get();
   }

   /**
    * The signature that bootstrap must match for bootstrapHandle to find it.
    */
   private static MethodType bootstrapType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   /**
    * The type of every decryption call site, which Linkage.site checks against each created site.
    */
   private static MethodType decryptType() {
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Same flow as decryptString0, keeping its call site in cell 2.
    */
   private static String decryptString1(int id, long key) {
      Linkage linked = Linkage.cells.get(2);
      if (linked == null) {
         try {
            linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(2, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Finds, once, the static method with the (Lookup, MutableCallSite, String, Object[]) signature
    * and keeps it in cell 3, which bootstrap uses as each new site's first target.
    */
   private static MethodHandle resolveHandle() {
      Linkage linked = Linkage.cells.get(3);
      if (linked == null) {
         try {
            linked = Linkage.keep(3, MethodHandles.lookup().findStatic(RequestWorker.class, "", resolveType()), null);
         } catch (ReflectiveOperationException error) {
            linked = Linkage.keep(3, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(3, null, error);
         }
      }
      return (MethodHandle) linked.get();
   }

   /**
    * Matches resolve's parameters, with the call's own arguments arriving as the trailing
    * Object[].
    */
   private static MethodType resolveType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Same flow as decryptString0, keeping its call site in cell 4.
    */
   private static String decryptString4(int id, long key) {
      Linkage linked = Linkage.cells.get(4);
      if (linked == null) {
         try {
            linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(4, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Same flow as decryptString0, keeping its call site in cell 5.
    */
   private static String decryptString3(int id, long key) {
      Linkage linked = Linkage.cells.get(5);
      if (linked == null) {
         try {
            linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(5, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Same flow as decryptString0, keeping its call site in cell 6.
    */
   private static String decryptString6(int id, long key) {
      Linkage linked = Linkage.cells.get(6);
      if (linked == null) {
         try {
            linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(6, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Same flow as decryptString0, keeping its call site in cell 7.
    */
   private static String decryptString5(int id, long key) {
      Linkage linked = Linkage.cells.get(7);
      if (linked == null) {
         try {
            linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(7, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Same flow as decryptString0, keeping its call site in cell 8.
    */
   private static String decryptString2(int id, long key) {
      Linkage linked = Linkage.cells.get(8);
      if (linked == null) {
         try {
            linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(8, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Same flow as decryptString0, keeping its call site in cell 9.
    */
   private static String decryptString7(int id, long key) {
      Linkage linked = Linkage.cells.get(9);
      if (linked == null) {
         try {
            linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(9, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Holds the result of one lazy link, either a value or the LinkageError it failed with. The
    * cells array has one slot for each of the ten linking methods above, and each method uses its
    * own slot.
    */
   private static final class Linkage {
      static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(10);
      final Object value;
      final LinkageError error;

      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static Linkage keep(int cell, Object value, LinkageError error) {
         // compareAndSet stores only into an empty cell, so when threads race, every caller gets
         // back the first result stored.
         cells.compareAndSet(cell, null, new Linkage(value, error));
         return cells.get(cell);
      }

      Object get() {
         if (error != null) {
            // A stored failure is thrown again on every access instead of linking again.
            throw error;
         }
         return value;
      }

      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            }
            // arguments[2] is the requested MethodType, so a site whose target type differs is
            // rejected before it is cached.
            if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            }
            return made;
         } catch (Error error) {
            // Errors pass through as they are; any other Throwable from the bootstrap is wrapped
            // in BootstrapMethodError.
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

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

      static LinkageError failure(ReflectiveOperationException thrown) {
         // A LinkageError already carried as the cause is returned as it is; otherwise the
         // exception type chooses the error subtype, with IncompatibleClassChangeError as the
         // default.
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
         // The cause is the underlying cause if there is one, otherwise the reflective exception
         // itself.
         error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
         return error;
      }

      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }

   // Decrypts the string table.
   static {
      try {
         // The table key, derived like every other key from seed, which must already be set.
         long key = seed ^ (0x7C5E88607948F3C4L ^ 0x7C5EC5188340F9FBL);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte) (key >>> 56);

         for (int i = 1; i < 8; i++) {
            keyBytes[i] = (byte) (key << i * 8 >>> 56);
         }

         // One cipher serves the whole table; doFinal returns it to this initialized state after
         // each entry.
         cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         String[] table = new String[8];
         int count = 0;
         String data = "";
         int dataLength = data.length();
         // The first entry in each data block has a fixed length; after each entry, the char at
         // the next offset gives the next entry's length. With 32 first, chars 0 to 31 are the
         // entry and the char at 32 gives the length of the entry starting at 33.
         int partLength = 32;
         int offset = -1;

         outer:
         while (true) {
            offset++;
            String part = data.substring(offset, offset + partLength);
            // -1 marks the first data block and 0 the second; they differ only in what happens
            // when the block runs out.
            int stage = -1;

            while (true) {
               // intern makes equal decrypted strings share one instance.
               String value = fromModifiedUtf8(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
               switch (stage) {
                  case 0:
                     table[count++] = value;
                     if ((offset += partLength) < dataLength) {
                        partLength = data.charAt(offset);
                        break;
                     }

                     // encoded and decoded must be assigned before the two calls below, since
                     // those calls go through decrypt, which reads both arrays.
                     encoded = table;
                     decoded = new String[8];
                     separator = decryptString0(193589815 ^ 193572854, 0x9E1F9768031B802CL ^ 0xD36193CB9956BD35L ^ key);
                     charset = Charset.forName(decryptString1(642885891 ^ 642901577, 0x71A5951EE8FAD0AL ^ 0xCA707980ADC029AL ^ key));
                     break outer;
                  default:
                     table[count++] = value;
                     if ((offset += partLength) < dataLength) {
                        partLength = data.charAt(offset);
                        continue outer;
                     }

                     // The first block is exhausted, so parsing moves to the second block, whose
                     // first entry has length 40.
                     data = "";
                     dataLength = data.length();
                     partLength = 40;
                     offset = -1;
                     break;
               }

               offset++;
               part = data.substring(offset, offset + partLength);
               stage = 0;
            }
         }
      } catch (Throwable thrown) {
         // Any failure is rethrown as it is, and the class then fails to initialize.
         throw rethrow(thrown);
      }
   }
}
