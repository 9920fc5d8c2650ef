/*
 * Supplies every Rhino Context used for config scripts once ConfigManager installs it as the
 * global factory.
 */
package com.renrino.config;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;

public class SandboxContextFactory extends ContextFactory {
    //region Constructors
    public SandboxContextFactory(ConfigManager avConfigManager) {
    }
    //endregion

    //region Override of ContextFactory
    @Override
    protected Context makeContext() {
        Context cx = super.makeContext();

        // Each new context wraps Java objects through SandboxWrapFactory, so scripts never see
        // their getClass.
        cx.setWrapFactory(new SandboxWrapFactory());
        // interpreted: Android cannot load the JVM bytecode Rhino compiles to otherwise
        cx.setOptimizationLevel(-1);
        return cx;
    }
    //endregion
}
