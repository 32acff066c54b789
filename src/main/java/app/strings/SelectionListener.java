package app.strings;

public interface SelectionListener {

    /**
     * Handle to the selection event
     *
     * @param selected whether the first button was chosen
     * @param slot id of the selection slot
     */
    void setSelected(boolean selected, int slot);

}
