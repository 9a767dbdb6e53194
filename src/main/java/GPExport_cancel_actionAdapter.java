/*
 * Forwards the Cancel button's action to the export dialog, which simply hides itself.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GPExport_cancel_actionAdapter implements ActionListener {
  GPExport adaptee;

  GPExport_cancel_actionAdapter(GPExport adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.cancel_actionPerformed(e);
  }
}
