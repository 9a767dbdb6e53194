/*
 * Collects extra diagram settings in a modal dialog and turns them into gnuplot script lines. The
 * four String fields hold the last accepted values, and the controls are only a working copy. OK
 * copies the controls into the fields, while Cancel writes the fields back into the controls, so
 * reopening shows the accepted state. getScriptLines reads only the fields, so it reflects what
 * was last confirmed with OK.
 */
import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** More options of the diagram editor: line style, label of axes and legend placement. */
public class DiagOptions extends JDialog {
  /**
   * These defaults match the first item of each combo box, so Cancel before any OK resets the
   * controls to them.
   */
  String linestyle = "with lines";
  String xlabel = "";
  String ylabel = "";
  String legend = "top right";
  BorderLayout borderLayout1 = new BorderLayout();
  GridLayout gridLayout1 = new GridLayout(4, 2, 4, 4);
  JPanel jPanel1 = new JPanel();
  JPanel jPanel2 = new JPanel();
  JLabel jLabel1 = new JLabel();
  JLabel jLabel2 = new JLabel();
  JLabel jLabel3 = new JLabel();
  JLabel jLabel4 = new JLabel();
  /**
   * The combo box is editable, so a style not in the list may be typed; OK takes whatever text is
   * shown.
   */
  JComboBox style = new JComboBox(new String[] {"with lines", "with linespoints", "with points", "with steps", "with impulses"});
  JTextField xlabelField = new JTextField();
  JTextField ylabelField = new JTextField();
  JComboBox legendPlace = new JComboBox(new String[] {"top right", "top left", "bottom right", "bottom left", "outside", "none"});
  JButton ok = new JButton();
  JButton cancel = new JButton();

  public DiagOptions() throws HeadlessException {
    try {
      jbInit();
      this.setSize(350, 190);
      // Centres the dialog using the size set just above: a 1920x1080 screen and a 350x190 dialog
      // give the location (785, 445).
      java.awt.Dimension screen = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
      java.awt.Dimension mine = getSize();
      setLocation( ( (int) screen.getWidth() - (int) mine.getWidth()) / 2,
                   ( (int) screen.getHeight() - (int) mine.getHeight()) / 2);
    }
    catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  private void jbInit() throws Exception {
    this.setModal(true);
    this.setTitle("More Options...");
    this.getContentPane().setLayout(borderLayout1);
    jPanel1.setLayout(gridLayout1);
    jLabel1.setText("Line style:");
    jLabel2.setText("Label of X axis:");
    jLabel3.setText("Label of Y axis:");
    jLabel4.setText("Legend:");
    style.setEditable(true);
    ok.setText("OK");
    ok.addActionListener(new DiagOptions_ok_actionAdapter(this));
    cancel.setText("Cancel");
    cancel.addActionListener(new DiagOptions_cancel_actionAdapter(this));
    this.getContentPane().add(jPanel1, BorderLayout.CENTER);
    // The four label and control pairs fill the 4x2 grid row by row, each label left of its
    // control.
    jPanel1.add(jLabel1, null);
    jPanel1.add(style, null);
    jPanel1.add(jLabel2, null);
    jPanel1.add(xlabelField, null);
    jPanel1.add(jLabel3, null);
    jPanel1.add(ylabelField, null);
    jPanel1.add(jLabel4, null);
    jPanel1.add(legendPlace, null);
    this.getContentPane().add(jPanel2, BorderLayout.SOUTH);
    jPanel2.add(ok, null);
    jPanel2.add(cancel, null);
  }

  void ok_actionPerformed(ActionEvent e) {
    // Commits the controls into the fields that getScriptLines reads, then hides the dialog
    // without disposing it, so it can be shown again.
    linestyle = style.getSelectedItem().toString();
    xlabel = xlabelField.getText();
    ylabel = ylabelField.getText();
    legend = legendPlace.getSelectedItem().toString();
    this.setVisible(false);
  }

  void cancel_actionPerformed(ActionEvent e) {
    // Undoes any edits made since the last OK by copying the accepted values back into the
    // controls.
    style.setSelectedItem(linestyle);
    xlabelField.setText(xlabel);
    ylabelField.setText(ylabel);
    legendPlace.setSelectedItem(legend);
    this.setVisible(false);
  }

  /** The gnuplot lines of the axis labels and the legend placement. */
  public String getScriptLines() {
    // Single quotes are doubled, as gnuplot requires inside single-quoted strings: the label it's
    // becomes 'it''s'.
    String lines = "set xlabel '" + xlabel.replace("'", "''") + "'\n"
        + "set ylabel '" + ylabel.replace("'", "''") + "'\n";
    // The none choice turns the legend off; any other value is passed as it stands, for example
    // set key bottom left.
    if (legend.equals("none"))
      return lines + "unset key\n";
    return lines + "set key " + legend + "\n";
  }
}
