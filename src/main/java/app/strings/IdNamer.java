package app.strings;

public interface IdNamer
{
    public String nameOf(final int p0);
}
