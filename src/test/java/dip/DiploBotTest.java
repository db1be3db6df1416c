/*
 * Runs the bot end to end on scripted game files: each test writes a script from start and turn
 * lines, Game.play runs the server and the bot as processes, and the assertions read what the
 * server logged. A line starting with > is sent to the bot, and a line starting with < waits for
 * the bot's message with that first token, so the line order fixes the order of the exchange.
 */
package dip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Test;

/**
 * Each game job, run as a user runs it: the bot against the stand-in playing the MINI map.
 */
public class DiploBotTest
{
  static String start( String power, String sco )
  {
    // The bot must answer the MAP with YES before the server goes on; HLO then assigns the power
    // with passcode 1, and SCO gives centre ownership.
    return "> MAP ( 'MINI' )\n< YES\n> HLO ( " + power + " ) ( 1 ) ( ( LVL 0 ) )\n> SCO " + sco + "\n";
  }

  /**
   * NOR owns NCA and NCI, SOU owns SCA and SCI, and ISL is unowned.
   */
  static final String SCO = "( NOR NCA NCI ) ( SOU SCA SCI ) ( UNO ISL )";
  static final String SPRING = "> NOW ( SPR 1901 ) ( NOR FLT NCA ) ( NOR AMY NCI ) ( SOU FLT SCA ) ( SOU AMY SCI )\n";

  @Test
  public void ordersAreForThePowerHelloNamed() throws Exception
  {
    // Playing SOU, the bot may order only SPRING's two SOU units, in the order NOW lists them.
    Vector orders = Game.play( start( "SOU", SCO ) + SPRING + "< SUB" ).orders( 0 );

    assertEquals( orders.toString(), 2, orders.size() );
    assertTrue( orders.toString(), ((String) orders.elementAt( 0 )).startsWith( "( SOU FLT SCA )" ) );
    assertTrue( orders.toString(), ((String) orders.elementAt( 1 )).startsWith( "( SOU AMY SCI )" ) );
  }

  @Test
  public void movementOrdersEachUnitOnceAndMovesToANeighbour() throws Exception
  {
    Game g = Game.play( start( "NOR", SCO ) + SPRING + "< SUB\n"
      + "> NOW ( SPR 1901 ) ( NOR FLT SSE ) ( NOR FLT WSE ) ( NOR AMY NPT ) ( NOR AMY NCI ) ( SOU AMY ISL )\n< SUB" );
    Vector orders = g.orders( 0 );

    assertEquals( orders.toString(), 2, orders.size() );
    String fleet = (String) orders.elementAt( 0 ), army = (String) orders.elementAt( 1 );
    // The alternatives are these units' neighbours on the MINI map; the fleet names BIC's north
    // coast, while the army names BIC alone.
    assertTrue( fleet, fleet.matches( "\\( NOR FLT NCA \\) (HLD|SUP .*|MTO (NSE|NPT|\\( BIC NCS \\)))" ) );
    assertTrue( army, army.matches( "\\( NOR AMY NCI \\) (HLD|SUP .*|MTO (NCA|HIL|WOD|BIC))" ) );

    // two of our units never move into one province, where they would only bounce
    Vector crowded = g.orders( 1 ), into = new Vector();
    for( int i = 0; i < crowded.size(); i++ ) {
      String o = (String) crowded.elementAt( i );
      // Only moves to a bare province are checked, because supports, holds and moves with a coast
      // group fail this match. A matching order ends in its destination's three letters.
      if( !o.matches( "\\( NOR \\w+ \\w+ \\) MTO \\w+" ) ) continue;
      assertFalse( crowded.toString(), into.contains( o.substring( o.length() - 3 ) ) );
      into.addElement( o.substring( o.length() - 3 ) );
    }
  }

  @Test
  public void armyOutOfReachIsConvoyedByOurFleet() throws Exception
  {
    Game g = Game.play( start( "NOR", "( NOR NCA NCI ISL SCI ) ( SOU SCA )" )
      + "> NOW ( SPR 1901 ) ( NOR AMY NPT ) ( NOR FLT WSE ) ( SOU FLT SSE )\n< SUB" );

    assertEquals( "SUB ( ( NOR AMY NPT ) CTO SCA VIA ( WSE ) )"
                  + " ( ( NOR FLT WSE ) CVY ( NOR AMY NPT ) CTO SCA )",
                  g.received( "SUB" ).elementAt( 0 ) );
  }

  @Test
  public void holdingUnitSupportsAMoveItCanReach() throws Exception
  {
    Vector orders = Game.play( start( "NOR", SCO )
      + "> NOW ( SPR 1901 ) ( NOR AMY ISL ) ( NOR AMY HIL ) ( SOU FLT NSE )\n< SUB" ).orders( 0 );

    assertTrue( orders.toString(), orders.contains( "( NOR AMY HIL ) MTO SCI" ) );
    assertTrue( orders.toString(), orders.contains( "( NOR AMY ISL ) SUP ( NOR AMY HIL ) MTO SCI" ) );
  }

  @Test
  public void dislodgedUnitRetreatsToAnOptionOrDisbands() throws Exception
  {
    // In SUM the army at HIL may retreat to NPT or WOD; in AUT the ISL army has no options. The
    // NCA fleet is not dislodged and gets no order.
    Game g = Game.play( start( "NOR", SCO )
      + "> NOW ( SUM 1901 ) ( NOR FLT NCA ) ( NOR AMY HIL MRT ( NPT WOD ) ) ( SOU AMY HIL )\n< SUB\n"
      + "> NOW ( AUT 1901 ) ( NOR FLT NCA ) ( NOR AMY ISL MRT ( ) ) ( SOU AMY ISL )\n< SUB" );

    String retreat = g.orders( 0 ).toString();
    assertTrue( retreat, retreat.matches( "\\[\\( NOR AMY HIL \\) RTO (NPT|WOD)\\]" ) );
    assertEquals( "[( NOR AMY ISL ) DSB]", g.orders( 1 ).toString() );
  }

  @Test
  public void winterBuildsWaivesRemovesOrSendsNothing() throws Exception
  {
    // In 1901 NOR has four centres and one unit, so three builds, but only its homes NCA and NCI
    // are free, leaving one waive; 1902 needs two removals; 1903 is balanced.
    Game g = Game.play( start( "NOR", "( NOR NCA NCI SCI ISL ) ( SOU SCA )" )
      + "> NOW ( WIN 1901 ) ( NOR AMY HIL ) ( SOU FLT NSE )\n< SUB\n"
      + "> SCO ( NOR NCA ) ( SOU SCA SCI NCI ISL )\n"
      + "> NOW ( WIN 1902 ) ( NOR FLT NCA ) ( NOR AMY HIL ) ( NOR AMY WOD ) ( SOU FLT NSE )\n< SUB\n"
      + "> SCO ( NOR NCA NCI ) ( SOU SCA SCI ISL )\n"
      + "> NOW ( WIN 1903 ) ( NOR FLT NCA ) ( NOR AMY HIL ) ( SOU FLT NSE )\n"
      // the bot answers a MAP at once, so any SUB for the last NOW would come before its YES
      + "> MAP ( 'MINI' )\n< YES" );

    String builds = g.orders( 0 ).toString();
    assertTrue( builds, builds.matches( "\\[\\( NOR (AMY|FLT) NCA \\) BLD, \\( NOR AMY NCI \\) BLD, NOR WVE\\]" ) );
    Vector removals = g.orders( 1 );
    assertEquals( removals.toString(), 2, removals.size() );
    for( int i = 0; i < removals.size(); i++ ) {
      assertTrue( removals.toString(), ((String) removals.elementAt( i )).endsWith( ") REM" ) );
    }
    assertEquals( 2, g.received( "SUB" ).size() );
    assertEquals( 2, g.received( "YES" ).size() );

    // the centre an enemy threatens is built first, and an army gets no coast
    String bicHome = Game.mdf().replace( "( NOR NCA NCI )", "( NOR NCA NCI BIC )" ).replace( " NPT BIC HIL ", " NPT HIL " );
    // The altered map leads the script, so the overload that adds no MDF is used, with a fresh bot
    // folder holding no cached map.
    g = Game.play( bicHome + "\n" + start( "NOR", "( NOR NCA NCI BIC ) ( SOU SCA SCI ) ( UNO ISL )" )
      + "> NOW ( WIN 1901 ) ( NOR AMY ISL ) ( SOU FLT NSE )\n< SUB", Files.createTempDirectory( "bot" ).toFile() );
    builds = g.orders( 0 ).toString();
    assertTrue( builds, builds.matches( "\\[\\( NOR (AMY|FLT) NCA \\) BLD, \\( NOR AMY BIC \\) BLD\\]" ) );
  }

  @Test
  public void refusedOrderIsResentAsHoldAndAcceptedOneChangesNothing() throws Exception
  {
    // The server's own THX lines answer the first SUB: MBV accepts the army's move and FAR refuses
    // the fleet's. Because a THX line follows < SUB, the server adds no MBV replies of its own.
    Game g = Game.play( start( "NOR", SCO ) + SPRING + "< SUB\n"
      + "> THX ( ( NOR AMY NCI ) MTO HIL ) ( MBV )\n"
      + "> THX ( ( NOR FLT NCA ) MTO NSE ) ( FAR )\n< SUB" );

    Vector resent = g.orders( 1 );
    // The refused fleet order becomes a hold; the accepted army order is resent unchanged.
    assertEquals( "( NOR FLT NCA ) HLD", resent.elementAt( 0 ) );
    assertEquals( g.orders( 0 ).elementAt( 1 ), resent.elementAt( 1 ) );
  }

  @Test
  public void refusedBuildIsResentAsWaive() throws Exception
  {
    Game g = Game.play( start( "NOR", "( NOR NCA NCI SCI ) ( SOU SCA ) ( UNO ISL )" )
      + "> NOW ( WIN 1901 ) ( NOR AMY HIL ) ( SOU FLT NSE )\n< SUB\n"
      + "> THX ( ( NOR AMY NCA ) BLD ) ( YSC )\n< SUB" );

    // Three centres and one unit give two builds; the waive takes the refused build's place, ahead
    // of the NCI build.
    assertEquals( "[NOR WVE, ( NOR AMY NCI ) BLD]", g.orders( 1 ).toString() );
  }

  @Test
  public void offAndSoloEndTheBot() throws Exception
  {
    // The bot must stop on OFF or SLO, before the script ends and the server sends FM.
    Game off = Game.play( "> OFF" );
    assertTrue( off.bot, off.bot.contains( "Server died." ) );
    assertFalse( off.bot, off.bot.contains( "Server sent FM" ) );

    Game solo = Game.play( "> SLO ( SOU )" );
    assertTrue( solo.bot, solo.bot.contains( "Game Over: SOU has been granted a solo !" ) );
    assertFalse( solo.bot, solo.bot.contains( "Server sent FM" ) );
  }

  @Test
  public void badArgumentPrintsUsageAndNoServerGivesAnError() throws Exception
  {
    File dir = Files.createTempDirectory( "bot" ).toFile();
    assertTrue( Game.runBot( dir, new String[] { "x" } ).contains( "Usage:" ) );

    // Binding port 0 and then closing the socket gives a port on which nothing listens, so
    // connecting to it is refused.
    ServerSocket s = new ServerSocket( 0, 1, InetAddress.getLoopbackAddress() );
    String port = String.valueOf( s.getLocalPort() );
    s.close();
    String out = Game.runBot( dir, new String[] { "0", "127.0.0.1", port } );
    assertTrue( out, out.contains( "Connection refused" ) );
  }

  @Test
  public void mapIsCachedInVariantsButNotOutsideIt() throws Exception
  {
    // The bot runs in the project root, so a map it caches lands in dip/variants; x.mdf sits one
    // folder above.
    File cached = new File( Game.ROOT, "dip/variants/CACHETEST.mdf" );
    File outside = new File( Game.ROOT, "dip/x.mdf" );
    String game = Game.mdf() + "\n> MAP ( 'CACHETEST' )\n< YES";
    try {
      assertEquals( 1, Game.play( game, Game.ROOT ).received( "MDF" ).size() );
      assertTrue( cached.exists() );

      Game second = Game.play( game, Game.ROOT );
      assertEquals( 0, second.received( "MDF" ).size() );
      assertEquals( "YES ( MAP ( 'CACHETEST' ) )", second.received( "YES" ).elementAt( 0 ) );

      FileWriter w = new FileWriter( outside );
      w.write( "MDF\n" );
      w.close();
      // A name with ../ would point at x.mdf outside the variants folder; the bot must still
      // request the MDF and leave that file untouched.
      Game escape = Game.play( Game.mdf() + "\n> MAP ( '../x' )\n< YES", Game.ROOT );
      assertEquals( 1, escape.received( "MDF" ).size() );
      assertEquals( "MDF\n", Game.read( outside ) );
    } finally {
      cached.delete();
      outside.delete();
    }
  }
}
