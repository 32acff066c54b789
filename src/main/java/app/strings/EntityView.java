package app.strings;

/** The navigator of a mob that walks, under the name HostileCreature's navigator hook uses; the walking navigator is NavigatorHolder. */
public abstract class EntityView extends NavigatorHolder {
    public EntityView(Creature entity, World world) {
        super(entity, world);
    }
}
