/*
 * Opens a RabbitMQ connection and channel, declares the exchange and subscribes a queue whose
 * routing key is the "name" preference. The client's consumer thread reposts each delivery through
 * a Handler. connectToRabbitMQ must run before anything can arrive. Dispose closes the channel and
 * then the connection.
 */
package com.telneria.iptv;

import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.DefaultConsumer;
import com.rabbitmq.client.Envelope;

/**
 * Push commands of the hotel server over RabbitMQ: a server-named queue bound to the establishment's
 * exchange with the room name as routing key. Each message body reaches the handler on the thread
 * that made the consumer.
 */
public class MessageConsumer {

	public interface OnReceiveMessageHandler {
		void onReceiveMessage(byte[] message);
	}

	public Connection mConnection;
	private Channel mChannel;
	private final String mServer;
	private final String mExchange;
	private final String mExchangeType;
	private final SharedPreferences sp;
	/**
	 * Handler() binds to the looper of the constructing thread, so the constructor must run on a
	 * thread that has a looper.
	 */
	private final Handler mMessageHandler = new Handler();
	private OnReceiveMessageHandler mOnReceiveMessageHandler;

	public MessageConsumer(String server, String exchange, String exchangeType,
			SharedPreferences sp) {
		mServer = server;
		mExchange = exchange;
		mExchangeType = exchangeType;
		this.sp = sp;
	}

	public void setOnReceiveMessageHandler(OnReceiveMessageHandler handler) {
		mOnReceiveMessageHandler = handler;
	}

	/**
	 * Makes blocking network calls, so it needs a background thread. Errors from connecting or
	 * declaring go to the caller, and the return only says whether the channel is still open after
	 * subscribing.
	 */
	public boolean connectToRabbitMQ() throws Exception {
		ConnectionFactory factory = new ConnectionFactory();
		factory.setHost(mServer);
		mConnection = factory.newConnection();
		mChannel = mConnection.createChannel();
		mChannel.exchangeDeclare(mExchange, mExchangeType);
		// queueDeclare() with no arguments asks the broker for an exclusive, auto-delete queue
		// with a generated name, so each connection gets its own queue, and that queue goes away
		// with the connection.
		String queue = mChannel.queueDeclare().getQueue();
		mChannel.queueBind(queue, mExchange, sp.getString("name", ""));
		// autoAck true: the broker counts each message as delivered once it is sent, so a message
		// lost before the handler runs is not sent again.
		mChannel.basicConsume(queue, true, new DefaultConsumer(mChannel) {
			@Override
			public void handleDelivery(String consumerTag, Envelope envelope,
					AMQP.BasicProperties properties, final byte[] body) {
				mMessageHandler.post(new Runnable() {
					@Override
					public void run() {
						// The handler is read when each message runs, so one set or cleared after
						// connecting takes effect, and messages that arrive while none is set are
						// dropped.
						if (mOnReceiveMessageHandler != null) {
							mOnReceiveMessageHandler.onReceiveMessage(body);
						}
					}
				});
			}
		});
		return mChannel.isOpen();
	}

	/**
	 * Closes the channel before the connection; errors are only logged, and the isOpen checks let
	 * it be called more than once.
	 */
	public void Dispose() {
		try {
			if (mChannel != null && mChannel.isOpen()) {
				mChannel.close();
			}
			if (mConnection != null && mConnection.isOpen()) {
				mConnection.close();
			}
		} catch (Exception e) {
			Log.e("MessageConsumer", e.toString());
		}
	}
}
