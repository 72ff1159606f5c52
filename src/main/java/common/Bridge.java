package common;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/**
 * Hands a result to a Lua function through the engine's Lua bridge.
 */
public class Bridge {

    public static void executeScriptHandler(int luaFunctionId, String value) {
        // One-shot by default: the Lua function is released after this call.
        executeScriptHandler(luaFunctionId, value, false);
    }

    /**
     * @param keep true keeps the Lua function for later calls; otherwise it is released after
     *             this one.
     */
    public static void executeScriptHandler(int luaFunctionId, String value, boolean keep) {
        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId, value);
        // Released only after the call, so the function is still valid while Lua runs it.
        if (!keep) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId);
        }
    }
}
