/*
 * Gathers static lookups that the rest of the client reaches through one class. It holds accessors
 * that go through the running GameClient, and graphics flags read from its settings with fixed
 * defaults while no settings exist. It also builds status and crash-report strings, picks a
 * resource from the selected packs, and offers small parsing, array, stream and logging helpers.
 * Most state lives in the client; this class keeps only a texture cache emptied by refresh, a
 * status text, a loaded flag and the names already reported.
 */
package app.strings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.StringTokenizer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.lwjgl.Sys;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.GL11;

/**
 * The graphics options that the renderers ask for, the resources of the selected packs, and the small
 * helpers (parsing, arrays, logging) that the loaders share.
 */
public class Config {
    private static final Logger LOGGER = LogManager.getLogger();
    public static final Block NO_BLOCK = null;
    public static final String buildInfo = "Game client";
    /**
     * Read once when the class loads, so later changes to those system properties do not show
     * here.
     */
    public static final String systemInfo = System.getProperty("os.name") + " (" + System.getProperty("os.arch") + ") version "
            + System.getProperty("os.version");
    public static final String runtimeInfo = System.getProperty("java.version") + ", " + System.getProperty("java.vendor");
    // Set while a region scan is queued; cleared by the ticker that runs it.
    public static boolean pending;
    /**
     * Keyed by any object; refresh empties it.
     */
    private static final Map<Object, Texture2> textureCache = new HashMap<>();
    /**
     * Names that report has already warned about; the list only grows.
     */
    private static final List<String> reported = new ArrayList<>();
    private static String status = "";
    private static boolean loaded;

    public boolean enabled = true;

    // ---- the client and its settings ----

    public static GameClient getInstance() {
        return GameClient.getInstance();
    }

    public static GameClient getClient() {
        return GameClient.getInstance();
    }

    public static GameClient currentGame() {
        return GameClient.getInstance();
    }

    public static GameSettings getSettings() {
        // Null until the client exists, so the setting helpers below check it before reading a
        // field.
        return GameClient.getInstance() == null ? null : GameClient.getInstance().settings;
    }

    public static GameOptions getOptions() {
        return getSettings() == null ? null : getSettings().options;
    }

    public static Context2 getContext() {
        return GameClient.getInstance() == null ? null : GameClient.getInstance().context;
    }

    public static Context2 getPanelSource() {
        return getContext();
    }

    public static Context2 createLog() {
        return getContext();
    }

    public static TextureBinder getTextureBinder() {
        // Unlike getSettings, these accessors use the client directly, so the client must exist
        // before any of them is called.
        return GameClient.getInstance().getTextureBinder();
    }

    public static HandlerRegistry getHandlerRegistry() {
        return GameClient.getInstance().getHandlerRegistry();
    }

    public static ContentProvider contentProvider() {
        return GameClient.getInstance().getContentProvider();
    }

    public static ResolverProvider getResolverProvider() {
        return GameClient.getInstance().getResolverProvider();
    }

    public static TextureMap getTextureSource() {
        return GameClient.getInstance().getTextureMap();
    }

    // The selected language.
    public static Language getCurrent() {
        // Falls back to "en_US" while no settings are loaded.
        return new Language(getSettings() == null ? "en_US" : getSettings().language);
    }

    public static Map<Object, Texture2> textureCache() {
        return textureCache;
    }

    public static boolean isPaused() {
        // These answer false while no client exists.
        return GameClient.getInstance() != null && GameClient.getInstance().isGamePaused();
    }

    public static boolean isReady() {
        return GameClient.getInstance() != null && GameClient.getInstance().running;
    }

    public static boolean isLoaded() {
        return loaded;
    }

    public static void refresh() {
        // Marks the packs as loaded and drops every cached texture, so nothing cached before the
        // refresh is handed out after it.
        loaded = true;
        textureCache.clear();
    }

    public static boolean isServer() {
        return GameClient.getInstance() != null && GameClient.getInstance().isLocal();
    }

    // ---- graphics options ----

    private static boolean option(boolean fallback, boolean value) {
        // Settings-backed flags pass both a fallback and a value. With no settings the value is
        // already false, so the fallback decides: before the client has settings, isFancy answers
        // true and isCustomColors answers false.
        return getSettings() == null ? fallback : value;
    }

    public static boolean isEnabled() {
        // Without settings this is false, and the format, texture and binding flags below that
        // call it follow it.
        return getSettings() != null && getSettings().shaders;
    }

    public static boolean isShaders() {
        return isEnabled();
    }

    public static boolean isShaderMode() {
        return isEnabled();
    }

    public static boolean isShadersEnabled() {
        return isEnabled();
    }

    public static boolean isActive() {
        return isEnabled();
    }

    public static boolean isFancy() {
        return option(true, getSettings() != null && getSettings().fancyGraphics);
    }

    public static boolean isFancyGraphics() {
        return isFancy();
    }

    public static boolean isCustomColors() {
        return option(false, getSettings() != null && getSettings().customColors);
    }

    public static boolean customColorsEnabled() {
        return isCustomColors();
    }

    public static boolean isColorful() {
        return isCustomColors();
    }

    public static boolean shouldTint() {
        return isCustomColors();
    }

    public static boolean isDynamicLights() {
        return option(false, getSettings() != null && getSettings().dynamicLights);
    }

    public static boolean isBatchingEnabled() {
        return option(false, getSettings() != null && getSettings().batching);
    }

    public static boolean isBatchHookEnabled() {
        return isBatchingEnabled();
    }

    public static boolean isQuadTexturesEnabled() {
        return isBatchingEnabled();
    }

    public static boolean isExtendedFormat() {
        return isEnabled();
    }

    public static boolean isWideFormat() {
        return isEnabled();
    }

    public static boolean isMultiTexture() {
        return isEnabled();
    }

    public static boolean useCameraBinding() {
        return isEnabled();
    }

    public static boolean isResolveEnabled() {
        return isEnabled();
    }

    public static boolean shouldRenderLayers() {
        return option(true, getSettings() != null && getSettings().renderLayers);
    }

    public static boolean trailsEnabled() {
        return option(true, getSettings() != null && getSettings().particleTrails);
    }

    public static boolean isOverridesEnabled() {
        return option(true, getSettings() != null && getSettings().textureOverrides);
    }

    public static boolean isDebug() {
        return option(false, getSettings() != null && getSettings().debug);
    }

    public static boolean isDrawTimingEnabled() {
        return isDebug();
    }

    public static boolean isRenderToggleEnabled() {
        return isDebug();
    }

    public static boolean readFlag() {
        return isDebug();
    }

    public static boolean showsAllOptions() {
        // False while either the settings or their options are missing.
        return getOptions() != null && getOptions().showAll;
    }

    public static int getTextureFilter() {
        // The defaults without settings are 0 for the filter and 1.0 for anisotropy.
        return getSettings() == null ? 0 : getSettings().textureFilter;
    }

    public static float maxAnisotropy() {
        return getSettings() == null ? 1.0F : getSettings().anisotropicFiltering;
    }

    // ---- status and crash report details ----

    public static String getVersion() {
        return buildInfo;
    }

    public static void setStatus(String text) {
        status = text;
    }

    public static String getStatus() {
        return status;
    }

    public static String getStatusText() {
        return status;
    }

    public static String getSessionInfo() {
        GameClient client = GameClient.getInstance();
        // Empty text while no client exists.
        return client == null ? "" : client.getSession().getUserName();
    }

    public static String getDisplayInfo() {
        // Width and height are asked only once the display exists.
        return Display.isCreated() ? Display.getWidth() + "x" + Display.getHeight() : "not created";
    }

    public static String getRendererInfo() {
        // Empty before the display exists, since the GL strings need a created display.
        return Display.isCreated() ? GL11.glGetString(GL11.GL_RENDERER) + ", " + GL11.glGetString(GL11.GL_VERSION) : "";
    }

    public static String getInputInfo() {
        return Sys.getVersion();
    }

    public static String getViewInfo() {
        GameClient client = GameClient.getInstance();
        return client == null ? "" : client.scaledWidth + "x" + client.scaledHeight;
    }

    public static String getMemoryInfo() {
        Runtime runtime = Runtime.getRuntime();
        // Used memory is total minus free, and both figures are divided by 1048576 to give MiB.
        // With 512 MiB total, 128 MiB free and a 2048 MiB limit this reads "384 MB / 2048 MB"; the
        // integer division drops fractions.
        return (runtime.totalMemory() - runtime.freeMemory()) / 1048576L + " MB / " + runtime.maxMemory() / 1048576L + " MB";
    }

    // ---- resources of the selected packs ----

    public static ResourcePack[] getResourcePacks() {
        return GameClient.getInstance().getResourcePacks();
    }

    public static ResourcePack[] getPacks() {
        return getResourcePacks();
    }

    public static ResourcePack getDefaultResourcePack() {
        return GameClient.getInstance().getDefaultResourcePack();
    }

    public static ResourcePack getResourcePack() {
        return getDefaultResourcePack();
    }

    public static ResourcePack getDefaultSource() {
        return getDefaultResourcePack();
    }

    public static ResourcePack getBase() {
        return getDefaultResourcePack();
    }

    // The last selected pack that holds the resource, else the default pack, else null.
    public static ResourcePack getSource(ResourceIdentifier id) {
        ResourcePack[] packs = getResourcePacks();
        // Walks from the last pack to the first, so a later pack overrides an earlier one: with
        // the resource in packs 0 and 2 of three, pack 2 is used. The default pack is tried only
        // after every selected pack misses.
        for (int i = packs.length - 1; i >= 0; --i) {
            if (packs[i].hasResource(id)) {
                return packs[i];
            }
        }
        return getDefaultResourcePack().hasResource(id) ? getDefaultResourcePack() : null;
    }

    public static ResourcePack checksum(ResourceIdentifier id) {
        return getSource(id);
    }

    public static boolean exists(ResourceIdentifier id) {
        return getSource(id) != null;
    }

    public static boolean exists(ResourcePack pack, ResourceIdentifier id) {
        return pack != null && pack.hasResource(id);
    }

    public static boolean resourceExists(ResourceIdentifier id) {
        return exists(id);
    }

    public static boolean hasResource(ResourceIdentifier id) {
        return exists(id);
    }

    public static boolean isTracked(ResourceIdentifier id) {
        return exists(id);
    }

    public static boolean canLoad(ResourceIdentifier id) {
        return exists(id);
    }

    public static InputStream openResource(ResourcePack pack, ResourceIdentifier id) throws IOException {
        // A null pack, which getSource gives when no pack holds the resource, yields a null stream
        // rather than an exception.
        return pack == null ? null : pack.openStream(id);
    }

    public static InputStream getResourceStream(ResourceIdentifier id) throws IOException {
        return openResource(getSource(id), id);
    }

    public static InputStream openStream(ResourceIdentifier id) throws IOException {
        return getResourceStream(id);
    }

    public static InputStream open(ResourceIdentifier id) throws IOException {
        return getResourceStream(id);
    }

    public static Texture2 adjustTexture(Texture2 texture) {
        return texture;
    }

    // Mixes a position with a seed into a stable hash.
    public static int resolve(BlockPos pos, int seed) {
        // The same position and seed always give the same value; int arithmetic wraps, so the
        // result can be any int, negative ones included.
        int hash = pos.getX() * 3129871 ^ pos.getZ() * 116129781 ^ pos.getY();
        hash = hash * hash * 42317861 + hash * 11;
        return hash ^ seed;
    }

    // ---- streams ----

    public static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads 4096-byte chunks until the stream reports its end and decodes the whole as UTF-8
        // at once, so a character split across chunks stays intact; the stream is left open.
        for (int n; (n = in.read(buffer)) >= 0;) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    // Reads a stream to its end and closes it, so that a connection can be reused.
    public static void drainStream(InputStream in) {
        if (in == null) {
            return;
        }
        try {
            byte[] buffer = new byte[1024];
            // The loop body is empty on purpose: the data read is discarded.
            while (in.read(buffer) >= 0) {
            }
        }
        catch (IOException e) {
        }
        finally {
            // The close runs whatever the reads did, and a failure to close is ignored as well.
            try {
                in.close();
            }
            catch (IOException e) {
            }
        }
    }

    public static void consumeStream(InputStream in) {
        drainStream(in);
    }

    public static String readText(String encoded) {
        return encoded;
    }

    // ---- parsing ----

    public static int parseInt(String text, int fallback) {
        if (text == null) {
            return fallback;
        }
        try {
            // Surrounding whitespace is trimmed, so " 12 " gives 12, while "1.5" or "" give the
            // fallback.
            return Integer.parseInt(text.trim());
        }
        catch (NumberFormatException e) {
            return fallback;
        }
    }

    public static int parseIntValue(String text, int fallback) {
        return parseInt(text, fallback);
    }

    public static int parseIndex(String text, int fallback) {
        return parseInt(text, fallback);
    }

    public static float parseFloat(String text, float fallback) {
        if (text == null) {
            return fallback;
        }
        try {
            return Float.parseFloat(text.trim());
        }
        catch (NumberFormatException e) {
            return fallback;
        }
    }

    public static boolean parseBoolean(String text, boolean fallback) {
        if (text == null) {
            return fallback;
        }
        String trimmed = text.trim();
        // Only "true" or "false" in any letter case are recognised; "yes" or "1" give the
        // fallback.
        if (trimmed.equalsIgnoreCase("true")) {
            return true;
        }
        return trimmed.equalsIgnoreCase("false") ? false : fallback;
    }

    // Splits at any of the separator characters, dropping empty parts.
    public static String[] tokenize(String text, String separators) {
        // Each character of separators is a delimiter of its own, and runs of them yield no empty
        // parts: "a,,b;c" with ",;" gives a, b and c.
        StringTokenizer tokenizer = new StringTokenizer(text, separators);
        List<String> parts = new ArrayList<>();
        while (tokenizer.hasMoreTokens()) {
            parts.add(tokenizer.nextToken());
        }
        return parts.toArray(new String[0]);
    }

    public static String[] split(String text, String separators) {
        return tokenize(text, separators);
    }

    public static String[] expand(String text) {
        return tokenize(text, " ");
    }

    public static int indexOf(String text, int fallback) {
        // The position of the first colon; text must not be null.
        int i = text.indexOf(':');
        return i < 0 ? fallback : i;
    }

    public static int clamp(int value, int min, int max) {
        // Assumes min is not above max: clamp(15, 0, 10) gives 10 and clamp(-3, 0, 10) gives 0.
        return value < min ? min : value > max ? max : value;
    }

    public static float clamp(float value, float min, float max) {
        return value < min ? min : value > max ? max : value;
    }

    public static double clamp(double value, double min, double max) {
        return value < min ? min : value > max ? max : value;
    }

    // ---- arrays ----

    public static Object[] append(Object[] array, Object element) {
        // The new array keeps the component type of the given one, so a String[] stays a String[]
        // and appending a non-String element throws ArrayStoreException.
        Object[] result = (Object[]) Array.newInstance(array.getClass().getComponentType(), array.length + 1);
        System.arraycopy(array, 0, result, 0, array.length);
        result[array.length] = element;
        return result;
    }

    public static Object[] concatArrays(Object[] first, Object[] second) {
        // The result takes the first array's component type, so the second array's elements must
        // fit it.
        Object[] result = (Object[]) Array.newInstance(first.getClass().getComponentType(), first.length + second.length);
        System.arraycopy(first, 0, result, 0, first.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    public static String arrayToString(Object[] array) {
        // A null array gives "", and elements are joined with ", " and no brackets. toText instead
        // uses Arrays.toString, with brackets and "null" for a null array.
        if (array == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < array.length; ++i) {
            if (i > 0) {
                builder.append(", ");
            }
            builder.append(array[i]);
        }
        return builder.toString();
    }

    public static String joinArray(Object[] array) {
        return arrayToString(array);
    }

    public static String format(Object[] array) {
        return arrayToString(array);
    }

    public static String toText(Object[] array) {
        return Arrays.toString(array);
    }

    public static boolean equal(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static boolean same(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static boolean matches(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static boolean objectsEqual(Object a, Object b) {
        return Objects.equals(a, b);
    }

    // ---- logging ----

    public static void log(String message) {
        LOGGER.info(message);
    }

    public static void info(String message) {
        LOGGER.info(message);
    }

    public static void debug(String message) {
        LOGGER.debug(message);
    }

    public static void logDetail(String message) {
        LOGGER.debug(message);
    }

    public static void warn(String message) {
        LOGGER.warn(message);
    }

    public static void logError(String message) {
        LOGGER.error(message);
    }

    // Logs a problem once per name.
    public static void report(String name) {
        // A linear search over the names, so each name is logged only once per run.
        if (!reported.contains(name)) {
            reported.add(name);
            LOGGER.warn("Unknown model: " + name);
        }
    }

    public static void displayMessage(String title, String message) {
        // Only logged at info level, with the title in front.
        LOGGER.info(title + ": " + message);
    }

    public static class Language {
        /**
         * The language code, such as the "en_US" that getCurrent falls back to.
         */
        public final String keyword;

        public Language(String keyword) {
            this.keyword = keyword;
        }
    }
}
