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

public class RotationHud extends Feature {

    private static final String[] encryptedStrings;
    private static final String[] decryptedStrings;
    private float heading;
    private static final Map<Long, Object[]> threadCiphers = new HashMap<>(13);
    private static final long seed = Bootstrap3.forClass(0x57a48ad3b63494ffL ^ 0x841478a9036f143L, 0xff1ca96583f1e5f4L ^ 0xf6f72f60f577163eL, MethodHandles.lookup().lookupClass()).deriveKey(0x7b8608823cc3192fL ^ 0x7b867807aa7e9558L);

    public RotationHud(Descriptor descriptor) {
        super(descriptor);
    }

    @Override
    public void setup() {
        long key = seed ^ (0xe6f45a82d75b0dbfL ^ 0xe6f44a2f12d24307L);
        ModuleList registry = Services.instance.get();

        registry.add(new BoundedValue(decryptSite0(1423147510 ^ 1423154882, 0x17cf56e45ce82df0L ^ 0x2e1619aa4f9c36e8L ^ key), this, 20.0, 10.0, 40.0));
        registry.add(new TaggedValue2(decryptSite1(1454985097 ^ 1454983929, 0xf3c17265fed680eeL ^ 0xa426a83dd4f101b3L ^ key), this, true));
    }

    @Subscribe
    public void onTick(ParticleState particleState) {
        long key = seed ^ (0xfb17e9cc0c81dc1bL ^ 0xfb17ed5e96a13823L);
        // Without a world the hidden check is skipped
        if (minecraft.world != null && minecraft.player.hidden) return;

        ModuleList registry = Services.instance.get();
        float flip = ((Number) registry.findByTargetAndName(this, decryptSite2(-1516087506 ^ -1516084670, 0x850a97b7bed6233L ^ 0xffbe97739bff9f1L ^ key)).getValue()).floatValue();
        heading -= flip;

        if (heading < -180.0f) {
            heading = 180.0f;
        }

        particleState.setWidth(heading);
        particleState.setHeight(180.0f);

        boolean state = (Boolean) registry.findByTargetAndName(this, decryptSite3(-1097670986 ^ -1097669584, 0x56b59c86b0e217d8L ^ 0x104f0e8eae0a03f1L ^ key)).getValue();

        if (!state) return;

        ((Player)minecraft.player).yaw = heading;
        minecraft.player.currentRotX = heading;
        minecraft.player.currentRotY = 180.0f;
    }

    @Override
    public String getTitle() {
        return null;
    }

    private static String decryptString(int index, long seed) {
        try {
            int actualIndex = index ^ (int)(0x7fffL & seed) ^ 0x3c89;
            if (decryptedStrings[actualIndex] == null) {
                Object[] threadCipher;

                // One cipher, key factory and IV per thread
                try {
                    long threadId = Thread.currentThread().getId();
                    threadCipher = threadCiphers.get(threadId);
                    if (threadCipher == null) {
                        threadCipher = new Object[0xcb6579df ^ 0xcb6579dc];
                        threadCipher[0xe0393c0a ^ 0xe0393c0a] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        threadCipher[0x951c16b1 ^ 0x951c16b0] = SecretKeyFactory.getInstance("DES");
                        threadCipher[0x526e15a8 ^ 0x526e15aa] = new IvParameterSpec(new byte[0xb970a5d9 ^ 0xb970a5d1]);
                        threadCiphers.put(threadId, threadCipher);
                    }
                } catch (Exception e) {
                    throw new RuntimeException("", e);
                }

                byte[] keyBytes = new byte[0xd001c617 ^ 0xd001c61f];
                keyBytes[0x80467144 ^ 0x80467144] = (byte)(seed >>> 56);
                for (int i = 0x997e13e0 ^ 0x997e13e1; i < (0xd41edab1 ^ 0xd41edab9); i++) {
                    keyBytes[i] = (byte)(seed << i * (0xbf84fb38 ^ 0xbf84fb30) >>> 56);
                }

                DESKeySpec spec = new DESKeySpec(keyBytes);
                SecretKey key = ((SecretKeyFactory)threadCipher[1]).generateSecret(spec);
                ((Cipher)threadCipher[0xf3eb7d8e ^ 0xf3eb7d8e]).init(0x66f7f150 ^ 0x66f7f152, key, (IvParameterSpec)threadCipher[2]);
                byte[] inputBytes = encryptedStrings[actualIndex].getBytes("ISO-8859-1");
                decryptedStrings[actualIndex] = bytesToString(((Cipher)threadCipher[0x3835dd32 ^ 0x3835dd32]).doFinal(inputBytes));
            }
            return decryptedStrings[actualIndex];
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private static Object bootstrapString(MethodHandles.Lookup lookup, MutableCallSite callSite, String name, Object[] args) {
        int index = (Integer) args[0x78295d43 ^ 0x78295d43];
        long seed = (Long) args[(0x99fc2691 ^ 0x99fc2690) ];

        String decryptedString = decryptString(index, seed);
        MethodHandle handle = MethodHandles.constant(String.class, decryptedString);
        handle = MethodHandles.dropArguments(handle, 0x7aa0309c ^ 0x7aa0309c, new Class[] { int.class, long.class });
        callSite.setTarget(handle);
        return decryptedString;
    }

    private static String bytesToString(byte[] bytes) {
        int index = 0x8b63b156 ^ 0x8b63b156;
        int length;
        char[] chars = new char[length = bytes.length];
        for (int i = 0; i < length; i++) {
            int byte1 = bytes[i] & 0xff;
            if (byte1 < 192) {
                chars[index++] = (char)byte1;
            } else if (byte1 < 224) {
                char high = (char)((char)(byte1 & 0x1f) << 6);
                i++;
                chars[index++] = (char)(high | (char)(bytes[i] & 0x3f));
            } else if (i < length - 2) {
                char high = (char)((char)(byte1 & 0x0f) << 12);
                i++;
                char middle = (char)(high | (char)(bytes[i] & 0x3f) << 6);
                i++;
                chars[index++] = (char)(middle | (char)(bytes[i] & 0x3f));
            }
        }
        return new String(chars, 0x8174ac88 ^ 0x8174ac88, index);
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static final class CallSiteLinkage {

        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray(0x9358a866 ^ 0x9358a860);

        final Object value;

        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int index, Object value, LinkageError error) {
            CallSiteLinkage candidate = new CallSiteLinkage(value, error);
            cells.compareAndSet(index, null, candidate);
            return cells.get(index);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        static <T extends Throwable> RuntimeException pass(Throwable e) throws T {
            throw (T) e;
        }

        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            LinkageError linkageError = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(e.getMessage());
            }
            linkageError.initCause(e.getCause() == null ? e : e.getCause());
            return linkageError;
        }

        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... moreArgs) {
            try {
                if ((bootstrap.type().parameterCount() < (0x406bbc69 ^ 0x406bbc6b)) || (bootstrap.type().parameterType(0x5df7516b ^ 0x5df7516b) != MethodHandles.Lookup.class)) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) moreArgs[2]).invoke(bootstrap.invokeWithArguments(moreArgs));
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }
    }

    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class });
    }

    private static MethodType bootstrapStringType() {
        return MethodType.methodType(Object.class, new Class[] { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class });
    }

    private static MethodHandle bootstrapStringHandle() {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(5);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(5, MethodHandles.lookup().findStatic(RotationHud.class, "", bootstrapStringType()), null);
            } catch (ReflectiveOperationException e) {
                cell = CallSiteLinkage.keep(5, null, CallSiteLinkage.failure(e));
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(0xdbf2fb9d ^ 0xdbf2fb98, null, e);
            }
        }
        return (MethodHandle) cell.get();
    }

    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite callSite = new MutableCallSite(type);
        try {
            MethodHandle target = bootstrapStringHandle().asCollector(Object[].class, type.parameterCount());
            target = MethodHandles.insertArguments(target, 0x377890e9 ^ 0x377890e9, new Object[] { lookup, callSite, name });
            target = MethodHandles.explicitCastArguments(target, type);
            callSite.setTarget(target);
        } catch (Exception e) {
            throw new RuntimeException("" + "" + "" + name + "" + type.toString(), e);
        }
        return callSite;
    }

    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(0xf1bc0ad2 ^ 0xf1bc0ad3);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(0xa0530f9a ^ 0xa0530f9b, MethodHandles.lookup().findStatic(RotationHud.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                cell = CallSiteLinkage.keep(0x8a617589 ^ 0x8a617588, null, CallSiteLinkage.failure(e));
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(0x56714446 ^ 0x56714447, null, e);
            }
        }
        return (MethodHandle) cell.get();
    }

    private static MethodType decryptType() {
        return MethodType.methodType(String.class, new Class[] { int.class, long.class });
    }

    private static String decryptSite0(int id, long seed) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(0);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(0, null, e);
            }
        }
        try {
            CallSite site = (CallSite) cell.get();
            MethodHandle target = site.getTarget();
            return (String) target.invokeExact(id, seed);
        } catch (Throwable e) {
            throw CallSiteLinkage.pass(e);
        }
    }

    private static String decryptSite1(int id, long seed) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(0xcaa0e1fc ^ 0xcaa0e1fe);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(0x2870f13b ^ 0x2870f139, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(0x226d0384 ^ 0x226d0386, null, e);
            }
        }
        try {
            CallSite site = (CallSite) cell.get();
            MethodHandle target = site.getTarget();
            return (String) target.invokeExact(id, seed);
        } catch (Throwable e) {
            throw CallSiteLinkage.pass(e);
        }
    }

    private static String decryptSite2(int id, long seed) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(3);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(0xd618fe68 ^ 0xd618fe6b, null, e);
            }
        }
        try {
            CallSite site = (CallSite) cell.get();
            MethodHandle target = site.getTarget();
            return (String) target.invokeExact(id, seed);
        } catch (Throwable e) {
            throw CallSiteLinkage.pass(e);
        }
    }

    private static String decryptSite3(int id, long seed) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(0x4f96ca35 ^ 0x4f96ca31);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(0xd686b7c5 ^ 0xd686b7c1, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(0x2774065d ^ 0x27740659, null, e);
            }
        }
        try {
            CallSite site = (CallSite) cell.get();
            MethodHandle target = site.getTarget();
            return (String) target.invokeExact(id, seed);
        } catch (Throwable e) {
            throw CallSiteLinkage.pass(e);
        }
    }

    static {
        try {
            long key = seed ^ (0x51f6c4a7c6040d5L ^ 0x51f11305d7b94d0L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte)(key << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));

            // Two blocks of entries; each entry after the first of a block is prefixed by its length
            String[] strings = new String[4];
            int count = 0;
            String data = "";
            int length = data.length();
            int size = 32;
            int position = -1;
            boolean lastBlock = false;
            while (true) {
                position++;
                String entry = data.substring(position, position + size);
                strings[count++] = bytesToString(cipher.doFinal(entry.getBytes("ISO-8859-1"))).intern();
                if ((position += size) < length) {
                    size = data.charAt(position);
                    continue;
                }
                if (lastBlock) {
                    break;
                }
                data = "";
                length = data.length();
                size = 32;
                position = -1;
                lastBlock = true;
            }
            encryptedStrings = strings;
            decryptedStrings = new String[4];
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }
}
