/*
 * Reward models with a generator Q, reward rates R, reward variances S and an optional initial
 * vector P0 are checked, displayed and analysed here, either from raw matrices edited in place or
 * from a textual model description. For a textual model, extractDescription splits the text into
 * four section files in tmpdir (q.m, r.v, s.v, p0.v). External programs under bin/ then compile
 * those files, list or draw the state space, or compute reward moments into res.txt. The analysis
 * methods start sorm through a CommandRunner and poll its captured error output every half second
 * to drive listener progress. They then load res.txt into rows for the listener. Every call
 * rewrites the same tmpdir files, and analyserProcess holds the running command while an analysis
 * is in progress.
 */
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

public class SOMRM extends MRM {

  /**
   * In raw mode this registers four editable components: the generator Q, the R and S vectors, and
   * P0 as a PUVector. A textual model registers none, because its content lives in modelDef.
   */
  public SOMRM(MRMType t,String shname,String fname,boolean isRaw) {
    super(t,shname,fname,isRaw);
    if (isRaw) {
      addMatrix(new UMatrix("Q","Rate"),"Generator of the Markov chain");
      addVector(new UVector("R","Reward rate"),"Reward rates");
      addVector(new UVector("S","Reward variance"),"Reward variances");
      addVector(new PUVector("P0","Probability"),"Initial probability vector");
    }
  }

  /**
   * Returns null when the model is accepted and an error text otherwise. COMPILERULE_FAILED is
   * returned only when starting or waiting for compilerule throws.
   */
  public String checkModel() {
    if (isRaw)
      return checkRaw();
    else {
      String mnemonic = null;
      try {
        BufferedReader file = new BufferedReader(new StringReader(modelDef.getText()));
        // '-' and '_' are delimiters too, so a line "type = so;" yields the tokens "type" and
        // "so".
        String delim = new String(" \n\r\t,;:(){}[]-_><=");
        String line = file.readLine();
        // Only the first line that has a token is examined: the loop breaks there even if its
        // first token is not "type", in which case mnemonic stays null.
        while (line != null) {
          StringTokenizer tk = new StringTokenizer(line,delim);
          if (tk.hasMoreTokens()) {
            String first = tk.nextToken();
            if (first.equals("type") && tk.hasMoreTokens()) {
              mnemonic = tk.nextToken();
            }
            break;
          }
          line = file.readLine();
        }
      } catch (IOException ex) { };
      if (mnemonic == null)
        return "Type specification missing,\nplease insert 'type = so;' line at the beginning of the file!";
      else
	      if (!mnemonic.equalsIgnoreCase(type.getMnemonic()))
          return "Bad type specification ("+mnemonic+"),\nplease insert 'type = so;' line at the beginning of the file!\n(type cannot be changed after openeing the file)";
        else {
          // Passing null keeps the constants as written in the text, and the result tells whether
          // a P0 section exists.
          boolean hasp0 = extractDescription(tmpdir+"/q.m",tmpdir+"/r.v",tmpdir+"/s.v",tmpdir+"/p0.v",null);
          try {
            // Each section is compiled on its own, and a nonzero exit code marks a failure; in
            // that case the .compiled file holds the tool's messages, which are appended below.
            Process process = Runtime.getRuntime().exec("bin/compilerule "+tmpdir+"/q.m "+tmpdir+"/q.compiled");
            int iq = process.waitFor();
            process = Runtime.getRuntime().exec("bin/compilerule "+tmpdir+"/r.v "+tmpdir+"/r.compiled");
            int ir = process.waitFor();
            process = Runtime.getRuntime().exec("bin/compilerule "+tmpdir+"/s.v "+tmpdir+"/s.compiled");
            int is = process.waitFor();
            // With no P0 section, ip0 stays 0 so that section can never be reported as failing.
            int ip0 = 0;
            if (hasp0) {
              process = Runtime.getRuntime().exec("bin/compilerule "+tmpdir+"/p0.v "+tmpdir+"/p0.compiled");
              ip0 = process.waitFor();
            }
            String error = null;
            // Only the first failing section is reported, checked in the order Q, R, S, P0.
            if (iq != 0) {
              error = "Error in Q matrix definition!\n";
              BufferedReader reader = new BufferedReader(new FileReader(tmpdir+"/q.compiled"));
              String line = reader.readLine();
              while (line != null) {
                error = error + line +"\n";
                line = reader.readLine();
              }
              reader.close();
            } else if (ir != 0) {
              error = "Error in R vector definition!\n";
              BufferedReader reader = new BufferedReader(new FileReader(tmpdir+"/r.compiled"));
              String line = reader.readLine();
              while (line != null) {
                error = error + line +"\n";
                line = reader.readLine();
              }
              reader.close();
            } else if (is != 0) {
              error = "Error in S vector definition!\n";
              BufferedReader reader = new BufferedReader(new FileReader(tmpdir+"/s.compiled"));
              String line = reader.readLine();
              while (line != null) {
                error = error + line +"\n";
                line = reader.readLine();
              }
              reader.close();
            } else if (hasp0 && ip0 != 0) {
              error = "Error in p0 vector definition!\n";
              BufferedReader reader = new BufferedReader(new FileReader(tmpdir+"/p0.compiled"));
              String line = reader.readLine();
              while (line != null) {
                error = error + line +"\n";
                line = reader.readLine();
              }
              reader.close();
            }
            return error;
          } catch (InterruptedException ex) {
          } catch (IOException ex) { }
        }
    }
    return COMPILERULE_FAILED;
  }

  /**
   * Copies the model text into four files, one each for Q, R, S and P0. Lines before the first
   * section header go to all four files, so shared declarations are visible to every section.
   * After a "Matrix Q" or "Vector R/S/P0" header, lines go only to the active file until the next
   * header. A non-null ps replaces the preamble's Const block with its parameter values. Returns
   * true only if a P0 section was seen.
   */
  public boolean extractDescription(String qfname,String rfname,String sfname,String ifname,MRMParameterSet ps) {
    boolean hasp0=false;
    try {
      BufferedReader reader = new BufferedReader(new StringReader(modelDef.getText()));
      PrintStream qfile = new PrintStream(new FileOutputStream(qfname));
      PrintStream rfile = new PrintStream(new FileOutputStream(rfname));
      PrintStream sfile = new PrintStream(new FileOutputStream(sfname));
      PrintStream ifile = new PrintStream(new FileOutputStream(ifname));
      // A null value means the scan is still in the shared preamble.
      PrintStream active = null;
      String delim = new String(" \n\r\t,;:(){}[]-_><=");
      String line = reader.readLine();
      while (line != null) {
        StringTokenizer tk = new StringTokenizer(line,delim);
        // A line with no tokens throws on nextToken and is caught below, so blank lines are
        // dropped from every output file.
        try {
          String first = tk.nextToken();
          if (active == null) {
            // The type line is only for checkModel and is not passed to the compiled files.
            if (first.equalsIgnoreCase("type")) {
              line = reader.readLine();
              continue;
            }
            else if (first.equals("Const") && (ps != null)) {
              // skip the original constants up to the next section, then write the given parameter values instead
              boolean ready = false;
              // The original constants are skipped up to the first line starting with var, state,
              // matrix or vector, ignoring case. That line stays in `line`, and the continue below
              // reprocesses it without reading further. If the text ends first, the method returns
              // with the files unclosed.
              while (!ready) {
                line = reader.readLine();
                if (line == null)
                  return hasp0;
                StringTokenizer stk = new StringTokenizer(line,delim);
                try {
                  String ft = stk.nextToken();
                  if (ft.equalsIgnoreCase("var") || ft.equalsIgnoreCase("state") ||
                      ft.equalsIgnoreCase("matrix")  || ft.equalsIgnoreCase("vector") )
                    ready = true;
                } catch (NoSuchElementException e) { };
              };
              // Each parameter becomes a line such as "\tlambda = 0.5;" in all four files, under a
              // fresh Const keyword.
              Iterator i = ps.parameters.iterator();
              qfile.println("Const");
              rfile.println("Const");
              sfile.println("Const");
              ifile.println("Const");
              while (i.hasNext()) {
                Parameter p = (Parameter) i.next();
                qfile.println("\t"+p.name+" = "+p.value+";");
                rfile.println("\t"+p.name+" = "+p.value+";");
                sfile.println("\t"+p.name+" = "+p.value+";");
                ifile.println("\t"+p.name+" = "+p.value+";");
              }
              qfile.println();
              rfile.println();
              sfile.println();
              ifile.println();
              continue;
            }
            else if (first.equals("Matrix")) {
              // Only the keyword "Matrix" is written, because the file itself identifies the
              // section. An unknown id only shows a dialog and leaves active null, so the lines
              // that follow are still copied to all four files.
              if (tk.hasMoreTokens()) {
                String next = tk.nextToken();
                if (next.equals("Q")) {
                  qfile.println("Matrix");
                  active = qfile;
                } else
                  JOptionPane.showMessageDialog(this,
                                                "Illegal matrix id: "+next,
                                                "Illegal matrix id: "+next,
                                                JOptionPane.ERROR_MESSAGE);
              } else {
                JOptionPane.showMessageDialog(this,
                                              "No matrix name found",
                                              "No matrix name found",JOptionPane.ERROR_MESSAGE);
                // A header without a name stops the extraction, and hasp0 reflects only the
                // sections seen so far.
                return hasp0;
              }
            } else if (first.equals("Vector")) {
              if (tk.hasMoreTokens()) {
                String next = tk.nextToken();
                if (next.equals("R")) {
                  rfile.println("Vector");
                  active = rfile;
                } else if (next.equals("S")) {
                  sfile.println("Vector");
                  active = sfile;
                } else if (next.equals("P0")) {
                  ifile.println("Vector");
                  active = ifile;
                  // Seeing the P0 header is the only way hasp0 becomes true.
                  hasp0 = true;
                } else
                  JOptionPane.showMessageDialog(this,
                                                "Illegal vector id: "+next,
                                                "Illegal vector id: "+next,JOptionPane.ERROR_MESSAGE);
              } else {
                JOptionPane.showMessageDialog(this,
                                              "No vector name found",
                                              "No vector name found",JOptionPane.ERROR_MESSAGE);
                return hasp0;
              }
            } else {
              // Any other preamble line, such as declarations or a Const block when ps is null, is
              // copied verbatim to all four files.
              qfile.println(line);
              rfile.println(line);
              sfile.println(line);
              ifile.println(line);
            }
          } else {
            // Headers after the first section are handled as in the preamble. An unknown id here
            // keeps the previous section active, so its lines land in that section's file. Any
            // non-header line goes to the active file.
            if (first.equals("Matrix")) {
              if (tk.hasMoreTokens()) {
                String next = tk.nextToken();
                if (next.equals("Q")) {
                  qfile.println("Matrix");
                  active = qfile;
                } else
                  JOptionPane.showMessageDialog(this,
                                                "Illegal matrix id: "+next,
                                                "Illegal matrix id: "+next,
                                                JOptionPane.ERROR_MESSAGE);
              } else {
                JOptionPane.showMessageDialog(this,
                                              "No matrix name found",
                                              "No matrix name found",JOptionPane.ERROR_MESSAGE);
                return hasp0;
              }
            } else if (first.equals("Vector")) {
              if (tk.hasMoreTokens()) {
                String next = tk.nextToken();
                if (next.equals("R")) {
                  rfile.println("Vector");
                  active = rfile;
                } else if (next.equals("S")) {
                  sfile.println("Vector");
                  active = sfile;
                } else if (next.equals("P0")) {
                  ifile.println("Vector");
                  active = ifile;
                  hasp0 = true;
                } else
                  JOptionPane.showMessageDialog(this,
                                                "Illegal vector id: "+next,
                                                "Illegal vector id: "+next,JOptionPane.ERROR_MESSAGE);
              } else {
                JOptionPane.showMessageDialog(this,
                                              "No vector name found",
                                              "No vector name found",JOptionPane.ERROR_MESSAGE);
                return hasp0;
              }
            } else
              active.println(line);
          }
        } catch (NoSuchElementException ex) { }
        line = reader.readLine();
      }
      qfile.close();
      rfile.close();
      sfile.close();
      ifile.close();
    } catch (IOException ex) {
      // Failing to create or write a temporary file is reported in a dialog, and the P0 flag found
      // so far is still returned.
      JOptionPane.showMessageDialog(this,
                                    ex.toString(),
                                    "Error writing tmp files",JOptionPane.ERROR_MESSAGE);
    };
    return hasp0;
  }

  /**
   * With Time as the running variable, Time is removed from a copy of p and a single run sweeps
   * time. Any other running parameter gets one run per value, at the fixed time taken from p.
   * Afterwards the running parameter is deleted from the caller's set p itself.
   */
  public void getARMoments(MRMParameterSet p,String running,double start,double end,int steps,int numOfMoms,boolean normalized) {
    if (running.equalsIgnoreCase("Time")) {
      MRMParameterSet mp = new MRMParameterSet(p);
      mp.delParameter("Time");
      runAnalysis(mp,running,start,end,steps,numOfMoms,normalized);
    } else
      runPAnalysis(p,running,start,end,steps,numOfMoms,normalized);
    p.delParameter(running);
  }

  /**
   * A raw model has no named constants, so it gets an empty set. Otherwise Q is compiled, and the
   * leading "Const id value" lines of q.compiled become parameters, read up to the first line of
   * any other kind.
   */
  public MRMParameterSet getParameterSet() {
    MRMParameterSet ps = new MRMParameterSet();
    if (isRaw)
      return ps;
    else {
      extractDescription(tmpdir+"/q.m",tmpdir+"/r.v",tmpdir+"/s.v",tmpdir+"/p0.v",null);
      try {
        Process process = Runtime.getRuntime().exec("bin/compilerule "+tmpdir+"/q.m "+tmpdir+"/q.compiled");
        System.out.println("bin/compilerule "+tmpdir+"/q.m "+tmpdir+"/q.compiled");
        int exitVal = process.waitFor();
        // A negative exit value is also accepted here, unlike checkModel, which rejects any
        // nonzero code.
        if (exitVal<=0) {
          try {
            BufferedReader reader = new BufferedReader(new FileReader(tmpdir+"/q.compiled"));
            // '-' is left out of this delimiter set so that the sign of a negative constant stays
            // part of its value token.
            String delim = new String(" \n\r\t,;:(){}[]_><=");
            String line = reader.readLine();
            while (line != null) {
              StringTokenizer tk = new StringTokenizer(line,delim);
              // A blank line in q.compiled makes nextToken throw, which is reported below as a bad
              // format.
              String first = tk.nextToken();
              if (first.equals("Const")) {
                String id = tk.nextToken();
                double val = Double.parseDouble(tk.nextToken());
                Parameter p = new Parameter(id,val);
                ps.parameters.add(p);
                line = reader.readLine();
              } else
                break;
            }
            reader.close();
          } catch (IOException e) {
            JOptionPane.showMessageDialog(this,e.toString(),"Tmp file 'q.compiled' not found!",JOptionPane.ERROR_MESSAGE);
          } catch (NoSuchElementException x) {
            JOptionPane.showMessageDialog(this,x.toString(),"Tmp file 'q.compiled' has bad format!",JOptionPane.ERROR_MESSAGE);
          }
        }
      } catch (IOException ex) {
        JOptionPane.showMessageDialog(this,ex.toString(),"compilefrmq not found!",JOptionPane.ERROR_MESSAGE);
      } catch(InterruptedException ex) {
        JOptionPane.showMessageDialog(this,ex.toString(),"compilefrmq interrupted!",JOptionPane.ERROR_MESSAGE);
      };
      return ps;
    }
  }

  /**
   * Generates the state space from the current Q section and returns it as HTML: one centred table
   * row per line of states.txt. The %BG%, %TABLE1% and %TABLE2% placeholders are left in the text.
   * The generator's exit code is ignored, and any failure yields an empty string after a dialog.
   */
  public String getStateSpaceHTMLString() {
    extractDescription(tmpdir+"/q.m",tmpdir+"/r.v",tmpdir+"/s.v",tmpdir+"/p0.v",null);
    try {
      Process process = Runtime.getRuntime().exec("bin/statespacegeneration "+tmpdir+"/q.m "+tmpdir+"/states.txt");
      process.waitFor();
      BufferedReader reader = new BufferedReader(new FileReader(tmpdir+"/states.txt"));
      StringBuffer stateSpace = new StringBuffer("<HTML> <BODY bgcolor=%BG%> <H3 align=center>State Space of "+shortname+"</H3><HR>");
      stateSpace.append("<TABLE border=0 width=100% cellspacing=0><TR><TD><TABLE width=100% border=0 cellspacing=0>");
      // Rows alternate between the two table placeholders so that neighbouring states are visually
      // separated.
      boolean even = true;
      String line = reader.readLine();
      String evenPrefix = "<TR bgcolor=%TABLE1%><TD align=center>";
      String oddPrefix = "<TR bgcolor=%TABLE2%><TD align=center>";
      String postfix = "</TD></TR>";
      while (line != null) {
        if (even)
          stateSpace.append(evenPrefix);
        else
          stateSpace.append(oddPrefix);
        stateSpace.append(line);
        stateSpace.append(postfix);
        line = reader.readLine();
        even = !even;
      }
      reader.close();
      stateSpace.append("</TABLE></TR></TD></TABLE></BODY></HTML>");
      return stateSpace.toString();
  	} catch (InterruptedException ex) {
      JOptionPane.showMessageDialog(this,ex.toString(),"Error during execution of statespace generation!",JOptionPane.ERROR_MESSAGE);
    } catch (IOException ex) {
      JOptionPane.showMessageDialog(this,ex.toString(),"Could not open state space file (states.txt)!",JOptionPane.ERROR_MESSAGE);
    }
    return "";
   }

  /**
   * One sorm run over time from start to end in the given number of steps, with one result row per
   * step. Each row has numOfMoms+3 columns: the numOfMoms+1 numbers read from res.txt, then 0.0
   * and 1E200.
   */
  public void runAnalysis(MRMParameterSet p,String running,double start,double end,int steps,int numOfMoms,boolean normalized) {
    double[][] result = new double[steps][];
    for (int i=0;i<steps;i++)
      result[i] = new double[numOfMoms+3];
    String commandline = "";
    analyserProcess = null;
    String norm = "";
    if (normalized)
      norm = "-normalized ";
    if (isRaw) {
      // A raw model is saved whole to model.rrm. A textual model is split with p, so its constants
      // take p's values.
      save(tmpdir+"/model.rrm");
      commandline = "bin/sorm -raw "+tmpdir+"/model.rrm "+"-o "+tmpdir+"/res.txt "+norm+" -numofmoms "+numOfMoms+
                      " -time from="+start+" to="+end+" steps="+steps;
    } else {
      boolean hasp0 = extractDescription(tmpdir+"/q.m",tmpdir+"/r.v",tmpdir+"/s.v",tmpdir+"/p0.v",p);
      String p0 = "";
      if (hasp0)
        p0 = "P0="+tmpdir+"/p0.v ";
      commandline = "bin/sorm -formalizm Q="+tmpdir+"/q.m R="+tmpdir+"/r.v S="+tmpdir+"/s.v "+p0+
                      "-o "+tmpdir+"/res.txt "+norm+" -numofmoms "+numOfMoms+" -time from="+
                      start+" to="+end+" steps="+steps;
    }
    System.out.println(commandline);
    CommandRunner cmd = new CommandRunner(commandline);
    // The busy wait makes sure the command is running before the listener starts and before the
    // polling loop tests cmd.running, which would otherwise end at once.
    cmd.start();
    while (!cmd.running);
    listener.start();
    String msg = "";
    // A textual model is tracked as six overall stages; a raw model counts as one stage, whose
    // subtask label is set in advance.
    int overalltotal = 6;
    String overall = "";
    String subtask = "";
    if (isRaw) {
      subtask = "Reading Input Matrices and Vectors...";
      overalltotal = 1;
    };
    // Every half second the whole error output collected so far is parsed again from the start.
    // The counters are therefore reset each time and rebuilt, and the last matching line of each
    // kind wins.
    while (cmd.running) {
      try {
        analyserProcess = cmd;
        Thread.currentThread().sleep(500);
        if (cmd.errorGobbler != null)
          msg = cmd.errorGobbler.s;
        BufferedReader reader = new BufferedReader(new StringReader(msg));
        int G=0;
        // Starting at -1 makes the first "Generating elements..." line read as 0/6. After the next
        // stage marker, for example, the status reads "Overall progress: 1/6".
        int overallcompleted=-1;
        int subtasktotal=0;int subtaskcompleted=0;
        int states=1;
        try {
    			String line = reader.readLine();
          while (line != null) {
              // The substring offsets equal the prefix lengths: 10 for "  #States=", 3 for " G="
              // and 4 for "  g=". For "    #Processed states =" the offset 24 also skips the one
              // character after the 23-character prefix.
              if (line.startsWith("  #States="))  {
                states = Integer.parseInt(line.substring(10));
                subtasktotal=states;
              } else if (line.startsWith("  Generating elements..."))  {
                overallcompleted++;
                overall="Overall progress: "+overallcompleted+"/"+overalltotal;
                subtask="Generating elements";
                subtaskcompleted=0;
              } else if (line.startsWith("Starting Markov reward model analysis..."))  {
                overallcompleted++;
                overall="Overall progress: "+overallcompleted+"/"+overalltotal;
                subtask="Performing Markov reward model analysis";
                subtasktotal=1;
                subtaskcompleted=0;
              } else if (line.startsWith("    #Processed states =")) {
                int st = Integer.parseInt(line.substring(24));
                subtaskcompleted=st;
              } else if (line.startsWith(" G=")) {
                G = Integer.parseInt(line.substring(3));
                subtasktotal=G;
              } else if (line.startsWith("  g=")) {
                int g = Integer.parseInt(line.substring(4));
                subtaskcompleted=g;
              }
              line = reader.readLine();
           }
        } catch (IOException ex) {
          ex.printStackTrace();
      	}
        listener.updateStatus(overall,overalltotal,overallcompleted,subtask,subtasktotal,subtaskcompleted,msg);
      } catch (InterruptedException ex) { //Thread interrupted //};
    } };
    // The status is forced to complete once the process has stopped, whatever the last parsed line
    // was.
    listener.updateStatus("Overall progress: "+overalltotal+"/"+overalltotal,overalltotal,overalltotal,"Analysis ready",1,1,msg);
    try {
      BufferedReader resreader = new BufferedReader(
                                       new InputStreamReader(
                                        new FileInputStream(tmpdir+"/res.txt")));
      String line = resreader.readLine();
      int linenum = 0;
      // Each line of res.txt fills the next row with its first numOfMoms+1 numbers; rows with no
      // matching line keep their default zeros.
      while (line != null) {
        StringTokenizer tk = new StringTokenizer(line," \t\n");
        for (int i=0;i<numOfMoms+1;i++) {
          result[linenum][i]=Double.parseDouble(tk.nextToken());
          result[linenum][numOfMoms+1]=0.0;
          result[linenum][numOfMoms+2]=1E200;
        }
        line = resreader.readLine();
        linenum++;
      }
      resreader.close();
    } catch (IOException ex) {
      JOptionPane.showMessageDialog(this,ex.toString(),"Could not open analysis result file (res.txt)!",JOptionPane.ERROR_MESSAGE);
    };
    // All rows go to the listener in one call, and only after the process has finished.
    listener.addResults(result);
    listener.finish();
    analyserProcess = null;
  }

  /**
   * For a raw model nothing is run. Otherwise the time is fixed at p's Time value, and sorm runs
   * once per value of the running parameter. Each run contributes a single result row whose first
   * column is replaced by that parameter value.
   */
  public void runPAnalysis(MRMParameterSet p,String running,double start,double end,int steps,int numOfMoms,boolean normalized) {
    if (isRaw) {
      analyserProcess = null;
      return;
    };
    double[][] result = new double[1][];
    result[0] = new double[numOfMoms+3];
    for (int j=0;j<numOfMoms+3;j++)
      result[0][j] = 0.0;
    String norm = "";
    if (normalized)
      norm = "-normalized ";
    double nvar = p.getParameter("Time").value;
    // This first split only decides whether the command line names a P0 file. The files themselves
    // are rewritten in every iteration with the current value.
    boolean hasp0 = extractDescription(tmpdir+"/q.m",tmpdir+"/r.v",tmpdir+"/s.v",tmpdir+"/p0.v",null);
    String p0 = "";
    if (hasp0)
      p0 = " P0="+tmpdir+"/p0.v";
    // The command line stays the same for every step, because only the contents of the section
    // files change between runs.
    String commandline = "bin/sorm -formalizm Q="+tmpdir+"/q.m R="+tmpdir+"/r.v S="+tmpdir+"/s.v "+p0+" -o "+tmpdir+"/res.txt "+norm+" -numofmoms "+numOfMoms+" -time "+nvar;
    System.out.println(commandline);
    for (int s=0; s<steps; s++) {
      // Values are spaced evenly from start to end inclusive. For example, start 1, end 3 and
      // steps 5 give 1, 1.5, 2, 2.5 and 3, while a single step uses start alone.
      double cval = start+(steps>1 ? s*(end-start)/(steps-1) : 0);
      // Time is removed from the copy so it is not written as a constant. The running parameter is
      // then set to this step's value before the files are rewritten.
      MRMParameterSet cps = new MRMParameterSet(p);
      cps.delParameter("Time");
      cps.getParameter(running).value=cval;
      String overall="";
      overall=running+" = "+cval+" ("+(s+1)+"/"+steps+")";
      extractDescription(tmpdir+"/q.m",tmpdir+"/r.v",tmpdir+"/s.v",tmpdir+"/p0.v",cps);
      CommandRunner cmd = new CommandRunner(commandline);
      cmd.start();
      while (!cmd.running);
      listener.start();
      String msg = "";
      int stages = 6;
      if (isRaw)
        stages = 1;
      // Progress is a fraction of six stages, reported in thousandths. For example, the second
      // stage with g=30 of G=60 gives (1+0.5)/6 = 0.25, shown as 250 of 1000.
      while (cmd.running) {
        try {
          analyserProcess = cmd;
          Thread.currentThread().sleep(500);
          if (cmd.errorGobbler != null)
            msg = cmd.errorGobbler.s;
          BufferedReader reader = new BufferedReader(new StringReader(msg));
          double perc = 0.0;
          String subtask="";
          int stage=0;
          int G=1;
          int states=1;
          try {
      			String line = reader.readLine();
            while (line != null) {
                if (line.startsWith("  #States="))
                  states = Integer.parseInt(line.substring(10));
                else if (line.startsWith("  Generating elements..."))  {
                  stage++;
                  subtask="Generating elements";
                  perc=((double)(stage-1)/stages);
                } else if (line.startsWith("Starting Markov reward model analysis..."))  {
                  stage++;
                  subtask="Performing Markov reward model analysis";
                  perc=((double)(stage-1)/stages);
                } else if (line.startsWith("    #Processed states =")) {
                  int st = Integer.parseInt(line.substring(24));
                  perc=((stage-1+(double)st/states)/stages);
                } else if (line.startsWith(" G=")) {
                  G = Integer.parseInt(line.substring(3));
                } else if (line.startsWith("  g=")) {
                  int g = Integer.parseInt(line.substring(4));
                  perc=((stage-1+(double)g/G)/stages);
                }
                line = reader.readLine();
             }
          } catch (IOException ex) {
            ex.printStackTrace();
        	}
          listener.updateStatus(overall,steps,s,subtask,1000,(int)(perc*1000),msg);
        } catch (InterruptedException ex) { //Thread interrupted //};
          // An interrupt ends the whole sweep here, without calling listener.finish.
          return;
      } };
      listener.updateStatus(overall,steps,s,"Analysis ready",1,1,msg);
      // An aborted command stops the sweep before its result file is read. finish is still called
      // after the loop.
      if (cmd.aborted)
        break;
      try {
        BufferedReader resreader = new BufferedReader(
                                         new InputStreamReader(
                                          new FileInputStream(tmpdir+"/res.txt")));
        String line = resreader.readLine();
        // Only the first line of res.txt is used. The same result array is filled and handed to
        // the listener at every step.
        if (line != null) {
          StringTokenizer tk = new StringTokenizer(line," \t\n");
          for (int i=0;i<numOfMoms+1;i++) {
            result[0][i]=Double.parseDouble(tk.nextToken());
          }
        }
        resreader.close();
        result[0][0] = cval;
        result[0][numOfMoms+1] = 0.0;
        result[0][numOfMoms+2] = 1E200;
        listener.addResults(result);
      } catch (IOException ex) {
        JOptionPane.showMessageDialog(this,ex.toString(),"Could not open analysis result file (res.txt)!",JOptionPane.ERROR_MESSAGE);
      };
    };
    listener.finish();
    analyserProcess = null;
  }

  /**
   * Builds a drawstates command that writes states.gif and states.dot to tmpdir. A textual model
   * uses its Q section, and a raw model is saved to model.rrm first. DotRunner then runs the
   * command and shows the picture.
   */
  public void showStateSpace() {
    String commandLine = "bin/drawstates ";
    if (!isRaw) {
      extractDescription(tmpdir+"/q.m",tmpdir+"/r.v",tmpdir+"/s.v",tmpdir+"/p0.v",null);
      commandLine+="-formalizm "+tmpdir+"/q.m"+" -o "+tmpdir+"/states.gif"+
                             " -t "+tmpdir+"/states.dot";
    } else {
      save(tmpdir+"/model.rrm");
      commandLine+="-raw "+tmpdir+"/model.rrm"+" -o "+tmpdir+"/states.gif"+
                             " -t "+tmpdir+"/states.dot";
    }
    System.out.println(commandLine);
    DotRunner dr = new DotRunner(mw,commandLine,tmpdir+"/states.gif");
    dr.runDot();
  }

  /**
   * A vector whose check accepts only elements d with 0 <= d <= 1. The values and their state
   * indices are walked in step, so the message can name the state of the first offending element.
   */
  class SPUVector extends UVector {
    public SPUVector(String n,String l) {
      super(n,l);
    }
    public String check() {
      Iterator i = val.iterator();
      Iterator j = state.iterator();
      while (i.hasNext()) {
        double d = ((Double)i.next()).doubleValue();
        int e = ((Integer)j.next()).intValue();
        if ((d<0)||(d>1))
          return name+": elements of this vector must be between (0,1)! (element "+e+")";
      }
      return null;
    }
  }

}
