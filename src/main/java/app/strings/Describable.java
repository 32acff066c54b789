package app.strings;

public interface Describable extends Configurable {
   boolean assertionsDisabled = false;

   ItemMenu createRenderer(Context4 context, Player player);

   String getName();
}
