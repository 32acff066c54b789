/*
 * Wraps optional code in static handles. Each handle is a method or field resolved against a
 * class-name holder, and every one exists from class load. The invoke family resolves a handle and
 * calls it with Method.invoke or Field.get/set. An absent member or a reflective failure becomes
 * null, false or 0 instead of an exception. All the other call, dispatch, test, query and resolve
 * methods only reshape invoke's result, so its failure rules hold for them all. findMethods and
 * findMethod search a class by name and exact parameter types.
 */
package app.strings;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Hooks into optional code that the client calls by reflection when it is on the class path:
 * each hook names a class and a member, and is available only where that class loads. The names
 * are among the strings that the client keeps hidden, so here every hook is looked up under an
 * empty name, finds nothing, and each call through it does nothing and answers false or null.
 */
public class Dispatcher {
    /**
     * Every method and field handle below is built against this one class holder.
     */
    private static final ReflectiveClass hooks = new ReflectiveClass("");

    public static final ReflectMethod renderNamePre = new ReflectMethod(hooks, "");
    public static final ReflectMethod renderNamePost = new ReflectMethod(hooks, "");
    public static final ReflectMethod renderLivingPre = new ReflectMethod(hooks, "");
    public static final ReflectMethod renderLivingPost = new ReflectMethod(hooks, "");
    public static final ReflectMethod shouldRiderSit = new ReflectMethod(hooks, "");
    public static final ReflectMethod blockIsBed = new ReflectMethod(hooks, "");
    public static final ReflectMethod blockGetBedDirection = new ReflectMethod(hooks, "");
    public static final ReflectMethod blockIsAir = new ReflectMethod(hooks, "");
    public static final ReflectMethod blockAddDestroyEffects = new ReflectMethod(hooks, "");
    public static final ReflectMethod blockAddHitEffects = new ReflectMethod(hooks, "");
    public static final ReflectMethod loadEntityRenderers = new ReflectMethod(hooks, "");
    public static final ReflectMethod blockOverlayHook = new ReflectMethod(hooks, "");
    public static final ReflectMethod waterOverlayHook = new ReflectMethod(hooks, "");
    public static final ReflectMethod fireOverlayHook = new ReflectMethod(hooks, "");
    public static final ReflectMethod reequipHook = new ReflectMethod(hooks, "");
    public static final ReflectMethod resolveKeyMethod = new ReflectMethod(hooks, "");
    public static final ReflectMethod renderModelMethod = new ReflectMethod(hooks, "");
    public static final ReflectMethod renderItemHook = new ReflectMethod(hooks, "");
    public static final ReflectMethod quadBakedHook = new ReflectMethod(hooks, "");
    public static final ReflectMethod vertexTransformHook = new ReflectMethod(hooks, "");
    public static final ReflectMethod cipherStringMethod = new ReflectMethod(hooks, "");
    public static final ReflectMethod delayedMethod = new ReflectMethod(hooks, "");
    public static final ReflectMethod checkStateMethod = new ReflectMethod(hooks, "");
    public static final ReflectMethod checkStackMethod = new ReflectMethod(hooks, "");
    public static final ReflectMethod eventTarget = new ReflectMethod(hooks, "");
    public static final ReflectMethod fireMethod = new ReflectMethod(hooks, "");
    public static final ReflectMethod fireArgMethod = new ReflectMethod(hooks, "");
    public static final ReflectMethod readMethod = new ReflectMethod(hooks, "");
    public static final ReflectMethod startHook = new ReflectMethod(hooks, "");
    public static final ReflectMethod startedHook = new ReflectMethod(hooks, "");
    public static final ReflectMethod taskHook = new ReflectMethod(hooks, "");
    public static final ReflectMethod targetQuery = new ReflectMethod(hooks, "");
    public static final ReflectMethod idQuery = new ReflectMethod(hooks, "");
    public static final ReflectMethod surfaceHandler = new ReflectMethod(hooks, "");
    public static final ReflectMethod worldInit = new ReflectMethod(hooks, "");
    public static final ReflectMethod colorOption = new ReflectMethod(hooks, "");
    public static final ReflectMethod sharedSetup = new ReflectMethod(hooks, "");
    public static final ReflectMethod eventsEnabled = new ReflectMethod(hooks, "");
    public static final ReflectMethod rebuildHook = new ReflectMethod(hooks, "");
    public static final ReflectMethod extensionHook = new ReflectMethod(hooks, "");
    public static final ReflectMethod layerCheck = new ReflectMethod(hooks, "");
    public static final ReflectMethod layerSetter = new ReflectMethod(hooks, "");
    public static final ReflectMethod resolveStateMethod = new ReflectMethod(hooks, "");
    public static final ReflectMethod stateModelMethod = new ReflectMethod(hooks, "");
    public static final ReflectMethod layerCheckMethod = new ReflectMethod(hooks, "");
    public static final ReflectMethod layerSetMethod = new ReflectMethod(hooks, "");
    public static final ReflectMethod INSTANCE = new ReflectMethod(hooks, "");
    /**
     * A separate class holder, apart from the one shared by the handles above.
     */
    public static final ReflectiveClass instanceCheck = new ReflectiveClass("");
    public static final FieldHandle fastPathOverride = new FieldHandle(hooks, "");
    public static final FieldHandle blockOverlayType = new FieldHandle(hooks, "");
    public static final FieldHandle resourceField = new FieldHandle(hooks, "");
    public static final FieldHandle registry = new FieldHandle(hooks, "");
    public static final SyncLock sync = new SyncLock(new ReflectiveClass(""));

    /** The class whose lock texture uploads share with the optional code, when it is there. */
    public static final class SyncLock {
        private final ReflectiveClass lockClass;

        SyncLock(ReflectiveClass lockClass) {
            this.lockClass = lockClass;
        }

        /**
         * True only when the lock class can be loaded; getSyncClass hands back that class.
         */
        public boolean isSyncEnabled() {
            return this.lockClass.isLoadable();
        }

        public Class getSyncClass() {
            return this.lockClass.loadClass();
        }
    }

    /** The public methods of the class and its superclasses with that name. */
    public static Method[] findMethods(Class type, String name) {
        // getMethods gives public methods, inherited ones included. The second loop adds methods
        // of any access declared by the type itself. contains uses Method.equals to drop the
        // public ones already found, and public methods come first.
        List<Method> found = new ArrayList<>();
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name)) {
                found.add(method);
            }
        }
        for (Method method : type.getDeclaredMethods()) {
            if (method.getName().equals(name) && !found.contains(method)) {
                found.add(method);
            }
        }
        return found.toArray(new Method[0]);
    }

    public static Method findMethod(Class type, String name, Class[] parameterTypes) {
        // Returns the first match in findMethods' order, or null when no method has that name and
        // those parameter types.
        for (Method method : findMethods(type, name)) {
            if (matches(parameterTypes, method.getParameterTypes())) {
                return method;
            }
        }
        return null;
    }

    public static boolean matches(Class[] wanted, Class[] found) {
        // Class equality must be exact, with no subtypes or widening: wanted {Object} does not
        // match {String}. Two null arrays count as equal.
        return Arrays.equals(wanted, found);
    }

    /** Calls the hook on the target (null for a static hook); null when the hook is absent or fails. */
    public static Object invoke(Object target, ReflectMethod hook, Object... args) {
        // An absent hook returns null before anything is called.
        Method method = hook.resolveMethod();
        if (method == null) {
            return null;
        }
        try {
            return method.invoke(target, args);
        } catch (IllegalAccessException | InvocationTargetException | IllegalArgumentException e) {
            Config.warn("Hook " + method + " failed: " + e);
            return null;
        }
    }

    public static Object invoke(ReflectMethod hook) {
        // Calls the hook with no arguments, as a static call.
        return invoke(null, hook);
    }

    public static Object invoke(Object target, FieldHandle handle) {
        Field field = handle.getField();
        if (field == null) {
            return null;
        }
        try {
            // A failed read returns null without a warning, unlike the setter below, which warns.
            return field.get(target);
        } catch (IllegalAccessException e) {
            return null;
        }
    }

    public static void invoke(Object target, FieldHandle handle, Object value) {
        Field field = handle.getField();
        if (field == null) {
            return;
        }
        try {
            field.set(target, value);
        } catch (IllegalAccessException e) {
            Config.warn("Field " + field + " could not be set: " + e);
        }
    }

    public static Object invoke(ReflectMethod hook, Object[] args) {
        // args is passed as the varargs array itself, so its elements become the hook's arguments
        // rather than one array argument.
        return invoke(null, hook, args);
    }

    public static void invokeVoid(ReflectMethod hook, Object[] args) {
        invoke(null, hook, args);
    }

    public static Object invokeRaw(Object target, ReflectMethod hook, Object... args) {
        return invoke(target, hook, args);
    }

    public static Object invokeStatic(ReflectMethod hook, Object[] args) {
        return invoke(null, hook, args);
    }

    public static boolean invokeBoolean(Object target, ReflectMethod hook, Object... args) {
        // null, any non-Boolean result and FALSE all give false, so an absent or failed hook reads
        // as false.
        return Boolean.TRUE.equals(invoke(target, hook, args));
    }

    public static Object call(ReflectMethod hook, Object[] args) {
        return invoke(null, hook, args);
    }

    public static Object call(Object target, ReflectMethod hook, Object[] args) {
        return invoke(target, hook, args);
    }

    public static void callVoid(ReflectMethod hook, Object[] args) {
        invoke(null, hook, args);
    }

    public static boolean callBoolean(ReflectMethod hook, Object[] args) {
        return invokeBoolean(null, hook, args);
    }

    public static boolean callBoolean(Object target, ReflectMethod hook, Object[] args) {
        return invokeBoolean(target, hook, args);
    }

    public static boolean callBooleanOn(Object target, ReflectMethod hook, Object[] args) {
        return invokeBoolean(target, hook, args);
    }

    public static String callForString(ReflectMethod hook, Object[] args) {
        Object result = invoke(null, hook, args);
        // null stays null; anything else goes through toString.
        return result == null ? null : result.toString();
    }

    /** Calls the hook on the target and tells whether it answered true. */
    public static boolean dispatch(Object target, ReflectMethod hook, Object[] args) {
        return invokeBoolean(target, hook, args);
    }

    public static boolean test(Object target, ReflectMethod hook, Object[] args) {
        return invokeBoolean(target, hook, args);
    }

    public static boolean dispatch(ReflectMethod hook, Object[] args) {
        return invokeBoolean(null, hook, args);
    }

    public static Object query(ReflectMethod hook, Object[] args) {
        return invoke(null, hook, args);
    }

    /** Posts the event that the hook builds from the arguments; true when a listener cancelled it. */
    public static boolean postEvent(ReflectMethod event, Object[] args) {
        // An absent hook gives false, so the event counts as not cancelled.
        return invokeBoolean(null, event, args);
    }

    public static Object resolve(FieldHandle handle) {
        return invoke(null, handle);
    }

    public static int resolve(Object target, ReflectMethod hook, Object[] args) {
        Object result = invoke(target, hook, args);
        // An Integer result is unboxed. null or any other type, a Long included, gives 0.
        return result instanceof Integer ? (Integer)result : 0;
    }

    public static Object getFieldValue(FieldHandle handle) {
        // Reads a static field; an absent field or a denied read gives null.
        return invoke(null, handle);
    }
}
