// PLACEHOLDER-NET
package app.strings;

public class ServerContext2 {
}
