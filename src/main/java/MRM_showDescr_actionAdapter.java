/*
 * Relays every action event it receives to the MRM's showDescr_actionPerformed handler, so the
 * model reacts to that action.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MRM_showDescr_actionAdapter implements ActionListener {
  MRM adaptee;

  MRM_showDescr_actionAdapter(MRM adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.showDescr_actionPerformed(e);
  }
}
