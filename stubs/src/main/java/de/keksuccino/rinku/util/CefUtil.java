// Stand-in for Rinku's CefUtil: only a @Pseudo mixin target by name here.
package de.keksuccino.rinku.util;

public class CefUtil {
}
