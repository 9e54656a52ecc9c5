/*
 * Turns each inbound buffer into a typed protocol Message. It decodes the buffer as UTF-8,
 * extracts the type field with a regular expression, and uses Jackson to map the whole text to the
 * class for that type. Unrecognised types, a missing type, or a mapping failure all produce no
 * output, so downstream handlers never see those messages.
 */
package almerix.app.wrapper.clientjava;

import com.fasterxml.jackson.databind.ObjectMapper;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToMessageDecoder;
import io.netty.util.CharsetUtil;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import almerix.app.wrapper.ultils.RawAllEventsMessage;
import almerix.app.wrapper.ultils.RawOddsDeletedMessage;
import almerix.app.wrapper.ultils.RawOddsNewMessage;
import almerix.lib.recordfetcher.server.protocol.Events2ndLiveStateChangedMessage;
import almerix.lib.recordfetcher.server.protocol.EventsChangedMessage;
import almerix.lib.recordfetcher.server.protocol.EventsDeletedMessage;
import almerix.lib.recordfetcher.server.protocol.Message;
import almerix.lib.recordfetcher.server.protocol.OddsSourcesRefreshedMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RequestDecoder extends MessageToMessageDecoder<ByteBuf> {
    private static Logger logger = LoggerFactory.getLogger(RequestDecoder.class);
    /**
     * Matches "type" followed by any non-quote characters, such as a colon and spaces, and
     * captures the next quoted string. For {"type" : "ODDS_NEW"} the capture is ODDS_NEW. The
     * first occurrence anywhere in the text is used.
     */
    private static final String typeRegex = "\"type\"[^\"]*\"([^\"]*)\"";

    /**
     * A fresh mapper per decoder instance, reused for every message.
     */
    private ObjectMapper mapper = new ObjectMapper();
    private Pattern pattern = Pattern.compile(typeRegex);

    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf msg, List<Object> out) throws Exception {
        // The whole readable buffer is treated as one JSON document, so each buffer reaching this
        // decoder must hold exactly one message.
        String content = msg.toString(CharsetUtil.UTF_8);
        Message message = processMessage(content);
        // A null result adds nothing to out, and the message is dropped here.
        if (message != null) {
            out.add(message);
        }
    }

    private Message processMessage(String content) {
        Message message = null;
        Matcher matcher = pattern.matcher(content);
        if (matcher.find()) {
            String type = matcher.group(1);
            logger.debug("Message type: {}", type);

            try {
                // Exact, case-sensitive match. ALL_EVENTS and EVENTS_NEW share a class, as do
                // ODDS_CHANGED and ODDS_NEW.
                switch(type) {
                    case "ALL_EVENTS":
                        message = mapper.readValue(content, RawAllEventsMessage.class);
                        break;
                    case "EVENTS_2ND_LS_CHANGED":
                        message = mapper.readValue(content, Events2ndLiveStateChangedMessage.class);
                        break;
                    case "EVENTS_CHANGED":
                        message = mapper.readValue(content, EventsChangedMessage.class);
                        break;
                    case "EVENTS_DELETED":
                        message = mapper.readValue(content, EventsDeletedMessage.class);
                        break;
                    case "EVENTS_NEW":
                        message = mapper.readValue(content, RawAllEventsMessage.class);
                        break;
                    case "ODDS_CHANGED":
                        message = mapper.readValue(content, RawOddsNewMessage.class);
                        break;
                    case "ODDS_DELETED":
                        message = mapper.readValue(content, RawOddsDeletedMessage.class);
                        break;
                    case "ODDS_NEW":
                        message = mapper.readValue(content, RawOddsNewMessage.class);
                        break;
                    case "ODDS_SRC_REFRESHED":
                        message = mapper.readValue(content, OddsSourcesRefreshedMessage.class);
                        break;
                    // Unknown types leave message null without logging anything.
                    default:
                        break;
                }
            } catch (Exception e) {
                logger.error("Map to message failed ", e);
                logger.error("Cannt parse content:\n{}", content);
            }
        } else {
            logger.error("Not found message type in message: {}", content);
        }

        return message;
    }
}
