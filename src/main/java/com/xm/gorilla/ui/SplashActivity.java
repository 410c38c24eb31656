/*
 * Shows a full-screen splash screen while the app's services start, then opens HomeActivity. On
 * API 23 and later it first requests the runtime permissions. The loading thread and initServices
 * start only from the granted or no-permission-needed callbacks. LoadingThread sleeps 200 ms per
 * tick and posts message 0 to ProgressHandler. On the main thread, the handler animates the dots
 * and advances loadingProgress, which the thread's loop reads. When loadingProgress reaches
 * maxProgress, the thread posts message 1 and the handler opens the home screen and finishes this
 * activity.
 */
package com.xm.gorilla.ui;

import android.Manifest.permission;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.fastaccess.permission.base.PermissionHelper;
import com.fastaccess.permission.base.callback.OnPermissionCallback;
import com.xm.gorilla.Gorilla;
import com.xm.gorilla.R;
import com.xm.gorilla.database.ManagerRegistry;
import com.xm.gorilla.job.AppStartStats;
import com.xm.gorilla.job.ConfigUpdater;
import com.xm.gorilla.music.MusicSiteUpdater;
import com.xm.gorilla.service.UpdateService;
import com.xm.gorilla.util.Logger;
import com.xm.gorilla.util.SoundPlayer;

import java.lang.ref.WeakReference;
import java.util.Arrays;

public class SplashActivity extends AppCompatActivity implements OnPermissionCallback {

    /**
     * Created along with the activity but started only once the permission flow allows it. A
     * Thread can be started only once, so only one start path may run per activity.
     */
    private LoadingThread loadingThread = new LoadingThread();
    private TextView loadingText;
    /**
     * Tick counter read by LoadingThread's loop and advanced on the main thread by
     * updateLoadingText. Reaching maxProgress ends the splash.
     */
    private int loadingProgress = 0;
    /**
     * With 200 ms between ticks, five ticks keep the splash up for roughly one second.
     */
    private int maxProgress = 5;
    private PermissionHelper permissionManager;
    private AlertDialog alertDialog;

    /**
     * Requested as one batch in onCreate, and checked again in onPermissionNeedExplanation to list
     * the ones still declined.
     */
    private String[] requiredPermissions = new String[]{
            permission.CALL_PHONE,
            permission.WRITE_EXTERNAL_STORAGE,
            permission.ACCESS_COARSE_LOCATION,
            permission.WAKE_LOCK,
            permission.ACCESS_FINE_LOCATION,
            permission.READ_PHONE_STATE};

    /**
     * Created during field initialisation on the main thread, so its messages are handled there,
     * where views may be touched.
     */
    private ProgressHandler handler = new ProgressHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("onCreate");

        // Window features must be requested before setContentView, which comes next.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().

                setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        loadingText = (TextView) findViewById(R.id.textViewLoading);
        permissionManager = PermissionHelper.getInstance(this);
        // Below API 23 nothing is requested, so the loading thread and services are started
        // here directly.
        if (Build.VERSION.SDK_INT >= 23)
            permissionManager.setForceAccepting(false).request(requiredPermissions);
        else {
            loadingThread.start();
            initServices();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the loading sleep early; an interrupt ends the thread without opening the home
        // screen.
        loadingThread.interrupt();
        Logger.debug("onDestroy");
    }

    /**
     * Background ticker. It only sleeps and posts messages, leaving all view work to
     * ProgressHandler.
     */
    private class LoadingThread extends Thread {
        private int sleepInterval = 200;

        LoadingThread() {
            Logger.debug("LoadingProgress");
        }

        public void run() {
            while (loadingProgress < maxProgress) {
                try {
                    // The sleep comes before each post, so the first dot appears about 200 ms
                    // after start.
                    sleep(sleepInterval);
                } catch (InterruptedException ex) {
                    // An interrupt from onDestroy returns here without posting message 1, so a
                    // destroyed splash never launches HomeActivity.
                    return;
                }
                Logger.debug("Loading is running..." + loadingProgress);
                handler.obtainMessage(0).

                        sendToTarget();
            }
            Logger.debug("Loading is end ..." + loadingProgress);
            // Sent only after the loop exits normally, that is, once loadingProgress is no longer
            // below maxProgress.
            handler.obtainMessage(1).

                    sendToTarget();
        }

        /**
         * Overridden only to log; interruption itself is left to Thread.
         */
        public void interrupt() {
            super.interrupt();
            Logger.debug("interrupt");
        }
    }

    /**
     * Static, with a weak reference, so queued messages do not keep a finished activity from being
     * collected.
     */
    private static class ProgressHandler extends Handler {

        private WeakReference<SplashActivity> activityRef;

        public ProgressHandler(SplashActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SplashActivity mActivity = activityRef.get();
            // 0 is a loading tick and 1 is the end of loading; other values are ignored.
            switch (msg.what) {
                case 0:
                    mActivity.updateLoadingText();
                    break;
                case 1:
                    mActivity.openHome();
                    break;
            }
        }
    }

    private void updateLoadingText() {
        // Cycles one to three dots. For example, progress 0 gives 1, 1 gives 2, 2 gives 3, 3 gives
        // 1 and 4 gives 2.
        int point = loadingProgress % 3 + 1;
        // new String(new char[point]) holds point NUL characters, and replacing each one with a
        // dot gives the dot string appended to the loading text.
        String progressText =
                getString(R.string.loading) +
                        new String(new char[point]).replace("\0", ".");
        loadingText.setText(progressText);
        // Incremented after the text is set, so the first tick displays progress 0. This increment
        // is what eventually ends LoadingThread's loop.
        loadingProgress++;
    }

    private void openHome() {
        Intent intent = new Intent(this, HomeActivity.class);
        // HomeActivity receives "root" under the key menu_tag.
        intent.putExtra("menu_tag", "root");
        startActivity(intent);
        // Finishing removes the splash from the back stack, so Back from home does not return
        // here.
        finish();
    }

    /**
     * Runs on the main thread right after the loading thread starts. The loading dots therefore
     * only animate once these setup calls have returned and the main thread is free again.
     */
    private void initServices() {
        ShareSDK.initSDK(this);
        Gorilla.getInstance().getCacheAdapter().resetTables();
        ManagerRegistry.init(this);
        MusicSiteUpdater.init(this);
        SoundPlayer.loadResource();

        Intent updateServiceIntent = new Intent(this, UpdateService.class);
        updateServiceIntent.setAction(UpdateService.class.getName());
        // The same intent is sent twice: first with only its action, then with op 401 added. The
        // service therefore gets two start commands.
        startService(updateServiceIntent);
        updateServiceIntent.putExtra("op", 401);
        startService(updateServiceIntent);

        ConfigUpdater.getInstance().update();

        AppStartStats.startUp();
    }

    @Override
    public void onPermissionGranted(@NonNull String[] permissionName) {
        Logger.debug("Permission(s) " + Arrays.toString(permissionName) + " Granted");
        // The thread is started before initServices, so its first tick is already counting while
        // the services start.
        loadingThread.start();
        initServices();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logger.debug("Permission(s) " + Arrays.toString(permissions) + " Granted");
        // Handing the result to the helper is what lets it call back into onPermissionGranted,
        // onPermissionDeclined and the other callbacks.
        permissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Neither the loading thread nor initServices runs on this path, so the splash stays on screen
     * with no progress.
     */
    @Override
    public void onPermissionDeclined(@NonNull String[] permissionName) {
        Logger.info("Permission(s) " + Arrays.toString(permissionName) + " Declined");
    }

    @Override
    public void onPermissionPreGranted(@NonNull String permissionsName) {
        Logger.info("Permission( " + permissionsName + " ) preGranted");
    }

    @Override
    public void onPermissionNeedExplanation(@NonNull String permissionName) {
        Logger.info("Permission( " + permissionName + " ) needs Explanation");
        // Checks the whole required list, not just permissionName, so the dialog names every
        // permission still not granted.
        final String[] permissions = PermissionHelper.declinedPermissions(this, requiredPermissions);
        StringBuilder list = new StringBuilder(permissions.length);
        if (permissions.length > 0) {
            for (String permission : permissions) {
                list.append(permission).append("\n");
            }
        }
        AlertDialog dialog = getAlertDialog(permissions, list.toString());
        // The dialog is one shared instance, so a second explanation callback only updates it and
        // does not show it twice.
        if (!dialog.isShowing()) dialog.show();
    }

    @Override
    public void onPermissionReallyDeclined(@NonNull String permissionName) {
        Logger.info("Permission " + permissionName + " can only be granted from settingsScreen");
    }

    @Override
    public void onNoPermissionNeeded() {
        Logger.info("Permission(s) not needed");
        loadingThread.start();
        initServices();
    }

    /**
     * Creates the dialog once, then on every call resets the Request button and message. This way
     * the button re-requests exactly the latest declined list.
     */
    public AlertDialog getAlertDialog(final String[] permissions, String list) {
        if (alertDialog == null)
            alertDialog = new AlertDialog.Builder(this).setTitle("Permission Needs Explanation").create();
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Request", new AlertDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                permissionManager.requestAfterExplanation(permissions);
            }
        });
        alertDialog.setMessage("Permissions need explanation (" + list + ")");
        return alertDialog;
    }
}
