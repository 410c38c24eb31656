/*
 * Carries out book tracking requests sent through startService: onStartCommand reads the "op"
 * extra and adds a favorite (0), downloads a book (1), removes a favorite (2) or asks the BookApi
 * of type 107 to update favorites (3). Favorites are cached in memory as TrackBook objects matched
 * by book name and cleared in onDestroy. A download runs through the BookApi for the Intent's
 * "type"; its callbacks switch the downloading flag, post 5, 6 or 7 to ServiceHandler for toasts
 * and send start, progress, reset and isVip broadcasts. Binding throws.
 */
package com.xm.gorilla.trackbook;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.xm.gorilla.Gorilla;
import com.xm.gorilla.R;
import com.xm.gorilla.callback.BookApi;
import com.xm.gorilla.callback.Callbacks;
import com.xm.gorilla.callback.TrackBook;
import com.xm.gorilla.util.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TrackService extends Service {
    public static final String TAG = TrackService.class.getName();
    /**
     * Local table of the most recently added favorite; assigned only in addFavorite.
     */
    private TrackBook.LocalTable favoriteHelper;
    private ServiceHandler handler;
    /**
     * Cache searched by TrackBook.getBook(); emptied when the service is destroyed.
     */
    private List<TrackBook> favorites;
    /**
     * true from the download callback's OnStart until onFinish or onFailed.
     */
    private Boolean downloading;
    private String downloadBook;
    private BookApi bookStory;
    private int downloadType;
    private Context context;

    /**
     * Created in onCreate, which a service runs on the main thread, so toasts can be shown for
     * download callbacks. 5, 6 and 7 show toasts; 0 to 4 are logged or ignored; any other code
     * logs an error.
     */
    private static class ServiceHandler extends Handler {
        // WeakReference to the outer class's instance.
        private WeakReference<TrackService> serviceRef;

        public ServiceHandler(TrackService service) {
            serviceRef = new WeakReference<TrackService>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            TrackService service = serviceRef.get();
            switch (msg.what) {
            case 0:
                break;
            case 4:
                Logger.d("MSG_DOWNLOAD_FAILED");
                break;
            case 6:{
                Logger.d("MSG_DOWNLOAD_FINISH");
                // downloadBook is read when the message is handled, so the toast names whichever
                // book is set at that moment.
                String msg2 = service.getmDownloadBook() + " "
                        + service.context.getString(R.string.story_all_downloaded);
                Toast.makeText(service.context, msg2, Toast.LENGTH_SHORT).show();
                break;
            }
            case 2:
                Logger.d("MSG_DOWNLOAD_INIT_FAILED");
                break;
            case 1:
                Logger.d("MSG_DOWNLOAD_INIT_SUCCEED");
                break;
            case 3:
                Logger.d("MSG_DOWNLOAD_NEXT");
                break;
            case 5: {
                String msg2 = service.getmDownloadBook() + " "
                        + service.context.getString(R.string.content_download_start);
                Toast.makeText(service.context, msg2, Toast.LENGTH_SHORT).show();
                break;
            }
            case 7:{
                Logger.d("MSG_DOWNLOAD_IS_VIP");
                String msg2 = service.context.getString(R.string.isVIP);
                Toast.makeText(service.context, msg2, Toast.LENGTH_SHORT).show();
                break;
            }
            default:
                Logger.e("bad message type!");
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.d("onCreate");
        context = this;
        favorites  = new ArrayList<TrackBook> ();
        handler = new ServiceHandler(this);
        downloading = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.d("onStartCommand in!");
        if (intent != null) {
            // -1 when the extra is missing, which lands in the default branch.
            final int TYPE = intent.getIntExtra("op", -1);
            Logger.d("command: " + TYPE);
            switch (TYPE) {
            case 0:
                addFavorite(intent);
                break;
            case 1:
                downloadAlbum(intent);
                break;
            case 2:
                removeFavorite(intent);
                break;
            case 3:
                updateFavorite();
                break;
            default:
                Logger.e("no right command!");
                break;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d("onDestroy in");
        favorites.clear();
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    private Boolean isDownloading(){
        return downloading;
    }
    
    private synchronized void setDownloading(Boolean flag){
        downloading = flag;
    }
    
    public String getmDownloadBook() {
        return downloadBook;
    }

    public synchronized void setDownloadBook(String mDownloadBook) {
        this.downloadBook = mDownloadBook;
    }


    /**
     * Linear scan by exact name; an empty cache gives false.
     */
    private Boolean isFavorite(String name) {
        Boolean is = false;
        for(TrackBook track : favorites){
            if(track.getBook().equals(name)){
                is = true;
                break;
            }
        }
        return is;
    }
    
    private void addFavorite(Intent intent) {
        String book = intent.getStringExtra("book");
        Logger.d("book: " + book);
        String table = intent.getStringExtra("table");
        Logger.d("table: " + table);
        // Only a name not yet cached is added: getOrCreateFavorite wraps and caches it, then its
        // local table records the book; a repeat add only logs.
        if(!isFavorite(book)){
            Logger.d("add new track book");
            favoriteHelper = getOrCreateFavorite(intent).getLocal();
            favoriteHelper.favorite(book);
        }else{
            Logger.e("already favorite");
        }
    }
    private void removeFavorite(Intent intent) {
        // A book not yet cached is first wrapped and cached by getOrCreateFavorite; the removal is
        // then called with that TrackBook's own name.
        TrackBook favoriteTrack = getOrCreateFavorite(intent);
        favoriteTrack.removeFavorite(favoriteTrack.getBook());
    }
    
    /**
     * Returns the cached TrackBook whose name equals the "book" extra, or builds one from the
     * "book" and "table" extras and appends it, so repeated calls for one name share one object.
     */
    private TrackBook getOrCreateFavorite(Intent intent){
        TrackBook favoriteTrack = null;
        String book = intent.getStringExtra("book");
        Logger.d("book: " + book);
        String table = intent.getStringExtra("table");
        Logger.d("table: " + table);
        for(TrackBook track : favorites){
            if(track.getBook().equals(book)){
                favoriteTrack = track;
                Logger.d("deleteFavorite find track book");
                break;
            }
        }
        if(favoriteTrack == null){
            favoriteTrack = new TrackBook(context,book,table);
            favorites.add(favoriteTrack);
            Logger.d("getTrackBook new track book");
        }
        return favoriteTrack;
    }
    
    private void updateFavorite() {
        Logger.d("updateFavorite in");
        // 107 is handed to getBookStory as the type; the result replaces bookStory, which
        // downloadAlbum also assigns.
        bookStory = Gorilla.getInstance().getBookStory(107);
        bookStory.updateFavorite();
    }

    private void downloadAlbum(Intent intent) {
        Logger.d("downloadAlbum in");
        // One download at a time: while busy, a toast names the book in progress and the request
        // is dropped. The flag becomes true only when OnStart is called, not in this method.
        if (isDownloading()) {
            //已经在下载了；
            String msg = getmDownloadBook() + " " + getString(R.string.content_downloading);
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } else {
            //开始下载书籍；
            final String book = intent.getStringExtra("bookName");
            downloadType = intent.getIntExtra("type", -1);
            bookStory = Gorilla.getInstance().getBookStory(downloadType);
            // Set before download starts so every start toast and progress broadcast is prefixed
            // with this name.
            setDownloadBook(book);
            // One Intent is reused for every broadcast of this download, with its action changed
            // before each send.
            final Intent broadcastIntent = new Intent();
            bookStory.download(new Callbacks.TaskCallback() {
                
                @Override
                public void onProgress(int progress) {}
                
                @Override
                public void OnStart() {
                    setDownloading(true);
                    handler.obtainMessage(5).sendToTarget();
                    broadcastIntent.setAction("com.xm.gorilla.trackbook.start");
                    sendBroadcast(broadcastIntent);
                }

                @Override
                public void onProgress(String msg) {
                    Logger.d("msg: " + msg);
                    String msg2 = getmDownloadBook() + " " + msg;
                    broadcastIntent.setAction("com.xm.gorilla.trackbook.progress");
                    // The extra carries the book name, a space and the callback's message, under a
                    // key equal to the action string.
                    broadcastIntent.putExtra("com.xm.gorilla.trackbook.progress", msg2);
                    sendBroadcast(broadcastIntent);

                }

                @Override
                public void onFinish() {
                    // Clearing the flag lets the next downloadAlbum call start a new download
                    // instead of showing the busy toast.
                    setDownloading(false);
                    Message msg2 = handler.obtainMessage();
                    msg2.what = 6;
                    msg2.sendToTarget();
                    broadcastIntent.setAction("com.xm.gorilla.trackbook.reset");
                    sendBroadcast(broadcastIntent);
                }

                @Override
                public void onFailed(int type) {
                    // Every failure clears the busy flag; only type 0 (VIP needed) is reported,
                    // other codes are only logged.
                    switch (type) {
                    case 0:
                        // the book needs a VIP account
                        setDownloading(false);
                        Message msg = handler.obtainMessage();
                        msg.what = 7;
                        msg.sendToTarget();
                        broadcastIntent.setAction("com.xm.gorilla.trackbook.isVip");
                        sendBroadcast(broadcastIntent);
                        break;
                    default:
                        setDownloading(false);
                        Logger.e("wrong error code.");
                    }
                }
                
            });

        }

    }
}
