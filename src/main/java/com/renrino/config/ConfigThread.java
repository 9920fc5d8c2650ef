/*
 * Names the poll thread and runs ConfigManager.pollLoop, which keeps looping until an exception
 * escapes it.
 */
package com.renrino.config;

final class ConfigThread implements Runnable {
    //region Implementation of Runnable
    @Override
    public void run() {
        Thread.currentThread().setName("configManager");
        ConfigManager.instance.pollLoop();
    }
    //endregion
}
