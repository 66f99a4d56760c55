// Stand-in for Minecraft's EntityRenderDispatcher (intermediary class_898): one player renderer serves every entity.
package net.minecraft;

public class class_898 {
    private final class_1007 players = new class_1007(null);

    public class_898() {}

    public <E extends class_1297> class_897<? super E, ?> method_3953(E entity) { return players; }
}
