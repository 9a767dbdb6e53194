/*
 * Relays every action event it receives to the MRM's check_actionPerformed handler.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MRM_check_actionAdapter implements ActionListener {
  MRM adaptee;

  MRM_check_actionAdapter(MRM adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.check_actionPerformed(e);
  }
}
