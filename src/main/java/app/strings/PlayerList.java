/*
 * Draws a multi-column overlay listing connected players, each with a head icon, a display name,
 * an optional objective score and a latency icon, plus optional wrapped header and footer text.
 * drawSidebar drives everything: it sorts the players with SCORE_ORDER, measures names and scores,
 * works out columns and widths, and then calls getDisplayName, drawScoreLine and drawScores for
 * each slot. setShown records when the list was opened, and drawScoreLine compares that time with
 * a tick stored on each entry to decide when to restart its heart animation. Text literals come
 * from a DES-encrypted table through mutable call sites that decrypt an entry on first use and
 * then rebind to a constant.
 */
package app.strings;

import com.google.common.collect.Ordering;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * The rectangle and textured-quad helpers and the zLevel depth used below are inherited from
 * ChatBase, since this class declares none of them.
 */
public class PlayerList extends ChatBase
{
    public static boolean assertionsDisabled;
    /**
     * Built from ScoreComparator in the static initializer, so it exists before any drawSidebar
     * call; sortedCopy gives a new list and leaves the connection's player collection unsorted.
     */
    public static final Ordering SCORE_ORDER;
    /**
     * Lazily filled cache parallel to encryptedStrings; a null slot means decryptString has not
     * yet produced that entry.
     */
    private static final String[] decryptedStrings;
    /**
     * Every method that handles text XORs this with its own constant to get a local key, and the
     * static initializer derives the table key from it the same way.
     */
    private static final long serialKey = Bootstrap3.create(0xa1cb5bd9d6020463L ^ 0x43da0c3b9af1e17cL, 0xb12ce5bba4c96e86L ^ 0xa5a4a844a89c2d25L, MethodHandles.lookup().lookupClass()).scale(0xdeb8bd8fdcb92bafL ^ 0xdeb88e4ffbf7077bL);
    /**
     * Maps a thread id to an array holding that thread's Cipher, SecretKeyFactory and IV, so each
     * thread initialises and reuses its own Cipher instead of sharing one.
     */
    private static final Map cipherCache = new HashMap((int)((long)210309269 ^ 210309272));
    /**
     * Holds the output of the static initializer's first decryption pass; decryptString runs a
     * second DES pass over an entry, keyed by the caller's salt.
     */
    private static final String[] encryptedStrings;
    /**
     * Source of the font renderer, texture manager, connection, world and net handler used while
     * drawing.
     */
    private final GameClient minecraft;
    /**
     * Supplies the HUD update counter that drawScoreLine uses for blink deadlines.
     */
    private final InGameHud drawContext;
    /**
     * Label wrapped and drawn above the grid; null leaves the header out.
     */
    private Node objective;
    /**
     * Label wrapped and drawn below the grid; null makes drawSidebar return right after the
     * entries.
     */
    private Node secondaryObjective;
    /**
     * Previous visibility, kept so that setShown can detect the moment the list opens.
     */
    private boolean shown;
    /**
     * Time of the latest opening; drawScoreLine stamps it on each entry, so a mismatch means the
     * entry was last drawn during an earlier opening.
     */
    private long shownSince;
    
    static {
        try {
            // Table key for the first pass, derived from serialKey like every other per-method
            // key.
            final long key = serialKey ^ (0xa2f7e6e0a7be8ca7L ^ 0xa2f7dd9c000923c6L);
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final int mode = (int)((long)-1537270593 ^ -1537270595);
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // Holds the key bytes for DESKeySpec, which reads the first eight bytes of its array
            // as the key.
            final byte[] keyBytes = new byte[(int)((long)1858826265 ^ 1858826257)];
            // The first byte takes the top slice of the long; the loop below fills each later byte
            // from a slice shifted left by its position, so all key bytes come from the one long.
            keyBytes[(int)((long)-1765473045 ^ -1765473045)] = (byte)(int)(key >>> (int)((long)337514729 ^ 337514705));
            int i = (int)((long)681321759 ^ 681321758);
            while (i < (int)((long)1716834850 ^ 1716834858)) {
                keyBytes[i] = (byte)(int)(key << i * (int)((long)354557700 ^ 354557708) >>> (int)((long)-1020087440 ^ -1020087480));
                ++i;
                if (assertionsDisabled) {
                    throw null;
                }
            }
            // Each entry is decrypted on its own with doFinal, so the cipher is set up once here
            // and reused for every entry in the loop.
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[(int)((long)-1831005969 ^ -1831005977)]));
            final String[] strings = new String[(int)((long)-892833862 ^ -892833864)];
            int count = (int)((long)960540695 ^ 960540695);
            final String packed = "";
            final int length = "".length();
            int chunk = (int)((long)425821410 ^ 425821426);
            int offset = (int)((long)1817542825 ^ -1817542826);
            // Each encrypted entry is preceded by its length
            while (true) {
                // Steps over the length character before the entry is sliced out.
                ++offset;
                final String part = packed.substring(offset, offset + chunk);
                final int marker = (int)((long)-510490251 ^ 510490250);
                if (assertionsDisabled) {
                    throw null;
                }
                // ISO-8859-1 maps each char back to the single byte it came from, which gives the
                // raw ciphertext; the plaintext bytes are turned into text by decodeChars and
                // interned.
                final String decoded = decodeChars(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
                if (assertionsDisabled) {
                    throw null;
                }
                strings[count++] = decoded;
                // Moves the offset past the entry just read and stops once it reaches the end of
                // the packed data.
                if ((offset += chunk) >= length) {
                    break;
                }
                // The char at the new offset is the next entry's length; the offset is advanced
                // past it at the top of the loop.
                chunk = packed.charAt(offset);
                if (assertionsDisabled) {
                    throw null;
                }
            }
            encryptedStrings = strings;
            // The decrypted cache starts with every slot null, and decryptString fills slots on
            // demand.
            decryptedStrings = new String[(int)((long)267144287 ^ 267144285)];
            if (assertionsDisabled) {
                throw null;
            }
            SCORE_ORDER = Ordering.from(new ScoreComparator());
        }
        catch (Throwable thrown) {
            // rethrow lets checked cipher exceptions leave without being declared; as with any
            // non-Error thrown from a static initializer, the JVM reports it as
            // ExceptionInInitializerError.
            throw rethrow(thrown);
        }
    }
    
    /**
     * First target of each call site built by bootstrap: it receives the site's int id and long
     * salt collected into arguments, decrypts the string once and rebinds the site.
     */
    private static Object linkString(final MethodHandles.Lookup lookup, final MutableCallSite site, final String name, final Object[] arguments) {
        final String value = decryptString(((Integer)arguments[(int)((long)-930356796 ^ -930356796)]).intValue(), ((Long)arguments[(int)((long)2049335402 ^ 2049335403)]).longValue());
        final MethodHandle handle = MethodHandles.constant(String.class, value);
        // The dropped types must match the site's (int, long) parameters, or the constant handle
        // would not fit the site's type and setTarget would fail.
        final Class[] dropped = new Class[(int)((long)1708670824 ^ 1708670826)];
        dropped[(int)((long)-262845409 ^ -262845409)] = int.class;
        dropped[(int)((long)-223918930 ^ -223918929)] = long.class;
        // Later calls of the site return the decrypted value directly
        site.setTarget(MethodHandles.dropArguments(handle, (int)((long)1988160825 ^ 1988160825), dropped));
        // The first call gets the value straight from here, before the new target takes over.
        return value;
    }
    
    /**
     * Only stores collaborators; objectives and visibility are set later through the setters.
     */
    public PlayerList(final GameClient minecraftIn, final InGameHud drawContextIn) {
        this.minecraft = minecraftIn;
        this.drawContext = drawContextIn;
    }
    
    /**
     * A null argument turns the header off on the next drawSidebar call.
     */
    public void setObjective(final Node params) {
        this.objective = params;
    }
    
    /**
     * A null argument turns the footer off on the next drawSidebar call.
     */
    public void setSecondaryObjective(final Node params) {
        this.secondaryObjective = params;
    }
    
    /**
     * Returns its argument unchanged, so the catch blocks' throw passThrough(ex) rethrows the same
     * PayloadException.
     */
    private static PayloadException passThrough(final PayloadException ex) {
        return ex;
    }
    
    /**
     * Draws one player's score between xStart and xEnd at row y: score is the name passed to
     * getOrCreateLink, and loadedClass carries that player's remembered value, height, tick,
     * deadline and update time for the heart animation.
     */
    private void drawScoreLine(final ProgressEntry progress, final int y, final String score, final int xStart, final int xEnd, final PlayerInfoEntry loadedClass) {
        final long key = serialKey ^ (0xbec89628d396529cL ^ 0xbec88165a9077528L);
        // Looks up the current points for this name under the given objective through its owner.
        final int score2 = progress.getOwner().getOrCreateLink(score, progress).getCriterion();
        try {
            // Heart-style objectives return inside this block; every other kind falls through to
            // the right-aligned number at the end of the method.
            if (progress.getKind() == DisplayMode2.HEARTS) {
                this.minecraft.getTextureManager().bindTexture(ScrollList2.slotTexture);
                // Changes are only animated when the entry was already drawn during the current
                // opening; otherwise the reset below takes over.
                if (this.shownSince == loadedClass.getTick()) {
                    if (assertionsDisabled) {
                        throw null;
                    }
                    // A score below the stored value starts a blink window that ends a fixed
                    // number of HUD ticks after the current update counter.
                    if (score2 < loadedClass.getMax()) {
                        if (assertionsDisabled) {
                            throw null;
                        }
                        loadedClass.markUpdated(GameClient.currentTime());
                        loadedClass.setDelay((long)(this.drawContext.getUpdateCounter() + (int)((long)860891490 ^ 860891510)));
                        if (assertionsDisabled) {
                            throw null;
                        }
                    }
                    else if (score2 > loadedClass.getMax()) {
                        loadedClass.markUpdated(GameClient.currentTime());
                        loadedClass.setDelay((long)(this.drawContext.getUpdateCounter() + (int)((long)971400030 ^ 971400020)));
                        if (assertionsDisabled) {
                            throw null;
                        }
                    }
                }
                // The shown value is reset when it is stale or stems from an earlier opening of the list
                refresh: {
                    // The remembered height is kept only while the last update is within a time
                    // threshold and the tick matches; otherwise both value and height jump to the
                    // current score.
                    if (GameClient.currentTime() - loadedClass.getLastUpdate() <= (0x74a106daab970fc5L ^ 0x74a106daab970c2dL)) {
                        if (this.shownSince == loadedClass.getTick()) {
                            break refresh;
                        }
                        if (assertionsDisabled) {
                            throw null;
                        }
                    }
                    loadedClass.setValue(score2);
                    loadedClass.setHeight(score2);
                    loadedClass.markUpdated(GameClient.currentTime());
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                // Stamping the opening time here is what makes the tick check above pass on later
                // frames of the same opening.
                loadedClass.setTick(this.shownSince);
                loadedClass.setValue(score2);
                // Icons cover two points each and take the larger of current and remembered
                // values, so a falling score keeps its old icons during the blink; for example
                // score 7 with height 5 gives ceil(3.5) = 4 filled slots.
                final int hearts = MathHelper.ceil(Math.max(score2, loadedClass.getHeight()) / 2.0F);
                // Number of slots including empty containers; it never drops below the fixed
                // minimum given as the last argument to Math.max.
                final int maxHearts = Math.max(MathHelper.ceil((float)(score2 / (int)((long)809431911 ^ 809431909))), Math.max(MathHelper.ceil((float)(loadedClass.getHeight() / (int)((long)-966250418 ^ -966250420))), (int)((long)-964205590 ^ -964205600)));
                final boolean blink;
                // Blinking lasts only while the deadline is ahead of the update counter; the
                // remaining ticks are divided into steps and the remainder of that step count
                // picks alternating frames.
                if (loadedClass.getDeadline() > this.drawContext.getUpdateCounter() && (loadedClass.getDeadline() - this.drawContext.getUpdateCounter()) / (0x3a1d394f9b90cb99L ^ 0x3a1d394f9b90cb9aL) % (0xcd1c44ce1feb7ea6L ^ 0xcd1c44ce1feb7ea4L) == (0x52cc6ca31a14515aL ^ 0x52cc6ca31a14515bL)) {
                    if (assertionsDisabled) {
                        throw null;
                    }
                    blink = true;
                }
                else {
                    blink = false;
                }
                // When both score and height are zero or less nothing is drawn, not even empty
                // containers.
                if (hearts > 0) {
                    // Spacing spreads the slots over the column minus a margin, capped at 9
                    // pixels; for example 45 free pixels over 10 slots gives 4.5.
                    final float spacing = Math.min((float)(xEnd - xStart - (int)((long)1042338199 ^ 1042338195)) / maxHearts, 9.0F);
                    // At 3 pixels or less the icons would overlap too much, so the else branch
                    // writes the value as text.
                    if (spacing > 3.0F) {
                        // Slots from hearts up to maxHearts only get an empty container, with a
                        // different texture column while blinking.
                        for (int i = hearts; i < maxHearts; ++i) {
                            final int u;
                            if (blink) {
                                if (assertionsDisabled) {
                                    throw null;
                                }
                                u = (int)((long)2013322680 ^ 2013322657);
                            }
                            else {
                                u = (int)((long)-1186675041 ^ -1186675057);
                            }
                            this.drawTexturedModalRect(xStart + i * spacing, (float)y, u, (int)((long)159459937 ^ 159459937), (int)((long)-1173930976 ^ -1173930967), (int)((long)-1237494382 ^ -1237494373));
                            if (assertionsDisabled) {
                                throw null;
                            }
                        }
                        // Filled slots are drawn in layers: container, then during a blink the
                        // remembered height, then the current score on top.
                        for (int i = (int)((long)259023478 ^ 259023478); i < hearts; ++i) {
                            final int u;
                            if (blink) {
                                if (assertionsDisabled) {
                                    throw null;
                                }
                                u = (int)((long)-1818672982 ^ -1818672973);
                            }
                            else {
                                u = (int)((long)2090154197 ^ 2090154181);
                            }
                            this.drawTexturedModalRect(xStart + i * spacing, (float)y, u, (int)((long)-1022544192 ^ -1022544192), (int)((long)-119192777 ^ -119192770), (int)((long)-1694412250 ^ -1694412241));
                            if (blink) {
                                // The slot's position in points is compared with the remembered
                                // height: strictly below draws the full overlay, and equal draws
                                // the half overlay.
                                if (i * (int)((long)2009860440 ^ 2009860442) + (int)((long)-530770155 ^ -530770156) < loadedClass.getHeight()) {
                                    if (assertionsDisabled) {
                                        throw null;
                                    }
                                    this.drawTexturedModalRect(xStart + i * spacing, y, (int)((long)-1204892003 ^ -1204891941), (int)((long)-1717693387 ^ -1717693387), (int)((long)-618645540 ^ -618645547), (int)((long)899905635 ^ 899905642));
                                    if (assertionsDisabled) {
                                        throw null;
                                    }
                                }
                                if (i * (int)((long)736028287 ^ 736028285) + (int)((long)1815881922 ^ 1815881923) == loadedClass.getHeight()) {
                                    this.drawTexturedModalRect(xStart + i * spacing, y, (int)((long)-1314459515 ^ -1314459446), (int)((long)-249478569 ^ -249478569), (int)((long)-1113867822 ^ -1113867813), (int)((long)600112716 ^ 600112709));
                                    if (assertionsDisabled) {
                                        throw null;
                                    }
                                }
                            }
                            // The same comparison against the current score draws a full icon.
                            if (i * (int)((long)-77757918 ^ -77757920) + (int)((long)-334951878 ^ -334951877) < score2) {
                                final int u2;
                                // Slots from a fixed index onward take their icon from another
                                // texture column than earlier slots.
                                if (i >= (int)((long)-1609165466 ^ -1609165460)) {
                                    if (assertionsDisabled) {
                                        throw null;
                                    }
                                    u2 = (int)((long)419396412 ^ 419396508);
                                }
                                else {
                                    u2 = (int)((long)-1334946628 ^ -1334946680);
                                }
                                this.drawTexturedModalRect(xStart + i * spacing, (float)y, u2, (int)((long)-220571091 ^ -220571091), (int)((long)828376181 ^ 828376188), (int)((long)1269491679 ^ 1269491670));
                            }
                            // When the score ends exactly on this slot, the half-icon variant is
                            // drawn instead.
                            if (i * (int)((long)1120054283 ^ 1120054281) + (int)((long)851700543 ^ 851700542) == score2) {
                                final int u2;
                                if (i >= (int)((long)-221569643 ^ -221569633)) {
                                    if (assertionsDisabled) {
                                        throw null;
                                    }
                                    u2 = (int)((long)-1317604229 ^ -1317604142);
                                }
                                else {
                                    u2 = (int)((long)-1129515518 ^ -1129515457);
                                }
                                this.drawTexturedModalRect(xStart + i * spacing, (float)y, u2, (int)((long)647023001 ^ 647023001), (int)((long)1597530106 ^ 1597530099), (int)((long)2082884637 ^ 2082884628));
                            }
                            if (assertionsDisabled) {
                                throw null;
                            }
                        }
                        if (assertionsDisabled) {
                            throw null;
                        }
                    }
                    else {
                        // Too little room for icons: the value is written as text, coloured from red to green
                        final float score3 = MathHelper.clampFloat(score2 / 20.0F, 0.0F, 1.0F);
                        // (1 - f) times 255 fills the red byte and f times 255 the green byte; for
                        // example score 15 gives f = 0.75, so red 63 and green 191.
                        final int score4 = (int)((1.0F - score3) * 255.0F) << (int)((long)570171950 ^ 570171966) | (int)(score3 * 255.0F) << (int)((long)1182760164 ^ 1182760172);
                        // Shown in icon units, so 15 points reads "7.5".
                        String s = "" + score2 / 2.0F;
                        // The suffix is added only if the text with it still fits, that is if its
                        // left edge at xEnd minus its width is not left of xStart.
                        if (xEnd - this.minecraft.fontRenderer.getWidth(s + siteDecryptA((int)((long)-661466054 ^ -661463167), 0xbf328f2520cec1cfL ^ 0xb485b3dd200efadcL ^ key)) >= xStart) {
                            s = s + siteDecryptB((int)((long)928632213 ^ 928631801), 0xecd38cad46ea0a13L ^ 0xb539cde61c923cd6L ^ key);
                        }
                        // Placed from the column's span (xEnd + xStart) and the text width, both
                        // scaled by the same divisor.
                        this.minecraft.fontRenderer.drawString(s, (xEnd + xStart) / (int)((long)100540403 ^ 100540401) - this.minecraft.fontRenderer.getWidth(s) / (int)((long)-490817288 ^ -490817286), y, score4);
                    }
                }
                if (assertionsDisabled) {
                    throw null;
                }
                return;
            }
        }
        catch (PayloadException ex) {
            // PayloadException is rethrown as it is; nothing in this method handles it.
            throw passThrough(ex);
        }
        // Non-heart objectives draw the number right-aligned, its right edge at xEnd.
        final String s2 = ChatFormat.prefix + "" + score2;
        this.minecraft.fontRenderer.drawString(s2, xEnd - this.minecraft.fontRenderer.getWidth(s2), y, (int)((long)2006122008 ^ 2003632615));
    }
    
    /**
     * Draws the latency icon at the right edge of a slot of the given width, choosing the icon row
     * from entry.getLatency().
     */
    protected void drawScores(final int width, final int x, final int y, final PlayerInfoEntry entry) {
        final long key = serialKey ^ (0xf95eaac0f3464L ^ 0xfd65b176dfde6L);
        // Resets the tint to opaque white so a colour left by earlier text or rectangles does not
        // tint the icon.
        GlState.color(1.0F, 1.0F, 1.0F, 1.0F);
        this.minecraft.getTextureManager().bindTexture(ScrollList2.slotTexture);
        final int column = (int)((long)11619718 ^ 11619718);
        final int spareOffset = (int)((long)1643509500 ^ 1643509500);
        final int row;
        // A negative latency gets its own row; the ifs that follow test rising thresholds, so the
        // first one the latency falls below picks the row and anything above the last threshold
        // gets the final row.
        if (entry.getLatency() < 0) {
            row = (int)((long)-1049414687 ^ -1049414684);
            if (assertionsDisabled) {
                throw null;
            }
        }
        else if (entry.getLatency() < (int)((long)-1247134919 ^ -1247134801)) {
            row = (int)((long)-859158770 ^ -859158770);
            if (assertionsDisabled) {
                throw null;
            }
        }
        else if (entry.getLatency() < (int)((long)-1680169378 ^ -1680169102)) {
            row = (int)((long)-404366329 ^ -404366330);
            if (assertionsDisabled) {
                throw null;
            }
        }
        else if (entry.getLatency() < (int)((long)403570787 ^ 403571259)) {
            row = (int)((long)-634217943 ^ -634217941);
            if (assertionsDisabled) {
                throw null;
            }
        }
        else if (entry.getLatency() < (int)((long)151060028 ^ 151059924)) {
            row = (int)((long)-1853241394 ^ -1853241395);
            if (assertionsDisabled) {
                throw null;
            }
        }
        else {
            row = (int)((long)-2075766129 ^ -2075766133);
        }
        // The depth is raised only for this quad so it lands above the slot background, and
        // restored right after so later drawing keeps its depth.
        this.zLevel += 100.0F;
        // The x position sits a fixed icon width inside the slot's right edge, and the texture v
        // offset is a base plus row times the row step.
        this.drawTexturedQuad((float)(x + width - (int)((long)1317088711 ^ 1317088716)), (float)y, (int)((long)-1322628498 ^ -1322628498) + column * (int)((long)105172602 ^ 105172592), (int)((long)-1703847331 ^ -1703847187) + row * (int)((long)-305737458 ^ -305737466), (int)((long)-1842008945 ^ -1842008955), (int)((long)1575571937 ^ 1575571945));
        this.zLevel -= 100.0F;
    }
    
    // Decrypts an entry of the string table on first use and caches it
    private static String decryptString(final int id, final long salt) {
        try {
            // The table index comes from the id XOR the low bits of salt XOR a constant, so each
            // call site's (id, salt) pair selects one entry.
            final int index = id ^ (int)(salt & (0x2b34c3d876a26dfdL ^ 0x2b34c3d876a21202L)) ^ (int)((long)1985521811 ^ 1985539355);
            if (decryptedStrings[index] == null) {
                Object[] cached;
                lookup: {
                    try {
                        // Thread ids key the cache, so each thread builds its cipher objects once
                        // and then reuses them.
                        final Long threadId = Thread.currentThread().getId();
                        cached = (Object[])cipherCache.get(threadId);
                        if (cached != null) {
                            break lookup;
                        }
                        // The three slots hold the Cipher, the key factory and the IV, and are
                        // read back by position below.
                        cached = new Object[(int)((long)-1663721615 ^ -1663721614)];
                        cached[(int)((long)-957685894 ^ -957685894)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cached[(int)((long)855178399 ^ 855178398)] = SecretKeyFactory.getInstance("DES");
                        cached[(int)((long)-1738925345 ^ -1738925347)] = new IvParameterSpec(new byte[(int)((long)1144880143 ^ 1144880135)]);
                        cipherCache.put(threadId, cached);
                    }
                    catch (Exception e) {
                        // Failures to get a DES provider are wrapped so they propagate without a
                        // checked clause.
                        throw new RuntimeException("", e);
                    }
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                // The key is split from salt the same way the static initializer splits its key,
                // so each entry is keyed by the salt its caller passes.
                final byte[] keyBytes = new byte[(int)((long)707724074 ^ 707724066)];
                keyBytes[(int)((long)-1610916292 ^ -1610916292)] = (byte)(int)(salt >>> (int)((long)-904878884 ^ -904878876));
                int i = (int)((long)-1266115113 ^ -1266115114);
                while (i < (int)((long)1010233706 ^ 1010233698)) {
                    keyBytes[i] = (byte)(int)(salt << i * (int)((long)-890390666 ^ -890390658) >>> (int)((long)1515703298 ^ 1515703354));
                    ++i;
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                final DESKeySpec spec = new DESKeySpec(keyBytes);
                final SecretKey secretKey = ((SecretKeyFactory)cached[(int)((long)-794588847 ^ -794588848)]).generateSecret(spec);
                ((Cipher)cached[(int)((long)-1987536341 ^ -1987536341)]).init((int)((long)-2063609966 ^ -2063609968), secretKey, (IvParameterSpec)cached[(int)((long)-229228985 ^ -229228987)]);
                // ISO-8859-1 turns the stored chars back into their exact bytes before the second
                // decryption pass.
                final byte[] bytes = encryptedStrings[index].getBytes("ISO-8859-1");
                decryptedStrings[index] = decodeChars(((Cipher)cached[(int)((long)-446948385 ^ -446948385)]).doFinal(bytes));
            }
            return decryptedStrings[index];
        }
        catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }
    
    /**
     * Prefers the entry's own display name text; when there is none, the team entry and profile
     * name are passed to ScoreTeam.formatName.
     */
    public String getDisplayName(final PlayerInfoEntry entry) {
        final long key = serialKey ^ (0x8b140c4d598cb948L ^ 0x8b1400179c78e769L);
        String s;
        try {
            if (entry.getDisplayName() != null) {
                s = entry.getDisplayName().getText();
                if (assertionsDisabled) {
                    throw null;
                }
                return s;
            }
        }
        catch (PayloadException ex) {
            throw passThrough(ex);
        }
        s = ScoreTeam.formatName(entry.getEntry(), entry.getProfile().getName());
        return s;
    }
    
    /**
     * The timestamp changes only when the list goes from hidden to shown, so repeated calls while
     * it stays open keep shownSince fixed and keep the per-entry ticks in drawScoreLine matching.
     */
    public void setShown(final boolean shown) {
        final long key = serialKey ^ (0x61bf7d9c27b5efcL ^ 0x61bd6dfd028a837L);
        try {
            if (shown && !this.shown) {
                if (assertionsDisabled) {
                    throw null;
                }
                this.shownSince = GameClient.currentTime();
                if (assertionsDisabled) {
                    throw null;
                }
            }
        }
        catch (PayloadException ex) {
            throw passThrough(ex);
        }
        this.shown = shown;
    }
    
    /**
     * Creates a MutableCallSite of the requested type whose first target is linkString, with
     * lookup, site and name bound in front and the site's own arguments collected into an
     * Object[].
     */
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String name, final MethodType type) {
        final MutableCallSite site = new MutableCallSite(type);
        try {
            // asCollector gathers however many parameters the site type declares into the one
            // array parameter that linkString takes.
            final MethodHandle handle = linkHandle().asCollector(Object[].class, type.parameterCount());
            final Object[] leading = new Object[(int)((long)-1131650917 ^ -1131650920)];
            leading[(int)((long)999698374 ^ 999698374)] = lookup;
            leading[(int)((long)1755519140 ^ 1755519141)] = site;
            leading[(int)((long)-728356875 ^ -728356873)] = name;
            // explicitCastArguments adapts linkString's Object return and parameter types to the
            // exact site type, which siteDecryptA and siteDecryptB need for invokeExact.
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, (int)((long)1853160549 ^ 1853160549), leading), type));
        }
        catch (Exception e) {
            // The message carries the site name and type so a failing link can be told apart.
            throw new RuntimeException(new StringBuilder().append("").append(" : ").append(name).append(" : ").append(type.toString()).toString(), e);
        }
        if (assertionsDisabled) {
            throw null;
        }
        return site;
    }
    
    /**
     * x is the full width the grid is centred in, since positions use x divided by a constant and
     * widths are capped at x minus a margin; displaySlot resolves scores for hoverScoreboard, and
     * null hoverScoreboard means no score column.
     */
    public void drawSidebar(final int x, final GraphRegistry displaySlot, final ProgressEntry hoverScoreboard) {
        final long key = serialKey ^ (0xad073ac409fba445L ^ 0xad07319e8b373cbbL);
        // A nonzero flag changes several steps below: measuring stops after one entry, the list is
        // not trimmed, heads are forced on and the score column is zero.
        final int length = Flags.currentFlag();
        // Sorting works on a copy, so the connection's player collection keeps its order.
        List list = SCORE_ORDER.sortedCopy(this.minecraft.getConnection().getPlayers());
        int nameWidth = (int)((long)314067975 ^ 314067975);
        int scoreWidth = (int)((long)539327864 ^ 539327864);
        final Iterator iterator = list.iterator();
        while (true) {
            if (iterator.hasNext()) {
                final PlayerInfoEntry entry = (PlayerInfoEntry)iterator.next();
                // nameWidth ends as the widest display name, which sets the name part of every
                // column.
                nameWidth = Math.max(nameWidth, this.minecraft.fontRenderer.getWidth(this.getDisplayName(entry)));
                if (length != 0) {
                    break;
                }
                try {
                    if (assertionsDisabled) {
                        throw null;
                    }
                    if (hoverScoreboard != null) {
                        if (assertionsDisabled) {
                            throw null;
                        }
                        // Heart objectives get a fixed width later, so only numeric scores are
                        // measured, with a leading space as gap.
                        if (hoverScoreboard.getKind() != DisplayMode2.HEARTS) {
                            scoreWidth = Math.max(scoreWidth, this.minecraft.fontRenderer.getWidth(" " + displaySlot.getOrCreateLink(entry.getProfile().getName(), hoverScoreboard).getCriterion()));
                        }
                    }
                }
                catch (PayloadException ex) {
                    throw passThrough(ex);
                }
                continue;
            }
            // Keeps at most a fixed number of entries, which bounds the grid size.
            list = list.subList((int)((long)1793289611 ^ 1793289611), Math.min(list.size(), (int)((long)929151860 ^ 929151780)));
            break;
        }
        final int size = list.size();
        int rows = size;
        int columns = (int)((long)1090653585 ^ 1090653584);
        boolean showHeads;
        // Adds columns until no column holds more than the row limit
        while (true) {
            if (rows > (int)((long)995118902 ^ 995118882)) {
                ++columns;
                // rows is recomputed from size and the new column count, so adding columns shrinks
                // the rows until the limit holds.
                rows = (size + columns - (int)((long)-1402938549 ^ -1402938550)) / columns;
                if (length == 0) {
                    continue;
                }
                showHeads = true;
            }
            else {
                try {
                    // Heads are shown when the HUD reports them visible, or otherwise when the
                    // network channel is encrypted; if neither holds the loop exits with heads
                    // off.
                    showHeads = this.minecraft.isHudVisible();
                    if (length == 0 && !showHeads) {
                        if (assertionsDisabled) {
                            throw null;
                        }
                        showHeads = this.minecraft.getNetHandler().getChannel().isEncrypted();
                        if (assertionsDisabled) {
                            throw null;
                        }
                        if (!showHeads) {
                            break;
                        }
                        if (assertionsDisabled) {
                            throw null;
                        }
                    }
                }
                catch (PayloadException ex) {
                    throw passThrough(ex);
                }
            }
            if (assertionsDisabled) {
                throw null;
            }
            break;
        }
        int scoreColumn;
        computeColumn: {
            try {
                if (length == 0) {
                    // Without an objective there is no score column.
                    if (hoverScoreboard == null) {
                        scoreColumn = (int)((long)-2011792574 ^ -2011792574);
                        break computeColumn;
                    }
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
            }
            catch (PayloadException ex) {
                throw passThrough(ex);
            }
            // Heart objectives get a fixed-width column and numeric ones the measured scoreWidth.
            if (hoverScoreboard.getKind() == DisplayMode2.HEARTS) {
                scoreColumn = (int)((long)1604511241 ^ 1604511315);
                if (length == 0) {
                    break computeColumn;
                }
            }
            scoreColumn = scoreWidth;
            if (length == 0) {
                break computeColumn;
            }
            scoreColumn = (int)((long)-2011792574 ^ -2011792574);
        }
        // Heads take a fixed width when shown and none otherwise; with a nonzero flag it is just
        // one or zero.
        final int headWidth;
        if (length != 0) {
            headWidth = showHeads ? 1 : 0;
            if (assertionsDisabled) {
                throw null;
            }
        }
        else if (!showHeads) {
            headWidth = (int)((long)1431576346 ^ 1431576346);
        }
        else {
            if (assertionsDisabled) {
                throw null;
            }
            headWidth = (int)((long)1231269348 ^ 1231269357);
            if (assertionsDisabled) {
                throw null;
            }
        }
        // Each column wants head, name, score and padding; the total for all columns is capped at
        // x minus a margin and then shared evenly, for example two columns wanting 100 each under
        // a cap of 150 get 75 each.
        final int columnWidth = Math.min(columns * (headWidth + nameWidth + scoreColumn + (int)((long)2027137468 ^ 2027137457)), x - (int)((long)-79389408 ^ -79389422)) / columns;
        // left is half of x minus half the grid width, counting the gaps between columns, which
        // centres the grid.
        final int left = x / (int)((long)127180563 ^ 127180561) - (columnWidth * columns + (columns - (int)((long)-790507547 ^ -790507548)) * (int)((long)-910459797 ^ -910459794)) / (int)((long)-1976353187 ^ -1976353185);
        int top = (int)((long)1661768730 ^ 1661768720);
        // Starts as the grid width including gaps and is widened below by any longer header or
        // footer line, so the backgrounds cover the widest part.
        int maxWidth = columnWidth * columns + (columns - (int)((long)1374129088 ^ 1374129089)) * (int)((long)-2010240831 ^ -2010240828);
        List headerLines = null;
        List footerLines = null;
        // The labelled blocks run in order: wrap and measure the header, wrap and measure the
        // footer, draw the header, then draw the grid background; each break skips only what is
        // missing.
        measure: {
            footer: {
                afterHeader: {
                    header: {
                        if (length == 0) {
                            if (this.objective == null) {
                                break header;
                            }
                            if (assertionsDisabled) {
                                throw null;
                            }
                        }
                        // Header lines are wrapped to x minus a margin so no line is wider than
                        // the area.
                        headerLines = this.minecraft.fontRenderer.wrapText(this.objective.getLabel(), x - (int)((long)-1658201696 ^ -1658201710));
                        for (final String s : (List<String>)headerLines) {
                            maxWidth = Math.max(maxWidth, this.minecraft.fontRenderer.getWidth(s));
                            if (length != 0) {
                                break afterHeader;
                            }
                        }
                    }
                    if (length == 0) {
                        if (this.secondaryObjective == null) {
                            break footer;
                        }
                        if (assertionsDisabled) {
                            throw null;
                        }
                    }
                }
                footerLines = this.minecraft.fontRenderer.wrapText(this.secondaryObjective.getLabel(), x - (int)((long)-326947560 ^ -326947542));
                for (final String s : (List<String>)footerLines) {
                    maxWidth = Math.max(maxWidth, this.minecraft.fontRenderer.getWidth(s));
                    if (length != 0) {
                        break measure;
                    }
                }
            }
            drawHeader: {
                try {
                    if (length == 0) {
                        if (headerLines == null) {
                            break drawHeader;
                        }
                        if (assertionsDisabled) {
                            throw null;
                        }
                        // Header background is centred on x, reaches a pixel beyond maxWidth on
                        // each side, and is as tall as the wrapped lines.
                        ChatBase.drawRect(x / (int)((long)-474017228 ^ -474017226) - maxWidth / (int)((long)-564276011 ^ -564276009) - (int)((long)-1118584197 ^ -1118584198), top - (int)((long)86357525 ^ 86357524), x / (int)((long)2110797277 ^ 2110797279) + maxWidth / (int)((long)664317658 ^ 664317656) + (int)((long)-1763538447 ^ -1763538448), top + headerLines.size() * this.minecraft.fontRenderer.lineHeight, (int)((long)1522578643 ^ -624905005));
                        if (assertionsDisabled) {
                            throw null;
                        }
                    }
                }
                catch (PayloadException ex) {
                    throw passThrough(ex);
                }
                for (final String s : (List<String>)headerLines) {
                    final int width = this.minecraft.fontRenderer.getWidth(s);
                    this.minecraft.fontRenderer.drawString(s, x / (int)((long)-1247369025 ^ -1247369027) - width / (int)((long)-894605668 ^ -894605666), top, (int)((long)726839474 ^ -726839475));
                    // top moves down a line per header line, so the grid starts right below the
                    // header.
                    top += this.minecraft.fontRenderer.lineHeight;
                    if (length != 0) {
                        break measure;
                    }
                }
                // Leaves a one-pixel gap between the header and the grid background.
                ++top;
            }
            // Grid background spans maxWidth and rows times the row height, starting at the
            // current top.
            ChatBase.drawRect(x / (int)((long)-1425000708 ^ -1425000706) - maxWidth / (int)((long)1081652450 ^ 1081652448) - (int)((long)-341099449 ^ -341099450), top - (int)((long)1223831535 ^ 1223831534), x / (int)((long)962623440 ^ 962623442) + maxWidth / (int)((long)-2135257575 ^ -2135257573) + (int)((long)123217285 ^ 123217284), top + rows * (int)((long)-123972980 ^ -123972987), (int)((long)1046175709 ^ -1101307939));
        }
        int index = (int)((long)2090477872 ^ 2090477872);
        List lines;
        while (true) {
            if (index < size) {
                // Slots fill column by column: with 20 rows, index 45 lands in column 2, row 5.
                final int column = index / rows;
                final int row = index % rows;
                int entryX = left + column * columnWidth + column * (int)((long)1005487272 ^ 1005487277);
                final int entryY = top + row * (int)((long)-792728212 ^ -792728219);
                try {
                    // Each slot gets its own background, then the GL state is reset to white with
                    // blending on for the head texture.
                    ChatBase.drawRect(entryX, entryY, entryX + columnWidth, entryY + (int)((long)1154124338 ^ 1154124346), (int)((long)24560661 ^ 562641898));
                    GlState.color(1.0F, 1.0F, 1.0F, 1.0F);
                    GlState.enableBlend();
                    GlState.disableLighting();
                    GlStateManager.tryBlendFuncSeparate((int)((long)-1814747678 ^ -1814747424), (int)((long)1083916212 ^ 1083915447), (int)((long)-2068107637 ^ -2068107638), (int)((long)-256521354 ^ -256521354));
                }
                catch (PayloadException ex) {
                    throw passThrough(ex);
                }
                if (length == 0) {
                    if (assertionsDisabled) {
                        throw null;
                    }
                    if (index < list.size()) {
                        if (assertionsDisabled) {
                            throw null;
                        }
                        final PlayerInfoEntry entry = (PlayerInfoEntry)list.get(index);
                        String name = this.getDisplayName(entry);
                        try {
                            if (showHeads) {
                                if (assertionsDisabled) {
                                    throw null;
                                }
                                // Draws the head from the entry's skin texture using the 8x8
                                // region at (8, 8) of a 64x64 image.
                                this.minecraft.getTextureManager().bindTexture(entry.getIcon());
                                if (assertionsDisabled) {
                                    throw null;
                                }
                                DrawHelper.drawTexturedRegion(entryX, entryY, 8.0F, 8.0F, 8.0F, 8.0F, 8.0F, 8.0F, 64.0F, 64.0F);
                                // The hat layer needs the in-world player; entries whose player is
                                // not found in the world get only the base head.
                                final Player player = this.minecraft.world.findPlayer(entry.getProfile().getId());
                                if (player != null) {
                                    if (assertionsDisabled) {
                                        throw null;
                                    }
                                    if (player.isPartShown(Category5.HAT)) {
                                        if (assertionsDisabled) {
                                            throw null;
                                        }
                                        DrawHelper.drawTexturedRegion(entryX, entryY, 40.0F, 8.0F, 8.0F, 8.0F, 8.0F, 8.0F, 64.0F, 64.0F);
                                    }
                                }
                                // Name text starts 9 pixels right, past the 8-pixel head and a
                                // 1-pixel gap.
                                entryX += 9;
                            }
                            // Spectators are shown in italics and another colour, and the check
                            // below gives them no score.
                            if (entry.getGameMode() == ConfigEntry.SPECTATOR) {
                                name = ChatFormat.ITALIC + name;
                                this.minecraft.fontRenderer.drawString(name, entryX, entryY, (int)((long)-1765197121 ^ 104252736));
                            }
                            else {
                                this.minecraft.fontRenderer.drawString(name, entryX, entryY, (int)((long)-848901155 ^ 848901154));
                                if (assertionsDisabled) {
                                    throw null;
                                }
                            }
                            if (hoverScoreboard != null && entry.getGameMode() != ConfigEntry.SPECTATOR) {
                                if (assertionsDisabled) {
                                    throw null;
                                }
                                final int scoreLeft = entryX + nameWidth + (int)((long)1936201597 ^ 1936201596);
                                final int scoreRight = scoreLeft + scoreColumn;
                                // The score is drawn only when the column is wider than a small
                                // threshold, so a cramped layout leaves it out.
                                if (scoreRight - scoreLeft > (int)((long)543489271 ^ 543489266)) {
                                    this.drawScoreLine(hoverScoreboard, entryY, entry.getProfile().getName(), scoreLeft, scoreRight, entry);
                                    if (assertionsDisabled) {
                                        throw null;
                                    }
                                }
                            }
                        }
                        catch (PayloadException ex) {
                            throw passThrough(ex);
                        }
                        final int headOffset;
                        if (!showHeads) {
                            headOffset = (int)((long)245593743 ^ 245593743);
                        }
                        else {
                            if (assertionsDisabled) {
                                throw null;
                            }
                            headOffset = (int)((long)-1391273773 ^ -1391273766);
                            if (assertionsDisabled) {
                                throw null;
                            }
                        }
                        // headOffset undoes the head shift applied to entryX, so the latency icon
                        // is placed from the slot's start and columnWidth puts it at the right
                        // edge.
                        this.drawScores(columnWidth, entryX - headOffset, entryY, entry);
                    }
                    ++index;
                    continue;
                }
            }
            lines = footerLines;
            if (length != 0) {
                break;
            }
            // Without a footer the method ends here, after the last entry.
            if (lines == null) {
                return;
            }
            if (assertionsDisabled) {
                throw null;
            }
            // The footer starts below all rows plus a one-pixel gap, mirroring the header spacing.
            top += rows * (int)((long)-802405947 ^ -802405940) + (int)((long)-599867972 ^ -599867971);
            ChatBase.drawRect(x / (int)((long)-1739310979 ^ -1739310977) - maxWidth / (int)((long)298320970 ^ 298320968) - (int)((long)-728051830 ^ -728051829), top - (int)((long)-1340813338 ^ -1340813337), x / (int)((long)-875679087 ^ -875679085) + maxWidth / (int)((long)759324232 ^ 759324234) + (int)((long)572821894 ^ 572821895), top + footerLines.size() * this.minecraft.fontRenderer.lineHeight, (int)((long)192680 ^ -2147290968));
            lines = footerLines;
            break;
        }
        for (final String s : (List<String>)lines) {
            final int width = this.minecraft.fontRenderer.getWidth(s);
            this.minecraft.fontRenderer.drawString(s, x / (int)((long)1400926975 ^ 1400926973) - width / (int)((long)1207376513 ^ 1207376515), top, (int)((long)2014257933 ^ -2014257934));
            top += this.minecraft.fontRenderer.lineHeight;
            if (length != 0) {
                break;
            }
        }
    }
    
    /**
     * Turns decrypted bytes into text: the lead byte's range selects a one-, two- or three-byte
     * sequence, and each continuation byte adds its low bits to the char being built.
     */
    private static String decodeChars(final byte[] array) {
        int count = (int)((long)983668469 ^ 983668469);
        int length;
        // The char array is sized to the byte count, the most chars the input can yield; count
        // tracks how many are really produced.
        final char[] chars = new char[length = array.length];
        int i = (int)((long)927679167 ^ 927679167);
        while (i < length) {
            int value;
            // Masking with a byte-wide value first makes negative Java bytes compare as unsigned
            // before the range tests.
            if ((value = (int)((long)2133051073 ^ 2133050942) & array[i]) < (int)((long)1593175732 ^ 1593175668)) {
                chars[count++] = (char)value;
                if (assertionsDisabled) {
                    throw null;
                }
            }
            else if (value < (int)((long)550857965 ^ 550857741)) {
                final char high = (char)((char)(value & (int)((long)1036088725 ^ 1036088714)) << (int)((long)361735519 ^ 361735513));
                ++i;
                final char decoded = (char)(high | (char)(array[i] & (int)((long)-907105597 ^ -907105540)));
                chars[count++] = decoded;
                if (assertionsDisabled) {
                    throw null;
                }
            }
            else if (i < length - (int)((long)1447497357 ^ 1447497359)) {
                final char high = (char)((char)(value & (int)((long)432436135 ^ 432436136)) << (int)((long)451685173 ^ 451685177));
                ++i;
                final char middle = (char)(high | (char)(array[i] & (int)((long)-1742348763 ^ -1742348774)) << (int)((long)-1955882229 ^ -1955882227));
                ++i;
                final char decoded = (char)(middle | (char)(array[i] & (int)((long)-152975182 ^ -152975219)));
                chars[count++] = decoded;
            }
            ++i;
            if (assertionsDisabled) {
                throw null;
            }
        }
        // Only the first count chars are used, since multi-byte sequences give one char for
        // several bytes.
        return new String(chars, (int)((long)-1440384349 ^ -1440384349), count);
    }
    
    /**
     * The unchecked cast to T is erased, so any Throwable can leave without a throws clause; the
     * return type lets callers write throw rethrow(t) so the compiler sees the path end.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T)thrown;
    }
    
    // Resolves a string constant through a lazily linked call site
    private static String siteDecryptA(final int id, final long salt) {
        // Cell 0 holds this method's linked call site, or the LinkageError from linking it, so
        // linking runs once and a failure is thrown again on every call.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the target type to be exactly (int, long) String, which siteType
            // requests and Linkage.site checks.
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, salt);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Cell 1 caches the handle of the static bootstrap method shared by both call sites;
     * reflective failures are turned into LinkageError by Linkage.failure.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(PlayerList.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            }
            catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle)linked.get();
    }
    
    /**
     * Matches bootstrap's signature, which findStatic requires for an exact lookup.
     */
    private static MethodType bootstrapType() {
        final Class<?>[] parameters = { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(CallSite.class, parameters);
    }
    
    /**
     * Type shared by both call sites, matching the (id, salt) arguments and the String result.
     */
    private static MethodType siteType() {
        final Class<?>[] parameters = { int.class, long.class };
        return MethodType.methodType(String.class, parameters);
    }
    
    /**
     * Same as siteDecryptA but in cell 2, giving this call its own site and its own cached
     * constant.
     */
    private static String siteDecryptB(final int id, final long salt) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, salt);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Cell 3 caches the handle of linkString that bootstrap binds into each new call site.
     */
    private static MethodHandle linkHandle() {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, MethodHandles.lookup().findStatic(PlayerList.class, "", linkType()), null);
            }
            catch (ReflectiveOperationException error) {
                linked = Linkage.keep(3, null, Linkage.failure(error));
            }
            catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        return (MethodHandle)linked.get();
    }
    
    /**
     * Matches linkString's signature for the findStatic lookup.
     */
    private static MethodType linkType() {
        final Class<?>[] parameters = { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class };
        return MethodType.methodType(Object.class, parameters);
    }
    
    /**
     * Holds either a linked value or the error from linking it; cells has four slots, used as 0
     * and 2 for call sites, 1 for the bootstrap handle and 3 for the link handle.
     */
    private static final class Linkage
    {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(4);
        final Object value;
        final LinkageError error;
        
        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        /**
         * compareAndSet keeps the first result stored, so when threads race to link the same slot
         * all of them then use that one object.
         */
        static Linkage keep(final int cell, final Object value, final LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }
        
        /**
         * A stored error is thrown on every call, so a failed link keeps failing the same way.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        
        /**
         * Runs the bootstrap, then checks that it gave a CallSite whose target type equals the
         * requested type at arguments[2]; Errors pass through unchanged and other throwables are
         * wrapped in BootstrapMethodError.
         */
        static Object site(final MethodHandle bootstrap, final Object... arguments) {
            try {
                final Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }
        
        static Object constant(final MethodHandle bootstrap, final Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }
        
        /**
         * Maps a reflective exception to the matching LinkageError subclass, preferring a
         * LinkageError cause; anything unmatched becomes IncompatibleClassChangeError.
         */
        static LinkageError failure(final ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError)thrown.getCause();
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
            // The original cause is kept, or the exception itself when it has none, so the
            // underlying reason stays in the stack trace.
            error.initCause((thrown.getCause() == null) ? thrown : thrown.getCause());
            return error;
        }
        
        /**
         * Same unchecked-throw trick as rethrow, so linked-call failures surface in their original
         * type.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable thrown) throws T {
            throw (T)thrown;
        }
    }
}
