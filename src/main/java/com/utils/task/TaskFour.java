/*
 * Startup task: calls DLApplication's getGAID, then initialises X5Web with the task's context.
 */
package com.utils.task;

import com.utils.DLApplication;
import com.utils.X5Web;
import com.utils.launchstarter.Task;

public class TaskFour extends Task {
    @Override
    public void run() {
        DLApplication.getInstance().getGAID();
        new X5Web().init(mContext);
    }
}
