/*
 * Draws an entity typed as Horse together with the item it holds, and a floating name label for
 * that item. renderEntity moves to the centre of the entity's block and draws one of two resolved
 * models, picked by whether the held item is Items.filledMap. It then calls renderLabel to draw
 * the item or map on the model's face, and drawNameTag to draw the item's display name. The two
 * model keys and the map texture id are built from a static string table, which DES/CBC decrypts
 * when the class loads. Linked call sites then fetch and cache single entries, so that static
 * setup must finish before any instance is built.
 */
package app.strings;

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

import org.lwjgl.opengl.GL11;

public class NameTagRenderer extends Renderer2
{
    /**
     * Captured once per renderer from GameClient.getInstance() and used for the block renderer,
     * texture manager, texture map and map renderer.
     */
    private final GameClient gameContext = GameClient.getInstance();

    /**
     * Model key used whenever the held item is not Items.filledMap.
     */
    private final Response plainKey;
    /**
     * Model key used only when the held item is Items.filledMap.
     */
    private final Response sneakKey;
    /**
     * Item pipeline, asked whether a stack has a 3D model and then used to draw that stack.
     */
    private LayerPipeline visibility;

    /**
     * Texture bound before a ChunkDecorator item is drawn as a map; assigned at the end of the
     * static block, once the string table exists.
     */
    private static final ResourceIdentifier nameTagModel;

    public NameTagRenderer(EntityRenderManager manager, LayerPipeline itemRenderer)
    {
        super(manager);
        // Derives the per-call key that the four string accessors below mix into their own key
        // arguments, so every lookup depends on cipherSeed.
        long k = cipherSeed ^ (0x9f5909bfa230bc0L ^ 0x9f5de77770c4c15L);

        // Each Response is built from two strings decoded lazily through their own call-site cell,
        // 2 and 3 here.
        this.plainKey = new Response(plainKeyFirstString(1458978331 ^ 1458977038, 0x79043e32e9d5b0d0L ^ 0x3d643692d296dda6L ^ k), plainKeySecondString(1730200035 ^ 1730198229, 0xc4198030873040d6L ^ 0x841b94163ea65186L ^ k));
        // Same pattern for the second model key, using call-site cells 4 and 5.
        this.sneakKey = new Response(sneakKeyFirstString(-1542345398 ^ -1542354095, 0x90be57e5eadf9afL ^ 0x161ce7858579b5d4L ^ k), sneakKeySecondString(1076251642 ^ 1076252235, 0xc29daf442e676553L ^ 0xe1ec0297d4c18a83L ^ k));

        visibility = itemRenderer;
    }

    public void renderEntity(Horse horse, double x, double y, double z, float entityYaw, float partialTicks)
    {
        // The outer matrix wraps both the model and the held item, so the block-centre translation
        // and yaw rotation apply to both.
        GlStateManager.pushMatrix();
        BlockPos blockpos1 = horse.getPosition();
        // Moves the origin from the entity's exact position to the centre of its block. For
        // example, with posX 10.3 in block 10, the X term is 10 - 10.3 + x + 0.5 = x + 0.2.
        GlStateManager.translate(
            blockpos1.getX() - horse.posX + x + 0.5D,
            blockpos1.getY() - horse.posY + y + 0.5D,
            blockpos1.getZ() - horse.posZ + z + 0.5D
        );
        // Turns the model to face opposite the entity's yaw around the vertical axis.
        GlStateManager.rotate(180.0F - horse.yaw, 0.0F, 1.0F, 0.0F);

        // Binds the shared root texture that the resolved model is drawn with.
        renderManager.handlerRegistry.bindTexture(TileMap2.rootKey);
        EventDispatcher dispatcher = gameContext.getBlockRenderer();
        ResolverProvider models = dispatcher.getStore().getModelManager();

        Resolver2 imodel;

        // Checks for null before calling getItem, so an empty hand falls back to the plain model.
        if(horse.getHeldItem() != null && horse.getHeldItem().getItem() == Items.filledMap)
        {
            imodel = models.resolve(this.sneakKey);
        }
        else
        {
            imodel = models.resolve(this.plainKey);
        }

        // The inner push and pop keep the -0.5 offset off the held-item drawing that follows.
        GlStateManager.pushMatrix();
        GlStateManager.translate(-0.5F, -0.5F, -0.5F);
        dispatcher.getModelRenderer().renderModel((imodel), 1.0F, 1.0F, 1.0F, 1.0F);
        GlStateManager.popMatrix();

        // Moves forward along the model's local Z, after the model matrix was popped, so the item
        // is drawn in front of the model face.
        GlStateManager.translate(0.0F, 0.0F, 0.4375F);
        this.renderLabel(horse);
        GlStateManager.popMatrix();

        // Called after the outer popMatrix, so the label is placed from the raw render offsets,
        // shifted by the entity type's offsets scaled by 0.3 and lowered by 0.25.
        this.drawNameTag(horse, x + horse.type.getOffsetX() * 0.3F, y - 0.25D, z + horse.type.getOffsetZ() * 0.3F);
    }

    /**
     * Always returns null, so getModel also returns null for every entity.
     */
    protected ResourceIdentifier createModel(Horse horseEntityIn)
    {
        return null;
    }

    /**
     * Draws the held item's display name above the entity, using the same order as the shown early
     * returns.
     */
    protected void drawNameTag(Horse scEntityZombie, double x, double y, double z)
    {
        // Nothing is drawn when the GUI is hidden, when the hand is empty, when the item has no
        // display name, or when the entity is not renderManager.pointedEntity.
        if (!GameClient.isGuiEnabled())
        {
            return;
        }
        if (scEntityZombie.getHeldItem() == null)
        {
            return;
        }
        if (!scEntityZombie.getHeldItem().hasDisplayName())
        {
            return;
        }
        if (renderManager.pointedEntity != scEntityZombie)
        {
            return;
        }

        float f = 1.6F;
        // Label scale is 1.6 / 60, about 0.0267 world units per font pixel.
        float f1 = (float)0.016666668F * f;
        double d3 = scEntityZombie.getDistanceSq(renderManager.livingPlayer);
        // The visible range is compared squared to avoid a square root. A sneaking entity shows
        // the label only within 32 blocks (1024 squared); otherwise the limit is 64 blocks (4096
        // squared).
        float f2 = scEntityZombie.isSneaking() ? 32.0F : 64.0F;

        if (d3 < (double)(f2 * f2))
        {
            String s = scEntityZombie.getHeldItem().getDisplayName();

            // The sneaking case draws its own label with a dark backing quad. The other case
            // passes the string to the inherited renderLabel with range 64.
            if (scEntityZombie.isSneaking())
            {
                FontRenderer fontrenderer = this.getFontRenderer();

                GlStateManager.pushMatrix();
                // Places the label 0.5 above the entity's height at the adjusted position.
                GlStateManager.translate((float)x + 0.0F, (float)y + scEntityZombie.height + 0.5F, (float)z);
                GL11.glNormal3f(0.0F, 1.0F, 0.0F);
                // Rotating by the negative view yaw, then the view pitch, turns the label to face
                // the camera.
                GlStateManager.rotate(-renderManager.playerViewYaw, 0.0F, 1.0F, 0.0F);
                GlStateManager.rotate(renderManager.playerViewPitch, 1.0F, 0.0F, 0.0F);
                // The negative X and Y scale flip the font's downward Y axis and mirrored X, so
                // the text reads upright.
                GlStateManager.scale(-f1, -f1, f1);
                GlStateManager.disableLighting();
                // Dividing by f1 cancels the scale just applied, so this lifts the label by 0.25
                // world units.
                GlStateManager.translate(0.0F, 0.25F / f1, 0.0F);
                // Depth writes are off while the translucent quad is drawn, and back on before the
                // text. The quad then does not hide the text drawn in the same plane.
                GlStateManager.depthMask(false);
                GlStateManager.enableBlend();
                // 770 and 771 are GL_SRC_ALPHA and GL_ONE_MINUS_SRC_ALPHA, which give ordinary
                // alpha blending for the 0.25 alpha quad.
                GlStateManager.blendFunc(770, 771);
                Tessellator tessellator = Tessellator.getInstance();
                BufferBuilder worldrenderer = tessellator.getBuffer();
                GlStateManager.disableTexture2D();
                worldrenderer.beginDefault();
                // Half the text width sets the quad's horizontal extent. A 40-pixel string gives i
                // = 20 and a quad from -21 to 21, one pixel of margin each side, and from -1 to 8
                // vertically.
                int i = fontrenderer.getStringWidth(s) / 2;
                worldrenderer.color(0.0F, 0.0F, 0.0F, 0.25F);
                worldrenderer.addVertex(-i - 1, -1.0D, 0.0D);
                worldrenderer.addVertex(-i - 1, 8.0D, 0.0D);
                worldrenderer.addVertex(i + 1, 8.0D, 0.0D);
                worldrenderer.addVertex(i + 1, -1.0D, 0.0D);
                tessellator.draw();
                GlStateManager.enableTexture2D();
                GlStateManager.depthMask(true);
                // Text starts at minus half its width, so it is centred on the quad.
                fontrenderer.drawString(s, -fontrenderer.getStringWidth(s) / 2, 0.0F, 553648127);
                // Restores lighting, blending and colour so later draws do not inherit the label
                // state.
                GlStateManager.enableLighting();
                GlStateManager.disableBlend();
                GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);
                GlStateManager.popMatrix();
            }
            else
            {
                this.renderLabel(scEntityZombie, s, x, y, z, 64);
            }
        }
    }

    /**
     * Draws the held item, or a map for ChunkDecorator items, on the model face, after the caller
     * has moved the origin in front of it.
     */
    private void renderLabel(Horse horse)
    {
        // Never changes, so renderMap below always receives true.
        boolean hasMapInFrame = true;
        ItemStack itemstack = horse.getHeldItem();

        if (itemstack != null)
        {
            // Wraps the stack in a Creeper built from the entity's world. Its count is set to 1
            // and its rotation to 0 before the wrapper's stack is drawn.
            Creeper entityitem = new Creeper(horse.world, 0.0D, 0.0D, 0.0D, itemstack);
            Item item = entityitem.getStack().getItem();
            entityitem.getStack().count = 1;
            entityitem.rotation = 0.0F;

            GlStateManager.pushMatrix();

            GlStateManager.disableLighting();

            // The selected slot turns the item in steps of 45 degrees around Z. For ChunkDecorator
            // items, i % 4 * 2 keeps only right angles: slot 3 gives 6, or 270 degrees, while
            // another item in slot 3 turns 135 degrees.
            int i = horse.getSelectedSlot();

            if (item instanceof ChunkDecorator)
            {
                i = i % 4 * 2;
            }

            GlStateManager.rotate((float)i * 360.0F / 8.0F, 0.0F, 0.0F, 1.0F);

            // a true result means the hook took over rendering
            if (!Dispatcher.callBoolean(Dispatcher.renderItemHook, new Object[] {horse, this}))
            {
                // Reached only when the hook returns false.
                if (item instanceof ChunkDecorator)
                {
                    // Turned 180 degrees around Z and scaled by 1/128, so the map's 128 units fit
                    // into one block unit. The -64 offset centres the map on the origin, and the
                    // -1 Z step moves it toward the viewer.
                    renderManager.handlerRegistry.bindTexture(nameTagModel);
                    GlStateManager.rotate(180.0F, 0.0F, 0.0F, 1.0F);
                    float f = 0.0078125F;
                    GlStateManager.scale(f, f, f);
                    GlStateManager.translate(-64.0F, -64.0F, 0.0F);
                    MapState mapdata = Items.filledMap.getChunkData(entityitem.getStack(), horse.world);
                    GlStateManager.translate(0.0F, 0.0F, -1.0F);

                    // When no map data is found, only the bound texture state remains and nothing
                    // is drawn.
                    if (mapdata != null)
                    {
                        gameContext.entityRenderer.getMapRenderer().renderMap(mapdata, hasMapInFrame);
                    }
                }
                else
                {
                    TileLayer tileentityskull = null;

                    // Compass items get their sprite aimed from this entity's position and facing
                    // before the stack is drawn.
                    if (item == Items.compass)
                    {
                        tileentityskull = gameContext.getTextureMap().resolveName(SpinAimed.lastLabel);

                        // In shader mode the root texture is bound through
                        // Camera.bindTextureForUpdate; otherwise it goes straight through the
                        // texture manager.
                        if (Config.isShaderMode())
                        {
                            Camera.bindTextureForUpdate(gameContext.getTextureManager(), TileMap2.rootKey);
                        }
                        else
                        {
                            gameContext.getTextureManager().bindTexture(TileMap2.rootKey);
                        }

                        // Any sprite that is not a SpinAimed is dropped to null, so the tick after
                        // drawing is skipped.
                        if (tileentityskull instanceof SpinAimed)
                        {
                            SpinAimed prop = (SpinAimed)tileentityskull;
                            // clear the angle and its delta for this update, then restore them
                            double rot = prop.angle;
                            double speed = prop.angularVelocity;
                            // Zeroing first makes applyAim start from a fixed state. The saved
                            // values are restored afterwards, so the shared sprite keeps its state
                            // for other users. The heading is 180 plus 90 per horizontal index,
                            // wrapped: index 1 gives 270, which wraps to -90.
                            prop.angle = 0d;
                            prop.angularVelocity = 0d;
                            prop.applyAim(horse.world, horse.posX, horse.posZ, MathHelper.wrapDegrees(180 + horse.type.getHorizontalIndex() * 90), false, true);
                            prop.angle = rot;
                            prop.angularVelocity = speed;
                        }
                        else
                        {
                            tileentityskull = null;
                        }
                    }

                    // Non-map items are drawn at half size.
                    float f1 = 0.5F;
                    GlStateManager.scale(f1, f1, f1);

                    // Flat items and PlayerHeadItem stacks are turned 180 degrees around Y; 3D
                    // models keep their facing.
                    if (!visibility.isModel3D(entityitem.getStack()) || item instanceof PlayerHeadItem)
                    {
                        GlStateManager.rotate(180.0F, 0.0F, 1.0F, 0.0F);
                    }

                    // pushAttrib and popAttrib bracket the lighting switch and the item draw, so
                    // the GL attributes changed there do not leak out.
                    GlStateManager.pushAttrib();
                    Lighting.enableItemLighting();
                    visibility.renderItem(entityitem.getStack());
                    Lighting.disableItemLighting();
                    GlStateManager.popAttrib();

                    // Only animated sprites, with at least one frame, are advanced after drawing.
                    if (tileentityskull != null && tileentityskull.frameCount() > 0)
                    {
                        tileentityskull.tick();
                    }
                }
            }

            // Lighting is re-enabled here because it was turned off before the rotation on every
            // path, including the hook path.
            GlStateManager.enableLighting();
            GlStateManager.popMatrix();
        }

        // Runs even when the hand is empty, so shader mode always clears Camera.renderedItem after
        // this call.
        if (Config.isShaderMode())
        {
            Camera.renderedItem = null;
        }
    }

    @Override
    public void renderName(Entity2 scEntityFakePlayer, double d, double d1, double d2)
    {
        // The cast throws ClassCastException for any entity that is not a Horse; the same holds
        // for the two overrides below.
        this.drawNameTag((Horse) scEntityFakePlayer, d, d1, d2);
    }

    @Override
    protected ResourceIdentifier getModel(Entity2 horseEntity)
    {
        return this.createModel((Horse) horseEntity);
    }

    @Override
    public void render(Entity2 horseEntity, double x, double y, double z, float entityYaw, float partialTicks)
    {
        this.renderEntity((Horse) horseEntity, x, y, z, entityYaw, partialTicks);
    }

    /**
     * Seed mixed into every key this class derives. It is declared above the static block, so it
     * is set before that block runs.
     */
    private static final long cipherSeed = Bootstrap3.forClass(0x24350cf4ee16cb6aL ^ 0x3803cd270c9b1803L, 0x53a235c15b53d756L ^ 0xa05e17b139dba4b4L, MethodHandles.lookup().lookupClass()).derive(0x917f95eb7d3d73eL ^ 0x917ace50d2bbd43L);

    /**
     * Seven cells, each filled once: 0 for the texture-id string, 1 and 6 for bootstrap handles,
     * and 2 to 5 for the model-key strings.
     */
    private static final AtomicReferenceArray<CallSiteLinkage> linkage = new AtomicReferenceArray<>(7);

    /**
     * Maps a thread id to that thread's Cipher, SecretKeyFactory and zero IV, so decodeString
     * never shares one stateful Cipher between threads.
     */
    private static final Map cacheByThread;

    /**
     * Lazily filled plain strings, indexed by the same slot as encodedStrings.
     */
    private static final String[] decodedStrings;

    /**
     * Ciphertext per slot, kept as ISO-8859-1 strings so each char maps back to one byte.
     */
    private static final String[] encodedStrings;

    // Decrypts the packed string table, then builds the texture location from it.
    static
    {
      try
      {
        // cacheByThread, both arrays and the cipher must be ready before nameTagModel is built on
        // the last step, because that call goes through decodeString.
        long k = cipherSeed ^ (0x619665af1aae6dcbL ^ 0x6196527267a7bee0L);
        cacheByThread = new HashMap<>(13);
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        // 2 is Cipher.DECRYPT_MODE.
        int mode = 2;
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        // Spreads the long big-endian over eight bytes. Shifting left by i*8 and then right by 56
        // isolates byte i from the top, so 0x0102030405060708 becomes 01 02 03 04 05 06 07 08.
        byte[] keyBytes = new byte[8];
        keyBytes[0] = (byte) (k >>> 56);
        for (int i = 1; i < 8; i++)
        {
          keyBytes[i] = (byte) (k << i * 8 >>> 56);
        }
        cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));

        String[] strings = new String[5];
        int count = 0;
        String packed = "";
        int length = "".length();
        // The first chunk of each packed segment has a fixed length: 56 for the first segment and
        // 16 for the second. Later chunks take their length from the char just before them.
        int chunkLength = 56;
        int pos = -1;
        boolean lastBlock = false;
        while (true)
        {
          // pos starts at -1, so this step lands on the first data char. Later it steps past the
          // length char read at the loop's end.
          pos++;
          String chunk = packed.substring(pos, pos + chunkLength);
          // Each decrypted chunk fills the next slot of the five-slot table.
          strings[count++] = decodeBytes(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
          if ((pos += chunkLength) < length)
          {
            // each further chunk is prefixed by its length
            chunkLength = packed.charAt(pos);
            continue;
          }
          // When the first segment ends, the loop loads the second segment and goes round once
          // more. When the second segment ends, it stops.
          if (lastBlock)
          {
            break;
          }
          packed = "";
          length = "".length();
          chunkLength = 16;
          pos = -1;
          lastBlock = true;
        }
        encodedStrings = strings;
        decodedStrings = new String[5];
        // The texture id is decoded through call-site cell 0 with a key derived from cipherSeed.
        nameTagModel = new ResourceIdentifier(nameTagModelString(-1859785348 ^ -1859782243, 0x7fc7eb16a8c77a56L ^ 0x309d74c65b43102bL ^ k));
      }
      catch (Throwable thrown)
      {
        // rethrow passes any failure on unchanged, checked or not, so loading the class fails with
        // the original exception.
        throw rethrow(thrown);
      }
    }

  // Decodes bytes written in a UTF-8 like one, two or three byte form.
  private static String decodeBytes(byte[] bytes)
  {
    // Bytes below 192 map straight to a char, 192 to 223 begin a two-byte form, and higher values
    // begin a three-byte form. For example C3 A9 gives (3 << 6) | 0x29 = 0xE9.
    int count = 0;
    int length = bytes.length;
    char[] chars = new char[length];
    for (int pos = 0; pos < length; pos++)
    {
      int value = 0xFF & bytes[pos];
      if (value < 192)
      {
        chars[count++] = (char) value;
      }
      else if (value < 224)
      {
        char high = (char) ((char) (value & 0x1F) << 6);
        pos++;
        chars[count++] = (char) (high | (char) (bytes[pos] & 0x3F));
      }
      else if (pos < length - 2)
      {
        char high = (char) ((char) (value & 0x0F) << 12);
        pos++;
        char middle = (char) (high | (char) (bytes[pos] & 0x3F) << 6);
        pos++;
        chars[count++] = (char) (middle | (char) (bytes[pos] & 0x3F));
      }
    }
    // count can be lower than the byte length, since multi-byte forms write one char, so only the
    // filled part is used.
    return new String(chars, 0, count);
  }

  private static String decodeString(int index, long key)
  {
    try
    {
      // The slot comes from the index, the low 15 bits of the key and a fixed mask, so the same
      // pair always reaches the same cached entry.
      int slot = index ^ (int) (key & 0x7FFFL) ^ (-1197149785 ^ -1197178000);
      if (decodedStrings[slot] == null)
      {
        Object[] cipherParts;
        try
        {
          Long threadId = Thread.currentThread().getId();
          cipherParts = (Object[]) cacheByThread.get(threadId);
          if (cipherParts == null)
          {
            cipherParts = new Object[3];
            cipherParts[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipherParts[1] = SecretKeyFactory.getInstance("DES");
            cipherParts[2] = new IvParameterSpec(new byte[8]);
            cacheByThread.put(threadId, cipherParts);
          }
        }
        catch (Exception exception)
        {
          throw new RuntimeException("", exception);
        }
        // The key bytes are built the same big-endian way as in the static block, but from the
        // caller's key.
        byte[] keyBytes = new byte[8];
        keyBytes[0] = (byte) (key >>> 56);
        for (int j = 1; j < 8; j++)
        {
          keyBytes[j] = (byte) (key << j * 8 >>> 56);
        }
        DESKeySpec keySpec = new DESKeySpec(keyBytes);
        SecretKey secretKey = ((SecretKeyFactory) cipherParts[1]).generateSecret(keySpec);
        ((Cipher) cipherParts[0]).init(2, secretKey, (IvParameterSpec) cipherParts[2]);
        byte[] encoded = encodedStrings[slot].getBytes("ISO-8859-1");
        // Each slot is decrypted at most once per successful fill; later calls return the cached
        // string.
        decodedStrings[slot] = decodeBytes(((Cipher) cipherParts[0]).doFinal(encoded));
      }
      return decodedStrings[slot];
    }
    catch (Throwable thrown)
    {
      throw rethrow(thrown);
    }
  }

  /**
   * Decodes on the first call, then points the call site at a constant handle. Dropping the int
   * and long parameters keeps the site's type while skipping any further decoding.
   */
  private static Object bootstrapString(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments)
  {
    String decoded = decodeString(((Integer) arguments[0]).intValue(), ((Long) arguments[1]).longValue());
    MethodHandle handle = MethodHandles.constant(String.class, decoded);
    handle = MethodHandles.dropArguments(handle, 0, new Class<?>[] { int.class, long.class });
    site.setTarget(handle);
    return decoded;
  }

  private static PayloadException unwrapException(PayloadException exception)
  {
    return exception;
  }

  /**
   * The unchecked cast to T is erased, so any Throwable, including checked ones, is thrown as is.
   * The RuntimeException return type only lets callers write throw rethrow(x).
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    throw (T) thrown;
  }

  // Keeps each resolved call site, or the error met while resolving it.
  private static final class CallSiteLinkage
  {
    /**
     * Set when resolution failed; it is rethrown by get on every later call.
     */
    final LinkageError error;
    final Object value;

    CallSiteLinkage(Object value, LinkageError error)
    {
      this.value = value;
      this.error = error;
    }

    /**
     * compareAndSet keeps only the first stored result, and reading the cell back means racing
     * threads all use that same result.
     */
    static CallSiteLinkage keep(int cell, Object value, LinkageError error)
    {
      linkage.compareAndSet(cell, null, new CallSiteLinkage(value, error));
      return linkage.get(cell);
    }

    Object get()
    {
      if (this.error != null)
      {
        throw this.error;
      }
      return this.value;
    }

    /**
     * Runs a bootstrap handle and checks that it returned a CallSite whose target type equals
     * arguments[2]. Errors pass through unchanged; other throwables are wrapped in
     * BootstrapMethodError.
     */
    static Object site(MethodHandle bootstrap, Object... arguments)
    {
      try
      {
        Object made = bootstrap.invokeWithArguments(arguments);
        if (!(made instanceof CallSite))
        {
          throw new ClassCastException();
        }
        if (!((CallSite) made).getTarget().type().equals(arguments[2]))
        {
          throw new WrongMethodTypeException();
        }
        return made;
      }
      catch (Error error)
      {
        throw error;
      }
      catch (Throwable thrown)
      {
        throw new BootstrapMethodError(thrown);
      }
    }

    /**
     * Requires a bootstrap whose first of at least two parameters is a Lookup. It passes the
     * result through an identity handle of class arguments[2], so a value of the wrong class fails
     * the cast.
     */
    static Object constant(MethodHandle bootstrap, Object... arguments)
    {
      try
      {
        if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
        {
          throw new BootstrapMethodError();
        }
        return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
      }
      catch (Error error)
      {
        throw error;
      }
      catch (Throwable thrown)
      {
        throw new BootstrapMethodError(thrown);
      }
    }

    /**
     * Reuses a LinkageError cause as is. Otherwise it maps the reflective failure to the matching
     * error: IllegalAccessError, NoSuchMethodError, NoSuchFieldError, or
     * IncompatibleClassChangeError for any other kind.
     */
    static LinkageError failure(ReflectiveOperationException thrown)
    {
      if (thrown.getCause() instanceof LinkageError)
      {
        return (LinkageError) thrown.getCause();
      }
      LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
      if (thrown instanceof IllegalAccessException)
      {
        error = new IllegalAccessError(thrown.getMessage());
      }
      if (thrown instanceof NoSuchMethodException)
      {
        error = new NoSuchMethodError(thrown.getMessage());
      }
      if (thrown instanceof NoSuchFieldException)
      {
        error = new NoSuchFieldError(thrown.getMessage());
      }
      // The new error's cause is the original cause if there is one, or else the exception itself.
      error.initCause(thrown.getCause() != null ? thrown.getCause() : thrown);
      return error;
    }

    /**
     * Same unchecked rethrow as rethrow, used by the string accessors to pass on whatever
     * invokeExact throws.
     */
    static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T
    {
      throw (T) thrown;
    }
  }

  /**
   * Its parameter types match bootstrapType0. The new site starts by collecting its call arguments
   * into an Object[] and invoking the bootstrapHandle1 handle, with lookup, site and name placed
   * in front. That handle has bootstrapType2's shape, the same as bootstrapString.
   */
  private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type)
  {
    MutableCallSite site = new MutableCallSite(type);
    try
    {
      MethodHandle handle = bootstrapHandle1().asCollector(Object[].class, type.parameterCount());
      Object[] leading = new Object[3];
      leading[0] = lookup;
      leading[1] = site;
      leading[2] = name;
      // explicitCastArguments adapts the collector's Object-based type back to the site's declared
      // type, which setTarget requires.
      site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, leading), type));
    }
    catch (Exception exception)
    {
      throw new RuntimeException("" + "" + name + "" + type.toString(), exception);
    }
    return site;
  }

  private static MethodHandle bootstrapHandle0()
  {
    // Looked up once and kept in cell 1; a failed lookup is kept too and rethrown on each call.
    CallSiteLinkage linked = linkage.get(1);
    if (linked == null)
    {
      try
      {
        linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(NameTagRenderer.class, "", bootstrapType0()), null);
      }
      catch (ReflectiveOperationException error)
      {
        linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
      }
      catch (LinkageError error)
      {
        linked = CallSiteLinkage.keep(1, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static MethodType bootstrapType0()
  {
    // (Lookup, String, MethodType) returning CallSite, the signature of bootstrap.
    return MethodType.methodType(CallSite.class, new Class<?>[] { MethodHandles.Lookup.class, String.class, MethodType.class });
  }

  private static MethodHandle bootstrapHandle1()
  {
    // Same caching as bootstrapHandle0, kept in cell 6.
    CallSiteLinkage linked = linkage.get(6);
    if (linked == null)
    {
      try
      {
        linked = CallSiteLinkage.keep(6, MethodHandles.lookup().findStatic(NameTagRenderer.class, "", bootstrapType2()), null);
      }
      catch (ReflectiveOperationException error)
      {
        linked = CallSiteLinkage.keep(6, null, CallSiteLinkage.failure(error));
      }
      catch (LinkageError error)
      {
        linked = CallSiteLinkage.keep(6, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static MethodType bootstrapType2()
  {
    // (Lookup, MutableCallSite, String, Object[]) returning Object, the signature of
    // bootstrapString.
    return MethodType.methodType(Object.class, new Class<?>[] { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class });
  }

  private static MethodType decodeType1()
  {
    // (int, long) returning String, the type every string call site must have for invokeExact
    // below.
    return MethodType.methodType(String.class, new Class<?>[] { int.class, long.class });
  }

  private static String nameTagModelString(int index, long key)
  {
    // Builds this string's call site on first use and keeps it, or its LinkageError, in cell 0.
    // Later calls reuse the site, whose target may already be a constant.
    CallSiteLinkage linked = linkage.get(0);
    if (linked == null)
    {
      try
      {
        linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", decodeType1()), null);
      }
      catch (LinkageError error)
      {
        linked = CallSiteLinkage.keep(0, null, error);
      }
    }
    try
    {
      // invokeExact needs the exact (int, long)String type, which the primitive arguments and the
      // String cast supply.
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
    }
    catch (Throwable thrown)
    {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  private static String plainKeyFirstString(int index, long key)
  {
    // Same lazy call-site pattern as nameTagModelString, kept in cell 2.
    CallSiteLinkage linked = linkage.get(2);
    if (linked == null)
    {
      try
      {
        linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", decodeType1()), null);
      }
      catch (LinkageError error)
      {
        linked = CallSiteLinkage.keep(2, null, error);
      }
    }
    try
    {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
    }
    catch (Throwable thrown)
    {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  private static String plainKeySecondString(int index, long key)
  {
    // Same pattern, kept in cell 3.
    CallSiteLinkage linked = linkage.get(3);
    if (linked == null)
    {
      try
      {
        linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", decodeType1()), null);
      }
      catch (LinkageError error)
      {
        linked = CallSiteLinkage.keep(3, null, error);
      }
    }
    try
    {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
    }
    catch (Throwable thrown)
    {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  private static String sneakKeyFirstString(int index, long key)
  {
    // Same pattern, kept in cell 4.
    CallSiteLinkage linked = linkage.get(4);
    if (linked == null)
    {
      try
      {
        linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", decodeType1()), null);
      }
      catch (LinkageError error)
      {
        linked = CallSiteLinkage.keep(4, null, error);
      }
    }
    try
    {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
    }
    catch (Throwable thrown)
    {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  private static String sneakKeySecondString(int index, long key)
  {
    // Same pattern, kept in cell 5.
    CallSiteLinkage linked = linkage.get(5);
    if (linked == null)
    {
      try
      {
        linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", decodeType1()), null);
      }
      catch (LinkageError error)
      {
        linked = CallSiteLinkage.keep(5, null, error);
      }
    }
    try
    {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
    }
    catch (Throwable thrown)
    {
      throw CallSiteLinkage.pass(thrown);
    }
  }
}
