/*
 * Keeps one SecretText state for a tile entity, exposes it through getState and setState, saves it
 * to and loads it from a CompoundTag, and builds a settings Node from the title. readFromNbt
 * replaces the field with whatever SecretText.read returns. writeToNbt appends the current value
 * after the superclass data. isReady branches on whether the stored value exists and has a value,
 * and getSettings branches on isEnabled.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public abstract class AbstractSettingsNode extends TileEntity implements Describable, Stateful {
    /**
     * Starts as SecretText.EMPTY rather than null, but setState and readFromNbt can replace it
     * with any value, including null, which is why the reading methods test it.
     */
    private SecretText node = SecretText.EMPTY;
    /**
     * Per-class key built once at class initialisation from two constants and this class's lookup
     * class; each method derives its local methodKey from it by XOR with a method-specific
     * constant.
     */
    private static final long lookupKey = Bootstrap3
            .create(0x7654e20235f356d7L ^ 0x825afba99c64c50aL, 0x67d67a7631a57f26L ^ 0xdf6809bb6565ec69L,
                    MethodHandles.lookup().lookupClass()).scale(0xc3d30cd374e41e5cL ^ 0xc3d31001a4f658b2L);
    public static boolean assertionsDisabled;

    public AbstractSettingsNode() {
    }

    @Override
    public Node getSettings() {
        long methodKey = lookupKey ^ (0x8a094fdcb6e57073L ^ 0x8a09111079fb465aL);
        Node message;
        try {
            // When enabled, the title becomes a TextMessage; otherwise control falls through to a
            // ChatMessage made from the title and an argument array whose size is a constant XORed
            // with itself, so the array is empty.
            if (this.isEnabled()) {
                message = new TextMessage(this.getTitle());
                if (assertionsDisabled) {
                    throw null;
                }
                return message;
            }
        } catch (PayloadException e) {
            throw unwrap(e);
        }
        message = new ChatMessage(this.getTitle(), new Object[(int) ((long) 1504590898 ^ 1504590898)]);
        return message;
    }

    @Override
    public boolean isReady() {
        long methodKey = lookupKey ^ (0x7cf66d4fcbbea205L ^ 0x7cf63a99a6ab95f4L);
        // the guard value picks between a checked and an unchecked path
        int guard = Flags.guardA();
        SecretText current;
        int result;
        nullCheck:
        {
            PayloadException failure;
            try {
                current = this.node;
                // With a zero guard both early returns are bypassed: the null test here and the
                // empty-value test below both go unused, and the node is used as is.
                if (guard == 0) {
                    break nullCheck;
                }
                if (current == null) {
                    // A constant XORed with itself is zero, so with a nonzero guard a null node
                    // makes isReady return false.
                    result = (int) ((long) 70989565 ^ 70989565);
                    return result != 0;
                }
            } catch (PayloadException e) {
                try {
                    throw unwrap(e);
                } catch (PayloadException rethrown) {
                    failure = rethrown;
                    throw unwrap(failure);
                }
            }
            try {
                if (assertionsDisabled) {
                    throw null;
                }
                current = this.node;
            } catch (PayloadException e) {
                failure = e;
                throw unwrap(failure);
            }
            if (assertionsDisabled) {
                throw null;
            }
        }
        valueCheck:
        {
            try {
                result = current.hasValue() ? 1 : 0;
                if (guard == 0) {
                    break valueCheck;
                }
                // With a nonzero guard, a node whose hasValue is false also returns false here; a
                // node with a value goes on to have result replaced by a fixed constant, while a
                // zero guard keeps the raw hasValue result.
                if (result == 0) {
                    result = (int) ((long) 70989565 ^ 70989565);
                    return result != 0;
                }
            } catch (PayloadException e) {
                throw unwrap(e);
            }
            if (assertionsDisabled) {
                throw null;
            }
            result = (int) ((long) 1459290534 ^ 1459290535);
        }
        if (assertionsDisabled) {
            throw null;
        }
        return result != 0;
    }

    /**
     * Returns its argument unchanged so each catch block can write throw unwrap(e) and rethrow the
     * same exception object.
     */
    private static PayloadException unwrap(PayloadException cause) {
        return cause;
    }

    @Override
    public void writeToNbt(CompoundTag tag) {
        long methodKey = lookupKey ^ (0xa9de8addb30fdb5L ^ 0xa9de59c8f7a06f6L);
        int guard = Flags.guardA();
        // Superclass data goes into the tag first, and this node's value is added to the same tag
        // afterwards.
        super.writeToNbt(tag);
        int check = guard;
        SecretText current;
        nullCheck:
        {
            PayloadException failure;
            try {
                current = this.node;
                if (check == 0) {
                    break nullCheck;
                }
                // A null node writes nothing of its own, but only when the guard is nonzero; with
                // a zero guard writeTo is called on whatever the field holds.
                if (current == null) {
                    return;
                }
            } catch (PayloadException e) {
                try {
                    throw unwrap(e);
                } catch (PayloadException rethrown) {
                    failure = rethrown;
                    throw unwrap(failure);
                }
            }
            try {
                if (assertionsDisabled) {
                    throw null;
                }
                current = this.node;
            } catch (PayloadException e) {
                failure = e;
                throw unwrap(failure);
            }
            if (assertionsDisabled) {
                throw null;
            }
        }
        current.writeTo(tag);
    }

    @Override
    public void readFromNbt(CompoundTag tag) {
        super.readFromNbt(tag);
        // The field takes whatever SecretText.read produces from the tag, replacing the previous
        // value entirely rather than merging into it.
        this.node = SecretText.read(tag);
    }

    @Override
    public SecretText getState() {
        return this.node;
    }

    @Override
    public void setState(SecretText state) {
        this.node = state;
    }
}
