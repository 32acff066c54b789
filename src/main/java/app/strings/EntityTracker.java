/*
 * Keeps one TrackedEntry per entity id and drives those entries so each player is shown or stops
 * being shown other entities. trackByType picks a range, an update period and a motion flag from
 * the entity's runtime type and passes them to startTracking, which caps the range at
 * viewDistance, stores the entry in both trackers and trackerMap, and turns any failure into a
 * logged crash report. updateAllTrackers, updatePlayer, refreshPlayer and the removal methods walk
 * the set and ask entries to refresh or drop one player. Crash-report text is kept encrypted and
 * is decrypted lazily through per-slot call sites cached in LinkageLong.table.
 */
package app.strings;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EntityTracker {
    /**
     * Set by the constructor to the player list's view distance times 16, and used by
     * startTracking as the upper limit on any tracking range.
     */
    private int viewDistance;
    /**
     * Holds the same entries as trackerMap. startTracking adds to both and untrackEntity removes
     * from both. The set is used for iteration and the map for lookup by entity id.
     */
    private Set trackers = Sets.newHashSet();
    /**
     * Ciphertext table filled once by the static initializer, with eight slots indexed by the
     * value jdecString computes.
     */
    private static final String[] encryptedStrings;
    /**
     * Plaintext cache parallel to encryptedStrings. A slot stays null until jdecString first
     * decrypts it.
     */
    private static final String[] decryptedStrings;
    private IntHashMap trackerMap = new IntHashMap();
    /**
     * Maps a thread id to that thread's Cipher, SecretKeyFactory and IV triple, so each thread
     * re-initializes only its own Cipher.
     */
    private static final Map decCipher;
    private static final Logger LOGGER;
    /**
     * Computed once at class init; every key used in this class, in the static block and at each
     * siteN call, is XORed with it.
     */
    private static final long stringKey = Bootstrap3.forClass(0xe466b617f2aa22ddL ^ 0xe39c37fa454c4a5eL,
            0x74aece293290b559L ^ 0xc504307b5359ff9bL, MethodHandles.lookup().lookupClass())
            .key(0xf488bc6b0d3c3fe1L ^ 0xf488a278b69b522bL);
    /**
     * Supplies currentTick to updateTracking and tick, and the player list read by the
     * constructor.
     */
    private final Element2 server;

    // Decrypts the string table from its encoded blobs, chunk by chunk
    static {
        // If anything here throws, rethrow passes it on unchanged, so class initialization fails
        // and LOGGER, which is assigned last, is never set.
        try {
            decCipher = new HashMap<>(13);
            long cypher = stringKey ^ (0xade632d1ed6fa8efL ^ 0xade658f980de0e24L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            // Splits the long into big-endian bytes: shifting left by i*8 and then unsigned right
            // by 56 isolates byte i. For example, 0x0102030405060708 yields 01 through 08.
            keyBytes[0] = (byte) (cypher >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (cypher << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            String[] table = new String[8];
            int count = 0;
            String blob = "";
            int blobLength = "".length();
            int chunkLength = 80;
            int pos = -1;
            boolean secondBlob = false;
            // Each pass decrypts one chunk starting at pos. The char right after the chunk holds
            // the next chunk's length, and the pos++ at the top steps over it. When the first blob
            // runs out, the same walk repeats once over the second blob, whose first chunk is 48
            // chars long. The loop ends when the second blob runs out.
            while (true) {
                pos++;
                String part = blob.substring(pos, pos + chunkLength);
                // ISO-8859-1 turns each char 0 to 255 into exactly one byte, so the string carries
                // the raw ciphertext bytes unchanged.
                table[count++] = decodeBytes(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
                pos += chunkLength;
                if (pos < blobLength) {
                    chunkLength = blob.charAt(pos);
                    continue;
                }
                // secondBlob is what makes the loop stop after exactly two blobs.
                if (secondBlob) {
                    break;
                }
                secondBlob = true;
                blob = "";
                blobLength = "".length();
                chunkLength = 48;
                pos = -1;
            }
            encryptedStrings = table;
            decryptedStrings = new String[8];
            LOGGER = LogManager.getLogger();
        } catch (Throwable thrown) {
            // rethrow throws the original Throwable unchecked. The JVM wraps a non-Error in
            // ExceptionInInitializerError because this is a static initializer.
            throw rethrow(thrown);
        }
    }

    /**
     * Builds a MutableCallSite of the requested type. Its first target is the handle from
     * bootstrapHandle with lookup, the site and the name bound in front, and with the call's own
     * arguments collected into an Object[]. explicitCastArguments adapts the Object result to
     * methodType. The handle's shape, (Lookup, MutableCallSite, String, Object[]) returning
     * Object, matches resolveString, which can later replace the target.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String string, MethodType methodType) {
        MutableCallSite callSite = new MutableCallSite(methodType);
        try {
            MethodHandle handle = bootstrapHandle().asCollector(Object[].class, methodType.parameterCount());
            Object[] args = new Object[] {lookup, callSite, string};
            callSite.setTarget(MethodHandles.explicitCastArguments(
                    MethodHandles.insertArguments(handle, 0, args),
                    methodType
            ));
        } catch (Exception e) {
            // Any failure is wrapped with the site's name and type in the message.
            throw new RuntimeException("" +
                    "" +
                    string +
                    "" +
                    methodType.toString(), e);
        }
        return callSite;
    }

    /**
     * Entities with no entry in trackerMap are silently ignored.
     */
    public void sendUpdate(Entity2 entity, Packet packet) {
        TrackedEntry entry = (TrackedEntry) trackerMap.get(entity.getEntityId());
        if (entry != null) {
            entry.sendUpdate(packet);
        }
    }

    /**
     * Uses the same id lookup as sendUpdate but delegates to entry.sendPacket; what separates the
     * two is decided inside TrackedEntry.
     */
    public void sendPacket(Entity2 entity, Packet packet) {
        TrackedEntry entry = (TrackedEntry) trackerMap.get(entity.getEntityId());
        if (entry != null) {
            entry.sendPacket(packet);
        }
    }

    public void startTracking(Entity2 target, int blocks, final int updatePeriod, boolean motion) {
        long key = stringKey ^ (0x39d89dde755a5b8L ^ 0x39d94c95e5aa19aL);
        // For example, with viewDistance 160 a request for 256 is tracked at 160, and the capped
        // value is also what the crash report records.
        if (blocks > viewDistance) {
            blocks = viewDistance;
        }

        try {
            // The IllegalStateException thrown here is caught by this method's own catch block. A
            // duplicate therefore ends as a logged crash report with a normal return, and the
            // entry already registered stays in place.
            if (trackerMap.containsKey(target.getEntityId())) {
                throw new IllegalStateException(site0(-971820457 ^ -971804179,
                        0x845abbdb9b9d1b43L ^ 0xd8af3dfdf8d81c30L ^ key));
            }
            // The entry is registered in both collections before updateTracking runs its first
            // pass at the current tick.
            TrackedEntry trackedEntry = new TrackedEntry(target, blocks, updatePeriod, motion);
            trackers.add(trackedEntry);
            trackerMap.put(target.getEntityId(), trackedEntry);
            trackedEntry.updateTracking(server.currentTick);
        } catch (Throwable throwable) {
            // Every label comes from a siteN call whose long argument is XORed with key, so the
            // text is resolved only when a failure is actually reported.
            CrashReport crashreport = CrashReport.fromThrowable(throwable,
                    site1(-800360287 ^ -800366117, 0xfcc34f004af4a64L ^ 0xbf26fca1e3697d6L ^ key));
            CrashReportCategory crashreportcategory = crashreport.addCategory(
                    site2(196625059 ^ 196627091, 0x225238d499737843L ^ 0x6a1b050185134bcL ^ key));
            crashreportcategory.addEntry(
                    site3(328123425 ^ 328119280, 0x8558f6c22bc4a5b0L ^ 0xa66a9d67dffa16afL ^ key),
                    blocks + site4(422021163 ^ 422039802, 0xd38f2afb0caac90fL ^ 0xb9a03105a50d5514L ^ key));
            crashreportcategory.addEntry(
                    site5(37983660 ^ 37988619, 0x737eecd0078e5530L ^ 0x1b445918091cad5bL ^ key),
                    new LabelProvider(this, updatePeriod));
            target.describeTo(crashreportcategory);
            CrashReportCategory crashreportcategory1 = crashreport.addCategory(
                    site6(-1370290946 ^ -1370290204, 0x99d590fed7fc434dL ^ 0xeb3feb3d064a849cL ^ key));
            ((TrackedEntry) trackerMap.get(target.getEntityId())).entity.describeTo(crashreportcategory1);
            // The failure is only logged and never rethrown.
            LOGGER.error(site7(10225314 ^ 10254287, 0x23741ec1e0a34fedL ^ 0x691e4b7703f67a4dL ^ key),
                    new PayloadException(crashreport));
        }
    }

    /**
     * For example, a view distance of 10 gives a limit of 160.
     */
    public EntityTracker(final Element2 theWorldServer) {
        server = theWorldServer;
        viewDistance = theWorldServer.getServer().getPlayerList().getViewDistance() * 16;
    }

    /**
     * A shortcut for startTracking with the motion flag set to false.
     */
    public void trackEntity(Entity2 entity, int range, int updateFrequency) {
        this.startTracking(entity, range, updateFrequency, false);
    }

    /**
     * The first matching instanceof wins, so where one listed type extends another, only the
     * earlier branch applies, and unmatched types are not tracked at all. Ranges above
     * viewDistance are cut down in startTracking; for example, 512 for players becomes 160 when
     * viewDistance is 160.
     */
    public void trackByType(final Entity2 sourceEntity) {
        // A new player is registered first, and then every existing entry is refreshed for it.
        if (sourceEntity instanceof ServerPlayer) {
            trackEntity(sourceEntity, 512, 2);
            final ServerPlayer spm = (ServerPlayer) sourceEntity;

            for (Object obj : trackers) {
                final TrackedEntry et = (TrackedEntry) obj;

                // Skips the player's own entry so it is never refreshed for itself.
                if (et.entity != spm) {
                    et.refreshFor(spm);
                }
            }
        } else if (sourceEntity instanceof FishHook) {
            this.startTracking(sourceEntity, 64, 5, true);
        } else if (sourceEntity instanceof ArrowEntity) {
            this.startTracking(sourceEntity, 64, 20, false);
        } else if (sourceEntity instanceof Slime) {
            this.startTracking(sourceEntity, 64, 10, false);
        } else if (sourceEntity instanceof Blaze) {
            this.startTracking(sourceEntity, 64, 10, false);
        } else if (sourceEntity instanceof Ghast) {
            this.startTracking(sourceEntity, 64, 10, true);
        } else if (sourceEntity instanceof WanderingMob2) {
            this.startTracking(sourceEntity, 64, 10, true);
        } else if (sourceEntity instanceof EnderEye) {
            this.startTracking(sourceEntity, 64, 4, true);
        } else if (sourceEntity instanceof ThrownProjectile) {
            this.startTracking(sourceEntity, 64, 10, true);
        } else if (sourceEntity instanceof Sheep) {
            this.startTracking(sourceEntity, 64, 10, true);
        } else if (sourceEntity instanceof ExperienceDropper) {
            this.startTracking(sourceEntity, 64, 10, true);
        } else if (sourceEntity instanceof Bat) {
            this.startTracking(sourceEntity, 64, 10, true);
        } else if (sourceEntity instanceof Creeper) {
            this.startTracking(sourceEntity, 64, 20, true);
        } else if (sourceEntity instanceof Minecart) {
            this.startTracking(sourceEntity, 80, 3, true);
        } else if (sourceEntity instanceof Boat) {
            this.startTracking(sourceEntity, 80, 3, true);
        } else if (sourceEntity instanceof AnimatedLimb) {
            this.startTracking(sourceEntity, 64, 3, true);
        } else if (sourceEntity instanceof RegisteredType16) {
            this.startTracking(sourceEntity, 80, 3, false);
        } else if (sourceEntity instanceof EntitySquid) {
            this.startTracking(sourceEntity, 80, 3, false);
        } else if (sourceEntity instanceof SegmentedFlyingBoss) {
            this.startTracking(sourceEntity, 160, 3, true);
        } else if (sourceEntity instanceof Animal) {
            this.startTracking(sourceEntity, 80, 3, true);
        } else if (sourceEntity instanceof DroppedItemEntity) {
            this.startTracking(sourceEntity, 160, 10, true);
        } else if (sourceEntity instanceof MinecartEntity) {
            this.startTracking(sourceEntity, 160, 20, true);
        } else if (sourceEntity instanceof HangingEntity) {
            // Uses the largest int value as the update period.
            this.startTracking(sourceEntity, 160, Integer.MAX_VALUE, false);
        } else if (sourceEntity instanceof ArmorStand) {
            this.startTracking(sourceEntity, 160, 3, true);
        } else if (sourceEntity instanceof Baby) {
            this.startTracking(sourceEntity, 160, 20, true);
        } else if (sourceEntity instanceof EndCrystal) {
            this.startTracking(sourceEntity, 256, Integer.MAX_VALUE, false);
        }
    }

    /**
     * A player is first removed from every entry's viewers. The entity's own entry is then taken
     * out of the map and set and stopped. An id with no entry makes the remove return null, and
     * nothing more happens.
     */
    public void untrackEntity(Entity2 entity) {
        if (entity instanceof ServerPlayer) {
            ServerPlayer entityplayermp = (ServerPlayer) entity;

            for (Iterator iterator = this.trackers.iterator(); iterator.hasNext();) {
                TrackedEntry entitytrackerentry1 = (TrackedEntry) iterator.next();
                entitytrackerentry1.removeFor(entityplayermp);
            }
        }

        TrackedEntry entitytrackerentry = (TrackedEntry) this.trackerMap.remove(entity.getEntityId());

        if (entitytrackerentry != null) {
            this.trackers.remove(entitytrackerentry);
            entitytrackerentry.stop();
        }
    }

    /**
     * Decodes a modified-UTF-8-like byte stream. Lead bytes below 192 map straight to one char,
     * 192 to 223 start a two-byte char built from 5+6 bits, and 224 and up start a three-byte char
     * built from 4+6+6 bits. For example, C3 A9 gives (3<<6)|0x29 = 0xE9. chars is sized to the
     * byte count because the output can never have more chars than there are bytes.
     */
    private static String decodeBytes(byte[] bytes) {
        int count = 0;
        int length;
        char[] chars = new char[length = bytes.length];
        int i = 0;
        while (i < length) {
            int value;
            if ((value = 255 & bytes[i]) < 192) {
                chars[count++] = (char) value;
            } else if (value < 224) {
                char high = (char) ((char) (value & 31) << 6);
                i++;
                char combined = (char) (high | (char) (bytes[i] & 63));
                chars[count++] = combined;
            } else if (i < length - 2) {
                char high = (char) ((char) (value & 15) << 12);
                i++;
                char middle = (char) (high | (char) (bytes[i] & 63) << 6);
                i++;
                char combined = (char) (middle | (char) (bytes[i] & 63));
                chars[count++] = combined;
            }
            i++;
        }
        return new String(chars, 0, count);
    }

    /**
     * Runs in two passes. Every entry is ticked first, then each player whose entry has visible
     * set gets every other entry refreshed for it, so refreshes see the state after the whole
     * tick.
     */
    public void updateAllTrackers() {
        ArrayList list = Lists.newArrayList();
        Iterator iterator = this.trackers.iterator();

        while (iterator.hasNext()) {
            TrackedEntry entitytrackerentry = (TrackedEntry) iterator.next();
            entitytrackerentry.tick(server.currentTick);

            if (entitytrackerentry.visible &&
                    entitytrackerentry.entity instanceof ServerPlayer) {
                list.add((ServerPlayer) entitytrackerentry.entity);
            }
        }

        for (int i = 0; i < list.size(); i++) {
            ServerPlayer entityplayermp = (ServerPlayer) list.get(i);
            Iterator iterator1 = this.trackers.iterator();

            while (iterator1.hasNext()) {
                TrackedEntry entitytrackerentry1 = (TrackedEntry) iterator1.next();

                if (entitytrackerentry1.entity != entityplayermp) {
                    entitytrackerentry1.refreshFor(entityplayermp);
                }
            }
        }
    }

    /**
     * Drops the player from each entry's viewers but, unlike untrackEntity, keeps the player's own
     * entry.
     */
    public void removePlayer(ServerPlayer player) {
        Iterator iterator = this.trackers.iterator();

        while (iterator.hasNext()) {
            TrackedEntry entry = (TrackedEntry) iterator.next();
            entry.removeFor(player);
        }
    }

    /**
     * The player's own entry gets updateTracking at the current tick, and every other entry is
     * refreshed for that player.
     */
    public void updatePlayer(ServerPlayer player) {
        Iterator iterator = this.trackers.iterator();

        while (iterator.hasNext()) {
            TrackedEntry entitytrackerentry = (TrackedEntry) iterator.next();

            if (entitytrackerentry.entity == player) {
                entitytrackerentry.updateTracking(server.currentTick);
            } else {
                entitytrackerentry.refreshFor(player);
            }
        }
    }

    /**
     * Refreshes only entities whose chunk coordinates equal the chunk's. For chunk (3, -2), only
     * entities with chunkCoordX 3 and chunkCoordZ -2 are refreshed.
     */
    public void refreshPlayer(ServerPlayer serverPlayer, Chunk chunk) {
        for (Object obj : trackers) {
            final TrackedEntry et = (TrackedEntry) obj;

            if (et.entity != serverPlayer && et.entity.chunkCoordX == chunk.xPosition && et.entity.chunkCoordZ == chunk.zPosition) {
                et.refreshFor(serverPlayer);
            }
        }
    }

    /**
     * Decrypts once using the call's int and long arguments. It then retargets the call site to a
     * constant that drops those two arguments, so later calls through the same site return the
     * cached string without decrypting.
     */
    private static Object resolveString(MethodHandles.Lookup lookup, MutableCallSite callSite, String string,
            Object[] args) {
        String value = jdecString(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
        MethodHandle handle = MethodHandles.constant(String.class, value);
        Class[] dropped = new Class[] {int.class, long.class};
        callSite.setTarget(MethodHandles.dropArguments(handle, 0, dropped));
        return value;
    }

    /**
     * Derives the table slot from the id and the low bits of cypher, then decrypts that slot only
     * on first use. Later calls read decryptedStrings.
     */
    private static String jdecString(int index, long cypher) {
        try {
            int pwdEncCode = index ^ (int) (cypher & (0x47059d2ac9cf8806L ^ 0x47059d2ac9cff7f9L))
                    ^ (582578695 ^ 582560661);
            if (decryptedStrings[pwdEncCode] == null) {
                Object[] enc;
                try {
                    // Looks up or creates this thread's cipher triple.
                    Long sessionId = Thread.currentThread().getId();
                    enc = (Object[]) decCipher.get(sessionId);
                    if (enc == null) {
                        enc = new Object[] { Cipher.getInstance("DES/CBC/PKCS5Padding"),
                                SecretKeyFactory.getInstance("DES"),
                                new IvParameterSpec(new byte[8]) };
                        decCipher.put(sessionId, enc);
                    }
                } catch (Exception exc) {
                    throw new RuntimeException("", exc);
                }

                // Builds the DES key big-endian from cypher, the same way the static initializer
                // does.
                byte[] decodePassword = new byte[8];
                decodePassword[0] = (byte) (cypher >>> 56);

                for (int index2 = 1; index2 < 8; index2++) {
                    decodePassword[index2] = (byte) (cypher << index2 * 8 >>> 56);
                }
                DESKeySpec keySpec = new DESKeySpec(decodePassword);
                SecretKey key = ((SecretKeyFactory) enc[1]).generateSecret(keySpec);
                ((Cipher) enc[0]).init(Cipher.DECRYPT_MODE, key, (IvParameterSpec) enc[2]);
                byte[] bytes = encryptedStrings[pwdEncCode].getBytes("ISO-8859-1");
                decryptedStrings[pwdEncCode] = decodeBytes(((Cipher) enc[0]).doFinal(bytes));
            }
            return decryptedStrings[pwdEncCode];
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * T is inferred as an unchecked type, so any Throwable can be thrown without being declared.
     * The RuntimeException return type lets callers write throw rethrow(x) to satisfy flow
     * analysis, although the method never returns.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Caches the lookup outcome in slot 0. A ReflectiveOperationException is converted to a
     * LinkageError and stored, so every later call rethrows that same error.
     */
    private static MethodHandle bootstrapHandle() {
        LinkageLong linkageLong0 = LinkageLong.table.get(0);
        if (linkageLong0 == null) {
            try {
                linkageLong0 = LinkageLong.keep(0,
                        MethodHandles.lookup().findStatic(EntityTracker.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linkageLong0 = LinkageLong.keep(0, null, LinkageLong.failure(error));
            } catch (LinkageError linkageError) {
                linkageLong0 = LinkageLong.keep(0, null, linkageError);
            }
        }
        return (MethodHandle) linkageLong0.get();
    }

    /**
     * (Lookup, MutableCallSite, String, Object[]) returning Object, the shape that bootstrap binds
     * its first three arguments into.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * On first use, the call site is built through siteBootstrapHandle and cached in slot 1.
     * invokeExact requires the exact (int, long) to String type, which the cast and the argument
     * types supply. Any failure is passed on unchanged by pass.
     */
    private static String site0(int id, long key) {
        LinkageLong linkageLong0 = LinkageLong.table.get(1);
        if (linkageLong0 == null) {
            try {
                linkageLong0 = LinkageLong.keep(1,
                        LinkageLong.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError linkageError) {
                linkageLong0 = LinkageLong.keep(1, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkageLong0.get()).getTarget().invokeExact(id, key);
        } catch (Throwable throwable) {
            throw LinkageLong.pass(throwable);
        }
    }

    /**
     * Caches, in slot 2, a static handle of type (Lookup, String, MethodType) returning CallSite,
     * the signature bootstrap has. Failures are stored as with bootstrapHandle.
     */
    private static MethodHandle siteBootstrapHandle() {
        LinkageLong linkageLong0 = LinkageLong.table.get(2);
        if (linkageLong0 == null) {
            try {
                linkageLong0 = LinkageLong.keep(2,
                        MethodHandles.lookup().findStatic(EntityTracker.class, "", siteBootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linkageLong0 = LinkageLong.keep(2, null, LinkageLong.failure(error));
            } catch (LinkageError linkageError) {
                linkageLong0 = LinkageLong.keep(2, null, linkageError);
            }
        }
        return (MethodHandle) linkageLong0.get();
    }

    private static MethodType siteBootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * LinkageLong.site checks that each new call site's target has exactly this type.
     */
    private static MethodType siteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Works like site0 but uses slot 3. Each siteN owns its own slot, so each gets its own call
     * site and, once resolved, its own constant.
     */
    private static String site1(int id, long key) {
        LinkageLong linkageLong0 = LinkageLong.table.get(3);
        if (linkageLong0 == null) {
            try {
                linkageLong0 = LinkageLong.keep(3,
                        LinkageLong.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError linkageError) {
                linkageLong0 = LinkageLong.keep(3, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkageLong0.get()).getTarget().invokeExact(id, key);
        } catch (Throwable throwable) {
            throw LinkageLong.pass(throwable);
        }
    }

    private static String site2(int id, long key) {
        LinkageLong linkageLong0 = LinkageLong.table.get(4);
        if (linkageLong0 == null) {
            try {
                linkageLong0 = LinkageLong.keep(4,
                        LinkageLong.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError linkageError) {
                linkageLong0 = LinkageLong.keep(4, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkageLong0.get()).getTarget().invokeExact(id, key);
        } catch (Throwable throwable) {
            throw LinkageLong.pass(throwable);
        }
    }

    private static String site3(int id, long key) {
        LinkageLong linkageLong0 = LinkageLong.table.get(5);
        if (linkageLong0 == null) {
            try {
                linkageLong0 = LinkageLong.keep(5,
                        LinkageLong.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError linkageError) {
                linkageLong0 = LinkageLong.keep(5, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkageLong0.get()).getTarget().invokeExact(id, key);
        } catch (Throwable throwable) {
            throw LinkageLong.pass(throwable);
        }
    }

    private static String site4(int id, long key) {
        LinkageLong linkageLong0 = LinkageLong.table.get(6);
        if (linkageLong0 == null) {
            try {
                linkageLong0 = LinkageLong.keep(6,
                        LinkageLong.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError linkageError) {
                linkageLong0 = LinkageLong.keep(6, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkageLong0.get()).getTarget().invokeExact(id, key);
        } catch (Throwable throwable) {
            throw LinkageLong.pass(throwable);
        }
    }

    private static String site5(int id, long key) {
        LinkageLong linkageLong0 = LinkageLong.table.get(7);
        if (linkageLong0 == null) {
            try {
                linkageLong0 = LinkageLong.keep(7,
                        LinkageLong.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError linkageError) {
                linkageLong0 = LinkageLong.keep(7, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkageLong0.get()).getTarget().invokeExact(id, key);
        } catch (Throwable throwable) {
            throw LinkageLong.pass(throwable);
        }
    }

    private static String site6(int id, long key) {
        LinkageLong linkageLong0 = LinkageLong.table.get(8);
        if (linkageLong0 == null) {
            try {
                linkageLong0 = LinkageLong.keep(8,
                        LinkageLong.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError linkageError) {
                linkageLong0 = LinkageLong.keep(8, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkageLong0.get()).getTarget().invokeExact(id, key);
        } catch (Throwable throwable) {
            throw LinkageLong.pass(throwable);
        }
    }

    /**
     * Slot 9 is the last of the ten in LinkageLong.table: 0 and 2 hold bootstrap handles, while 1
     * and 3 to 9 hold the eight call sites.
     */
    private static String site7(int id, long key) {
        LinkageLong linkageLong0 = LinkageLong.table.get(9);
        if (linkageLong0 == null) {
            try {
                linkageLong0 = LinkageLong.keep(9,
                        LinkageLong.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError linkageError) {
                linkageLong0 = LinkageLong.keep(9, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkageLong0.get()).getTarget().invokeExact(id, key);
        } catch (Throwable throwable) {
            throw LinkageLong.pass(throwable);
        }
    }

    /**
     * Each table slot holds either a resolved object or the LinkageError raised while resolving
     * it, so a slot is resolved at most once.
     */
    private static final class LinkageLong {
        static final AtomicReferenceArray<LinkageLong> table = new AtomicReferenceArray<>(10);
        final Object name;
        final LinkageError error;

        LinkageLong(Object name, LinkageError error) {
            this.name = name;
            this.error = error;
        }

        static LinkageLong keep(int index, Object name, LinkageError error) {
            // compareAndSet lets only the first writer win. A thread that loses a race discards
            // its own value and returns the stored one.
            LinkageLong.table.compareAndSet(index, null, new LinkageLong(name, error));
            return LinkageLong.table.get(index);
        }

        /**
         * Rethrows the stored error on every call instead of retrying the resolution.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return name;
        }

        /**
         * arguments are (lookup, name, type). The result must be a CallSite whose target type
         * equals arguments[2]. Errors pass through as is, and any other Throwable is wrapped in
         * BootstrapMethodError.
         */
        static Object site(MethodHandle handle, Object... arguments) {
            try {
                Object name = handle.invokeWithArguments(arguments);
                if (!(name instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) name).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return name;
            } catch (Error e) {
                throw e;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * The handle needs at least two parameters and must take a Lookup first. The result is
         * passed through identity of type arguments[2], which casts it to that class. A mismatch
         * is wrapped in BootstrapMethodError.
         */
        static Object constant(MethodHandle handle, Object... arguments) {
            try {
                if (handle.type().parameterCount() < 2 || handle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(handle.invokeWithArguments(arguments));
            } catch (Error e) {
                throw e;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * A cause that is already a LinkageError is returned as is. Otherwise the exception type
         * picks the error subclass, with IncompatibleClassChangeError as the default, and the
         * cause is kept.
         */
        static LinkageError failure(ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError) ex.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(ex.getMessage());

            if (ex instanceof IllegalAccessException) {
                error = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(ex.getMessage());
            }
            error.initCause((ex.getCause() == null ? ex : ex.getCause()));
            return error;
        }

        /**
         * The same unchecked throw as rethrow, used to pass call-site failures on unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
