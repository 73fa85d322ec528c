package demo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import newsdk.base.BaseSdk;

import org.json.JSONObject;

/**
 * The example game's channel SDK: the two calls BaseSdk leaves to a channel, and the role reports
 * that sendInformationToPlatform hands on, each printed and kept in "reports".
 */
public class DemoChannelSdk extends BaseSdk {

    /**
     * Copy-on-write, so the list can be read while SDK calls keep adding to it.
     */
    public final List<String> reports = new CopyOnWriteArrayList<String>();

    @Override
    public String getPlatform() {
        return "demo";
    }

    @Override
    public void exit(JSONObject prms) {
        // Exit is left entirely to BaseSdk's doExit.
        doExit();
    }

    @Override
    public void createNewRole(JSONObject paras) {
        report("createNewRole", paras);
    }

    @Override
    public void enterTheGameHall(JSONObject paras) {
        report("enterTheGameHall", paras);
    }

    @Override
    public void roleLevel(JSONObject paras) {
        report("roleLevel", paras);
    }

    /**
     * Records the call name and prints it together with its parameters.
     */
    private void report(String call, JSONObject paras) {
        reports.add(call);
        System.out.println("[demo channel] " + call + " " + paras);
    }
}
