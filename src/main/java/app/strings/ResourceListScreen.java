/*
 * Builds the resource pack screen's two 200-pixel columns from the client's pack repository and
 * passes mouse input and drawing to both of them. initGui fills primaryEntries with the
 * repository's entries that are not selected and secondaryEntries with the selected ones. It does
 * so only while changed is false, so a later initGui call after markInitialized keeps the user's
 * arrangement. On Done, a set flag makes the secondary order both the repository's selection and
 * the settings' entryNames, then saves the settings and reloads resources before the parent screen
 * comes back.
 */
package app.strings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.lwjgl.Sys;

/**
 * The resource pack screen: the packs on offer (primary) and the packs in use (secondary), each an
 * ExtractTask over one of the pack repository's (FileCache2) entries. A SortableWidget moves itself between
 * the lists and within its list; Done applies the packs in use and keeps their names in the settings.
 */
public class ResourceListScreen extends ComponentBase {
    /**
     * Button ids, matched against Element.layer in actionPerformed.
     */
    private static final int FOLDER = 2;
    private static final int DONE = 1;
    private final Screen parent;
    /**
     * Raw lists of ExtractTask. Each PackList keeps a reference to the same list object, so a
     * change to a list shows in its column without building a new PackList.
     */
    private final List primaryEntries = new ArrayList();
    private final List secondaryEntries = new ArrayList();
    /**
     * Starts false. Only markInitialized sets it and nothing in this class clears it, so once it
     * is set, initGui never reloads from the repository for this screen instance.
     */
    private boolean changed;
    private PackList primaryList;
    private PackList secondaryList;

    public ResourceListScreen(Screen parent) {
        this.parent = parent;
    }

    // An entry is in use when the secondary list holds it.
    public boolean containsEntry(SortableWidget entry) {
        return this.secondaryEntries.contains(entry);
    }

    /**
     * Any entry not in secondaryEntries gets primaryEntries, including an entry that is in neither
     * list.
     */
    public List getEntriesFor(SortableWidget entry) {
        return this.containsEntry(entry) ? this.secondaryEntries : this.primaryEntries;
    }

    public List getPrimaryEntries() {
        return this.primaryEntries;
    }

    public List getSecondaryEntries() {
        return this.secondaryEntries;
    }

    // The order or choice of packs changed.
    public void markInitialized() {
        this.changed = true;
    }

    @Override
    public void initGui() {
        // Both 150-wide buttons sit 48 pixels above the bottom, with an 8-pixel gap at the centre.
        // With width 640, the folder button spans x 166 to 316 and Done spans x 324 to 474.
        this.buttonList.add(new Element(FOLDER, this.width / 2 - 154, this.height - 48, 150, 20, LocalizationHub.format("resourcePack.openFolder")));
        this.buttonList.add(new Element(DONE, this.width / 2 + 4, this.height - 48, 150, 20, LocalizationHub.format("gui.done")));
        if (!this.changed) {
            this.primaryEntries.clear();
            this.secondaryEntries.clear();
            FileCache2 repository = this.client.getResourcePackRepository();
            repository.refresh();
            // A copy, so removeAll drops the selected entries from this list only and leaves the
            // repository's list untouched.
            List offered = new ArrayList(repository.getEntries());
            offered.removeAll(repository.getSelected());
            for (Object entry : offered) {
                this.primaryEntries.add(new ExtractTask(this, (GalleryEntry) entry));
            }
            for (Object entry : repository.getSelected()) {
                this.secondaryEntries.add(new ExtractTask(this, (GalleryEntry) entry));
            }
        }
        // The primary column's x is width / 2 - 204 and the secondary's is width / 2 + 4,
        // mirroring the buttons. With width 640 these are 116 and 324.
        this.primaryList = new PackList(this.client, 200, this.height, this.primaryEntries);
        this.primaryList.setPadding(this.width / 2 - 4 - 200, 0);
        this.secondaryList = new PackList(this.client, 200, this.height, this.secondaryEntries);
        this.secondaryList.setPadding(this.width / 2 + 4, 0);
    }

    @Override
    protected void handleMouseInput() throws IOException {
        super.handleMouseInput();
        // Both columns get every mouse event, secondary first.
        this.secondaryList.handleMouse();
        this.primaryList.handleMouse();
    }

    @Override
    protected void actionPerformed(Element button) throws IOException {
        // A disabled button does nothing.
        if (!button.enabled) {
            return;
        }
        if (button.layer == FOLDER) {
            // The cache directory is turned into a file URI for Sys.openURL.
            Sys.openURL(this.client.getResourcePackRepository().getCacheDir().toURI().toString());
        }
        else if (button.layer == DONE) {
            // Without changes, Done leaves the repository, the settings and the loaded resources
            // as they were and only returns to the parent.
            if (this.changed) {
                List used = new ArrayList();
                // Cleared before the loop so entryNames ends up with exactly the secondary
                // entries' source names, in the same order as the handlers passed to setSelected.
                this.client.settings.entryNames.clear();
                for (Object entry : this.secondaryEntries) {
                    used.add(((ExtractTask) entry).getHandler());
                    this.client.settings.entryNames.add(((ExtractTask) entry).getHandler().getSourceName());
                }
                this.client.getResourcePackRepository().setSelected(used);
                this.client.settings.save();
                // Reloading comes last, after both the repository selection and the saved settings
                // hold the new list.
                this.client.reloadResources();
            }
            this.client.setScreen(this.parent);
        }
    }

    @Override
    protected void mouseClicked(int mouseX, int mouseY, int button) throws IOException {
        super.mouseClicked(mouseX, mouseY, button);
        // secondaryList sees the click only when primaryList's hitTest returns false, so at most
        // one column handles a click.
        if (!this.primaryList.hitTest(mouseX, mouseY, button)) {
            this.secondaryList.hitTest(mouseX, mouseY, button);
        }
    }

    @Override
    protected void mouseReleased(int mouseX, int mouseY, int button) {
        super.mouseReleased(mouseX, mouseY, button);
        // Unlike a click, a release goes to both columns.
        this.primaryList.paintEntries(mouseX, mouseY, button);
        this.secondaryList.paintEntries(mouseX, mouseY, button);
    }

    @Override
    public void drawScreen(int mouseX, int mouseY, float partialTicks) {
        this.drawBackground(0);
        this.primaryList.draw(mouseX, mouseY, partialTicks);
        this.secondaryList.draw(mouseX, mouseY, partialTicks);
        this.drawCenteredString(this.fontRenderer, LocalizationHub.format("resourcePack.title"), this.width / 2, 16.0F, 0xFFFFFF);
        // Called last, so whatever the superclass draws lands over the columns and the title.
        super.drawScreen(mouseX, mouseY, partialTicks);
    }

    // One column of pack entries.
    private static class PackList extends AbstractTreeNode {
        private final List entries;

        PackList(GameClient client, int width, int height, List entries) {
            // Passes 32, height - 51 and 36 to AbstractTreeNode. With height 240 the middle value
            // is 189.
            super(client, width, height, 32, height - 55 + 4, 36);
            this.entries = entries;
        }

        @Override
        public TreeEntry getEntry(int slot) {
            // slot indexes the shared list directly, so an index outside 0 to size - 1 throws from
            // List.get.
            return (TreeEntry) this.entries.get(slot);
        }

        @Override
        protected int getSlotCount() {
            return this.entries.size();
        }

        // The rows take the column's whole width.
        @Override
        protected int getHalfWidth() {
            return this.width / 2;
        }

        @Override
        protected int getScrollBarX() {
            // The scroll bar sits 6 pixels left of the column's right edge.
            return this.right - 6;
        }
    }
}
