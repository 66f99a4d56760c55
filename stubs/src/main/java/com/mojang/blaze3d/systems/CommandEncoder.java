// Stand-in for Mojang's CommandEncoder.
package com.mojang.blaze3d.systems;

public class CommandEncoder {
}
