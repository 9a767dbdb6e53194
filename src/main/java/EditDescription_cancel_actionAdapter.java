/*
 * Passes a cancel button's action events to EditDescription.cancel_actionPerformed and keeps no
 * state of its own.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EditDescription_cancel_actionAdapter implements ActionListener {
  EditDescription adaptee;

  EditDescription_cancel_actionAdapter(EditDescription adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.cancel_actionPerformed(e);
  }
}
