// Stand-in for Mojang DataFixerUpper's MapCodec: names a codec (nothing is encoded here).
package com.mojang.serialization;

public class MapCodec<T> {
}
