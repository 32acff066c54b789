package app.strings;

/**
 * The lowest goal of an EntityItem: it wanders to random nearby points at normal speed when
 * nothing else occupies it.
 */
class ItemCollectGoal extends MoveToPositionGoal {
    ItemCollectGoal(EntityItem owner) {
        super(owner, 1.0D, 10);
    }
}
