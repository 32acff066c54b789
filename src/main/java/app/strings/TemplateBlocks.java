package app.strings;

// The sign's tile entity: four lines of text, the line being edited and the stats store of its commands.
public class TemplateBlocks extends TileEntity {
    public final Node[] blocks = new Node[]{new TextMessage(""), new TextMessage(""), new TextMessage(""), new TextMessage("")};
    public int editLine = -1;
    private boolean editable = true;
    private final Category stats = new Category();

    @Override
    public void writeToNbt(CompoundTag tag) {
        super.writeToNbt(tag);
        for (int i = 0; i < 4; ++i) {
            tag.setString("Text" + (i + 1), this.blocks[i].getText());
        }
        this.stats.save(tag);
    }

    @Override
    public void readFromNbt(CompoundTag tag) {
        this.editable = false;
        super.readFromNbt(tag);
        for (int i = 0; i < 4; ++i) {
            this.blocks[i] = new TextMessage(tag.getString("Text" + (i + 1)));
        }
        this.stats.load(tag);
    }

    @Override
    public Packet getInventory() {
        return new ItemsPacket(this.position, this.blocks.clone());
    }

    public boolean isEditable() {
        return this.editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /** The sign's rotation, kept in its block's metadata. */
    public int getFacing() {
        return this.getCachedIndex();
    }

    public int getBlockMetadata() {
        return this.getCachedIndex();
    }

    public Block getBlock() {
        return this.getBlockType();
    }

    public Category getDispatcher() {
        return this.stats;
    }

    // A click on the sign runs the click command of each line for the player.
    public boolean applyTo(Player player) {
        Server server = Server.getInstance();
        if (server != null && player instanceof CommandSender) {
            for (Node line : this.blocks) {
                ScopedKey click = line == null || line.getAttributes() == null ? null : line.getAttributes().getClickEvent();
                if (click != null) {
                    server.getCommandManager().countOf((CommandSender) player, click.getLabel());
                }
            }
        }
        return true;
    }
}
