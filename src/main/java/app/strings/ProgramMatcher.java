/*
 * Picks a shader program whose stored key values agree with a set of named options: findProgram
 * scans programs in order, and matches compares each program key against the option of that name
 * found by findUniform.
 */
package app.strings;

public class ProgramMatcher {

   /**
    * Returns the first match in array order, or null when the array is null or nothing matches.
    */
   public static ShaderProgram findProgram(ShaderProgram[] programs, CipherString[] options, boolean useValue) {
      if (programs == null) {
         return null;
      }
      for (int i = 0; i < programs.length; ++i) {
         ShaderProgram shaderProgram = programs[i];
         if (ProgramMatcher.matches(shaderProgram, options, useValue)) {
            return shaderProgram;
         }
      }
      return null;
   }

   /**
    * Keys without a matching option are skipped; any differing value makes the program not match.
    */
   public static boolean matches(ShaderProgram shaderProgram, CipherString[] options, boolean useValue) {
      if (shaderProgram == null) {
         return false;
      }
      if (options == null) {
         return false;
      }
      String[] keys = shaderProgram.keys();
      for (int i = 0; i < keys.length; ++i) {
         String key = keys[i];
         CipherString option = ProgramMatcher.findUniform(key, options);
         if (option == null) continue;
         // useValue selects which of the option's two strings is compared, getValue or getCurrent.
         String optionValue = useValue ? option.getValue() : option.getCurrent();
         String programValue = shaderProgram.getValue(key);
         if (!Config.equal((Object)optionValue, (Object)programValue)) {
            return false;
         }
      }
      // A program with no keys, or with no keys shared with the options, matches.
      return true;
   }

   public static CipherString findUniform(String name, CipherString[] options) {
      if (options == null) {
         return null;
      }
      // Elements must be non-null, since getName is called on each.
      for (int i = 0; i < options.length; ++i) {
         CipherString option = options[i];
         if (option.getName().equals(name)) {
            return option;
         }
      }
      return null;
   }
}
