/*
 * Connects a Netty NIO client to a host and port read from system properties, waits, and sends a
 * SUBSCRIBE JSON line; it then keeps the main thread busy so the process stays alive. The static
 * channel and event loop group are shared between main and the shutdown hook. The hook is
 * registered before connecting, but it acts only once the channel is set. When it runs, it sends
 * UNSUBSCRIBE, closes the channel and releases the group.
 */
package almerix.app.wrapper.clientjava;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.net.InetSocketAddress;

public class ClientJava {
    /**
     * Overridable with -Dhost and -Dport; a non-numeric port makes parseInt throw while the class
     * is being initialised.
     */
    static final String HOST = System.getProperty("host", "127.0.0.1");
    static final int PORT = Integer.parseInt(System.getProperty("port", "8992"));
    /**
     * Static so the shutdown hook can reach it; it stays null until connect succeeds.
     */
    private static Channel ch;
    private static EventLoopGroup group;

    enum Message {
        SUBSCRIBE("{\"type\":\"SUBSCRIBE\"}"),
        UNSUBSCRIBE("{\"type\":\"UNSUBSCRIBE\"}");

        private final String msg;

        Message(String msg) {
            this.msg = msg;
        }

        @Override
        public String toString() {
            return msg;
        }
    }

    public static void main(String[] args) throws Exception {
        // The hook runs when the JVM exits, including on Ctrl+C, which is the only way out of the
        // loop below.
        Runtime.getRuntime().addShutdownHook(new Thread(new ShutdownHook()));
        group = new NioEventLoopGroup();
        try {
            // Configure the client.
            Bootstrap b = new Bootstrap();
            b.group(group)
                    .channel(NioSocketChannel.class)
                    .handler(new ClientJavaInitialize());

            // sync blocks until the connection completes; a refused connection throws and lands in
            // the catch below.
            ch = b.connect(new InetSocketAddress(HOST, PORT)).sync().channel();

            Thread.sleep(2000);
            // Send subscribe message
            ChannelFuture lastWriteFuture = ch.writeAndFlush(Message.SUBSCRIBE.toString() + "\r\n");
            if (lastWriteFuture != null) {
                lastWriteFuture.sync();
            }

            // Keep the client running until the process is stopped
            while (true) {
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On this failure path ch is still null, so the hook skips its cleanup and the group
            // must be shut down here.
            group.shutdownGracefully();
        }
    }

    private static class ShutdownHook implements Runnable {
        @Override
        public void run() {
            // Nothing to unsubscribe or close if the connection was never made.
            if (ch != null) {
                try {
                    System.out.println("unsubscribe with wrapper server");
                    ChannelFuture lastWriteFuture = ch.writeAndFlush(Message.UNSUBSCRIBE.toString() + "\r\n");
                    if (lastWriteFuture != null) {
                        lastWriteFuture.sync();
                    }

                    System.out.println("disconnect with wrapper server");
                    ch.close().sync();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    // Runs even if waiting was interrupted, so the event loop threads are always
                    // released once ch exists.
                    group.shutdownGracefully();
                }
            }
        }
    }
}
