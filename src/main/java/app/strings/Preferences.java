/*
 * Holds text-style settings in which each property may be left unset and is then taken from a
 * chain of base styles that ends at the shared defaults instance, which answers null or false.
 * Public getters resolve through that chain, while the static two-argument accessors read and
 * write only the raw field of the given instance. describe, equals and hashCode all work on
 * resolved values, and snapshot flattens them into a standalone instance. toString takes its field
 * labels from a string table that the static initializer decrypts with DES, and decryptString
 * decrypts each entry a second time on first use and caches it. The key field must be initialized
 * before the static block runs, because that block derives its cipher key from it.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class Preferences {

  /**
   * Parent style consulted by every public getter for properties left null here; when it is null
   * the defaults instance is used instead.
   */
  private Preferences base;
  
  private ChatFormat style;
  
  private ScopedKey panel;
  
  /**
   * Boxed so that null can mean unset; false set explicitly stops the lookup, whereas null passes
   * it on to the base.
   */
  private Boolean visible;
  
  private Boolean flat;
  
  private Binding frame;

  private String label;
  
  private Boolean hidden;
  
  private Boolean sticky;
  
  private Boolean compact;
  
  /**
   * The markers are built from resolved getters, so once any own field is set, inherited flags and
   * style appear as well; label, panel and frame never contribute.
   */
  public String describe() {
    if (!isEmpty()) {
      StringBuilder buf = new StringBuilder();
      if (getStyle() != null) {
        buf.append(getStyle());
      }
      if (isVisible()) {
        buf.append(ChatFormat.VISIBLE);
      }
      if (isCompact()) {
        buf.append(ChatFormat.COMPACT);
      }
      if (isFlat()) {
        buf.append(ChatFormat.FLAT);
      }
      if (isHidden()) {
        buf.append(ChatFormat.HIDDEN);
      }
      if (isSticky()) {
        buf.append(ChatFormat.STICKY);
      }
      return buf.toString();
    }
    // With nothing set locally the whole rendering comes from the base, so an empty chain ending
    // in a null base yields an empty string.
    return base == null ? "" : base.describe();
  }

  /**
   * Resolution recurses up the base chain until some instance has a non-null style or defaults
   * answers null.
   */
  public ChatFormat getStyle() {
    return style == null ? resolveBase().getStyle() : style;
  }

  /**
   * Raw accessor: returns the field of the given instance without consulting any base, so null
   * here means unset rather than absent after resolution.
   */
  static ChatFormat getStyle(Preferences prefs) {
    return prefs.style;
  }

  /**
   * Assigns and returns the value assigned, unlike the public setters, which return the instance
   * for chaining.
   */
  static ChatFormat setStyle(Preferences prefs, ChatFormat value) {
    return prefs.style = value;
  }

  public ScopedKey getPanel() {
    return panel == null ? resolveBase().getPanel() : panel;
  }

  static ScopedKey getPanel(Preferences prefs) {
    return prefs.panel;
  }

  static ScopedKey setPanel(Preferences prefs, ScopedKey value) {
    return prefs.panel = value;
  }

  public boolean isVisible() {
    return visible == null ? resolveBase().isVisible() : visible.booleanValue();
  }

  static Boolean getVisible(Preferences prefs) {
    return prefs.visible;
  }

  static Boolean setVisible(Preferences prefs, Boolean value) {
    return prefs.visible = value;
  }

  public boolean isFlat() {
    return flat == null ? resolveBase().isFlat() : flat.booleanValue();
  }

  static Boolean getFlat(Preferences prefs) {
    return prefs.flat;
  }

  static Boolean setFlat(Preferences prefs, Boolean value) {
    return prefs.flat = value;
  }

  public Binding getFrame() {
    return frame == null ? resolveBase().getFrame() : frame;
  }

  static Binding getFrame(Preferences prefs) {
    return prefs.frame;
  }

  static Binding setFrame(Preferences prefs, Binding value) {
    return prefs.frame = value;
  }

  public String getLabel() {
    return label == null ? resolveBase().getLabel() : label;
  }

  static String getLabel(Preferences prefs) {
    return prefs.label;
  }

  static String setLabel(Preferences prefs, String value) {
    return prefs.label = value;
  }

  public boolean isHidden() {
    return hidden == null ? resolveBase().isHidden() : hidden.booleanValue();
  }

  static Boolean getHidden(Preferences prefs) {
    return prefs.hidden;
  }

  static Boolean setHidden(Preferences prefs, Boolean value) {
    return prefs.hidden = value;
  }

  public boolean isSticky() {
    return sticky == null ? resolveBase().isSticky() : sticky.booleanValue();
  }

  public boolean isCompact() {
    return compact == null ? resolveBase().isCompact()
      : compact.booleanValue();
  }

  static Boolean getSticky(Preferences prefs) {
    return prefs.sticky;
  }

  /**
   * Same effect as setStyle; setFormat is a second name for it.
   */
  public Preferences setColor(ChatFormat style) {
    return setStyle(style);
  }

  public Preferences setFormat(ChatFormat style) {
    return setStyle(style);
  }

  /** A copy of this style that keeps the same base. */
  public Preferences getColor() {
    return copy();
  }

  /**
   * Alias of describe; the other one-line methods below likewise forward to the panel, flat, label
   * and frame accessors.
   */
  public String getPrefix() {
    return describe();
  }

  public ScopedKey getClickEvent() {
    return getPanel();
  }

  public Preferences add(ScopedKey panel) {
    return setPanel(panel);
  }

  public Preferences setFlag(Boolean flat) {
    return setFlat(flat);
  }

  public Preferences setInsertion(String label) {
    return setLabel(label);
  }

  public Preferences setHoverEvent(Binding frame) {
    return setFrame(frame);
  }

  public Preferences setScopedKey(ScopedKey panel) {
    return setPanel(panel);
  }

  public Preferences setStyle(ChatFormat style) {
    this.style = style;
    return this;
  }

  public Preferences setPanel(ScopedKey panel) {
    this.panel = panel;
    return this;
  }

  public Preferences setVisible(Boolean visible) {
    this.visible = visible;
    return this;
  }

  public Preferences setFlat(Boolean flat) {
    this.flat = flat;
    return this;
  }

  public Preferences setFrame(Binding frame) {
    this.frame = frame;
    return this;
  }

  public Preferences setLabel(String label) {
    this.label = label;
    return this;
  }

  public Preferences setHidden(Boolean hidden) {
    this.hidden = hidden;
    return this;
  }

  static Boolean setSticky(Preferences prefs, Boolean value) {
    return prefs.sticky = value;
  }

  public Preferences setSticky(Boolean sticky) {
    this.sticky = sticky;
    return this;
  }

  static Boolean getCompact(Preferences prefs) {
    return prefs.compact;
  }

  static Boolean setCompact(Preferences prefs, Boolean value) {
    return prefs.compact = value;
  }

  public Preferences setCompact(Boolean compact) {
    this.compact = compact;
    return this;
  }

  /**
   * Getters walk the base chain recursively, so the chain must end at a null base; a chain that
   * reaches this instance again would recurse without end.
   */
  public Preferences setBase(Preferences base) {
    this.base = base;
    return this;
  }

  // True when none of the properties (the label aside) is set on this instance.
  /** Whether no field of this style is set; the JSON form then leaves the style out. */
  public boolean hasExplicitValues() {
    return isEmpty();
  }

  /**
   * label is not examined, so an instance with only a label set still counts as empty, and
   * describe then renders the base instead.
   */
  public boolean isEmpty() {
    if (visible != null)
      return false;
    if (compact != null)
      return false;
    if (sticky != null)
      return false;
    if (flat != null)
      return false;
    if (hidden != null)
      return false;
    if (style != null)
      return false;
    if (panel != null)
      return false;
    if (frame != null)
      return false;
    return true;
  }
  
  /**
   * Falling back to defaults needs no special case because defaults overrides every resolving
   * getter and so never calls this method itself.
   */
  private Preferences resolveBase() {
    return base == null ? defaults : base;
  }

  /**
   * Every value is resolved, so the result has no base and each Boolean is non-null; for example,
   * unset visible on a bare instance becomes Boolean.FALSE, and the snapshot is therefore never
   * empty.
   */
  public Preferences snapshot() {
    Preferences p = new Preferences();

    p.setVisible(isVisible());
    p.setCompact(isCompact());
    p.setSticky(isSticky());
    p.setFlat(isFlat());
    p.setHidden(isHidden());
    p.setStyle(getStyle());
    p.setPanel(getPanel());
    p.setFrame(getFrame());
    p.setLabel(getLabel());

    return p;
  }

  /**
   * Copies raw fields, not resolved ones, so later changes to the shared base still show through
   * in the copy.
   */
  public Preferences copy() {
    final Preferences p = new Preferences();
    p.visible = this.visible;
    p.compact = this.compact;
    p.sticky = this.sticky;
    p.flat = this.flat;
    p.hidden = this.hidden;
    p.style = this.style;
    p.panel = this.panel;
    p.frame = this.frame;
    p.base = this.base;
    p.label = this.label;
    return p;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (!(obj instanceof Preferences))
      return false;
    final Preferences other = (Preferences) obj;
    return isVisible() == other.isVisible()
      && getStyle() == other.getStyle()
      && isCompact() == other.isCompact()
      && isHidden() == other.isHidden() && isSticky() == other.isSticky()
      && isFlat() == other.isFlat()
      && ((getPanel() == null) ? (other.getPanel() == null)
          : getPanel().equals(other.getPanel()))
      && ((getFrame() == null) ? (other.getFrame() == null)
          : getFrame().equals(other.getFrame()))
      && ((getLabel() == null) ? (other.getLabel() == null)
          : getLabel().equals(other.getLabel()));
  }

  @Override
  public int hashCode() {
    int prime = 31;
    int result = 0;
    result = prime * result + ((getStyle() == null) ? 0 : getStyle().hashCode());
    result = prime * result + Boolean.hashCode(isVisible());
    result = prime * result + Boolean.hashCode(isCompact());
    result = prime * result + Boolean.hashCode(isFlat());
    result = prime * result + Boolean.hashCode(isSticky());
    result = prime * result + Boolean.hashCode(isHidden());
    result = prime * result + ((getPanel() == null) ? 0 : getPanel().hashCode());
    result = prime * result + ((getFrame() == null) ? 0 : getFrame().hashCode());
    result = prime * result + ((getLabel() == null) ? 0 : getLabel().hashCode());
    return result;
  }

  @Override
  public String toString() {
    // Per-call mask combined with each constant below to form the key and the index argument that
    // decryptString expects.
    long stringKey = key ^ (0x59379bec36171d4fL ^ 0x5937a3463121d10dL);
    StringBuilder b = new StringBuilder();

    b.append(decryptString(6640, 0x2832655551e73c63L ^ 0x6da7e2253bf7d48fL ^ stringKey));
    b.append(base != null);
    b.append(decryptString(6459, 0xd747196f172e0b44L ^ 0xa95973d33cc76367L ^ stringKey));
    b.append(style);
    b.append(decryptString(13252, 0xe3f20a7edee6f93eL ^ 0x89867d0b65463bedL ^ stringKey));
    b.append(visible);
    b.append(decryptString(4759, 0xf52b9d9e5fac506aL ^ 0xfc3faa393e9eb3e0L ^ stringKey));
    b.append(compact);
    b.append(decryptString(28057, 0x95a88c086f0f36c5L ^ 0xc1710cffa8f3aa43L ^ stringKey));
    b.append(flat);
    b.append(decryptString(31094, 0x8f980fa342405760L ^ 0xb6869a5239a85f0dL ^ stringKey));
    b.append(hidden);
    b.append(decryptString(5626, 0x900a53d2c4898a64L ^ 0x8d6aa48ab7be6e87L ^ stringKey));
    b.append(getPanel());
    b.append(decryptString(25678, 0xe7f60e29371ef883L ^ 0xfb264077004bedd7L ^ stringKey));
    b.append(getFrame());
    b.append(decryptString(15268, 0xdecffd79ef1d3b6fL ^ 0xf7df4e68e10271d5L ^ stringKey));
    b.append(getLabel());
    b.append('}');
    return b.toString();
  }

  /**
   * Computed at class load from the values returned by Bootstrap3; it is declared above the static
   * block so that it is already set when that block reads it.
   */
  private static final long key = Bootstrap3.create(
    0x12fdb795602e0a78L ^ 0xf713f28d83a3875bL,
    0x993105d97d51e762L ^ 0xcf79255403b050ceL,
    MethodHandles.lookup().lookupClass()
  ).scale(
    0xcc9975dacc5c139L ^ 0xcc9a9e0216c07a7L
  );  

  /**
   * Maps a thread id to that thread's cipher, key factory and zero IV, so that decryptString can
   * reuse them instead of creating new ones on every call.
   */
  private static final Map threadCiphers = new HashMap<>(13);
  
  // Root of every base chain: answers for the properties nobody set.
  private static final Preferences defaults;

  /**
   * First-stage table filled by the static block; decryptString decrypts each entry once more
   * before use.
   */
  private static final String[] cipherStrings;

  /**
   * Lazily filled results of decryptString, one slot per table entry, left null until the first
   * request for that entry.
   */
  private static final String[] cacheStrings;


  static {
    // Decrypts the string table, then builds defaults; any failure is rethrown unchecked, which
    // aborts class initialization.
    try {
      long tmp = key ^ (0x82e8e40d41cd71b7L ^ 0x82e8d912297b955fL);
      Cipher primary = Cipher.getInstance("DES/CBC/PKCS5Padding");
      SecretKeyFactory secret = SecretKeyFactory.getInstance("DES");
      // Big-endian split of the long: byte i is bits 63-8i down to 56-8i, so keyBytes[0] is the
      // top byte and keyBytes[7] the lowest.
      byte[] keyBytes = new byte[8];
      keyBytes[0] = (byte) (tmp >>> 56);
      for (int i = 1; i < 8; i++)
        keyBytes[i] = (byte) ((tmp << (i * 8)) >>> 56);
      primary.init(Cipher.DECRYPT_MODE,
          secret.generateSecret(new DESKeySpec(keyBytes)),
          new IvParameterSpec(new byte[8]));
      String[] decoded = new String[9];
      int offset = 0;
      String data = "";
      int length = data.length();
      // Length of the first chunk; after it, the character that follows each chunk gives the
      // length of the next one, and the second block starts with a length of 32.
      int len = 24;
      int ivpos = -1;
      boolean lastBlock = false;
      String s;
      // Each entry is prefixed by its length; the data comes in two blocks.
      while (true) {
        ivpos++;
        s = data.substring(ivpos, ivpos + len);
        decoded[offset++] = decode(
          primary.doFinal(s.getBytes("ISO-8859-1"))
        ).intern();
        if ((ivpos += len) < length) {
          len = data.charAt(ivpos);
          continue;
        }
        if (lastBlock)
          break;
        lastBlock = true;
        data = "";
        length = data.length();
        len = 32;
        ivpos = -1;
      }
      cipherStrings = decoded;
      cacheStrings = new String[9];
      // Terminal style whose getters return constants and never consult a base, which is what
      // stops the recursive lookup.
      defaults = new Preferences() {
        @Override
        public ChatFormat getStyle() {
          return null;
        }

        @Override
        public ScopedKey getPanel() {
          return null;
        }

        @Override
        public boolean isVisible() {
          return false;
        }

        @Override
        public boolean isFlat() {
          return false;
        }

        @Override
        public Binding getFrame() {
          return null;
        }

        @Override
        public String getLabel() {
          return null;
        }

        @Override
        public boolean isHidden() {
          return false;
        }

        @Override
        public boolean isSticky() {
          return false;
        }

        @Override
        public boolean isCompact() {
          return false;
        }
      };
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  /**
   * Decrypts and caches one table entry; the index and the key are both derived from arguments
   * masked with stringKey, so the call sites in toString rely on key matching the value that was
   * used to build the table.
   */
  private static String decryptString(final int index, final long rawKey) {
    try {
      // The index passed in is scrambled: it is combined by XOR with the low 15 bits of the key
      // and a constant to give the slot.
      int realIndex = index ^ ((int) (rawKey & 0x7FFF)) ^ 0x4F5F;
      if (cacheStrings[realIndex] == null) {
        Object[] threadResources;
        try {
          // Resources are looked up by thread id because a Cipher holds state between init and
          // doFinal and cannot be shared by threads that use it at the same time.
          final Long tid = Thread.currentThread().getId();
          threadResources = (Object[]) Preferences.threadCiphers.get(tid);
          if (threadResources == null) {
            threadResources = new Object[3];
            threadResources[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
            threadResources[1] = SecretKeyFactory.getInstance("DES");
            threadResources[2] = new IvParameterSpec(new byte[8]);
            Preferences.threadCiphers.put(tid, threadResources);
          }
        } catch (final Exception threadEx) {
          throw new RuntimeException("", threadEx);
        }
        // Same big-endian byte split as in the static block, this time applied to the per-string
        // key.
        byte[] keyBytes = new byte[8];
        keyBytes[0] = (byte) (rawKey >>> 56);
        for (int i = 1; i < 8; i++)
          keyBytes[i] = (byte) ((rawKey << (i * 8)) >>> 56);
        final DESKeySpec spec = new DESKeySpec(keyBytes);
        final SecretKey secretKey = ((SecretKeyFactory) threadResources[1]).generateSecret(spec);
        ((Cipher) threadResources[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) threadResources[2]);
        // ISO-8859-1 maps each char to exactly one byte, so the stored chars round-trip back to
        // the original ciphertext bytes.
        final byte[] rawBytes = cipherStrings[realIndex].getBytes("ISO-8859-1");
        final byte[] value = ((Cipher) threadResources[0]).doFinal(rawBytes);
        cacheStrings[realIndex] = decode(value);
      }
      return cacheStrings[realIndex];
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  // Decodes a UTF-8-like byte sequence of one, two or three bytes per char.
  private static String decode(byte[] inputBytes) {
    // The output array is sized to the input length, which is enough because each char takes at
    // least one byte.
    final int tracebackLength = inputBytes.length;
    int processedStringPos = 0;
    char[] decodedString = new char[tracebackLength];
    int startPos = 0;
    while (startPos < tracebackLength) {
      final int nonPaddingOffset = 0xFF & inputBytes[startPos];
      // Bytes below 0xC0 become one char; a lead byte below 0xE0 takes one continuation byte, so
      // C3 A9 gives (0x03<<6)|0x29 = 0xE9; larger leads take two continuation bytes, but only when
      // two more bytes remain, and otherwise the lead byte is skipped.
      if (nonPaddingOffset < 0xC0)
        decodedString[processedStringPos++] = (char) nonPaddingOffset;
      else if (nonPaddingOffset < 0xE0)
        decodedString[processedStringPos++] = (char) (((char) (nonPaddingOffset & 0x1F)) << 6 | inputBytes[++startPos] & 0x3F);
      else
        if (startPos < tracebackLength - 2)
        decodedString[processedStringPos++] = (char) (((char) (nonPaddingOffset & 0x0F))
          << 12 | ((char) ((inputBytes[++startPos]) & 0x3F) << 6)
          | (inputBytes[++startPos] & 0x3F));
      startPos++;
    }
    return new String(decodedString, 0, processedStringPos);
  }
  
  /**
   * Throws the given Throwable unchanged; at each call site T is inferred as RuntimeException, so
   * checked exceptions pass without a throws clause, and writing throw rethrow(t) marks the catch
   * block as ending abruptly.
   */
  private static <T extends Throwable> RuntimeException rethrow
  	(Throwable thrown) throws T {
  	throw (T) thrown;
  }
}
