package dip;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;


/**
 * The bot's connection to a DAIDE game server. Messages go both ways in the text form: one String
 * a token, "(" and ")" for brackets, the 3-letter name, an integer's decimal, and a run of text as
 * one quoted element such as 'STANDARD'.
 */
public class Server implements Runnable
{
  // Message types of the 4-byte header.
  static final int IM = 0, RM = 1, DM = 2, FM = 3, EM = 4;

  // Tokens whose values never change, as name and hex value pairs.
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

  // The standard map's powers and provinces, for a server whose RM names none.
  static final String STANDARD = "AUS 4100 ENG 4101 FRA 4102 GER 4103 ITA 4104 RUS 4105 TUR 4106"
    + " BOH 5000 BUR 5001 GAL 5002 RUH 5003 SIL 5004 TYR 5005 UKR 5006 BUD 5107 MOS 5108 MUN 5109"
    + " PAR 510A SER 510B VIE 510C WAR 510D ADR 520E AEG 520F BAL 5210 BAR 5211 BLA 5212 EAS 5213"
    + " ECH 5214 GOB 5215 GOL 5216 HEL 5217 ION 5218 IRI 5219 MAO 521A NAO 521B NTH 521C NWG 521D"
    + " SKA 521E TYS 521F WES 5220 ALB 5421 APU 5422 ARM 5423 CLY 5424 FIN 5425 GAS 5426 LVN 5427"
    + " NAF 5428 PIC 5429 PIE 542A PRU 542B SYR 542C TUS 542D WAL 542E YOR 542F ANK 5530 BEL 5531"
    + " BER 5532 BRE 5533 CON 5534 DEN 5535 EDI 5536 GRE 5537 HOL 5538 KIE 5539 LON 553A LVP 553B"
    + " MAR 553C NAP 553D NWY 553E POR 553F ROM 5540 RUM 5541 SEV 5542 SMY 5543 SWE 5544 TRI 5545"
    + " TUN 5546 VEN 5547 BUL 5748 SPA 5749 STP 574A";

  private InetAddress host;
  private int port;
  private Socket socket;
  private DataInputStream in;
  private DataOutputStream out;
  private int msgType;

  private Vector listeners = new Vector();
  private Hashtable values = new Hashtable();   // name -> Integer
  private Hashtable names = new Hashtable();    // Integer -> name

  public Server( InetAddress host, int port )
  {
    this.host = host;
    this.port = port;
    addTokens( FIXED );
  }

  public void addMessageListener( MessageListener l )
  {
    listeners.addElement( l );
  }

  /**
   * Sends the IM and reads the RM, which names this game's powers and provinces, then reads the
   * rest on a thread of its own. That thread is no daemon, so it keeps the program alive.
   */
  public void connect() throws IOException, DisconnectedException
  {
    socket = new Socket( host, port );
    in = new DataInputStream( socket.getInputStream() );
    out = new DataOutputStream( new BufferedOutputStream( socket.getOutputStream() ) );

    // version 1, then the magic number
    write( IM, new int[] { 1, 0xDA10 } );

    byte[] rm = readMessage();
    if( msgType != RM ) {
      socket.close();
      throw new DisconnectedException();
    }
    if( rm.length == 0 )
      addTokens( STANDARD );
    // 6-byte entries: the token, then its 3-letter name and a 0 byte
    for( int i = 0; i + 6 <= rm.length; i += 6 ) {
      addToken( new String( rm, i + 2, 3, "US-ASCII" ), word( rm, i ) );
    }

    new Thread( this, "DAIDE reader" ).start();
  }

  public void run()
  {
    try {
      while( true ) {
        byte[] body = readMessage();
        if( msgType == FM ) {
          System.out.println( "Server sent FM: connection closed." );
          break;
        } else if( msgType == EM ) {
          System.out.println( "Server sent error " + word( body, 0 )
                              + ": connection closed." );
          break;
        } else if( msgType == DM ) {
          try {
            String[] tokens = decode( body );
            for( Enumeration e = listeners.elements(); e.hasMoreElements(); ) {
              ((MessageListener) e.nextElement()).messageReceived( tokens );
            }
          } catch( UnknownTokenException e ) {
            System.err.println( "Unknown token 0x" + e.getToken() + " - message dropped." );
          }
        }
      }
    } catch( IOException e ) {
      System.out.println( "Connection closed: " + e );
    }
    try {
      socket.close();
    } catch( IOException e ) {
    }
  }

  /**
   * Encodes the message before looking at the connection, so a bad token is reported first.
   */
  public void send( String[] tokens )
    throws UnknownTokenException, DisconnectedException
  {
    int[] words = encode( tokens );
    if( socket == null || socket.isClosed() )
      throw new DisconnectedException();
    try {
      write( DM, words );
    } catch( IOException e ) {
      throw new DisconnectedException();
    }
  }

  private int[] encode( String[] tokens ) throws UnknownTokenException
  {
    Vector v = new Vector();
    for( int i = 0; i < tokens.length; i++ ) {
      String t = tokens[i];
      Integer value = (Integer) values.get( t );
      if( value != null ) {
        v.addElement( value );
      } else if( t.length() >= 2 && t.startsWith( "'" ) && t.endsWith( "'" ) ) {
        // one text token a character
        for( int j = 1; j < t.length() - 1; j++ ) {
          v.addElement( new Integer( 0x4B00 | ( t.charAt( j ) & 0xFF ) ) );
        }
      } else {
        try {
          int n = Integer.parseInt( t );
          // 14 bits, two's complement
          if( n < -0x2000 || n >= 0x2000 )
            throw new UnknownTokenException( t );
          v.addElement( new Integer( n & 0x3FFF ) );
        } catch( NumberFormatException e ) {
          throw new UnknownTokenException( t );
        }
      }
    }
    int[] words = new int[v.size()];
    for( int i = 0; i < words.length; i++ ) {
      words[i] = ((Integer) v.elementAt( i )).intValue();
    }
    return words;
  }

  private String[] decode( byte[] body ) throws UnknownTokenException
  {
    Vector v = new Vector();
    StringBuffer text = null;
    for( int i = 0; i + 1 < body.length; i += 2 ) {
      int t = word( body, i );
      if( ( t & 0xFF00 ) == 0x4B00 ) {
        // a run of text tokens is one quoted element
        if( text == null ) text = new StringBuffer( "'" );
        text.append( (char) ( t & 0xFF ) );
        continue;
      }
      if( text != null ) {
        v.addElement( text.append( "'" ).toString() );
        text = null;
      }
      if( t < 0x4000 ) {
        v.addElement( String.valueOf( ( t & 0x2000 ) != 0 ? t - 0x4000 : t ) );
      } else {
        String name = (String) names.get( new Integer( t ) );
        if( name == null ) throw new UnknownTokenException( Integer.toHexString( t ) );
        v.addElement( name );
      }
    }
    if( text != null ) v.addElement( text.append( "'" ).toString() );

    String[] tokens = new String[v.size()];
    v.copyInto( tokens );
    return tokens;
  }

  /**
   * Reads one message; its type is left in msgType.
   */
  private byte[] readMessage() throws IOException
  {
    msgType = in.readUnsignedByte();
    in.readUnsignedByte();
    byte[] body = new byte[in.readUnsignedShort()];
    in.readFully( body );
    return body;
  }

  // Senders are the reader thread and the main thread, so one message is written at a time.
  private synchronized void write( int type, int[] words ) throws IOException
  {
    out.writeByte( type );
    out.writeByte( 0 );
    out.writeShort( words.length * 2 );
    for( int i = 0; i < words.length; i++ ) {
      out.writeShort( words[i] );
    }
    out.flush();
  }

  private static int word( byte[] b, int i )
  {
    return ( ( b[i] & 0xFF ) << 8 ) | ( b[i + 1] & 0xFF );
  }

  private void addTokens( String list )
  {
    StringTokenizer st = new StringTokenizer( list );
    while( st.hasMoreTokens() ) {
      String name = st.nextToken();
      addToken( name, Integer.parseInt( st.nextToken(), 16 ) );
    }
  }

  private void addToken( String name, int value )
  {
    values.put( name, new Integer( value ) );
    names.put( new Integer( value ), name );
  }
}
