package app.strings;

import com.google.common.eventbus.Subscribe;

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

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.glu.Cylinder;

public class EspModule extends Feature {
    private static final String[] decryptedCache;
    private static final long keySeed = Bootstrap3.forClass(0x2c81cb53cd0c4d82L ^ 0x765dfc54114329f8L, 0x12670ba8a042976aL ^ 0x63e8294a285d7385L, MethodHandles.lookup().lookupClass()).deriveKey(0xc8a9c8de5b962f89L ^ 0xc8a93f920db36d1dL);
    private static final String[] encryptedStrings;
    private static final Map threadCiphers = new HashMap(13);
    public static boolean assertionsDisabled;
    private int renderLimit = 999;

    // Decrypts the two packed string pools; each entry after the first is prefixed by its length character
    static {
        try {
            long key = keySeed ^ (0xbf7efe4204d44f15L ^ 0xbf7e81d57dc2417bL);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            int position = 1;
            while (position < 8) {
                keyBytes[position] = (byte) (key << position * 8 >>> 56);
                position++;
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            String[] decoded = new String[11];
            int count = 0;
            String packed = "";
            int length = "".length();
            int chunkLength = 32;
            int index = -1;
            boolean lastPool = false;
            while (true) {
                index++;
                String chunk = packed.substring(index, index + chunkLength);
                decoded[count++] = bytesToString(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                if ((index += chunkLength) < length) {
                    chunkLength = packed.charAt(index);
                    continue;
                }
                if (lastPool) {
                    break;
                }
                packed = "";
                length = "".length();
                chunkLength = 16;
                index = -1;
                lastPool = true;
            }
            encryptedStrings = decoded;
            decryptedCache = new String[11];
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public EspModule(Descriptor descriptor) {
        super(descriptor);
    }

    private boolean shouldRender(final Entity2 entity) {
        long key = keySeed ^ (0xef37b5103c0548beL ^ 0xef37afbf3f421834L);
        ModuleList moduleList = Services.instance.getModuleList();
        boolean playersEnabled = ((Boolean) moduleList.findByTargetAndName(this, stringSite0(1289358882 ^ 1289361880, 0x589f916abdb29a52L ^ 0x3161fb1160678d25L ^ key)).getValue()).booleanValue();
        boolean creaturesEnabled = ((Boolean) moduleList.findByTargetAndName(this, stringSite1(1092454294 ^ 1092479096, 0xacadd52c8edf6d8cL ^ 0xc8126c0d1f2802e6L ^ key)).getValue()).booleanValue();
        boolean invisibleEnabled = ((Boolean) moduleList.findByTargetAndName(this, stringSite2(-1624009830 ^ -1624005221, 0x637391db00d90910L ^ 0xb17ecb10b5abf90L ^ key)).getValue()).booleanValue();
        boolean animalsEnabled = ((Boolean) moduleList.findByTargetAndName(this, stringSite3(265927076 ^ 265936885, 0xe0afa8ecb41ed3f7L ^ 0x98153ac560b7b523L ^ key)).getValue()).booleanValue();
        boolean livingEnabled = ((Boolean) moduleList.findByTargetAndName(this, stringSite4(-1308885382 ^ -1308903320, 0x6d0287a45e0b1e22L ^ 0x145b004e511d8bfL ^ key)).getValue()).booleanValue();
        if (entity.isInvisible() && !invisibleEnabled) {
            return false;
        }
        if (entity == minecraft.player) {
            return false;
        }
        if (entity instanceof Player && playersEnabled) {
            return true;
        }
        if (entity instanceof Animal3 && creaturesEnabled) {
            return true;
        }
        if (entity instanceof Animal2 && animalsEnabled) {
            return true;
        }
        return entity instanceof Animal2 && livingEnabled;
    }

    // Bootstrap for the string call sites: links each site to a handle that decrypts its constant
    private static CallSite bootstrapCallSite(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite callSite = new MutableCallSite(type);
        try {
            MethodHandle target = constantBootstrapHandle().asCollector(Object[].class, type.parameterCount());
            Object[] payload = new Object[3];
            payload[0] = lookup;
            payload[1] = callSite;
            payload[2] = name;
            callSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(target, 0, payload), type));
            return callSite;
        } catch (Exception e) {
            throw new RuntimeException("" + "" + name + "" + type.toString(), e);
        }
    }

    @Subscribe
    public void onTick(FloatBox floatBox) {
        for (final Entity2 entity2 : (List<Entity2>) minecraft.world.loadedEntities) {
            if (shouldRender(entity2)) {
                RenderHelper.renderEntityInView(minecraft, entity2, () -> drawCylinder(entity2));
            }
        }
    }

    // Decrypts on first use, then rebinds the call site to the resulting constant
    private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite callSite, String name, Object[] args) {
        String value = decryptString(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
        callSite.setTarget(MethodHandles.dropArguments(MethodHandles.constant(String.class, value), 0, int.class, long.class));
        return value;
    }

    private static void drawCylinder(Entity2 entity2) {
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        Cylinder cylinder = new Cylinder();
        // 100013 is GLU_SILHOUETTE
        cylinder.setDrawStyle(100013);
        GL11.glRotatef(90.0f, -90.0f, 0.0f, 1.0f);
        GL11.glColor4f(0.0f, 1.0f, 0.0f, 1.0f);
        if (entity2.hurtResistantTime > 10) {
            GL11.glColor3f(1.0f, 0.0f, 0.0f);
        }
        GL11.glRotatef(minecraft.player.yaw, -0.0f, 0.0f, 1.0f);
        cylinder.draw(entity2.width, entity2.width, entity2.height + 0.3f, 7, 0);
        GL11.glEnable(GL11.GL_TEXTURE_2D);
    }

    // Decodes modified UTF-8 style bytes into a string
    private static String bytesToString(byte[] bytes) {
        int count = 0;
        char[] chars = new char[bytes.length];
        int length = bytes.length;
        int position = 0;
        while (position < length) {
            int value = bytes[position] & 255;
            if (value < 192) {
                chars[count] = (char) value;
                count++;
            } else if (value < 224) {
                chars[count] = (char) (((value & 31) << 6) | (bytes[position + 1] & 63));
                count++;
                position++;
            } else if (position < length - 2) {
                chars[count] = (char) (((value & 15) << 12) | ((bytes[position + 1] & 63) << 6) | (bytes[position + 2] & 63));
                count++;
                position += 2;
            }
            position++;
        }
        return new String(chars, 0, count);
    }

    // Lazily decrypts a pooled string with a per-thread DES cipher
    private static String decryptString(int id, long seed) {
        try {
            int index = id ^ ((int) (seed & 0xFFFFL)) ^ 7560;
            if (decryptedCache[index] == null) {
                Object[] threadLocalCipherData;
                try {
                    Long currentThreadId = Thread.currentThread().getId();
                    threadLocalCipherData = (Object[]) threadCiphers.get(currentThreadId);
                    if (threadLocalCipherData == null) {
                        threadLocalCipherData = new Object[3];
                        threadLocalCipherData[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        threadLocalCipherData[1] = SecretKeyFactory.getInstance("DES");
                        threadLocalCipherData[2] = new IvParameterSpec(new byte[8]);
                        threadCiphers.put(currentThreadId, threadLocalCipherData);
                    }
                } catch (Exception e) {
                    throw new RuntimeException("", e);
                }
                byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte) (seed >>> 56);
                int position = 1;
                while (position < 8) {
                    keyBytes[position] = (byte) (seed << position * 8 >>> 56);
                    position++;
                }

                SecretKey secretKey = ((SecretKeyFactory) threadLocalCipherData[1]).generateSecret(new DESKeySpec(keyBytes));
                ((Cipher) threadLocalCipherData[0]).init(2, secretKey, (IvParameterSpec) threadLocalCipherData[2]);
                decryptedCache[index] = bytesToString(((Cipher) threadLocalCipherData[0]).doFinal(encryptedStrings[index].getBytes("ISO-8859-1")));
            }
            return decryptedCache[index];
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public void setup() {
        long key = keySeed ^ (0x8bfa1af36aadc250L ^ 0x8bfa3126484fb771L);
        ModuleList moduleList = Services.instance.getModuleList();
        moduleList.accept(new TaggedValue2(stringSite5(559840483 ^ 559823560, 0x427b51d5f55e4185L ^ 0x4d0ebc176f0ca285L ^ key), this, Boolean.valueOf(true)));
        moduleList.accept(new TaggedValue2(stringSite6(1783031933 ^ 1783018160, 0x7e432bb11b698309L ^ 0x2b697095171f7ce9L ^ key), this, Boolean.valueOf(false)));
        moduleList.accept(new TaggedValue2(stringSite7(250554392 ^ 250567535, 0x5b4aa1f7df017bc1L ^ 0x4d61ef7a99cd2d9eL ^ key), this, Boolean.valueOf(false)));
        moduleList.accept(new TaggedValue2(stringSite8(1439247036 ^ 1439240839, 0x1c9cad8776f1bb57L ^ 0x9a4c372b6492649L ^ key), this, Boolean.valueOf(false)));
        moduleList.accept(new TaggedValue2(stringSite9(-2078925860 ^ -2078902902, 0xbfffcbab3b0f539bL ^ 0xc8dac270393518e1L ^ key), this, Boolean.valueOf(false)));
        moduleList.accept(new TaggedValue2(stringSite10(714569514 ^ 714546200, 0x2ec448c29ee3854dL ^ 0x6cfb9925eceb4b56L ^ key), this, Boolean.valueOf(false)));
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }

    private static String stringSite0(int y, long x) {
        CallSiteLinkage link = null;
        CallSiteLinkage oldCell = (CallSiteLinkage) CallSiteLinkage.cells.get(0);
        if (oldCell == null) {
            try {
                Object site;
                site = CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType());
                link = CallSiteLinkage.keep(0, site, null);
            } catch (LinkageError e) {
                link = CallSiteLinkage.keep(0, null, e);
            }
        } else {
            link = oldCell;
        }
        try {
            return (String) ((CallSite) link.get()).getTarget().invokeExact(y, x);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage link = null;
        CallSiteLinkage oldCell = (CallSiteLinkage) CallSiteLinkage.cells.get(1);
        if (oldCell == null) {
            try {
                MethodHandle bootstrap;
                bootstrap = MethodHandles.lookup().findStatic(EspModule.class, "", bootstrapType());
                link = CallSiteLinkage.keep(1, bootstrap, null);
            } catch (ReflectiveOperationException reflective) {
                link = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(reflective));
            } catch (LinkageError e) {
                link = CallSiteLinkage.keep(1, null, e);
            }
        } else {
            link = oldCell;
        }
        return (MethodHandle) link.get();
    }

    private static MethodType bootstrapType() {
        Class[] planned;
        planned = new Class[3];
        planned[0] = MethodHandles.Lookup.class;
        planned[1] = String.class;
        planned[2] = MethodType.class;
        return MethodType.methodType(CallSite.class, planned);
    }

    private static MethodType stringType() {
        Class[] planned;
        planned = new Class[2];
        planned[0] = int.class;
        planned[1] = long.class;
        return MethodType.methodType(String.class, planned);
    }

    private static String stringSite1(int y, long x) {
        CallSiteLinkage link = null;
        CallSiteLinkage oldCell = (CallSiteLinkage) CallSiteLinkage.cells.get(2);
        if (oldCell == null) {
            try {
                Object site;
                site = CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType());
                link = CallSiteLinkage.keep(2, site, null);
            } catch (LinkageError e) {
                link = CallSiteLinkage.keep(2, null, e);
            }
        } else {
            link = oldCell;
        }
        try {
            return (String) ((CallSite) link.get()).getTarget().invokeExact(y, x);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String stringSite2(int y, long x) {
        CallSiteLinkage link = null;
        CallSiteLinkage oldCell = (CallSiteLinkage) CallSiteLinkage.cells.get(3);
        if (oldCell == null) {
            try {
                Object site;
                site = CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType());
                link = CallSiteLinkage.keep(3, site, null);
            } catch (LinkageError e) {
                link = CallSiteLinkage.keep(3, null, e);
            }
        } else {
            link = oldCell;
        }
        try {
            return (String) ((CallSite) link.get()).getTarget().invokeExact(y, x);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String stringSite3(int y, long x) {
        CallSiteLinkage link = null;
        CallSiteLinkage oldCell = (CallSiteLinkage) CallSiteLinkage.cells.get(4);
        if (oldCell == null) {
            try {
                Object site;
                site = CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType());
                link = CallSiteLinkage.keep(4, site, null);
            } catch (LinkageError e) {
                link = CallSiteLinkage.keep(4, null, e);
            }
        } else {
            link = oldCell;
        }
        try {
            return (String) ((CallSite) link.get()).getTarget().invokeExact(y, x);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String stringSite4(int y, long x) {
        CallSiteLinkage link = null;
        CallSiteLinkage oldCell = (CallSiteLinkage) CallSiteLinkage.cells.get(5);
        if (oldCell == null) {
            try {
                Object site;
                site = CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType());
                link = CallSiteLinkage.keep(5, site, null);
            } catch (LinkageError e) {
                link = CallSiteLinkage.keep(5, null, e);
            }
        } else {
            link = oldCell;
        }
        try {
            return (String) ((CallSite) link.get()).getTarget().invokeExact(y, x);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static MethodHandle constantBootstrapHandle() {
        CallSiteLinkage link = null;
        CallSiteLinkage oldCell = (CallSiteLinkage) CallSiteLinkage.cells.get(6);
        if (oldCell == null) {
            try {
                MethodHandle bootstrap;
                bootstrap = MethodHandles.lookup().findStatic(EspModule.class, "", constantType());
                link = CallSiteLinkage.keep(6, bootstrap, null);
            } catch (ReflectiveOperationException reflective) {
                link = CallSiteLinkage.keep(6, null, CallSiteLinkage.failure(reflective));
            } catch (LinkageError e) {
                link = CallSiteLinkage.keep(6, null, e);
            }
        } else {
            link = oldCell;
        }
        return (MethodHandle) link.get();
    }

    private static MethodType constantType() {
        Class[] planned;
        planned = new Class[4];
        planned[0] = MethodHandles.Lookup.class;
        planned[1] = MutableCallSite.class;
        planned[2] = String.class;
        planned[3] = Object[].class;
        return MethodType.methodType(Object.class, planned);
    }

    private static String stringSite5(int y, long x) {
        CallSiteLinkage link = null;
        CallSiteLinkage oldCell = (CallSiteLinkage) CallSiteLinkage.cells.get(7);
        if (oldCell == null) {
            try {
                Object site;
                site = CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType());
                link = CallSiteLinkage.keep(7, site, null);
            } catch (LinkageError e) {
                link = CallSiteLinkage.keep(7, null, e);
            }
        } else {
            link = oldCell;
        }
        try {
            return (String) ((CallSite) link.get()).getTarget().invokeExact(y, x);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String stringSite6(int y, long x) {
        CallSiteLinkage link = null;
        CallSiteLinkage oldCell = (CallSiteLinkage) CallSiteLinkage.cells.get(8);
        if (oldCell == null) {
            try {
                Object site;
                site = CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType());
                link = CallSiteLinkage.keep(8, site, null);
            } catch (LinkageError e) {
                link = CallSiteLinkage.keep(8, null, e);
            }
        } else {
            link = oldCell;
        }
        try {
            return (String) ((CallSite) link.get()).getTarget().invokeExact(y, x);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String stringSite7(int y, long x) {
        CallSiteLinkage link = null;
        CallSiteLinkage oldCell = (CallSiteLinkage) CallSiteLinkage.cells.get(9);
        if (oldCell == null) {
            try {
                Object site;
                site = CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType());
                link = CallSiteLinkage.keep(9, site, null);
            } catch (LinkageError e) {
                link = CallSiteLinkage.keep(9, null, e);
            }
        } else {
            link = oldCell;
        }
        try {
            return (String) ((CallSite) link.get()).getTarget().invokeExact(y, x);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String stringSite8(int y, long x) {
        CallSiteLinkage link = null;
        CallSiteLinkage oldCell = (CallSiteLinkage) CallSiteLinkage.cells.get(10);
        if (oldCell == null) {
            try {
                Object site;
                site = CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType());
                link = CallSiteLinkage.keep(10, site, null);
            } catch (LinkageError e) {
                link = CallSiteLinkage.keep(10, null, e);
            }
        } else {
            link = oldCell;
        }
        try {
            return (String) ((CallSite) link.get()).getTarget().invokeExact(y, x);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String stringSite9(int y, long x) {
        CallSiteLinkage link = null;
        CallSiteLinkage oldCell = (CallSiteLinkage) CallSiteLinkage.cells.get(11);
        if (oldCell == null) {
            try {
                Object site;
                site = CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType());
                link = CallSiteLinkage.keep(11, site, null);
            } catch (LinkageError e) {
                link = CallSiteLinkage.keep(11, null, e);
            }
        } else {
            link = oldCell;
        }
        try {
            return (String) ((CallSite) link.get()).getTarget().invokeExact(y, x);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String stringSite10(int y, long x) {
        CallSiteLinkage link = null;
        CallSiteLinkage oldCell = (CallSiteLinkage) CallSiteLinkage.cells.get(12);
        if (oldCell == null) {
            try {
                Object site;
                site = CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType());
                link = CallSiteLinkage.keep(12, site, null);
            } catch (LinkageError e) {
                link = CallSiteLinkage.keep(12, null, e);
            }
        } else {
            link = oldCell;
        }
        try {
            return (String) ((CallSite) link.get()).getTarget().invokeExact(y, x);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static final class CallSiteLinkage {
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(13);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return (CallSiteLinkage) cells.get(cell);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object result;
                result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error error) {
                throw error;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                Object value;
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                value = MethodHandles.identity((Class) args[2]).invoke(bootstrap.invokeWithArguments(args));
                return value;
            } catch (Error error) {
                throw error;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(ReflectiveOperationException reflective) {
            LinkageError make;
            if (reflective.getCause() instanceof LinkageError) {
                return (LinkageError) reflective.getCause();
            }
            make = new IncompatibleClassChangeError(reflective.getMessage());
            if (reflective instanceof IllegalAccessException) {
                make = new IllegalAccessError(reflective.getMessage());
            }
            if (reflective instanceof NoSuchMethodException) {
                make = new NoSuchMethodError(reflective.getMessage());
            }
            if (reflective instanceof NoSuchFieldException) {
                make = new NoSuchFieldError(reflective.getMessage());
            }
            make.initCause(reflective.getCause() == null ? reflective : reflective.getCause());
            return make;
        }

        static <T extends Throwable> RuntimeException pass(Throwable cause) throws T {
            throw (T) cause;
        }
    }
}
