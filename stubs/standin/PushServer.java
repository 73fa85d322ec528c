/*
 * Stand-in for the game's UDP push server. It holds the messages it is given at its start; when a
 * device's registration arrives it sends each pending one to that device as
 * {"aps":{"alert":...},"ext":{"id":...}}, and it drops a message once a registration carrying
 * its id as "receivedid" comes back. It prints everything it receives and sends.
 *
 *   java -cp target/classes standin.PushServer <address> <port> [<id>=<alert> ...]
 *
 * The device's UDP client binds the very port it sends to, so on one machine this runs in a
 * network namespace of its own (see the README).
 */
package standin;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PushServer {

    private static final Pattern RECEIVED_ID = Pattern.compile("\"receivedid\"\\s*:\\s*\"([^\"]*)\"");

    public static void main(String[] args) throws Exception {
        Map<String, String> pending = new LinkedHashMap<String, String>();
        for (int i = 2; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            pending.put(args[i].substring(0, eq), args[i].substring(eq + 1));
        }
        DatagramSocket socket = new DatagramSocket(
                new InetSocketAddress(InetAddress.getByName(args[0]), Integer.parseInt(args[1])));
        System.out.println("[push stand-in] listening on " + socket.getLocalSocketAddress()
                + " with " + pending.size() + " messages");
        byte[] buf = new byte[2048];
        while (true) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            socket.receive(packet);
            String text = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
            System.out.println("[push stand-in] received from " + packet.getSocketAddress() + ": " + text);
            Matcher ack = RECEIVED_ID.matcher(text);
            if (ack.find() && pending.remove(ack.group(1)) != null) {
                System.out.println("[push stand-in] acknowledged " + ack.group(1));
            }
            for (Map.Entry<String, String> message : pending.entrySet()) {
                String json = "{\"aps\":{\"alert\":\"" + escape(message.getValue()) + "\"},\"ext\":{\"id\":\""
                        + escape(message.getKey()) + "\"}}";
                byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
                socket.send(new DatagramPacket(bytes, bytes.length, packet.getSocketAddress()));
                System.out.println("[push stand-in] sent " + json);
            }
        }
    }

    private static String escape(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
