/*
 * Implements a command that puts an item stack into one named slot, either in a block's container
 * or on an entity, and also supplies tab completion, argument matching, a name and a description.
 * Every text literal comes from a decryptLiteralN method. Each of these lazily builds an
 * invokedynamic-style call site through CallSiteCache and a chain of method handles. The first
 * call decrypts the literal with decodeString and caches it in decodedCache, and the call site is
 * then pinned to that constant. The static initializer must run first: it derives the per-class
 * key, fills encryptedStrings and builds the indexByName table that execute, lookupIndex and
 * collect read.
 */
package app.strings;

import com.google.common.collect.Maps;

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

/**
 * Extends BaseCommand and overrides its permission level, execution, naming, completion and
 * matching hooks; the helpers it calls (parseItem, parsePosition, filterSuggestions, logFeedback
 * and similar) come from the base class.
 */
public class CommandParser extends BaseCommand {
/**
 * Holds one string per packed piece decoded in the static block, in decode order; decodeString
 * indexes it with the same idx it uses for decodedCache, so the two arrays stay parallel at 30
 * entries.
 */
private static final String[] encryptedStrings;
/**
 * Root key for the whole class, built by Bootstrap3 from two constants and this class itself;
 * every local `l` below is this value XORed with a per-method constant, so every literal's key
 * depends on it.
 */
private static final long classKey = Bootstrap3.forClass(0xd94c48a81a0e6f84L ^ 0xf822e1431a9a5460L,
        0x7bb9f687bd8eaf6aL ^ 0x7b57b68748fc4d60L, MethodHandles.lookup().lookupClass())
        .derive(0x55a58d6d4423d6d7L ^ 0x55a585cca2c45be6L);
// slot name -> slot index
private static final Map indexByName;
// when set, guarded paths fail with a NullPointerException
public static boolean assertionsDisabled;
/**
 * Lazily filled plain-text cache parallel to encryptedStrings; a null entry means that index has
 * not been decrypted yet.
 */
private static final String[] decodedCache;
/**
 * Maps a thread id to that thread's Object[3] of Cipher, SecretKeyFactory and IV, so threads do
 * not re-init a shared Cipher under each other.
 */
private static final Map ciphersByThread;

static {
try {
// Key for this initializer only; it seeds the DES key below and is mixed into every literal key
// used while filling indexByName.
long l = classKey ^ (0xb71fdfd3f50669c7L ^ 0xb71fd5ebe0765957L);
ciphersByThread = new HashMap<>(13);
Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
byte[] keyBytes = new byte[8];
// Splits the long into eight bytes, most significant first; for l = 0x0102030405060708 the loop
// yields {1,2,3,4,5,6,7,8}, because shifting left by i*8 and then right by 56 isolates byte i.
keyBytes[0] = (byte) (l >>> 56);
for (int i = 1; i < 8; i++) {
  keyBytes[i] = (byte) (l << i * 8 >>> 56);
}
// This cipher is created once and used only inside this initializer; decodeString builds its own
// per-thread ciphers with the same IV construction.
cipher.init(Cipher.DECRYPT_MODE, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
String[] decoded = new String[30];
int count = 0;
// two packed blobs: the first piece of each has a fixed length, every later piece is preceded by a length char
String blob = "";
int blobLength = "".length();
int pieceLength = 24;
// Starts at -1 because the loop pre-increments: the first substring begins at 0, and later ones
// begin one past the length char just read.
int offset = -1;
boolean lastBlob = false;
while (true) {
  offset++;
  // Worked example: with a first length of 24, the first piece is chars 0 to 23 and the length
  // char sits at 24; if that char's value is 16, the next piece is chars 25 to 40 and the next
  // length char sits at 41.
  String piece = blob.substring(offset, offset + pieceLength);
  // Each piece is decrypted and then turned into text by decodeBytes; intern() lets equal strings
  // share one instance.
  decoded[count++] = decodeBytes(cipher.doFinal(piece.getBytes("ISO-8859-1"))).intern();
  // offset now points at the length char that follows the piece; reaching blobLength means this
  // blob is used up.
  if ((offset += pieceLength) < blobLength) {
    pieceLength = blob.charAt(offset);
    continue;
  }
  // The first time the end is reached, the loop switches to the second blob; the second time,
  // lastBlob is set and the loop stops.
  if (lastBlob) {
    break;
  }
  blob = "";
  blobLength = "".length();
  // The second blob's first piece has its own fixed length, and offset is reset to -1 for the same
  // pre-increment reason as above.
  pieceLength = 64;
  offset = -1;
  lastBlob = true;
}
encryptedStrings = decoded;
decodedCache = new String[30];
indexByName = Maps.newHashMap();
// Registers a prefix followed by a counter for each i from 0 to 53, mapped to i; e.g. i = 7 gives
// the key prefix + "7" mapped to 7.
for (int i = 0; i < 54; i++) {
  indexByName.put(decryptLiteral0(-692781108 ^ -692800534, 0x59b41ca3054485e8L ^ 0x5fe9186992866fd9L ^ l) + i, i);
}
// This family maps to indices 0 to 8, the same range the first loop uses, so two different names
// can resolve to one slot index.
for (int i = 0; i < 9; i++) {
  indexByName.put(decryptLiteral1(-206252514 ^ -206264172, 0xaf02ee196f594b6L ^ 0x1a3503bef03cc25L ^ l) + i, i);
}
for (int i = 0; i < 27; i++) {
  // Offset family: i = 5 maps to 9 + 5 = 14, so this range covers 9 to 35.
  indexByName.put(decryptLiteral2(717256901 ^ 717239912, 0xbd6bec2f843e6bdfL ^ 0xf8189a7976dd8370L ^ l) + i, 9 + i);
}
for (int i = 0; i < 27; i++) {
  // Maps to 200 to 226; the next loops likewise map to 300 to 307 and 500 to 514.
  indexByName.put(decryptLiteral3(-1672259860 ^ -1672258641, 0xba9cba5af4ff493cL ^ 0xa1ceec7d1acfe26dL ^ l) + i, 200 + i);
}
for (int i = 0; i < 8; i++) {
  indexByName.put(decryptLiteral4(1334169187 ^ 1334163431, 0x4845c28a51d3d151L ^ 0x3cf1ed1139658ecdL ^ l) + i, 300 + i);
}
for (int i = 0; i < 15; i++) {
  indexByName.put(decryptLiteral5(-1719092451 ^ -1719092332, 0xe1c6fcb2a5d9cb9bL ^ 0xb79e7607f0d4ed1bL ^ l) + i, 500 + i);
}
// Single fixed names follow, each given its own index; a later put with a key equal to an earlier
// one would replace the earlier mapping.
indexByName.put(decryptLiteral6(-610853487 ^ -610846332, 0x59123a433c2dbe4cL ^ 0x3ff5ab8c88753c48L ^ l), 99);
indexByName.put(decryptLiteral7(-771554379 ^ -771539050, 0x88796b596dc0b206L ^ 0xf6436229b6e42825L ^ l), 103);
indexByName.put(decryptLiteral8(588950928 ^ 588944845, 0xdf10cddef3ed4497L ^ 0xdb05165b16dedac4L ^ l), 102);
indexByName.put(decryptLiteral9(472834702 ^ 472838638, 0x153bbac0b0262de2L ^ 0x555600b3c1509881L ^ l), 101);
indexByName.put(decryptLiteral10(944140408 ^ 944113400, 0xe91b96512a66ef06L ^ 0x87079ea968403f98L ^ l), 100);
indexByName.put(decryptLiteral11(666904155 ^ 666908981, 0x7ee62e0d74740957L ^ 0x3d431bb0f5a1b022L ^ l), 400);
indexByName.put(decryptLiteral12(-2006088579 ^ -2006064319, 0xb56eb6ab9ce40c93L ^ 0xb7f64fc15e88cda4L ^ l), 401);
indexByName.put(decryptLiteral13(2028508488 ^ 2028506569, 0x568cfac45aa9bb22L ^ 0x55f4f19de8f885abL ^ l), 499);
}
catch (Throwable t) {
// Rethrows any failure, checked or not, unchanged, so class initialization fails with the original
// cause.
throw sneakyThrow(t);
}
}

@Override
public int getPermissionLevel() {
return 2;
}

@Override
public void execute(CommandSender commandSender, String[] args) throws CommandException {
// Per-method key mixed into every literal decrypted in execute.
long l = classKey ^ (0xc5853de83b913fddL ^ 0xc5856bac97643603L);
int flow = Flags.value();
int isBlock;
int slotArg;
if (flow != 0) {
  // this path always fails on the out-of-range slot argument below
  isBlock = args.length;
  slotArg = isBlock;
} else {
  // With no arguments at all there is no mode word to read, so the command fails before anything
  // else.
  if (args.length < 1) {
    if (assertionsDisabled) throw null;
    throw new CommandFailure(decryptLiteral14(1454754147 ^ 1454750807, 0xcfc8d19cd2a7c8f3L ^ 0xd71db331e4b4228cL ^ l), new Object[0]);
  }
  // args[0] picks the mode: the first literal selects entity mode (isBlock = 0), the second
  // selects block mode (isBlock = 1), and any other word fails.
  if (args[0].equals(decryptLiteral15(474667573 ^ 474655392, 0x174b1575277754bcL ^ 0x4aff3f4f257dbb63L ^ l))) {
    if (assertionsDisabled) throw null;
    isBlock = 0;
  } else {
    boolean block = args[0].equals(decryptLiteral16(-1530978896 ^ -1530960044, 0x5b452df75b08b227L ^ 0x41b3dbaecbcbd797L ^ l));
    if (assertionsDisabled) throw null;
    if (!block) {
      throw new CommandFailure(decryptLiteral17(2012378196 ^ 2012348768, 0xd8d10c66442dc669L ^ 0xc0046ecb723e2c16L ^ l), new Object[0]);
    }
    isBlock = 1;
  }
  // Block mode needs at least six arguments because indices 1 to 3 hold the position read by
  // parsePosition, so the slot name is at 4; entity mode has the target at 1 and the slot name at
  // 2 and needs at least four.
  if (isBlock != 0) {
    if (args.length < 6) {
      throw new CommandFailure(decryptLiteral18(-390258579 ^ -390254746, 0x64067e9d357e5464L ^ 0x4c6bed27706e443eL ^ l), new Object[0]);
    }
    slotArg = 4;
  } else {
    if (args.length < 4) {
      throw new CommandFailure(decryptLiteral19(-225019183 ^ -225049589, 0x6b0e2eb4f2032014L ^ 0x1b58590a33ce4193L ^ l), new Object[0]);
    }
    slotArg = 2;
  }
}
// The item name follows the slot name directly, and idx then walks forward through the optional
// amount, data value and tag.
int idx = slotArg + 1;
// The slot name is resolved before any item parsing, so an unknown slot name fails first, through
// lookupIndex's CommandException.
int slot = lookupIndex(args[slotArg]);
Item item;
try {
  item = parseItem(commandSender, args[idx]);
}
catch (LocalizedException e) {
  // A failed item lookup is rethrown only if Block.byName returns something other than
  // Config.NO_BLOCK; otherwise item stays null, which later empties the slot.
  if (Block.byName(args[idx]) != Config.NO_BLOCK) {
    throw e;
  }
  item = null;
}
idx++;
// Amount defaults to 1; an explicit value outside 1 to 64 fails inside parseIntInRange, so 0 or 65
// is rejected.
int amount = 1;
if (args.length > idx) {
  amount = parseIntInRange(args[idx++], 1, 64);
}
// Example: entity mode with exactly four arguments skips both optional reads, giving amount 1,
// dataValue 0 and no tag.
int dataValue = 0;
if (args.length > idx) {
  dataValue = parseInt(args[idx++]);
}
ItemStack itemStack = new ItemStack(item, amount, dataValue);
if (args.length > idx) {
  // Everything from idx to the end is read as one component, so a tag containing spaces still
  // arrives as a single text.
  String tagText = parseComponentAt(commandSender, args, idx).getText();
  try {
    itemStack.setTag(PatternParser.compile(tagText));
  }
  catch (TagException tagException) {
    // A tag that does not compile becomes a CommandException that carries the parser's message.
    throw new CommandException(decryptLiteral20(-1572106813 ^ -1572088153, 0x58e34325e7b8c274L ^ 0x686ccb48def78651L ^ l), new Object[]{tagException.getMessage()});
  }
}
// A null item yields a null stack, which the slot writes treat as clearing, and the messages show
// a fixed literal in place of a display name.
if (itemStack.getItem() == null)
  itemStack = null;
if (isBlock != 0) {
  // The affected count is reset to 0 before any checks that can fail, and is raised to amount only
  // on the success path at the end.
  commandSender.setSlot(ChangeKind.AFFECTED_ITEMS, 0);
  BlockPos pos = parsePosition(commandSender, args, 1, false);
  TileEntity tile = commandSender.getRules().getTileEntity(pos);
  // Any tile entity that is not an ItemContainer, including none at all, fails with the position's
  // coordinates.
  if (!(tile instanceof ItemContainer)) {
    throw new CommandException(decryptLiteral21(162885862 ^ 162864645, 0x2bdd04493b2a7625L ^ 0x9d0805fd03d879cL ^ l), new Object[]{pos.getX(), pos.getY(), pos.getZ()});
  }
  ItemContainer inventory = (ItemContainer) tile;
  // A slot index outside 0 to size minus 1 writes nothing here, yet control still reaches the
  // feedback at the end.
  if (slot >= 0 && slot < inventory.getSize()) {
    inventory.setStack(slot, itemStack);
  }
} else {
  // The target is resolved from args[1] before the count reset, so an unresolved target fails
  // without touching that count.
  Entity2 target = parseEntity(commandSender, args[1]);
  commandSender.setSlot(ChangeKind.AFFECTED_ITEMS, 0);
  if (target instanceof Player) {
    ((Player) target).inventoryContainer.broadcastChanges();
  }
  // replaceSlot returning false fails with the slot, the amount and either the stack's display
  // text or a fixed literal when the stack is null.
  if (!target.replaceSlot(slot, itemStack)) {
    throw new CommandException(decryptLiteral22(76926745 ^ 76920125, 0x6652986e8df164c0L ^ 0x1538a185750e01baL ^ l), new Object[]{slot, amount, itemStack == null ? decryptLiteral23(-1910150351 ^ -1910149253, 0x5773e1a71594ef0dL ^ 0x4e1c22136ce5f41fL ^ l) : itemStack.getDisplayText()});
  }
  if (target instanceof Player) {
    ((Player) target).inventoryContainer.broadcastChanges();
  }
}
// Only reached after a successful path; the count reports the requested amount, not the stack's
// final size.
commandSender.setSlot(ChangeKind.AFFECTED_ITEMS, amount);
logFeedback(commandSender, this, decryptLiteral24(513734335 ^ 513707527, 0xde8d05fd3cea7dadL ^ 0x86cb6dae09aa9a5aL ^ l), new Object[]{slot, amount, itemStack == null ? decryptLiteral25(-38361133 ^ -38365199, 0x599932550e241430L ^ 0x37ae62e69dea3b51L ^ l) : itemStack.getDisplayText()});
}

/**
 * Builds a mutable call site whose first target forwards to a handle found by
 * constantBootstrapHandle; that handle has the shape (Lookup, MutableCallSite, String, Object[]),
 * the same shape as link.
 */
private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
MutableCallSite callSite = new MutableCallSite(type);
try {
// asCollector gathers the call site's own parameters (an int and a long for decryptType) into the
// trailing Object[].
MethodHandle handle = constantBootstrapHandle().asCollector(Object[].class, type.parameterCount());
Object[] arr = {lookup, callSite, name};
// The lookup, the call site and the name are bound as the leading arguments, so only the collected
// call arguments remain to be supplied.
MethodHandle target = MethodHandles.insertArguments(handle, 0, arr);
// explicitCastArguments adapts the Object-returning handle to the call site's exact type, which
// CallSiteCache.site later checks against the requested type.
callSite.setTarget(MethodHandles.explicitCastArguments(target, type));
}
catch (Exception k) {
throw new RuntimeException("" + "" + name + "" + type.toString(), k);
}
if (assertionsDisabled) throw null;
return callSite;
}

/**
 * Decrypts and caches the literal selected by encodedIndex; decodeKey both picks the slot and
 * supplies the DES key for that slot.
 */
private static String decodeString(int encodedIndex, long decodeKey) {
try {
  // The slot index is encodedIndex XORed with the low bits of decodeKey selected by a constant
  // mask and with a second constant, so the same encodedIndex reaches different slots under
  // different keys.
  int idx = encodedIndex ^ (int) (decodeKey & (0xc857e6c3c4fe3d35L ^ 0xc857e6c3c4fe42caL)) ^ (2119854025 ^ 2119849522);
  // Once a slot is filled, later calls return the cached text without decrypting again, whatever
  // key they pass.
  if (decodedCache[idx] == null) {
    Object[] b;
    try {
      // Each thread builds its own cipher triple on first use, because Cipher.init below changes
      // the instance's state.
      Long k = Thread.currentThread().getId();
      b = (Object[]) ciphersByThread.get(k);
      if (b == null) {
        b = new Object[3];
        b[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
        b[1] = SecretKeyFactory.getInstance("DES");
        b[2] = new IvParameterSpec(new byte[8]);
        ciphersByThread.put(k, b);
      }
    }
    catch (Exception exception) {
      throw new RuntimeException("", exception);
    }
    // Same byte split as the static block: most significant byte first.
    byte[] keyBytes = new byte[8];
    keyBytes[0] = (byte) (decodeKey >>> 56);
    for (int i = 1; i < 8; i++) {
      keyBytes[i] = (byte) (decodeKey << i * 8 >>> 56);
      if (assertionsDisabled) throw null;
    }
    DESKeySpec dESKeySpec = new DESKeySpec(keyBytes);
    SecretKey secretKey = ((SecretKeyFactory) b[1]).generateSecret(dESKeySpec);
    ((Cipher) b[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) b[2]);
    // ISO-8859-1 maps each char 0 to 255 to one byte, so the stored string turns back into the
    // exact byte sequence the cipher expects.
    byte[] encrypted = encryptedStrings[idx].getBytes("ISO-8859-1");
    decodedCache[idx] = decodeBytes(((Cipher) b[0]).doFinal(encrypted));
  }
  return decodedCache[idx];
}
catch (Throwable t) {
  throw sneakyThrow(t);
}
}

/**
 * Turns a slot name into its index through the table built at class load; names are matched
 * exactly as typed.
 */
private int lookupIndex(String string) throws CommandException {
long l = classKey ^ (0x48789b95f4fc488fL ^ 0x4878d258a1011bd7L);
// An unknown name fails with a message that includes that name; get is only reached for keys known
// to exist.
if (!indexByName.containsKey(string)) {
throw new CommandException(decryptLiteral26(-755646681 ^ -755645327, 0x65e731f4bb0b447dL ^ 0xe2a20fb38ffae9L ^ l), new Object[]{string});
}
return (Integer) indexByName.get(string);
}

// resolves the call site once and then pins it to the decoded constant
private static Object link(MethodHandles.Lookup lookup, MutableCallSite callSite, String name, Object[] args) {
// args holds the boxed int and long collected from the call site's own parameters, in call order.
String string = decodeString((Integer) args[0], (Long) args[1]);
MethodHandle methodHandle = MethodHandles.constant(String.class, string);
// dropArguments keeps the (int, long) parameters, so the pinned target still matches decryptType
// and later invokeExact calls keep working.
callSite.setTarget(MethodHandles.dropArguments(methodHandle, 0, new Class[]{int.class, long.class}));
// The first call gets its answer from this return value; later calls get it from the constant
// handle.
return string;
}

@Override
public String describe(CommandSender commandSender) {
return decryptLiteral27(1951008102 ^ 1951021882, 0x7297e49c8403ca5dL ^ 0x16207f69245a67bfL ^ (classKey ^ (0xd9921f8a991122e0L ^ 0xd9925e18aaf927c9L)));
}

@Override
public String getName() {
return decryptLiteral28(-2114845083 ^ -2114821694, 0x323dc1b7a9148480L ^ 0x65979b224dc3b5d7L ^ (classKey ^ (0x10ee800fd16f6d88L ^ 0x10eee831ea09adfdL)));
}

// modified UTF-8 style decoding of the decrypted bytes
private static String decodeBytes(byte[] bytes) {
// n counts output chars and i walks the input; a single output char never uses fewer than one
// byte, so sizing chars to the byte count is enough.
int n = 0;
int length;
char[] chars = new char[length = bytes.length];
int i = 0;
while (i < length) {
int first;
// Lead bytes below 192 are copied as one char each, including 128 to 191.
if ((first = 0xff & bytes[i]) < 192) {
chars[n++] = (char) first;
} else if (first < 224) {
// Two-byte form: 5 bits from the lead byte and 6 from the next; for example 0xC3 0xA9 gives (0x03
// << 6) | 0x29 = 0xE9.
char high = (char) ((char) (first & 0x1f) << 6);
i++;
chars[n++] = (char) (high | (char) (bytes[i] & 0x3f));
} else if (i < length - 2) {
char high = (char) ((char) (first & 0x0f) << 12);
i++;
char middle = (char) (high | (char) (bytes[i] & 0x3f) << 6);
i++;
chars[n++] = (char) (middle | (char) (bytes[i] & 0x3f));
}
// Moves past the last byte of the sequence just handled, so each branch consumes the right number
// of bytes.
i++;
}
return new String(chars, 0, n);
}

protected String[] defaultArguments() {
// Supplies the current player names; collect uses them to suggest targets in entity mode.
return Server.getInstance().getPlayerNames();
}

@Override
public List collect(CommandSender commandSender, String[] args, BlockPos pos) {
// Key for the literals compared against in this method.
long l = classKey ^ (0x3acf8c583c52263dL ^ 0x3acf840ff5547829L);
List list;
// While the first word is being typed, both mode words are offered.
if (args.length == 1) {
  list = filterSuggestions(args, new String[]{decryptLiteral29(1922781323 ^ 1922768926, 0x742121306dc19e50L ^ 0x299555190a382645L ^ l), decryptLiteral30(1695054085 ^ 1695023796, 0x942425f856cdf0a7L ^ 0x82f7adb75c58c394L ^ l)});
  if (assertionsDisabled) throw null;
  return list;
}
// The positions below mirror execute: in one mode the target is at index 1, the slot at 2 and the
// item at 3; in the other the slot is at 4 and the item at 5, so args.length is the position being
// typed plus one.
if (args.length == 2 && args[0].equals(decryptLiteral31(-804020830 ^ -804000457, 0xa67223c45b3da756L ^ 0xfbc657ed3cc41f43L ^ l))) {
  if (assertionsDisabled) throw null;
  list = filterSuggestions(args, defaultArguments());
  if (assertionsDisabled) throw null;
  return list;
}
if (args.length == 3) {
  if (args[0].equals(decryptLiteral32(-265203853 ^ -265207834, 0xea2bb31f0e9201f5L ^ 0xb79fc736696bb9e0L ^ l))) {
    // Suggestions come from every key in indexByName, including all generated counter names.
    return filterSuggestions(args, indexByName.keySet());
  }
  if (assertionsDisabled) throw null;
}
if (args.length == 5) {
  if (assertionsDisabled) throw null;
  if (args[0].equals(decryptLiteral33(622517834 ^ 622503086, 0x80838dcaf00febcaL ^ 0x9a752580053fd9b0L ^ l))) {
    return filterSuggestions(args, indexByName.keySet());
  }
  if (assertionsDisabled) throw null;
}
if (args.length == 4) {
  if (assertionsDisabled) throw null;
  if (args[0].equals(decryptLiteral34(-2044472554 ^ -2044484733, 0x38968b3844d6f5b5L ^ 0x6522ff11232f4da0L ^ l))) {
    // Item suggestions come from the keys of Item.cache.
    list = filterSuggestions(args, Item.cache.keys());
    if (assertionsDisabled) throw null;
    return list;
  }
  if (assertionsDisabled) throw null;
}
if (args.length == 6) {
  if (assertionsDisabled) throw null;
  if (args[0].equals(decryptLiteral35(178722290 ^ 178745110, 0xa746e4c6a200454eL ^ 0xbdb04c8c57307734L ^ l))) {
    list = filterSuggestions(args, Item.cache.keys());
    if (assertionsDisabled) throw null;
    return list;
  }
  if (assertionsDisabled) throw null;
}
if (assertionsDisabled) throw null;
// Null is returned when no position matches, rather than an empty list.
return null;
}

@Override
public boolean matches(String[] args, int index) {
long l = classKey ^ (0x8ebbc67f4d614e32L ^ 0x8ebb937d988d0e8cL);
// True only when args[0] equals this literal and index is 1; any other mode word, an empty args or
// another index gives false.
if (args.length <= 0 || !args[0].equals(decryptLiteral36(809684950 ^ 809666469, 0xf4f03592a27c036L ^ 0x623dd307cc37de67L ^ l))) {
return false;
}
if (assertionsDisabled) throw null;
return index == 1;
}

/**
 * Casting to the unchecked type variable lets any Throwable, checked or not, be thrown without a
 * throws clause; returning RuntimeException lets callers write `throw sneakyThrow(t)` so the
 * compiler treats the branch as ending.
 */
private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
throw (T) thrown;
}

/**
 * Every decryptLiteralN method follows this pattern with its own cell: decryptLiteral0 uses 0,
 * decryptLiteral1 to 25 use 2 to 26, and decryptLiteral26 to 36 use 28 to 38; cells 1 and 27 hold
 * the two bootstrap handles.
 */
private static String decryptLiteral0(int id, long key) {
CallSiteCache cell = CallSiteCache.cells.get(0);
if (cell == null) {
try {
// The call site is built once per cell; a LinkageError is stored as well, so every later call
// rethrows that same error instead of retrying.
cell = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
}
catch (LinkageError error) {
cell = CallSiteCache.keep(0, null, error);
}
}
try {
// invokeExact needs the call to match decryptType exactly: an int and a long in, a String out,
// which the (String) cast and the argument types supply.
return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, key);
}
catch (Throwable t) { throw CallSiteCache.pass(t); }
}
/**
 * Looks up, once, a static method of this class with bootstrapType's signature, the same signature
 * that bootstrap declares, and caches the handle or the mapped error in cell 1.
 */
private static MethodHandle bootstrapHandle() {
CallSiteCache cell = CallSiteCache.cells.get(1);
if (cell == null) {
try {
cell = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(CommandParser.class, "", bootstrapType()), null);
}
catch (ReflectiveOperationException error) {
// Reflective failures are turned into the matching LinkageError so they are cached and rethrown
// just like direct linkage errors.
cell = CallSiteCache.keep(1, null, CallSiteCache.failure(error));
}
catch (LinkageError error) {
cell = CallSiteCache.keep(1, null, error);
}
}
return (MethodHandle) cell.get();
}
private static MethodType bootstrapType() {
return MethodType.methodType(java.lang.invoke.CallSite.class, java.lang.invoke.MethodHandles.Lookup.class, String.class, MethodType.class);
}
private static MethodType decryptType() {
return MethodType.methodType(String.class, Integer.TYPE, Long.TYPE);
}
private static String decryptLiteral1(int id, long key) {
CallSiteCache cell = CallSiteCache.cells.get(2);
if (cell == null) {
try {
cell = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
}
catch (LinkageError error) {
cell = CallSiteCache.keep(2, null, error);
}
}
try {
return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, key);
}
catch (Throwable t) { throw CallSiteCache.pass(t); }
}
private static String decryptLiteral2(int id, long key) {
CallSiteCache cell = CallSiteCache.cells.get(3);
if (cell == null) {
try {
cell = CallSiteCache.keep(3, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
}
catch (LinkageError error) {
cell = CallSiteCache.keep(3, null, error);
}
}
try {
return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, key);
}
catch (Throwable t) { throw CallSiteCache.pass(t); }
}
private static String decryptLiteral3(int id, long key) {
CallSiteCache cell = CallSiteCache.cells.get(4);
if (cell == null) {
try {
cell = CallSiteCache.keep(4, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
}
catch (LinkageError error) {
cell = CallSiteCache.keep(4, null, error);
}
}
try {
return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, key);
}
catch (Throwable t) { throw CallSiteCache.pass(t); }
}
private static String decryptLiteral4(int id, long key) {
CallSiteCache cell = CallSiteCache.cells.get(5);
if (cell == null) {
try {
cell = CallSiteCache.keep(5, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
}
catch (LinkageError error) {
cell = CallSiteCache.keep(5, null, error);
}
}
try {
return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, key);
}
catch (Throwable t) { throw CallSiteCache.pass(t); }
}
private static String decryptLiteral5(int id, long key) {
CallSiteCache cell = CallSiteCache.cells.get(6);
if (cell == null) {
try {
cell = CallSiteCache.keep(6, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
}
catch (LinkageError error) {
cell = CallSiteCache.keep(6, null, error);
}
}
try {
return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, key);
}
catch (Throwable t) { throw CallSiteCache.pass(t); }
}
private static String decryptLiteral6(int id, long key) {
CallSiteCache cell = CallSiteCache.cells.get(7);
if (cell == null) {
try {
cell = CallSiteCache.keep(7, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
}
catch (LinkageError error) {
cell = CallSiteCache.keep(7, null, error);
}
}
try {
return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, key);
}
catch (Throwable t) { throw CallSiteCache.pass(t); }
}
private static String decryptLiteral7(int id, long key) {
CallSiteCache cell = CallSiteCache.cells.get(8);
if (cell == null) {
try {
cell = CallSiteCache.keep(8, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
}
catch (LinkageError error) {
cell = CallSiteCache.keep(8, null, error);
}
}
try {
return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, key);
}
catch (Throwable t) { throw CallSiteCache.pass(t); }
}
private static String decryptLiteral8(int id, long key) {
CallSiteCache cell = CallSiteCache.cells.get(9);
if (cell == null) {
try {
cell = CallSiteCache.keep(9, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
}
catch (LinkageError error) {
cell = CallSiteCache.keep(9, null, error);
}
}
try {
return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, key);
}
catch (Throwable t) { throw CallSiteCache.pass(t); }
}
private static String decryptLiteral9(int id, long key) {
CallSiteCache cell = CallSiteCache.cells.get(10);
if (cell == null) {
try {
cell = CallSiteCache.keep(10, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
}
catch (LinkageError error) {
cell = CallSiteCache.keep(10, null, error);
}
}
try {
return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, key);
}
catch (Throwable t) { throw CallSiteCache.pass(t); }
}
private static String decryptLiteral10(int id, long key) {
CallSiteCache cell = CallSiteCache.cells.get(11);
if (cell == null) {
try {
cell = CallSiteCache.keep(11, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
}
catch (LinkageError error) {
cell = CallSiteCache.keep(11, null, error);
}
}
try {
return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, key);
}
catch (Throwable t) { throw CallSiteCache.pass(t); }
}
private static String decryptLiteral11(int id, long key) {
CallSiteCache cell = CallSiteCache.cells.get(12);
if (cell == null) {
try {
cell = CallSiteCache.keep(12, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
}
catch (LinkageError error) {
cell = CallSiteCache.keep(12, null, error);
}
}
try {
return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, key);
}
catch (Throwable t) { throw CallSiteCache.pass(t); }
}
private static String decryptLiteral12(int id, long key) {
CallSiteCache cell = CallSiteCache.cells.get(13);
if (cell == null) {
try {
cell = CallSiteCache.keep(13, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
}
catch (LinkageError error) {
cell = CallSiteCache.keep(13, null, error);
}
}
try {
return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, key);
}
catch (Throwable t) { throw CallSiteCache.pass(t); }
}
private static String decryptLiteral13(int id, long key) {
CallSiteCache cell = CallSiteCache.cells.get(14);
if (cell == null) {
try {
cell = CallSiteCache.keep(14, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
}
catch (LinkageError error) {
cell = CallSiteCache.keep(14, null, error);
}
}
try {
return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, key);
}
catch (Throwable t) { throw CallSiteCache.pass(t); }
}
private static String decryptLiteral14(int id, long key) {
CallSiteCache cell = CallSiteCache.cells.get(15);
if (cell == null) {
try {
cell = CallSiteCache.keep(15, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
}
catch (LinkageError error) {
cell = CallSiteCache.keep(15, null, error);
}
}
try {
return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, key);
}
catch (Throwable t) { throw CallSiteCache.pass(t); }
}
private static String decryptLiteral15(int id, long key) {
CallSiteCache cell = CallSiteCache.cells.get(16);
if (cell == null) {
try {
cell = CallSiteCache.keep(16, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
}
catch (LinkageError error) {
cell = CallSiteCache.keep(16, null, error);
}
}
try {
return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, key);
}
catch (Throwable t) { throw CallSiteCache.pass(t); }
}
private static String decryptLiteral16(int id, long key) {
CallSiteCache cell = CallSiteCache.cells.get(17);
if (cell == null) {
try {
cell = CallSiteCache.keep(17, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
}
catch (LinkageError error) {
cell = CallSiteCache.keep(17, null, error);
}
}
try {
return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, key);
}
catch (Throwable t) { throw CallSiteCache.pass(t); }
}
private static String decryptLiteral17(int id, long key) {
CallSiteCache cell = CallSiteCache.cells.get(18);
if (cell == null) {
try {
cell = CallSiteCache.keep(18, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
}
catch (LinkageError error) {
cell = CallSiteCache.keep(18, null, error);
}
}
try {
return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, key);
}
catch (Throwable t) { throw CallSiteCache.pass(t); }
}
private static String decryptLiteral18(int id, long key) {
CallSiteCache cell = CallSiteCache.cells.get(19);
if (cell == null) {
try {
cell = CallSiteCache.keep(19, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
}
catch (LinkageError error) {
cell = CallSiteCache.keep(19, null, error);
}
}
try {
return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, key);
}
catch (Throwable t) { throw CallSiteCache.pass(t); }
}
private static String decryptLiteral19(int id, long key) {
CallSiteCache cell = CallSiteCache.cells.get(20);
if (cell == null) {
try {
cell = CallSiteCache.keep(20, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
}
catch (LinkageError error) {
cell = CallSiteCache.keep(20, null, error);
}
}
try {
return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, key);
}
catch (Throwable t) { throw CallSiteCache.pass(t); }
}
private static String decryptLiteral20(int id, long key) {
CallSiteCache cell = CallSiteCache.cells.get(21);
if (cell == null) {
try {
cell = CallSiteCache.keep(21, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
}
catch (LinkageError error) {
cell = CallSiteCache.keep(21, null, error);
}
}
try {
return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, key);
}
catch (Throwable t) { throw CallSiteCache.pass(t); }
}
private static String decryptLiteral21(int id, long key) {
CallSiteCache cell = CallSiteCache.cells.get(22);
if (cell == null) {
try {
cell = CallSiteCache.keep(22, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
}
catch (LinkageError error) {
cell = CallSiteCache.keep(22, null, error);
}
}
try {
return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, key);
}
catch (Throwable t) { throw CallSiteCache.pass(t); }
}
private static String decryptLiteral22(int id, long key) {
CallSiteCache cell = CallSiteCache.cells.get(23);
if (cell == null) {
try {
cell = CallSiteCache.keep(23, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
}
catch (LinkageError error) {
cell = CallSiteCache.keep(23, null, error);
}
}
try {
return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, key);
}
catch (Throwable t) { throw CallSiteCache.pass(t); }
}
private static String decryptLiteral23(int id, long key) {
CallSiteCache cell = CallSiteCache.cells.get(24);
if (cell == null) {
try {
cell = CallSiteCache.keep(24, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
}
catch (LinkageError error) {
cell = CallSiteCache.keep(24, null, error);
}
}
try {
return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, key);
}
catch (Throwable t) { throw CallSiteCache.pass(t); }
}
private static String decryptLiteral24(int id, long key) {
CallSiteCache cell = CallSiteCache.cells.get(25);
if (cell == null) {
try {
cell = CallSiteCache.keep(25, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
}
catch (LinkageError error) {
cell = CallSiteCache.keep(25, null, error);
}
}
try {
return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, key);
}
catch (Throwable t) { throw CallSiteCache.pass(t); }
}
private static String decryptLiteral25(int id, long key) {
CallSiteCache cell = CallSiteCache.cells.get(26);
if (cell == null) {
try {
cell = CallSiteCache.keep(26, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
}
catch (LinkageError error) {
cell = CallSiteCache.keep(26, null, error);
}
}
try {
return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, key);
}
catch (Throwable t) { throw CallSiteCache.pass(t); }
}
/**
 * Like bootstrapHandle but for the constantType signature, the shape link declares, cached in cell
 * 27.
 */
private static MethodHandle constantBootstrapHandle() {
CallSiteCache cell = CallSiteCache.cells.get(27);
if (cell == null) {
try {
cell = CallSiteCache.keep(27, MethodHandles.lookup().findStatic(CommandParser.class, "", constantType()), null);
}
catch (ReflectiveOperationException error) {
cell = CallSiteCache.keep(27, null, CallSiteCache.failure(error));
}
catch (LinkageError error) {
cell = CallSiteCache.keep(27, null, error);
}
}
return (MethodHandle) cell.get();
}
private static MethodType constantType() {
return MethodType.methodType(Object.class, MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class);
}
private static String decryptLiteral26(int id, long key) {
CallSiteCache cell = CallSiteCache.cells.get(28);
if (cell == null) {
try {
cell = CallSiteCache.keep(28, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
}
catch (LinkageError error) {
cell = CallSiteCache.keep(28, null, error);
}
}
try {
return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, key);
}
catch (Throwable t) { throw CallSiteCache.pass(t); }
}
private static String decryptLiteral27(int id, long key) {
CallSiteCache cell = CallSiteCache.cells.get(29);
if (cell == null) {
try {
cell = CallSiteCache.keep(29, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
}
catch (LinkageError error) {
cell = CallSiteCache.keep(29, null, error);
}
}
try {
return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, key);
}
catch (Throwable t) { throw CallSiteCache.pass(t); }
}
private static String decryptLiteral28(int id, long key) {
CallSiteCache cell = CallSiteCache.cells.get(30);
if (cell == null) {
try {
cell = CallSiteCache.keep(30, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
}
catch (LinkageError error) {
cell = CallSiteCache.keep(30, null, error);
}
}
try {
return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, key);
}
catch (Throwable t) { throw CallSiteCache.pass(t); }
}
private static String decryptLiteral29(int id, long key) {
CallSiteCache cell = CallSiteCache.cells.get(31);
if (cell == null) {
try {
cell = CallSiteCache.keep(31, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
}
catch (LinkageError error) {
cell = CallSiteCache.keep(31, null, error);
}
}
try {
return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, key);
}
catch (Throwable t) { throw CallSiteCache.pass(t); }
}
private static String decryptLiteral30(int id, long key) {
CallSiteCache cell = CallSiteCache.cells.get(32);
if (cell == null) {
try {
cell = CallSiteCache.keep(32, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
}
catch (LinkageError error) {
cell = CallSiteCache.keep(32, null, error);
}
}
try {
return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, key);
}
catch (Throwable t) { throw CallSiteCache.pass(t); }
}
private static String decryptLiteral31(int id, long key) {
CallSiteCache cell = CallSiteCache.cells.get(33);
if (cell == null) {
try {
cell = CallSiteCache.keep(33, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
}
catch (LinkageError error) {
cell = CallSiteCache.keep(33, null, error);
}
}
try {
return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, key);
}
catch (Throwable t) { throw CallSiteCache.pass(t); }
}
private static String decryptLiteral32(int id, long key) {
CallSiteCache cell = CallSiteCache.cells.get(34);
if (cell == null) {
try {
cell = CallSiteCache.keep(34, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
}
catch (LinkageError error) {
cell = CallSiteCache.keep(34, null, error);
}
}
try {
return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, key);
}
catch (Throwable t) { throw CallSiteCache.pass(t); }
}
private static String decryptLiteral33(int id, long key) {
CallSiteCache cell = CallSiteCache.cells.get(35);
if (cell == null) {
try {
cell = CallSiteCache.keep(35, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
}
catch (LinkageError error) {
cell = CallSiteCache.keep(35, null, error);
}
}
try {
return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, key);
}
catch (Throwable t) { throw CallSiteCache.pass(t); }
}
private static String decryptLiteral34(int id, long key) {
CallSiteCache cell = CallSiteCache.cells.get(36);
if (cell == null) {
try {
cell = CallSiteCache.keep(36, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
}
catch (LinkageError error) {
cell = CallSiteCache.keep(36, null, error);
}
}
try {
return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, key);
}
catch (Throwable t) { throw CallSiteCache.pass(t); }
}
private static String decryptLiteral35(int id, long key) {
CallSiteCache cell = CallSiteCache.cells.get(37);
if (cell == null) {
try {
cell = CallSiteCache.keep(37, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
}
catch (LinkageError error) {
cell = CallSiteCache.keep(37, null, error);
}
}
try {
return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, key);
}
catch (Throwable t) { throw CallSiteCache.pass(t); }
}
private static String decryptLiteral36(int id, long key) {
CallSiteCache cell = CallSiteCache.cells.get(38);
if (cell == null) {
try {
cell = CallSiteCache.keep(38, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
}
catch (LinkageError error) {
cell = CallSiteCache.keep(38, null, error);
}
}
try {
return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, key);
}
catch (Throwable t) { throw CallSiteCache.pass(t); }
}

/**
 * Holds one lazily filled, write-once cell per call site or handle; each cell stores either a
 * value or the LinkageError raised while building it.
 */
private static final class CallSiteCache {
static final AtomicReferenceArray<CallSiteCache> cells;
final Object value;
final LinkageError error;
CallSiteCache(Object v, LinkageError e) {
    this.value = v;
    this.error = e;
    }
/**
 * compareAndSet from null means the first result stored wins when threads race, and every caller
 * then gets that same stored cell back.
 */
static CallSiteCache keep(int k, Object v, LinkageError e) {
    CallSiteCache.cells.compareAndSet(k, null, new CallSiteCache(v, e));
return CallSiteCache.cells.get(k); }
Object get() {
    // A stored error is thrown again on every access, so a failed link fails the same way each
    // time.
    if (this.error != null) throw this.error;

    return this.value; }
static Object site(MethodHandle bootstrap, Object... args) {
    try {
    Object v = bootstrap.invokeWithArguments(args);
    // The result must be a CallSite whose target type equals the requested MethodType in args[2];
    // otherwise the call fails here instead of at invokeExact.
    if (!(v instanceof CallSite)) throw new ClassCastException();
    if (!((CallSite)v).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();

    return v;
    }
    catch (Error e) { throw e; }
    catch (Throwable t) { throw new BootstrapMethodError(t); }
    }
static Object constant(MethodHandle bootstrap, Object... args) {
    try {
    // The bootstrap must take at least two parameters with a Lookup first; otherwise a
    // BootstrapMethodError is thrown.
    if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();

    // The identity handle for the class in args[2] casts the bootstrap's result to that type,
    // failing if it does not fit.
    MethodHandle id = MethodHandles.identity((Class<?>)args[2]);
return id.invoke(bootstrap.invokeWithArguments(args)); }
catch (Error e) { throw e; }
catch (Throwable t) { throw new BootstrapMethodError(t); }
}
static LinkageError failure(ReflectiveOperationException e) {
    // A cause that is already a LinkageError is returned as it is; otherwise the exception type
    // picks the error, defaulting to IncompatibleClassChangeError.
    if (e.getCause() instanceof LinkageError) return (LinkageError)e.getCause();

    LinkageError out = new IncompatibleClassChangeError(e.getMessage());
    if (e instanceof IllegalAccessException) {
    out = new IllegalAccessError(e.getMessage());
    }

    if (e instanceof NoSuchMethodException) {
    out = new NoSuchMethodError(e.getMessage());
    }

    if (e instanceof NoSuchFieldException) {
    out = new NoSuchFieldError(e.getMessage());
    }

    // The new error keeps the original cause, or the exception itself when it has none, so the
    // root failure stays visible.
    out.initCause(e.getCause() == null ? e : e.getCause());
return out; }
static <T extends Throwable> RuntimeException pass(Throwable fault) throws T { throw (T)fault; }
static {
    // 39 cells: 37 decryptLiteral methods plus the two bootstrap handles.
    cells = new AtomicReferenceArray<CallSiteCache>(39);
    }
}
}
