// Stand-in for the Cocos2d-x engine's activity: the engine (renderer, Lua VM) is not rebuilt here,
// so the game's activity runs as a plain Android activity.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
}
