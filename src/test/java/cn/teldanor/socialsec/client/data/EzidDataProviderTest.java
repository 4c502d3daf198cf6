/*
 * Tests EzidDataProvider through the application's ContentResolver under Robolectric. One test
 * takes a single task row through insert, type lookup, update, query and delete. The other checks
 * how each operation answers a URI on the provider's authority that names no known table.
 */
package cn.teldanor.socialsec.client.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EzidDataProviderTest {

	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	private static final Uri TASKS = EzidDataProvider.CONTENT_URI_TASKS;

	/**
	 * OTHER uses the provider's own authority with the path "other", so the resolver hands these
	 * calls to EzidDataProvider, and its URI matching has to reject them.
	 */
	private static final Uri OTHER = Uri.parse("content://" + EzidDataProvider.AUTHORITY + "/other");

	@Test
	public void insertsQueriesUpdatesAndDeletesTasks() {
		ContentValues values = new ContentValues();
		values.put("idcard_id", "110101199001011234");
		values.put("upload_status", 1);
		Uri row = resolver.insert(TASKS, values);
		// The returned URI must be TASKS with the new row id appended as one path segment; parseId
		// reads that segment back, so a first row with id 1 must come back as TASKS/1.
		assertEquals(TASKS.buildUpon().appendPath(String.valueOf(ContentUris.parseId(row))).build(), row);
		assertEquals("com.ezid.social.type.items", resolver.getType(TASKS));

		// Reusing values keeps idcard_id and only changes upload_status from 1 to 3; selecting by
		// idcard_id must match exactly the one inserted row.
		values.put("upload_status", 3);
		assertEquals(1, resolver.update(TASKS, values, "idcard_id=?", new String[] { "110101199001011234" }));
		Cursor c = resolver.query(TASKS, new String[] { "upload_status" }, null, null, null);
		c.moveToFirst();
		assertEquals(3, c.getInt(0));
		c.close();
		// clearTempInfoOnExit runs between the update and the delete, and the delete below must
		// still find one row, so this call is expected to leave the task rows in place.
		EzidDataProvider.clearTempInfoOnExit(RuntimeEnvironment.getApplication());
		assertEquals(1, resolver.delete(TASKS, null, null));
		assertEquals(0, resolver.query(TASKS, null, null, null, null).getCount());
	}

	@Test
	public void refusesOtherUris() {
		// An unmatched update is expected to return -1 instead of throwing, unlike the other four
		// operations.
		assertEquals(-1, resolver.update(OTHER, new ContentValues(), null, null));
		// fail() throws an AssertionError that the catch does not take, so a call that returns
		// normally fails the test; insert must throw SQLException, while query, delete and getType
		// must throw IllegalArgumentException.
		try {
			resolver.insert(OTHER, new ContentValues());
			fail();
		} catch (SQLException expected) {
		}
		for (Runnable call : new Runnable[] { () -> resolver.query(OTHER, null, null, null, null),
				() -> resolver.delete(OTHER, null, null), () -> resolver.getType(OTHER) }) {
			try {
				call.run();
				fail();
			} catch (IllegalArgumentException expected) {
			}
		}
	}
}
