/*
 * Receives media-button broadcasts, ignores everything but key-up events, and turns a headset-hook
 * press into the app's own "com.xm.music.headsethook" broadcast. Other media keys are only logged.
 */
package com.xm.gorilla;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.xm.gorilla.util.Logger;

public class MusicIntentReceiver extends BroadcastReceiver {
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context=context;
        // Only media-button intents are handled; any other action leaves the method without
        // effect.
        if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
            Logger.d("ACTION_MEDIA_BUTTON!");
            KeyEvent keyEvent = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);

            // A single button press produces both a down and an up event, so acting only on up
            // fires once per press.
            boolean isKeyUp = keyEvent.getAction() == KeyEvent.ACTION_UP;
            if (!isKeyUp) {
                Logger.d("not up event.");
                return;
            }

            switch (keyEvent.getKeyCode()) {
                case KeyEvent.KEYCODE_HEADSETHOOK:
                    Logger.d("KEYCODE_HEADSETHOOK");
                    // The hook press is forwarded as a new broadcast through the context stored at
                    // the top of onReceive, letting listeners for that action respond.
                    Intent headsethook = new Intent();
                    headsethook.setAction("com.xm.music.headsethook");
                    this.context.sendBroadcast(headsethook);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    Logger.d("KEYCODE_MEDIA_PLAY_PAUSE");
                    break;
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    Logger.d("KEYCODE_MEDIA_STOP");
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    Logger.d("KEYCODE_MEDIA_NEXT");
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    Logger.d("KEYCODE_MEDIA_PREVIOUS");
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    Logger.d("KEYCODE_MEDIA_PLAY!");
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    Logger.d("KEYCODE_MEDIA_PAUSE!");
                    break;
                default:
                    break;
            }
        }
    }
}
