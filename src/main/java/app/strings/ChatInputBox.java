/*
 * A chat screen with one extra button whose label is decrypted once at class load with DES/CBC and
 * then localized. keyTyped branches on Flags.primary(). In mode 0, Escape queues a SlotTag CLOSED
 * packet, Enter sends the trimmed line and clears the field, and other keys go to the superclass.
 * In any other mode every key except Escape goes to the superclass. The button (id 1) sends the
 * same CLOSED packet as Escape.
 */
package app.strings;

import java.io.IOException;
import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ChatInputBox extends ChatScreen {
    private static final String decodedLabel;
    private static final long cipherKey = Bootstrap3.of(0x6c0f4b2271228a9bL ^ 0x72fe07b3e15a4995L,
            0x456c123091cb4f57L ^ 0x79b6d4334905136L, MethodHandles.lookup().lookupClass())
            .derive(0xd9af4fc2a7c35695L ^ 0xd9aff388b9522b6aL);
    public static boolean guard;

    // Decrypts the button label with a DES key derived from the class key.
    static {
        try {
            // The derived long is split big-endian into the eight DES key bytes: byte i is bits
            // 63-8i down to 56-8i, so 0x0102030405060708L gives {1,2,3,4,5,6,7,8}.
            long key = cipherKey ^ (0x244660c73a621516L ^ 0x244678ba219b0900L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
                if (guard) {
                    throw null;
                }
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            if (guard) {
                throw null;
            }
            // The plaintext is read back by bytesToString, not by a charset decoder, and interned
            // so equal labels share one instance.
            String label = bytesToString(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
            if (guard) {
                throw null;
            }
            decodedLabel = label;
            if (guard) {
                throw null;
            }
        } catch (Throwable ex) {
            // Writing throw rethrow(ex) makes the compiler treat the block as ending abruptly, so
            // the final decodedLabel counts as definitely assigned.
            throw rethrow(ex);
        }
    }

    @Override
    public void initGui() {
        super.initGui();
        // Button id 1 is centred (200 wide, left edge 100 left of centre) and sits 40 px above the
        // bottom; actionPerformed matches it by layer 1.
        buttonList.add(new Element(1, width / 2 - 100, height - 40, LocalizationHub.format(decodedLabel, new Object[0])));
    }

    @Override
    protected void keyTyped(char typedChar, int keyCode) throws IOException {
        // The mode is read once per key, so the send and clear steps below use the same branch as
        // the key handling above.
        int mode = Flags.primary();
        if (mode == 0) {
            // Escape closes the chat
            if (keyCode == 1) {
                if (guard) {
                    throw null;
                }
                postChangeNotice();
                return;
            }
            if (guard) {
                throw null;
            }
            // Enter and keypad Enter submit the line
            if (keyCode != 28 && keyCode != 156) {
                super.keyTyped(typedChar, keyCode);
                return;
            }
        } else if (keyCode != 1) {
            super.keyTyped(typedChar, keyCode);
            if (guard) {
                throw null;
            }
        }
        // Reached only for Enter in mode 0, or for any key in other modes; the trimmed text is
        // sent only in mode 0.
        String message = textField.getText().trim();
        if (mode == 0) {
            if (!message.isEmpty()) {
                if (guard) {
                    throw null;
                }
                client.player.sendChatMessage(message);
                if (guard) {
                    throw null;
                }
            }
            textField.setText("");
        }
        // Runs after every key that reaches here, including each non-Escape key in nonzero modes.
        client.gui.getHistory().resetScroll();
    }


    /**
     * Decodes one- to three-byte UTF-8-style sequences; bytes below 192 are copied as they are,
     * and a three-byte lead with fewer than two bytes after it is dropped. Example: C3 A9 gives
     * ((0xC3&31)<<6)|(0xA9&63) = 192+41 = 233.
     */
    private static String bytesToString(byte[] data) {
        char[] out = new char[data.length];
        int length = 0;
        for (int i = 0; i < out.length; ++i) {
            int c = data[i] & 255;
            if (c < 192) {
                out[length++] = (char) c;
                if (guard) {
                    throw null;
                }
            }
            else if (c < 224) {
                out[length++] = (char) (((c & 31) << 6) | (data[++i] & 63));
                if (guard) {
                    throw null;
                }
            }
            else if (i < out.length - 2) {
                out[length++] = (char) (((c & 15) << 12) | (data[++i] & 63) << 6 | (data[++i] & 63));
            }
            if (guard) {
                throw null;
            }
        }
        // length counts decoded chars, which can be fewer than the bytes, so only that prefix of
        // out is used.
        return new String(out, 0, length);
    }

    @Override
    protected void actionPerformed(Element entry) throws IOException {
        if (entry.layer == 1) {
            postChangeNotice();
            if (guard) {
                throw null;
            }
            return;
        }
        super.actionPerformed(entry);
    }

    private void postChangeNotice() {
        // Shared by Escape and the id-1 button so that both exits queue the same CLOSED notice for
        // the player.
        client.player.sendQueue.addToSendQueue(new SlotTag(client.player, SlotTag.Kind.CLOSED));
    }

    // Rethrows any throwable unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
