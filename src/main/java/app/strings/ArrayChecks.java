/*
 * Membership checks over arrays, each treating a null array as a match, so a null array accepts
 * every input while an empty one accepts none. The first three compare elements with ==; the
 * Region variants ask each element about a key, a target or a point.
 */
package app.strings;

import app.strings.Context2.Option;

public class ArrayChecks {
   // A missing array counts as a match.
   public static boolean containsMarker(Marker marker, Marker[] markers) {
      if (markers == null) {
         return true;
      }

      for(int index = 0; index < markers.length; ++index) {
         // Compared by reference identity with ==, not equals; a null marker matches a null
         // element.
         if (markers[index] == marker) {
            return true;
         }
      }

      // An empty array also ends here, so it rejects every marker, unlike a null array.
      return false;
   }

   // A missing array counts as a match.
   public static boolean containsValue(int value, int[] values) {
      if (values == null) {
         return true;
      }

      for(int index = 0; index < values.length; ++index) {
         if (values[index] == value) {
            return true;
         }
      }

      return false;
   }

   // A missing array counts as a match.
   public static boolean containsOption(Option option, Option[] options) {
      if (options == null) {
         return true;
      }

      for(int index = 0; index < options.length; ++index) {
         if (options[index] == option) {
            return true;
         }
      }

      return false;
   }

   /**
    * True when any region's key equals id; elements must be non-null because each one is
    * dereferenced.
    */
   public static boolean anyHasId(int id, Region[] regions) {
      if (regions == null) {
         return true;
      } else {
         for(int index = 0; index < regions.length; ++index) {
            Region region = regions[index];
            if (region.getKey() == id) {
               return true;
            }
         }

         return false;
      }
   }

   /**
    * Region.matches decides each test, and the scan stops at the first region that accepts the
    * target.
    */
   public static boolean anyMatches(Target target, Region[] regions) {
      if (regions == null) {
         return true;
      } else {
         for(int index = 0; index < regions.length; ++index) {
            Region region = regions[index];
            if (region.matches(target)) {
               return true;
            }
         }

         return false;
      }
   }

   /**
    * True as soon as one region reports containing (x, y); later regions are not consulted.
    */
   public static boolean anyAccepts(int x, int y, Region[] regions) {
      if (regions == null) {
         return true;
      } else {
         for(int index = 0; index < regions.length; ++index) {
            Region region = regions[index];
            if (region.containsAt(x, y)) {
               return true;
            }
         }

         return false;
      }
   }
}
