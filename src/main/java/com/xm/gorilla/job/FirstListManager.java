/*
 * List controller for a one-page tip list. The URL comes from the first parameter, and
 * firstListParser turns the already fetched JSON into BookRecords in the inherited store.
 * onFirstListItemClick later looks up a record by ID and acts on its type, which is kept in
 * paramInt1. The root list, comments, content reading and paging are disabled through empty
 * overrides or false returns. A single instance is created lazily and shared.
 */
package com.xm.gorilla.job;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.xm.gorilla.Gorilla;
import com.xm.gorilla.base.ListController;
import com.xm.gorilla.callback.Callbacks;
import com.xm.gorilla.util.Logger;

import me.gorilla.model.BookRecord;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirstListManager extends ListController {

    private static FirstListManager instance;

    public static FirstListManager getInstance() {
        if (instance == null)
            instance = new FirstListManager();
        return instance;
    }

    private FirstListManager(){
        super();
    }

    @Override
    public String getFirstListURL() {
        // The URL is whatever was passed as the first parameter; the cast throws if that value is
        // not a String.
        return (String) getFirstParam();
    }

    @Override
    public void rootListParser(Callbacks.SimpleCallback callback){

    }

    @Override
    public void firstListParser(Callbacks.SimpleCallback callback) {
        Logger.debug("firstListParser ");
        // Parses the source held by the base class, so it only does work after that source has
        // been loaded.
        String pageSource = getFirstListSource();
        if (pageSource == null || pageSource.length() == 0) {
            Logger.error("error, no page source.");
            return;
        }
        try {
            JSONObject jObj = new JSONObject(pageSource);
            // getJSONArray, getInt and getString throw on missing keys, so one bad record ends the
            // loop, and the records before it stay inserted.
            JSONArray jr = jObj.getJSONArray("tiplist");
            for (int i = 0; i < jr.length(); i++) {
                JSONObject record = jr.getJSONObject(i);
                int type = record.getInt("type");
                String title = record.getString("title");
                String summary = record.getString("content");
                BookRecord bookRecord = new BookRecord();
                bookRecord.setTitle(title);
                bookRecord.setSelectID(Gorilla.getInstance().getSelectedSite());
                // Only types 1 and 2 carry a url; records of other types keep it unset.
                if (type == 1 || type == 2) {
                    String url = record.getString("url");
                    Logger.debug("url: " + url);
                    bookRecord.setUrl(url);
                }
                bookRecord.setSummary(summary);
                bookRecord.setReply(0);
                // The type is stored in paramInt1 so that onFirstListItemClick can branch on it.
                bookRecord.setParamInt1(type);
                firstListManager.insert(bookRecord);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void commentInit(){

    }

    @Override
    public void commentListParser() {

    }

    @Override
    public String getRootListURL() {
        return null;
    }

    @Override
    public void newsContentParser() {

    }

    @Override
    protected Boolean needReadContent(){
        return false;
    }

    /**
     * The tip list is one page, so this controller reports nothing more to load.
     */
    @Override
    public Boolean hasMoreFirstList(){
        return false;
    }

    @Override
    public void onFirstListItemClick(Long id, Context context){
        // The selection is recorded before the lookup, so it is set even when the ID has no
        // record.
        setFirstListSelectID(id);
        BookRecord bookRecord = firstListManager.queryByID(id);
        if(bookRecord == null)
            return ;
        String url = bookRecord.getUrl();
        // Type 1 only logs its url, type 0 does nothing, and type 2 opens it; for example, a
        // record parsed from {type:2, url:...} starts a view intent on that url.
        switch (bookRecord.getParamInt1()){
            case 1:
                Logger.debug("url: "+url);
                break;
            case 2:
                // open the url in an external viewer
                Logger.debug("url: "+url);
                // Records of type 2 built by firstListParser always have a url, because getString
                // throws when it is missing.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
                break;
            case 0:
                break;
            default:
                Logger.error("wrong type!");
                break;
        }
    }
}
