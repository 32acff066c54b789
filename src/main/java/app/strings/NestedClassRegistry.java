package app.strings;

/**
 * Registers the pieces of the sea structure (the MazeBuilder family) with TypeRegistry, so that a
 * saved structure finds their classes again. Each is saved under its class name.
 */
public class NestedClassRegistry {

    public static void registerNestedClasses() {
        Class[] pieces = {MazeGenerator2.class, StructureGenerator3.class, GeneMutation.class, RandomFeature.class,
                BlockLayoutFeature.class, GenomeMutator.class, PatternStep.class, CheckRule.class, GeneMutation2.class,
                CornerOutcome.class, DoubleSideOutcome.class};
        for (Class piece : pieces) {
            TypeRegistry.registerClass(piece, piece.getSimpleName());
        }
    }
}
