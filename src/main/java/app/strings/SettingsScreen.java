/*
 * Runs a settings screen whose body is one of four scrollable pages, chosen by buttons along the
 * bottom, and draws a placeholder message while initialized is set. Labels come from an encrypted
 * table: the static initializer DES-decrypts packed records into labelKeys, and decodeLabel
 * decrypts a single entry on demand into labelCache using per-thread cipher objects. Each
 * linkString method reaches decodeLabel through a lazily built MutableCallSite. bootstrap binds
 * bootstrapConstant as the target, and that method's first call replaces the target with a
 * constant handle holding the decoded text; results and link failures are kept in LinkSite slots.
 * seed feeds every key, so the static initializer must finish before any label lookup. Page
 * objects exist only after initPages has called buildPages.
 */
package app.strings;

import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Screen with four page objects sharing one activeState slot. Mouse input, drawing and unmatched
 * button clicks go to whichever page is active, and most other static members give package code
 * access to private drawing helpers or the protected font renderer.
 */
public class SettingsScreen extends Screen implements MapInputListener {
  /**
   * One of the four pages. actionPerformed makes it active for its own button layer, and
   * addEntries uses its slot count to decide whether its button stays visible.
   */
  private DesStringTable pageButton;
  /**
   * Selects between the placeholder view and the page view in drawScreen. initPages builds pages
   * only while it is set, reloadTitle and the constructor assign it, and isOpen answers from it
   * alone.
   */
  private boolean initialized;
  private ItemList volumeSlider;
  private TableBinder soundToggle;
  protected String title;
  /**
   * Page that currently receives draw, mouse and scrollbar calls. It is null until initPages
   * assigns graphicsPage, and only handleMouseInput checks it for null.
   */
  private ScrollList activeState;
  /**
   * Configuration handed to the constructor. It is read back only through resourcesOf.
   */
  private ChainIndex resources;
  /**
   * When set, each guarded site runs throw null, which raises a NullPointerException at that
   * point.
   */
  public static boolean checksDisabled;
  /**
   * Decrypted labels, indexed like labelKeys and filled lazily by decodeLabel. An entry stays null
   * until its first lookup.
   */
  private static final String[] labelCache;
  /**
   * Screen reopened by the button whose layer is 0.
   */
  protected Screen parentScreen;
  /**
   * Maps a thread id to an Object[] holding that thread's Cipher, SecretKeyFactory and
   * IvParameterSpec, so cipher objects are built at most once per thread and never shared between
   * threads.
   */
  private static final Map threadArgsCache;
  /**
   * Still-encrypted label strings. The static initializer publishes them once both packed blocks
   * are read, and decodeLabel decrypts them by index.
   */
  private static final String[] labelKeys;
  private ColumnRowView graphicsPage;
  /**
   * Root of every key in this class. Each method XORs it with its own constant into a local key,
   * and that key is then mixed into the long argument of a label lookup.
   */
  private static final long seed=
      Bootstrap3.create((0xeb4f347d4c59c8d1L ^ 0xb77b06e8f4360f4aL), (0xbd89d8dff50bfe85L ^ 0x3f7a2eb3b6f8faaaL), MethodHandles.lookup().lookupClass()).scale((0xb36fdce3eef981cfL ^ 0xb36faf41936ee432L));
  static{
    // Any failure here is rethrown unchecked, and because this is class initialization the class
    // cannot be used afterwards.
    try {
      threadArgsCache= new HashMap<>((int) ((long) -1065594169 ^ -1065594166));
      // Key for the packed-block cipher, derived from seed.
      long key= (seed ^ (0xb4391dddc883b212L ^ 0xb439008b8b6f5fc5L));
      Cipher decryptor,cipher;
      // A single Cipher serves both packed blocks, because it is initialised once and doFinal
      // resets it after each record.
      cipher= decryptor= Cipher.getInstance("DES/CBC/PKCS5Padding");
      int mode;
      mode=(int) ((long) 254669463 ^ 254669461);
      SecretKeyFactory keyFactory;
      keyFactory=  SecretKeyFactory.getInstance("DES");
      byte[] keyBytes;
      // Spreads the long key over the DES key bytes. Byte 0 takes the top bits through an unsigned
      // shift, and each later byte j shifts the key left by j steps so that a further slice
      // reaches the top before the narrowing cast keeps it.
      keyBytes= new byte[(int) ((long) 1939242741 ^ 1939242749)];
      keyBytes[(int) ((long) -954340677 ^ -954340677)]=(byte)(key>>>(int) ((long) 470233271 ^ 470233231));
      int j;
      j=(int) ((long) -1586612606 ^ -1586612605);
      while(j<(int) ((long) 289682932 ^ 289682940)){
        keyBytes[j]=(byte)(key<<j*(int) ((long) 330414152 ^ 330414144)>>>(int) ((long) 1429004098 ^ 1429004154));

        ++j;
        if(checksDisabled){
          throw null;
        }

      }

      DESKeySpec keySpec;
      // DESKeySpec reads the first eight bytes of the array as the key material.
      keySpec= new DESKeySpec(keyBytes);
      // The IV array is built in the same way as in decodeLabel, so records encrypted under one
      // key and IV decrypt the same way in both places.
      cipher.init(mode,keyFactory.generateSecret(keySpec),new IvParameterSpec(new byte[(int) ((long) -543223501 ^ -543223493)]));
      String[] decoded;
      decoded=new String[(int) ((long) 730541310 ^ 730541302)];
      String packed;
      packed="";
      int ptr;
      // ptr is the next write slot in decoded. It is not reset between blocks, so the second
      // block's strings follow the first block's.
      ptr=(int) ((long) 1670172751 ^ 1670172751);
      int count;
      count= "".length();
      int stride;
      stride=(int) ((long) -866031264 ^ -866031280);
      int offset;
      // offset is pre-incremented before each read, which steps past the length character in front
      // of each record.
      offset=(int) ((long) 1427290506 ^ -1427290507);
      boolean lastPart = false;
      // two packed blocks, each a run of length-prefixed encrypted strings
      while(true){
        String str;
        // ISO-8859-1 turns each char 0 to 255 into exactly one byte, so the ciphertext bytes come
        // back unchanged. The decrypted bytes are then read as modified UTF-8 and interned.
        str= decodeBytes(decryptor.doFinal(packed.substring(++offset, offset + stride).getBytes("ISO-8859-1"))).intern();
        decoded[ptr++]= str;
        // After a record, offset points at the next record's length character, if any. For
        // example, with stride 8, a record read from offset+1 to offset+9 leaves offset on the
        // next length character.
        if((offset+=stride)< count){
          stride=packed.charAt(offset);
          if(checksDisabled){
            throw null;
          }
          continue;
        }
        // Runs after the second block is used up. Only then are labelKeys and the empty labelCache
        // published, so decodeLabel never sees a partly filled table.
        if(lastPart){
          labelKeys=decoded;
          labelCache=new String[(int) ((long) 2105225887 ^ 2105225879)];
          if(checksDisabled){
            throw null;
          }
          break;
        }
        // Switches to the second packed block with its own first record length, and lastPart makes
        // the next exhaustion end the loop.
        packed="";
        count="".length();
        stride=(int) ((long) -939965453 ^ -939965485);
        offset=(int) ((long) -78677504 ^ 78677503);
        lastPart = true;
      }

    } catch (Throwable throwable) {
      throw rethrow(throwable);
    }
  }

  /**
   * Target that bootstrap installs behind every label call site. objArr holds the call's int id
   * and long key. The text is decoded once, and the call site is then retargeted so that later
   * calls return it with no further work.
   */
  private static Object bootstrapConstant(MethodHandles.Lookup l, MutableCallSite mutableCallSite, String str, Object[] objArr) {
        String decodedStr;
        decodedStr=(decodeLabel(((Integer)objArr[(int)((0x4E5FC2C2L^0x4E5FC2C2))]),((Long)objArr[(int)((0xDD99D9EEL^0xDD99D9EFL))])));
        MethodHandle mh;
        // A constant handle takes no parameters, so the int and long parameters are added back as
        // leading dropped arguments. This makes its type match the call site's (int,long)String,
        // which setTarget requires.
        mh = MethodHandles.constant(String.class,decodedStr);
        Class[] clArr;
        clArr= new Class[(int)((0x5D4259CFL^0x5D4259CDL))];
        clArr[(int)((0x80B58572L^0x80B58572L))] = int.class;
        clArr[(int)((0x1C148C06L^0x1C148C07L))] = long.class;
        MethodHandle dmh;
        dmh = MethodHandles.dropArguments(mh,(int)((0xEB53D7CL^0xEB53D7CL)),clArr);
        mutableCallSite.setTarget(dmh);
        return decodedStr;
  }

  /**
   * Draws the panel background slightly offset from (x,y), then the item icon. The begin and end
   * render calls and the enable and disable lighting calls must stay paired so that the GL state
   * is restored for later drawing.
   */
  private void drawEntry(int x, int y, Item button) {
    drawBackground(x + (int) ((0xB0538FE7L^0xB0538FE6L)), y + (int) ((0x709C49C6L^0x709C49C7L)));
    RenderState.beginItemRender();
    Lighting.enableItemLighting();
    itemRenderer.renderEntity(new ItemStack(button, (int) ((long) -1080106238 ^ -1080106237),(int)((0x4BD960A8^0x4BD960A8L))), x + (int) ((0xFA6F745DL^0xFA6F745FL)), y + (int) ((0x3FC59A59^0x3FC59A5BL)));
    Lighting.disableItemLighting();
    RenderState.endItemRender();
  }

  @Override
  public void handleMouseInput() throws IOException {
    try {
      long key;
      key= (seed ^ (0x8711d8bd8a61f905L ^ 0x8711df5666573e41L));
      try {
        super.handleMouseInput();
        if(activeState==null){
          return;
        }

        activeState.handleMouse();
      }catch(IOException iOException){
        // passThrough returns the same exception, so the IOException reaches the caller unchanged.
        throw passThrough(iOException);
      }
      if(checksDisabled){
        throw null;
      }
    } catch (Throwable throwable) {
      throw rethrow(throwable);
    }
  }

  /**
   * Draws one textured quad from widgetTexture with colour reset to opaque white, so tint left
   * over from earlier drawing does not carry into it.
   */
  private void drawPanel(int x, int y, int textureX, int textureY) {
    RenderState.color(1.0F, 1.0F, 1.0F, 1.0F);
    stateBuilder.textures().bind(widgetTexture);
    // texture coordinates are given in 128ths of the sheet
    float scaleU;
    // Texture coordinates are scaled by the sheet fraction per texel.
    scaleU=0.0078125F;
    float scaleV;
    scaleV=0.0078125F;
    int columns;
    columns=(int) ((long) 1864396263 ^ 1864396262);
    int rows;
    rows=(int) ((long) 1565667851 ^ 1565667850);
    ChunkRenderer2 renderer;
    renderer=ChunkRenderer2.getDefault();
    VertexBatch batch;
    batch=renderer.getData();
    // Four vertices form one quad at this screen's z level. Each vertex position offset from (x,y)
    // is paired with a texture offset from (textureX,textureY).
    batch.beginDefault();
    batch.addTexturedQuad(x + (int) ((long) -592679206 ^ -592679206), y + (int) ((long) 1553096242 ^ 1553096224), this.zLevel,
        (textureX + (int) ((long) -1168933579 ^ -1168933579)) * scaleU,
        (textureY + (int) ((long) -1230064488 ^ -1230064502)) * scaleV);
    batch.addTexturedQuad(x + (int) ((long) -683002107 ^ -683002089), y + (int) ((long) 785883743 ^ 785883725), this.zLevel,
        (textureX + (int) ((long) 595527505 ^ 595527491)) * scaleU,
        (textureY + (int) ((long) 1492079457 ^ 1492079475)) * scaleV);
    batch.addTexturedQuad(x + (int) ((long) -911417694 ^ -911417680), y + (int) ((long) -1775730399 ^ -1775730399), this.zLevel,
        (textureX + (int) ((long) 204185972 ^ 204185958)) * scaleU,
        (textureY + (int) ((long) 887399292 ^ 887399292)) * scaleV);
    batch.addTexturedQuad(x + (int) ((long) 1746816150 ^ 1746816150), y + (int) ((long) -1177845039 ^ -1177845039), this.zLevel,
        (textureX + (int) ((long) -1490817096 ^ -1490817096)) * scaleU,
        (textureY + (int) ((long) 421757686 ^ 421757686)) * scaleV);
    // Nothing appears until draw flushes the batch.
    renderer.draw();
  }

  /**
   * Stores the parent and configuration and sets the title from an encrypted label. Pages are not
   * created here; initPages does that later.
   */
  public SettingsScreen(Screen parent, ChainIndex cfg) {
    long k;
    k= seed ^ (0xa0934bd45e0d610eL ^ 0xa093495277fcec91L);
    // The long argument mixes a constant with the seed-derived k, so the label id decodes
    // correctly only under the current seed.
    title=linkString0((int) ((long) -63792173 ^ -63796240), 0xb3f39e36f5ff3301L ^ 0xc58b56d9f8432e4eL ^ k);
    initialized=((int) ((long) -887645028 ^ -887645027)!=0);
    parentScreen=parent;
    resources=cfg;
  }

  /**
   * With initialized set, it draws only the background, a localized heading and one rotating line,
   * and returns before pages or buttons. Otherwise it draws the active page, the title at y 20,
   * and then the base screen's elements on top.
   */
  @Override
  public void drawScreen(int x, int y, float delta) {
    try {
      long key;
      key= seed ^ (0x5b1e74c8c1c42235L ^ 0x5b1e68e9654687c5L);
      if(initialized){
        if(checksDisabled){
          throw null;
        }

        drawDefaultBackground();
        drawCenteredString(fontRenderer, Lang.format(
            linkString1(
                (int) ((long) -4803910 ^ -4813175),
                0x89663c8463f373a3L ^ 0xaa982626ac91ea95L ^ key
            )
            ,
                new Object[(int) ((long) 335573465 ^ 335573465)]
                ),
            (float) (width / (int) ((long) -2146980782 ^ -2146980784)),
            (float) (height / (int) ((long) -223245602 ^ -223245604)),
            (int) ((long) 994415694 ^ 1002073009));
        // The index is system time divided by a fixed period, taken modulo lines.length, so the
        // shown line advances once per period. With three lines it goes 0, 1, 2, 0 and so on.
        drawCenteredString(fontRenderer, lines[(int) (GameClient.getSystemTime() / (0x4acf48f017bf37e6L ^ 0x4acf48f017bf3770L) % lines.length)], (float) (width / (int) ((long) 1525460820 ^ 1525460822)), (float) (height / (int) ((long) 1022236764 ^ 1022236766) + fontRenderer.fontHeight * (int) ((long) 714863454 ^ 714863452)), (int) ((long) 792752698 ^ 801082821));

        return;
      }

      // activeState must already be set here, which initPages does before clearing the placeholder
      // state.
      activeState.draw(x, y, delta);
      drawCenteredString(fontRenderer, title, (float) (width / (int) ((long) 537811877 ^ 537811879)), 20.0F, (int) ((long) -80033234 ^ -70961711));
      if(checksDisabled){
        throw null;
      }

      drawSuper(x, y, delta);
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  @Override
  protected void actionPerformed(Element entry) throws IOException {
    try {
      long key;
      key= seed ^ (0x2ec0837bd97bc3cfL ^ 0x2ec0bb37e61b7fb5L);
      if(!entry.visible){
        return;
      }

      if(entry.layer==0){
        if(checksDisabled){
          throw null;
        }
        stateBuilder.open(parentScreen);
        if(checksDisabled){
          throw null;
        }
        return;
      }

      if(entry.layer==(int) ((0x8FE18106L^0x8FE18107L))){
        // Switching pages only changes activeState. Each page object keeps its own state between
        // switches, because the pages are built once in buildPages.
        activeState=graphicsPage;
        if(checksDisabled){
          throw null;
        }
        return;
      }

      if(entry.layer==(int) ((0x21F4C847L^0x21F4C844L))){
        activeState=pageButton;
        if(checksDisabled){
          throw null;
        }
        return;
      }

      if(entry.layer==(int) ((0x475534C6L^0x475534C4L))){
        activeState=soundToggle;
        if(checksDisabled){
          throw null;
        }
        return;
      }

      if(entry.layer==(int) ((0xF9F2E97AL^0xF9F2E97EL))){
        activeState=volumeSlider;
        if(checksDisabled){
          throw null;
        }
        return;
      }

      activeState.onScrollbarMoved(entry);
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  @Override
  public void reloadTitle() {
    title=Lang.format(
        linkString2(
            (int) ((long) -294535139 ^ -294526950),
            0x5e18948fabfc4e3bL ^ 0x12e7821486546dbfL ^ (seed ^ (0x84ca7fc8466e2ac6L ^ 0x84ca362a18eda9b4L))
        )
        , new Object[(int) ((long) -1605734646 ^ -1605734646)]);
    initialized=((-31359725^-31359726)!=0);
    stateBuilder.connection().send(new PayloadPacket(PayloadPacket.Payload.REQUEST));
  }
/**
 * Builds the call site for a label lookup. The handle from linkHandle1 collects the call's
 * arguments into an Object[], insertArguments binds the lookup, the call site and the name in
 * front of them, and explicitCastArguments narrows the Object result to the call site's type. Link
 * errors carry the name and type in a RuntimeException.
 */
private static CallSite bootstrap(MethodHandles.Lookup caller, String invokedName, MethodType invokedType) {
        MutableCallSite cs;
        cs=(new MutableCallSite(invokedType));
        try {
        MethodHandle mh;
        mh = linkHandle1().asCollector(Object[].class,invokedType.parameterCount());
        Object[] args;
        args= new Object[(int) ((long) -564726673 ^ -564726676)];
        args[(int)((0x5DB0C4B2L^0x5DB0C4B2L))] = caller;
        args[(int)((0x89497305L^0x89497304L))] = cs;
        args[(int)((0x12546C83L^0x12546C81L))] = invokedName;
        cs.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(mh,(int)((0x277B7CC0L^0x277B7CC0L)), args), invokedType));}catch(Exception e){throw new RuntimeException("" +"" +invokedName+"" +invokedType.toString(), e);}if(checksDisabled){throw null;
}return cs;
}
  /**
   * One of many static accessors that give package code the screen's protected fontRenderer. Every
   * one returns the same renderer.
   */
  static FontRenderer rendererOfG(SettingsScreen s) {
      return s.fontRenderer;
  }
  static FontRenderer rendererOfH(SettingsScreen s) {
      return s.fontRenderer;
  }
  static FontRenderer rendererOfF(SettingsScreen s) {
      return s.fontRenderer;
  }
  static FontRenderer rendererOfJ(SettingsScreen s) {
      return s.fontRenderer;
  }

  /**
   * Delegates to the private drawEntry, so code outside the class can draw an entry icon together
   * with its panel background.
   */
  static void clickEntry(SettingsScreen screen, int x, int y, Item button) {
    screen.drawEntry(x, y, button);
  }

/**
 * Creates the four pages, each bound to this screen and stateBuilder and given an origin. It must
 * run before addEntries, which reads their slot counts.
 */
public void buildPages() {
    graphicsPage = new ColumnRowView(this, stateBuilder);
    graphicsPage.setOrigin((int)((0x66138EF0^0x66138EF1L)),(int)((0x1E8ECA1FL^0x1E8ECA1EL)));
    pageButton = new DesStringTable(this, stateBuilder);
    pageButton.setOrigin((int)((0x462E384DL^0x462E384CL)), (int)((0x731E21EF^0x731E21EEL)));
    soundToggle = new TableBinder(this, stateBuilder);
    soundToggle.setOrigin((int)((0x8FF9929EL^0x8FF9929FL)), (int)((0x3E2CAEEAL^0x3E2CAEEBL)));
    volumeSlider = new ItemList(this, stateBuilder);
    volumeSlider.setOrigin((int) ((long) 5786106 ^ 5786107), (int) ((0x540973C6L^0x540973C7L)));
  }
  static FontRenderer rendererOfN(SettingsScreen s) {
      return s.fontRenderer;
  }
  static FontRenderer rendererOfI(SettingsScreen s) {
      return s.fontRenderer;
  }

  @Override
  public void resetClosing() {
    this.initPages();
  }

  @Override
  public void initPages() {
    try {
      long key;
      key= seed ^ (0x90d89377a8242e5L ^ 0x90d969d461d0759L);
      try {
        if(!initialized){
          return;
        }

        buildPages();
        addEntries();
        activeState=graphicsPage;
        initialized=((-29072370^-29072370)!=0);
      }catch(PayloadException payloadException){
        throw passThrough(payloadException);
      }
      if(checksDisabled){
        throw null;
      }
    } catch (Throwable throwable) {
      throw rethrow(throwable);
    }
  }
  static FontRenderer rendererOfD(SettingsScreen s) {
      return s.fontRenderer;
  }
   /**
    * Package access to the configuration given to the constructor.
    */
   static ChainIndex resourcesOf(SettingsScreen screen) {
    return screen.resources;
  }
   static FontRenderer rendererOfO(SettingsScreen s) {
      return s.fontRenderer;
  }
  static FontRenderer rendererOfE(SettingsScreen s) {
      return s.fontRenderer;
  }
  /**
   * Adds five buttons in a row near the bottom edge, placed relative to half the width, each
   * labelled through its own linkString call site and Lang.format with no arguments. It then hides
   * page buttons whose pages have no slots.
   */
  public void addEntries() {
    try {
      long key;
      key= seed ^ (0xa28bac6cac6b4646L ^ 0xa28bfbff02cec04fL);

      this.elements.add(new Element((int) ((long) -1513234803 ^ -1513234803), width / (int) ((long) -233154733 ^ -233154735) + (int) ((long) -250279781 ^ -250279777), height - (int) ((long) -2072734600 ^ -2072734620), (int) ((long) 1819214780 ^ 1819214634), (int) ((long) 9730048 ^ 9730068),
          Lang.format(
              linkString3(
                  (int) ((long) 1218663550 ^ 1218661700),
                  0xd0a48ad40ff79ddL ^ 0x79617af3ac9e6618L ^ key
              )

              , new Object[(int) ((long) 1304684236 ^ 1304684236)])));
      this.elements.add(new Element((int) ((long) -542162104 ^ -542162103), width / (int) ((long) -773711898 ^ -773711900) - (int) ((long) -1268775141 ^ -1268774981), height - (int) ((long) -1742841668 ^ -1742841720), (int) ((long) 2125605012 ^ 2125605060), (int) ((long) 753094 ^ 753106),
          Lang.format(
              linkString4(
                  (int) ((long) -1211964959 ^ -1211980835),
                  0x8a6dc3427a69623aL ^ 0xd2a07e2ea99d26fdL ^ key)

              , new Object[(int) ((long) 197594962 ^ 197594962)])));
      Element soundbutton, pagebutton,volumebutton;
      final int i;
      // i controls the first two hide checks. When it is nonzero, those checks and their reads of
      // the next page's count are skipped.
      i = Flags.second();
      this.elements.add( soundbutton=new Element((int) ((long) -695592542 ^ -695592544), width / (int) ((long) 20343935 ^ 20343933) - (int) ((long) 826849917 ^ 826849837), height - (int) ((long) 1847887257 ^ 1847887277), (int) ((long) 1122727822 ^ 1122727902), (int) ((long) 1436987191 ^ 1436987171),
          Lang.format(
              linkString5(
                  (int) ((long) -2147192942 ^ -2147217388),
                  0x94423dc10af38e93L ^ 0xb76a0cca2ad277ecL ^ key
              )

              , new Object[(int) ((long) -434111032 ^ -434111032)])));
      this.elements.add(pagebutton= new Element((int) ((long) 383165700 ^ 383165703), width / (int) ((long) -1560066994 ^ -1560066996), height - (int) ((long) -1941384675 ^ -1941384663), (int) ((long) -1414003565 ^ -1414003517), (int) ((long) -667094963 ^ -667094951),
          Lang.format(
              linkString6(
                  (int) ((long) -869398562 ^ -869399011),
                  0x4e5a1180e9cda1bL ^ 0x1d42eef1fb2c5d26L ^ key
              )

              , new Object[(int) ((long) 527035590 ^ 527035590)])));
      this.elements.add((volumebutton = new Element((int) ((long) 470752619 ^ 470752623), width / (int) ((long) 487291617 ^ 487291619) + (int) ((long) -1512431017 ^ -1512431097), height - (int) ((long) 951542230 ^ 951542242), (int) ((long) 1184141911 ^ 1184141831),
          (int) ((long) 860419042 ^ 860419062),
          Lang.format(
              linkString7(
                  (int) ((long) -1200310644 ^ -1200302925),
                  0x87e4dd0c1338423fL ^ 0xed80eee10ab126fdL ^ key
              )

              , new Object[(int) ((long) 1711072202 ^ 1711072202)]))));

      // a page without slots gets its button hidden
      int slotCount;
      // slotCount is reused as a chain: sound, then pageButton, then volumeSlider, each read only
      // when i is 0. When i is nonzero, slotCount keeps soundToggle's count and that count alone
      // decides the volume button. Example with i 0: counts 0, 5, 0 hide the sound and volume
      // buttons and keep the page button.
      slotCount = soundToggle.getSlotCount();
      if (i == 0) {
        if (slotCount == 0) {
          if(checksDisabled){
            throw null;
          }
          soundbutton.visible = (int) ((long) -1819521653 ^ -1819521653) != 0;
          if(checksDisabled){
            throw null;
          }
        }
        slotCount = pageButton.getSlotCount();
      }

      if (i == 0) {
        if (slotCount == 0) {
          if(checksDisabled){
            throw null;
          }
          pagebutton.visible = (int) ((long) -427064843 ^ -427064843) != 0;
          if(checksDisabled){
            throw null;
          }
        }
        slotCount = volumeSlider.getSlotCount();
      }

      // A nonzero count leaves the last button visible. Reaching the assignment below hides it.
      if (slotCount != 0) {
        return;
      }
      volumebutton.visible = (int) ((long) 1566243438 ^ 1566243438) != 0;
      if(checksDisabled){
        throw null;
      }
    } catch (Throwable t) {
      throw rethrow(t);
    }

  }
  /**
   * Delegates to the private drawPanel for other classes.
   */
  static void drawPanelAt(SettingsScreen screen, int x, int y, int textureX, int textureY) {
    screen.drawPanel(x, y, textureX, textureY);
  }
  @Override
  public boolean isOpen() {
    try {
      long key;
      key= seed ^ (0x9c87ae4587df9d4fL ^ 0x9c87de955b087f4aL);
      if(!initialized){
        if(checksDisabled){
          throw null;
        }
        return ((-2060312123^-2060312124)!=0);
      }

      return ((-479456818^-479456818)!=0);
    } catch (Throwable t) {
      throw rethrow(t);
    }

  }
  static FontRenderer rendererOfQ(SettingsScreen s) {
      return s.fontRenderer;
  }
  static FontRenderer rendererOfM(SettingsScreen s) {
      return s.fontRenderer;
  }
  /**
   * buf is sized to the byte count because no encoded char takes fewer than one byte. out counts
   * the chars produced, and only the first out chars become the string.
   */
  private static String decodeBytes(byte[] data) {
      int out;
      out = (int) ((0x7C094A71L^0x7C094A71L));
      int n;
      char[] buf;
      n = (buf = new char[data.length]).length;
      int i;
      i = (int) ((0xf211f0aeL^0xf211f0aeL));

      // modified UTF-8: one, two or three bytes per char
      while (i < n) {
          int b;
          // The byte is masked to its unsigned value first, so lead bytes from 128 up fall through
          // to the multi-byte branches instead of comparing as negative.
          if ((b = ((int) ((long) -21033197 ^ -21032980) & data[i])) < (int) ((long) -727974015 ^ -727974079)) {
              buf[out++] = (char) b;

              if(checksDisabled){
                throw null;
              }
          } else if (b < (int) ((long) 2104474708 ^ 2104474804)) {
              // Two-byte form: the lead's low bits become the high part and are joined to the
              // continuation byte's low bits, consuming one extra byte.
              char high = (char) ((char) (b & (int) ((long) 1823247698 ^ 1823247693))
                      << (int) ((long) -1184128722 ^ -1184128728));
              i++;
              buf[out++] = (char) (high | (char) (data[i] & (int) ((long) -569144127 ^ -569144066)));
              if(checksDisabled){
                throw null;
              }
          }  else if (i < n - (int) ((long) 489114921 ^ 489114923)) {
              char high = (char) ((char) (b & (int) ((long) 1284116663 ^ 1284116664))
                      << (int) ((long) 1338383524 ^ 1338383528));
              i++;
              char middle = (char) (high | (char) (data[i] & (int) ((long) -459600073 ^ -459600120))
                      << (int) ((long) 1104598848 ^ 1104598854));
              i++;
              buf[out++] = (char) (middle | (char) (data[i] & (int) ((long) 268996691 ^ 268996716)));
          }


          // Moves past the last byte consumed by whichever branch ran.
          i++;
          if(checksDisabled){
            throw null;
          }

      }
      return new String(buf, (int) ((0x33d9c969L^0x33d9c969L)), out);
  }
  /**
   * Delegates to drawBox for code outside this class. drawBoxAt and drawBoxAtPos do the same.
   */
  static void drawCaptionBoxAt(SettingsScreen screen, int x, int y, int width, int height, int minU, int minV) {
    screen.drawBox(x, y, width, height, minU, minV);
  }
  static FontRenderer tooltipFont(SettingsScreen s) {
      return s.fontRenderer;
  }
  static FontRenderer tooltipWidthFont(SettingsScreen s) {
      return s.fontRenderer;
  }
  static FontRenderer captionFont(SettingsScreen s) {
      return s.fontRenderer;
  }
  static FontRenderer captionWidthFont(SettingsScreen s) {
      return s.fontRenderer;
  }
  static FontRenderer valueFont(SettingsScreen s) {
      return s.fontRenderer;
  }
  static FontRenderer valueWidthFont(SettingsScreen s) {
      return s.fontRenderer;
  }
  static FontRenderer placeholderFont(SettingsScreen s) {
      return s.fontRenderer;
  }
  static FontRenderer placeholderWidthFont(SettingsScreen s) {
      return s.fontRenderer;
  }
  static FontRenderer nameRendererOf(SettingsScreen s) {
      return s.fontRenderer;
  }
  static FontRenderer valueRendererOf(SettingsScreen s) {
      return s.fontRenderer;
  }
  static FontRenderer widthRendererOf(SettingsScreen s) {
      return s.fontRenderer;
  }
  static void drawBoxAt(SettingsScreen screen, int x, int y, int width, int height, int minU, int minV) {
    screen.drawBox(x, y, width, height, minU, minV);
  }
  static FontRenderer rendererOfC(SettingsScreen s) {
      return s.fontRenderer;
  }
  static FontRenderer rendererOfA4(SettingsScreen s) {
      return s.fontRenderer;
  }
  static FontRenderer rendererOfR(SettingsScreen s) {
      return s.fontRenderer;
  }
  static FontRenderer rendererOfP(SettingsScreen s) {
      return s.fontRenderer;
  }
  static FontRenderer rendererOfB(SettingsScreen s) {
      return s.fontRenderer;
  }
  /**
   * Returns the label for an id, decrypting and caching it on first use. index mixes rawKey with
   * the low bits of key and a constant, so the same id decodes to the same slot only when the
   * caller's key comes from the same seed.
   */
  private static String decodeLabel(int rawKey, long key) {
    try {
      int index;
      index=rawKey^(int)(key&(0x1c97d09ddc5bfe68L ^ 0x1c97d09ddc5b8197L))^(int) ((long) -322765716 ^ -322784994);
      if(labelCache[index]==null){
        Object[] fixArgs;
        // cipher objects are cached per thread
        cached: {
          try {
            Long threadId;
            // Each thread gets its own Cipher, because one Cipher instance cannot safely be
            // initialised and run from several threads at once.
            threadId=  Thread.currentThread().getId();
            fixArgs=(Object[])threadArgsCache.get(threadId);
            if(fixArgs!=null){
              break cached;
            }
            fixArgs= new Object[(int) ((long) -625247568 ^ -625247565)];
            fixArgs[(int) ((long) 698526211 ^ 698526211)]=  Cipher.getInstance("DES/CBC/PKCS5Padding");
            fixArgs[(int) ((long) 1142792945 ^ 1142792944)]=  SecretKeyFactory.getInstance("DES");
            fixArgs[(int) ((long) 1501294495 ^ 1501294493)]=     new IvParameterSpec(new byte[(int) ((long) -1447528713 ^ -1447528705)]);
            threadArgsCache.put(threadId,fixArgs);
          } catch (Exception e) {
            throw new RuntimeException("", e);
          }
          if(checksDisabled){
            throw null;
          }
        }

        int j;
        byte[] fixKeyData;
        // Same byte-slicing as the static initializer, but taken from the caller's key, so each
        // lookup decrypts with a key tied to its call site.
        fixKeyData=   new byte[(int) ((long) -1028909720 ^ -1028909728)];
        fixKeyData[(int) ((long) 330144182 ^ 330144182)]=(byte)(key>>>(int) ((long) 743920241 ^ 743920201));
        j=(int) ((long) -2068568549 ^ -2068568550);
        while(j<(int) ((long) -215696181 ^ -215696189)){
          fixKeyData[j]=(byte)(key<<j*(int) ((long) -1143186544 ^ -1143186536)>>>(int) ((long) -1086769727 ^ -1086769671));

          ++j;
          if(checksDisabled){
            throw null;
          }

        }

        DESKeySpec fixKeySpec;
        fixKeySpec=new DESKeySpec(fixKeyData);
        SecretKey fixKey;
        fixKey=   ((SecretKeyFactory)fixArgs[(int)((0xD8D9FEE0^0xD8D9FEE1L))]).generateSecret(fixKeySpec);
         ((Cipher)fixArgs[(int)((0xE15F8384L^0xE15F8384L))]).init((int)((0x5C59DCEDL^0x5C59DCEFL)),fixKey,(IvParameterSpec)fixArgs[(int)((0xDD2DCCC8L^0xDD2DCCCAL))]);
        String encoded;
        encoded=labelKeys[index];
        byte[] encodedBytes;
        encodedBytes=  encoded.getBytes("ISO-8859-1");
        // The cipher was initialised just above, so doFinal decrypts exactly this entry. The
        // cached result makes later lookups of the index skip decryption.
        labelCache[index] =(decodeBytes(((Cipher)fixArgs[(int)((0xAF1D9105L^0xAF1D9105L))]).doFinal(encodedBytes)));
      }

      return labelCache[index];
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }
  /**
   * Draws the panel using the texture region at a fixed origin.
   */
  private void drawBackground(int x, int y) {
    drawPanel(x, y, (int) ((long) 662045914 ^ 662045914), (int) ((long) -1642957107 ^ -1642957107));
  }
   static FontRenderer rendererOfL(SettingsScreen s) {
      return s.fontRenderer;
  }

   static void drawBoxAtPos(SettingsScreen settingsScreen, int n, int n2, int n3, int n4, int n5, int n6) {
      settingsScreen.drawBox(n, n2, n3, n4, n5, n6);
      return;
  }
  static FontRenderer rendererOfK(SettingsScreen s) {
      return s.fontRenderer;
  }
  /**
   * Throws t unchanged. T is inferred as an unchecked type, so checked exceptions pass without
   * being declared. The RuntimeException return type lets callers write throw rethrow(t), which
   * satisfies flow analysis.
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
    throw (T) t;
  }
  /**
   * Lazily links call-site slot 0 through the bootstrap handle and caches it in LinkSite. If
   * linking fails, the LinkageError is cached so every later call rethrows it. invokeExact needs
   * the arguments to match linkType1 exactly: an int and a long returning String.
   */
  private static String linkString0(int module, long method) {
    LinkSite site = LinkSite.sites.get(0);
    if (site == null) {
      try {
        site = LinkSite.install(0, LinkSite.invoke(linkHandle0(), MethodHandles.lookup(), "", linkType1()), null);
      } catch (LinkageError e) {
        site = LinkSite.install(0, null, e);
      }
    }
    try {
      return (String) ((CallSite) site.value()).getTarget().invokeExact(module, method);
    } catch (Throwable t) {
      throw LinkSite.rethrow(t);
    }
  }
  /**
   * Resolves the static bootstrap method whose signature is linkType0, which is bootstrap's shape.
   * The handle or the link failure is cached in slot 1 and shared by every linkString method.
   */
  private static MethodHandle linkHandle0() {
    LinkSite site = LinkSite.sites.get(1);
    if (site == null) {
      try {
        site = LinkSite.install(1, MethodHandles.lookup().findStatic(SettingsScreen.class, "", linkType0()), null);
      } catch (ReflectiveOperationException e) {
        site = LinkSite.install(1, null, LinkSite.link(e));
      } catch (LinkageError e) {
        site = LinkSite.install(1, null, e);
      }
    }
    return (MethodHandle) site.value();
  }
  private static MethodType linkType0() {
    Class<?>[] params = {MethodHandles.Lookup.class, String.class, MethodType.class};
    return MethodType.methodType(CallSite.class, params);
  }
  /**
   * Type of every label call site: an int id and a long key returning String. It is also the type
   * LinkSite.invoke checks the built target against.
   */
  private static MethodType linkType1() {
    Class<?>[] params = {int.class, long.class};
    return MethodType.methodType(String.class, params);
  }
  /**
   * Same as linkString0, but for slot 2, so this label has its own call site and cached constant.
   */
  private static String linkString1(int module, long method) {
    LinkSite site = LinkSite.sites.get(2);
    if (site == null) {
      try {
        site = LinkSite.install(2, LinkSite.invoke(linkHandle0(), MethodHandles.lookup(), "", linkType1()), null);
      } catch (LinkageError e) {
        site = LinkSite.install(2, null, e);
      }
    }
    try {
      return (String) ((CallSite) site.value()).getTarget().invokeExact(module, method);
    } catch (Throwable t) {
      throw LinkSite.rethrow(t);
    }
  }
  private static String linkString2(int module, long method) {
    LinkSite site = LinkSite.sites.get(3);
    if (site == null) {
      try {
        site = LinkSite.install(3, LinkSite.invoke(linkHandle0(), MethodHandles.lookup(), "", linkType1()), null);
      } catch (LinkageError e) {
        site = LinkSite.install(3, null, e);
      }
    }
    try {
      return (String) ((CallSite) site.value()).getTarget().invokeExact(module, method);
    } catch (Throwable t) {
      throw LinkSite.rethrow(t);
    }
  }

  /**
   * Resolves the static method matching linkType2, which is bootstrapConstant's shape. It is
   * cached in slot 4 for bootstrap to wrap.
   */
  private static MethodHandle linkHandle1() {
    LinkSite site = LinkSite.sites.get(4);
    if (site == null) {
      try {
        site = LinkSite.install(4, MethodHandles.lookup().findStatic(SettingsScreen.class, "", linkType2()), null);
      } catch (ReflectiveOperationException e) {
        site = LinkSite.install(4, null, LinkSite.link(e));
      } catch (LinkageError e) {
        site = LinkSite.install(4, null, e);
      }
    }
    return (MethodHandle) site.value();
  }
  private static MethodType linkType2() {
    Class<?>[] params = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
    return MethodType.methodType(Object.class, params);
  }
  private static String linkString3(int module, long method) {
    LinkSite site = LinkSite.sites.get(5);
    if (site == null) {
      try {
        site = LinkSite.install(5, LinkSite.invoke(linkHandle0(), MethodHandles.lookup(), "", linkType1()), null);
      } catch (LinkageError e) {
        site = LinkSite.install(5, null, e);
      }
    }
    try {
      return (String) ((CallSite) site.value()).getTarget().invokeExact(module, method);
    } catch (Throwable t) {
      throw LinkSite.rethrow(t);
    }
  }

  private static String linkString4(int module, long method) {
    LinkSite site = LinkSite.sites.get(6);
    if (site == null) {
      try {
        site = LinkSite.install(6, LinkSite.invoke(linkHandle0(), MethodHandles.lookup(), "", linkType1()), null);
      } catch (LinkageError e) {
        site = LinkSite.install(6, null, e);
      }
    }
    try {
      return (String) ((CallSite) site.value()).getTarget().invokeExact(module, method);
    } catch (Throwable t) {
      throw LinkSite.rethrow(t);
    }
  }
  /**
   * Same linking as linkString0, for slot 7.
   */
  private static String linkString5(int module, long method) {
    LinkSite site = LinkSite.sites.get(7);
    if (site == null) {
      try {
        site = LinkSite.install(7, LinkSite.invoke(linkHandle0(), MethodHandles.lookup(), "", linkType1()), null);
      } catch (LinkageError e) {
        site = LinkSite.install(7, null, e);
      }
    }
    try {
      return (String) ((CallSite) site.value()).getTarget().invokeExact(module, method);
    } catch (Throwable t) {
      throw LinkSite.rethrow(t);
    }
  }
  private static String linkString6(int module, long method) {
    LinkSite site = LinkSite.sites.get(8);
    if (site == null) {
      try {
        site = LinkSite.install(8, LinkSite.invoke(linkHandle0(), MethodHandles.lookup(), "", linkType1()), null);
      } catch (LinkageError e) {
        site = LinkSite.install(8, null, e);
      }
    }
    try {
      return (String) ((CallSite) site.value()).getTarget().invokeExact(module, method);
    } catch (Throwable t) {
      throw LinkSite.rethrow(t);
    }
  }
  /**
   * Identity helper, so throw passThrough(e) rethrows e as the same exception object.
   */
  private static Exception passThrough(Exception exception) {
    return exception;
  }
  private static String linkString7(int module, long method) {
    LinkSite site = LinkSite.sites.get(9);
    if (site == null) {
      try {
        site = LinkSite.install(9, LinkSite.invoke(linkHandle0(), MethodHandles.lookup(), "", linkType1()), null);
      } catch (LinkageError e) {
        site = LinkSite.install(9, null, e);
      }
    }
    try {
      return (String) ((CallSite) site.value()).getTarget().invokeExact(module, method);
    } catch (Throwable t) {
      throw LinkSite.rethrow(t);
    }
  }

  /**
   * Lets drawScreen reach the base screen's drawScreen from inside its try block.
   */
  private void drawSuper(int x, int y, float delta) {
    super.drawScreen(x,y,delta);
  }

  /**
   * Cache entry for a lazily linked value, holding either the value or the LinkageError from
   * linking it. sites has one slot per id used above, ids 0 to 9.
   */
  private static final class LinkSite {
    static final AtomicReferenceArray<LinkSite> sites = new AtomicReferenceArray<>(10);
    final Object value;
    final LinkageError error;

    LinkSite(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    static LinkSite install(int id, Object value, LinkageError error) {
      // compareAndSet keeps the first entry installed. A thread that loses the race gets the
      // winner's entry back, so every thread uses the same call site.
      sites.compareAndSet(id, null, new LinkSite(value, error));
      return sites.get(id);
    }

    /**
     * A cached link failure is rethrown on each access rather than retried.
     */
    Object value() {
      if (error != null) {
        throw error;
      }
      return value;
    }

    /**
     * Runs a bootstrap handle and checks that it returned a CallSite whose target type equals
     * args[2], the requested MethodType. Errors pass through, and any other throwable is wrapped
     * in BootstrapMethodError.
     */
    static Object invoke(MethodHandle handle, Object... args) {
      try {
        Object site = handle.invokeWithArguments(args);
        if (!(site instanceof CallSite)) {
          throw new ClassCastException();
        }
        if (!((CallSite) site).getTarget().type().equals(args[2])) {
          throw new WrongMethodTypeException();
        }
        return site;
      } catch (Error e) {
        throw e;
      } catch (Throwable t) {
        throw new BootstrapMethodError(t);
      }
    }

    /**
     * Accepts only handles with at least two parameters whose first is a Lookup. The handle's
     * result is passed through an identity handle for the class in args[2], which casts it to that
     * class.
     */
    static Object constant(MethodHandle handle, Object... args) {
      try {
        if (handle.type().parameterCount() < 2
            || handle.type().parameterType(0) != MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        }
        return MethodHandles.identity((Class<?>) args[2]).invoke(handle.invokeWithArguments(args));
      } catch (Error e) {
        throw e;
      } catch (Throwable t) {
        throw new BootstrapMethodError(t);
      }
    }

    /**
     * Turns a reflective failure into the matching LinkageError, reusing a LinkageError cause when
     * there is one. Later instanceof checks override the IncompatibleClassChangeError default.
     */
    static LinkageError link(ReflectiveOperationException cause) {
      if (cause.getCause() instanceof LinkageError) {
        return (LinkageError) cause.getCause();
      }
      LinkageError e = new IncompatibleClassChangeError(cause.getMessage());
      if (cause instanceof IllegalAccessException) {
        e = new IllegalAccessError(cause.getMessage());
      }
      if (cause instanceof NoSuchMethodException) {
        e = new NoSuchMethodError(cause.getMessage());
      }
      if (cause instanceof NoSuchFieldException) {
        e = new NoSuchFieldError(cause.getMessage());
      }
      e.initCause(cause.getCause() == null ? cause : cause.getCause());
      return e;
    }

    /**
     * Same unchecked rethrow as the outer class's rethrow, used for link-time failures.
     */
    static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
      throw (T) t;
    }
  }

}
