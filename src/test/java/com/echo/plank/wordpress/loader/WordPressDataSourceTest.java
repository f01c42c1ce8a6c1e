/*
 * Tests WordPressDataSource on an in-memory SQLite database built from the class's own
 * CREATE_TABLE_POST before each test. Posts are written with insert or bulkInsert. They are read
 * back either with the five-argument read, given here a where clause or an order clause, or with
 * read(startId, count). The helpers build minimal posts and flatten results into lists for
 * comparison.
 */
package com.echo.plank.wordpress.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import com.echo.plank.wordpress.model.Post;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WordPressDataSourceTest {
    private WordPressDataSource source;

    @Before
    public void createTable() {
        // create(null) opens an in-memory database with the default cursor factory.
        SQLiteDatabase database = SQLiteDatabase.create(null);
        database.execSQL(WordPressDataSource.CREATE_TABLE_POST);
        source = new WordPressDataSource(database);
    }

    @Test
    public void insertedPostReadsBackWithEveryStoredField() {
        Post post = post(7);
        post.setType("post");
        post.setSlug("tip-7");
        post.setUrl("http://blog.example/?p=7");
        post.setStatus("publish");
        post.setTitle_plain("Tip 7");
        post.setContent("<p>Hold it.</p>");
        post.setExcerpt("Hold");
        post.setDate("2024-01-07 08:00:00");
        post.setModified("2024-01-08 09:00:00");
        post.setComment_count(3);
        post.setComment_status("open");
        assertTrue(source.insert(post));
        // A null post returns false instead of throwing.
        assertFalse(source.insert(null));

        Post read = (Post) source.read(null, null, null, null, null).get(0);
        // Tip 7 appears twice: post() set the title, and setTitle_plain set the plain title to the
        // same text.
        assertEquals(Arrays.asList(7, "post", "tip-7", "http://blog.example/?p=7", "publish", "Tip 7", "Tip 7",
                "<p>Hold it.</p>", "Hold", "2024-01-07 08:00:00", "2024-01-08 09:00:00", 3, "open"), fields(read));
    }

    @Test
    public void bulkInsertKeepsTheNewPostsAndReportsAnIdAlreadyStored() {
        assertTrue(source.bulkInsert(Arrays.asList(post(1), post(2))));
        // Post 2 is already stored, so the call returns false; the read below still shows that 3,
        // 4 and 5 were kept.
        assertFalse(source.bulkInsert(Arrays.asList(post(2), post(3), post(4), post(5))));
        // An empty list also returns false.
        assertFalse(source.bulkInsert(new ArrayList<Post>()));
        assertEquals(Arrays.asList(5, 4, 3, 2, 1), ids(source.read(null, null, null, null, "postId desc")));
    }

    @Test
    public void readGivesAtMostTheCountBelowTheStartIdAndClosesEachCursor() {
        List<Cursor> cursors = new ArrayList<>();
        // This factory records each cursor the database creates, so the test can check afterwards
        // that read closed them.
        SQLiteDatabase database = SQLiteDatabase.create((db, driver, table, query) -> {
            cursors.add(new SQLiteCursor(driver, table, query));
            return cursors.get(cursors.size() - 1);
        });
        database.execSQL(WordPressDataSource.CREATE_TABLE_POST);
        source = new WordPressDataSource(database);
        assertTrue(source.bulkInsert(Arrays.asList(post(1), post(2), post(3), post(4), post(5))));
        // read(5, 2) returns ids below 5, highest first, at most two: 4 and 3.
        assertEquals(Arrays.asList(4, 3), ids(source.read(5, 2)));
        assertEquals(Arrays.asList(), source.read("postId > 5", null, null, null, null));
        // Two cursors, one for each read call, and both must be closed.
        assertEquals(2, cursors.size());
        assertTrue(cursors.get(0).isClosed() && cursors.get(1).isClosed());
    }

    private static Post post(int id) {
        // Only the id and title are set; the other fields keep Post's defaults.
        Post post = new Post();
        post.setId(id);
        post.setTitle("Tip " + id);
        return post;
    }

    private static List<Object> fields(Post post) {
        return Arrays.asList(post.getId(), post.getType(), post.getSlug(), post.getUrl(), post.getStatus(),
                post.getTitle(), post.getTitle_plain(), post.getContent(), post.getExcerpt(), post.getDate(), post.getModified(),
                post.getComment_count(), post.getComment_status());
    }

    private static List<Integer> ids(List<?> posts) {
        List<Integer> ids = new ArrayList<>();
        for (Object post : posts) {
            ids.add(((Post) post).getId());
        }
        return ids;
    }
}
