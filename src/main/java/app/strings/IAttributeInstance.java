/*
 * Holds one attribute's base value and its modifiers, grouped by operation number and looked up by
 * UUID, and gives the value that results from them.
 */
package app.strings;

import java.util.Collection;
import java.util.UUID;

public interface IAttributeInstance
{

    IAttribute getAttribute();

    double getBaseValue();

    void setBaseValue( double value );

    Collection getModifiersByOperation( int operation );

    Collection getAllModifiers();

    Profile2 getModifier( UUID uuid );

    boolean hasModifier( Profile2 modifier );

    void addModifier( Profile2 modifier );

    void removeModifier( Profile2 modifier );

    void removeAllModifiers();

    double getValue();
}
