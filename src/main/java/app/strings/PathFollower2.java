/*
 * Steers a mob toward an entry of the nearest cluster that it has not recently reached. findTarget
 * picks the lowest-scoring unvisited entry and builds a path to it. If that path fails, it paths
 * to a point near the entry instead. start hands the stored path to the navigator. canContinue
 * keeps the goal running while the path is unfinished and the mob is still far away. clearTarget
 * records the entry in a short history, which findTarget trims and consults, so findTarget must
 * run before the other three methods.
 */
package app.strings;

import com.google.common.collect.Lists;

import java.lang.invoke.MethodHandles;
import java.util.Iterator;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class PathFollower2 extends Goal2 {
   private static final String errorMessage;
   /**
    * Speed passed to the navigator together with the path in start.
    */
   private double speed;
   private Mob navigator;
   /**
    * When true, findTarget refuses to pick a target while the world reports daytime.
    */
   private boolean allowFallback;
   /**
    * Entries already reached, compared by origin; trimVisited removes one entry per findTarget
    * call, keeping the list near 15 entries.
    */
   private List visitedNodes = Lists.newArrayList();
   private Walker targetNode;
   private Path path;
   private static final long decryptKey = Bootstrap3.create(0x7b74d2c09b9b49c1L, 0x21ef94a0d7e35e63L, MethodHandles.lookup().lookupClass()).derive(0xd854c79c67L);
   public static boolean assertionsDisabled;

   // Decrypts the message thrown when the mob's navigator is not a NavigatorHolder.
   static {
      try {
         long key = decryptKey ^ 0x4315e2956d10L;
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)(key >>> 56);
         for (int index = 1; index < 8; index++) {
            // Moves byte number index of the long into the top position and keeps it, so keyBytes
            // holds the key in big-endian order; for index 1, shifting left 8 then right 56 yields
            // the second-highest byte.
            keyBytes[index] = (byte)(key << index * 8 >>> 56);
         }

         cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         errorMessage = decodeChars(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   public PathFollower2(Mob mob, double navSpeed, boolean fallback) {
      this.navigator = mob;
      this.speed = navSpeed;
      this.allowFallback = fallback;
      this.setPriority(1);
      // Checked here because findTarget casts the navigator to NavigatorHolder without checking.
      if (!(mob.getNavigator() instanceof NavigatorHolder)) {
         throw new IllegalArgumentException(errorMessage);
      }
   }

   @Override
   public boolean findTarget() {
      this.trimVisited();
      if (this.allowFallback) {
         if (assertionsDisabled) {
            throw null;
         }

         if (this.navigator.world.isDaytime()) {
            if (assertionsDisabled) {
               throw null;
            }

            return false;
         }
      }

      World world = this.navigator.world;
      Cluster cluster = world.getClusters().findNearest(new BlockPos(this.navigator), 0);
      if (cluster == null) {
         if (assertionsDisabled) {
            throw null;
         }

         return false;
      }

      this.targetNode = this.selectBestNode(cluster);
      if (this.targetNode == null) {
         if (assertionsDisabled) {
            throw null;
         }

         return false;
      }

      NavigatorHolder holder = (NavigatorHolder)this.navigator.getNavigator();
      // Door opening is switched off only while paths are computed, and the mob's own setting is
      // put back afterwards.
      boolean previousSetting = holder.getCanOpenDoors();
      holder.setCanOpenDoors(false);
      this.path = holder.pathToBox(this.targetNode.getOrigin());
      holder.setCanOpenDoors(previousSetting);
      if (this.path != null) {
         if (assertionsDisabled) {
            throw null;
         }

         return true;
      }

      // Second try: a point near the target found by PathFinder, which gives up with null.
      Vector3 point = PathFinder.findPointNear(this.navigator, 10, 7, new Vector3(this.targetNode.getOrigin().getX(), this.targetNode.getOrigin().getY(), this.targetNode.getOrigin().getZ()));
      if (point == null) {
         if (assertionsDisabled) {
            throw null;
         }

         return false;
      }

      holder.setCanOpenDoors(false);
      this.path = this.navigator.getNavigator().pathToBox(new BlockPos(point.x, point.y, point.z));
      holder.setCanOpenDoors(previousSetting);

      if (this.path != null) {
         if (assertionsDisabled) {
            throw null;
         }

         return true;
      }

      return false;
   }

   /**
    * Returns null when the cluster has no entries or every entry is already visited.
    */
   private Walker selectBestNode(Cluster cluster) {
      Walker best = null;
      int bestScore = Integer.MAX_VALUE;

      for (Walker entry : (List<Walker>)cluster.getEntries()) {
         int score = entry.evaluateAt(MathUtil.floor(this.navigator.posX), MathUtil.floor(this.navigator.posY), MathUtil.floor(this.navigator.posZ));
         // Strict less-than keeps the earlier entry on ties, and an entry scoring
         // Integer.MAX_VALUE is never chosen.
         if (score < bestScore && !this.isVisited(entry)) {
            if (assertionsDisabled) {
               throw null;
            }

            best = entry;
            bestScore = score;
         }

         if (assertionsDisabled) {
            throw null;
         }
      }

      return best;
   }

   private boolean isVisited(Walker node) {
      Iterator iterator = this.visitedNodes.iterator();

      Walker visited;
      do {
         if (!iterator.hasNext()) {
            return false;
         }

         visited = (Walker)iterator.next();
      } while(!node.getOrigin().equals(visited.getOrigin()));

      return true;
   }

   private void trimVisited() {
      if (this.visitedNodes.size() <= 15) {
         return;
      }

      // Drops the oldest entry only; with 16 stored, one call leaves 15.
      this.visitedNodes.remove(0);
      if (assertionsDisabled) {
         throw null;
      }
   }

   @Override
   public boolean canContinue() {
      if (this.navigator.getNavigator().isPathDone()) {
         return false;
      }

      // For a range of 16, the limit is 20, so the goal continues while the squared distance
      // exceeds 400.
      float range = this.navigator.getRange() + 4.0F;
      if (this.navigator.distanceSquaredTo(this.targetNode.getOrigin()) > range * range) {
         if (assertionsDisabled) {
            throw null;
         }

         return true;
      }

      return false;
   }

   @Override
   public void start() {
      this.navigator.getNavigator().setPath(this.path, this.speed);
   }

   @Override
   public void clearTarget() {
      if (!this.navigator.getNavigator().isPathDone()) {
         // 16.0 is 4 squared, so the target counts as reached within 4 blocks even if the path is
         // unfinished.
         if (!(this.navigator.distanceSquaredTo(this.targetNode.getOrigin()) < 16.0D)) {
            return;
         }

         if (assertionsDisabled) {
            throw null;
         }
      }

      this.visitedNodes.add(this.targetNode);
      if (assertionsDisabled) {
         throw null;
      }
   }

   // Turns decrypted bytes into characters using one, two or three byte sequences.
   private static String decodeChars(byte[] bytes) {
      int count = 0;
      int length = bytes.length;
      char[] chars = new char[length];
      int index = 0;
      while (index < length) {
         int value = 0xFF & bytes[index];
         if (value < 192) {
            chars[count++] = (char)value;
         } else if (value < 224) {
            // Two-byte form: for 0xC3 0xA9 this gives (0x03 << 6) | 0x29 = 0xE9.
            char high = (char)((char)(value & 0x1F) << 6);
            index++;
            chars[count++] = (char)(high | (char)(bytes[index] & 0x3F));
         } else if (index < length - 2) {
            char high = (char)((char)(value & 0x0F) << 12);
            index++;
            char middle = (char)(high | (char)(bytes[index] & 0x3F) << 6);
            index++;
            chars[count++] = (char)(middle | (char)(bytes[index] & 0x3F));
         }

         index++;
      }

      // count can be smaller than the array length because multi-byte sequences produce one char,
      // so only the filled part is used.
      return new String(chars, 0, count);
   }

   /**
    * The unchecked cast lets any Throwable, checked or not, escape unwrapped, and the return type
    * lets callers write throw rethrow(...).
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }
}
