// Stand-in for Rinku's RinkuBrowser.
package de.keksuccino.rinku;

public class RinkuBrowser {
}
