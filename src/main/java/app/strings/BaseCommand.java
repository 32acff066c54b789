/*
 * Holds shared helpers for command classes: permission checks, name-based ordering, feedback
 * routing, and parsing of numbers, booleans, players, entities, items, blocks, coordinates and
 * chat components from argument strings. Failures are reported as LocalizedException,
 * CommandException, EncryptedMessage or DecodedLabel, mostly with a message key carried in a
 * ciphered form. Each such key is fetched through a decryptSiteN method, which links a
 * MutableCallSite once per slot. On its first call the site runs decryptString, which DES-decrypts
 * one entry of the strings table and caches it; the site is then rebound to return that constant
 * directly. The static initializer must fill strings and decryptedCache before any lookup runs,
 * and CallSiteLinker.cells holds each linked site or linkage failure.
 */
package app.strings;

import com.google.common.base.Functions;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.primitives.Doubles;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public abstract class BaseCommand implements Task2 {
   /**
    * Ciphered message texts filled by the static initializer; decryptString selects an entry by
    * its computed slot and decrypts it.
    */
   private static final String[] strings;
   /**
    * Receiver for logFeedbackAt; while it is null, feedback is silently dropped.
    */
   private static LinkHook notifier;
   /**
    * Maps a thread id to that thread's Cipher, SecretKeyFactory and IV, so decryptString can reuse
    * them instead of creating new ones on every miss.
    */
   private static final Map threadCache;
   /**
    * Parallel to strings: a slot stays null until its entry is first decrypted, then holds the
    * plain text.
    */
   private static final String[] decryptedCache;
   /**
    * Seed computed once at class load through Bootstrap3; each method XORs it with its own
    * constant into a local l, which is mixed into the seed passed to its decryptSite call.
    */
   private static final long key = Bootstrap3.of(0x84bdc43493b16e87L ^ 0x46939b1d89d02ae0L,
         0xb7c8ad6fccf6782aL ^ 0xe8496c7dc7fceb4dL, MethodHandles.lookup().lookupClass())
         .seed(0xb34cc5ba6f6c0083L ^ 0xb34c90d269ec31b1L);

   /**
    * Default level handed to sender.check by accepts; subclasses override this to change who may
    * run the command.
    */
   public int getPermissionLevel() {
      return 4;
   }

   /**
    * Delegates the decision to the sender, passing both the required level and the command name.
    */
   @Override
   public boolean accepts(CommandSender sender) {
      return sender.check(this.getPermissionLevel(), this.getName());
   }

   /**
    * Tab completion default: null, so no suggestions are offered unless a subclass overrides this.
    */
   @Override
   public List collect(CommandSender server, String[] senderX, BlockPos pos) {
      return null;
   }

   /**
    * Default reports that no argument index is special; subclasses override it to flag one.
    */
   @Override
   public boolean matches(String[] string, int i) {
      return false;
   }

   /**
    * Default yields an immutable empty list, so callers must not add to the result.
    */
   @Override
   public List getEntries() {
      return Collections.emptyList();
   }

   /**
    * Orders commands alphabetically by name using String.compareTo, which is case-sensitive; two
    * commands with equal names compare as 0.
    */
   public int compareToCommand(Task2 other) {
      return this.getName().compareTo(other.getName());
   }

   /**
    * The cast throws ClassCastException when the other object is not a Task2.
    */
   @Override
   public int compareTo(Object o) {
      return this.compareToCommand((Task2)o);
   }

   /**
    * Replaces the shared notifier for every command; passing null turns feedback off.
    */
   public static void setNotifier(LinkHook notifier) {
      BaseCommand.notifier = notifier;
   }

   /**
    * Shorthand that forwards with flags 0.
    */
   public static void logFeedback(CommandSender sender, Task2 command, String key, Object... args) {
      logFeedbackAt(sender, command, 0, key, args);
   }

   /**
    * The null check lets commands log feedback before any notifier has been set.
    */
   public static void logFeedbackAt(CommandSender sender, Task2 command, int flags, String key, Object[] args) {
      if (notifier != null) {
         notifier.link(sender, command, flags, key, args);
      }

   }

   /**
    * Converts Java's NumberFormatException into a LocalizedException that carries the raw input as
    * its only argument, so callers see a command error instead.
    */
   public static int parseInt(String string) throws LocalizedException {
      // l is later mixed into the seed that locates this method's message text.
      long l = key ^ (0xdbeff3a906bdfd9aL ^ 0xdbef946176ec8fe8L);
      try {
         return Integer.parseInt(string);
      } catch (NumberFormatException e) {
         throw new LocalizedException(decryptSite19(-2078116671 ^ -2078133192, 0xacee3c9d563fba07L ^ 0x8902291397fe9e5cL ^ l), new Object[]{string});
      }
   }

   /**
    * Only the lower bound matters; the upper bound is Integer.MAX_VALUE.
    */
   public static int parseIntMin(String string, int min) throws LocalizedException {
      return parseIntInRange(string, min, 2147483647);
   }

   /**
    * Both bounds are inclusive; parse errors propagate from parseInt. Example: "5" with min 1 and
    * max 3 passes the first test, then fails value > max and throws with {5, 3}.
    */
   public static int parseIntInRange(String string, int min, int max) throws LocalizedException {
      long l = key ^ (0x2ecf232e78daf30fL ^ 0x2ecf11a1f361133bL);
      int value = parseInt(string);
      // The low-bound failure passes {value, min}, the high-bound one {value, max}, so each
      // message gets the limit it broke.
      if (value < min) {
         throw new LocalizedException(decryptSite21(1931830471 ^ 1931814338, 0x4a788957d74a580L ^ 0x676238d586a79267L ^ l), new Object[]{value, min});
      } else if (value > max) {
         throw new LocalizedException(decryptSite22(-905311748 ^ -905284166, 0x5027a8aff771f5a0L ^ 0x4112e7cba7257f07L ^ l), new Object[]{value, max});
      } else {
         return value;
      }
   }

   /**
    * Same pattern as parseInt, but for the full long range.
    */
   public static long parseLong(String string) throws LocalizedException {
      long l = key ^ (0x6c17ba4f365ea730L ^ 0x6c17fd8bcfced276L);
      try {
         return Long.parseLong(string);
      } catch (NumberFormatException e) {
         throw new LocalizedException(decryptSite20(-991106652 ^ -991118283, 0x2dd12c06b8a4bdbfL ^ 0x1c427331ccf18bbaL ^ l), new Object[]{string});
      }
   }

   /**
    * Inclusive long range check with the same order of tests as parseIntInRange.
    */
   public static long parseLongInRange(String string, long min, long max) throws LocalizedException {
      long l = key ^ (0x585ea9f1a2ddd80L ^ 0x585c202f31d6895L);
      long value = parseLong(string);
      if (value < min) {
         throw new LocalizedException(decryptSite23(782653249 ^ 782640986, 0xed61d71d01c12d96L ^ 0xecaf8c203be97e4cL ^ l), new Object[]{value, min});
      } else if (value > max) {
         throw new LocalizedException(decryptSite24(253575907 ^ 253583577, 0xf63eacbc0b3fbceaL ^ 0xe5f6290ec305bd1cL ^ l), new Object[]{value, max});
      } else {
         return value;
      }
   }

   /**
    * Accepts any text that Double.parseDouble reads, then rejects NaN and both infinities, so the
    * result is always finite.
    */
   public static double parseDouble(String string) throws LocalizedException {
      long l = key ^ (0xcf4be55ac1cbbc79L ^ 0xcf4b901ad558c3a9L);
      try {
         double value = Double.parseDouble(string);
         // Doubles.isFinite is false for NaN and for both infinities; the exception thrown here is
         // not a NumberFormatException, so the catch below leaves it alone.
         if (!Doubles.isFinite(value)) {
            throw new LocalizedException(decryptSite8(1036684983 ^ 1036704550, 0xbc38cdb22132d2c6L ^ 0x8daba001b864ee55L ^ l), new Object[]{string});
         } else {
            return value;
         }
      } catch (NumberFormatException e) {
         // Reached only for text Java cannot read as a double; the input string is the message
         // argument.
         throw new LocalizedException(decryptSite9(2022685280 ^ 2022698993, 0xd23c1975e2ccd4b3L ^ 0xe3af74c67b9ae820L ^ l), new Object[]{string});
      }
   }

   /**
    * The upper bound is Double.MAX_VALUE, so only min constrains finite values.
    */
   public static double parseDoubleMin(String string, double min) throws LocalizedException {
      return parseDoubleInRange(string, min, 1.7976931348623157E308D);
   }

   /**
    * Inclusive range check on a finite double from parseDouble; a violation reports the value and
    * the broken limit.
    */
   public static double parseDoubleInRange(String string, double min, double max) throws LocalizedException {
      long l = key ^ (0x5413e6c8841809eL ^ 0x5414b9a23fbadbcL);
      double value = parseDouble(string);
      if (value < min) {
         throw new LocalizedException(decryptSite10(1459390852 ^ 1459416916, 0x1a00413cee0c286eL ^ 0x5ba93a7b85757541L ^ l), new Object[]{value, min});
      } else if (value > max) {
         throw new LocalizedException(decryptSite11(-1134847080 ^ -1134851481, 0xafb381e9f21f7fdfL ^ 0xe26a7288826b55d5L ^ l), new Object[]{value, max});
      } else {
         return value;
      }
   }

   /**
    * Compares the input against two ciphered texts, one meaning true and one meaning false;
    * anything else throws CommandException with the input as argument.
    */
   public static boolean parseBoolean(String string) throws CommandException {
      long l = key ^ (0x496c3663b9274c57L ^ 0x496c0cccfd27ccf7L);
      // Checked first, so when some input matches both tests it yields true.
      if (!string.equals(decryptSite1(-1756076209 ^ -1756075742, 0x7126694ed2634bf7L ^ 0x2fc24f34464a53f1L ^ l)) && !string.equals("")) {
         if (!string.equals(decryptSite2(-944691753 ^ -944693890, 0x615bde26c2b9bf09L ^ 0x6ba285f965b791ceL ^ l)) && !string.equals("")) {
            throw new CommandException(decryptSite3(1445432500 ^ 1445433158, 0x4c93390af265dd0eL ^ 0x29b7af31069d488dL ^ l), new Object[]{string});
         } else {
            return false;
         }
      } else {
         return true;
      }
   }

   /**
    * Only a sender that is a ServerPlayer passes; the cast is safe after the instanceof test, and
    * every other sender gets an EncryptedMessage with no arguments.
    */
   public static ServerPlayer requirePlayer(CommandSender sender) throws EncryptedMessage {
      long l = key ^ (0x96108adeed29adc4L ^ 0x9610ffd20f60a200L);
      if (sender instanceof ServerPlayer) {
         return (ServerPlayer)sender;
      } else {
         throw new EncryptedMessage(decryptSite18(-1576757073 ^ -1576761543, 0x75c913b862ec5744L ^ 0x12cabdceb7da51c8L ^ l), new Object[0]);
      }
   }

   /**
    * Returns the matched player's name, or the raw id when no player matches and the id is not a
    * selector template. A template that resolves to no one is treated as an error, so its failure
    * is rethrown.
    */
   public static String resolveName(CommandSender admin, String id) throws EncryptedMessage {
      try {
         return resolvePlayer(admin, id).getName();
      } catch (EncryptedMessage e) {
         // Plain text is returned as-is, which lets commands name players who are not online.
         if (TemplateParser.matchesTemplate(id)) {
            throw e;
         } else {
            return id;
         }
      }
   }

   /**
    * Like resolveName, but on a player miss it tries any entity and uses its display name; only a
    * failed selector template throws.
    */
   public static String resolveNameOrText(CommandSender admin, String id) throws DecodedLabel {
      try {
         return resolvePlayer(admin, id).getName();
      } catch (EncryptedMessage e) {
         try {
            // Reached only after resolvePlayer fails; a DecodedLabel from parseEntity leads to the
            // same template-or-raw-text choice.
            return parseEntity(admin, id).getDisplayName().toString();
         } catch (DecodedLabel label) {
            if (TemplateParser.matchesTemplate(id)) {
               throw label;
            } else {
               return id;
            }
         }
      }
   }

   /**
    * Looks a player up in three steps: selector template, then UUID, then plain name; the first
    * non-null hit wins and later steps are skipped.
    */
   public static ServerPlayer resolvePlayer(CommandSender sender, String name) throws EncryptedMessage {
      // A null result means the text either is not a selector or matched nobody.
      ServerPlayer player = TemplateParser.findTyped(sender, name);
      if (player == null) {
         try {
            // UUID.fromString throws IllegalArgumentException for text that is not a UUID, which
            // is ignored so the name lookup can still run.
            player = Server.getInstance().getPlayerList().findPlayer(UUID.fromString(name));
         } catch (IllegalArgumentException ignored) {
         }
      }

      if (player == null) {
         // The last lookup treats the text as a player name.
         player = Server.getInstance().getPlayerList().findPlayer(name);
      }

      if (player == null) {
         // Thrown with no message arguments; callers such as resolveName catch it to fall back to
         // the raw text.
         throw new EncryptedMessage();
      } else {
         return player;
      }
   }

   /**
    * Accepts any entity by passing Entity2.class as the required type.
    */
   public static Entity2 parseEntity(CommandSender sender, String name) throws DecodedLabel {
      return parseEntity(sender, name, Entity2.class);
   }

   /**
    * Finds an entity through a selector, a player name, or a UUID (entity first, then player), and
    * then requires the match to be an instance of type.
    */
   public static Entity2 parseEntity(CommandSender sender, String name, Class type) throws DecodedLabel {
      long l = key ^ (0xf2ec89c9041c3d00L ^ 0xf2ecc58bf1ab1fbaL);
      // The selector is searched first, so a template wins over a player who happens to share that
      // name.
      Entity2 entity = TemplateParser.findFirst(sender, name, type);
      Server server = Server.getInstance();
      if (entity == null) {
         entity = server.getPlayerList().findPlayer(name);
      }

      // Reached only when both the selector and the name lookup failed; a missing match then
      // requires the text to be a UUID.
      if (entity == null) {
         try {
            UUID id = UUID.fromString(name);
            entity = server.findEntity(id);
            if (entity == null) {
               entity = server.getPlayerList().findPlayer(id);
            }
         } catch (IllegalArgumentException e) {
            // Text that is not a UUID ends the search here with a message-bearing DecodedLabel.
            throw new DecodedLabel(decryptSite17(-375507709 ^ -375514536, 0x10031a0971065e87L ^ 0x4ded8a24549945a9L ^ l), new Object[0]);
         }
      }

      // isAssignableFrom accepts the type itself or any subclass; a match of the wrong type fails
      // the same way as no match, with a bare DecodedLabel.
      if (entity != null && type.isAssignableFrom(entity.getClass())) {
         return (Entity2)entity;
      } else {
         throw new DecodedLabel();
      }
   }

   /**
    * A selector template may resolve to many entities and goes to findAll; any other text must
    * name exactly one entity, wrapped in a mutable one-element list.
    */
   public static List parseEntityList(CommandSender admin, String id) throws DecodedLabel {
      return (List)(TemplateParser.matchesTemplate(id) ? TemplateParser.findAll(admin, id, Entity2.class) : Lists.newArrayList(new Entity2[]{parseEntity(admin, id)}));
   }

   /**
    * Looks an item up by the path part of the identifier only, so the namespace has no effect on
    * which item is found.
    */
   public static Item parseItem(CommandSender sender, String id) throws LocalizedException {
      long l = key ^ (0x93bd5d681c0652a0L ^ 0x93bd0212e6fe13dfL);
      // This local shadows the static key field; l above was already derived from the static one.
      ResourceIdentifier key = new ResourceIdentifier(id);
      // A null return from Item.parse means no item has that path.
      Item item = Item.parse(key.getPath());
      if (item == null) {
         throw new LocalizedException(decryptSite0(-1388865533 ^ -1388848297, 0x35d2a0d5b9c3a3c3L ^ 0x58a0b7a4f9553725L ^ l), new Object[]{key});
      } else {
         return item;
      }
   }

   /**
    * Fetches a block from Block.registry by full identifier and reports an unknown identifier or a
    * null entry as separate errors.
    */
   public static Block parseRegistryEntry(CommandSender source, String id) throws LocalizedException {
      long l = key ^ (0xcfdc843e78d0a61eL ^ 0xcfdcc8aca5c5bcd0L);
      ResourceIdentifier key = new ResourceIdentifier(id);
      // A missing key is reported with the identifier as argument.
      if (!Block.registry.containsKey(key)) {
         throw new LocalizedException(decryptSite12(623610185 ^ 623631151, 0xbd723f463b0bb3f7L ^ 0xa117393023c76d80L ^ l), new Object[]{key});
      } else {
         Block block = (Block)Block.registry.get(key);
         // A key that is present but maps to null is reported with a second message.
         if (block == null) {
            throw new LocalizedException(decryptSite13(1284434250 ^ 1284418078, 0x40d1cd0fa27acb84L ^ 0x2da3c996c50104d3L ^ l), new Object[]{key});
         } else {
            return block;
         }
      }
   }

   /**
    * Uses the default coordinate bounds of -30000000 to 30000000.
    */
   public static Coordinate parseNumber(double defa, String text, boolean floor) throws LocalizedException {
      return parseNumberRange(defa, text, -30000000, 30000000, floor);
   }

   /**
    * Parses an absolute or relative number and returns a Coordinate with the final value, the
    * written amount and the relative flag. Unlike parseRelativeRange, the bounds apply to the
    * written amount, not to the sum: with base 100 and a relative amount of 5 the range test sees
    * 5 while the result is 105.
    */
   public static Coordinate parseNumberRange(double defa, String text, int min, int max, boolean floor) throws LocalizedException {
      long l = key ^ (0x24343a1b441c6f14L ^ 0x24346b98aaaa61d5L);
      boolean isRelative = text.startsWith("");
      // A relative value needs a base, so a NaN base fails here with the base as argument.
      if (isRelative && Double.isNaN(defa)) {
         throw new LocalizedException(decryptSite14(-540345621 ^ -540364934, 0x3b576ff2f85882ebL ^ 0xac426829b2bcf69L ^ l), new Object[]{defa});
      } else {
         double offset = 0.0D;
         // A relative text of length 1 is only the marker, so no number is parsed and the amount
         // stays 0.
         if (!isRelative || text.length() > 1) {
            boolean needsOffset = text.contains("");
            if (isRelative) {
               // Drops the one-character relative marker before the number is parsed.
               text = text.substring(1);
            }

            offset += parseDouble(text);
            // The 0.5 shift applies only to absolute input with floor set and needsOffset false.
            if (!needsOffset && !isRelative && floor) {
               offset += (double)0.5F;
            }
         }

         // Setting both min and max to 0 turns off the range test.
         if (min != 0 || max != 0) {
            if (offset < (double)min) {
               throw new LocalizedException(decryptSite15(300975078 ^ 301004514, 0xaa57eb7ed22360f7L ^ 0xdf67a486d25d0de8L ^ l), new Object[]{offset, min});
            }

            if (offset > (double)max) {
               throw new LocalizedException(decryptSite16(658852159 ^ 658858161, 0xb941f86169911f4L ^ 0x729d0918c0df2068L ^ l), new Object[]{offset, max});
            }
         }

         // The first argument is the final value, the base being added only for relative input;
         // the second is the parsed amount alone.
         return new Coordinate(offset + (isRelative ? defa : 0.0D), offset, isRelative);
      }
   }

   /**
    * Same default bounds as parseNumber, but returns only the final double.
    */
   public static double parseRelativeDouble(double defa, String text, boolean floor) throws LocalizedException {
      return parseRelativeRange(defa, text, -30000000, 30000000, floor);
   }

   /**
    * Same parsing as parseNumberRange, but the base is added before the range test, so the bounds
    * constrain the final value: base 100 with a relative amount of 5 is checked and returned as
    * 105.
    */
   public static double parseRelativeRange(double defa, String text, int min, int max, boolean floor) throws LocalizedException {
      long l = key ^ (0xc905bff3885f5859L ^ 0xc905d9894070b5f2L);
      boolean isRelative = text.startsWith("");
      if (isRelative && Double.isNaN(defa)) {
         throw new LocalizedException(decryptSite25(-881235849 ^ -881246746, 0x3080a9142758c8bL ^ 0x329b7418079f2263L ^ l), new Object[]{defa});
      } else {
         // Starting from the base folds it in before the parsed amount is added; an absolute value
         // starts from 0.
         double offset = (double)(isRelative ? defa : 0.0F);
         if (!isRelative || text.length() > 1) {
            boolean needsOffset = text.contains("");
            if (isRelative) {
               text = text.substring(1);
            }

            offset += parseDouble(text);
            if (!needsOffset && !isRelative && floor) {
               offset += (double)0.5F;
            }
         }

         // As in parseNumberRange, min and max both 0 disable the test.
         if (min != 0 || max != 0) {
            if (offset < (double)min) {
               throw new LocalizedException(decryptSite26(-1598833609 ^ -1598825753, 0x978e8f8f049a71e0L ^ 0xd627e7440c76ec46L ^ l), new Object[]{offset, min});
            }

            if (offset > (double)max) {
               throw new LocalizedException(decryptSite27(-500842944 ^ -500846657, 0x3bffa6bb66ed8e6L ^ 0x4e661a86a58f3265L ^ l), new Object[]{offset, max});
            }
         }

         // Only the final value is returned, so callers cannot tell whether the input was
         // relative.
         return offset;
      }
   }

   /**
    * Turns decrypted bytes into chars in a UTF-8 style: a lead byte below 192 is one char, 192 to
    * 223 starts a two-byte form, and higher leads start a three-byte form. For example, bytes 0xC3
    * 0xA9 give ((0x03) << 6) | 0x29, which is 0xE9.
    */
   private static String decodeBytes(byte[] bytes) {
      char[] chars = new char[bytes.length];
      int i = 0;
      int j = 0;
      int x = bytes.length;
      int y = 0;

      while(j < x) {
         // Masking with 255 reads the byte as unsigned, so 0xC3 becomes 195 rather than a negative
         // number.
         y = 255 & bytes[j];
         // Bytes 128 to 191 also land here and are copied as single chars.
         if (y < 192) {
            chars[i++] = (char)y;
         } else if (y < 224) {
            char c = (char)((y & 31) << 6);
            ++j;
            c = (char)(c | (char)(bytes[j] & 63));
            chars[i++] = c;
         } else if (j < x - 2) {
            char c = (char)((y & 15) << 12);
            ++j;
            c = (char)(c | (char)((bytes[j] & 63) << 6));
            ++j;
            c = (char)(c | (char)(bytes[j] & 63));
            chars[i++] = c;
         }

         // Advances past the last byte used by this char; the two- and three-byte branches already
         // stepped over their extra bytes.
         ++j;
      }

      // i counts the chars actually written, which can be fewer than the bytes, so only that many
      // are used.
      return new String(chars, 0, i);
   }

   // Call site target: decrypts the string once, then binds the site to that constant.
   private static Object bootstrapString(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
      // args holds the int index and long seed the caller passed to the call site, boxed by
      // asCollector.
      String value = decryptString((Integer)args[0], (Long)args[1]);
      // A constant handle returns the decrypted text with no further work.
      MethodHandle target = MethodHandles.constant(String.class, value);
      // dropArguments keeps the site's (int, long) shape, so later invokeExact calls still match
      // and skip decryption.
      site.setTarget(MethodHandles.dropArguments(target, 0, new Class[]{Integer.TYPE, Long.TYPE}));
      return value;
   }

   /**
    * Builds the call site each decryptSiteN links: it starts by gathering the call's arguments
    * into an Object[] and calling bootstrapString with lookup, site and name already bound.
    */
   private static CallSite bootstrapSite(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);
      try {
         // asCollector packs the site's parameters (here an int and a long) into the trailing
         // Object[] that bootstrapString expects.
         MethodHandle handle = bootstrapStringHandle().asCollector(Object[].class, type.parameterCount());
         // insertArguments binds the first three parameters; explicitCastArguments then adapts the
         // handle to exactly the site's type, which CallSiteLinker.site later checks.
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, new Object[]{lookup, site, name}), type));
      } catch (Exception e) {
         // Any linking failure is wrapped with the site's name and type in the message.
         throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("").append(type.toString()).toString(), e);
      }

      return site;
   }

   // Decrypts the string in the slot given by index and seed once and caches it; the cipher objects are kept per thread.
   private static String decryptString(int index, long seed) {
      try {
         // The slot is found by XORing index with a masked part of seed and a fixed constant; the
         // same slot indexes strings and decryptedCache.
         int slot = index ^ (int)(seed & (0xf97512509835bcaeL ^ 0xf97512509835c351L)) ^ (562642609 ^ 562653739);
         // A non-null entry was decrypted earlier and is returned without touching the cipher.
         if (decryptedCache[slot] == null) {
            Object[] tools;
            try {
               // The thread id keys the tool cache, so each thread builds its own Cipher, which is
               // not meant to be shared across threads.
               Long threadId = Thread.currentThread().getId();
               tools = (Object[])threadCache.get(threadId);
               // The first miss on a thread creates all three tools at once.
               if (tools == null) {
                  tools = new Object[3];
                  tools[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  tools[1] = SecretKeyFactory.getInstance("DES");
                  // The IV is eight zero bytes, the DES block size that CBC mode needs.
                  tools[2] = new IvParameterSpec(new byte[8]);
                  threadCache.put(threadId, tools);
               }
            } catch (Exception e) {
               throw new RuntimeException("", e);
            }

            // DES takes an 8-byte key, filled from the seed's bytes in big-endian order.
            byte[] keyBytes = new byte[8];
            // The top byte of seed goes first.
            keyBytes[0] = (byte)((int)(seed >>> 56));

            // Shifting left by j*8 then right by 56 extracts byte j, counted from the top. For
            // seed 0x0102030405060708 this gives key bytes 01 02 03 04 05 06 07 08.
            for(int j = 1; j < 8; ++j) {
               keyBytes[j] = (byte)((int)(seed << j * 8 >>> 56));
            }

            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory)tools[1]).generateSecret(spec);
            ((Cipher)tools[0]).init(2, secretKey, (IvParameterSpec)tools[2]);
            // ISO-8859-1 maps each char 0 to 255 to one byte, so the stored text turns back into
            // the exact ciphertext bytes.
            byte[] bytes = strings[slot].getBytes("ISO-8859-1");
            // doFinal removes the PKCS5 padding; decodeBytes then builds the chars from the plain
            // bytes.
            decryptedCache[slot] = decodeBytes(((Cipher)tools[0]).doFinal(bytes));
         }

         return decryptedCache[slot];
      } catch (Throwable thrown) {
         // sneakyThrow lets checked exceptions such as padding or key errors escape this method
         // unchanged without being declared.
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Looks up the handle of the string bootstrap once and keeps it in cell 19; a lookup failure is
    * stored too and rethrown on every later call.
    */
   private static MethodHandle bootstrapStringHandle() {
      CallSiteLinker message;
      // A non-null cell means an earlier call already resolved this, whether it succeeded or
      // failed.
      if ((message = CallSiteLinker.cells.get(19)) == null) {
         try {
            message = CallSiteLinker.keep(19, MethodHandles.lookup().findStatic(BaseCommand.class, "", bootstrapStringType()), (LinkageError)null);
         } catch (ReflectiveOperationException reflective) {
            // failure turns the reflective exception into a matching LinkageError so it can be
            // stored and rethrown.
            message = CallSiteLinker.keep(19, (Object)null, CallSiteLinker.failure(reflective));
         } catch (LinkageError linkage) {
            message = CallSiteLinker.keep(19, (Object)null, linkage);
         }
      }

      return (MethodHandle)message.get();
   }

   /**
    * Must match bootstrapString's signature exactly, or findStatic fails.
    */
   private static MethodType bootstrapStringType() {
      final Class[] parameters = new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Case-insensitive test that keyword begins with part; the argument order is prefix first. For
    * example, part "ST" and keyword "stone" match, an empty part matches everything, and a part
    * longer than keyword never matches.
    */
   public static boolean startsWith(String part, String keyword) {
      return keyword.regionMatches(true, 0, part, 0, part.length());
   }

   /**
    * Reads three arguments from index i as x, y, z, each relative to the sender's owner position;
    * args must hold at least i + 3 entries.
    */
   public static BlockPos parsePosition(CommandSender admin, String[] args, int i, boolean center) throws LocalizedException {
      BlockPos pos = admin.getOwner();
      // Y is limited to 0 through 256 and never gets the center shift, while x and z use the world
      // bounds and the center flag.
      return new BlockPos(parseRelativeRange((double)pos.getX(), args[i], -30000000, 30000000, center), parseRelativeRange((double)pos.getY(), args[i + 1], 0, 256, false), parseRelativeRange((double)pos.getZ(), args[i + 2], -30000000, 30000000, center));
   }

   /**
    * Wraps the array in a fixed-size list view and defers to the Collection form.
    */
   public static List filterSuggestions(String[] args, String[] pump) {
      return filterSuggestions(args, Arrays.asList(pump));
   }

   /**
    * Keeps the candidates whose string form starts, ignoring case, with the last argument; args
    * must be non-empty.
    */
   public static List filterSuggestions(String[] args, Collection pump) {
      // Only the word being typed, the last argument, is matched.
      String part = args[args.length - 1];
      List filtered = Lists.newArrayList();
      // An empty candidate collection yields an empty list, not null.
      if (!pump.isEmpty()) {
         // Each candidate is compared by its toString form, so any object type can be offered.
         for (String suggestion : (Iterable<String>)(Iterable)Iterables.transform(pump, Functions.toStringFunction())) {
            if (startsWith(part, suggestion)) {
               filtered.add(suggestion);
            }
         }

         // The second pass runs only when nothing matched and lets a bare path select a namespaced
         // identifier, while still adding the identifier's full string form.
         if (filtered.isEmpty()) {
            for (Object otm : pump) {
               // Only ResourceIdentifier candidates are tried here; other objects were already
               // handled by the first pass.
               if (otm instanceof ResourceIdentifier && startsWith(part, ((ResourceIdentifier)otm).getPath())) {
                  filtered.add(String.valueOf(otm));
               }
            }
         }
      }

      return filtered;
   }

   /**
    * Suggests one coordinate of pos, chosen by how far the last argument lies from index i: at i
    * it is x, at i + 1 y, at i + 2 z. For example, with five arguments and i = 2 the last index is
    * 4, so z is offered.
    */
   public static List suggestCoordinates(String[] args, int i, BlockPos pos) {
      if (pos == null) {
         return null;
      } else {
         String s;
         // args.length - 1 is the index of the argument being typed.
         if (args.length - 1 == i) {
            s = Integer.toString(pos.getX());
         } else if (args.length - 1 == i + 1) {
            s = Integer.toString(pos.getY());
         } else {
            // A cursor outside the three coordinate positions gets null, the same as a missing
            // position.
            if (args.length - 1 != i + 2) {
               return null;
            }

            s = Integer.toString(pos.getZ());
         }

         // The result is a mutable one-element list holding the coordinate as decimal text.
         String[] sugars = new String[]{s};
         return Lists.newArrayList(sugars);
      }
   }

   /**
    * Copies the collection into a String[]; toArray throws ArrayStoreException if any element is
    * not a String.
    */
   public static String joinStrings(Collection args) {
      return joinArgs(args.toArray(new String[args.size()]));
   }

   /**
    * Joins toString forms, putting one separator before the last element and another between
    * earlier ones. For three items a, b, c this gives a, sep, b, last-sep, c; one item has no
    * separator and an empty array gives an empty string.
    */
   public static String joinArgs(Object[] args) {
      long l = key ^ (0x912f45e4f0ca3d28L ^ 0x912f0fa027de0a47L);
      StringBuilder sb = new StringBuilder();

      for(int i = 0; i < args.length; ++i) {
         String s = args[i].toString();
         if (i > 0) {
            // The last element gets its own separator text.
            if (i == args.length - 1) {
               sb.append(decryptSite4(-1199574660 ^ -1199590324, 0x7b267b6a57f986bbL ^ 0x4b12d5733a626228L ^ l));
            } else {
               sb.append(decryptSite5(1944556384 ^ 1944576575, 0xc92dcb7796f21b3aL ^ 0xae8c9f0049034bd2L ^ l));
            }
         }

         sb.append(s);
      }

      return sb.toString();
   }

   /**
    * Joins words from index i to the end with single spaces; an i at or past the end yields an
    * empty string.
    */
   public static String joinWords(String[] words, int i) {
      StringBuilder sb = new StringBuilder();

      // j starts at i, so words before i are skipped.
      for(int j = i; j < words.length; ++j) {
         if (j > i) {
            sb.append(" ");
         }

         sb.append(words[j]);
      }

      return sb.toString();
   }

   /**
    * Builds a message whose children are the words from startIndex on; when stackD is true each
    * word may be replaced by what the template parser resolves it to.
    */
   public static Node parseComponent(CommandSender source, String[] el, int startIndex, boolean stackD) throws EncryptedMessage {
      // The root is an empty text node, and the content goes into its children.
      TextMessage result = new TextMessage("");

      for(int i = startIndex; i < el.length; ++i) {
         if (i > startIndex) {
            result.withText("");
         }

         Node comp = new TextMessage(el[i]);
         // Without stackD every word stays literal text.
         if (stackD) {
            Node now = TemplateParser.findValues(source, el[i]);
            if (now == null) {
               // A word that looks like a selector but resolves to nothing fails the whole message
               // instead of being left as text.
               if (TemplateParser.matchesTemplate(el[i])) {
                  throw new EncryptedMessage();
               }
            } else {
               comp = now;
            }
         }

         // Children are added in argument order.
         result.addChild(comp);
      }

      return result;
   }

   /**
    * Same as parseComponent with template resolution turned off, so every word stays literal.
    */
   public static Node parseComponentAt(CommandSender source, String[] args, int index) throws CommandException {
      return parseComponent(source, args, index, false);
   }

   /**
    * Node counterpart of joinArgs: children are added in order, with one separator text before the
    * last node and another before earlier ones.
    */
   public static Node joinComponents(List data) {
      long l = key ^ (0x43077997e8b0f3feL ^ 0x43070bcffe5a5df0L);
      TextMessage result = new TextMessage("");

      for(int i = 0; i < data.size(); ++i) {
         if (i > 0) {
            // The text is applied to the root before the node is added.
            if (i == data.size() - 1) {
               result.withText(decryptSite6(733703160 ^ 733697908, 0x70a128f010fb02bdL ^ 0x2557b0b5db0786e3L ^ l));
            } else {
               result.withText(decryptSite7(1146638748 ^ 1146624144, 0x63760a6cdda47e2cL ^ 0x2e1782370cef8ff5L ^ l));
            }
         }

         result.addChild((Node)data.get(i));
      }

      return result;
   }

   /**
    * Because generics are erased, the cast to T is never checked, so any throwable, checked or
    * not, is rethrown without a throws clause. It never returns; the return type lets callers
    * write throw sneakyThrow(...).
    */
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T)thrown;
   }

   static {
      // Created before the first decryption so that decryptString can use it.
      threadCache = new HashMap(13);
      // Key seed for the bulk decrypt in this block; it differs from the per-slot seeds used later
      // by decryptString.
      long derived = key ^ (0xfbdae88e17aca34L ^ 0xfbdc56ab038f4d1L);

      try {
         // Decrypts with the same algorithm, mode and padding as decryptString.
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
         // Key bytes come from derived in the same big-endian way as in decryptString.
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)((int)(derived >>> 56));

         for(int j = 1; j < 8; ++j) {
            keyBytes[j] = (byte)((int)(derived << j * 8 >>> 56));
         }

         // Mode 2 is Cipher.DECRYPT_MODE; the IV is eight zero bytes.
         cipher.init(2, skf.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         // Sized to match decryptedCache, one entry per slot.
         String[] values = new String[21];
         int pos = 0;
         String data = "";
         int n = data.length();
         // step is the length of the next ciphertext chunk; later lengths are read from the data
         // itself.
         int step = 40;
         int offset = -1;
         int part = -1;

         // Loops over chunks of two data sources, decrypting one chunk per pass.
         decode:
         while(true) {
            ++offset;
            // offset was advanced past the length char just read, so the chunk starts at the first
            // ciphertext char.
            String token = data.substring(offset, offset + step);
            // PKCS5 padding is removed by doFinal; the cipher resets after each call, so it can
            // decrypt the next chunk with the same key and IV.
            byte[] plain = cipher.doFinal(token.getBytes("ISO-8859-1"));
            // intern gives equal texts one shared instance.
            String decoded = decodeBytes(plain).intern();
            // part is -1 for the first source and 0 for the second.
            switch (part) {
               case 0:
                  values[pos++] = decoded;
                  offset += step;
                  if (offset >= n) {
                     break decode;
                  }

                  step = data.charAt(offset);
                  break;
               // After a chunk of the first source, the next char gives the next chunk length;
               // when the source is exhausted, the loop switches to the second one.
               default:
                  values[pos++] = decoded;
                  offset += step;
                  // The char at offset is a length, not ciphertext, and is skipped by the
                  // increment at the top of the loop.
                  if (offset < n) {
                     step = data.charAt(offset);
                  } else {
                     // Switches to the second source with a fixed first chunk length of 16 and
                     // part 0.
                     data = "";
                     n = data.length();
                     step = 16;
                     offset = -1;
                     part = 0;
                  }
            }
         }

         // Assigned only after every chunk was decrypted; an error here leaves the class unable to
         // initialize.
         strings = values;
         // Every slot starts null, so each message is decrypted by decryptString on its first use.
         decryptedCache = new String[21];
      } catch (Throwable thrown) {
         // Any failure, checked or not, is rethrown from the static block, which the JVM reports
         // as an initializer error.
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Returns a message text by invoking the call site in cell 0. The site is built once through
    * bootstrapSite; later calls reuse it, so from the second call on the text comes straight from
    * its constant target.
    */
   private static String decryptSite0(final int index, final long seed) {
      CallSiteLinker linked;
      // A stored cell is reused whether it holds a site or a LinkageError.
      if ((linked = CallSiteLinker.cells.get(0)) == null) {
         try {
            linked = CallSiteLinker.keep(0, CallSiteLinker.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptSiteType()), (LinkageError)null);
         } catch (LinkageError linkage) {
            linked = CallSiteLinker.keep(0, (Object)null, linkage);
         }
      }

      try {
         // invokeExact needs the exact (int, long)String type, which CallSiteLinker.site enforced
         // when the site was built.
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable table) {
         // pass rethrows whatever the target threw without wrapping it.
         throw CallSiteLinker.pass(table);
      }
   }

   /**
    * Resolves and keeps the handle of bootstrapSite in cell 1; each decryptSiteN method builds its
    * own site with it.
    */
   private static MethodHandle bootstrapSiteHandle() {
      CallSiteLinker linked;
      if ((linked = CallSiteLinker.cells.get(1)) == null) {
         try {
            linked = CallSiteLinker.keep(1, MethodHandles.lookup().findStatic(BaseCommand.class, "", bootstrapSiteType()), (LinkageError)null);
         } catch (ReflectiveOperationException pass) {
            linked = CallSiteLinker.keep(1, (Object)null, CallSiteLinker.failure(pass));
         } catch (LinkageError failure) {
            linked = CallSiteLinker.keep(1, (Object)null, failure);
         }
      }

      return (MethodHandle)linked.get();
   }

   /**
    * Must match bootstrapSite's parameters and CallSite return type exactly, or findStatic fails.
    */
   private static MethodType bootstrapSiteType() {
      final Class[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   /**
    * Type every decryption site is created with and checked against: an int and a long in, a
    * String out.
    */
   private static MethodType decryptSiteType() {
      final Class[] parameters = new Class[]{Integer.TYPE, Long.TYPE};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Same as decryptSite0 but bound to cell 2; decryptSite1 through 17 use cells 2 through 18.
    */
   private static String decryptSite1(final int index, final long seed) {
      CallSiteLinker linked;
      if ((linked = CallSiteLinker.cells.get(2)) == null) {
         try {
            linked = CallSiteLinker.keep(2, CallSiteLinker.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptSiteType()), (LinkageError)null);
         } catch (LinkageError linkage) {
            linked = CallSiteLinker.keep(2, (Object)null, linkage);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable table) {
         throw CallSiteLinker.pass(table);
      }
   }

   private static String decryptSite2(final int index, final long seed) {
      CallSiteLinker linked;
      if ((linked = CallSiteLinker.cells.get(3)) == null) {
         try {
            linked = CallSiteLinker.keep(3, CallSiteLinker.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptSiteType()), (LinkageError)null);
         } catch (LinkageError linkage) {
            linked = CallSiteLinker.keep(3, (Object)null, linkage);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable table) {
         throw CallSiteLinker.pass(table);
      }
   }

   private static String decryptSite3(final int index, final long seed) {
      CallSiteLinker linked;
      if ((linked = CallSiteLinker.cells.get(4)) == null) {
         try {
            linked = CallSiteLinker.keep(4, CallSiteLinker.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptSiteType()), (LinkageError)null);
         } catch (LinkageError linkage) {
            linked = CallSiteLinker.keep(4, (Object)null, linkage);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable table) {
         throw CallSiteLinker.pass(table);
      }
   }

   private static String decryptSite4(final int index, final long seed) {
      CallSiteLinker linked;
      if ((linked = CallSiteLinker.cells.get(5)) == null) {
         try {
            linked = CallSiteLinker.keep(5, CallSiteLinker.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptSiteType()), (LinkageError)null);
         } catch (LinkageError linkage) {
            linked = CallSiteLinker.keep(5, (Object)null, linkage);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable table) {
         throw CallSiteLinker.pass(table);
      }
   }

   private static String decryptSite5(final int index, final long seed) {
      CallSiteLinker linked;
      if ((linked = CallSiteLinker.cells.get(6)) == null) {
         try {
            linked = CallSiteLinker.keep(6, CallSiteLinker.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptSiteType()), (LinkageError)null);
         } catch (LinkageError linkage) {
            linked = CallSiteLinker.keep(6, (Object)null, linkage);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable table) {
         throw CallSiteLinker.pass(table);
      }
   }

   private static String decryptSite6(final int index, final long seed) {
      CallSiteLinker linked;
      if ((linked = CallSiteLinker.cells.get(7)) == null) {
         try {
            linked = CallSiteLinker.keep(7, CallSiteLinker.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptSiteType()), (LinkageError)null);
         } catch (LinkageError linkage) {
            linked = CallSiteLinker.keep(7, (Object)null, linkage);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable table) {
         throw CallSiteLinker.pass(table);
      }
   }

   private static String decryptSite7(final int index, final long seed) {
      CallSiteLinker linked;
      if ((linked = CallSiteLinker.cells.get(8)) == null) {
         try {
            linked = CallSiteLinker.keep(8, CallSiteLinker.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptSiteType()), (LinkageError)null);
         } catch (LinkageError linkage) {
            linked = CallSiteLinker.keep(8, (Object)null, linkage);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable table) {
         throw CallSiteLinker.pass(table);
      }
   }

   private static String decryptSite8(final int index, final long seed) {
      CallSiteLinker linked;
      if ((linked = CallSiteLinker.cells.get(9)) == null) {
         try {
            linked = CallSiteLinker.keep(9, CallSiteLinker.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptSiteType()), (LinkageError)null);
         } catch (LinkageError linkage) {
            linked = CallSiteLinker.keep(9, (Object)null, linkage);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable table) {
         throw CallSiteLinker.pass(table);
      }
   }

   private static String decryptSite9(final int index, final long seed) {
      CallSiteLinker linked;
      if ((linked = CallSiteLinker.cells.get(10)) == null) {
         try {
            linked = CallSiteLinker.keep(10, CallSiteLinker.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptSiteType()), (LinkageError)null);
         } catch (LinkageError linkage) {
            linked = CallSiteLinker.keep(10, (Object)null, linkage);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable table) {
         throw CallSiteLinker.pass(table);
      }
   }

   private static String decryptSite10(final int index, final long seed) {
      CallSiteLinker linked;
      if ((linked = CallSiteLinker.cells.get(11)) == null) {
         try {
            linked = CallSiteLinker.keep(11, CallSiteLinker.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptSiteType()), (LinkageError)null);
         } catch (LinkageError linkage) {
            linked = CallSiteLinker.keep(11, (Object)null, linkage);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable table) {
         throw CallSiteLinker.pass(table);
      }
   }

   private static String decryptSite11(final int index, final long seed) {
      CallSiteLinker linked;
      if ((linked = CallSiteLinker.cells.get(12)) == null) {
         try {
            linked = CallSiteLinker.keep(12, CallSiteLinker.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptSiteType()), (LinkageError)null);
         } catch (LinkageError linkage) {
            linked = CallSiteLinker.keep(12, (Object)null, linkage);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable table) {
         throw CallSiteLinker.pass(table);
      }
   }

   private static String decryptSite12(final int index, final long seed) {
      CallSiteLinker linked;
      if ((linked = CallSiteLinker.cells.get(13)) == null) {
         try {
            linked = CallSiteLinker.keep(13, CallSiteLinker.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptSiteType()), (LinkageError)null);
         } catch (LinkageError linkage) {
            linked = CallSiteLinker.keep(13, (Object)null, linkage);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable table) {
         throw CallSiteLinker.pass(table);
      }
   }

   private static String decryptSite13(final int index, final long seed) {
      CallSiteLinker linked;
      if ((linked = CallSiteLinker.cells.get(14)) == null) {
         try {
            linked = CallSiteLinker.keep(14, CallSiteLinker.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptSiteType()), (LinkageError)null);
         } catch (LinkageError linkage) {
            linked = CallSiteLinker.keep(14, (Object)null, linkage);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable table) {
         throw CallSiteLinker.pass(table);
      }
   }

   private static String decryptSite14(final int index, final long seed) {
      CallSiteLinker linked;
      if ((linked = CallSiteLinker.cells.get(15)) == null) {
         try {
            linked = CallSiteLinker.keep(15, CallSiteLinker.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptSiteType()), (LinkageError)null);
         } catch (LinkageError linkage) {
            linked = CallSiteLinker.keep(15, (Object)null, linkage);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable table) {
         throw CallSiteLinker.pass(table);
      }
   }

   private static String decryptSite15(final int index, final long seed) {
      CallSiteLinker linked;
      if ((linked = CallSiteLinker.cells.get(16)) == null) {
         try {
            linked = CallSiteLinker.keep(16, CallSiteLinker.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptSiteType()), (LinkageError)null);
         } catch (LinkageError linkage) {
            linked = CallSiteLinker.keep(16, (Object)null, linkage);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable table) {
         throw CallSiteLinker.pass(table);
      }
   }

   private static String decryptSite16(final int index, final long seed) {
      CallSiteLinker linked;
      if ((linked = CallSiteLinker.cells.get(17)) == null) {
         try {
            linked = CallSiteLinker.keep(17, CallSiteLinker.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptSiteType()), (LinkageError)null);
         } catch (LinkageError linkage) {
            linked = CallSiteLinker.keep(17, (Object)null, linkage);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable table) {
         throw CallSiteLinker.pass(table);
      }
   }

   private static String decryptSite17(final int index, final long seed) {
      CallSiteLinker linked;
      if ((linked = CallSiteLinker.cells.get(18)) == null) {
         try {
            linked = CallSiteLinker.keep(18, CallSiteLinker.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptSiteType()), (LinkageError)null);
         } catch (LinkageError linkage) {
            linked = CallSiteLinker.keep(18, (Object)null, linkage);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable table) {
         throw CallSiteLinker.pass(table);
      }
   }

   /**
    * Uses cell 20 because cell 19 holds the string bootstrap handle; decryptSite18 through 27 use
    * cells 20 through 29.
    */
   private static String decryptSite18(final int index, final long seed) {
      CallSiteLinker linked;
      if ((linked = CallSiteLinker.cells.get(20)) == null) {
         try {
            linked = CallSiteLinker.keep(20, CallSiteLinker.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptSiteType()), (LinkageError)null);
         } catch (LinkageError linkage) {
            linked = CallSiteLinker.keep(20, (Object)null, linkage);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable table) {
         throw CallSiteLinker.pass(table);
      }
   }

   private static String decryptSite19(final int index, final long seed) {
      CallSiteLinker linked;
      if ((linked = CallSiteLinker.cells.get(21)) == null) {
         try {
            linked = CallSiteLinker.keep(21, CallSiteLinker.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptSiteType()), (LinkageError)null);
         } catch (LinkageError linkage) {
            linked = CallSiteLinker.keep(21, (Object)null, linkage);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable table) {
         throw CallSiteLinker.pass(table);
      }
   }

   private static String decryptSite20(final int index, final long seed) {
      CallSiteLinker linked;
      if ((linked = CallSiteLinker.cells.get(22)) == null) {
         try {
            linked = CallSiteLinker.keep(22, CallSiteLinker.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptSiteType()), (LinkageError)null);
         } catch (LinkageError linkage) {
            linked = CallSiteLinker.keep(22, (Object)null, linkage);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable table) {
         throw CallSiteLinker.pass(table);
      }
   }

   private static String decryptSite21(final int index, final long seed) {
      CallSiteLinker linked;
      if ((linked = CallSiteLinker.cells.get(23)) == null) {
         try {
            linked = CallSiteLinker.keep(23, CallSiteLinker.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptSiteType()), (LinkageError)null);
         } catch (LinkageError linkage) {
            linked = CallSiteLinker.keep(23, (Object)null, linkage);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable table) {
         throw CallSiteLinker.pass(table);
      }
   }

   private static String decryptSite22(final int index, final long seed) {
      CallSiteLinker linked;
      if ((linked = CallSiteLinker.cells.get(24)) == null) {
         try {
            linked = CallSiteLinker.keep(24, CallSiteLinker.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptSiteType()), (LinkageError)null);
         } catch (LinkageError linkage) {
            linked = CallSiteLinker.keep(24, (Object)null, linkage);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable table) {
         throw CallSiteLinker.pass(table);
      }
   }

   private static String decryptSite23(final int index, final long seed) {
      CallSiteLinker linked;
      if ((linked = CallSiteLinker.cells.get(25)) == null) {
         try {
            linked = CallSiteLinker.keep(25, CallSiteLinker.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptSiteType()), (LinkageError)null);
         } catch (LinkageError linkage) {
            linked = CallSiteLinker.keep(25, (Object)null, linkage);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable table) {
         throw CallSiteLinker.pass(table);
      }
   }

   private static String decryptSite24(final int index, final long seed) {
      CallSiteLinker linked;
      if ((linked = CallSiteLinker.cells.get(26)) == null) {
         try {
            linked = CallSiteLinker.keep(26, CallSiteLinker.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptSiteType()), (LinkageError)null);
         } catch (LinkageError linkage) {
            linked = CallSiteLinker.keep(26, (Object)null, linkage);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable table) {
         throw CallSiteLinker.pass(table);
      }
   }

   private static String decryptSite25(final int index, final long seed) {
      CallSiteLinker linked;
      if ((linked = CallSiteLinker.cells.get(27)) == null) {
         try {
            linked = CallSiteLinker.keep(27, CallSiteLinker.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptSiteType()), (LinkageError)null);
         } catch (LinkageError linkage) {
            linked = CallSiteLinker.keep(27, (Object)null, linkage);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable table) {
         throw CallSiteLinker.pass(table);
      }
   }

   private static String decryptSite26(final int index, final long seed) {
      CallSiteLinker linked;
      if ((linked = CallSiteLinker.cells.get(28)) == null) {
         try {
            linked = CallSiteLinker.keep(28, CallSiteLinker.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptSiteType()), (LinkageError)null);
         } catch (LinkageError linkage) {
            linked = CallSiteLinker.keep(28, (Object)null, linkage);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable table) {
         throw CallSiteLinker.pass(table);
      }
   }

   private static String decryptSite27(final int index, final long seed) {
      CallSiteLinker linked;
      if ((linked = CallSiteLinker.cells.get(29)) == null) {
         try {
            linked = CallSiteLinker.keep(29, CallSiteLinker.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptSiteType()), (LinkageError)null);
         } catch (LinkageError linkage) {
            linked = CallSiteLinker.keep(29, (Object)null, linkage);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable table) {
         throw CallSiteLinker.pass(table);
      }
   }

   /**
    * Write-once holder of a linked value or the LinkageError from linking it, kept per slot in a
    * shared array so every caller sees the same outcome.
    */
   private static final class CallSiteLinker {
      /**
       * Thirty slots: 0 and 2 to 29 hold decryption sites, 1 the site bootstrap handle and 19 the
       * string bootstrap handle.
       */
      static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<>(30);
      /**
       * The linked object, or null when error is set.
       */
      final Object value;
      /**
       * When non-null, get rethrows this on every call instead of returning value.
       */
      final LinkageError error;

      CallSiteLinker(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet stores a holder only if the slot is still empty, so when two threads race
       * the first result wins and both return that same holder.
       */
      static CallSiteLinker keep(int slot, Object value, LinkageError error) {
         // The return value of compareAndSet is not needed, since the following get reads
         // whichever holder was stored.
         cells.compareAndSet(slot, null, new CallSiteLinker(value, error));
         return cells.get(slot);
      }

      /**
       * Rethrows the stored LinkageError on every call, so a failed link stays failed.
       */
      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * Calls a bootstrap whose first parameter is a Lookup and returns its result passed through
       * an identity handle for the class in arg[2].
       */
      static Object constant(MethodHandle bootstrap, Object... arg) {
         try {
            // Fewer than two parameters, or a first parameter that is not Lookup, is rejected as a
            // BootstrapMethodError.
            if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
               // The identity handle's invoke converts the result to the type given in arg[2].
               return MethodHandles.identity((Class)arg[2]).invoke(bootstrap.invokeWithArguments(arg));
            } else {
               throw new BootstrapMethodError();
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Calls the bootstrap with the given lookup, name and type, and accepts the result only if
       * it is a CallSite whose target has exactly the requested type in arg[2].
       */
      static Object site(MethodHandle bootstrap, Object... arg) {
         try {
            Object instance = bootstrap.invokeWithArguments(arg);
            // Any other return object is rejected before its type is checked.
            if (!(instance instanceof CallSite)) {
               throw new ClassCastException();
            } else if (!((CallSite)instance).getTarget().type().equals(arg[2])) {
               throw new WrongMethodTypeException();
            } else {
               return instance;
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Maps a reflective failure to a LinkageError: a LinkageError cause is returned as-is;
       * otherwise the error class matches the exception, with IncompatibleClassChangeError as the
       * default.
       */
      static LinkageError failure(ReflectiveOperationException cause) {
         // A LinkageError already underlying the failure is more precise than a built wrapper.
         if (cause.getCause() instanceof LinkageError) {
            return (LinkageError)cause.getCause();
         } else {
            // The checks below are independent, so a later matching test replaces an earlier pick.
            Object messageCell = new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException) {
               messageCell = new IllegalAccessError(cause.getMessage());
            }

            // NoSuchMethodException becomes NoSuchMethodError, the usual result for a missing
            // findStatic target.
            if (cause instanceof NoSuchMethodException) {
               messageCell = new NoSuchMethodError(cause.getMessage());
            }

            if (cause instanceof NoSuchFieldException) {
               messageCell = new NoSuchFieldError(cause.getMessage());
            }

            ((LinkageError)messageCell).initCause(cause.getCause() == null ? cause : cause.getCause());
            // The cause is set on the error before it is returned, so the original reflective
            // failure stays visible in the stack trace.
            return (LinkageError)messageCell;
         }
      }

      /**
       * Same erasure trick as sneakyThrow, applied to failures from site targets.
       */
      static <T extends Throwable> RuntimeException pass(Throwable cause) throws T {
         throw (T)cause;
      }
   }

   /** A parsed coordinate (a Point): its value, the amount written, and whether it was relative to a base. */
   public static class Coordinate extends Point {
      /**
       * result is stored as x, amount as y and the relative flag as the Point's validity flag.
       */
      public Coordinate(double result, double amount, boolean relative) {
         super(result, amount, relative);
      }

      /**
       * The final value, including the base when relative.
       */
      public double result() {
         return this.getX();
      }

      public double amount() {
         return this.getY();
      }

      /**
       * Reads the relative flag back through isValid, where the constructor stored it.
       */
      public boolean isRelative() {
         return this.isValid();
      }
   }
}
