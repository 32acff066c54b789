package app.strings;

import com.google.common.eventbus.Subscribe;
import com.mojang.realmsclient.gui.ChatFormatting;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class AutoFill extends Feature {

    /**
     * Positions of redstone wire that were already clicked.
     */
    private final List visited = new ArrayList<>();

    private static final long key = Bootstrap3.forClass(0x4dd0c341dffe02c9L ^ 0x3b27b48a31ba13d5L,
            0xc68dc86d66d25369L ^ 0x7263a1525ce8b446L, MethodHandles.lookup().lookupClass())
            .derive(0x413415e17297811eL ^ 0x4134964cf27bf96bL);
    private ModuleList settings;
    private Timer placedBlocks = new Timer();
    public static boolean assertionsDisabled;
    private Timer recentBlocks = new Timer();
    private static final Map threadCiphers = new HashMap<>(2019501401 ^ 2019501396);
    private static final String[] encodedStrings;
    private static final String[] decodedCache;

    public AutoFill(Descriptor descriptor) {
        super(descriptor);
    }

    static {
        try {
            long keyLong = key ^ (0x5c089dec219e54bdL ^ 0x5c08b3b7e1c1e070L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int decryptMode = 1250062241 ^ 1250062243;
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            byte[] data = new byte[1250510625 ^ 1250510633];
            data[-560541437 ^ -560541437] = (byte) (keyLong >>> (637786574 ^ 637786614));
            int i = 1376843536 ^ 1376843537;
            while (i < (-1261751421 ^ -1261751413)) {
                data[i] = (byte) (keyLong << i * (-1841413399 ^ -1841413407) >>> (-297232840 ^ -297232896));
                ++i;
                if (assertionsDisabled) {
                    throw null;
                }
            }
            cipher.init(decryptMode, factory.generateSecret(new DESKeySpec(data)), new IvParameterSpec(new byte[365380676 ^ 365380684]));
            String[] strings = new String[-1231184179 ^ -1231184192];
            int j = -1566977358 ^ -1566977358;
            String string = "";
            int l = "".length();
            int m = -708452862 ^ -708452838;
            int x = -1380077094 ^ 1380077093;
            outer:
            while (true) {
                ++x;
                String key = string.substring(x, x + m);
                int y = -827143443 ^ 827143442;
                if (assertionsDisabled) {
                    throw null;
                }
                do {
                    String value = decodeBytes(cipher.doFinal(key.getBytes("ISO-8859-1"))).intern();
                    switch (y) {
                        case 0:
                            strings[j++] = value;
                            if ((x += m) < l) {
                                m = string.charAt(x);
                                if (assertionsDisabled) {
                                    throw null;
                                }
                                break;
                            }
                            encodedStrings = strings;
                            decodedCache = new String[1211188625 ^ 1211188636];
                            if (assertionsDisabled) {
                                throw null;
                            }
                            break outer;
                        default:
                            strings[j++] = value;
                            if ((x += m) < l) {
                                m = string.charAt(x);
                                if (assertionsDisabled) {
                                    throw null;
                                }
                                continue outer;
                            }
                            string = "";
                            l = "".length();
                            m = 290858914 ^ 290858930;
                            x = 1555219475 ^ -1555219476;
                            break;
                    }
                    ++x;
                    key = string.substring(x, x + m);
                    y = -1324596955 ^ -1324596955;
                } while (!assertionsDisabled);
                throw null;
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    @Override
    public String getTitle() {
        long seed = key ^ (0x7ee99132b9011afcL ^ 0x7ee9f926f6e6a0bfL);
        return decryptString6(-1448225554 ^ -1448235795, 0xdd6b667f9b039c80L ^ 0xd50c8f0be1a3b902L ^ seed) + this.settings.findByTargetAndName(this, decryptString7(728739320 ^ 728753407, 0xdcaadc72aec5634fL ^ 0x8569bc39652a77ceL ^ seed)).getValue();
    }

    /**
     * Clear the storage of visited redstone parts.
     */
    @Override
    public void tick() {
        this.visited.clear();
    }

    @Override
    public void setup() {
        long seed = key ^ (0x36184ee1b6b6c358L ^ 0x361850b129a7e302L);
        this.settings = Services.Registry.getSettings();
        this.settings.accept(new OptionList(decryptString0(118160448 ^ 118144075, 0xa3cac3683156a094L ^ 0x8135e1e49a022703L ^ seed), this, new String[]{decryptString1(14520112 ^ 14522520, 0x7cdafc4a6772d033L ^ 0x5b8e0790309a8002L ^ seed), decryptString2(191975798 ^ 191979203, 0xbb1ec7c2f345f455L ^ 0xd1831589426ebc7bL ^ seed)}));
        this.settings.accept(new BoundedValue(decryptString3(1931047580 ^ 1931019183, 0xb8dfc012897d14c4L ^ 0xddd1c9761b0b2261L ^ seed), this, 150.0, 50.0, 500.0, Assets.DEFAULT, (1141926666 ^ 1141926667) != 0));
        this.settings.accept(new TaggedValue2(decryptString4(-2004368331 ^ -2004384218, 0x548ab01d96070f6L ^ 0x5d87d02b39a8f572L ^ seed), this, Boolean.valueOf((-1363283272 ^ -1363283271) != 0)));
        this.settings.accept(new TaggedValue2(decryptString5(1434647906 ^ 1434632953, 0x83dec201f52cdbdaL ^ 0xf85921371512a3d5L ^ seed), this, Boolean.valueOf((-1375891512 ^ -1375891511) != 0)));
    }

    /**
     * Clears the clicked positions when the event carries a PlayerPositionLook while connected to a server.
     * @param event the received event
     */
    @Subscribe
    public void onTick(TypedHolder event) {
        long seed = key ^ (0xc4298a551199c856L ^ 0xc429b52f9d8326e9L);
        try {
            if (!(event.getState() instanceof PlayerPositionLook)) {
                return;
            }
            if (minecraft.getServerData() == null) {
                return;
            }
            if (assertionsDisabled) {
                throw null;
            }
            if (!minecraft.getServerData().enabled) {
                return;
            }
            if (assertionsDisabled) {
                throw null;
            }
            this.visited.clear();
        } catch (PayloadException payloadException) {
            throw checkError(payloadException);
        }
        if (assertionsDisabled) {
            throw null;
        }
    }

    /**
     * Checks the container part of the menu: 54 slots when the menu has 90, else 27.
     * @param chunk The menu to be checked.
     * @return Whether none of those slots holds a stack.
     */
    public boolean checkChunk(Container chunk) {
        long seed = key ^ (0x992368aada28749fL ^ 0x9923089cb062cfc3L);
        boolean flag = true;
        int i1;
        try {
            if (chunk.slots.size() == (2069467193 ^ 2069467235)) {
                i1 = -984856241 ^ -984856199;
                if (assertionsDisabled) {
                    throw null;
                }
            } else {
                i1 = 1742673447 ^ 1742673468;
            }
        } catch (PayloadException payloadException) {
            throw checkError(payloadException);
        }
        int lit = i1;
        for (int i = -61176246 ^ -61176246; i < lit; ++i) {
            try {
                if (chunk.getSlot(i).hasStack()) {
                    if (assertionsDisabled) {
                        throw null;
                    }
                    flag = false;
                }
            } catch (PayloadException payloadException) {
                throw checkError(payloadException);
            }
            if (assertionsDisabled) {
                throw null;
            }
        }
        return flag;
    }

    private static String decryptString0(int id, long seed) {
        CallSiteLinkage cs = CallSiteLinkage.cells.get(1);
        if (cs == null) {
            try {
                cs = CallSiteLinkage.keep(1, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                cs = CallSiteLinkage.keep(1, null, error);
            }
        }
        try {
            return (String) ((CallSite) cs.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static PayloadException checkError(PayloadException payloadException) {
        return payloadException;
    }

    private double getNumber(String name) {
        return (Double) this.settings.findByTargetAndName(this, name).getValue();
    }

    private static CallSite linkSite(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);
        try {
            MethodHandle handle = bootstrapHandle().asCollector(Object[].class, type.parameterCount());
            Object[] arguments = new Object[-725883132 ^ -725883129];
            arguments[-162973462 ^ -162973462] = lookup;
            arguments[915676807 ^ 915676806] = site;
            arguments[1111687048 ^ 1111687050] = name;
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 629000093 ^ 629000093, arguments), type));
        } catch (Exception exception) {
            throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("").append(type.toString()).toString(), exception);
        }
        if (assertionsDisabled) {
            throw null;
        }
        return site;
    }

    /**
     * Empties or closes an open container screen, and right-clicks redstone wire around the player
     * when no screen is open.
     */
    @Subscribe
    public void onMovement(ParticleState event) {
        long seed = key ^ (0x21d7c7c2f27b68eL ^ 0x21d502ef3702880L);
        int flowFlag = Flags.getFlag();
        boolean flag = event.getVisible();
        if (flowFlag == 0) {
            if (!flag) {
                return;
            }
            if (assertionsDisabled) {
                throw null;
            }
            flag = minecraft.currentScreen instanceof ListOverlay;
            if (assertionsDisabled) {
                throw null;
            }
        }
        int radius;
        if (flowFlag == 0) {
            if (flag) {
                if (assertionsDisabled) {
                    throw null;
                }
                boolean isModeSelectedACTION = checkChunk(minecraft.player.openContainer);
                if (assertionsDisabled) {
                    throw null;
                }
                if (!isModeSelectedACTION) {
                    boolean booleanValue = (Boolean) this.settings.findByTargetAndName(this, decryptString9(-13819494 ^ -13820244, 0xdf61936957d92646L ^ 0xfc45806268ed60b9L ^ seed)).getValue();
                    if (assertionsDisabled) {
                        throw null;
                    }
                    if (booleanValue) {
                        booleanValue = hasTargetName(minecraft.player.openContainer);
                        if (assertionsDisabled) {
                            throw null;
                        }
                        if (!booleanValue) {
                            return;
                        }
                    }
                    for (Slot2 slot7 : (List<Slot2>) minecraft.player.openContainer.slots) {
                        if (assertionsDisabled) {
                            throw null;
                        }
                        if (slot7 == null) {
                            continue;
                        }
                        if (assertionsDisabled) {
                            throw null;
                        }
                        if (slot7.getName() == null) {
                            continue;
                        }
                        if (assertionsDisabled) {
                            throw null;
                        }
                        if (!this.placedBlocks.hasElapsed((long) getNumber(decryptString10(-1264412186 ^ -1264390904, 0xd9b849576b8b76f8L ^ 0x8bbdc385beddfbd7L ^ seed)))) {
                            continue;
                        }
                        if (assertionsDisabled) {
                            throw null;
                        }
                        minecraft.playerController.windowClick(minecraft.player.openContainer.windowId, slot7.maxStack, 851655139 ^ 851655139, 281974921 ^ 281974920, minecraft.player);
                        minecraft.playerController.syncCurrentPlayItem();
                        if (assertionsDisabled) {
                            throw null;
                        }
                        this.placedBlocks.reset();
                    }
                    return;
                }
                isModeSelectedACTION = this.isModeSelected(decryptString11(1934673662 ^ 1934666327, 0x11e3eea9dd0b7e9aL ^ 0x61365ba4ab486bf9L ^ seed));
                if (assertionsDisabled) {
                    throw null;
                }
                if (!isModeSelectedACTION) {
                    isModeSelectedACTION = this.placedBlocks.hasElapsed((long) getNumber(decryptString12(-1515398005 ^ -1515409992, 0x853f221bc741b008L ^ 0xe031197d167138f9L ^ seed)));
                    if (assertionsDisabled) {
                        throw null;
                    }
                    if (!isModeSelectedACTION) {
                        return;
                    }
                    isModeSelectedACTION = (Boolean) this.settings.findByTargetAndName(this, decryptString13(-331923978 ^ -331939408, 0xe5a8cbbd47195e1aL ^ 0x93a738446f5e1b99L ^ seed)).getValue();
                    if (assertionsDisabled) {
                        throw null;
                    }
                    if (!isModeSelectedACTION) {
                        return;
                    }
                }
                minecraft.player.closeScreen();
                minecraft.getNetHandler().sendPacket(new ByteTag2());
                if (assertionsDisabled) {
                    throw null;
                }
                return;
            }
            flag = this.isModeSelected(decryptString14(947155635 ^ 947158278, 0x995d93076828429L ^ 0x6308397984ef7253L ^ seed));
            if (!flag) {
                return;
            }
            if (assertionsDisabled) {
                throw null;
            }
            radius = 569627442 ^ 569627441;
        } else {
            radius = flag ? 1 : 0;
        }
        if (minecraft.currentScreen != null) {
            return;
        }
        boolean elapsed = this.recentBlocks.hasElapsed((long) getNumber(decryptString15(-1258489736 ^ -1258518197, 0xd95b6e2b0f860455L ^ 0xbc55554ddeb68ca4L ^ seed)));
        int startY;
        if (flowFlag == 0) {
            if (assertionsDisabled) {
                throw null;
            }
            if (!elapsed) {
                return;
            }
            if (assertionsDisabled) {
                throw null;
            }
            startY = radius;
        } else {
            startY = elapsed ? 1 : 0;
        }
        for (int dy = startY; dy >= -radius; --dy) {
            if (flowFlag != 0) return;
            for (int dx = -radius; dx < radius; ++dx) {
                for (int dz = -radius; dz < radius; ++dz) {
                    int x = (int) Math.floor(minecraft.player.posX) + dx;
                    int y = (int) Math.floor(minecraft.player.posY) + dy;
                    int z = (int) Math.floor(minecraft.player.posZ) + dz;
                    double distance = minecraft.player.getDistanceSq(minecraft.player.posX + dx, minecraft.player.posY + dy, minecraft.player.posZ + dz);
                    if (assertionsDisabled) {
                        throw null;
                    }
                    if (distance <= 16.0) {
                        Block block = minecraft.world.getBlockState(new BlockPos(x, y, z)).getBlock();
                        if (block instanceof Redirect) {
                            if (assertionsDisabled) {
                                throw null;
                            }
                            BlockPos blockPos = new BlockPos(x, y, z);
                            if (!this.visited.contains(blockPos)) {
                                if (assertionsDisabled) {
                                    throw null;
                                }
                                this.visited.add(blockPos);
                                minecraft.getNetHandler().sendPacket(new EmptyTag());
                                minecraft.playerController.tryAttackAt(minecraft.player, minecraft.world, minecraft.player.getHeldItem(), new BlockPos(x, y, z), Direction.UP, new Vector3(minecraft.player.posX, minecraft.player.posY, minecraft.player.posZ));
                                if (assertionsDisabled) {
                                    throw null;
                                }
                            }
                        }
                    }
                }
            }
        }
        this.recentBlocks.reset();
    }

    private static Object constantBootstrap(MethodHandles.Lookup lookup, MutableCallSite mutableCallSite, String string, Object[] arguments) {
        String value = decode((Integer) arguments[-246130554 ^ -246130554], (Long) arguments[-1033959486 ^ -1033959485]);
        MethodHandle mh = MethodHandles.constant(String.class, value);
        Class<Integer> clazz = Integer.TYPE;
        Class<Long> clazz2 = Long.TYPE;
        Class[] parameters = new Class[892231753 ^ 892231755];
        parameters[-1216742848 ^ -1216742848] = clazz;
        parameters[1513039878 ^ 1513039879] = clazz2;
        mutableCallSite.setTarget(MethodHandles.dropArguments(mh, 1749026603 ^ 1749026603, parameters));
        return value;
    }

    private boolean hasTargetName(Container itemMenu) {
        return ChatFormatting.stripFormatting(((TiledLayout) itemMenu).getSource().getSettings().getText()).contains(decryptString8(1089417430 ^ 1089419845, 0x4940782e6662148dL ^ 0x14eff225bb38dbbdL ^ key ^ (0x1a76ee3815ab9a02L ^ 0x1a76a2dcbf9b3861L)));
    }

    private boolean isModeSelected(String string) {
        long seed = key ^ (0x38dc8c4bba60c0beL ^ 0x38dcddd28e39b3c1L);
        return this.settings.findByTargetAndName(this, decryptString16(679140793 ^ 679122110, 0x8c032c2c9a907aacL ^ 0xd5c075ea2ac1a711L ^ seed)).getValue().equals(string);
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage cs = CallSiteLinkage.cells.get(0);
        if (cs == null) {
            try {
                cs = CallSiteLinkage.keep(0, MethodHandles.lookup().findStatic(AutoFill.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException reflectiveOperationException) {
                cs = CallSiteLinkage.keep(0, null, CallSiteLinkage.failure(reflectiveOperationException));
            } catch (LinkageError linkageError) {
                cs = CallSiteLinkage.keep(0, null, linkageError);
            }
        }
        return (MethodHandle) cs.get();
    }

    private static MethodType bootstrapType() {
        Class[] parameters = new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static String decode(int id, long seed) {
        try {
            int index = id ^ (int) (seed & (0xdece92890e8d1525L ^ 0xdece92890e8d6adaL)) ^ (-1143951375 ^ -1143942968);
            if (decodedCache[index] == null) {
                Object[] parts;
                lookup:
                {
                    try {
                        Long threadId = Thread.currentThread().getId();
                        parts = (Object[]) threadCiphers.get(threadId);
                        if (parts != null) {
                            break lookup;
                        }
                        parts = new Object[449507706 ^ 449507705];
                        parts[-578054162 ^ -578054162] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        parts[937992545 ^ 937992544] = SecretKeyFactory.getInstance("DES");
                        parts[-1877338715 ^ -1877338713] = new IvParameterSpec(new byte[204836571 ^ 204836563]);
                        threadCiphers.put(threadId, parts);
                    } catch (Exception exception) {
                        throw new RuntimeException("", exception);
                    }
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                byte[] keyBytes = new byte[-1688240823 ^ -1688240831];
                keyBytes[943109874 ^ 943109874] = (byte) (seed >>> (-262625322 ^ -262625298));
                int j = -602505465 ^ -602505466;
                while (j < (1105049502 ^ 1105049494)) {
                    keyBytes[j] = (byte) (seed << j * (-302398637 ^ -302398629) >>> (-1477907515 ^ -1477907459));
                    ++j;
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                DESKeySpec keySpec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory) parts[2135658269 ^ 2135658268]).generateSecret(keySpec);
                Cipher cipher = (Cipher) parts[-1103265566 ^ -1103265566];
                int mode = -912184859 ^ -912184857;
                IvParameterSpec ivParameterSpec = (IvParameterSpec) parts[-2140986796 ^ -2140986794];
                cipher.init(mode, secretKey, ivParameterSpec);
                byte[] bytes = encodedStrings[index].getBytes("ISO-8859-1");
                decodedCache[index] = decodeBytes(((Cipher) parts[-596311835 ^ -596311835]).doFinal(bytes));
            }
            return decodedCache[index];
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    private static String decodeBytes(byte[] bytes) {
        int count = -1340496265 ^ -1340496265;
        int length = bytes.length;
        char[] chars = new char[length];
        int byteMask = -2063573979 ^ -2063573798;
        int lowMask = -1607196556 ^ -1607196565;
        int index = 803859689 ^ 803859689;
        while (index < length) {
            int value = byteMask & bytes[index];
            if (value < (213978533 ^ 213978469)) {
                chars[count++] = (char) value;
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (value < (-707296143 ^ -707296111)) {
                chars[count++] = (char) (((char) (value & lowMask) << (1394905969 ^ 1394905975)) | (char) (bytes[++index] & (153014414 ^ 153014449)));
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (index < length - (2134481176 ^ 2134481178)) {
                chars[count++] = (char) (((char) (value & (-2080932795 ^ -2080932790)) << (1076097384 ^ 1076097380)) | (char) (bytes[++index] & (-356728845 ^ -356728884)) << (1721601646 ^ 1721601640) | (char) (bytes[++index] & (-2011259166 ^ -2011259171)));
            }
            ++index;
            if (assertionsDisabled) {
                throw null;
            }
        }
        return new String(chars, -457407825 ^ -457407825, count);
    }

    private static String decryptString9(int id, long seed) {
        CallSiteLinkage cs = CallSiteLinkage.cells.get(11);
        if (cs == null) {
            try {
                cs = CallSiteLinkage.keep(11, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError linkageError) {
                cs = CallSiteLinkage.keep(11, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) cs.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String decryptString10(int id, long seed) {
        CallSiteLinkage cs = CallSiteLinkage.cells.get(12);
        if (cs == null) {
            try {
                cs = CallSiteLinkage.keep(12, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError linkageError) {
                cs = CallSiteLinkage.keep(12, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) cs.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String decryptString11(int id, long seed) {
        CallSiteLinkage cs = CallSiteLinkage.cells.get(13);
        if (cs == null) {
            try {
                cs = CallSiteLinkage.keep(13, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError linkageError) {
                cs = CallSiteLinkage.keep(13, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) cs.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String decryptString12(int id, long seed) {
        CallSiteLinkage cs = CallSiteLinkage.cells.get(14);
        if (cs == null) {
            try {
                cs = CallSiteLinkage.keep(14, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError linkageError) {
                cs = CallSiteLinkage.keep(14, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) cs.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String decryptString13(int id, long seed) {
        CallSiteLinkage cs = CallSiteLinkage.cells.get(15);
        if (cs == null) {
            try {
                cs = CallSiteLinkage.keep(15, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError linkageError) {
                cs = CallSiteLinkage.keep(15, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) cs.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String decryptString14(int id, long seed) {
        CallSiteLinkage cs = CallSiteLinkage.cells.get(16);
        if (cs == null) {
            try {
                cs = CallSiteLinkage.keep(16, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError linkageError) {
                cs = CallSiteLinkage.keep(16, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) cs.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String decryptString15(int id, long seed) {
        CallSiteLinkage cs = CallSiteLinkage.cells.get(17);
        if (cs == null) {
            try {
                cs = CallSiteLinkage.keep(17, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError linkageError) {
                cs = CallSiteLinkage.keep(17, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) cs.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String decryptString16(int id, long seed) {
        CallSiteLinkage cs = CallSiteLinkage.cells.get(18);
        if (cs == null) {
            try {
                cs = CallSiteLinkage.keep(18, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError linkageError) {
                cs = CallSiteLinkage.keep(18, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) cs.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static MethodHandle siteBootstrapHandle() {
        CallSiteLinkage cs = CallSiteLinkage.cells.get(2);
        if (cs == null) {
            try {
                cs = CallSiteLinkage.keep(2, MethodHandles.lookup().findStatic(AutoFill.class, "", siteBootstrapType()), null);
            } catch (ReflectiveOperationException reflectiveOperationException) {
                cs = CallSiteLinkage.keep(2, null, CallSiteLinkage.failure(reflectiveOperationException));
            } catch (LinkageError linkageError) {
                cs = CallSiteLinkage.keep(2, null, linkageError);
            }
        }
        return (MethodHandle) cs.get();
    }

    private static MethodType siteBootstrapType() {
        Class[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType stringSiteType() {
        Class<Integer> clazz = Integer.TYPE;
        Class<Long> clazz2 = Long.TYPE;
        Class[] parameters = new Class[]{clazz, clazz2};
        return MethodType.methodType(String.class, parameters);
    }

    private static String decryptString1(int id, long seed) {
        CallSiteLinkage cs = CallSiteLinkage.cells.get(3);
        if (cs == null) {
            try {
                cs = CallSiteLinkage.keep(3, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError linkageError) {
                cs = CallSiteLinkage.keep(3, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) cs.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String decryptString2(int id, long seed) {
        CallSiteLinkage cs = CallSiteLinkage.cells.get(4);
        if (cs == null) {
            try {
                cs = CallSiteLinkage.keep(4, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError linkageError) {
                cs = CallSiteLinkage.keep(4, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) cs.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String decryptString3(int id, long seed) {
        CallSiteLinkage cs = CallSiteLinkage.cells.get(5);
        if (cs == null) {
            try {
                cs = CallSiteLinkage.keep(5, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError linkageError) {
                cs = CallSiteLinkage.keep(5, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) cs.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String decryptString4(int id, long seed) {
        CallSiteLinkage cs = CallSiteLinkage.cells.get(6);
        if (cs == null) {
            try {
                cs = CallSiteLinkage.keep(6, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError linkageError) {
                cs = CallSiteLinkage.keep(6, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) cs.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String decryptString5(int id, long seed) {
        CallSiteLinkage cs = CallSiteLinkage.cells.get(7);
        if (cs == null) {
            try {
                cs = CallSiteLinkage.keep(7, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError linkageError) {
                cs = CallSiteLinkage.keep(7, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) cs.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String decryptString6(int id, long seed) {
        CallSiteLinkage cs = CallSiteLinkage.cells.get(8);
        if (cs == null) {
            try {
                cs = CallSiteLinkage.keep(8, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError linkageError) {
                cs = CallSiteLinkage.keep(8, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) cs.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String decryptString7(int id, long seed) {
        CallSiteLinkage cs = CallSiteLinkage.cells.get(9);
        if (cs == null) {
            try {
                cs = CallSiteLinkage.keep(9, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError linkageError) {
                cs = CallSiteLinkage.keep(9, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) cs.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String decryptString8(int id, long seed) {
        CallSiteLinkage cs = CallSiteLinkage.cells.get(10);
        if (cs == null) {
            try {
                cs = CallSiteLinkage.keep(10, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError linkageError) {
                cs = CallSiteLinkage.keep(10, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) cs.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static final class CallSiteLinkage {
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(19);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError) reflectiveOperationException.getCause();
            }
            IncompatibleClassChangeError incompatibleClassChangeError = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
            if (reflectiveOperationException instanceof IllegalAccessException) {
                incompatibleClassChangeError = new IllegalAccessError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchMethodException) {
                incompatibleClassChangeError = new NoSuchMethodError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchFieldException) {
                incompatibleClassChangeError = new NoSuchFieldError(reflectiveOperationException.getMessage());
            }
            incompatibleClassChangeError.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
            return incompatibleClassChangeError;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
