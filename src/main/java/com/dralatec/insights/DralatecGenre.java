package com.dralatec.insights;

/**
 * Game genres; their ordinals key the pay ranks.
 */
public enum DralatecGenre {
    /**
     * Reordering or inserting constants changes the ordinals that key the pay ranks.
     */
    Action,
    Adventure,
    Arcade,
    Board,
    Card,
    Casino,
    Casual,
    Educational,
    Music,
    Puzzle,
    Racing,
    RolePlaying,
    Simulation,
    Sports,
    Strategy,
    Trivia,
    Word
}
