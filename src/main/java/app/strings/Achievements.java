package app.strings;

import java.util.ArrayList;
import java.util.List;

/**
 * The achievements, and the extent of the map that shows them.
 */
public class Achievements {
    public static final List<Marker> entries = new ArrayList<>();
    public static int boundLeft;
    public static int boundTop;
    public static int boundRight;
    public static int boundBottom;

    public static final Marker root = new Marker("openInventory", 0, 0, new ItemStack(Items.stick), null);
    public static final Marker TRANSFER = new Marker("transfer", 2, 1, new ItemStack(Items.ironIngot), root);
    public static final Marker breedSheep = new Marker("breed", -2, 2, new ItemStack(Items.dye), root);
    public static final Marker DEFLECTED = new Marker("deflect", 1, 4, new ItemStack(Items.goldIngot), TRANSFER).setHidden();

    static void register(Marker marker) {
        entries.add(marker);
        boundLeft = Math.min(boundLeft, marker.rank);
        boundTop = Math.min(boundTop, marker.sortOrder);
        boundRight = Math.max(boundRight, marker.rank);
        boundBottom = Math.max(boundBottom, marker.sortOrder);
    }
}
