// Stand-in for the Cocos2d-x engine's Lua bridge: there is no Lua VM here, so each call is logged
// under the tag Cocos2dxLuaJavaBridge, which is how a run or a test sees what Lua receives.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {
    private static final String TAG = "Cocos2dxLuaJavaBridge";

    /**
     * Always 0 here, whereas Cocos2d-x returns the Lua function's result.
     */
    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        Log.i(TAG, "function " + luaFunctionId + " <- " + value);
        return 0;
    }

    public static int releaseLuaFunction(int luaFunctionId) {
        Log.i(TAG, "function " + luaFunctionId + " released");
        return 0;
    }
}
