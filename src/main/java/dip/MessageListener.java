package dip;

/**
most objects member of Media will be derived from MessageListener,
so that when they receive a TokenMessage, Media can just go like:
messageInterpreter.messageReceived(tokenmessage);
*/

public interface MessageListener {
	/**
	 * Receives a message already split into tokens.
	 */
	public void messageReceived(String[] tokens);
}
