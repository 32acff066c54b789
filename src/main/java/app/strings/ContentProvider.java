package app.strings;

/**
 * The resources that the loaded packs offer, under the name that the texture and font loaders use.
 */
public interface ContentProvider extends Application {
}
