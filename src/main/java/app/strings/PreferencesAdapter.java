/*
 * Converts a settings object to and from a Gson JSON tree, reading and writing boolean flags, a
 * style, a label and two nested objects that pair a scope name with a label or a node. Every JSON
 * member name is fetched at run time from a table of DES-encrypted strings rather than written as
 * a literal. Each name request passes an int and a long, mixed with the shared key, through a
 * lazily linked call site. The first call decrypts the string and caches it, and later calls reuse
 * the cached text. The static initializer must build that table before parse or write asks for a
 * name.
 */
package app.strings;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Registered with Gson as both deserializer and serializer; the raw interfaces mean Gson hands
 * over and receives plain Object values.
 */
public class PreferencesAdapter implements JsonDeserializer, JsonSerializer
{

/**
 * Delegates to parse, so a non-object element yields null instead of an exception.
 */
@Override
public Object deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException
{
	Preferences userSettings = parse(jsonElement, type, jsonDeserializationContext);
	return userSettings;
}

@Override
public JsonElement serialize(Object preferences, Type type, JsonSerializationContext jsonSerializationContext)
{
	// The cast throws ClassCastException if Gson routes any other type here, for example when the
	// adapter is registered for the wrong class.
	return write((Preferences) preferences, type, jsonSerializationContext);
}

/**
 * Builds a fresh Preferences and copies in only the members present in the object, so absent
 * members keep whatever defaults Preferences sets itself. Member names come from the
 * decryptStringN helpers, one helper per call site, so the has-check and the get for one field use
 * two separate cache cells.
 */
public Preferences parse(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext)
{
	// Per-method long key; every name request below XORs its own constant with k, so a change to
	// key shifts all of them together.
	long k = key ^ (0xfce473c46966d320L ^ 0xfce4535fb1335a81L);
	if ( jsonElement.isJsonObject())
	{
		Preferences result = new Preferences();
		JsonObject object = jsonElement.getAsJsonObject();
		// This never triggers after isJsonObject, but it keeps the method null-tolerant if the
		// check above is changed.
		if (object == null)
		{
			return null;
		}
		if (object.has(decryptString0(-1687771853 ^ -1687752765, 0xc6e85a973111526fL ^ 0xdd0d8f5157b0ef95L ^ k)))
		{
			// getAsBoolean accepts a JSON boolean or a string; a nested object or null value makes
			// it throw, which aborts the whole parse rather than skipping the field.
			Preferences.setVisible(result, object.get(decryptString1(2041838197 ^ 2041810376, 0xfe5bf0b6108583f2L ^ 0xfcfb6e8f5d918352L ^ k)).getAsBoolean());
		}
		if (object.has(decryptString2(-1414785428 ^ -1414782885, 0x1a84b09cb0726843L ^ 0x16c11670fe75a968L ^ k)))
		{
			Preferences.setCompact(result, object.get(decryptString3(-1148784874 ^ -1148809573, 0xe77e6d8d21211bd9L ^ 0x87b5127391190d4dL ^ k)).getAsBoolean());
		}
		if (object.has(decryptString4(1796873557 ^ 1796880017, 0x9707143fb9c5bdaL ^ 0x4c488e9b8c740710L ^ k)))
		{
			Preferences.setFlat(result, object.get(decryptString5(-1343754458 ^ -1343776025, 0xcc8a7946c705579L ^ 0x3507ac88a06e57b0L ^ k)).getAsBoolean());
		}
		if (object.has(decryptString6(-2031181021 ^ -2031158193, 0x68b5eeec1a0948b0L ^ 0x4b4029f5c4a6e0c6L ^ k)))
		{
			Preferences.setSticky(result, object.get(decryptString7(-862869639 ^ -862867713, 0xce8fe31577d13020L ^ 0x9a4d9f1a9cf0ceb6L ^ k)).getAsBoolean());
		}
		if (object.has(decryptString8(747204497 ^ 747176317, 0x759fe609e2e7d96fL ^ 0x55ea9e51d7124098L ^ k)))
		{
			Preferences.setHidden(result, object.get(decryptString9(805578505 ^ 805597487, 0xf53c6b37c30bbc63L ^ 0x9fb602bb70cd9d50L ^ k)).getAsBoolean());
		}
		if (object.has(decryptString10(-1464642409 ^ -1464639055, 0xe429b8b363c048e0L ^ 0xfba7d184c15a8ad5L ^ k)))
		{
			// The style is handed back to the same Gson context, so any adapter registered for
			// ChatFormat decides its shape.
			Preferences.setStyle(result, jsonDeserializationContext.<ChatFormat>deserialize(object.get(decryptString11(-1815324877 ^ -1815318735, 0x9dbd852689043176L ^ 0x87b6552a229cfe65L ^ k)), ChatFormat.class));
		}
		if (object.has(decryptString12(1789820101 ^ 1789815982, 0x47bd6fd5e9b39c83L ^ 0x5e395c936054fbe1L ^ k)))
		{
			// getAsString throws for nested objects or arrays with more than one element, so a
			// malformed label fails the parse.
			Preferences.setLabel(result, object.get(decryptString13(-1868450824 ^ -1868457836, 0x3ee08c7e49c7978eL ^ 0x5f2c02375df6cbf4L ^ k)).getAsString());
		}
		if (object.has(decryptString14(299908114 ^ 299921283, 0x199f972e4f6261b2L ^ 0x5ece39e1f599c53bL ^ k)))
		{
			// Gson's getAsJsonObject casts, so a member that exists but is not an object throws
			// ClassCastException before the null check is reached.
			JsonObject scoped = object.getAsJsonObject(decryptString15(620744158 ^ 620745463, 0x82510f63ac1252baL ^ 0xb1acf3e7b32a3a98L ^ k));
			if (scoped != null)
			{
				JsonPrimitive scope = scoped.getAsJsonPrimitive(decryptString16(90659585 ^ 90668041, 0x42c3dc7de0bd646bL ^ 0x430667c97c9f347cL ^ k));
				// A missing scope member leaves scopeType null; fromName decides what an unknown
				// name maps to.
				ScopedKey.Scope scopeType = scope == null ? null : ScopedKey.Scope.fromName(scope.getAsString());

				JsonPrimitive label = scoped.getAsJsonPrimitive(decryptString17(1796894751 ^ 1796892792, 0xc751a30df5d879eeL ^ 0xab4386eb864a1697L ^ k));
				String panelLabel = label == null ? null : label.getAsString();

				// The panel is set only when both scope and label are present; a partial nested
				// object is dropped without an error.
				if ( scopeType != null && panelLabel != null )
				{
					// Even a complete pair is ignored if the scope reports itself invalid, so a
					// stored panel always has a valid scope.
					if ( scopeType.isValid() )
					{
						Preferences.setPanel(result, new ScopedKey(scopeType, panelLabel));
					}
				}
			}
		}
		if (object.has(decryptString18(275180984 ^ 275167120, 0x65818fecb8327bfbL ^ 0x1354128f952e56dcL ^ k)))
		{
			// Same cast rule as the panel block: a non-object member throws here.
			JsonObject tool = object.getAsJsonObject(decryptString19(-1486236417 ^ -1486226579, 0x85291a189488646eL ^ 0xa89962670c253cebL ^ k));
			if (tool == null)
			{
				// Returning early is harmless only because the frame block is the last step; a
				// field parsed after it would be skipped whenever the frame is incomplete.
				return result;
			}
			JsonPrimitive boundScopeType = tool.getAsJsonPrimitive(decryptString20(-1317487350 ^ -1317495112, 0xd670878c0223493L ^ 0x1123498b99d16033L ^ k));
			Binding.Scope scope = boundScopeType == null ? null : Binding.Scope.fromName(boundScopeType.getAsString());
			// If the node member is absent, tool.get returns null and Gson deserializes a null
			// element to null, which the check below catches.
			Node node = jsonDeserializationContext.<Node>deserialize(tool.get(decryptString21(383764772 ^ 383770691, 0x8956251e7732a99L ^ 0x19385781915674eaL ^ k)), Node.class);
			// Incomplete frames are dropped and the rest of the parsed result is still returned.
			if (scope == null || node == null)
			{
				return result;
			}
			if (!scope.isValid())
			{
				return result;
			}
			// Reached only with a non-null node and a valid scope.
			Preferences.setFrame(result, new Binding(scope, node));
		}
		return result;
	}
	return null;
}

/**
 * Produces a JsonObject that holds only the non-null fields, so null settings are omitted instead
 * of written as JSON null. Each nested object is built completely before it is added.
 */
public JsonElement write(Preferences preferences, Type type, JsonSerializationContext jsonSerializationContext)
{
	// Mixes key with a different constant from parse, so write's name requests carry their own XOR
	// values.
	long k = key ^ (0xf82b28921b2d4ed5L ^ 0xf82b49b0c9a2616bL);
	// When hasExplicitValues reports true, nothing is built and the serializer returns null to
	// Gson.
	if (preferences.hasExplicitValues())
	{
		return null;
	}
	JsonObject object = new JsonObject();
	// Each getter is a static accessor on Preferences taking the instance; a null result means
	// unset and skips the property.
	if ( Preferences.getVisible(preferences) != null )
	{
		object.addProperty(decryptString22(1149099983 ^ 1149085810, 0x6c7f88bfee484541L ^ 0x6edf573fa986e3feL ^ k), Preferences.getVisible(preferences));
	}
	if ( Preferences.getCompact(preferences) != null )
	{
		object.addProperty(decryptString23(473263686 ^ 473239499, 0xdeb819d57820cda5L ^ 0xbe732792c2c27d2eL ^ k), Preferences.getCompact(preferences));
	}
	if ( Preferences.getFlat(preferences) != null )
	{
		object.addProperty(decryptString24(1478763746 ^ 1478775075, 0xbd0829a103762c52L ^ 0x84c76304c5b28884L ^ k), Preferences.getFlat(preferences));
	}
	if ( Preferences.getSticky(preferences) != null )
	{
		object.addProperty(decryptString25(1200449950 ^ 1200447512, 0x6149d9f91236f504L ^ 0x358be44ff3cdad8dL ^ k), Preferences.getSticky(preferences));
	}
	if ( Preferences.getHidden(preferences) != null )
	{
		object.addProperty(decryptString26(-1019861970 ^ -1019842040, 0x31d49946c549ba84L ^ 0x5b5eb1737c553da8L ^ k), Preferences.getHidden(preferences));
	}
	if ( Preferences.getStyle(preferences) != null )
	{
		// Serialized through the context so that the ChatFormat adapter, if any, produces the
		// nested value.
		object.add(decryptString27(63703521 ^ 63713763, 0x65f6110384c8e852L ^ 0x7ffd80b6258a815eL ^ k), jsonSerializationContext.serialize(Preferences.getStyle(preferences)));
	}
	if ( Preferences.getLabel(preferences) != null )
	{
		// Goes through the context rather than addProperty; for a String Gson yields a JSON string
		// primitive.
		object.add(decryptString28(-336555589 ^ -336545065, 0x78c380b6ca1c206cL ^ 0x190f4f46d4f7da09L ^ k), jsonSerializationContext.serialize(Preferences.getLabel(preferences)));
	}
	if ( Preferences.getPanel(preferences) != null )
	{
		// The panel is written as a nested object of the scope's name and the label, the same two
		// parts parse reads back through fromName.
		JsonObject scoped = new JsonObject();
		// getScope must return non-null here, or getName throws NullPointerException; parse only
		// builds panels with a scope.
		scoped.addProperty(decryptString29(-1447300316 ^ -1447309162, 0x2a79035de1210247L ^ 0x363d0317b208f0f8L ^ k), Preferences.getPanel(preferences).getScope().getName());
		scoped.addProperty(decryptString30(661108152 ^ 661101791, 0xc84f6f27e3c61a02L ^ 0xd9e21b4e9f39e26eL ^ k), Preferences.getPanel(preferences).getLabel());
		object.add(decryptString31(-490259092 ^ -490266043, 0xf59bc7ca6b000573L ^ 0xc6667af77ee2cb4eL ^ k), scoped);
	}
	if ( Preferences.getFrame(preferences) != null )
	{
		// The frame is written as the scope's name plus the serialized context; parse reads the
		// second part back as a Node.
		JsonObject tool = new JsonObject();
		tool.addProperty(decryptString32(458868487 ^ 458876085, 0xd5425b166f44b196L ^ 0xc9065b5c3c6d4329L ^ k), Preferences.getFrame(preferences).getScope().getName());
		tool.add(decryptString33(1339515374 ^ 1339508873, 0x3b988845f7184444L ^ 0x2a35fc2c8be7bc28L ^ k), jsonSerializationContext.serialize(Preferences.getFrame(preferences).getContext()));
		object.add(decryptString34(545916191 ^ 545925773, 0xdfe8382e82f6bbceL ^ 0xf25801e810814554L ^ k), tool);
	}

	return object;
}


   /**
    * Base value for every per-method key. Static initializers run in textual order, so this field
    * must stay above the static block that reads it.
    */
   private static final long                    key               = Bootstrap3.create(0x805ab4bac00ef01bL ^ 0x9be7cf56d13e535eL, 0xcc30c485fc99206aL ^ 0x4fe78a1d9c647b8dL, MethodHandles.lookup().lookupClass()).scale(0x263d94df690d6a29L ^ 0x263dd6a84781f66dL);
   /**
    * Encrypted strings indexed by slot; filled only by the static block.
    */
   private static final String[]                strings;
   // per-thread cipher, key factory and IV, keyed by thread id
   private static final Map<Long, Object[]>     threadBuffers     = new HashMap<>(13);
   /**
    * Decrypted strings per slot, filled lazily by decrypt; it has the same length as strings.
    */
   private static final String[]                stringCache;

   /**
    * Builds a MutableCallSite whose first target routes every call into the handle from
    * linkHandle. The lookup, the site itself and the name are bound in front, and the call's own
    * arguments are gathered into an Object array.
    */
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type)
   {
      MutableCallSite site = new MutableCallSite(type);

      try
      {
         // asCollector packs exactly as many trailing arguments as the site type declares into one
         // Object[], which matches the last parameter of linkType.
         MethodHandle linkage =
                   linkHandle()
                   .asCollector(Object[].class, type.parameterCount());

         // These three values fill the Lookup, MutableCallSite and String parameters of linkType
         // in that order; changing the order breaks the insertArguments binding.
         Object[]  operands = new Object[3];
         operands[0] = lookup;
         operands[1] = site;
         operands[2] = name;
         // explicitCastArguments adapts the Object return and boxed arguments back to the exact
         // site type, since invokeExact callers need a precise type match.
         site.setTarget(
                       MethodHandles.explicitCastArguments(MethodHandles.insertArguments(linkage, 0, operands), type));
      }
      catch ( Exception e )
      {
         // Only Exceptions are wrapped; a LinkageError cached by linkHandle is an Error and passes
         // through unwrapped.
         throw new RuntimeException("" + "" + name + "" + type.toString(), e);
      }

      return site;
   }

   // resolves the string once, then binds the call site to the constant
   private static Object linkString(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args)
   {
      // args[0] and args[1] are the boxed int and long gathered by asCollector in bootstrap, so
      // the site type must begin with (int, long).
      String value = decrypt(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
      MethodHandle constant = MethodHandles.constant(String.class, value);
      // dropArguments makes the constant accept and ignore the original (int, long), so the site
      // type stays the same and invokeExact callers keep working after relinking.
      site.setTarget(
                    MethodHandles.dropArguments(constant, 0, new Class[]{Integer.TYPE, Long.TYPE}));
      return value;
   }

	/**
	 * Resolves once and caches in cell 0 a static handle whose type, from linkType, matches
	 * linkString's signature. The outcome of the first attempt is stored, so a failure is rethrown
	 * on every later call instead of retried.
	 */
	private static MethodHandle linkHandle()
	{
		CallSiteCache callSiteCache = CallSiteCache.cells.get(0);
		if (callSiteCache == null)
		{
			try
			{
				// The cell stays null until a result is stored, and keep's compare-and-set means
				// concurrent first callers all end up with the same stored entry.
				callSiteCache = CallSiteCache.keep(0, MethodHandles.lookup ().findStatic(PreferencesAdapter.class, "", linkType ()), null);
			}
			catch (ReflectiveOperationException e)
			{
				// failure turns the reflective exception into the matching LinkageError subtype so
				// it can be stored and rethrown later.
				callSiteCache = CallSiteCache.keep(0, null, CallSiteCache.failure(e));
			}
			catch (LinkageError e)
			{
				callSiteCache = CallSiteCache.keep(0, null, e);
			}
		}
		// get throws the stored error if resolution failed.
		return (MethodHandle)callSiteCache.get();
	}
	/**
	 * Object result plus (Lookup, MutableCallSite, String, Object[]), the exact shape that
	 * bootstrap's insertArguments and asCollector produce.
	 */
	private static MethodType linkType()
	{
		return MethodType.methodType(Object.class, new Class<?>[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class});
	}
	/**
	 * Returns one decrypted member name. On first use it builds a call site of type (int, long) ->
	 * String through siteHandle and stores it in cell 1, then invokes the site's current target,
	 * which after the first link is a constant.
	 */
	private static String decryptString0(int i, long j)
	{
		CallSiteCache callSiteCache = CallSiteCache.cells.get(1);
		if (callSiteCache == null)
		{
			try
			{
				// site checks that the returned CallSite's target type equals stringSiteType,
				// which invokeExact below relies on.
				callSiteCache = CallSiteCache.keep (1, CallSiteCache.site (siteHandle (), MethodHandles.lookup (), "", stringSiteType ()), null);
			}
			catch (LinkageError e)
			{
				// A link failure is stored, so every later request for this name throws the same
				// error.
				callSiteCache = CallSiteCache.keep(1, null, e);
			}
		}
		try
		{
			// invokeExact needs the static types (int, long) -> String exactly, which the
			// parameter types and the String cast provide.
			return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(i, j);
		} catch (Throwable t)
		{
			// pass rethrows the Throwable unchanged, including checked exceptions, without
			// wrapping it.
			throw CallSiteCache.pass(t);
		}
	}
	/**
	 * Cell 2 caches a static handle of type (Lookup, String, MethodType) -> CallSite, the same
	 * shape as bootstrap; it is shared by every decryptStringN call.
	 */
	private static MethodHandle siteHandle()
	{
		CallSiteCache callSiteCache = CallSiteCache.cells.get(2);
		if (callSiteCache == null)
		{
			try
			{
				// Resolved once; all of cells 1 and 3 to 36 call through whatever this stores, so
				// a failure here makes every name lookup fail.
				callSiteCache = CallSiteCache.keep (2, MethodHandles.lookup().findStatic(PreferencesAdapter.class, "", siteType()), null);
			}
			catch (ReflectiveOperationException e)
			{
				callSiteCache = CallSiteCache.keep(2, null, CallSiteCache.failure(e));
			}
			catch (LinkageError e)
			{
				callSiteCache = CallSiteCache.keep(2, null, e);
			}
		}
		return (MethodHandle)callSiteCache.get();
	}
	private static MethodType siteType()
	{
		return MethodType.methodType(CallSite.class, new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class});
	}
	/**
	 * Type of each string call site: the int slot hint and the long key part that decrypt
	 * consumes.
	 */
	private static MethodType stringSiteType()
	{
		return MethodType.methodType(String.class, new Class<?>[]{Integer.TYPE, Long.TYPE});
	}
	/**
	 * Same scheme as decryptString0, bound to cell 3; parse uses it to read the first boolean
	 * after the has-check.
	 */
	private static String decryptString1(int i, long j)
	{
		CallSiteCache callSiteCache = CallSiteCache.cells.get(3);
		if (callSiteCache == null)
		{
			try
			{
				callSiteCache = CallSiteCache.keep (3, CallSiteCache.site (siteHandle (), MethodHandles.lookup (), "", stringSiteType ()), null);
			}
			catch (LinkageError e)
			{
				callSiteCache = CallSiteCache.keep(3, null, e);
			}
		}
		try
		{
			return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(i, j);
		} catch (Throwable t)
		{
			throw CallSiteCache.pass(t);
		}
	}
	/**
	 * Same scheme as decryptString0, bound to cell 4.
	 */
	private static String decryptString2(int i, long j)
	{
		CallSiteCache callSiteCache = CallSiteCache.cells.get(4);
		if (callSiteCache == null)
		{
			try
			{
				callSiteCache = CallSiteCache.keep (4, CallSiteCache.site (siteHandle (), MethodHandles.lookup (), "", stringSiteType ()), null);
			}
			catch (LinkageError e)
			{
				callSiteCache = CallSiteCache.keep(4, null, e);
			}
		}
		try
		{
			return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(i, j);
		} catch (Throwable t)
		{
			throw CallSiteCache.pass(t);
		}
	}
	/**
	 * Same scheme as decryptString0, bound to cell 5.
	 */
	private static String decryptString3(int i, long j)
	{
		CallSiteCache callSiteCache = CallSiteCache.cells.get(5);
		if (callSiteCache == null)
		{
			try
			{
				callSiteCache = CallSiteCache.keep (5, CallSiteCache.site (siteHandle (), MethodHandles.lookup (), "", stringSiteType ()), null);
			}
			catch (LinkageError e)
			{
				callSiteCache = CallSiteCache.keep(5, null, e);
			}
		}
		try
		{
			return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(i, j);
		} catch (Throwable t)
		{
			throw CallSiteCache.pass(t);
		}
	}
	/**
	 * Same scheme as decryptString0, bound to cell 6.
	 */
	private static String decryptString4(int i, long j)
	{
		CallSiteCache callSiteCache = CallSiteCache.cells.get(6);
		if (callSiteCache == null)
		{
			try
			{
				callSiteCache = CallSiteCache.keep (6, CallSiteCache.site (siteHandle (), MethodHandles.lookup (), "", stringSiteType ()), null);
			}
			catch (LinkageError e)
			{
				callSiteCache = CallSiteCache.keep(6, null, e);
			}
		}
		try
		{
			return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(i, j);
		} catch (Throwable t)
		{
			throw CallSiteCache.pass(t);
		}
	}
	/**
	 * Same scheme as decryptString0, bound to cell 7.
	 */
	private static String decryptString5(int i, long j)
	{
		CallSiteCache callSiteCache = CallSiteCache.cells.get(7);
		if (callSiteCache == null)
		{
			try
			{
				callSiteCache = CallSiteCache.keep (7, CallSiteCache.site (siteHandle (), MethodHandles.lookup (), "", stringSiteType ()), null);
			}
			catch (LinkageError e)
			{
				callSiteCache = CallSiteCache.keep(7, null, e);
			}
		}
		try
		{
			return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(i, j);
		} catch (Throwable t)
		{
			throw CallSiteCache.pass(t);
		}
	}
	/**
	 * Same scheme as decryptString0, bound to cell 8.
	 */
	private static String decryptString6(int i, long j)
	{
		CallSiteCache callSiteCache = CallSiteCache.cells.get(8);
		if (callSiteCache == null)
		{
			try
			{
				callSiteCache = CallSiteCache.keep (8, CallSiteCache.site (siteHandle (), MethodHandles.lookup (), "", stringSiteType ()), null);
			}
			catch (LinkageError e)
			{
				callSiteCache = CallSiteCache.keep(8, null, e);
			}
		}
		try
		{
			return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(i, j);
		} catch (Throwable t)
		{
			throw CallSiteCache.pass(t);
		}
	}
	/**
	 * Same scheme as decryptString0, bound to cell 9.
	 */
	private static String decryptString7(int i, long j)
	{
		CallSiteCache callSiteCache = CallSiteCache.cells.get(9);
		if (callSiteCache == null)
		{
			try
			{
				callSiteCache = CallSiteCache.keep (9, CallSiteCache.site (siteHandle (), MethodHandles.lookup (), "", stringSiteType ()), null);
			}
			catch (LinkageError e)
			{
				callSiteCache = CallSiteCache.keep(9, null, e);
			}
		}
		try
		{
			return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(i, j);
		} catch (Throwable t)
		{
			throw CallSiteCache.pass(t);
		}
	}
	/**
	 * Same scheme as decryptString0, bound to cell 10.
	 */
	private static String decryptString8(int i, long j)
	{
		CallSiteCache callSiteCache = CallSiteCache.cells.get(10);
		if (callSiteCache == null)
		{
			try
			{
				callSiteCache = CallSiteCache.keep (10, CallSiteCache.site (siteHandle (), MethodHandles.lookup (), "", stringSiteType ()), null);
			}
			catch (LinkageError e)
			{
				callSiteCache = CallSiteCache.keep(10, null, e);
			}
		}
		try
		{
			return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(i, j);
		} catch (Throwable t)
		{
			throw CallSiteCache.pass(t);
		}
	}
	/**
	 * Same scheme as decryptString0, bound to cell 11.
	 */
	private static String decryptString9(int i, long j)
	{
		CallSiteCache callSiteCache = CallSiteCache.cells.get(11);
		if (callSiteCache == null)
		{
			try
			{
				callSiteCache = CallSiteCache.keep (11, CallSiteCache.site (siteHandle (), MethodHandles.lookup (), "", stringSiteType ()), null);
			}
			catch (LinkageError e)
			{
				callSiteCache = CallSiteCache.keep(11, null, e);
			}
		}
		try
		{
			return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(i, j);
		} catch (Throwable t)
		{
			throw CallSiteCache.pass(t);
		}
	}
	/**
	 * Same scheme as decryptString0, bound to cell 12.
	 */
	private static String decryptString10(int i, long j)
	{
		CallSiteCache callSiteCache = CallSiteCache.cells.get(12);
		if (callSiteCache == null)
		{
			try
			{
				callSiteCache = CallSiteCache.keep (12, CallSiteCache.site (siteHandle (), MethodHandles.lookup (), "", stringSiteType ()), null);
			}
			catch (LinkageError e)
			{
				callSiteCache = CallSiteCache.keep(12, null, e);
			}
		}
		try
		{
			return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(i, j);
		} catch (Throwable t)
		{
			throw CallSiteCache.pass(t);
		}
	}
	/**
	 * Same scheme as decryptString0, bound to cell 13.
	 */
	private static String decryptString11(int i, long j)
	{
		CallSiteCache callSiteCache = CallSiteCache.cells.get(13);
		if (callSiteCache == null)
		{
			try
			{
				callSiteCache = CallSiteCache.keep (13, CallSiteCache.site (siteHandle (), MethodHandles.lookup (), "", stringSiteType ()), null);
			}
			catch (LinkageError e)
			{
				callSiteCache = CallSiteCache.keep(13, null, e);
			}
		}
		try
		{
			return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(i, j);
		} catch (Throwable t)
		{
			throw CallSiteCache.pass(t);
		}
	}
	/**
	 * Same scheme as decryptString0, bound to cell 14.
	 */
	private static String decryptString12(int i, long j)
	{
		CallSiteCache callSiteCache = CallSiteCache.cells.get(14);
		if (callSiteCache == null)
		{
			try
			{
				callSiteCache = CallSiteCache.keep (14, CallSiteCache.site (siteHandle (), MethodHandles.lookup (), "", stringSiteType ()), null);
			}
			catch (LinkageError e)
			{
				callSiteCache = CallSiteCache.keep(14, null, e);
			}
		}
		try
		{
			return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(i, j);
		} catch (Throwable t)
		{
			throw CallSiteCache.pass(t);
		}
	}
	/**
	 * Same scheme as decryptString0, bound to cell 15.
	 */
	private static String decryptString13(int i, long j)
	{
		CallSiteCache callSiteCache = CallSiteCache.cells.get(15);
		if (callSiteCache == null)
		{
			try
			{
				callSiteCache = CallSiteCache.keep (15, CallSiteCache.site (siteHandle (), MethodHandles.lookup (), "", stringSiteType ()), null);
			}
			catch (LinkageError e)
			{
				callSiteCache = CallSiteCache.keep(15, null, e);
			}
		}
		try
		{
			return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(i, j);
		} catch (Throwable t)
		{
			throw CallSiteCache.pass(t);
		}
	}
	/**
	 * Same scheme as decryptString0, bound to cell 16.
	 */
	private static String decryptString14(int i, long j)
	{
		CallSiteCache callSiteCache = CallSiteCache.cells.get(16);
		if (callSiteCache == null)
		{
			try
			{
				callSiteCache = CallSiteCache.keep (16, CallSiteCache.site (siteHandle (), MethodHandles.lookup (), "", stringSiteType ()), null);
			}
			catch (LinkageError e)
			{
				callSiteCache = CallSiteCache.keep(16, null, e);
			}
		}
		try
		{
			return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(i, j);
		} catch (Throwable t)
		{
			throw CallSiteCache.pass(t);
		}
	}
	/**
	 * Same scheme as decryptString0, bound to cell 17.
	 */
	private static String decryptString15(int i, long j)
	{
		CallSiteCache callSiteCache = CallSiteCache.cells.get(17);
		if (callSiteCache == null)
		{
			try
			{
				callSiteCache = CallSiteCache.keep (17, CallSiteCache.site (siteHandle (), MethodHandles.lookup (), "", stringSiteType ()), null);
			}
			catch (LinkageError e)
			{
				callSiteCache = CallSiteCache.keep(17, null, e);
			}
		}
		try
		{
			return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(i, j);
		} catch (Throwable t)
		{
			throw CallSiteCache.pass(t);
		}
	}
	/**
	 * Same scheme as decryptString0, bound to cell 18.
	 */
	private static String decryptString16(int i, long j)
	{
		CallSiteCache callSiteCache = CallSiteCache.cells.get(18);
		if (callSiteCache == null)
		{
			try
			{
				callSiteCache = CallSiteCache.keep (18, CallSiteCache.site (siteHandle (), MethodHandles.lookup (), "", stringSiteType ()), null);
			}
			catch (LinkageError e)
			{
				callSiteCache = CallSiteCache.keep(18, null, e);
			}
		}
		try
		{
			return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(i, j);
		} catch (Throwable t)
		{
			throw CallSiteCache.pass(t);
		}
	}
	/**
	 * Same scheme as decryptString0, bound to cell 19.
	 */
	private static String decryptString17(int i, long j)
	{
		CallSiteCache callSiteCache = CallSiteCache.cells.get(19);
		if (callSiteCache == null)
		{
			try
			{
				callSiteCache = CallSiteCache.keep (19, CallSiteCache.site (siteHandle (), MethodHandles.lookup (), "", stringSiteType ()), null);
			}
			catch (LinkageError e)
			{
				callSiteCache = CallSiteCache.keep(19, null, e);
			}
		}
		try
		{
			return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(i, j);
		} catch (Throwable t)
		{
			throw CallSiteCache.pass(t);
		}
	}
	/**
	 * Same scheme as decryptString0, bound to cell 20.
	 */
	private static String decryptString18(int i, long j)
	{
		CallSiteCache callSiteCache = CallSiteCache.cells.get(20);
		if (callSiteCache == null)
		{
			try
			{
				callSiteCache = CallSiteCache.keep (20, CallSiteCache.site (siteHandle (), MethodHandles.lookup (), "", stringSiteType ()), null);
			}
			catch (LinkageError e)
			{
				callSiteCache = CallSiteCache.keep(20, null, e);
			}
		}
		try
		{
			return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(i, j);
		} catch (Throwable t)
		{
			throw CallSiteCache.pass(t);
		}
	}
	/**
	 * Same scheme as decryptString0, bound to cell 21.
	 */
	private static String decryptString19(int i, long j)
	{
		CallSiteCache callSiteCache = CallSiteCache.cells.get(21);
		if (callSiteCache == null)
		{
			try
			{
				callSiteCache = CallSiteCache.keep (21, CallSiteCache.site (siteHandle (), MethodHandles.lookup (), "", stringSiteType ()), null);
			}
			catch (LinkageError e)
			{
				callSiteCache = CallSiteCache.keep(21, null, e);
			}
		}
		try
		{
			return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(i, j);
		} catch (Throwable t)
		{
			throw CallSiteCache.pass(t);
		}
	}
	/**
	 * Same scheme as decryptString0, bound to cell 22.
	 */
	private static String decryptString20(int i, long j)
	{
		CallSiteCache callSiteCache = CallSiteCache.cells.get(22);
		if (callSiteCache == null)
		{
			try
			{
				callSiteCache = CallSiteCache.keep (22, CallSiteCache.site (siteHandle (), MethodHandles.lookup (), "", stringSiteType ()), null);
			}
			catch (LinkageError e)
			{
				callSiteCache = CallSiteCache.keep(22, null, e);
			}
		}
		try
		{
			return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(i, j);
		} catch (Throwable t)
		{
			throw CallSiteCache.pass(t);
		}
	}
	/**
	 * Same scheme as decryptString0, bound to cell 23.
	 */
	private static String decryptString21(int i, long j)
	{
		CallSiteCache callSiteCache = CallSiteCache.cells.get(23);
		if (callSiteCache == null)
		{
			try
			{
				callSiteCache = CallSiteCache.keep (23, CallSiteCache.site (siteHandle (), MethodHandles.lookup (), "", stringSiteType ()), null);
			}
			catch (LinkageError e)
			{
				callSiteCache = CallSiteCache.keep(23, null, e);
			}
		}
		try
		{
			return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(i, j);
		} catch (Throwable t)
		{
			throw CallSiteCache.pass(t);
		}
	}
	/**
	 * Same scheme as decryptString0, bound to cell 24; from here on the helpers serve write.
	 */
	private static String decryptString22(int i, long j)
	{
		CallSiteCache callSiteCache = CallSiteCache.cells.get(24);
		if (callSiteCache == null)
		{
			try
			{
				callSiteCache = CallSiteCache.keep (24, CallSiteCache.site (siteHandle (), MethodHandles.lookup (), "", stringSiteType ()), null);
			}
			catch (LinkageError e)
			{
				callSiteCache = CallSiteCache.keep(24, null, e);
			}
		}
		try
		{
			return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(i, j);
		} catch (Throwable t)
		{
			throw CallSiteCache.pass(t);
		}
	}
	/**
	 * Same scheme as decryptString0, bound to cell 25.
	 */
	private static String decryptString23(int i, long j)
	{
		CallSiteCache callSiteCache = CallSiteCache.cells.get(25);
		if (callSiteCache == null)
		{
			try
			{
				callSiteCache = CallSiteCache.keep (25, CallSiteCache.site (siteHandle (), MethodHandles.lookup (), "", stringSiteType ()), null);
			}
			catch (LinkageError e)
			{
				callSiteCache = CallSiteCache.keep(25, null, e);
			}
		}
		try
		{
			return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(i, j);
		} catch (Throwable t)
		{
			throw CallSiteCache.pass(t);
		}
	}
	/**
	 * Same scheme as decryptString0, bound to cell 26.
	 */
	private static String decryptString24(int i, long j)
	{
		CallSiteCache callSiteCache = CallSiteCache.cells.get(26);
		if (callSiteCache == null)
		{
			try
			{
				callSiteCache = CallSiteCache.keep (26, CallSiteCache.site (siteHandle (), MethodHandles.lookup (), "", stringSiteType ()), null);
			}
			catch (LinkageError e)
			{
				callSiteCache = CallSiteCache.keep(26, null, e);
			}
		}
		try
		{
			return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(i, j);
		} catch (Throwable t)
		{
			throw CallSiteCache.pass(t);
		}
	}
	/**
	 * Same scheme as decryptString0, bound to cell 27.
	 */
	private static String decryptString25(int i, long j)
	{
		CallSiteCache callSiteCache = CallSiteCache.cells.get(27);
		if (callSiteCache == null)
		{
			try
			{
				callSiteCache = CallSiteCache.keep (27, CallSiteCache.site (siteHandle (), MethodHandles.lookup (), "", stringSiteType ()), null);
			}
			catch (LinkageError e)
			{
				callSiteCache = CallSiteCache.keep(27, null, e);
			}
		}
		try
		{
			return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(i, j);
		} catch (Throwable t)
		{
			throw CallSiteCache.pass(t);
		}
	}
	/**
	 * Same scheme as decryptString0, bound to cell 28.
	 */
	private static String decryptString26(int i, long j)
	{
		CallSiteCache callSiteCache = CallSiteCache.cells.get(28);
		if (callSiteCache == null)
		{
			try
			{
				callSiteCache = CallSiteCache.keep (28, CallSiteCache.site (siteHandle (), MethodHandles.lookup (), "", stringSiteType ()), null);
			}
			catch (LinkageError e)
			{
				callSiteCache = CallSiteCache.keep(28, null, e);
			}
		}
		try
		{
			return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(i, j);
		} catch (Throwable t)
		{
			throw CallSiteCache.pass(t);
		}
	}
	/**
	 * Same scheme as decryptString0, bound to cell 29.
	 */
	private static String decryptString27(int i, long j)
	{
		CallSiteCache callSiteCache = CallSiteCache.cells.get(29);
		if (callSiteCache == null)
		{
			try
			{
				callSiteCache = CallSiteCache.keep (29, CallSiteCache.site (siteHandle (), MethodHandles.lookup (), "", stringSiteType ()), null);
			}
			catch (LinkageError e)
			{
				callSiteCache = CallSiteCache.keep(29, null, e);
			}
		}
		try
		{
			return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(i, j);
		} catch (Throwable t)
		{
			throw CallSiteCache.pass(t);
		}
	}
	/**
	 * Same scheme as decryptString0, bound to cell 30.
	 */
	private static String decryptString28(int i, long j)
	{
		CallSiteCache callSiteCache = CallSiteCache.cells.get(30);
		if (callSiteCache == null)
		{
			try
			{
				callSiteCache = CallSiteCache.keep (30, CallSiteCache.site (siteHandle (), MethodHandles.lookup (), "", stringSiteType ()), null);
			}
			catch (LinkageError e)
			{
				callSiteCache = CallSiteCache.keep(30, null, e);
			}
		}
		try
		{
			return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(i, j);
		} catch (Throwable t)
		{
			throw CallSiteCache.pass(t);
		}
	}
	/**
	 * Same scheme as decryptString0, bound to cell 31.
	 */
	private static String decryptString29(int i, long j)
	{
		CallSiteCache callSiteCache = CallSiteCache.cells.get(31);
		if (callSiteCache == null)
		{
			try
			{
				callSiteCache = CallSiteCache.keep (31, CallSiteCache.site (siteHandle (), MethodHandles.lookup (), "", stringSiteType ()), null);
			}
			catch (LinkageError e)
			{
				callSiteCache = CallSiteCache.keep(31, null, e);
			}
		}
		try
		{
			return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(i, j);
		} catch (Throwable t)
		{
			throw CallSiteCache.pass(t);
		}
	}
	/**
	 * Same scheme as decryptString0, bound to cell 32.
	 */
	private static String decryptString30(int i, long j)
	{
		CallSiteCache callSiteCache = CallSiteCache.cells.get(32);
		if (callSiteCache == null)
		{
			try
			{
				callSiteCache = CallSiteCache.keep (32, CallSiteCache.site (siteHandle (), MethodHandles.lookup (), "", stringSiteType ()), null);
			}
			catch (LinkageError e)
			{
				callSiteCache = CallSiteCache.keep(32, null, e);
			}
		}
		try
		{
			return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(i, j);
		} catch (Throwable t)
		{
			throw CallSiteCache.pass(t);
		}
	}
	/**
	 * Same scheme as decryptString0, bound to cell 33.
	 */
	private static String decryptString31(int i, long j)
	{
		CallSiteCache callSiteCache = CallSiteCache.cells.get(33);
		if (callSiteCache == null)
		{
			try
			{
				callSiteCache = CallSiteCache.keep (33, CallSiteCache.site (siteHandle (), MethodHandles.lookup (), "", stringSiteType ()), null);
			}
			catch (LinkageError e)
			{
				callSiteCache = CallSiteCache.keep(33, null, e);
			}
		}
		try
		{
			return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(i, j);
		} catch (Throwable t)
		{
			throw CallSiteCache.pass(t);
		}
	}
	/**
	 * Same scheme as decryptString0, bound to cell 34.
	 */
	private static String decryptString32(int i, long j)
	{
		CallSiteCache callSiteCache = CallSiteCache.cells.get(34);
		if (callSiteCache == null)
		{
			try
			{
				callSiteCache = CallSiteCache.keep (34, CallSiteCache.site (siteHandle (), MethodHandles.lookup (), "", stringSiteType ()), null);
			}
			catch (LinkageError e)
			{
				callSiteCache = CallSiteCache.keep(34, null, e);
			}
		}
		try
		{
			return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(i, j);
		} catch (Throwable t)
		{
			throw CallSiteCache.pass(t);
		}
	}
	/**
	 * Same scheme as decryptString0, bound to cell 35.
	 */
	private static String decryptString33(int i, long j)
	{
		CallSiteCache callSiteCache = CallSiteCache.cells.get(35);
		if (callSiteCache == null)
		{
			try
			{
				callSiteCache = CallSiteCache.keep (35, CallSiteCache.site (siteHandle (), MethodHandles.lookup (), "", stringSiteType ()), null);
			}
			catch (LinkageError e)
			{
				callSiteCache = CallSiteCache.keep(35, null, e);
			}
		}
		try
		{
			return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(i, j);
		} catch (Throwable t)
		{
			throw CallSiteCache.pass(t);
		}
	}
	/**
	 * Same scheme as decryptString0, bound to cell 36, the last of the 37 cells in CallSiteCache.
	 */
	private static String decryptString34(int i, long j)
	{
		CallSiteCache callSiteCache = CallSiteCache.cells.get(36);
		if (callSiteCache == null)
		{
			try
			{
				callSiteCache = CallSiteCache.keep (36, CallSiteCache.site (siteHandle (), MethodHandles.lookup (), "", stringSiteType ()), null);
			}
			catch (LinkageError e)
			{
				callSiteCache = CallSiteCache.keep(36, null, e);
			}
		}
		try
		{
			return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(i, j);
		} catch (Throwable t)
		{
			throw CallSiteCache.pass(t);
		}
	}
	/**
	 * Maps (i, j) to a table slot, and on the first request for that slot decrypts strings[slot]
	 * with a DES key built from all 64 bits of j. The result is cached in stringCache, so later
	 * calls with the same slot skip the cipher even if j differs.
	 */
	private static String decrypt(int i, long j)
	{
		try
		{
			// The slot is i XOR the low 15 bits of j XOR a fixed mask; for example i = 0x6ed9 with
			// j's low bits 0x0001 gives 0x6ed8 ^ 0x6ed8 = 0, the first slot. The result must fall
			// in 0..21 or the array access throws.
			int i2 = i ^ ((int) (j & 0x7fff)) ^ 0x6ed8;
			if (PreferencesAdapter.stringCache[i2] == null)
			{
				Object[] data;
				try
				{
					// Each thread gets its own Cipher and SecretKeyFactory, because a Cipher holds
					// state between init and doFinal.
					Long threadId = Thread.currentThread().getId();
					data = PreferencesAdapter.threadBuffers.get(threadId);
					if (data == null)
					{
						data = new Object[3];
						// Index order 0 cipher, 1 key factory, 2 IV is fixed; the casts below
						// depend on it.
						data[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						data[1] = SecretKeyFactory.getInstance("DES");
						data[2] = new IvParameterSpec(new byte[8]);
						PreferencesAdapter.threadBuffers.put(threadId, data);
					}
				}
				catch (Exception e)
				{
					// Provider lookup failures are wrapped with an empty message and then rethrown
					// unchanged by the outer catch.
					throw new RuntimeException("", e);
				}
				// Big-endian split of j: byte 0 takes bits 63..56 and byte 7 bits 7..0, so j =
				// 0x0102030405060708 gives bytes 01 02 03 04 05 06 07 08.
				final byte[] bytes = new byte[8];
				for (int k = 0; k < 8; ++k)
				{
					bytes[k] = (byte) (j >>> (64 - (k + 1) * 8));
				}
				// DESKeySpec reads the first 8 bytes as the key; DES ignores the low parity bit of
				// each byte.
				final DESKeySpec desKeySpec = new DESKeySpec(bytes);
				final SecretKey sk = ((SecretKeyFactory) data[1]).generateSecret(desKeySpec);
				((Cipher) data[0]).init(2, sk, (IvParameterSpec) data[2]);
				// ISO-8859-1 maps each char 0..255 to one byte, so the stored string carries the
				// raw ciphertext bytes unchanged; any other charset would corrupt them.
				final byte[] out = PreferencesAdapter.strings[i2].getBytes("ISO-8859-1");
				// Two threads may both decrypt the same slot, but both write the same value, so
				// the cache stays consistent.
				PreferencesAdapter.stringCache[i2] = decodePacked(((Cipher) data[0]).doFinal(out));
			}
			return PreferencesAdapter.stringCache[i2];
		}
		catch (Throwable t)
		{
			// Rethrows the original Throwable as is, including checked exceptions from the cipher.
			throw rethrow(t);
		}
	}

	// decodes bytes packed in a modified UTF-8 like form of one to three bytes per char
	private static String decodePacked(byte[] bytes)
	{
		// count tracks chars produced and index tracks bytes consumed; count never exceeds index,
		// so a char array as long as the input is always big enough.
		int count = 0;
		int length = bytes.length;
		char[] chars = new char[length];
		int index = 0;
		while (index < length)
		{
			int first = 0xff & bytes[index];
			// Lead bytes below 192 become one char each, including 128..191, which pass through as
			// their own value.
			if (first < 192)
			{
				chars[count++] = (char) first;
			}
			else if (first < 224)
			{
				// Two-byte form: the lead's low 5 bits and the next byte's low 6 bits; 0xC3 0xA9
				// gives (3 << 6) | 0x29 = 0xE9.
				char high = (char) ((char) (first & 31) << 6);
				index++;
				chars[count++] = (char) (high | (char) (bytes[index] & 63));
			}
			else if (index < length - 2)
			{
				// Three-byte form: 4 + 6 + 6 bits; 0xE2 0x82 0xAC gives 0x2000 | 0x80 | 0x2C =
				// 0x20AC. A lead of 224 or more with fewer than two bytes after it emits nothing
				// and just advances.
				char high = (char) ((char) (first & 15) << 12);
				index++;
				char middle = (char) (high | (char) (bytes[index] & 63) << 6);
				index++;
				chars[count++] = (char) (middle | (char) (bytes[index] & 63));
			}
			// This single increment also steps past the last byte of a multi-byte group, since the
			// branches above advance only to that byte.
			index++;
		}
		// Only the filled prefix is used, so the extra array capacity left by multi-byte groups is
		// dropped.
		return new String(chars, 0, count);
	}

	/**
	 * Generic cast trick: T is inferred as RuntimeException at the call site, so checked
	 * Throwables escape undeclared; the return type lets callers write throw rethrow(t).
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}

   /**
    * Write-once result holder for lazily resolved links: either a value or the LinkageError from
    * resolving it, never replaced once stored.
    */
   private static final class CallSiteCache
    {
        final Object value;
        final LinkageError error;
        /**
         * One cell per link: 0 for linkHandle, 1 for decryptString0, 2 for siteHandle and 3 to 36
         * for decryptString1 to 34; adding a helper needs a bigger array.
         */
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(37);

        /**
         * The first stored entry wins; losers of the race discard theirs and return the winner's,
         * so every caller sees the same value or error.
         */
        static CallSiteCache keep(int cell, Object value, LinkageError error)
        {
            cells.compareAndSet(cell, null, new CallSiteCache(value, error));
            return cells.get(cell);
        }

        CallSiteCache(Object value, LinkageError error)
        {
            this.value = value;
            this.error = error;
        }

        /**
         * Throws the stored error on each call, so a failed link never yields null to a caller
         * expecting a handle.
         */
        Object get()
		{
            if (this.error != null)
            {
                throw this.error;
            }
            return this.value;
            }

         /**
          * Runs a bootstrap handle with (Lookup, name, MethodType) and accepts its result only if
          * it is a CallSite whose target type equals arguments[2], the requested type.
          */
         static Object site(MethodHandle bootstrap, Object... arguments)
        {
            try
            {
                Object siteObj = bootstrap.invokeWithArguments(arguments);

                if (siteObj instanceof CallSite)
                {
                    CallSite ts = (CallSite) siteObj;
                    // An exact type match is needed because callers use invokeExact on the target.
                    if (ts.getTarget().type().equals(arguments[2]))
                    {
                        return ts;
                    }
                    throw new WrongMethodTypeException();
                }

                throw new ClassCastException();
            }
             catch (Error error)
            {
                // Errors, including the WrongMethodTypeException's sibling Errors from linking,
                // propagate as is; everything else is wrapped so callers catching LinkageError see
                // it.
                throw error;
            }
            catch (Throwable cause)
            {
                throw new BootstrapMethodError(cause);
            }
            }

         /**
          * Runs a bootstrap and casts its result to the Class in arguments[2] through an identity
          * handle. It rejects bootstraps that lack a leading Lookup parameter or have fewer than
          * two parameters.
          */
         static Object constant(MethodHandle bootstrap, Object... arguments)
         {
            try
            {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                {
                    throw new BootstrapMethodError();
                }
                // identity(...).invoke performs the cast and unboxing that an invokeExact caller
                // of the result type would need.
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
            catch (Error error)
            {
                throw error;
            }
            catch (Throwable cause)
            {
                throw new BootstrapMethodError(cause);
            }
            }

         /**
          * Same undeclared rethrow as rethrow in the outer class, used by the decryptStringN
          * helpers.
          */
         static<T extends Throwable> RuntimeException pass(Throwable thrown) throws T{
            throw (T)thrown;
        }

         /**
          * Maps a reflective failure to a storable LinkageError: a LinkageError cause is returned
          * directly; otherwise the exception type selects the Error subtype, with
          * IncompatibleClassChangeError as the fallback.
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
            // The cause chain keeps the underlying cause when there is one, otherwise the
            // reflective exception itself, so the stack trace stays traceable.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
            }
        }

   // decrypts the string table: two blobs of DES encrypted chunks, each chunk prefixed by its length
   static{

		try
		{
			// Table key: key mixed with its own constant, so the table decrypts independently of
			// the per-string keys used in decrypt.
			long k = PreferencesAdapter.key ^ (0xc1065f5fcaebab9bL ^ 0xc1062d6abdef9a30L);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
			byte[] bytes = new byte[8];

			// Same big-endian split as in decrypt: byte i holds bits 63 - 8i down to 56 - 8i of k.
			for( int i = 0; i < 8; ++i )
			{
				bytes[i] = (byte)((int)(k >>> 64 - (i + 1) * 8));
			}

            // Mode 2 is Cipher.DECRYPT_MODE; the IV object here is separate from the per-thread
            // ones used in decrypt.
            cipher.init(2, skf.generateSecret(new DESKeySpec(bytes)), new IvParameterSpec(new byte[8]));

            // Its size must equal the total number of chunks across both blobs, or strIndex runs
            // past the end.
            String[] decoded = new String[22];
            int strIndex = 0;
            String encoded = "";
            int encodedLength = encoded.length();
            // The first chunk of each blob has a fixed length of 32; each later chunk's length is
            // stored as one char in front of it.
            int chunkSize = 32;
            int processed = -1;
            boolean lastPart = false;
            while (true)
            {
                // processed starts at -1 so this increment lands on 0 for the first chunk and
                // skips the length char for every later one.
                processed++;
                // Example: after the first 32-char chunk, if the char at 32 is 16, the next pass
                // reads chars 33..48 and moves processed to 49.
                String chunk = encoded.substring(processed, processed + chunkSize);
                // intern keeps one shared instance per distinct decrypted string.
                decoded[strIndex++] = decodePacked(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                processed += chunkSize;
                if (processed < encodedLength)
                {
                    // The char code itself is the next chunk length, so lengths are limited to
                    // 65535.
                    chunkSize = encoded.charAt(processed);
                    continue;
                }
                // The loop ends only after the second blob is used up; the first blob's end
                // switches to the second.
                if (lastPart)
                {
                    break;
                }
                // Resets the cursor state so the second blob is parsed with the same rules as the
                // first.
                lastPart = true;
                encoded = "";
                encodedLength = encoded.length();
                chunkSize = 32;
                processed = -1;
            }

            // Assigned only after both blobs decrypt; any failure skips this and leaves the class
            // unusable.
            strings = decoded;
            // Sized to match strings, one lazy cache entry per encrypted slot.
            stringCache = new String[22];
        }
         catch ( Throwable t )
        {
            // Rethrown unchanged; from a static initializer the JVM reports it as
            // ExceptionInInitializerError, and later uses of the class fail with
            // NoClassDefFoundError.
            throw rethrow(t);
         }
         }
}
