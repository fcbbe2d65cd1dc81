/*
 * Stand-in for JSR 120 (Wireless Messaging API), which no package registry serves: only the
 * members that GameCanvas.sendSms calls. Nothing implements it here, so Connector.open("sms://...")
 * fails and the SMS top-up stays unpaid.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {

	String TEXT_MESSAGE = "text";

	Message newMessage(String type);

	void send(Message msg) throws IOException;
}
