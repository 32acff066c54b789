/*
 * Turns two longs and a class into one long seed, then hands out values derived from that seed and
 * a salt. Every static factory, whatever its name, computes the same seed from the same arguments.
 * Every instance method, whatever its name, returns the seed XOR the salt. Instances hold no other
 * state and never change after construction.
 */
package app.strings;

/**
 * Stand-in for the key class that feeds the hidden string tables (callers also name it BitMixer,
 * KeyDerivation, KeySource, ClassKeys, KeyProvider, KeyChain, KeyTable, SeedSource...). It is NOT
 * the real key derivation: it only computes a long from its arguments so that the callers compile
 * and run. No string table is decoded with it.
 */
public final class Bootstrap3 {
   /**
    * Fixed at construction; every instance method reads only this and its argument.
    */
   private final long seed;

   private Bootstrap3(long seed) {
      this.seed = seed;
   }

   public static Bootstrap3 create(long high, long low, Class<?> owner) {
      // Multiplication binds tighter than XOR, so this is ((high * 31) ^ low) ^ hash. For example,
      // high 2 and low 1 give 62 ^ 1 = 63, which is then XORed with the class name's hash. The
      // product wraps silently on overflow. The int hash widens with sign extension, so a negative
      // hash flips all 32 upper bits.
      return new Bootstrap3(high * 31L ^ low ^ owner.getName().hashCode());
   }

   public static Bootstrap3 forClass(long high, long low, Class<?> owner) {
      return new Bootstrap3(high * 31L ^ low ^ owner.getName().hashCode());
   }

   public static Bootstrap3 of(long high, long low, Class<?> owner) {
      return new Bootstrap3(high * 31L ^ low ^ owner.getName().hashCode());
   }

   public static Bootstrap3 bootstrap(long high, long low, Class<?> owner) {
      return new Bootstrap3(high * 31L ^ low ^ owner.getName().hashCode());
   }

   public static Bootstrap3 open(long high, long low, Class<?> owner) {
      return new Bootstrap3(high * 31L ^ low ^ owner.getName().hashCode());
   }

   public static Bootstrap3 keysFor(long high, long low, Class<?> owner) {
      return new Bootstrap3(high * 31L ^ low ^ owner.getName().hashCode());
   }

   public static Bootstrap3 qkey(long high, long low, Class<?> owner) {
      return new Bootstrap3(high * 31L ^ low ^ owner.getName().hashCode());
   }

   public static Bootstrap3 deriveSeed(long high, long low, Class<?> owner) {
      return new Bootstrap3(high * 31L ^ low ^ owner.getName().hashCode());
   }

   public static Bootstrap3 mixSeed(long high, long low, Class<?> owner) {
      return new Bootstrap3(high * 31L ^ low ^ owner.getName().hashCode());
   }

   public static Bootstrap3 load(long high, long low, Class<?> owner) {
      return new Bootstrap3(high * 31L ^ low ^ owner.getName().hashCode());
   }

   public static Bootstrap3 keySource(long high, long low, Class<?> owner) {
      return new Bootstrap3(high * 31L ^ low ^ owner.getName().hashCode());
   }

   public static Bootstrap3 getBootstrapKey(long high, long low, Class<?> owner) {
      return new Bootstrap3(high * 31L ^ low ^ owner.getName().hashCode());
   }

   public static Bootstrap3 generate(long high, long low, Class<?> owner) {
      return new Bootstrap3(high * 31L ^ low ^ owner.getName().hashCode());
   }

   public static Bootstrap3 forKeys(long high, long low, Class<?> owner) {
      return new Bootstrap3(high * 31L ^ low ^ owner.getName().hashCode());
   }

   public static Bootstrap3 createMixer(long high, long low, Class<?> owner) {
      return new Bootstrap3(high * 31L ^ low ^ owner.getName().hashCode());
   }

   public static Bootstrap3 bootstrapConstant(long high, long low, Class<?> owner) {
      return new Bootstrap3(high * 31L ^ low ^ owner.getName().hashCode());
   }

   /**
    * Same result as create; the instance method of the same name below is a different overload
    * taking one long.
    */
   public static Bootstrap3 a(long high, long low, Class<?> owner) {
      return create(high, low, owner);
   }

   /**
    * XOR is its own inverse: feeding the result back with the same instance returns the salt. A
    * salt of zero returns the seed itself.
    */
   public long a(long salt) {
      return this.seed ^ salt;
   }

   public static Bootstrap3 key(long high, long low, Class<?> owner) {
      return create(high, low, owner);
   }

   public long key(long salt) {
      return this.seed ^ salt;
   }

   public static Bootstrap3 resolve(long high, long low, Class<?> owner) {
      return create(high, low, owner);
   }

   public long resolve(long salt) {
      return this.seed ^ salt;
   }

   public static Bootstrap3 lookup(long high, long low, Class<?> owner) {
      return create(high, low, owner);
   }

   public long lookup(long salt) {
      return this.seed ^ salt;
   }

   public long scale(long salt) {
      return this.seed ^ salt;
   }

   public long derive(long salt) {
      return this.seed ^ salt;
   }

   public long deriveKey(long salt) {
      return this.seed ^ salt;
   }

   public long mix(long salt) {
      return this.seed ^ salt;
   }

   public long keyFor(long salt) {
      return this.seed ^ salt;
   }

   public long get(long salt) {
      return this.seed ^ salt;
   }

   public long decrypt(long salt) {
      return this.seed ^ salt;
   }

   public long mixSalt(long salt) {
      return this.seed ^ salt;
   }

   public long value(long salt) {
      return this.seed ^ salt;
   }

   public long unmask(long salt) {
      return this.seed ^ salt;
   }

   public long lookupKey(long salt) {
      return this.seed ^ salt;
   }

   public long keyAt(long salt) {
      return this.seed ^ salt;
   }

   public long getSeed(long salt) {
      return this.seed ^ salt;
   }

   public long getKey(long salt) {
      return this.seed ^ salt;
   }

   public long decode(long salt) {
      return this.seed ^ salt;
   }

   public long build(long salt) {
      return this.seed ^ salt;
   }

   public long next(long salt) {
      return this.seed ^ salt;
   }

   public static Bootstrap3 seed(long high, long low, Class<?> owner) {
      return create(high, low, owner);
   }

   public long seed(long salt) {
      return this.seed ^ salt;
   }

   public long longKey(long salt) {
      return this.seed ^ salt;
   }

   /**
    * Like every other instance method here, this repeats seed ^ salt, so all of them are
    * interchangeable for the same instance and salt.
    */
   public long scrambleSeed(long salt) {
      return this.seed ^ salt;
   }
}
