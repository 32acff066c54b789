package app.strings;

public class Items {
}
