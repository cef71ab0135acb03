/*
 * Startup task: runs DLApplication's initConfig and then printInfo, in that order.
 */
package com.utils.task;

import com.utils.DLApplication;
import com.utils.launchstarter.Task;

public class TaskOne extends Task {
    @Override
    public void run() {
        DLApplication.getInstance().initConfig();
        DLApplication.getInstance().printInfo();
    }
}
