/*
 * Relays every action event it receives to the MRMAnalyser's remSeries_actionPerformed handler, so
 * the analyser can act as a listener.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MRMAnalyser_remSeries_actionAdapter implements ActionListener {
  MRMAnalyser adaptee;

  MRMAnalyser_remSeries_actionAdapter(MRMAnalyser adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.remSeries_actionPerformed(e);
  }
}
