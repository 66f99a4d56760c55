// Stand-in for Mojang authlib's UserApiService: the Mojang services of a signed-in user (nothing is called on it here).
package com.mojang.authlib.minecraft;

public interface UserApiService {
}
