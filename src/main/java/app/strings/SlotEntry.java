package app.strings;

/**
 * Posted on the event bus when a liquid block is asked for its collision box. A handler may set a
 * box (a module that walks on liquids); with none set the liquid has no box, as usual.
 */
public class SlotEntry {
    private final Entity2 entity;
    private final Block block;
    private final int x;
    private final int y;
    private final int z;
    private BoundingBox owner;

    public SlotEntry(Entity2 entity, Block block, int x, int y, int z) {
        this.entity = entity;
        this.block = block;
        this.x = x;
        this.y = y;
        this.z = z;
        Services.Registry.getEventBus().post(this);
    }

    public void setOwner(BoundingBox box) {
        this.owner = box;
    }

    public BoundingBox getOwner() {
        return this.owner;
    }
}
