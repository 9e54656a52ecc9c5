/*
 * Checks the duplicate tracking that ClientJavaMessageHandler reports at WARN on the logger named
 * debugDuplicate. Each test gets a fresh LogCapture and so a new channel. Within a test,
 * successive receive calls go down that same channel, and the tests rely on later messages being
 * checked against what earlier ones deleted.
 */
package almerix.app.wrapper.clientjava;

import static almerix.app.wrapper.clientjava.ClientJavaInitializeTest.events;
import static almerix.app.wrapper.clientjava.ClientJavaInitializeTest.odds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.qos.logback.classic.Level;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;

public class ClientJavaMessageHandlerTest {
    /**
     * Deletes odd 7 from source SRC of event E1, which the warnings name E1_7_SRC: event id, odd
     * id and source joined by underscores.
     */
    private static final String DELETE_ODD = "{\"type\":\"ODDS_DELETED\",\"odds\":[{\"eventId\":\"E1\",\"odds\":[{\"oddId\":7,\"source\":\"SRC\"}]}]}";
    private static final String DELETE_EVENT = "{\"type\":\"EVENTS_DELETED\",\"events\":[\"E1\"]}";
    private static final String CHANGE_EVENT = "{\"type\":\"EVENTS_CHANGED\",\"events\":[{\"eventId\":\"E1\"}]}";

    @Rule
    public LogCapture log = new LogCapture();

    private List<String> warnings() {
        return log.messages("debugDuplicate", Level.WARN);
    }

    @Test
    public void oddDeletedTwiceWarnsWithTheEarlierDeletion() {
        log.receive(DELETE_ODD, DELETE_ODD);

        List<String> warnings = warnings();
        // A second identical deletion gives two warnings: a short duplicate notice, then one that
        // gives the earlier deletion's receive time and quotes that earlier message.
        assertEquals(2, warnings.size());
        assertEquals("Duplicate deleted odd E1_7_SRC", warnings.get(0));
        // (?s) lets .* cross the newlines of the quoted previous message, whose "oddId" : 7
        // spacing shows it is printed indented; the time must look like 2024-01-31 12:00:00.000.
        assertTrue(warnings.get(1), warnings.get(1).matches("(?s)Odd E1_7_SRC in ODDS_DELETED message had been deleted at "
                + "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}, previous message:\n\\{.*\"oddId\" : 7,.*"));
    }

    @Test
    public void changedOddWarnsUntilOddsNewRenewsIt() {
        log.receive(DELETE_ODD, odds("ODDS_CHANGED"));
        assertEquals("Odd E1_7_SRC in ODDS_CHANGED message was deleted before", warnings().get(0));

        int count = warnings().size();
        // The count stays the same only if ODDS_NEW neither warns nor leaves the deletion
        // recorded, since the following ODDS_CHANGED would otherwise warn again.
        log.receive(odds("ODDS_NEW"), odds("ODDS_CHANGED"));
        assertEquals(count, warnings().size());
    }

    @Test
    public void deletedEventWarnsWhenDeletedAgainChangedOrGivenNewOdds() {
        log.receive(DELETE_EVENT, DELETE_EVENT, CHANGE_EVENT, odds("ODDS_NEW"));

        // Only the "was deleted before" warnings are kept, which sets aside any other warning that
        // the repeated deletion adds.
        assertEquals(List.of("Event E1 in EVENTS_DELETED message was deleted before",
                "Event E1 in EVENTS_CHANGED message was deleted before",
                "Event E1 in ODDS_NEW message was deleted before"),
                warnings().stream().filter(w -> w.endsWith("was deleted before")).collect(Collectors.toList()));
    }

    @Test
    public void eventsNewClearsTheEventAndTheOddsItCarries() {
        log.receive(DELETE_EVENT, DELETE_ODD);
        // Deleting an odd of an already deleted event warns about the event, not the odd.
        assertEquals("Event E1 in ODDS_DELETED message was deleted before", warnings().get(0));
        int count = warnings().size();

        // EVENTS_NEW carries E1 with record odd 7 from SRC, so it has to clear both the event and
        // that odd before either change can pass without a warning.
        log.receive(events("EVENTS_NEW"), CHANGE_EVENT, odds("ODDS_CHANGED"));
        assertEquals(count, warnings().size());
    }
}
