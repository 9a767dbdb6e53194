import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/** Reads a stream to its end, keeping all that has been read so far in s. */
class StreamGobbler extends Thread {
  InputStream is;
  public volatile String s;

  StreamGobbler(InputStream is, String s) {
    this.is = is;
    this.s = s;
  }

  public void run() {
    try {
      BufferedReader br = new BufferedReader(new InputStreamReader(is));
      String line;
      while ((line = br.readLine()) != null) {
        s = s + line + "\n";
      }
    }
    catch (IOException ex) {
      ex.printStackTrace();
    }
  }
}
