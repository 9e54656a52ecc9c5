/*
 * Builds the Netty pipeline for each new channel in the order inbound data flows through it: line
 * framing, then RequestDecoder, then ClientJavaMessageHandler, with StringEncoder handling the
 * Strings that go out.
 */
package almerix.app.wrapper.clientjava;

import io.netty.channel.Channel;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.handler.codec.LineBasedFrameDecoder;
import io.netty.handler.codec.string.StringEncoder;
import io.netty.util.CharsetUtil;

/**
 * Splits the inbound stream into one JSON message a line, which RequestDecoder decodes and hands
 * on to ClientJavaMessageHandler. The Strings that ClientJava writes are encoded as UTF-8.
 */
public class ClientJavaInitialize extends ChannelInitializer<Channel> {

    @Override
    protected void initChannel(Channel ch) throws Exception {
        ChannelPipeline pipeline = ch.pipeline();
        // A whole message stands on one line, however long.
        pipeline.addLast(new LineBasedFrameDecoder(Integer.MAX_VALUE));
        // LineBasedFrameDecoder strips the line ending by default, so each frame reaches
        // RequestDecoder without its \n or \r\n.
        pipeline.addLast(new RequestDecoder());
        // StringEncoder sits ahead of ClientJavaMessageHandler so that Strings written through
        // that handler's context still pass through it on their way out.
        pipeline.addLast(new StringEncoder(CharsetUtil.UTF_8));
        pipeline.addLast(new ClientJavaMessageHandler());
    }
}
