/*
 * Stand-in for JSR 120 (Wireless Messaging API), which no package registry serves: only the
 * members that GameCanvas.sendSms calls. MicroEmulator opens no sms:// connection, so the SMS
 * top-up is always refused.
 */
package javax.wireless.messaging;

public interface Message {
}
