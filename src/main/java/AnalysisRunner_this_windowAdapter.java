/*
 * Forwards only window-closing events to AnalysisRunner.this_windowClosing; WindowAdapter ignores
 * all other window events.
 */
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class AnalysisRunner_this_windowAdapter extends WindowAdapter {
    AnalysisRunner adaptee;

    AnalysisRunner_this_windowAdapter(AnalysisRunner adaptee) {
        this.adaptee = adaptee;
    }
    public void windowClosing(WindowEvent e) {
        adaptee.this_windowClosing(e);
    }
}
