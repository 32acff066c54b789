/*
 * Static helpers that route calls through members resolved by Dispatcher, and fall back or do
 * nothing when a member is unavailable. checkEnabled calls the resolved boolean method when it is
 * available and otherwise uses a local property of the block or stack. fire sends an identifier,
 * with an optional payload, to the resolved event target. setProperty writes into a resolved map,
 * and openResource reads bytes through a resolved engine and wraps them in a stream.
 */
package app.strings;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.invoke.MethodHandles;
import java.util.Map;

public class RuntimeBridge {
    private static final long seed = Bootstrap3.create(0x4224CF6669C062C3L ^ 0x3151846AD4BF25CBL, 0xEC3D6C78342F2EB6L ^ 0x6205C7C4B1F5353FL, MethodHandles.lookup().lookupClass()).scale(0x439492953F7FADDCL ^ 0x4394F3F961D50EE3L);

    public static void setProperty(String attribute, Object data) {
        long k = seed ^ (0x44439EA87714685AL ^ 0x4443E3B8BC7F0ED5L);
        // If the registry cannot be resolved, the pair is dropped silently; otherwise put replaces
        // any earlier value under the same key.
        Map registry = (Map) Dispatcher.resolve(Dispatcher.registry);
        if (registry == null) {
            return;
        }
        registry.put(attribute, data);
    }

    private static PayloadException unwrap(PayloadException wrapper) {
        return wrapper;
    }

    public static boolean checkEnabled(Table state) {
        long k = seed ^ (0x425DB2329A721C34L ^ 0x425DDF5893A0595DL);
        Block factory = state.getFactory();
        // Without the resolved method, the block's own isOpaque result is used.
        return !Dispatcher.checkStateMethod.isAvailable() ? factory.isOpaque() : Dispatcher.invokeBoolean(factory, Dispatcher.checkStateMethod, state);
    }

    public static boolean checkEnabled(ItemStack stack) {
        long k = seed ^ (0x1C37ED3E83EEE799L ^ 0x1C37CF050E219062L);
        // Otherwise the resolved method is called on the stack's item, with the stack as its
        // argument.
        return !Dispatcher.checkStackMethod.isAvailable() ? stack.isUsable() : Dispatcher.invokeBoolean(stack.getItem(), Dispatcher.checkStackMethod, stack);
    }

    public static void fire(ResourceIdentifier path) {
        long k = seed ^ (0xC05BBDEE15516E8CL ^ 0xC05BD57E4498FA53L);
        // Silently does nothing when the method cannot be resolved.
        if (!Dispatcher.fireMethod.isAvailable()) {
            return;
        }
        Object target = Dispatcher.invoke(Dispatcher.eventTarget);
        Dispatcher.invokeRaw(target, Dispatcher.fireMethod, path);
    }

    public static void fire(ResourceIdentifier path, String payload) {
        long k = seed ^ (0xAF26B80C0621028EL ^ 0xAF26DF3091FF5C64L);
        int flag = Flags.getWorkFlag();
        Object target = Dispatcher.fireArgMethod;
        // Availability is checked and the event target resolved only when the work flag is 0. With
        // any other flag, the method object itself is passed as the target.
        if (flag == 0) {
            if (!Dispatcher.fireArgMethod.isAvailable()) {
                return;
            }
            target = Dispatcher.invoke(Dispatcher.eventTarget);
        }
        Dispatcher.invokeRaw(target, Dispatcher.fireArgMethod, path, payload);
    }

    public static InputStream openResource(String name) {
        long k = seed ^ (0x38E313CCC3A0697CL ^ 0x38E3636692D4592AL);
        // Returns null rather than throwing when the field is missing, the engine is null or the
        // read yields no bytes.
        if (!Dispatcher.resourceField.hasField()) {
            return null;
        }
        Object engine = Dispatcher.resolve(Dispatcher.resourceField);
        if (engine == null) {
            return null;
        }
        String local = name;
        // Strips one leading slash: "/textures/a.png" becomes "textures/a.png", while "//a" keeps
        // one slash.
        if (local.startsWith("/")) {
            local = local.substring((int) ((long) 570408618 ^ 570408619));
        }
        byte[] data = (byte[]) Dispatcher.invokeRaw(engine, Dispatcher.readMethod, local);
        if (data == null) {
            return null;
        }
        return new ByteArrayInputStream(data);
    }
}
