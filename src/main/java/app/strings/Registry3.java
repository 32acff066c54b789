package app.strings;

public interface Registry3 {
   Minecraft2 defaultFluid = Minecraft2.create();
}
