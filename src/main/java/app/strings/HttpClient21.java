// PLACEHOLDER-NET
package app.strings;

public class HttpClient21 {
}
