/*
 * Contract: an enabled check plus an int computed per position.
 */
package app.strings;

/**
 * 計算ストラテジーの共通インターフェース
 */
public interface Strategy {
    boolean isEnabled();

    int compute(WorldAccess world, BlockPos pos);
}
