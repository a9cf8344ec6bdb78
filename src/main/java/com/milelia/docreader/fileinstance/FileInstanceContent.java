package com.milelia.docreader.fileinstance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the file items shown in the file list.
 */
public class FileInstanceContent {

    /**
     * The list of items.
     */
    public static final List<FileInstance> ITEMS = new ArrayList<FileInstance>();

    /**
     * The items, by title.
     */
    public static final Map<String, FileInstance> ITEM_MAP = new HashMap<String, FileInstance>();

    private static final int COUNT = 25;

    private static void addItem(FileInstance item) {
        ITEMS.add(item);
        // The map is keyed by title, so a later item with the same title replaces the earlier
        // entry, while ITEMS keeps both.
        ITEM_MAP.put(item.title, item);
    }

    private static FileInstance createDummyItem(int position) {
        return new FileInstance("title " + position, "Item " + position, 12);
    }

    /**
     * An item representing a file.
     */
    public static class FileInstance {
        public String title;
        public String path;
        public long size;
        public long dateModified;

        public FileInstance(String title, String path, long size) {
            this.title = title;
            this.path = path;
            this.size = size;
            dateModified = 0;
        }

        public String getType() {
            // Returns the extension from the last dot, so "a.b.pdf" gives ".pdf"; no dot gives "".
            return title.lastIndexOf('.') < 0 ? "" : title.substring(title.lastIndexOf('.'));
        }

        @Override
        public String toString() {
            return title;
        }
    }
}
