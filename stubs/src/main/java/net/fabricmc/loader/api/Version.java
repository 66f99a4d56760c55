// Stand-in for Fabric's Version.
package net.fabricmc.loader.api;

public class Version {
}
