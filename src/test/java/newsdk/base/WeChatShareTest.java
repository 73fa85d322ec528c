package newsdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;

import com.dorvetro.share.WeChatShare;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAppStandIn;

import demo.GameHost;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Random;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.EngineStandIn;

/** Shares from the game through BaseSdk.shareWeixin and ShareHelper to WeChatShare and the WeChat stand-in. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeChatShareTest extends GameHostTest {

    static final int TIMELINE_API = 553779201;

    @Before
    public void clearWeChat() {
        WXAppStandIn.received.clear();
    }

    void installWeChat(int supportedApi) {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = WXAppStandIn.WECHAT_PACKAGE;
        wechat.versionCode = supportedApi;
        shadowOf(app.getPackageManager()).installPackage(wechat);
    }

    SendMessageToWX.Req share(String... pairs) throws Exception {
        JSONObject json = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) {
            json.put(pairs[i], pairs[i + 1]);
        }
        int before = WXAppStandIn.received.size();
        sdk.shareWeixin(json);
        GameHost.run(50);
        return WXAppStandIn.received.size() > before ? WXAppStandIn.received.get(before) : null;
    }

    static File picture(int width, int height, boolean noisy) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(7);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, noisy ? random.nextInt() : 0x2E7D32);
            }
        }
        File file = File.createTempFile("picture", ".png");
        ImageIO.write(image, "png", file);
        return file;
    }

    @Test
    public void textGoesToSessionAndTimelineAndWeChatsReplyReachesTheGame() throws Exception {
        installWeChat(TIMELINE_API);
        SendMessageToWX.Req session = share("type", "text", "text", "Come and play");
        assertEquals(SendMessageToWX.Req.WXSceneSession, session.scene);
        assertEquals("Come and play", ((WXTextObject) session.message.mediaObject).text);
        assertEquals("Come and play", session.message.description);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, share("type", "text", "text", "Hi", "scene", "timeline").scene);

        Message reply = Message.obtain(WeChatShare.handler, WeChatShare.WECHATSHARECALLBACK);
        Bundle result = new Bundle();
        result.putInt("type", WeChatShare.WECHATSHARECALLBACKSUCCESS);
        reply.setData(result);
        reply.sendToTarget();
        GameHost.run(20);
        assertEquals("11", lastMessage().getString("ActionType"));
    }

    @Test
    public void localImageGetsAThumbnailUnder14000Bytes() throws Exception {
        installWeChat(TIMELINE_API);
        File noisy = picture(600, 400, true);
        SendMessageToWX.Req req = share("type", "image", "path", noisy.getPath());
        assertEquals(noisy.getPath(), ((WXImageObject) req.message.mediaObject).imagePath);
        byte[] thumb = req.message.thumbData;
        assertTrue(thumb.length < 14000);
        assertEquals("too big as PNG, so JPEG", (byte) 0xFF, thumb[0]);
        Bitmap decoded = BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
        assertEquals(150, decoded.getWidth());
        assertEquals(150, decoded.getHeight());
        byte[] flat = share("type", "image", "path", picture(300, 300, false).getPath(), "scene", "timeline").message.thumbData;
        assertEquals("a plain picture stays PNG", (byte) 0x89, flat[0]);

        ShadowLog.clear();
        assertEquals(null, share("type", "image", "path", ""));
        assertTrue(ShadowLog.getLogsForTag("ShareHelper").get(0).msg.contains("图片不存在"));

        ShadowLog.clear();
        assertEquals("a path that is no picture", null, share("type", "image", "path", File.createTempFile("notes", ".txt").getPath()));
        assertTrue(ShadowLog.getLogsForTag("ShareHelper").get(0).msg.contains("图片不存在"));
    }

    @Test
    public void netImageIsDownloadedThenShared() throws Exception {
        installWeChat(TIMELINE_API);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(ImageIO.read(picture(200, 200, false)), "png", png);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/pic.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png.toByteArray());
            }
        });
        server.createContext("/cut.png", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(png.toByteArray(), 0, 100);
            exchange.getResponseBody().flush();
            throw new IOException("connection lost");
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            share("type", "netimage", "url", base + "/pic.png", "scene", "timeline");
            await("downloaded and shared", () -> WXAppStandIn.received.size() == 1);
            SendMessageToWX.Req req = WXAppStandIn.received.get(0);
            assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
            String path = ((WXImageObject) req.message.mediaObject).imagePath;
            assertEquals(new File(Environment.getExternalStorageDirectory(), "weinxin_share.jpg").getPath(), path);
            assertEquals(png.size(), new File(path).length());

            share("type", "netimage", "url", base + "/missing.png");
            await("download error", () -> "下载网络图片失败".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(1, WXAppStandIn.received.size());

            ShadowToast.reset();
            share("type", "netimage", "url", base + "/cut.png");
            await("a download cut short is an error", () -> "下载网络图片失败".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(1, WXAppStandIn.received.size());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void webPageCarriesItsTextAndIconThumbnail() throws Exception {
        installWeChat(TIMELINE_API);
        SendMessageToWX.Req req = share("type", "webpage", "url", "http://game.example/invite", "title", "Join me",
                "description", "Level 30 boss tonight", "icon", "platform/logo/1.png");
        assertEquals("http://game.example/invite", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals("Join me", req.message.title);
        assertEquals("Level 30 boss tonight", req.message.description);
        assertNotNull(BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length));
    }

    @Test
    public void withoutWeChatOrWithAnOldOneSharesFail() throws Exception {
        String[][] shares = {{"type", "text", "text", "t"}, {"type", "image", "path", "/p.png"},
                {"type", "netimage", "url", "http://x/p.png"}, {"type", "webpage", "url", "http://x", "icon", "i.png"}};
        for (String scene : new String[] {"session", "timeline"}) {
            for (String[] share : shares) {
                ShadowLog.clear();
                share(share[0], share[1], share[2], share[3], "scene", scene);
                assertTrue(ShadowLog.getLogsForTag("ShareHelper").get(0).msg.contains("您未安装微信"));
            }
        }
        installWeChat(TIMELINE_API - 1);
        for (String[] share : shares) {
            ShadowLog.clear();
            share(share[0], share[1], share[2], share[3], "scene", "timeline");
            assertTrue(ShadowLog.getLogsForTag("ShareHelper").get(0).msg.contains("不支持分享到朋友圈"));
        }
        assertTrue(WXAppStandIn.received.isEmpty());
        assertEquals("the session still works", SendMessageToWX.Req.WXSceneSession, share("type", "text", "text", "t").scene);
    }
}
