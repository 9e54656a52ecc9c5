/*
 * Drives ClientJavaHandler directly through an EmbeddedChannel with plain Maps instead of decoded
 * JSON, and reads what it logs back through LogCapture.
 */
package almerix.app.wrapper.clientjava;

import static org.junit.Assert.assertEquals;

import ch.qos.logback.classic.Level;

import io.netty.channel.embedded.EmbeddedChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;

public class ClientJavaHandlerTest {
    /**
     * Loggers are matched by exact name, so this expects ClientJavaHandler to log under its fully
     * qualified class name.
     */
    private static final String HANDLER = ClientJavaHandler.class.getName();

    @Rule
    public LogCapture log = new LogCapture();

    @Test
    public void mapMessagesAreLoggedByTypeAndAnErrorWins() {
        EmbeddedChannel channel = new EmbeddedChannel(new ClientJavaHandler());
        // Per the expected output, a map inside events is logged as a blank line and then its
        // entries as key: value.
        channel.writeInbound(Map.of("type", "EVENTS_NEW", "events", new ArrayList<>(List.of(Map.of("eventId", "E1")))));
        // Plain strings in events are expected to be logged whole, as events: [E2].
        channel.writeInbound(Map.of("type", "EVENTS_DELETED", "events", List.of("E2")));
        // An error key is expected to take precedence over the type: this map gets no DEBUG
        // header, only ERROR lines.
        channel.writeInbound(Map.of("type", "ODDS_SRC_REFRESHED", "error", "boom"));
        channel.writeInbound(Map.of("type", "ODDS_REMOVED"));

        assertEquals(List.of("----------------- EVENTS_NEW message -----------------", "", "eventId: E1",
                "----------------- EVENTS_DELETED message -----------------", "events: [E2]",
                "----------------- ODDS_REMOVED message -----------------"), log.messages(HANDLER, Level.DEBUG));
        assertEquals(List.of("----------------- ERROR message -----------------", "Error: boom", "Unknown type message"),
                log.messages(HANDLER, Level.ERROR));
    }
}
