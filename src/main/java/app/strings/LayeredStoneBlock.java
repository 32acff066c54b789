package app.strings;

/** The name some files give to {@link PlantBlock3}, the stone block and its kinds ({@link PlantBlock3.NameLookupA}). */
public class LayeredStoneBlock extends PlantBlock3 {
}
