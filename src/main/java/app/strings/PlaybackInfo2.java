// PLACEHOLDER-NET
package app.strings;

public class PlaybackInfo2 {
}
