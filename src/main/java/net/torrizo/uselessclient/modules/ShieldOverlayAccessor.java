package net.torrizo.uselessclient.modules;

/**
 * Duck interface exposing a shield overlay value.
 */
public interface ShieldOverlayAccessor {
    /**
     * Part of the useless$ duck interface; the setter pairs with this getter.
     */
    int useless$shieldOverlay();

    void useless$setShieldOverlay(int overlay);
}
