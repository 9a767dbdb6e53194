/*
 * Forwards clicks on the OK button to DiagOptions.ok_actionPerformed, so the dialog keeps the
 * handling logic itself.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DiagOptions_ok_actionAdapter implements ActionListener {
  DiagOptions adaptee;

  DiagOptions_ok_actionAdapter(DiagOptions adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.ok_actionPerformed(e);
  }
}
