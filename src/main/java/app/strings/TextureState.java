package app.strings;

/**
 * Keeps the colour logic opcode next to the cached colour-logic toggle.
 */
class TextureState {

    public int opcode = (1694529634 ^ 1694526817);
    public CapabilityToggle colorLogicToggle = new CapabilityToggle((197488282 ^ 197485928));

}
