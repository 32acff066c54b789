/*
 * Defines an attribute's name, default, parent link and value sanitizing.
 */
package app.strings;

public interface IAttribute
{

    String getName();

    double getDefaultValue();

    boolean isTracked();

    IAttribute getParent();

    double sanitizeValue( double value );
}
