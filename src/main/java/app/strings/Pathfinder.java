package app.strings;

import com.google.common.eventbus.Subscribe;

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

public class Pathfinder extends Feature {

    private final Timer board = new Timer();

    // per-thread cipher, key factory and IV used to decrypt the string table
    private static final Map threadCache;

    private static final long key = Bootstrap3.of(0x10dfaac1564cca5L ^ 0x61ce522a7c04b0d7L,
            0xb0ec9d9c64643c7dL ^ 0x1f85719d9757ca11L, MethodHandles.lookup().lookupClass())
            .derive(0xc1a83b8f9f4fca61L ^ 0xc1a865dc48b2acdbL);

    public static boolean flowGuard;

    private static String[] decryptedStrings;

    private static String[] encryptedStrings;

    static {
        try {
            threadCache = new HashMap<>(-1784364616 ^ -1784364619);
            long offset = key ^ (0xdbe009fe195ee104L ^ 0xdbe03780bcb99aefL);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int cipherMode = -7040548 ^ -7040546;
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[-242506143 ^ -242506135];
            keyBytes[-1212049973 ^ -1212049973] = (byte) (offset >>> (-1972931725 ^ -1972931765));
            for (int position = 1111529613 ^ 1111529612; position < (-397059271 ^ -397059279); ++position) {
                keyBytes[position] = (byte) (offset << position * (-866571052 ^ -866571044) >>> (-811065637 ^ -811065629));
                if (flowGuard) {
                    throw null;
                }
            }
            cipher.init(cipherMode, factory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[1676340376 ^ 1676340368]));
            String[] results = new String[-1723916241 ^ -1723916248];
            int resultIndex = -1497135675 ^ -1497135675;
            String current = "";
            int length = "".length();
            int chunkLength = 730114254 ^ 730114286;
            int offsetIndex = 1970018939 ^ -1970018940;
            chunks:
            while (true) {
                offsetIndex++;
                String chunk = current.substring(offsetIndex, offsetIndex + chunkLength);
                int stage = -1708483690 ^ 1708483689;
                if (flowGuard) {
                    throw null;
                }
                do {
                    String decodedString = recon(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                    switch (stage) {
                        case 0:
                            results[resultIndex++] = decodedString;
                            if ((offsetIndex += chunkLength) < length) {
                                chunkLength = current.charAt(offsetIndex);
                                if (flowGuard) {
                                    throw null;
                                }
                                break;
                            }
                            encryptedStrings = results;
                            decryptedStrings = new String[-1255766981 ^ -1255766980];
                            if (flowGuard) {
                                throw null;
                            }
                            break chunks;
                        default:
                            results[resultIndex++] = decodedString;
                            if ((offsetIndex += chunkLength) < length) {
                                chunkLength = current.charAt(offsetIndex);
                                if (flowGuard) {
                                    throw null;
                                }
                                continue chunks;
                            }
                            current = "";
                            length = "".length();
                            chunkLength = -1244563843 ^ -1244563859;
                            offsetIndex = 846584376 ^ -846584377;
                            break;
                    }
                    offsetIndex++;
                    chunk = current.substring(offsetIndex, offsetIndex + chunkLength);
                    stage = -921306936 ^ -921306936;
                } while (!flowGuard);
                throw null;
            }
        } catch (Throwable throwable) {
            throw unwrap(throwable);
        }
    }

    public Pathfinder(Descriptor descriptor) {
        super(descriptor);
    }

    public static int countMatching(ItemStack itemStack, boolean value) {
        long offset = key ^ (0xcf7cd22855420a9eL ^ 0xcf7c8fc13bf5bae5L);
        try {
            if (itemStack.getDisplayName().contains(linkedString0(444486605 ^ 444474552,
                    0xc04645b59c315871L ^ 0xea67c38ea81f6110L ^ offset))) {
                if (!value) {
                    return -2135427654 ^ -2135427649;
                }
                if (flowGuard) {
                    throw null;
                }
                int slot = -496316311 ^ -496316307;
                if (flowGuard) {
                    throw null;
                }
                return slot;
            }
            if (itemStack.getDisplayName().contains(linkedString1(971398625 ^ 971384677,
                    0x824c540219698a4bL ^ 0xf40e56fabbca3edfL ^ offset))) {
                if (!value) {
                    return -1508629430 ^ -1508629428;
                }
                if (flowGuard) {
                    throw null;
                }
                int slot = -1610077974 ^ -1610077975;
                if (flowGuard) {
                    throw null;
                }
                return slot;
            }
            if (itemStack.getDisplayName().contains(linkedString2(27908400 ^ 27888970,
                    0xc1b4bbbdab452f19L ^ 0x8711bfb262453575L ^ offset))) {
                if (!value) {
                    return 1437153143 ^ 1437153136;
                }
                if (flowGuard) {
                    throw null;
                }
                int slot = 127651216 ^ 127651218;
                if (flowGuard) {
                    throw null;
                }
                return slot;
            }
            if (!itemStack.getDisplayName().contains(linkedString3(-931495153 ^ -931487124,
                    0xac29c62c7a2c6251L ^ 0x8a3bc888f5e80d21L ^ offset))) {
                return 336267968 ^ -336267969;
            }
            if (!value) {
                return -1473940379 ^ -1473940371;
            }
            if (flowGuard) {
                throw null;
            }
            int slot = 1851135243 ^ 1851135242;
            if (flowGuard) {
                throw null;
            }
            return slot;
        } catch (PayloadException payloadException) {
            throw unwrap(payloadException);
        }
    }

    private static Object linkConstant(MethodHandles.Lookup lookup, MutableCallSite mutableCallSite, String name, Object[] values) {
        String str = decryptString(((Integer) values[-1844635698 ^ -1844635698]).intValue(), ((Long) values[-832582170 ^ -832582169]).longValue());
        MethodHandle mutableCall = MethodHandles.constant(String.class, str);
        Class[] types = new Class[1813489037 ^ 1813489039];
        types[-2043627326 ^ -2043627326] = int.class;
        types[241702804 ^ 241702805] = long.class;
        mutableCallSite.setTarget(MethodHandles.dropArguments(mutableCall, -1139986867 ^ -1139986867, types));
        return str;
    }

    public static ItemStack pickBetter(ItemStack itemStack, ItemStack itemStack2) {
        long offset = key ^ (0x5fed9bb11ba22de0L ^ 0x5fedb52577013aecL);
        try {
            if (!(itemStack.getItem() instanceof IndexedItem) && !(itemStack2.getItem() instanceof IndexedItem)) {
                if (flowGuard) {
                    throw null;
                }
                return null;
            }
        } catch (PayloadException payloadException) {
            throw unwrap(payloadException);
        }
        try {
            if (!(itemStack.getItem() instanceof IndexedItem)) {
                return itemStack2;
            }
        } catch (PayloadException payloadException) {
            throw unwrap(payloadException);
        }
        try {
            if (!(itemStack2.getItem() instanceof IndexedItem)) {
                return itemStack;
            }
        } catch (PayloadException payloadException) {
            throw unwrap(payloadException);
        }
        try {
            if (scoreOf(itemStack) > scoreOf(itemStack2)) {
                return itemStack;
            }
        } catch (PayloadException payloadException) {
            throw unwrap(payloadException);
        }
        try {
            if (scoreOf(itemStack2) > scoreOf(itemStack)) {
                return itemStack2;
            }
            return null;
        } catch (PayloadException payloadException) {
            throw unwrap(payloadException);
        }
    }

    public static boolean tryMove(Timer timer, int n) {
        long offset = key ^ (0x5d5a5545fe08f31dL ^ 0x5d5a6ac67dbe2bf0L);
        int slotIndex = -895994493 ^ -895994486;
        while (slotIndex < (490263793 ^ 490263772)) {
            {
                nextSlot:
                {
                    Slot2 slot;
                    try {
                        slot = minecraft.player.inventoryContainer.getSlot(slotIndex);
                        boolean hasStack = slot.hasStack();
                        if (flowGuard) {
                            throw null;
                        }
                        if (!hasStack) {
                            if (flowGuard) {
                                throw null;
                            }
                            break nextSlot;
                        }
                        slot = minecraft.player.inventoryContainer.getSlot(slotIndex);
                    } catch (PayloadException payloadException) {
                        throw unwrap(payloadException);
                    }
                    if (flowGuard) {
                        throw null;
                    }
                    ItemStack stack = slot.getStack();
                    int containerSlot;
                    try {
                        boolean isArmor = stack.getItem() instanceof IndexedItem;
                        if (!isArmor) {
                            if (flowGuard) {
                                throw null;
                            }
                            break nextSlot;
                        }
                        if (flowGuard) {
                            throw null;
                        }
                        containerSlot = countMatching(stack, (244985195 ^ 244985195) != 0);
                        if (flowGuard) {
                            throw null;
                        }
                        // no known armor slot for this item
                        if (containerSlot == (-994449092 ^ 994449091)) {
                            break nextSlot;
                        }
                    } catch (PayloadException payloadException) {
                        throw unwrap(payloadException);
                    }
                    ItemStack equipped;
                    try {
                        equipped = minecraft.player.getEquipmentInSlot(countMatching(stack, (-1043592145 ^ -1043592146) != 0));
                    } catch (PayloadException payloadException) {
                        throw unwrap(payloadException);
                    }
                    if (flowGuard) {
                        throw null;
                    }
                    if (equipped == null) {
                        try {
                            if (flowGuard) {
                                throw null;
                            }
                            boolean elapsed = timer.hasElapsed(n);
                            if (flowGuard) {
                                throw null;
                            }
                            if (!elapsed) {
                                break nextSlot;
                            }
                            if (flowGuard) {
                                throw null;
                            }
                            minecraft.player.sendQueue.addToSendQueue(new SlotTag(minecraft.player, SlotTag.Kind.OPEN_INVENTORY));
                            minecraft.playerController.windowClick(minecraft.player.inventoryContainer.windowId, slotIndex,
                                    1812347029 ^ 1812347029, -1884350143 ^ -1884350143, minecraft.player);
                            minecraft.playerController.windowClick(minecraft.player.inventoryContainer.windowId,
                                    countMatching(stack, (1153484903 ^ 1153484903) != 0),
                                    624250164 ^ 624250164, -638836463 ^ -638836463, minecraft.player);
                            timer.reset();
                        } catch (PayloadException payloadException) {
                            throw unwrap(payloadException);
                        }
                        if (flowGuard) {
                            throw null;
                        }
                        return (-1452992641 ^ -1452992642) != 0;
                    }
                    equipped = minecraft.player.getEquipmentInSlot(countMatching(stack, (-845088289 ^ -845088290) != 0));
                    try {
                        if (pickBetter(stack, equipped) != stack) {
                            break nextSlot;
                        }
                        if (flowGuard) {
                            throw null;
                        }
                        System.out.println(linkedString4(-1088043826 ^ -1088053579,
                                0xc1da94e3ef8becb9L ^ 0xc293e82ce0b39045L ^ offset) + stack.getDisplayName());
                        if (flowGuard) {
                            throw null;
                        }
                        if (!timer.hasElapsed(n)) {
                            break nextSlot;
                        }
                    } catch (PayloadException payloadException) {
                        throw unwrap(payloadException);
                    }
                    if (flowGuard) {
                        throw null;
                    }
                    int clickSlot = slotIndex;
                    minecraft.player.sendQueue.addToSendQueue(new SlotTag(minecraft.player, SlotTag.Kind.OPEN_INVENTORY));
                    minecraft.playerController.windowClick(minecraft.player.inventoryContainer.windowId, clickSlot,
                            1734357019 ^ 1734357019, 583227405 ^ 583227405, minecraft.player);
                    minecraft.playerController.windowClick(minecraft.player.inventoryContainer.windowId,
                            countMatching(stack, (-1426698841 ^ -1426698841) != 0),
                            128267597 ^ 128267597, -1775921322 ^ -1775921322, minecraft.player);
                    minecraft.playerController.windowClick(minecraft.player.inventoryContainer.windowId, clickSlot,
                            601266874 ^ 601266874, -2139836468 ^ -2139836468, minecraft.player);
                    minecraft.player.sendQueue.addToSendQueue(new ByteTag2(-40664574 ^ -40664574));
                    timer.reset();
                    return (-1035323742 ^ -1035323741) != 0;
                }
                slotIndex++;
            }
        }
        return false;
    }

    @Override
    public void setup() {
        long offset = key ^ (0xe43bf2b606405a9bL ^ 0xe43b9f1e493857fcL);
        Services.Registry.getSettings().accept(new BoundedValue(linkedString5(2011002382 ^ 2010987008,
                0xc5129e72fc0d2d41L ^ 0xc0f14a27fbd71246L ^ offset), this, 50.0, 50.0, 500.0, Assets.DEFAULT));
    }

    // decodes modified UTF-8 bytes into a string
    private static String recon(byte[] bytes) {
        int outIndex = 1719626300 ^ 1719626300;
        int length;
        char[] chars = new char[length = bytes.length];
        int index = -1051525125 ^ -1051525125;
        while (index < length) {
            int top;
            if ((top = (437357456 ^ 437357423) & bytes[index]) < (-1759529668 ^ -1759529476)) {
                chars[outIndex++] = (char) top;
                if (flowGuard) {
                    throw null;
                }
            } else if (top < (-1331408398 ^ -1331408622)) {
                char high = (char) ((char) (top & (-1141678763 ^ -1141678774))
                        << (1235984815 ^ 1235984809));
                index++;
                char value = (char) (high | (char) (bytes[index] & (-1444269201 ^ -1444269232)));
                chars[outIndex++] = value;
                if (flowGuard) {
                    throw null;
                }
            } else if (index < length - (-1756313361 ^ -1756313363)) {
                char high = (char) ((char) (top & (-2035817809 ^ -2035817824))
                        << (290379595 ^ 290379591));
                index++;
                char middle = (char) (high | (char) (bytes[index] & (946155857 ^ 946155886))
                        << (-950662261 ^ -950662259));
                index++;
                char value = (char) (middle | (char) (bytes[index] & (-1913049365 ^ -1913049388)));
                chars[outIndex++] = value;
            }
            index++;
            if (flowGuard) {
                throw null;
            }
        }
        return new String(chars, -2013535967 ^ -2013535967, outIndex);
    }

    public static double scoreOf(ItemStack itemStack) {
        long offset = key ^ (0xafa33eadbcec507eL ^ 0xafa31fc9c0e613e7L);
        try {
            if (!(itemStack.getItem() instanceof IndexedItem)) {
                return 0.0;
            }
        } catch (PayloadException payloadException) {
            throw unwrap(payloadException);
        }
        IndexedItem indexedItem = (IndexedItem) itemStack.getItem();

        double x = EnchantmentHelper.levelOfEnchant(NamedEntry3.defaultEntry.index, itemStack);
        double y = 3.0;
        double z = x * x;
        double w = 6.0;
        double v = 0.75;
        double u = indexedItem.maxCount;

        return u + (w + z) * v / y;
    }

    @Override
    public String getTitle() {
        return null;
    }

    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType mt) {
        MutableCallSite site = new MutableCallSite(mt);
        try {
            MethodHandle fallback = linkHandle1().asCollector(Object[].class, mt.parameterCount());
            Object[] arguments = new Object[1917182201 ^ 1917182202];
            arguments[-271535439 ^ -271535439] = lookup;
            arguments[696624203 ^ 696624202] = site;
            arguments[-914685351 ^ -914685349] = name;
            fallback = MethodHandles.insertArguments(fallback, 1418008134 ^ 1418008134, arguments);
            site.setTarget(MethodHandles.explicitCastArguments(fallback, mt));
        } catch (final Exception e) {
            throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("")
                    .append(mt.toString()).toString(), e);
        }
        if (flowGuard) {
            throw null;
        }
        return site;
    }

    @Subscribe
    public void onEvent(ParticleState particleState) {
        long offset = key ^ (0xebbe8a3f2e703688L ^ 0xebbed012ce0ce4d0L);
        int slotNumber = ((Double) Services.Registry.getSettings().findByTargetAndName(this, linkedString6(-1221598100 ^ -1221615801,
                0x7503807bf5b06b04L ^ 0x4b4ddf1b49e3bc1eL ^ offset)).getValue()).intValue();
        try {
            if (ModuleController.isEnabled()) {
                return;
            }
            minecraft.playerController.syncCurrentPlayItem();
            tryMove(this.board, slotNumber);
        } catch (PayloadException payloadException) {
            throw unwrap(payloadException);
        }
        if (flowGuard) {
            throw null;
        }
    }

    private static String decryptString(int n, long l) {
        try {
            int index = n ^ (int) (l & (0xbd3d62b8c1c31e28L ^ 0xbd3d62b8c1c361d7L))
                    ^ (1744005605 ^ 1743987277);
            if (decryptedStrings[index] == null) {
                Object[] objects;
                cached:
                {
                    try {
                        Long threadId = Thread.currentThread().getId();
                        objects = (Object[]) threadCache.get(threadId);
                        if (objects != null) {
                            break cached;
                        }
                        objects = new Object[-1477886460 ^ -1477886457];
                        objects[-598900896 ^ -598900896] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        objects[301084608 ^ 301084609] = SecretKeyFactory.getInstance("DES");
                        objects[-1470428781 ^ -1470428783] = new IvParameterSpec(new byte[-132080768 ^ -132080760]);
                        threadCache.put(threadId, objects);
                    } catch (Exception e) {
                        throw new RuntimeException("", e);
                    }
                    if (flowGuard) {
                        throw null;
                    }
                }
                byte[] keyBytes = new byte[1636177912 ^ 1636177904];
                keyBytes[-1516832998 ^ -1516832998] = (byte) (l >>> (659844065 ^ 659844057));
                for (int i = 2010056748 ^ 2010056749; i < (2072008208 ^ 2072008216); i++) {
                    keyBytes[i] = (byte) (l << i * (-2106760962 ^ -2106760970) >>> (577066314 ^ 577066354));
                    if (flowGuard) {
                        throw null;
                    }
                }
                DESKeySpec keySpec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory) objects[-986707437 ^ -986707438]).generateSecret(keySpec);
                ((Cipher) objects[-1918270499 ^ -1918270499]).init(918429091 ^ 918429089, secretKey,
                        (IvParameterSpec) objects[1088751628 ^ 1088751630]);
                byte[] encryptedData = encryptedStrings[index].getBytes("ISO-8859-1");
                decryptedStrings[index] = recon(((Cipher) objects[-2116570650 ^ -2116570650]).doFinal(encryptedData));
            }
            return decryptedStrings[index];
        } catch (Throwable throwable) {
            throw unwrap(throwable);
        }
    }

    private static PayloadException unwrap(PayloadException e) {
        return e;
    }

    private static <T extends Throwable> RuntimeException unwrap(Throwable throwable) throws T {
        throw (T) throwable;
    }

    private static String linkedString0(int n, long l) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(0, CallSiteLinkage.site(linkHandle0(), MethodHandles.lookup(), "", linkType1()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(0, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(n, l);
        } catch (Throwable th) {
            throw CallSiteLinkage.pass(th);
        }
    }

    private static MethodHandle linkHandle0() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);
        if (linkage == null) {
            try {
                MethodHandles.Lookup caller = MethodHandles.lookup();
                Class<Pathfinder> owner = Pathfinder.class;
                MethodType type = linkType0();
                MethodHandle value = caller.findStatic(owner, "", type);
                LinkageError error = null;
                linkage = CallSiteLinkage.keep(1, value, error);
            } catch (ReflectiveOperationException e) {
                Object value = null;
                LinkageError error = CallSiteLinkage.failure(e);
                linkage = CallSiteLinkage.keep(1, value, error);
            } catch (LinkageError e) {
                Object value = null;
                linkage = CallSiteLinkage.keep(1, value, e);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType linkType0() {
        Class<?>[] types = {null, null, null};
        types[0] = MethodHandles.Lookup.class;
        types[1] = String.class;
        types[2] = MethodType.class;
        return MethodType.methodType(CallSite.class, types);
    }

    private static MethodType linkType1() {
        Class<?>[] types = {null, null};
        types[0] = int.class;
        types[1] = long.class;
        return MethodType.methodType(String.class, types);
    }

    private static String linkedString1(int n, long l) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(2, CallSiteLinkage.site(linkHandle0(), MethodHandles.lookup(), "", linkType1()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(2, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(n, l);
        } catch (Throwable th) {
            throw CallSiteLinkage.pass(th);
        }
    }

    private static String linkedString2(int n, long l) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(3, CallSiteLinkage.site(linkHandle0(), MethodHandles.lookup(), "", linkType1()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(3, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(n, l);
        } catch (Throwable th) {
            throw CallSiteLinkage.pass(th);
        }
    }

    private static String linkedString3(int n, long l) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(4, CallSiteLinkage.site(linkHandle0(), MethodHandles.lookup(), "", linkType1()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(4, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(n, l);
        } catch (Throwable th) {
            throw CallSiteLinkage.pass(th);
        }
    }

    private static String linkedString4(int n, long l) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(5, CallSiteLinkage.site(linkHandle0(), MethodHandles.lookup(), "", linkType1()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(5, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(n, l);
        } catch (Throwable th) {
            throw CallSiteLinkage.pass(th);
        }
    }

    private static String linkedString5(int n, long l) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(6, CallSiteLinkage.site(linkHandle0(), (MethodHandles.Lookup) MethodHandles.lookup(), (String) "", (MethodType) linkType1()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(6, (MethodHandle) null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(n, l);
        } catch (Throwable th) {
            throw CallSiteLinkage.pass(th);
        }
    }

    private static MethodHandle linkHandle1() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(7);
        if (linkage == null) {
            try {
                MethodHandles.Lookup caller = (MethodHandles.Lookup) MethodHandles.lookup();
                Class<Pathfinder> owner = Pathfinder.class;
                MethodType type = linkType2();
                MethodHandle value = caller.findStatic(owner, "", type);
                Object error = null;
                linkage = CallSiteLinkage.keep(7, value, (LinkageError) error);
            } catch (ReflectiveOperationException e) {
                Object value = null;
                LinkageError error = CallSiteLinkage.failure(e);
                linkage = CallSiteLinkage.keep(7, (MethodHandle) value, error);
            } catch (LinkageError e) {
                Object value = null;
                linkage = CallSiteLinkage.keep(7, (MethodHandle) value, e);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType linkType2() {
        Class<?>[] types = {null, null, null, null};
        types[0] = MethodHandles.Lookup.class;
        types[1] = MutableCallSite.class;
        types[2] = String.class;
        types[3] = Object[].class;
        return MethodType.methodType(Object.class, types);
    }

    private static String linkedString6(int n, long l) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(8, CallSiteLinkage.site(linkHandle0(), MethodHandles.lookup(), "", linkType1()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(8, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(n, l);
        } catch (Throwable th) {
            throw CallSiteLinkage.pass(th);
        }
    }

    private static final class CallSiteLinkage {
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(9);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int index, Object value, LinkageError error) {
            CallSiteLinkage linkage = new CallSiteLinkage(value, error);
            return cells.compareAndSet(index, null, linkage) ? linkage : cells.get(index);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object value = bootstrap.invokeWithArguments(args);
                if (!(value instanceof CallSite))
                    throw new ClassCastException();
                if (!((CallSite) value).getTarget().type().equals(args[2]))
                    throw new WrongMethodTypeException();
                return value;
            } catch (Error e) {
                throw e;
            } catch (Throwable th) {
                throw new BootstrapMethodError(th);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 ||
                        bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable th) {
                throw new BootstrapMethodError(th);
            }
        }

        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError)
                return (LinkageError) e.getCause();
            LinkageError error = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException)
                error = new IllegalAccessError(e.getMessage());
            if (e instanceof NoSuchMethodException)
                error = new NoSuchMethodError(e.getMessage());
            if (e instanceof NoSuchFieldException)
                error = new NoSuchFieldError(e.getMessage());
            error.initCause(e.getCause() == null ? e : e.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable th) throws T {
            throw (T) th;
        }
    }
}
