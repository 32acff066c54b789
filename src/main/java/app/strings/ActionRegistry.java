package app.strings;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.google.common.collect.Maps;

/**
 * The crafting recipes: shaped ones, given as rows of key characters and what each key stands for,
 * and shapeless ones, given as their ingredients. The recipe groups add theirs when the registry is
 * made, then the leather dyeing, book and map copying and repair rules; a grid is matched against
 * them, shaped recipes first and then by priority.
 */
public class ActionRegistry {
    private static final ActionRegistry INSTANCE = new ActionRegistry();
    private final List<Candidate> recipes = Lists.newArrayList();

    public static ActionRegistry getInstance() {
        return INSTANCE;
    }

    public static ActionRegistry instance() {
        return INSTANCE;
    }

    private ActionRegistry() {
        new StringDecryptor26().emitCalls(this);
        new StringDecryptor24().populate(this);
        new StringDecryptor25().bindAll(this);
        new StringCrypt().addRecipes(this);
        new StringDecoder14().buildLayout(this);
        new StringDecoder15().registerHandlers(this);
        new CipherStrings6().applyToPairs(this);
        new EncryptedStringTable2().visitEntries(this);
        this.addRecipe(new SwatchGenerator());
        this.addRecipe(new SlotRule());
        this.addRecipe(new Tokenizer());
        this.addRecipe(new ChainSolver());
        Collections.sort(this.recipes, new ActionRegistry$1(this));
    }

    /** Adds a shaped recipe: the rows (strings, or one string array), then each key with its ingredient. */
    public TilePattern addRecipe(ItemStack result, Object... spec) {
        StringBuilder rows = new StringBuilder();
        int index = 0;
        int width = 0;
        int height = 0;
        if (spec[index] instanceof String[]) {
            for (String row : (String[]) spec[index++]) {
                height++;
                width = row.length();
                rows.append(row);
            }
        } else {
            while (spec[index] instanceof String) {
                String row = (String) spec[index++];
                height++;
                width = row.length();
                rows.append(row);
            }
        }
        Map<Character, ItemStack> keys = Maps.newHashMap();
        for (; index < spec.length; index += 2) {
            keys.put((Character) spec[index], toStack(spec[index + 1]));
        }
        ItemStack[] cells = new ItemStack[width * height];
        for (int i = 0; i < cells.length; i++) {
            char key = rows.charAt(i);
            cells[i] = keys.containsKey(key) ? keys.get(key).copy() : null;
        }
        TilePattern recipe = new TilePattern(width, height, cells, result);
        this.recipes.add(recipe);
        return recipe;
    }

    public TilePattern addShaped(ItemStack result, Object... spec) {
        return this.addRecipe(result, spec);
    }

    public TilePattern addShapedRecipe(ItemStack result, Object... spec) {
        return this.addRecipe(result, spec);
    }

    public TilePattern register(ItemStack result, Object... spec) {
        return this.addRecipe(result, spec);
    }

    public TilePattern add(ItemStack result, Object... spec) {
        return this.addRecipe(result, spec);
    }

    public void addRecipe(Candidate recipe) {
        this.recipes.add(recipe);
    }

    /** Adds a shapeless recipe of the given items, blocks and stacks. */
    public void addShapelessRecipe(ItemStack result, Object... ingredients) {
        List<ItemStack> stacks = Lists.newArrayList();
        for (Object ingredient : ingredients) {
            stacks.add(toStack(ingredient));
        }
        this.recipes.add(new ListPattern(result, stacks));
    }

    public void addShapeless(ItemStack result, Object... ingredients) {
        this.addShapelessRecipe(result, ingredients);
    }

    /** A block stands for any of its variants. */
    private static ItemStack toStack(Object ingredient) {
        if (ingredient instanceof ItemStack) {
            return ((ItemStack) ingredient).copy();
        }
        if (ingredient instanceof Item) {
            return new ItemStack((Item) ingredient);
        }
        if (ingredient instanceof Block) {
            return new ItemStack((Block) ingredient, 1, 32767);
        }
        throw new IllegalArgumentException("Invalid recipe ingredient: " + ingredient);
    }

    public List<Candidate> getCandidates() {
        return this.recipes;
    }

    /** The result of the first recipe that the grid fits, or null. */
    public ItemStack findMatch(ActionList grid, World world) {
        for (Candidate recipe : this.recipes) {
            if (recipe.accepts(grid, world)) {
                return recipe.getEntry(grid);
            }
        }
        return null;
    }

    public ItemStack findMatchingRecipe(ActionList grid, World world) {
        return this.findMatch(grid, world);
    }

    public ItemStack resolveAction(ActionList grid, World world) {
        return this.findMatch(grid, world);
    }
}
