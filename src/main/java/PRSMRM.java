/*
 * Defines a Markov reward model type whose model is either raw (an editable generator matrix Q,
 * reward vector R and initial vector P0) or a text definition with type, Const, Var, State, Matrix
 * Q, Vector R and Vector P0 sections. extractDescription splits the text into three temporary
 * files (q.m, r.v, p0.v) under tmpdir, optionally replacing the Const block with values from a
 * parameter set. Those files, or a saved model.rrm for raw models, are handed to programs under
 * bin/ that check, solve or draw the model. Each analysis starts a CommandRunner, polls its error
 * text every 500 ms to drive listener.updateStatus, then parses tmpdir/res.txt into result rows.
 * Every call overwrites the same temporary files and sets analyserProcess while a command runs, so
 * analyses must not overlap.
 */
import java.io.BufferedReader;
import java.io.File;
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

public class PRSMRM extends MRM {

  /**
   * Raw models get three table editors named Q, R and P0; text models get a template listing the
   * sections in the order extractDescription accepts them: Const, Var, State, Matrix Q, Vector R,
   * Vector P0.
   */
  public PRSMRM(MRMType t, String shname, String fname, boolean isRaw) {
    super(t, shname, fname, isRaw);
    
    if(isRaw) {
      addMatrix(new UMatrix("Q", "Rate"), "Generator of the Markov chain");
      addVector(new UVector("R", "Reward rate"), "Reward rates");
      addVector(new PUVector("P0", "Probability"), "Initial probability vector");
    }else{
      String sablon = 
        "type prs;\n"+
        "\n"+
        "Const\n"+
        "\t//enumerate constants here\n"+
        "Var\n"+
        "\t//variable definitions\n"+
        "State\n"+
        "\n"+
        "Matrix Q\n"+
        "\t//define generator of the structure state process\n"+
        "Vector R\n"+
        "\t//define reward rate vector\n"+
        "Vector P0\n"+
        "\t//define initial probability vector\n";
      modelDef.setText(sablon);
      // Clears the modified flag after the template is inserted, so the template alone does not
      // count as unsaved work.
      setDirty(false);
    }
  }

  /**
   * Runs bin/bruno for the accumulated reward distribution at time t, sampled at steps reward
   * levels from start to end. Returns steps rows of [reward level, value, 1 - value]; rows that
   * res.txt does not fill stay all zero, and res.txt must not hold more than steps lines.
   */
  public double[][] bruno(MRMParameterSet p, double t, double start, double end, int steps, boolean normalized) {
    double[][] result = new double[steps][];
    for(int i=0; i<steps; i++) result[i] = new double[3];

    String commandline = "";
    
    // Cleared until the new command exists, so the field never points at a finished earlier run.
    analyserProcess = null;

    String norm = "";
    if(normalized) norm = "-normalized ";

    // Raw models are saved as model.rrm. Text models are split with p, so the Const block carries
    // the chosen parameter values. The P0= argument is added only when the text has a Vector P0
    // section.
    if(isRaw) {
      save(tmpdir+"/model.rrm");
      commandline = "bin/bruno -raw "+tmpdir+"/model.rrm "+"-o "+tmpdir+"/res.txt "+norm+" -time "+t+" -reward from="+start+" to="+end+" steps="+steps;
    }else{
      boolean hasp0 = extractDescription(tmpdir+"/q.m", tmpdir+"/r.v", tmpdir+"/p0.v", p);
      String p0 = "";
      if(hasp0) p0="P0="+tmpdir+"/p0.v ";
      commandline = "bin/bruno -formalizm Q="+tmpdir+"/q.m R="+tmpdir+"/r.v "+p0+"-o "+tmpdir+"/res.txt "+norm+" -time "+t+" -reward from="+start+" to="+end+" steps="+steps;
    }
    System.out.println(commandline);
    CommandRunner cmd = new CommandRunner(commandline);
		cmd.start();
    // Spins until the runner thread reports running; otherwise the polling loop below could see
    // running as false at once and go straight to reading res.txt.
    while(!cmd.running) {
    }
    listener.start();
    String msg = "";
    // Four overall stages are assumed; the stage markers below advance overallcompleted toward
    // this total.
    int overalltotal = 4;
    while(cmd.running) {
      try{
				// Set on each pass so the running command stays reachable through the field for as
				// long as polling lasts.
				analyserProcess = cmd;
        Thread.currentThread().sleep(500);
        // The current errorGobbler.s text is re-parsed from its start on every pass, with all
        // counters reset below, so the status reflects the last matching line of each kind.
        if(cmd.errorGobbler != null) msg = cmd.errorGobbler.s;
        BufferedReader reader = new BufferedReader(new StringReader(msg));
        String line;
        String overall="", subtask="";
        // overallcompleted starts at -1 so the first stage marker gives 0: "Generating elements"
        // followed by "Starting Markov reward model analysis" reports 1/4.
        int overallcompleted=-1, subtasktotal=0, subtaskcompleted=0;
        int states = 1;
        try{
          for (line = reader.readLine(); line != null; line = reader.readLine()) {
	    if(line.startsWith("  #States=")) {
	      // Skips the 10-character prefix "  #States=", so "  #States=120" sets 120 as the subtask
	      // total; the rest of the line must be a bare integer.
	      states = Integer.parseInt(line.substring(10 ));
              subtasktotal = states;
	    }else if(line.startsWith("  Generating elements...")) {
              overallcompleted++;
              overall = "Overall progress: "+overallcompleted+"/"+overalltotal;
              subtask = "Generating elements";
              subtaskcompleted = 0;
            }else if(line.startsWith("Starting Markov reward model analysis...")) {
              overallcompleted++;
              overall = "Overall progress: "+overallcompleted+"/"+overalltotal;
              subtask = "Performing Markov reward model analysis";
              // The analysis stage starts with no total; a later "N = " line supplies it.
              subtasktotal = 0;
              subtaskcompleted = 0;
            }else if(line.startsWith("    #Processed states =")) {
	      // The prefix "    #Processed states =" is 23 characters, so index 24 also skips the
	      // space after '=': "    #Processed states = 57" gives 57.
	      int st = Integer.parseInt(line.substring(24));
	      subtaskcompleted = st;
            }else if(line.startsWith("N = ")) {
	      // "N = 200" sets the subtask total to 200, and a later "  n = 13" marks 13 of them done.
	      int N = Integer.parseInt(line.substring(4));
	      subtasktotal=N;
            }else if(line.startsWith("  n = ")) {
	      int n = Integer.parseInt(line.substring(6));
	      subtaskcompleted = n;
            }
          }
        }catch(IOException ex) {
          ex.printStackTrace();
        }
        listener.updateStatus(overall, overalltotal, overallcompleted, subtask, subtasktotal, subtaskcompleted, msg);
      }catch(InterruptedException ex){ }
    }
    // Once the process stops, the final status is forced to 4/4 and "Analysis ready", whichever
    // markers were actually seen.
    listener.updateStatus("Overall progress: "+overalltotal+"/"+overalltotal, overalltotal, overalltotal, "Analysis ready", 1, 1, msg);
    try {
			// Each res.txt line needs at least two numbers: the reward level and its value. The
			// third column is derived, so "0.5 0.3" becomes [0.5, 0.3, 0.7]. If the file cannot be
			// opened, a dialog appears and the zero-filled array is returned.
			BufferedReader resreader = new BufferedReader(new InputStreamReader(new FileInputStream(tmpdir+"/res.txt")));
      StringTokenizer tk;
      String line = resreader.readLine();
      int linenum = 0;
      while (line != null) {
	      tk = new StringTokenizer(line, " \t\n");
			  result[linenum][0] = Double.parseDouble(tk.nextToken());
			  result[linenum][1] = Double.parseDouble(tk.nextToken());
        result[linenum][2] = 1.0 - result[linenum][1];
			  linenum++;
        line = resreader.readLine();
      }
      resreader.close();
		}catch(IOException ex) {
     JOptionPane.showMessageDialog(this, ex.toString(), "Could not open analysis result file (res.txt)!", JOptionPane.ERROR_MESSAGE);
    }
    return result;
  }

  /**
   * Returns null when the model is acceptable, otherwise a message for the user. Raw models go to
   * checkRaw. Text models must name the matching type on their first non-blank line, and then Q, R
   * and P0 (when present) are each passed through bin/compilerule in that order. The first nonzero
   * exit code returns that file's .compiled output as the message.
   */
  public String checkModel() {
    if(isRaw) return checkRaw();
    
    String mnemonic = null;
    
    try{
      BufferedReader file = new BufferedReader(new StringReader(this.modelDef.getText()));
      StringTokenizer tk; 
      // The delimiters include '=' and ';', so "type = prs;" and "type prs;" both tokenize to
      // "type", "prs".
      String delim = new String(" \n\r\t,;:(){}[]-><=");
      String line = file.readLine();
      while(line != null) {
        tk = new StringTokenizer(line, delim); 
        if(tk.hasMoreTokens()) {
          if(tk.nextToken().equals("type") && tk.hasMoreTokens()) {
            mnemonic = tk.nextToken();
          }
          // Stops at the first non-blank line whether or not it starts with "type", so the type
          // line must come first.
          break;
        }
        line = file.readLine(); 
      }
    }catch(IOException ex) { }

    if(mnemonic==null) {
      return "Type specification missing,\nplease insert 'type = prs;' line at the beginning of the file!";
    }else if(!mnemonic.equalsIgnoreCase(type.getMnemonic())) {
      return "Bad type specification ("+mnemonic+"),\nplease insert 'type = prs;' line at the beginning of the file!\n"+"(type cannot be changed after openeing the file)";
    }

    // A null parameter set keeps the Const block exactly as written in the text.
    boolean hasp0 = extractDescription(tmpdir+"/q.m", tmpdir+"/r.v", tmpdir+"/p0.v", null);
    try{
      // Each compile is waited for before the next starts; the exit codes are kept and checked
      // only after all have run.
      Process process = Runtime.getRuntime().exec("bin/compilerule "+tmpdir+"/q.m "+tmpdir+"/q.compiled");
      int iq = process.waitFor();
      process = Runtime.getRuntime().exec("bin/compilerule "+tmpdir+"/r.v "+tmpdir+"/r.compiled");
      int ir = process.waitFor();
      int ip0 = 0;
      if(hasp0) {
        process = Runtime.getRuntime().exec("bin/compilerule "+tmpdir+"/p0.v "+tmpdir+"/p0.compiled");
        ip0 = process.waitFor();
      }
      System.out.println("Q: "+iq+", R: "+ir+", P0: "+ip0);

      String error = null;
      if(iq!=0) {
        error = "Error in Q matrix definition!\n";
        // On failure compilerule's output file holds the diagnostics, which are appended line by
        // line after the heading.
        BufferedReader reader = new BufferedReader(new FileReader(tmpdir+"/q.compiled"));
        String line = reader.readLine();
        while(line!=null) {
          error = error + line + "\n";
          line = reader.readLine();
        } /* while line is not null */
        reader.close();
        return error;
      }
      if(ir!=0) {
        error = "Error in R vector definition!\n";
        BufferedReader reader = new BufferedReader(new FileReader(tmpdir+"/r.compiled"));
        String line = reader.readLine();
        while(line!=null) {
          error = error + line + "\n";
          line = reader.readLine();
        } /* while line is not null */
        reader.close();
        return error;
      }
      if(hasp0 && ip0!=0) {
        error = "Error in p0 vector definition!\n";
        BufferedReader reader = new BufferedReader(new FileReader(tmpdir+"/p0.compiled"));
        String line = reader.readLine();
        while(line!=null) {
          error = error + line + "\n";
          line = reader.readLine();
        } /* while line is not null */
        reader.close();
        return error;
      }
    }catch(InterruptedException ex) { return COMPILERULE_FAILED; }
    catch(IOException ex) { return COMPILERULE_FAILED; }
    return null;
  }

  /**
   * Same flow and result layout as bruno, but runs bin/donatiello. During the analysis stage
   * progress is counted in reward points, from "  point" lines, out of steps.
   */
  public double[][] donatiello(MRMParameterSet p, double t, double start, double end, int steps, boolean normalized) {
    double[][] result = new double[steps][];
    for(int i=0; i<steps; i++) result[i] = new double[3];

    String commandline = "";
    
    analyserProcess = null;

    String norm = "";
    if(normalized) norm = "-normalized ";

    if(isRaw) {
      save(tmpdir+"/model.rrm");
      commandline = "bin/donatiello -raw "+tmpdir+"/model.rrm "+"-o "+tmpdir+"/res.txt "+norm+" -time "+t+" -reward from="+start+" to="+end+" steps="+steps;
    }else{
      boolean hasp0 = extractDescription(tmpdir+"/q.m", tmpdir+"/r.v", tmpdir+"/p0.v", p);
      String p0 = "";
      if(hasp0) p0="P0="+tmpdir+"/p0.v ";
      commandline = "bin/donatiello -formalizm Q="+tmpdir+"/q.m R="+tmpdir+"/r.v "+p0+"-o "+tmpdir+"/res.txt "+norm+" -time "+t+" -reward from="+start+" to="+end+" steps="+steps;
    }
    System.out.println(commandline);
    CommandRunner cmd = new CommandRunner(commandline);
		cmd.start();
    while(!cmd.running) {
    }
    listener.start();
    String msg = "";
    int overalltotal = 4;
    while(cmd.running) {
      try{
				analyserProcess = cmd;
        Thread.currentThread().sleep(500);
        if(cmd.errorGobbler != null) msg = cmd.errorGobbler.s;
        BufferedReader reader = new BufferedReader(new StringReader(msg));
        String line;
        String overall="", subtask="";
        int overallcompleted=-1, subtasktotal=0, subtaskcompleted=0;
        int states = 1;
        try{
          for (line = reader.readLine(); line != null; line = reader.readLine()) {
            if(line.startsWith("  #States=")) {
              states = Integer.parseInt(line.substring(10 ));
              subtasktotal = states;
            }else if(line.startsWith("  Generating elements...")) {
              overallcompleted++;
              overall = "Overall progress: "+overallcompleted+"/"+overalltotal;
              subtask = "Generating elements";
	      subtaskcompleted = 0;
            }else if(line.startsWith("Starting Markov reward model analysis...")) {
              overallcompleted++;
              overall = "Overall progress: "+overallcompleted+"/"+overalltotal;
              subtask = "Performing Markov reward model analysis";
              // The analysis stage is measured against the number of requested reward points.
              subtasktotal = steps;
              subtaskcompleted = 0;
            }else if(line.startsWith("    #Processed states =")) {
              int st = Integer.parseInt(line.substring(24));
	      subtaskcompleted = st;
            }else if(line.startsWith("  point")) {
		// Skips the 7-character "  point" prefix plus one separator character; the first remaining
		// token is the point index, so "  point 3 ..." marks 3 points done.
		StringTokenizer stk = new StringTokenizer(line.substring(8), " \t");
		if(stk.hasMoreTokens()) {
	            int pt = Integer.parseInt(stk.nextToken());
        	    subtaskcompleted = pt;
		}
            }
          }
        }catch(IOException ex) {
          ex.printStackTrace();
        }
        listener.updateStatus(overall, overalltotal, overallcompleted, subtask, subtasktotal, subtaskcompleted, msg);
      }catch(InterruptedException ex){ }
    }
    listener.updateStatus("Overall progress: "+overalltotal+"/"+overalltotal, overalltotal, overalltotal, "Analysis ready", 1, 1, msg);
    try {
			BufferedReader resreader = new BufferedReader(new InputStreamReader(new FileInputStream(tmpdir+"/res.txt")));
      StringTokenizer tk;
      String line = resreader.readLine();
      int linenum = 0;
      while (line != null) {
	      tk = new StringTokenizer(line, " \t\n");
			  result[linenum][0] = Double.parseDouble(tk.nextToken());
			  result[linenum][1] = Double.parseDouble(tk.nextToken());
        result[linenum][2] = 1.0 - result[linenum][1];
			  linenum++;
        line = resreader.readLine();
      }
      resreader.close();
		}catch(IOException ex) {
     JOptionPane.showMessageDialog(this, ex.toString(), "Could not open analysis result file (res.txt)!", JOptionPane.ERROR_MESSAGE);
    }
    return result;
  }

  /**
   * Splits the text model into three files with a line-by-line state machine. State 0 is outside
   * any section, 1 is inside Const, 2 inside Matrix Q, 3 inside Vector R and 4 inside Vector P0.
   * Shared lines (Const, Var, State) go to all three files, while section bodies go only to their
   * own file. Sections must follow the order Q, R, P0, because later states accept only later
   * headers. Returns true when a Vector P0 header was met.
   */
  public boolean extractDescription(String qfname, String rfname, String ifname, MRMParameterSet ps) {
    boolean hasp0 = false;
    try {
      BufferedReader reader = new BufferedReader(new StringReader(modelDef.getText()));
      PrintStream qfile = new PrintStream(new FileOutputStream(qfname));
      PrintStream rfile = new PrintStream(new FileOutputStream(rfname));
      PrintStream ifile = new PrintStream(new FileOutputStream(ifname));
      StringTokenizer tk; 
      int state = 0;
      // The same delimiter set as checkModel, so headers such as "Matrix Q" or "Vector(R)" yield
      // the keyword and the identifier as separate tokens.
      String delim = new String(" \n\r\t,;:(){}[]-><=");
      String line = reader.readLine();
    		while (line != null) {
        tk = new StringTokenizer(line, delim);
        try {
          // A blank line has no token, so this throws NoSuchElementException, which is caught
          // below; blank lines are therefore dropped from all output files.
          String first = tk.nextToken();
          switch (state) {
            case 0:
              if (first.equalsIgnoreCase("type")) {
                // The type line is left out of every output file. The next line is read here
                // because continue skips the read at the loop's end.
                line = reader.readLine();
                continue;
              }else if (first.equals("Const")) {
                // With a parameter set, the Const header is followed by one "\tname = value;" line
                // per parameter in every file, e.g. "\tlambda = 2.0;", so all three compiled parts
                // see the same constants.
                if(ps != null) {
                  Iterator i = ps.parameters.iterator();
                  qfile.println("Const");
                  rfile.println("Const");
                  ifile.println("Const");
                  while (i.hasNext()) {
                    Parameter p = (Parameter)i.next();
                    qfile.println("\t"+p.name+" = "+p.value+";");
                    rfile.println("\t"+p.name+" = "+p.value+";");
                    ifile.println("\t"+p.name+" = "+p.value+";");
                  }
                  qfile.println();
                  rfile.println();
                  ifile.println();
                }else{
	                qfile.println(line);
	                rfile.println(line);
	                ifile.println(line);
		      }

                // Later lines are treated as constant definitions until a Var, State, Matrix or
                // Vector header ends the block.
                state = 1;
                break;
              }else if (first.equals("Matrix")) {
                if (tk.hasMoreTokens()) {
                  String next = tk.nextToken();
                  if (next.equals("Q")) {
                    // Only the keyword is written; the identifier Q is implied by the file the
                    // line goes to.
                    qfile.println("Matrix");
                    state = 2;
                    break;
                  }else{
                    // An unknown identifier only raises a dialog: the state is unchanged and the
                    // header line is written nowhere.
                    JOptionPane.showMessageDialog(this, "Illegal matrix id: "+next, "Illegal matrix id: "+next, JOptionPane.ERROR_MESSAGE);
                    break;
                  }
                }else{
                  // A bare "Matrix" line aborts the split and returns the P0 flag found so far.
                  JOptionPane.showMessageDialog(this, "No matrix name found", "No matrix name found", JOptionPane.ERROR_MESSAGE);
                  return hasp0;
                }
              }else if (first.equals("Vector")) {
                if (tk.hasMoreTokens()) {
                  String next = tk.nextToken();
                  if (next.equals("R")) {
                    rfile.println("Vector");
                    state = 3;
                    break;
                  }else if (next.equals("P0")) {
                    ifile.println("Vector");
                    state = 4;
                    hasp0 = true;
                    break;
                  }else{
                    JOptionPane.showMessageDialog(this, "Illegal vector id: "+next, "Illegal vector id: "+next, JOptionPane.ERROR_MESSAGE);
                    break;
                  }
                }else{
                  JOptionPane.showMessageDialog(this, "No vector name found", "No vector name found", JOptionPane.ERROR_MESSAGE);
                  return hasp0;
                }
              }else{
			        qfile.println(line);
			        rfile.println(line);
			        ifile.println(line);
		      }
              break;
            case 1:
              // Var and State headers end the Const block and are copied to every file like other
              // shared lines.
              if (first.equals("Var") || first.equals("State")) {
                qfile.println(line);
                rfile.println(line);
                ifile.println(line);
                state = 0;
                break;
              }else if (first.equals("Matrix")) {
                if (tk.hasMoreTokens()) {
                  String next = tk.nextToken();
                  if (next.equals("Q")) {
                    qfile.println("Matrix");
                    state = 2;
                    break;
                  }else{
                    JOptionPane.showMessageDialog(this, "Illegal matrix id: "+next, "Illegal matrix id: "+next, JOptionPane.ERROR_MESSAGE);
                    break;
                  }
                }else{
                  JOptionPane.showMessageDialog(this, "No matrix name found", "No matrix name found", JOptionPane.ERROR_MESSAGE);
                  return hasp0;
                }
              }else if (first.equals("Vector")) {
                if (tk.hasMoreTokens()) {
                  String next = tk.nextToken();
                  if (next.equals("R")) {
                    rfile.println("Vector");
                    state = 3;
                    break;
                  }else if (next.equals("P0")) {
                    ifile.println("Vector");
                    state = 4;
                    hasp0 = true;
                    break;
                  }else{
                    JOptionPane.showMessageDialog(this, "Illegal vector id: "+next, "Illegal vector id: "+next, JOptionPane.ERROR_MESSAGE);
                    break;
                  }
                }else{
                  JOptionPane.showMessageDialog(this, "No vector name found", "No vector name found", JOptionPane.ERROR_MESSAGE);
                  return hasp0;
                }
              }else{
		// With a parameter set, the original constant definitions are dropped because the Const
		// block was already written from the set.
		if(ps == null) {
		    qfile.println(line);
		    rfile.println(line);
		    ifile.println(line);
		}
              }
              break;
            case 2:
              // Inside Matrix Q only a Vector header leaves the section; any other line, including
              // another Matrix header, is copied to q.m.
              if (first.equals("Vector")) {
                if (tk.hasMoreTokens()) {
                  String next = tk.nextToken();
                  if (next.equals("R")) {
                    rfile.println("Vector");
                    state = 3;
                    break;
                  }else if (next.equals("P0")) {
                    ifile.println("Vector");
                    state = 4;
                    hasp0 = true;
                    break;
                  }else{
                    JOptionPane.showMessageDialog(this, "Illegal vector id: "+next, "Illegal vector id: "+next, JOptionPane.ERROR_MESSAGE);
                    break;
                  }
                }else{
                  JOptionPane.showMessageDialog(this, "No vector name found", "No vector name found", JOptionPane.ERROR_MESSAGE);
                  return hasp0;
                }
              }else{
                qfile.println(line);
              }
              break;
            case 3:
              // Inside Vector R only Vector P0 may follow; another Vector R header raises the
              // illegal id dialog.
              if (first.equals("Vector")) {
                if (tk.hasMoreTokens()) {
                  String next = tk.nextToken();
                  if (next.equals("P0")) {
                    ifile.println("Vector");
                    state = 4;
                    hasp0 = true;
                    break;
                  }else{
                    JOptionPane.showMessageDialog(this, "Illegal vector id: "+next, "Illegal vector id: "+next, JOptionPane.ERROR_MESSAGE);
                    break;
                  }
                }else{
                  JOptionPane.showMessageDialog(this, "No vector name found", "No vector name found", JOptionPane.ERROR_MESSAGE);
                  return hasp0;
                }
              }else{
                rfile.println(line);
              }
              break;
            case 4:
              // Once in Vector P0 the state never changes, so every remaining non-blank line goes
              // to p0.v.
              ifile.println(line);
              break;
          } /* switch (state) */
        }catch (NoSuchElementException ex) {
        }
        line = reader.readLine();
      } /* while line is not null */
      // The streams are closed only on the normal path.
      qfile.close();
      rfile.close();
      ifile.close();
    }catch(IOException ex) {
      JOptionPane.showMessageDialog(this, ex.toString(), "Error writing tmp files", JOptionPane.ERROR_MESSAGE);
    }
    return hasp0;
  }

  /**
   * The "Algorithm for AR distribution" option selects silva (0), bruno (1) or donatiello (2). Any
   * other value leaves result null, so only finish is signalled to the listener.
   */
  public void getARDistribution(MRMParameterSet p, double t, double start, double end, int steps, boolean normalized) {
    double[][] result = null;
    if(((Integer)getType().getOption("Algorithm for AR distribution").getValue()).intValue() == 0) {
      result = silva(p, t, start, end, steps, normalized);
    }else if(((Integer)getType().getOption("Algorithm for AR distribution").getValue()).intValue() == 1) {
      result = bruno(p, t, start, end, steps, normalized);
    }else  if(((Integer)getType().getOption("Algorithm for AR distribution").getValue()).intValue() == 2) {
      result = donatiello(p, t, start, end, steps, normalized);
    }
    if(result!=null) listener.addResults(result);
    listener.finish();
    analyserProcess = null;
  }
  
  /**
   * A Time sweep is handled by one mrmsolve run over a time range, with Time removed from a copy
   * of p so it is not written as a constant. Any other variable is swept point by point by
   * runPAnalysis. Afterwards the swept variable is deleted from the caller's set p.
   */
  public void getARMoments(MRMParameterSet p, String running, double start, double end, int steps, int numOfMoms, boolean normalized) {
    if(running.equalsIgnoreCase("Time")) {
      MRMParameterSet mp = new MRMParameterSet(p);
      mp.delParameter("Time");
      runAnalysis(true, mp, running, start, end, steps, numOfMoms, normalized);
    }else runPAnalysis(true, p, running, start, end, steps, numOfMoms, normalized);
    p.delParameter(running);
  }

  /**
   * For each time point, runs the selected AR algorithm at the single reward level w (start = end
   * = w, one step) and reports the complements of its two value columns. Times are spread evenly:
   * start 0, end 10 and steps 3 give 0, 5 and 10, while steps 1 gives only start.
   */
  public void getCTDistribution(MRMParameterSet p, double w, double start, double end, int steps, boolean normalized) {
    double[][] result = new double[1][];
    result[0] = new double[3];
    for(int i=0; i<steps; i++) {
      double[][] aresult = null;
      double t = start + (steps>1 ? (i*(end-start))/(steps-1) : 0);
      if(((Integer)getType().getOption("Algorithm for AR distribution").getValue()).intValue() == 0) {
          aresult = silva(p, t, w, w, 1, normalized);
      }else if(((Integer)getType().getOption("Algorithm for AR distribution").getValue()).intValue() == 1) {
          aresult = bruno(p, t, w, w, 1, normalized);
      }else  if(((Integer)getType().getOption("Algorithm for AR distribution").getValue()).intValue() == 2) {
          aresult = donatiello(p, t, w, w, 1, normalized);
      }
      result[0][0] = t;
      // A returned row [w, 0.3, 0.7] becomes [t, 0.7, 0.3]; the same row array is overwritten and
      // passed to the listener on each step.
      result[0][1] = 1.0-aresult[0][1];
      result[0][2] = 1.0-aresult[0][2];
      listener.addResults(result);
    }
    listener.finish();
    analyserProcess = null;
  }
  
  /**
   * Mirror of getARMoments: a Reward sweep goes to a single runAnalysis call, and other variables
   * go to runPAnalysis.
   */
  public void getCTMoments(MRMParameterSet p, String running, double start, double end, int steps, int numOfMoms, boolean normalized) {
    if(running.equalsIgnoreCase("Reward")) {
      MRMParameterSet mp = new MRMParameterSet(p);
      mp.delParameter("Reward");
      runAnalysis(false, mp, running, start, end, steps, numOfMoms, normalized);
    }else runPAnalysis(false, p, running, start, end, steps, numOfMoms, normalized);
    p.delParameter(running);
  }
  
  /**
   * Raw models return an empty set. Text models are split with their constants as written, q.m is
   * compiled, and the leading "Const id value" lines of q.compiled become parameters. Reading
   * stops at the first line whose first token is not Const. A positive exit code returns an empty
   * set without any message.
   */
  public MRMParameterSet getParameterSet() {
    MRMParameterSet ps = new MRMParameterSet();
    if(isRaw) return ps;

    extractDescription(tmpdir+"/q.m", tmpdir+"/r.v", tmpdir+"/p0.v", null);
    //extract parameters from q.m file
    try{
      Process process = Runtime.getRuntime().exec("bin/compilerule "+tmpdir+"/q.m "+tmpdir+"/q.compiled");
      System.out.println("bin/compilerule "+tmpdir+"/q.m "+tmpdir+"/q.compiled");
      int exitVal = process.waitFor();
      if (exitVal>0) {
      } else {
        try {
    		BufferedReader reader = new BufferedReader(new FileReader(tmpdir+"/q.compiled"));

		// Unlike the splitter, '-' is not a delimiter here, so a negative value such as "-1.5"
		// stays one token and parses with its sign.
		String delim = new String(" \n\r\t,;:(){}[]><=");

		StringTokenizer tk;
		String line = reader.readLine();
		while(line != null) {
            tk = new StringTokenizer(line, delim);
            // A blank line in q.compiled throws NoSuchElementException here, which is reported as
            // a bad format.
            String first = tk.nextToken();
            if(!first.equals("Const")) break;
            String id = tk.nextToken();
            String vals = tk.nextToken();
            double val = Double.parseDouble(vals);
			Parameter p = new Parameter(id, val);
			ps.parameters.add(p);
            line = reader.readLine();
          }
          reader.close();
        }catch(IOException e) {
            JOptionPane.showMessageDialog(this, e.toString(), "Tmp file 'q.compiled' not found!", JOptionPane.ERROR_MESSAGE);
        }catch(NoSuchElementException x){
            JOptionPane.showMessageDialog(this, x.toString(), "Tmp file 'q.compiled' has bad format!", JOptionPane.ERROR_MESSAGE);
        }
      }
    }catch(IOException ex){
      JOptionPane.showMessageDialog(this, ex.toString(), "compilefrmq not found!", JOptionPane.ERROR_MESSAGE);
    }catch(InterruptedException ex2){
      JOptionPane.showMessageDialog(this, ex2.toString(), "compilefrmq interrupted!", JOptionPane.ERROR_MESSAGE);
    }
    return ps;
  }

  //HTML representation of the state space
  public String getStateSpaceHTMLString() {
    extractDescription(tmpdir+"/q.m", tmpdir+"/r.v", tmpdir+"/p0.v", null);
    try{
      // statespacegeneration writes one state per line to states.txt, and each line becomes one
      // table row.
      Process process = Runtime.getRuntime().exec("bin/statespacegeneration "+tmpdir+"/q.m "+tmpdir+"/states.txt");
      System.out.println("bin/compilefrmq "+tmpdir+"/q.m "+tmpdir+"/q.compiled");
      process.waitFor();
      //generated states into html output
      BufferedReader reader = new BufferedReader(new FileReader(tmpdir+"/states.txt"));
      String line = null;
      // %BG%, %TABLE1% and %TABLE2% are left as literal placeholders in the returned HTML.
      StringBuffer stateSpace = new StringBuffer("<HTML> <BODY bgcolor=%BG%> <H3 align=center>State Space of "+shortname+"</H3><HR>");
       stateSpace.append("<TABLE border=0 width=100% cellspacing=0><TR><TD><TABLE width=100% border=0 cellspacing=0>");
      boolean even = true;
      line=reader.readLine();
      String evenPrefix = "<TR bgcolor=%TABLE1%><TD align=center>";
      String oddPrefix = "<TR bgcolor=%TABLE2%><TD align=center>";
      String postfix = "</TD></TR>";
      while(line!=null) {
	// Rows alternate between the two background placeholders, starting with %TABLE1% on the first
	// line.
	if(even) stateSpace.append(evenPrefix); else stateSpace.append(oddPrefix);
	stateSpace.append(line);
	stateSpace.append(postfix);
      	line = reader.readLine();
	even=!even;
      }
      reader.close();
      stateSpace.append("</TABLE></TR></TD></TABLE></BODY></HTML>");
      return stateSpace.toString();
    }catch(InterruptedException ex){
      JOptionPane.showMessageDialog(this, ex.toString(), "Error during execution of statespace generation!", JOptionPane.ERROR_MESSAGE);     
    }catch(IOException ex) {
      JOptionPane.showMessageDialog(this, ex.toString(), "Could not open state space file (states.txt)!", JOptionPane.ERROR_MESSAGE);
    }

    // Reached only after an error dialog; the caller then receives an empty string.
    return "";
  }

  /**
   * Runs bin/mrmsolve once over a sweep of time (ar true) or reward (ar false) from start to end
   * in steps points. The arguments are q.m, r.v, optional p0.v, res.txt, moment count, AR or CT,
   * NORMAL or NORMALIZED, start, end and steps. Each result row holds numOfMoms + 3 numbers read
   * straight from res.txt. Raw models are refused with a dialog.
   */
  public void runAnalysis(boolean ar, MRMParameterSet p, String running, double start, double end, int steps, int numOfMoms, boolean normalized) {
    if(isRaw) {
      analyserProcess = null;
      JOptionPane.showMessageDialog(this, "Raw input not yet supported in prs moment analysis!", "Can not start analysis", JOptionPane.ERROR_MESSAGE);
      return;
    }
    
    double[][] result = new double[steps][];
    for(int i=0; i<steps; i++) result[i] = new double[numOfMoms+3];

    // The parameter set passed in already lacks the swept Time or Reward, so the Const block holds
    // only fixed constants.
    boolean hasp0 = extractDescription(tmpdir+"/q.m", tmpdir+"/r.v", tmpdir+"/p0.v", p);
    String p0 = "";
    if(hasp0) p0=tmpdir+"/p0.v ";
    String norm = "NORMAL";
    if(normalized) norm = "NORMALIZED";

    String commandline;
    if(ar) {
      commandline = "bin/mrmsolve "+tmpdir+"/q.m "+tmpdir+"/r.v "+p0+tmpdir+"/res.txt "+numOfMoms+" AR "+norm+" "+start+" "+end+" "+steps;
    }else {
      commandline = "bin/mrmsolve "+tmpdir+"/q.m "+tmpdir+"/r.v "+p0+tmpdir+"/res.txt "+numOfMoms+" CT "+norm+" "+start+" "+end+" "+steps;
    }
    System.out.println(commandline);
    CommandRunner cmd = new CommandRunner(commandline);
    cmd.start();
    while(!cmd.running) {
    }
    listener.start();
    String msg = "";
    while(cmd.running) {
      try{
        analyserProcess = cmd;
        Thread.currentThread().sleep(500);
        if(cmd.errorGobbler != null) msg = cmd.errorGobbler.s;
        BufferedReader reader = new BufferedReader(new StringReader(msg));
        String line;
        int G=0;
        String overall="", subtask="";
        int overalltotal = 4;
        int overallcompleted=-1, subtasktotal=0, subtaskcompleted=0;
        int states = 1;
        try{
          for (line = reader.readLine(); line != null; line = reader.readLine()) {
	          if(line.startsWith("  #States=")) {
	            states = Integer.parseInt(line.substring(10 ));
              subtasktotal = states;
	          }else if(line.startsWith("  Generating elements...")) {
              overallcompleted++;
              overall = "Overall progress: "+overallcompleted+"/"+4;
              subtask = "Generating elements";
              subtaskcompleted = 0;
            }else if(line.startsWith("Starting Markov reward model analysis...")) {
              overallcompleted++;
              overall = "Overall progress: "+overallcompleted+"/"+4;
              subtask = "Performing Markov reward model analysis";
              // The analysis stage counts 1 until a " G=" line supplies the real total.
              subtasktotal = 1;
              subtaskcompleted = 0;
            }else if(line.startsWith("    #Processed states =")) {
	            int st = Integer.parseInt(line.substring(24));
	            subtaskcompleted = st;
            }else if(line.startsWith(" G=")) {
		          // " G=40" sets 40 as the total, and a later "  g=12" marks 12 of them done.
		          G = Integer.parseInt(line.substring(3));
              subtasktotal = G;
            }else if(line.startsWith("  g=")) {
		          int g = Integer.parseInt(line.substring(4));
		          subtaskcompleted = g;
            }
          }
        }catch(IOException ex) {
          ex.printStackTrace();
        }
        listener.updateStatus(overall, overalltotal, overallcompleted, subtask, subtasktotal, subtaskcompleted, msg);
      }catch(InterruptedException ex){ return; }
    }
    listener.updateStatus("Overall progress: 4/4", 4, 4, "Analysis ready", 1, 1, msg);
    try {
      BufferedReader resreader = new BufferedReader(new InputStreamReader(new FileInputStream(tmpdir+"/res.txt")));
      StringTokenizer tk;
      String line = resreader.readLine();
      int linenum = 0;
      while (line != null) {
        tk = new StringTokenizer(line, " \t\n");
        // Every res.txt line must carry at least numOfMoms + 3 numeric tokens, and the file must
        // not exceed steps lines.
        for(int i=0; i<numOfMoms+3; i++)result[linenum][i] = Double.parseDouble(tk.nextToken());
        linenum++;
        line = resreader.readLine();
      }
      resreader.close();
    }catch(IOException ex) {
      JOptionPane.showMessageDialog(this, ex.toString(), "Could not open analysis result file (res.txt)!", JOptionPane.ERROR_MESSAGE);
    }
    listener.addResults(result);
    listener.finish();
    analyserProcess = null;
  }

  /**
   * Sweeps the parameter named by running from start to end, with Time (ar) or Reward (not ar)
   * fixed at the value held in p. For each point, the model files are rewritten with that
   * parameter value and mrmsolve is run for a single point. The first line of res.txt is then sent
   * to the listener with column 0 replaced by the swept value.
   */
  public void runPAnalysis(boolean ar, MRMParameterSet p, String running, double start, double end, int steps, int numOfMoms, boolean normalized) {
    if(isRaw) {
      analyserProcess = null;
      JOptionPane.showMessageDialog(this, "Raw input not yet supported in prs moment analysis!", "Can not start analysis", JOptionPane.ERROR_MESSAGE);
      return;
    }
    
    double[][] result = new double[1][];
    result[0] = new double[numOfMoms+3];
    for(int j=0; j<numOfMoms+3;j++) result[0][j] = 0;
    double nvar;
    String norm = "NORMAL";
    if(normalized) norm="NORMALIZED";
    if(ar) {
      // The fixed time or reward is read from p before being removed from each per-point copy; p
      // must hold it.
      nvar = p.getParameter("Time").value;
    }else{
      nvar = p.getParameter("Reward").value;
    }

    // This first split only learns whether a P0 section exists; the files are rewritten for every
    // point below.
    boolean hasp0 = extractDescription(tmpdir+"/q.m", tmpdir+"/r.v", tmpdir+"/p0.v", null);
    String p0 = "";
    if(hasp0) p0=tmpdir+"/p0.v ";

    String commandline;
    if(ar) {
      // Built once because only the contents of the fixed file paths change between points; start
      // and end are both nvar with one step.
      commandline = "bin/mrmsolve "+tmpdir+"/q.m "+tmpdir+"/r.v "+p0+tmpdir+"/res.txt "+numOfMoms+" AR "+norm+" "+nvar+" "+nvar+" 1";
    }else {
      commandline = "bin/mrmsolve "+tmpdir+"/q.m "+tmpdir+"/r.v "+p0+tmpdir+"/res.txt "+numOfMoms+" CT "+norm+" "+nvar+" "+nvar+" 1";
    }
    System.out.println(commandline);
    
    for(int s=0; s<steps; s++) {

      // Points are spread evenly: start 1, end 2 and steps 5 give 1, 1.25, 1.5, 1.75 and 2; with
      // one step only start is used.
      double cval=start+(steps>1 ? s*(end-start)/(steps-1) : 0);
      // A copy per point keeps p untouched. Time or Reward is removed so it goes only on the
      // command line, and the running parameter must exist in p, or getParameter is used on its
      // result unchecked.
      MRMParameterSet cps = new MRMParameterSet(p);
      if(ar) {
        cps.delParameter("Time");
      }else{
        cps.delParameter("Reward");
      }
      cps.getParameter(running).value=cval;
      
      double sperc = (double)(s+1)/(double)steps;
      String overall = running+" = "+cval+" ("+(s+1)+"/"+steps+")";
          
      extractDescription(tmpdir+"/q.m", tmpdir+"/r.v", tmpdir+"/p0.v", cps);
      
      CommandRunner cmd = new CommandRunner(commandline);
      cmd.start();
      while(!cmd.running) {
      }
      listener.start();
      String msg = "";
      while(cmd.running) {
        try{
          analyserProcess = cmd;
          Thread.currentThread().sleep(500);
          if(cmd.errorGobbler != null) msg = cmd.errorGobbler.s;
          BufferedReader reader = new BufferedReader(new StringReader(msg));
          String line;
          double perc = 0;
          String subtask="";
          int stage = 0;
          int G=1;
          int states=1;
          try{
            for (line = reader.readLine(); line != null; line = reader.readLine()) {
              if(line.startsWith("  #States=")) {
                states = Integer.parseInt(line.substring(10 ));
              }else if(line.startsWith("  Generating elements...")) {
                stage++;
	            // Progress is a fraction of four stages: stage - 1 completed stages plus the
	            // fraction done within the current one.
	            perc = (double)(stage-1)/(double)4;
                subtask = "Generating elements";
              }else if(line.startsWith("Starting Markov reward model analysis...")) {
                stage++;
	              perc = (double)(stage-1)/(double)4;
        	      subtask = "Performing Markov reward model analysis";
              }else if(line.startsWith("    #Processed states =")) {
	            int st = Integer.parseInt(line.substring(24));
	            perc = (double)(stage-1+((double)st)/((double)states))/4;
              }else if(line.startsWith(" G=")) {
		          G = Integer.parseInt(line.substring(3));
              }else if(line.startsWith("  g=")) {
		          int g = Integer.parseInt(line.substring(4));
		          // For example, stage 2 with g=5 of G=10 gives (1 + 0.5)/4 = 0.375, reported
		          // below as 375 of 1000.
		          perc = (double)(stage-1+((double)g)/((double)G))/4;
              }
            }
          }catch(IOException ex) {
            ex.printStackTrace();
          }
          // The overall bar counts sweep points (s of steps), while the subtask bar uses a fixed
          // scale of 1000.
          listener.updateStatus(overall, steps, s, subtask, 1000, (int)(perc*1000.0), msg);
        }catch(InterruptedException ex){ return; }
      }
      listener.updateStatus(overall, steps, s, "Analysis ready", 1, 1, msg);
      // An aborted command ends the whole sweep before its res.txt is read.
      if(cmd.aborted) break;
      try {
        BufferedReader resreader = new BufferedReader(new InputStreamReader(new FileInputStream(tmpdir+"/res.txt")));
        StringTokenizer tk;
        String line = resreader.readLine();
        if(line!= null) {
            tk = new StringTokenizer(line, " \t\n");
            // Only the first line is used, and it must hold numOfMoms + 3 tokens. If the file is
            // empty, the previous point's values stay in the row.
            for(int i=0; i<numOfMoms+3; i++)result[0][i] = Double.parseDouble(tk.nextToken());
        }
        resreader.close();
        // Column 0 is overwritten with the swept value so each listener row is keyed by the
        // parameter being varied.
        result[0][0]=cval;
        listener.addResults(result);
      }catch(IOException ex) {
        JOptionPane.showMessageDialog(this, ex.toString(), "Could not open analysis result file (res.txt)!", JOptionPane.ERROR_MESSAGE);
      }
    }
    listener.finish();
    analyserProcess = null;
  }

  public void showStateSpace() {
    // The previous image is deleted first so an old picture is not found if drawstates fails to
    // write a new one.
    File f = new File(tmpdir+"/states.gif");
    f.delete();
    String commandLine = "bin/drawstates ";
    if(!isRaw) {
      extractDescription(tmpdir+"/q.m", tmpdir+"/r.v", tmpdir+"/p0.v", null);
      // Text models pass only q.m, because drawing needs only the generator, while raw models pass
      // the whole saved model.
      commandLine +="-formalizm "+tmpdir+"/q.m -o "+tmpdir+"/states.gif -t "+tmpdir+"/states.dot";
    }else{
      save(tmpdir+"/model.rrm");
      commandLine +="-raw "+tmpdir+"/model.rrm -o "+tmpdir+"/states.gif -t "+tmpdir+"/states.dot";
    }
    System.out.println(commandLine);
    // DotRunner receives the full command and the path where the image is expected.
    DotRunner dr = new DotRunner(mw,  commandLine, tmpdir+"/states.gif");
    dr.runDot();
  }

  /**
   * Same flow and result layout as bruno, but runs bin/silva. Like donatiello, it counts analysis
   * progress in reward points from "  point" lines, out of steps.
   */
  public double[][] silva(MRMParameterSet p, double t, double start, double end, int steps, boolean normalized) {
    double[][] result = new double[steps][];
    for(int i=0; i<steps; i++) result[i] = new double[3];

    String commandline = "";
    
    analyserProcess = null;

    String norm = "";
    if(normalized) norm = "-normalized ";

    if(isRaw) {
      save(tmpdir+"/model.rrm");
      commandline = "bin/silva -raw "+tmpdir+"/model.rrm "+"-o "+tmpdir+"/res.txt "+norm+" -time "+t+" -reward from="+start+" to="+end+" steps="+steps;
    }else{
      boolean hasp0 = extractDescription(tmpdir+"/q.m", tmpdir+"/r.v", tmpdir+"/p0.v", p);
      String p0 = "";
      if(hasp0) p0="P0="+tmpdir+"/p0.v ";
      commandline = "bin/silva -formalizm Q="+tmpdir+"/q.m R="+tmpdir+"/r.v "+p0+"-o "+tmpdir+"/res.txt "+norm+" -time "+t+" -reward from="+start+" to="+end+" steps="+steps;
    }
    System.out.println(commandline);
    CommandRunner cmd = new CommandRunner(commandline);
		cmd.start();
    while(!cmd.running) {
    }
    listener.start();
    String msg = "";
    int overalltotal = 4;
    while(cmd.running) {
      try{
				analyserProcess = cmd;
        Thread.currentThread().sleep(500);
        if(cmd.errorGobbler != null) msg = cmd.errorGobbler.s;
        BufferedReader reader = new BufferedReader(new StringReader(msg));
        String line;
        String overall="", subtask="";
        int overallcompleted=-1, subtasktotal=0, subtaskcompleted=0;
        int states = 1;
        try{
          for (line = reader.readLine(); line != null; line = reader.readLine()) {
            if(line.startsWith("  #States=")) {
              states = Integer.parseInt(line.substring(10 ));
              subtasktotal = states;
            }else if(line.startsWith("  Generating elements...")) {
              overallcompleted++;
              overall = "Overall progress: "+overallcompleted+"/"+overalltotal;
              subtask = "Generating elements";
	      subtaskcompleted = 0;
            }else if(line.startsWith("Starting Markov reward model analysis...")) {
              overallcompleted++;
              overall = "Overall progress: "+overallcompleted+"/"+overalltotal;
              subtask = "Performing Markov reward model analysis";
              // The analysis stage is measured in requested reward points, each reported by an "
              // point" line.
              subtasktotal = steps;
              subtaskcompleted = 0;
            }else if(line.startsWith("    #Processed states =")) {
              int st = Integer.parseInt(line.substring(24));
	      subtaskcompleted = st;
            }else if(line.startsWith("  point")) {
		// Skips "  point" and one separator character, then takes the first token as the count of
		// points done: "  point 7 ..." gives 7.
		StringTokenizer stk = new StringTokenizer(line.substring(8), " \t");
		if(stk.hasMoreTokens()) {
	            int pt = Integer.parseInt(stk.nextToken());
        	    subtaskcompleted = pt;
		}
            }
          }
        }catch(IOException ex) {
          ex.printStackTrace();
        }
        listener.updateStatus(overall, overalltotal, overallcompleted, subtask, subtasktotal, subtaskcompleted, msg);
      }catch(InterruptedException ex){ }
    }
    listener.updateStatus("Overall progress: "+overalltotal+"/"+overalltotal, overalltotal, overalltotal, "Analysis ready", 1, 1, msg);
    try {
			BufferedReader resreader = new BufferedReader(new InputStreamReader(new FileInputStream(tmpdir+"/res.txt")));
      StringTokenizer tk;
      String line = resreader.readLine();
      int linenum = 0;
      while (line != null) {
	      tk = new StringTokenizer(line, " \t\n");
			  result[linenum][0] = Double.parseDouble(tk.nextToken());
			  result[linenum][1] = Double.parseDouble(tk.nextToken());
        // The third column is always derived as 1 minus the value read, never taken from res.txt.
        result[linenum][2] = 1.0 - result[linenum][1];
			  linenum++;
        line = resreader.readLine();
      }
      resreader.close();
		}catch(IOException ex) {
     JOptionPane.showMessageDialog(this, ex.toString(), "Could not open analysis result file (res.txt)!", JOptionPane.ERROR_MESSAGE);
    }
    return result;
  }
}
