// Stand-in for Fabric's EnvType: the side a class is meant for.
package net.fabricmc.api;

public enum EnvType {
    CLIENT,
    SERVER
}
