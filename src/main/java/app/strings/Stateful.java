/*
 * A describable item container that carries a SecretText state and a readiness flag.
 */
package app.strings;

public interface Stateful extends Describable, ItemContainer {
   boolean stateAssertionsDisabled = false;

   void setState(SecretText state);

   boolean isReady();

   SecretText getState();
}
