// Stand-in for Rinku's Rinku.
package de.keksuccino.rinku;

public class Rinku {
}
