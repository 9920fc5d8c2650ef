package com.renrino.config;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.WrapFactory;

public class SandboxWrapFactory extends WrapFactory {
    //region Override of WrapFactory
    @Override
    public Scriptable wrapAsJavaObject(Context cx, Scriptable scope, Object javaObject, Class<?> staticType) {
        return new AVConfigManager.SandboxNativeJavaObject(scope, javaObject, staticType);
    }
    //endregion
}
