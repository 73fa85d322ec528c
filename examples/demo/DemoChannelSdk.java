package demo;

import newsdk.base.BaseSdk;

import org.json.JSONObject;

/** The example game's channel SDK: the two calls BaseSdk leaves to a channel. */
public class DemoChannelSdk extends BaseSdk {

    @Override
    public String getPlatform() {
        return "demo";
    }

    @Override
    public void exit(JSONObject prms) {
        doExit();
    }
}
