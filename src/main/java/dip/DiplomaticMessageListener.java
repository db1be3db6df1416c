/*
 * Callback contract for code that receives diplomatic messages as token arrays.
 */
package dip;

public interface DiplomaticMessageListener
{
  public void diplomaticMessageReceived( String[] message );
}
