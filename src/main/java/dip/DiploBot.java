/*
 * Runs an automated game player that connects to a server, announces its name and version, and
 * reacts to each incoming token message. messageReceived dispatches on the first token. MAP either
 * loads a cached map definition from dip/variants or requests one from the server. HLO fixes our
 * power and creates the TacticalTarget. SCO and NOW refresh ownership and units on the shared Map,
 * and NOW then generates movement, retreat, removal or build orders for the season. Orders are
 * stored on our units, or on home provinces for builds, and send_orders_to_server gathers them
 * into one SUB message.
 */
package dip;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Vector;


public class DiploBot implements MessageListener
{
  static String VERSION = "v1.1";
  static String NAME = "DiploBot";

  /**
   * Both values are set from the HLO message; power is also the key used for every later Map and
   * TacticalTarget lookup.
   */
  private String passcode;
  private String power;

  Server serv;
  private Map map;
  private String map_name;
  /**
   * Local cache of the map definition; it stays null when the requested name would resolve outside
   * dip/variants, and save_mdf then skips writing.
   */
  private File mapfile;

  /**
   * Created in process_hlo, so movement and retreat generation depend on HLO having been handled
   * first.
   */
  private TacticalTarget tacticalTarget;

  /**
   * Passed to every TacticalTarget and to its weighting function; main sets it from the first
   * command-line argument.
   */
  public int AI_LEVEL = 0;

  /**
   * Connects during construction and sends NME ('DiploBot') ('v1.1'); any further work happens in
   * messageReceived callbacks from the server.
   */
  public DiploBot( int ai_level, InetAddress host, int port )
  {
    this.AI_LEVEL = ai_level;
    map = new Map();

    try {
      serv = new Server( host, port );
      serv.addMessageListener( this );
      System.out.println("Attempting to connect to server at " + host
                         + ":" + port );
      serv.connect();
      System.out.println("Connected.");

      String s[] = { "NME", "(", "'" + NAME + "'", ")",
                     "(", "'" + VERSION + "'", ")" };
      serv.send( s );

    } catch( IOException e ) {
      e.printStackTrace();
    } catch( DisconnectedException e ) {
      System.out.println( "Ok, we're disconnected. Exiting..." );
      System.exit( 0 );
    } catch( UnknownTokenException e ) {
      System.err.println( "Unknown token '" + e.getToken() + "'" );
      System.exit( 1 );
    }
  }

  public void messageReceived( String[] message )
  {
    // Rebuilds a readable line for the log: tokens are joined by spaces, except none after "(" and
    // none before ")". For example {"HLO","(","ENG",")"} becomes "HLO (ENG)".
    StringBuffer sb = new StringBuffer();
    for ( int i = 0; i < message.length; i++ ) {
      String token = message[i];
      sb.append( token );
      boolean lastPiece = ( i + 1 == message.length );
      if( !token.equals( "(" )
         && ( lastPiece || !message[i+1].equals( ")" ) ) ) {
        if ( !lastPiece )
          sb.append( ' ' );
      }
    }

    System.out.println( "  Message received: " + sb.toString() );

    if( message[0].equals( "MAP" ) )
      process_map( message );
    else if( message[0].equals( "HLO" ) )
      process_hlo( message );
    else if( message[0].equals( "OFF" ) ) {
      System.out.println( "Server died." );
      System.exit( 1 );
    } else if( message[0].equals("MDF") ) {
      process_mdf( message );
      // The definition is processed first and then cached, so the next game with the same map name
      // can load it from disk.
      save_mdf( message );
    } else if( message[0].equals( "SCO" ) ) {
      process_sco( new TokenMessage( message ) );
    } else if( message[0].equals( "NOW" ) ) {
      process_now( new TokenMessage( message ) );
    } else if( message[0].equals( "THX" ) ) {
      process_thx( new TokenMessage( message ) );
    } else if( message[0].equals( "ORD" ) ) {
      process_ord( new TokenMessage( message ) );
    } else if( message[0].equals( "SLO" ) ) {
      System.out.println( "Game Over: " + message[2]
                         + " has been granted a solo !" );
      System.exit( 1 );
    } else if( message[0].equals( "NOT" )
                || message[0].equals( "REJ" )
                || message[0].equals( "YES" )
                || message[0].equals( "CCD" )
                || message[0].equals( "OUT" )
                || message[0].equals( "ADM" )
                || message[0].equals( "FRM" )
                || message[0].equals( "GOF" )
                || message[0].equals( "HST" )
                || message[0].equals( "HUH" )
                || message[0].equals( "IAM" )
                || message[0].equals( "LOD" )
                || message[0].equals( "MIS" )
                || message[0].equals( "OBS" )
                || message[0].equals( "PRN" )
                || message[0].equals( "SND" )
                || message[0].equals( "SUB" )
                || message[0].equals( "SVE" )
                || message[0].equals( "TME" )
             ) {
      // other message we've not setup AI for...
    }
  }

  /**
   * For HLO ( power ) ( passcode ) ..., index 2 holds the power token and index 5 the passcode.
   */
  private void process_hlo( String[] message )
  {
    power = message[2];
    passcode = message[5];
    System.out.println( "We are playing " + power + " with passcode "
                        + passcode );

    map.setOurPower( power );

    tacticalTarget = new TacticalTarget( power, map, AI_LEVEL );
  }

  private void process_map( String[] message )
  {
    try {
      // Strips the surrounding quotes from the name token, so "'ABC'" gives ABC and the file
      // dip/variants/ABC.mdf.
      map_name = message[2].substring(1,message[2].length()-1);

      String mapfilename = "dip" + File.separator + "variants" +
                           File.separator + map_name + ".mdf";

      mapfile = new File( mapfilename );
      File variants = new File( "dip" + File.separator + "variants" );
      // Names that canonicalise outside the variants directory, for example through "..", clear
      // mapfile. The map is then requested from the server and never saved.
      if( !isWithin( variants, mapfile ) ) {
        mapfile = null;
      }
      if( mapfile != null && mapfile.exists() ) {
        System.out.println("Loading local: " + mapfile.getAbsolutePath());
        // If the cached file cannot be read, the code falls back to asking the server.
        if( !load_mdf() ) serv.send( new String[] { "MDF" } );
      } else {
        System.out.println( "Requesting map definition from server." );
        serv.send( new String[] { "MDF" } );
      }
    } catch( UnknownTokenException e ) {
        e.printStackTrace();
        System.exit( 1 );
    } catch( DisconnectedException e ) {
        System.err.println( "Disconnected, exiting" );
        System.exit( 1 );
    }
  }

  /**
   * Returns true only when f's canonical path starts with base's canonical path plus a separator,
   * so a sibling such as variantsX does not match. Any IOException counts as outside.
   */
  private static boolean isWithin( File base, File f )
  {
    try {
      String b = base.getCanonicalPath() + File.separator;
      return f.getCanonicalPath().startsWith( b );
    } catch ( IOException e ) {
      return false;
    }
  }

  /**
   * Each line of the cache file becomes one token, mirroring save_mdf, which writes one token per
   * line. Returns false only on an IOException, and the caller then requests the map from the
   * server.
   */
  private boolean load_mdf()
  {
    boolean success = true;
    BufferedReader br = null;
    try {
      br = new BufferedReader(new FileReader(mapfile.getAbsolutePath()));
      String line = br.readLine();
      Vector lines = new Vector();

      while( line != null ) {
        lines.add( line );
        line = br.readLine();
      }

      System.out.println( "  - read " + lines.size()
			  + " lines from MDF file." );

      String[] message = new String[lines.size()];
      for( int i=0; i < lines.size(); i++ ) {
	message[i] = (String) lines.elementAt(i);
      }
      process_mdf( message );
    } catch ( IOException e ) {
      success = false;
      System.out.println( "Exception while reading "
			  + mapfile.getAbsolutePath()
			  + ": " + e.toString() );
    } finally {
      try {
        if( br != null ) br.close();
      } catch ( IOException e ) {
      }
    }
    return success;
   }


  private void save_mdf( String[] message )
  {
    PrintWriter pw = null;

    if( mapfile == null ) return;

    try {
      // Overwrites any existing file with the token array just received.
      pw = new PrintWriter( new FileWriter( mapfile.getAbsolutePath() ) );

      for( int i = 0; i < message.length; i++ ) {
        pw.println( message[i] );
      }
    } catch ( IOException e ) {
      System.out.println( "Exception while reading "
			  + mapfile.getAbsolutePath()
			  + ": " + e.toString() );
    } finally {
      if( pw != null ) pw.close();
    }
  }


  /**
   * THX carries the echoed order in its first part and the server's note in its second. A non-MBV
   * note can trigger a replacement order: hold, disband or waive. MBV updates our local map to
   * match the accepted order.
   */
  public void process_thx( TokenMessage message )
  {
    TokenMessage m1 = message.getMessagePartAsTokenMessage(0);
    m1.trim(false);
    TokenMessage m2 = message.getMessagePartAsTokenMessage(1);
    m2.trim(false);
    String note = m2.getStringAt(0);

    boolean should_send_ord = false;
    boolean wve = false;

    String pow = m1.getStringAt(1);
    String type = null;
    String[] loc = null;

    Order order = null;

    String token = null;

    // A waive reads as ( power WVE ), so WVE sits at index 1 and the power at index 0. Other
    // orders carry the unit as power, type and location from index 3, and the order type follows
    // the first ")".
    if( pow.equals( "WVE" ) ) {
      wve = true;
      pow = m1.getStringAt(0);
      token = m1.getStringAt(1);

    } else {

      type = m1.getStringAt(2);
      loc = m1.readLocationAt( 3 );

      int i = m1.indexOf(")");
      token = m1.getStringAt(i+1);
    }

    // Notes other than the six hold notes, NVR and the five waive notes never set should_send_ord,
    // so nothing is resubmitted for them.
    if( !m2.getStringAt(0).equals( "MBV" ) ) {
      if(    note.equals( "FAR" ) || note.equals( "NSP" ) || note.equals( "NSU" )
          || note.equals( "NAS" ) || note.equals( "NSF" ) || note.equals( "NSA" ) ) {
        should_send_ord = true;
        order = new Order( pow, "HLD", type, loc );
        System.out.println( " forcing HLD" );
      } else if( note.equals( "NVR" ) ) {
        should_send_ord = true;

        order = new Order( pow, "DSB", type, loc );
        System.out.println( " forcing DSB" );
      } else if(    note.equals( "YSC" ) || note.equals( "ESC" ) || note.equals( "HSC" )
                 || note.equals( "NSC" ) || note.equals( "CST" ) ) {
        should_send_ord = true;

        order = new Order( pow, "WVE" );
        System.out.println( " forcing WVE" );
      } else if( note.equals( "NYU" ) || note.equals( "NRS" ) ) {
        System.out.println( " unowned unit OR wrong season" );
      } else if( note.equals( "NRN" ) || note.equals( "NMB" ) || note.equals( "NMR" ) ) {
        System.out.println( " order not needed" );
      }
    } else {
      if( token.equals( "DSB" ) || token.equals( "REM" ) ) {
        Enumeration enu = map.getPower(pow).getUnits().elements();
        while( enu.hasMoreElements() ) {
          Unit u = (Unit) enu.nextElement();
          if( u == null && u.getShortLocation() != null
              || !u.getShortLocation().equals( loc[0] ) )
            continue;
          map.getPower(pow).disbandUnit( map.getPower(pow).getUnit(loc[0]).getShortLocation() );
        }
      } else if( token.equals( "BLD" ) ) {
        // An accepted build is recorded immediately: a new unit is registered with our power and
        // placed in its province.
        Unit bu = new Unit( type, pow );
        map.getPower(pow).addUnit( bu );
        bu.setLocation( loc );
        map.getProvince(loc[0]).setUnit( bu );
      }

      // Clearing these flags keeps generate_retreat_orders from ordering this unit again.
      if( !wve ) {
        Unit u = map.getProvince(loc[0]).getUnit();
        if( u != null ) {
          u.mustDisband( false );
          u.mustRetreat( false );
        }
      }
    }

    if( should_send_ord ) {
      // A build has no unit: its order lives on the province, where send_orders_to_server reads it.
      if( token.equals( "BLD" ) )
        map.getProvince(loc[0]).setOrder( order );
      else
        map.getPower(pow).getUnit(loc[0]).setOrder( order );
      // Resubmits the whole order set, not only the replaced order.
      send_orders_to_server();
    }
  }

  public void process_ord( TokenMessage message )
  {
    message.getMessagePartAsTokenMessage(0).getStringAt(1);
    message.getMessagePartAsTokenMessage(0).getStringAt(2);

    TokenMessage p = message.getMessagePartAsTokenMessage(1);
    p.trim();
    String xpower = p.getStringAt(1);
    // see if it's our power ?
    if( !xpower.equals( power ) )
      return;

    String type = p.getStringAt(2);
    // Only unit orders for our own power get their location and order tokens read.
    if( type.equals( "AMY" ) || type.equals( "FLT" ) ) {
      p.readLocationAt(3);
      int i = p.indexOf(")");
      p.getStringAt(i+1);
      message.getMessagePartAsTokenMessage(2).getStringAt(1);
    }
  }

  /**
   * Called both for a server MDF and for a locally loaded file, and acknowledges with YES ( MAP (
   * 'name' ) ). map_name therefore has to be set by process_map beforehand.
   */
  public void process_mdf( String[] message )
  {
    TokenMessage mdf = new TokenMessage( message );
    map.set_map( mdf );

    String p[] = { "YES", "(", "MAP", "(", "'"+map_name+"'", ")", ")" };
    try {
      serv.send( p );
    } catch( UnknownTokenException e ) {
      e.printStackTrace();
      System.exit( 1 );
    } catch( DisconnectedException e ) {
        System.err.println( "Disconnected, exiting" );
        System.exit( 1 );
    }
  }

  public void process_sco( TokenMessage sco )
  {
    // Our centre list and all orders are wiped before ownership is reapplied, so centres we lost
    // do not linger.
    this.map.getPower(power).clearSCs();
    this.map.clearOrders();
    map.update_ownership( sco );
  }

  public void process_now( TokenMessage now )
  {
    boolean set_orders = false;

    // Units are cleared from both the map and every power, so only the units listed in this NOW
    // message remain. Part 0 supplies the season and year, and each later part describes one unit.
    map.resetRisk();
    map.clearUnits();
    // Cleared all units, later we'll read only the current ones
    for( Enumeration E = map.getPowers().keys(); E.hasMoreElements(); ) {
      map.getPower( (String)E.nextElement() ).clearUnits();
    }

    String[] tp = now.getMessagePart(0);

    map.setSeason( tp[1] );
    map.setYear( tp[2] );

    for( int i = 1, mp = now.getMessagePartsCount()-1; i <= mp; i++ ) {
      map.update_units( now.getMessagePartAsTokenMessage( i ) );
    }

    // Risk must be computed after the units are rebuilt, because the order generators below read
    // it.
    map.calculateRiskAs( power );

    if( map.getSeason().equals( "SPR" ) || map.getSeason().equals( "FAL" ) ) {
      // calculate move orders
      if( map.unitsOf(power).size() > 0 )
        set_orders = generate_movement_orders();
    } else if( map.getSeason().equals( "SUM" ) || map.getSeason().equals( "AUT" ) ) {
      // calculate retreat orders
      set_orders = generate_retreat_orders();
    } else {
      // calculate removal orders
      // calculate build orders
      int pc_units = map.getPower(power).getNbUnits();
      int pc_scs = map.getPower(power).getNbSCs();
      // Any other season is treated as adjustments. For example, 5 units and 3 centres give 2
      // removals, 3 units and 5 centres give 2 builds, and equal counts send nothing.
      if( pc_units > pc_scs ) {
        set_orders = generate_remove_orders( pc_units - pc_scs );
      } else if( pc_units < pc_scs ) {
        set_orders = generate_build_orders( pc_scs - pc_units );
      }
    }

    if( set_orders ) {
      send_orders_to_server();
    }
  }

  /**
   * First builds, weights and sorts routes. It then walks our units by importance, keeping an
   * existing non-hold order and otherwise taking the best move unless support is wanted. Finally
   * it turns leftover holds into supports. It always returns true.
   */
  public boolean generate_movement_orders()
  {
    boolean ordersSet = true;

    tacticalTarget.reset();
    tacticalTarget.buildAllRoutesFor( power, 3 );

    tacticalTarget.weighting_function( power, AI_LEVEL );
    tacticalTarget.assignRiskToRoutesFor( power );
    tacticalTarget.giveBonusToRoutesFor( power );

    tacticalTarget.sortRoutes( true );

    tacticalTarget.getRoutesManager().getHighestRoutes();

    // get all units by importance
    Enumeration enu_unit =
      tacticalTarget.sortUnits( power, true, true ).elements();

    int nb_armies = 0;
    int nb_units = -1;
    Vector nf = new Vector();
    while( enu_unit.hasMoreElements() ) {
      Unit u = (Unit)enu_unit.nextElement();
      nb_units++;

      // Fleets are deferred into nf until every army has been handled. For example, with sorted
      // units F, A, A and two armies, F is deferred, the second A drains the rest into nf, and F
      // is handled on the next iteration. With no armies, fleets are handled in sorted order.
      if (  u.getType().equals( "FLT" )
         && nb_armies < map.getPower(power).getNbUnits( "AMY" )
         ) {
        nf.add( u );
        continue;
      } else if ( !u.getType().equals( "FLT" ) ) {
        nb_armies++;

        if( nb_armies >= map.getPower(power).getNbUnits( "AMY" ) ) {
          // start moving fleets
          while( enu_unit.hasMoreElements() ) {
            Unit fleet = (Unit)enu_unit.nextElement();
            if( fleet.getType().equals( "AMY" ) ) {
              System.out.println("[DiploBot] We should be done with AMYs !!");
              System.exit( 1 );
            }
            nf.add( fleet );
          } // end of moving fleets
          // The current army is still processed below; only later iterations switch to the
          // deferred units.
          enu_unit = nf.elements();
        }
      }

      // does the unit really hold ? ambiguous order ?
      if( u.getOrder() != null
         && ( !u.getOrder().getType().equals( "HLD" ) ) ) {
         continue;
      }

      // check if we want to support someone
      Vector instructions = tacticalTarget.getRoutesManager().getSelectedRoutesWeCanHelpAt( map, u, 1 );
      boolean support = tacticalTarget.getRoutesManager().shouldWeProvideSupport( map, u, instructions );

      // no support wanted (or an unexpected order type): take the best move
      if( !support ||
        (    (        u.getOrder() != null
                   && (    !u.getOrder().getType().equals( "MTO" )
                        && !u.getOrder().getType().equals( "CVY" )
                        && !u.getOrder().getType().equals( "CTO" )
                        && !u.getOrder().getType().equals( "SUP" )
                      )
             )
          )
      )
      u.setOrder(  tacticalTarget.getHighestMoveFor( u ) );

      // Resets the map's check markers so each unit is evaluated from a fresh state.
      map.clearCheckedAlready();
    }

    // Any unit still holding that can reach the target of a selected MTO route supports that move.
    // When several routes match, the last one checked overwrites the earlier supports.
    Enumeration enuu = map.getPower(power).getUnits().elements();
    while( enuu.hasMoreElements() ) {
      Unit u = (Unit)enuu.nextElement();
      if( u.getOrder().getType().equals( "HLD" ) ) {
        Enumeration ef = tacticalTarget.getRoutesManager().getSelectedRoutes().elements();
        while( ef.hasMoreElements() ) {
          Route rr = (Route)ef.nextElement();
          Target target = rr.getStepAt( rr.getTargetedStep() );
          if( map.getProvince(u.getShortLocation()).unitCanMoveTo(u,target.getName()) && rr.getType().equals( "MTO" ) ) {
            // if the province is reachable, don't hold and see if we can support somebody somewhere
            u.setOrder(
              new Order( rr.getUnit().getOrder(),
                         u.getOwner(),
                         "SUP",
                         u.getType(),
                         u.getLocation()
              )
            );
            System.out.println( " ******** Instead of holding, " + u.getShortLocation() +
                                " will support " + rr.getUnit().getShortLocation() + " at " +
                                target.getName() + "[" + rr.getTargetedStep() + "]"
              );
          }
        }
      }
    }

    return ordersSet;
  }

  /**
   * Routes are rebuilt for each retreating unit, with 2 as the depth argument. Units that must
   * disband are ordered to disband at their previous location. Returns true if at least one order
   * was set.
   */
  public boolean generate_retreat_orders()
  {
    boolean ordersSet = false;

    Enumeration enu;
    enu = map.unitsOf(power).elements();
    while( enu.hasMoreElements() ) {
      Unit u = (Unit)enu.nextElement();

      if( u.mustRetreat() ) {
        tacticalTarget.reset();
        tacticalTarget.buildAllRoutesFor( power, 2 );
        Order rr =  tacticalTarget.getHighestRetreatFor( u );
        rr.setType( "RTO" );
        u.setOrder( rr );
        ordersSet = true;
      } else if( u.mustDisband() ) {
        String[] previous = u.getPreviousLocation();
        u.setOrder( new Order(power,"DSB",u.getType(),previous) );
        ordersSet = true;
      }
    }

    return ordersSet;
  }

  public boolean generate_remove_orders( int pc )
  {
    boolean ordersSet = false;
    int nbUnitsToTestAhead = 4;

    // A separate TacticalTarget is used, so the shared one's movement routes are left untouched.
    TacticalTarget tt = new TacticalTarget( power, map, AI_LEVEL );

    boolean ascending = false;
    boolean includeTransportUnits = true;

    tt.buildAllRoutesFor( power, nbUnitsToTestAhead );
    Enumeration enu = tt.sortUnits( power, ascending, includeTransportUnits ).elements();

    // The first pc units in descending sort order receive REM. If there are fewer units than pc,
    // pc never reaches zero, the result is false and nothing is sent.
    while( enu.hasMoreElements() && !ordersSet ) {
      Unit u = (Unit)enu.nextElement();
      u.setOrder( new Order( power,"REM",u.getType(),u.getLocation() ) );

      pc--;
      if( pc == 0 )
        ordersSet = true;
    }

    return ordersSet;
  }

  public boolean generate_build_orders( int nb )
  {
    boolean ordersSet = true;
    Vector holes = new Vector();

    Enumeration enu = map.getPower(power).getHomes().elements();
    while( enu.hasMoreElements() ) {
      Province h = (Province)enu.nextElement();
      Unit u = h.getUnit();
      boolean occupied = false;

      if( u != null )
        occupied = true;

      // Builds a list of unoccupied home centres by insertion, sorted by risk from highest to
      // lowest. On equal risk, a new province goes before any with equal or lower weight.
      if( occupied == false ) {
        if( holes.size() == 0 ) {
          // simple, add it without sorting it ;-)
          holes.addElement( h );
        } else {
          boolean insertion = false;
          for( int i = 0; i < holes.size() && insertion == false; i++ ) {
            Province hole = (Province) holes.elementAt(i);
            if( hole.getRisk() < h.getRisk() ) {
              // h is more at risk, add it before
              holes.insertElementAt( h, i );
              insertion = true;
            } else if( hole.getRisk() == h.getRisk() &&
                       hole.getWeight() <= h.getWeight() ) {
              // if they have the same risk, sort them by weight
              holes.insertElementAt( h, i );
              insertion = true;
            }
          }
          if( !insertion ) {
            // add it afterwards.
            holes.addElement( h );
          }

        }
      }
    }

    enu = holes.elements();
    while( enu.hasMoreElements() && nb > 0 ) {
      Province h = (Province)enu.nextElement();
      Vector amy_adjs = h.amy_adjs();

      Vector flt_adjs = h.flt_adjs();
      // Keeps only fleet adjacencies that lead to sea provinces.
      for( int i = 0; i < flt_adjs.size(); i++ ) {
        String[] adj = (String[]) flt_adjs.elementAt( i );
        if( !map.getProvince(adj[0]).isSea() ) {
          flt_adjs.removeElementAt( i );
          i--;
        }
      }

      float na = amy_adjs.size();
      float nf = flt_adjs.size();
      System.out.println();
      // This is the share of army moves among all exits. With 3 army and 1 sea exit, fPct is 0.75,
      // so a coastal home builds a fleet with a 0.25 chance. With no exits, 0/0 is NaN, the
      // comparison is false and an army is built.
      float fPct = na / (na + nf );
      String type = "AMY";
      String[] loc = new String[] { h.getName() };
      if( h.isCoastal() && Math.random() > fPct ) {
        type = "FLT";
      }
      nb--;
      if( h.isMultiCoasts() == true && type.equals( "FLT" ) ) {
        // A fleet in a multi-coast province is always placed on the first listed coast.
        String coast = (String)h.getCoasts().elementAt(0);
        loc = new String[] { h.getName(), coast };
      }
      // Build orders are stored on the province, because no unit exists yet; send_orders_to_server
      // reads them there.
      h.setOrder( new Order( power,"BLD",type,loc ) );
    }
    // Always returns true, even when no hole was available.
    return ordersSet;
  }

  public void send_orders_to_server()
  {
    Vector v = map.unitsOf(power);
    Vector z = map.SCsOf(power);

    TokenMessage m = new TokenMessage( new String[] { "SUB" } );
    for( int i = 0; i < v.size(); i++ ) {
      Unit u = (Unit)v.elementAt(i);
      if( u.getOrder() != null ) {
        m.addMessagePart( new TokenMessage( u.getOrder().prettyToString() ) );
      }
    }

    // In winter, pc equals centres minus units. The code adds up to pc province orders from our
    // home centres and fills the rest with waives. For example, 5 centres, 3 units and one build
    // order give one BLD and one WVE. When removing units, pc is negative and nothing is added.
    if( map.getSeason().equals( "WIN" ) ) {
      int nu = map.getPower(power).getNbUnits();
      int nsc = map.getPower(power).getNbSCs();
      int pc = nsc - nu;
      for( int i = 0; i < z.size() && pc > 0; i++ ) {
        Province pp = (Province) z.elementAt(i);
        if( pp.isOwnerHomeCenter() && pp.getOrder() != null ) {
          m.addMessagePart( new TokenMessage( pp.getOrder().prettyToString() ) );
          pc--;
        }
      }
      while( pc > 0 ) {
        m.addMessagePart( new TokenMessage( new Order(power,"WVE").prettyToString() ) );
        pc--;
      }
    }

    try {
      // Send failures are only logged, and the order set is not retried.
      serv.send( m.getMessage() );
    } catch( UnknownTokenException e ) {
      System.err.println( "Unknown token '" + e.getToken() + "' - Message not sent.");
    } catch( DisconnectedException e ) {
      System.err.println("Disconnected from server, command not sent");
    }
  }

  public static void main( String[] args )
  {
    try {
      // Arguments are positional: AI level, then host, then port. Missing values default to level
      // 0, the local host and port 16713, and more than three arguments print usage.
      switch( args.length ) {
        case 0:
          // not taking arguments, use defaults.
          new DiploBot( 0, InetAddress.getByName( "localhost" ), 16713 );
          break;
        case 1:
          new DiploBot( Integer.parseInt( args[0] ),
                        InetAddress.getByName( "127.0.0.1" ),
                        16713 );
          break;
        case 2:
          new DiploBot( Integer.parseInt( args[0] ),
                        InetAddress.getByName( args[1] ),
                        16713 );
          break;
        case 3:
          new DiploBot( Integer.parseInt( args[0] ),
                        InetAddress.getByName( args[1] ),
                        Integer.parseInt( args[2] ) );
          break;
        default:
          usage();
          break;
      }
    } catch( ArrayIndexOutOfBoundsException e ) {
        try {
          new DiploBot( 0, InetAddress.getByName( "127.0.0.1" ), 16713 );
        } catch( UnknownHostException e2 ) {
          System.err.println( "Unknown host: " + e2.getMessage() );
        }
    } catch( UnknownHostException e ) {
      System.err.println( "Unknown host: " + e.getMessage() );
    } catch( NumberFormatException e ) {
      usage();
    }
  }

  public static void usage()
  {
    System.err.println( "Usage:\n  " +
                        "DiploBot [0] [dipserver.example] [16713]" );
  }

}
