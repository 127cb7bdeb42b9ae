/*
 * Installed as a Robolectric shadow of ResultReceiver.send. It runs the real receiver's
 * onReceiveResult later, on the looper of its mHandler, rather than inside the send call.
 */
package com.privotro.world;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Host part: delivers a ResultReceiver's results through its Handler, as Android does, where
 * Robolectric's own shadow would call onReceiveResult on the sending thread.
 */
@Implements(ResultReceiver.class)
public class PostingResultReceiver {

    @RealObject
    private ResultReceiver real;

    @Implementation
    protected void send(int resultCode, Bundle resultData) {
        Handler handler = ReflectionHelpers.getField(real, "mHandler");
        // callInstanceMethod reaches the protected onReceiveResult. The typed ClassParameters
        // select the (int, Bundle) signature.
        handler.post(() -> ReflectionHelpers.callInstanceMethod(ResultReceiver.class, real, "onReceiveResult",
                ClassParameter.from(int.class, resultCode), ClassParameter.from(Bundle.class, resultData)));
    }
}
