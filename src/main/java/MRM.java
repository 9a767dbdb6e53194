/*
 * Internal editor frame for a Markov reward model in one of two forms: a raw model edited as
 * tabbed tables, one per registered UMatrix or UVector, or a formalism model edited as plain text.
 * Raw models are read and written in a line format of "type", "description … end", "matrix name"
 * with "from -> to : rate" lines, and "vector name" with "state : value" lines. load and save go
 * through loadModelFromString and saveModelToString, which workspaceString also reuses. Matrices
 * and vectors must be registered through addMatrix or addVector before a raw model is loaded,
 * because loading only fills existing ones found by name. Each frame owns a temporary directory,
 * which is removed when the frame closes. The analysis and checking methods here are defaults that
 * do nothing or report no error.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.InternalFrameEvent;

public class MRM extends JInternalFrame implements DocumentListener {

	public CommandRunner analyserProcess = null;
	JButton analysis;

	Border border1;
	BorderLayout borderLayout1;
	BorderLayout borderLayout2;
	BorderLayout borderLayout3;
	JPanel buttonPanel;
	JButton check;
	String description;
	/** What checkModel returns when bin/compilerule cannot be run or its output read. */
	static final String COMPILERULE_FAILED = "The model could not be checked: running bin/compilerule failed!";
	/**
	 * Only used by formalism models; raw models keep their dirty state in each UMatrix and UVector
	 * instead.
	 */
	boolean dirty;
	JPanel editorPanel = new JPanel();
	/** Filename with full path */
	String fullname;
	/** General model or formalism model (true if general model) */
	boolean isRaw;
	JPanel jPanel1;
	JPanel jPanel2;
	JPanel jPanel3;
	JScrollPane jScrollPane1;

	/** Model listener */
	MRMAnalysisListener listener;

	/** Matrix descriptor list */
	Vector matrices;

	/** Model definition text for formalism models */
	JTextArea modelDef;

	MainWindow mw;

	/** Filename without path */
	String shortname;
	JButton showDescr;

	/** Model definition tabs for raw models */
	JTabbedPane tabbed;
	TitledBorder titledBorder1;

	/** Temporary directory used by the MRM */
	String tmpdir;

	/** Type of MRM */
	MRMType type;

	/** Vector descriptor list */
	Vector vectors;
  /**
   * Leaves shortname, fullname and type null and tmpdir empty, and puts neither the tab pane nor
   * the text area into the editor panel.
   */
  public MRM() {
		borderLayout1 = new BorderLayout();
		borderLayout2 = new BorderLayout();
		buttonPanel = new JPanel();
		borderLayout3 = new BorderLayout();
		jPanel1 = new JPanel();
		analysis = new JButton();
		jPanel2 = new JPanel();
		showDescr = new JButton();
		tabbed = new JTabbedPane();
		jScrollPane1 = new JScrollPane();
		matrices = new Vector();
		vectors = new Vector();
		modelDef = new JTextArea();
		tmpdir = "";
		jPanel3 = new JPanel();
		check = new JButton();

		mw = null;

		dirty = false;
		try {
			jbInit();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
  }

	public MRM(MRMType typ, String shname, String fname, boolean israw) {
		super("Edit " + shname, true, true, true, true);
		borderLayout1 = new BorderLayout();
		borderLayout2 = new BorderLayout();
		buttonPanel = new JPanel();
		borderLayout3 = new BorderLayout();
		jPanel1 = new JPanel();
		analysis = new JButton();
		jPanel2 = new JPanel();
		showDescr = new JButton();
		tabbed = new JTabbedPane();
		jScrollPane1 = new JScrollPane();
		matrices = new Vector();
		vectors = new Vector();
		modelDef = new JTextArea();
		tmpdir = "";
		jPanel3 = new JPanel();
		check = new JButton();

		mw = null;

		dirty = false;

		/* Temporary dir creation in the directory "tmp" */
		long rnd = (long) Math.floor(Math.random() * 1000000.0);
		tmpdir = "tmp/" + shname + Long.toString(rnd);
		File d = new File(tmpdir);
		d.mkdir();

		shortname = shname;
		fullname = fname;
		isRaw = israw;
		type = typ;
		try {
			jbInit();

			// A raw model gets its tabs later, from addMatrix and addVector. A formalism model
			// edits text, so this frame listens to the document for dirty tracking and hides the
			// description and check buttons.
			if(isRaw) {
				editorPanel.add(tabbed, BorderLayout.CENTER);
			}
			else {
	  		editorPanel.add(jScrollPane1, BorderLayout.CENTER);
	  		jScrollPane1.getViewport().add(modelDef, null);
				modelDef.getDocument().addDocumentListener(this);
				showDescr.setVisible(false);
				check.setVisible(false);
			}

			this.setSize(480, 400);
			// Closing is handled by this_internalFrameClosing, which calls dispose only after the
			// user confirms.
			this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
  /**
   * Only one listener is held; a later call replaces the earlier one.
   */
  public void addAnalysisListener(MRMAnalysisListener l) {
	  listener = l;
  }

  /**
   * The matrix joins the list that load, save, isDirty, setDirty and checkRaw walk in insertion
   * order. It gets its own tab, titled with its name, where the UMatrix serves directly as the
   * table model. The three LineAction codes 0, 1 and 2 go with the three buttons they are attached
   * to.
   */
  public void addMatrix(UMatrix um, String hint) {
	  matrices.add(um);
	  JPanel tabpanel = new JPanel();
	  tabpanel.setLayout(new BorderLayout());
	  JTable table = new JTable(um);

	  JScrollPane jScrollPane = new JScrollPane();
	  tabpanel.add(jScrollPane,  BorderLayout.CENTER);
	  jScrollPane.getViewport().add(table, null);

	  table.setToolTipText(hint);

	  tabbed.add(tabpanel, um.name);

	  JPanel editButtons = new JPanel();
	  JButton add = new JButton("Add Line");
	  JButton rem = new JButton("Remove Line");
	  JButton read = new JButton("Import from File");
	  add.addActionListener(new LineAction(table, um, 0));
	  rem.addActionListener(new LineAction(table, um, 1));
	  read.addActionListener(new LineAction(table, um, 2));
	  editButtons.add(add);
	  editButtons.add(rem);
	  editButtons.add(read);
	  tabpanel.add(editButtons, BorderLayout.SOUTH);
  }

  /**
   * Same as addMatrix but for vectors; tabs appear in call order, so matrices and vectors
   * interleave as they were added.
   */
  public void addVector(UVector um, String hint) {
	  vectors.add(um);
	  JPanel tabpanel = new JPanel();
	  tabpanel.setLayout(new BorderLayout());
	  JTable table = new JTable(um);

	  JScrollPane jScrollPane = new JScrollPane();
	  tabpanel.add(jScrollPane,  BorderLayout.CENTER);
	  jScrollPane.getViewport().add(table, null);

	  table.setToolTipText(hint);

	  tabbed.add(tabpanel, um.name);

	  JPanel editButtons = new JPanel();
	  JButton add = new JButton("Add Line");
	  JButton rem = new JButton("Remove Line");
	  JButton read = new JButton("Import from File");
	  add.addActionListener(new LineAction(table, um, 0));
	  rem.addActionListener(new LineAction(table, um, 1));
	  read.addActionListener(new LineAction(table, um, 2));
	  editButtons.add(add);
	  editButtons.add(rem);
	  editButtons.add(read);
	  tabpanel.add(editButtons, BorderLayout.SOUTH);
  }

  /**
   * Every text change marks a formalism model dirty, including the setText done while loading.
   */
  public void changedUpdate(DocumentEvent ev) {
	  dirty = true;
	}

  /**
   * Check if the model definition parsed correctly.
   * @return null if the definition is okay or the
   * error message. */
  public String checkModel() {
	  // Default implementation
	  return null;
	}

  /**
   * Returns the first non-null check message, trying the matrices before the vectors, and returns
   * null when all pass or none are registered.
   */
  public String checkRaw() {
	  String error = null;
	  Iterator mi = matrices.iterator();
	  while(mi.hasNext()) {
		  UMatrix m = (UMatrix) mi.next();
		  if((error=m.check())!=null) {
			  return error;
			}
		}
	  Iterator vi = vectors.iterator();
	  while(vi.hasNext()) {
		  UVector v = (UVector) vi.next();
		  if((error=v.check())!=null) {
			  return error;
			}
		}
	  return null;
	}

	/**
	 * The base checkModel returns null, so unless it is overridden this always reports OK.
	 */
	void check_actionPerformed(ActionEvent e) {
		String s = checkModel();
	  if(s==null) {
		  JOptionPane.showMessageDialog(this, getName()+": OK",
				  															"No error found",
				  															JOptionPane.INFORMATION_MESSAGE);
		}
	  else {
		  JOptionPane.showMessageDialog(this, getName()+": "+s,
				  															"Error in model definition",
				  															JOptionPane.ERROR_MESSAGE);
		}
	}

  /** Default implementation, does nothing. */
	public void getARDistribution(MRMParameterSet p, double t,
																double start, double end,
																int steps, boolean normalized) {
  }

	/** Default implementation, does nothing. */
	public void getARMoments(MRMParameterSet p, String running,
																	 double start, double end, int steps,
																	 int numOfMoms, boolean normalized) {
	}

	/** Default implementation, does nothing. */
	public void getCTDistribution(MRMParameterSet p, double w,
																double start, double end, int steps,
																boolean normalized) {
  }

	public void getCTMoments(MRMParameterSet p, String running,
															 double start, double end, int steps, int numOfMoms,
															 boolean normalized) {
	}

  /**
   * Returns the description text of the model.
   * If it returns null, then the model has no description. */
  public String getDescription() {
	  // For a formalism model the description is rebuilt on each call from the leading text lines.
	  // Each line is trimmed and must start with "//--", and its first four characters are
	  // dropped. "//-- Simple" followed by "//--two" gives " Simple\ntwo". If the text does not
	  // start with such a line, the result is null. Raw models return the stored field.
	  if(!isRaw) {
		  description = null;
		  BufferedReader reader =
			  new BufferedReader(new StringReader(modelDef.getText()));
		  try {
			  for(String line=reader.readLine(); line!=null;
					  line=reader.readLine()) {
				  line = line.trim();
				  // The first line without the prefix ends the block; a blank line does too,
				  // because it trims to "".
				  if(!line.startsWith("//--")) {
					  break;
					}
				  if(description==null) {
					  description = line.substring(4);
					}
				  else {
					  description = description+"\n"+line.substring(4);
					}
				}
			}
		  catch(IOException ex) {
			}
		}
	  return description;
  }

  public String getFullFileName() {
	  return fullname;
	}

  public String getName() {
	  return shortname;
	}

  /** Default implementation.
   *  You should overwrite the method. */
  public MRMParameterSet getParameterSet() {
	  MRMParameterSet ps = new MRMParameterSet();
	  return ps;
	}

  /** Default implementation for the state space HTML string.
   * You should overwrite the method. */
  public String getStateSpaceHTMLString() {
	  return "";
	}

  // Accessors
  public MRMType getType() {
	  return type;
	}

  public void insertUpdate(DocumentEvent ev) {
	  dirty = true;
	}

  /**
   * A raw model is dirty if any matrix or vector is. With none registered it is never dirty,
   * whatever setDirty or setDescription were given.
   */
  public boolean isDirty() {
	  if(isRaw) {
		  Iterator i = matrices.iterator();
		  while(i.hasNext()) {
			  if(((UMatrix) i.next()).isDirty()) {
				  return true;
				}
			}
		  i = vectors.iterator();
		  while(i.hasNext()) {
			  if(((UVector) i.next()).isDirty()) {
				  return true;
				}
			}
		  return false;
		}
	  else {
		  return dirty;
		}
	}

	public boolean isRaw() {
		return isRaw;
	}
	private void jbInit() throws Exception {
border1 = new EtchedBorder(EtchedBorder.RAISED,Color.white,new Color(148, 145, 140));
titledBorder1 = new TitledBorder(border1,"Model Delfinition");

		getContentPane().setLayout(borderLayout1);
		editorPanel.setLayout(borderLayout2);
		editorPanel.setBorder(titledBorder1);
		buttonPanel.setAlignmentX((float) 0.5);
		buttonPanel.setLayout(borderLayout3);
		// The analysis button is created disabled and hidden; nothing in this class shows it
		// again.
		analysis.setEnabled(false);
		analysis.setVisible(false);
		analysis.setText("Go to Analysis Window");
		showDescr.setText("Show/Edit Description...");
		showDescr.addActionListener(new MRM_showDescr_actionAdapter(this));
		addInternalFrameListener(new MRM_this_internalFrameAdapter(this));
		check.setText("Check Model");
		check.addActionListener(new MRM_check_actionAdapter(this));
		this.getContentPane().add(editorPanel,  BorderLayout.CENTER);
		this.getContentPane().add(buttonPanel,  BorderLayout.SOUTH);
		buttonPanel.add(jPanel1, BorderLayout.CENTER);
		jPanel1.add(analysis, null);
		buttonPanel.add(jPanel2, BorderLayout.WEST);
		jPanel2.add(showDescr, null);
		buttonPanel.add(jPanel3, BorderLayout.EAST);
		jPanel3.add(check, null);
	}

  /**
   * Each line is re-joined with "\n", so every line of the parsed string ends in a newline. The
   * names and title change only if reading succeeds; parse errors are reported inside
   * loadModelFromString and do not prevent the renaming.
   */
  public void load(String fname) {
	  try (BufferedReader file =
	      new BufferedReader(new FileReader(fname))) {
      String line = file.readLine();
      String model = "";
      while(line!=null) {
	      model = model + line + "\n";
				line = file.readLine();
			}
      loadModelFromString(model);

      fullname = fname;
	    shortname = new File(fname).getName();
	    setTitle("Edit "+shortname);
	  }
	  catch(IOException ex) {
	    JOptionPane.showMessageDialog(this, ex.toString(),
					  "Error loading file", JOptionPane.ERROR_MESSAGE);
	  }
	  // Runs even after a read error. It also clears the dirty flag that the loading setText
	  // raised in formalism models.
	  setDirty(false);
	}

	public void loadModelFromString(String model) {
	  try {
	  	if(isRaw) {
		  	BufferedReader file =
				  new BufferedReader(new StringReader(model));
			  UMatrix um = null;
			  UVector uv = null;
			  String  line = file.readLine();
			  // "->" is replaced by a space before splitting, and these delimiters also cut names,
			  // so a name holding '_' is looked up only by the part before it.
			  String  delim = new String(" \n\r\t,;:(){}[]_><=");

			  /* 0 - outside, 1 - descr, 2 - matrix, 3 - vector */
				int rstate = 0;
			  /* Transition from (from,to) state. */
				int stfrom;
				int stto;
				double strate;
				/* Vector line */
				int state;
				double val;

				int linenum = 1;
				while(line!=null) {
					// For example "1 -> 2 : 0.5" becomes the tokens "1", "2", "0.5", and "3 : 1.0"
					// becomes "3", "1.0"; any extra tokens are ignored.
					StringTokenizer tk = new StringTokenizer(line.replace("->", " "), delim);
					int toknum = 1;
					try {
						if(tk.hasMoreTokens()) {
							String first = tk.nextToken();
  					  if(rstate==0) {
		        		// "type" lines are accepted and ignored, since the type is fixed by the
		        		// constructor.
		        		if(first.equalsIgnoreCase("type")) {
		        		  // Skip type line
		        		}
		        		else if(first.equalsIgnoreCase("description")) {
    	      			// The old description is dropped, so a "description" followed directly by
    	      			// "end" loads as null. This mirrors how saveModelToString writes a null
    	      			// description.
    	      			description = null;
				        	rstate = 1;
		        		}
				        else if(first.equalsIgnoreCase("matrix")) {
  					      rstate = 2;
  					      String name = tk.nextToken();
  					      Iterator i = matrices.iterator();
  					      um = null;
  					      while(i.hasNext()) {
  					        UMatrix m = (UMatrix) i.next();
  					        if(m.name.equalsIgnoreCase(name)) {
  					        	um = m;
  					        	break;
  					        }
  						    }
  					      // An unknown name stops loading at once; lines parsed before this stay
  					      // applied.
  					      if(um==null) {
  					      	JOptionPane.showMessageDialog(this,
  					      			"In line "+Integer.toString(linenum)+
  					      			": Unknown matrix name '"+name+"'!",
  					      			"Error reading file", 
  					      			JOptionPane.ERROR_MESSAGE);
  					      	return;
  					      }
				        }
				        else if(first.equalsIgnoreCase("vector")) {
  					      rstate = 3;
  					      String name = tk.nextToken();
  					      Iterator i = vectors.iterator();
  					      uv = null;
  					      while(i.hasNext()) {
  					      	UVector v = (UVector) i.next();
  					        if(v.name.equalsIgnoreCase(name)) {
  					        	uv = v;
  					        	break;
  					        }
  						    }
  					      if(uv==null) {
  					      	JOptionPane.showMessageDialog(this,
  					      			"In line "+Integer.toString(linenum)+
  					      			": Unknown vector name '"+name+"'!",
  					      			"Error reading file", 
  					      			JOptionPane.ERROR_MESSAGE);
  					      	return;
  					      }					        	
				        }
				        else {
				        	JOptionPane.showMessageDialog(this,
				        			"In line "+Integer.toString(linenum)+": Unexpected token \n"+
				        			"(expected 'matrix', 'vector', or 'description')",
				        			"Error reading file", 
				        			JOptionPane.ERROR_MESSAGE);
				        	return;
				        }
						  }
  					else if(first.equalsIgnoreCase("end")) {
		        	  rstate = 0;
  					}
				    else if(rstate==1) {
					    // Description lines are kept as read, untrimmed. A line whose first token
					    // is "end" cannot appear inside a description, because it closes the
					    // section.
					    if(description==null) {
					      description = line;
					    }
		      		else {
					      description = description+"\n"+line;
				      }
				    }
				    else if(rstate==2) {
		          // toknum records which token failed for the NumberFormatException message: 1 for
		          // the source state, 2 for the target, 3 for the rate.
		          stfrom = Integer.parseInt(first);
		          toknum++;
		          stto = Integer.parseInt(tk.nextToken());
		          toknum++;
		          strate = Double.parseDouble(tk.nextToken());
		          um.addLine(stfrom, stto, strate);
		        }
				    else if(rstate==3) {
				    	state = Integer.parseInt(first);
				    	toknum++;
				    	val = Double.parseDouble(tk.nextToken());
				    	toknum++;		        		
				    	uv.addLine(state, val);
		        }				        
						}
						else if(rstate==1) {
							// Keep empty lines inside the description
							description = (description==null) ? "" : description+"\n";
						}
					}
					catch(NoSuchElementException ex) {
						JOptionPane.showMessageDialog(this,
								"In line "+Integer.toString(linenum)+": "+ex.toString(),
								"Error reading file", 
								JOptionPane.ERROR_MESSAGE);
						return;
					}
	        catch(NumberFormatException ex) {
					  JOptionPane.showMessageDialog(this,
					  		"In line "+Integer.toString(linenum)+", "+
					  		"token "+Integer.toString(toknum)+": "+ex.toString(),
					  		"Error reading file", 
					  		JOptionPane.ERROR_MESSAGE);
					  return;
				  }
					linenum++;
					line = file.readLine();
				}
	  	}
	  	else {
	  		// Non raw model
	  		String mdef = "";
	  		BufferedReader file =
	  		  new BufferedReader(new StringReader(model));
	  		String line = file.readLine();
	  		while(line!=null) {
	  			mdef = mdef + line + "\n";
	  			line = file.readLine();
	  		}
	  		modelDef.setText(mdef);
	  		modelDef.setCaretPosition(0);
	  	}
	  }
	  catch(IOException ex) {
	    JOptionPane.showMessageDialog(this, ex.toString(),
					  "Error loading file", JOptionPane.ERROR_MESSAGE);
	  }
	}

  public void removeUpdate(DocumentEvent ev) {
	  dirty = true;
	}

  public void save(String fname) {
	  try {
	    // PrintStream does not throw on write failures. checkError reports them after close, and
	    // in that case the name, title and dirty state stay unchanged.
	    PrintStream file = new PrintStream(new FileOutputStream(fname));
	    file.print(saveModelToString());
	    file.close();
	    if(file.checkError())
	      throw new IOException("Error writing "+fname);
	    fullname = fname;
	    shortname = new File(fname).getName();
	    setTitle("Edit "+shortname);
	    setDirty(false);
	  }
	  catch(IOException ex) {
	    JOptionPane.showMessageDialog(this, ex.toString(),
					  "Error saving file", JOptionPane.ERROR_MESSAGE);
	  }
	}

	public String saveModelToString() {
      // Save model definition to a string
    StringWriter swriter = new StringWriter();
	  PrintWriter file = new PrintWriter(swriter);
	  if(isRaw) {
      // The type line and an empty description section are always written, so the output reloads
      // through loadModelFromString into the same matrices and vectors.
      file.println("type "+type.getMnemonic());
      file.println();
	    file.println("description");
	    if(description!=null)
	      file.println(description);
	    file.println("end");
	    file.println();
	    Iterator i = matrices.iterator();
	    while(i.hasNext()) {
	      UMatrix um = (UMatrix) i.next();
	      file.println("matrix "+um.name);
	      Iterator ifrom = um.from.iterator();
	      Iterator ito = um.to.iterator();
	      Iterator irate = um.rate.iterator();
	      // The from, to and rate lists are read in step, driven by the length of from. Each entry
	      // is written as "1 -> 2 : 0.5", which the loader splits back into three tokens.
	      while(ifrom.hasNext()) {
					file.print((Integer) ifrom.next());
					file.print(" -> ");
					file.print((Integer) ito.next());
					file.print(" : ");
					file.println((Double) irate.next());
				}
	      file.println("end");
	      file.println();
			}
	    i = vectors.iterator();
	    while(i.hasNext()) {
	      UVector uv = (UVector) i.next();
	      file.println("vector "+uv.name);
	      Iterator state = uv.state.iterator();
	      Iterator val = uv.val.iterator();
	      while(state.hasNext()) {
					file.print((Integer) state.next());
					file.print(" : ");
					file.println((Double) val.next());
				}
	      file.println("end");
	      file.println();
	    }
	  }
	  else {
	  	file.print(modelDef.getText());
	  }
    return swriter.toString();
	}

  /** Set description text. Set null to disable description! */
  public void setDescription(String descr) {
    description = descr;
    setDirty(true);
	}

  public void setDirty(boolean d) {
	  // Raw models push the flag to each matrix and vector; with none registered the call has no
	  // effect.
	  if(isRaw) {
	    Iterator i = matrices.iterator();
      while(i.hasNext()) {
        ((UMatrix) i.next()).setDirty(d);
			}
      i = vectors.iterator();
      while(i.hasNext()) {
        ((UVector) i.next()).setDirty(d);
			}
		}
	  else {
	  	dirty = d;
	  }
	}

	void showDescr_actionPerformed(ActionEvent e) {
    EditDescription ed = new EditDescription(getDescription());
    ed.setVisible(true);
    // A null result from the dialog keeps the current description.
    if(ed.description!=null) {
      setDescription(ed.description);
    }
	}

	public void showStateSpace() {

	}

  /**
   * Removes the files directly inside tmpdir, then the directory itself. Nested directories are
   * not emptied first, so their delete calls return false. mw must be set before the frame closes,
   * since it is dereferenced here.
   */
  void this_internalFrameClosed(InternalFrameEvent e) {
    File d = new File(tmpdir);
    File[] f = d.listFiles();
    if(f!=null) {
      for(int i=0; i<f.length; i++) {
	      f[i].delete();
      }
    }
    d.delete();

    // The analyser belonging to this model is hidden, not disposed.
    MRMAnalyser myAnalyser = mw.getAnalyser(this);
    if(myAnalyser!=null) {
      myAnalyser.setVisible(false);
    }
	}

  /**
   * Up to two confirmations are shown: one for unsaved changes, one for an open analyser. Any
   * answer other than Yes, including Cancel or closing the dialog, keeps the frame open. Only
   * dispose leads to this_internalFrameClosed and the temp cleanup.
   */
  void this_internalFrameClosing(InternalFrameEvent e) {
	  boolean isdirty = isDirty();
    boolean hasanalyser = mw.getAnalyser(this)!=null;

    if(isdirty) {
			int answer = JOptionPane.showConfirmDialog(this,
			  "Are you sure to close the model?\n"+
				"Model changed, unsaved modifications will be lost!",
			  "Closing Model",
				JOptionPane.YES_NO_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE);
			if(answer!=JOptionPane.YES_OPTION) {
				return;
			}
	  }

    if(hasanalyser) {
			int answer = JOptionPane.showConfirmDialog(this,
			  "Are you sure to close the model?\n"+
				" The analyser window will be closed, too!",
			  "Closing Model",
				JOptionPane.YES_NO_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE);

			if(answer!=JOptionPane.YES_OPTION) {
				return;
			}
		}

    dispose();
	}

  public String toString() {
    return shortname;
	}

	/**
	 * Builds a header line such as $$$ Model type=<mnemonic> "m.mrm" "/path/m.mrm" raw, followed
	 * by the full saveModelToString text. The last word tells raw models from formalism ones.
	 */
	public String workspaceString() {
	  String wstring = "$$$ Model type="+type.getMnemonic()+
                   " \""+shortname+
                   "\" \""+fullname+
                   "\"";
	  if(isRaw) {
	    wstring = wstring+" raw\n";
		}
	  else {
	    wstring = wstring+" formalizm\n";
		}
	  wstring = wstring+saveModelToString();
	  return wstring;
	}
}
