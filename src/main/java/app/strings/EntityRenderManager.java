/*
 * Keeps the renderer registry and per-frame camera state used to draw entities, and sends each
 * entity to its renderer. The constructor fills a class-to-renderer map and a
 * name-to-player-renderer map; findEntityRendererForClass walks up the superclass chain and caches
 * what it finds, and getEntityRenderer routes players separately. setupRenderState must run before
 * drawing a frame so the view angles and viewer position are interpolated, and setRenderPosition
 * supplies the origin that renderEntityInterpolated subtracts before doRenderEntity draws.
 * Failures while drawing become crash reports whose titles and detail keys are decrypted on first
 * use through call sites that are then bound to constants.
 */
package app.strings;

import com.google.common.collect.Maps;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Nothing here synchronizes access: lookups in findEntityRendererForClass write into the renderer
 * map, and the camera values are plain public fields, so concurrent frames would share and
 * overwrite them.
 */
public class EntityRenderManager {
    /**
     * Interpolated observer Z from setupRenderState; with viewerPosX and viewerPosY it is the
     * camera point that distanceSqToCamera measures from.
     */
    public double viewerPosZ;
    /**
     * Set through setRenderHitboxes. doRenderEntity hands it to renderers implementing
     * BoundingBoxAware and, while it is true, skips the shadow-and-fire pass.
     */
    private boolean renderOutlines;
    public double viewerPosX;
    /**
     * Returned by getEntityRenderer for players unless the small-arms case applies; also stored in
     * skinMap under the first skin key.
     */
    private TileEntityRenderer defaultPlayerRenderer;
    /**
     * Built with the extra true constructor argument and stored under the second skin key;
     * getEntityRenderer checks it for null, so players fall back to defaultPlayerRenderer before
     * the constructor assigns it.
     */
    private TileEntityRenderer smallArmsPlayerRenderer;
    /**
     * Only stored and returned by this class; the constructor starts it at true.
     */
    private boolean renderShadows;
    /**
     * Lazily filled plaintext cache parallel to encryptedStrings; decrypt treats a null slot as
     * not yet decrypted and fills it on first use.
     */
    private static final String[] decryptedStrings;
    private static boolean assertionsDisabled;
    /**
     * Degrees. setupRenderState interpolates it from the observer, derives it from a bed direction
     * as horizontal index times 90 plus 180, or leaves it as it was; third-person view 2 then adds
     * 180 without wrapping.
     */
    public float playerViewYaw;
    /**
     * Gate for drawing: while it is null, doRenderEntity draws nothing and returns true, and
     * renderShadow returns early.
     */
    public HandlerRegistry handlerRegistry;
    /**
     * Entries left after the static block's outer decryption; each is still ciphertext that
     * decrypt opens with a key that depends on the call site.
     */
    private static final String[] encryptedStrings;
    public Entity2 pointedEntity;
    /**
     * Maps a thread id to an array holding a Cipher, a SecretKeyFactory and an IvParameterSpec,
     * built once per thread by decrypt because a Cipher carries state between init and doFinal.
     */
    private static final Map cipherCache;
    public GameSettings options;
    public Entity2 livingPlayer;
    private boolean debugBoundingBox;
    private FontRenderer fontRenderer;
    /**
     * Handed to several renderers during construction and exposed by getItemRenderer.
     */
    private final LayerPipeline itemRenderer;
    /**
     * Class to renderer. Besides the constructor's entries it gains an entry, possibly null, for
     * each subclass that findEntityRendererForClass resolves by walking up.
     */
    private Map entityRenderMap;
    /**
     * With renderPosX and renderPosZ, the origin subtracted from interpolated world positions in
     * renderEntityInterpolated and renderShadow; set by setRenderPosition.
     */
    public double renderPosY;
    public double renderPosX;
    public float playerViewPitch;
    /**
     * Name to player renderer; filled in the constructor, passed to
     * ModelRenderer.registerRenderers and exposed read-only by getRenderersByName.
     */
    private Map skinMap;
    public double viewerPosY;
    public double renderPosZ;
    /**
     * World queried in setupRenderState for the block under a sleeping observer.
     */
    public World renderGlobal;
    /**
     * Class-wide key computed once at class initialization from Bootstrap3. Each method XORs it
     * with its own mask into a local key, and each string lookup XORs that local key with another
     * constant to form the key passed to decrypt, so changing any mask breaks every string that
     * depends on it.
     */
    private static final long stringKey = Bootstrap3.forClass(0xce3fdf770eb9899fL ^ 0xad1905624077c91eL,
            0x86c8c57580fd3e3aL ^ 0x227d01f0e13fb1b5L, MethodHandles.lookup().lookupClass())
            .derive(0x7326d0fde1bb894cL ^ 0x73268e93d4f2b7ffL);

    // Decrypts the string table once when the class is loaded.
    static {
        // Any exception during table setup is rethrown unchecked through sneakyThrow; leaving a
        // static initializer that way fails initialization of this class, so nothing in it can be
        // used without a readable table.
        try {
            cipherCache = new HashMap<>((int) ((long) 1525380957 ^ 1525380944));
            // The static table uses a key formed from stringKey and a fixed mask, separate from
            // the per-call keys that decrypt receives.
            long key = stringKey ^ (0xfe3ff34c8fb058eaL ^ 0xfe3fd6ffe4ec6815L);
            // Same DES/CBC/PKCS5Padding scheme that decrypt applies to the second layer.
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int cipherMode = (int) ((long) -77590072 ^ -77590070);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[(int) ((long) 880086995 ^ 880087003)];
            // Key bytes come from the long: the first by an unsigned right shift, each later one
            // by shifting left by index times a fixed step and then right again, so successive
            // bytes take successive parts of the long from the high end down.
            keyBytes[(int) ((long) -473131424 ^ -473131424)] = (byte) (int) (key >>> (int) ((long) 280569556 ^ 280569580));
            int keyIndex = (int) ((long) 1309396573 ^ 1309396572);
            while (keyIndex < (int) ((long) 1298103734 ^ 1298103742)) {
                keyBytes[keyIndex] = (byte) (int) (key << keyIndex * (int) ((long) -1508015104 ^ -1508015096)
                        >>> (int) ((long) -207603991 ^ -207604015));
                keyIndex++;
                if (assertionsDisabled) {
                    throw null;
                }
            }
            // A fresh fixed IV is used, so every chunk is decrypted under the same key and IV.
            cipher.init(cipherMode, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[(int) ((long) 39474791 ^ 39474799)]));
            String[] decoded = new String[(int) ((long) -1216201609 ^ -1216201605)];
            int decodedCount = (int) ((long) 2011046125 ^ 2011046125);
            // Packed table: each chunk after the first is preceded by one char holding its length,
            // and the first chunk's length is the starting chunkLength.
            String data = "";
            int length = ""
                    .length();
            int chunkLength = (int) ((long) 2078916323 ^ 2078916307);
            int offset = (int) ((long) -1279149306 ^ 1279149305);
            chunks: while (true) {
                // offset is advanced before each cut, which steps past the length char that
                // precedes every chunk after the first.
                offset++;
                String chunk = data.substring(offset, offset + chunkLength);
                // pass picks the switch arm: its initial value sends chunks of the first table to
                // the default arm, and 0 marks chunks of the second table.
                int pass = (int) ((long) 929325318 ^ -929325319);
                if (assertionsDisabled) {
                    throw null;
                }
                do {
                    // ISO-8859-1 maps each char from 0 to 255 to exactly one byte, so the string
                    // carries the raw ciphertext bytes; intern lets equal decoded values share one
                    // instance.
                    String value = decodeUtf8(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                    switch (pass) {
                        case 0:
                            // Second-table results continue in the same array after the first
                            // table's results.
                            decoded[decodedCount++] = value;
                            if ((offset += chunkLength) < length) {
                                chunkLength = data.charAt(offset);
                                if (assertionsDisabled) {
                                    throw null;
                                }
                                break;
                            }
                            // Once the second table ends, the decoded entries are published and a
                            // plaintext cache of its own size is allocated.
                            encryptedStrings = decoded;
                            decryptedStrings = new String[(int) ((long) 519843732 ^ 519843736)];
                            if (assertionsDisabled) {
                                throw null;
                            }
                            break chunks;
                        default:
                            // First-table result; if more chunks remain, the next length is read
                            // and continue chunks restarts with pass reset to its initial value.
                            decoded[decodedCount++] = value;
                            if ((offset += chunkLength) < length) {
                                chunkLength = data.charAt(offset);
                                if (assertionsDisabled) {
                                    throw null;
                                }
                                continue chunks;
                            }
                            // First table exhausted: switch to the second table with its own
                            // starting length and offset, then fall through to cut its first chunk
                            // with pass 0.
                            data = "";
                            length = ""
                                    .length();
                            chunkLength = (int) ((long) -28488049 ^ -28488033);
                            offset = (int) ((long) -985194432 ^ 985194431);
                            break;
                    }
                    offset++;
                    chunk = data.substring(offset, offset + chunkLength);
                    pass = (int) ((long) -1756874320 ^ -1756874320);
                } while (!assertionsDisabled);
                throw null;
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    public boolean getRenderShadows() {
        return this.renderShadows;
    }

    /**
     * Despite the parameter name this sets renderOutlines, which drives the outline flag and
     * shadow skipping in doRenderEntity; debug boxes are toggled separately by setDebugBox.
     */
    public void setRenderHitboxes(boolean renderHitboxes) {
        this.renderOutlines = renderHitboxes;
    }

    // Call site target: decrypts the string once and then binds it as a constant.
    private static Object resolveString(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
        // arguments holds the call's int id and long key, gathered by the collector that bootstrap
        // builds; decrypt additionally caches the plaintext per index.
        String value = decrypt(((Integer) arguments[0]).intValue(), ((Long) arguments[1]).longValue());
        MethodHandle handle = MethodHandles.constant(String.class, value);
        Class[] dropped = new Class[2];
        dropped[0] = int.class;
        dropped[1] = long.class;
        // From here on the site returns the constant and discards its int and long arguments, so
        // later calls through it skip decryption entirely.
        site.setTarget(MethodHandles.dropArguments(handle, 0, dropped));
        return value;
    }

    public FontRenderer getFontRenderer() {
        return this.fontRenderer;
    }

    public Renderer2 getEntityRenderer(Entity2 entity) {
        long key = stringKey ^ (0xe8808b4e1cf5d0b4L ^ 0xe8808e6aa14c8a12L);
        // Players never consult the class map; they are routed only by the skin check below.
        if (entity instanceof Player) {
            // a player without a skin of its own wears one of the two default skins; the second has small arms
            if (Codec.selectFor(entity.getUniqueID()) != Codec.getPrimary() && this.smallArmsPlayerRenderer != null) {
                return this.smallArmsPlayerRenderer;
            }
            return this.defaultPlayerRenderer;
        }
        // Every other entity resolves through the superclass walk, which returns null if the map
        // has no entry anywhere up to Entity2.
        return this.findEntityRendererForClass(entity.getClass());
    }

    public Map getEntityRenderMap() {
        return this.entityRenderMap;
    }

    public void setEntityRenderMap(Map renderMapIn) {
        // Replaces the whole map: later lookups and cache writes go to the new map, and the
        // constructor's entries are not carried over.
        this.entityRenderMap = renderMapIn;
    }

    /**
     * Coordinates are already relative to the render origin. Returns false only when the registry
     * is set but no renderer exists; with the registry null it returns true without drawing; any
     * failure is rethrown as a PayloadException carrying a crash report.
     */
    public boolean doRenderEntity(Entity2 entity, double x, double y, double z, float yaw, float partialTicks, boolean hideDebugBox) {
        // Local key for this method; the report strings below each XOR it with their own constant
        // before decryption.
        long key = stringKey ^ (0xaf42611b7698b564L ^ 0xaf42186c01fa5f60L);
        Renderer2 entityRenderer = null;
        // The outer catch also receives the PayloadExceptions thrown by the inner blocks, so a
        // failure in any pass ends in one report that adds entity and renderer details on top of
        // the inner report's throwable.
        try {
            entityRenderer = this.getEntityRenderer(entity);
            if (entityRenderer != null && this.handlerRegistry != null) {
                if (assertionsDisabled) {
                    throw null;
                }
                try {
                    // The outline flag is pushed before every draw because setRenderHitboxes can
                    // change it between frames.
                    if (entityRenderer instanceof BoundingBoxAware) {
                        ((BoundingBoxAware) entityRenderer).setRenderOutlines(this.renderOutlines);
                        if (assertionsDisabled) {
                            throw null;
                        }
                    }
                    entityRenderer.doRender(entity, x, y, z, yaw, partialTicks);
                } catch (Throwable t) {
                    // Each pass wraps its own failure with a distinct message, so the report shows
                    // whether drawing, shadow and fire, or the hitbox failed.
                    throw new PayloadException(ErrorReport.fromThrowable(t,
                            renderFailureMessage((int) ((long) 1394672816 ^ 1394701724),
                                    0xad5b3ae27f0517deL ^ 0xcb13a1de7411c8b2L ^ key)));
                }
                if (assertionsDisabled) {
                    throw null;
                }
                try {
                    // In outline mode the shadow-and-fire pass is skipped entirely.
                    if (!this.renderOutlines) {
                        entityRenderer.doRenderShadowAndFire(entity, x, y, z, yaw, partialTicks);
                    }
                } catch (Throwable t) {
                    throw new PayloadException(ErrorReport.fromThrowable(t,
                            shadowFailureMessage((int) ((long) 1851888112 ^ 1851897089),
                                    0xf2882c6674fd527cL ^ 0xb9201b0b27afd8ccL ^ key)));
                }
                if (assertionsDisabled) {
                    throw null;
                }
                // The hitbox needs debug boxes enabled, a visible entity and a caller that did not
                // ask to hide it.
                if (this.debugBoundingBox && !entity.isInvisible()) {
                    if (assertionsDisabled) {
                        throw null;
                    }
                    if (!hideDebugBox) {
                        if (assertionsDisabled) {
                            throw null;
                        }
                        try {
                            this.renderHitbox(entity, x, y, z, yaw, partialTicks);
                        } catch (Throwable t) {
                            throw new PayloadException(ErrorReport.fromThrowable(t,
                                    hitboxFailureMessage((int) ((long) -45672181 ^ -45654378),
                                            0xf86bc51a0c8addf8L ^ 0x808041daebb8b426L ^ key)));
                        }
                        if (assertionsDisabled) {
                            throw null;
                        }
                    }
                }
            } else if (this.handlerRegistry != null) {
                return false;
            }
        } catch (Throwable t) {
            // entityRenderer is still null here if getEntityRenderer itself threw, and the
            // renderer detail then records null.
            CrashReport report = ErrorReport.fromThrowable(t,
                    crashTitle((int) ((long) -451205257 ^ -451189710), 0x86b384c32899766bL ^ 0xd29e30af56a91b65L ^ key));
            // The entity fills its own category; the renderer category then lists renderer,
            // location, rotation and partial ticks.
            entity.describeTo(report.addCategory(
                    entityCategoryTitle((int) ((long) 869598420 ^ 869614190), 0x36a04f409826f0c9L ^ 0x612cbead97f51836L ^ key)));
            ReportCategory category = report.addCategory(rendererCategoryTitle((int) ((long) -1336943878 ^ -1336944995),
                    0xa328387554ec1fa6L ^ 0xfcea16d2b0c33d83L ^ key));
            category.addDetail(rendererDetailKey((int) ((long) 1707872128 ^ 1707892790), 0x6ba9c75f7966e788L ^ 0x1bd995482010a676L ^ key),
                    entityRenderer);
            category.addDetail(locationDetailKey((int) ((long) 316853612 ^ 316861704), 0x1fe79c9204ddaaf0L ^ 0x7e1dd8156d50a4d0L ^ key),
                    ReportCategory.formatCoordinates(x, y, z));
            category.addDetail(rotationDetailKey((int) ((long) 844201703 ^ 844179709), 0xada11cc60030ba9dL ^ 0x8bbdaa9a87ed42c1L ^ key),
                    Float.valueOf(yaw));
            category.addDetail(partialTicksDetailKey((int) ((long) 1718437819 ^ 1718428923), 0x2fc38613b2595e06L ^ 0x56e1ca20e35130fL ^ key),
                    Float.valueOf(partialTicks));
            // The finished report travels inside the PayloadException.
            throw new PayloadException(report);
        }
        return true;
    }

    public double distanceSqToCamera(double x, double y, double z) {
        // Squared distance from the camera point set by setupRenderState, without a square root,
        // so compare it against squared ranges: a camera at (0,0,0) and a point at (3,4,0) give
        // 25.
        double dx = x - this.viewerPosX;
        double dy = y - this.viewerPosY;
        double dz = z - this.viewerPosZ;
        return dx * dx + dy * dy + dz * dz;
    }

    // Bootstrap for the string call sites: links each site to resolveString.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        // The site starts with the requested type and receives a resolving target below.
        MutableCallSite site = new MutableCallSite(type);
        try {
            // The collector gathers the site's arguments into the Object[] that resolveString
            // takes last; for string sites these are the int id and the long key.
            MethodHandle handle = resolverHandle().asCollector(Object[].class, type.parameterCount());
            Object[] arguments = new Object[3];
            arguments[0] = lookup;
            arguments[1] = site;
            arguments[2] = name;
            // insertArguments binds lookup, site and name as resolveString's first three
            // parameters, and explicitCastArguments adapts its Object result to the site's return
            // type.
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, arguments), type));
        } catch (Exception e) {
            // The failure message carries the name and method type of the site being linked.
            throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("")
                    .append(type.toString()).toString(), e);
        }
        if (assertionsDisabled) {
            throw null;
        }
        return site;
    }

    public boolean shouldRender(Entity2 entity, Visitor3 camera, double camX, double camY, double camZ) {
        long key = stringKey ^ (0x4e9f6041116a858eL ^ 0x4e9f749c81d7c7a3L);
        Renderer2 entityRenderer = this.getEntityRenderer(entity);
        // Without a renderer the entity is culled; otherwise the renderer alone decides from the
        // camera and the camera position.
        if (entityRenderer == null || !entityRenderer.shouldRender(entity, camera, camX, camY, camZ)) {
            return false;
        }
        if (assertionsDisabled) {
            throw null;
        }
        if (assertionsDisabled) {
            throw null;
        }
        return true;
    }

    /**
     * Must run before a frame is drawn: it records world, font, observer, pointed entity and
     * options, then sets the view angles and the interpolated viewer position.
     */
    public void setupRenderState(World renderGlobal, FontRenderer font, Entity2 observer, Entity2 pointedEntity, GameSettings options, float partialTicks) {
        long key = stringKey ^ (0x518b3fb6b9683918L ^ 0x518b4d1137c7041fL);
        this.renderGlobal = renderGlobal;
        this.options = options;
        this.livingPlayer = observer;
        this.pointedEntity = pointedEntity;
        this.fontRenderer = font;
        // The labeled blocks choose one of three outcomes: a sleeping living observer in a
        // recognized bed takes its yaw from the bed and pitch 0; a sleeping one without a
        // recognized bed keeps last frame's yaw and pitch; every other observer interpolates both.
        viewSet: {
            pitchOnly: {
                yawFromEntity: {
                    if (!(observer instanceof LivingEntity)) {
                        break yawFromEntity;
                    }
                    if (assertionsDisabled) {
                        throw null;
                    }
                    if (!((LivingEntity) observer).isSleeping()) {
                        break yawFromEntity;
                    }
                    if (assertionsDisabled) {
                        throw null;
                    }
                    // The bed is looked up at the block the observer occupies.
                    BlockState blockState = this.renderGlobal.getBlockState(new BlockPos(observer));
                    Block block = blockState.getBlock();
                    bedFacing: {
                        notForgeBed: {
                            Object direction;
                            directionReady: {
                                direction = Dispatcher.blockIsBed;
                                // The reflective bed check through Dispatcher runs first; when it
                                // reports a bed, the direction comes from the reflective
                                // getBedDirection call on the block.
                                if (!Dispatcher.callBoolean((ReflectMethod) direction,
                                        new Object[] { this.renderGlobal, new BlockPos(observer), (LivingEntity) observer })) {
                                    break notForgeBed;
                                }
                                if (assertionsDisabled) {
                                    throw null;
                                }
                                ReflectMethod getBedDirection = Dispatcher.blockGetBedDirection;
                                direction = Dispatcher.call(block, getBedDirection,
                                        new Object[] { this.renderGlobal, new BlockPos(observer) });
                                if (assertionsDisabled) {
                                    throw null;
                                }
                            }
                            int horizontalIndex = ((Direction) direction).getHorizontalIndex();
                            // Horizontal index to yaw: index 1 gives 1 × 90 + 180 = 270 degrees.
                            this.playerViewYaw = horizontalIndex * 90 + 180;
                            this.playerViewPitch = 0.0F;
                            break bedFacing;
                        }
                        // Fallback when the reflective check says no: only Blocks.bed qualifies,
                        // and its direction is read from the block state's FACING property.
                        if (block != Blocks.bed) {
                            break bedFacing;
                        }
                        if (assertionsDisabled) {
                            throw null;
                        }
                        this.playerViewYaw = ((Direction) blockState.getValue(BlockDoor.FACING)).getHorizontalIndex() * 90 + 180;
                        this.playerViewPitch = 0.0F;
                    }
                    break viewSet;
                }
                // Yaw interpolation between ticks: prevYaw 10, yaw 30 and partialTicks 0.25 give
                // 10 + 20 × 0.25 = 15.
                this.playerViewYaw = observer.prevYaw + (observer.yaw - observer.prevYaw) * partialTicks;
                if (assertionsDisabled) {
                    throw null;
                }
            }
            // Pitch is interpolated the same way as yaw.
            this.playerViewPitch = observer.prevPitch + (observer.pitch - observer.prevPitch) * partialTicks;
        }
        // Third-person view mode 2 turns the yaw by 180 degrees after any bed yaw, so a bed yaw of
        // 270 becomes 450; nothing wraps it.
        if (options.thirdPersonView == 2) {
            this.playerViewYaw += 180.0F;
            if (assertionsDisabled) {
                throw null;
            }
        }
        // The viewer position is interpolated for every observer, sleeping or not, with the same
        // partialTicks as the angles.
        this.viewerPosX = observer.prevPosX + (observer.posX - observer.prevPosX) * partialTicks;
        this.viewerPosY = observer.prevPosY + (observer.posY - observer.prevPosY) * partialTicks;
        this.viewerPosZ = observer.prevPosZ + (observer.posZ - observer.prevPosZ) * partialTicks;
    }

    public Renderer2 findEntityRendererForClass(Class entityClass) {
        // The walk stops at the first class with an entry or at Entity2.class; the argument must
        // be Entity2 or a subclass for it to reach that stop.
        long key = stringKey ^ (0xedbee390b7326705L ^ 0xedbebcca91f87254L);
        Renderer2 renderer = (Renderer2) this.entityRenderMap.get(entityClass);
        if (renderer != null || entityClass == Entity2.class) {
            return renderer;
        }
        if (assertionsDisabled) {
            throw null;
        }
        // Resolve through the superclass and cache the answer, null included, under this class, so
        // the next lookup is one map read. For C extends B extends Entity2 with only Entity2
        // mapped, looking up C stores Entity2's renderer under both B and C.
        renderer = this.findEntityRendererForClass(entityClass.getSuperclass());
        this.entityRenderMap.put(entityClass, renderer);
        return renderer;
    }

    public boolean getDebugBox() {
        return this.debugBoundingBox;
    }

    public void setRenderShadows(boolean renderShadowsIn) {
        this.renderShadows = renderShadowsIn;
    }

    public void setPlayerViewYaw(float playerViewYaw) {
        this.playerViewYaw = playerViewYaw;
    }

    public void renderShadow(Entity2 entity, float partialTicks) {
        long key = stringKey ^ (0xca07b4c8f41f9d50L ^ 0xca07b0f0b59c02c9L);
        // Position interpolated between ticks as in renderEntityInterpolated, but without the snap
        // for newly spawned entities.
        double x = entity.prevPosX + (entity.posX - entity.prevPosX) * partialTicks;
        double y = entity.prevPosY + (entity.posY - entity.prevPosY) * partialTicks;
        double z = entity.prevPosZ + (entity.posZ - entity.prevPosZ) * partialTicks;
        Renderer2 entityRenderer = this.getEntityRenderer(entity);
        if (entityRenderer == null || this.handlerRegistry == null) {
            return;
        }
        if (assertionsDisabled) {
            throw null;
        }
        // Packed brightness: the remainder by 65536 is one lightmap coordinate and the quotient
        // the other, so 131077 gives 5 and 2.
        int brightness = entity.getBrightnessForRender(partialTicks);
        int lightU = brightness % 65536;
        int lightV = brightness / 65536;
        TextureBinder.setLightmapCoords(TextureBinder.lightmapUnit, lightU / 1.0F, lightV / 1.0F);
        // The color is reset to opaque white so a tint left by an earlier draw does not carry into
        // the shadow.
        GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);
        entityRenderer.renderShadow(entity, x - this.renderPosX, y - this.renderPosY, z - this.renderPosZ);
    }

    public void setDebugBox(boolean debugBoundingBox) {
        this.debugBoundingBox = debugBoundingBox;
    }

    public LayerPipeline getItemRenderer() {
        return this.itemRenderer;
    }

    /**
     * Fills the class map and skin map, hands the skin map to ModelRenderer, and lets an external
     * hook add further renderers.
     */
    public EntityRenderManager(HandlerRegistry handlerRegistry, LayerPipeline itemRenderer) {
        this.itemRenderer = itemRenderer;
        long key = stringKey ^ (0xbf68f229da84d04eL ^ 0xbf68bf3e4848486aL);
        // Both maps are mutable: the class map is also written by lookups, and the skin map is
        // handed to ModelRenderer.
        this.entityRenderMap = Maps.newHashMap();
        this.skinMap = Maps.newHashMap();
        this.renderOutlines = false;
        this.renderShadows = true;
        this.debugBoundingBox = false;
        this.handlerRegistry = handlerRegistry;
        // An exact class entry wins over a superclass entry because findEntityRendererForClass
        // checks the exact class first; putting a class twice would replace the earlier renderer.
        this.entityRenderMap.put(Endermite.class, new ScaledEntityRenderer2(this));
        this.entityRenderMap.put(HostileCreature.class, new BoatRenderer(this));
        this.entityRenderMap.put(EntityCow.class, new LivingRenderer(this, new ModelCow(), 0.7F));
        this.entityRenderMap.put(Animal.class, new LivingRenderer2(this, new SmallQuadrupedModel(), 0.7F));
        this.entityRenderMap.put(EntitySheep.class, new SheepRenderer(this, new ModelSheep(), 0.7F));
        this.entityRenderMap.put(EntityChicken.class, new ChickenRenderer(this, new ModelSheep(), 0.7F));
        this.entityRenderMap.put(EntityCreeper.class, new ItemFrameRenderer(this, new BipedModel(), 0.5F));
        this.entityRenderMap.put(Creature2.class, new LayerRenderer(this));
        this.entityRenderMap.put(Arrow2.class, new AnimatedEntityRenderer(this, new ModelSpider(), 0.3F));
        this.entityRenderMap.put(EntityHostile.class, new SkeletonRenderer(this, new ModelEnderman(), 0.4F));
        this.entityRenderMap.put(Cat.class, new ZombieRenderer(this, new CreatureModel2(), 0.3F));
        this.entityRenderMap.put(LeashKnotEntity.class, new ItemRenderer(this));
        this.entityRenderMap.put(EntityXpOrb.class, new SmallMobRenderer(this));
        this.entityRenderMap.put(EntityItem.class, new ShadowRenderer(this));
        this.entityRenderMap.put(EntitySquid.class, new ScaledMobRenderer(this));
        this.entityRenderMap.put(AttackingCreature.class, new PaintingRenderer(this));
        this.entityRenderMap.put(TargetingMob.class, new MinecartRenderer(this));
        this.entityRenderMap.put(EntityFishHook.class, new FishHookRenderer(this));
        this.entityRenderMap.put(BiomeTypeC.class, new PlayerRenderer(this));
        this.entityRenderMap.put(EntityBlaze.class, new SimpleEntityRenderer(this));
        this.entityRenderMap.put(EntityEnderman.class, new StructureRenderer(this));
        this.entityRenderMap.put(EntityHost.class, new LayeredLivingRenderer(this));
        // The token decides below whether the external renderer hook is called directly or only
        // after checking that it exists.
        int token = Flags.controlToken();
        this.entityRenderMap.put(SlimeEntity.class, new VillagerRenderer(this, new ModelBlaze(16), 0.25F));
        this.entityRenderMap.put(RandomWalker.class, new SnowballRenderer(this));
        this.entityRenderMap.put(EntityWitch.class, new WitchRenderer(this, new ModelGhast(), 0.5F, 6.0F));
        this.entityRenderMap.put(SpawnerMob.class, new SpawnerMobRenderer(this));
        this.entityRenderMap.put(EntityGhast.class, new DualTextureRenderer(this));
        this.entityRenderMap.put(AnimatedLimb.class, new WolfRenderer(this, new ModelVillager(), 0.7F));
        this.entityRenderMap.put(EntityVillager.class, new EnderCrystalRenderer(this));
        int state = token;
        boolean loadRenderers;
        registered: {
            hookChecked: {
                this.entityRenderMap.put(EntityBat.class, new PulseLayerRenderer(this));
                this.entityRenderMap.put(Dolphin.class, new GuardianRenderer(this));
                this.entityRenderMap.put(SegmentedFlyingBoss.class, new MobRenderer2(this));
                this.entityRenderMap.put(EndCrystal.class, new SpinnerRenderer(this));
                this.entityRenderMap.put(OrbitingFireMob.class, new EntityShadowRenderer(this));
                // The Entity2.class entry is where the superclass walk stops, so it renders any
                // entity class without a nearer entry.
                this.entityRenderMap.put(Entity2.class, new OffsetRenderer(this));
                this.entityRenderMap.put(VariantEntity.class, new TileRenderer2(this));
                this.entityRenderMap.put(Horse.class, new NameTagRenderer(this, itemRenderer));
                this.entityRenderMap.put(MinecartEntity.class, new BlockRenderer(this));
                this.entityRenderMap.put(ArrowEntity.class, new ArrowRenderer(this));
                this.entityRenderMap.put(Ghast.class, new RotatingLayerRenderer(this, Items.snowball, itemRenderer));
                this.entityRenderMap.put(WanderingMob2.class, new RotatingLayerRenderer(this, Items.enderPearl, itemRenderer));
                this.entityRenderMap.put(EnderEye.class, new RotatingLayerRenderer(this, Items.enderEye, itemRenderer));
                this.entityRenderMap.put(ThrownProjectile.class, new RotatingLayerRenderer(this, Items.egg, itemRenderer));
                this.entityRenderMap.put(Sheep.class, new LayerRenderer3(this, itemRenderer));
                this.entityRenderMap.put(ExperienceDropper.class, new RotatingLayerRenderer(this, Items.experienceBottle, itemRenderer));
                this.entityRenderMap.put(Bat.class, new RotatingLayerRenderer(this, Items.fireworks, itemRenderer));
                this.entityRenderMap.put(Blaze.class, new QuadRenderer(this, 2.0F));
                this.entityRenderMap.put(Slime.class, new QuadRenderer(this, 0.5F));
                this.entityRenderMap.put(Wolf.class, new YawRenderer(this));
                this.entityRenderMap.put(Creeper.class, new LayeredMobRenderer(this, itemRenderer));
                this.entityRenderMap.put(Baby.class, new TextureModelRenderer(this));
                this.entityRenderMap.put(DroppedItemEntity.class, new HurtPulseRenderer(this));
                this.entityRenderMap.put(Squid.class, new HeadRenderer(this));
                this.entityRenderMap.put(Boat2.class, new BubbleRenderer(this));
                this.entityRenderMap.put(Minion.class, new ItemLayerRenderer(this));
                this.entityRenderMap.put(Boat.class, new ModelEntityRenderer(this));
                this.entityRenderMap.put(FishHook.class, new ShadowRenderer2(this));
                this.entityRenderMap.put(Vehicle.class, new StateTextureRenderer(this, new ModelWitch(), 0.75F));
                this.entityRenderMap.put(SpawnEffect.class, new NoiseGridRenderer(this));
                // Players do not use the class map; their two renderers are kept in fields and in
                // skinMap under decrypted keys.
                this.defaultPlayerRenderer = new TileEntityRenderer(this);
                this.skinMap.put(defaultSkinKey((int) ((long) -1301728284 ^ -1301709697),
                        0x525b43fc5cc628ffL ^ 0x8b98a1658bc3b03L ^ key), this.defaultPlayerRenderer);
                // The assignment inside put sets smallArmsPlayerRenderer and registers it in one
                // step.
                this.skinMap.put(alternateSkinKey((int) ((long) -1917506324 ^ -1917498924),
                        0x63eee15ba66f154aL ^ 0x7f30de3d2e3f2c18L ^ key),
                        this.smallArmsPlayerRenderer = new TileEntityRenderer(this, true));
                // ModelRenderer receives the mutable skin map itself, not a copy.
                ModelRenderer.registerRenderers(this.skinMap);
                boolean ignored = Services.ignored;
                // loadRenderers starts true; with a zero token the block is left at once and the
                // hook runs without an existence check.
                loadRenderers = true;
                if (state == 0) {
                    break registered;
                }
                if (loadRenderers) {
                    break hookChecked;
                }
                if (assertionsDisabled) {
                    throw null;
                }
                GameClient.sharedState = null;
                if (assertionsDisabled) {
                    throw null;
                }
            }
            ReflectMethod loader = Dispatcher.loadEntityRenderers;
            if (state == 0) {
                return;
            }
            // With a nonzero token the hook is called only if it exists.
            loadRenderers = loader.exists();
            if (assertionsDisabled) {
                throw null;
            }
        }
        if (!loadRenderers) {
            return;
        }
        ReflectMethod loader = Dispatcher.loadEntityRenderers;
        // The hook receives this manager and the live class map, so renderers it adds take part in
        // later lookups.
        Dispatcher.callVoid(loader, new Object[] { this, this.entityRenderMap });
        if (assertionsDisabled) {
            throw null;
        }
    }

    public boolean renderEntityInterpolatedNoBox(Entity2 entity, float partialTicks) {
        // Passes false for hideDebugBox, so the debug box still draws when debug boxes are on.
        return this.renderEntityInterpolated(entity, partialTicks, false);
    }

    /**
     * Opens the second layer for one string: derives the table index from id and key, decrypts on
     * first use with a DES key built from key, and caches the plaintext.
     */
    private static String decrypt(int id, long key) {
        try {
            // The index combines id, the low bits of key and a fixed mask, so the same id with a
            // different key selects a different entry.
            int index = id ^ (int) (key & (0xd4faa5e8cbf9cda6L ^ 0xd4faa5e8cbf9b259L)) ^ (int) ((long) 90891837 ^ 90895135);
            if (decryptedStrings[index] == null) {
                Object[] cached;
                lookup: {
                    try {
                        // Cipher objects are kept per thread because a Cipher holds state between
                        // init and doFinal; the cached array holds the cipher, the key factory and
                        // the IV.
                        Long threadId = Thread.currentThread().getId();
                        cached = (Object[]) cipherCache.get(threadId);
                        if (cached != null) {
                            break lookup;
                        }
                        cached = new Object[(int) ((long) 892668429 ^ 892668430)];
                        cached[(int) ((long) 1631632234 ^ 1631632234)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cached[(int) ((long) -537321561 ^ -537321562)] = SecretKeyFactory.getInstance("DES");
                        cached[(int) ((long) 933828620 ^ 933828622)] = new IvParameterSpec(new byte[(int) ((long) 1843921805
                                ^ 1843921797)]);
                        cipherCache.put(threadId, cached);
                    } catch (Exception e) {
                        throw new RuntimeException("", e);
                    }
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                byte[] keyBytes = new byte[(int) ((long) 1691173163 ^ 1691173155)];
                // Same byte layout as in the static block, here built from the per-call key.
                keyBytes[(int) ((long) -425489655 ^ -425489655)] = (byte) (int) (key
                        >>> (int) ((long) -1948821493 ^ -1948821453));
                int keyIndex = (int) ((long) -486631882 ^ -486631881);
                while (keyIndex < (int) ((long) 174554193 ^ 174554201)) {
                    keyBytes[keyIndex] = (byte) (int) (key << keyIndex * (int) ((long) 1999931193 ^ 1999931185)
                            >>> (int) ((long) -1574115531 ^ -1574115571));
                    keyIndex++;
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                DESKeySpec spec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory) cached[(int) ((long) -687117488 ^ -687117487)]).generateSecret(spec);
                ((Cipher) cached[(int) ((long) -456123248 ^ -456123248)])
                        .init((int) ((long) 831102056 ^ 831102058), secretKey,
                        (IvParameterSpec) cached[(int) ((long) 1222766210 ^ 1222766208)]);
                byte[] bytes = encryptedStrings[index].getBytes("ISO-8859-1");
                // The plaintext fills the null slot, so later calls for this index return without
                // decrypting.
                decryptedStrings[index] = decodeUtf8(((Cipher) cached[(int) ((long) -17057997 ^ -17057997)]).doFinal(bytes));
            }
            return decryptedStrings[index];
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    public boolean renderEntityInterpolated(Entity2 entity, float partialTicks, boolean hideDebugBox) {
        long key = stringKey ^ (0x48c027e264cab334L ^ 0x48c011506c5ce956L);
        // A newly spawned entity has its previous position set to the current one, so its first
        // frame does not interpolate from a stale previous position.
        if (entity.ticksExisted == 0) {
            entity.prevPosX = entity.posX;
            entity.prevPosY = entity.posY;
            entity.prevPosZ = entity.posZ;
            if (assertionsDisabled) {
                throw null;
            }
        }
        // Linear interpolation between ticks: prevPosX 10, posX 12 and partialTicks 0.5 give 11;
        // with renderPosX 8, doRenderEntity receives x = 3.
        double x = entity.prevPosX + (entity.posX - entity.prevPosX) * partialTicks;
        double y = entity.prevPosY + (entity.posY - entity.prevPosY) * partialTicks;
        double z = entity.prevPosZ + (entity.posZ - entity.prevPosZ) * partialTicks;
        float yaw = entity.prevYaw + (entity.yaw - entity.prevYaw) * partialTicks;
        int brightness = entity.getBrightnessForRender(partialTicks);
        // A burning entity uses a fixed packed brightness instead of the sampled one.
        if (entity.isBurning()) {
            brightness = 15728880;
        }
        // Split the packed brightness into the two lightmap coordinates, as in renderShadow.
        int lightU = brightness % 65536;
        int lightV = brightness / 65536;
        TextureBinder.setLightmapCoords(TextureBinder.lightmapUnit, lightU / 1.0F, lightV / 1.0F);
        GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);
        return this.doRenderEntity(entity, x - this.renderPosX, y - this.renderPosY, z - this.renderPosZ, yaw, partialTicks, hideDebugBox);
    }

    public boolean doRenderEntity(Entity2 entity, double x, double y, double z, float yaw, float partialTicks) {
        // The debug box is not hidden by this overload.
        return this.doRenderEntity(entity, x, y, z, yaw, partialTicks, false);
    }

    public void setRenderGlobal(World renderGlobalIn) {
        this.renderGlobal = renderGlobalIn;
    }

    private void renderHitbox(Entity2 entity, double x, double y, double z, float yaw, float partialTicks) {
        long key = stringKey ^ (0x961d57c94ac10d1bL ^ 0x961d337962fb719cL);
        // Depth writes, textures, lighting and culling are switched off for line drawing and
        // switched back on at the end; blending stays disabled throughout.
        GlStateManager.depthMask(false);
        GlStateManager.disableTexture2D();
        GlStateManager.disableLighting();
        GlStateManager.disableCull();
        GlStateManager.disableBlend();
        float halfWidth = entity.width / 2.0F;
        BoundingBox box = entity.getBoundingBox();
        // The bounding box moves from world space into render space by subtracting the entity
        // position and adding x, y, z: minX 10.2 with posX 10.5 and x 1.0 becomes 0.7.
        Options.drawOutlinedBox(new BoundingBox(box.minX - entity.posX + x, box.minY - entity.posY + y, box.minZ - entity.posZ + z,
                box.maxX - entity.posX + x, box.maxY - entity.posY + y, box.maxZ - entity.posZ + z), 16777215);
        if (entity instanceof LivingEntity) {
            float margin = 0.01F;
            // Living entities also get a thin slab at eye height, about 0.01 above and below,
            // spanning the entity's width.
            Options.drawOutlinedBox(new BoundingBox(x - halfWidth, y + entity.getEyeHeight() - 0.009999999776482582, z - halfWidth,
                    x + halfWidth, y + entity.getEyeHeight() + 0.009999999776482582, z + halfWidth), 16711680);
        }
        Tessellator tessellator = Tessellator.getInstance();
        BufferBuilder buffer = tessellator.getBuffer();
        // A two-vertex line runs from the eyes two units along the look vector.
        Vector3 look = entity.getLook(partialTicks);
        buffer.begin(3);
        buffer.setPackedColor(255);
        buffer.addVertex(x, y + entity.getEyeHeight(), z);
        buffer.addVertex(x + look.x * 2.0, y + entity.getEyeHeight() + look.y * 2.0, z + look.z * 2.0);
        tessellator.draw();
        GlStateManager.enableTexture2D();
        GlStateManager.enableLighting();
        GlStateManager.enableCull();
        GlStateManager.disableBlend();
        // Depth writes are restored last.
        GlStateManager.depthMask(true);
    }

    /**
     * Must be set before renderEntityInterpolated and renderShadow in a frame, since both subtract
     * this origin from world positions.
     */
    public void setRenderPosition(double renderPosX, double renderPosY, double renderPosZ) {
        this.renderPosX = renderPosX;
        this.renderPosY = renderPosY;
        this.renderPosZ = renderPosZ;
    }

    // Modified UTF-8 decoding of the decrypted bytes.
    private static String decodeUtf8(byte[] bytes) {
        // count trails index whenever multi-byte sequences are merged, so chars, sized to the byte
        // count, is large enough, and only its first count chars form the result.
        int count = (int) ((long) -1388335336 ^ -1388335336);
        int length;
        char[] chars = new char[length = bytes.length];
        int index = (int) ((long) -1894986517 ^ -1894986517);
        while (index < length) {
            int current;
            // Each byte is masked to an unsigned value; the first branch copies a single-byte
            // character.
            if ((current = (int) ((long) -1839531452 ^ -1839531333) & bytes[index]) < (int) ((long) 1325472212 ^ 1325472020)) {
                chars[count++] = (char) current;
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (current < (int) ((long) -594272080 ^ -594272176)) {
                char high = (char) ((char) (current & (int) ((long) -2027082644 ^ -2027082637))
                        << (int) ((long) -1396231740 ^ -1396231742));
                index++;
                char combined = (char) (high | (char) (bytes[index] & (int) ((long) 1875449821 ^ 1875449826)));
                chars[count++] = combined;
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (index < length - (int) ((long) 667721512 ^ 667721514)) {
                char high = (char) ((char) (current & (int) ((long) -816067963 ^ -816067958))
                        << (int) ((long) 1730204414 ^ 1730204402));
                index++;
                char middle = (char) (high
                        | (char) (bytes[index] & (int) ((long) 301841621 ^ 301841642)) << (int) ((long) 634035667 ^ 634035669));
                index++;
                char combined = (char) (middle | (char) (bytes[index] & (int) ((long) -834914948 ^ -834915005)));
                chars[count++] = combined;
            }
            index++;
            if (assertionsDisabled) {
                throw null;
            }
        }
        // Slots of chars beyond count are left out of the result.
        return new String(chars, (int) ((long) 1201836971 ^ 1201836971), count);
    }

    public Map getRenderersByName() {
        // Read-only view: later changes to skinMap show through, but callers cannot add or remove
        // entries.
        return Collections.unmodifiableMap((Map<?, ?>) this.skinMap);
    }

    /**
     * The generic cast is erased, so a checked exception leaves without a throws clause; callers
     * write throw sneakyThrow(...) for flow analysis, though it never returns.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Cell 0; message for a failing main draw in doRenderEntity. The site is linked on first use
     * through bootstrapHandle and kept, or the LinkageError is kept and rethrown on every later
     * call.
     */
    private static String renderFailureMessage(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call's types to match stringSiteType exactly, which is why the
            // result is cast to String and the arguments stay int and long.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 holds the bootstrap handle shared by every string site.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                // Finds a static method of this class with bootstrapType's signature.
                linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(EntityRenderManager.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // A reflective failure is turned into a LinkageError so it can be stored and
                // rethrown like any linkage failure.
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // Matches bootstrap's parameters and its CallSite result.
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType stringSiteType() {
        // The (int, long) to String type shared by every string site, by invokeExact in the lookup
        // methods and by the arguments resolveString drops.
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 2; message for a failing shadow-and-fire pass.
     */
    private static String shadowFailureMessage(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 3; message for a failing hitbox pass.
     */
    private static String hitboxFailureMessage(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 4; title of the report built in doRenderEntity's outer catch.
     */
    private static String crashTitle(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 5; name of the category the entity describes itself into.
     */
    private static String entityCategoryTitle(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 6; name of the renderer category.
     */
    private static String rendererCategoryTitle(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 7; key of the renderer detail.
     */
    private static String rendererDetailKey(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 8; key of the coordinate detail.
     */
    private static String locationDetailKey(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 9; key of the yaw detail.
     */
    private static String rotationDetailKey(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 10; key of the partial-ticks detail.
     */
    private static String partialTicksDetailKey(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(10, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 11 holds the handle to resolveString, which bootstrap wraps for each new site.
     */
    private static MethodHandle resolverHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(11);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(11, MethodHandles.lookup().findStatic(EntityRenderManager.class, "", resolverType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinkage.keep(11, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(11, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType resolverType() {
        // Matches resolveString's parameters and Object result, which bootstrap's collector and
        // insertArguments rely on.
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Cell 12; first skin key, under which defaultPlayerRenderer is registered.
     */
    private static String defaultSkinKey(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(12);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(12, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 13; second skin key, for smallArmsPlayerRenderer.
     */
    private static String alternateSkinKey(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(13);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(13, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * One cell per lazily linked item, 14 in all, each used by exactly one method; a cell holds
     * either the linked value or the LinkageError from linking.
     */
    private static final class CallSiteLinkage {
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(14);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet lets only the first result into an empty cell; a thread that lost the
            // race gets the winner's entry, so every caller sees one value per cell.
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A stored failure is rethrown on each access; the cell is never retried.
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                // The arguments are lookup, name and site type, so arguments[2] is the expected
                // MethodType.
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // The linked site must already have exactly the type the caller will invoke it
                // with.
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                // For a bootstrap taking a Lookup first and at least two parameters, runs it and
                // passes its result through an identity handle of the class in arguments[2], which
                // casts the result to that class.
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            // A LinkageError cause is returned as is; otherwise IllegalAccessException,
            // NoSuchMethodException and NoSuchFieldException map to the matching Error, and other
            // kinds to IncompatibleClassChangeError.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            // The new error's cause is the reflective exception's own cause when there is one,
            // else the exception itself: a NoSuchMethodException with no cause yields a
            // NoSuchMethodError caused by it.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // Same erasure trick as sneakyThrow, used to rethrow failures from invokeExact.
            throw (T) thrown;
        }
    }
}
