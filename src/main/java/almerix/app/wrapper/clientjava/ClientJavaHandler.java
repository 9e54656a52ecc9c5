/*
 * Logs inbound messages that arrive as generic maps. An error entry takes precedence over
 * everything else. Otherwise the type field selects how the payload is printed: event and odd
 * lists are printed entry by entry as key/value lines, while deletion and refresh payloads are
 * logged whole.
 */
package almerix.app.wrapper.clientjava;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientJavaHandler extends SimpleChannelInboundHandler<Map<String, Object>> {
    private Logger log = LoggerFactory.getLogger(ClientJavaHandler.class);

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        cause.printStackTrace();
        ctx.close();
    }

    @Override
    protected void messageReceived(ChannelHandlerContext ctx, Map<String, Object> msg) throws Exception {
        logMessage(msg);
    }

    private void logMessage(Map<String, Object> msg) {
        // When an error entry is present, the type field is never read.
        if (msg.get("error") != null) {
            log.error("----------------- ERROR message -----------------");
            log.error("Error: {}", msg.get("error"));
            return;
        }

        // Requires a non-null type string, since it is compared with equals below.
        String type = (String) msg.get("type");
        log.debug("----------------- {} message -----------------", type);
        // These four types all carry an events list of maps. Each map is logged as key: value
        // lines, with a blank debug line between items.
        if (type.equals("ALL_EVENTS") || type.equals("EVENTS_NEW")
                || type.equals("EVENTS_CHANGED") || type.equals("EVENTS_2ND_LS_CHANGED")) {
            List<Object> events = (ArrayList) msg.get("events");
            events.forEach(item -> {
                log.debug("");
                ((Map<String, Object>) item).forEach((key, value) -> {
                    log.debug("{}: {}", key, value);
                });
            });
            return;
        } else if (type.equals("EVENTS_DELETED")) {
            // Deleted events are logged as one value rather than expanded.
            log.debug("events: {}", msg.get("events"));
        } else if (type.equals("ODDS_NEW") || type.equals("ODDS_CHANGED") || type.equals("ODDS_DELETED")) {
            // Odd messages carry their entries under odds instead of events, but are printed the
            // same way.
            List<Object> odds = (ArrayList) msg.get("odds");
            odds.forEach(item -> {
                log.debug("");
                ((Map<String, Object>) item).forEach((key, value) -> {
                    log.debug("{}: {}", key, value);
                });
            });
        } else if (type.equals("ODDS_SRC_REFRESHED")) {
            log.debug("refreshedSources: {}", msg.get("refreshedSources"));
        } else {
            // Any type not listed above ends up here, including ones the decoder can produce.
            log.error("Unknown type message");
        }
    }
}
