import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Passes an OK button's action events to EditDescription.ok_actionPerformed and keeps no state of
 * its own.
 */
class EditDescription_ok_actionAdapter implements ActionListener {
  EditDescription adaptee;

  EditDescription_ok_actionAdapter(EditDescription adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.ok_actionPerformed(e);
  }
}
