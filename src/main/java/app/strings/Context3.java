// PLACEHOLDER-NET
package app.strings;

public class Context3 {
}
