/*
 * Shows favourites from the "Local2Table" cache table, newest first by upadtetime, and opens a
 * tapped entry in PostContentActivity. A long press offers a single context menu item that removes
 * the entry through AmhlBbs. After a removal the activity re-queries the table; if any favourites
 * remain it starts a fresh copy of itself, and in every case it finishes the current one. The
 * activity owns the list cursor and closes it in onDestroy if it is still open.
 */
package com.xm.gorilla.amhlbbs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.xm.gorilla.Gorilla;
import com.xm.gorilla.R;
import com.xm.gorilla.adapter.CursorListAdapter;
import com.xm.gorilla.callback.AmhlBbs;
import com.xm.gorilla.util.Logger;

public class FavoritesActivity extends Activity {

    private static final String TAG = FavoritesActivity.class.getName();

    private String tableName;

    private Context context;

    private Cursor cursor;

    private ListView listView;


    private AmhlBbs favoritesStore;


    /**
     * Creates and initializes the activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug(TAG, "onCreate in");

        Intent intent = getIntent();
        tableName = intent.getStringExtra("table");

        String title = intent.getStringExtra("title");

        Logger.debug(TAG, "mTable: " + tableName);
        setTitle( title);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.hxyl_list);
        context = this;

        listView = (ListView) findViewById(R.id.hxyl_list);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int i, long id) {
                // The click position is used directly as the cursor row, since this plain ListView
                // has no header offset.
                cursor.moveToPosition(i);
                openItem();
            }
        });
        listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
                // The only item gets id Menu.NONE, which is what onContextItemSelected matches to
                // remove a favourite.
                contextMenu.add(Menu.NONE, Menu.NONE, Menu.NONE, R.string.amhl_menu_favority_remove);

            }
        });

        favoritesStore = new AmhlBbs(this, tableName);
        // Arguments are passed in the order getCursor expects, with the last one giving descending
        // order by upadtetime.
        cursor = Gorilla.getInstance().getCacheAdapter().getCursor("Local2Table", "menu_tag", "Local2Table","upadtetime DESC");
        Logger.debug(TAG, "refresh size: " + cursor.getCount());

        CursorListAdapter adapter = new CursorListAdapter(this, cursor);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.debug(TAG, "onDestroy in");

        if (null != cursor && !cursor.isClosed()) {
            cursor.close();
        }
    }


    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        Logger.debug(TAG, "menu_reply list item: " + info.position);
        switch (item.getItemId()) {
            case Menu.NONE:
                removeFavorite(info.position);
                break;
            default:
                break;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * The url is read from row i before the cursor is closed; the re-query that follows has no
     * sort argument and is used only for its row count.
     */
    private void removeFavorite(final int i) {
        cursor.moveToPosition(i);
        String url = cursor.getString(cursor.getColumnIndex("url"));
        this.favoritesStore.removeFavorites(url);
        cursor.close();
        cursor = Gorilla.getInstance().getCacheAdapter().getCursor("Local2Table", "menu_tag", "Local2Table");
        Logger.debug(TAG, "refresh size: " + cursor.getCount());
        // Example: with 3 favourites, removing one leaves 2, so a new FavoritesActivity opens;
        // removing the last leaves 0, so the screen just closes. The relaunch passes only the
        // table extra, not a title.
        if(cursor.getCount() > 0 ){
            Intent intent = new Intent();
            Gorilla.getInstance().getCacheAdapter().resetTable(tableName);
            intent.putExtra("table", tableName);
            intent.setClass(context, FavoritesActivity.class);
            startActivity(intent);
        }
        // This closes the re-queried cursor, so onDestroy later finds it closed and skips it.
        cursor.close();
        finish();

    }

    /**
     * Relies on the click handler having already moved the cursor to the tapped row.
     */
    private void openItem() {
        Logger.debug(TAG, "loadItem");

        String url = cursor.getString(cursor.getColumnIndex("url"));
        int fid = cursor.getInt(cursor.getColumnIndex("level"));

        Logger.debug(TAG, "url: " + url);
        Logger.debug(TAG, "fid: " + fid);

        Intent intent = new Intent();
        intent.putExtra("table", tableName);
        // The level column is read as an int and passed on as the "level" extra.
        intent.putExtra("level", fid);
        intent.putExtra("url", url);
        intent.setClass(context, PostContentActivity.class);
        startActivity(intent);

        // The favourite is updated after the post screen has been started.
        this.favoritesStore.updateFavorites(url);
    }



}
