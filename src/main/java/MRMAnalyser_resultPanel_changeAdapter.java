/*
 * Relays every Swing change event it receives to the MRMAnalyser's resultPanel_stateChanged
 * handler, so the analyser can act as a listener.
 */
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class MRMAnalyser_resultPanel_changeAdapter implements ChangeListener {
  MRMAnalyser adaptee;

  MRMAnalyser_resultPanel_changeAdapter(MRMAnalyser adaptee) {
    this.adaptee = adaptee;
  }
  public void stateChanged(ChangeEvent e) {
    adaptee.resultPanel_stateChanged(e);
  }
}
