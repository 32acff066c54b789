/*
 * Records per-frame timings into eight 512-slot ring buffers and draws them as a bar graph with a
 * numeric readout. captureSample runs once per frame: it binds the client, settings and profiler
 * on first use, and skips the frame when the settings are not ready or not visible. It stores the
 * frame time, minus the graph's own last render time, and the totals of the seven StopTimers into
 * the current slot, then resets those timers. sampleFrame tracks used heap memory and flags slots
 * where it dropped. drawGraph turns the buffers into columns and labels, whose text is decrypted
 * once and then served by lazily linked call sites.
 */
package app.strings;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.lwjgl.opengl.GL11;

public class PerfGraph
{
    /**
     * Base value that each method XORs with its own constant to get a local key; the static
     * initializer turns its derived value into the DES key for the packed data.
     */
    private static final long key = Bootstrap3.create(0x94210ecb92d83904L ^ 0x6c22d1da04437e63L,
            0xcb78bf4cddda2922L ^ 0x4b6b436aa0ae2620L, MethodHandles.lookup().lookupClass())
            .scale(0xee9846b0b22bdf28L ^ 0xee98d81c4095d54dL);
    /**
     * Cipher, SecretKeyFactory and zero IV for decodeString, stored once per thread id and reused
     * on later decodes from that thread.
     */
    private static final Map<Long, Object[]> threadArgs = new HashMap<>(13);
    /**
     * Ciphertext chunks in the order they are read; an index here matches the same index in
     * decodedStrings.
     */
    private static final String cipherText[];
    /**
     * Plaintext cache; an entry stays null until decodeString first decrypts it.
     */
    private static final String decodedStrings[];
    public static boolean enabled;
    public static StopTimer drawTimer;
    public static StopTimer gameTimer;
    public static StopTimer tickTimer;
    public static StopTimer swapTimer;
    public static StopTimer flushTimer;
    public static StopTimer idleTimer;
    public static StopTimer waitTimer;
    /**
     * Every ring buffer has 512 entries, and slots are picked with & (length - 1), so the length
     * must stay a power of two; sampleIndex 513 maps to slot 1.
     */
    private static long frameTimes[];
    private static long drawTimes[];
    private static long gameTimes[];
    private static long tickTimes[];
    private static long swapTimes[];
    private static long flushTimes[];
    private static long idleTimes[];
    private static long waitTimes[];
    /**
     * Marks slots in whose frame sampleFrame saw used memory drop; drawGraph draws those slots as
     * one orange bar.
     */
    private static boolean enabledFlags[];
    /**
     * Running sample count; its low nine bits give the next slot to write, which is also the
     * oldest slot.
     */
    private static int sampleIndex;
    /**
     * -1 means no baseline, so the next captureSample only records the time and writes no slot.
     */
    private static long lastSampleNanos;
    /**
     * Time the last drawGraph took; it is subtracted from the next frame time so the graph's own
     * cost is not charted.
     */
    private static long renderNanos;
    /**
     * Start of the current memory-growth window, reset whenever used memory drops; drawGraph also
     * fades the readout colour from it.
     */
    private static long startMillis;
    private static long startMemory;
    private static long lastCheckMillis;
    private static long lastMemory;
    /**
     * Starts at 1 so the first rate sampleFrame computes divides by a nonzero time.
     */
    private static long elapsedMillis;
    private static long memoryDelta;
    /**
     * Last positive MB-per-second rate from sampleFrame; a window that ends with no growth keeps
     * the old value.
     */
    private static int fps;
    /**
     * These three stay null until the first captureSample, and drawGraph returns early while
     * settings is null.
     */
    private static GameSettings settings;
    private static Profiler fontRenderer;
    private static GameClient game;

    static
    {
        try {
            long staticKey = key ^ (0x94139b189bfc2242L ^ 0x9413f286cbd18023L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // Packs the 64-bit key into eight bytes, most significant first; for
            // 0x0102030405060708 this gives 01, 02, …, 08.
            byte rawKey[] = new byte[8];
            rawKey[0] = (byte)(staticKey >>> 56);
            for(int i = 1; i < 8; i++) {
                rawKey[i] = (byte)(staticKey << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE, and the IV is eight zero bytes.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(rawKey)), new IvParameterSpec(new byte[8]));
            // The packed data holds two segments of length-prefixed encrypted chunks
            String decoded[] = new String[5];
            int count = 0;
            String packed = "";
            int packedLength = "".length();
            int chunkLength = 16;
            int pos = -1;
            boolean lastSegment = false;
            // pos starts at -1 and first chunks are 16 chars long; each pass skips the length
            // char, decrypts the chunk, then reads the char after it as the next chunk's length,
            // or moves to the second segment, or stops after it.
            while(true) {
                pos++;
                String chunk = packed.substring(pos, pos + chunkLength);
                // ISO-8859-1 maps each char 0–255 to one byte, so the chunk's chars come back as
                // the raw ciphertext bytes.
                decoded[count++] = bytesToString(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                if((pos += chunkLength) < packedLength) {
                    chunkLength = packed.charAt(pos);
                    continue;
                }
                if(lastSegment) {
                    break;
                }
                packed = "";
                packedLength = "".length();
                chunkLength = 16;
                pos = -1;
                lastSegment = true;
            }
            cipherText = decoded;
            decodedStrings = new String[5];
            enabled = false;
            drawTimer = new StopTimer();
            gameTimer = new StopTimer();
            tickTimer = new StopTimer();
            swapTimer = new StopTimer();
            flushTimer = new StopTimer();
            idleTimer = new StopTimer();
            waitTimer = new StopTimer();
            frameTimes = new long[512];
            drawTimes = new long[512];
            gameTimes = new long[512];
            tickTimes = new long[512];
            swapTimes = new long[512];
            flushTimes = new long[512];
            idleTimes = new long[512];
            waitTimes = new long[512];
            enabledFlags = new boolean[512];
            sampleIndex = 0;
            lastSampleNanos = -1L;
            renderNanos = 0L;
            startMillis = System.currentTimeMillis();
            startMemory = usedMemory();
            lastCheckMillis = startMillis;
            lastMemory = startMemory;
            elapsedMillis = 1L;
            memoryDelta = 0L;
            fps = 0;
        }
        catch(Throwable thrown) {
            // rethrow lets a checked exception from the cipher setup leave the block as it is,
            // without a throws clause.
            throw rethrow(thrown);
        }
    }

    /**
     * Builds a call site whose target gathers the call's arguments into an Object[], prepends
     * lookup, the site itself and name, and casts to type; the handle comes from targetHandle,
     * with type (Lookup, MutableCallSite, String, Object[])Object.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type)
    {
        MutableCallSite callsite = new MutableCallSite(type);
        try {
            MethodHandle bm = targetHandle().asCollector(Object[].class, type.parameterCount());
            callsite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(bm, 0, new Object[] {
                lookup, callsite, name
            }
            ), type));
        }
        catch(Exception bm) {
            throw new RuntimeException("" + name + type.toString(), bm);
        }
        return callsite;
    }

    /**
     * Draws a horizontal line from x1 to x2 at the height nanoLength gives at 200,000 ns per
     * pixel; 33,333,333 ns, one frame at 30 per second, gives 166 px. Heights under 3 px draw
     * nothing and return 0.
     */
    private static long drawFrameBar(int x1, int x2, long nanoLength, int r, int g, int b, float bottomY, VertexBatch buffer)
    {
        long key = PerfGraph.key ^ (0x77bead4f456984c6L ^ 0x77becc21e927a402L);
        long barHeight;
        if((barHeight = nanoLength / 200000L) < 3L) {
            return 0L;
        }
        buffer.setRgba(r, g, b, 255);
        buffer.writeVertex((float)x1 + 0.5F, ((float)(bottomY - (float)barHeight) + 0.5F), 0.0D);
        buffer.writeVertex((float)x2 + 0.5F, ((float)(bottomY - (float)barHeight) + 0.5F), 0.0D);
        return barHeight;
    }

    private static long usedMemory()
    {
        Runtime runtime = Runtime.getRuntime();
        // Heap in use: memory the JVM holds now minus the part of it that is free.
        return runtime.totalMemory() - runtime.freeMemory();
    }

    /**
     * Measures heap growth over a window that ends when used memory drops. On a drop it turns the
     * window into MB per second (50,000,000 bytes over 2,000 ms gives 25), keeps it only if
     * positive, restarts the window now and returns true; otherwise it widens the window.
     */
    public static boolean sampleFrame()
    {
        long key = PerfGraph.key ^ (0x2303e734c94d5556L ^ 0x2303b8b5c81f72d5L);
        long nowMillis = System.currentTimeMillis();
        long nowMemory = usedMemory();
        boolean isChanged = false;
        if(nowMemory < lastMemory) {
            int calculatedFps = (int)((double)memoryDelta / 1000000.0D / ((double)elapsedMillis / 1000.0D));
            if(calculatedFps > 0) {
                fps = calculatedFps;
            }
            startMillis = nowMillis;
            startMemory = nowMemory;
            elapsedMillis = 0L;
            memoryDelta = 0L;
            isChanged = true;
        } else {
            elapsedMillis = nowMillis - startMillis;
            memoryDelta = nowMemory - startMemory;
        }
        lastCheckMillis = nowMillis;
        lastMemory = nowMemory;
        return isChanged;
    }

    /**
     * Draws one column per ring slot, two reference lines, two shadowed labels and the rate
     * readout in a box, all over the scaled screen. It times itself into renderNanos for
     * captureSample.
     */
    public static void drawGraph(AspectRatio layout)
    {
        long key = PerfGraph.key ^ (0xaa958316fc9ec91aL ^ 0xaa95fa702efec2abL);
        GameSettings current = settings;
        if(current == null) {
            return;
        }
        if(current.visible) {
            long renderStartNanos = System.nanoTime();
            GlStateManager.clear(256);
            GlStateManager.matrixMode(5889);
            GlStateManager.pushMatrix();
            GlStateManager.prepareState();
            GlStateManager.loadIdentity();
            // The projection spans the scaled screen with y growing downward, and the -2000
            // translation below puts z = 0 inside the 1000–3000 depth range.
            GlStateManager.ortho(0.0D, game.scaledWidth, game.scaledHeight, 0.0D, 1000D, 3000D);
            GlStateManager.matrixMode(5888);
            GlStateManager.pushMatrix();
            GlStateManager.loadIdentity();
            GlStateManager.translate(0.0F, 0.0F, -2000F);
            GL11.glLineWidth(1.0F);
            // Bars are untextured lines; texturing is turned back on before any text is drawn.
            GlStateManager.disableTexture();
            Tessellator tessellator = Tessellator.getDefault();
            VertexBatch buffer = tessellator.getData();
            buffer.begin(1);
            float levelAnimFactor;
            int levelRed;
            int i = 0;
            // Draws columns until the last slot, then draws the reference lines and text, sets the
            // readout colour and leaves the loop.
            while(true) {
                if(i < frameTimes.length) {
                    // Age of the slot, 0 for the oldest; with sampleIndex 10, slot 10 is age 0 and
                    // slot 9, the newest, is age 511. Brightness runs from 155 up to 254 (511 *
                    // 100 / 512 = 99), so newer samples look brighter.
                    int sampleAge = i - sampleIndex & frameTimes.length - 1;
                    int alphaBase = sampleAge * 100 / frameTimes.length;
                    alphaBase += 155;
                    float bottomY = game.scaledHeight;
                    boolean flagged = enabledFlags[i];
                    // Flagged samples get a single orange bar without the per-timer breakdown
                    if(flagged) {
                        drawSpikeBar(i, frameTimes[i], alphaBase, alphaBase / 2, 0, bottomY, buffer);
                    } else {
                        // A full-height grey bar first, then the seven timer segments stacked
                        // upward from the bottom; each segment starts where the previous one
                        // ended, and segments under 3 px add no height.
                        drawSpikeBar(i, frameTimes[i], alphaBase, alphaBase, alphaBase, bottomY, buffer);
                        float stackBottom = bottomY;
                        stackBottom -= drawSpikeBar(i, waitTimes[i], alphaBase / 2, alphaBase / 2, alphaBase / 2, stackBottom, buffer);
                        stackBottom -= drawSpikeBar(i, idleTimes[i], 0, alphaBase, 0, stackBottom, buffer);
                        stackBottom -= drawSpikeBar(i, flushTimes[i], alphaBase, alphaBase, 0, stackBottom, buffer);
                        stackBottom -= drawSpikeBar(i, swapTimes[i], alphaBase, 0, 0, stackBottom, buffer);
                        stackBottom -= drawSpikeBar(i, tickTimes[i], alphaBase, 0, alphaBase, stackBottom, buffer);
                        stackBottom -= drawSpikeBar(i, gameTimes[i], 0, 0, alphaBase, stackBottom, buffer);
                        stackBottom -= drawSpikeBar(i, drawTimes[i], 0, alphaBase, alphaBase, stackBottom, buffer);
                    }
                    i++;
                    continue;
                }
                // Lines at one frame's time for 30 and 60 frames per second: 166 px and 83 px
                // above the bottom.
                drawFrameBar(0, frameTimes.length, 33333333L, 196, 196, 196, game.scaledHeight, buffer);
                drawFrameBar(0, frameTimes.length, 16666666L, 196, 196, 196, game.scaledHeight, buffer);
                // Sends the batched lines to the screen; they must be drawn before texturing
                // returns for the text.
                tessellator.draw();
                GlStateManager.enableTexture();
                // Each label is drawn first in dark grey, one unit right of and one below the
                // spot, then in light grey at the spot itself, which gives a shadow.
                int overlayCenterY = game.scaledHeight - 80;
                int infoCenterY = game.scaledHeight - 160;
                // Each decodeSite call site is linked separately; its index and key are combined
                // with this method's key before the cached lookup.
                game.textRenderer.drawCenteredString(decodeSite0(1801694868 ^ 1801698962, 0xa2d0ab48a0ab312aL ^ 0xd1b1b40b05f8969fL ^ key), 2.0F, infoCenterY + 1, 0xFF777777);
                game.textRenderer.drawCenteredString(decodeSite1(1540069283 ^ 1540067760, 0x89b22e430af63aafL ^ 0xba3b957f4a678b0cL ^ key), 1.0F, infoCenterY, 0xFFC4C4C4);
                game.textRenderer.drawCenteredString(decodeSite2(-1435011955 ^ -1435019332, 0xd840135895f6640aL ^ 0x87636756239af08cL ^ key), 2.0F, overlayCenterY + 1, 0xFF777777);
                game.textRenderer.drawCenteredString(decodeSite3(-1107316328 ^ -1107302575, 0x497bdfed55cc71c1L ^ 0x191c2b9174bc90b9L ^ key), 1.0F, overlayCenterY, 0xFFC4C4C4);
                // Pops both matrices pushed above, one for each matrix mode.
                GlStateManager.matrixMode(5889);
                GlStateManager.popMatrix();
                GlStateManager.matrixMode(5888);
                GlStateManager.popMatrix();
                GlStateManager.enableTexture();
                // Fades from 1 to 0 over the second after the last memory drop; at 250 ms it is
                // 0.75, giving the colour (233, 141, 17), and after a second it settles at (170,
                // 100, 10).
                levelAnimFactor = MathUtil.clamp(1.0F - (float)((double)(System.currentTimeMillis() - startMillis) / 1000D), 0.0F, 1.0F);
                levelRed = (int)(170F + levelAnimFactor * 85F);
                break;
            }
            int levelGreen = (int)(100F + levelAnimFactor * 55F);
            int levelBlue = (int)(10F + levelAnimFactor * 10F);
            int levelColor = (levelRed << 16) | (levelGreen << 8) | levelBlue;
            // The readout position is divided by the layout scale; the box drawn behind it is 51
            // by 11 units.
            int levelCenterX = 512 / layout.getScale() + 2;
            int levelCenterY = game.scaledHeight / layout.getScale() - 8;
            InGameHud hud = game.gui;
            InGameHud.renderExperienceLevel(levelCenterX - 1, levelCenterY - 1, levelCenterX + 50, levelCenterY + 10, 0xA0505050);
            game.textRenderer.drawCenteredString(" " + fps + decodeSite4(1354505603 ^ 1354524245, 0x6d2a0fe47ac1b8f5L ^ 0x741addbcde6af491L ^ key), levelCenterX, levelCenterY, levelColor);
            PerfGraph.renderNanos = System.nanoTime() - renderStartNanos;
        }
    }

    /**
     * Call once per frame. The first call creates the client; each frame outside the ready and
     * visible state clears the baseline, so the first sample after re-enabling spans only one
     * frame and not the hidden period.
     */
    public static void captureSample()
    {
        long key = PerfGraph.key ^ (0xa080c591459aa38L ^ 0xa08675f3b3d5bf7L);
        if(game == null) {
            game = GameClient.createClient();
            settings = game.settings;
            fontRenderer = game.profiler;
        }
        if(!settings.ready || !settings.visible) {
            enabled = false;
            lastSampleNanos = -1L;
            return;
        }
        enabled = true;
        long nowNanos = System.nanoTime();
        if(lastSampleNanos == -1L) {
            lastSampleNanos = nowNanos;
            return;
        }
        // The slot is picked before the increment, so sampleIndex then points at the oldest slot,
        // which drawGraph treats as age 0.
        int slot = sampleIndex & frameTimes.length - 1;
        sampleIndex++;
        boolean sampleChanged = sampleFrame();
        // Frame time is the time since the last sample, minus the graph's own drawing time.
        frameTimes[slot] = (nowNanos - lastSampleNanos) - renderNanos;
        drawTimes[slot] = drawTimer.totalNanos;
        gameTimes[slot] = gameTimer.totalNanos;
        tickTimes[slot] = tickTimer.totalNanos;
        swapTimes[slot] = swapTimer.totalNanos;
        flushTimes[slot] = flushTimer.totalNanos;
        idleTimes[slot] = idleTimer.totalNanos;
        waitTimes[slot] = waitTimer.totalNanos;
        enabledFlags[slot] = sampleChanged;
        // Clearing after the copy makes each slot hold only that frame's accumulated timer time.
        StopTimer.resetTimer(drawTimer);
        StopTimer.resetTimer(gameTimer);
        StopTimer.resetTimer(flushTimer);
        StopTimer.resetTimer(swapTimer);
        StopTimer.resetTimer(tickTimer);
        StopTimer.resetTimer(idleTimer);
        StopTimer.resetTimer(waitTimer);
        // Taken after the copies and resets, so this method's own work is left out of the next
        // frame time.
        lastSampleNanos = System.nanoTime();
    }

    // Decrypts an encrypted string constant once and caches it
    private static String decodeString(int index, long key)
    {
        try {
            // Maps the call's index and key to a slot in cipherText and decodedStrings; the result
            // must fall within 0–4.
            int local = index ^ (int)(key & 0x7FFFL) ^ 13552;
            if(decodedStrings[local] == null) {
                Object argv[];
                try {
                    // Cipher instances keep state between init and doFinal, so each thread gets
                    // its own set keyed by its id.
                    Long id = Long.valueOf(Thread.currentThread().getId());
                    argv = threadArgs.get(id);
                    if(argv == null) {
                        argv = new Object[3];
                        argv[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        argv[1] = SecretKeyFactory.getInstance("DES");
                        argv[2] = new IvParameterSpec(new byte[8]);
                        threadArgs.put(id, argv);
                    }
                }
                catch(Exception ex) {
                    throw new RuntimeException("", ex);
                }
                // Same most-significant-first packing as in the static initializer, this time
                // using the caller's key.
                byte rawKey[] = new byte[8];
                rawKey[0] = (byte)(key >>> 56);
                for(int i = 1; i < 8; i++) {
                    rawKey[i] = (byte)(key << i * 8 >>> 56);
                }
                DESKeySpec desKeySpec = new DESKeySpec(rawKey);
                SecretKeyFactory keyFactory = (SecretKeyFactory)argv[1];
                SecretKey secretKey = keyFactory.generateSecret(desKeySpec);
                Cipher cipher = (Cipher)argv[0];
                cipher.init(2, secretKey, (IvParameterSpec)argv[2]);
                byte cipherBytes[] = cipherText[local].getBytes("ISO-8859-1");
                // Only the first call for a slot decrypts; later calls return the cached
                // plaintext.
                decodedStrings[local] = bytesToString(cipher.doFinal(cipherBytes));
            }
            return decodedStrings[local];
        }
        catch(Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Draws a vertical line in column x, rising from bottomY by nanoLength / 200,000 pixels; 10 ms
     * gives 50 px. Anything under 600,000 ns returns 0 and draws nothing. The return value lets
     * drawGraph stack segments.
     */
    private static long drawSpikeBar(int x, long nanoLength, int r, int g, int b, float bottomY, VertexBatch buffer)
    {
        long key = PerfGraph.key ^ (0x804c45aac1a1a0baL ^ 0x804c1d5c2d825528L);
        long barHeight;
        if((barHeight = nanoLength / 200000L) < 3L) {
            return 0L;
        }
        buffer.setRgba(r, g, b, 255);
        buffer.writeVertex((float)x + 0.5F, ((float)(bottomY - (float)barHeight) + 0.5F), 0.0D);
        buffer.writeVertex((float)x + 0.5F, (bottomY + 0.5F), 0.0D);
        return barHeight;
    }

    public static boolean isEnabled()
    {
        return enabled;
    }

    /**
     * Runs on a site's first call: decodes the string from the (int, long) arguments, then
     * retargets the site to a constant that ignores both, so later calls skip decryption; it
     * returns the value for this first call.
     */
    private static Object constantBootstrap(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object args[])
    {
        String value = decodeString(((Integer)args[0]).intValue(), ((Long)args[1]).longValue());
        MethodHandle cons = MethodHandles.constant(String.class, value);
        Class<?> dropped[] = new Class<?>[2];
        dropped[0] = int.class;
        dropped[1] = long.class;
        site.setTarget(MethodHandles.dropArguments(cons, 0, dropped));
        return value;
    }

    /**
     * Decodes one-, two- and three-byte UTF-8-style sequences. Bytes below 0xC0 become one char
     * each; C3 A9 becomes 0xE9; a lead byte of 0xE0 or more without two following bytes is
     * dropped. chars is sized to the byte count, the most chars possible, and count trims it.
     */
    private static String bytesToString(byte bytes[])
    {
        int count = 0;
        int length;
        char chars[] = new char[length = bytes.length];
        int pos = 0;
        while(pos < length) {
            int value;
            if((value = 0xFF & bytes[pos]) < 0xC0) {
                chars[count++] = (char)value;
            } else if(value < 0xE0) {
                char high = (char)((char)(value & 0x1F) << 6);
                pos++;
                chars[count++] = (char)(high | (char)(bytes[pos] & 0x3F));
            } else if(pos < length - 2) {
                char high = (char)((char)(value & 0x0F) << 12);
                pos++;
                char middle = (char)(high | (char)(bytes[pos] & 0x3F) << 6);
                pos++;
                chars[count++] = (char)(middle | (char)(bytes[pos] & 0x3F));
            }
            pos++;
        }
        return new String(chars, 0, count);
    }

    /**
     * The unchecked cast lets any throwable leave without a throws clause; the return type lets
     * callers write throw rethrow(...) so the compiler sees that path end.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T)thrown;
    }

    /**
     * Slot 0 holds the handle or its linkage error from the first lookup; later calls return the
     * same handle or rethrow the same error.
     */
    private static MethodHandle targetHandle()
    {
        CallSiteCache linked = CallSiteCache.cells.get(0);
        if(linked == null) {
            try {
                linked = CallSiteCache.keep(0, MethodHandles.lookup().findStatic(PerfGraph.class, "", targetType()), null);
            }
            catch(ReflectiveOperationException error) {
                linked = CallSiteCache.keep(0, null, CallSiteCache.failure(error));
            }
            catch(LinkageError error) {
                linked = CallSiteCache.keep(0, null, error);
            }
        }
        return (MethodHandle)linked.get();
    }

    /**
     * Matches constantBootstrap's parameter list and Object return type.
     */
    private static MethodType targetType()
    {
        Class<?> parameters[] = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Slot 1 holds the call site linked on first use through bootstrapHandle; invokeExact needs
     * the target to be exactly (int, long)String, which CallSiteCache.site checks. Failures are
     * passed on unwrapped.
     */
    private static String decodeSite0(int index, long key)
    {
        CallSiteCache cache = CallSiteCache.cells.get(1);
        if(cache == null) {
            try {
                cache = CallSiteCache.keep(1, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType()), null);
            }
            catch(LinkageError failure) {
                cache = CallSiteCache.keep(1, null, failure);
            }
        }
        try {
            return (String)((CallSite)cache.get()).getTarget().invokeExact(index, key);
        }
        catch(Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Slot 2 holds the handle of type (Lookup, String, MethodType)CallSite that every decodeSite
     * method links through.
     */
    private static MethodHandle bootstrapHandle()
    {
        CallSiteCache linked = CallSiteCache.cells.get(2);
        if(linked == null) {
            try {
                linked = CallSiteCache.keep(2, MethodHandles.lookup().findStatic(PerfGraph.class, "", bootstrapMethodType()), null);
            }
            catch(ReflectiveOperationException error) {
                linked = CallSiteCache.keep(2, null, CallSiteCache.failure(error));
            }
            catch(LinkageError error) {
                linked = CallSiteCache.keep(2, null, error);
            }
        }
        return (MethodHandle)linked.get();
    }

    private static MethodType bootstrapMethodType()
    {
        Class<?> parameters[] = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * The type every decodeSite call site exposes and that CallSiteCache.site checks.
     */
    private static MethodType bootstrapType()
    {
        Class<?> parameters[] = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same as decodeSite0, but using slot 3.
     */
    private static String decodeSite1(int index, long key)
    {
        CallSiteCache cache = CallSiteCache.cells.get(3);
        if(cache == null) {
            try {
                cache = CallSiteCache.keep(3, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType()), null);
            }
            catch(LinkageError failure) {
                cache = CallSiteCache.keep(3, null, failure);
            }
        }
        try {
            return (String)((CallSite)cache.get()).getTarget().invokeExact(index, key);
        }
        catch(Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Same as decodeSite0, but using slot 4.
     */
    private static String decodeSite2(int index, long key)
    {
        CallSiteCache cache = CallSiteCache.cells.get(4);
        if(cache == null) {
            try {
                cache = CallSiteCache.keep(4, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType()), null);
            }
            catch(LinkageError failure) {
                cache = CallSiteCache.keep(4, null, failure);
            }
        }
        try {
            return (String)((CallSite)cache.get()).getTarget().invokeExact(index, key);
        }
        catch(Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Same as decodeSite0, but using slot 5.
     */
    private static String decodeSite3(int index, long key)
    {
        CallSiteCache cache = CallSiteCache.cells.get(5);
        if(cache == null) {
            try {
                cache = CallSiteCache.keep(5, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType()), null);
            }
            catch(LinkageError failure) {
                cache = CallSiteCache.keep(5, null, failure);
            }
        }
        try {
            return (String)((CallSite)cache.get()).getTarget().invokeExact(index, key);
        }
        catch(Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Same as decodeSite0, but using slot 6.
     */
    private static String decodeSite4(int index, long key)
    {
        CallSiteCache cache = CallSiteCache.cells.get(6);
        if(cache == null) {
            try {
                cache = CallSiteCache.keep(6, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType()), null);
            }
            catch(LinkageError failure) {
                cache = CallSiteCache.keep(6, null, failure);
            }
        }
        try {
            return (String)((CallSite)cache.get()).getTarget().invokeExact(index, key);
        }
        catch(Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    // Lazily linked call sites and method handles, one cell each
    private static final class CallSiteCache
    {
        /**
         * Slot 0 holds the target handle, 2 the bootstrap handle, and 1 and 3–6 the call sites of
         * decodeSite0 to decodeSite4.
         */
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(7);
        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError failure)
        {
            this.value = value;
            error = failure;
        }

        /**
         * compareAndSet lets the first writer win when threads race; everyone gets the stored cell
         * back, so all callers share one result.
         */
        static CallSiteCache keep(int slot, Object value, LinkageError failure)
        {
            cells.compareAndSet(slot, null, new CallSiteCache(value, failure));
            return cells.get(slot);
        }

        Object get()
        {
            // A failed link is replayed on every later use, not retried.
            if(error != null) {
                throw error;
            } else {
                return value;
            }
        }

        /**
         * Calls the bootstrap handle with args and checks that it returned a CallSite whose target
         * type equals args[2], the requested type. Errors pass through and any other throwable
         * becomes a BootstrapMethodError.
         */
        static Object site(MethodHandle loader, Object... args)
        {
            try {
                Object handBack = loader.invokeWithArguments(args);
                if(!(handBack instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if(!((CallSite)handBack).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return handBack;
            }
            catch(Error trap) {
                throw trap;
            }
            catch(Throwable trap) {
                throw new BootstrapMethodError(trap);
            }
        }

        /**
         * Needs a loader taking at least two parameters with Lookup first; the result is converted
         * to the class in args[2] through an identity handle.
         */
        static Object constant(MethodHandle loader, Object... args)
        {
            try {
                if(loader.type().parameterCount() < 2 || loader.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                MethodHandle loaded = MethodHandles.identity((Class<?>)args[2]);
                Object obj = loader.invokeWithArguments(args);
                return loaded.invoke(obj);
            }
            catch(Error trap) {
                throw trap;
            }
            catch(Throwable trap) {
                throw new BootstrapMethodError(trap);
            }
        }

        /**
         * Maps a reflective exception to the matching LinkageError subclass, returning its cause
         * as is when that is already a LinkageError; the new error's cause is the original cause,
         * or the exception itself when it has none.
         */
        static LinkageError failure(ReflectiveOperationException error)
        {
            if(error.getCause() instanceof LinkageError) {
                return(LinkageError)error.getCause();
            }
            LinkageError tmp = new IncompatibleClassChangeError(error.getMessage());
            if(error instanceof IllegalAccessException) {
                tmp = new IllegalAccessError(error.getMessage());
            }
            if(error instanceof NoSuchMethodException) {
                tmp = new NoSuchMethodError(error.getMessage());
            }
            if(error instanceof NoSuchFieldException) {
                tmp = new NoSuchFieldError(error.getMessage());
            }
            tmp.initCause(error.getCause() != null ? error.getCause() : error);
            return tmp;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable fail) throws T
        {
            throw (T)fail;
        }
    }

}
