/* Plain stand-in for Brigadier's ArgumentType (not Brigadier's code). */
package com.mojang.brigadier.arguments;

public interface ArgumentType<T> {
    T parse(String input);
}
