/*
 * A modal dialog that writes two strings, data and script, to files whose paths the user types or
 * picks with a save chooser. The two rows of label, path field and Select button sit in a two-row
 * grid above the OK and Cancel buttons. OK writes each string to its own file and then hides the
 * dialog; Cancel only hides it. Each write is handled separately, so a failure on the data file is
 * reported and the script file is still attempted.
 */
import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class GPExport extends JDialog {
  BorderLayout borderLayout1 = new BorderLayout();
  JPanel jPanel1 = new JPanel();
  JButton ok;
  JPanel jPanel2 = new JPanel();
  JTextField dataFile;
  JButton selectData;
  JLabel jLabel1;
  JTextField scriptFile;
  JLabel jLabel2;
  JButton selectScript;
  JPanel jPanel3;
  JPanel jPanel4;
  JButton cancel;
  GridLayout gridLayout1 = new GridLayout();
  public GPExport() throws HeadlessException {
    try {
      this.setSize(430,190);
      java.awt.Dimension screen = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
      java.awt.Dimension mine = getSize();
      setLocation( ( (int) screen.getWidth() - (int) mine.getWidth()) / 2,
                   ( (int) screen.getHeight() - (int) mine.getHeight()) / 2);
      jbInit();
    }
    catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  void cancel_actionPerformed(ActionEvent e) {
    this.setVisible(false);
  }

  private void jbInit() throws Exception {
    this.getContentPane().setLayout(borderLayout1);
    jPanel1.setLayout(gridLayout1);
    // Two rows with zero columns means the grid stacks the two path panels one above the other.
    gridLayout1.setRows(2);
    jLabel1 = new JLabel();
    dataFile = new JTextField();
    selectData = new JButton();
    jLabel1.setText("Path to Data File:");
    selectData.setText("Select...");
    selectData.addActionListener(new GPExport_selectData_actionAdapter(this));
    jLabel2 = new JLabel();
    scriptFile = new JTextField();
    selectScript = new JButton();
    jLabel2.setText("Path to Script File:");
    selectScript.setText("Select...");
    selectScript.addActionListener(new GPExport_selectScript_actionAdapter(this));
    ok = new JButton();
    cancel = new JButton();
    ok.setText("OK");
    ok.addActionListener(new GPExport_ok_actionAdapter(this));
    cancel.setText("Cancel");
    cancel.addActionListener(new GPExport_cancel_actionAdapter(this));
    jPanel3 = new JPanel();
    jPanel4 = new JPanel();
    dataFile.setText("");
    dataFile.setColumns(20);
    scriptFile.setText("");
    scriptFile.setColumns(20);
    setModal(true);
    this.setTitle("Export Plot...");
    this.getContentPane().add(jPanel1, BorderLayout.CENTER);
    jPanel1.add(jPanel3, null);
    jPanel3.add(jLabel1, null);
    jPanel3.add(dataFile, null);
    jPanel3.add(selectData, null);
    jPanel1.add(jPanel4, null);
    jPanel4.add(jLabel2, null);
    jPanel4.add(scriptFile, null);
    jPanel4.add(selectScript, null);
    this.getContentPane().add(jPanel2, BorderLayout.SOUTH);
    jPanel2.add(ok, null);
    jPanel2.add(cancel, null);
  }

  /**
   * Creates or overwrites the file at the typed path; an empty or unwritable path raises an
   * IOException, which is shown in an error dialog instead of being thrown.
   */
  void ok_actionPerformed(ActionEvent e) {
    try {
      FileWriter dw = new FileWriter(dataFile.getText());
      dw.write(data);
      dw.close();
    }
    catch (IOException ex) {
      JOptionPane.showMessageDialog(this, ex.toString(),
                                    "Cannot open selected data file!",
                                    JOptionPane.ERROR_MESSAGE);
    }
    // Runs whether or not the data write succeeded.
    try {
    FileWriter sw = new FileWriter(scriptFile.getText());
      sw.write(script);
      sw.close();
    }
    catch (IOException ex) {
      JOptionPane.showMessageDialog(this, ex.toString(),
                                    "Cannot open selected script file!",
                                    JOptionPane.ERROR_MESSAGE);
    }
    // The dialog hides after both attempts even if one or both failed.
    this.setVisible(false);
  }

  void selectData_actionPerformed(ActionEvent e) {
    selectFile(dataFile);
  }

  /**
   * Uses a save dialog so a path to a file that does not exist yet can be chosen; if the user
   * cancels, the field keeps its current text.
   */
  public void selectFile(JTextField tfield) {
    JFileChooser chooser = new JFileChooser();
    int retval = chooser.showSaveDialog(this);
    if (retval == JFileChooser.APPROVE_OPTION) {
      tfield.setText(chooser.getSelectedFile().getAbsolutePath());
    }
  }

  void selectScript_actionPerformed(ActionEvent e) {
    selectFile(scriptFile);
  }

  /**
   * Written out as they stand by the OK handler; left empty they produce empty files.
   */
  String data = "";
  String script = "";
}
