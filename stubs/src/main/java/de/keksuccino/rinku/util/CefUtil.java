// Stand-in for Rinku's CefUtil.
package de.keksuccino.rinku.util;

public class CefUtil {
}
