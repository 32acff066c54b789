/*
 * Maps a biome tile at a position to an int that ScoreCalculator averages.
 */
package app.strings;

interface Evaluator {
    int evaluate(Biome tile, BlockPos pos);
}
