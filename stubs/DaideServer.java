// Stand-in for a DAIDE game server, so that the bot can be run where no real server can be had.
// It adjudicates nothing: it plays a game file to one client, line by line.
//   java stubs/DaideServer.java <game file> [port]      (port 16713 by default, 0 for any)
// Game file lines: "> message" sends it, "< TOK" waits until the client has sent a message whose
// first token is TOK, "# ..." is a comment. The line that starts with MDF is the map: it is sent
// whenever the client sends MDF. A SUB is answered with THX ( order ) ( MBV ) for each order, unless
// the game file's next line sends a THX: that line then answers it, as a server answers each order once.

import java.io.*;
import java.net.*;
import java.util.*;

public class DaideServer
{
  static final int IM = 0, RM = 1, DM = 2, FM = 3;

  // The protocol's fixed tokens, as name and hex value pairs.
  static final String FIXED = "( 4000 ) 4001 AMY 4200 FLT 4201"
    + " CTO 4320 CVY 4321 HLD 4322 MTO 4323 SUP 4324 VIA 4325 DSB 4340 RTO 4341 BLD 4380 REM 4381"
    + " WVE 4382 MBV 4400 BPR 4401 CST 4402 ESC 4403 FAR 4404 HSC 4405 NAS 4406 NMB 4407 NMR 4408"
    + " NRN 4409 NRS 440A NSA 440B NSC 440C NSF 440D NSP 440E NSU 4410 NVR 4411 NYU 4412 YSC 4413"
    + " SUC 4500 BNC 4501 CUT 4502 DSR 4503 FLD 4504 NSO 4505 RET 4506 NCS 4600 NEC 4602 ECS 4604"
    + " SEC 4606 SCS 4608 SWC 460A WCS 460C NWC 460E SPR 4700 SUM 4701 FAL 4702 AUT 4703 WIN 4704"
    + " CCD 4800 DRW 4801 FRM 4802 GOF 4803 HLO 4804 HST 4805 HUH 4806 IAM 4807 LOD 4808 MAP 4809"
    + " MDF 480A MIS 480B NME 480C NOT 480D NOW 480E OBS 480F OFF 4810 ORD 4811 OUT 4812 PRN 4813"
    + " REJ 4814 SCO 4815 SLO 4816 SND 4817 SUB 4818 SVE 4819 THX 481A TME 481B YES 481C ADM 481D"
    + " SMR 481E AOA 4900 BTL 4901 ERR 4902 LVL 4903 MRT 4904 MTL 4905 NPB 4906 NPR 4907 PDA 4908"
    + " PTL 4909 RTL 490A UNO 490B DSD 490D ALY 4A00 AND 4A01 BWX 4A02 DMZ 4A03 ELS 4A04 EXP 4A05"
    + " FCT 4A06 FOR 4A07 FWD 4A08 HOW 4A09 IDK 4A0A IFF 4A0B INS 4A0C OCC 4A0E ORR 4A0F PCE 4A10"
    + " POB 4A11 PRP 4A13 QRY 4A14 SCD 4A15 SRY 4A16 SUG 4A17 THK 4A18 THN 4A19 TRY 4A1A VSS 4A1C"
    + " WHT 4A1D WHY 4A1E XDO 4A1F XOY 4A20 YDO 4A21";

  static Hashtable values = new Hashtable();
  static Hashtable names = new Hashtable();
  static Vector mapTokens = new Vector();     // powers, then provinces: what the RM names
  static DataInputStream in;
  static DataOutputStream out;
  static String[] mdf;

  public static void main( String[] args ) throws IOException
  {
    if( args.length < 1 ) {
      System.err.println( "Usage: java stubs/DaideServer.java <game file> [port]" );
      System.exit( 2 );
    }
    Vector lines = new Vector();
    BufferedReader br = new BufferedReader( new FileReader( args[0] ) );
    for( String l = br.readLine(); l != null; l = br.readLine() ) {
      l = l.trim();
      if( l.startsWith( "MDF" ) ) mdf = tokenize( l );
      else if( l.length() > 0 && !l.startsWith( "#" ) ) lines.addElement( l );
    }
    br.close();

    StringTokenizer st = new StringTokenizer( FIXED );
    while( st.hasMoreTokens() ) {
      addToken( st.nextToken(), Integer.parseInt( st.nextToken(), 16 ) );
    }
    if( mdf != null ) numberMap( mdf );

    ServerSocket ss = new ServerSocket( args.length > 1 ? Integer.parseInt( args[1] ) : 16713, 1,
                                        InetAddress.getLoopbackAddress() );
    System.out.println( "Stand-in DAIDE server listening on port " + ss.getLocalPort() );
    Socket s = ss.accept();
    in = new DataInputStream( s.getInputStream() );
    out = new DataOutputStream( new BufferedOutputStream( s.getOutputStream() ) );
    try {
      int[] im = readWords( IM );
      if( im.length != 2 || im[0] != 1 || im[1] != 0xDA10 ) {
        System.out.println( "Bad IM" );
        System.exit( 1 );
      }
      System.out.println( "IM: version 1, magic DA10" );
      sendRM();
      for( int i = 0; i < lines.size(); i++ ) {
        String l = (String) lines.elementAt( i );
        if( l.startsWith( ">" ) ) send( tokenize( l.substring( 1 ) ) );
        else if( l.startsWith( "<" ) )
          waitFor( l.substring( 1 ).trim(),
                   i + 1 == lines.size() || !((String) lines.elementAt( i + 1 )).startsWith( "> THX" ) );
      }
      System.out.println( "End of game file." );
      write( FM, new int[0] );
    } catch( EOFException e ) {
      System.out.println( "Client closed the connection." );
    } catch( SocketException e ) {
      System.out.println( "Client closed the connection." );
    }
    s.close();
    System.exit( 0 );
  }

  // Reads the client's messages, answering MDF and SUB as they come, until one starts with tok.
  static void waitFor( String tok, boolean thx ) throws IOException
  {
    while( true ) {
      String[] m = decode( readWords( DM ) );
      System.out.println( "<< " + join( m, 0, m.length ) );
      if( m[0].equals( "MDF" ) && mdf != null ) send( mdf );
      if( m[0].equals( "SUB" ) && thx ) {
        // each top-level group is one order
        int depth = 0, start = 0;
        for( int i = 1; i < m.length; i++ ) {
          if( m[i].equals( "(" ) && depth++ == 0 ) start = i;
          if( m[i].equals( ")" ) && --depth == 0 )
            send( tokenize( "THX " + join( m, start, i + 1 ) + " ( MBV )" ) );
        }
      }
      if( m[0].equals( tok ) ) return;
    }
  }

  /**
   * Names the MDF's powers (its first group) and provinces (its second group), numbered by
   * category: inland, sea, coastal or bicoastal as their adjacencies (third group) show, plus one
   * for a supply centre (the first list of the second group).
   */
  static void numberMap( String[] m )
  {
    Vector provinces = new Vector();
    Hashtable sc = new Hashtable(), kind = new Hashtable();
    int depth = 0, group = -1, sub = 0, powers = 0;
    String prov = null;
    for( int i = 1; i < m.length; i++ ) {
      String t = m[i];
      if( t.equals( "(" ) ) {
        if( depth == 0 ) group++;
        if( group == 1 && depth == 1 ) sub++;
        // in the adjacencies, a unit type group: AMY, FLT, or ( FLT coast ) for a bicoastal one
        if( group == 2 && depth == 2 ) {
          int k = m[i + 1].equals( "AMY" ) ? 1 : m[i + 1].equals( "FLT" ) ? 2 : 4;
          Integer old = (Integer) kind.get( prov );
          kind.put( prov, new Integer( k | ( old == null ? 0 : old.intValue() ) ) );
        }
        depth++;
      } else if( t.equals( ")" ) ) {
        depth--;
      } else if( group == 0 ) {
        addToken( t, 0x4100 + powers++ );
        mapTokens.addElement( t );
      } else if( group == 1 && !values.containsKey( t ) && !provinces.contains( t ) ) {
        provinces.addElement( t );
        if( sub == 1 ) sc.put( t, t );
      } else if( group == 2 && depth == 2 && m[i - 1].equals( "(" ) ) {
        prov = t;
      }
    }
    for( int i = 0; i < provinces.size(); i++ ) {
      String p = (String) provinces.elementAt( i );
      Integer k = (Integer) kind.get( p );
      int c = k == null ? 0x50 : k.intValue() >= 4 ? 0x56 : k.intValue() == 3 ? 0x54
              : k.intValue() == 2 ? 0x52 : 0x50;
      addToken( p, ( c + ( sc.containsKey( p ) ? 1 : 0 ) ) << 8 | i );
      mapTokens.addElement( p );
    }
  }

  static void sendRM() throws IOException
  {
    out.writeByte( RM );
    out.writeByte( 0 );
    out.writeShort( mapTokens.size() * 6 );
    for( int i = 0; i < mapTokens.size(); i++ ) {
      String name = (String) mapTokens.elementAt( i );
      out.writeShort( ((Integer) values.get( name )).intValue() );
      out.writeBytes( name );
      out.writeByte( 0 );
    }
    out.flush();
  }

  static void send( String[] m ) throws IOException
  {
    Vector v = new Vector();
    for( int i = 0; i < m.length; i++ ) {
      Integer value = (Integer) values.get( m[i] );
      if( value != null ) v.addElement( value );
      else if( m[i].startsWith( "'" ) )
        for( int j = 1; j < m[i].length() - 1; j++ ) v.addElement( new Integer( 0x4B00 | m[i].charAt( j ) ) );
      else v.addElement( new Integer( Integer.parseInt( m[i] ) & 0x3FFF ) );
    }
    int[] words = new int[v.size()];
    for( int i = 0; i < words.length; i++ ) words[i] = ((Integer) v.elementAt( i )).intValue();
    System.out.println( ">> " + join( m, 0, m.length ) );
    write( DM, words );
  }

  static void write( int type, int[] words ) throws IOException
  {
    out.writeByte( type );
    out.writeByte( 0 );
    out.writeShort( words.length * 2 );
    for( int i = 0; i < words.length; i++ ) out.writeShort( words[i] );
    out.flush();
  }

  static int[] readWords( int expected ) throws IOException
  {
    int type = in.readUnsignedByte();
    in.readUnsignedByte();
    int[] words = new int[in.readUnsignedShort() / 2];
    for( int i = 0; i < words.length; i++ ) words[i] = in.readUnsignedShort();
    if( type != expected ) throw new EOFException();
    return words;
  }

  static String[] decode( int[] words )
  {
    Vector v = new Vector();
    for( int i = 0; i < words.length; i++ ) {
      if( ( words[i] & 0xFF00 ) == 0x4B00 ) {
        StringBuffer sb = new StringBuffer( "'" );
        for( ; i < words.length && ( words[i] & 0xFF00 ) == 0x4B00; i++ ) sb.append( (char) ( words[i] & 0xFF ) );
        v.addElement( sb.append( "'" ).toString() );
        i--;
      } else if( words[i] < 0x4000 ) {
        v.addElement( String.valueOf( ( words[i] & 0x2000 ) != 0 ? words[i] - 0x4000 : words[i] ) );
      } else {
        String name = (String) names.get( new Integer( words[i] ) );
        v.addElement( name != null ? name : "0x" + Integer.toHexString( words[i] ) );
      }
    }
    String[] m = new String[v.size()];
    v.copyInto( m );
    return m;
  }

  // Brackets stand alone and a quoted run of text is one token.
  static String[] tokenize( String line )
  {
    Vector v = new Vector();
    StringTokenizer st = new StringTokenizer( line, " ()'", true );
    while( st.hasMoreTokens() ) {
      String t = st.nextToken();
      if( t.equals( "'" ) ) {
        StringBuffer sb = new StringBuffer( "'" );
        for( String u = st.nextToken(); !u.equals( "'" ); u = st.nextToken() ) sb.append( u );
        v.addElement( sb.append( "'" ).toString() );
      } else if( !t.equals( " " ) ) {
        v.addElement( t );
      }
    }
    String[] m = new String[v.size()];
    v.copyInto( m );
    return m;
  }

  static String join( String[] m, int from, int to )
  {
    StringBuffer sb = new StringBuffer();
    for( int i = from; i < to; i++ ) sb.append( i > from ? " " : "" ).append( m[i] );
    return sb.toString();
  }

  static void addToken( String name, int value )
  {
    values.put( name, new Integer( value ) );
    names.put( new Integer( value ), name );
  }
}
