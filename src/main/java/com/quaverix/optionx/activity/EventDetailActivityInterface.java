/*
 * Declares two callbacks, one taking a position and one taking a file path and name.
 */
package com.quaverix.optionx.activity;

public interface EventDetailActivityInterface {
     void selectedModule(int position);
    void downloadFile(String filePath, String fileName);
}
