// Stand-in for JCEF's DataPointer: planar float audio; getData(c) is channel c, getFloat(i) a sample of the first plane.
package org.cef.misc;

public class DataPointer {
    private final float[][] planes;

    public DataPointer(float[][] planes) {
        this.planes = planes;
    }

    public DataPointer getData(int index) { return new DataPointer(new float[][] {planes[index]}); }

    public float getFloat(int index) { return planes[0][index]; }
}
