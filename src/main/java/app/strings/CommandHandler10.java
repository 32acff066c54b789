// PLACEHOLDER-NET
package app.strings;

public class CommandHandler10 {
}
