// Stand-in for Mojang authlib's GameProfile: a player's uuid and name.
package com.mojang.authlib;

import java.util.UUID;

public record GameProfile(UUID id, String name) {
}
