/*
 * Relays every action event it receives to the MRMAnalyser's addCTDistr_actionPerformed handler,
 * so the analyser can act as a listener.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MRMAnalyser_addCTDistr_actionAdapter implements ActionListener {
  MRMAnalyser adaptee;

  MRMAnalyser_addCTDistr_actionAdapter(MRMAnalyser adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.addCTDistr_actionPerformed(e);
  }
}
