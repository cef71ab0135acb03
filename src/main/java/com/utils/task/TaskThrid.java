/*
 * Startup task that runs DLApplication's AppsFlyerInit.
 */
package com.utils.task;

import com.utils.DLApplication;
import com.utils.launchstarter.Task;

public class TaskThrid extends Task {
    @Override
    public void run() {
        DLApplication.getInstance().AppsFlyerInit();
    }
}
