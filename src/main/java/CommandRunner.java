/*
 * Runs an external command line on its own thread, handing the process's error and output streams
 * to two StreamGobbler threads and then waiting for the process to exit. The running flag is true
 * only between process start and a normal exit. abort kills the process and marks the run aborted.
 * A launch failure or an interrupted wait is reported in an error dialog instead of being thrown.
 */
import java.io.BufferedReader;
import java.io.IOException;

import javax.swing.JOptionPane;

public class CommandRunner extends Thread {

    public String out;
    public String err;
    public boolean aborted;
    public volatile boolean running = false;
    String commandLine;
    public Process p;
    BufferedReader br;
    public StreamGobbler errorGobbler;
    public StreamGobbler outputGobbler;

    public CommandRunner(String cl) {
        aborted=false; p=null;
        br=null;
        out="";
        err="";
        errorGobbler=null;
        outputGobbler=null;
        commandLine=cl;
        running=false;
    }

    /**
     * Call this only after run has started the process; before that p is null and this throws
     * NullPointerException.
     */
    public void abort() {
    	p.destroy();
    	aborted=true;
    }

    public void run() {
        err = "";
        out = "";
        aborted=false;
        try {
            p = Runtime.getRuntime().exec(commandLine);
            running=true;
            errorGobbler = new StreamGobbler(p.getErrorStream(),
                                             err);
            outputGobbler = new StreamGobbler(p.getInputStream(),
                                              out);
            errorGobbler.start();
            outputGobbler.start();
            p.waitFor();
            running=false;
        }
        catch (IOException ex) {
            JOptionPane.showMessageDialog(null, ex.toString(),
                                          "Cannot execute " + commandLine + "!",
                                          JOptionPane.ERROR_MESSAGE);
        }
        catch (InterruptedException ex2) {
            System.out.println("commandrunner interrupted!");
            JOptionPane.showMessageDialog(null, ex2.toString(),
                                          "Cannot execute " + commandLine + "!",
                                          JOptionPane.ERROR_MESSAGE);
        }


    }
}
