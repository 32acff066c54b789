package app.strings;

/** A mob that can sit still, as tamed creatures do on command. */
public interface HideableMob {
   boolean isHidden();
}
