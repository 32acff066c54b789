package app.strings;

/** Base of the small event objects that modules post and listen to; it carries nothing itself. */
public abstract class BaseObject {
}
