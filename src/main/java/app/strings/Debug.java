/*
 * Routes warnings through one shared log4j logger and turns argument arrays into readable text for
 * those messages.
 */
package app.strings;

import java.util.Arrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Small helpers for reporting a failed reflective lookup.
 */
public final class Debug {
   private static final Logger logger = LogManager.getLogger();

   private Debug() {
   }

   public static void log(String message) {
      logger.warn(message);
   }

   public static String describe(Object[] values) {
      return Arrays.toString(values);
   }
}
