/*
 * Describes one element of a vertex: what it holds (Mode), the component type (Owner), a level, an
 * index and a mutable count. The constructor checks the level against the mode and, if the pair is
 * refused, logs a warning and falls back to UV. The warning text is built once at class load by
 * DES-decrypting a string and decoding the bytes into chars. The nested enums supply component
 * sizes, display names and GL11 type constants, which computeWeight and toString use.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.lwjgl.opengl.GL11;

public class Slot6
{
  /**
   * Declared before the static block, so it is already set when decrypt reads it during class
   * initialisation.
   */
  private static final long KEY = Bootstrap3.create(0xFFE1038643425AE9L, 0xB5B6C063E8F66D26L, MethodHandles.lookup().lookupClass()).scale(0x460CC759B68L);
  private final Owner owner;
  private final Mode mode;
  private int index;
  /**
   * Starts at zero and changes only through setCount; getOffset and getCount both return it.
   */
  private int count;
  private int level;
  private static final String warnMessage;
  private static final Logger LOG;

  /**
   * Any failure in decrypting or decoding becomes an ExceptionInInitializerError, so the class
   * fails to load rather than run with no warning text.
   */
  static
  {
    try
    {
      warnMessage = decode(decrypt("")).intern();
    }
    catch (final Exception ex)
    {
      throw new ExceptionInInitializerError(ex);
    }
    LOG = LogManager.getLogger();
  }

  // a non-zero level only accepts texture coordinates
  private boolean isAllowed(int level, Mode mode)
  {
    boolean result = true;
    if (level != 0 && mode != Mode.UV)
    {
      result = false;
    }
    return result;
  }

  /**
   * For example, level 1 with COLOR logs the warning and stores UV, while level 0 keeps whatever
   * mode is passed.
   */
  public Slot6(final int level, final Owner o, final Mode mode, final int index)
  {
    if (!this.isAllowed(level, mode))
    {
      LOG.warn(warnMessage);
      this.mode = Mode.UV;
    }
    else
    {
      this.mode = mode;
    }
    this.owner = o;
    this.level = level;
    this.index = index;
    this.count = 0;
  }

  public final boolean isFlagged()
  {
    return this.mode == Mode.POSITION;
  }

  @Override
  public int hashCode()
  {
    // Combines the same five fields that equals compares, so equal elements hash alike; because
    // count can change, an element's hash changes if setCount is called while it sits in a hashed
    // collection.
    return 31 * (31 * (31 * (31 * this.owner.hashCode() + this.mode
            .hashCode()) + this.level) + this.index) + this.count;
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o)
    {
      return true;
    }
    else if (null == o)
    {
      return false;
    }
    else if (this.getClass() != o.getClass())
    {
      return false;
    }
    else
    {
      final Slot6 other = (Slot6) o;
      // Owner and mode are compared by identity, which holds for enum constants.
      return this.index != other.index ? false : (this.level != other.level ? false : (this.count != other.count ? false : (this.owner != other.owner ? false : this.mode == other.mode)));
    }
  }

  public final int computeWeight()
  {
    // Index times the component's byte size; for example, index 3 with FLOAT gives 3 × 4 = 12.
    return this.index * this.owner.getWeight();
  }

  public final Mode getMode()
  {
    return this.mode;
  }

  public void setCount(int c)
  {
    this.count = c;
  }

  public int getCount()
  {
    return this.count;
  }

  public final int getLevel() {
    return level;
  }

  public final int getIndex() {
    return index;
  }

  public final Owner getOwner() {
    return owner;
  }

  public final Owner getType() {
    return owner;
  }

  /** Where the element starts in a vertex, in bytes; the vertex format sets it. */
  public int getOffset() {
    return this.count;
  }

  public final int getElementCount() {
    return this.index;
  }

  @Override
  public String toString()
  {
    // For example, index 3, POSITION and FLOAT give "3,Position,Float".
    return this.index + "," + this.mode.getCode() + "," + this.owner.getCode();
  }

  private static String decode(byte[] strEnc)
  {
    // Each char takes at least one byte, so the byte count is an upper bound on the number of
    // chars, and count marks how many were written.
    final char[] strUnicode = new char[strEnc.length];
    int count = 0;
    for (int i = 0; i < strEnc.length; i++)
    {
      // bytes below 0xC0 stand for a single char
      if ((strEnc[i] & 0xFF) < 0xC0)
      {
        strUnicode[count++] = (char) (strEnc[i] & 0xFF);
      }
      // bytes below 0xE0 start a two-byte char
      else if ((strEnc[i] & 0xFF) < 0xE0)
      {
        strUnicode[count] = (char) ((strEnc[i] & 0x1F) << 6);
        strUnicode[count++] |= (char) (strEnc[++i] & 0x3F);
      }
      // otherwise a three-byte char, if enough bytes remain
      else if (i < strEnc.length - 2)
      {
        // A lead byte with fewer than two bytes after it matches no branch and is skipped.
        strUnicode[count] = (char) ((strEnc[i] & 0x0F) << 12);
        strUnicode[count] |= (char) ((strEnc[++i] & 0x3F) << 6);
        strUnicode[count++] |= (char) (strEnc[++i] & 0x3F);
      }
    }
    
    return new String(strUnicode, 0, count);
  }
  
  private static byte[] decrypt(String str) throws Exception
  {
    final Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
    final SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
    // the DES key holds the bytes of KEY, highest byte first
    final byte[] key = new byte[8];
    key[0] = (byte) (KEY >>> 56);
    for (int i = 1; i < 8; i++)
    {
      // Shifting left by i bytes and then right by 56 keeps byte i counted from the top; for
      // example, 0x0102030405060708 gives the key bytes 1 through 8.
      key[i] = (byte) (KEY << i * 8 >>> 56);
    }
    c.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(key)), new IvParameterSpec(new byte[8]));
    // ISO-8859-1 maps each char of the input to exactly one byte, so the ciphertext bytes come
    // back unchanged.
    return c.doFinal(str.getBytes("ISO-8859-1"));
  }

  /** The type of one component of an element: its size in bytes, its name and its GL constant. */
  public static enum Owner
  {
    FLOAT(4, "Float", GL11.GL_FLOAT),
    UBYTE(1, "Unsigned Byte", GL11.GL_UNSIGNED_BYTE),
    BYTE(1, "Byte", GL11.GL_BYTE),
    USHORT(2, "Unsigned Short", GL11.GL_UNSIGNED_SHORT),
    SHORT(2, "Short", GL11.GL_SHORT),
    UINT(4, "Unsigned Int", GL11.GL_UNSIGNED_INT),
    INT(4, "Int", GL11.GL_INT);

    // the names the vertex format lists use
    public static final Owner FIRST = FLOAT;
    public static final Owner SECOND = UBYTE;
    public static final Owner THIRD = BYTE;
    public static final Owner FOURTH = SHORT;

    private final int size;
    private final String code;
    private final int glConstant;

    Owner(int size, String code, int glConstant)
    {
      this.size = size;
      this.code = code;
      this.glConstant = glConstant;
    }

    /**
     * The component's size in bytes, which computeWeight multiplies by the element's index.
     */
    public int getWeight()
    {
      return this.size;
    }

    public String getCode()
    {
      return this.code;
    }

    /**
     * The GL11 type constant given to each value at declaration.
     */
    public int getGlConstant()
    {
      return this.glConstant;
    }
  }

  /** What an element of a vertex holds. */
  public static enum Mode
  {
    POSITION("Position"),
    NORMAL("Normal"),
    COLOR("Vertex Color"),
    UV("UV"),
    PADDING("Padding");

    // the names the vertex format lists use
    public static final Mode FIRST = POSITION;
    public static final Mode SECOND = NORMAL;
    public static final Mode THIRD = COLOR;
    public static final Mode FOURTH = UV;
    public static final Mode FIFTH = PADDING;

    private final String code;

    Mode(String code)
    {
      this.code = code;
    }

    public String getCode()
    {
      return this.code;
    }
  }
}
