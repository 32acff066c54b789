/*
 * Builds a chat-user screen: the user's name, one text line per mode or subscription badge, and
 * six buttons that each write a prefix string plus the user's display name into the channel's
 * stream key. Every visible text comes from a 28-entry string table. The static initializer
 * decrypts packed DES chunks into encryptedStrings. decodeString then decrypts one entry again on
 * first use, with a per-call key, and caches it in decryptedCache. Each linkedStringN method
 * routes through a lazily built MutableCallSite. The first call links the site through
 * bootstrapSite and bootstrapString, then retargets it to a constant. The static initializer must
 * finish before any linkedStringN call, because decodeString reads both arrays it fills.
 */
package app.strings;

import com.google.common.collect.Lists;

import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import tv.twitch.chat.ChatUserInfo;
import tv.twitch.chat.ChatUserMode;
import tv.twitch.chat.ChatUserSubscription;

public class ChatUserBadges extends Screen {

    /**
     * Class-wide base value, produced by Bootstrap3.create(...).scale(...). Every method XORs it
     * with its own pair of constants to get a local seed, and the string lookups XOR that again.
     * The result serves both as the DES key and as the mask for a table index.
     */
    private static final long seed = Bootstrap3.create(0x18563277cce760f8L ^ 0x61d4f863e7449309L, 0x462b058ebed26817L ^ 0xfbb96874480330feL, MethodHandles.lookup().lookupClass()).scale(0xba1c0ff8a6eb5133L ^ 0xba1c1bfae39c2eecL);
    /**
     * Per-thread crypto objects for decodeString, keyed by Thread.getId(). Each value is a
     * three-element array: Cipher, SecretKeyFactory and IvParameterSpec. A Cipher instance is
     * therefore reused only by the thread that created it.
     */
    private static final Map threadCache = new HashMap<>(13);
    /**
     * Public and mutable, false by default. Every `if (assertionsDisabled) throw null` guard
     * throws a NullPointerException once it is true, so setting it breaks every guarded path,
     * including string decoding.
     */
    public static boolean assertionsDisabled;
    /**
     * Output of the static initializer: 28 entries, each still DES ciphertext held as an
     * ISO-8859-1 string. decodeString decrypts entries one at a time.
     */
    private static final String[] encryptedStrings;
    /**
     * Parallel to encryptedStrings and also 28 long. A slot stays null until decodeString first
     * decrypts that entry, and later calls return the slot directly.
     */
    private static final String[] decryptedCache;
    /**
     * Colour for the admin, staff and turbo badges. Assigned only at the very end of the static
     * initializer, so it is unset if string loading fails earlier.
     */
    private static final ChatFormat adminType;
    /**
     * Holds the user's display name at construction. render reads it back through getKind() as the
     * centred heading.
     */
    private final Node nameBadge;
    /**
     * Badge lines from buildBadges, filled once in the constructor. init measures their widths and
     * render draws them top to bottom.
     */
    private final List badges = Lists.newArrayList();
    /**
     * May be null for badge building. actionPerformed calls setStreamKey on it for layers 0–4.
     */
    private final StreamingClient chatChannel;
    private final ChatUserInfo userInfo;
    private static final ChatFormat bannedType;
    private static final ChatFormat moderatorType;
    /**
     * Left x of the badge column, written by init and read by render. It keeps its previous value
     * (0 before the first init) when init returns early.
     */
    private int badgeX;

    // Decrypts the string table in chunks when the class is loaded.
    static {
        try {
            // Local seed for this block, from the class seed and a constant pair; its eight bytes
            // become the DES key below.
            long seed1 = ChatUserBadges.seed ^ 0xe49b9c832071baeeL ^ 0xe49bd1acb57ff5aeL;

            // CBC with PKCS5 padding: each chunk must be a whole number of 8-byte blocks, or
            // doFinal throws.
            Cipher ciphers = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // The XOR evaluates to 2, which is Cipher.DECRYPT_MODE.
            int opmode = 1086894372 ^ 1086894374;
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            // The shift amount evaluates to 56, so key byte 0 is the top byte of seed1, the same
            // layout decodeString uses.
            keyBytes[888506096 ^ 888506096] = (byte) (int) (seed1 >>> (1874689167 ^ 1874689207));
            int i = 252012162 ^ 252012163;
            while (i < 8) {
                // Shifting left by 8*i and then right by 56 isolates byte i counted from the top.
                // For a seed of 0x0123456789ABCDEF the key bytes come out as 01 23 45 67 89 AB CD
                // EF.
                keyBytes[i] = (byte) (int) (seed1 << i * 8 >>> 56);
                i++;
                if (ChatUserBadges.assertionsDisabled) {
                    throw null;
                }
            }

            // DESKeySpec reads the first 8 bytes of the array, so all eight slots must be filled
            // before this line.
            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey key = factory.generateSecret(spec);
            // A fresh 8-byte IV to match the DES block size; the same IV is used for every chunk.
            IvParameterSpec iv = new IvParameterSpec(new byte[8]);
            ciphers.init(opmode, key, iv);

            // Receives exactly 28 decrypted entries; more chunks than that would overflow the
            // array.
            String[] strings = new String[28];
            int count = 0;
            // Packed input: value holds concatenated ciphertext chunks, and length bounds the walk
            // through it.
            String value = "";
            int length = ""
                    .length();
            // Length of the first chunk; after that, the char just past each chunk gives the next
            // chunk's length.
            int chunkLength = 40;
            int index = -1;
            outer:
            while (true) {
                index++;
                // index starts at -1 and is incremented before use, so the first chunk starts at
                // 0. Later chunks start one past the length char.
                String chunk = value.substring(index, index + chunkLength);
                int pass = -1;
                if (ChatUserBadges.assertionsDisabled) {
                    throw null;
                }
                do {
                    // ISO-8859-1 turns each char 0–255 into exactly one byte, so the string holds
                    // raw ciphertext bytes. decodeBytes turns the plaintext into text, and intern
                    // shares equal strings.
                    String decoded = decodeBytes(ciphers.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                    // pass -1 (the default branch) walks the first packed blob and pass 0 walks
                    // the second. Only pass 0 can finish initialisation.
                    switch (pass) {
                        case 0:
                            strings[count++] = decoded;
                            // Advances past the chunk just stored. If data remains, the char at
                            // the new index is the next length and the loop continues inside this
                            // blob.
                            if ((index += chunkLength) < length) {
                                chunkLength = value.charAt(index);
                                if (ChatUserBadges.assertionsDisabled) {
                                    throw null;
                                }
                                break;
                            }
                            // Publishes the table and sizes the lazy cache to match it at 28. Both
                            // must be set before any decodeString call.
                            encryptedStrings = strings;
                            decryptedCache = new String[28];
                            if (ChatUserBadges.assertionsDisabled) {
                                throw null;
                            }
                            // The colour fields are set after the strings, so a failure while
                            // decrypting leaves them unassigned.
                            moderatorType = ChatFormat.MODERATOR_COLOR;
                            bannedType = ChatFormat.BANNED_COLOR;
                            adminType = ChatFormat.ADMIN_COLOR;
                            break outer;
                        default:
                            strings[count++] = decoded;
                            if ((index += chunkLength) < length) {
                                chunkLength = value.charAt(index);
                                if (ChatUserBadges.assertionsDisabled) {
                                    throw null;
                                }
                                continue outer;
                            }
                            // The first blob is exhausted, so the loop state is reset for the
                            // second blob: a new value, its length, a 40-char first chunk and
                            // index -1.
                            value = "";
                            length = ""
                                    .length();
                            chunkLength = 40;
                            index = -1;
                            break;
                    }
                    // Picks up the first chunk of the second blob and switches to pass 0, which is
                    // where the walk ends.
                    index++;
                    chunk = value.substring(index, index + chunkLength);
                    pass = 0;
                } while (!ChatUserBadges.assertionsDisabled);
                // The do-while exits only when assertionsDisabled is true, and this throw then
                // fails class initialisation.
                throw null;
            }
        } catch (Throwable exception) {
            // Rethrows the original throwable unchanged. Because this is a static initializer, any
            // non-Error reaches the first user of the class wrapped in
            // ExceptionInInitializerError.
            throw rethrow(exception);
        }
    }

    /**
     * Maps one chat mode to a coloured ChatMessage and returns null for any mode not matched here.
     * Admin and staff have a single text; banned, broadcaster and moderator pick among three
     * texts. With no display name the first is used, with withName set the second (no arguments),
     * and otherwise the third. Only the banned and moderator third texts get the name as a format
     * argument.
     */
    public static Node modeBadge(ChatUserMode badgeType, String userDisplayName, boolean withName) {
        // Local seed; each linkedStringN call XORs it with a constant pair to produce that entry's
        // index mask and DES key.
        long seed = ChatUserBadges.seed ^ 0xc8f96f16401c117dL ^ 0xc8f92e19fe07657aL;
        ChatMessage message = null;
        ChatUserMode expected = ChatUserMode.TTV_CHAT_USERMODE_ADMINSTRATOR;
        if (badgeType == expected) {
            if (assertionsDisabled) {
                throw null;
            }
            // The first argument is a masked table index; decodeString unmasks it with the second
            // argument's low 15 bits.
            message = new ChatMessage(linkedString0(-1796946240 ^ -1796938788, 0x33daa76eab731a9L ^ 0x52e68b3514cf3599L ^ seed), new Object[0]);
            message.getStyle().setColor(ChatUserBadges.adminType);
            if (assertionsDisabled) {
                throw null;
            }
            return message;
        }
        // The checks run in a fixed order: admin, banned, broadcaster, moderator, staff. Each
        // match returns at once, so each mode value yields at most one message.
        expected = ChatUserMode.TTV_CHAT_USERMODE_BANNED;
        if (badgeType == expected) {
            if (assertionsDisabled) {
                throw null;
            }
            if (userDisplayName == null) {
                if (assertionsDisabled) {
                    throw null;
                }
                message = new ChatMessage(linkedString1(560021489 ^ 560007381, 0x4a8c4eeba94e6a21L ^ 0x5e0cc6d6fdb4fc2bL ^ seed), new Object[0]);
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (withName) {
                message = new ChatMessage(linkedString2(-236048574 ^ -236034254, 0x9bba86d1517d75abL ^ 0x98aaf0e613c31ce3L ^ seed), new Object[0]);
                if (assertionsDisabled) {
                    throw null;
                }
            } else {
                // The only banned variant that passes userDisplayName into the message arguments.
                message = new ChatMessage(linkedString3(1703589010 ^ 1703596290, 0x528debad4ecfed9dL ^ 0x2cdedcff03d5a93eL ^ seed), new Object[]{
                        userDisplayName
                });
            }
            message.getStyle().setColor(ChatUserBadges.bannedType);
            if (assertionsDisabled) {
                throw null;
            }
            return message;
        }
        expected = ChatUserMode.TTV_CHAT_USERMODE_BROADCASTER;
        if (badgeType == expected) {
            if (assertionsDisabled) {
                throw null;
            }
            if (userDisplayName == null) {
                if (assertionsDisabled) {
                    throw null;
                }
                message = new ChatMessage(linkedString4(1874628166 ^ 1874641665, 0xef447a5a0979209dL ^ 0x856d84de306b4ce4L ^ seed), new Object[0]);
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (withName) {
                message = new ChatMessage(linkedString5(-1757635919 ^ -1757613771, 0x2374ea6f92a1e75L ^ 0x70f20851aa254c0L ^ seed), new Object[0]);
                if (assertionsDisabled) {
                    throw null;
                }
            } else {
                // Unlike banned and moderator, the broadcaster's third text gets no arguments, so
                // the name is not inserted here.
                message = new ChatMessage(linkedString6(449640676 ^ 449611282, 0x1a4b6a9dc1447d01L ^ 0x228e402ac4c1a2ddL ^ seed), new Object[0]);
            }
            // Broadcaster badges share the moderator colour.
            message.getStyle().setColor(ChatUserBadges.moderatorType);
            if (assertionsDisabled) {
                throw null;
            }
            return message;
        }
        expected = ChatUserMode.TTV_CHAT_USERMODE_MODERATOR;
        if (badgeType == expected) {
            if (assertionsDisabled) {
                throw null;
            }
            if (userDisplayName == null) {
                if (assertionsDisabled) {
                    throw null;
                }
                message = new ChatMessage(linkedString7(2118270915 ^ 2118265624, 0x549067cec3b39efdL ^ 0x239f8616ad10ab1bL ^ seed), new Object[0]);
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (withName) {
                message = new ChatMessage(linkedString8(1916978281 ^ 1916978087, 0xb7a9d81909b63661L ^ 0xc6d30d9ca8949094L ^ seed), new Object[0]);
                if (assertionsDisabled) {
                    throw null;
                }
            } else {
                message = new ChatMessage(linkedString9(297481446 ^ 297482406, 0xb131d16d9a387198L ^ 0xc0ba510847005cf0L ^ seed), new Object[]{
                        userDisplayName
                });
            }
            message.getStyle().setColor(ChatUserBadges.moderatorType);
            if (assertionsDisabled) {
                throw null;
            }
            return message;
        }
        expected = ChatUserMode.TTV_CHAT_USERMODE_STAFF;
        if (badgeType == expected) {
            // Staff has no branch on userDisplayName or withName and uses the admin colour.
            message = new ChatMessage(linkedString10(-1639945414 ^ -1639957885, 0x5f320b414686a8b0L ^ 0x5a79c35bdfbad820L ^ seed), new Object[0]);
            message.getStyle().setColor(ChatUserBadges.adminType);
        }
        // Still null when no branch matched, which buildBadges treats as "no badge".
        return message;
    }

    /**
     * Same scheme as modeBadge, for subscriptions. Subscriber has the three texts chosen by null
     * name, withName, or name as an argument, and uses the moderator colour. Turbo has one text in
     * the admin colour, and anything else returns null.
     */
    public static Node subscriptionBadge(ChatUserSubscription subType, String userDisplayName, boolean withName) {
        long seed = ChatUserBadges.seed ^ 0x5b5581ab95e75810L ^ 0x5b55bdbe220cf380L;
        ChatMessage message = null;
        if (subType == ChatUserSubscription.TTV_CHAT_USERSUB_SUBSCRIBER) {
            if (userDisplayName == null) {
                if (assertionsDisabled) {
                    throw null;
                }
                message = new ChatMessage(linkedString16(-928069191 ^ -928062360, 0x8c95b37556165723L ^ 0xca6b1813a7d48452L ^ seed), new Object[0]);
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (withName) {
                message = new ChatMessage(linkedString17(-2045875533 ^ -2045890135, 0xcd560fd8ec42f51bL ^ 0xcb632fa8f47c50a0L ^ seed), new Object[0]);
                if (assertionsDisabled) {
                    throw null;
                }
            } else {
                message = new ChatMessage(linkedString18(1688652260 ^ 1688640076, 0xf7030f89ff451ed5L ^ 0xbf3f116cda7db3d3L ^ seed), new Object[]{
                        userDisplayName
                });
            }
            message.getStyle().setColor(ChatUserBadges.moderatorType);
            if (assertionsDisabled) {
                throw null;
            }
            return message;
        }
        if (subType == ChatUserSubscription.TTV_CHAT_USERSUB_TURBO) {
            message = new ChatMessage(linkedString19(1459197861 ^ 1459213771, 0x3272f753692b6826L ^ 0x12f483e2776854f4L ^ seed), new Object[0]);
            message.getStyle().setColor(ChatUserBadges.adminType);
        }
        return message;
    }

    /**
     * Turns both sets into badge lines for this screen. The display name comes from
     * chatChannel.getStreamKey(), or null with no channel. withName is true only when a channel
     * exists and isAuthenticated() says so. Mode badges come first, then subscription badges, each
     * in its set's iteration order. Both sets must be non-null, and empty sets give an empty list.
     */
    public static List buildBadges(Set modes, Set subscriptions, StreamingClient chatChannel) {
        long seed = ChatUserBadges.seed ^ 0x485df1eb0fb418a1L ^ 0x485dc5914ab5d1c8L;
        String userDisplayName;
        if (chatChannel == null) {
            userDisplayName = null;
            if (assertionsDisabled) {
                throw null;
            }
        } else {
            userDisplayName = chatChannel.getStreamKey();
        }
        boolean withName;
        // The null check comes first, so a null channel gives withName false without calling
        // isAuthenticated().
        if (chatChannel != null && chatChannel.isAuthenticated()) {
            if (assertionsDisabled) {
                throw null;
            }
            withName = true;
            if (assertionsDisabled) {
                throw null;
            }
        } else {
            withName = false;
        }
        List list = Lists.newArrayList();
        for (ChatUserMode badgeType : (Set<ChatUserMode>) modes) {
            Node badge = modeBadge(badgeType, userDisplayName, withName);
            // Modes without a badge are skipped rather than producing an empty line.
            if (badge != null) {
                // Each line starts with a table string, and the coloured badge is appended after
                // it.
                TextMessage textMessage = new TextMessage(linkedString20(152977234 ^ 152979958, 0xadfeea349172fcc1L ^ 0x815e3a3b805e962cL ^ seed));
                textMessage.append(badge);
                list.add(textMessage);
            }
            if (assertionsDisabled) {
                throw null;
            }
        }
        for (ChatUserSubscription subType : (Set<ChatUserSubscription>) subscriptions) {
            Node badge = subscriptionBadge(subType, userDisplayName, withName);
            if (badge != null) {
                // Subscription lines use their own table entry as the leading text, separate from
                // the one used for mode lines.
                TextMessage textMessage2 = new TextMessage(linkedString21(-1128316582 ^ -1128301417, 0x58a6b866a8fb0d6eL ^ 0x7c26bec78c79acfdL ^ seed));
                textMessage2.append(badge);
                list.add(textMessage2);
            }
            if (assertionsDisabled) {
                throw null;
            }
        }
        return list;
    }

    /**
     * userInfo must be non-null because its displayName, modes and subscriptions are read here.
     * The badge list is built once, so later changes to userInfo are not reflected on screen.
     */
    public ChatUserBadges(StreamingClient chatChannel, ChatUserInfo userInfo) {
        this.chatChannel = chatChannel;
        this.userInfo = userInfo;
        this.nameBadge = new TextMessage(userInfo.displayName);
        this.badges.addAll(buildBadges(userInfo.modes, userInfo.subscriptions, chatChannel));
    }

    @Override
    public void init() {
        long seed = ChatUserBadges.seed ^ 0x27f19528443f5c8fL ^ 0x27f1aa67fbd31ee3L;
        // Splits the width into three columns and centres a 130-px button in each. With width 480:
        // componentWidth 160, widthGap 30, and buttons at x 15, 175 and 335.
        int componentWidth = width / 3;
        // When the layout flag is non-zero, the measuring loop below returns after the first
        // badge, before badgeX is assigned.
        boolean passMsg = Flags.layoutFlag() != 0;
        int widthGap = componentWidth - 130;
        // First row, 70 px above the bottom, with ids 1, 0, 2 from left to right. Labels are table
        // strings passed through LocalizationHub.format with no arguments.
        this.elements.add(
                new Element(1, componentWidth * 0 + widthGap / 2, height - 70, 130, 20, LocalizationHub.format(linkedString22(-527717127 ^ -527708905, 0x92e33849fa4c55cdL ^ 0xa7f13aef74e7a372L ^ seed), new Object[0]))
        );
        this.elements.add(
                new Element(0, componentWidth * 1 + widthGap / 2, height - 70, 130, 20, LocalizationHub.format(linkedString23(-331927691 ^ -331921844, 0x12ff6568404e1a0cL ^ 0x444d72e6ab3c6478L ^ seed), new Object[0]))
        );
        this.elements.add(
                new Element(2, componentWidth * 2 + widthGap / 2, height - 70, 130, 20, LocalizationHub.format(linkedString24(1237075289 ^ 1237075811, 0x533d36434a7c8b64L ^ 0x4809a47a215d9e01L ^ seed), new Object[0]))
        );
        // Second row at height-45: the 20-px buttons leave a 5-px gap under the first row. Ids are
        // 5, 3, 4.
        this.elements.add(
                new Element(5, componentWidth * 0 + widthGap / 2, height - 45, 130, 20, LocalizationHub.format(linkedString25(-736247662 ^ -736242552, 0x85808f7b7a2b538cL ^ 0x85190bc2e7f850d9L ^ seed), new Object[0]))
        );
        this.elements.add(
                new Element(3, componentWidth * 1 + widthGap / 2, height - 45, 130, 20, LocalizationHub.format(linkedString26(-1040361529 ^ -1040355252, 0xa2dcabb8e2c81bf0L ^ 0xbb77c287ccf1ab2cL ^ seed), new Object[0]))
        );
        this.elements.add(
                new Element(4, componentWidth * 2 + widthGap / 2, height - 45, 130, 20, LocalizationHub.format(linkedString27(916577032 ^ 916581972, 0x636d029d2a35f496L ^ 0x78f6def36253d684L ^ seed), new Object[0]))
        );

        // Widest badge text, used to center the badge column.
        int widest = 0;
        for (Node textMessage : (List<Node>) badges) {
            // Measures each badge's label with the same font render uses, so the column is centred
            // on its widest line.
            widest = Math.max(widest, fontRenderer.getWidth(textMessage.getLabel()));
            if (passMsg) {
                return;
            }
        }

        // Centres the widest line: with width 480 and widest 100, badgeX is 190. Narrower lines
        // align to the same left edge.
        badgeX = width / 2 - widest / 2;
    }

    @Override
    protected void actionPerformed(Element button) throws IOException {
        long seed = ChatUserBadges.seed ^ 0xd9859863b2b251d3L ^ 0xd985d6826cbd2cb7L;
        if (button.visible) {
            // Each branch uses a different linkedString entry, so the layer value alone picks the
            // prefix.
            if (button.layer == 0) {
                if (assertionsDisabled) {
                    throw null;
                }
                chatChannel.setStreamKey(linkedString11(-632329057 ^ -632343659, 0xfda433e9907368f6L ^ 0xdd12dcbf3be71faaL ^ seed) + userInfo.displayName);
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (button.layer == 3) {
                chatChannel.setStreamKey(linkedString12(247903433 ^ 247900073, 0x9de9f2f9350ce3deL ^ 0xf2ca4dccf087d8f2L ^ seed) + userInfo.displayName);
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (button.layer == 2) {
                chatChannel.setStreamKey(linkedString13(1670083871 ^ 1670060003, 0x8b61200aa593183dL ^ 0xdc50f624dd56528fL ^ seed) + userInfo.displayName);
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (button.layer == 4) {
                chatChannel.setStreamKey(linkedString14(-893018055 ^ -893003113, 0x2a91c3fae7a3925bL ^ 0x7433ad265d8f40a9L ^ seed) + userInfo.displayName);
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (button.layer == 1) {
                chatChannel.setStreamKey(linkedString15(906145953 ^ 906154501, 0x4da16c161c912052L ^ 0x72e6e994d1f66aa7L ^ seed) + userInfo.displayName);
                if (assertionsDisabled) {
                    throw null;
                }
            }
            // Runs after the stream key is set, for every visible button, including layers with no
            // branch above.
            client.displayScreen((Screen) null);
        }
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks) {
        long seed = ChatUserBadges.seed ^ 0xa6064d6c236a196fL ^ 0xa60627e066877d81L;
        // The background is drawn first so that the text and the super.render widgets are drawn
        // over it.
        drawBackground();
        String name = nameBadge.getKind();
        // The heading is centred at y 70 in colour 16777215 (0xFFFFFF, white in RGB).
        drawCenteredString(fontRenderer, name, (float) (width / 2), 70.0F, 16777215);
        // Badge lines start 10 px below the heading and step down by the font's lineHeight, all at
        // the same left x.
        int lineY = 80;
        for (Node badge : (List<Node>) badges) {
            String badgeText = badge.getLabel();
            drawText(fontRenderer, badgeText, badgeX, lineY, 16777215);
            lineY += fontRenderer.lineHeight;
            if (assertionsDisabled) {
                throw null;
            }
        }
        // Called last, so the buttons added in init are drawn on top of the text.
        super.render(mouseX, mouseY, partialTicks);
    }

    /**
     * The first-call target of each string call site. It decrypts the entry, then retargets the
     * same MutableCallSite to a constant handle that ignores the (int, long) arguments. Later
     * calls on that site return the string without calling decodeString. The value is also
     * returned for this first call.
     */
    private static Object bootstrapString(MethodHandles.Lookup caller, MutableCallSite site, String name, Object[] args) {
        // args[0] is the masked index and args[1] (the XOR evaluates to 1) the per-entry seed,
        // both boxed by the collector set up in bootstrapSite.
        String value = decodeString(((Integer) args[0]).intValue(), ((Long) args[1181997922 ^ 1181997923]).longValue());
        MethodHandle constant = MethodHandles.constant(String.class, value);
        Class[] types = new Class[2];
        types[0] = int.class;
        types[1] = long.class;
        // dropArguments makes the constant accept (int, long), matching the site type, so
        // setTarget accepts it.
        site.setTarget(MethodHandles.dropArguments(constant, 0, types));
        return value;
    }

    /**
     * Creates the call site for one string entry. Its initial target is bootstrapString with
     * caller, site and name pre-bound. The site's own two arguments are collected into an
     * Object[], and the types are adapted to the site's (int, long) -> String type. The site has
     * to exist before binding, because bootstrapString needs it in order to retarget itself.
     */
    private static CallSite bootstrapSite(MethodHandles.Lookup caller, String name, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);
        try {
            // asCollector gathers the trailing type.parameterCount() arguments, two for the string
            // sites, into bootstrapString's Object[] parameter.
            MethodHandle handle = bootstrapStringHandle().asCollector(Object[].class, type.parameterCount());
            Object[] leading = new Object[3];
            leading[0] = caller;
            leading[1] = site;
            leading[2] = name;
            // explicitCastArguments boxes int and long to Object on the way in and casts the
            // Object result back to String.
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, leading), type));
        } catch (Exception e) {
            // Wraps any lookup or adaptation failure with the site name and type in the message.
            throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("")
                    .append(type.toString()).toString(), e);
        }
        if (assertionsDisabled) {
            throw null;
        }
        return site;
    }

    // Decrypts one string table entry on first use and caches it.
    private static String decodeString(int index, long seed) {
        try {
            // Unmasks the index with the seed's low 15 bits and a constant. The result must fall
            // in 0–27, the table size, or the array access throws and is rethrown below.
            index ^= (int) (seed & 0x7FFFL) ^ 22944;
            // Decryption happens once per entry; after that the cached string is returned without
            // touching any cipher.
            if (decryptedCache[index] == null) {
                Object[] cipherInfo;
                lookup:
                {
                    try {
                        // The thread id is autoboxed to a Long key, so lookups match by value
                        // across calls from the same thread.
                        Long threadId = Thread.currentThread().getId();
                        cipherInfo = (Object[]) threadCache.get(threadId);
                        if (cipherInfo != null) {
                            break lookup;
                        }
                        cipherInfo = new Object[3];
                        cipherInfo[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cipherInfo[1] = SecretKeyFactory.getInstance("DES");
                        cipherInfo[2] = new IvParameterSpec(new byte[8]);
                        // Stored only after all three objects were created, so a failed
                        // getInstance leaves no partial entry for this thread.
                        threadCache.put(threadId, cipherInfo);
                    } catch (Exception e) {
                        throw new RuntimeException("", e);
                    }
                    if (assertionsDisabled) {
                        throw null;
                    }
                }

                byte[] keyBytes = new byte[8];
                // The key uses the full 64-bit seed, top byte first, in the same byte order as the
                // static initializer.
                keyBytes[0] = (byte) (int) (seed >>> 56);
                int i = 1;
                while (i < 8) {
                    keyBytes[i] = (byte) (int) (seed << i * 8 >>> 56);
                    i++;
                    if (assertionsDisabled) {
                        throw null;
                    }
                }

                // Key material differs per entry because each call site passes a different seed,
                // so the cipher is re-initialised on every cache miss.
                DESKeySpec keySpec = new DESKeySpec(keyBytes);
                SecretKey key = ((SecretKeyFactory) cipherInfo[1]).generateSecret(keySpec);
                ((Cipher) cipherInfo[0]).init(2, key, (IvParameterSpec) cipherInfo[2]);
                // The cipher was just initialised in mode 2, Cipher.DECRYPT_MODE. ISO-8859-1
                // recovers the stored ciphertext bytes one char per byte.
                byte[] decodedBytes = encryptedStrings[index].getBytes("ISO-8859-1");
                decryptedCache[index] = decodeBytes(((Cipher) cipherInfo[0]).doFinal(decodedBytes));
            }

            return decryptedCache[index];
        } catch (Throwable throwable) {
            // Rethrows without wrapping, so checked crypto exceptions reach the caller unchanged.
            throw rethrow(throwable);
        }
    }

    /**
     * Decodes bytes in the one-, two- and three-byte layouts of UTF-8. The output has at most one
     * char per input byte, so an array of inputLength chars is enough, and outputIndex trims it.
     */
    private static String decodeBytes(byte[] inputBytes) {
        int outputIndex = 0;
        int inputLength = inputBytes.length;
        char[] decodedChars = new char[inputLength];

        int i = 0;
        while (i < inputLength) {
            int b = 0xFF & inputBytes[i];

            // Values below 192 become a char directly, so this covers ASCII and also bare
            // 0x80–0xBF bytes.
            if (b < 192) {
                decodedChars[outputIndex++] = (char) b;
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (b < 224) {
                // Two-byte form: five bits from the lead and six from the next byte. For C3 A9:
                // (0x03 << 6) | 0x29 = 0xE9.
                char part1 = (char) ((char) (b & 0x1F) << 6);
                i++;
                char part2 = (char) (inputBytes[i] & 0x3F);
                decodedChars[outputIndex++] = (char) (part1 | part2);
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (i < inputLength - 2) {
                // Four bits from the lead and six from each of the next two bytes. For E2 82 AC:
                // 0x2000 | 0x80 | 0x2C = 0x20AC.
                char part1 = (char) ((char) (b & 0x0F) << 12);
                i++;
                part1 = (char) (part1 | (char) (inputBytes[i] & 0x3F) << 6);
                i++;
                char part2 = (char) (inputBytes[i] & 0x3F);
                decodedChars[outputIndex++] = (char) (part1 | part2);
            }
            // Moves past the last byte consumed, whichever branch ran.
            i++;
            if (assertionsDisabled) {
                throw null;
            }
        }

        return new String(decodedChars, 0, outputIndex);
    }

    /**
     * Remembers, per numbered slot, the outcome of linking a call site or method handle: either
     * the value or the LinkageError raised. A failure is therefore replayed on every later call
     * instead of being retried.
     */
    private static final class CallSiteLinkage {
        /**
         * 30 slots. linkedString0 uses 0, bootstrapSiteHandle 1, linkedString1–15 use 2–16,
         * bootstrapStringHandle 17, and linkedString16–27 use 18–29. Each slot must belong to a
         * single method.
         */
        static final AtomicReferenceArray cells = new AtomicReferenceArray(30);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet keeps only the first outcome stored. A thread that loses the race gets
            // the winner's entry from the read that follows, so all callers see the same object.
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return (CallSiteLinkage) cells.get(cell);
        }

        /**
         * Throws the cached LinkageError when there is one, so a slot that failed to link fails
         * the same way each time.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Runs a bootstrap handle with (lookup, name, type). It requires a CallSite whose target
         * type equals args[2], the requested MethodType. Errors pass through unchanged; any other
         * throwable becomes a BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }

                CallSite site = (CallSite) result;
                if (!site.getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }

                return result;
            } catch (Error chosen) {
                throw chosen;
            } catch (Throwable fallback) {
                throw new BootstrapMethodError(fallback);
            }
        }

        /**
         * Checks that the handle takes at least two parameters with a Lookup first, then calls it.
         * The result goes through an identity handle of class args[2], and invoke's conversion
         * rejects a value of the wrong class. Errors pass through; other throwables become a
         * BootstrapMethodError.
         */
        static Object constant(MethodHandle shim, Object... args) {
            try {
                if (shim.type().parameterCount() < 2 || shim.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }

                return MethodHandles.identity((Class) args[2]).invoke(shim.invokeWithArguments(args));
            } catch (Error chosen) {
                throw chosen;
            } catch (Throwable fallback) {
                throw new BootstrapMethodError(fallback);
            }
        }

        /**
         * Converts a reflective lookup failure into the matching LinkageError. A cause that is
         * already a LinkageError is returned as is. The later instanceof checks override the
         * default. For example, NoSuchMethodException("m") with no cause yields
         * NoSuchMethodError("m") with that exception as its cause.
         */
        static LinkageError failure(ReflectiveOperationException err) {
            if (err.getCause() instanceof LinkageError) {
                return (LinkageError) err.getCause();
            }

            LinkageError chosen = new IncompatibleClassChangeError(err.getMessage());
            if (err instanceof IllegalAccessException) {
                chosen = new IllegalAccessError(err.getMessage());
            }
            if (err instanceof NoSuchMethodException) {
                chosen = new NoSuchMethodError(err.getMessage());
            }
            if (err instanceof NoSuchFieldException) {
                chosen = new NoSuchFieldError(err.getMessage());
            }

            // Uses the exception itself as the cause when it has none, so the chain always reaches
            // the original failure.
            chosen.initCause(err.getCause() == null ? err : err.getCause());
            return chosen;
        }

        /**
         * Rethrows any throwable, checked or not, without wrapping. The declared return type only
         * lets callers write `throw pass(e)` so that the compiler sees the path end; it never
         * returns.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * Same rethrow as CallSiteLinkage.pass, for the static initializer and decodeString.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    /**
     * Admin badge text for modeBadge. The first call links slot 0's call site, and each later call
     * invokes its target, which becomes a constant after bootstrapString runs. invokeExact needs
     * the exact (int, long) -> String shape, so changing these parameter or return types would
     * throw WrongMethodTypeException.
     */
    private static String linkedString0(int arg0, long arg1) {
        CallSiteLinkage linked = (CallSiteLinkage) CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                // A linking failure is cached in slot 0 and then thrown by get() below, on this
                // call and on every later one.
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable fault) {
            throw CallSiteLinkage.pass(fault);
        }
    }

    /**
     * Resolves the site-building bootstrap handle once, via findStatic on this class with
     * bootstrapSiteType(). Reflective failures become a LinkageError through failure and are
     * cached in slot 1.
     */
    private static MethodHandle bootstrapSiteHandle() {
        CallSiteLinkage linked = (CallSiteLinkage) CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(ChatUserBadges.class, "", bootstrapSiteType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * (Lookup, String, MethodType) -> CallSite, the shape CallSiteLinkage.site invokes with its
     * three arguments.
     */
    private static MethodType bootstrapSiteType() {
        Class[] argc3 = new Class[3];
        argc3[0] = MethodHandles.Lookup.class;
        argc3[1] = String.class;
        argc3[2] = MethodType.class;
        return MethodType.methodType(CallSite.class, argc3);
    }

    /**
     * The type of every string call site: the masked index and the per-entry seed in, the decoded
     * string out.
     */
    private static MethodType stringSiteType() {
        Class[] argc3 = new Class[2];
        argc3[0] = int.class;
        argc3[1] = long.class;
        return MethodType.methodType(String.class, argc3);
    }

    /**
     * Banned text when there is no display name (slot 2).
     */
    private static String linkedString1(int arg0, long arg1) {
        CallSiteLinkage linked = (CallSiteLinkage) CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable fault) {
            throw CallSiteLinkage.pass(fault);
        }
    }

    /**
     * Banned text used when withName is true (slot 3).
     */
    private static String linkedString2(int arg0, long arg1) {
        CallSiteLinkage linked = (CallSiteLinkage) CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Banned text that takes the display name as its format argument (slot 4).
     */
    private static String linkedString3(int arg0, long arg1) {
        CallSiteLinkage linked = (CallSiteLinkage) CallSiteLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable fault) {
            throw CallSiteLinkage.pass(fault);
        }
    }

    /**
     * Broadcaster text when there is no display name (slot 5).
     */
    private static String linkedString4(int arg0, long arg1) {
        CallSiteLinkage linked = (CallSiteLinkage) CallSiteLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable fault) {
            throw CallSiteLinkage.pass(fault);
        }
    }

    /**
     * Broadcaster text used when withName is true (slot 6).
     */
    private static String linkedString5(int arg0, long arg1) {
        CallSiteLinkage linked = (CallSiteLinkage) CallSiteLinkage.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable fault) {
            throw CallSiteLinkage.pass(fault);
        }
    }

    /**
     * Broadcaster text for the remaining case; modeBadge passes it no arguments (slot 7).
     */
    private static String linkedString6(int arg0, long arg1) {
        CallSiteLinkage linked = (CallSiteLinkage) CallSiteLinkage.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Moderator text when there is no display name (slot 8).
     */
    private static String linkedString7(int arg0, long arg1) {
        CallSiteLinkage linked = (CallSiteLinkage) CallSiteLinkage.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable fault) {
            throw CallSiteLinkage.pass(fault);
        }
    }

    /**
     * Moderator text used when withName is true (slot 9).
     */
    private static String linkedString8(int arg0, long arg1) {
        CallSiteLinkage linked = (CallSiteLinkage) CallSiteLinkage.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Moderator text that takes the display name as its format argument (slot 10).
     */
    private static String linkedString9(int arg0, long arg1) {
        CallSiteLinkage linked = (CallSiteLinkage) CallSiteLinkage.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(10, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Staff badge text (slot 11).
     */
    private static String linkedString10(int arg0, long arg1) {
        CallSiteLinkage linked = (CallSiteLinkage) CallSiteLinkage.cells.get(11);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(11, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable fault) {
            throw CallSiteLinkage.pass(fault);
        }
    }

    /**
     * Stream-key prefix for button layer 0 in actionPerformed (slot 12).
     */
    private static String linkedString11(int arg0, long arg1) {
        CallSiteLinkage linked = (CallSiteLinkage) CallSiteLinkage.cells.get(12);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(12, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable fault) {
            throw CallSiteLinkage.pass(fault);
        }
    }

    /**
     * Stream-key prefix for button layer 3 (slot 13).
     */
    private static String linkedString12(int arg0, long arg1) {
        CallSiteLinkage linked = (CallSiteLinkage) CallSiteLinkage.cells.get(13);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(13, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Stream-key prefix for button layer 2 (slot 14).
     */
    private static String linkedString13(int arg0, long arg1) {
        CallSiteLinkage linked = (CallSiteLinkage) CallSiteLinkage.cells.get(14);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(14, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Stream-key prefix for button layer 4 (slot 15).
     */
    private static String linkedString14(int arg0, long arg1) {
        CallSiteLinkage linked = (CallSiteLinkage) CallSiteLinkage.cells.get(15);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(15, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Stream-key prefix for button layer 1 (slot 16).
     */
    private static String linkedString15(int arg0, long arg1) {
        CallSiteLinkage linked = (CallSiteLinkage) CallSiteLinkage.cells.get(16);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(16, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(16, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Resolves bootstrapString's handle once, via findStatic with bootstrapStringType(), cached in
     * slot 17. bootstrapSite needs it before it can bind any site.
     */
    private static MethodHandle bootstrapStringHandle() {
        CallSiteLinkage linked = (CallSiteLinkage) CallSiteLinkage.cells.get(17);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(17, MethodHandles.lookup().findStatic(ChatUserBadges.class, "", bootstrapStringType()), null);
            } catch (ReflectiveOperationException chosen) {
                linked = CallSiteLinkage.keep(17, null, CallSiteLinkage.failure(chosen));
            } catch (LinkageError chosen) {
                linked = CallSiteLinkage.keep(17, null, chosen);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * (Lookup, MutableCallSite, String, Object[]) -> Object. The trailing Object[] is what lets
     * bootstrapSite use asCollector on it.
     */
    private static MethodType bootstrapStringType() {
        Class[] argc4 = new Class[4];
        argc4[0] = MethodHandles.Lookup.class;
        argc4[1] = MutableCallSite.class;
        argc4[2] = String.class;
        argc4[3] = Object[].class;
        return MethodType.methodType(Object.class, argc4);
    }

    /**
     * Subscriber text when there is no display name (slot 18).
     */
    private static String linkedString16(int arg0, long arg1) {
        CallSiteLinkage linked = (CallSiteLinkage) CallSiteLinkage.cells.get(18);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(18, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(18, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable fault) {
            throw CallSiteLinkage.pass(fault);
        }
    }

    /**
     * Subscriber text used when withName is true (slot 19).
     */
    private static String linkedString17(int arg0, long arg1) {
        CallSiteLinkage linked = (CallSiteLinkage) CallSiteLinkage.cells.get(19);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(19, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(19, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable fault) {
            throw CallSiteLinkage.pass(fault);
        }
    }

    /**
     * Subscriber text that takes the display name as its format argument (slot 20).
     */
    private static String linkedString18(int arg0, long arg1) {
        CallSiteLinkage linked = (CallSiteLinkage) CallSiteLinkage.cells.get(20);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(20, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(20, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable fault) {
            throw CallSiteLinkage.pass(fault);
        }
    }

    /**
     * Turbo badge text (slot 21).
     */
    private static String linkedString19(int arg0, long arg1) {
        CallSiteLinkage linked = (CallSiteLinkage) CallSiteLinkage.cells.get(21);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(21, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(21, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Leading text of each mode-badge line in buildBadges (slot 22).
     */
    private static String linkedString20(int arg0, long arg1) {
        CallSiteLinkage linked = (CallSiteLinkage) CallSiteLinkage.cells.get(22);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(22, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(22, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable fault) {
            throw CallSiteLinkage.pass(fault);
        }
    }

    /**
     * Leading text of each subscription-badge line (slot 23).
     */
    private static String linkedString21(int arg0, long arg1) {
        CallSiteLinkage linked = (CallSiteLinkage) CallSiteLinkage.cells.get(23);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(23, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(23, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable fault) {
            throw CallSiteLinkage.pass(fault);
        }
    }

    /**
     * Label of the first-row left button, id 1, in init (slot 24).
     */
    private static String linkedString22(int arg0, long arg1) {
        CallSiteLinkage linked = (CallSiteLinkage) CallSiteLinkage.cells.get(24);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(24, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(24, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable fault) {
            throw CallSiteLinkage.pass(fault);
        }
    }

    /**
     * Label of the first-row middle button, id 0 (slot 25).
     */
    private static String linkedString23(int arg0, long arg1) {
        CallSiteLinkage linked = (CallSiteLinkage) CallSiteLinkage.cells.get(25);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(25, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(25, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable fault) {
            throw CallSiteLinkage.pass(fault);
        }
    }

    /**
     * Label of the first-row right button, id 2 (slot 26).
     */
    private static String linkedString24(int arg0, long arg1) {
        CallSiteLinkage linked = (CallSiteLinkage) CallSiteLinkage.cells.get(26);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(26, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(26, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable fault) {
            throw CallSiteLinkage.pass(fault);
        }
    }

    /**
     * Label of the second-row left button, id 5 (slot 27).
     */
    private static String linkedString25(int arg0, long arg1) {
        CallSiteLinkage linked = (CallSiteLinkage) CallSiteLinkage.cells.get(27);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(27, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(27, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable fault) {
            throw CallSiteLinkage.pass(fault);
        }
    }

    /**
     * Label of the second-row middle button, id 3 (slot 28).
     */
    private static String linkedString26(int arg0, long arg1) {
        CallSiteLinkage linked = (CallSiteLinkage) CallSiteLinkage.cells.get(28);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(28, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(28, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable fault) {
            throw CallSiteLinkage.pass(fault);
        }
    }

    /**
     * Label of the second-row right button, id 4, in the last of the 30 slots (slot 29).
     */
    private static String linkedString27(int arg0, long arg1) {
        CallSiteLinkage linked = (CallSiteLinkage) CallSiteLinkage.cells.get(29);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(29, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(29, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable fault) {
            throw CallSiteLinkage.pass(fault);
        }
    }
}
