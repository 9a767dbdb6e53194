/*
 * Builds a modal dialog where the user picks a reward model type from a caller-supplied Vector,
 * types a model name, chooses formalizm or raw data, and may write a description. The three
 * adapter classes route the OK, Cancel and intro buttons back to the handler methods here. Because
 * the dialog is modal, the caller's setVisible(true) returns only after OK or Cancel hides it. The
 * caller then reads the public fields selected, useFormalizm, name and description. OK fills them
 * only when a list row is selected, and Cancel never touches them.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class NewMRMDialog extends JDialog {
   BorderLayout borderLayout1 = new BorderLayout();
   JPanel buttonPanel = new JPanel();
   JPanel jPanel3 = new JPanel();
   JButton okbutton = new JButton();
   JButton cancelbutton = new JButton();
   JSplitPane jSplitPane1 = new JSplitPane();
  BorderLayout borderLayout2 = new BorderLayout();
  JPanel jPanel1 = new JPanel();
  BorderLayout borderLayout3 = new BorderLayout();
  JLabel jLabel1 = new JLabel();
  JScrollPane jScrollPane1 = new JScrollPane();
  JList mrmtypelist = new JList();
  JPanel jPanel2 = new JPanel();
  BorderLayout borderLayout4 = new BorderLayout();
  JLabel jLabel2 = new JLabel();
  JScrollPane jScrollPane2 = new JScrollPane();
  JEditorPane mrmdescription = new JEditorPane();
  /**
   * Replaced by the caller's Vector in the constructor, and setListData shows the same elements,
   * so a list index maps straight to elementAt(index).
   */
  Vector mrmTypes = new Vector();
  /**
   * Result fields are filled only by okbutton_actionPerformed, so selected still being null after
   * the dialog closes means no choice was accepted.
   */
  public MRMType selected = null;
  public boolean useFormalizm = true;
  public String name=null;
  public String description = null;
  JPanel jPanel4 = new JPanel();
  JLabel jLabel3 = new JLabel();
  JTextField mname = new JTextField();
  GridLayout gridLayout1 = new GridLayout();
  JRadioButton formalizm = new JRadioButton();
  JRadioButton raw = new JRadioButton();
  JPanel jPanel5 = new JPanel();
  JPanel jPanel6 = new JPanel();
  BorderLayout borderLayout5 = new BorderLayout();
  JButton intro = new JButton();
  Border border1;
  TitledBorder titledBorder1;
  JPanel jPanel7 = new JPanel();
  JPanel jPanel8 = new JPanel();
  BorderLayout borderLayout6 = new BorderLayout();
  /**
   * Grouping the two radio buttons keeps at most one of them selected, and jbInit preselects
   * formalizm to match useFormalizm's default.
   */
  ButtonGroup defmodel = new ButtonGroup();

  /**
   * jbInit must run first because the later steps fill and select components it has configured,
   * and the default name is preselected so typing replaces it.
   */
  public NewMRMDialog(Vector mrmTypes, String defname) throws HeadlessException {
    try {
      jbInit();
      mname.setText(defname);
      mname.selectAll();
      mname.requestFocus();
      this.mrmTypes = mrmTypes;
      mrmtypelist.setListData(mrmTypes);
      // Preselects the first type so OK works without the user clicking the list.
      mrmtypelist.setSelectedIndex(0);
    setSize(500,400);
    Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
       Dimension mine = getSize();
       // Centres the 500x400 dialog, e.g. a 1280x1024 screen gives location (390, 312).
       setLocation((screen.width - mine.width)/2, (screen.height - mine.height)/2);
    }
    catch(Exception e) {
      // Any failure is only printed, so the constructor still returns a dialog that may be partly
      // built.
      e.printStackTrace();
    }
  }

  /**
   * Hides the dialog without setting any result field.
   */
  void cancelbutton_actionPerformed(ActionEvent e) {
    setVisible(false);
  }

  /**
   * Shows the selected type's getDescription text in a new HTMLDialog, and does nothing when no
   * list row is selected.
   */
  void intro_actionPerformed(ActionEvent e) {
    int i = mrmtypelist.getSelectedIndex();
    if(i>=0) {
      HTMLDialog htmlDialog = new HTMLDialog("Introduction",300,400);
    htmlDialog.showString(((MRMType) mrmTypes.elementAt(i)).getDescription());
    }
  }

  /**
   * Lays out the Intro button on the south-west and OK/Cancel on the south-east. The name field
   * and radio group sit at the top of the centre, above a vertical split with the description
   * editor over the type list.
   */
  private void jbInit() throws Exception {
    border1 = new EtchedBorder(EtchedBorder.RAISED,Color.white,new Color(148, 145, 140));
    titledBorder1 = new TitledBorder(border1,"Type of model description:");
    this.setForeground(Color.black);
    this.setModal(true);
    this.setTitle("New MRM...");
    this.getContentPane().setLayout(borderLayout1);
    okbutton.setText("OK");
    okbutton.addActionListener(new NewMRMDialog_okbutton_actionAdapter(this));
    cancelbutton.setText("Cancel");
    cancelbutton.addActionListener(new NewMRMDialog_cancelbutton_actionAdapter(this));
    jPanel3.setLayout(borderLayout2);
    jSplitPane1.setOrientation(JSplitPane.VERTICAL_SPLIT);
    jSplitPane1.setLastDividerLocation(110);
    jPanel1.setLayout(borderLayout3);
    jLabel1.setText("Type of Reward Model:");
    jPanel2.setLayout(borderLayout4);
    jLabel2.setRequestFocusEnabled(true);
    jLabel2.setText("Model Description:");
    mrmtypelist.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    jScrollPane1.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    mrmdescription.setText("");
    // Plain-text content makes getText in okbutton_actionPerformed return the typed words without
    // markup.
    mrmdescription.setContentType("text/plain");
    jLabel3.setText("Model name:");
    mname.setText("");
    mname.setColumns(25);
    formalizm.setText("Use formalizm");
    formalizm.setSelected(true);
    raw.setText("Use raw data");
    jPanel5.setLayout(gridLayout1);
    jPanel5.setBorder(titledBorder1);
    jPanel4.setLayout(borderLayout5);
    intro.setHorizontalAlignment(SwingConstants.CENTER);
    intro.setText("Short Description of Selected MRM Type...");
    intro.addActionListener(new NewMRMDialog_intro_actionAdapter(this));
    buttonPanel.setLayout(borderLayout6);
    this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    this.getContentPane().add(jPanel3, BorderLayout.CENTER);
    buttonPanel.add(jPanel8, BorderLayout.WEST);
    jPanel8.add(intro, null);
    buttonPanel.add(jPanel7, BorderLayout.EAST);
    jPanel7.add(okbutton, null);
    jPanel7.add(cancelbutton, null);
    jPanel3.add(jSplitPane1, BorderLayout.CENTER);
    jSplitPane1.add(jPanel2, "top");
    jPanel1.add(jLabel1, BorderLayout.NORTH);
    jPanel1.add(jScrollPane1, BorderLayout.CENTER);
    jSplitPane1.add(jPanel1, "bottom");
    jPanel2.add(jLabel2, BorderLayout.NORTH);
    jPanel2.add(jScrollPane2, BorderLayout.CENTER);
    jPanel3.add(jPanel4, BorderLayout.NORTH);
    jPanel5.add(formalizm, null);
    jPanel5.add(raw, null);
    jPanel4.add(jPanel6, BorderLayout.NORTH);
    jPanel6.add(jLabel3, null);
    jPanel6.add(mname, null);
    jPanel4.add(jPanel5, BorderLayout.CENTER);
    jScrollPane2.getViewport().add(mrmdescription, null);
    jScrollPane1.getViewport().add(mrmtypelist, null);
    jSplitPane1.setDividerLocation(100);
    defmodel.add(formalizm);
    defmodel.add(raw);
  }

  /**
   * Copies the chosen type, description and mode, then builds the file name from the mode. For
   * example, "model1" becomes "model1.frm" with formalizm and "model1.rrm" with raw data.
   */
  void okbutton_actionPerformed(ActionEvent e) {
    int i = mrmtypelist.getSelectedIndex();
    if(i>=0) {
      selected = ((MRMType) mrmTypes.elementAt(i));
      description = mrmdescription.getText();
      useFormalizm= formalizm.isSelected();
      if(useFormalizm)
        name = mname.getText()+".frm";
      else
        name = mname.getText()+".rrm";
    }
    // Hides the dialog even when no row is selected, in which case the result fields keep their
    // previous values.
    setVisible(false);
  }
}
