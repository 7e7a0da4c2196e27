/*
 * Runs Runnables on the main thread. post wraps the action in a message with what set to 1000 and
 * sends it to a main-looper handler, which runs it; null actions and other message codes are
 * ignored.
 */
package com.xm_4399.cashback.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class UiPoster {

    private static final Handler mainHandler = new MainHandler();

    public static void post(Runnable action) {
        Message message = new Message();
        message.what = 1000;
        message.obj = action;
        // The 16 ms delay means the action runs no earlier than 16 ms later, even when post is
        // called from the main thread.
        mainHandler.sendMessageDelayed(message, 16);
    }

    /**
     * 执行投递过来的Runnable
     */
    private static class MainHandler extends Handler {
        MainHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    if (msg.obj != null) {
                        Runnable action = (Runnable) msg.obj;
                        action.run();
                    }
                    break;
            }
        }
    }
}
