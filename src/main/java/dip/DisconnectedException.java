/*
 * Checked exception thrown when the server connection is no longer available.
 */
package dip;

public class DisconnectedException extends Exception
{
}
