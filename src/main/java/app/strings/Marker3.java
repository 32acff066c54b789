// PLACEHOLDER-NET
package app.strings;

public class Marker3 {
}
