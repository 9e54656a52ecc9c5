package almerix.app.wrapper.clientjava;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class ClientJavaTest {

    @Test(timeout = 30000)
    public void mainSubscribesAtTheGivenPort() throws Exception {
        // Left open: the client stays connected until the test run ends.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        System.setProperty("port", String.valueOf(server.getLocalPort()));
        Thread client = new Thread(() -> {
            try {
                ClientJava.main(new String[0]);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        client.setDaemon(true);
        client.start();

        Socket socket = server.accept();
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        assertEquals("{\"type\":\"SUBSCRIBE\"}", in.readLine());
    }
}
