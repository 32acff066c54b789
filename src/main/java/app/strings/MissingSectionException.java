/*
 * Unchecked exception that carries the Profile in which a section lookup found no match.
 */
package app.strings;

public class MissingSectionException extends RuntimeException {

    final Profile profile;

    public MissingSectionException(Profile profile) {
        this.profile = profile;
    }
}
