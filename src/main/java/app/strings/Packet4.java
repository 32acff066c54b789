// PLACEHOLDER-NET
package app.strings;

public class Packet4 {
}
