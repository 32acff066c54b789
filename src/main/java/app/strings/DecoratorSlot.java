/*
 * Inventory behind an OreDecorator's item and fuel slots. After each tick it calls the owner's
 * onContentsChanged, so the offers follow the contents.
 */
package app.strings;

class DecoratorSlot
extends ChunkArray {
    final OreDecorator owner;
    public static boolean assertionsOff;

    @Override
    public int getRevision() {
        return (int)((long)1654277293 ^ 1654277357);
    }

    @Override
    public void tick() {
        super.tick();
        // This runs after super.tick, so the owner reads the contents once the tick has settled
        // them.
        this.owner.onContentsChanged(this);
    }

    DecoratorSlot(OreDecorator owner, String title, boolean customName, int size) {
        super(title, customName, size);
        this.owner = owner;
    }
}
