package app.strings;

/**
 * The kind of operating system that StringCipher.detectOs finds in the os.name property: which of
 * its name patterns matched first, or none.
 */
public enum OperatingSystemType {
   FIRST_MATCH,
   SECOND_MATCH,
   THIRD_MATCH,
   FOURTH_MATCH,
   NO_MATCH
}
