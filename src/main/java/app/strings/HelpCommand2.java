// PLACEHOLDER-NET
package app.strings;

public class HelpCommand2 {
}
