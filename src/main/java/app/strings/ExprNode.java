/*
 * Defines kinds of damage as named objects that carry flags (ignores armor, burning, projectile,
 * absolute, creative-allowed, magic, explosive, scaled) and an exhaustion cost, with shared
 * instances built once in the static initializer and factory methods that build entity-linked
 * variants. Each name comes from a two-layer encrypted string table. The static block decrypts the
 * outer layer into encrypted. Each linkedString call then goes through a cached call site whose
 * first use runs decrypt, stores the plain text in decrypted and rebinds the site to a constant.
 * Setters return this so flags can be chained when an instance is created.
 */
package app.strings;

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

public class ExprNode {
   private boolean ignoresArmor;
   private boolean burning;
   private boolean projectile;
   private boolean absolute;
   private boolean creativeAllowed;
   private boolean magic;
   private boolean explosive;
   private boolean scaled;
   /**
    * Default cost; setAbsolute and setIgnoresArmor both reset it to zero.
    */
   private float exhaustion = 0.3F;
   /**
    * Used by getDeathMessage as part of the translation key, so changing it changes which message
    * is found.
    */
   public String name;
   public static ExprNode fire;
   public static ExprNode plain;
   public static ExprNode piercingFire;
   public static ExprNode secondFire;
   public static ExprNode piercing;
   public static ExprNode secondPiercing;
   public static ExprNode absolutePiercing;
   public static ExprNode secondPlain;
   public static ExprNode thirdPiercing;
   public static ExprNode creativePiercing;
   public static ExprNode fourthPiercing;
   public static ExprNode magicPiercing;
   public static ExprNode fifthPiercing;
   public static ExprNode thirdPlain;
   public static ExprNode fourthPlain;
   /**
    * Lazily filled by decrypt, one slot per table entry; a null slot means that entry has not been
    * decrypted yet.
    */
   private static String[] decrypted;
   /**
    * Keyed by thread id, so each thread gets its own Cipher, key factory and IV; a Cipher holds
    * state between init and doFinal.
    */
   private static final Map cipherCache;
   /**
    * Entries are still ciphertext after the static block; decrypt reads them back as bytes through
    * ISO-8859-1.
    */
   private static String[] encrypted;
   /**
    * Every loop here checks this flag and throws a NullPointerException through throw null when it
    * is set.
    */
   private static boolean trap;
   /**
    * Computed once from the class's own lookup; each method XORs it with its own constant to get a
    * per-method key.
    */
   private static final long rootKey = Bootstrap3.forClass(0xe666f5c320e6cdcdL ^ 0x140f75b9ebdee0c9L,
         0xe762a0e0c47d28f1L ^ 0x5439cee4361d5b92L, MethodHandles.lookup().lookupClass())
         .derive(0x88c154163938c98fL ^ 0x88c1a535ea65bfc6L);

   // Loads the encrypted string table and creates the shared instances.
   static {
      try {
         long key = rootKey ^ (0xa5ef0b6b70a0eb95L ^ 0xa5ef7c8974c124a2L);
         cipherCache = new HashMap(-1753146283 ^ -1753146280);
         // decrypt uses the same transformation, so both layers use DES in CBC mode with PKCS5
         // padding.
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = -1106488103 ^ -1106488101;
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[-30908397 ^ -30908389];
         // Fills keyBytes from the bits of key: the first byte comes from an unsigned right shift,
         // and each later byte from a left shift by the loop position followed by a right shift.
         keyBytes[427390323 ^ 427390323] = (byte)((int)(key >>> (340386827 ^ 340386867)));
         int index = 1159469649 ^ 1159469648;
         while (index < (-1643731242 ^ -1643731234)) {
            keyBytes[index] = (byte)((int)(key << index * (2071561100 ^ 2071561092) >>> (-1300923168 ^ -1300923176)));
            index++;
            if (trap) {
               throw null;
            }
         }

         cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[-1028861907 ^ -1028861915]));
         String[] strings = new String[-1253157451 ^ -1253157458];
         int count = 177285995 ^ 177285995;
         String blob = "";
         int length = "".length();
         int chunk = -862762616 ^ -862762600;
         int offset = -2141845949 ^ 2141845948;

         // Reads length-prefixed parts: a part of chunk chars is decrypted, and the char after it
         // gives the length of the next part. offset++ steps past that length char before the next
         // substring is taken.
         outer:
         while (true) {
            offset++;
            String part = blob.substring(offset, offset + chunk);
            int stage = 649925413 ^ -649925414;
            if (trap) {
               throw null;
            }

            do {
               // ISO-8859-1 maps each char to exactly one byte, so the ciphertext survives being
               // stored in a String.
               String value = decodeString(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
               // stage records which segment is being read; the default branch ends the first
               // segment, and case 0 ends the second and then builds the shared instances.
               switch (stage) {
               case 0:
                  strings[count++] = value;
                  if ((offset += chunk) < length) {
                     chunk = blob.charAt(offset);
                     if (trap) {
                        throw null;
                     }
                     break;
                  }

                  // Publishes the table before any linkedString call below, because decrypt
                  // indexes into encrypted and decrypted.
                  encrypted = strings;
                  decrypted = new String[719045787 ^ 719045760];
                  if (trap) {
                     throw null;
                  }

                  // The cell picks the call-site slot in Linkage.cells, while id and key together
                  // pick and decrypt the table entry; the chained setters then fix the instance's
                  // flags.
                  fire = new ExprNode(linkedString(0, 1905105430 ^ 1905126165,
                        0x562337f9c8dec9ddL ^ 0x61107d4de4e87585L ^ key)).setBurning();
                  plain = new ExprNode(linkedString(2, -13860238 ^ -13851581,
                        0x648911eef5d1be5bL ^ 0x46a32a8e959d529L ^ key));
                  piercingFire = new ExprNode(linkedString(3, -449009747 ^ -449009779,
                        0x2d1224446e982ba3L ^ 0x4e82f81aed5466c9L ^ key)).setIgnoresArmor().setBurning();
                  secondFire = new ExprNode(linkedString(4, 486965566 ^ 486978415,
                        0x4d1851e09c5261c5L ^ 0x6ae869f7a279ec8L ^ key)).setBurning();
                  piercing = new ExprNode(linkedString(5, -786856521 ^ -786853468,
                        0x4ea5051763d68265L ^ 0x724f1ed1ea1e5b20L ^ key)).setIgnoresArmor();
                  secondPiercing = new ExprNode(linkedString(6, -179778613 ^ -179777245,
                        0x17ac9c1f45ebae8cL ^ 0x392ebf8cfecbf93aL ^ key)).setIgnoresArmor();
                  absolutePiercing = new ExprNode(linkedString(7, -2088596243 ^ -2088579238,
                        0x17182314382773bbL ^ 0x2877d0b4e5d7fd5fL ^ key)).setIgnoresArmor().setAbsolute();
                  secondPlain = new ExprNode(linkedString(8, 189223809 ^ 189229743,
                        0xa69c050411d571d9L ^ 0x8bca950460c005a7L ^ key));
                  thirdPiercing = new ExprNode(linkedString(9, -1430764568 ^ -1430761646,
                        0x5e582187f2d1919aL ^ 0x22436a383594507aL ^ key)).setIgnoresArmor();
                  creativePiercing = new ExprNode(linkedString(10, 1835433357 ^ 1835412438,
                        0xbd5ba9b1ec3c46e9L ^ 0xa0f5b2be3a0e5df5L ^ key)).setIgnoresArmor().setCreativeAllowed();
                  fourthPiercing = new ExprNode(linkedString(11, -1718033870 ^ -1718027919,
                        0x1adf680d0ef47f3bL ^ 0x25bb4e6c6849293eL ^ key)).setIgnoresArmor();
                  magicPiercing = new ExprNode(linkedString(12, -869549014 ^ -869534671,
                        0xcf2c7149bfb1930fL ^ 0xf1e1389b5f6d1646L ^ key)).setIgnoresArmor().setMagic();
                  fifthPiercing = new ExprNode(linkedString(13, 1107272135 ^ 1107271283,
                        0x4651dd4a509f5428L ^ 0x948ba6ae3aa26d9L ^ key)).setIgnoresArmor();
                  thirdPlain = new ExprNode(linkedString(14, -811736429 ^ -811747743,
                        0x413284b9c9af4434L ^ 0x50bfbab84b3dd99L ^ key));
                  fourthPlain = new ExprNode(linkedString(15, 597838575 ^ 597827585,
                        0x81109f1a40e0aa2cL ^ 0x9d51ac9e0db78d95L ^ key));
                  // The only normal way out of the loop, reached after all shared instances are
                  // assigned.
                  break outer;
               default:
                  strings[count++] = value;
                  if ((offset += chunk) < length) {
                     chunk = blob.charAt(offset);
                     if (trap) {
                        throw null;
                     }
                     continue outer;
                  }

                  // Switches to the second segment and resets the length, chunk and offset
                  // counters for it.
                  blob = "";
                  length = "".length();
                  chunk = 508009454 ^ 508009470;
                  offset = -1434933027 ^ 1434933026;
                  break;
               }

               offset++;
               part = blob.substring(offset, offset + chunk);
               stage = 895617946 ^ 895617946;
            } while (!trap);

            throw null;
         }
      } catch (Throwable thrown) {
         // Rethrows the original throwable without wrapping, so a checked failure still fails
         // class initialization with an ExceptionInInitializerError.
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Builds a translation key from a table prefix plus name, and a second key that adds a suffix.
    * The attacker form is used only when the victim has an attacker and that longer key exists in
    * Translations. Otherwise the base key gets one argument, the victim's display name; for
    * example, a null attacker always takes the base branch.
    */
   public Node getDeathMessage(LivingEntity victim) {
      long key = rootKey ^ (0xc0833e7d030bb5baL ^ 0xc08311a4d3aee2a8L);
      LivingEntity attacker = victim.getAttacker();
      String base = linkedString(16, -9071816 ^ -9052052, 0x1d3545a1c47ef26eL ^ 0x50f40a669ce8d44eL ^ key) + this.name;
      String withAttacker = base + linkedString(17, -2002687356 ^ -2002704869, 0xe2ad3132980a5632L ^ 0xad8e1f08d09c4fddL ^ key);
      if (attacker != null && Translations.getInstance().hasKey(withAttacker)) {
         Object[] args = new Object[-1468595447 ^ -1468595445];
         args[-1884466794 ^ -1884466794] = victim.getDisplayName();
         args[-1357946537 ^ -1357946538] = attacker.getDisplayName();
         return new TranslatableText(withAttacker, args);
      } else {
         Object[] args = new Object[-396301534 ^ -396301533];
         args[-590629300 ^ -590629300] = victim.getDisplayName();
         return new TranslatableText(base, args);
      }
   }

   public boolean isBurning() {
      return this.burning;
   }

   /**
    * Zeroes exhaustion along with setting absolute, as setIgnoresArmor does; returns this for
    * chaining.
    */
   protected ExprNode setAbsolute() {
      this.absolute = (-1466003049 ^ -1466003050) != 0;
      this.exhaustion = 0.0F;
      return this;
   }

   /**
    * When Flags.value() is nonzero, any Player counts, creative or not. Otherwise the entity must
    * be a Player whose abilities report creative. With the null returned by getEntity in this
    * class, instanceof is false, so both paths return false.
    */
   public boolean isCreativePlayer() {
      long key = rootKey ^ (0x4aa3fcf2d1e6e05cL ^ 0x4aa38253899b9dc6L);
      int state = Flags.value();
      Entity2 entity = this.getEntity();
      boolean isPlayer = entity instanceof Player;
      if (state != 0) {
         return isPlayer;
      }

      if (!isPlayer) {
         return false;
      }

      return ((Player)entity).abilities.creative;
   }

   /**
    * Returns its argument unchanged.
    */
   private static PayloadException caught(PayloadException exception) {
      return exception;
   }

   public boolean isCreativeAllowed() {
      return this.creativeAllowed;
   }

   public boolean isMagic() {
      return this.magic;
   }

   protected ExprNode setBurning() {
      this.burning = (1168362977 ^ 1168362976) != 0;
      return this;
   }

   public boolean isProjectile() {
      return this.projectile;
   }

   /**
    * Returns whatever getEntity returns.
    */
   public Entity2 getDirectEntity() {
      return this.getEntity();
   }

   /**
    * Wraps entity in a StringReference named from cell 18, enables it, then marks it magic.
    */
   public static ExprNode reflected(Entity2 entity) {
      long key = rootKey ^ (0xab9b110d3aa30efbL ^ 0xab9b4088d7316256L);
      return new StringReference(linkedString(18, 493621532 ^ 493623021, 0xd12884a0304edf5cL ^ 0x8118d2ecaeafb677L ^ key), entity)
            .enable().setMagic();
   }

   // Decodes modified UTF-8 bytes.
   private static String decodeString(byte[] bytes) {
      // count trails index whenever a character takes more than one byte, so it is tracked
      // separately.
      int count = -426113182 ^ -426113182;
      int length;
      char[] chars = new char[length = bytes.length];
      int index = 321637400 ^ 321637400;

      while (index < length) {
         int value;
         // The masked lead byte decides how many bytes make up the next char: one, two, or three
         // in the branches below.
         if ((value = (-2132685715 ^ -2132685678) & bytes[index]) < (-90242712 ^ -90242648)) {
            chars[count++] = (char)value;
            if (trap) {
               throw null;
            }
         } else if (value < (2093660649 ^ 2093660425)) {
            char high = (char)((char)(value & (-1867556251 ^ -1867556230)) << (481669121 ^ 481669127));
            index++;
            char combined = (char)(high | (char)(bytes[index] & (190982634 ^ 190982613)));
            chars[count++] = combined;
            if (trap) {
               throw null;
            }
         } else if (index < length - (-998392390 ^ -998392392)) {
            char high = (char)((char)(value & (172265928 ^ 172265927)) << (-1581763755 ^ -1581763751));
            index++;
            char middle = (char)(high | (char)(bytes[index] & (-874033009 ^ -874032976)) << (258870589 ^ 258870587));
            index++;
            char combined = (char)(middle | (char)(bytes[index] & (949332397 ^ 949332370)));
            chars[count++] = combined;
         }

         index++;
         if (trap) {
            throw null;
         }
      }

      // Only the filled prefix is used; for example, two bytes that form one char give a string of
      // length one from a two-slot array.
      return new String(chars, -1994702722 ^ -1994702722, count);
   }

   /**
    * Named from cell 19, carrying both arrow and owner, and marked as a projectile.
    */
   public static ExprNode arrow(ArrowEntity arrow, Entity2 owner) {
      long key = rootKey ^ (0xe4539d9369d30b0aL ^ 0xe453d59e1bdb7496L);
      return new PageResolver(linkedString(19, -955261167 ^ -955256266, 0x38911f8eb93a5799L ^ 0x29c65c0f4882074dL ^ key), arrow,
            owner).setProjectile();
   }

   public ExprNode setExplosive() {
      this.explosive = (1122913818 ^ 1122913819) != 0;
      return this;
   }

   /**
    * This class has no entity, so the base instances report null here and from getDirectEntity.
    */
   public Entity2 getEntity() {
      return null;
   }

   protected ExprNode setCreativeAllowed() {
      this.creativeAllowed = (-1754724374 ^ -1754724373) != 0;
      return this;
   }

   /**
    * Carries target and source, ignores armor and is magic, so its exhaustion is zero.
    */
   public static ExprNode indirectMagic(Entity2 target, Entity2 source) {
      long key = rootKey ^ (0x724c524237773034L ^ 0x724c5eed20e3df22L);
      return new PageResolver(linkedString(20, 2097420782 ^ 2097446412, 0x9dee1dd83d238ec0L ^ 0x9ea08b57b22e8442L ^ key), target,
            source).setIgnoresArmor().setMagic();
   }

   /**
    * Returns a MutableCallSite of the requested type whose target is resolve, with the lookup, the
    * site itself and name bound first. The call's own arguments are gathered into an Object[], and
    * explicitCastArguments adapts the Object result to the site's type. The first call therefore
    * runs resolve, which rebinds the site. Any setup failure is wrapped with name and type in the
    * message.
    */
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);

      try {
         MethodHandle handle = resolverHandle().asCollector(Object[].class, type.parameterCount());
         Object[] args = new Object[-1898198130 ^ -1898198131];
         args[874691739 ^ 874691739] = lookup;
         args[677110888 ^ 677110889] = site;
         args[1474836652 ^ 1474836654] = name;
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, -686537450 ^ -686537450, args), type));
      } catch (Exception e) {
         throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("")
               .append(type.toString()).toString(), e);
      }

      if (trap) {
         throw null;
      }

      return site;
   }

   public float getExhaustion() {
      return this.exhaustion;
   }

   public ExprNode setMagic() {
      this.magic = (721476031 ^ 721476030) != 0;
      return this;
   }

   /**
    * Wraps entity in a StringReference named from cell 22, with no flags set.
    */
   public static ExprNode mob(LivingEntity entity) {
      long key = rootKey ^ (0x8d7b31ffcb120c68L ^ 0x8d7b41720600682cL);
      return new StringReference(linkedString(22, 909935194 ^ 909942991, 0x98f040746694e9bdL ^ 0xa851d666a07aad12L ^ key), entity);
   }

   // Decrypts the string table entry selected by id and key, caching the result.
   private static String decrypt(int id, long key) {
      try {
         // The slot depends on both id and the low bits of key, so callers must pass the exact id
         // and key pair; the same id with another key reaches a different slot.
         int index = id ^ (int)(key & (0xf71f85523b33cea2L ^ 0xf71f85523b33b15dL)) ^ (1653513628 ^ 1653524407);
         // Decrypts only on first use; later calls with the same pair return the cached string.
         if (decrypted[index] == null) {
            Object[] cached;
            try {
               Long threadId = Thread.currentThread().getId();
               cached = (Object[])cipherCache.get(threadId);
               // Built once per thread and reused, so repeated decrypts on one thread skip
               // getInstance.
               if (cached == null) {
                  cached = new Object[1225675462 ^ 1225675461];
                  cached[288189670 ^ 288189670] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  cached[-953553473 ^ -953553474] = SecretKeyFactory.getInstance("DES");
                  cached[1324662775 ^ 1324662773] = new IvParameterSpec(new byte[1836160066 ^ 1836160074]);
                  cipherCache.put(threadId, cached);
               }
            } catch (Exception e) {
               throw new RuntimeException("", e);
            }

            // Same key spreading as the static block, but from this call's key, so each entry has
            // its own DES key.
            byte[] keyBytes = new byte[261389446 ^ 261389454];
            keyBytes[1826726183 ^ 1826726183] = (byte)((int)(key >>> (-998209251 ^ -998209243)));
            int position = -26450901 ^ -26450902;
            while (position < (698740658 ^ 698740666)) {
               keyBytes[position] = (byte)((int)(key << position * (1427814201 ^ 1427814193) >>> (1790448004 ^ 1790448060)));
               position++;
               if (trap) {
                  throw null;
               }
            }

            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory)cached[594989804 ^ 594989805]).generateSecret(spec);
            ((Cipher)cached[-478729019 ^ -478729019]).init(-1885323166 ^ -1885323168, secretKey,
                  (IvParameterSpec)cached[215883145 ^ 215883147]);
            // Inner layer: the stored ciphertext is decrypted and decoded the same way as the
            // outer layer.
            byte[] bytes = encrypted[index].getBytes("ISO-8859-1");
            decrypted[index] = decodeString(((Cipher)cached[-2038275056 ^ -2038275056]).doFinal(bytes));
         }

         return decrypted[index];
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   public ExprNode setProjectile() {
      this.projectile = (1230650721 ^ 1230650720) != 0;
      return this;
   }

   public boolean isIgnoringArmor() {
      return this.ignoresArmor;
   }

   protected ExprNode(String name) {
      this.name = name;
   }

   protected ExprNode setIgnoresArmor() {
      this.ignoresArmor = (-723574306 ^ -723574305) != 0;
      this.exhaustion = 0.0F;
      return this;
   }

   /**
    * Named from cell 23, carrying source and owner, and marked as a projectile.
    */
   public static ExprNode thrown(Entity2 source, Entity2 owner) {
      long key = rootKey ^ (0xcfd252ed6b1e773aL ^ 0xcfd24efff2ef98e0L);
      return new PageResolver(linkedString(23, -628619499 ^ -628611299, 0x58627191a0616369L ^ 0x3df6f7d60eacaed1L ^ key), source,
            owner).setProjectile();
   }

   public ExprNode setScaled() {
      this.scaled = (970465033 ^ 970465032) != 0;
      return this;
   }

   public boolean isAbsolute() {
      return this.absolute;
   }

   /**
    * With a null owner, the projectile stands in for both entities and a different table entry
    * names it; both paths are burning and projectile.
    */
   public static ExprNode burningProjectile(BaseEntity projectile, Entity2 owner) {
      long key = rootKey ^ (0x3e3a1393a98fb33aL ^ 0x3e3a28b9699b2a8fL);
      if (owner == null) {
         return new PageResolver(linkedString(24, 805367107 ^ 805357395, 0x9ebad887893c75e3L ^ 0xb4cc31c714f1443aL ^ key),
               projectile, projectile).setBurning().setProjectile();
      }

      return new PageResolver(linkedString(25, 1913422539 ^ 1913436688, 0x8461c3e76d1b99e8L ^ 0x9e95cbe2a68ebae8L ^ key),
            projectile, owner).setBurning().setProjectile();
   }

   /**
    * When Flags.value() is zero, a null explosion falls through to the plain kind. An explosion
    * with a source entity yields a StringReference on that entity. Every path returns a scaled,
    * explosive kind.
    */
   public static ExprNode explosion(Explosion explosion) {
      long key = rootKey ^ (0x93424f70b8a40f80L ^ 0x934261dbd514303eL);
      int state = Flags.value();
      if (state != 0 || explosion != null) {
         if (explosion.getSourceEntity() != null) {
            return new StringReference(linkedString(26, 586137948 ^ 586125248, 0x5ca2c21978a1f300L ^ 0x50a8f5bd45e38041L ^ key),
                  explosion.getSourceEntity()).setScaled().setExplosive();
         }
      }

      return new ExprNode(linkedString(27, -719460857 ^ -719462177, 0xd6b5c83a989a6a26L ^ 0x938e784cf77bd135L ^ key)).setScaled()
            .setExplosive();
   }

   public boolean isScaled() {
      return this.scaled;
   }

   public String getName() {
      return this.name;
   }

   /**
    * Wraps player in a StringReference named from cell 28, with no flags.
    */
   public static ExprNode player(Player player) {
      long key = rootKey ^ (0x16a7a10b7507cc6bL ^ 0x16a7f44685d9b632L);
      return new StringReference(linkedString(28, -1380988168 ^ -1380990318, 0x112bf4f492757daaL ^ 0x24361cf063348deaL ^ key),
            player);
   }

   public boolean isExplosive() {
      return this.explosive;
   }

   // Resolves a string call site once and binds it to the decrypted constant.
   private static Object resolve(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
      // args arrives in stringType order, the int id first and then the long key.
      String value = decrypt(((Integer)args[-1507981119 ^ -1507981119]).intValue(),
            ((Long)args[-1693425535 ^ -1693425536]).longValue());
      MethodHandle handle = MethodHandles.constant(String.class, value);
      Class[] types = new Class[-1194725559 ^ -1194725557];
      types[-649766965 ^ -649766965] = int.class;
      types[652982020 ^ 652982021] = long.class;
      // dropArguments lets the constant accept and ignore the (int, long) arguments, so the handle
      // still matches the site's type; later calls return value without decrypting.
      site.setTarget(MethodHandles.dropArguments(handle, -648639682 ^ -648639682, types));
      return value;
   }

   /**
    * Type erasure removes the cast to T, so checked throwables leave undeclared; the
    * RuntimeException return type lets callers write throw sneakyThrow(...).
    */
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T)thrown;
   }

   /**
    * The first call for a cell links a call site through bootstrapHandle and stores it, or stores
    * the LinkageError, so every later call rethrows that same error. invokeExact needs the exact
    * (int, long)String shape, which the int and long arguments and the String cast supply.
    */
   private static String linkedString(int cell, int id, long key) {
      Linkage linked = Linkage.cells.get(cell);
      if (linked == null) {
         try {
            linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(cell, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 1 holds the bootstrap handle and cell 21 the resolver handle, while string sites use the
    * other slots, so the array needs 29 cells for indices 0 through 28.
    */
   private static MethodHandle bootstrapHandle() {
      Linkage linked = Linkage.cells.get(1);
      if (linked == null) {
         try {
            // A ReflectiveOperationException is converted by failure into the matching
            // LinkageError before it is stored.
            linked = Linkage.keep(1, MethodHandles.lookup().findStatic(ExprNode.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = Linkage.keep(1, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(1, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType bootstrapType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   private static MethodType stringType() {
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Cached in cell 21 the same way bootstrapHandle uses cell 1.
    */
   private static MethodHandle resolverHandle() {
      Linkage linked = Linkage.cells.get(21);
      if (linked == null) {
         try {
            linked = Linkage.keep(21, MethodHandles.lookup().findStatic(ExprNode.class, "", resolverType()), null);
         } catch (ReflectiveOperationException error) {
            linked = Linkage.keep(21, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(21, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType resolverType() {
      // Matches resolve's parameters: lookup, call site, name, and the collected call arguments.
      Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Holds either a linked value or the error from linking it, so failure is remembered as well as
    * success.
    */
   private static final class Linkage {
      static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(29);
      final Object value;
      final LinkageError error;

      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static Linkage keep(int cell, Object value, LinkageError error) {
         // compareAndSet makes the first writer win; reading back the cell gives racing threads
         // the same Linkage even if theirs was discarded.
         cells.compareAndSet(cell, null, new Linkage(value, error));
         return cells.get(cell);
      }

      Object get() {
         // Rethrows the stored error on every access, so a failed link fails each use in the same
         // way.
         if (error != null) {
            throw error;
         }
         return value;
      }

      /**
       * Checks that the bootstrap result is a CallSite whose target type equals the requested
       * MethodType in arguments[2], which in linkedString is stringType(). Errors pass unchanged,
       * and any other throwable becomes a BootstrapMethodError.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            }
            if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            }
            return made;
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            // Requires a bootstrap taking at least two parameters with a Lookup first; the result
            // is passed through identity on the class in arguments[2] so it is cast to that type.
            if (bootstrap.type().parameterCount() < 2
                  || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            }
            return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * A LinkageError cause is returned as is. Otherwise the exception type chooses the error:
       * IllegalAccessException gives IllegalAccessError, NoSuchMethodException gives
       * NoSuchMethodError, NoSuchFieldException gives NoSuchFieldError, and anything else gives
       * IncompatibleClassChangeError.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
         }
         LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
         if (thrown instanceof IllegalAccessException) {
            error = new IllegalAccessError(thrown.getMessage());
         }
         if (thrown instanceof NoSuchMethodException) {
            error = new NoSuchMethodError(thrown.getMessage());
         }
         if (thrown instanceof NoSuchFieldException) {
            error = new NoSuchFieldError(thrown.getMessage());
         }
         // Keeps the deepest known cause: the original's cause when present, otherwise the
         // original itself.
         error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
         return error;
      }

      /**
       * Same erasure trick as sneakyThrow, used so linkedString can rethrow any throwable from
       * invokeExact unchanged.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T)thrown;
      }
   }
}
