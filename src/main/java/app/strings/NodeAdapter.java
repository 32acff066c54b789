/*
 * Converts trees of Node objects to and from JSON through one shared Gson instance, registering
 * itself as the hierarchy adapter for Node next to adapters for Preferences and enums. buildJson
 * walks a node and its children recursively, writing a bare text node as a JSON string and any
 * other node as an object whose fields depend on its concrete type. parseNode reverses this,
 * picking the node type from which marker field is present. The field names and error messages
 * used by both are fetched at run time through lookupString methods, each of which links a
 * MutableCallSite on first use, runs the string through DES once and keeps the result. The static
 * initializer must finish first, because it fills the string tables and the Gson instance that
 * fromJson and toJson share.
 */
package app.strings;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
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
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Implements both Gson interfaces in raw form, so serialize and deserialize receive Object and
 * cast to Node themselves. Because the instance is registered with registerTypeHierarchyAdapter,
 * it is used for Node and for every subtype of it.
 */
public class NodeAdapter implements JsonDeserializer, JsonSerializer {
	/**
	 * Cache of finished strings, one slot per entry of encodedStrings. A null slot means
	 * decryptString has not yet computed that entry.
	 */
	private static final String[] decodedStrings;

	/**
	 * Computed once at class initialization from Bootstrap3 with this class as an argument. Every
	 * seed in the class XORs a constant into it, so all key material below depends on this one
	 * value.
	 */
	private static final long callSiteKey = Bootstrap3.create(0xeb56b8452e209323L ^ 0xe107bc35d09dd7aeL, 0xbf7b5025f93a2a4bL ^ 0xd0fb725c49a5c6c0L, MethodHandles.lookup().lookupClass()).scale(0x14f8457d34ceb835L ^ 0x14f8309933e251d0L);

	/**
	 * Built at the end of the static initializer. fromJson and toJson both go through it, so
	 * neither works until initialization has completed.
	 */
	private static final Gson gson;

	/**
	 * Holds the output of the static initializer's first DES pass. decryptString runs a second
	 * pass over a slot, keyed from the caller's key argument, to produce the string actually used.
	 */
	private static final String[] encodedStrings;

	// Per-thread cipher, key factory and IV, keyed by thread id
	private static final Map cipherCache = new HashMap<>((int) ((long) -1339242350 ^ -1339242337));

	static {
		// Any failure here is rethrown unchanged, so NodeAdapter fails to initialize and every
		// later use of the class fails as well.
		try {
			// The first-stage key comes from callSiteKey XOR a constant, so it is fixed for a
			// given Bootstrap3 result.
			long seed = callSiteKey ^ (0x8192094173996a79L ^ 0x81921992003d75feL);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			int mode = (int) ((long) -1635615885 ^ -1635615887);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			// Key bytes are cut from the 64-bit seed. The first byte takes the top bits through an
			// unsigned right shift. Each later byte first shifts the seed left by a multiple of i
			// and then applies the same right shift, and the byte cast keeps the low 8 bits, so
			// each byte comes from a different run of the seed.
			byte keyBytes[] = new byte[(int) ((long) 1909407154 ^ 1909407162)];
			keyBytes[(int) ((long) 142620503 ^ 142620503)] = (byte) (seed >>> (int) ((long) -1950962029 ^ -1950962005));
			for (int i = (int) ((long) -1027470344 ^ -1027470343); i < (int) ((long) 34563378 ^ 34563386); ++i)
				keyBytes[i] = (byte) (seed << i * (int) ((long) 1738758488 ^ 1738758480) >>> (int) ((long) -1920607384 ^ -1920607408));
			// The mode, key and IV are set once, and this one cipher object serves every chunk in
			// the loop. doFinal returns the cipher to this initialized state after each call, so
			// each chunk is processed on its own.
			cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[(int) ((long) -1549029784 ^ -1549029792)]));
			// index starts at the first slot and moves forward by one for each chunk, so the slots
			// fill in the order the chunks appear in the tables.
			String encoded[] = new String[(int) ((long) 781370365 ^ 781370343)];
			int index = (int) ((long) -2138299391 ^ -2138299391);
			String packed = "";
			int len = "".length();
			int k = (int) ((long) 1304416002 ^ 1304416018);
			int j = (int) ((long) -291597311 ^ 291597310);
			int part = (int) ((long) -156191520 ^ 156191519);
			// Each packed table holds length-prefixed encrypted chunks; the second table ends the loop
			while (true) {
				j++;
				// A chunk of k chars starts just after its length char. ISO-8859-1 turns each char
				// into exactly one byte for the cipher.
				String substr = packed.substring(j, j + k);
				// intern makes every first-stage string the JVM's pooled instance for that text.
				encoded[index++] = decodeBytes(cipher.doFinal(substr.getBytes("ISO-8859-1"))).intern();
				// After a chunk, j points at the next length char. While that position is inside
				// the table, its char value becomes the next chunk length.
				if ((j += k) < len) {
					k = packed.charAt(j);
					continue;
				}
				if (part == 0)
					break;
				packed = "";
				len = "".length();
				k = (int) ((long) -426862631 ^ -426862647);
				j = (int) ((long) -1605015443 ^ 1605015442);
				part = (int) ((long) -521040606 ^ -521040606);
			}
			// The tables are published only after the loop has filled every chunk. decodedStrings
			// starts with all slots null, so decryptString does each second pass on demand.
			encodedStrings = encoded;
			decodedStrings = new String[(int) ((long) 945877437 ^ 945877415)];
			// Gson is built last, after both string tables exist, because buildJson and parseNode
			// read their field names through those tables.
			GsonBuilder builder = new GsonBuilder();
			// Hierarchy registration makes Gson use this adapter for Node and every subtype,
			// including the concrete classes that buildJson checks with instanceof.
			builder.registerTypeHierarchyAdapter(Node.class, new NodeAdapter());
			builder.registerTypeHierarchyAdapter(Preferences.class, new PreferencesAdapter());
			builder.registerTypeAdapterFactory(new EnumNameAdapterFactory());
			gson = builder.create();
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * Returns the string for one slot and computes it at most once per slot. The slot is index XOR
	 * the masked low bits of key XOR a constant, and the same key also builds the DES key. The
	 * index and key a call site passes therefore only work as the pair written together. A
	 * mismatched pair can select another slot or build a different key, and doFinal then typically
	 * fails its padding check.
	 */
	private static String decryptString(int index, long key) {
		try {
			int slot = index ^ (int) (key & (0xcfef77f019327018L ^ 0xcfef77f019320fe7L)) ^ (int) ((long) 1151569277 ^ 1151586061);
			if (decodedStrings[slot] == null) {
				Object[] cipherParts;
				try {
					// Each thread gets its own Cipher because a Cipher keeps state between init
					// and doFinal and cannot be shared by threads during an operation. The boxed
					// thread id serves as the map key.
					Long threadId = Thread.currentThread().getId();
					cipherParts = (Object[]) cipherCache.get(threadId);
					if (cipherParts == null) {
						cipherParts = new Object[(int) ((long) -1024022682 ^ -1024022683)];
						cipherParts[(int) ((long) -650240736 ^ -650240736)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						cipherParts[(int) ((long) -1011273943 ^ -1011273944)] = SecretKeyFactory.getInstance("DES");
						cipherParts[(int) ((long) 652524721 ^ 652524723)] = new IvParameterSpec(new byte[(int) ((long) -393119484 ^ -393119476)]);
						cipherCache.put(threadId, cipherParts);
					}
				} catch (Exception e) {
					// A failure to create the cipher, the key factory or the IV is wrapped in a
					// RuntimeException that keeps the original cause.
					throw new RuntimeException("", e);
				}
				// The second-stage key is cut from key in the same way the static initializer cuts
				// its key from seed.
				byte keyBytes[] = new byte[(int) ((long) 134415248 ^ 134415256)];
				keyBytes[(int) ((long) 807200008 ^ 807200008)] = (byte) (key >>> (int) ((long) -905710160 ^ -905710200));
				for (int i = (int) ((long) 1799691524 ^ 1799691525); i < (int) ((long) -2078393352 ^ -2078393360); ++i)
					keyBytes[i] = (byte) (key << i * (int) ((long) -1146658911 ^ -1146658903) >>> (int) ((long) -962395132 ^ -962395076));
				// DESKeySpec uses the first eight bytes of keyBytes. generateSecret then turns
				// them into a key using this thread's factory.
				DESKeySpec spec = new DESKeySpec(keyBytes);
				// The thread's cipher is re-initialized with the new key each time a slot is
				// computed, so no key carries over from an earlier slot.
				SecretKey secretKey = ((SecretKeyFactory) cipherParts[(int) ((long) 1429600072 ^ 1429600073)]).generateSecret(spec);
				((Cipher) cipherParts[(int) ((long) -1490635874 ^ -1490635874)]).init((int) ((long) 1131312247 ^ 1131312245), secretKey,
						(IvParameterSpec) cipherParts[(int) ((long) -720791863 ^ -720791861)]);
				// The first-stage string is turned back into bytes one char per byte, using the
				// same ISO-8859-1 charset the static initializer used to read the packed chunks.
				byte[] bytes = encodedStrings[slot].getBytes("ISO-8859-1");
				decodedStrings[slot] = decodeBytes(((Cipher) cipherParts[(int) ((long) -1828847482 ^ -1828847482)]).doFinal(bytes));
			}
			// On a cache hit this returns at once, without touching the thread's cipher.
			return decodedStrings[slot];
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * Gson routes the top-level value to deserialize. A bare JSON string therefore becomes a
	 * TextMessage, and a JSON array becomes its first element with each later element added as a
	 * child of it.
	 */
	public static Node fromJson(String json) {
		return (Node) gson.fromJson(json, Node.class);
	}

	/**
	 * Gson routes the node to serialize. A TextMessage with no attributes and no children comes
	 * out as a quoted JSON string, and any other node comes out as a JSON object.
	 */
	public static String toJson(Node chatNode) {
		return gson.toJson(chatNode);
	}

	/**
	 * Only casts and delegates. The type argument is passed on to buildJson, which does not use
	 * it.
	 */
	@Override
	public JsonElement serialize(Object obj, Type type, JsonSerializationContext context) {
		return buildJson((Node) obj, type, context);
	}

	/**
	 * Builds the JSON for one node recursively. A TextMessage with no attributes and no children
	 * becomes a bare JSON string, which is the form parseNode turns back into a TextMessage. Any
	 * other node becomes an object holding its attributes, a child array when it has children, and
	 * the fields for its concrete type. A node of none of the four handled types throws
	 * IllegalArgumentException, which stops the whole serialization even when that node is a deep
	 * child.
	 */
	public JsonElement buildJson(Node currentNode, Type type, JsonSerializationContext context) {

		// Each method has its own seed constant, and the key literals in that method are paired
		// with it. A key expression therefore cannot be moved to another method without changing
		// the string it yields.
		long seed = callSiteKey ^ (0x4e979284e4b0fe8eL ^ 0x4e97fc3072fb5fb0L);
		if (currentNode instanceof TextMessage && currentNode.getAttributes().isEmpty() && currentNode.getChildren().isEmpty())
			return new JsonPrimitive(((TextMessage) currentNode).getText());
		JsonObject resultObj = new JsonObject();
		// Attributes are written first as top-level members. A structural member added later with
		// the same name replaces the attribute, because JsonObject keeps one value per name.
		if (!currentNode.getAttributes().isEmpty())
			addAttributes(currentNode.getAttributes(), resultObj, context);
		if (!currentNode.getChildren().isEmpty()) {
			JsonArray childArray = new JsonArray();
			for (Node child : (List<Node>) currentNode.getChildren()) {
				// Each child gets its runtime class as the type argument, which buildJson ignores.
				// Recursion goes as deep as the tree does, so a very deep tree can exhaust the
				// stack.
				childArray.add(buildJson(child, child.getClass(), context));
			}
			// The child array is written only when it is non-empty. parseNode depends on this,
			// because it rejects a child array that is present but empty.
			resultObj.add(lookupString24((int) ((long) -1094793537 ^ -1094810161), 0xe1175bb83839a07cL ^ 0xf0150b3baf4a4ab9L ^ seed), childArray);
		}
		if (currentNode instanceof TextMessage)
			resultObj.addProperty(lookupString25((int) ((long) -2061180975 ^ -2061200048), 0x5ce33ff44480ddd1L ^ 0x7cc0c66d9f6dbefcL ^ seed), ((TextMessage) currentNode).getText());
		else if (currentNode instanceof ChatMessage) {
			ChatMessage chatNode = (ChatMessage) currentNode;
			resultObj.addProperty(lookupString26((int) ((long) 388395365 ^ 388383479), 0x4af9aff1bb53db02L ^ 0x3b999a1226cfc123L ^ seed), chatNode.getMessageLabel());
			// A null or empty argument array writes no member at all, and parseNode then builds an
			// empty argument array. Node arguments are serialized recursively. Every other value
			// is written as its String.valueOf text, so the Integer 5 comes back from parseNode as
			// the String "5", and a null argument comes back as the String "null".
			if (chatNode.getArguments() != null && chatNode.getArguments().length > 0) {
				JsonArray argArray = new JsonArray();
				for (Object arg : chatNode.getArguments()) {
					if (arg instanceof Node)
						argArray.add(buildJson((Node) arg, arg.getClass(), context));
					else
						argArray.add(new JsonPrimitive(String.valueOf(arg)));
				}
				resultObj.add(lookupString27((int) ((long) -265029223 ^ -265037976), 0x1ed478b45332ef77L ^ 0x2a277a0036a1e830L ^ seed), argArray);
			}
		} else if (currentNode instanceof Token) {
			// The token fields go in an inner object rather than on the node itself. parseNode
			// reads that inner object, requires two of its members and treats a third member as
			// optional.
			Token tokenNode = (Token) currentNode;
			JsonObject tokenObj = new JsonObject();
			tokenObj.addProperty(lookupString28((int) ((long) -128940324 ^ -128929076), 0xf4f7498ab38f54a0L ^ 0xb416eae36713c91bL ^ seed), tokenNode.getKind2());
			tokenObj.addProperty(lookupString29((int) ((long) -900741647 ^ -900748985), 0xaa2465a363d9359L ^ 0x7170aae0575fd65dL ^ seed), tokenNode.getLabel2());
			tokenObj.addProperty(lookupString30((int) ((long) 723965870 ^ 723957031), 0xeabd077c87446a1eL ^ 0xb7053c95df2fa12bL ^ seed), tokenNode.getTag());
			resultObj.add(lookupString31((int) ((long) -344401791 ^ -344393612), 0xe8a58e030192daa9L ^ 0x918cb6bc30e553fdL ^ seed), tokenObj);
		} else if (currentNode instanceof Element3) {
			// Only the label is written. parseNode passes one required string member back to the
			// Element3 constructor.
			Element3 elem = (Element3) currentNode;
			resultObj.addProperty(lookupString34((int) ((long) -753563563 ^ -753533745), 0x6e7648a7bbb043e5L ^ 0x66f3fab6cba49ecfL ^ seed), elem.getLabel3());
		} else {
			// The message is built from two looked-up pieces placed before and after the node's
			// toString.
			throw new IllegalArgumentException(lookupString32((int) ((long) 1443954155 ^ 1443949527), 0x465a8e79c2ba10cdL ^ 0x1ab081a260522f52L ^ seed) + currentNode + lookupString33((int) ((long) -1418756937 ^ -1418773255), 0xe57090f7a0ba7a36L ^ 0xfb305d44f45313c9L ^ seed));
		}
		return resultObj;
	}

	/**
	 * Gson hands in the raw element for any requested Node type. The work is done by parseNode.
	 */
	@Override
	public Object deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context) throws JsonParseException {
		return parseNode(jsonElement, type, context);
	}

	/**
	 * Rebuilds a node recursively. A JSON primitive becomes a TextMessage of its string form. A
	 * JSON array becomes its first element, with each later element added as a child of that first
	 * element, and an empty array yields null. For a JSON object, the first marker member found,
	 * checked in a fixed order, decides the node type, so an object carrying several markers is
	 * read as the earliest one checked. Children and attributes are then applied to whichever node
	 * was made.
	 */
	public Node parseNode(JsonElement json, Type type, JsonDeserializationContext context) {
		long seed = callSiteKey ^ (0x29e4e1bd2c26d253L ^ 0x29e4e536073342c6L);
		// A primitive returns here, before the attribute step at the end of the method, so it
		// never gets attributes from the JSON.
		if (json.isJsonPrimitive()) {
			return new TextMessage(json.getAsString());
		} else if (!json.isJsonObject()) {
			// A JSON null nested in an array, an argument list or a child list is neither
			// primitive, object nor array, so it reaches the JsonParseException below.
			if (json.isJsonArray()) {
				Node tempNode = null;
				for (JsonElement child : json.getAsJsonArray()) {
					// Example: the input ["a","b"] parses "a" into a TextMessage, then parses "b"
					// and adds it as that TextMessage's child. Later elements do not nest inside
					// one another; each is added directly to the first element.
					Node childNode = parseNode(child, child.getClass(), context);
					if (tempNode == null)
						tempNode = childNode;
					else
						tempNode.addChild(childNode);
				}
				return tempNode;
			} else
				throw new JsonParseException(lookupString0((int) ((long) 1345292035 ^ 1345300743), 0x9d24831a96a6b6feL ^ 0x8b6d02dd5b9f80feL ^ seed) + json.toString() + lookupString1((int) ((long) -538297806 ^ -538299953), 0xfb0b97da45625d73L ^ 0x8cb173e0c59ece83L ^ seed));
		}
		JsonObject jsonObj = json.getAsJsonObject();
		TreeNode newNode;
		if (jsonObj.has(lookupString2((int) ((long) 1863532797 ^ 1863526544), 0xb0e181072907c45eL ^ 0xf97712448742343cL ^ seed))) {
			newNode = new TextMessage(jsonObj.get(lookupString3((int) ((long) 1224798253 ^ 1224775744), 0xc5a71f4147f25a06L ^ 0x8c318c02e9b7aa64L ^ seed)).getAsString());
		} else if (jsonObj.has(lookupString4((int) ((long) 311852413 ^ 311826723), 0xf4dddfc68bbfdc14L ^ 0x8396a2802acf205cL ^ seed))) {
			// The label member must be present, and getAsString fails if its value is a JSON
			// object.
			String label = jsonObj.get(lookupString5((int) ((long) -2070751436 ^ -2070760598), 0x2ee5f7cbf93f8321L ^ 0x59ae8a8d584f7f69L ^ seed)).getAsString();
			Object[] args;
			if (jsonObj.has(lookupString6((int) ((long) 500824482 ^ 500795697), 0xa6bb8b525353d1a8L ^ 0xa0e02b79e1043927L ^ seed))) {
				JsonArray argArray = jsonObj.getAsJsonArray(lookupString7((int) ((long) 1942141812 ^ 1942146023), 0xf156701012b9760aL ^ 0xf70dd03ba0ee9e85L ^ seed));
				args = new Object[argArray.size()];
				for (int i = (int) ((long) -52106370 ^ -52106370); i < args.length; i++) {
					// Each argument is parsed with the same rules as a node. A resulting
					// TextMessage with no attributes and no children is replaced by its plain
					// String, so strings written by buildJson come back as String objects while
					// styled text stays a Node; continue only skips that replacement.
					args[i] = parseNode(argArray.get(i), type, context);
					if (args[i] instanceof TextMessage) {
						TextMessage stringNode = (TextMessage) args[i];
						if (!stringNode.getAttributes().isEmpty() || !stringNode.getChildren().isEmpty())
							continue;
						else
							args[i] = stringNode.getText();
					}
				}
			} else
				args = new Object[(int) ((long) -1031996573 ^ -1031996573)];
			// When the arguments member is missing, the message is built with an empty argument
			// array rather than null.
			newNode = new ChatMessage(label, args);
		} else if (jsonObj.has(lookupString8((int) ((long) -1261315031 ^ -1261321298), 0x8dd7710301a3a492L ^ 0xe4d8b57b2e922317L ^ seed))) {
			JsonObject tokenobject = jsonObj.getAsJsonObject(lookupString9((int) ((long) -1430141495 ^ -1430136242), 0xf9a9239c7f9895f0L ^ 0x90a6e7e450a91275L ^ seed));
			// Both required members must be present before construction. Each is read with
			// JsonFields.requireString, and the optional third member is applied through setText
			// only after the Token exists.
			if (tokenobject.has(lookupString10((int) ((long) -1980651601 ^ -1980629785), 0xe98de8dc5c0b9262L ^ 0x892bd3b37e8cd129L ^ seed)) && tokenobject.has(lookupString11((int) ((long) -1326373763 ^ -1326372050), 0x2017cfa5095cc96eL ^ 0x2f8f9cccfcb35e22L ^ seed))) {
				newNode = new Token(JsonFields.requireString(tokenobject, lookupString12((int) ((long) -1128718769 ^ -1128708857), 0x26fbbdf52a2ba347L ^ 0x465d869a08ace00cL ^ seed)), JsonFields.requireString(tokenobject, lookupString13((int) ((long) 1919172061 ^ 1919169166), 0x4d36903f7ec2388eL ^ 0x42aec3568b2dafc2L ^ seed)));
				if (tokenobject.has(lookupString14((int) ((long) -1513664122 ^ -1513663771), 0x49b3bb614cd8ecd2L ^ 0x6a3c1d7aa993f7bfL ^ seed)))
					((Token) newNode).setText(JsonFields.requireString(tokenobject, lookupString15((int) ((long) 1818012316 ^ 1818012159), 0x6ea0d40bea95253aL ^ 0x4d2f72100fde3e57L ^ seed)));
			} else
				throw new JsonParseException(lookupString16((int) ((long) 1772808907 ^ 1772800210), 0xa61be8957d5faa9dL ^ 0xff9a1209d54f1082L ^ seed));
		} else if (jsonObj.has(lookupString17((int) ((long) 624616554 ^ 624600740), 0x74ac95e981de0271L ^ 0x1d15959a0111d8baL ^ seed))) {
			// The element's string member is required and is read with JsonFields.requireString.
			String tag = JsonFields.requireString(jsonObj, lookupString20((int) ((long) -1341392793 ^ -1341408599), 0xe7be7d2858b06734L ^ 0x8e077d5bd87fbdffL ^ seed));
			newNode = new Element3(tag);
		} else
			throw new JsonParseException(lookupString18((int) ((long) -2063054635 ^ -2063071454), 0x907c6998d4651fd7L ^ 0xcfe344d19c9fc82cL ^ seed) + json.toString() + lookupString19((int) ((long) 274723995 ^ 274709772), 0x10609607b822d823L ^ 0x665e6084a96109bfL ^ seed));
		if (jsonObj.has(lookupString21((int) ((long) 1214558944 ^ 1214551161), 0xcd8dfde3eae2cb7eL ^ 0xc018eee018ebf5e6L ^ seed))) {
			JsonArray children = jsonObj.getAsJsonArray(lookupString22((int) ((long) 1399187592 ^ 1399180817), 0x2d17094fd6754ab9L ^ 0x20821a4c247c7421L ^ seed));
			// A child array that is present must be non-empty. An empty one is rejected here
			// rather than read as a node with no children.
			if (children.size() <= 0)
				throw new JsonParseException(lookupString23((int) ((long) -1931226001 ^ -1931240189), 0xa1c0e05d0126bf4eL ^ 0xcd76a6acce60ee2bL ^ seed));
			// Children are parsed with the parent's type argument and appended in array order, so
			// sibling order survives a round trip.
			for (int i = (int) ((long) 1601622105 ^ 1601622105); i < children.size(); i++) {
				Node child = parseNode(children.get(i), type, context);
				((Node) newNode).addChild(child);
			}
		}
		((Node) newNode).setAttributes((Preferences) context.deserialize(json, Preferences.class));
		// Just before this return, the whole JSON object, structural members included, is passed
		// through the context as Preferences and set as the attributes. This is the inverse of
		// addAttributes, which flattened the attributes into that same object.
		return (Node) newNode;
	}

	/**
	 * Serializes the Preferences through the context, so Gson's registered PreferencesAdapter
	 * produces the JSON, then copies each top-level member into resultObj. A result that is not a
	 * JSON object, such as null or a primitive, adds nothing.
	 */
	private void addAttributes(Preferences node, JsonObject resultObj, JsonSerializationContext context) {

		long seed = callSiteKey ^ (0x3f3c935912887954L ^ 0x3f3c99758f944536L);
		JsonElement attr = context.serialize(node);
		if (attr.isJsonObject()) {
			for (Map.Entry<String, JsonElement> entry : ((JsonObject) attr).entrySet())
				resultObj.add(entry.getKey(), entry.getValue());
		}
	}

	/**
	 * Creates a MutableCallSite of the requested type. Its first target collects the call's
	 * arguments into an Object[] and calls the handle from siteBootstrap, with the lookup, the
	 * site itself and the name bound ahead of that array. That handle has the same four parameter
	 * types as resolveString.
	 */
	private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
		MutableCallSite site = new MutableCallSite(type);
		try {
			MethodHandle handle = siteBootstrap().asCollector(Object[].class, type.parameterCount());
			Object[] leading = new Object[(int) ((long) 1457602565 ^ 1457602566)];
			leading[(int) ((long) 1739480868 ^ 1739480868)] = lookup;
			leading[(int) ((long) -183437959 ^ -183437960)] = site;
			leading[(int) ((long) 1842998843 ^ 1842998841)] = name;
			// explicitCastArguments adapts the collector's Object result and boxed parameters to
			// the site's declared type. Without it, setTarget would throw
			// WrongMethodTypeException, because a target's type must match the site's type
			// exactly.
			site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle,
					(int) ((long) -625157097 ^ -625157097), leading), type));
		} catch (Exception e) {
			// Any failure is rethrown as a RuntimeException whose message includes the site's name
			// and type.
			throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("")
					.append(type.toString()).toString(), e);
		}
		return site;
	}

	// Decrypts the string once, then pins the call site to the constant result
	private static Object resolveString(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
		// The first two collected arguments are unboxed as the int index and the long key. The
		// casts fail if the site was invoked with other types.
		String value = decryptString(((Integer) arguments[(int) ((long) -2105913293 ^ -2105913293)]).intValue(),
				((Long) arguments[(int) ((long) 1726455899 ^ 1726455898)]).longValue());
		// The new target ignores its int and long arguments and returns this constant. Later calls
		// through the site therefore skip decryptString entirely, and dropArguments keeps the
		// (int, long) String type that setTarget requires.
		MethodHandle handle = MethodHandles.constant(String.class, value);
		Class[] dropped = new Class[(int) ((long) -1131419300 ^ -1131419298)];
		dropped[(int) ((long) 790826027 ^ 790826027)] = int.class;
		dropped[(int) ((long) 177935026 ^ 177935027)] = long.class;
		site.setTarget(MethodHandles.dropArguments(handle, (int) ((long) -781036791 ^ -781036791), dropped));
		// The target swap affects only later calls, so this first call returns the value itself.
		return value;
	}

	// Decodes modified UTF-8 bytes
	private static String decodeBytes(byte[] ba) {
		// chars is sized to the byte count, which is the most chars the input can produce since
		// each char uses at least one byte. j counts the chars actually written and sets the
		// length of the returned String.
		char[] chars = new char[ba.length];
		int i = (int) ((long) 1211353342 ^ 1211353342), j = (int) ((long) 403652142 ^ 403652142), b;
		for (; i < ba.length; ++i) {
			// Each lead byte is masked to an unsigned value and compared with thresholds to choose
			// a one-, two- or three-byte form. The continuation bytes are masked and shifted into
			// the char.
			if ((b = (int) ((long) -1439342949 ^ -1439343004) & ba[i]) < (int) ((long) 1874025034 ^ 1874025098)) {
				chars[j++] = (char) b;
			} else if (b < (int) ((long) 312943478 ^ 312943510)) {
				chars[j++] = (char) ((char) ((b & (int) ((long) 1052116340 ^ 1052116331)) << (int) ((long) -2104643190 ^ -2104643188)) | (ba[++i] & (int) ((long) 1955835808 ^ 1955835807)));
			} else if (i < ba.length - (int) ((long) -858245495 ^ -858245493)) {
				chars[j++] = (char) ((char) ((b & (int) ((long) 1061039178 ^ 1061039173)) << (int) ((long) -1528292712 ^ -1528292716)) | (ba[++i] & (int) ((long) 1157815166 ^ 1157815105)) << (int) ((long) -1005100871 ^ -1005100865) | (ba[++i] & (int) ((long) 1663523570 ^ 1663523533)));
			}
		}
		return new String(chars, (int) ((long) -654603195 ^ -654603195), j);
	}

	/**
	 * Throws the given Throwable itself. The unchecked generic cast lets a checked exception leave
	 * without being declared, and callers write throw rethrow(t) only so the compiler sees the
	 * branch end.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Returns a looked-up string through a call site linked lazily and kept in Linkage cell 0. The
	 * first caller links it through callSiteBootstrap and Linkage.site. keep then stores either
	 * the site or the LinkageError with compareAndSet, so concurrent first callers agree on one
	 * outcome, and get rethrows a stored linkage failure on every later call. parseNode uses this
	 * method for the opening part of its error for a JSON value that is neither primitive, object
	 * nor array.
	 */
	private static String lookupString0(int index, long key) {
		Linkage linked = Linkage.cells.get(0);
		if (linked == null) {
			try {
				linked = Linkage.keep(0, Linkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(0, null, error);
			}
		}
		try {
			// invokeExact requires the call to match the site's (int, long) String type exactly,
			// which is why the two arguments are passed unboxed and the result is cast to String.
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Returns, from cell 1, a handle to a static method of this class with bootstrap's signature
	 * of Lookup, String and MethodType returning CallSite. A failed lookup is turned into the
	 * matching LinkageError by Linkage.failure and cached, so every lookupString that links
	 * afterwards fails the same way.
	 */
	private static MethodHandle callSiteBootstrap() {
		Linkage linked = Linkage.cells.get(1);
		if (linked == null) {
			try {
				linked = Linkage.keep(1, MethodHandles.lookup().findStatic(NodeAdapter.class, "", callSiteType()), null);
			} catch (ReflectiveOperationException error) {
				linked = Linkage.keep(1, null, Linkage.failure(error));
			} catch (LinkageError error) {
				linked = Linkage.keep(1, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	private static MethodType callSiteType() {
		Class<?>[] parameters = { MethodHandles.Lookup.class, String.class, MethodType.class };
		return MethodType.methodType(CallSite.class, parameters);
	}

	/**
	 * This is the exact type of every lookup call site. Linkage.site checks each new site's target
	 * against it, and invokeExact relies on that match.
	 */
	private static MethodType stringType() {
		Class<?>[] parameters = { int.class, long.class };
		return MethodType.methodType(String.class, parameters);
	}

	/**
	 * Same linking pattern as lookupString0, on its own cell. Supplies the closing part of
	 * parseNode's error for a JSON value that is neither primitive, object nor array.
	 */
	private static String lookupString1(int index, long key) {
		Linkage linked = Linkage.cells.get(2);
		if (linked == null) {
			try {
				linked = Linkage.keep(2, Linkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(2, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Supplies the member name whose presence makes parseNode build a TextMessage.
	 */
	private static String lookupString2(int index, long key) {
		Linkage linked = Linkage.cells.get(3);
		if (linked == null) {
			try {
				linked = Linkage.keep(3, Linkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(3, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Supplies the name of the member whose string value becomes that TextMessage's text.
	 */
	private static String lookupString3(int index, long key) {
		Linkage linked = Linkage.cells.get(4);
		if (linked == null) {
			try {
				linked = Linkage.keep(4, Linkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(4, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Supplies the member name whose presence makes parseNode build a ChatMessage.
	 */
	private static String lookupString4(int index, long key) {
		Linkage linked = Linkage.cells.get(5);
		if (linked == null) {
			try {
				linked = Linkage.keep(5, Linkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(5, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Supplies the name of the member read as the ChatMessage label.
	 */
	private static String lookupString5(int index, long key) {
		Linkage linked = Linkage.cells.get(6);
		if (linked == null) {
			try {
				linked = Linkage.keep(6, Linkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(6, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Supplies the member name whose presence tells parseNode to read message arguments.
	 */
	private static String lookupString6(int index, long key) {
		Linkage linked = Linkage.cells.get(7);
		if (linked == null) {
			try {
				linked = Linkage.keep(7, Linkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(7, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Supplies the name of the member read as the argument array.
	 */
	private static String lookupString7(int index, long key) {
		Linkage linked = Linkage.cells.get(8);
		if (linked == null) {
			try {
				linked = Linkage.keep(8, Linkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(8, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Supplies the member name whose presence makes parseNode build a Token.
	 */
	private static String lookupString8(int index, long key) {
		Linkage linked = Linkage.cells.get(9);
		if (linked == null) {
			try {
				linked = Linkage.keep(9, Linkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(9, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Supplies the name of the member read as the inner token object.
	 */
	private static String lookupString9(int index, long key) {
		Linkage linked = Linkage.cells.get(10);
		if (linked == null) {
			try {
				linked = Linkage.keep(10, Linkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(10, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Supplies the first of the two members the token object must contain.
	 */
	private static String lookupString10(int index, long key) {
		Linkage linked = Linkage.cells.get(11);
		if (linked == null) {
			try {
				linked = Linkage.keep(11, Linkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(11, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Supplies the second of the two members the token object must contain.
	 */
	private static String lookupString11(int index, long key) {
		Linkage linked = Linkage.cells.get(12);
		if (linked == null) {
			try {
				linked = Linkage.keep(12, Linkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(12, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Supplies the member read as the Token's first constructor argument.
	 */
	private static String lookupString12(int index, long key) {
		Linkage linked = Linkage.cells.get(13);
		if (linked == null) {
			try {
				linked = Linkage.keep(13, Linkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(13, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Supplies the member read as the Token's second constructor argument.
	 */
	private static String lookupString13(int index, long key) {
		Linkage linked = Linkage.cells.get(14);
		if (linked == null) {
			try {
				linked = Linkage.keep(14, Linkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(14, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Supplies the optional token member whose presence triggers setText.
	 */
	private static String lookupString14(int index, long key) {
		Linkage linked = Linkage.cells.get(15);
		if (linked == null) {
			try {
				linked = Linkage.keep(15, Linkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(15, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Supplies the name of the member whose value is passed to setText.
	 */
	private static String lookupString15(int index, long key) {
		Linkage linked = Linkage.cells.get(16);
		if (linked == null) {
			try {
				linked = Linkage.keep(16, Linkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(16, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Supplies the message thrown when the token object lacks a required member.
	 */
	private static String lookupString16(int index, long key) {
		Linkage linked = Linkage.cells.get(17);
		if (linked == null) {
			try {
				linked = Linkage.keep(17, Linkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(17, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Supplies the member name whose presence makes parseNode build an Element3.
	 */
	private static String lookupString17(int index, long key) {
		Linkage linked = Linkage.cells.get(18);
		if (linked == null) {
			try {
				linked = Linkage.keep(18, Linkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(18, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Supplies the opening part of the error for a JSON object with none of the marker members.
	 */
	private static String lookupString18(int index, long key) {
		Linkage linked = Linkage.cells.get(19);
		if (linked == null) {
			try {
				linked = Linkage.keep(19, Linkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(19, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Supplies the closing part of that same error.
	 */
	private static String lookupString19(int index, long key) {
		Linkage linked = Linkage.cells.get(20);
		if (linked == null) {
			try {
				linked = Linkage.keep(20, Linkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(20, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Supplies the member read as the Element3 constructor argument.
	 */
	private static String lookupString20(int index, long key) {
		Linkage linked = Linkage.cells.get(21);
		if (linked == null) {
			try {
				linked = Linkage.keep(21, Linkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(21, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Supplies the member name whose presence tells parseNode to read children.
	 */
	private static String lookupString21(int index, long key) {
		Linkage linked = Linkage.cells.get(22);
		if (linked == null) {
			try {
				linked = Linkage.keep(22, Linkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(22, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Supplies the name of the member read as the child array.
	 */
	private static String lookupString22(int index, long key) {
		Linkage linked = Linkage.cells.get(23);
		if (linked == null) {
			try {
				linked = Linkage.keep(23, Linkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(23, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Supplies the message thrown for a child array that is present but empty.
	 */
	private static String lookupString23(int index, long key) {
		Linkage linked = Linkage.cells.get(24);
		if (linked == null) {
			try {
				linked = Linkage.keep(24, Linkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(24, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Supplies the name under which buildJson writes the child array.
	 */
	private static String lookupString24(int index, long key) {
		Linkage linked = Linkage.cells.get(25);
		if (linked == null) {
			try {
				linked = Linkage.keep(25, Linkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(25, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Supplies the name under which buildJson writes a TextMessage's text.
	 */
	private static String lookupString25(int index, long key) {
		Linkage linked = Linkage.cells.get(26);
		if (linked == null) {
			try {
				linked = Linkage.keep(26, Linkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(26, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Supplies the name under which buildJson writes a ChatMessage's label.
	 */
	private static String lookupString26(int index, long key) {
		Linkage linked = Linkage.cells.get(27);
		if (linked == null) {
			try {
				linked = Linkage.keep(27, Linkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(27, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Supplies the name under which buildJson writes the argument array.
	 */
	private static String lookupString27(int index, long key) {
		Linkage linked = Linkage.cells.get(28);
		if (linked == null) {
			try {
				linked = Linkage.keep(28, Linkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(28, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Supplies the name of the inner token member that holds getKind2.
	 */
	private static String lookupString28(int index, long key) {
		Linkage linked = Linkage.cells.get(29);
		if (linked == null) {
			try {
				linked = Linkage.keep(29, Linkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(29, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Supplies the name of the inner token member that holds getLabel2.
	 */
	private static String lookupString29(int index, long key) {
		Linkage linked = Linkage.cells.get(30);
		if (linked == null) {
			try {
				linked = Linkage.keep(30, Linkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(30, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Supplies the name of the inner token member that holds getTag.
	 */
	private static String lookupString30(int index, long key) {
		Linkage linked = Linkage.cells.get(31);
		if (linked == null) {
			try {
				linked = Linkage.keep(31, Linkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(31, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Supplies the name under which buildJson writes the inner token object.
	 */
	private static String lookupString31(int index, long key) {
		Linkage linked = Linkage.cells.get(32);
		if (linked == null) {
			try {
				linked = Linkage.keep(32, Linkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(32, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Supplies the opening part of buildJson's error for a node type it does not handle.
	 */
	private static String lookupString32(int index, long key) {
		Linkage linked = Linkage.cells.get(33);
		if (linked == null) {
			try {
				linked = Linkage.keep(33, Linkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(33, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Supplies the closing part of that same error.
	 */
	private static String lookupString33(int index, long key) {
		Linkage linked = Linkage.cells.get(34);
		if (linked == null) {
			try {
				linked = Linkage.keep(34, Linkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(34, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Supplies the name under which buildJson writes an Element3's label.
	 */
	private static String lookupString34(int index, long key) {
		Linkage linked = Linkage.cells.get(35);
		if (linked == null) {
			try {
				linked = Linkage.keep(35, Linkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(35, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Returns, from cell 36, a handle to a static method of this class with siteType's signature.
	 * bootstrap uses it as the first target of every call site, and it is linked and cached with
	 * the same failure handling as callSiteBootstrap.
	 */
	private static MethodHandle siteBootstrap() {
		Linkage linked = Linkage.cells.get(36);
		if (linked == null) {
			try {
				linked = Linkage.keep(36, MethodHandles.lookup().findStatic(NodeAdapter.class, "", siteType()), null);
			} catch (ReflectiveOperationException error) {
				linked = Linkage.keep(36, null, Linkage.failure(error));
			} catch (LinkageError error) {
				linked = Linkage.keep(36, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	/**
	 * The parameters are Lookup, MutableCallSite, String and Object[], returning Object. These are
	 * the types bootstrap binds and collects before each first call.
	 */
	private static MethodType siteType() {
		Class<?>[] parameters = { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class };
		return MethodType.methodType(Object.class, parameters);
	}

	/**
	 * Holds, once per cell, either a linked value or the LinkageError raised while linking it. The
	 * array has one cell for each cached item, 37 in all, addressed by the constants in the
	 * methods above.
	 */
	private static final class Linkage
	{
		static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(37);
		/**
		 * keep is only ever called with one of value and error set, and the other null.
		 */
		final Object value;
		final LinkageError error;

		Linkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		/**
		 * Only the first store into a cell takes effect. A caller that lost the race reads back
		 * and returns the winner's entry, and its own is discarded.
		 */
		static Linkage keep(int cell, Object value, LinkageError error) {
			cells.compareAndSet(cell, null, new Linkage(value, error));
			return cells.get(cell);
		}

		/**
		 * Rethrows the same cached LinkageError instance on every call, so its stack trace points
		 * at the first failed attempt to link.
		 */
		Object get() {
			if (this.error != null) {
				throw this.error;
			}
			return this.value;
		}

		/**
		 * Invokes the bootstrap with the lookup, name and type, then checks that the result is a
		 * CallSite whose target type equals the MethodType in arguments[2]. Errors pass through
		 * unchanged, and any other Throwable is wrapped in BootstrapMethodError, as the JVM does
		 * for a failing invokedynamic bootstrap.
		 */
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
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		/**
		 * The bootstrap must take at least two parameters, the first of them a Lookup. Its result
		 * is then passed through identity for the Class in arguments[2], which checks and casts it
		 * to that type.
		 */
		static Object constant(MethodHandle bootstrap, Object... arguments) {
			try {
				if ((bootstrap.type().parameterCount() < 2)
						|| (bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)) {
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		/**
		 * Converts a reflective failure into a LinkageError. A cause that is already a
		 * LinkageError is reused as it is. Otherwise IllegalAccessException, NoSuchMethodException
		 * and NoSuchFieldException become the matching Error, any other type becomes
		 * IncompatibleClassChangeError, and the cause is set to the original exception's cause, or
		 * to the exception itself when it has none.
		 */
		static LinkageError failure(ReflectiveOperationException thrown) {
			LinkageError error;
			if ((thrown.getCause() instanceof LinkageError)) {
				error = (LinkageError) thrown.getCause();
			} else {
				error = new IncompatibleClassChangeError(thrown.getMessage());
				if ((thrown instanceof IllegalAccessException)) {
					error = new IllegalAccessError(thrown.getMessage());
				}
				if ((thrown instanceof NoSuchMethodException)) {
					error = new NoSuchMethodError(thrown.getMessage());
				}
				if ((thrown instanceof NoSuchFieldException)) {
					error = new NoSuchFieldError(thrown.getMessage());
				}
				error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
			}
			return error;
		}

		/**
		 * The same unchecked rethrow as the outer rethrow. Any Throwable from invokeExact, checked
		 * ones included, leaves lookupString unchanged.
		 */
		static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
			throw (T) thrown;
		}
	}
}
