/*
 * Runs a screen that lists saved connection entries alongside peers reported by a background
 * listener, and lets the user connect to, add, edit, delete and reorder them. initGui must run
 * first, because it creates the slots store, the peer registry and the SelectionModel that nearly
 * every other handler reads. Edits go to a confirmation or editor screen and return through
 * setSelected, which uses the pending flags to tell which action is being confirmed. Every display
 * string is fetched through a numbered static accessor. Each accessor links a call site lazily,
 * decrypts its string once through decryptString, and then keeps returning the cached value.
 */
package app.strings;

import com.google.common.base.Splitter;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.lwjgl.input.Keyboard;
import org.lwjgl.opengl.Display;

/**
 * Acts both as the screen itself and as the Listener3 callback that child screens call when a
 * dialog closes, which is why setSelected lives here and not in the child screens.
 */
public class NodeFactory extends Screen implements Listener3
{
    /**
     * Logger used only to report a failed start of the listener thread in initGui.
     */
    private static final Logger filterCall;
    /**
     * Owned by this screen: processPending flushes it every tick and stopKeyPolling clears it when
     * the screen closes.
     */
    private final ButtonList buttons;
    private Screen parent;
    /**
     * Per-thread cache for decryptString, keyed by thread id, holding a Cipher, a SecretKeyFactory
     * and a zero IV so each thread reuses its own cipher objects.
     */
    private static final Map targetRescaled;
    /**
     * Null until initGui starts it and again after stopKeyPolling interrupts it, so stopKeyPolling
     * checks for null before interrupting.
     */
    private ListenerThread keyThread;
    /**
     * Collects peers found by keyThread; processPending drains it once into the selection list.
     */
    private PeerRegistry eventQueue;
    private SelectionModel selection;
    private boolean initialized;
    /**
     * The four pending flags record which dialog is open: pendingUpdate for delete, pendingTop for
     * direct connect, pendingRetry for add and pendingBack for edit. setSelected handles and
     * clears only the first flag that is set, so at most one should be true at a time.
     */
    private boolean pendingTop;
    private boolean pendingBack;
    private boolean pendingRetry;
    private boolean pendingUpdate;
    /**
     * Record being created or edited in the open dialog; for edits it is a copy, so cancelling
     * leaves the stored entry untouched.
     */
    private SessionRecord pendingLine;
    /**
     * Holds the strings produced by the static-block pass, which decryptString decrypts a second
     * time on demand, index for index.
     */
    private static final String[] phases;
    /**
     * Persistent list of saved entries; every change here is followed by store() where it must
     * persist, and by loadChildren so the visible list matches.
     */
    private EncryptedItemStore slots;
    /**
     * Class-wide seed built through Bootstrap3 from this class; each key in the class, including
     * the static cipher key and every per-method u, is XORed with it.
     */
    private static final long site = Bootstrap3.forClass(0xAB963E1BE39768DAL ^ 0xB1D172CF71346B41L,
            0x3FB57C19473C2ED8L ^ 0x1C4E061F05805E5AL, MethodHandles.lookup().lookupClass())
            .derive(0x47854E8385A38341L ^ 0x4785DDBA21AAA558L);
    private Element removeButton;
    /**
     * Every throw null guard in this class fires only while this flag is true, and each then
     * throws a NullPointerException.
     */
    public static boolean exports;
    /**
     * Tooltip text for the current frame: drawScreen resets it to null before drawing, and
     * anything that calls setText during that frame's drawing has it shown as a tooltip afterward.
     */
    private String text;
    /**
     * Cache of fully decrypted strings, filled lazily by decryptString at the same index as
     * phases; a null slot means not decrypted yet.
     */
    private static final String[] probes;
    private Element upButton;
    private Element downButton;

    static {
        // Initializes the string tables before any accessor can run; any failure escapes through
        // rethrow unchanged, so class initialization fails with the original cause.
        try {
            // Created before decryptString can be reached, since the accessors look up this map on
            // their first call.
            targetRescaled = new HashMap<>(690643221 ^ 690643224);
            // Key for the static table cipher, derived from site so it changes whenever the seed
            // does.
            final long key = site ^ 0xBE73D47A1A2D4FCBL ^ 0xBE73B446C4C80EACL;
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final int mode = 866153552 ^ 866153554;
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // Splits the 64-bit key into 8 bytes, most significant first, which is the layout
            // DESKeySpec reads; for example 0x0102030405060708 gives bytes 01 through 08.
            final byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            // Shifting left by 8*index and then right by 56 isolates byte number index counted
            // from the top; index 0 is done before the loop because it needs no left shift.
            for (int index = 1; index < 8; index++) {
                keyBytes[index] = (byte) (key << index * 8 >>> 56);
            }
            // Uses a zero IV, so the static tables and decryptString must be encrypted with the
            // same all-zero IV for CBC to give the right first block.
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Decrypts two length-prefixed string tables into the encrypted string array
            final String[] decoded = new String[-839094970 ^ -839094953];
            // Counts strings stored so far across both tables, so the second table continues in
            // decoded right after the first.
            int count = 0;
            String data = "";
            int dataLength = "".length();
            int chunkLength = 579589159 ^ 579589151;
            int offset = -1;
            boolean lastTable = false;
            while (true) {
                // The first chunk has no length prefix; each later chunk is preceded by one char
                // giving its length. With a first length of 3 and data "abc" followed by char 2
                // and "de", the chunks are "abc" and then "de", offset stops at 6, and the table
                // ends.
                final String chunk = data.substring(++offset, offset + chunkLength);
                // ISO-8859-1 maps each char 0 to 255 to exactly one byte, so the chars act as raw
                // ciphertext bytes; interning lets equal decoded strings share one instance.
                decoded[count++] = decodeChars(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                // After the chunk, offset points at the next length char; the pre-increment at the
                // top of the loop then steps past that char before the next substring is taken.
                if ((offset += chunkLength) < dataLength) {
                    chunkLength = data.charAt(offset);
                    continue;
                }
                // Stops only after the second table is drained; the first time the end is reached,
                // the loop switches tables and goes round again.
                if (lastTable) {
                    break;
                }
                // Resets to the second table, with its own starting length and offset -1, so the
                // next pre-increment starts at index 0 again.
                data = "";
                dataLength = "".length();
                chunkLength = 742228946 ^ 742228970;
                offset = -1;
                lastTable = true;
            }
            phases = decoded;
            // Sized to match the decoded table, with every slot null until decryptString fills it.
            probes = new String[507770689 ^ 507770704];
            filterCall = LogManager.getLogger();
        }
        catch (Throwable thrown) {
            // rethrow throws the original throwable itself, so this throw statement only satisfies
            // the compiler.
            throw rethrow(thrown);
        }
    }
    
    /**
     * Lets the base screen handle the release first, then forwards the same coordinates and button
     * to the list so it can finish any press it is tracking.
     */
    @Override
    protected void mouseReleased(final int n, final int n2, final int n3) {
        super.mouseReleased(n, n2, n3);
        this.selection.paintEntries(n, n2, n3);
    }
    
    /**
     * Called every tick; the peer list is taken once, and stopping the registry right after keeps
     * later ticks from adding the same peers again.
     */
    @Override
    public void processPending() {
        final long u = NodeFactory.site ^ 0xB51646A5588202FAL ^ 0xB5167EDA83F80176L;
        super.processPending();
        // Nothing happens until the registry is running, which needs keyThread to have started it.
        if (this.eventQueue.isRunning()) {
            final List peers = this.eventQueue.getPeers();
            this.eventQueue.stop();
            this.selection.setExtraChildren(peers);
        }
        // Flushed every tick whether or not peers were delivered.
        this.buttons.flush();
    }
    
    /**
     * Hands the chosen record to a ConnectScreen2 built with this screen as its parent, so leaving
     * that screen can return here.
     */
    private void scheduleTask(final SessionRecord line) {
        this.stateBuilder.push(new ConnectScreen2(this, this.stateBuilder, line));
    }
    
    /**
     * Builds a MutableCallSite whose first target is the static handle from bootstrapHandle0, with
     * lookup, the call site itself and the name bound as the first three arguments. The call's own
     * arguments are collected into an Object array, so the handle can replace the target once it
     * has a result.
     */
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String s, final MethodType type) {
        final MutableCallSite mutableCallSite = new MutableCallSite(type);
        try {
            // explicitCastArguments adapts the generic Object-array form back to the exact
            // call-site type, so the target type equals type, as CallSiteLinkage.site requires.
            mutableCallSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(bootstrapHandle0().asCollector(Object[].class, type.parameterCount()), 0, new Object[] { lookup, mutableCallSite, s }), type));
        }
        catch (Exception ex) {
            // Linking failures are wrapped with the name and type so the failing call site can be
            // identified from the message.
            throw new RuntimeException("" + "" + s + "" + type.toString(), ex);
        }
        if (exports) {
            throw null;
        }
        return mutableCallSite;
    }
    
    /**
     * Moves entry n one step toward index 0, or straight to index 0 when b is true, and makes the
     * selection follow the moved entry. With n = 3 and b false, entries 3 and 2 swap and a
     * selection on 3 becomes 2.
     */
    public void selectEntry(final SyncNode hudOverlay2, final int n, final boolean b) {
        final long u = NodeFactory.site ^ 0x5A40241DA3D89C4CL ^ 0x5A40666BFA3E37A2L;
        final int n3;
        if (b) {
            n3 = 0;
            if (exports) {
                throw null;
            }
        }
        else {
            n3 = n - 1;
        }
        // Callers must keep n above 0 when b is false, or the target index is -1.
        this.slots.swap(n, n3);
        // The selection moves only if it was on the moved entry; otherwise it stays on its index
        // even though the content under it may have changed.
        if (this.selection.getSelectedIndex() == n) {
            this.setSelectedIndex(n3);
            if (exports) {
                throw null;
            }
        }
        this.selection.loadChildren(this.slots);
    }
    
    /**
     * Opens a connection for the selected row; with no selection, or with a row of any other kind
     * such as EmptyEntry, it does nothing.
     */
    public void connectToSelected() {
        final long u = NodeFactory.site ^ 0x60E28ECA450F5165L ^ 0x60E2D6BFB9928642L;
        final TreeEntry entry;
        if (this.selection.getSelectedIndex() < 0) {
            entry = null;
            if (exports) {
                throw null;
            }
        }
        else {
            entry = this.selection.getEntry(this.selection.getSelectedIndex());
        }
        // Saved entries connect with their stored record as is.
        if (entry instanceof SyncNode) {
            this.scheduleTask(((SyncNode)entry).getInfo());
            if (exports) {
                throw null;
            }
            return;
        }
        // Discovered peers have no stored record, so a new one is built from the peer's name and
        // endpoint and is not added to slots.
        if (entry instanceof ChildWrapper) {
            final ChildDefinition peer = ((ChildWrapper)entry).getPeer();
            this.scheduleTask(new SessionRecord(peer.getName(), peer.getEndpoint()));
        }
    }
    
    /**
     * Stores the screen to return to; slots, selection and the other state are built later in
     * initGui, not here.
     */
    public NodeFactory(final Screen parent) {
        this.buttons = new ButtonList();
        this.parent = parent;
    }
    
    /**
     * Dispatches a press on an element by its layer value. Delete (layer 2) and edit (layer 7)
     * need a SyncNode selected, and when they lack one they fall through every later check without
     * acting. The dialogs opened here report back through setSelected.
     */
    @Override
    protected void actionPerformed(final Element paintedRegion) throws IOException {
        final long u = NodeFactory.site ^ 0x469CECAD27801840L ^ 0x469CFAA57717D8ACL;
        // Invisible elements are ignored, which is what keeps the buttons hidden by
        // setSelectedIndex from acting.
        if (!paintedRegion.visible) {
            return;
        }
        final TreeEntry entry;
        if (this.selection.getSelectedIndex() < 0) {
            if (exports) {
                throw null;
            }
            entry = null;
        }
        else {
            entry = this.selection.getEntry(this.selection.getSelectedIndex());
        }
        // Opens a confirmation ListMenu built from localized texts and the entry's host, and only
        // sets pendingUpdate when host is not null; either way the press is consumed.
        if (paintedRegion.layer == 2 && entry instanceof SyncNode) {
            if (exports) {
                throw null;
            }
            final String host = ((SyncNode)entry).getInfo().host;
            if (host != null) {
                this.pendingUpdate = true;
                final String format = LocalizationHub.format(siteString0(-1441251768 ^ -1441260923, 0xF86940199BA995AFL ^ 0xC1FA376AE263C67DL ^ u), new Object[0]);
                final String string = "" + host + siteString1(628556746 ^ 628566534, 0xF42430B8F490CD68L ^ 0xDE64E69E6C9213B9L ^ u) + LocalizationHub.format(siteString2(2089067133 ^ 2089059614, 0xDE201E23AFAC45B7L ^ 0x994AE6CC22D015CAL ^ u), new Object[0]);
                final String format2 = LocalizationHub.format(siteString3(-78758497 ^ -78747189, 0xF69D21F94309F047L ^ 0x9748C1DE5E42D303L ^ u), new Object[0]);
                final String format3 = LocalizationHub.format(siteString4(-1986303248 ^ -1986318418, 0x50C44E82368D8810L ^ 0x6A29E39D1AC3BA5FL ^ u), new Object[0]);
                // The selected index is passed along with the texts so the dialog knows which row
                // it refers to.
                final ListMenu state = new ListMenu(this, format, string, format2, format3, this.selection.getSelectedIndex());
                this.stateBuilder.push(state);
            }
            if (exports) {
                throw null;
            }
            return;
        }
        // Same action as the Enter shortcut in keyTyped when that element carries this layer.
        if (paintedRegion.layer == 1) {
            this.connectToSelected();
            if (exports) {
                throw null;
            }
            return;
        }
        // Starts a direct connect: the new record goes to pendingLine before the editor opens, so
        // setSelected can connect with exactly what the user typed.
        if (paintedRegion.layer == 4) {
            this.pendingTop = true;
            this.stateBuilder.push(new ControlsScreen(this, this.pendingLine = new SessionRecord(LocalizationHub.format(siteString5(1594130041 ^ 1594103906, 0xDFA5618A12B74E62L ^ 0xCF2F160D5846DF6DL ^ u), new Object[0]), "")));
            if (exports) {
                throw null;
            }
            return;
        }
        // Starts adding an entry; the record is only appended to slots if the editor reports
        // confirmation.
        if (paintedRegion.layer == 3) {
            this.pendingRetry = true;
            this.stateBuilder.push(new ControlsScreen(this, this.pendingLine = new SessionRecord(LocalizationHub.format(siteString6(-86747097 ^ -86742917, 0xBF61A01C9C8D09FFL ^ 0xE1635C9255BD4EB0L ^ u), new Object[0]), "")));
            if (exports) {
                throw null;
            }
            return;
        }
        // Opens the editor on a copy of the selected record, so changes reach the stored entry
        // only when setSelected copies them back on confirmation.
        if (paintedRegion.layer == 7 && entry instanceof SyncNode) {
            if (exports) {
                throw null;
            }
            this.pendingBack = true;
            final SessionRecord info = ((SyncNode)entry).getInfo();
            // Built from host and userName first, with copyFrom bringing over the remaining
            // fields.
            this.pendingLine = new SessionRecord(info.host, info.userName);
            this.pendingLine.copyFrom(info);
            this.stateBuilder.push(new ControlsScreen(this, this.pendingLine));
            if (exports) {
                throw null;
            }
            return;
        }
        // Returns to the screen given to the constructor.
        if (paintedRegion.layer == 0) {
            this.stateBuilder.push(this.parent);
            if (exports) {
                throw null;
            }
            return;
        }
        // Any layer other than the ones handled above is ignored.
        if (paintedRegion.layer != 8) {
            return;
        }
        this.reopen();
        if (exports) {
            throw null;
        }
    }
    
    /**
     * Callback from the dialogs opened by actionPerformed, where b is true on confirmation. Only
     * the first pending flag that is set is handled, and it is cleared before acting so a second
     * callback cannot repeat the action. Every path except a confirmed direct connect pushes this
     * screen back.
     */
    @Override
    public void setSelected(final boolean b, final int n) {
        final long u = NodeFactory.site ^ 0x9BB5426461B14E29L ^ 0x9BB575D8F22AFD84L;
        final TreeEntry entry;
        if (this.selection.getSelectedIndex() < 0) {
            entry = null;
            if (exports) {
                throw null;
            }
        }
        else {
            entry = this.selection.getEntry(this.selection.getSelectedIndex());
        }
        // Delete: the entry is removed by the current selected index, so the selection must not
        // change while the dialog is open. After saving, the selection is cleared because the
        // removed index no longer points at it.
        if (this.pendingUpdate) {
            this.pendingUpdate = false;
            if (b) {
                if (exports) {
                    throw null;
                }
                if (entry instanceof SyncNode) {
                    this.slots.removeAt(this.selection.getSelectedIndex());
                    this.slots.store();
                    this.selection.setSelectedIndex(-1);
                    this.selection.loadChildren(this.slots);
                }
            }
            // Pushed back whether the user confirmed or cancelled.
            this.stateBuilder.push(this);
            if (exports) {
                throw null;
            }
            return;
        }
        // Direct connect: on confirmation the connect screen replaces the dialog and this screen
        // is not pushed back.
        if (this.pendingTop) {
            this.pendingTop = false;
            if (b) {
                if (exports) {
                    throw null;
                }
                // pendingLine is used as is and never saved to slots.
                this.scheduleTask(this.pendingLine);
                return;
            }
            this.stateBuilder.push(this);
            if (exports) {
                throw null;
            }
            return;
        }
        // Add: the new record is appended, saved and the list reloaded; the selection is cleared
        // so it cannot point at a shifted row.
        if (this.pendingRetry) {
            this.pendingRetry = false;
            if (b) {
                if (exports) {
                    throw null;
                }
                this.slots.add(this.pendingLine);
                this.slots.store();
                this.selection.setSelectedIndex(-1);
                this.selection.loadChildren(this.slots);
            }
            this.stateBuilder.push(this);
            if (exports) {
                throw null;
            }
            return;
        }
        // With no flag set the callback changes nothing, not even the current screen.
        if (!this.pendingBack) {
            return;
        }
        this.pendingBack = false;
        if (b) {
            if (exports) {
                throw null;
            }
            if (entry instanceof SyncNode) {
                final SessionRecord info = ((SyncNode)entry).getInfo();
                // Edit: the edited fields are copied into the stored record in place, so its
                // position in slots is kept, and then saved.
                info.host = this.pendingLine.host;
                info.userName = this.pendingLine.userName;
                info.copyFrom(this.pendingLine);
                this.slots.store();
                this.selection.loadChildren(this.slots);
            }
        }
        this.stateBuilder.push(this);
    }
    
    /**
     * Only shows for the current frame, because drawScreen clears text before it draws.
     */
    public void setText(final String text) {
        this.text = text;
    }
    
    /**
     * Updates the list's selection and the visibility of the entry buttons. Reads removeButton,
     * upButton and downButton, so initButtons must have created them first; initButtons ends by
     * calling this for that reason.
     */
    public void setSelectedIndex(final int selectedIndex) {
        final long u = NodeFactory.site ^ 0x3DDB87F718146CEAL ^ 0x3DDBC5E162D8A719L;
        this.selection.setSelectedIndex(selectedIndex);
        final TreeEntry entry;
        if (selectedIndex < 0) {
            entry = null;
            if (exports) {
                throw null;
            }
        }
        else {
            entry = this.selection.getEntry(selectedIndex);
        }
        // All three start hidden so a negative index, a null entry or an EmptyEntry leaves none of
        // them usable.
        this.removeButton.visible = false;
        this.upButton.visible = false;
        this.downButton.visible = false;
        if (entry == null) {
            return;
        }
        if (entry instanceof EmptyEntry) {
            return;
        }
        if (exports) {
            throw null;
        }
        // Any real entry can be removed, but only saved entries can be moved, so peers show just
        // the remove button.
        this.removeButton.visible = true;
        if (!(entry instanceof SyncNode)) {
            return;
        }
        this.upButton.visible = true;
        this.downButton.visible = true;
    }
    
    /**
     * Draws the background, the list, a centered localized title at y 20, then the base screen's
     * elements, and finally the tooltip if one was set while drawing.
     */
    @Override
    public void drawScreen(final int n, final int n2, final float n3) {
        final long u = NodeFactory.site ^ 0x39559440E4C9326DL ^ 0x3955A6252FBCEB0BL;
        // Cleared before drawing so a tooltip lasts only while something keeps setting it each
        // frame.
        this.text = null;
        this.drawDefaultBackground();
        this.selection.draw(n, n2, n3);
        this.drawCenteredString(this.fontRenderer, LocalizationHub.format(siteString7(1629029331 ^ 1629045900, 0xBBD7DA524FBCD6F9L ^ 0xB1A22AE10338FF34L ^ u), new Object[0]), (float)(this.width / 2), 20.0f, -1161419784 ^ -1170613241);
        super.drawScreen(n, n2, n3);
        if (this.text == null) {
            return;
        }
        // The text may span lines; it is split on newline characters into one tooltip line each.
        this.drawTooltip(Lists.newArrayList(Splitter.on("\n").split(this.text)), n, n2);
        if (exports) {
            throw null;
        }
    }
    
    /**
     * Forwards wheel and drag input to the list after the base screen has had it.
     */
    @Override
    protected void handleMouseInput() throws IOException {
        super.handleMouseInput();
        this.selection.handleMouse();
    }
    
    /**
     * Gives other code access to the saved entries, for example to check bounds as canMoveUp does.
     */
    public EncryptedItemStore getSlots() {
        return this.slots;
    }
    
    /**
     * Adds seven elements, placed from the screen center and the bottom edge and labeled with
     * localized strings. The first three are kept in fields because setSelectedIndex shows and
     * hides them. The layer each element gets decides what actionPerformed does when it is
     * pressed.
     */
    public void initButtons() {
        final long u = NodeFactory.site ^ 0xFB635C405E640478L ^ 0xFB635DE0324BCBAAL;
        // Assigned inside the add call so the field and the element in the list are the same
        // object.
        this.elements.add(this.upButton = new Element(-215881925 ^ -215881924, this.width / (-1494289705 ^ -1494289707) - (984897684 ^ 984897550), this.height - (883987083 ^ 883987095), 1004940771 ^ 1004940709, 699540978 ^ 699540966, LocalizationHub.format(siteString8(-240010394 ^ -240000355, 0xAD7DE330C177AA61L ^ 0xA225A16648910BB1L ^ u), new Object[0])));
        this.elements.add(this.downButton = new Element(898811698 ^ 898811696, this.width / (-1452630558 ^ -1452630560) - (-1767283706 ^ -1767283636), this.height - (862646641 ^ 862646637), -1073221488 ^ -1073221418, 1309216114 ^ 1309216102, LocalizationHub.format(siteString9(145826113 ^ 145844727, 0x898C5B0F8B6E200FL ^ 0xB1C99B5E36C11091L ^ u), new Object[0])));
        this.elements.add(this.removeButton = new Element(-1353703464 ^ -1353703463, this.width / (-1303690064 ^ -1303690062) - (-2003571281 ^ -2003571403), this.height - (139742654 ^ 139742602), 505541087 ^ 505541051, -87185427 ^ -87185415, LocalizationHub.format(siteString10(1078050351 ^ 1078066396, 0xC2676D8876061201L ^ 0xACD7EA65F023A8D6L ^ u), new Object[0])));
        this.elements.add(new Element(751073650 ^ 751073654, this.width / (-1801951323 ^ -1801951321) - (395206270 ^ 395206220), this.height - (794275257 ^ 794275213), -2023577457 ^ -2023577365, -646478342 ^ -646478354, LocalizationHub.format(siteString11(1590825608 ^ 1590850517, 0xBA4EB9C6E7A5993DL ^ 0xF9EBB678266C0049L ^ u), new Object[0])));
        this.elements.add(new Element(-178049466 ^ -178049467, this.width / (-604737545 ^ -604737547) + (-725489387 ^ -725489391) + (1201898794 ^ 1201898776), this.height - (-441701317 ^ -441701361), -2038715032 ^ -2038715124, 692306789 ^ 692306801, LocalizationHub.format(siteString12(-369764286 ^ -369765816, 0xDE721EEE79813F41L ^ 0x89B8B294D8A04D6CL ^ u), new Object[0])));
        this.elements.add(new Element(-1061164658 ^ -1061164666, this.width / (-885410662 ^ -885410664) + (-2046298616 ^ -2046298612), this.height - (-1501349977 ^ -1501349957), 1561925157 ^ 1561925219, 34410019 ^ 34410039, LocalizationHub.format(siteString13(197445371 ^ 197442681, 0x48C0AEFF64886D0BL ^ 0x14B5C3743B346FACL ^ u), new Object[0])));
        this.elements.add(new Element(559196626 ^ 559196626, this.width / (133900441 ^ 133900443) + (32349067 ^ 32349071) + (-656873738 ^ -656873798), this.height - (-203506942 ^ -203506914), -1573716706 ^ -1573716651, 189862560 ^ 189862580, LocalizationHub.format(siteString14(211216259 ^ 211210077, 0x214A9E17DCD0BAEL ^ 0xFAC97BA48725B5CL ^ u), new Object[0])));
        // Re-applies the current selection, so the button visibility matches it right after the
        // elements are rebuilt.
        this.setSelectedIndex(this.selection.getSelectedIndex());
    }
    
    /**
     * Undoes what initGui started: turns key repeat off, stops the listener thread and clears the
     * buttons.
     */
    @Override
    public void stopKeyPolling() {
        final long u = NodeFactory.site ^ 0xBD8ACEAE443C42C6L ^ 0xBD8ABF9DC9CCC402L;
        Keyboard.enableRepeatEvents(false);
        // Interrupting and then nulling the thread means a second call does nothing to it.
        if (this.keyThread != null) {
            this.keyThread.interrupt();
            this.keyThread = null;
            if (exports) {
                throw null;
            }
        }
        this.buttons.clear();
    }
    
    /**
     * Returns true when n is below the last index of slots; with 4 entries, n = 2 gives true and n
     * = 3 gives false.
     */
    public boolean canMoveUp(final SyncNode hudOverlay2, final int n) {
        final long u = NodeFactory.site ^ 0xBFE6E0C84A2E167DL ^ 0xBFE6B89893EDEFB6L;
        if (n < this.slots.size() - 1) {
            if (exports) {
                throw null;
            }
            return true;
        }
        return false;
    }
    
    /**
     * Pushes a new instance with the same parent rather than reusing this one, so its initGui runs
     * from scratch, reloading slots and starting a new listener.
     */
    private void reopen() {
        this.stateBuilder.push(new NodeFactory(this.parent));
    }
    
    /**
     * Lets the base screen handle the click first, then gives the same coordinates and button to
     * the list for hit testing.
     */
    @Override
    protected void mouseClicked(final int n, final int n2, final int n3) throws IOException {
        super.mouseClicked(n, n2, n3);
        this.selection.hitTest(n, n2, n3);
    }
    
    /**
     * Runs on open and again whenever the screen is laid out anew, such as on resize or return
     * from a dialog. Only the first call builds the store, registry, listener and list; later
     * calls just resize the list, so the saved entries and the selection survive.
     */
    @Override
    public void initGui() {
        final long u = NodeFactory.site ^ 0x22CB7EAEC0858A04L ^ 0x22CB1908F1F175E0L;
        Display.setTitle(decryptSite15(-838927143 ^ -838935601, 0x1F02330AFC751137L ^ 0x14A8B2B2DFAFFE29L ^ u));
        Keyboard.enableRepeatEvents(true);
        // Elements are rebuilt on every call, so button positions follow the current width and
        // height.
        this.elements.clear();
        // The initialized guard keeps the store from being loaded again and a second listener
        // thread from being started.
        if (!this.initialized) {
            this.initialized = true;
            this.slots = new EncryptedItemStore(this.stateBuilder);
            this.slots.load();
            this.eventQueue = new PeerRegistry();
            // A failure to start the listener is logged and skipped, so the screen still works
            // with saved entries only.
            Label_0001: {
                try {
                    (this.keyThread = new ListenerThread(this.eventQueue)).start();
                }
                catch (Exception ex) {
                    // The warning text is a localized prefix followed by the exception message.
                    NodeFactory.filterCall.warn(siteString16(430834448 ^ 430834651, 0xED5AB63056D49E52L ^ 0xB624B89B89C5D68DL ^ u) + ex.getMessage());
                    break Label_0001;
                }
                if (exports) {
                    throw null;
                }
            }
            // Built after slots is loaded, because loadChildren needs the loaded entries.
            this.selection = new SelectionModel(this, this.stateBuilder, this.width, this.height, 711281602 ^ 711281634, this.height - (-1179250393 ^ -1179250329), -297671429 ^ -297671457);
            this.selection.loadChildren(this.slots);
            if (exports) {
                throw null;
            }
        }
        else {
            // Only the bounds change here; the entries and selection stay as they were.
            this.selection.setBounds(this.width, this.height, -956457448 ^ -956457416, this.height - (-386111800 ^ -386111864));
        }
        // Runs on both paths, after selection exists, because initButtons ends by reading the
        // selection.
        this.initButtons();
    }
    
    /**
     * Returns true for any n above 0, so n = 0 gives false and every higher index gives true.
     */
    public boolean canMoveDown(final SyncNode hudOverlay2, final int n) {
        final long u = NodeFactory.site ^ 0x1CAACD6CD2EA7750L ^ 0x1CAAA9D7CD1C7788L;
        if (n > 0) {
            if (exports) {
                throw null;
            }
            return true;
        }
        return false;
    }
    
    // Moves the server one place up, or to the top with shift held.
    public void moveUp(final SyncNode hudOverlay2, final int n, final boolean toTop) {
        // With toTop false, n must be above 0, or the target index is -1.
        final int target = toTop ? 0 : n - 1;
        this.slots.swap(n, target);
        if (this.selection.getSelectedIndex() == n) {
            this.setSelectedIndex(target);
        }
        this.selection.loadChildren(this.slots);
    }

    /**
     * Moves entry n one step toward the end, or straight to the last index when b is true, and
     * makes the selection follow it. With 5 entries, n = 1 and b false swaps 1 and 2; with b true
     * it swaps 1 and 4.
     */
    public void moveEntry(final SyncNode hudOverlay2, final int n, final boolean b) {
        final long u = NodeFactory.site ^ 0x99844B243702A788L ^ 0x99843890B01754E3L;
        final int n3;
        if (b) {
            n3 = this.slots.size() - 1;
            if (exports) {
                throw null;
            }
        }
        else {
            n3 = n + 1;
        }
        this.slots.swap(n, n3);
        if (this.selection.getSelectedIndex() == n) {
            this.setSelectedIndex(n3);
            if (exports) {
                throw null;
            }
        }
        this.selection.loadChildren(this.slots);
    }
    
    // Decodes modified UTF-8 bytes into a string
    private static String decodeChars(final byte[] array) {
        // The output can never be longer than the input, since each loop step takes at least one
        // byte, so an array of the input length suffices and count gives the real length.
        int count = 0;
        final int length;
        final char[] array2 = new char[length = array.length];
        int n = 0;
        while (n < length) {
            final int n2 = 255 & array[n];
            // Bytes below 0xC0 are copied as the char of the same value, which covers plain ASCII
            // and also any stray continuation byte.
            if (n2 < 192) {
                array2[count++] = (char)n2;
            }
            else if (n2 < 224) {
                final char high = (char)((char)(n2 & 31) << 6);
                n++;
                array2[count++] = (char)(high | (char)(array[n] & 63));
            }
            else if (n < length - 2) {
                final char high = (char)((char)(n2 & 15) << 12);
                n++;
                final char middle = (char)(high | (char)(array[n] & 63) << 6);
                n++;
                array2[count++] = (char)(middle | (char)(array[n] & 63));
            }
            n++;
            if (exports) {
                throw null;
            }
        }
        // Only the first count chars are used, since multi-byte sequences make fewer chars than
        // bytes.
        return new String(array2, 0, count);
    }
    
    /**
     * Returns the same ButtonList this screen flushes and clears.
     */
    public ButtonList getPinger() {
        return this.buttons;
    }
    
    /**
     * Target of the call sites built by bootstrap: the first call decrypts the string from the int
     * and long it was passed, then swaps in a constant handle so later calls return the same
     * string without decrypting again.
     */
    private static Object bootstrapConstant(final MethodHandles.Lookup lookup, final MutableCallSite mutableCallSite, final String s, final Object[] array) {
        final String string = decryptString((int)array[0], (long)array[1]);
        // dropArguments makes the constant handle accept and ignore the same int and long, so it
        // still matches the call-site type.
        mutableCallSite.setTarget(MethodHandles.dropArguments(MethodHandles.constant(String.class, string), 0, new Class[] { Integer.TYPE, Long.TYPE }));
        return string;
    }
    
    /**
     * Key handling for the list. Code 63 reopens the screen, codes 200 and 208 move the selection
     * or, with Shift, move the selected entry, and codes 28 and 156 press an element. With no
     * selection, every code except 63 goes to the base screen.
     */
    @Override
    protected void keyTyped(final char c, final int n) throws IOException {
        final long u = NodeFactory.site ^ 0x832B7F0E5EB8847FL ^ 0x832B2A9ED7D2E5BCL;
        final int selectedIndex = this.selection.getSelectedIndex();
        final TreeEntry entry;
        if (selectedIndex < 0) {
            entry = null;
            if (exports) {
                throw null;
            }
        }
        else {
            entry = this.selection.getEntry(selectedIndex);
        }
        // Checked before the selection, so it works even when nothing is selected.
        if (n == 63) {
            if (exports) {
                throw null;
            }
            this.reopen();
            return;
        }
        if (exports) {
            throw null;
        }
        // Without a selection there is nothing to move or activate, so the base screen handles the
        // key.
        if (selectedIndex < 0) {
            super.keyTyped(c, n);
            return;
        }
        // Steps toward index 0. From index 0, or when the only row above is an EmptyEntry at index
        // 0, the selection is cleared to -1.
        if (n == 200) {
            // With Shift, only saved entries move, so a peer row cannot be swapped into the saved
            // list. From index 2 with 3 entries, entries 2 and 1 swap and the selection becomes 1.
            if (isShiftKeyDown()) {
                if (selectedIndex > 0 && entry instanceof SyncNode) {
                    this.slots.swap(selectedIndex, selectedIndex - 1);
                    this.setSelectedIndex(this.selection.getSelectedIndex() - 1);
                    this.selection.scrollBy(-this.selection.slotHeight);
                    this.selection.loadChildren(this.slots);
                }
                return;
            }
            // Each step scrolls by one slot height so the selected row stays in view.
            if (selectedIndex > 0) {
                this.setSelectedIndex(this.selection.getSelectedIndex() - 1);
                this.selection.scrollBy(-this.selection.slotHeight);
                // A single EmptyEntry is skipped by stepping once more; the code skips at most one
                // such row.
                if (!(this.selection.getEntry(this.selection.getSelectedIndex()) instanceof EmptyEntry)) {
                    return;
                }
                if (this.selection.getSelectedIndex() > 0) {
                    this.setSelectedIndex(this.selection.getSelectedIndex() - 1);
                    this.selection.scrollBy(-this.selection.slotHeight);
                    return;
                }
            }
            // Reached when already at the top or when the skip would pass index 0.
            this.setSelectedIndex(-1);
            return;
        }
        // Steps toward the end of the list using getSlotCount, which includes rows beyond the
        // saved entries.
        if (n == 208) {
            if (isShiftKeyDown()) {
                // With Shift, the bound is slots.size(), so a saved entry cannot be swapped past
                // the last saved row; this branch does not check the entry type.
                if (selectedIndex < this.slots.size() - 1) {
                    this.slots.swap(selectedIndex, selectedIndex + 1);
                    this.setSelectedIndex(selectedIndex + 1);
                    this.selection.scrollBy(this.selection.slotHeight);
                    this.selection.loadChildren(this.slots);
                }
                return;
            }
            // Mirrors the upward case: one EmptyEntry is skipped, and running off the end clears
            // the selection.
            if (selectedIndex < this.selection.getSlotCount() - 1) {
                this.setSelectedIndex(this.selection.getSelectedIndex() + 1);
                this.selection.scrollBy(this.selection.slotHeight);
                if (!(this.selection.getEntry(this.selection.getSelectedIndex()) instanceof EmptyEntry)) {
                    return;
                }
                if (this.selection.getSelectedIndex() < this.selection.getSlotCount() - 1) {
                    this.setSelectedIndex(this.selection.getSelectedIndex() + 1);
                    this.selection.scrollBy(this.selection.slotHeight);
                    return;
                }
            }
            this.setSelectedIndex(-1);
            return;
        }
        // Either code presses the element at position 2 of elements; right after initGui that is
        // the element stored in removeButton, and what happens depends on its layer in
        // actionPerformed.
        if (n == 28 || n == 156) {
            this.actionPerformed((Element)this.elements.get(2));
            return;
        }
        // All other keys go to the base screen.
        super.keyTyped(c, n);
    }
    
    /**
     * Returns the string at a table index taken from n and the low bits of n2, decrypting it on
     * first use with a DES key made from all 64 bits of n2. The result is cached in probes, so
     * later calls for the same index return it without using the cipher.
     */
    private static String decryptString(final int n, final long n2) {
        try {
            // The index mixes n with the low bits of n2 and a fixed constant, so the same index
            // can be reached through different int and long pairs.
            final int n3 = n ^ (int)(n2 & (0xF3D433733F0F28A2L ^ 0xF3D433733F0F575DL)) ^ (1562821981 ^ 1562821554);
            // Only a null slot triggers decryption; the key that fills a slot first decides its
            // cached value.
            if (NodeFactory.probes[n3] == null) {
                Object[] array;
                Label_0001: {
                    try {
                        final Long value = Thread.currentThread().getId();
                        // Each thread gets its own Cipher, because a Cipher holds state between
                        // init and doFinal and cannot be shared during use.
                        array = (Object[])NodeFactory.targetRescaled.get(value);
                        if (array != null) {
                            break Label_0001;
                        }
                        // Slots are fixed: 0 is the Cipher, 1 the key factory and 2 the IV; the
                        // casts below rely on this order.
                        array = new Object[3];
                        array[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        array[1] = SecretKeyFactory.getInstance("DES");
                        array[2] = new IvParameterSpec(new byte[8]);
                        NodeFactory.targetRescaled.put(value, array);
                    }
                    catch (Exception cause) {
                        throw new RuntimeException("", cause);
                    }
                    if (exports) {
                        throw null;
                    }
                }
                // Same byte layout as the static block: the most significant byte first, one byte
                // per position.
                final byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte)(n2 >>> 56);
                for (int index = 1; index < 8; index++) {
                    keyBytes[index] = (byte)(n2 << index * 8 >>> 56);
                    if (exports) {
                        throw null;
                    }
                }
                // DESKeySpec reads the first 8 bytes as the key; DES ignores the low bit of each
                // byte.
                final DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
                final SecretKey secret = ((SecretKeyFactory)array[1]).generateSecret(desKeySpec);
                ((Cipher)array[0]).init(Cipher.DECRYPT_MODE, secret, (IvParameterSpec)array[2]);
                // The stored string's chars are turned back into raw bytes one to one, undoing the
                // ISO-8859-1 mapping from the static block.
                final byte[] bytes = NodeFactory.phases[n3].getBytes("ISO-8859-1");
                // Decrypted bytes are decoded with decodeChars, the same decoder used for the
                // table strings.
                NodeFactory.probes[n3] = decodeChars(((Cipher)array[0]).doFinal(bytes));
            }
            return NodeFactory.probes[n3];
        }
        catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }
    
    /**
     * Throws any throwable, checked or not, without wrapping. The cast to T is unchecked and
     * erased at run time, so the compiler treats the throw as unchecked; the RuntimeException
     * return type lets callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T)thrown;
    }
    
    /**
     * Looks up a static handle of this class of type bootstrapType0 once and keeps it in cell 0. A
     * lookup failure is stored as a LinkageError, so every later call throws that same error
     * instead of retrying.
     */
    private static MethodHandle bootstrapHandle0() {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(0);
        if (callSiteLinkage == null) {
            try {
                // keep uses compareAndSet, so if two threads race the first stored result wins and
                // both get that one.
                callSiteLinkage = CallSiteLinkage.keep(0, MethodHandles.lookup().findStatic(NodeFactory.class, "", bootstrapType0()), null);
            }
            catch (ReflectiveOperationException ex) {
                // failure turns the reflective exception into the matching LinkageError subtype.
                callSiteLinkage = CallSiteLinkage.keep(0, null, CallSiteLinkage.failure(ex));
            }
            catch (LinkageError error) {
                callSiteLinkage = CallSiteLinkage.keep(0, null, error);
            }
        }
        // get either returns the handle or throws the stored error.
        return (MethodHandle)callSiteLinkage.get();
    }
    
    /**
     * Object return with Lookup, MutableCallSite, String and Object array parameters, the same
     * shape as bootstrapConstant.
     */
    private static MethodType bootstrapType0() {
        return MethodType.methodType(Object.class, new Class[] { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class });
    }
    
    /**
     * Returns the string for its call site: the first call links the site through bootstrapHandle1
     * and keeps it in cell 1, and each call then invokes the site's target with n and n2. Once
     * bootstrapConstant has run, that target is a constant, so later calls skip decryption.
     */
    private static String siteString0(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(1);
        if (callSiteLinkage == null) {
            try {
                // The site is built with bootstrapType2 as its type, and CallSiteLinkage.site
                // rejects any site whose target has a different type.
                callSiteLinkage = CallSiteLinkage.keep(1, CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", bootstrapType2()), null);
            }
            catch (LinkageError error) {
                callSiteLinkage = CallSiteLinkage.keep(1, null, error);
            }
        }
        try {
            // invokeExact needs the call to match the target type exactly, int and long in and
            // String out, which the cast to String and the primitive arguments provide.
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            // Throwables from the target are rethrown unchanged rather than wrapped.
            throw CallSiteLinkage.pass(t);
        }
    }
    
    /**
     * Like bootstrapHandle0 but for a static method of type bootstrapType1, kept in cell 2 and
     * shared by every siteString accessor.
     */
    private static MethodHandle bootstrapHandle1() {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(2);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(2, MethodHandles.lookup().findStatic(NodeFactory.class, "", bootstrapType1()), null);
            }
            catch (ReflectiveOperationException ex) {
                callSiteLinkage = CallSiteLinkage.keep(2, null, CallSiteLinkage.failure(ex));
            }
            catch (LinkageError error) {
                callSiteLinkage = CallSiteLinkage.keep(2, null, error);
            }
        }
        return (MethodHandle)callSiteLinkage.get();
    }
    
    /**
     * CallSite return with Lookup, String and MethodType parameters, the same shape as bootstrap.
     */
    private static MethodType bootstrapType1() {
        return MethodType.methodType(CallSite.class, new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class });
    }
    
    /**
     * The type of every string call site: int and long in, String out.
     */
    private static MethodType bootstrapType2() {
        return MethodType.methodType(String.class, new Class[] { Integer.TYPE, Long.TYPE });
    }
    
    /**
     * Same lazy link and invoke as siteString0, with its own call site in cell 3.
     */
    private static String siteString1(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(3);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", bootstrapType2()), null);
            }
            catch (LinkageError error) {
                callSiteLinkage = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }
    
    /**
     * Same pattern as siteString0, cached in cell 4.
     */
    private static String siteString2(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(4);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", bootstrapType2()), null);
            }
            catch (LinkageError error) {
                callSiteLinkage = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }
    
    /**
     * Same pattern as siteString0, cached in cell 5.
     */
    private static String siteString3(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(5);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", bootstrapType2()), null);
            }
            catch (LinkageError error) {
                callSiteLinkage = CallSiteLinkage.keep(5, null, error);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }
    
    /**
     * Same pattern as siteString0, cached in cell 6.
     */
    private static String siteString4(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(6);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", bootstrapType2()), null);
            }
            catch (LinkageError error) {
                callSiteLinkage = CallSiteLinkage.keep(6, null, error);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }
    
    /**
     * Same pattern as siteString0, cached in cell 7.
     */
    private static String siteString5(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(7);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", bootstrapType2()), null);
            }
            catch (LinkageError error) {
                callSiteLinkage = CallSiteLinkage.keep(7, null, error);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }
    
    /**
     * Same pattern as siteString0, cached in cell 8.
     */
    private static String siteString6(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(8);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", bootstrapType2()), null);
            }
            catch (LinkageError error) {
                callSiteLinkage = CallSiteLinkage.keep(8, null, error);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }
    
    /**
     * Same pattern as siteString0, cached in cell 9; drawScreen uses it for the title.
     */
    private static String siteString7(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(9);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", bootstrapType2()), null);
            }
            catch (LinkageError error) {
                callSiteLinkage = CallSiteLinkage.keep(9, null, error);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }
    
    /**
     * Same pattern as siteString0, cached in cell 10.
     */
    private static String siteString8(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(10);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(10, CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", bootstrapType2()), null);
            }
            catch (LinkageError error) {
                callSiteLinkage = CallSiteLinkage.keep(10, null, error);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }
    
    /**
     * Same pattern as siteString0, cached in cell 11.
     */
    private static String siteString9(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(11);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(11, CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", bootstrapType2()), null);
            }
            catch (LinkageError error) {
                callSiteLinkage = CallSiteLinkage.keep(11, null, error);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }
    
    /**
     * Same pattern as siteString0, cached in cell 12.
     */
    private static String siteString10(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(12);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(12, CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", bootstrapType2()), null);
            }
            catch (LinkageError error) {
                callSiteLinkage = CallSiteLinkage.keep(12, null, error);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }
    
    /**
     * Same pattern as siteString0, cached in cell 13.
     */
    private static String siteString11(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(13);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(13, CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", bootstrapType2()), null);
            }
            catch (LinkageError error) {
                callSiteLinkage = CallSiteLinkage.keep(13, null, error);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }
    
    /**
     * Same pattern as siteString0, cached in cell 14.
     */
    private static String siteString12(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(14);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(14, CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", bootstrapType2()), null);
            }
            catch (LinkageError error) {
                callSiteLinkage = CallSiteLinkage.keep(14, null, error);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }
    
    /**
     * Same pattern as siteString0, cached in cell 15.
     */
    private static String siteString13(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(15);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(15, CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", bootstrapType2()), null);
            }
            catch (LinkageError error) {
                callSiteLinkage = CallSiteLinkage.keep(15, null, error);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }
    
    /**
     * Same pattern as siteString0, cached in cell 16.
     */
    private static String siteString14(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(16);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(16, CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", bootstrapType2()), null);
            }
            catch (LinkageError error) {
                callSiteLinkage = CallSiteLinkage.keep(16, null, error);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }
    
    /**
     * Same pattern as siteString0, cached in cell 17; initGui uses it for the window title.
     */
    private static String decryptSite15(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(17);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(17, CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", bootstrapType2()), null);
            }
            catch (LinkageError error) {
                callSiteLinkage = CallSiteLinkage.keep(17, null, error);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }
    
    /**
     * Same pattern as siteString0, cached in cell 18, the last of the 19 cells.
     */
    private static String siteString16(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(18);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(18, CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", bootstrapType2()), null);
            }
            catch (LinkageError error) {
                callSiteLinkage = CallSiteLinkage.keep(18, null, error);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }
    
    /**
     * Holds either a linked value or the LinkageError from linking it, so a failure is remembered
     * and rethrown on each use rather than linking again.
     */
    private static final class CallSiteLinkage
    {
        /**
         * One cell per lazily linked item, indices 0 to 18: two bootstrap handles and seventeen
         * string call sites.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(19);
        final Object value;
        final LinkageError error;
        
        CallSiteLinkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        /**
         * Stores a result only if the cell is still empty and returns whatever the cell holds
         * afterward, so concurrent first calls all see one result.
         */
        static CallSiteLinkage keep(final int n, final Object o, final LinkageError error) {
            CallSiteLinkage.cells.compareAndSet(n, null, new CallSiteLinkage(o, error));
            return CallSiteLinkage.cells.get(n);
        }
        
        /**
         * Rethrows the same error object on every call once linking has failed.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        
        /**
         * Runs a bootstrap handle with the given arguments and checks the result: it must be a
         * CallSite, and its target type must equal the MethodType passed third in array.
         */
        static Object site(final MethodHandle methodHandle, final Object... array) {
            try {
                final Object invokeWithArguments = methodHandle.invokeWithArguments(array);
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // array[2] is the requested call-site type, so a mismatch is reported here rather
                // than at the first invokeExact.
                if (!((CallSite)invokeWithArguments).getTarget().type().equals(array[2])) {
                    throw new WrongMethodTypeException();
                }
                return invokeWithArguments;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        /**
         * Runs a handle as a constant bootstrap, after checking that it takes at least two
         * parameters and that the first is a Lookup.
         */
        static Object constant(final MethodHandle methodHandle, final Object... array) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // Passes the result through an identity handle of the class given in array[2], so
                // the value must fit that class.
                return MethodHandles.identity((Class<?>)array[2]).invoke(methodHandle.invokeWithArguments(array));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        /**
         * Maps a reflective exception to the matching LinkageError: an existing LinkageError cause
         * is returned as is; otherwise access, method and field failures get their own error types
         * and anything else becomes IncompatibleClassChangeError.
         */
        static LinkageError failure(final ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
            }
            LinkageError initCause = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                initCause = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                initCause = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                initCause = new NoSuchFieldError(ex.getMessage());
            }
            // The original cause, or the exception itself when there is none, is attached so the
            // underlying failure is kept.
            return (LinkageError)initCause.initCause((ex.getCause() == null) ? ex : ex.getCause());
        }
        
        /**
         * Same unchecked rethrow as the outer rethrow, used by the accessors to pass target
         * failures through unchanged.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T)t;
        }
    }
}
