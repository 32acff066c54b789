package app.strings;

public abstract class World {
}
