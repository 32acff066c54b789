// PLACEHOLDER-NET
package app.strings;

public class Walker2 {
}
