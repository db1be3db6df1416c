/*
 * Unit tests of the message, order and map classes, run without any server: messages are built
 * from space-separated text, orders are compared through their printed token form, and the map is
 * read from the same MINI MDF line that the end-to-end tests use.
 */
package dip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The rules the jobs rest on: reading messages, writing orders, reading the map.
 */
public class RulesTest
{
  static String[] t( String s )
  {
    // Splits on single spaces, so every bracket in a test string needs a space on each side.
    return s.split( " " );
  }

  static String text( Order o )
  {
    // Joins the order's tokens with single spaces for comparison.
    return String.join( " ", o.prettyToString() );
  }

  @Test
  public void messagePartsTrimmingAndAppending()
  {
    TokenMessage hlo = new TokenMessage( t( "HLO ( NOR ) ( 1234 ) ( ( LVL 0 ) )" ) );
    assertEquals( "HLO", hlo.getType() );
    // The type is the first token; the three bracketed groups after it are the parts, numbered
    // from zero with their brackets kept.
    assertEquals( 3, hlo.getMessagePartsCount() );
    assertArrayEquals( t( "( 1234 )" ), hlo.getMessagePart( 1 ) );

    TokenMessage unit = new TokenMessage( t( "( NOR FLT ( BIC NCS ) MRT ( NSE NCA ) )" ) );
    unit.trim();
    // trim removes only the outermost bracket pair.
    assertArrayEquals( t( "NOR FLT ( BIC NCS ) MRT ( NSE NCA )" ), unit.getMessage() );
    assertArrayEquals( new String[] { "BIC", "NCS" }, unit.readLocationAt( 2 ) );
    // The bracket opening the retreat list, index 7 of the trimmed message, belongs to part 1.
    assertEquals( 1, unit.indexOfMessagePart( unit.indexOf( "MRT" ) + 1 ) );

    TokenMessage sub = new TokenMessage( new String[] { "SUB" } );
    sub.addMessagePart( new TokenMessage( t( "( ( NOR AMY NCI ) HLD )" ) ) );
    sub.addMessagePart( new TokenMessage( t( "( NOR WVE )" ) ) );
    // Each added part is appended whole, brackets included, after the type.
    assertArrayEquals( t( "SUB ( ( NOR AMY NCI ) HLD ) ( NOR WVE )" ), sub.getMessage() );
    assertArrayEquals( t( "( NOR WVE )" ), sub.getMessagePart( 1 ) );
  }

  @Test
  public void unitOrdersWithAndWithoutCoasts()
  {
    String[] nci = { "NCI" }, bic = { "BIC", "SCS" };
    assertEquals( "( ( NOR AMY NCI ) HLD )", text( new Order( "NOR", "HLD", "AMY", nci ) ) );
    // A location with a coast prints as a bracketed province and coast pair.
    assertEquals( "( ( NOR FLT ( BIC SCS ) ) DSB )", text( new Order( "NOR", "DSB", "FLT", bic ) ) );
    assertEquals( "( ( NOR AMY NCI ) MTO HIL )",
                  text( new Order( "NOR", "MTO", "AMY", nci, new String[] { "HIL" } ) ) );
    assertEquals( "( ( NOR FLT ( BIC SCS ) ) RTO SSE )",
                  text( new Order( "NOR", "RTO", "FLT", bic, new String[] { "SSE" } ) ) );
    assertEquals( "( ( NOR FLT NCA ) MTO ( BIC NCS ) )",
                  text( new Order( "NOR", "MTO", "FLT", new String[] { "NCA" }, new String[] { "BIC", "NCS" } ) ) );
    assertEquals( "( NOR WVE )", text( new Order( "NOR", "WVE" ) ) );
  }

  @Test
  public void convoysAndSupports()
  {
    // The empty second target element prints nothing; WSE, the convoying fleet's province, goes
    // into VIA.
    Order cto = new Order( "NOR", "CTO", new String[] { "NPT" }, new String[] { "SCA", "" }, "WSE" );
    assertEquals( "( ( NOR AMY NPT ) CTO SCA VIA ( WSE ) )", text( cto ) );
    // Here the last argument is the convoyed army's province, and the fleet's order restates that
    // army's CTO.
    assertEquals( "( ( NOR FLT WSE ) CVY ( NOR AMY NPT ) CTO SCA )",
                  text( new Order( "NOR", "CVY", new String[] { "WSE" }, new String[] { "SCA" }, "NPT" ) ) );

    String[] isl = { "ISL" };
    // Supporting a convoyed move prints it as an MTO to SCA, without the VIA.
    assertEquals( "( ( NOR AMY ISL ) SUP ( NOR AMY NPT ) MTO SCA )",
                  text( new Order( cto, "NOR", "SUP", "AMY", isl ) ) );
    Order hold = new Order( "NOR", "HLD", "FLT", new String[] { "BIC", "NCS" } );
    // A supported hold names the unit with no order after it.
    assertEquals( "( ( NOR AMY HIL ) SUP ( NOR FLT ( BIC NCS ) ) )",
                  text( new Order( hold, "NOR", "SUP", "AMY", new String[] { "HIL" } ) ) );
    // a move to a coast is supported to the province alone
    Order move = new Order( "NOR", "MTO", "FLT", new String[] { "NCA" }, new String[] { "BIC", "NCS" } );
    assertEquals( "( ( NOR AMY NCI ) SUP ( NOR FLT NCA ) MTO BIC )",
                  text( new Order( move, "NOR", "SUP", "AMY", new String[] { "NCI" } ) ) );
  }

  @Test
  public void mapReadsCentresSeasAndBothCoastsOfABicoastalProvince() throws Exception
  {
    Map map = new Map();
    map.set_map( new TokenMessage( t( Game.mdf() ) ) );

    Province bic = map.getProvince( "BIC" );
    assertTrue( bic.isMultiCoasts() );
    assertEquals( "[NCS, SCS]", bic.getCoasts().toString() );
    Unit north = new Unit( "FLT", "NOR" );
    north.setLocation( new String[] { "BIC", "NCS" } );
    // A fleet on the north coast reaches NSE but not SSE; an army reaches SCA but not the sea NSE.
    assertTrue( bic.unitCanMoveTo( north, "NSE" ) );
    assertFalse( bic.unitCanMoveTo( north, "SSE" ) );
    Unit army = new Unit( "AMY", "NOR" );
    assertTrue( bic.unitCanMoveTo( army, "SCA" ) );
    assertFalse( bic.unitCanMoveTo( army, "NSE" ) );

    assertTrue( map.getProvince( "NSE" ).isSea() );
    assertFalse( map.getProvince( "NCI" ).isCoastal() );
    assertEquals( "UNO", map.getProvince( "ISL" ).getOwner() );
    assertTrue( map.getProvince( "ISL" ).isSC() );
    assertFalse( map.getProvince( "HIL" ).isSC() );
    assertEquals( 2, map.getPower( "NOR" ).getHomes().size() );
  }
}
