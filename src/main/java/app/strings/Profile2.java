// PLACEHOLDER-NET
package app.strings;

public class Profile2 {
}
