package app.strings;

class Viewport {

    /**
     * Each Viewport builds its own toggle, so no two instances share cached state.
     */
    public int value;

    public int index = (-851878805 ^ 851878804);
    public CapabilityToggle toggle;

    public Viewport(int value, int scissorCapability) {
        this.value = value;
        this.toggle = new CapabilityToggle(scissorCapability);
    }
}
