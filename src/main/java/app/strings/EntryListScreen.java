/*
 * Shows a sorted list of entries from the screen's world store, with buttons to open, inspect,
 * rename or delete the selected entry, and a header drawn above the list panel. onOpen must run
 * first: it loads and sorts the entries, fills the text fields and the paths table, creates the
 * list panel adapter and then adds the buttons through buildItems. actionPerformed routes clicks
 * by the element's layer. A delete request sets needsRefresh, so the next setSelected call deletes
 * the entry and reloads the list. Display text comes from a string table decrypted when the class
 * loads; each stringSiteN call goes through a lazily linked call site that returns one entry.
 */
package app.strings;

import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Implements SelectionListener so that a ListMenu built by createEntry can report the user's
 * choice back through setSelected. The package-level static getters give other code in the package
 * read access to private state.
 */
public class EntryListScreen extends Screen implements SelectionListener
{

  /**
   * Holds the strings produced by the static block. decryptString decrypts each entry a second
   * time with a key taken from its caller's seed. The entry goes back to bytes through ISO-8859-1,
   * which maps each char below 256 to one byte.
   */
  private static final String[] encodedStrings;
  /**
   * Memo of plain strings, indexed by the same slot as encodedStrings. A null slot means that
   * entry has not been decrypted yet.
   */
  private static final String[] decryptCache;

  /**
   * Maps a thread id to that thread's Object[] of Cipher, SecretKeyFactory and IV, so that threads
   * do not share a Cipher instance. JCA Cipher objects keep per-operation state.
   */
  private static final Map threadCache;
  /**
   * Base value that each method XORs with its own constant to form the seed it passes to the
   * stringSite methods. This field must stay above the static block: static initializers run in
   * textual order, and the block reads key.
   */
  private static final long key = Bootstrap3.create(0xadd0df5f6d59584fL ^ 0x367a770710f3597aL, 0x2bd91bf908eabe7eL ^ 0xec43001418fa53bL, MethodHandles.lookup().lookupClass()).scale(0xa109dcc1c28cd9aL ^ 0xa1017b216b1b69eL);

  // Decrypts the class's string table in chunks when the class is loaded
  static {
    // Any failure here goes through rethrow. The JVM then reports it as an
    // ExceptionInInitializerError, and the class becomes unusable.
    try {
      threadCache = new HashMap<>((int) -788475029 ^ -788475034);
      // Derives the bootstrap DES key from key, so the table can only be read with the same key
      // value.
      long keyValue = key ^ (0xf63c52cf62745ad0L ^ 0xf63c26c4f86800b0L);
      // The cipher is set up once and reused for every chunk. doFinal returns it to its
      // initialised state after each call, so no re-init is needed between chunks.
      Cipher cipherInstance = Cipher.getInstance("DES/CBC/PKCS5Padding");
      int cipherMode = (int) -279657263 ^ -279657261;
      SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
      // DESKeySpec reads eight bytes from the array, so the array must be at least that long or
      // the spec constructor throws.
      byte[] keyArray = new byte[(int) 1235871338 ^ 1235871330];
      // The first key byte comes from an unsigned right shift of keyValue. The loop below isolates
      // each later byte by shifting left and then unsigned right, so the array holds the bytes of
      // keyValue in order.
      keyArray[(int) -1107291773 ^ -1107291773] = (byte)(keyValue >>> ((int) -1665869201 ^ -1665869225));
      for (int i = (int) -887116829 ^ -887116830; i < ((int) -400644848 ^ -400644840); i++){
        keyArray[i] = (byte)(keyValue << (i * ((int) -1539367397 ^ -1539367405)) >>> ((int) -719526073 ^ -719526017));
        if (EntryListScreen.assertionsDisabled){
          throw null;
        }
      }
      cipherInstance.init(cipherMode, keyFactory.generateSecret(new DESKeySpec(keyArray)), new IvParameterSpec(new byte[(int) 1201600262 ^ 1201600270]));
      // Must have room for every chunk from both passes. count indexes it, and an extra chunk
      // would throw ArrayIndexOutOfBoundsException.
      String[] decodedStrings = new String[(int) 897155367 ^ 897155390];
      int count = (int) -388180171 ^ -388180171;
      String encodedString = "";
      int length = encodedString.length();
      // Length of the first chunk. After that, each chunk's length is read from the char just
      // before it in the source string.
      int chunkLength = (int) 1018760402 ^ 1018760442;
      int position = (int) -236314578 ^ 236314577;
      outer:
      while (true) {
        // Steps over the length char, so substring starts at the first cipher char of the chunk.
        position++;
        String chunk = encodedString.substring(position, position + chunkLength);
        int stage = (int) -1313437588 ^ 1313437587;
        if (EntryListScreen.assertionsDisabled){
          throw null;
        }
        do {
          // Each chunk is turned back into bytes with ISO-8859-1, decrypted, decoded from modified
          // UTF-8 and interned, so equal strings share one instance.
          String decoded = decodeUtf(cipherInstance.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
          switch (stage){
            // Stage 0 handles the second source. When it runs out, both tables are published and
            // the logger is created, which ends the loop.
            case 0:
              decodedStrings[count++] = decoded;
              // Moves past the chunk just decoded. If more text remains, the char at the new
              // position gives the next chunk's length.
              if ((position += chunkLength) < length){
                chunkLength = encodedString.charAt(position);
                if (EntryListScreen.assertionsDisabled){
                  throw null;
                }
                break;
              }
              // The static final tables are assigned only after every chunk is decoded, so each is
              // written exactly once as the compiler requires.
              encodedStrings = decodedStrings;
              decryptCache = new String[(int) -1553167945 ^ -1553167954];
              if (EntryListScreen.assertionsDisabled){
                throw null;
              }
              // log is declared further down but assigned here. It can be used once class
              // initialization has finished.
              log = LogManager.getLogger();
              break outer;
            // The default branch handles the first source. When that source runs out, the code
            // loads a second source and falls through to the reset steps below.
            default:
              decodedStrings[count++] = decoded;
              if ((position += chunkLength) < length){
                chunkLength = encodedString.charAt(position);
                if (EntryListScreen.assertionsDisabled){
                  throw null;
                }
                continue outer;
              }
              // Switches to the second source. length, chunkLength and position are reset so that
              // the code after the switch reads its first chunk.
              encodedString = "";
              length = encodedString.length();
              chunkLength = (int) 1858889240 ^ 1858889224;
              position = (int) -495384656 ^ 495384655;
              break;
          }
          // Reached only after the default branch has changed sources. It reads the first chunk of
          // the new source, and stage becomes 0 so the next round takes the publishing branch.
          position++;
          chunk = encodedString.substring(position, position + chunkLength);
          stage = (int) -1313347248 ^ -1313347248;
        } while (!EntryListScreen.assertionsDisabled);
        throw null;
      }
    }
    catch(Throwable t){
      throw rethrow(t);
    }
  }
  private static final Logger log;
  /**
   * Set by the description action before the confirmation menu opens. setSelected acts only while
   * it is true and clears it first, so one confirmation leads to at most one delete.
   */
  private boolean needsRefresh;

  private String title;

  private Element homeItem;

  /**
   * Screen reopened when the element on layer 0 is pressed.
   */
  protected Screen parent;

  /**
   * A SimpleDateFormat with the default pattern and locale. This class only exposes it through
   * getDateFormat.
   */
  private final DateFormat dateFormat = new SimpleDateFormat();

  protected String header;

  /**
   * Public, non-final and not assigned in this class. Every guard that tests it throws a
   * NullPointerException through throw null when it is true.
   */
  public static boolean assertionsDisabled;

  /**
   * Raw list from the world store, sorted by its elements' natural order. getEntryName and
   * getEntryDescription cast each element to VersionKey, so every element must be one.
   */
  private List entries;

  private String subtitle;

  /**
   * Index into entries used by the button actions. loadEntries resets it, and setSelectedIndex
   * changes it.
   */
  private int selectedIndex;

  /**
   * Created in onOpen. renderOverlay and onResume call it, so they rely on onOpen having completed
   * past loading the entries.
   */
  private ListPanelAdapter loader;

  /**
   * Indexed by ConfigEntry ids in onOpen. Its length must be greater than the largest of those
   * ids.
   */
  private String[] paths = new String[(int) -958932814 ^ -958932810];

  private Element firstItem;

  private Element secondItem;

  private Element lastItem;

  /**
   * Set on the first openEntry call on this screen and never cleared, so later calls skip opening
   * an entry.
   */
  private boolean initialized;

  /**
   * Draws the list panel first, then the centred header and then the superclass overlay, so the
   * header and elements are painted over the list.
   */
  @Override
  public void renderOverlay(int mx, int my, float ticks) {
    loader.drawScreen(mx, my, ticks);
    drawCenteredString(fontRenderer, header, (float) (width / ((int) 1330725521 ^ 1330725523)), 20.0F, (int) -69298629 ^ -81696316);
    super.renderOverlay(mx, my, ticks);
  }

  /**
   * Replaces entries with a fresh sorted listing and resets the selection. If the store throws
   * ConfigException, entries keeps its old list and the selection is unchanged.
   */
  private void loadEntries() throws ConfigException {
    entries = stateBuilder.getWorldStore().listWorlds();
    // Collections.sort on this raw list needs mutually Comparable elements. Otherwise it throws
    // ClassCastException.
    Collections.sort(entries);
    selectedIndex = (int) -991709465 ^ 991709464;
  }

  /**
   * Package-level accessors such as this one give code outside the class read access to private
   * fields. Each returns the field of the given instance.
   */
  static int getSelectedIndex(EntryListScreen saveListScreen) {
    return saveListScreen.selectedIndex;
  }

  static Element getSecondItem(EntryListScreen saveListScreen) {
    return saveListScreen.secondItem;
  }

  static List getEntries(EntryListScreen saveListScreen) {
    return saveListScreen.entries;
  }

  static Element getHomeItem(EntryListScreen saveListScreen) {
    return saveListScreen.homeItem;
  }

  static String[] getPaths(EntryListScreen saveListScreen) {
    return saveListScreen.paths;
  }

  /**
   * Casts the entry to VersionKey and returns its name. An index outside entries throws
   * IndexOutOfBoundsException.
   */
  protected String getEntryName(int idx) {
    return (( VersionKey)entries.get(idx)).getName();
  }

  /**
   * First calls open with a null screen, on every call. Only on the first call per instance does
   * it resolve the name and description, with index-based fallbacks when either is null, and open
   * the entry if the store reports it exists.
   */
  public void openEntry(int idx) {
    try{
    long seed = key ^ (0xeb28f6a468776b4fL ^ 0xeb2892bd7bdd8cb0L);
    stateBuilder.open(( Screen) null);
    if (!initialized){
      // initialized is set before the existence check. If the entry is missing, the method returns
      // early, but later calls on this instance still skip the open.
      initialized = ((int) 1046339086 ^ 1046339087) != 0;
      String name = getEntryName(idx);
      if (name == null){
        // Fallback name: a decrypted prefix joined to the numeric index, for example prefix plus 3
        // for idx 3.
        name = stringSite0((int) -1858255597 ^ -1858254989, 0x10270aa8647cae7fL ^ 0x4919aa3467c8e9e3L ^ seed) + idx;
      }
      String description = getEntryDescription( idx);
      if (description == null){
        description = stringSite1((int) 1323813322 ^ 1323822253, 0x67678ebdce1a274L ^ 0x2d5de4dc7b68c2e9L ^ seed) + idx;
      }
      try{
        if (!stateBuilder.getWorldStore().exists( name))
          return;
        // The store can throw PayloadException here. wrapException hands it back unchanged, so the
        // same exception reaches the outer catch and leaves through rethrow.
        stateBuilder.open(name, description, (SpriteOptions) null);
      }
      catch(PayloadException e){
        throw wrapException( e);
      }
      if (assertionsDisabled){
        throw null;
      }
    }
    }
    catch(Throwable t){
      throw rethrow(t);
    }
  }

  // With flags set, only the layer 7 action and the loader are reached
  @Override
  protected void actionPerformed(Element item) throws IOException {
    // Checked exceptions such as IOException from the store leave unchanged through rethrow.
    try{
    long seed = key ^ (0x5a987173f6c0022bL ^ 0x5a98541792a1c749L);
    // When this value is nonzero, the invisibility check and the layer dispatch below are skipped.
    int number = Flags.getFlags();
    if (number == 0 && !item.visible){
      return;
    }
    if (assertionsDisabled){
      throw null;
    }
    if (number == 0){
      // Description action: if the selected entry has a description, it flags needsRefresh and
      // opens a confirmation ListMenu with this screen as listener. The actual delete then happens
      // in setSelected.
      if (item.layer == ((int) 1659101164 ^ 1659101166)){
        String description = getEntryDescription( selectedIndex);
        if (description != null){
          needsRefresh = ((int) -1801928535 ^ -1801928536) != 0;
          ListMenu simpleMenu = createEntry( this, description, selectedIndex);
          this.stateBuilder.open(simpleMenu);
        }
        return;
      }
      if (item.layer == ((int) 401722304 ^ 401722305)){
        openEntry( selectedIndex);
        return;
      }
      if (item.layer == ((int) -988061710 ^ -988061711)){
        this.stateBuilder.open(new ItemClick( this));
        return;
      }
      if (item.layer == ((int) 1248354015 ^ 1248354009)){
        this.stateBuilder.open(new EntryHeader( this, getEntryName( selectedIndex)));
        return;
      }
      // Layer 0 goes back to the screen passed to the constructor.
      if (item.layer == 0){
        this.stateBuilder.open( parent);
        return;
      }
    }
    // Opens the selected entry through the store, passing false, and reads its value. It flushes
    // the handler, then binds the value to a new ItemClick screen and opens it.
    if (item.layer == ((int) -781644208 ^ -781644201)){
      ItemClick click = new ItemClick( this);
      WorldSaveHandler entry = stateBuilder.getWorldStore().open(getEntryName( selectedIndex), ((int) 1082620090 ^ 1082620090) != 0);
      EntryValue value = entry.getEntry();
      entry.flush();
      click.bind( value);
      this.stateBuilder.open(click);
      // With flags cleared the action ends here. With flags set, it falls through, and the loader
      // also receives the click.
      if (number == 0){
        return;
      }
    }
    // Reached for any layer not matched above, and for every click while flags are set.
    loader.onScrollbarMoved(item);
    }
    catch(Throwable t){
      throw rethrow(t);
    }
  }

  static Element getLastItem(EntryListScreen saveListScreen) {
    return saveListScreen.lastItem;
  }

  static String getSubtitle(EntryListScreen saveListScreen) {
    return saveListScreen.subtitle;
  }

  /**
   * The header is set to a decrypted string here. onOpen replaces it with a formatted one.
   */
  public EntryListScreen(Screen errors) {
    long seed = key ^ (0x24f141137695197L ^ 0x24f425a1bc630e5L);
    header = stringSite2((int) 417905326 ^ 417920609, 0xa2fbc7569428e638L ^ 0xb4aabcd57aece996L ^ seed);
    parent = errors;
  }

  /**
   * Builds a ListMenu with four texts: body, summary, title and footer. The summary is str
   * followed by a decrypted piece and a formatted piece. Passing null for str gives the text
   * "null" at the start, because Java string concatenation converts a null reference to that word.
   */
  public static ListMenu createEntry(SelectionListener screen,String str, int id) {
    long seed = key ^ (0x853750091ecd2591L ^ 0x85374d97cfa93a1dL);
    String body = Strings2.format(stringSite3((int) -1984118883 ^ -1984113158, 0x77fb406e29e37e41L ^ 0x4c19c46abd3129aaL ^ seed));
    String summary = "" + str + stringSite4((int) 702678230 ^ 702705419, 0xfe86580067eb81bbL ^ 0x917d2097822e57fcL ^ seed) + Strings2.format(stringSite5((int) -46886861 ^ -46867049, 0xb36702bc102f9eccL ^ 0x98fbdb7a123f6efdL ^ seed));
    String title = Strings2.format(stringSite6((int) 1256412311 ^ 1256400779, 0xbd359d3684ceaf22L ^ 0xa4930ef85a3d61a9L ^ seed));
    String footer = Strings2.format(stringSite7((int) 369643374 ^ 369627373, 0x414760aeb492109dL ^ 0x4a733e641f87282L ^ seed));
    return new ListMenu(screen, body, summary, title, footer, id);
  }

  /**
   * Returns its argument as is, so throw wrapException(e) rethrows the original exception.
   */
  private static Exception wrapException(Exception t) {
    return t;
  }

  /**
   * Call-site bootstrap with the standard (Lookup, String, MethodType) shape. The target built
   * here passes the caller, the call site, the name and the collected call arguments to the handle
   * from bootstrapConstantHandle.
   */
  private static CallSite bootstrap(MethodHandles.Lookup caller, String name, MethodType type) {
    MutableCallSite callSite = new MutableCallSite(type);
    try{
      // asCollector packs every call argument, here the int index and the long seed, into one
      // Object[]. That array fills the handle's last parameter.
      MethodHandle handle = bootstrapConstantHandle().asCollector(Object[].class, type.parameterCount());
      Object[] args = new Object[(int) -242217954 ^ -242217955];
      args[ (int) 1932955039 ^ 1932955039] = caller;
      args[ (int) -736803970 ^ -736803969] = callSite;
      args[ (int) -1536098155 ^ -1536098153] = name;
      // insertArguments binds the first three parameters, leaving a handle that takes only the
      // call's own arguments. explicitCastArguments then adapts it to the site's type, for example
      // casting the Object result to String.
      callSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, (int) -1658866511 ^ -1658866511, args), type));
    }
    catch(Exception e){
      // Any failure while building the target becomes a RuntimeException whose message holds the
      // site name and type.
      throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("").append(type.toString()).toString(), e);
    }
    if (assertionsDisabled){
      throw null;
    }
    return callSite;
  }

  /**
   * Returns the entry's label, or a formatted default plus a space and the index shifted by a
   * constant when the label is null or empty. StringUtils.isEmpty treats null as empty.
   */
  protected String getEntryDescription(int idx) {
    long seed = key ^ (0x92c6a714c4722e3aL ^ 0x92c6d354c19bea8fL);
    String label = (( VersionKey)entries.get(idx)).getLabel();
    if (StringUtils.isEmpty(label)){
      label = Strings2.format(stringSite8((int) -1731427618 ^ -1731417930, 0x9750be499eb963a2L ^ 0xfe5cc24e6c54af6dL ^ seed)) + " " + (idx + ((int)1770994722 ^ 1770994723));
    }
    return label;
  }

  /**
   * Confirmation callback. It does nothing unless needsRefresh is set. If the user agreed, it
   * flushes the store, deletes the entry at idx and reloads the list. In both cases it reopens
   * this screen and clears the flag.
   */
  @Override
  public void setSelected(boolean selected, int idx) {
    try{
    long seed = key ^ (0xce3ff626caa41bbfL ^ 0xce3ff2f66dc9ad9cL);
    if (needsRefresh){
      needsRefresh = ((int) -1117569101 ^ -1117569101) != 0;
      if (selected){
        if (assertionsDisabled){
          throw null;
        }
        WorldStore providerList = stateBuilder.getWorldStore();
        providerList.flush();
        providerList.delete(getEntryName( idx));
        try{
          // A reload failure is only logged, so entries may still list the deleted entry until the
          // next successful load.
          loadEntries();
        }
        catch(ConfigException e){
          log.error(stringSite9((int) 1044310307 ^ 1044303142, 0x71bd9ac6cf821c33L ^ 0x6ca6076142022c11L ^ seed), ( Throwable)e);
        }
      }
      stateBuilder.open(this);
    }
    }
    catch(Throwable t){
      throw rethrow(t);
    }
  }

  static DateFormat getDateFormat(EntryListScreen saveListScreen) {
    return saveListScreen.dateFormat;
  }

  static String getTitle(EntryListScreen saveListScreen) {
    return saveListScreen.title;
  }

  /**
   * Unboxes the int and long call arguments, decrypts that entry, and then retargets the call
   * site. The new target returns the result as a constant and drops the (int, long) parameters, so
   * later calls skip decryption. It returns the value itself for this first call.
   */
  private static Object bootstrapConstant(MethodHandles.Lookup caller, MutableCallSite callSite, String name, Object[] args) {
    String value = decryptString(((Integer)args[ (int) 1883081894 ^ 1883081894]).intValue(), ((Long)args[ (int) -316641333 ^ -316641334]).longValue());
    MethodHandle valHandle = MethodHandles.constant( String.class, value);
    Class[] paramClasses = new Class[(int) 1733243908 ^ 1733243910];
    paramClasses[ (int) 1985332994 ^ 1985332994] = int.class;
    paramClasses[ (int) 1319724575 ^ 1319724574] = long.class;
    callSite.setTarget(MethodHandles.dropArguments(valHandle, (int) -1824527554 ^ -1824527554, paramClasses));
    return value;
  }

  /**
   * Returns the value it stores, so a caller can assign and use the index in one expression.
   */
  static int setSelectedIndex(EntryListScreen saveListScreen, int selected) {
    saveListScreen.selectedIndex = selected;
    return selected;
  }

  /**
   * Sets the header before loading, so the error path still shows a title. On ConfigException it
   * logs the error, opens a TitledPage with the exception message and returns before the paths,
   * loader and buttons are created.
   */
  @Override
  public void onOpen() {
    long seed = key ^ (0x7cfa66a4d2c77f6aL ^ 0x7cfa326ed7458500L);
    header = Strings2.format(stringSite10((int) -738800569 ^ -738789607, 0x2cbf99a2af63ed41L ^ 0x8f8b6be73288e6fL ^ seed));
    try{
      loadEntries();
    }
    catch(ConfigException e){
      log.error(stringSite11((int) -952699312 ^ -952702133, 0x8064fc13b14d0edaL ^ 0x9d238e5a64bbcbadL ^ seed), ( Throwable)e);
      stateBuilder.open(new TitledPage(stringSite12((int) -1658777155 ^ -1658759690, 0x1a1bcec237105c75L ^ 0x557266bd8bc44049L ^ seed), e.getMessage()));
      return;
    }
    if (assertionsDisabled){
      throw null;
    }
    subtitle = Strings2.format(stringSite13((int) 230944644 ^ 230925500, 0x526cea7d58eb5780L ^ 0x6505a5710b2c4c3L ^ seed));
    title = Strings2.format(stringSite14((int) 525693613 ^ 525696203, 0x7e8f46d27efa3a91L ^ 0xec8d3e70dfe6c89L ^ seed));
    // Each game mode's id selects the slot for its formatted label.
    paths[ConfigEntry.SURVIVAL.getId()] = Strings2.format(stringSite15((int) -1339784812 ^ -1339753812, 0x6f1dcfe74bb1d7acL ^ 0x5bf9dd29da9f4ffL ^ seed));
    paths[ConfigEntry.CREATIVE.getId()] = Strings2.format(stringSite16((int) 416121216 ^ 416151339, 0x546d64806730c7e2L ^ 0x668bcc0ffc03e924L ^ seed));
    paths[ConfigEntry.ADVENTURE.getId()] = Strings2.format(stringSite17((int) 246033141 ^ 246042920, 0x5757d4ce5998e2e0L ^ 0x1617c12fe9154149L ^ seed));
    paths[ConfigEntry.SPECTATOR.getId()] = Strings2.format(stringSite18((int) 366168651 ^ 366158449, 0x3892763b529af820L ^ 0x24e26bce38a54872L ^ seed));
    loader = new ListPanelAdapter( this, stateBuilder);
    // The loader must exist before buildItems adds the buttons, and renderOverlay and onResume
    // call it afterwards.
    loader.setPadding((int) -2118189820 ^ -2118189824, (int) -1910485353 ^ -1910485358);
    buildItems();
  }

  /**
   * Adds six elements placed relative to width and height. Four of them are kept in fields and
   * start hidden, so width and height must already be set. Each call appends another six elements.
   */
  public void buildItems()
  {
    long number = key ^ (0x42c9d700df45eda2L ^ 0x42c9b9b8494d0867L);
    elements.add(firstItem = new Element((int) 1091478369 ^ 1091478368, width / ((int) 441108001 ^ 441108003) - ((int) 52025415 ^ 52025565), height - ((int) 1621926997 ^ 1621927009), (int) -1044926339 ^ -1044926229, (int) -533451626 ^ -533451646, 
      Strings2.format(stringSite19((int) -256015293 ^ -256002362, 0x6a9b2d7d72e0b836L ^ 0x52ee6269dad9cd61L ^ number))));
    elements.add(new Element((int) 283418476 ^ 283418479, width / ((int) 1137195374 ^ 1137195372) + ((int) 2052368660 ^ 2052368656), height - ((int) 1720784186 ^ 1720784142), (int) 1819626555 ^ 1819626669, (int) 1592560978 ^ 1592560966, 
      Strings2.format(stringSite20((int) -1327967205 ^ -1327974514, 0xcd9b99124e2d7c24L ^ 0xb5da37b4e862586bL ^ number))));
    elements.add(homeItem = new Element((int) -1771607418 ^ -1771607424, width / ((int) -629553834 ^ -629553836) - ((int) -1531409640 ^ -1531409534), height - ((int) -1382790533 ^ -1382790553), (int) -1617317409 ^ -1617317481, (int) -21336063 ^ -21336043, 
      Strings2.format(stringSite21((int) 1281535358 ^ 1281531274, 0x1064e4e0bc99da58L ^ 0x4b226eda98b3ad71L ^ number))));
    elements.add(secondItem = new Element((int) -1978501086 ^ -1978501088, width / ((int) -5152909 ^ -5152911) - ((int) 1370304528 ^ 1370304604), height - ((int) 581541478 ^ 581541498), (int) 614634366 ^ 614634294, (int) -1323604635 ^ -1323604623, 
      Strings2.format(stringSite22((int) -1559646284 ^ -1559647171, 0x9d92952895a7026dL ^ 0xab3822521ac2462bL ^ number))));
    elements.add(lastItem = new Element((int) -569083611 ^ -569083614, width / ((int) -1652051284 ^ -1652051282) + ((int) -1489436730 ^ -1489436734), height - ((int) -1656548064 ^ -1656548036), (int) 1075825511 ^ 1075825455, (int) -1181273268 ^ -1181273256, 
      Strings2.format(stringSite23((int) 616876364 ^ 616886518, 0xada076422699c303L ^ 0xc0475faecda5bd69L ^ number))));
    elements.add(new Element((int) 618724372 ^ 618724372, width / ((int) 837448714 ^ 837448712) + ((int) -1316838755 ^ -1316838705), height - ((int) 1629938838 ^ 1629938826), (int) -776591173 ^ -776591117, (int) 1481845977 ^ 1481845965, 
      Strings2.format(stringSite24((int) -1940512220 ^ -1940519462, 0x1888b19d2aa5d8f5L ^ 0x42166996472338d2L ^ number))));
    // false, since x ^ x is 0. While flags are clear, actionPerformed ignores these hidden
    // elements.
    firstItem.visible = ((int) -1977522615 ^ -1977522615) != 0;
    secondItem.visible = ((int) -827110225 ^ -827110225) != 0;
    homeItem.visible = ((int) -462049969 ^ -462049969) != 0;
    lastItem.visible = ((int) 1055400339 ^ 1055400339) != 0;
  }

  @Override
  public void onResume() throws IOException {
    super.onResume();
    loader.handleMouse();
  }

  // Decodes modified UTF-8 bytes (one to three bytes per char)
  private static String decodeUtf(byte[] bs) {
    int charPos = (int) 1467907502 ^ 1467907502;
    int byteLen = bs.length;
    // Each char takes at least one byte, so byteLen chars is always enough. The result is trimmed
    // to charPos.
    char[] chars = new char[byteLen];
    int idx = (int) 228142367 ^ 228142367;
    while (idx < byteLen){
      // Masks the sign-extended byte to an unsigned value before comparing it against the
      // lead-byte ranges.
      int byte1 = ((int) -680433421 ^ -680433652) & bs[idx];
      if (byte1 < ((int) -1871655729 ^ -1871655921)){
        chars[charPos++] = (char)byte1;
      }
      else if (byte1 < ((int) -276466782 ^ -276466878)){
        char high = (char)((char)(byte1 & ((int) 959864277 ^ 959864266)) << ((int) -1738802560 ^ -1738802554));
        idx += 1;
        chars[charPos++] = (char)(high | (char)(bs[idx] & ((int) 1183569138 ^ 1183569101)));
      }
      else if (idx < byteLen - ((int) -122332863 ^ -122332861)){
        char high = (char)((char)(byte1 & ((int) -2033986770 ^ -2033986783)) << ((int) 1456273917 ^ 1456273905));
        idx += 1;
        char middle = (char)(high | (char)(bs[idx] & ((int) -494206119 ^ -494206106)) << ((int) -1244972684 ^ -1244972686));
        idx += 1;
        chars[charPos++] = (char)(middle | (char)(bs[idx] & ((int) -1431203200 ^ -1431203137)));
      }
      idx += 1;
      if (assertionsDisabled){
        throw null;
      }
    }
    return new String(chars, (int) 1691553029 ^ 1691553029, charPos);
  }

  // Decrypts one table entry on first use; cipher objects are cached per thread
  private static String decryptString(int index, long key) {
    try{
    // Mixes the index with low bits of the seed and a constant to find the table slot. The same
    // index and seed pair always lands on the same slot, and the result must lie inside both
    // tables.
    int cacheKey = (index ^ (int) (key & (0xed72f2826626a779L ^ 0xed72f2826626d886L)) ^ (int) -659826212 ^ -659828909);
    if (decryptCache[cacheKey] == null){
      Object cipherData = null;
      try{
        long threadId = Thread.currentThread().getId();
        cipherData = threadCache.get(Long.valueOf(threadId));
        if (cipherData == null){
          // First call on this thread: it builds the thread's Cipher, SecretKeyFactory and IV
          // holder and stores it in threadCache under the thread id.
          cipherData = new Object[(int) 1502073226 ^ 1502073225];
          (( Object[])cipherData)[ (int) -1051433163 ^ -1051433163] = Cipher.getInstance("DES/CBC/PKCS5Padding");
          (( Object[])cipherData)[ (int) -121918133 ^ -121918134] = SecretKeyFactory.getInstance("DES");
          (( Object[])cipherData)[ (int) 1886409163 ^ 1886409161] = new IvParameterSpec(new byte[(int) 428702942 ^ 428702934]);
          threadCache.put(Long.valueOf(threadId), cipherData);
        }
      }
      catch(Exception e){
        throw new RuntimeException("", ( Throwable)e);
      }
      // Key bytes are cut from the seed with the same shifts as in the static block. A different
      // seed gives a different DES key for this entry.
      byte[] keyBytes= new byte[(int) 1781972706 ^ 1781972714];
      keyBytes[ (int) -150439652 ^ -150439652] = (byte)(key >>> ((int) 1155098769 ^ 1155098793));
      for (int i = (int) -1825580219 ^ -1825580220; i < ((int) 2139259180 ^ 2139259172); i++){
        keyBytes[i] = (byte)(key << (i * ((int) 1120835986 ^ 1120835994)) >>> ((int) 2120650434 ^ 2120650490));
        if (assertionsDisabled){
          throw null;
        }
      }
      // The cipher is re-initialised on each miss, because the key depends on the caller's seed.
      DESKeySpec keySpec = new DESKeySpec(keyBytes);
      SecretKey secret = (( SecretKeyFactory)(( Object[])cipherData)[ (int) 3938185 ^ 3938184]).generateSecret(keySpec);
      (( Cipher)(( Object[])cipherData)[ (int) 816467024 ^ 816467024]).init((int) 1833961682 ^ 1833961680, secret, ( IvParameterSpec)(( Object[])cipherData)[ (int) 1904091480 ^ 1904091482]);
      byte[] bytes = encodedStrings[cacheKey].getBytes("ISO-8859-1");
      decryptCache[cacheKey] = decodeUtf((( Cipher)(( Object[])cipherData)[ (int) 358760145 ^ 358760145]).doFinal(bytes));
    }
    // Cache hit: the stored string comes back without any cipher work.
    return decryptCache[cacheKey];
    }
    catch(Throwable t){
      throw rethrow(t);
    }
  }

  static Element getFirstItem(EntryListScreen saveListScreen) {
    return saveListScreen.firstItem;
  }

  /**
   * Throws t as it is, including checked exceptions, without declaring them. The RuntimeException
   * return type lets callers write throw rethrow(t), so the compiler sees the path end; the method
   * never returns normally.
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
    throw (T)t;
  }

  // Each stringSite links its own call site once and returns the decrypted string
  private static String stringSite0(int i, long l) {
    // Cell 0 holds this site's linkage. The first caller links it through bootstrapHandle with the
    // (int, long) to String type.
    CallSiteLinkage hd = CallSiteLinkage.cells.get(0);
    if (hd == null){
      try {
      hd = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      } catch (LinkageError ex) {
      // A linkage failure is stored too, so later calls rethrow the same error instead of
      // retrying.
      hd = CallSiteLinkage.keep(0, null, ex);
      }
    }
    try {
      // invokeExact needs the target's type to be exactly (int, long) to String.
      // CallSiteLinkage.site checks this when linking.
      return (String) ((CallSite)hd.get()).getTarget().invokeExact(i, l);
    } catch (Throwable th) {
      throw CallSiteLinkage.pass(th);
    }
  }

  /**
   * Cell 1 caches a handle to a static method of this class with the (Lookup, String, MethodType)
   * to CallSite signature. Reflective failures become LinkageErrors through failure.
   */
  private static MethodHandle bootstrapHandle() {
    CallSiteLinkage hd = CallSiteLinkage.cells.get(1);
    if (hd == null){
      try {
      hd = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(EntryListScreen.class, "", bootstrapType()), null);
      } catch (ReflectiveOperationException ex) {
      hd = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(ex));
      } catch (LinkageError ex) {
      hd = CallSiteLinkage.keep(1, null, ex);
      }
    }
    return (MethodHandle)hd.get();
  }

  private static MethodType bootstrapType() {
    Class<?>[] cls = {MethodHandles.Lookup.class, String.class, MethodType.class};
    return MethodType.methodType(CallSite.class, cls);
  }

  private static MethodType stringSiteType() {
    Class<?>[] cls = {int.class, long.class};
    return MethodType.methodType(String.class, cls);
  }

  /**
   * Same pattern as stringSite0, using cell 2. Cells 0, 2 to 8 and 10 to 26 belong to the
   * stringSite methods, and cells 1 and 9 to the two bootstrap handles, which uses all 27 cells.
   */
  private static String stringSite1(int i, long l) {
    CallSiteLinkage hd = CallSiteLinkage.cells.get(2);
    if (hd == null){
      try {
      hd = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      } catch (LinkageError ex) {
      hd = CallSiteLinkage.keep(2, null, ex);
      }
    }
    try {
      return (String) ((CallSite)hd.get()).getTarget().invokeExact(i, l);
    } catch (Throwable th) {
      throw CallSiteLinkage.pass(th);
    }
  }

  private static String stringSite2(int i, long l) {
    CallSiteLinkage hd = CallSiteLinkage.cells.get(3);
    if (hd == null){
      try {
      hd = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      } catch (LinkageError ex) {
      hd = CallSiteLinkage.keep(3, null, ex);
      }
    }
    try {
      return (String) ((CallSite)hd.get()).getTarget().invokeExact(i, l);
    } catch (Throwable th) {
      throw CallSiteLinkage.pass(th);
    }
  }

  private static String stringSite3(int i, long l) {
    CallSiteLinkage hd = CallSiteLinkage.cells.get(4);
    if (hd == null){
      try {
      hd = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      } catch (LinkageError ex) {
      hd = CallSiteLinkage.keep(4, null, ex);
      }
    }
    try {
      return (String) ((CallSite)hd.get()).getTarget().invokeExact(i, l);
    } catch (Throwable th) {
      throw CallSiteLinkage.pass(th);
    }
  }

  private static String stringSite4(int i, long l) {
    CallSiteLinkage hd = CallSiteLinkage.cells.get(5);
    if (hd == null){
      try {
      hd = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      } catch (LinkageError ex) {
      hd = CallSiteLinkage.keep(5, null, ex);
      }
    }
    try {
      return (String) ((CallSite)hd.get()).getTarget().invokeExact(i, l);
    } catch (Throwable th) {
      throw CallSiteLinkage.pass(th);
    }
  }

  private static String stringSite5(int i, long l) {
    CallSiteLinkage hd = CallSiteLinkage.cells.get(6);
    if (hd == null){
      try {
      hd = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      } catch (LinkageError ex) {
      hd = CallSiteLinkage.keep(6, null, ex);
      }
    }
    try {
      return (String) ((CallSite)hd.get()).getTarget().invokeExact(i, l);
    } catch (Throwable th) {
      throw CallSiteLinkage.pass(th);
    }
  }

  private static String stringSite6(int i, long l) {
    CallSiteLinkage hd = CallSiteLinkage.cells.get(7);
    if (hd == null){
      try {
      hd = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      } catch (LinkageError ex) {
      hd = CallSiteLinkage.keep(7, null, ex);
      }
    }
    try {
      return (String) ((CallSite)hd.get()).getTarget().invokeExact(i, l);
    } catch (Throwable th) {
      throw CallSiteLinkage.pass(th);
    }
  }

  private static String stringSite7(int i, long l) {
    CallSiteLinkage hd = CallSiteLinkage.cells.get(8);
    if (hd == null){
      try {
      hd = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      } catch (LinkageError ex) {
      hd = CallSiteLinkage.keep(8, null, ex);
      }
    }
    try {
      return (String) ((CallSite)hd.get()).getTarget().invokeExact(i, l);
    } catch (Throwable th) {
      throw CallSiteLinkage.pass(th);
    }
  }

  /**
   * Cell 9 caches a handle to a static method of this class with the (Lookup, MutableCallSite,
   * String, Object[]) to Object signature, matching what bootstrap binds.
   */
  private static MethodHandle bootstrapConstantHandle() {
    CallSiteLinkage hd = CallSiteLinkage.cells.get(9);
    if (hd == null){
      try {
      hd = CallSiteLinkage.keep(9, MethodHandles.lookup().findStatic(EntryListScreen.class, "", constantBootstrapType()), null);
      } catch (ReflectiveOperationException ex) {
      hd = CallSiteLinkage.keep(9, null, CallSiteLinkage.failure(ex));
      } catch (LinkageError ex) {
      hd = CallSiteLinkage.keep(9, null, ex);
      }
    }
    return (MethodHandle)hd.get();
  }

  private static MethodType constantBootstrapType() {
    Class<?>[] cls = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
    return MethodType.methodType(Object.class, cls);
  }

  /**
   * Same pattern as stringSite0, using cell 10.
   */
  private static String stringSite8(int i, long l) {
    CallSiteLinkage hd = CallSiteLinkage.cells.get(10);
    if (hd == null){
      try {
      hd = CallSiteLinkage.keep(10, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      } catch (LinkageError ex) {
      hd = CallSiteLinkage.keep(10, null, ex);
      }
    }
    try {
      return (String) ((CallSite)hd.get()).getTarget().invokeExact(i, l);
    } catch (Throwable th) {
      throw CallSiteLinkage.pass(th);
    }
  }

  private static String stringSite9(int i, long l) {
    CallSiteLinkage hd = CallSiteLinkage.cells.get(11);
    if (hd == null){
      try {
      hd = CallSiteLinkage.keep(11, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      } catch (LinkageError ex) {
      hd = CallSiteLinkage.keep(11, null, ex);
      }
    }
    try {
      return (String) ((CallSite)hd.get()).getTarget().invokeExact(i, l);
    } catch (Throwable th) {
      throw CallSiteLinkage.pass(th);
    }
  }

  private static String stringSite10(int i, long l) {
    CallSiteLinkage hd = CallSiteLinkage.cells.get(12);
    if (hd == null){
      try {
      hd = CallSiteLinkage.keep(12, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      } catch (LinkageError ex) {
      hd = CallSiteLinkage.keep(12, null, ex);
      }
    }
    try {
      return (String) ((CallSite)hd.get()).getTarget().invokeExact(i, l);
    } catch (Throwable th) {
      throw CallSiteLinkage.pass(th);
    }
  }

  private static String stringSite11(int i, long l) {
    CallSiteLinkage hd = CallSiteLinkage.cells.get(13);
    if (hd == null){
      try {
      hd = CallSiteLinkage.keep(13, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      } catch (LinkageError ex) {
      hd = CallSiteLinkage.keep(13, null, ex);
      }
    }
    try {
      return (String) ((CallSite)hd.get()).getTarget().invokeExact(i, l);
    } catch (Throwable th) {
      throw CallSiteLinkage.pass(th);
    }
  }

  private static String stringSite12(int i, long l) {
    CallSiteLinkage hd = CallSiteLinkage.cells.get(14);
    if (hd == null){
      try {
      hd = CallSiteLinkage.keep(14, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      } catch (LinkageError ex) {
      hd = CallSiteLinkage.keep(14, null, ex);
      }
    }
    try {
      return (String) ((CallSite)hd.get()).getTarget().invokeExact(i, l);
    } catch (Throwable th) {
      throw CallSiteLinkage.pass(th);
    }
  }

  private static String stringSite13(int i, long l) {
    CallSiteLinkage hd = CallSiteLinkage.cells.get(15);
    if (hd == null){
      try {
      hd = CallSiteLinkage.keep(15, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      } catch (LinkageError ex) {
      hd = CallSiteLinkage.keep(15, null, ex);
      }
    }
    try {
      return (String) ((CallSite)hd.get()).getTarget().invokeExact(i, l);
    } catch (Throwable th) {
      throw CallSiteLinkage.pass(th);
    }
  }

  private static String stringSite14(int i, long l) {
    CallSiteLinkage hd = CallSiteLinkage.cells.get(16);
    if (hd == null){
      try {
      hd = CallSiteLinkage.keep(16, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      } catch (LinkageError ex) {
      hd = CallSiteLinkage.keep(16, null, ex);
      }
    }
    try {
      return (String) ((CallSite)hd.get()).getTarget().invokeExact(i, l);
    } catch (Throwable th) {
      throw CallSiteLinkage.pass(th);
    }
  }

  private static String stringSite15(int i, long l) {
    CallSiteLinkage hd = CallSiteLinkage.cells.get(17);
    if (hd == null){
      try {
      hd = CallSiteLinkage.keep(17, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      } catch (LinkageError ex) {
      hd = CallSiteLinkage.keep(17, null, ex);
      }
    }
    try {
      return (String) ((CallSite)hd.get()).getTarget().invokeExact(i, l);
    } catch (Throwable th) {
      throw CallSiteLinkage.pass(th);
    }
  }

  private static String stringSite16(int i, long l) {
    CallSiteLinkage hd = CallSiteLinkage.cells.get(18);
    if (hd == null){
      try {
      hd = CallSiteLinkage.keep(18, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      } catch (LinkageError ex) {
      hd = CallSiteLinkage.keep(18, null, ex);
      }
    }
    try {
      return (String) ((CallSite)hd.get()).getTarget().invokeExact(i, l);
    } catch (Throwable th) {
      throw CallSiteLinkage.pass(th);
    }
  }

  private static String stringSite17(int i, long l) {
    CallSiteLinkage hd = CallSiteLinkage.cells.get(19);
    if (hd == null){
      try {
      hd = CallSiteLinkage.keep(19, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      } catch (LinkageError ex) {
      hd = CallSiteLinkage.keep(19, null, ex);
      }
    }
    try {
      return (String) ((CallSite)hd.get()).getTarget().invokeExact(i, l);
    } catch (Throwable th) {
      throw CallSiteLinkage.pass(th);
    }
  }

  private static String stringSite18(int i, long l) {
    CallSiteLinkage hd = CallSiteLinkage.cells.get(20);
    if (hd == null){
      try {
      hd = CallSiteLinkage.keep(20, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      } catch (LinkageError ex) {
      hd = CallSiteLinkage.keep(20, null, ex);
      }
    }
    try {
      return (String) ((CallSite)hd.get()).getTarget().invokeExact(i, l);
    } catch (Throwable th) {
      throw CallSiteLinkage.pass(th);
    }
  }

  private static String stringSite19(int i, long l) {
    CallSiteLinkage hd = CallSiteLinkage.cells.get(21);
    if (hd == null){
      try {
      hd = CallSiteLinkage.keep(21, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      } catch (LinkageError ex) {
      hd = CallSiteLinkage.keep(21, null, ex);
      }
    }
    try {
      return (String) ((CallSite)hd.get()).getTarget().invokeExact(i, l);
    } catch (Throwable th) {
      throw CallSiteLinkage.pass(th);
    }
  }

  private static String stringSite20(int i, long l) {
    CallSiteLinkage hd = CallSiteLinkage.cells.get(22);
    if (hd == null){
      try {
      hd = CallSiteLinkage.keep(22, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      } catch (LinkageError ex) {
      hd = CallSiteLinkage.keep(22, null, ex);
      }
    }
    try {
      return (String) ((CallSite)hd.get()).getTarget().invokeExact(i, l);
    } catch (Throwable th) {
      throw CallSiteLinkage.pass(th);
    }
  }

  private static String stringSite21(int i, long l) {
    CallSiteLinkage hd = CallSiteLinkage.cells.get(23);
    if (hd == null){
      try {
      hd = CallSiteLinkage.keep(23, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      } catch (LinkageError ex) {
      hd = CallSiteLinkage.keep(23, null, ex);
      }
    }
    try {
      return (String) ((CallSite)hd.get()).getTarget().invokeExact(i, l);
    } catch (Throwable th) {
      throw CallSiteLinkage.pass(th);
    }
  }

  private static String stringSite22(int i, long l) {
    CallSiteLinkage hd = CallSiteLinkage.cells.get(24);
    if (hd == null){
      try {
      hd = CallSiteLinkage.keep(24, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      } catch (LinkageError ex) {
      hd = CallSiteLinkage.keep(24, null, ex);
      }
    }
    try {
      return (String) ((CallSite)hd.get()).getTarget().invokeExact(i, l);
    } catch (Throwable th) {
      throw CallSiteLinkage.pass(th);
    }
  }

  private static String stringSite23(int i, long l) {
    CallSiteLinkage hd = CallSiteLinkage.cells.get(25);
    if (hd == null){
      try {
      hd = CallSiteLinkage.keep(25, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      } catch (LinkageError ex) {
      hd = CallSiteLinkage.keep(25, null, ex);
      }
    }
    try {
      return (String) ((CallSite)hd.get()).getTarget().invokeExact(i, l);
    } catch (Throwable th) {
      throw CallSiteLinkage.pass(th);
    }
  }

  private static String stringSite24(int i, long l) {
    CallSiteLinkage hd = CallSiteLinkage.cells.get(26);
    if (hd == null){
      try {
      hd = CallSiteLinkage.keep(26, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      } catch (LinkageError ex) {
      hd = CallSiteLinkage.keep(26, null, ex);
      }
    }
    try {
      return (String) ((CallSite)hd.get()).getTarget().invokeExact(i, l);
    } catch (Throwable th) {
      throw CallSiteLinkage.pass(th);
    }
  }

  /**
   * One per cell: it holds either a linked value or the LinkageError raised while linking it, so
   * each cell is linked once and its outcome reused.
   */
  private static final class CallSiteLinkage {

    /**
     * The size, 27, must cover every cell index used above. An index past the end throws
     * IndexOutOfBoundsException.
     */
    static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(27);
    final Object value;
    final LinkageError error;

    CallSiteLinkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    static CallSiteLinkage keep(int i, Object value, LinkageError error) {
      // compareAndSet keeps the first stored result when threads race. Every caller then returns
      // the value actually in the cell, not necessarily the one it built.
      cells.compareAndSet(i, null, new CallSiteLinkage(value, error));
      return cells.get(i);
    }

    /**
     * Rethrows the stored linkage error on every call. Otherwise it returns the linked value.
     */
    Object get() {
      if (error != null){
        throw error;
      }
      return value;
    }

    /**
     * Calls the bootstrap with (lookup, name, type) and checks that it returned a CallSite whose
     * target type equals args[2], the requested type. Errors pass through unchanged, and any other
     * throwable is wrapped in BootstrapMethodError.
     */
    static Object site(MethodHandle bootstrap, Object... args) {
      try {
        Object result = bootstrap.invokeWithArguments(args);
        if (!(result instanceof CallSite)){
          throw new ClassCastException();
        }
        if (!( ((CallSite)result)).getTarget().type().equals(args[2])){
          throw new WrongMethodTypeException();
        }
        return result;
      }
      catch(Error t){
        throw t;
      }
      catch(Throwable t){
        throw new BootstrapMethodError(t);
      }
    }

    /**
     * Requires a bootstrap taking at least two parameters with a Lookup first. It returns the
     * bootstrap's result passed through an identity handle for the class in args[2], which casts
     * the result to that class.
     */
    static Object constant(MethodHandle bootstrap, Object... args) {
      try {
        if ((bootstrap.type().parameterCount() < 2) || (bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)){
          throw new BootstrapMethodError();
        }
        return MethodHandles.identity((Class<?>)args[2]).invoke(bootstrap.invokeWithArguments(args));
      }
      catch(Error t){
        throw t;
      }
      catch(Throwable t){
        throw new BootstrapMethodError(t);
      }
    }

    /**
     * Turns a reflective exception into the matching LinkageError. It uses the cause directly when
     * that is already a LinkageError. Otherwise the error gets the exception's cause, or the
     * exception itself when there is none.
     */
    static LinkageError failure(ReflectiveOperationException e) {
      if (e.getCause() instanceof LinkageError){
        return (LinkageError)e.getCause();
      }
      LinkageError error = new IncompatibleClassChangeError(e.getMessage());
      if (e instanceof IllegalAccessException)
        error = new IllegalAccessError(e.getMessage());
      if (e instanceof NoSuchMethodException)
        error = new NoSuchMethodError(e.getMessage());
      if (e instanceof NoSuchFieldException)
        error = new NoSuchFieldError(e.getMessage());
      error.initCause(e.getCause() == null ? ( Throwable)e : e.getCause());
      return error;
    }

    /**
     * Same unchecked rethrow as rethrow, so checked throwables from invokeExact leave the
     * stringSite methods unchanged.
     */
    static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
      throw (T)t;
    }

  }

}
