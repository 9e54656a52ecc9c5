// Stand-in for the wrapper server, which cannot be had here. It makes up no messages: every line
// read from its standard input is sent, ended by \r\n, to each subscribed connection.
package almerix.app.wrapper.standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Listens on -Dport (8992 by default). A connection's SUBSCRIBE line marks it subscribed and its
 * UNSUBSCRIBE line unmarks it; each line that a client sends is printed as it arrives.
 */
public class WrapperServer {

    private static final Set<PrintWriter> subscribed = ConcurrentHashMap.newKeySet();

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(System.getProperty("port", "8992"));
        ServerSocket server = new ServerSocket(port);
        System.out.println("Listening on port " + port);
        start(() -> {
            while (true) {
                Socket socket = server.accept();
                start(() -> serve(socket));
            }
        });

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            for (PrintWriter out : subscribed) {
                out.print(line + "\r\n");
                out.flush();
                if (out.checkError()) {
                    subscribed.remove(out);
                }
            }
        }
    }

    private static void serve(Socket socket) throws IOException {
        String client = socket.getRemoteSocketAddress().toString();
        System.out.println(client + " connected");
        PrintWriter out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
        try (socket; BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                System.out.println(client + ": " + line);
                // The quote before SUBSCRIBE keeps UNSUBSCRIBE from matching it.
                if (line.contains("\"SUBSCRIBE\"")) {
                    subscribed.add(out);
                } else if (line.contains("\"UNSUBSCRIBE\"")) {
                    subscribed.remove(out);
                }
            }
        } finally {
            subscribed.remove(out);
            System.out.println(client + " disconnected");
        }
    }

    private interface Task {
        void run() throws IOException;
    }

    /**
     * Runs the task on a daemon thread, so that the end of standard input ends the server.
     */
    private static void start(Task task) {
        Thread thread = new Thread(() -> {
            try {
                task.run();
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
        thread.setDaemon(true);
        thread.start();
    }
}
