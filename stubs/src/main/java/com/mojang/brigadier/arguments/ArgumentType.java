// Stand-in for Mojang's command library (brigadier): every argument the mod uses is one word.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    /**
     * This takes one word, where brigadier's parse reads from a StringReader.
     */
    T parse(String word) throws CommandSyntaxException;
}
