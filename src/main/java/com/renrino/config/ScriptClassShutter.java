/*
 * Decides which Java classes config scripts may reach: only AVScriptHelper, matched by its exact
 * fully qualified name, so every other class, java.lang included, is refused.
 */
package com.renrino.config;

import org.mozilla.javascript.ClassShutter;

class ScriptClassShutter implements ClassShutter {
    //region Constructors
    ScriptClassShutter(ConfigManager owner)
    {
    }
    //endregion

    //region Implementation of ClassShutter
    public boolean visibleToScripts(String fullClassName) {
        // only expose the script helper
        if(fullClassName.equals("com.renrino.config.AVScriptHelper")) {return true;}
        return false;
    }
    //endregion

}
