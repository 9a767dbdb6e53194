/*
 * Builds the application's main frame: a desktop pane holds one internal frame per model, analyser
 * or diagram editor, with menus and a toolbar around it. Every menu item and button sends its
 * action command to one dispatcher, actionPerformed, which branches on that string. The menu
 * adapters at the end call back into the frame just before a menu opens, to enable items or
 * rebuild dynamic lists. Windows are found by title prefix ("Edit ", "Analyse ") or by instanceof,
 * so titles act as lookup keys. Workspaces are saved as blocks that start with "$$$" header lines
 * and are read back in the same order.
 */
import java.awt.BorderLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.MenuEvent;

public class MainWindow extends JFrame implements ActionListener{
  /**
   * Icons use paths relative to the process working directory, so the images folder must be
   * reachable from where the program is started.
   */
  ImageIcon openIcon=new ImageIcon("images/open.gif");
  ImageIcon saveIcon=new ImageIcon("images/save.gif");
  ImageIcon newIcon=new ImageIcon("images/new.gif");
  /**
   * Assigned in the constructor rather than here, but before jbInit puts them on the toolbar
   * button and the Analyse Model menu.
   */
  ImageIcon anIcon;
  ImageIcon diagIcon;

  /**
   * Every model, analyser and diagram editor window is added here; getModels, getAnalyser,
   * getWindowTitles and the workspace code all work by scanning getAllFrames.
   */
  JDesktopPane desktop=new JDesktopPane();

  /**
   * Created in jbInit and shared by the toolbar buttons for a uniform padding.
   */
  Border border1;
  JToolBar jToolBar1 = new JToolBar();
  JButton saveButton = new JButton();
  JButton newButton = new JButton();
  JMenuBar jMenuBar1 = new JMenuBar();
  JMenu file = new JMenu();
  JMenuItem menuNew = new JMenuItem();
  JMenuItem menuOpen = new JMenuItem();
  JMenuItem menuSave = new JMenuItem();
  JMenuItem menuSaveAs = new JMenuItem();
  JButton openButton = new JButton();
  JPanel statusBar = new JPanel();
  BorderLayout borderLayout1 = new BorderLayout();
  JMenuItem menuExit = new JMenuItem();
  JMenu analyse = new JMenu();
  JMenu windows = new JMenu();
  /**
   * Become the Options and Help menus once jbInit sets their text and contents.
   */
  JMenu jMenu2 = new JMenu();
  JMenu jMenu3 = new JMenu();
  JMenuItem openGraph = new JMenuItem();
  /**
   * Submenu of Analyse whose items are rebuilt from the open model windows each time it opens
   * (modelmenu_menuSelected).
   */
  JMenu modelmenu = new JMenu();
  /**
   * Incremented on New, on each approved Open and on each model loaded from a workspace, and never
   * decremented; it forms the "Untitled-n" default name and the 30-pixel cascade offset of model
   * windows.
   */
  public int numofmodels=0;
  /**
   * Model types offered for new models and searched by mnemonic when a file or workspace is
   * opened; filled once by findMRMTypes.
   */
  Vector mrmTypes=new Vector();
  JButton anButton = new JButton();

  /**
   * All items below share the action command "lookf"; actionPerformed tells them apart by
   * comparing the event source.
   */
  JMenu mSkinlf = new JMenu();
  JMenuItem mMetallf = new JMenuItem();
  JMenuItem mWindowslf = new JMenuItem();
  JMenuItem mMotiflf = new JMenuItem();
  JMenuItem mMaclf = new JMenuItem();
  JMenuItem mGtklf = new JMenuItem();
  JMenuItem mKunststofflf = new JMenuItem();
  JMenuItem mLiquidlf = new JMenuItem();
  JMenuItem mXPlf = new JMenuItem();

  JButton diagButton = new JButton();
  JMenuItem statespace=new JMenuItem();
  JMenuItem preferences=new JMenuItem();
  JMenuItem checkModel = new JMenuItem();
  JMenuItem help = new JMenuItem();

  /**
   * Stays null until the constructor builds it after jbInit, which is why setLookAndFeel checks
   * for null before refreshing it.
   */
  OptionsDialog odialog=null;
  JMenuItem drawStateSpace = new JMenuItem();
  JMenuItem menuSaveW = new JMenuItem();
  JMenuItem menuOpenW = new JMenuItem();

  /**
   * The setup order matters: types and option entries exist before jbInit wires the menus, and the
   * options table is filled before OptionsDialog is built and loadOptions runs. Any exception
   * during setup is printed and the frame is still returned, partly initialised.
   */
  public MainWindow() throws HeadlessException {
    anIcon=new ImageIcon("images/cblue2.gif");
    diagIcon=new ImageIcon("images/diag.gif");

    try {
        findMRMTypes();
        fillLFMenu();
        fillOptions();
        jbInit();

        // currentLookAndFeel starts as the Metal name, so this call differs from it and installs
        // the requested look and feel. If the class cannot be loaded, setLookAndFeel prints the
        // failure and the frame keeps the default look.
        setLookAndFeel("com.incors.plaf.kunststoff.KunststoffLookAndFeel");
        ColorChanger cc=new ColorChanger();

        // Registers the static color option of ColorChanger in the shared options table under its
        // own name, next to the entries from fillOptions.
        options.put(ColorChanger.color.getName(),ColorChanger.color);
        odialog=new OptionsDialog(this);
        // A missing or unreadable options file is ignored, so the window still opens with the
        // defaults set in fillOptions.
        try{
          odialog.loadOptions();
        }catch(IOException ex){
          // ignore for now
        }
        // The size only applies when the user restores the window; it starts maximized.
        setSize(920,600);
        setExtendedState( JFrame.MAXIMIZED_BOTH );
      }
      catch(Exception e) {
        e.printStackTrace();
      }
  }

  /**
   * Items without an explicit action command use their text as the command (Swing's default),
   * which is how "Save As...", "Exit" and "Preferences" match here. The dynamically built items
   * send "Window" and "Analyse". A new menu item needs a matching branch, otherwise its events are
   * silently ignored.
   */
  public void actionPerformed(ActionEvent ae){
    if(ae.getActionCommand().equals("New")){
      // define a new model
      numofmodels++;
      // The counter is bumped before the dialog opens so the proposed name is unique, e.g. the
      // third model gets "Untitled-3".
      NewMRMDialog newMRMDialog=new NewMRMDialog(mrmTypes,"Untitled-"+numofmodels);
      newMRMDialog.setVisible(true);
      // selected is null when the dialog is closed without choosing a type. The third argument of
      // getInstance is the raw flag (compare the Open branch), hence the negation of useFormalizm.
      if(newMRMDialog.selected!=null){
        MRM mrm=newMRMDialog.selected.getInstance(newMRMDialog.name,newMRMDialog.name,!newMRMDialog.useFormalizm);
        mrm.setDescription(newMRMDialog.description);
        // Cascades windows diagonally: the third model lands at (60,60).
        mrm.setLocation((numofmodels-1)*30,(numofmodels-1)*30);
        desktop.add(mrm);
        mrm.setVisible(true);
        mrm.mw=this;
        // A veto only leaves the new window unfocused, so it is ignored.
        try{ mrm.setSelected(true); }catch(PropertyVetoException ppp){}
      }
    }else if(ae.getActionCommand().equals("Exit")){
      System.exit(0);
    }else if(ae.getActionCommand().equals("Save") || ae.getActionCommand().equals("Save As...")){
      // The check is needed because the toolbar Save button stays enabled even when
      // file_menuSelected has disabled the menu items; a non-model frame or no frame makes Save do
      // nothing.
      JInternalFrame selected=desktop.getSelectedFrame();
      if(selected instanceof MRM){
        MRM model=(MRM)selected;
        String fname=model.getFullFileName();
        if(ae.getActionCommand().equals("Save As...")){
          JFileChooser chooser=new JFileChooser("models");
          int returnVal = chooser.showSaveDialog(this);
          if (returnVal == JFileChooser.APPROVE_OPTION) {
            File fsel=chooser.getSelectedFile();
            // An extension is added only if the chosen name has no dot at all: "m1" becomes
            // "m1.rrm" or "m1.frm" depending on isRaw, while "m1.txt" is saved as typed. Only the
            // file name is checked, so dots in directory names do not count.
            if(fsel.getName().indexOf(".")==-1){
              if(model.isRaw){
                model.save(fsel.getAbsolutePath()+".rrm");
              }else{
                model.save(fsel.getAbsolutePath()+".frm");
              }
            }else{
              model.save(fsel.getAbsolutePath());
            }
          }
        }else{
          // Plain Save writes back to the file name the model already holds, without asking.
          model.save(fname);
        }
      }
    }else if(ae.getActionCommand().equals("Open")){
      // The chooser starts in "models" relative to the working directory, offers both model
      // filters and preselects the .frm one.
      final JFileChooser chooser=new JFileChooser("models");
      FRMFileFilter frm=new FRMFileFilter();
      RRMFileFilter rrm=new RRMFileFilter();
      chooser.addChoosableFileFilter(frm);
      chooser.addChoosableFileFilter(rrm);
      chooser.setFileFilter(frm);
      int returnVal = chooser.showOpenDialog(this);
      if (returnVal == JFileChooser.APPROVE_OPTION) {
        numofmodels++;
        String fname=chooser.getSelectedFile().getAbsolutePath();
        String shname=chooser.getSelectedFile().getName();
        MRM model;
        boolean isRaw;
        // The description type comes from the extension, compared case-sensitively; any other name
        // makes the user choose, and cancelling that choice aborts the open.
        if(shname.endsWith(".rrm")){
          isRaw=true;
        }else if(shname.endsWith(".frm")){
          isRaw=false;
        }else{
          Object[] possibleValues = { "Raw Description", "Description with formalizm" };
          Object selectedValue = JOptionPane.showInputDialog(this,
              "Model description type could not be obtained from the file extension.\n Please select the way you defined the model:", "Select description type",
                    JOptionPane.INFORMATION_MESSAGE, null,
                       possibleValues, possibleValues[0]);
          if(selectedValue==null) return;
          isRaw=selectedValue.toString().equals("Raw Description");
        }
        // the model type is taken from the first non-empty line ("type = ...")
        String mnemonic=null;
        // Reads lines until the first one that holds a token; if that token is "type" and another
        // follows, the next token is the mnemonic, and either way the scan stops there. Because
        // '=', '-' and '_' are delimiters, "type = abc" gives "abc" while "type = a_b" gives only
        // "a". Lines made only of delimiters are skipped like blank ones.
        try (BufferedReader file=new BufferedReader(new FileReader(fname))) {
          StringTokenizer tk;
          String line, delim=" \n\r\t,;:(){}[]-_><=";
          line=file.readLine();
          while(line!=null){
            tk=new StringTokenizer(line,delim);
            if(tk.hasMoreTokens()){
              if(tk.nextToken().equals("type") && tk.hasMoreTokens()){
                mnemonic=tk.nextToken();
              }
              break;
            }
            line=file.readLine();
          }
        }catch(IOException ex){
          JOptionPane.showMessageDialog(this,"Error reading file","Error reading file",JOptionPane.ERROR_MESSAGE);
          return;
        }
        // Mnemonics match case-insensitively and the first type in mrmTypes wins. With no type
        // line the user picks a type, and cancelling that aborts the open.
        MRMType mrmType=null;
        if(mnemonic!=null){
          Iterator i=mrmTypes.iterator();
          while(i.hasNext()){
            MRMType mrmt=(MRMType)i.next();
            if(mrmt.getMnemonic().equalsIgnoreCase(mnemonic)){
              mrmType=mrmt;
              break;
            }
          }
        }else{
          AskMRMType ask=new AskMRMType(mrmTypes);
          ask.setVisible(true);
          mrmType=ask.selected;
          if(mrmType==null) return;
          mnemonic=mrmType.getMnemonic();
        }

        // mrmType is null here when a mnemonic was read but matched no registered type.
        if(mrmType!=null){
          // getInstance receives the short name and the full path; load then reads the file's
          // content into the model before the window is shown and cascaded.
          model=mrmType.getInstance(shname,fname,isRaw);
          model.load(fname);
          desktop.add(model);
          model.setLocation((numofmodels-1)*30,(numofmodels-1)*30);
          model.setVisible(true);
          model.mw=this;
          try{model.setSelected(true);}catch(PropertyVetoException ppp){}
        }else{
          if(mnemonic!=null){
            JOptionPane.showMessageDialog(this,"Unknown MRM type: "+mnemonic,"File open error!",JOptionPane.ERROR_MESSAGE);
          }else{
            JOptionPane.showMessageDialog(this,"Unknown MRM type! No 'type = ...' line found!","File open error!",JOptionPane.ERROR_MESSAGE);
          }
        }
      }
    }else if(ae.getActionCommand().equals("Analyse")){
      // The item text comes from the model frame's toString in modelmenu_menuSelected, so a model
      // is found only when that text equals its title without the "Edit " prefix. The cast assumes
      // every frame titled "Edit ..." is a model.
      String name=((JMenuItem)ae.getSource()).getText();
      JInternalFrame[] frames=desktop.getAllFrames();
      for(int i=0;i<frames.length;i++){
        if(frames[i].getTitle().equals("Edit "+name)){
          MRM model=(MRM)frames[i];
          openAnalyserWindow(model);
          break;
        }
      }
    }else if(ae.getActionCommand().equals("AnalyseCurrent")){
      // Works on whichever frame is selected; openAnalyserWindow reuses an existing analyser for
      // that model instead of opening a second one.
      JInternalFrame frame=desktop.getSelectedFrame();
      if(frame!=null && frame instanceof MRM){
        MRM model=(MRM)frame;
        openAnalyserWindow(model);
      }
    }else if(ae.getActionCommand().equals("lookf")){
      if(ae.getSource()==mMetallf){
          setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
      }else if(ae.getSource()==mWindowslf){
        setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
      }else if(ae.getSource()==mMaclf){
        setLookAndFeel("com.sun.java.swing.plaf.mac.MacLookAndFeel");
      }else if(ae.getSource()==mMotiflf){
        setLookAndFeel("com.sun.java.swing.plaf.motif.MotifLookAndFeel");
      }else if(ae.getSource()==mGtklf){
        setLookAndFeel("com.sun.java.swing.plaf.gtk.GTKLookAndFeel");
      }else if(ae.getSource()==mKunststofflf){
        setLookAndFeel("com.incors.plaf.kunststoff.KunststoffLookAndFeel");
      }else if(ae.getSource()==mLiquidlf){
        setLookAndFeel("com.birosoft.liquid.LiquidLookAndFeel");
      }else if(ae.getSource()==mXPlf){
        setLookAndFeel("com.stefankrause.xplookandfeel.XPLookAndFeel");
      }
    }else if(ae.getActionCommand().equals("Window")){
      // The item text is the frame title, so with duplicate titles the first frame in getAllFrames
      // order gets the focus.
      String title=((JMenuItem)ae.getSource()).getText();
      JInternalFrame[] frames=desktop.getAllFrames();
      for(int i=0;i<frames.length;i++){
        if(frames[i].getTitle().equals(title)){
          try{
            frames[i].setSelected(true);
          }catch(PropertyVetoException pe){
            pe.printStackTrace();
          }
          break;
        }
      }
    }else if(ae.getActionCommand().equals("Grapheditor")){
      // Each request opens a new editor; existing editors are not reused.
      DiagramEditor de=new DiagramEditor(this);
      desktop.add(de);
      de.setVisible(true);
    }else if(ae.getActionCommand().equals("statespace")){
      // The menu item is only enabled when the selected frame is a non-raw model, which
      // analyse_menuSelected checks each time the Analyse menu opens.
      MRM mrm=(MRM)desktop.getSelectedFrame();
      String sshtml=mrm.getStateSpaceHTMLString();
      HTMLDialog htmld=new HTMLDialog("States",150,400);
      htmld.showString(ColorChanger.changeColor(sshtml));
    }else if(ae.getActionCommand().equals("Preferences")){
      odialog.setVisible(true);
    }else if(ae.getActionCommand().equals("CheckModel")){
      // checkModel returns null when the model is fine, otherwise the message shown to the user.
      if(!(desktop.getSelectedFrame() instanceof MRM)) return;
      MRM mrm=(MRM)desktop.getSelectedFrame();
      String s=mrm.checkModel();
      if(s==null){
        JOptionPane.showMessageDialog(this,mrm.getName()+": OK","No error found",JOptionPane.INFORMATION_MESSAGE);
      }else{
        JOptionPane.showMessageDialog(this,mrm.getName()+": "+s,"Error in model definition",JOptionPane.ERROR_MESSAGE);
      }
    }else if(ae.getActionCommand().equals("HelpIndex")){
      HelpDialog hd=new HelpDialog();
      hd.setVisible(true);
    }else if(ae.getActionCommand().equals("drawstates")){
      MRM mrm=(MRM)desktop.getSelectedFrame();
      if(mrm==null) return;
      // The model's type decides whether a state-space drawing is supported; otherwise the user
      // gets an error and nothing is drawn.
      if(!mrm.type.canDrawStateSpace()){
        JOptionPane.showMessageDialog(this,"This feature is not available for this mrm type!","Error",JOptionPane.ERROR_MESSAGE);
        return;
      }
      mrm.showStateSpace();
    }else if(ae.getActionCommand().equals("SaveW")){
      JFileChooser chooser=new JFileChooser("models");
      chooser.setFileFilter(new MRWFileFilter());
      int returnVal = chooser.showSaveDialog(this);
      if (returnVal == JFileChooser.APPROVE_OPTION) {
        File fsel=chooser.getSelectedFile();
        String fname=fsel.getAbsolutePath();
        // As with Save As, ".mws" is appended only when the chosen name contains no dot.
        if(fsel.getName().indexOf(".")==-1) fname+=".mws";
        saveWorkSpace(fname);
      }
    }else if(ae.getActionCommand().equals("OpenW")){
      JFileChooser chooser = new JFileChooser("models");
      chooser.setFileFilter(new MRWFileFilter());
      int returnVal = chooser.showOpenDialog(this);
      if (returnVal == JFileChooser.APPROVE_OPTION) {
        File fsel=chooser.getSelectedFile();
        String fname=fsel.getAbsolutePath();
        openWorkSpace(fname);
      }
    }
  }

  /**
   * Called through MainWindow_analyse_menuAdapter just before the Analyse menu opens, so item
   * states always match the frame selected at that moment. Model-dependent items are enabled only
   * for a model frame, and the state-space listing only for a non-raw one.
   */
  void analyse_menuSelected(MenuEvent e) {
    JInternalFrame selected=desktop.getSelectedFrame();
    if(selected!=null && selected instanceof MRM){
      modelmenu.setEnabled(true);
      checkModel.setEnabled(true);
      drawStateSpace.setEnabled(true);
      if(((MRM)selected).isRaw)
        statespace.setEnabled(false);
      else
        statespace.setEnabled(true);
    }else{
      modelmenu.setEnabled(false);
      checkModel.setEnabled(false);
      drawStateSpace.setEnabled(false);
      statespace.setEnabled(false);
    }

  }

  /**
   * Same pattern for the File menu: Save and Save As are enabled only while a model frame is
   * selected. The toolbar Save button is not affected.
   */
  void file_menuSelected(MenuEvent e){
    JInternalFrame selected=desktop.getSelectedFrame();
    if(selected!=null && selected instanceof MRM){
      menuSave.setEnabled(true);
      menuSaveAs.setEnabled(true);
    }else{
      menuSave.setEnabled(false);
      menuSaveAs.setEnabled(false);
    }
  }

  /** Is the L&F available?
   */
  protected boolean isAvailableLookAndFeel(String laf) {
    // Any failure while loading or instantiating the class by reflection (class missing, no usable
    // no-arg constructor, not a LookAndFeel) counts as unavailable; otherwise the look and feel
    // itself reports whether it supports the current platform.
    try {
      Class lnfClass = Class.forName(laf);
      LookAndFeel newLAF = (LookAndFeel)(lnfClass.newInstance());
      return newLAF.isSupportedLookAndFeel();
    } catch(Exception e) { // If ANYTHING weird happens, return false
      return false;
    }
  }

  /** Fill the menu of L&Fs
   */
  protected void fillLFMenu(){
    // Runs in the constructor before jbInit, which never re-enables these items, so unavailable
    // looks stay greyed out.
    mMetallf.setEnabled(isAvailableLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel"));
    mMotiflf.setEnabled(isAvailableLookAndFeel("com.sun.java.swing.plaf.motif.MotifLookAndFeel"));
    mWindowslf.setEnabled(isAvailableLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel"));
    mMaclf.setEnabled(isAvailableLookAndFeel("com.sun.java.swing.plaf.mac.MacLookAndFeel"));
    mGtklf.setEnabled(isAvailableLookAndFeel("com.sun.java.swing.plaf.gtk.GTKLookAndFeel"));
    mKunststofflf.setEnabled(isAvailableLookAndFeel("com.incors.plaf.kunststoff.KunststoffLookAndFeel"));
    mLiquidlf.setEnabled(isAvailableLookAndFeel("com.birosoft.liquid.LiquidLookAndFeel"));
    mXPlf.setEnabled(isAvailableLookAndFeel("com.stefankrause.xplookandfeel.XPLookAndFeel"));
  }

  /**
   * Static, so shared by every MainWindow; keys are option names and values Option objects, filled
   * by fillOptions and the constructor and read by OptionsDialog.
   */
  static Hashtable options=new Hashtable();
  void fillOptions(){
    // Close analysis after finished
    Option option=new Option("Close analysis window when finished",Option.BOOL,new Boolean(false));
    options.put(option.getName(),option);
    option.addDescription("<html><body bgcolor=%BG%><h2>"+option.getName()+"</h2>"+
        "If selected, analysis window will be closed right after analysis finishes. "+
        "Disable this option if you want to read the messages of the analyser or check the elapsed time."+
        "</body></html>");
  }

  /**
   * The order here is the order searched by mnemonic in Open and openWorkSpace, so if two types
   * shared a mnemonic the earlier one would always win.
   */
  public void findMRMTypes(){
     mrmTypes.add(new PRSType());
     mrmTypes.add(new PILType());
     mrmTypes.add(new SOType());
     mrmTypes.add(new SOPILType());
  }

  /**
   * Compares the model field of each "Analyse ..." frame by identity, not by name. If several
   * frames match, the last in getAllFrames order is returned; null means the model has no
   * analyser. Every frame with that title prefix is assumed to be an MRMAnalyser.
   */
  public MRMAnalyser getAnalyser(MRM model){
    JInternalFrame[] frames=desktop.getAllFrames();
    MRMAnalyser analyser;
    MRMAnalyser an=null;
    for(int i=0;i<frames.length;i++){
      if(frames[i].getTitle().startsWith("Analyse ")){
        analyser=(MRMAnalyser)frames[i];
        if(analyser.model==model){
          an=analyser;
        }
      }
    }
    return an;
  }

  /**
   * Returns the model frames themselves, selected by the "Edit " title prefix, in getAllFrames
   * order.
   */
  public Vector getModels(){
    JInternalFrame[] frames=desktop.getAllFrames();
    Vector models=new Vector();
    for(int i=0;i<frames.length;i++){
      if(frames[i].getTitle().startsWith("Edit ")){
        models.add(frames[i]);
      }
    }
    return models;
  }

  /**
   * One entry per internal frame, in getAllFrames order; windows_menuSelected turns each entry
   * into a menu item.
   */
  public String[] getWindowTitles(){
    JInternalFrame[] frames=desktop.getAllFrames();
    String[] titles=new String[frames.length];
    for(int i=0;i<frames.length;i++){
      titles[i]=frames[i].getTitle();
    }
    return titles;
  }

  /**
   * Sets text, icons, shortcuts and action commands, lays out the frame and registers this frame
   * as the action listener of every fixed item and button. Menu adapters are attached so menus can
   * update themselves before opening.
   */
  private void jbInit() throws Exception {
    border1 = BorderFactory.createEmptyBorder(2, 4, 2, 4);
    this.setJMenuBar(jMenuBar1);
    this.setTitle("MRMSolve2");
    this.addWindowListener(new MainWindow_this_windowAdapter(this));
    this.getContentPane().setLayout(borderLayout1);
    saveButton.setBorder(border1);
    saveButton.setToolTipText("Save model");
    saveButton.setActionCommand("Save");
    saveButton.setIcon(saveIcon);
    saveButton.setText("");
    file.setText("File");
    file.addMenuListener(new MainWindow_file_menuAdapter(this));
    menuNew.setActionCommand("New");
    menuNew.setIcon(newIcon);
    menuNew.setMnemonic('0');
    menuNew.setText("New");
    // Shortcuts use Ctrl: N new, O open, S save, Q exit, G graph editor, K check model and H help.
    menuNew.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, ActionEvent.CTRL_MASK, false));
    menuOpen.setActionCommand("Open");
    menuOpen.setIcon(openIcon);
    menuOpen.setText("Open...");
    menuOpen.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, ActionEvent.CTRL_MASK, false));
    menuSave.setIcon(saveIcon);
    menuSave.setText("Save");
    menuSave.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK, false));
    menuSaveAs.setText("Save As...");
    openButton.setBorder(border1);
    openButton.setToolTipText("Open model from file");
    openButton.setActionCommand("Open");
    openButton.setIcon(openIcon);
    openButton.setText("");
    newButton.setBorder(border1);
    newButton.setToolTipText("Define new model");
    newButton.setActionCommand("New");
    newButton.setBorderPainted(false);
    newButton.setIcon(newIcon);
    newButton.setRolloverEnabled(true);
    newButton.setText("");
    menuExit.setText("Exit");
    menuExit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, ActionEvent.CTRL_MASK, false));
    analyse.setText("Analyse");
    analyse.addMenuListener(new MainWindow_analyse_menuAdapter(this));
    windows.setText("Windows");
    windows.addMenuListener(new MainWindow_windows_menuAdapter(this));
    jMenu2.setText("Options");
    jMenu3.setText("Help");
    openGraph.setActionCommand("Grapheditor");
    openGraph.setIcon(diagIcon);
    openGraph.setText("Open Graph Editor");
    openGraph.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G, ActionEvent.CTRL_MASK, false));
    modelmenu.setAlignmentX((float) 0.5);
    modelmenu.setIcon(anIcon);
    modelmenu.setText("Analyse Model");
    modelmenu.addMenuListener(new MainWindow_modelmenu_menuAdapter(this));
    anButton.setBorder(border1);
    anButton.setToolTipText("Analyse model");
    anButton.setActionCommand("AnalyseCurrent");
    anButton.setIcon(anIcon);
    anButton.setText("");
    mSkinlf.setActionCommand("lookf");
    mSkinlf.setText("Look & Feel");
    mMetallf.setActionCommand("lookf");
    mMetallf.setText("Metal");
    mWindowslf.setActionCommand("lookf");
    mWindowslf.setText("Windows");
    mMotiflf.setActionCommand("lookf");
    mMotiflf.setText("Motif");
    mMaclf.setActionCommand("lookf");
    mMaclf.setText("Mac");
    mGtklf.setActionCommand("lookf");
    mGtklf.setText("Gtk");
    mKunststofflf.setActionCommand("lookf");
    mKunststofflf.setText("Kunststoff");
    mLiquidlf.setActionCommand("lookf");
    mLiquidlf.setText("Liquid");
    mXPlf.setActionCommand("lookf");
    mXPlf.setText("WinXP");
    diagButton.setBorder(border1);
    diagButton.setActionCommand("Grapheditor");
    diagButton.setIcon(diagIcon);
    statespace.setActionCommand("statespace");
    statespace.setText("Show State Space");
    preferences.setText("Preferences");
    checkModel.setActionCommand("CheckModel");
    checkModel.setText("Check Model");
    checkModel.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_K, ActionEvent.CTRL_MASK, false));
    help.setActionCommand("HelpIndex");
    help.setText("Help Index...");
    help.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_H, ActionEvent.CTRL_MASK, false));
    drawStateSpace.setActionCommand("drawstates");
    drawStateSpace.setText("Draw State Space");
    menuSaveW.setActionCommand("SaveW");
    menuSaveW.setText("Save Workspace");
    menuOpenW.setActionCommand("OpenW");
    menuOpenW.setText("Open Workspace");
    // Layout: toolbar on top, empty status panel at the bottom, desktop filling the centre.
    this.getContentPane().add(jToolBar1, BorderLayout.NORTH);
    jToolBar1.add(newButton, null);
    jToolBar1.add(openButton, null);
    jToolBar1.add(saveButton, null);
    jToolBar1.addSeparator();
    jToolBar1.add(anButton, null);
    jToolBar1.addSeparator();
    jToolBar1.add(diagButton, null);
    jToolBar1.setRollover(true);
    jMenuBar1.add(file);
    jMenuBar1.add(analyse);
    jMenuBar1.add(windows);
    jMenuBar1.add(jMenu2);
    jMenuBar1.add(jMenu3);
    file.add(menuNew);
    file.add(menuOpen);
    file.add(menuSave);
    file.add(menuSaveAs);
    file.addSeparator();
    file.add(menuSaveW);
    file.add(menuOpenW);
    file.addSeparator();
    file.add(menuExit);
    this.getContentPane().add(statusBar, BorderLayout.SOUTH);
    this.getContentPane().add(desktop, BorderLayout.CENTER);
    analyse.add(modelmenu);
    analyse.addSeparator();
    analyse.add(checkModel);
    analyse.add(statespace);
    analyse.add(drawStateSpace);
    analyse.addSeparator();
    analyse.add(openGraph);
    jMenu2.add(preferences);
    jMenu2.add(mSkinlf);
    mSkinlf.add(mMetallf);
    mSkinlf.add(mWindowslf);
    mSkinlf.add(mMotiflf);
    mSkinlf.add(mMaclf);
    mSkinlf.add(mGtklf);
    mSkinlf.add(mKunststofflf);
    mSkinlf.add(mLiquidlf);
    mSkinlf.add(mXPlf);
    jMenu3.add(help);
    // Only components registered below (plus the items built when the Windows and Analyse Model
    // menus open) reach actionPerformed.
    menuNew.addActionListener(this);
    menuOpen.addActionListener(this);
    menuSave.addActionListener(this);
    menuSaveAs.addActionListener(this);
    menuExit.addActionListener(this);
    newButton.addActionListener(this);
    openButton.addActionListener(this);
    saveButton.addActionListener(this);

    mMetallf.addActionListener(this);
    mWindowslf.addActionListener(this);
    mMotiflf.addActionListener(this);
    mMaclf.addActionListener(this);
    mGtklf.addActionListener(this);
    mKunststofflf.addActionListener(this);
    mLiquidlf.addActionListener(this);
    mXPlf.addActionListener(this);

    anButton.addActionListener(this);
    openGraph.addActionListener(this);
    diagButton.addActionListener(this);

    statespace.addActionListener(this);
    preferences.addActionListener(this);

    checkModel.addActionListener(this);
    help.addActionListener(this);

    drawStateSpace.addActionListener(this);

    menuOpenW.addActionListener(this);
    menuSaveW.addActionListener(this);
  }

  /**
   * Closing the main frame ends the whole JVM, just like the Exit item.
   */
  void this_windowClosing(WindowEvent e) {
    System.exit(0);
  }

    private static final String metallf = "javax.swing.plaf.metal.MetalLookAndFeel";
    private static final String motiflf = "com.sun.java.swing.plaf.motif.MotifLookAndFeel";
    private static final String windowslf = "com.sun.java.swing.plaf.windows.WindowsLookAndFeel";
    private static final String maclf = "com.sun.java.swing.plaf.mac.MacLookAndFeel";
    private static final String gtklf = "com.sun.java.swing.plaf.gtk.GTKLookAndFeel";
    private static final String kunststofflf = "com.incors.plaf.kunststoff.KunststoffLookAndFeel";
    private static final String liquidlf = "com.birosoft.liquid.LiquidLookAndFeel";
    private static final String xplf = "com.stefankrause.xplookandfeel.XPLookAndFeel";

    /**
     * Static, so it reflects the look last requested by any MainWindow; setLookAndFeel skips the
     * switch when asked for the current one.
     */
    private static String currentLookAndFeel = metallf;

  /** main
   */
  public static void main(String[] args) throws HeadlessException {
    System.out.println("Starting MRMSolve2...");
    MainWindow mainWindow1 = new MainWindow();
    mainWindow1.setVisible(true);
  }

  /**
   * Rebuilt from scratch each time the menu opens, so it always lists the windows open at that
   * moment; each item's text is the title that the "Window" branch looks up.
   */
  void windows_menuSelected(MenuEvent e) {
    windows.removeAll();
    String[] titles=getWindowTitles();
    for(int i=0;i<titles.length;i++){
      JMenuItem m=new JMenuItem(titles[i]);
      m.setActionCommand("Window");
      m.addActionListener(this);
      windows.add(m);
    }
  }

  /**
   * Like the Windows menu, rebuilt on each opening; each item is labelled with the model frame's
   * toString and sends "Analyse" back to actionPerformed.
   */
  void modelmenu_menuSelected(MenuEvent e){
    modelmenu.removeAll();
    Vector models=getModels();
    Iterator i=models.iterator();
    JMenuItem m;
    while(i.hasNext()){
      m=new JMenuItem(i.next().toString());
      m.setActionCommand("Analyse");
      m.addActionListener(this);
      modelmenu.add(m);
    }
  }

  /**
   * Reuses an existing analyser for the model by bringing it to the front, otherwise creates one.
   * New analysers are counted and placed at x = width/2 + count*30, clamped to [0, desktop width -
   * analyser width], and y = count*30. With a 1000-pixel desktop, a 400-pixel analyser and two
   * existing analysers: min(560, 600) = 560, y = 60. With five analysers x stops at 600.
   */
  public void openAnalyserWindow(MRM model){
    MRMAnalyser an=getAnalyser(model);
    if(an==null){
      JInternalFrame[] frames=desktop.getAllFrames();
      int analyseCount=0;
      for(int i=0;i<frames.length;i++){
        if(frames[i].getTitle().startsWith("Analyse ")){
          analyseCount++;
        }
      }
      an=new MRMAnalyser(model);
      desktop.add(an);
      an.setLocation(Math.max(0,Math.min(desktop.getWidth()/2+analyseCount*30,desktop.getWidth()-an.getWidth())),analyseCount*30);
      an.setVisible(true);
    }else try{ an.setSelected(true); }catch(PropertyVetoException ppp){}
  }

  /**
   * Reads a file made of blocks: a header line starting with "$$$" followed by body lines up to
   * the next "$$$" line, ending at "$$$ End". After each block, line already holds the next
   * header, so the skip loop below does not move and the outer check stops at End. Body lines are
   * joined with "\n" and passed on according to the header kind.
   */
  void openWorkSpace(String fname){
    try (BufferedReader reader=new BufferedReader(new FileReader(fname))) {
      String line=reader.readLine();
      while(line!=null && !line.startsWith("$$$ End")){
        StringBuffer buffer=new StringBuffer();
        String cline="";
        while(line!=null && !line.startsWith("$$$")){
          line=reader.readLine();
        }
        if(line==null) break;
        cline=line;
        line=reader.readLine();
        while(line!=null && !line.startsWith("$$$")){
          buffer.append(line);
          buffer.append("\n");
          line=reader.readLine();
        }
        if(cline.startsWith("$$$ Model")){
          // load model
          StringTokenizer stk=new StringTokenizer(cline,"=");
          stk.nextToken();
          String mnemonic=stk.nextToken("= ");
          String shname=stk.nextToken("\"");
          shname=stk.nextToken("\"");
          String flname=stk.nextToken("\"");
          flname=stk.nextToken("\"");
          String dtype=stk.nextToken(" ");
          dtype=stk.nextToken(" \n");
          boolean isRaw;
          // Only the exact word "formalizm" marks a formalism description; any other word loads
          // the model as raw.
          if(dtype.equals("formalizm")){
            isRaw=false;
          }else isRaw=true;
          MRMType mrmType=null;
          Iterator i=mrmTypes.iterator();
          while(i.hasNext()){
            MRMType mrmt=(MRMType)i.next();
            if(mrmt.getMnemonic().equalsIgnoreCase(mnemonic)){
              mrmType=mrmt;
              break;
            }
          }
          // A block with an unknown mnemonic is skipped without any message, and later analyser
          // blocks for that model are skipped too.
          if(mrmType!=null){
            numofmodels++;
            MRM model=mrmType.getInstance(shname,flname,isRaw);
            model.loadModelFromString(buffer.toString());
            desktop.add(model);
            model.setLocation((numofmodels-1)*30,(numofmodels-1)*30);
            model.setVisible(true);
            model.mw=this;
            try{model.setSelected(true);}catch(PropertyVetoException ppp){}
          }
        }else if(cline.startsWith("$$$ Analyse")){
          // load corresponding analyser
          StringTokenizer stk=new StringTokenizer(cline,"\"");
          stk.nextToken();
          String shname=stk.nextToken();
          MRM mrm=null;
          JInternalFrame[] frames=desktop.getAllFrames();
          for(int i=0;i<frames.length;i++){
            if(frames[i].getTitle().equals("Edit "+shname)){
              mrm=(MRM)frames[i];
              openAnalyserWindow(mrm);
              break;
            }
          }
          if(mrm!=null){
            // openAnalyserWindow has just created or selected the analyser, so getAnalyser finds
            // it before the saved state is imported.
            MRMAnalyser mrma=getAnalyser(mrm);
            mrma.importFromString(buffer.toString());
          }
        }else if(cline.startsWith("$$$ DiagramEditor")){
          // load corresponding diagram editor
          DiagramEditor de=new DiagramEditor(this);
          desktop.add(de);
          de.setVisible(true);
          // The editor receives its header line as well as the body.
          de.importFromString(cline,buffer.toString());
        }
      }
    }catch(IOException ex){
      JOptionPane.showMessageDialog(this,"Error reading file","Error reading file",JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Writes every model block first, then every analyser, then every diagram editor, then "$$$
   * End", so openWorkSpace has each model loaded before the analysers that name it. Each
   * workspaceString is expected to start with its own "$$$" header line, since that is how
   * openWorkSpace splits the blocks.
   */
  void saveWorkSpace(String fname){
    try {
      PrintWriter writer=new PrintWriter(new FileWriter(fname));
      JInternalFrame[] frames=desktop.getAllFrames();
      Vector mrms=new Vector();
      for(int i=0;i<frames.length;i++){
        if(frames[i] instanceof MRM){
          writer.println(((MRM)frames[i]).workspaceString());
        }
      }
      for(int i=0;i<frames.length;i++){
        if(frames[i] instanceof MRMAnalyser){
          writer.println(((MRMAnalyser)frames[i]).workspaceString());
        }
      }
      for(int i=0;i<frames.length;i++){
        if(frames[i] instanceof DiagramEditor){
          writer.println(((DiagramEditor)frames[i]).workspaceString());
        }
      }
      writer.println("$$$ End");
      writer.close();
    }catch(IOException ex){
      JOptionPane.showMessageDialog(this,"Error writing file","Error writing file",JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * The static name is updated before the install is tried, so after a failure it still names the
   * requested look while the UI keeps the old one. On success this frame's component tree,
   * including every internal frame, and the options dialog are refreshed.
   */
  public void setLookAndFeel(String laf){
    if(currentLookAndFeel!=laf){
      currentLookAndFeel=laf;
      try{
      UIManager.setLookAndFeel(currentLookAndFeel);
      SwingUtilities.updateComponentTreeUI(this);
      if(odialog!=null) odialog.updateUI();
      }catch(Exception ex){
        System.out.println("Failed loading L&F: " + currentLookAndFeel);
        System.out.println(ex);
      }
    }
  }
}

/**
 * Forwards the window-closing event to the frame, which exits the program.
 */
class MainWindow_this_windowAdapter extends java.awt.event.WindowAdapter {
  MainWindow adaptee;

  MainWindow_this_windowAdapter(MainWindow adaptee) {
    this.adaptee = adaptee;
  }
  public void windowClosing(WindowEvent e) {
    adaptee.this_windowClosing(e);
  }
}

/**
 * Forwards only menuSelected so the Analyse items are enabled or disabled just before the menu is
 * drawn; deselect and cancel need no action.
 */
class MainWindow_analyse_menuAdapter implements javax.swing.event.MenuListener {
  MainWindow adaptee;

  MainWindow_analyse_menuAdapter(MainWindow adaptee) {
    this.adaptee = adaptee;
  }
  public void menuSelected(MenuEvent e) {
    adaptee.analyse_menuSelected(e);
  }
  public void menuDeselected(MenuEvent e) {
  }
  public void menuCanceled(MenuEvent e) {
  }
}

/**
 * Same forwarding for the File menu, driving the Save and Save As enabling.
 */
class MainWindow_file_menuAdapter implements javax.swing.event.MenuListener {
  MainWindow adaptee;

  MainWindow_file_menuAdapter(MainWindow adaptee) {
    this.adaptee = adaptee;
  }
  public void menuSelected(MenuEvent e) {
    adaptee.file_menuSelected(e);
  }
  public void menuDeselected(MenuEvent e) {
  }
  public void menuCanceled(MenuEvent e) {
  }
}

/**
 * Forwards the opening of the Windows menu so its list of open windows is rebuilt each time.
 */
class MainWindow_windows_menuAdapter implements javax.swing.event.MenuListener {
  MainWindow adaptee;

  MainWindow_windows_menuAdapter(MainWindow adaptee) {
    this.adaptee = adaptee;
  }
  public void menuSelected(MenuEvent e) {
    adaptee.windows_menuSelected(e);
  }
  public void menuDeselected(MenuEvent e) {
  }
  public void menuCanceled(MenuEvent e) {
  }
}

/**
 * Forwards the opening of the Analyse Model submenu so its list of models is rebuilt each time.
 */
class MainWindow_modelmenu_menuAdapter implements javax.swing.event.MenuListener {
  MainWindow adaptee;

  MainWindow_modelmenu_menuAdapter(MainWindow adaptee) {
    this.adaptee = adaptee;
  }
  public void menuSelected(MenuEvent e) {
    adaptee.modelmenu_menuSelected(e);
  }
  public void menuDeselected(MenuEvent e) {
  }
  public void menuCanceled(MenuEvent e) {
  }
}
