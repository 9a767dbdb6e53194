/*
 * Relays intro button clicks to NewMRMDialog.intro_actionPerformed, which opens the selected
 * type's description.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class NewMRMDialog_intro_actionAdapter implements ActionListener {
  NewMRMDialog adaptee;

  NewMRMDialog_intro_actionAdapter(NewMRMDialog adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.intro_actionPerformed(e);
  }
}
