/*
 * Runs ClientJava.main against a single-connection loopback server socket and checks that its
 * first line is SUBSCRIBE. It then runs the nested ShutdownHook by reflection and expects
 * UNSUBSCRIBE, followed by the connection closing.
 */
package almerix.app.wrapper.clientjava;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class ClientJavaTest {

    /**
     * The timeout bounds the blocking accept and readLine calls in case the client never connects
     * or never writes.
     */
    @Test(timeout = 30000)
    public void mainSubscribesAtTheGivenPortAndTheShutdownHookUnsubscribesAndDisconnects() throws Exception {
        // Port 0 lets the system pick a free port, which reaches the client through the port
        // system property.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        System.setProperty("port", String.valueOf(server.getLocalPort()));
        Thread client = new Thread(() -> {
            try {
                ClientJava.main(new String[0]);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // Daemon, so a main that never returns cannot keep the test JVM running.
        client.setDaemon(true);
        client.start();

        Socket socket = server.accept();
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        assertEquals("{\"type\":\"SUBSCRIBE\"}", in.readLine());

        // The hook that the process runs when it is stopped.
        Constructor<?> hook = Class.forName(ClientJava.class.getName() + "$ShutdownHook").getDeclaredConstructor();
        hook.setAccessible(true);
        Thread stop = new Thread((Runnable) hook.newInstance());
        stop.start();
        assertEquals("{\"type\":\"UNSUBSCRIBE\"}", in.readLine());
        // null means end of stream: after unsubscribing, the hook has closed the connection.
        assertNull(in.readLine());
        stop.join();
    }
}
