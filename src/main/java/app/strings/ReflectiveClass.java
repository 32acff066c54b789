/*
 * Wraps a class, given directly or by name, and loads a named class at most once through
 * Class.forName, caching the result. A failed load leaves the cached class null. FieldHandle and
 * ReflectMethod objects are created bound to this wrapper. A static initializer builds a message
 * prefix, which is logged with the class name when that class is not found.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ReflectiveClass
{
  private Class loadedClass;
  /**
   * Static initializers run in textual order, so this key is set before the static block below
   * reads it.
   */
  private static final long key = Bootstrap3.forClass(0xb9952dc52ad46f11L ^ 0xb3f93bd9c9907032L, 0x13ac6fd100a585d3L ^ 0xdbe17476ea712516L, MethodHandles.lookup().lookupClass()).deriveKey(0x6bea0df5639d045L ^ 0x6be3b38595a1732L);
  private String className = null;
  private boolean loadAttempted = false;
  private static final String logPrefix;

  // Decrypts the message prefix with a DES key derived from the class key
  static
  {
    try
    {
      long l = key ^ (0xbe3186ca8b62f70eL ^ 0xbe319d22a7aa242cL);
      Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
      SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
      byte[] keyBytes = new byte[8];
      // The eight key bytes are the long in big-endian order; for example 0x0102030405060708L
      // gives bytes 01 through 08, each found by shifting left 8*i bits and then unsigned right
      // 56.
      keyBytes[0] = (byte)(l >>> 56);
      for (int i = 1; i < 8; i++) {
        keyBytes[i] = (byte)(l << i * 8 >>> 56);
      }
      // An all-zero eight-byte IV is used for CBC.
      cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
      logPrefix = decodeUtf8(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
    }
    catch (Exception e)
    {
      // Any failure here leaves the class unusable, since its initialization fails.
      throw new ExceptionInInitializerError(e);
    }
  }
  
  private static Exception passThrough(Exception exception)
  {
    return exception;
  }
  
  public FieldHandle getField(String name) {
    return new FieldHandle(this, name);
  }
  
  public boolean isLoadable() {
    return loadClass() != null;
  }
  
  public Class loadClass() {
    // After one attempt no retry happens: a failed load keeps returning null without logging
    // again.
    if (this.loadAttempted) return this.loadedClass;
    this.loadAttempted = true;
    try
    {
      this.loadedClass = Class.forName(this.className);
    }
    catch (ClassNotFoundException e)
    {
      // A missing class is only logged and other throwables are only printed, so callers see null
      // instead of an exception.
      Config.log(new StringBuilder().append(logPrefix).append(this.className).toString());
    }
    catch (Throwable t) {
      t.printStackTrace();
    }
    return this.loadedClass;
  }
  
  public String getClassName()
  {
    return this.className;
  }
  
  public boolean isInstanceOf(Object obj) {
    int mode = Flags.mode();
    Class type = loadClass();
    // In mode 0 an unloadable class yields false, and the second loadClass call just returns the
    // cached value.
    if (mode == 0) {
      if (type == null) {
        return false;
      }
      type = loadClass();
    }
    return type.isInstance(obj);
  }
  
  public ReflectiveClass(Class type)
  {
    this.loadedClass = null;
    this.loadedClass = type;
    this.className = type.getName();
    // Marking the load as attempted means loadClass never calls Class.forName for a class given
    // directly.
    this.loadAttempted = true;
  }

  public ReflectMethod getMethod(String name, Class[] parameterTypes, boolean flag)
  {
    return new ReflectMethod(this, name, parameterTypes, flag);
  }

  public ReflectMethod getMethod(String name, Class[] parameterTypes)
  {
    return new ReflectMethod(this, name, parameterTypes);
  }

  // When lazy is false the class is loaded right away
  public ReflectiveClass(String className, boolean lazy) {
    this.loadedClass = null;

    this.className = className;
    if (lazy) return;
    loadClass();
  }
  
  public ReflectMethod getMethodByName(String name)
  {
    return new ReflectMethod(this, name);
  }

  /**
   * Decodes one-, two- and three-byte UTF-8 sequences. For example C3 A9 gives (0x03<<6)|0x29 =
   * 0xE9. The char array can be input-length because each char uses at least one byte.
   */
  private static String decodeUtf8(byte[] bytes)
  {
    int i = 0;
    int j = bytes.length;
    char[] chars = new char[j];
    for (int k = 0; k < j; k++) {
      int m = bytes[k] & 0xFF;
      if (m < 192) {
        chars[(i++)] = (char)m;
      } else if (m < 224) {
        int n = (m & 0x1F) << 6;
        n = (char)(n | bytes[(++k)] & 0x3F);
        chars[(i++)] = (char)n;
      }
      else if (k < j - 2) {
        int n = (m & 0xF) << 12;
        n = (char)(n | (bytes[(++k)] & 0x3F) << 6);
        n = (char)(n | (bytes[(++k)] & 0x3F));
        chars[(i++)] = (char)n;
      }
    }
    return new String(chars, 0, i);
  }
  
  public ReflectiveClass(String className)
  {
    // Names alone load eagerly.
    this(className, false);
  }
}
