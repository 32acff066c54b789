/*
 * HttpUtil downloads a response body as bytes and sends a request with a byte body, reading the
 * text reply; both go through the proxy returned by GameClient.getInstance(). The constant texts
 * they use (error prefixes, request method, header names and values, reply charset) are stored
 * enciphered and produced on demand by the decryptStrN methods. The static initializer
 * DES-decrypts a chunked table into encryptedStrings. Each decryptStrN then links its own
 * MutableCallSite whose first call runs resolveString, which decrypts one entry a second time with
 * a per-call DES key and rebinds the site to return that text as a constant. Linkage cells hold
 * each lazily built call site or method handle, or the error that building it raised.
 */
package app.strings;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class HttpUtil {

    private static final String[] encryptedStrings;
    
    /**
     * Java runs static initializers in textual order, so this value is computed before the static
     * block below uses it; each method XORs it with its own constant to form its working key.
     */
    private static final long seedKey = Bootstrap3.mixSeed(0x8b52b77a17c181abL
        , 0xe9db3e67650c5326L
        , MethodHandles.lookup().lookupClass()
        ).scrambleSeed(0x30818797343cL);
    
    static {
      try {
        // Must be assigned before decryptStr0 and decryptStr1 run at the end of this block,
        // because both reach decryptString, which reads this map.
        cipherCache = new HashMap<>(13);
        
        long key = seedKey ^ 0x32dc6710cf38L;
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        byte[] keyBytes = new byte[8];
        // Key bytes are taken most significant first: for byte i, shifting left by 8*i drops the i
        // higher bytes and >>> 56 keeps the next one, so i = 1 yields bits 55..48.
        keyBytes[0] = (byte) (key >>> 56);
        for (int i = 1; i < 8; i++) {
          keyBytes[i] = (byte) (key << i * 8 >>> 56);
        }
        // Mode 2 is Cipher.DECRYPT_MODE.
        cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
        // Eleven slots, the same size as decryptedCache; decryptString indexes both with the same
        // index.
        String[] strings = new String[11];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int chunkLength = 24;
        // Starting at -1 lets the increment at the top of the loop step past the length character
        // that precedes every chunk after the first.
        int offset = -1;
        boolean lastBlock = false;
        // each chunk is prefixed by its length; two blocks of chunks are decrypted in turn
        while (true) {
          offset++;
          // With a first chunk of 24, chars 0..23 are read, offset becomes 24, the char there
          // gives the next length L, and the next pass reads chars 25..24+L.
          String chunk = data.substring(offset, offset + chunkLength);
          // ISO-8859-1 maps each char 0..255 to exactly one byte, so the string carries the raw
          // ciphertext bytes unchanged.
          strings[count++] = decodeModifiedUtf8(cipher.doFinal(
            chunk.getBytes("ISO-8859-1"))).intern();
          if ((offset += chunkLength) < dataLength) {
            chunkLength = data.charAt(offset);
            continue;
          }
          // The table comes in two blocks; after the first runs out, the fields are reset for the
          // second with a first chunk of 16, and the loop ends only when the second runs out.
          if (lastBlock) {
            break;
          }
          data = "";
          dataLength = data.length();
          chunkLength = 16;
          offset = -1;
          lastBlock = true;
        }
        encryptedStrings = strings;
        decryptedCache = new String[11];
        // Runs after encryptedStrings and decryptedCache are assigned, since decryptStr0 reaches
        // decryptString, which reads both.
        decodedConstant = decryptStr0(29123, 0x36fc51e84b9cbcdfL ^ key);
        decodedConstantAlt = decryptStr1(24283, 0x1ae878bf94c913c2L ^ key);
      } catch (Throwable e) {
        // rethrow lets a checked exception leave the initializer unwrapped; the JVM still wraps
        // any non-Error in ExceptionInInitializerError.
        throw rethrow(e);
      }
    }
    
    /**
     * Maps a thread id to an Object[3] of Cipher, SecretKeyFactory and IvParameterSpec, in that
     * order.
     */
    private static final Map cipherCache;
    
    public static final String decodedConstant;
    
    public static final String decodedConstantAlt;
    
    /**
     * A null slot means that entry has not been decrypted yet; once filled it is returned with no
     * further cipher work.
     */
    private static final String[] decryptedCache;
    
    private static String decryptString(int id, long seed) {
      try {
        // The low 15 bits of seed and the id must combine with 14162 to give 0..10; any other
        // result throws ArrayIndexOutOfBoundsException.
        int index = id ^ (int) (seed & 0x7fffL) ^ 14162;
        if (decryptedCache[index] == null) {
          Object[] threadObjects;
          try {
            // one cipher set per thread
            Long tid = Thread.currentThread().getId();
            // Cipher objects keep state and are not thread-safe, so each thread builds its set on
            // first use and reuses it afterwards.
            threadObjects = (Object[]) cipherCache.get(tid);
            if (threadObjects == null) {
              threadObjects = new Object[3];
              threadObjects[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
              threadObjects[1] = SecretKeyFactory.getInstance("DES");
              threadObjects[2] =
                  new IvParameterSpec(new byte[8]);
              cipherCache.put(tid, threadObjects);
            }
          } catch (Exception e) {
            // Wraps failures from getInstance, such as a missing algorithm, in an unchecked
            // exception with an empty message.
            throw new RuntimeException("", e);
          }
          
          // The key comes from the full 64-bit seed, most significant byte first, so the cipher is
          // initialized again on every cache miss.
          byte[] keyBytes = new byte[8];
          keyBytes[0] = (byte) (seed >>> 56);
          for (int i = 1; i < 8; i++) {
            keyBytes[i] = (byte) (seed << i * 8 >>> 56);
          }
          SecretKey secretKey = ((SecretKeyFactory) threadObjects[1]).generateSecret(
              new DESKeySpec(keyBytes));
          ((Cipher) threadObjects[0]).init(2, secretKey,
              (IvParameterSpec) threadObjects[2]);
          
          // decrypt and cache the string
          decryptedCache[index] =
              decodeModifiedUtf8(((Cipher) threadObjects[0]).doFinal(
                  encryptedStrings[index]
                      .getBytes("ISO-8859-1")));
        }
        return decryptedCache[index];
      } catch (Throwable e) {
        throw rethrow(e);
      }
    }
    
    /**
     * Called with args holding the boxed int id and long seed collected from the first call
     * through site.
     */
    private static Object resolveString(MethodHandles.Lookup caller, MutableCallSite site, String name, Object[] args) {
      String value = decryptString(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
      // The constant handle takes no arguments; dropArguments below adds the (int, long)
      // parameters back so its type matches the site's.
      MethodHandle constant = MethodHandles.constant(String.class, value);
      Class<?>[] dropped = new Class<?>[2];
      dropped[0] = int.class;
      dropped[1] = long.class;
      // later calls return the decrypted value directly
      site.setTarget(MethodHandles.dropArguments(constant, 0, dropped));
      // Later calls, even with other arguments, return this value without reaching decryptString.
      return value;
    }
    
    /**
     * Decodes bytes as one-, two- or three-byte sequences; the output never has more chars than
     * the input has bytes, so sizing the array by byte count is enough.
     */
    private static String decodeModifiedUtf8(byte[] value) {
        int upperBound = value.length;
        
        char[] newValue = new char[upperBound];
        int outWriteIndex = 0;
        for (int i = 0; i < upperBound; ++i) {
          int data = 0x00FF & value[i];
          // Any byte below 0xC0, including 0x80..0xBF, becomes a char of the same value.
          if (data < 0xC0) { // single byte
            newValue[outWriteIndex++] = (char) data;
          } else if (data < 0xE0) { // 2 bytes: 110xxxxx
            // Example: C3 A9 gives (0x03 << 6) | 0x29 = 0xE9.
            newValue[outWriteIndex++] = (char) (((data & 0x1F) << 6) | (value[++i] & 0x3F));
          } else if (i < upperBound - 2) { // 3 bytes: 1110xxxx 10yyyyyy 10zzzzzz
            char c = (char) (((data & 0x0F) << 12) | ((value[++i] & 0x3F) << 6));
            c |= (char) (value[++i] & 0x3F);
            newValue[outWriteIndex++] = c;
          }
        }

        return new String(newValue, 0, outWriteIndex);
      }
    
    /**
     * Returns the whole response body; a non-2xx status or a body shorter than the declared length
     * raises IOException, and the connection is closed on every path.
     */
    public static byte[] fetchBytes(String url) throws IOException {
      long key = seedKey ^ 0x0c3fe314f4b6L;
      HttpURLConnection connection = null;
      
      try {
        connection =
            (HttpURLConnection)
                new URL(url).openConnection(GameClient.getInstance().getProxy());
        connection.setDoInput(true);
        connection.setDoOutput(false);
        connection.connect();
        // Integer division keeps only the hundreds digit: 204 / 100 = 2 is accepted, 302 / 100 = 3
        // is rejected.
        if ((connection.getResponseCode()/100) != 2) {
          InputStream errorStream = connection.getErrorStream();
          if (errorStream != null) {
            // Reading the error body to its end before throwing lets the connection release it.
            Config.drainStream(connection.getErrorStream());
          }
          throw new IOException(decryptStr2(10845, 0x52cd0a4984f05cc8L ^ key) + connection.getResponseCode());
        }
        
        InputStream inputStream = connection.getInputStream();
        
        // A value of -1 means the server sent no length, so the loop reads until end of stream
        // instead.
        int contentLength = connection.getContentLength();
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        
        int bytesRead = 0;
        while (contentLength < 0 || bytesRead < contentLength) {
          // With a length of 10000 the first read asks for at most 8192 bytes and the next for at
          // most the 1808 left.
          int toRead = contentLength < 0
              ? chunk.length
              : Math.min(chunk.length, contentLength - bytesRead);
          // A read may return fewer bytes than asked for; the loop continues until the count is
          // reached.
          int byteCount = inputStream.read(chunk, 0, toRead);
          if (byteCount < 0) {
            if (contentLength < 0) {
              break;
            }
            // probably EOF received
            throw new IOException(decryptStr3(5709, 0x7ab16c11c1df60d9L ^ key) + url);
          }
          
          byteStream.write(chunk, 0, byteCount);
          bytesRead += byteCount;
        }
        return byteStream.toByteArray(); 
      } finally {
        if (connection != null) {
          connection.disconnect();
        }
      }
    }
    
    /**
     * Returns the reply lines joined, each followed by '\r'; paramsMap may be null, but buffer
     * must not be, since its length is read before sending.
     */
    public static String postRequest (String url, Map paramsMap, byte[] buffer) throws IOException{
    	long key = seedKey ^ 0x7bd2ab9dd84bL;
    	final StringBuffer buff = new StringBuffer();

    	InputStream in;
    	HttpURLConnection con = null;
    	try { 

    		con = (HttpURLConnection) new URL(url).openConnection(GameClient.getInstance().getProxy());
    			con.setRequestMethod(decryptStr4(4757, 0x780c52eb6d4fc8feL ^ key));
    		    
	    		if (paramsMap != null) {
	    			// Every map entry becomes a request header; a null value is sent as the text
	    			// "null" because of the string concatenation.
	    			for (final String paramKey : (Set<String>) paramsMap.keySet()) {

	    				final String paramVal = paramsMap.get(paramKey) + "";
        	    			con.setRequestProperty(paramKey, paramVal);
	    			}
	    		}
	    		// These headers are set after the map's entries, so they replace any entry with
	    		// the same name.
	    		con.setRequestProperty(decryptStr5(19072, 0x1e84f3c1707d90eeL ^ key),
	    				decryptStr6(8987, 0x35427d7ddfe9f97fL ^ key));
	    		// This header's value is the body's length in bytes, taken from buffer.
	    		con.setRequestProperty(decryptStr7(3358, 0x53f5c46427d95773L ^ key), buffer.length+"");
	    		con.setRequestProperty(decryptStr8(3291, 0x63bb7880d62356bdL ^ key),
	    				decryptStr9(21622, 0x0980412089978e1aL ^ key));
	    		con.setUseCaches(false);
	    		con.setDoInput(true);
	    		con.setDoOutput(true);
		    	
		    	final OutputStream os = con.getOutputStream();
		    	os.write(buffer);
		    	os.flush();
		    	os.close();
	            in = con.getInputStream();
	            
	            // The charset name used to decode the reply is one of the stored texts.
	            final BufferedReader br = new BufferedReader(new InputStreamReader(in, decryptStr10(10757, 0x1bfa333e12777062L ^ key)));

	            while (true) {
	                String line = br.readLine();
	                if (line == null) {
	                    br.close();
	                    break;
	                }
	                buff.append(line);
	                // Line terminators, whatever form the reply used, come out as a single '\r',
	                // including after the last line.
	                buff.append('\r');
	            }

	        
	    }
	    finally {
	        if (con != null) {
	            con.disconnect();
	        }
	    }

	    return buff.toString();
    }
    
    private static IOException passThrough(IOException e) { return e; }
    /**
     * Each of the 13 cells holds either a resolved object or the LinkageError met while resolving
     * it, so a failure is raised again on every later use instead of retried.
     */
    private static final class Linkage {
      static final AtomicReferenceArray<Linkage> cells =
          new AtomicReferenceArray<Linkage>(13);
      Linkage(Object value, LinkageError error) {
        this.value = value;
        this.error = error;
      }
      static Linkage keep(int cell, Object value, LinkageError error) {
        // compareAndSet keeps the first result stored; a thread that loses a race gets the
        // winner's Linkage from the get below.
        cells.compareAndSet(cell, null, new Linkage(value, error));
        return cells.get(cell);
      }
      Object get() {
        if (error != null) throw error;
        return value;
      }
      /**
       * Runs a bootstrap handle with args (lookup, name, type), insists on a CallSite whose target
       * type equals that type, and turns any non-Error failure into BootstrapMethodError.
       */
      static Object site(MethodHandle bsTarget, Object... args) {
        try {
          Object site = bsTarget.invokeWithArguments(args);
          if (!(site instanceof CallSite)) throw new ClassCastException();
          if (!((CallSite) site).getTarget().type()
              .equals(args[2 /* args[2] -> signature */])) {
            throw new WrongMethodTypeException();
          }
          return site;
        } catch (Error e) {
          throw e;
        } catch (Throwable t) {
          throw new BootstrapMethodError(t);
        }
      }
      /**
       * Checks that the bootstrap handle takes a Lookup first and at least two parameters, then
       * passes the result through an identity handle for the class in args[2], which casts it to
       * that class.
       */
      static Object constant(MethodHandle bsTarget, Object... args) {
        try {
          if (!(bsTarget.type().parameterCount() >= 2)
              || !(bsTarget.type().parameterType(0) == MethodHandles.Lookup.class))
            throw new BootstrapMethodError();
          Class<?> cls = (Class<?>) args[2 /* args[2] -> signature */];
          MethodHandle identity = MethodHandles.identity(cls);
          Object value = bsTarget.invokeWithArguments(args);
          return identity.invoke(value);
        } catch (Error e) {
          throw e;
        } catch (Throwable t) {
          throw new BootstrapMethodError(t);
        }
      }
      /**
       * Converts a reflective failure to the matching LinkageError subclass, keeping a
       * LinkageError cause as it is and otherwise falling back to IncompatibleClassChangeError.
       */
      static LinkageError failure(ReflectiveOperationException cause){
        if (cause.getCause() instanceof LinkageError) {
          return (LinkageError) cause.getCause();
        }
        LinkageError le = new IncompatibleClassChangeError(cause.getMessage());
        if (cause instanceof IllegalAccessException)
          le = new IllegalAccessError(cause.getMessage());
        if (cause instanceof NoSuchMethodException)
          le = new NoSuchMethodError(cause.getMessage());
        if (cause instanceof NoSuchFieldException)
          le = new NoSuchFieldError(cause.getMessage());
        le.initCause(cause.getCause() == null ? cause : cause.getCause());
        return le;
      }
      /**
       * Throws t unchanged while the declared return type lets callers write throw
       * Linkage.pass(t).
       */
      static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
        //noinspection unchecked
        throw (T) t;
      }
      final Object value;
      final LinkageError error;
    }
    /**
     * The new site's first target is resolveString, with caller, site and name bound in front and
     * the call's own arguments collected into an Object[]; explicitCastArguments adapts the Object
     * return to the site's type.
     */
    private static CallSite bootstrapCallSite(MethodHandles.Lookup caller, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);
      try {
        MethodHandle mh = linkBootstrapString().asCollector(Object[].class, type.parameterCount());
        Object[] args = (new Object[3]);
        args[0 /* passthrough */] = caller;
        args[1 /* passthrough */] = site;
        args[2] = name;
        site.setTarget(MethodHandles.explicitCastArguments(
                MethodHandles.insertArguments(mh, 0, args), type));
      } catch (Exception e) {
        throw new RuntimeException("" + "" + name + "" + type.toString(), e);
      }
      return site;
    }
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
      throw (T) t;
    }
    /**
     * Uses cell 0; the other decryptStrN methods use cells 2 to 11, so each has its own call site
     * and so caches its own one text.
     */
    private static String decryptStr0(int i, long l) {
      Linkage o = Linkage.cells.get(0);
      if (o == null) {
        try {
          o = Linkage.keep(0, Linkage.site(linkBootstrapCallSite(), MethodHandles.lookup(), "", decryptType()), null);
        } catch (LinkageError e) {
          o = Linkage.keep(0,null, e);
        }
      }
      // invokeExact needs the exact (int, long) String type, which decryptType gives the site.
      try { return (String) ((CallSite) o.get()).getTarget().invokeExact(i,l); } catch (Throwable t) { throw Linkage.pass(t);
      }
    }
    private static MethodHandle linkBootstrapCallSite() {
      Linkage o = Linkage.cells.get(1);
      if (o == null) {
        try {
          // Cell 1 holds the bootstrap handle that every decryptStrN shares.
          o = Linkage.keep(1, MethodHandles.lookup().findStatic(HttpUtil.class, "", bootstrapCallSiteType()), null);
        } catch (ReflectiveOperationException e) {
          // failure is static, so calling it through o, which is null here, dereferences nothing
          // and throws no NullPointerException.
          o = Linkage.keep(1, null, o.failure(e));
        } catch (LinkageError e) {
          o = Linkage.keep(1, null, e);
        }
      }
      return (MethodHandle) o.get();
    }
    private static MethodType bootstrapCallSiteType() {
      return MethodType.methodType(java.lang.invoke.CallSite.class, java.lang.invoke.MethodHandles.Lookup.class, String.class, MethodType.class);
    }
    private static MethodType decryptType() {
      return MethodType.methodType(String.class, int.class, long.class);
    }
    private static String decryptStr1(int i, long l) {
      Linkage o = Linkage.cells.get(2);
      if (o == null) {
        try {
          o = Linkage.keep(2, Linkage.site(linkBootstrapCallSite(), MethodHandles.lookup(), "", decryptType()), null);
        } catch (LinkageError e) {
          o = Linkage.keep(2,null, e);
        }
      }
      try { return (String) ((CallSite) o.get()).getTarget().invokeExact(i,l); } catch (Throwable t) { throw Linkage.pass(t);
      }
    }
    private static String decryptStr2(int i, long l) {
      Linkage o = Linkage.cells.get(3);
      if (o == null) {
        try {
          o = Linkage.keep(3, Linkage.site(linkBootstrapCallSite(), MethodHandles.lookup(), "", decryptType()), null);
        } catch (LinkageError e) {
          o = Linkage.keep(3,null, e);
        }
      }
      try { return (String) ((CallSite) o.get()).getTarget().invokeExact(i,l); } catch (Throwable t) { throw Linkage.pass(t);
      }
    }
    private static String decryptStr3(int i, long l) {
      Linkage o = Linkage.cells.get(4);
      if (o == null) {
        try {
          o = Linkage.keep(4, Linkage.site(linkBootstrapCallSite(), MethodHandles.lookup(), "", decryptType()), null);
        } catch (LinkageError e) {
          o = Linkage.keep(4,null, e);
        }
      }
      try { return (String) ((CallSite) o.get()).getTarget().invokeExact(i,l); } catch (Throwable t) { throw Linkage.pass(t);
      }
    }
    private static String decryptStr4(int i, long l) {
      Linkage o = Linkage.cells.get(5);
      if (o == null) {
        try {
          o = Linkage.keep(5, Linkage.site(linkBootstrapCallSite(), MethodHandles.lookup(), "", decryptType()), null);
        } catch (LinkageError e) {
          o = Linkage.keep(5,null, e);
        }
      }
      try { return (String) ((CallSite) o.get()).getTarget().invokeExact(i,l); } catch (Throwable t) { throw Linkage.pass(t);
      }
    }
    private static String decryptStr5(int i, long l) {
      Linkage o = Linkage.cells.get(6);
      if (o == null) {
        try {
          o = Linkage.keep(6, Linkage.site(linkBootstrapCallSite(), MethodHandles.lookup(), "", decryptType()), null);
        } catch (LinkageError e) {
          o = Linkage.keep(6,null, e);
        }
      }
      try { return (String) ((CallSite) o.get()).getTarget().invokeExact(i,l); } catch (Throwable t) { throw Linkage.pass(t);
      }
    }
    private static String decryptStr6(int i, long l) {
      Linkage o = Linkage.cells.get(7);
      if (o == null) {
        try {
          o = Linkage.keep(7, Linkage.site(linkBootstrapCallSite(), MethodHandles.lookup(), "", decryptType()), null);
        } catch (LinkageError e) {
          o = Linkage.keep(7,null, e);
        }
      }
      try { return (String) ((CallSite) o.get()).getTarget().invokeExact(i,l); } catch (Throwable t) { throw Linkage.pass(t);
      }
    }
    private static String decryptStr7(int i, long l) {
      Linkage o = Linkage.cells.get(8);
      if (o == null) {
        try {
          o = Linkage.keep(8, Linkage.site(linkBootstrapCallSite(), MethodHandles.lookup(), "", decryptType()), null);
        } catch (LinkageError e) {
          o = Linkage.keep(8,null, e);
        }
      }
      try { return (String) ((CallSite) o.get()).getTarget().invokeExact(i,l); } catch (Throwable t) { throw Linkage.pass(t);
      }
    }
    private static String decryptStr8(int i, long l) {
      Linkage o = Linkage.cells.get(9);
      if (o == null) {
        try {
          o = Linkage.keep(9, Linkage.site(linkBootstrapCallSite(), MethodHandles.lookup(), "", decryptType()), null);
        } catch (LinkageError e) {
          o = Linkage.keep(9,null, e);
        }
      }
      try { return (String) ((CallSite) o.get()).getTarget().invokeExact(i,l); } catch (Throwable t) { throw Linkage.pass(t);
      }
    }
    private static String decryptStr9(int i, long l) {
      Linkage o = Linkage.cells.get(10);
      if (o == null) {
        try {
          o = Linkage.keep(10, Linkage.site(linkBootstrapCallSite(), MethodHandles.lookup(), "", decryptType()), null);
        } catch (LinkageError e) {
          o = Linkage.keep(10,null, e);
        }
      }
      try { return (String) ((CallSite) o.get()).getTarget().invokeExact(i,l); } catch (Throwable t) { throw Linkage.pass(t);
      }
    }
    private static String decryptStr10(int i, long l) {
      Linkage o = Linkage.cells.get(11);
      if (o == null) {
        try {
          o = Linkage.keep(11, Linkage.site(linkBootstrapCallSite(), MethodHandles.lookup(), "", decryptType()), null);
        } catch (LinkageError e) {
          o = Linkage.keep(11,null, e);
        }
      }
      try { return (String) ((CallSite) o.get()).getTarget().invokeExact(i,l); } catch (Throwable t) { throw Linkage.pass(t);
      }
    }
    /**
     * Cell 12 holds the handle that bootstrapCallSite installs as each site's first target.
     */
    private static MethodHandle linkBootstrapString() {
      Linkage o = Linkage.cells.get(12);
      if (o == null) {
        try {
          o = Linkage.keep(12, MethodHandles.lookup().findStatic(HttpUtil.class, "", bootstrapStringType()), null);
        } catch (ReflectiveOperationException e) {
          o = Linkage.keep(12, null, o.failure(e));
        } catch (LinkageError e) {
          o = Linkage.keep(12, null, e);
        }
      }
      return (MethodHandle) o.get();
    }
    /**
     * Matches resolveString's parameters: lookup, call site, name and collected arguments.
     */
    private static MethodType bootstrapStringType() {
      return MethodType.methodType(Object.class, MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class);
    }
  }
