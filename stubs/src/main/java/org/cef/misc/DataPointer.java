// Stand-in for JCEF's DataPointer.
package org.cef.misc;

public class DataPointer {
}
