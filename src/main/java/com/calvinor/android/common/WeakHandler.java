/*
 * Handler base that passes the still-reachable referent to subclasses on each message; the Message
 * itself is not passed on.
 */
package com.calvinor.android.common;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Handler: WeakReference<T>
 * <p>
 * 如果使用Handler匿名内部类来操作UI组件, 使用该工具类来持有UI组件的弱引用, 避免内存泄漏.
 * </p>
 */
public abstract class WeakHandler<T> extends Handler {

    private final WeakReference<T> targetRef;

    public WeakHandler(T referent) {
        targetRef = new WeakReference<T>(referent);
    }

    @Override
    public final void handleMessage(Message msg) {
        T referent = targetRef.get();
        // Messages that arrive after the referent is collected are dropped silently.
        if (referent != null) {
            onReferentMessage(referent);
        }
    }

    public abstract void onReferentMessage(T referent);
}
