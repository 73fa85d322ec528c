package demo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAppStandIn;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.CollectServer;
import standin.EngineStandIn;

/**
 * WeChat sharing from the example game: WeChat's package is installed in the device as the host
 * would have it, then the engine asks BaseSdk.shareWeixin, which registers through ShareHelper
 * with the configured app id, to share a text and a local image. Prints what the WeChat stand-in
 * received.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeChatShareDemo {

    @Test
    public void run() throws Exception {
        // The fixed port is released in the finally, so other demos can use it too.
        CollectServer server = CollectServer.start(17801, "DEMO_TRACK_KEY", 0);
        try {
            GameActivity game = GameHost.launch(new Intent(Intent.ACTION_MAIN)).get();
            // Installing the package makes WeChat count as present on the device.
            PackageInfo wechat = new PackageInfo();
            wechat.packageName = WXAppStandIn.WECHAT_PACKAGE;
            wechat.versionCode = 553779201;
            shadowOf(game.getPackageManager()).installPackage(wechat);

            // The shared image lives in the app's external files folder, and its path is what the
            // share request carries.
            File shot = new File(game.getExternalFilesDir(null), "screenshot.png");
            // Real pixels and PNG encoding rely on the native graphics mode this class runs in.
            Bitmap picture = Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888);
            picture.eraseColor(0xFF1565C0);
            try (FileOutputStream out = new FileOutputStream(shot)) {
                // PNG is lossless, so the quality value is ignored.
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }

            // With no scene, the text goes to the chat session; the image below goes to Moments.
            EngineStandIn.call("shareWeixin", new JSONObject().put("type", "text").put("text", "Come and play with me"));
            EngineStandIn.call("shareWeixin", new JSONObject().put("type", "image").put("path", shot.getPath())
                    .put("scene", "timeline"));
            // Gives the main thread time to hand both requests on.
            GameHost.run(300);

            System.out.println("=== the WeChat stand-in received " + WXAppStandIn.received.size() + " requests:");
            for (SendMessageToWX.Req req : WXAppStandIn.received) {
                System.out.println("  " + req);
            }
        } finally {
            server.stop();
        }
    }
}
