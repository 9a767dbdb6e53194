/*
 * Forwards the stop button's action events to the AnalysisRunner's stop_actionPerformed handler,
 * unchanged, holding no other state.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AnalysisRunner_stop_actionAdapter implements ActionListener {
    AnalysisRunner adaptee;

    AnalysisRunner_stop_actionAdapter(AnalysisRunner adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.stop_actionPerformed(e);
    }
}
