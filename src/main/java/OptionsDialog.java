/*
 * A modal options dialog with a tree on the left and the chosen option panel on the right. The
 * constructor builds the global panel from the main window's options, lays out the widgets in
 * jbInit, centres the window and then calls fillOptionTree, which creates one OptionPanel per MRM
 * type, keyed by that type's name. Selecting a tree node runs valueChanged, which finds the panel
 * by the node's text and passes it to switchPanel. OK and Save call apply on every panel. Save and
 * Load use a file named "options" in the working directory.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class OptionsDialog extends JDialog implements TreeSelectionListener {
	BorderLayout borderLayout1 = new BorderLayout();
	JPanel jPanel1 = new JPanel();
	JButton ok = new JButton();
	JButton cancel = new JButton();
	JPanel jPanel2 = new JPanel();
	JSplitPane jSplitPane1;
	BorderLayout borderLayout2 = new BorderLayout();
	JScrollPane jScrollPane1 = new JScrollPane();
	JTree tree = new JTree();
	JScrollPane optionScroll = new JScrollPane();
	JPanel optionPanel = new JPanel();
	boolean globalselected = false;
	/**
	 * Maps each MRM type's name to its OptionPanel. fillOptionTree fills it, and the Defaults, OK,
	 * Save, Load and updateUI handlers loop over it. Two types with the same name would leave only
	 * the last panel.
	 */
	Hashtable mrmTypes = new Hashtable();
	OptionPanel globalPanel;
	/**
	 * The panel now shown on the right, or null before any selection. switchPanel needs it to
	 * close and remove the previous panel.
	 */
	OptionPanel current = null;
	MainWindow mainw;
	BorderLayout borderLayout3 = new BorderLayout();
	JPanel jPanel3 = new JPanel();
	JPanel jPanel4 = new JPanel();
  JButton defaults = new JButton();
  JButton save = new JButton();
  JButton load = new JButton();

	public OptionsDialog(MainWindow mw) throws HeadlessException {
    mainw = mw;
    // The array is sized from size() and then filled from the enumeration, so every element must
    // be an Option or the cast fails.
    Option[] opts = new Option[mainw.options.size()];
    Enumeration en = mainw.options.elements();
    int i = 0;
    while (en.hasMoreElements())
      opts[i++] = (Option)en.nextElement();
    globalPanel = new OptionPanel("Global Options", opts);
		try {
			jbInit();
      // The size is set before getSize is read, so the centring uses 700x300. On a 1920x1080
      // screen the location becomes (610, 390).
      setSize(700,300);
      Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
      Dimension mine = getSize();
      setLocation((screen.width - mine.width)/2,(screen.height - mine.height)/2);
      // Any exception in this block is only printed, which can leave the dialog partly built or
      // without its tree.
      fillOptionTree();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	void cancel_actionPerformed(ActionEvent e) {
    setVisible(false);
	}

  void defaults_actionPerformed(ActionEvent e) {
    int retVal = JOptionPane.showConfirmDialog(this, "Restore default options? Current settings will be lost!",
                                               "Are you sure?", JOptionPane.YES_NO_CANCEL_OPTION);
    if (retVal == JOptionPane.YES_OPTION) {
      globalPanel.resetDefaults();
      Enumeration en = mrmTypes.elements();
      while (en.hasMoreElements())
        ((OptionPanel)en.nextElement()).resetDefaults();
      // resetDefaults changed the panels in place, so the visible panel is invalidated,
      // revalidated and repainted to show the restored values.
      optionPanel.invalidate();
      optionScroll.getViewport().revalidate();
      optionScroll.getViewport().repaint();
    }
  }

	public void fillOptionTree() {
		DefaultMutableTreeNode top = new DefaultMutableTreeNode("Preferences");
		DefaultTreeModel dtm = new DefaultTreeModel(top);
		// This label must match the literal tested in valueChanged, because that test is the only
		// way the global panel is selected.
		top.add(new DefaultMutableTreeNode("Global Options"));
		String so = "MRM Solver Options";
		DefaultMutableTreeNode dmts = new DefaultMutableTreeNode(so);
		top.add(dmts);
		for (Iterator i = mainw.mrmTypes.iterator(); i.hasNext();) {
			MRMType mt = (MRMType)i.next();
			String s = mt.getName();
			OptionPanel op = new OptionPanel(s, mt.getOptions());
			mrmTypes.put(s, op);
			dmts.add(new DefaultMutableTreeNode(s));
		}
		tree.setModel(dtm);
		tree.addTreeSelectionListener(this);
  }

	//Component initialization
	private void jbInit() throws Exception {
    setModal(true);
		setTitle("Options");
		getContentPane().setLayout(borderLayout1);
		ok.setText("OK");
    ok.addActionListener(new OptionsDialog_ok_actionAdapter(this));
		cancel.setText("Cancel");
    cancel.addActionListener(new OptionsDialog_cancel_actionAdapter(this));
    jPanel2.setLayout(borderLayout2);
    jSplitPane1 = new JSplitPane();
    jSplitPane1.setLastDividerLocation(220);
    jPanel1.setLayout(borderLayout3);
    defaults.setText("Defaults");
    defaults.addActionListener(new OptionsDialog_defaults_actionAdapter(this));
    save.setText("Save");
    save.addActionListener(new OptionsDialog_save_actionAdapter(this));
    load.setText("Load");
    load.addActionListener(new OptionsDialog_load_actionAdapter(this));
    getContentPane().add(jPanel1, BorderLayout.SOUTH);
    jPanel1.add(jPanel3, BorderLayout.EAST);
    jPanel3.add(ok, null);
    jPanel3.add(cancel, null);
    jPanel1.add(jPanel4, BorderLayout.WEST);
    jPanel4.add(load, null);
    jPanel4.add(save, null);
    jPanel4.add(defaults, null);
    getContentPane().add(jPanel2, BorderLayout.CENTER);
		jPanel2.add(jSplitPane1, BorderLayout.CENTER);
    jSplitPane1.add(jScrollPane1,     JSplitPane.LEFT);
    jSplitPane1.add(optionScroll, JSplitPane.RIGHT);
    optionScroll.getViewport().add(optionPanel, null);
    jScrollPane1.getViewport().add(tree,                  null);
    jSplitPane1.setDividerLocation(220);
	}
  void loadOptions() throws IOException {
    String line;
    String options = "";
    // The file is read line by line and rejoined with "\n". A missing or unreadable file throws
    // IOException, which load_actionPerformed shows as an error dialog.
    try (BufferedReader reader = new BufferedReader(new FileReader("options"))) {
      line = reader.readLine();
      while (line != null) {
        options += line + "\n";
        line = reader.readLine();
      }
    }
    // Every panel gets the same full text, and each panel's load picks out its own entries.
    globalPanel.load(options);
    Enumeration en = mrmTypes.elements();
    while (en.hasMoreElements()) {
      ((OptionPanel)en.nextElement()).load(options);
    }
  }

  void load_actionPerformed(ActionEvent e) {
    try {
      loadOptions();
    }
    catch (IOException ex) {
      JOptionPane.showMessageDialog(this,"Error loading options file!\n" + ex.toString(), "Error!", JOptionPane.ERROR_MESSAGE);
    }
  }



  void ok_actionPerformed(ActionEvent e) {
     globalPanel.apply();
    Enumeration en = mrmTypes.elements();
    while (en.hasMoreElements())
      ((OptionPanel)en.nextElement()).apply();
     setVisible(false);
  }

  void save_actionPerformed(ActionEvent e) {
    // Applying first commits the values typed into the panels, so the saved file matches what the
    // user sees.
    globalPanel.apply();
    Enumeration en = mrmTypes.elements();
    while (en.hasMoreElements())
      ((OptionPanel)en.nextElement()).apply();
    try {
      // FileWriter truncates any existing file. The global panel is written first, then the type
      // panels in Hashtable enumeration order, which is not defined.
      PrintWriter writer = new PrintWriter(new FileWriter("options"));
      globalPanel.save(writer);
      en = mrmTypes.elements();
      while (en.hasMoreElements()) {
        ((OptionPanel)en.nextElement()).save(writer);
      }
      writer.close();
    }
    catch (IOException ex) {
      JOptionPane.showMessageDialog(this,"Error writing options file!\n" + ex.toString(), "Error!", JOptionPane.ERROR_MESSAGE);
    }
  }

	public void switchPanel(OptionPanel op) {
		// The old panel is closed and removed only when a different panel, or null, is requested.
		// Reselecting the same panel skips close but still calls start and add again.
		if (current != null && current != op) {
			current.close();
			optionPanel.removeAll();
    }
		if (op != null) {
			current = op;
			current.start();
			optionPanel.add(current);
    }
    optionPanel.invalidate();
    optionScroll.getViewport().revalidate();
    optionScroll.getViewport().repaint();
  }

  void updateUI() {
    // The global panel and the type panels are refreshed separately because only the panel on
    // display is inside the dialog's component tree.
    SwingUtilities.updateComponentTreeUI(this);
    SwingUtilities.updateComponentTreeUI(globalPanel);
    Enumeration en = mrmTypes.elements();
    while (en.hasMoreElements()) {
      SwingUtilities.updateComponentTreeUI((OptionPanel)en.nextElement());
    }
  }

	public void valueChanged(TreeSelectionEvent e) {
    TreePath tp = tree.getSelectionPath();
    if (tp != null) {
      // The node's text is the lookup key. "Preferences" and "MRM Solver Options" are not in the
      // map, so they lead to switchPanel(null), which empties the right side.
      String s = tp.getLastPathComponent().toString();
      if (s.equals("Global Options"))
        switchPanel(globalPanel);
      else {
        Object o = mrmTypes.get(s);
        if (o != null && o instanceof OptionPanel)
          switchPanel((OptionPanel)o);
        else switchPanel(null);
      }
    }
  }
}
