// Stand-in for Mojang's YggdrasilAuthenticationService.
package com.mojang.authlib.yggdrasil;

public class YggdrasilAuthenticationService {
}
