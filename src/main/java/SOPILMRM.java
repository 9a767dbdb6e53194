/*
 * Holds a second-order reward model with reward loss, either as raw matrices and vectors or as a
 * text definition in a rule language. For a text model, extractDescription splits the definition
 * into separate Q, R, S, Alpha and P0 files under tmpdir, and each method that launches a tool
 * under bin calls it first, because those tools read only those files. checkModel compiles each
 * file to report syntax errors, and getParameterSet reads the declared constants back from the
 * compiled Q file. runAnalysis and runPAnalysis start the external analyser, poll its error output
 * to drive progress on the listener, and then load the numbers it writes to res.txt. While polling
 * they point analyserProcess at the running command, and they set it back to null when they finish
 * normally.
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

/**
 * MRM class for second order reward models with reward loss (SOPILMRM).
 */
public class SOPILMRM extends MRM {


  /**
   * In raw mode the model is edited as separate tables: a generator matrix Q and vectors of reward
   * rates R, reward variances S, reward losses Alpha and initial probabilities P0. Alpha uses
   * SPUVector so each loss value is range-checked. Without isRaw nothing is registered here, and
   * the model lives in the text definition.
   */
  public SOPILMRM(MRMType t,String shname,String fname,boolean isRaw){
    super(t,shname,fname,isRaw);
    if (isRaw) {
      addMatrix(new UMatrix("Q","Rate"),"Generator of the Markov chain");
      addVector(new UVector("R","Reward rate"),"Reward rates");
      addVector(new UVector("S","Reward variance"),"Reward variances");
      addVector(new SPUVector(this,"Alpha","Reward loss"),"Reward losses");
      addVector(new PUVector("P0","Probability"),"Initial probability vector");
    }
  }


 /** Checks the type line and the syntax of the compiled rule language. */
  public String checkModel(){
    // Raw models are validated by checkRaw; the rest of the method checks the text definition.
    if (isRaw) return checkRaw();
    String mnemonic = null;
    try {
      // Only the first line that has any token is examined: if its first token is "type", the next
      // token becomes the mnemonic, and in every case the loop stops there. Because '=' and ';'
      // are delimiters, "type = sopil;" yields the tokens "type" and "sopil".
      BufferedReader file = new BufferedReader(new StringReader(modelDef.getText()));
      String delim = new String(" \n\r\t,;:(){}[]-_><=");
      String line = file.readLine();
      while (line!=null) {
        StringTokenizer tk = new StringTokenizer(line,delim);
        if (tk.hasMoreTokens()){
          String first = tk.nextToken();
          if (first.equals("type") && tk.hasMoreTokens()) mnemonic=tk.nextToken();
          break;
        }
        line = file.readLine();
      }
    } catch (IOException ex) {}
    // Reached when the first non-blank line is not a type line or has nothing after "type".
    if (mnemonic==null) return new String("Type specification missing,\nplease insert 'type = sopil;' line at the beginning of the file!");
    // The comparison ignores case, so a mnemonic that differs only in letter case is accepted.
    if (!mnemonic.equalsIgnoreCase(type.getMnemonic()))
        return new String("Bad type specification ("+mnemonic+"),\nplease insert 'type = sopil;' line at the beginning of the file!\n(type cannot be changed after openeing the file)");
    // No parameter set is passed, so constants are written as they appear in the text. The result
    // tells whether a P0 section exists, which decides whether p0.v is compiled and checked.
    boolean hasp0 = extractDescription(tmpdir+"/q.m",tmpdir+"/r.v",tmpdir+"/s.v",tmpdir+"/a.v",tmpdir+"/p0.v",null);
    try {
      // Each component file is compiled in turn and its exit code is kept. When the exit code is
      // nonzero, the matching .compiled file is read back as the error text.
      Process process = Runtime.getRuntime().exec("bin/compilerule "+tmpdir+"/q.m "+tmpdir+"/q.compiled");
      int iq = process.waitFor();
      process = Runtime.getRuntime().exec("bin/compilerule "+tmpdir+"/r.v "+tmpdir+"/r.compiled");
      int ir = process.waitFor();
      process = Runtime.getRuntime().exec("bin/compilerule "+tmpdir+"/s.v "+tmpdir+"/s.compiled");
      int is = process.waitFor();
      process = Runtime.getRuntime().exec("bin/compilerule "+tmpdir+"/a.v "+tmpdir+"/a.compiled");
      int ia = process.waitFor();
      int ip0=0;
      if (hasp0) {
        process = Runtime.getRuntime().exec("bin/compilerule "+tmpdir+"/p0.v "+tmpdir+"/p0.compiled");
        ip0 = process.waitFor();
      }
      String error = null;
      // Failures are checked in the fixed order Q, R, S, Alpha, P0. Only the first failing
      // component is reported, as a heading followed by the whole of its .compiled file.
      if (iq!=0){
        error = "Error in Q matrix definition!\n";
        BufferedReader reader = new BufferedReader(new FileReader(tmpdir+"/q.compiled"));
        String line = reader.readLine();
        while (line!=null){
          error +=(line+"\n");
          line = reader.readLine();
        }
        reader.close();
        return error;
      }
      if (ir!=0){
        error = "Error in R vector definition!\n";
        BufferedReader reader = new BufferedReader(new FileReader(tmpdir+"/r.compiled"));
        String line = reader.readLine();
        while (line!=null){
          error +=(line+"\n");
          line = reader.readLine();
        }
        reader.close();
        return error;
      }
      if (is!=0){
        error = "Error in S vector definition!\n";
        BufferedReader reader = new BufferedReader(new FileReader(tmpdir+"/s.compiled"));
        String line = reader.readLine();
        while (line!=null){
          error +=(line+"\n");
          line = reader.readLine();
        }
        reader.close();
        return error;
      }
      if (ia!=0){
        error = "Error in A vector definition!\n";
        BufferedReader reader = new BufferedReader(new FileReader(tmpdir+"/a.compiled"));
        String line = reader.readLine();
        while (line!=null){
          error +=(line+"\n");
          line = reader.readLine();
        }
        reader.close();
        return error;
      }
      // P0 is checked only when the definition has a P0 section; otherwise ip0 stays 0.
      if (hasp0)
      if (ip0!=0){
        error = "Error in p0 vector definition!\n";
        BufferedReader reader = new BufferedReader(new FileReader(tmpdir+"/p0.compiled"));
        String line = reader.readLine();
        while (line!=null){
          error +=(line+"\n");
          line = reader.readLine();
        }
        reader.close();
        return error;
      }
      // All exit codes were zero here, so error is still null, and null means the model passed.
      return error;
    } catch (InterruptedException ex) {
    } catch (IOException ex) {
    }
    // Reached when launching a compiler, waiting for it or reading its output fails.
    return COMPILERULE_FAILED;
  }


  /** Writes out the model description into the Q, R, S, Alpha and P0 files,<BR>
   * using pars as parameter set. Returns true if a P0 vector is defined.*/
  public boolean extractDescription(String qfname,String rfname,String sfname, String afname, String ifname, MRMParameterSet pars){
    // Lines before the first Matrix or Vector header are shared declarations and go to all five
    // files. Once a header selects a target stream in active, the lines that follow go to that
    // stream only, until the next header. The type line is dropped. A line with no tokens makes
    // nextToken throw, and the inner catch absorbs this so the line is skipped.
    boolean hasp0=false;
    try {
      BufferedReader reader = new BufferedReader(new StringReader(modelDef.getText()));
      PrintStream qfile = new PrintStream(new FileOutputStream(qfname));
      PrintStream rfile = new PrintStream(new FileOutputStream(rfname));
      PrintStream sfile = new PrintStream(new FileOutputStream(sfname));
      PrintStream afile = new PrintStream(new FileOutputStream(afname));
      // The P0 file is always created, even when the definition has no P0 section; in that case it
      // holds only the shared lines.
      PrintStream ifile = new PrintStream(new FileOutputStream(ifname));
      PrintStream active = null;
      String delim = new String(" \n\r\t,;:(){}[]-_><=");
      String line = reader.readLine();
      while (line!=null){
        StringTokenizer tk = new StringTokenizer(line,delim);
        try {
          String first = tk.nextToken();
          // active stays null until the first recognised header, so this branch handles the shared
          // preamble.
          if (active==null){
            if (first.equalsIgnoreCase("type")) {line = reader.readLine(); continue;}
            // With a parameter set, its values replace the definition's own constants. Lines after
            // "Const" are read and discarded until one starts with var, state, matrix or vector in
            // any letter case. If the text ends first, the method returns at once.
            if (first.equals("Const")&&(pars!=null)){ // handle Constants
              boolean ready=false;
              // skip the original constants up to the next declaration section
              while (!ready){
                line = reader.readLine();
                if (line == null) return hasp0;
                StringTokenizer stk = new StringTokenizer(line,delim);
                try {
                  String ft = stk.nextToken();
                  if (ft.equalsIgnoreCase("var")||ft.equalsIgnoreCase("state")|| ft.equalsIgnoreCase("matrix")||ft.equalsIgnoreCase("vector")) ready=true;
                } catch (NoSuchElementException e) {}
              }
              // The new Const block lists every parameter as "name = value;" in each file. For
              // example, a parameter k with value 2.0 becomes a tab followed by "k = 2.0;", and
              // the block ends with a blank line.
              Iterator i = pars.parameters.iterator();
              qfile.println("Const");
              rfile.println("Const");
              sfile.println("Const");
              afile.println("Const");
              ifile.println("Const");
              while (i.hasNext()){
                Parameter p = (Parameter)i.next();
                qfile.println("\t"+p.name+" = "+p.value+";");
                rfile.println("\t"+p.name+" = "+p.value+";");
                sfile.println("\t"+p.name+" = "+p.value+";");
                afile.println("\t"+p.name+" = "+p.value+";");
                ifile.println("\t"+p.name+" = "+p.value+";");
              }
              qfile.println();
              rfile.println();
              sfile.println();
              afile.println();
              ifile.println();
              // continue skips the readLine at the end of the loop, so the line that ended the
              // skipping, still held in line, is tokenized and handled by the next pass instead of
              // being lost.
              continue;
            }
            // Header keywords are matched case-sensitively, and the name is the next token, with
            // '-' and '_' also acting as delimiters. Q is the only valid matrix; any other name
            // shows an error dialog and leaves active as it was.
            if (first.equals("Matrix")){
              if (! tk.hasMoreTokens()){
                JOptionPane.showMessageDialog( this,"No matrix name found","No matrix name found",JOptionPane.ERROR_MESSAGE);
                return hasp0;
              }
              String next = tk.nextToken();
              if (next.equals("Q")) {
                qfile.println("Matrix");
                active=qfile;
              }
              else JOptionPane.showMessageDialog( this,"Illegal matrix id: "+next,"Illegal matrix id: "+next,JOptionPane.ERROR_MESSAGE);
            }
            else if (first.equals("Vector")){
              if (! tk.hasMoreTokens()){
                JOptionPane.showMessageDialog( this,"No vector name found","No vector name found",JOptionPane.ERROR_MESSAGE);
                return hasp0;
              }
              String next = tk.nextToken();
              // Each recognised vector name redirects output to its own file; finding P0 is what
              // makes the method return true.
              if (next.equals("R")) {
                rfile.println("Vector");
                active=rfile;
              }
              else if (next.equals("S")) {
                sfile.println("Vector");
                active=sfile;
              }
              else if (next.equals("Alpha")){
                afile.println("Vector");
                active=afile;
              }
              else if (next.equals("P0")){
                ifile.println("Vector");
                active=ifile;
                hasp0=true;
              }
              else JOptionPane.showMessageDialog( this,"Illegal vector id: "+next,"Illegal vector id: "+next,JOptionPane.ERROR_MESSAGE);
            }
            else {
              // Preamble lines are copied unchanged into all five files, including a Const block
              // when no parameter set was given.
              qfile.println(line);
              rfile.println(line);
              sfile.println(line);
              afile.println(line);
              ifile.println(line);
            }
          }
          else {
            // Inside a section the same header handling repeats, so a new Matrix or Vector line
            // switches the target stream partway through the text.
            if (first.equals("Matrix")){
              if (! tk.hasMoreTokens()){
                JOptionPane.showMessageDialog( this,"No matrix name found","No matrix name found",JOptionPane.ERROR_MESSAGE);
                return hasp0;
              }
              String next = tk.nextToken();
              if (next.equals("Q")) {
                qfile.println("Matrix");
                active=qfile;
              }
              else JOptionPane.showMessageDialog( this,"Illegal matrix id: "+next,"Illegal matrix id: "+next,JOptionPane.ERROR_MESSAGE);
            }
            else if (first.equals("Vector")){
              if (! tk.hasMoreTokens()){
                JOptionPane.showMessageDialog( this,"No vector name found","No vector name found",JOptionPane.ERROR_MESSAGE);
                return hasp0;
              }
              String next = tk.nextToken();
              if (next.equals("R")) {
                rfile.println("Vector");
                active=rfile;
              }
              else if (next.equals("S")) {
                sfile.println("Vector");
                active=sfile;
              }
              else if (next.equals("Alpha")){
                afile.println("Vector");
                active=afile;
              }
              else if (next.equals("P0")){
                ifile.println("Vector");
                active=ifile;
                hasp0=true;
              }
              else JOptionPane.showMessageDialog( this,"Illegal vector id: "+next,"Illegal vector id: "+next,JOptionPane.ERROR_MESSAGE);
            }
            else active.println(line);
          }
        } catch (NoSuchElementException ex) {}
        // The next line is also read after a blank line, because the catch falls through to here.
        line = reader.readLine();
      }
      qfile.close();
      rfile.close();
      sfile.close();
      afile.close();
      ifile.close();
    } catch (IOException ex) {
      // A write failure is only shown in a dialog; the method still returns what it found about P0
      // so far.
      JOptionPane.showMessageDialog( this,ex.toString(),"Error writing tmp files",JOptionPane.ERROR_MESSAGE);
    }
    return hasp0;
  }


  /** Computes reward moments, with time or another parameter as running parameter. */
  public void getARMoments(MRMParameterSet p,String running,double start,double end,int steps,int numOfMoms,boolean normalized){
    // With Time as the running parameter, runAnalysis sweeps a copy of p over time, with Time
    // removed. Any other name is swept by runPAnalysis, which reads Time from p as the fixed
    // analysis time.
    if (running.equalsIgnoreCase("Time")) {
      MRMParameterSet mp = new MRMParameterSet(p);
      mp.delParameter("Time");
      runAnalysis(mp,running,start,end,steps,numOfMoms,normalized);
    }
    else {
      runPAnalysis(p,running,start,end,steps,numOfMoms,normalized);
    }
    // The running parameter is then deleted from the caller's own set p, not from a copy.
    p.delParameter(running);
  }

   /** Returns the MRMParameterSet assigned to this file. */
  public MRMParameterSet getParameterSet(){

    // An empty set is returned for raw models, and whenever compilation fails before any constant
    // is added.
    MRMParameterSet ps = new MRMParameterSet();
    if (isRaw) return ps;

    // No parameter set is passed, so the constants are taken from the definition as written.
    extractDescription(tmpdir+"/q.m",tmpdir+"/r.v",tmpdir+"/s.v",tmpdir+"/a.v",tmpdir+"/p0.v",null);

    // Compile the Q file and read the constants from the compiled output
    try {
      Process process = Runtime.getRuntime().exec("bin/compilerule "+tmpdir+"/q.m "+tmpdir+"/q.compiled");
      System.out.println("bin/compilerule "+tmpdir+"/q.m "+tmpdir+"/q.compiled");
      // A positive exit code means compilation failed, and the empty set is returned.
      int exitVal = process.waitFor();
      if (exitVal>0) return ps;

      try (BufferedReader reader = new BufferedReader(new FileReader(tmpdir+"/q.compiled"))) {
        String line = reader.readLine();
        // This delimiter set lacks '-', unlike the others, so a negative value keeps its sign. For
        // example, the tokens of "Const x = -2.5" are Const, x and -2.5.
        String delim = new String(" \n\r\t,;:(){}[]_><=");
        // The compiled output is read from its first line as "Const id value" lines, and reading
        // stops at the first line whose first token is anything else.
        while (line!=null) {
          StringTokenizer tk = new StringTokenizer(line,delim);
          // A blank line makes nextToken throw NoSuchElementException, which is reported below as
          // a bad format; so is a Const line without a name or a value.
          String first = tk.nextToken();
          if (first.equals("Const")) {
            String id = tk.nextToken();
            double val = Double.parseDouble(tk.nextToken());
            Parameter p = new Parameter(id,val);
            ps.parameters.add(p);
          }
          else break;
          line = reader.readLine();
        }
      } catch (IOException e) {
        JOptionPane.showMessageDialog( this,e.toString(),"Tmp file 'q.compiled' not found!",JOptionPane.ERROR_MESSAGE);
      } catch (NoSuchElementException x) {
        JOptionPane.showMessageDialog( this,x.toString(),"Tmp file 'q.compiled' has bad format!",JOptionPane.ERROR_MESSAGE);
      }
    } catch (IOException ex) {
      JOptionPane.showMessageDialog( this,ex.toString(),"compilefrmq not found!",JOptionPane.ERROR_MESSAGE);
    } catch (InterruptedException ex2) {
      JOptionPane.showMessageDialog(this,ex2.toString(),"compilefrmq interrupted!",JOptionPane.ERROR_MESSAGE);
    }

    return ps;
  }

  /** Returns the HTML formated string of the state space. */
  public String getStateSpaceHTMLString() {
    // The state-space tool reads q.m, so the description is extracted first, for raw models too.
    extractDescription(tmpdir+"/q.m",tmpdir+"/r.v",tmpdir+"/s.v",tmpdir+"/a.v",tmpdir+"/p0.v",null);
    try {
      // The exit code is ignored; whatever states.txt holds afterwards is turned into table rows.
      Process process = Runtime.getRuntime().exec("bin/statespacegeneration "+tmpdir+"/q.m "+tmpdir+"/states.txt");
      process.waitFor();
      BufferedReader reader = new BufferedReader(new FileReader(tmpdir+"/states.txt"));
      // %BG%, %TABLE1% and %TABLE2% stay in the returned HTML as literal placeholders.
      StringBuffer stateSpace = new StringBuffer("<HTML> <BODY bgcolor=%BG%> <H3 align=center>State Space of "+shortname+"</H3><HR>");
      stateSpace.append("<TABLE border=0 width=100% cellspacing=0><TR><TD><TABLE width=100% border=0 cellspacing=0>");
      boolean even = true;
      String line = reader.readLine();
      String evenPrefix = "<TR bgcolor=%TABLE1%><TD align=center>";
      String oddPrefix = "<TR bgcolor=%TABLE2%><TD align=center>";
      String postfix = "</TD></TR>";
      // Each line of states.txt becomes one centred table row. The rows alternate between the
      // %TABLE1% and %TABLE2% placeholders, starting with %TABLE1%.
      while (line!=null){
        if (even) stateSpace.append(evenPrefix);
        else stateSpace.append(oddPrefix);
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
    } catch (IOException ex2) {
      JOptionPane.showMessageDialog(this,ex2.toString(),"Could not open state space file (states.txt)!",JOptionPane.ERROR_MESSAGE);
    }
    // An empty string is returned after any failure, once its dialog has been shown.
    return "";
  }

 /**
  * Runs the analysis over time according the arguments p, and triggers the analyser
  * thread to update its visuals along the analysis process.
  * @param p the parameter set
  * @param running the running parameter
  * @param start the lowest value of the running parameter
  * @param end the highest value of the running parameter
  * @param steps the number of steps
  * @param numOfMoms the number of moments to be calculated
  * @param normalized if true the analyser is called with the -normalized option
  */
  public void runAnalysis(MRMParameterSet p,String running,double start,double end,int steps,int numOfMoms,boolean normalized){
    // Each row holds numOfMoms+3 values: the numOfMoms+1 numbers read from one line of res.txt,
    // then a 0 and the constant 1e200. With steps=3 and numOfMoms=2, result is a 3 by 5 array.
    double[][] result = new double[steps][];
    for (int i=0;i<steps;i++) result[i]=new double[numOfMoms+3];

    String commandline="";
    analyserProcess = null;
    String norm="";
    if (normalized) norm="-normalized ";

    // A raw model is saved to model.rrm and passed with -raw. A text model is split using p, so
    // its constants take the values in p, and P0 is passed only when a P0 section exists.
    if (isRaw){
      save(tmpdir+"/model.rrm");
      commandline = "bin/sopilmrm "+
                    "-raw "+tmpdir+"/model.rrm "+
                    "-o "+tmpdir+"/res.txt "+norm+"-numofmoms "+numOfMoms+" "+
                    "-time "+
                    "from="+start+" "+"to="+end+" steps="+steps;
    }
    else{
       boolean hasp0 = extractDescription(tmpdir+"/q.m",tmpdir+"/r.v",tmpdir+"/s.v",tmpdir+"/a.v",tmpdir+"/p0.v",p);
       String p0="";
       if (hasp0) p0 = "P0="+tmpdir+"/p0.v ";
       // The time sweep is given as from, to and steps, with doubles in Java's default string
       // form. For example, start 0, end 1 and 3 steps give "-time from=0.0 to=1.0 steps=3".
       commandline = "bin/sopilmrm "+
                    "-formalizm Q="+tmpdir+"/q.m R="+tmpdir+"/r.v S="+tmpdir+"/s.v Alpha="+tmpdir+"/a.v "+p0+
                    "-o "+tmpdir+"/res.txt "+norm+"-numofmoms "+numOfMoms+" "+
                    "-time "+
                    "from="+start+" "+"to="+end+" steps="+steps;
    }
    System.out.println(commandline);
    // CommandRunner runs the command in its own thread. The busy wait until cmd.running is true
    // keeps the polling loop below from ending before the process has started.
    CommandRunner cmd = new CommandRunner(commandline);
    cmd.start();
  // wait while start...
    while (!cmd.running);
  //now cmd started running, so listen to it...
    listener.start();
    String msg = "";
    // Six overall stages are expected for a text model, and one for a raw model.
    int overalltotal=6;
    String overall="";
    String subtask="";
    if (isRaw) {
      subtask = "Reading Input Matrices and Vectors...";
      overalltotal=1;
    }
    // Every 500 ms the text from the error gobbler is parsed again from the start, so all counters
    // below are reset and rebuilt from the whole text on each poll.
    while (cmd.running){
      try {
        analyserProcess = cmd;
        Thread.currentThread().sleep(500);
        // check if error gobbler has some message available
        if (cmd.errorGobbler!=null) msg = cmd.errorGobbler.s;

        BufferedReader reader = new BufferedReader(new StringReader(msg));

        int G=0;
        // Starting at -1 makes the first stage message report 0 completed stages. Each "Generating
        // elements..." or "Starting Markov reward model analysis..." line adds one.
        int overallcompleted=-1;
        int subtasktotal=0;
        int subtaskcompleted=0;
        int states=1;
        try {
          String line = reader.readLine();
          while (line!=null) {
            if (line.startsWith("  #States=")){
              // The prefix "  #States=" is 10 characters long, so substring(10) is the state
              // count, which also becomes the subtask total.
              states = Integer.parseInt(line.substring(10));
              subtasktotal=states;
            }
            else if (line.startsWith("  Generating elements...")){
              overallcompleted++;
              overall = "Overall progress: "+overallcompleted+"/"+overalltotal;
              subtask = "Generating elements";
              subtaskcompleted=0;
            }
            else if (line.startsWith("Starting Markov reward model analysis...")){
              overallcompleted++;
              overall = "Overall progress: "+overallcompleted+"/"+overalltotal;
              subtask = "Performing Markov reward model analysis";
              subtasktotal=1;
              subtaskcompleted=0;
            }
            else if (line.startsWith("    #Processed states =")) {
              // The prefix "    #Processed states =" is 23 characters long, so substring(24)
              // begins one character after it.
              int st = Integer.parseInt(line.substring(24));
              subtaskcompleted = st;
            }
            else if (line.startsWith(" G=")){
              // A " G=" line sets the subtask total and a "  g=" line sets the completed count,
              // each read after its 3- or 4-character prefix.
              G = Integer.parseInt(line.substring(3));
              subtasktotal = G;
            }
            else if (line.startsWith("  g=")){
              int g = Integer.parseInt(line.substring(4));
              subtaskcompleted = g;
            }
            line = reader.readLine();
          }
        } catch(IOException ex){
          ex.printStackTrace();
        }
        // The last values parsed in this pass are reported, together with the full message text.
        listener.updateStatus(overall,
                              overalltotal,
                              overallcompleted,
                              subtask,
                              subtasktotal,
                              subtaskcompleted,
                              msg);
      } catch (InterruptedException ex2) {}
    }
// when analyser is finished, means overalltotal / overalltotal
    listener.updateStatus("Overall progress: "+overalltotal+"/"+overalltotal,
                          overalltotal,
                          overalltotal,
                          "Analysis ready",
                          1,
                          1,
                          msg);

    // res.txt is read line by line, filling result rows in order. Each line must carry at least
    // numOfMoms+1 whitespace-separated numbers.
    try {
      BufferedReader resreader = new BufferedReader(new InputStreamReader(new FileInputStream(tmpdir+"/res.txt")));
      String line = resreader.readLine();
      int linenum=0;
      while (line!=null) {
        StringTokenizer tk = new StringTokenizer(line," \t\n");
        for (int i=0;i<numOfMoms+1;i++){
          result[linenum][i]=Double.parseDouble(tk.nextToken());
          // The two trailing columns are set on every pass of the inner loop, to the same values
          // each time.
          result[linenum][numOfMoms+1]=0;
          result[linenum][numOfMoms+2]=1e200;
        }
        linenum++;
        line = resreader.readLine();
      }
      resreader.close();
    } catch (IOException ex) {JOptionPane.showMessageDialog(this,ex.toString(),"Could not open analysis result file (res.txt)!",JOptionPane.ERROR_MESSAGE);}
    // The rows are handed over only after the whole file is read. Then the listener is told the
    // run has finished, and analyserProcess is cleared.
    listener.addResults(result);
    listener.finish();
    analyserProcess = null;
  }

 /**
  * Runs the parametric analysis, and triggers the analyser
  * thread to update its visuals along the analysis process.
  * @param p the parameter set
  * @param running the parameter to vary
  * @param start the lowest value of the running parameter
  * @param end the highest value of the running parameter
  * @param steps the number of steps
  * @param numOfMoms the number of moments to be calculated
  * @param normalized if true the analyser is called with the -normalized option
  */
  public void runPAnalysis(MRMParameterSet p,String running,double start,double end,int steps,int numOfMoms,boolean normalized){

    // Parametric sweeps work only on the text definition, so a raw model returns at once, without
    // starting anything or notifying the listener.
    if (isRaw) {
      analyserProcess = null;
      return;
    }

    // A single row is reused and handed to the listener once per step, so the listener receives
    // the same array object each time.
    double[][] result = new double[1][];
    result[0] = new double[numOfMoms+3];
    for (int j=0;j<numOfMoms+3;j++)
      result[0][j]=0;

    String norm="";
    if (normalized) norm="-normalized ";
    // The fixed analysis time comes from the Time parameter in p and is passed as a single -time
    // value.
    double nvar = p.getParameter("Time").value;

    // This first extraction only finds out whether a P0 section exists, for building the command.
    // Each step below rewrites the files with its own constants before running the same command
    // line.
    boolean hasp0 = extractDescription(tmpdir+"/q.m",tmpdir+"/r.v",tmpdir+"/s.v",tmpdir+"/a.v",tmpdir+"/p0.v",null);
    String p0="";
    if (hasp0) p0 = " P0="+tmpdir+"/p0.v";
           String commandline = "bin/sopilmrm "+
                     "-formalizm Q="+tmpdir+"/q.m R="+tmpdir+"/r.v S="+tmpdir+"/s.v Alpha="+tmpdir+"/a.v "+p0+" "+
                     "-o "+tmpdir+"/res.txt "+norm+"-numofmoms "+numOfMoms+" "+
                     "-time "+nvar;
    System.out.println(commandline);
    int i;
    for (i=0;i<steps;i++){
      // The values are spread evenly over start to end, including both ends: start 0, end 10 and 6
      // steps give 0, 2, 4, 6, 8, 10. With a single step, only start is used.
      double cval = start+(steps>1 ? i*(end-start)/(steps-1) : 0);
      // Each step copies p and drops Time, so Time is not written as a constant, then sets the
      // running parameter to the current value. This requires getParameter(running) to find that
      // parameter in p.
      MRMParameterSet cps = new MRMParameterSet(p);
      cps.delParameter("Time");
      cps.getParameter(running).value=cval;
      String overall = running+" = "+cval+" ("+(i+1)+"/"+steps+")";
      extractDescription(tmpdir+"/q.m",tmpdir+"/r.v",tmpdir+"/s.v",tmpdir+"/a.v",tmpdir+"/p0.v",cps);
      CommandRunner cmd = new CommandRunner(commandline);
      cmd.start();
      // wait while start...
      while (!cmd.running);
      //now cmd started running, so listen to it...
      listener.start();
      String msg="";
      // Progress within a step is the completed stages plus the fraction of the current stage,
      // divided by six. For example, in stage 2 with 50 of 200 states processed, perc = (1 + 0.25)
      // / 6 ≈ 0.208, reported as 208 of 1000.
      int stages=6;
      if (isRaw) stages=1;
      while (cmd.running){
        try {
          analyserProcess = cmd;
          // An interrupt during this sleep returns from the whole method at once, skipping the
          // remaining steps and the call to listener.finish.
          Thread.currentThread().sleep(500);
          // check if error gobbler has some message available
          if (cmd.errorGobbler!=null) msg = cmd.errorGobbler.s;

          BufferedReader reader = new BufferedReader(new StringReader(msg));

          double perc=0;
          String subtask="";
          int stage=0;
          // G and states start at 1, so the fractions below divide by 1 when their totals have not
          // appeared yet.
          int G=1;
          int states=1;
          try {
            String line = reader.readLine();
            while (line!=null) {
              if (line.startsWith("  #States=")){
                states = Integer.parseInt(line.substring(10));
              }
              else if (line.startsWith("  Generating elements...")){
                stage++;
                subtask = "Generating elements";
                perc = (double)(stage-1)/stages;
              }
              else if (line.startsWith("Starting Markov reward model analysis...")){
                stage++;
                subtask = "Performing Markov reward model analysis";
                perc = (double)(stage-1)/stages;
              }
              else if (line.startsWith("    #Processed states =")) {
                int st = Integer.parseInt(line.substring(24));
                perc = ((stage-1)+(double)st/states)/stages;
              }
              else if (line.startsWith(" G=")){
                G = Integer.parseInt(line.substring(3));
              }
              else if (line.startsWith("  g=")){
                int g = Integer.parseInt(line.substring(4));
                perc = ((stage-1)+(double)g/G)/stages;
              }
              line = reader.readLine();
            }
          } catch(IOException ex){
            ex.printStackTrace();
          }
          listener.updateStatus(overall,
                                steps,
                                i,
                                subtask,
                                1000,
                                (int)(perc*1000.0),
                                msg);
        } catch (InterruptedException ex2) {return;}
      }
  // analysis of this step is finished
      listener.updateStatus(overall,
                            steps,
                            i,
                            "Analysis ready",
                            1,
                            1,
                            msg);
      // An aborted command ends the sweep before its result file is read.
      if (cmd.aborted) break;
      try {
        BufferedReader resreader = new BufferedReader(new InputStreamReader(new FileInputStream(tmpdir+"/res.txt")));
        String line = resreader.readLine();
        // Only the first line of res.txt is used, and its first value is then overwritten, so
        // column 0 holds the current parameter value cval.
        if (line!=null) {
          StringTokenizer tk = new StringTokenizer(line," \t\n");
          for (int j=0;j<numOfMoms+1;j++){
            result[0][j]=Double.parseDouble(tk.nextToken());
          }
        }
        resreader.close();
        result[0][0]=cval;
        result[0][numOfMoms+1]=0;
        result[0][numOfMoms+2]=1e200;
        listener.addResults(result);
      } catch(IOException ex) {JOptionPane.showMessageDialog(this,ex.toString(),"Could not open analysis result file (res.txt)!",JOptionPane.ERROR_MESSAGE);}
    }
    // finish is called after the last step or after an abort.
    listener.finish();
    analyserProcess = null;
  }

  public void showStateSpace(){
    // drawstates reads either the extracted Q file or the saved raw model, and writes states.gif
    // and states.dot; DotRunner is given the GIF path.
    String commandLine = "bin/drawstates ";
    if (!isRaw) {
      extractDescription(tmpdir+"/q.m",tmpdir+"/r.v",tmpdir+"/s.v",tmpdir+"/a.v",tmpdir+"/p0.v",null);
      commandLine+="-formalizm "+tmpdir+"/q.m -o "+tmpdir+"/states.gif -t "+tmpdir+"/states.dot";
    }
    else {
      save(tmpdir+"/model.rrm");
      commandLine+="-raw "+tmpdir+"/model.rrm -o "+tmpdir+"/states.gif -t "+tmpdir+"/states.dot";
    }
    System.out.println(commandLine);
    DotRunner dr = new DotRunner(mw,commandLine,tmpdir+"/states.gif");
    dr.runDot();
  }



  /**
   * Alpha vector for raw models whose check rejects any reward loss below 0 or above 1; 0 and 1
   * themselves pass. It walks val and state in step, so each value is paired with its state index,
   * and it reports the first element out of range. A null result means every element is in range.
   */
  static class SPUVector extends UVector {
    private final SOPILMRM owner;
    public SPUVector(SOPILMRM owner,String n,String l) { super(n,l); this.owner=owner;}
    public String check() {
      Iterator i = val.iterator();
      Iterator j = state.iterator();
      double d;
      int e;
      while (i.hasNext()){
        d = ((Double) i.next()).doubleValue();
        e = ((Integer) j.next()).intValue();
        if ((d<0)||(d>1)) return new String(name+": elements of this vector must be between (0,1)!"+" (element "+e+")");
      }
      return null;
    }
  }
}
