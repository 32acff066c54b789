/*
 * Holds the client's settings and persists them as "key:value" lines in options.txt. The
 * constructor fills every option, switch and sound level with a default and then calls load, so a
 * key missing from the file keeps its default. Option-screen values live in two enum maps, one per
 * option enum, and are reached through the shared Option interface. save rewrites the whole file
 * and then sends the server the settings it keeps of the player; setValue for switches saves at
 * once, while setting a slider or a sound level does not.
 */
package app.strings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.lwjgl.input.Keyboard;

/**
 * The client's settings, kept in options.txt in the game folder: the graphics, chat and sound settings,
 * the key bindings and the options that the option screens show. Its callers know it as Context2,
 * GameSettings and GameOptions; the client holds one GameOptions.
 */
public class Context2 {
    /**
     * Reports failed file reads and writes and each line that read skips.
     */
    private static final Logger LOGGER = LogManager.getLogger();

    // An option that an option screen shows: a slider over a range, or a switch between its states.
    public interface Option {
        /**
         * Ids are unique across both enums, because CodecMode ids start where EntryType ids end.
         */
        int getId();

        String getKey();

        boolean isSlider();

        float getMin();

        float getMax();

        float getStep();

        int getStates();

        default int getLabel() {
            return this.getId();
        }

        default boolean isRange() {
            return this.isSlider();
        }

        /**
         * These defaults all return isSlider, so a switch counts as neither range, plain nor
         * enabled.
         */
        default boolean isPlain() {
            return this.isSlider();
        }

        default boolean isEnabled() {
            return this.isSlider();
        }

        // The value as a fraction of the slider's range.
        default float toFraction(float value) {
            // Snaps first, then maps onto 0 to 1; with min 0 and max 1, a value of 0.25 gives
            // 0.25.
            return MathHelper.clampFloat((this.snap(value) - this.getMin()) / (this.getMax() - this.getMin()), 0.0F, 1.0F);
        }

        default float fromFraction(float fraction) {
            // The fraction is clamped before mapping and the result is snapped; for a switch with
            // max 1 and step 1, a fraction of 0.6 gives 0.6, which rounds to 1.
            return this.snap(this.getMin() + (this.getMax() - this.getMin()) * MathHelper.clampFloat(fraction, 0.0F, 1.0F));
        }

        default float snap(float value) {
            // A step of 0 means a continuous slider, so only the clamp applies; every slider
            // declared here has step 0. With step 1, a value of 1.4 rounds to 1.
            if (this.getStep() > 0.0F) {
                value = this.getStep() * Math.round(value / this.getStep());
            }
            return MathHelper.clampFloat(value, this.getMin(), this.getMax());
        }
    }

    // The options of the option screens, by where they stand on them. The first of each screen is a slider.
    public enum EntryType implements Option {
        /**
         * The int constructor makes a switch with that many states; the float constructor makes a
         * slider over min to max with the given step.
         */
        TOGGLE(2),
        FIRST_ROW_LEFT(0.0F, 1.0F, 0.0F), FIRST_ROW_RIGHT(2), SECOND_ROW_LEFT(2), SECOND_ROW_RIGHT(2), THIRD_ROW_LEFT(2),
        THIRD_ROW_RIGHT(2), FOURTH_ROW_LEFT(2), FOURTH_ROW_RIGHT(2), FIFTH_ROW_LEFT(2),
        LEFT_TOP(0.0F, 1.0F, 0.0F), RIGHT_TOP(2), LEFT_UPPER(2), RIGHT_UPPER(2), LEFT_LOWER(2), RIGHT_LOWER(2), LEFT_BOTTOM(2);

        private final boolean slider;
        private final float min;
        private final float max;
        private final float step;

        EntryType(int states) {
            this.slider = false;
            this.min = 0.0F;
            // Two states give the values 0 and 1; getStates turns max back into the count.
            this.max = states - 1;
            this.step = 1.0F;
        }

        EntryType(float min, float max, float step) {
            this.slider = true;
            this.min = min;
            this.max = max;
            this.step = step;
        }

        /**
         * A linear search that returns null for an unknown id, including every CodecMode id.
         */
        public static EntryType byId(int id) {
            for (EntryType type : values()) {
                if (type.getId() == id) {
                    return type;
                }
            }
            return null;
        }

        public static EntryType fromId(int id) {
            return byId(id);
        }

        @Override
        public int getId() {
            // The id is the ordinal, so reordering the constants changes the ids; the file stores
            // names, so saved values are not affected.
            return this.ordinal();
        }

        @Override
        public String getKey() {
            // For example, FIRST_ROW_LEFT gives "options.first_row_left", the key that
            // LocalizationHub looks up.
            return "options." + this.name().toLowerCase();
        }

        @Override
        public boolean isSlider() {
            return this.slider;
        }

        @Override
        public float getMin() {
            return this.min;
        }

        @Override
        public float getMax() {
            return this.max;
        }

        @Override
        public float getStep() {
            return this.step;
        }

        @Override
        public int getStates() {
            // A switch built with 2 states has max 1 and so 2 states; the sliders here also report
            // 2, but getDisplayString checks isSlider first.
            return (int) this.max + 1;
        }
    }

    // The options of the other option screens. Their ids follow those of EntryType.
    public enum CodecMode implements Option {
        PRIMARY(0.0F, 1.0F, 0.0F), SECONDARY(2), TERTIARY(2), LANGUAGE(2),
        ROW1_LEFT(0.0F, 1.0F, 0.0F), ROW1_RIGHT(2), ROW2_LEFT(2), ROW2_RIGHT(2), ROW3_LEFT(2), ROW3_RIGHT(2), ROW4_LEFT(2),
        ROW4_RIGHT(2), ROW5_LEFT(2), ROW5_RIGHT(2), ROW6_LEFT(2), ROW6_RIGHT(2), ROW7_LEFT(2),
        ROW_1_LEFT(0.0F, 1.0F, 0.0F), ROW_1_RIGHT(2), ROW_2_LEFT(2), ROW_2_RIGHT(2), ROW_3_LEFT(2), ROW_3_RIGHT(2), ROW_4_LEFT(2),
        ROW_4_RIGHT(2), ROW_5_LEFT(2), ROW_5_RIGHT(2);

        private final boolean slider;
        private final float min;
        private final float max;
        private final float step;

        CodecMode(int states) {
            this.slider = false;
            this.min = 0.0F;
            this.max = states - 1;
            this.step = 1.0F;
        }

        CodecMode(float min, float max, float step) {
            this.slider = true;
            this.min = min;
            this.max = max;
            this.step = step;
        }

        /**
         * EntryType has 17 constants, so byId(17) returns PRIMARY and byId(0) returns null.
         */
        public static CodecMode byId(int id) {
            for (CodecMode mode : values()) {
                if (mode.getId() == id) {
                    return mode;
                }
            }
            return null;
        }

        public static CodecMode fromId(int id) {
            return byId(id);
        }

        public static CodecMode fromIndex(int index) {
            // Takes the ordinal, not the id: fromIndex(0) is PRIMARY, and an index outside 0 to 26
            // throws ArrayIndexOutOfBoundsException.
            return values()[index];
        }

        @Override
        public int getId() {
            // The offset keeps ids of the two enums apart, so a single id names one option.
            return EntryType.values().length + this.ordinal();
        }

        @Override
        public String getKey() {
            return "options." + this.name().toLowerCase();
        }

        @Override
        public boolean isSlider() {
            return this.slider;
        }

        @Override
        public float getMin() {
            return this.min;
        }

        @Override
        public float getMax() {
            return this.max;
        }

        @Override
        public float getStep() {
            return this.step;
        }

        @Override
        public int getStates() {
            return (int) this.max + 1;
        }
    }

    private final File optionsFile;
    /**
     * Sliders and switches are both stored as floats; a switch holds whole numbers from 0 to
     * states minus 1.
     */
    private final Map<EntryType, Float> entryValues = new EnumMap<>(EntryType.class);
    private final Map<CodecMode, Float> modeValues = new EnumMap<>(CodecMode.class);
    /**
     * Sound levels run from 0 to 1 and default to 1.
     */
    private final Map<SoundCategory, Float> soundLevels = new EnumMap<>(SoundCategory.class);

    public GameOptions options;
    public boolean enabled = true;
    public boolean reportErrors = true;

    // graphics
    public int renderDistance = 8;
    public int limitFramerate = 120;
    // the largest scale of the screens, 0 for as large as the window allows
    public int guiScale;
    public boolean fancyGraphics = true;
    // the parts of the skin that the player shows, all at first
    private final Set<Category5> enabledParts = EnumSet.allOf(Category5.class);
    public boolean smoothLighting = true;
    public boolean anaglyph;
    public boolean shaders;
    public boolean customColors;
    public boolean dynamicLights;
    public boolean batching;
    public boolean renderLayers = true;
    public boolean particleTrails = true;
    public boolean textureOverrides = true;
    public int textureFilter;
    public float anisotropicFiltering = 1.0F;
    public boolean debug;
    public boolean hideGui;
    public int thirdPersonView;
    public int perspective;
    public boolean showAll;
    public boolean rawText;
    public boolean touchMode;
    public boolean advancedTooltips;
    public boolean ready = true;
    public boolean visible;
    public String language = "en_US";
    public Difficulty defaultResult = Difficulty.NORMAL;

    // chat
    public ChatVisibility chatVisibility = ChatVisibility.FULL;
    public boolean chatColors = true;
    public float chatOpacity = 1.0F;
    public float chatScale = 1.0F;
    public float chatWidth = 1.0F;
    public float chatHeightFocused = 1.0F;
    public float chatHeightUnfocused = 0.44366196F;

    // the resource packs chosen, by name
    public List<String> entryNames = new ArrayList<>();

    // key bindings
    public KeyBinding forward = new KeyBinding("key.forward", Keyboard.KEY_W, "key.categories.movement");
    public KeyBinding left = new KeyBinding("key.left", Keyboard.KEY_A, "key.categories.movement");
    public KeyBinding backward = new KeyBinding("key.back", Keyboard.KEY_S, "key.categories.movement");
    public KeyBinding right = new KeyBinding("key.right", Keyboard.KEY_D, "key.categories.movement");
    public KeyBinding jump = new KeyBinding("key.jump", Keyboard.KEY_SPACE, "key.categories.movement");
    public KeyBinding sneak = new KeyBinding("key.sneak", Keyboard.KEY_LSHIFT, "key.categories.movement");
    public KeyBinding inventory = new KeyBinding("key.inventory", Keyboard.KEY_E, "key.categories.inventory");
    public KeyBinding chatKey = new KeyBinding("key.chat", Keyboard.KEY_T, "key.categories.multiplayer");
    public KeyBinding binding = new KeyBinding("key.screenshot", Keyboard.KEY_F2, "key.categories.misc");
    public KeyBinding smoothCameraKey = new KeyBinding("key.smoothCamera", Keyboard.KEY_F8, "key.categories.misc");
    public KeyBinding streamKey = new KeyBinding("key.stream", Keyboard.KEY_F6, "key.categories.misc");
    // Whether the mouse turns the view through the smoothing filters; its key switches it.
    public boolean smoothCamera;
    // the nine hotbar slots, on the number keys
    public KeyBinding[] hotbarKeys = hotbarBindings();
    /**
     * Field initializers run in textual order, so the eleven named bindings and hotbarKeys exist
     * before this concatenation of 20 bindings. Moving it above them would put nulls in the array.
     * This order is also the order in which save writes the key_ lines.
     */
    public KeyBinding[] mods = com.google.common.collect.ObjectArrays.concat(new KeyBinding[] {this.forward, this.left,
            this.backward, this.right, this.jump, this.sneak, this.inventory, this.chatKey, this.binding, this.smoothCameraKey, this.streamKey}, this.hotbarKeys, KeyBinding.class);
    /**
     * Shares the same array as mods rather than a copy, so a change through either field shows in
     * both.
     */
    public KeyBinding[] bindings = this.mods;

    /**
     * Builds "key.hotbar.1" to "key.hotbar.9" on KEY_1 + i, which relies on LWJGL's codes for the
     * keys 1 to 9 being consecutive.
     */
    private static KeyBinding[] hotbarBindings() {
        KeyBinding[] keys = new KeyBinding[9];
        for (int i = 0; i < keys.length; ++i) {
            keys[i] = new KeyBinding("key.hotbar." + (i + 1), Keyboard.KEY_1 + i, "key.categories.inventory");
        }
        return keys;
    }

    /**
     * Defaults are put before load, so load only overwrites the keys the file holds. Every map
     * ends with an entry for each constant, which keeps the unboxing getters clear of null.
     * Building the object reads the file.
     */
    public Context2(File gameDir) {
        this.optionsFile = new File(gameDir, "options.txt");
        for (EntryType type : EntryType.values()) {
            this.entryValues.put(type, type.getMin());
        }
        for (CodecMode mode : CodecMode.values()) {
            this.modeValues.put(mode, mode.getMin());
        }
        for (SoundCategory category : SoundCategory.values()) {
            this.soundLevels.put(category, 1.0F);
        }
        this.load();
    }

    // ---- the options of the option screens ----

    public float getValue(EntryType type) {
        // Unboxes the stored Float; the constructor filled every constant, so there is always an
        // entry.
        return this.entryValues.get(type);
    }

    /**
     * Returns the display text, not the number.
     */
    public String getValue(CodecMode mode) {
        return this.getDisplayString(mode);
    }

    public float valueOf(Option option) {
        // Any Option other than the two enums fails the cast with ClassCastException.
        return option instanceof EntryType ? this.entryValues.get((EntryType) option) : this.modeValues.get((CodecMode) option);
    }

    /**
     * Stores the value without saving; the callers decide whether to write the file.
     */
    private void put(Option option, float value) {
        if (option instanceof EntryType) {
            this.entryValues.put((EntryType) option, value);
        }
        else {
            this.modeValues.put((CodecMode) option, value);
        }
    }

    // Sets a slider.
    public void setValue(Option option, float value) {
        // The value is snapped and clamped, so 1.3 on a 0 to 1 slider stores 1.0; nothing is
        // saved.
        this.put(option, option.snap(value));
    }

    // Moves a switch on by the given number of states.
    public void setValue(Option option, int steps) {
        // floorMod wraps both ways: with 2 states, 1 + 1 gives 0 and 0 - 1 gives 1. The max with 1
        // keeps the modulus above zero.
        int states = Math.max(1, option.getStates());
        int state = Math.floorMod((int) this.valueOf(option) + steps, states);
        this.put(option, state);
        // Saving here also sends the settings to the server through save.
        this.save();
    }

    public void changeValue(Option option, int steps) {
        this.setValue(option, steps);
    }

    // The option's name and value as a button shows them.
    public String getDisplayString(Option option) {
        // The name comes from LocalizationHub by the option's key, followed by ": ".
        String name = LocalizationHub.format(option.getKey(), new Object[0]) + ": ";
        float value = this.valueOf(option);
        if (option.isSlider()) {
            // Truncates rather than rounds, so a fraction of 0.999 shows as 99%.
            return name + (int) (option.toFraction(value) * 100.0F) + "%";
        }
        // A two-state switch shows on for any nonzero value; a switch with more states shows its
        // number.
        if (option.getStates() == 2) {
            return name + LocalizationHub.format(value != 0.0F ? "options.on" : "options.off", new Object[0]);
        }
        return name + (int) value;
    }

    public String getValueString(Option option) {
        return this.getDisplayString(option);
    }

    public String getLabel(Option option) {
        return this.getDisplayString(option);
    }

    public String resolve(Option option) {
        return this.getDisplayString(option);
    }

    // ---- sound levels ----

    public float getLevel(SoundCategory category) {
        return this.soundLevels.get(category);
    }

    public void setLevel(SoundCategory category, float level) {
        // Clamps, so 1.5 stores 1.0; the level is not saved. The sound handler hears of the change
        // only once the client and its handler exist.
        this.soundLevels.put(category, MathHelper.clampFloat(level, 0.0F, 1.0F));
        GameClient client = GameClient.getInstance();
        if (client != null && client.getSoundHandler() != null) {
            client.getSoundHandler().setLevel(category);
        }
    }

    // ---- the file ----

    public void load() {
        // With no file, this returns before the reindexing at the end, so the bindings stay as
        // they were built.
        if (!this.optionsFile.exists()) {
            return;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(this.optionsFile), StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null;) {
                // Splits at the first colon, so "a:b:c" gives key "a" and value "b:c"; a line with
                // no colon, or one starting with a colon, is skipped.
                int colon = line.indexOf(':');
                if (colon > 0) {
                    this.read(line.substring(0, colon), line.substring(colon + 1));
                }
            }
        }
        catch (IOException e) {
            // Lines read before the failure keep their values.
            LOGGER.error("Failed to load options", e);
        }
        // The keys read from the file count only once the table from key to binding knows them.
        KeyBinding.reindexAll();
    }

    private void read(String key, String value) {
        try {
            // valueOf throws IllegalArgumentException for an unknown part name, and the catch
            // below skips the line.
            if (key.startsWith("modelPart_")) {
                Category5 part = Category5.valueOf(key.substring("modelPart_".length()));
                // parseBoolean gives false for anything but "true" (ignoring case), so any other
                // value hides the part.
                if (Boolean.parseBoolean(value)) {
                    this.enabledParts.add(part);
                }
                else {
                    this.enabledParts.remove(part);
                }
                return;
            }
            switch (key) {
                // NumberFormatException is an IllegalArgumentException, so a malformed number here
                // falls through to the catch and leaves the field as it was.
                case "renderDistance": this.renderDistance = Integer.parseInt(value); break;
                case "maxFps": this.limitFramerate = Integer.parseInt(value); break;
                case "guiScale": this.guiScale = Integer.parseInt(value); break;
                case "fancyGraphics": this.fancyGraphics = Boolean.parseBoolean(value); break;
                case "ao": this.smoothLighting = Boolean.parseBoolean(value); break;
                case "anaglyph3d": this.anaglyph = Boolean.parseBoolean(value); break;
                case "lang": this.language = value; break;
                case "difficulty": this.defaultResult = Difficulty.byId(Integer.parseInt(value)); break;
                case "chatVisibility": this.chatVisibility = ChatVisibility.fromId(Integer.parseInt(value)); break;
                case "chatColors": this.chatColors = Boolean.parseBoolean(value); break;
                case "chatOpacity": this.chatOpacity = Float.parseFloat(value); break;
                case "chatScale": this.chatScale = Float.parseFloat(value); break;
                case "chatWidth": this.chatWidth = Float.parseFloat(value); break;
                case "chatHeightFocused": this.chatHeightFocused = Float.parseFloat(value); break;
                case "chatHeightUnfocused": this.chatHeightUnfocused = Float.parseFloat(value); break;
                case "touchscreen": this.touchMode = Boolean.parseBoolean(value); break;
                // Replaces the list rather than adding to it.
                case "resourcePacks": this.entryNames = new ArrayList<>(Arrays.asList(Config.tokenize(value, ","))); break;
                default:
                    if (key.startsWith("key_")) {
                        // Every binding whose name matches takes the stored key index.
                        for (KeyBinding keyBinding : this.mods) {
                            if (key.equals("key_" + keyBinding.getName())) {
                                keyBinding.setIndex(Integer.parseInt(value));
                            }
                        }
                    }
                    else if (key.startsWith("sound_")) {
                        for (SoundCategory category : SoundCategory.values()) {
                            if (key.equals("sound_" + category.getName())) {
                                // Stored as read, without the clamp that setLevel applies.
                                this.soundLevels.put(category, Float.parseFloat(value));
                            }
                        }
                    }
                    else if (key.startsWith("option_")) {
                        // Names are looked up in both enums; none of their names is shared, so at
                        // most one entry takes the value, unsnapped.
                        for (EntryType type : EntryType.values()) {
                            if (key.equals("option_" + type.name())) {
                                this.entryValues.put(type, Float.parseFloat(value));
                            }
                        }
                        for (CodecMode mode : CodecMode.values()) {
                            if (key.equals("option_" + mode.name())) {
                                this.modeValues.put(mode, Float.parseFloat(value));
                            }
                        }
                    }
                    // Keys that match nothing are ignored.
                    break;
            }
        }
        catch (IllegalArgumentException e) {
            // Only this line is lost; reading continues with the next line.
            LOGGER.warn("Skipping bad option: " + key + ":" + value);
        }
    }

    public Set<Category5> getEnabled() {
        // Returns a new set, so callers cannot change the stored parts. copyOf accepts it even
        // when empty, because the field holds an EnumSet.
        return EnumSet.copyOf(this.enabledParts);
    }

    public void toggle(Category5 part) {
        // remove returns false when the part is absent, in which case it is added; nothing is
        // saved here.
        if (!this.enabledParts.remove(part)) {
            this.enabledParts.add(part);
        }
    }

    public void save() {
        // Creates the game folder first, in case it does not exist yet.
        this.optionsFile.getParentFile().mkdirs();
        // Rewrites the whole file; each line has a counterpart in read, so a save followed by a
        // load restores the same values.
        try (PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(this.optionsFile), StandardCharsets.UTF_8))) {
            out.println("renderDistance:" + this.renderDistance);
            out.println("maxFps:" + this.limitFramerate);
            out.println("guiScale:" + this.guiScale);
            // Writes a line for every part, true or false, so load can both show and hide parts.
            for (Category5 part : Category5.values()) {
                out.println("modelPart_" + part.name() + ":" + this.enabledParts.contains(part));
            }
            out.println("fancyGraphics:" + this.fancyGraphics);
            out.println("ao:" + this.smoothLighting);
            out.println("anaglyph3d:" + this.anaglyph);
            out.println("lang:" + this.language);
            // Stored by id, and read back through Difficulty.byId.
            out.println("difficulty:" + this.defaultResult.getId());
            out.println("chatVisibility:" + this.chatVisibility.getId());
            out.println("chatColors:" + this.chatColors);
            out.println("chatOpacity:" + this.chatOpacity);
            out.println("chatScale:" + this.chatScale);
            out.println("chatWidth:" + this.chatWidth);
            out.println("chatHeightFocused:" + this.chatHeightFocused);
            out.println("chatHeightUnfocused:" + this.chatHeightUnfocused);
            out.println("touchscreen:" + this.touchMode);
            // Joined with commas, matching the tokenizing in read.
            out.println("resourcePacks:" + String.join(",", this.entryNames));
            for (KeyBinding keyBinding : this.mods) {
                // Writes the bindings in the order of mods.
                out.println("key_" + keyBinding.getName() + ":" + keyBinding.getIndex());
            }
            for (SoundCategory category : SoundCategory.values()) {
                out.println("sound_" + category.getName() + ":" + this.soundLevels.get(category));
            }
            for (EntryType type : EntryType.values()) {
                out.println("option_" + type.name() + ":" + this.entryValues.get(type));
            }
            for (CodecMode mode : CodecMode.values()) {
                out.println("option_" + mode.name() + ":" + this.modeValues.get(mode));
            }
        }
        catch (IOException e) {
            // A failed write is logged, and the settings are still sent below.
            LOGGER.error("Failed to save options", e);
        }
        // Runs after every save, including the one that setValue triggers for switches.
        this.sendSettingsToServer();
    }

    // Tells the server of the world the settings it keeps of the player: language, view distance, chat and
    // the skin parts shown.
    public void sendSettingsToServer() {
        GameClient client = GameClient.getInstance();
        // Sends only while a player is in a world with a connection; otherwise nothing happens.
        if (client != null && client.player != null && client.connection != null) {
            // Combines the masks of the enabled parts into one int; with no part enabled it stays
            // 0.
            int parts = 0;
            for (Category5 part : this.enabledParts) {
                parts |= part.getMask();
            }
            client.connection.sendPacket(new ConfigPacket(this.language, this.renderDistance, this.chatVisibility, this.chatColors, parts));
        }
    }

    public void flush() {
        // Same as save: writes the file and sends the settings.
        this.save();
    }
}
