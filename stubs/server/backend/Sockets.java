// Part of the stand-in for the app's backend server: the socket.io channel on 6007 that pushes new_msg to logged-in drivers.
package backend;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

final class Sockets {
    private final SocketIOServer server;
    /** socket → {driver id, session key} once its login was checked. */
    private final Map<UUID, String[]> bound = new ConcurrentHashMap<>();

    Sockets(Backend b) {
        Configuration config = new Configuration();
        config.setHostname(Backend.IP);
        config.setPort(6007);
        config.getSocketConfig().setReuseAddress(true); // a run right after another finds the port in TIME_WAIT
        server = new SocketIOServer(config);
        server.addEventListener("login", Map.class, (client, data, ack) -> {
            String id = String.valueOf(data.get("user_id")), key = String.valueOf(data.get("user_key"));
            boolean ok;
            synchronized (b) {
                Driver d = b.sessionDriver(java.util.Collections.singletonList(key));
                ok = d != null && d.id.equals(id);
            }
            if (ok) {
                bound.put(client.getSessionId(), new String[]{id, key});
            }
            client.sendEvent("message", Backend.o("code", ok ? 0 : 401, "msg", ok ? "登录成功" : "登录已过期").toString());
        });
        server.addDisconnectListener(client -> bound.remove(client.getSessionId()));
        server.start();
    }

    boolean online(String driverId) {
        for (String[] v : bound.values()) {
            if (v[0].equals(driverId)) {
                return true;
            }
        }
        return false;
    }

    /** Sends to each socket of the driver; the time keeps two like messages apart (the app drops a repeat). */
    void push(String driverId, JSONObject msg) {
        send(0, driverId, Backend.put(msg, "msg_time", System.currentTimeMillis()).toString());
    }

    /** Tells the sockets of a session that was replaced by a login elsewhere (code 100) and forgets them. */
    void kick(String key) {
        send(1, key, Backend.o("code", 100, "msg", "您的账号已经在其他手机上登录", "msg_time", System.currentTimeMillis()).toString());
    }

    private void send(int field, String value, String text) {
        for (Map.Entry<UUID, String[]> e : bound.entrySet()) {
            SocketIOClient client = server.getClient(e.getKey());
            if (e.getValue()[field].equals(value) && client != null) {
                client.sendEvent("new_msg", text);
                if (field == 1) {
                    bound.remove(e.getKey());
                }
            }
        }
    }

    void stop() {
        server.stop();
    }
}
