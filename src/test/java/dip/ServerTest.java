/*
 * Checks the first exchange between the bot and the scripted server, and that an unknown token
 * fails before any connection is needed.
 */
package dip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;

import org.junit.Test;

public class ServerTest
{
  @Test
  public void botSendsImAndItsNameThenGetsMessagesInTextForm() throws Exception
  {
    Game g = Game.play( "< NME\n> MAP ( 'MINI' )\n< YES\n> HLO ( NOR ) ( -5 ) ( ( LVL 0 ) )" );

    assertTrue( g.server, g.server.contains( "IM: version 1, magic DA10" ) );
    // An empty token matches every logged message, so element 0 is the bot's first.
    assertEquals( "NME ( 'DiploBot' ) ( 'v1.1' )", g.received( "" ).elementAt( 0 ) );
    assertTrue( g.bot, g.bot.contains( "Message received: MAP ('MINI')" ) );
    // the power and province tokens that the RM named decode to their names, and encode back
    assertTrue( g.bot, g.bot.contains( "Message received: MDF (NOR SOU) (((NOR NCA NCI)" ) );
    assertEquals( "YES ( MAP ( 'MINI' ) )", g.received( "YES" ).elementAt( 0 ) );
    // The server sends -5 as the 14-bit value 0x3FFB; bit 0x2000 is set, so the bot decodes 0x3FFB
    // - 0x4000 = -5.
    assertTrue( g.bot, g.bot.contains( "We are playing NOR with passcode -5" ) );
  }

  @Test( expected = UnknownTokenException.class )
  public void sendOfATokenWithNoValueThrows() throws Exception
  {
    new Server( InetAddress.getLoopbackAddress(), 16713 ).send( new String[] { "XYZ" } );
  }
}
