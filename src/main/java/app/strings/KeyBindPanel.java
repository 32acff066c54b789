package app.strings;

import java.awt.Color;
import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.lwjgl.LWJGLException;
import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

public class KeyBindPanel implements Registry3 {
  public boolean listening;
  public Feature feature;
  private boolean dragging;
  private int rowY;
  private static final String[] stringCache;
  private static final String[] encryptedStrings;
  public static boolean assertionsDisabled;
  private static final long keySeed = Bootstrap3.forClass(0xb7a209f85af7d454L ^ 0x4ab2692a60f90dfeL,
      0xcca05629af3d35a3L ^ 0x667027f44264968cL, MethodHandles.lookup().lookupClass())
      .derive(0xf591e82e49bac8e2L ^ 0xf59147d689f2046dL);
  private static final Map cipherCache = new HashMap<>(13);
  private final ArrayList<Bounds> hitBoxes = new ArrayList<>();
  
  // Unpacks the encrypted string table; each entry is decrypted again on first use.
  static {
    try {
      long key = keySeed ^ (0xee2ac7b082e2bbdeL ^ 0xee2aa0815b524c51L);
      Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
      int mode = Cipher.DECRYPT_MODE;
      SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
      byte[] keyBytes = new byte[8];
      keyBytes[0] = (byte) (int) (key >>> 56);
      for (int i = 1; i < 8; i++) {
        keyBytes[i] = (byte) (int) ((key << i * 8) >>> 56);
      } 
      cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
      String[] strings = new String[2];
      int count = 0;
      String data = "";
      int length = data.length();
      int chunkLength = 16;
      int offset = -1;
      while (true) {
        offset++;
        String chunk = data.substring(offset, offset + chunkLength);
        String decoded = decodeUtf8(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
        strings[count++] = decoded;
        if ((offset += chunkLength) >= length) {
          break;
        }
        chunkLength = data.charAt(offset);
      } 
      encryptedStrings = strings;
      stringCache = new String[2];
    } catch (Throwable t) {
      throw rethrow(t);
    } 
  }
  
  public void keyTyped(int keyCode) {
    this.feature.setMode(keyCode);
    this.listening = false;
  }
  
  private static String decodeUtf8(byte[] bytes) {
    int j = 0;
    int length = bytes.length;
    char[] chars = new char[length];
    for (int i = 0; i < length; ) {
      int l;
      if ((l = 0xFF & bytes[i]) < 192) {
        chars[j++] = (char) l;
      } else if (l < 224) {
        char c1 = (char) ((char) (l & 0x1F) << 6);
        i++;
        c1 = (char) (c1 | (char) (bytes[i] & 0x3F));
        chars[j++] = c1;
      } else if (i < length - 2) {
        char c2 = (char) ((char) (l & 0xF) << 12);
        i++;
        c2 = (char) (c2 | (char) (bytes[i] & 0x3F) << 6);
        i++;
        c2 = (char) (c2 | (char) (bytes[i] & 0x3F));
        chars[j++] = c2;
      } 
      i++;
    } 
    return new String(chars, 0, j);
  }
  
  public void render(int mouseX, int mouseY, AspectRatio dim, float x, float y, int index) {
    long key = keySeed ^ (0x52e9e6c9efa85080L ^ 0x52e98b7a9d97ef9dL);
    Feature selected = MenuPanel.getInstance().selectedFeature;
    if (selected == this.feature) {
      if (MenuPanel.drawRect(new Bounds(x - 3.0F, y + 4.0F, x + 10.0F, y + 18.0F), (new Color(5124776)).getRGB()).isHovered(mouseX, mouseY) && 
        Mouse.isButtonDown(0)) {
        MenuPanel.getInstance().selectedFeature = null;
      } 
      List<ChartContext> items = Services.Registry.getInstance().getSettings(this.feature);
      if (!items.isEmpty())
        for (ChartContext value : items) {
          if (value instanceof BoundedValue) {
            BoundedValue slider = (BoundedValue)value;
            int width = 0;
            String label = slider.getLabel();
            String v = (label.substring(0, 1)).toUpperCase() + label.substring(1);
            String title = "" + Math.round(slider.getMaxValue() * 100.0D) / 100.0D;
            double translated = (double) (x + width) - GameClient.unicodeFontRenderer.getStringWidth(v) - GameClient.unicodeFontRenderer.getStringWidth(title) - 4.0D;
            if (translated < x) {
              width = (int) (width + (x - translated + 1.0D));
            } 
            String value2 = slider.getValue().toString();
            int valueEnd = slider.isEnabled() ? value2.length() : value2.indexOf(".") + 2;
            GameClient.unicodeFontRenderer.drawStringUnicode(slider
                .getLabel() + decryptString(17037, 0x6c1f11ae4f6d5df9L ^ 0x54cdcca95dea6e93L ^ key) + value2
                .substring(0, valueEnd) + ")", x, this.rowY, -1);
            double pos = (slider.getValue() - slider.getMinValue()) / (slider
              .getMaxValue() - slider
              .getMinValue());
            DrawHelper.fillRect(x, this.rowY + 12.0F, x + width, this.rowY + 13.5F, -15724528);
            if (pos >= -9990.0D) {
              this.dragging = MenuPanel.drawRect(new Bounds(x, this.rowY + 12.0D, x + width, this.rowY + 14.5D), -15724528).isHovered(mouseX, mouseY) && 
                Mouse.isButtonDown(0);
              MenuPanel.drawRect(new Bounds(x, this.rowY + 12.0D, x + pos * width, this.rowY + 14.5D), -1);
              MenuPanel.drawRect(new Bounds(x + pos * width - 1.0D, this.rowY + 12.0D, x + (
                  Math.min(pos * width, width)), this.rowY + 14.5D), -1);
            } 
            if (this.dragging) {
              double multipiler = slider.getMaxValue() - slider.getMinValue();
              slider.setValue(Double.valueOf(slider.getMinValue() + MathUtil.clamp(((double) mouseX - x) / width, 0.0D, 1.0D) * multipiler));
            } 
          } else if (value instanceof OptionList) {
            OptionList option = (OptionList)value;
            boolean hovered = MenuPanel.drawRect(new Bounds(x, this.rowY + 8, x + 
                  GameClient.unicodeFontRenderer.getStringWidth((String)option
                    .getValue()) + 25.0F, this.rowY + 18), MenuPanel.themeColor.brighter().brighter().getRGB()).isHovered(mouseX, mouseY);
            if (hovered && 
              Mouse.isButtonDown(0)) {
              int i = option.getValues().indexOf(option.getValue()) + 1;
              if (index == -1) {
                option.addIfKnown((String)option.getValues().get(0));
              } else {
                try {
                  option.addIfKnown((String)option.getValues().get(i));
                } catch (Exception localException) {
                  option.addIfKnown((String)option.getValues().get(0));
                } 
              } 
              Mouse.destroy();
              try {
                Mouse.create();
              } catch (LWJGLException localLWJGLException) {
                localLWJGLException.printStackTrace();
              } 
            } 
            GameClient.unicodeFontRenderer.drawStringUnicode((String)option.getValue(), x + 2.0F, this.rowY + 9, -1);
            GameClient.unicodeFontRenderer.drawStringUnicode(">", x + GameClient.unicodeFontRenderer
                .getStringWidth((String)option.getValue()) + 19.0F, this.rowY + 9.5F, -1);
            GameClient.unicodeFontRenderer.drawStringUnicode(option.getLabel(), x, this.rowY, -1);
          } else if (value instanceof ItemGroup) {
            ItemGroup option = (ItemGroup)value;
            boolean hovered = MenuPanel.drawRect(new Bounds(x, this.rowY + 8, x + 
                  GameClient.unicodeFontRenderer.getStringWidth(((Describable2)option
                    .getValue()).getDisplayName()) + 25.0F, this.rowY + 18), MenuPanel.themeColor.brighter().brighter().getRGB()).isHovered(mouseX, mouseY);
            if (hovered && 
              Mouse.isButtonDown(0)) {
              int i = option.getItems().indexOf(option.getValue()) + 1;
              if (index == -1) {
                option.detachAll((String) option.getItems().get(0));
              } else {
                try {
                  option.detachAll((String) option.getItems().get(i));
                } catch (Exception localException1) {
                  option.detachAll((String) option.getItems().get(0));
                } 
              } 
              Mouse.destroy();
              try {
                Mouse.create();
              } catch (LWJGLException localLWJGLException1) {
                localLWJGLException1.printStackTrace();
              } 
            } 
            GameClient.unicodeFontRenderer.drawStringUnicode(((Describable2)option
                .getValue()).getDisplayName(), x + 2.0F, this.rowY + 9, -1);
            GameClient.unicodeFontRenderer.drawStringUnicode(">", x + GameClient.unicodeFontRenderer
                .getStringWidth(((Describable2)option
                .getValue()).getDisplayName()) + 19.0F, this.rowY + 9.5F, -1);
            GameClient.unicodeFontRenderer.drawStringUnicode(option.getLabel(), x, this.rowY, -1);
          } else if (value instanceof TaggedValue2) {
            TaggedValue2 option = (TaggedValue2)value;
            GameClient.unicodeFontRenderer.drawStringUnicode(option.getLabel(), x + 13.0F, this.rowY + 10, -1);
            boolean hovered = MenuPanel.drawRect(new Bounds(x - 2.0F, y + this.rowY - 12.0F, x + 10.0F, y + this.rowY - 2.0F), 
                MenuPanel.themeColor.darker().getRGB()).isHovered(mouseX, mouseY);
            if (hovered && 
              Mouse.isButtonDown(0)) {
              option.setValue(Boolean.valueOf(!((Boolean)option.getValue()).booleanValue()));
              Mouse.destroy();
              try {
                Mouse.create();
              } catch (LWJGLException localLWJGLException2) {
                localLWJGLException2.printStackTrace();
              } 
            } 
            if ((Boolean)option.getValue()) {
              MenuPanel.drawRect(new Bounds(x - 2.0F, y + this.rowY - 12.0F, x + 10.0F, y + this.rowY - 2.0F), -1);
            } 
          } 
          this.rowY += 20;
        }  
      if (MenuPanel.drawRect(new Bounds(x, this.rowY + 12, x + 40.0F, this.rowY + 26), MenuPanel.themeColor.brighter().getRGB()).isHovered(mouseX, mouseY) && 
        Mouse.isButtonDown(0))
        this.listening = true; 
      GameClient.unicodeFontRenderer.drawStringUnicode(decryptString(12806, 0xca26d3889a92c986L ^ 0xdf50533e21f50a66L ^ key), x, this.rowY + 4, -1);
      GameClient.unicodeFontRenderer.drawStringUnicode((this.listening ? ">" : "") + Keyboard.getKeyName(this.feature.getMode()) + (
          this.listening ? "<" : ""), x + (
          this.listening ? 4 : 9), this.rowY + 15, -1);
      GameClient.unicodeFontRenderer.drawStringUnicode("<", x + 1.0F, y + 8.0F, -1);
    } 
    this.rowY = (int)y + 21;
    selected = MenuPanel.getInstance().selectedFeature;
    if (selected != null) {
      return;
    } 
    this.hitBoxes.add(MenuPanel.drawRect(new Bounds(x - 3.0F, y + index - 11.0F, x + 100.0F, y + index + 11.0F), MenuPanel.themeColor.brighter().getRGB()));
    Iterator<Bounds> iterator = this.hitBoxes.iterator();
    while (iterator.hasNext()) {
      Bounds background = iterator.next();
      if (background.isHovered(mouseX, mouseY) && 
        Mouse.isButtonDown(1)) {
        MenuPanel.getInstance().selectedFeature = this.feature;
        Mouse.destroy();
        try {
          Mouse.create();
        } catch (LWJGLException localLWJGLException3) {
          localLWJGLException3.printStackTrace();
        } 
      } 
    } 
    this.hitBoxes.clear();
    GameClient.unicodeFontRenderer.drawStringUnicode(this.feature.getHost().getKey(), x, y + index - 4.0F, -1);
    this.hitBoxes.add(MenuPanel.drawRect(new Bounds(x + 70.0F, y + index - 5.0F, x + 98.0F, y + index + 5.0F), MenuPanel.themeColor.getRGB()));
    if (this.feature.isRegistered()) {
      this.hitBoxes.add(MenuPanel.drawRect(new Bounds(x + 92.0F, y + index - 3.0F, x + 96.0F, y + index + 3.0F), this.feature
            .isRegistered() ? Color.green.darker().getRGB() : Color.red
            .darker().getRGB()));
    } else {
      this.hitBoxes.add(MenuPanel.drawRect(new Bounds(x + 72.0F, y + index - 3.0F, x + 76.0F, y + index + 3.0F), this.feature
            .isRegistered() ? Color.green.darker().getRGB() : Color.red
            .darker().getRGB()));
    } 
    for (Bounds value : this.hitBoxes) {
      if (value.isHovered(mouseX, mouseY) && 
        Mouse.isButtonDown(0)) {
        this.feature.reset();
        Mouse.destroy();
        try {
          Mouse.create();
        } catch (LWJGLException localLWJGLException4) {
          localLWJGLException4.printStackTrace();
        } 
      } 
    } 
    this.hitBoxes.clear();
  }
  
  // Looks up an entry of the string table, decrypting and caching it on first use.
  private static String decryptString(int id, long keyPart) {
    try {
      int i = id ^ (int)(keyPart & (0xf476fa8108e2213fL ^ 0xf476fa8108e25ec0L)) ^ 25101;
      if (stringCache[i] == null) {
        Object[] arr;
        try {
          Long threadId = Long.valueOf(Thread.currentThread().getId());
          arr = (Object[])cipherCache.get(threadId);
          if (arr == null) {
            arr = new Object[3];
            arr[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
            arr[1] = SecretKeyFactory.getInstance("DES");
            arr[2] = new IvParameterSpec(new byte[8]);
            cipherCache.put(threadId, arr);
          } 
        } catch (Exception exception) {
          throw new RuntimeException("", exception);
        } 
        byte[] keyBytes = new byte[8];
        keyBytes[0] = (byte) (int) (keyPart >>> 56);
        for (int index = 1; index < 8; index++) {
          keyBytes[index] = (byte) (int) ((keyPart << index * 8) >>> 56);
        } 
        DESKeySpec keySpec = new DESKeySpec(keyBytes);
        SecretKey key = ((SecretKeyFactory)arr[1]).generateSecret(keySpec);
        ((Cipher)arr[0]).init(Cipher.DECRYPT_MODE, key, (IvParameterSpec)arr[2]);
        byte[] targets = encryptedStrings[i].getBytes("ISO-8859-1");
        stringCache[i] = decodeUtf8(((Cipher)arr[0]).doFinal(targets));
      } 
      return stringCache[i];
    } catch (Throwable t) {
      throw rethrow(t);
    } 
  }
  
  public KeyBindPanel(Feature feature) {
    this.feature = feature;
  }
  
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
