package app.strings;

/**
 * Where an item is being shown, which picks the model's own display transform for that place.
 */
public class ItemTransforms {
    public enum DisplayTransform {
        NONE, THIRD_PERSON, FIRST_PERSON, HEAD, GUI;

        /** The model's transform for this place; a model without one uses the plain model. */
        public FieldValue of(FallbackSource transforms) {
            if (transforms == null) {
                return FieldValue.DEFAULT;
            }
            switch (this) {
                case THIRD_PERSON:
                    return transforms.first;
                case FIRST_PERSON:
                    return transforms.second;
                case HEAD:
                    return transforms.third;
                case GUI:
                    return transforms.fourth;
                default:
                    return FieldValue.DEFAULT;
            }
        }
    }
}
