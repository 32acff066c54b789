/*
 * Holds the map view options as static fields and mirrors them to and from a Properties object
 * kept in a file in the game directory. load reads the file into current, then rebuild copies each
 * known key back into the fields, keeping the old value when a key is missing or unparsable. save
 * first pushes the fields into current through applyDefaults and then writes it out. resetDefaults
 * runs from the static initializer, so the fields hold values before any load.
 */
package app.strings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The options that the MapView screen edits, kept in a properties file in the game directory.
 */
public class MapViewSettings {
	public static final String configFileName = "mapview.txt";
	public static File baseDir = new File(".");
	/**
	 * Built against the class-load baseDir; load replaces both once a GameClient instance exists.
	 */
	public static File configFile = new File(baseDir, configFileName);
	/**
	 * Null until load or applyDefaults creates it; rebuild and the two scale writers do nothing
	 * while it is null.
	 */
	public static Properties current;
	public static final Map<String, Object> cache = new HashMap<String, Object>();

	/**
	 * The lengths of these arrays bound the mode and choice indexes that rebuild accepts, and
	 * their entries become the footer text.
	 */
	public static final String[] modeNames = new String[]{"Low", "Medium", "High"};
	public static final String[] choiceNames = new String[]{"Nearest", "Linear"};

	public static boolean reloadToggle;
	public static boolean secondReloadToggle;
	public static boolean simpleToggle;
	public static boolean extraToggle;
	public static boolean nameToggle;
	public static float primaryScale;
	public static float secondaryScale;
	public static float zoom;
	public static int modeIndex;
	/**
	 * resetDefaults and rebuild both set these two equal to modeIndex.
	 */
	public static int appliedModeIndex;
	public static int savedModeIndex;
	public static int firstChoiceIndex;
	public static int secondChoiceIndex;
	/**
	 * Empty until rebuild fills them; resetDefaults leaves them as they are.
	 */
	public static String footerLeft = "";
	public static String footerMiddle = "";
	public static String footerRight = "";
	// The further options that EnumLabel shows (LABEL_0 is a level, LABEL_4 a zoom step, the rest on/off).
	public static int LABEL_0;
	public static boolean LABEL_1, LABEL_2, LABEL_3, LABEL_5, LABEL_6, LABEL_7, LABEL_8;
	public static float LABEL_4 = 1.0F;

	static {
		resetDefaults();
	}

	/**
	 * Only the main options are reset; the LABEL fields, the footers and current are left as they
	 * are.
	 */
	public static void resetDefaults() {
		reloadToggle = true;
		secondReloadToggle = true;
		simpleToggle = false;
		extraToggle = false;
		nameToggle = false;
		primaryScale = 1.0F;
		secondaryScale = 1.0F;
		zoom = 1.0F;
		modeIndex = appliedModeIndex = savedModeIndex = 0;
		firstChoiceIndex = 0;
		secondChoiceIndex = 0;
	}

	// Puts every value into the current properties.
	public static void applyDefaults() {
		if (current == null) {
			current = new Properties();
		}
		// These key names must match the ones rebuild reads, or the value is lost on the next
		// load.
		current.setProperty("reloadToggle", String.valueOf(reloadToggle));
		current.setProperty("secondReloadToggle", String.valueOf(secondReloadToggle));
		current.setProperty("simpleToggle", String.valueOf(simpleToggle));
		current.setProperty("extraToggle", String.valueOf(extraToggle));
		current.setProperty("nameToggle", String.valueOf(nameToggle));
		current.setProperty("mode", String.valueOf(modeIndex));
		current.setProperty("firstChoice", String.valueOf(firstChoiceIndex));
		current.setProperty("secondChoice", String.valueOf(secondChoiceIndex));
		current.setProperty("zoom", String.valueOf(zoom));
		// current is non-null at this point, so both scale writers always store their value here.
		applyPrimaryScale();
		applySecondaryScale();
	}

	public static void applyPrimaryScale() {
		if (current != null) {
			current.setProperty("primaryScale", String.valueOf(primaryScale));
		}
	}

	public static void applySecondaryScale() {
		if (current != null) {
			current.setProperty("secondaryScale", String.valueOf(secondaryScale));
		}
	}

	// Reads the values back from the current properties.
	public static void rebuild() {
		if (current == null) {
			return;
		}
		reloadToggle = Boolean.parseBoolean(current.getProperty("reloadToggle", String.valueOf(reloadToggle)));
		secondReloadToggle = Boolean.parseBoolean(current.getProperty("secondReloadToggle", String.valueOf(secondReloadToggle)));
		simpleToggle = Boolean.parseBoolean(current.getProperty("simpleToggle", String.valueOf(simpleToggle)));
		extraToggle = Boolean.parseBoolean(current.getProperty("extraToggle", String.valueOf(extraToggle)));
		nameToggle = Boolean.parseBoolean(current.getProperty("nameToggle", String.valueOf(nameToggle)));
		// A value outside 0 to length-1 keeps the previous index: with three mode names, "5" or
		// "-1" leaves modeIndex unchanged.
		modeIndex = parseInt(current.getProperty("mode"), modeIndex, modeNames.length);
		appliedModeIndex = savedModeIndex = modeIndex;
		firstChoiceIndex = parseInt(current.getProperty("firstChoice"), firstChoiceIndex, choiceNames.length);
		secondChoiceIndex = parseInt(current.getProperty("secondChoice"), secondChoiceIndex, choiceNames.length);
		primaryScale = parseFloat(current.getProperty("primaryScale"), primaryScale);
		secondaryScale = parseFloat(current.getProperty("secondaryScale"), secondaryScale);
		zoom = parseFloat(current.getProperty("zoom"), zoom);
		// The indexes read above are kept in range by parseInt; for example firstChoice 1 and
		// secondChoice 0 give "Linear/Nearest".
		footerLeft = configFile.getName();
		footerMiddle = modeNames[modeIndex];
		footerRight = choiceNames[firstChoiceIndex] + "/" + choiceNames[secondChoiceIndex];
	}

	public static void load() {
		// With a client present, the file is looked up in the client's game directory rather than
		// the class-load default.
		GameClient client = GameClient.getInstance();
		if (client != null) {
			baseDir = client.gameDir;
			configFile = new File(baseDir, configFileName);
		}
		// A fresh Properties drops earlier entries; with no file it stays empty, and rebuild keeps
		// every field's current value.
		current = new Properties();
		if (configFile.isFile()) {
			try (InputStream in = new FileInputStream(configFile)) {
				current.load(in);
			} catch (IOException e) {
				Config.log("Could not read " + configFile + ": " + e);
			}
		}
		rebuild();
	}

	/**
	 * A write failure propagates to the caller after applyDefaults has already updated current.
	 */
	public static void save() throws IOException {
		applyDefaults();
		try (OutputStream out = new FileOutputStream(configFile)) {
			current.store(out, null);
		}
	}

	// The value text of a button whose phase EnumLabel does not handle itself.
	public static String itemFor(Phase kind) {
		// Phases not listed here get an empty string.
		switch (kind) {
			case RELOAD_TOGGLE:
				return MapView.pickLabel(reloadToggle);
			case SECOND_RELOAD_TOGGLE:
				return MapView.pickLabel(secondReloadToggle);
			case PRIMARY_SCALE:
				return MapView.scaleLabel(primaryScale);
			case SECONDARY_SCALE:
				return MapView.scaleLabel(secondaryScale);
			case ZOOM:
				return MapView.zoomLabel(zoom);
			default:
				return "";
		}
	}

	private static int parseInt(String text, int fallback, int bound) {
		try {
			// A missing key gives null, and trim then throws a NullPointerException, which is
			// caught below like a NumberFormatException and yields the fallback.
			int value = Integer.parseInt(text.trim());
			return value >= 0 && value < bound ? value : fallback;
		} catch (RuntimeException e) {
			return fallback;
		}
	}

	private static float parseFloat(String text, float fallback) {
		try {
			// There is no range check, so text such as "NaN" or a negative number is taken as it
			// stands.
			return Float.parseFloat(text.trim());
		} catch (RuntimeException e) {
			return fallback;
		}
	}
}
