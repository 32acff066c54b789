// PLACEHOLDER-NET
package app.strings;

public class Channel2 {
}
