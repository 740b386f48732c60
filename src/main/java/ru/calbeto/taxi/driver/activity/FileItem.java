package ru.calbeto.taxi.driver.activity;

/**
 * A row of ActivitySelectFile: name ".." stands for the parent folder; type 2 is a folder, 1 a
 * file.
 */
class FileItem {
    static final int TYPE_FILE = 1;
    static final int TYPE_FOLDER = 2;

    final String name;
    final String path;
    final int type;

    FileItem(String name, String path, int type) {
        this.name = name;
        this.path = path;
        this.type = type;
    }
}
