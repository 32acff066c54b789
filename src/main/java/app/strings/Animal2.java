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

import com.google.common.base.Predicate;

public abstract class Animal2
extends Mob
implements Bossable {
   protected final Goal2 attackGoal = new GoalMeleeAttack(this, new Predicate() {

      public boolean matches(Entity2 entity) {
         return entity instanceof AttackingCreature && ((AttackingCreature)entity).getStateValue() > 0;
      }

      @Override
      public boolean apply(Object object) {
         return this.matches((Entity2)object);
      }
   }
   , 4.0f, 1.0, 2.0);
   private static final String[] encryptedStrings;
   private static final Map threadCache;
   private static final long seed = Bootstrap3.forClass(0xe23458c948204e2aL ^ 0x92029e12639a7321L, 0x9d4cd3f22b3ba513L ^ 0x236a37fa4d21cb5cL, MethodHandles.lookup().lookupClass()).deriveKey(0x2896406ab861a59L ^ 0x289963b43cf5816L);
   private static final String[] decryptedStrings;
   public static boolean assertionsDisabled;

   @Override
   public void onUpdate() {
      super.onUpdate();
      if (this.world.isRemote) {
         return;
      }
      if (this.world.getDifficulty() != Difficulty.PEACEFUL) {
         return;
      }
      if (assertionsDisabled) {
         throw null;
      }
      this.setDead();
      if (assertionsDisabled) {
         throw null;
      }
   }

   protected String getSwimSound() {
      return callSite0(-1969877059 ^ -1969850706, 0x1ab1628d587f6ea5L ^ 0x367a77b98437125aL ^ (seed ^ (0x8a9faff9856ceb85L ^ 0x8a9fbacc5c14ca1eL)));
   }

   @Override
   protected String getHurtSound() {
      return callSite1(-1589243974 ^ -1589221414, 0x99e8805a4b42ca41L ^ 0xb1572a7f0fbe5061L ^ (seed ^ (0xac0528b454794c38L ^ 0xac0532fe428c1a0dL)));
   }

   @Override
   protected String getDeathSound() {
      return callSite2(1685919957 ^ 1685929267, 0xbcded549bb840b40L ^ 0xde7048bb2e8e1a23L ^ (seed ^ (0x3293fb17fcf03684L ^ 0x32938cf9724ba675L)));
   }

   @Override
   public boolean attackEntityAsMob(Entity2 target) {
      float damage = (float)this.getAttribute(Attributes3.ATTACK_DAMAGE).getValue();
      int knockback = 0;
      if (target instanceof Creature) {
         if (assertionsDisabled) {
            throw null;
         }
         damage += EnchantmentHelper.getDamageBonus(this.getHeldItem(), ((Creature)target).getMobType());
         knockback += EnchantmentHelper.getKnockbackBonus(this);
      }
      boolean hit = target.attackEntityFrom(ExprNode.mob(this), damage);
      if (hit) {
         int fire;
         if (assertionsDisabled) {
            throw null;
         }
         if (knockback > 0) {
            target.addVelocity((double)(-MathHelper.sin((float)(this.yaw * (float)Math.PI / 180.0f)) * (float)knockback * 0.5f), 0.1, (double)(MathHelper.cos((float)(this.yaw * (float)Math.PI / 180.0f)) * (float)knockback * 0.5f));
            this.motionX *= 0.6;
            this.motionZ *= 0.6;
            if (assertionsDisabled) {
               throw null;
            }
         }
         if ((fire = EnchantmentHelper.getFireBonus(this)) > 0) {
            target.setFire(fire * 4);
            if (assertionsDisabled) {
               throw null;
            }
         }
         this.applyEnchantments(this, target);
      }
      return hit;
   }

   @Override
   public float getCost(BlockPos bw) {
      return 0.5f - this.world.getBrightness(bw);
   }

   @Override
   public boolean getCanSpawnHere() {
      if (this.world.getDifficulty() == Difficulty.PEACEFUL || !this.canSpawnHere()) {
         return false;
      }
      if (assertionsDisabled) {
         throw null;
      }
      return super.getCanSpawnHere();
   }

   @Override
   public boolean attackEntityFrom(ExprNode source, float amount) {
      if (this.isInvulnerableTo(source)) {
         return false;
      }
      if (super.attackEntityFrom(source, amount)) {
         Entity2 attacker = source.getEntity();
         if (this.riddenByEntity == attacker || this.ridingEntity == attacker) {
            return true;
         }
         if (assertionsDisabled) {
            throw null;
         }
         return true;
      }
      return false;
   }

   protected boolean canSpawnHere() {
      BlockPos bW = new BlockPos(this.posX, this.getBoundingBox().minY, this.posZ);
      if (this.world.getHeight(Heightmap.SIGNAL, bW) > this.rand.nextInt(32)) {
         return false;
      }
      int light = this.world.getLightLevel(bW);
      if (this.world.isThundering()) {
         int darkness = this.world.getSkyDarkness();
         this.world.setSkyDarkness(10);
         light = this.world.getLightLevel(bW);
         this.world.setSkyDarkness(darkness);
      }
      if (light <= this.rand.nextInt(8)) {
         if (assertionsDisabled) {
            throw null;
         }
         return true;
      }
      return false;
   }

   @Override
   public boolean isHostile() {
      return true;
   }

   @Override
   protected void initAttributes() {
      super.initAttributes();
      this.getAttributeMap().registerAttribute(Attributes3.ATTACK_DAMAGE);
   }

   @Override
   public void onLivingUpdate() {
      float brightness = this.getBrightness(1.0f);
      if (brightness > 0.5f) {
         this.entityAge += 2;
         if (assertionsDisabled) {
            throw null;
         }
      }
      super.onLivingUpdate();
   }

   protected String getFallSound(int distance) {
      long key = seed ^ (0xceb2f228088f41bL ^ 0xceb0fbc65c90373L);
      if (distance > 4) {
         String sound = callSite3(2025197726 ^ 2025226036, 0x30a14cd2d3d5ba82L ^ 0x3dafda44559f0631L ^ key);
         if (assertionsDisabled) {
            throw null;
         }
         return sound;
      }
      return callSite4(1999335622 ^ 1999336439, 0x90b70578e9f6580L ^ 0x29b434c3634835a9L ^ key);
   }

   protected String getSplashSound() {
      return callSite5(-1347999457 ^ -1347996386, 0x31bc0650bbf5d1efL ^ 0x19ab604975b781baL ^ (seed ^ (0x23c11748f8f0c5e0L ^ 0x23c122706410adc2L)));
   }

   public Animal2(World world) {
      super(world);
      this.experienceValue = 5;
   }

   // decodes the modified UTF-8 style bytes produced by the string cipher
   private static String bytesToString(byte[] bytes) {
      int count = 0;
      int length = bytes.length;
      char[] chars = new char[length];
      int position = 0;
      while (position < length) {
         char ch;
         int value = 0xFF & bytes[position];
         if (value < 192) {
            chars[count++] = (char)value;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (value < 224) {
            ch = (char)((char)(value & 0x1F) << 6);
            chars[count++] = (char)(ch |= (char)(bytes[++position] & 0x3F));
            if (assertionsDisabled) {
               throw null;
            }
         } else if (position < length - 2) {
            ch = (char)((char)(value & 0xF) << 12);
            ch = (char)(ch |= (char)((bytes[++position] & 0x3F) << 6));
            chars[count++] = (char)(ch |= (char)(bytes[++position] & 0x3F));
         }
         ++position;
         if (assertionsDisabled) {
            throw null;
         }
      }
      return new String(chars, 0, count);
   }

   private static String callSite0(int index, long key) {
      char cell = '\u0000';
      CallSiteLinkage callSiteLinkage = (CallSiteLinkage)CallSiteLinkage.cells.get(cell);
      if (callSiteLinkage == null) {
         try {
            callSiteLinkage = CallSiteLinkage.keep(cell, CallSiteLinkage.site(Animal2.bootstrapHandle(), MethodHandles.lookup(), "", Animal2.decryptType()), null);
         }
         catch (LinkageError linkageError) {
            callSiteLinkage = CallSiteLinkage.keep(cell, null, linkageError);
         }
      }
      try {
         return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(index, key);
      }
      catch (Throwable throwable) {
         throw CallSiteLinkage.pass(throwable);
      }
   }

   private static MethodHandle bootstrapHandle() {
      char cell = '\u0001';
      CallSiteLinkage callSiteLinkage = (CallSiteLinkage)CallSiteLinkage.cells.get(cell);
      if (callSiteLinkage == null) {
         try {
            callSiteLinkage = CallSiteLinkage.keep(cell, MethodHandles.lookup().findStatic(Animal2.class, "", Animal2.callSiteType()), null);
         }
         catch (ReflectiveOperationException reflectiveOperationException) {
            callSiteLinkage = CallSiteLinkage.keep(cell, null, CallSiteLinkage.failure(reflectiveOperationException));
         }
         catch (LinkageError linkageError) {
            callSiteLinkage = CallSiteLinkage.keep(cell, null, linkageError);
         }
      }
      return (MethodHandle)callSiteLinkage.get();
   }

   private static MethodType callSiteType() {
      Class[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   private static MethodType decryptType() {
      Class[] parameters = new Class[]{Integer.TYPE, Long.TYPE};
      return MethodType.methodType(String.class, parameters);
   }

   private static String callSite1(int index, long key) {
      char cell = '\u0002';
      CallSiteLinkage callSiteLinkage = (CallSiteLinkage)CallSiteLinkage.cells.get(cell);
      if (callSiteLinkage == null) {
         try {
            callSiteLinkage = CallSiteLinkage.keep(cell, CallSiteLinkage.site(Animal2.bootstrapHandle(), MethodHandles.lookup(), "", Animal2.decryptType()), null);
         }
         catch (LinkageError linkageError) {
            callSiteLinkage = CallSiteLinkage.keep(cell, null, linkageError);
         }
      }
      try {
         return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(index, key);
      }
      catch (Throwable throwable) {
         throw CallSiteLinkage.pass(throwable);
      }
   }

   private static MethodHandle constantHandle() {
      char cell = '\u0003';
      CallSiteLinkage callSiteLinkage = (CallSiteLinkage)CallSiteLinkage.cells.get(cell);
      if (callSiteLinkage == null) {
         try {
            callSiteLinkage = CallSiteLinkage.keep(cell, MethodHandles.lookup().findStatic(Animal2.class, "", Animal2.constantType()), null);
         }
         catch (ReflectiveOperationException reflectiveOperationException) {
            callSiteLinkage = CallSiteLinkage.keep(cell, null, CallSiteLinkage.failure(reflectiveOperationException));
         }
         catch (LinkageError linkageError) {
            callSiteLinkage = CallSiteLinkage.keep(cell, null, linkageError);
         }
      }
      return (MethodHandle)callSiteLinkage.get();
   }

   private static MethodType constantType() {
      Class[] parameters = new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   private static String callSite2(int index, long key) {
      char cell = '\u0004';
      CallSiteLinkage callSiteLinkage = (CallSiteLinkage)CallSiteLinkage.cells.get(cell);
      if (callSiteLinkage == null) {
         try {
            callSiteLinkage = CallSiteLinkage.keep(cell, CallSiteLinkage.site(Animal2.bootstrapHandle(), MethodHandles.lookup(), "", Animal2.decryptType()), null);
         }
         catch (LinkageError linkageError) {
            callSiteLinkage = CallSiteLinkage.keep(cell, null, linkageError);
         }
      }
      try {
         return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(index, key);
      }
      catch (Throwable throwable) {
         throw CallSiteLinkage.pass(throwable);
      }
   }

   private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
      throw (T)throwable;
   }

   // decrypts the string table with a DES key derived from the seed
   static {
      try {
         threadCache = new HashMap(13);
         long key = seed ^ (0x6ea9ca757329e8aL ^ 0x6eabca0007685f6L);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int cipherMode = 2;
         SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)(key >>> 56);
         int i = 1;
         while (i < 8) {
            keyBytes[i] = (byte)(key << i * 8 >>> 56);
            ++i;
            if (assertionsDisabled) {
               throw null;
            }
         }
         DESKeySpec dESKeySpec = new DESKeySpec(keyBytes);
         SecretKey secretKey = secretKeyFactory.generateSecret(dESKeySpec);
         IvParameterSpec ivParameterSpec = new IvParameterSpec(new byte[8]);
         cipher.init(cipherMode, secretKey, ivParameterSpec);
         String[] strings = new String[6];
         int count = 0;
         String data = "";
         int length = data.length();
         int chunk = 40;
         int position = -1;
         chunks: while (true) {
            String piece = data.substring(++position, position + chunk);
            int stage = -1;
            if (assertionsDisabled) {
               throw null;
            }
            do {
               String value = Animal2.bytesToString(cipher.doFinal(piece.getBytes("ISO-8859-1"))).intern();
               switch (stage) {
                  case 0: {
                     strings[count++] = value;
                     if ((position += chunk) < length) {
                        chunk = data.charAt(position);
                        if (assertionsDisabled) {
                           throw null;
                        }
                        break;
                     }
                     break chunks;
                  }
                  default: {
                     strings[count++] = value;
                     if ((position += chunk) < length) {
                        chunk = data.charAt(position);
                        if (assertionsDisabled) {
                           throw null;
                        }
                        continue chunks;
                     }
                     data = "";
                     length = data.length();
                     chunk = 56;
                     position = -1;
                  }
               }
               piece = data.substring(++position, position + chunk);
               stage = 0;
            } while (!assertionsDisabled);
            throw null;
         }
         encryptedStrings = strings;
         decryptedStrings = new String[6];
         if (assertionsDisabled) {
            throw null;
         }
      }
      catch (Throwable throwable) {
         throw Animal2.rethrow(throwable);
      }
   }

   private static String callSite3(int index, long key) {
      char cell = '\u0005';
      CallSiteLinkage callSiteLinkage = (CallSiteLinkage)CallSiteLinkage.cells.get(cell);
      if (callSiteLinkage == null) {
         try {
            callSiteLinkage = CallSiteLinkage.keep(cell, CallSiteLinkage.site(Animal2.bootstrapHandle(), MethodHandles.lookup(), "", Animal2.decryptType()), null);
         }
         catch (LinkageError linkageError) {
            callSiteLinkage = CallSiteLinkage.keep(cell, null, linkageError);
         }
      }
      try {
         return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(index, key);
      }
      catch (Throwable throwable) {
         throw CallSiteLinkage.pass(throwable);
      }
   }

   private static String decryptString(int index, long key) {
      try {
         int slot = index ^ (int)(key & 0x7FFFL) ^ 14230;
         if (Animal2.decryptedStrings[slot] == null) {
            Object[] cached;
            block0: {
               try {
                  Long threadId = Thread.currentThread().getId();
                  cached = (Object[])threadCache.get(threadId);
                  if (cached != null) break block0;
                  cached = new Object[3];
                  cached[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  cached[1] = SecretKeyFactory.getInstance("DES");
                  cached[2] = new IvParameterSpec(new byte[8]);
                  threadCache.put(threadId, cached);
               }
               catch (Exception exception) {
                  throw new RuntimeException("", exception);
               }
               if (assertionsDisabled) {
                  throw null;
               }
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(key >>> 56);
            int i = 1;
            while (i < 8) {
               keyBytes[i] = (byte)(key << i * 8 >>> 56);
               ++i;
               if (assertionsDisabled) {
                  throw null;
               }
            }
            DESKeySpec dESKeySpec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory)cached[1]).generateSecret(dESKeySpec);
            ((Cipher)cached[0]).init(2, secretKey, (IvParameterSpec)cached[2]);
            byte[] encrypted = Animal2.encryptedStrings[slot].getBytes("ISO-8859-1");
            Animal2.decryptedStrings[slot] = Animal2.bytesToString(((Cipher)cached[0]).doFinal(encrypted));
         }
         return Animal2.decryptedStrings[slot];
      }
      catch (Throwable throwable) {
         throw Animal2.rethrow(throwable);
      }
   }

   private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite mutableCallSite, String name, Object[] arguments) {
      int index = (Integer)arguments[0];
      long key = (Long)arguments[1];
      String value = Animal2.decryptString(index, key);
      MethodHandle methodHandle = MethodHandles.constant(String.class, value);
      Class[] parameters = new Class[]{Integer.TYPE, Long.TYPE};
      mutableCallSite.setTarget(MethodHandles.dropArguments(methodHandle, 0, parameters));
      return value;
   }

   private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite mutableCallSite = new MutableCallSite(type);
      try {
         MethodHandle methodHandle = Animal2.constantHandle().asCollector(Object[].class, type.parameterCount());
         Object[] arguments = new Object[3];
         arguments[0] = lookup;
         arguments[1] = mutableCallSite;
         arguments[2] = name;
         mutableCallSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(methodHandle, 0, arguments), type));
      }
      catch (Exception exception) {
         throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("").append(type.toString()).toString(), exception);
      }
      if (assertionsDisabled) {
         throw null;
      }
      return mutableCallSite;
   }

   private static String callSite4(int index, long key) {
      char cell = '\u0006';
      CallSiteLinkage callSiteLinkage = (CallSiteLinkage)CallSiteLinkage.cells.get(cell);
      if (callSiteLinkage == null) {
         try {
            callSiteLinkage = CallSiteLinkage.keep(cell, CallSiteLinkage.site(Animal2.bootstrapHandle(), MethodHandles.lookup(), "", Animal2.decryptType()), null);
         }
         catch (LinkageError linkageError) {
            callSiteLinkage = CallSiteLinkage.keep(cell, null, linkageError);
         }
      }
      try {
         return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(index, key);
      }
      catch (Throwable throwable) {
         throw CallSiteLinkage.pass(throwable);
      }
   }

   private static String callSite5(int index, long key) {
      char cell = '\u0007';
      CallSiteLinkage callSiteLinkage = (CallSiteLinkage)CallSiteLinkage.cells.get(cell);
      if (callSiteLinkage == null) {
         try {
            callSiteLinkage = CallSiteLinkage.keep(cell, CallSiteLinkage.site(Animal2.bootstrapHandle(), MethodHandles.lookup(), "", Animal2.decryptType()), null);
         }
         catch (LinkageError linkageError) {
            callSiteLinkage = CallSiteLinkage.keep(cell, null, linkageError);
         }
      }
      try {
         return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(index, key);
      }
      catch (Throwable throwable) {
         throw CallSiteLinkage.pass(throwable);
      }
   }

   private static final class CallSiteLinkage {
      static final AtomicReferenceArray cells = new AtomicReferenceArray(8);
      final Object value;
      final LinkageError error;

      CallSiteLinkage(Object object, LinkageError linkageError) {
         this.value = object;
         this.error = linkageError;
      }

      static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
         return (CallSiteLinkage)cells.get(cell);
      }

      Object get() {
         if (this.error != null) {
            throw this.error;
         }
         return this.value;
      }

      static Object site(MethodHandle bootstrap, Object ... arguments) {
         try {
            Object object = bootstrap.invokeWithArguments(arguments);
            if (!(object instanceof CallSite)) {
               throw new ClassCastException();
            }
            if (!((CallSite)object).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            }
            return object;
         }
         catch (Error error) {
            throw error;
         }
         catch (Throwable throwable) {
            throw new BootstrapMethodError(throwable);
         }
      }

      static Object constant(MethodHandle bootstrap, Object ... arguments) {
         try {
            if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            }
            Object object = bootstrap.invokeWithArguments(arguments);
            return MethodHandles.identity((Class)arguments[2]).invoke(object);
         }
         catch (Error error) {
            throw error;
         }
         catch (Throwable throwable) {
            throw new BootstrapMethodError(throwable);
         }
      }

      static LinkageError failure(ReflectiveOperationException reflective) {
         LinkageError linkageError;
         if (reflective.getCause() instanceof LinkageError) {
            return (LinkageError)reflective.getCause();
         }
         linkageError = new IncompatibleClassChangeError(reflective.getMessage());
         if (reflective instanceof IllegalAccessException) {
            linkageError = new IllegalAccessError(reflective.getMessage());
         }
         if (reflective instanceof NoSuchMethodException) {
            linkageError = new NoSuchMethodError(reflective.getMessage());
         }
         if (reflective instanceof NoSuchFieldException) {
            linkageError = new NoSuchFieldError(reflective.getMessage());
         }
         linkageError.initCause(reflective.getCause() == null ? reflective : reflective.getCause());
         return linkageError;
      }

      static RuntimeException pass(Throwable thrown) {
         throw Animal2.rethrow(thrown);
      }
   }
}
