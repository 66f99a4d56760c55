// Stand-in for Mojang's GameProfile.
package com.mojang.authlib;

public class GameProfile {
}
