// Stand-in for Mojang's Lifecycle.
package com.mojang.serialization;

public class Lifecycle {
}
