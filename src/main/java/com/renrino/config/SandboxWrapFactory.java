/*
 * Makes Rhino wrap every Java object handed to a script as ConfigManager.SandboxNativeJavaObject,
 * which hides getClass.
 */
package com.renrino.config;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.WrapFactory;

public class SandboxWrapFactory extends WrapFactory {
    // Strings and numbers reach scripts as JavaScript values, not as Java objects the shutter refuses.
    public SandboxWrapFactory() {
        setJavaPrimitiveWrap(false);
    }

    //region Override of WrapFactory
    @Override
    public Scriptable wrapAsJavaObject(Context cx, Scriptable scope, Object javaObject, Class<?> staticType) {
        // Only the wrapper class changes; scope, object and static type are passed to
        // NativeJavaObject unchanged.
        return new ConfigManager.SandboxNativeJavaObject(scope, javaObject, staticType);
    }
    //endregion
}
