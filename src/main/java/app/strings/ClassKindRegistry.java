/*
 * Keeps a lookup table from registered classes to a RegistryKind. The table is filled once, in the
 * static initializer, when the class is first initialized, and kindOf only reads it. Two classes
 * map to SPECIAL and every other entry maps to DEFAULT.
 */
package app.strings;

import com.google.common.collect.Maps;

import java.util.HashMap;

/**
 * Fixed table that maps registered classes to their kind.
 */
public class ClassKindRegistry {
  /**
   * Raw HashMap from Class to RegistryKind. Only the static block writes to it, so after class
   * initialization it is read but never changed.
   */
  private final static HashMap classKinds = Maps.newHashMap();
  static{
    // Each class appears once in this list. A second put for the same class would silently replace
    // the earlier kind.
    classKinds.put(StandardTypeOne.class, RegistryKind.DEFAULT);
    classKinds.put(StandardTypeTwo.class, RegistryKind.DEFAULT);
    classKinds.put(StandardTypeThree.class, RegistryKind.DEFAULT);
    classKinds.put(StandardTypeFour.class, RegistryKind.DEFAULT);
    classKinds.put(StandardTypeFive.class, RegistryKind.DEFAULT);
    classKinds.put(StandardTypeSix.class, RegistryKind.DEFAULT);
    classKinds.put(StandardTypeSeven.class, RegistryKind.DEFAULT);
    classKinds.put(StandardTypeEight.class, RegistryKind.DEFAULT);
    classKinds.put(StandardTypeNine.class, RegistryKind.DEFAULT);
    classKinds.put(StandardTypeTen.class, RegistryKind.DEFAULT);
    // One of only two entries whose kind is SPECIAL.
    classKinds.put(SpecialTypeOne.class, RegistryKind.SPECIAL);
    classKinds.put(StandardTypeEleven.class, RegistryKind.DEFAULT);
    classKinds.put(StandardTypeTwelve.class, RegistryKind.DEFAULT);
    classKinds.put(StandardTypeThirteen.class, RegistryKind.DEFAULT);
    classKinds.put(StandardTypeFourteen.class, RegistryKind.DEFAULT);
    classKinds.put(StandardTypeFifteen.class, RegistryKind.DEFAULT);
    classKinds.put(StandardTypeSixteen.class, RegistryKind.DEFAULT);
    classKinds.put(StandardTypeSeventeen.class, RegistryKind.DEFAULT);
    classKinds.put(StandardTypeEighteen.class, RegistryKind.DEFAULT);
    classKinds.put(StandardTypeNineteen.class, RegistryKind.DEFAULT);
    classKinds.put(StandardTypeTwenty.class, RegistryKind.DEFAULT);
    classKinds.put(StandardTypeTwentyOne.class, RegistryKind.DEFAULT);
    classKinds.put(StandardTypeTwentyTwo.class, RegistryKind.DEFAULT);
    classKinds.put(SpecialTypeTwo.class, RegistryKind.SPECIAL);
    classKinds.put(StandardTypeTwentyThree.class, RegistryKind.DEFAULT);
    classKinds.put(StandardTypeTwentyFour.class, RegistryKind.DEFAULT);
    classKinds.put(StandardTypeTwentyFive.class, RegistryKind.DEFAULT);
    classKinds.put(StandardTypeTwentySix.class, RegistryKind.DEFAULT);
    classKinds.put(StandardTypeTwentySeven.class, RegistryKind.DEFAULT);
    classKinds.put(StandardTypeTwentyEight.class, RegistryKind.DEFAULT);
    classKinds.put(StandardTypeTwentyNine.class, RegistryKind.DEFAULT);
    classKinds.put(StandardTypeThirty.class, RegistryKind.DEFAULT);
  }

  /**
   * Lookup uses exact Class equality, so a subclass of a registered class gets null, as does any
   * unregistered class. A null argument also returns null, because HashMap.get accepts a null key.
   */
  public static RegistryKind kindOf(Class clazz){
    return (RegistryKind)classKinds.get(clazz);
  }
 }
