package cn.com.galnevan.EnterpriseHall.login;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import cn.com.galnevan.EnterpriseHall.db.EncryptDao;
import cn.com.galnevan.EnterpriseHall.db.UserProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Another enterprise app reads the encrypted user parameters through db.UserProvider (read-only).
 */
@RunWith(RobolectricTestRunner.class)
public class UserProviderTest {

    @Test
    public void otherAppsReadTheEncryptedParameters() {
        new EncryptDao(RuntimeEnvironment.getApplication()).saveEncryptParams("1001", "=QPGVsbHZ2");
        Robolectric.setupContentProvider(UserProvider.class, "cn.com.galnevan.EnterpriseHall.UserProvider");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = Uri.parse("content://cn.com.galnevan.EnterpriseHall.UserProvider/EncryptParams");

        Cursor cursor = resolver.query(uri, new String[]{"EncryptParams"}, "UserId = ?", new String[]{"1001"}, null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("=QPGVsbHZ2", cursor.getString(0));
        cursor.close();

        Cursor other = resolver.query(uri, null, "UserId = ?", new String[]{"1002"}, null);
        assertEquals(0, other.getCount());
        other.close();
        // nothing can be written through it
        ContentValues values = new ContentValues();
        values.put("UserId", "1002");
        assertNull(resolver.insert(uri, values));
    }
}
