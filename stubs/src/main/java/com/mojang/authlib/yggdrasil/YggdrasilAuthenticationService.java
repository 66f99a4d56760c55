// Stand-in for Mojang authlib's YggdrasilAuthenticationService: builds the user services for an access token (no network here).
package com.mojang.authlib.yggdrasil;

import com.mojang.authlib.minecraft.UserApiService;
import java.net.Proxy;

public class YggdrasilAuthenticationService {
    private final Proxy proxy;

    public YggdrasilAuthenticationService(Proxy proxy) {
        this.proxy = proxy;
    }

    /**
     * Token ignored; authlib's real service contacts Mojang servers.
     */
    public UserApiService createUserApiService(String accessToken) {
        return new UserApiService() {};
    }
}
