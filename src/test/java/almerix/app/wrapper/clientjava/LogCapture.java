/*
 * Collects Logback events during each test and lets tests write lines into their own copy of the
 * client pipeline. The appender hangs on the root logger, so it sees events from every logger that
 * reaches the root; messages then filters them by exact logger name and level. JUnit makes a new
 * instance of the test class, and of this rule, for each test, so neither the channel nor the
 * captured list carries over between tests.
 */
package almerix.app.wrapper.clientjava;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.util.CharsetUtil;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.rules.ExternalResource;
import org.slf4j.LoggerFactory;

/**
 * Collects what is logged during a test, and feeds lines to the client's own pipeline.
 */
public class LogCapture extends ExternalResource {
    /**
     * The cast needs Logback as the SLF4J binding; any other binding throws a ClassCastException
     * here.
     */
    private final Logger root = (Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME);
    private final ListAppender<ILoggingEvent> appender = new ListAppender<>();
    private final EmbeddedChannel channel = new EmbeddedChannel(new ClientJavaInitialize());

    @Override
    protected void before() {
        // A Logback appender that is not started drops events, so it is started before being
        // attached.
        appender.start();
        root.addAppender(appender);
    }

    @Override
    protected void after() {
        root.detachAppender(appender);
    }

    /**
     * Sends the lines to the pipeline in one buffer, each ended as the server ends it.
     */
    void receive(String... lines) {
        // All lines go in one buffer: receive("a", "b") writes a\r\nb\r\n and the decoder yields
        // a, then b; without the final \r\n, the last line would wait for its ending.
        channel.writeInbound(Unpooled.copiedBuffer(String.join("\r\n", lines) + "\r\n", CharsetUtil.UTF_8));
    }

    /**
     * The messages logged at the level on the named logger, in order.
     */
    List<String> messages(String logger, Level level) {
        // Levels are compared with ==, which works because Logback levels are shared constants.
        return appender.list.stream()
                .filter(e -> e.getLoggerName().equals(logger) && e.getLevel() == level)
                .map(ILoggingEvent::getFormattedMessage)
                .collect(Collectors.toList());
    }
}
