/*
 * Declares a command source that sets and returns a ChatMessage2, answers a permission check from
 * a level and a name, and exposes Vector3, BlockPos, World and Entity2 values.
 */
package app.strings;

public interface CommandSender extends Context3 {
    void setHandler(ChatMessage2 text);

    Vector3 getConfig();

    boolean check(int permissionLevel, String permissionName);

    BlockPos getOwner();

    boolean isActive();

    World getRules();

    Entity2 getEntity();

    ChatMessage2 getHandler();

    String getTitle();

    void setSlot(ChangeKind keyBinding, int slot);
}
