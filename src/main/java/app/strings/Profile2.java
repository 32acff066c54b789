package app.strings;

import java.util.UUID;

/** The attribute modifier under the name that some files use; {@link AttributeModifier} holds its members. */
public class Profile2 extends AttributeModifier {
    public Profile2(UUID id, String name, double amount, int operation) {
        super(id, name, amount, operation);
    }
}
