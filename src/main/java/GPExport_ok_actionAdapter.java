/*
 * Forwards the OK button's action to the export dialog, which writes both files.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GPExport_ok_actionAdapter implements ActionListener {
  GPExport adaptee;

  GPExport_ok_actionAdapter(GPExport adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.ok_actionPerformed(e);
  }
}
