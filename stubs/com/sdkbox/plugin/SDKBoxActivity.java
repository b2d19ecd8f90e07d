// Stand-in for SDKBox's plug-in platform, which is not rebuilt here: the engine's activity.
package com.sdkbox.plugin;

import org.cocos2dx.lib.Cocos2dxActivity;

public class SDKBoxActivity extends Cocos2dxActivity {
}
