/*
 * Defines a block whose only state property holds a TabType and converts between states and
 * integer ids both ways. The property's name is decrypted when the class loads, using a key from
 * Bootstrap3. addItems lists one stack per TabType.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class CreativeTab extends Block {
  /**
   * Static fields initialize in textual order, so this key exists before tabKey is built.
   */
  private static final long key = Bootstrap3.lookup(0xd164887a5320b946L ^ 0xb08a69745568390dL,
      0x2138a72cb7423e63L ^ 0xcfbb018c980f3265L, MethodHandles.lookup().lookupClass())
      .derive(0xc1669a52acedda90L ^ 0xc166939265829df5L);
  // The creative tabs, which some files read under this name.
  public static final Category4 FIRST = Category4.FIRST;
  public static final Category4 SECOND = Category4.SECOND;
  public static final Category4 SIXTH = Category4.SIXTH;
  public static final Category4 SEVENTH = Category4.SEVENTH;
  public static final Category4 NINTH = Category4.NINTH;
  public static final Category4 TENTH = Category4.TENTH;
  public static final Category4 TAB_PLANTS = Category4.TAB_PLANTS;
  public static final Category4 MECHANISMS = Category4.MECHANISMS;
  public static final Category4 TRAVEL = Category4.TRAVEL;
  public static final Category4 DECORATIONS = Category4.DECORATIONS;
  public static final Category4 MISC = Category4.MISC;
  /**
   * createContents registers this as the block's only property, so every state carries exactly one
   * TabType.
   */
  public static final CustomType tabKey = CustomType.of(decodePropertyName(), TabType.class);

  public CreativeTab() {
    super(Material.eagerModifier);
    setDefaultState(stateCombinations.getBaseState().withProperty(tabKey, TabType.DEFAULT));
    setCategory(Category4.FIRST);
  }

  @Override
  protected StateCombinations createContents() {
    return new StateCombinations(this, new StateProperty[] { tabKey });
  }

  @Override
  public Table createTab(int i) {
    // Turns an id back into a state through TabType.byId, the reverse of getTabId.
    return this.getDefaultState().withProperty(tabKey, TabType.byId(i));
  }

  @Override
  public int getTabId(Table state) {
    return ((TabType) state.getValue(tabKey)).getId();
  }

  @Override
  public int getTabIndex(Table state) {
    // Same value as getTabId, so a state's tab id and tab index always agree.
    return ((TabType) state.getValue(tabKey)).getId();
  }

  // Decrypts the property name with a DES key derived from the class key.
  private static String decodePropertyName() {
    try {
      // The DES key bytes come from this derived value, not from key itself.
      long derivedKey = key ^ (0x209d03acd5884922L ^ 0x209d20798f69f4f9L);
      Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
      int cipherMode = Cipher.DECRYPT_MODE;
      SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
      byte[] parameters = new byte[8];
      parameters[0] = (byte) (derivedKey >>> 56);
      for (int i = 1; i < 8; i++) {
        // Shifting left by i*8 and then unsigned right by 56 leaves byte i counted from the top,
        // so bytes come out big-endian; for i = 1 that is bits 55 to 48.
        parameters[i] = (byte) (derivedKey << i * 8 >>> 56);
        if (assertionsDisabled) {
          throw null;
        }
      }
      // CBC with an all-zero IV, so decryption depends only on the derived key.
      cipher.init(cipherMode, secretKeyFactory.generateSecret(new DESKeySpec(parameters)),
          new IvParameterSpec(new byte[8]));
      if (assertionsDisabled) {
        throw null;
      }
      return decodeModifiedUtf8(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
    } catch (Throwable t) {
      // The unchecked generic cast lets checked crypto exceptions pass through without wrapping.
      throw rethrow(t);
    }
  }

  /**
   * Bytes below 192 map to one char each. 192 to 223 start a two-byte pair, and higher bytes start
   * a triple only when two bytes follow. For example, 0xC3 0xA9 gives (3 << 6) | 0x29 = 0xE9.
   * Output never exceeds the input length.
   */
  private static String decodeModifiedUtf8(byte[] bytes) {
    char[] chars = new char[bytes.length];
    int index = 0;

    for(int i = 0, size = bytes.length; i < size; ++i) {
      int a = bytes[i] & 255;
      if (a < 192) {
        chars[index++] = (char)a;
      } else if (a < 224) {
        chars[index++] = (char)((a & 31) << 6 | bytes[i + 1] & 63);
        ++i;
      } else if (i < size - 2) {
        chars[index++] = (char)((a & 15) << 12 | (bytes[i + 1] & 63) << 6 | bytes[i + 2] & 63);
        i += 2;
      }
      if (assertionsDisabled) {
        throw null;
      }
    }

    return new String(chars, 0, index);
  }
  public static boolean assertionsDisabled;

  @Override
  public void addItems(Item item, Category4 category, List items) {
    long keyCopy = key;
    keyCopy = keyCopy ^ 0x97214e3593cdd47cL ^ 0x97210a30e28e2ee2L;

    TabType[] tabTypes = TabType.values();
    for(int tabTypeCopy = 0, tabTypeLen = tabTypes.length; tabTypeCopy < tabTypeLen; ++tabTypeCopy) {
      TabType tabType = tabTypes[tabTypeCopy];
      // Each stack has count 1 and uses the type's id as its metadata.
      items.add(new ItemStack(item, 1, tabType.getId()));
    }

  }

  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

}
