package dip;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plays a game file on the stand-in server (stubs/DaideServer.java) with the bot run against it,
 * each as its own process, as a user runs them.
 */
public class Game
{
  static final File ROOT = new File( System.getProperty( "user.dir" ) );
  static final String JAVA = System.getProperty( "java.home" ) + File.separator + "bin"
                             + File.separator + "java";
  // The MDF line of stubs/mini.game, so that tests share its map.
  static String MDF;

  String server = "";
  String bot = "";

  /**
   * Plays the game text with the map's MDF line before it, the bot running in its own new folder.
   */
  static Game play( String game ) throws Exception
  {
    return play( mdf() + "\n" + game, Files.createTempDirectory( "bot" ).toFile() );
  }

  static Game play( String game, File botDir ) throws Exception
  {
    File dir = Files.createTempDirectory( "game" ).toFile();
    File file = new File( dir, "test.game" );
    FileWriter w = new FileWriter( file );
    w.write( game + "\n" );
    w.close();

    File out = new File( dir, "server.out" );
    Process server = new ProcessBuilder( JAVA, "stubs/DaideServer.java", file.getPath(), "0" )
      .directory( ROOT ).redirectErrorStream( true ).redirectOutput( out ).start();
    Matcher m = null;
    for( int i = 0; i < 300 && ( m == null || !m.find() ); i++ ) {
      Thread.sleep( 100 );
      m = Pattern.compile( "listening on port (\\d+)" ).matcher( read( out ) );
    }
    Game g = new Game();
    g.bot = runBot( botDir, new String[] { "0", "127.0.0.1", m.group( 1 ) } );
    if( !server.waitFor( 60, TimeUnit.SECONDS ) ) server.destroyForcibly();
    g.server = read( out );
    return g;
  }

  /**
   * Runs the bot with these arguments and returns all it printed, once it has ended.
   */
  static String runBot( File dir, String[] args ) throws Exception
  {
    String[] cmd = new String[args.length + 4];
    cmd[0] = JAVA;
    cmd[1] = "-cp";
    cmd[2] = new File( ROOT, "target/classes" ).getPath();
    cmd[3] = "dip.DiploBot";
    System.arraycopy( args, 0, cmd, 4, args.length );
    File out = File.createTempFile( "bot", ".out" );
    Process p = new ProcessBuilder( cmd ).directory( dir ).redirectErrorStream( true )
      .redirectOutput( out ).start();
    if( !p.waitFor( 60, TimeUnit.SECONDS ) ) {
      p.destroyForcibly();
      throw new AssertionError( "the bot did not end: " + read( out ) );
    }
    return read( out );
  }

  static String mdf() throws IOException
  {
    if( MDF == null ) {
      String[] lines = read( new File( ROOT, "stubs/mini.game" ) ).split( "\n" );
      for( int i = 0; i < lines.length; i++ ) {
        if( lines[i].startsWith( "MDF" ) ) MDF = lines[i];
      }
    }
    return MDF;
  }

  static String read( File f ) throws IOException
  {
    return new String( Files.readAllBytes( f.toPath() ) );
  }

  /**
   * The messages the stand-in received that start with this token, in order.
   */
  Vector received( String token )
  {
    Vector v = new Vector();
    String[] lines = server.split( "\n" );
    for( int i = 0; i < lines.length; i++ ) {
      if( lines[i].startsWith( "<< " + token ) ) v.addElement( lines[i].substring( 3 ) );
    }
    return v;
  }

  /**
   * The orders of the n-th SUB, each without its outer brackets.
   */
  Vector orders( int n )
  {
    String sub = (String) received( "SUB" ).elementAt( n );
    Vector v = new Vector();
    int depth = 0, start = 0;
    for( int i = 0; i < sub.length(); i++ ) {
      char c = sub.charAt( i );
      if( c == '(' && depth++ == 0 ) start = i + 2;
      if( c == ')' && --depth == 0 ) v.addElement( sub.substring( start, i - 1 ) );
    }
    return v;
  }
}
