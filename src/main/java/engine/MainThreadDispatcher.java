/*
 * Recycles resources on the main thread. A recycle that starts while another one is running is not
 * run nested; it is posted to the main looper's queue instead.
 */
package engine;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import util.ThreadUtils;

public class MainThreadDispatcher
{
    public final Handler handler;
    public boolean running;

    public MainThreadDispatcher()
    {
        // The callback runs the deferred recycles once the main looper reaches them.
        this.handler = new Handler(Looper.getMainLooper(),new MessageCallback());
    }


    public void post(Resource<?> resource)
    {
        // Calls must come from the main thread, so running is only read and written on that
        // thread.
        ThreadUtils.assertMainThread();
        // A recycle triggered while another is in progress is deferred to the main looper
        if (running)
        {
            handler.obtainMessage(MessageCallback.MESSAGE_RECYCLE, resource).sendToTarget();
        }else
        {
            // The flag is set only around the direct recycle, so a post made from inside that
            // recycle sees the flag and is queued.
            running = true;
            resource.recycle();
            running = false;
        }
    }

    public static class MessageCallback implements Handler.Callback
    {
        public static final int MESSAGE_RECYCLE = 1;

        @Override
        public boolean handleMessage(Message msg)
        {
            // Other message codes return false, which leaves them to the Handler's own handling.
            if (msg.what == MESSAGE_RECYCLE)
            {
                ((Resource<?>) msg.obj).recycle();
                return true;
            }
            return false;
        }
    }
}
