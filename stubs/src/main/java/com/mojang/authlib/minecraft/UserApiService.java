// Stand-in for Mojang's UserApiService.
package com.mojang.authlib.minecraft;

public class UserApiService {
}
