package app.strings;

/** Base of the plain value holders such as Dimension2; it adds nothing of its own. */
public class BaseValue {
}
