package app.strings;

/** The command sender under the name that the selector code uses; {@link CommandSender} extends it. */
public interface Context3 {
    boolean check(int permissionLevel, String permissionName);

    BlockPos getOwner();

    World getRules();

    Entity2 getEntity();
}
