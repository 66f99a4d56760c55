/*
 * Contract for objects that can be refreshed and can list all their texts.
 */
package net.torrizo.uselessclient.modules;

import java.util.List;

public interface Refreshable {
    void useless$refresh();

    List<String> useless$allTexts();
}
