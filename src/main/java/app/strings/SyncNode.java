/*
 * Draws one selectable row in a list of remote sessions and handles clicks on it. On the first
 * draw it queues a background query through a shared executor, then draws the host name, wrapped
 * alias lines, a status string, a signal or progress icon, hover text and an optional image. The
 * image arrives as Base64 text in the record's extra data, and is decoded into a texture whenever
 * that text changes. Every displayed literal is decrypted lazily through per-id call sites, which
 * CallSiteLinkage creates once and caches in an atomic array. Once linked, each call site answers
 * later calls with a constant.
 */
package app.strings;

import com.google.common.base.Charsets;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.base64.Base64;

import java.awt.image.BufferedImage;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.commons.lang3.Validate;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SyncNode implements TreeEntry {
    /**
     * Per-thread cipher state for decryptString, keyed by the calling thread's id. Each value is
     * an Object[] holding a Cipher, a SecretKeyFactory and an IvParameterSpec, so threads never
     * share one Cipher instance while it is being initialised.
     */
    private static final Map cipherCache;
    /**
     * Class-wide base value that every method XORs with its own constant to get the seed passed to
     * the string lookups. Both static and instance code depend on it, so it must be initialised
     * before the static block runs.
     */
    private static final long key = Bootstrap3.create(0x30dc4de4183cf820L ^ 0xd0d72609887df902L, 0x1cab81ad6baf9eaL ^ 0xe3049c549524da46L, MethodHandles.lookup().lookupClass())
        .scale(0xbd447fad8803b2cdL ^ 0xbd441e4a7eb01cd0L);
    /**
     * Texture built from the record's image data. It stays null until an image is loaded or an
     * existing one is found in the texture manager, and it is reset to null when the data is
     * removed.
     */
    private PixelTexture texture;
    /**
     * Time of the previous click on this row, read by contains to detect a quick second click.
     */
    private long lastCheck;
    private static final ResourceIdentifier defaultIcon;
    /**
     * Lazily filled cache of plain strings, with one slot per entry of encodedStrings. A slot
     * stays null until decryptString first resolves it.
     */
    private static final String[] decodedStrings;
    private final NodeFactory renderer;
    private static final Logger logger;
    private final GameClient client;
    private static final ResourceIdentifier overlayTexture;
    /**
     * Extra-data value most recently passed to loadTexture. Comparing against it stops the image
     * being decoded again on every frame.
     */
    private String lastUrl;
    /**
     * Cipher text of every literal, as interned strings indexed in the same order as
     * decodedStrings.
     */
    private static final String[] encodedStrings;
    private final SessionRecord info;
    private final ResourceIdentifier textureLocation;
    /**
     * Shared pool that runs the background queries started in draw, for all rows of this class.
     */
    private static final ThreadPoolExecutor executor;

    static {
        try {
            // The cipher used here is set up only for this block. decryptString later builds its
            // own per-thread instances from cipherCache.
            long k = key ^ (0xae6710ec6b11ac5bL ^ 0xae6774d84a24b3f8L);
            cipherCache = new HashMap<>((int)((long)-1584464689 ^ -1584464702));
            Cipher cipher;
            Cipher setupCipher = cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = (int)((long)785708827 ^ 785708825);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[(int)((long)-1783490967 ^ -1783490975)];
            // The key bytes come from the seed long: the first byte takes the top bits, and each
            // later byte shifts the long left by a multiple of the byte width before taking its
            // top bits again. decryptString repeats the same derivation.
            keyBytes[(int)((long)1004496421 ^ 1004496421)] = (byte)(int)(k >>> (int)((long)952266990 ^ 952266966));

            for (int i = (int)((long)1377011853 ^ 1377011852); i < (int)((long)616358751 ^ 616358743); ++i) {
                keyBytes[i] = (byte)(int)(k << i * (int)((long)-1690730735 ^ -1690730727) >>> (int)((long)1624201040 ^ 1624201064));
            }

            // The IV is a freshly allocated byte array of the DES block length. The mode is a
            // derived constant, and the same setup is repeated in decryptString.
            setupCipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[(int)((long)-1293955118 ^ -1293955110)]));
            String[] strings = new String[(int)((long)328384508 ^ 328384498)];
            int count = (int)((long)1340753198 ^ 1340753198);
            String packed = "";
            int packedLength = "".length();
            int chunkLength = (int)((long)-1982040345 ^ -1982040329);
            // The offset starts one position before the first record, because each pass of the
            // loop increments it before taking the substring.
            int offset = (int)((long)126385759 ^ -126385760);

            // The packed text is a run of records: a length character followed by that many cipher
            // characters. Each pass takes one chunk, runs it through the cipher, interns the
            // result and stores it in the next slot of strings. The loop then reads the next
            // length character at the new offset.
            outer:
            while (true) {
                ++offset;
                String chunk = packed.substring(offset, offset + chunkLength);
                int stage = (int)((long)-921230136 ^ 921230135);

                while (true) {
                    String decoded = bytesToString(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                    // The stage value selects how the end of input is handled. In the default
                    // stage, running out of records switches to a second packed segment by
                    // resetting packed, its length, the chunk length and the offset. Stage 0 ends
                    // the whole loop when its segment runs out.
                    switch (stage) {
                        case 0:
                            strings[count++] = decoded;
                            offset += chunkLength;
                            if (offset < packedLength) {
                                chunkLength = packed.charAt(offset);
                                break;
                            }

                            break outer;
                        default:
                            strings[count++] = decoded;
                            offset += chunkLength;
                            if (offset < packedLength) {
                                chunkLength = packed.charAt(offset);
                                continue outer;
                            }

                            packed = "";
                            packedLength = "".length();
                            chunkLength = (int)((long)449215310 ^ 449215334);
                            offset = (int)((long)32054216 ^ -32054217);
                            break;
                    }

                    ++offset;
                    chunk = packed.substring(offset, offset + chunkLength);
                    // After the switch to the second segment, the stage becomes 0, so the next
                    // time input runs out the loop exits through break outer instead of switching
                    // again.
                    stage = (int)((long)262070296 ^ 262070296);
                }
            }

            encodedStrings = strings;
            // The plain-text cache starts empty. decryptString fills each slot on first use.
            decodedStrings = new String[(int)((long)1496128806 ^ 1496128808)];
            logger = LogManager.getLogger();
            // The thread-name format is itself a decrypted literal. This is why encodedStrings and
            // decodedStrings must be assigned above, before any linkString call in this block.
            executor = new ScheduledThreadPoolExecutor(
                (int)((long)641875135 ^ 641875130),
                new ThreadFactoryBuilder().setNameFormat(
                    linkString0((int)((long)2112558424 ^ 2112578248), 0x5b62c4da175c6143L ^ 0x419ccc25d658edf9L ^ k)
                ).setDaemon((int)((long)2042438885 ^ 2042438884) != 0)
                    .build()
            );
            defaultIcon = new ResourceIdentifier(
                linkString1((int)((long)868238662 ^ 868246280), 0x1c629f220a9b3b0cL ^ 0x37d78d931b10e669L ^ k)
            );
            overlayTexture = new ResourceIdentifier(
                linkString2((int)((long)-263732772 ^ -263747632), 0x6e2848672c1cf39L ^ 0x1b2f499497a9f213L ^ k)
            );
        } catch (Throwable thrown) {
            // Any failure during class setup, checked or not, is rethrown unchanged through
            // rethrow instead of being wrapped.
            throw rethrow(thrown);
        }
    }

    /**
     * Rebuilds the texture from the record's Base64 extra data. Missing data frees the texture,
     * and undecodable data or data of the wrong size is logged and dropped. Otherwise the pixels
     * are copied into the existing texture or a newly registered one, then uploaded.
     */
    private void loadTexture() {
        try {
            long seed = key ^ (0x3252c71709d14b3dL ^ 0x3252c312c4c5aa5cL);

            try {
                // With no image data, the registered texture is removed and the field cleared, so
                // draw falls back to defaultIcon.
                if (this.info.getExtraData() == null) {
                    this.client.getTextureManager().deleteTexture(this.textureLocation);
                    this.texture = null;
                    return;
                }
            } catch (Exception e) {
                throw asException(e);
            }

            // The text is copied into a fresh buffer and decoded. Both buffers are released in the
            // finally below, whether or not decoding succeeds.
            ByteBuf encoded = Unpooled.copiedBuffer(this.info.getExtraData(), Charsets.UTF_8);
            ByteBuf decoded = Base64.decode(encoded);

            BufferedImage image;
            try {
                image = ImageLoader.readImage(new ByteBufInputStream(decoded));
                // The image must have exactly the fixed width and height checked here. validState
                // throws IllegalStateException otherwise, and the catch below handles that the
                // same way as a read failure.
                Validate.validState(
                    image.getWidth() == (int)((long)-445095030 ^ -445094966), linkString3((int)((long)1344154559 ^ 1344152889), 0x4fe591d348984c49L ^ 0x444f4fa967b2c72cL ^ seed), new Object[(int)((long)-1120162854 ^ -1120162854)]
                );
                Validate.validState(
                    image.getHeight() == (int)((long)-273133411 ^ -273133347), linkString4((int)((long)-492899460 ^ -492905272), 0xf8d963d7cafcd6ddL ^ 0xabd7102d4cedfc82L ^ seed), new Object[(int)((long)1549919280 ^ 1549919280)]
                );
            } catch (Exception e) {
                // On any failure the host and user name are logged and the extra data is cleared.
                // The change check in draw then sees null, so the same bad data is not decoded
                // again on every frame.
                logger.error(linkString5((int)((long)-1897533121 ^ -1897538779), 0x17142ce6e309184L ^ 0x37aea18692bebe74L ^ seed) + this.info.host + linkString6((int)((long)326330057 ^ 326322322), 0xfbbc14a43c861cfaL ^ 0x88167814ae45b74eL ^ seed) + this.info.userName + "", e);
                this.info.setExtraData((String)null);
                return;
            } finally {
                encoded.release();
                decoded.release();
            }

            try {
                // A texture is created and registered only once. Later images reuse the same pixel
                // array, which assumes every accepted image has the validated size.
                if (this.texture == null) {
                    this.texture = new PixelTexture(image.getWidth(), image.getHeight());
                    this.client.getTextureManager().loadTexture(this.textureLocation, this.texture);
                }
            } catch (Exception e) {
                throw asException(e);
            }

            // The ARGB pixels are copied row by row into the texture's pixel array, starting at
            // offset 0 with a scan width equal to the image width, and then pushed to the GPU by
            // upload.
            image.getRGB(
                (int)((long)1937961788 ^ 1937961788),
                (int)((long)-675619230 ^ -675619230),
                image.getWidth(),
                image.getHeight(),
                this.texture.getPixels(),
                (int)((long)2147200522 ^ 2147200522),
                image.getWidth()
            );
            this.texture.upload();
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public SessionRecord getInfo() {
        return this.info;
    }

    /**
     * Binds the given texture and draws it at (x, y) with blending on, sampling from the origin of
     * a texture whose size is given as 32 by 32.
     */
    protected void drawIcon(int x, int y, ResourceIdentifier icon) {
        this.client.getTextureManager().bindTexture(icon);
        RenderState.enableBlend();
        GuiDrawing.drawTexturedRect(x, y, 0.0F, 0.0F, (int)((long)964565223 ^ 964565191), (int)((long)2048884668 ^ 2048884636), 32.0F, 32.0F);
        RenderState.disableBlend();
    }

    @Override
    public void draw(int index, int x, int y, int width, int height, int mouseX, int mouseY, boolean selected) {
        try {
            long seed = key ^ (0xd2d7d7c9968f24edL ^ 0xd2d7809762ccb0a3L);
            // When the record is not yet enabled, this branch resets its alias, owner and
            // timestamp and submits a RefreshTask2 for this row. Because enabled is set first,
            // later frames skip this branch.
            int protocol = this.info.enabled ? 1 : 0;
            if (protocol == 0) {
                // First draw: mark the entry and query it in the background.
                this.info.enabled = (int)((long)-205536684 ^ -205536683) != 0;
                this.info.timestamp = 0x92ffe401280bcc68L ^ 0x6d001bfed7f43396L;
                this.info.alias = "";
                this.info.owner = "";
                executor.submit(new RefreshTask2(this));
            }

            protocol = this.info.status;

            // newerProtocol and olderProtocol flag a status past either of two thresholds.
            // protocolMismatch is set when either flag is, and it then decides the status text,
            // the icon row and the tooltip.
            int newerProtocol = protocol;
            newerProtocol = protocol <= (int)((long)528113879 ^ 528113912)
                ? (int)((long)-1797991022 ^ -1797991022)
                : (int)((long)568502641 ^ 568502640);

            int olderProtocol = this.info.status;
            olderProtocol = olderProtocol >= (int)((long)-1115414209 ^ -1115414256)
                ? (int)((long)129688734 ^ 129688734)
                : (int)((long)-89823881 ^ -89823882);

            int protocolMismatch = newerProtocol;
            protocolMismatch = newerProtocol != 0 || olderProtocol != 0
                ? (int)((long)1868589792 ^ 1868589793)
                : (int)((long)942635225 ^ 942635225);

            // The host name is drawn to the right of the image area. Below it are at most the
            // fixed number of wrapped alias lines, each one font line height lower than the last.
            this.client.fontRenderer.drawString(this.info.host, x + (int)((long)59192734 ^ 59192766) + (int)((long)373998690 ^ 373998689),
                y + (int)((long)-2006248274 ^ -2006248273), (int)((long)-123720352 ^ -127937889));
            List lines = this.client.fontRenderer.wrapLines(this.info.alias,
                width - (int)((long)-855024798 ^ -855024830) - (int)((long)-943835489 ^ -943835491));
            int line = (int)((long)-274440316 ^ -274440316);
            String statusText;
            while (true) {
                if (line < Math.min(lines.size(), (int)((long)-57106423 ^ -57106421))) {
                    this.client.fontRenderer.drawString((String)lines.get(line),
                        x + (int)((long)-620422468 ^ -620422500) + (int)((long)-1037215518 ^ -1037215519),
                        y + (int)((long)-2085609522 ^ -2085609534) + this.client.fontRenderer.lineHeight * line,
                        (int)((long)-637693484 ^ -646114988));
                    line++;
                    continue;
                }

                // With a mismatch, the status text is the record's prefix in dark red. Otherwise
                // it is the owner text, which the first draw cleared to empty.
                statusText = protocolMismatch != 0 ? ChatFormat.DARK_RED + this.info.prefix : this.info.owner;
                break;
            }

            // The status text is right-aligned against the signal icon. Its measured width is also
            // used later to find its hover area.
            int statusWidth = this.client.fontRenderer.getWidth(statusText);
            this.client.fontRenderer.drawString(statusText,
                x + width - statusWidth - (int)((long)695145365 ^ 695145370) - (int)((long)-559414290 ^ -559414292),
                y + (int)((long)-2025376111 ^ -2025376112), (int)((long)1306335637 ^ 1297979669));
            int pinging = (int)((long)378658615 ^ 378658615);
            String details = null;
            int iconIndex;
            String tooltip;
            // Icon row and hover text come from three cases. A mismatch shows a fixed row and the
            // player list. A finished query maps its timestamp onto rows through ascending
            // thresholds. A query still in progress shows an animated row.
            if (protocolMismatch != 0) {
                iconIndex = (int)((long)-1943041771 ^ -1943041776);
                tooltip = newerProtocol != 0
                    ? linkString9((int)((long)570865049 ^ 570868843), 0x43d430e538c588f6L ^ 0x60a776ffb1e709c9L ^ seed)
                    : linkString10((int)((long)792464149 ^ 792488282), 0xc97b6808d0db0661L ^ 0xcccbbd6307a394ecL ^ seed);
                details = this.info.playerList;
            } else if (this.info.enabled && this.info.timestamp != (0xa8b49007e514c5e5L ^ 0x574b6ff81aeb3a1bL)) {
                // The thresholds are tested from the lowest up, so the first one the timestamp
                // falls below picks the row, and anything above the last threshold takes the final
                // row.
                if (this.info.timestamp < (0x4af2c2693f93ab88L ^ 0x4af2c2693f93ab88L)) {
                    iconIndex = (int)((long)2132709662 ^ 2132709659);
                } else if (this.info.timestamp < (0x7d5684545ad25b01L ^ 0x7d5684545ad25b97L)) {
                    iconIndex = (int)((long)758876324 ^ 758876324);
                } else if (this.info.timestamp < (0x204f0342ec72e70fL ^ 0x204f0342ec72e623L)) {
                    iconIndex = (int)((long)1592504726 ^ 1592504727);
                } else if (this.info.timestamp < (0x9f18af74c8735f30L ^ 0x9f18af74c8735d68L)) {
                    iconIndex = (int)((long)-994591466 ^ -994591468);
                } else if (this.info.timestamp < (0x624831cfec796298L ^ 0x624831cfec796170L)) {
                    iconIndex = (int)((long)864856974 ^ 864856973);
                } else {
                    iconIndex = (int)((long)2025508027 ^ 2025508031);
                }

                // Below the first threshold a fixed message is shown and details stays null.
                // Otherwise the tooltip is the timestamp followed by a suffix, and the player list
                // becomes the details text.
                if (this.info.timestamp < (0x4fc6d60140f2de88L ^ 0x4fc6d60140f2de88L)) {
                    tooltip = linkString11((int)((long)-598604385 ^ -598599060), 0xd9d83fe987b99a86L ^ 0x9109e6a16e9bf5bfL ^ seed);
                } else {
                    tooltip = this.info.timestamp + linkString12((int)((long)1873591690 ^ 1873594358), 0x495508e672d2d325L ^ 0xc8c5cd2cded99aL ^ seed);
                    details = this.info.playerList;
                }
            } else {
                // Animated icon while the query is still running.
                pinging = (int)((long)-701363830 ^ -701363829);
                // The frame comes from system time divided by a step plus a per-row offset from
                // index, masked to a small range. Values above the midpoint are mirrored, so the
                // icon sweeps forward and back, and neighbouring rows are out of phase.
                iconIndex = (int)(GameClient.getSystemTime() / (0xa1d8d083ac356e97L ^ 0xa1d8d083ac356ef3L)
                    + index * (int)((long)-851208363 ^ -851208361) & (0xdba35066a6e068c8L ^ 0xdba35066a6e068cfL));
                if (iconIndex > (int)((long)-844487205 ^ -844487201)) {
                    iconIndex = (int)((long)-1506062893 ^ -1506062885) - iconIndex;
                }

                tooltip = linkString13((int)((long)-2095569229 ^ -2095554643), 0x8e2c5643190c7954L ^ 0xd22b1b8243e2708bL ^ seed);
            }

            RenderState.color(1.0F, 1.0F, 1.0F, 1.0F);
            this.client.getTextureManager().bindTexture(GuiDrawing.ICONS);
            // pinging selects the animated column of the icon sheet, and iconIndex selects the
            // row. Both are multiplied by the cell size inside a sheet given as 256 by 256.
            GuiDrawing.drawTexturedRect(x + width - (int)((long)2090521309 ^ 2090521298), y,
                pinging * (int)((long)1754268150 ^ 1754268156),
                (int)((long)-603556744 ^ -603556664) + iconIndex * (int)((long)-1980114448 ^ -1980114440),
                (int)((long)1450275093 ^ 1450275103), (int)((long)-891165543 ^ -891165551),
                256.0F, 256.0F);

            // The image is reloaded only when the extra data differs from the last value loaded.
            // The row list's slots are then stored, because loadTexture may have cleared invalid
            // data.
            if (this.info.getExtraData() != null && !this.info.getExtraData().equals(this.lastUrl)) {
                this.lastUrl = this.info.getExtraData();
                this.loadTexture();
                this.renderer.getSlots().store();
            }

            if (this.texture != null) {
                this.drawIcon(x, y, this.textureLocation);
            } else {
                this.drawIcon(x, y, defaultIcon);
            }

            // Pointer coordinates are made relative to the row. Over the signal icon the tooltip
            // is shown, and over the status text the details are shown; details can be null there.
            int relX = mouseX - x;
            int relY = mouseY - y;
            int hoverState;
            if (relX >= width - (int)((long)-1540880026 ^ -1540880023)
                && relX <= width - (int)((long)-863320145 ^ -863320150)
                && relY >= 0
                && relY <= (int)((long)1039889659 ^ 1039889651)) {
                this.renderer.setText(tooltip);
            } else if (relX >= width - statusWidth - (int)((long)1237552553 ^ 1237552550) - (int)((long)-1067145503 ^ -1067145501)
                && relX <= width - (int)((long)1746250583 ^ 1746250584) - (int)((long)1803575129 ^ 1803575131)
                && relY >= 0
                && relY <= (int)((long)-1249851194 ^ -1249851186)) {
                this.renderer.setText(details);
            }

            hoverState = this.client.settings.touchMode ? 1 : 0;

            // The overlay buttons are drawn only in touch mode or for the selected row.
            if (hoverState == 0 && !selected) {
                return;
            }

            // The image area is darkened first, and each button is then drawn in its hovered or
            // normal style, depending on where the pointer is within that button's area.
            this.client.getTextureManager().bindTexture(overlayTexture);
            GuiDrawing.fillRect(x, y, x + (int)((long)-956563102 ^ -956563134),
                y + (int)((long)1906194811 ^ 1906194779), (int)((long)-306325606 ^ 1294812938));
            RenderState.color(1.0F, 1.0F, 1.0F, 1.0F);
            hoverState = mouseX - x;

            int pointerX = hoverState;
            int pointerY = mouseY - y;
            int canRender = this.canRender() ? 1 : 0;

            if (canRender != 0) {
                // The connect button covers a horizontal band of the image area. The move-up and
                // move-down arrows split that area into an upper and a lower half; contains uses
                // the same areas.
                if (pointerX < (int)((long)708574089 ^ 708574121) && pointerX > (int)((long)133336127 ^ 133336111)) {
                    GuiDrawing.drawTexturedRect(x, y, 0.0F, 32.0F, (int)((long)1244882222 ^ 1244882190),
                        (int)((long)-176889160 ^ -176889192), 256.0F, 256.0F);
                } else {
                    GuiDrawing.drawTexturedRect(x, y, 0.0F, 0.0F, (int)((long)-1489847052 ^ -1489847084),
                        (int)((long)1451628841 ^ 1451628809), 256.0F, 256.0F);
                }
            }

            if (this.renderer.canMoveUp(this, index)) {
                if (pointerX < (int)((long)-1727118549 ^ -1727118533) && pointerY < (int)((long)613343901 ^ 613343885)) {
                    GuiDrawing.drawTexturedRect(x, y, 96.0F, 32.0F, (int)((long)-1212945329 ^ -1212945297),
                        (int)((long)1006106106 ^ 1006106074), 256.0F, 256.0F);
                } else {
                    GuiDrawing.drawTexturedRect(x, y, 96.0F, 0.0F, (int)((long)1066167068 ^ 1066167100),
                        (int)((long)1645522344 ^ 1645522312), 256.0F, 256.0F);
                }
            }

            // Move-down is the last button. When it is not allowed, the method returns here
            // without drawing it.
            if (!this.renderer.canMoveDown(this, index)) {
                return;
            }

            if (pointerX < (int)((long)820715681 ^ 820715697) && pointerY > (int)((long)1955160657 ^ 1955160641)) {
                GuiDrawing.drawTexturedRect(x, y, 64.0F, 32.0F, (int)((long)79915169 ^ 79915137),
                    (int)((long)-1530496233 ^ -1530496201), 256.0F, 256.0F);
            } else {
                GuiDrawing.drawTexturedRect(x, y, 64.0F, 0.0F, (int)((long)422629878 ^ 422629846),
                    (int)((long)1395778148 ^ 1395778116), 256.0F, 256.0F);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Static accessor used by code outside this class to reach the row list that owns this entry.
     */
    static NodeFactory accessRenderer(SyncNode node) {
        return node.renderer;
    }

    @Override
    public void tick(int index, int x, int y) {
    }

    /**
     * Returns a fixed flag, so the connect button's visibility and clickability never change at
     * runtime.
     */
    private boolean canRender() {
        return (int)((long)85636842 ^ 85636843) != 0;
    }

    /**
     * Static accessor for the record, alongside accessRenderer.
     */
    static SessionRecord accessInfo(SyncNode node) {
        return node.info;
    }

    /**
     * Call-site target used on the first call of each string lookup. It decrypts the value for the
     * passed id and seed, then retargets the site to a constant handle that ignores its int and
     * long arguments. Later calls through the same site return the cached string without
     * decrypting again.
     */
    private static Object bootstrapString(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
        String value = decryptString(((Integer)args[(int)((long)1075591134 ^ 1075591134)]).intValue(), ((Long)args[(int)((long)-1809994065 ^ -1809994066)]).longValue());
        MethodHandle handle = MethodHandles.constant(String.class, value);
        // The dropped types must match the (int, long) parameters of linkType1. Otherwise
        // setTarget would reject the new handle's type.
        Class[] dropped = new Class[(int)((long)-1087250697 ^ -1087250699)];
        dropped[(int)((long)-1991806569 ^ -1991806569)] = int.class;
        dropped[(int)((long)2131608534 ^ 2131608535)] = long.class;
        site.setTarget(MethodHandles.dropArguments(handle, (int)((long)1642703484 ^ 1642703484), dropped));
        return value;
    }

    /**
     * The texture name is built from the record's user name between two decrypted pieces. If the
     * texture manager already holds a texture under that name, it is reused, so rows for the same
     * user share one texture.
     */
    protected SyncNode(NodeFactory renderer, SessionRecord info) {
        long seed = key ^ (0xa83bc4924bf68c1aL ^ 0xa83b9ec5016d0c2bL);
        this.renderer = renderer;
        this.info = info;
        this.client = GameClient.getInstance();
        this.textureLocation = new ResourceIdentifier(
            linkString7((int)((long)-966057410 ^ -966044431), 0xa4587a41241d6d5cL ^ 0xe29c9291b3d5ff24L ^ seed) + info.userName + linkString8((int)((long)-117911676 ^ -117911234), 0xc5ec3eb23729a46bL ^ 0xfc43cfe5aed05e67L ^ seed)
        );
        // The cast requires any texture already registered under this name to be a PixelTexture. A
        // null result leaves loadTexture to create one.
        this.texture = (PixelTexture)this.client.getTextureManager().getTexture(this.textureLocation);
    }

    @Override
    public void layout(int index, int x, int y, int button, int relX, int relY) {
    }

    /**
     * Returns the plain string for an id. The slot index comes from the id XORed with part of the
     * seed and a constant. On a cache miss, the key is derived from the seed, the calling thread's
     * cached cipher is initialised, and the matching entry of encodedStrings is decoded into that
     * slot.
     */
    private static String decryptString(int id, long seed) {
        try {
            int index = id
                ^ (int)(seed & (0x26b156f545a7c08L ^ 0x26b156f545a03f7L))
                ^ (int)((long)-2014733635 ^ -2014712121);
            // Two threads can both see null here and decode the same slot. Each writes an
            // identical string, so the stored result does not change.
            if (decodedStrings[index] == null) {
                Object[] state;
                try {
                    Long threadId = Thread.currentThread().getId();
                    state = (Object[])cipherCache.get(threadId);
                    // Cipher objects are made once per thread and kept in cipherCache. Any failure
                    // to create them is wrapped in a RuntimeException.
                    if (state == null) {
                        state = new Object[(int)((long)-1157355970 ^ -1157355971)];
                        state[(int)((long)836781682 ^ 836781682)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        state[(int)((long)-1941259061 ^ -1941259062)] = SecretKeyFactory.getInstance("DES");
                        state[(int)((long)-994285476 ^ -994285474)] = new IvParameterSpec(
                            new byte[(int)((long)1110337807 ^ 1110337799)]
                        );
                        cipherCache.put(threadId, state);
                    }
                } catch (Exception e) {
                    throw new RuntimeException("", e);
                }

                byte[] keyBytes = new byte[(int)((long)-979764875 ^ -979764867)];
                // Same byte-by-byte key derivation as the static block, but driven by the seed
                // passed in, so each string can use its own key.
                keyBytes[(int)((long)1290574315 ^ 1290574315)] = (byte)(int)(seed >>> (int)((long)-1102345983 ^ -1102345927));

                for (int i = (int)((long)-530706347 ^ -530706348); i < (int)((long)52441143 ^ 52441151); ++i) {
                    keyBytes[i] = (byte)(int)(seed << i * (int)((long)1294296868 ^ 1294296876) >>> (int)((long)-1594850825 ^ -1594850865));
                }

                DESKeySpec spec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory)state[(int)((long)1022007473 ^ 1022007472)]).generateSecret(spec);
                ((Cipher)state[(int)((long)-1359736580 ^ -1359736580)])
                    .init(
                        (int)((long)1312904006 ^ 1312904004),
                        secretKey,
                        (IvParameterSpec)state[(int)((long)2053416360 ^ 2053416362)]
                    );
                // The cipher text is turned back into raw bytes with ISO-8859-1, which maps each
                // char to one byte, because the packed strings were loaded with the same charset.
                byte[] bytes = encodedStrings[index].getBytes("ISO-8859-1");
                decodedStrings[index] = bytesToString(((Cipher)state[(int)((long)-602764366 ^ -602764366)]).doFinal(bytes));
            }

            return decodedStrings[index];
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Builds a mutable call site of the requested type. Its first target is the static method that
     * linkHandle1 resolves, with lookup, site and name bound in front and the caller's arguments
     * gathered into an Object[]. explicitCastArguments adapts the Object return value to the
     * site's declared type.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);

        try {
            MethodHandle handle = linkHandle1().asCollector(Object[].class, type.parameterCount());
            Object[] leading = new Object[(int)((long)1830593875 ^ 1830593872)];
            leading[(int)((long)-939854214 ^ -939854214)] = lookup;
            leading[(int)((long)1929451458 ^ 1929451459)] = site;
            leading[(int)((long)684742089 ^ 684742091)] = name;
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, (int)((long)-1935603732 ^ -1935603732), leading), type));
            return site;
        } catch (Exception e) {
            // Any failure while building the site is wrapped in a RuntimeException that carries
            // the site name and type.
            throw new RuntimeException("" + "" + name + "" + type.toString(), e);
        }
    }

    @Override
    public boolean contains(int index, int x, int y, int button, int relX, int relY) {
        try {
            long seed = key ^ (0x41e0826d2f20d691L ^ 0x41e0ff5526bf4267L);
            if (relX <= (int)((long)323408620 ^ 323408588)) {
                // Buttons are tested in this order, and each fires only when its action is
                // allowed. A click on a button that is not shown falls through to ordinary
                // selection.
                if (relX < (int)((long)-1336134910 ^ -1336134878)
                    && relX > (int)((long)-582892982 ^ -582892966)
                    && this.canRender()) {
                    this.renderer.setSelectedIndex(index);
                    this.renderer.connectToSelected();
                    return (int)((long)-2001456658 ^ -2001456657) != 0;
                }

                if (relX < (int)((long)-1749928643 ^ -1749928659)
                    && relY < (int)((long)1816712999 ^ 1816713015)
                    && this.renderer.canMoveUp(this, index)) {
                    // Holding shift when clicking an arrow passes true to the move call.
                    this.renderer.moveUp(this, index, Screen.isShiftKeyDown());
                    return (int)((long)-952961103 ^ -952961104) != 0;
                }

                if (relX < (int)((long)-1287984607 ^ -1287984591)
                    && relY > (int)((long)-1024407522 ^ -1024407538)
                    && this.renderer.canMoveDown(this, index)) {
                    this.renderer.moveEntry(this, index, Screen.isShiftKeyDown());
                    return (int)((long)-142030456 ^ -142030455) != 0;
                }
            }

            this.renderer.setSelectedIndex(index);
            // A second click shortly after the previous one joins the entry.
            if (GameClient.getSystemTime() - this.lastCheck < (0x1a652e01773e30bL ^ 0x1a652e01773e3f1L)) {
                this.renderer.connectToSelected();
            }

            this.lastCheck = GameClient.getSystemTime();
            return (int)((long)-432999138 ^ -432999138) != 0;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Returns its argument unchanged, so throw asException(e) rethrows the original exception.
     */
    private static Exception asException(Exception e) {
        return e;
    }

    /**
     * Rebuilds chars from a variable-length byte encoding. A lead byte below the first bound is
     * one char, one below the second bound is combined with one following byte, and others are
     * combined with two following bytes. The result is cut to the number of chars written, which
     * can be fewer than the byte count.
     */
    private static String bytesToString(byte[] bytes) {
        int count = (int)((long)-956799147 ^ -956799147);
        int length;
        char[] chars = new char[length = bytes.length];
        int i = (int)((long)1638636485 ^ 1638636485);

        while (i < length) {
            int lead = (int)((long)452044896 ^ 452044959) & bytes[i];
            if (lead < (int)((long)-605686147 ^ -605686083)) {
                chars[count++] = (char)lead;
            } else if (lead < (int)((long)-1237107261 ^ -1237107421)) {
                chars[count++] = (char)(
                    (char)(lead & (int)((long)-1702513598 ^ -1702513571)) << (int)((long)289023898 ^ 289023900)
                        | (char)(bytes[++i] & (int)((long)589483265 ^ 589483326))
                );
            } else if (i < length - (int)((long)-71250990 ^ -71250992)) {
                chars[count++] = (char)(
                    (char)(lead & (int)((long)1792176086 ^ 1792176089)) << (int)((long)-1297406327 ^ -1297406331)
                        | (char)(bytes[++i] & (int)((long)-351492969 ^ -351492952))
                            << (int)((long)-894409998 ^ -894409996)
                        | (char)(bytes[++i] & (int)((long)-1614564625 ^ -1614564656))
                );
            }

            ++i;
        }

        return new String(chars, (int)((long)1224185242 ^ 1224185242), count);
    }

    /**
     * Throws any Throwable without declaring it: the unchecked cast to T is erased, so checked
     * exceptions pass through methods that do not list them. It never returns; the
     * RuntimeException return type only lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Lookup entry for one literal, backed by cell 0. On first use it links a call site through
     * the bootstrap handle with type (int, long) to String, and stores either the site or the
     * LinkageError. Later calls reuse the cell and invoke the site with the given id and seed, and
     * a stored error is thrown again on every call.
     */
    private static String linkString0(int id, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(linkHandle0(), MethodHandles.lookup(), "", linkType1()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }

        try {
            // invokeExact requires the call's static types to be exactly (int, long) returning
            // String, which matches linkType1 and the adapted target set up in bootstrap.
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Resolves and caches, in cell 1, the static bootstrap method with the Lookup, String,
     * MethodType shape of linkType0. A reflective failure is turned into the matching LinkageError
     * by failure and cached, so every later caller gets the same error.
     */
    private static MethodHandle linkHandle0() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(SyncNode.class, "", linkType0()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }

        return (MethodHandle)linked.get();
    }

    /**
     * Type of the bootstrap method: it takes a lookup, a name and a requested type, and returns a
     * CallSite.
     */
    private static MethodType linkType0() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Type of every string lookup site: an int id and a long seed, returning String.
     */
    private static MethodType linkType1() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same linking and invocation as linkString0, backed by cell 2.
     */
    private static String linkString1(int id, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(linkHandle0(), MethodHandles.lookup(), "", linkType1()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern as linkString0, using cell 3.
     */
    private static String linkString2(int id, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(linkHandle0(), MethodHandles.lookup(), "", linkType1()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(3, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern as linkString0, using cell 4; it supplies the width check message in
     * loadTexture.
     */
    private static String linkString3(int id, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(linkHandle0(), MethodHandles.lookup(), "", linkType1()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(4, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern as linkString0, using cell 5; it supplies the height check message in
     * loadTexture.
     */
    private static String linkString4(int id, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(linkHandle0(), MethodHandles.lookup(), "", linkType1()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(5, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern as linkString0, using cell 6; it supplies the start of the image error log
     * line.
     */
    private static String linkString5(int id, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(6, CallSiteLinkage.site(linkHandle0(), MethodHandles.lookup(), "", linkType1()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(6, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern as linkString0, using cell 7; it supplies the text between host and user name
     * in that log line.
     */
    private static String linkString6(int id, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(7, CallSiteLinkage.site(linkHandle0(), MethodHandles.lookup(), "", linkType1()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(7, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern as linkString0, using cell 8; it supplies the text before the user name in the
     * texture name.
     */
    private static String linkString7(int id, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(8, CallSiteLinkage.site(linkHandle0(), MethodHandles.lookup(), "", linkType1()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(8, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern as linkString0, using cell 9; it supplies the text after the user name in the
     * texture name.
     */
    private static String linkString8(int id, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(9, CallSiteLinkage.site(linkHandle0(), MethodHandles.lookup(), "", linkType1()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(9, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern as linkString0, using cell 10; it supplies the tooltip for a status past the
     * newer threshold.
     */
    private static String linkString9(int id, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(10, CallSiteLinkage.site(linkHandle0(), MethodHandles.lookup(), "", linkType1()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(10, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern as linkString0, using cell 11; it supplies the tooltip for a status past the
     * older threshold.
     */
    private static String linkString10(int id, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(11);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(11, CallSiteLinkage.site(linkHandle0(), MethodHandles.lookup(), "", linkType1()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(11, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern as linkString0, using cell 12; it supplies the tooltip for a timestamp below
     * the first threshold.
     */
    private static String linkString11(int id, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(12);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(12, CallSiteLinkage.site(linkHandle0(), MethodHandles.lookup(), "", linkType1()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(12, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern as linkString0, using cell 13; it supplies the suffix shown after the
     * timestamp.
     */
    private static String linkString12(int id, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(13);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(13, CallSiteLinkage.site(linkHandle0(), MethodHandles.lookup(), "", linkType1()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(13, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern as linkString0, using cell 14; it supplies the tooltip shown while a query is
     * still running.
     */
    private static String linkString13(int id, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(14);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(14, CallSiteLinkage.site(linkHandle0(), MethodHandles.lookup(), "", linkType1()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(14, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Resolves and caches, in cell 15, the static method of linkType2's shape that bootstrap uses
     * as each site's first target. Errors are cached the same way as in linkHandle0.
     */
    private static MethodHandle linkHandle1() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(15);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(15, MethodHandles.lookup().findStatic(SyncNode.class, "", linkType2()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinkage.keep(15, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(15, null, error);
            }
        }

        return (MethodHandle)linked.get();
    }

    /**
     * Type matching bootstrapString: lookup, mutable site, name and the collected call arguments,
     * returning Object.
     */
    private static MethodType linkType2() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * One-shot result holder for lazy linking. Each cell holds either a linked value or the
     * LinkageError from the first attempt, and get either returns the value or throws the error.
     */
    private static final class CallSiteLinkage {
        /**
         * Sixteen cells, one per linkString method and link handle, from index 0 up to 15.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(16);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * When several threads link the same cell at once, compareAndSet keeps only the first
         * result. Every caller then returns what the cell holds, which may not be the object it
         * just built.
         */
        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * Calls a bootstrap handle with the arguments lookup, name and type, and accepts the
         * result only if it is a CallSite whose target type equals the requested type in
         * arguments[2]. Errors pass through unchanged, and any other throwable is wrapped in
         * BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return made;
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Requires a bootstrap handle with at least two parameters and a Lookup first. It invokes
         * the handle and passes the result through an identity handle of the class in
         * arguments[2], which converts the value to that class. Failures are wrapped the same way
         * as in site.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }

                return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Maps a reflective exception to the LinkageError the JVM would raise for it:
         * IllegalAccessError, NoSuchMethodError or NoSuchFieldError, with
         * IncompatibleClassChangeError for other kinds. A cause that is already a LinkageError is
         * returned as it is.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError)thrown.getCause();
            } else {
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

                // The new error's cause is the original cause if there is one, and otherwise the
                // reflective exception itself.
                error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
                return error;
            }
        }

        /**
         * Same unchecked rethrow as the outer class's rethrow. The linkString methods use it to
         * pass any invocation failure through unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
