// Stand-in for the game (Minecraft 1.20.1), which can't be had here: a source of random numbers.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    /** nextInt(int bound). */
    int m_188503_(int bound);

    /** nextDouble() in [0, 1). */
    double m_188500_();

    /** create(): a new random source. */
    static RandomSource m_216327_() {
        Random random = new Random();
        return new RandomSource() {
            @Override
            public int m_188503_(int bound) {
                return random.nextInt(bound);
            }

            @Override
            public double m_188500_() {
                return random.nextDouble();
            }
        };
    }
}
