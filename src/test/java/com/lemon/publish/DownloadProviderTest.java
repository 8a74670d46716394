package com.lemon.publish;

import static org.junit.Assert.*;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadProviderTest {
    private static final Uri ROWS = Uri.parse("content://baidudjmajiang/baidudjmajiang");
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private static ContentValues row(String path, int thread, long length) {
        ContentValues v = new ContentValues();
        v.put("path", path);
        v.put("threadid", thread);
        v.put("downloadlength", length);
        return v;
    }

    /** The rows as path:threadid:downloadlength, by path. */
    private String rows() {
        StringBuilder s = new StringBuilder();
        // Sorted by path, so the string does not depend on insertion order.
        try (Cursor c = resolver.query(ROWS, new String[] {"path", "threadid", "downloadlength"}, null, null, "path")) {
            while (c.moveToNext()) {
                s.append(c.getString(0)).append(':').append(c.getInt(1)).append(':').append(c.getLong(2)).append(' ');
            }
        }
        return s.toString().trim();
    }

    @Test
    public void rowsAreInsertedQueriedUpdatedAndDeleted() {
        resolver.insert(ROWS, row("/d/a.apk", 0, 0));
        resolver.insert(ROWS, row("/d/b.apk", 1, 5));
        // Matched by path, this sets a.apk's downloadlength from 0 to 4096 and leaves b.apk at 5.
        resolver.update(ROWS, row("/d/a.apk", 0, 4096), "path=?", new String[] {"/d/a.apk"});
        assertEquals("/d/a.apk:0:4096 /d/b.apk:1:5", rows());
        resolver.delete(ROWS, "path=?", new String[] {"/d/b.apk"});
        assertEquals("/d/a.apk:0:4096", rows());
    }

    @Test
    public void anyOtherAddressIsIgnored() {
        Uri other = Uri.parse("content://baidudjmajiang/other");
        resolver.insert(ROWS, row("/d/a.apk", 0, 1));
        resolver.insert(other, row("/d/x.apk", 0, 0));
        resolver.update(other, row("/d/a.apk", 0, 9), null, null);
        resolver.delete(other, null, null);
        // The other path queries null, and ROWS still holds only a.apk with length 1, so insert,
        // update and delete on /other did nothing.
        assertNull(resolver.query(other, null, null, null, null));
        assertEquals("/d/a.apk:0:1", rows());
    }
}
