// Stand-in for Fabric Loader's CustomValue: a value of the "custom" block of a fabric.mod.json.
package net.fabricmc.loader.api.metadata;

import java.util.List;

public interface CustomValue {
    CvType getType();

    CvObject getAsObject();

    List<CustomValue> getAsArray();

    String getAsString();

    enum CvType { OBJECT, ARRAY, STRING, NUMBER, BOOLEAN, NULL }

    interface CvObject extends CustomValue {
        CustomValue get(String key);
    }
}
