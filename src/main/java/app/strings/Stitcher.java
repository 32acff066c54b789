/*
 * Packs sprites into one sheet that grows to the right or downwards. addSprite wraps each sprite
 * in an ErrorKind, optionally limiting its size. stitch then sorts the entries larger first and
 * puts each into the first existing Slot that fits in either orientation, or opens a new strip at
 * the sheet edge, and it throws TypedException once an entry cannot fit within the maximum size.
 * Slots form a tree: an occupied slot splits its leftover space into child slots. Call addSprite
 * for the sprites, then stitch, then read the layout through getSprites, getWidth and getHeight.
 */
package app.strings;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class Stitcher {
    private static boolean assertionsOff;
    /**
     * Current sheet size; both grow only as new strips are opened, and stitch rounds them up at
     * the end when powerOfTwo is set.
     */
    private int width;
    private int height;
    /**
     * Top-level slots in the order they were opened; each was a full-length strip along one edge
     * when created.
     */
    private final List slots;
    /**
     * Entries waiting to be placed. ErrorKind keeps Object identity equality, so each addSprite
     * call adds a distinct entry.
     */
    private final Set holders;
    private final boolean powerOfTwo;
    private final int maxWidth, maxHeight;
    /**
     * When positive, each new entry is passed through limitSize with this value.
     */
    private final int maxSize;
    private final int padding;
    private static final long seed = Bootstrap3.create(0x13bb0f75ec9b1a15L ^ 0x2e8427ff395cdddcL,
            0x1f4bb50f581ecae6L ^ 0xf2ff5bc66b1cf74eL, MethodHandles.lookup().lookupClass())
            .scale(0x6d1785f9437fb628L ^ 0x6d173574f307359eL);
    /**
     * Format pattern decrypted at class initialisation and filled with the seven values stitch
     * collects for a placement failure.
     */
    private static final String errorFormat;

    // Rounds value up to the next multiple of 2^shift.
    private static int alignUp(int value, int shift) {
        long mixed = seed ^ (0x54d7689f4c9b44ffL ^ 0x54d7363af82aed0cL);
        // Example: value 13 with shift 2 gives 3 blocks and a remainder of 1, so (3 + 1) << 2 =
        // 16. A value of 12 stays 12, and shift 0 returns the value unchanged.
        int blocks = value >> shift;
        int remainder = value & (1 << shift) - 1;

        int extra;
        if (remainder == 0) {
            extra = 0;
            if (assertionsOff) {
                throw null;
            }
        } else {
            extra = 1;
        }

        return blocks + extra << shift;
    }

    // Decodes the cipher output, which uses a UTF-8 like multi-byte layout.
    private static String bytesToString(byte[] bytes) {
        int count = 0;
        char[] chars = new char[bytes.length];
        int index = 0;

        while (index < chars.length) {
            char value = (char) (bytes[index] & 255);
            if (value < 192) {
                chars[count++] = value;
                if (assertionsOff) {
                    throw null;
                }
            } else if (value < 224) {
                value = (char) ((value & 31) << 6);
                ++index;
                value |= (char) (bytes[index] & 63);
                chars[count++] = value;
                if (assertionsOff) {
                    throw null;
                }
            } else if (index < chars.length - 2) {
                value = (char) ((value & 15) << 12);
                ++index;
                value |= (char) (bytes[index] & 63) << 6;
                ++index;
                value |= (char) (bytes[index] & 63);
                chars[count++] = value;
            }

            ++index;
            if (assertionsOff) {
                throw null;
            }
        }

        return new String(chars, 0, count);
    }

    /**
     * The sheet starts at 0x0 with no slots; nothing is laid out until stitch runs.
     */
    public Stitcher(int maxWidth, int maxHeight, boolean powerOfTwo, int maxSize, int padding) {
        this.holders = Sets.newHashSetWithExpectedSize(256);
        this.slots = Lists.newArrayListWithCapacity(256);
        this.padding = padding;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.powerOfTwo = powerOfTwo;
        this.maxSize = maxSize;
    }

    public void stitch() {
        long mixed = seed ^ (0xd482a221ac83a78eL ^ 0xd482a9bffad73802L);
        // Sorting uses ErrorKind.compareTo, so the largest padded entries are placed first while
        // the sheet is smallest.
        ErrorKind[] sorted = (ErrorKind[]) this.holders.toArray(new ErrorKind[this.holders.size()]);
        Arrays.sort(sorted);
        int count = sorted.length;
        int index = 0;

        while (index < count) {
            ErrorKind holder = sorted[index];
            // The first entry that cannot be placed aborts the run. The message carries the
            // sprite's unscaled source size, the current sheet size and the maximum size, and
            // entries placed before it stay in their slots.
            if (!this.place(holder)) {
                Object[] arguments = new Object[7];
                arguments[0] = holder.getSprite().getName();
                arguments[1] = holder.getSprite().getWidth3();
                arguments[2] = holder.getSprite().getHeight2();
                arguments[3] = this.width;
                arguments[4] = this.height;
                arguments[5] = this.maxWidth;
                arguments[6] = this.maxHeight;
                String message = String.format(errorFormat, arguments);
                throw new TypedException(holder, message);
            }

            ++index;
            if (assertionsOff) {
                throw null;
            }
        }

        // Rounding happens after all placement, so slot positions are laid out against the
        // unrounded size.
        if (this.powerOfTwo) {
            this.width = MathHelper.nextPowerOfTwo(this.width);
            this.height = MathHelper.nextPowerOfTwo(this.height);
        }
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    // Tries every existing slot, first as is and then rotated, before opening a new one.
    private boolean place(ErrorKind holder) {
        long mixed = seed ^ (0x5729563ce37c4fccL ^ 0x57290ab25f87b324L);
        int index = 0;

        while (index < this.slots.size()) {
            Slot slot = (Slot) this.slots.get(index);
            if (slot.tryAdd(holder)) {
                if (assertionsOff) {
                    throw null;
                }
                return true;
            }

            // The second rotate undoes the first, so the entry reaches the next slot, and
            // placeInNewSlot, in its original orientation.
            holder.rotate();
            if (slot.tryAdd(holder)) {
                return true;
            }

            holder.rotate();
            ++index;
            if (assertionsOff) {
                throw null;
            }
        }

        return this.placeInNewSlot(holder);
    }

    /**
     * Gathers occupied slots depth first, then sets each sprite's bounds from the final sheet
     * size, the slot's corner and the entry's rotation. It must run after stitch so the sheet size
     * is final.
     */
    public List getSprites() {
        long mixed = seed ^ (0x5c07b5d01f49e956L ^ 0x5c07e582324819acL);
        ArrayList collected = Lists.newArrayList();

        for (Slot slot : (List<Slot>) this.slots) {
            slot.collectSlots(collected);
            if (assertionsOff) {
                throw null;
            }
        }

        ArrayList sprites = Lists.newArrayList();

        for (Slot slot : (ArrayList<Slot>) collected) {
            ErrorKind holder = slot.getHolder();
            TileLayer sprite = holder.getSprite();
            sprite.setBounds(this.width, this.height, slot.getX(), slot.getY(), holder.isRotated());
            sprites.add(sprite);
            if (assertionsOff) {
                throw null;
            }
        }

        return sprites;
    }

    public void addSprite(TileLayer sprite) {
        long mixed = seed ^ (0x492a79427c47f8fL ^ 0x492e0e8567d68cbL);
        // The entry is built with this sheet's padding shift, so its padded sides match the
        // alignment used when slots are opened.
        ErrorKind holder = new ErrorKind(sprite, this.padding);

        if (this.maxSize > 0) {
            holder.limitSize(this.maxSize);
            if (assertionsOff) {
                throw null;
            }
        }

        this.holders.add(holder);
    }

    // Grows the sheet to the right or downwards for the holder.
    private boolean placeInNewSlot(ErrorKind holder) {
        long mixed = seed ^ (0xb04fadc6ce6cebabL ^ 0xb04f851078b4846fL);
        // The shorter padded side decides whether a direction has any room at all.
        int minSide = Math.min(holder.paddedWidth(), holder.paddedHeight());
        boolean empty = this.width == 0 && this.height == 0;

        int growRight;
        // Prefers the direction whose power-of-two rounded size stays the same. If only the width
        // would change, the sheet grows down; if only the height would, it grows right; otherwise
        // it grows right when the width fits and the rounded width is not larger than the rounded
        // height.
        if (this.powerOfTwo) {
            int currentWidth = MathHelper.nextPowerOfTwo(this.width);
            int currentHeight = MathHelper.nextPowerOfTwo(this.height);
            int grownWidth = MathHelper.nextPowerOfTwo(this.width + minSide);
            int grownHeight = MathHelper.nextPowerOfTwo(this.height + minSide);
            boolean fitsWidth = grownWidth <= this.maxWidth;
            boolean fitsHeight = grownHeight <= this.maxHeight;
            if (!fitsWidth && !fitsHeight) {
                return false;
            }

            boolean widthChanges = currentWidth != grownWidth;
            boolean heightChanges = currentHeight != grownHeight;
            if (widthChanges != heightChanges) {
                growRight = widthChanges ? 0 : 1;
            } else {
                growRight = fitsWidth && currentWidth <= currentHeight ? 1 : 0;
            }
        } else {
            boolean fitsWidth = this.width + minSide <= this.maxWidth;
            boolean fitsHeight = this.height + minSide <= this.maxHeight;
            if (!fitsWidth && !fitsHeight) {
                return false;
            }

            // Example: width 64, height 32, minSide 16, maximum 256 each way: the width fits but
            // exceeds the height, so the sheet grows down. An empty sheet grows right whenever the
            // width fits.
            growRight = fitsWidth && (empty || this.width <= this.height) ? 1 : 0;
        }

        // The longer padded side, passed through nextPowerOfTwo, must fit within the limit in the
        // chosen direction; otherwise the placement fails and stitch reports it.
        int maxSide = Math.max(holder.paddedWidth(), holder.paddedHeight());
        int start;
        int limit;
        if (growRight != 0) {
            start = this.width;
            limit = this.maxWidth;
        } else {
            start = this.height;
            limit = this.maxHeight;
        }

        if (MathHelper.nextPowerOfTwo(start + maxSide) > limit) {
            return false;
        }

        if (growRight == 0) {
            // Growing down opens a strip across the current width, as tall as the entry, and
            // tryAdd puts the entry at its left end.
            Slot slot = new Slot(0, this.height, this.width, holder.paddedHeight());
            this.height += holder.paddedHeight();
            slot.tryAdd(holder);
            this.slots.add(slot);
            return true;
        }

        // Growing right turns the entry so it is no wider than it is tall, which keeps the new
        // column narrow. On a sheet with no height yet, the entry's height becomes the sheet
        // height.
        if (holder.paddedWidth() > holder.paddedHeight()) {
            holder.rotate();
        }

        if (this.height == 0) {
            this.height = holder.paddedHeight();
        }

        // The new column spans the full current sheet height, so later entries can fill the space
        // below this one.
        Slot slot = new Slot(this.width, 0, holder.paddedWidth(), this.height);
        this.width += holder.paddedWidth();
        if (assertionsOff) {
            throw null;
        }

        slot.tryAdd(holder);
        this.slots.add(slot);
        return true;
    }

    static int align(int value, int shift) {
        // Package-visible entry point that ErrorKind uses to round its sides.
        return alignUp(value, shift);
    }

    static {
        String format;
        try {
            // Decrypts the failure format with a seed-derived DES key, using the same
            // most-significant-first key byte layout as ErrorKind.
            long key = seed ^ (0xba15e9cac1b9914L ^ 0xba1448a7503a8e0L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory des = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            int index = 1;

            while (index < 8) {
                keyBytes[index] = (byte) (key << index * 8 >>> 56);
                ++index;
                if (assertionsOff) {
                    throw null;
                }
            }

            cipher.init(Cipher.DECRYPT_MODE, des.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            if (assertionsOff) {
                throw null;
            }

            String decoded = bytesToString(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
            if (assertionsOff) {
                throw null;
            }

            format = decoded;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }

        errorFormat = format;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * A free rectangle of the atlas. The first sprite put in it takes its top left corner and
     * the rest of it is split into smaller free rectangles for the sprites after it.
     */
    static final class Slot {
        private final int x;
        private final int y;
        private final int width;
        private final int height;
        /**
         * Null until a placement fails to fill this slot exactly. Once set, the slot never takes a
         * holder itself, and later placements go through these parts.
         */
        private List<Slot> parts;
        /**
         * The entry that fills this slot exactly; non-null means the slot is closed to others.
         */
        private ErrorKind holder;

        Slot(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }

        boolean tryAdd(ErrorKind sprite) {
            // An occupied slot, or one smaller than the entry, refuses it. An exact fit on an
            // unsplit slot takes it. Otherwise the slot is split once and the parts are tried in
            // turn; the first part matches the entry exactly, so it lands in the top left corner.
            if (this.holder != null) {
                return false;
            }
            int spriteWidth = sprite.paddedWidth();
            int spriteHeight = sprite.paddedHeight();
            if (spriteWidth > this.width || spriteHeight > this.height) {
                return false;
            }
            if (this.parts == null) {
                if (spriteWidth == this.width && spriteHeight == this.height) {
                    this.holder = sprite;
                    return true;
                }
                // The sprite's own corner, then what is left beside and below it; the longer
                // strip keeps the full side so that large sprites still fit later.
                this.parts = new ArrayList<>(3);
                this.parts.add(new Slot(this.x, this.y, spriteWidth, spriteHeight));
                int restWidth = this.width - spriteWidth;
                int restHeight = this.height - spriteHeight;
                if (restWidth > 0 && restHeight > 0) {
                    // Example: a 64x32 slot with a 16x16 entry leaves restWidth 48 and restHeight
                    // 16. Since max(32, 48) = 48 is less than max(64, 16) = 64, the parts are a
                    // 48x16 strip to the right and a 64x16 strip along the full width below.
                    if (Math.max(this.height, restWidth) >= Math.max(this.width, restHeight)) {
                        this.parts.add(new Slot(this.x, this.y + spriteHeight, spriteWidth, restHeight));
                        this.parts.add(new Slot(this.x + spriteWidth, this.y, restWidth, this.height));
                    } else {
                        this.parts.add(new Slot(this.x + spriteWidth, this.y, restWidth, spriteHeight));
                        this.parts.add(new Slot(this.x, this.y + spriteHeight, this.width, restHeight));
                    }
                } else if (restWidth > 0) {
                    this.parts.add(new Slot(this.x + spriteWidth, this.y, restWidth, spriteHeight));
                } else if (restHeight > 0) {
                    this.parts.add(new Slot(this.x, this.y + spriteHeight, spriteWidth, restHeight));
                }
            }
            // Parts are tried in list order, so the corner comes first and later entries fill the
            // strips.
            for (Slot part : this.parts) {
                if (part.tryAdd(sprite)) {
                    return true;
                }
            }
            return false;
        }

        /** Adds every slot under this one that holds a sprite. */
        void collectSlots(List out) {
            // Children are visited in list order, so a slot's corner entry is collected before the
            // entries in its strips.
            if (this.holder != null) {
                out.add(this);
            } else if (this.parts != null) {
                for (Slot part : this.parts) {
                    part.collectSlots(out);
                }
            }
        }

        ErrorKind getHolder() {
            return this.holder;
        }

        int getX() {
            return this.x;
        }

        int getY() {
            return this.y;
        }
    }
}
