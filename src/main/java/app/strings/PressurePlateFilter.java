/*
 * Limits which EntityState values the sensitivity property may take. PressurePlate hands an
 * instance to CustomType.ofFiltered, and apply forwards each candidate to matches. The answer
 * matches gives depends on Flags.flag at the time of each call.
 */
package app.strings;

import app.strings.BasePressurePlate.EntityState;
import com.google.common.base.Predicate;

import java.lang.invoke.MethodHandles;

final class PressurePlateFilter
implements Predicate {
    private static final long key = Bootstrap3.forClass(0x597b16c6d2c945eeL ^ 0xeedde183d516e9caL,
            0x7b6c06dbed499bbdL ^ 0x3cbae3c157145cf6L, MethodHandles.lookup().lookupClass())
            .derive(0xedebc74e1e132c5bL ^ 0xedeb245aa7a7267eL);
    // When set, guarded paths abort with a NullPointerException.
    private static boolean debugOff;

    PressurePlateFilter() {
    }

    @Override
    public boolean apply(Object object) {
        // Casts to EntityState, so a value of any other type throws ClassCastException.
        return this.matches((EntityState)object);
    }

    /**
     * With flag 0, only values other than NONE, ARROW, LIVING and ITEM pass; any other flag
     * rejects just NONE. LIVING, for example, passes when the flag is 1 and fails when it is 0.
     */
    public boolean matches(EntityState enumType) {
        long l = key ^ (0xec5769da18c28be1L ^ 0xec57557d63deadf0L);
        int flag = Flags.flag();
        try {
            if (flag == 0) {
                if (enumType == EntityState.NONE) {
                    return false;
                }
                if (debugOff) {
                    throw null;
                }
                if (enumType == EntityState.ARROW) {
                    return false;
                }
                if (debugOff) {
                    throw null;
                }
                if (enumType == EntityState.LIVING) {
                    return false;
                }
                if (debugOff) {
                    throw null;
                }
                if (enumType == EntityState.ITEM) {
                    return false;
                }
            } else if (enumType == EntityState.NONE) {
                return false;
            }
            if (debugOff) {
                throw null;
            }
            return true;
        } catch (PayloadException payloadException) {
            throw passThrough(payloadException);
        }
    }

    private static PayloadException passThrough(PayloadException payloadException) {
        return payloadException;
    }
}
