/*
 * Relays OK button clicks to NewMRMDialog.okbutton_actionPerformed, which stores the user's
 * choices and hides the dialog.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class NewMRMDialog_okbutton_actionAdapter implements ActionListener {
  NewMRMDialog adaptee;

  NewMRMDialog_okbutton_actionAdapter(NewMRMDialog adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.okbutton_actionPerformed(e);
  }
}
