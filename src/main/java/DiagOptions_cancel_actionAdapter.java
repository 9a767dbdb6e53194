/*
 * Forwards clicks on the cancel button to DiagOptions.cancel_actionPerformed, which keeps the real
 * handler inside the dialog class.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DiagOptions_cancel_actionAdapter implements ActionListener {
  DiagOptions adaptee;

  DiagOptions_cancel_actionAdapter(DiagOptions adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.cancel_actionPerformed(e);
  }
}
