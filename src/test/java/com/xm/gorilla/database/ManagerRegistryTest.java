/*
 * Stores rows through the managers from ManagerRegistry and reads them back through each manager's
 * own query. The tip test inserts two rows in different categories, and the category query returns
 * only the one that matches. The list test reads a record by the id that insert leaves on it.
 */
package com.xm.gorilla.database;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.gorilla.model.BookRecord;
import me.gorilla.model.CategoryItem;

/** Rows stored through the stores come back through their own queries, in the tables DaoMaster creates. */
@RunWith(RobolectricTestRunner.class)
public class ManagerRegistryTest {

    @Test
    public void tipRowComesBackByCategory() {
        TipListStore store = ManagerRegistry.getAdListManager();
        CategoryItem tip = new CategoryItem();
        tip.setTitle("tip one");
        tip.setCategory("sports");
        tip.setOpen(true);
        store.insert(tip);
        CategoryItem other = new CategoryItem();
        other.setTitle("tip two");
        other.setCategory("blog");
        store.insert(other);

        // Of the two rows inserted, only the "sports" one matches, so the "blog" row is filtered
        // out and the size is 1.
        List<CategoryItem> found = store.queryByCategory("sports");
        assertEquals(1, found.size());
        assertEquals("tip one", found.get(0).getTitle());
    }

    @Test
    public void firstListRowComesBackById() {
        FirstListManager manager = ManagerRegistry.getFirstListManager();
        BookRecord record = new BookRecord();
        record.setTitle("first row");
        record.setUrl("http://www.appserver.example/a");
        manager.insert(record);

        // getId is read after insert, so the test depends on insert giving the record its id.
        assertEquals("first row", manager.queryByID(record.getId()).getTitle());
    }
}
