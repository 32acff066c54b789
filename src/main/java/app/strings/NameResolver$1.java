/*
 * Accepts NameResolver values whose getKind equals the NameKind given at construction. apply casts
 * its Object input and delegates to matches.
 */
package app.strings;

import com.google.common.base.Predicate;

import java.lang.invoke.MethodHandles;

final class NameResolver$1 implements Predicate {
   private static final long serialVersionUID = Bootstrap3.create(
                   0xbe5eddff69372fb9L ^ 0x5a0fe9e1ea16fef2L,
                   0x25e46dc1f890f89cL ^ 0x15924e7e155de0d7L,
                   MethodHandles.lookup().lookupClass()).scale(0x672ff28c64800884L ^ 0x672fee266ca72c74L);
   /**
    * Fixed at construction and compared by identity in matches.
    */
   final NameKind kind;

   NameResolver$1(final NameKind _name ) {
      this.kind = _name;
   }

   public boolean matches( final NameResolver _name ) {
      final long key = NameResolver$1.serialVersionUID ^ (0x83e2b0b23a560c4dL ^ 0x83e2bf8ae15206b0L);

      return _name.getKind() == this.kind;
   }

   @java.lang.Override
   public boolean apply( final java.lang.Object input) {
      // Any input that is not a NameResolver makes this cast throw ClassCastException.
      return this.matches( (NameResolver) input );
   }
}
