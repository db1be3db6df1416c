/*
 * Checked exception that carries the unrecognised token, returned by getToken.
 */
package dip;

public class UnknownTokenException extends Exception {

	Object token;

		public UnknownTokenException(Object token) {
			this.token=token;
		}

		public Object getToken() {
			return token;
		}
}
