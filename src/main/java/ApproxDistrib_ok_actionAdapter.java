/*
 * Routes each action event it receives straight to the held ApproxDistrib's ok handler, passing
 * the event through unchanged.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ApproxDistrib_ok_actionAdapter implements ActionListener {
    ApproxDistrib adaptee;

    ApproxDistrib_ok_actionAdapter(ApproxDistrib adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.ok_actionPerformed(e);
    }
}
