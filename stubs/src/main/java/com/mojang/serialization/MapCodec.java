// Stand-in for Mojang's MapCodec.
package com.mojang.serialization;

public class MapCodec<T> {
}
