/*
 * Logs each decoded protocol message as indented JSON, then tracks deletions to flag later
 * messages that refer to events or odds already deleted. Two concurrent maps hold the history:
 * deletedEvents is keyed by event id, and deletedOdds by an eventId_oddId_source key. Each entry
 * is a queue of MessageHolders, each holding a local receive time and the message. ODDS_DELETED
 * and EVENTS_DELETED append to these queues and warn on repeats. ODDS_NEW and EVENTS_NEW remove
 * entries, while ODDS_CHANGED, EVENTS_CHANGED and the odds-level event check only warn. The caches
 * live per handler instance and grow until a matching NEW message clears an entry.
 */
package almerix.app.wrapper.clientjava;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import almerix.app.wrapper.ultils.MessageHolder;
import almerix.app.wrapper.ultils.RawAllEventsMessage;
import almerix.app.wrapper.ultils.RawOddsNewMessage;
import almerix.lib.recordfetcher.server.protocol.EventsChangedMessage;
import almerix.lib.recordfetcher.server.protocol.EventsDeletedMessage;
import almerix.lib.recordfetcher.server.protocol.Message;
import almerix.lib.recordfetcher.server.protocol.OddsDeletedMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles a client-side channel.
 */
public class ClientJavaMessageHandler extends SimpleChannelInboundHandler<Message> {

    private static Logger logger = LoggerFactory.getLogger(ClientJavaMessageHandler.class);
    /**
     * Named logger, so duplicate diagnostics can be routed separately from normal message logging.
     */
    private static Logger duplicateLogger = LoggerFactory.getLogger("debugDuplicate");
    /**
     * Millisecond-precision format used to print when a cached deletion was received.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    /**
     * For eventId "e1", oddId 7 and source "S" this yields "e1_7_S"; %d requires oddId to be an
     * integral type.
     */
    private static final String KEY_PATTERN = "%s_%d_%s"; // eventId_oddId_source

    /**
     * INDENT_OUTPUT makes every logged message body pretty-printed over several lines.
     */
    private ObjectMapper mapper = new ObjectMapper();
    /**
     * Map from odd key to the deletion messages seen for that odd, in arrival order.
     */
    private Map<String, Queue<MessageHolder>> deletedOdds;
    /**
     * Map from event id to the EVENTS_DELETED messages seen for that event, in arrival order.
     */
    private Map<String, Queue<MessageHolder>> deletedEvents;

    public ClientJavaMessageHandler() {
        mapper.enable(SerializationFeature.INDENT_OUTPUT);
        deletedOdds = new ConcurrentHashMap<>();
        deletedEvents = new ConcurrentHashMap<>();
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        cause.printStackTrace();
        ctx.close();
    }

    @Override
    protected void messageReceived(ChannelHandlerContext ctx, Message msg) throws Exception {
        processMessage(msg);
    }

    private void processMessage(Message msg) {
        // Checked first because every branch of debugDuplicateEvents calls
        // getType().equalsIgnoreCase.
        if (msg == null || msg.getType() == null || msg.getType().isEmpty()) {
            logger.warn("Empty message: {}", msg);
            return;
        }

        // Every valid message is logged in full before duplicate tracking runs.
        logger.info("Received {} message:\n{}", msg.getType(), getMessageContent(msg));
        debugDuplicateEvents(msg);
    }

    private void debugDuplicateEvents(Message msg) {
        // Type names are matched case-insensitively, unlike the exact switch in the decoder.
        if (msg.getType().equalsIgnoreCase("ODDS_DELETED")) {
            OddsDeletedMessage realMsg = (OddsDeletedMessage) msg;
            realMsg.getOdds().forEach(item -> {
                // check if the event was deleted before
                deletedEvents.computeIfPresent(item.eventId, (k, v) -> {
                    duplicateLogger.warn("Event {} in ODDS_DELETED message was deleted before", item.eventId);
                    v.forEach(m -> {
                        String time = sdf.format(new Date(m.getReceiveTime()));
                        String content = getMessageContent(m.getMessage());
                        duplicateLogger.warn("Event {} in ODDS_DELETED message had been deleted at {}, previous message:\n{}", item.eventId, time, content);
                    });
                    return v;
                });

                item.odds.forEach(oddInfo -> {
                    String key = String.format(KEY_PATTERN, item.eventId, oddInfo.oddId, oddInfo.source);
                    // check if the deleted odd was deleted before
                    deletedOdds.computeIfPresent(key, (k, v) -> {
                        duplicateLogger.warn("Duplicate deleted odd {}", k);
                        for (MessageHolder oMsg: v) {
                            String oldTime = sdf.format(new Date(oMsg.getReceiveTime()));
                            String oldContent = getMessageContent(oMsg.getMessage());
                            duplicateLogger.warn("Odd {} in ODDS_DELETED message had been deleted at {}, previous message:\n{}", key, oldTime, oldContent);
                        }

                        // Add new message into queue
                        duplicateLogger.info("Cached deleted odd {}", key);
                        // The receive time is the local clock when the message is processed, not
                        // any time carried in the message.
                        v.add(new MessageHolder(System.currentTimeMillis(), msg));
                        return v;
                    });
                    // cache the odd
                    deletedOdds.computeIfAbsent(key, k -> {
                        ConcurrentLinkedQueue<MessageHolder> queue = new ConcurrentLinkedQueue<>();

                        // Add new message into Queue
                        duplicateLogger.info("Cached deleted odd {}", key);
                        queue.add(new MessageHolder(System.currentTimeMillis(), msg));

                        return queue;
                    });
                });
            });
        }
        else if (msg.getType().equalsIgnoreCase("ODDS_CHANGED")) {
            // ODDS_CHANGED is cast to RawOddsNewMessage because the decoder maps both ODDS_CHANGED
            // and ODDS_NEW to that class.
            RawOddsNewMessage realMsg = (RawOddsNewMessage) msg;
            realMsg.getOdds().forEach(item -> {
                // check if the event was removed before
                deletedEvents.computeIfPresent(item.eventId, (k, v) -> {
                    duplicateLogger.warn("Event {} in ODDS_CHANGED message was deleted before", item.eventId);
                    v.forEach(m -> {
                        String time = sdf.format(new Date(m.getReceiveTime()));
                        String content = getMessageContent(m.getMessage());
                        duplicateLogger.warn("Event {} in ODDS_CHANGED message had been deleted at {}, previous message:\n{}", item.eventId, time, content);
                    });

                    return v;
                });

                // A changed odd only triggers warnings; the deletedOdds cache is left untouched.
                item.records.forEach(record -> {
                    String key = String.format(KEY_PATTERN, record.getEventId(), record.getOddId(), record.getSource());
                    // check if the odd was deleted
                    deletedOdds.computeIfPresent(key, (k, v) -> {
                        duplicateLogger.warn("Odd {} in ODDS_CHANGED message was deleted before", key);
                        for (MessageHolder oMsg: v) {
                            String oldTime = sdf.format(new Date(oMsg.getReceiveTime()));
                            String oldContent = getMessageContent(oMsg.getMessage());
                            duplicateLogger.warn("Odd {} in ODDS_CHANGED message had been deleted at {}, previous message:\n{}", key, oldTime, oldContent);
                        }
                        return v;
                    });
                });
            });
        }
        else if (msg.getType().equalsIgnoreCase("ODDS_NEW")) {
            RawOddsNewMessage realMsg = (RawOddsNewMessage) msg;
            realMsg.getOdds().forEach(item -> {
                // check if the event was removed before
                deletedEvents.computeIfPresent(item.eventId, (k, v) -> {
                    duplicateLogger.warn("Event {} in ODDS_NEW message was deleted before", item.eventId);
                    v.forEach(m -> {
                        String time = sdf.format(new Date(m.getReceiveTime()));
                        String content = getMessageContent(m.getMessage());
                        duplicateLogger.warn("Event {} in ODDS_NEW message had been deleted at {}, previous message:\n{}", item.eventId, time, content);
                    });

                    return v;
                });

                item.records.forEach(record -> {
                    String key = String.format(KEY_PATTERN, record.getEventId(), record.getOddId(), record.getSource());
                    // drop the odd from the deleted cache, it is renewed
                    if (deletedOdds.remove(key) != null) {
                        duplicateLogger.info("Remove new odd {} from the deletedOdds cache, it is renewed from {} message", key, msg.getType());
                    }
                });
            });
        }
        else if (msg.getType().equalsIgnoreCase("EVENTS_NEW")) {
            // The decoder builds EVENTS_NEW as RawAllEventsMessage, the same class used for
            // ALL_EVENTS.
            RawAllEventsMessage realMsg = (RawAllEventsMessage) msg;
            realMsg.getEvents().forEach(item -> {
                // The event is cleared first, then every odd it carries, so a re-created event
                // also resets its odds' deletion histories.
                if (deletedEvents.remove(item.eventId) != null) {
                    duplicateLogger.info("Remove new event {} from deletedEvents cache, it is renews from {} message", item.eventId, msg.getType());
                }

                item.records.forEach(record -> {
                    String key = String.format(KEY_PATTERN, record.getEventId(), record.getOddId(), record.getSource());
                    if (deletedOdds.remove(key) != null) {
                        duplicateLogger.info("Remove new odd {} from the deletedOdds cache, it is renewed from {} message", key, msg.getType());
                    }
                });
            });
        }
        else if (msg.getType().equalsIgnoreCase("EVENTS_DELETED")) {
            // Unlike the other branches, each item here is used directly as the event id key.
            EventsDeletedMessage realMsg = (EventsDeletedMessage) msg;
            realMsg.getEvents().forEach(event -> {
                // Same two-step pattern as for odds: on a repeat, log the history and append;
                // otherwise computeIfAbsent below starts a new queue.
                deletedEvents.computeIfPresent(event, (k, v) -> {
                    duplicateLogger.warn("Event {} in EVENTS_DELETED message was deleted before", k);
                    v.forEach(m -> {
                        String time = sdf.format(new Date(m.getReceiveTime()));
                        String content = getMessageContent(m.getMessage());
                        duplicateLogger.warn("Event {} in EVENTS_DELETED message had been deleted at {}, previous message:\n{}", event, time, content);
                    });

                    // Add new message into the queue
                    duplicateLogger.info("Cache deleted event {}", event);
                    v.add(new MessageHolder(System.currentTimeMillis(), msg));
                    return v;
                });

                // Add new message into queue of deleted event
                deletedEvents.computeIfAbsent(event, k -> {
                    ConcurrentLinkedQueue<MessageHolder> queue = new ConcurrentLinkedQueue<>();

                    // Add new message into Queue
                    duplicateLogger.info("Cached deleted event {}", event);
                    queue.add(new MessageHolder(System.currentTimeMillis(), msg));

                    return queue;
                });
            });
        }
        else if (msg.getType().equalsIgnoreCase("EVENTS_CHANGED")) {
            EventsChangedMessage realMsg = (EventsChangedMessage) msg;
            realMsg.getEvents().forEach(event -> {
                // A changed event that was deleted earlier only produces warnings; the cache is
                // not modified.
                deletedEvents.computeIfPresent(event.eventId, (k, v) -> {
                    duplicateLogger.warn("Event {} in EVENTS_CHANGED message was deleted before", event.eventId);
                    v.forEach(m -> {
                        String time = sdf.format(new Date(m.getReceiveTime()));
                        String content = getMessageContent(m.getMessage());
                        duplicateLogger.warn("Event {} in EVENTS_CHANGED message had been deleted at {}, previous message:\n{}", event.eventId, time, content);
                    });

                    return v;
                });
            });
        }
    }

    /**
     * Returns null when serialisation fails, so callers then log the text null in place of the
     * content.
     */
    private String getMessageContent(Message msg) {
        String content = null;
        try {
            content = mapper.writeValueAsString(msg);
        } catch (JsonProcessingException e) {
            logger.error("Failed when parse message content to pretty json: {}", msg, e);
        }
        return content;
    }
}
