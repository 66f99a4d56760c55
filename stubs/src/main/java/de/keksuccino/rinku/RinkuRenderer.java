// Stand-in for Rinku's RinkuRenderer.
package de.keksuccino.rinku;

public class RinkuRenderer {
}
