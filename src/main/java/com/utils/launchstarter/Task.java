/*
 * Unit of startup work; mContext is copied from TaskDispatcher at construction, so
 * TaskDispatcher.init must run first.
 */
package com.utils.launchstarter;

import android.content.Context;

public abstract class Task {
    protected Context mContext = TaskDispatcher.getContext();

    public abstract void run();
}
