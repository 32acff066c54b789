/*
 * Widget that shows its gallery entry's source name as text, groups by the entry's display name,
 * and on layout refresh attaches the entry to the context's texture manager.
 */
package app.strings;

public class ExtractTask extends SortableWidget {

    private final GalleryEntry handler;

    @Override
    protected String getText() {
        return handler.getSourceName();
    }

    public ExtractTask(ResourceListScreen parent, GalleryEntry handler) {
        super(parent);
        this.handler = handler;
    }

    @Override
    protected String getGroupKey() {
        return handler.getDisplayName();
    }

    public GalleryEntry getHandler() {
        return handler;
    }

    @Override
    protected void refreshLayout() {
        handler.attachTo(this.context.getTextureManager());
    }
}
