/*
 * Feeds raw JSON lines through the whole ClientJavaInitialize pipeline with LogCapture.receive,
 * then checks the INFO log of ClientJavaMessageHandler and the ERROR log of RequestDecoder. The
 * events and odds helpers wrap RECORD for event E1 in a message of the given type, and
 * ClientJavaMessageHandlerTest reuses them.
 */
package almerix.app.wrapper.clientjava;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.qos.logback.classic.Level;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;

public class ClientJavaInitializeTest {
    /**
     * The logged JSON must equal the sent JSON, so every field here, lbtype and teamSwapped
     * included, has to survive decoding.
     */
    static final String RECORD = "{\"eventId\":\"E1\",\"oddId\":7,\"source\":\"SRC\",\"lastRefreshTime\":1700000000000,"
            + "\"teamSwapped\":true,\"lbtype\":\"LAY\"}";
    private static final String HANDLER = ClientJavaMessageHandler.class.getName();
    private static final String DECODER = RequestDecoder.class.getName();

    @Rule
    public LogCapture log = new LogCapture();

    static String odds(String type) {
        return "{\"type\":\"" + type + "\",\"odds\":[{\"eventId\":\"E1\",\"records\":[" + RECORD + "]}]}";
    }

    static String events(String type) {
        return "{\"type\":\"" + type + "\",\"events\":[{\"eventId\":\"E1\",\"records\":[" + RECORD + "]}]}";
    }

    @Test
    public void eachTypeIsDecodedAndLoggedWithItsContent() throws Exception {
        String[] lines = {
            events("ALL_EVENTS"),
            events("EVENTS_NEW"),
            "{\"type\":\"EVENTS_CHANGED\",\"events\":[{\"eventId\":\"E1\"}]}",
            "{\"type\":\"EVENTS_2ND_LS_CHANGED\",\"events\":[{\"eventId\":\"E2\"}]}",
            "{\"type\":\"EVENTS_DELETED\",\"events\":[\"E3\"]}",
            odds("ODDS_NEW"),
            odds("ODDS_CHANGED"),
            "{\"type\":\"ODDS_DELETED\",\"odds\":[{\"eventId\":\"E4\",\"odds\":[{\"oddId\":8,\"source\":\"SRC\"}]}]}",
            "{\"type\":\"ODDS_SRC_REFRESHED\",\"refreshedSources\":[\"SRC\"]}"
        };
        log.receive(lines);

        List<String> received = log.messages(HANDLER, Level.INFO);
        // Exactly one INFO line per input line, in order, so the index i pairs each sent line with
        // its log entry.
        assertEquals(lines.length, received.size());
        ObjectMapper mapper = new ObjectMapper();
        for (int i = 0; i < lines.length; i++) {
            JsonNode sent = mapper.readTree(lines[i]);
            // The limit of 2 keeps any further newlines of the logged JSON in the second part;
            // "Received X message:\n{...}" splits into the header and the whole JSON.
            String[] logged = received.get(i).split("\n", 2);
            assertEquals("Received " + sent.get("type").asText() + " message:", logged[0]);
            // JsonNode equality ignores whitespace and key order, so the handler may reformat the
            // JSON but not change, add or drop a value.
            assertEquals(sent, mapper.readTree(logged[1]));
        }
    }

    @Test
    public void unknownUnparsableOrTypelessContentIsDropped() {
        // Three bad inputs: a type the decoder has no mapping for, a known type whose odds is a
        // number rather than an array, and a line that is not JSON.
        log.receive("{\"type\":\"ODDS_REMOVED\",\"odds\":[]}", "{\"type\":\"ODDS_NEW\",\"odds\":5}", "garbage");

        assertTrue(log.messages(HANDLER, Level.INFO).isEmpty());
        // The decoder's error texts are compared exactly, down to the trailing space of the first,
        // so rewording them breaks this test.
        assertEquals(List.of("Map to message failed ", "Cannt parse content:\n{\"type\":\"ODDS_NEW\",\"odds\":5}",
                "Not found message type in message: garbage"), log.messages(DECODER, Level.ERROR));
    }
}
